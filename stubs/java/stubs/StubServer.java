/*
 * Stand-in server, not the real one: a small HTTP server on this machine that replaces the
 * item-list server, the server-date server and the rectangle ad server, which can't be had.
 * It answers from the data files in stubs/data. Tests start it in-process; it also runs on its own:
 *   java -cp target/classes stubs.StubServer [port] [data folder]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
	/** The system properties that the code reads for its server addresses. */
	public static final String ITEMS_URL_PROPERTY = "syronor.billing.itemsUrl";
	public static final String DATE_URL_PROPERTY = "syronor.billing.dateUrl";
	public static final String AD_URL_PROPERTY = "syronor.ad.updateUrl";
	public static final String AD_TEST_URL_PROPERTY = "syronor.ad.updateTestUrl";

	private final File dataDir;
	private final HttpServer server;

	public StubServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/app/item/getitemlist.php", this::itemList);
		server.createContext("/link/get_date.php", this::date);
		server.createContext("/ad/rectangle/get_ad.php", ex -> adSet(ex, "rectangle"));
		server.createContext("/ad/rectangle_test/get_ad.php", ex -> adSet(ex, "rectangle_test"));
		server.createContext("/ad/img/", this::image);
	}

	/** Starts on a free port of 127.0.0.1 with the data of stubs/data. */
	public static StubServer start() throws IOException {
		StubServer s = new StubServer(0, new File("stubs/data"));
		s.server.start();
		return s;
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Points the code's server addresses at this server through the system properties. */
	public StubServer useThisServer() {
		System.setProperty(ITEMS_URL_PROPERTY, base() + "/app/item/getitemlist.php?");
		System.setProperty(DATE_URL_PROPERTY, base() + "/link/get_date.php");
		System.setProperty(AD_URL_PROPERTY, base() + "/ad/rectangle/get_ad.php?");
		System.setProperty(AD_TEST_URL_PROPERTY, base() + "/ad/rectangle_test/get_ad.php?");
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	// The item list kept for the package: "itemCode=points" pairs; an unknown package gets "ERR…".
	private void itemList(HttpExchange ex) throws IOException {
		String pname = query(ex).getOrDefault("pname", "");
		File f = new File(dataDir, "items/" + pname + ".txt");
		if (pname.contains("/") || !f.isFile()) {
			send(ex, 200, "text/plain", "ERR:NOT_FOUND_PACKAGE".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "text/plain", Files.readAllBytes(f.toPath()));
	}

	private void date(HttpExchange ex) throws IOException {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		send(ex, 200, "text/plain", now.getBytes(StandardCharsets.UTF_8));
	}

	// One language's ad set; its image addresses point back at this server.
	private void adSet(HttpExchange ex, String set) throws IOException {
		String lang = query(ex).getOrDefault("lang", "");
		File f = new File(dataDir, "ads/" + set + "/" + lang + ".json");
		if (!lang.matches("[a-z]+") || !f.isFile()) {
			send(ex, 404, "text/plain", "unknown lang".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String json = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{base}", base());
		send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	private void image(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/ad/img/".length());
		File f = new File(dataDir, "ads/img/" + name);
		if (!name.matches("[a-z_0-9]+\\.png") || !f.isFile()) {
			send(ex, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> map = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		if (q == null) return map;
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer s = new StubServer(port, new File(args.length > 1 ? args[1] : "stubs/data"));
		s.server.start();
		System.out.println("Stub server on " + s.base() + "; point the code at it with:");
		System.out.println("  -D" + ITEMS_URL_PROPERTY + "=" + s.base() + "/app/item/getitemlist.php?");
		System.out.println("  -D" + DATE_URL_PROPERTY + "=" + s.base() + "/link/get_date.php");
		System.out.println("  -D" + AD_URL_PROPERTY + "=" + s.base() + "/ad/rectangle/get_ad.php?");
		System.out.println("  -D" + AD_TEST_URL_PROPERTY + "=" + s.base() + "/ad/rectangle_test/get_ad.php?");
	}
}
