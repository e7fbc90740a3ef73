/*
 * Tests BillingV3Main against StandInStore and the stub item server with no screen. Recorder turns
 * each callback into a string event; a purchase starts only after init reports the loaded details
 * and inventory. Each test waits for a complete or error event before comparing the whole event
 * list. A grant reads get:<points>:<items>, and the final report reads
 * complete:[item:STATUS:points, ...]. The later tests call HttpUtil, GetUrlconnect, dlItemCheck
 * and pay_result directly, some against an HttpServer the test starts itself.
 */
package game.syronor.billing.gplay;

import static com.android.billingclient.api.Purchase.PurchaseState.PENDING;
import static com.android.billingclient.api.Purchase.PurchaseState.PURCHASED;
import static game.syronor.billing.BillingTestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.StandInStore;
import com.sun.net.httpserver.HttpServer;

import game.syronor.billing.BillingTestSupport;
import game.syronor.billing.HttpUtil;
import game.syronor.billing.common.http.GetUrlconnect;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayPurchaseFlowTest {
	private Activity activity;
	private HttpServer own;

	/** A BillingV3Main that records what it reports. */
	static class Recorder extends BillingV3Main {
		/**
		 * Written from callbacks and read by the waiting test thread, hence a copy-on-write list
		 * and volatile fields.
		 */
		final List<String> events = new CopyOnWriteArrayList<>();
		volatile SyronorInventory inventory;
		volatile List<ProductDetails> details;

		Recorder(Activity activity, String dlContent) {
			// gem500 is asked for but never added to StandInStore, so it is the item with no
			// product details.
			super(activity, dlContent, asList("gem100", "unlock_all", "gem500"));
		}

		@Override public void initComplete(SyronorInventory inv, List<ProductDetails> d) {
			inventory = inv;
			details = d;
			events.add("init");
		}
		@Override public void biillingError(String code) { events.add("error:" + code); }
		@Override public void purchaseComplete(List<String> list) { events.add("complete:" + list); }
		@Override public void item_Get(int p, String[] items, String dl, String[] numbers) {
			events.add("get:" + p + ":" + String.join(",", items));
		}

		boolean done() {
			// A flow's end is marked by a complete or error event; init alone doesn't end the
			// wait.
			return events.stream().anyMatch(e -> e.startsWith("complete:") || e.startsWith("error:"));
		}
	}

	@Before
	public void setUp() throws Exception {
		BillingTestSupport.server();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		BillingTestSupport.installKey(activity);
		StandInStore.addProduct("gem100", "100 Gems (Lost Dragon)", "A bag of gems", "$0.99");
		StandInStore.addProduct("unlock_all", "Unlock all", "Every stage", "$4.99");
	}

	@After
	public void tearDown() {
		StandInStore.reset();
		if (own != null) own.stop(0);
	}

	private Recorder ready() {
		Recorder r = new Recorder(activity, "");
		// Purchases need the details loaded at init, so every buy waits for it first.
		waitFor(() -> r.events.contains("init"));
		return r;
	}

	private List<String> buy(String item, int payMode) {
		StandInStore.setPayMode(payMode);
		Recorder r = ready();
		r.start_Billing(item);
		waitFor(r::done);
		return r.events;
	}

	@Test
	public void connectsAndLoadsDetailsAndInventory() {
		Recorder r = ready();
		assertEquals(asList("gem100", "unlock_all"),
				r.details.stream().map(ProductDetails::getProductId).collect(Collectors.toList()));
		// gem100 is worth 100 points and unlock_all 0 as a non-consumable; an id not in the
		// inventory reads -1.
		assertEquals(100, r.inventory.getConsumablePoint("gem100"));
		assertEquals(0, r.inventory.getConsumablePoint("unlock_all"));
		assertEquals(-1, r.inventory.getConsumablePoint("gem1"));
		// An ERR: reply and an empty body both give an empty inventory.
		assertTrue(new SyronorInventory("ERR:NOT_FOUND_PACKAGE").isEmpty());
		assertTrue(new SyronorInventory("").isEmpty());
	}

	@Test
	public void consumableIsConsumedAndItsPointsGranted() {
		// A consumable grants its 100 points with no item names and is consumed, leaving nothing
		// owned.
		assertEquals(asList("init", "get:100:", "complete:[gem100:OK:100]"), buy("gem100", PURCHASED));
		assertTrue(StandInStore.owned().isEmpty());
	}

	@Test
	public void nonConsumableIsAcknowledgedAndGranted() {
		// A non-consumable grants 0 points and its name, and stays owned but acknowledged.
		assertEquals(asList("init", "get:0:unlock_all", "complete:[unlock_all:OK:0]"), buy("unlock_all", PURCHASED));
		assertTrue(StandInStore.owned().get(0).isAcknowledged());
	}

	@Test
	public void unpaidStoreCancels() {
		assertEquals(asList("init", "error:BILLINGERROR_USER_CANCELED"), buy("gem100", StandInStore.UNPAID));
	}

	@Test
	public void wrongSignatureGrantsNothing() throws Exception {
		// Signing with a fresh key that doesn't match the installed public key gives ERR with no
		// grant, and the purchase stays in the store unconsumed.
		StandInStore.setSigningKey(BillingTestSupport.newKey().getPrivate());
		assertEquals(asList("init", "complete:[gem100:ERR:100]"), buy("gem100", PURCHASED));
		String json = StandInStore.owned().get(0).getOriginalJson();
		String signature = StandInStore.owned().get(0).getSignature();
		// verifyPurchase returns false, not an exception, for key strings that are not the
		// installed public key.
		assertFalse(Security.verifyPurchase("PLACEHOLDER_NOT_A_KEY", json, signature));
		assertFalse(Security.verifyPurchase("", json, signature));
	}

	@Test
	public void itemWithoutPlayDetailsIsNotBought() {
		StandInStore.setPayMode(PURCHASED);
		Recorder r = ready();
		// Because gem500 has no details, its start_Billing adds no event, and the gem100 call that
		// follows runs as usual.
		r.start_Billing("gem500");
		r.start_Billing("gem100");
		waitFor(r::done);
		assertEquals(asList("init", "get:100:", "complete:[gem100:OK:100]"), r.events);
	}

	@Test
	public void pendingPurchaseIsReportedOnly() {
		// A pending purchase is reported as PENDING with no grant.
		assertEquals(asList("init", "complete:[gem100:PENDING:100]"), buy("gem100", PENDING));
	}

	@Test
	public void restoreGrantsOwnedPurchasesAgain() {
		StandInStore.addOwned("unlock_all", true);
		StandInStore.addOwned("gem100", false);
		Recorder r = ready();
		r.start_Restore();
		waitFor(r::done);
		// Restore grants each owned purchase in store order, then sends one complete event listing
		// both.
		assertEquals(asList("init", "get:0:unlock_all", "get:100:", "complete:[unlock_all:OK:0, gem100:OK:100]"), r.events);
	}

	@Test
	public void restoreBeforeTheItemListLoadsGrantsNothingYet() {
		StandInStore.addOwned("gem100", false);
		Recorder r = new Recorder(activity, "");
		// Started before init, the restore can't find gem100's points (-1, as for an unknown id),
		// so it reports VERIFYERR and leaves the purchase in the store.
		r.start_Restore();
		waitFor(() -> r.done() && r.events.contains("init"));
		assertTrue(r.events.contains("complete:[gem100:VERIFYERR:-1]"));
		assertEquals(1, StandInStore.owned().size());
	}

	@Test
	public void restoreWithNothingOwned() {
		Recorder r = ready();
		r.start_Restore();
		waitFor(r::done);
		// NOTPAY is the error when nothing is owned.
		assertEquals(asList("init", "error:NOTPAY"), r.events);
	}

	@Test
	public void itemServerErrors() throws Exception {
		// The property replaces the item list address; the trailing ? turns anything added after
		// it into a query, leaving the path /say/ERR:CLOSED, so the reply is that text.
		System.setProperty("syronor.billing.itemsUrl", ownServer() + "/say/ERR:CLOSED?");
		Recorder r = new Recorder(activity, "");
		waitFor(r::done);
		// Port 1 on loopback takes no connection, so this recorder reports ACCESSERROR; neither
		// recorder reaches init.
		System.setProperty("syronor.billing.itemsUrl", "http://127.0.0.1:1/?");
		Recorder unreachable = new Recorder(activity, "");
		waitFor(unreachable::done);
		assertEquals(asList("error:ERR:CLOSED"), r.events);
		assertEquals(asList("error:ACCESSERROR"), unreachable.events);
	}

	@Test
	public void httpHelpers() throws Exception {
		String base = ownServer();
		HashMap<String, String> header = new HashMap<>(Map.of("X-Test", "t1"));
		HashMap<String, String> entity = new HashMap<>(Map.of("q", "a b"));
		// GET sends the entity as a form-encoded query, so "a b" becomes a+b, and ignores the body
		// string; reply lines are joined without their break, so the echo's final line comes back
		// as plain line2.
		HttpUtil.HttpResult get = HttpUtil.query("GET", base + "/echo", header, entity, "not sent");
		assertEquals("GET|q=a+b|t1|line2", get.body);
		assertEquals(200, get.statusCode);
		// The JDK server sends this header name as X-echo, so that is the key in the result.
		assertEquals("yes", get.header.get("X-echo"));
		// POST with an entity sends the encoded entity as the body and drops the string; with no
		// entity, the string itself is sent.
		assertEquals("POST|null|t1|q=a+bline2", HttpUtil.query("POST", base + "/echo", header, entity, "x").body);
		assertEquals("POST|null|null|rawline2", HttpUtil.query("POST", base + "/echo", null, null, "raw").body);
		HttpUtil.HttpResult failed = HttpUtil.query("GET", base + "/fail", null, null, null);
		assertEquals(500, failed.statusCode);
		assertFalse(failed.result);
		// PUT is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> HttpUtil.query("PUT", base, null, null, null));
		// queryStream posts raw bytes and keeps the reply's line break; on a 500 its byte body is
		// empty.
		assertEquals("POST|null|null|bytes\nline2", HttpUtil.queryStream(base + "/echo", "bytes".getBytes()).body);
		assertEquals(0, HttpUtil.queryStream(base + "/fail", null).byteArrayBody.length);

		AtomicReference<HttpUtil.HttpResult> async = new AtomicReference<>();
		HttpUtil.postAsync(activity, new HttpUtil.HttpCallback() {
			@Override public void callback(HttpUtil.HttpResult result) { async.set(result); }
		}, base + "/echo", header, "hello");
		AtomicReference<String> loaded = new AtomicReference<>();
		new GetUrlconnect(activity, base + "/echo?x=1", false) {
			@Override public void dataLoad(String body) { loaded.set(body); }
		}.start();
		// Both answer asynchronously, so the test waits until each has delivered its result.
		waitFor(() -> async.get() != null && loaded.get() != null);
		assertEquals("POST|null|t1|helloline2", async.get().body);
		assertEquals("GET|x=1|null|line2", loaded.get());
	}

	@Test
	public void payResultAndDlItemCheckRules() {
		Recorder r = new Recorder(activity, "A");
		// dlItemCheck holds when every item of the second list is in the first; an empty first
		// list fails for A but holds for null.
		assertTrue(r.dlItemCheck("A,B", "B"));
		assertFalse(r.dlItemCheck("A,B", "B,C"));
		assertFalse(r.dlItemCheck("", "A"));
		assertTrue(r.dlItemCheck("", null));
		r.pay_result(0, "A", "");
		r.pay_result(5, "", "");
		activity.getSharedPreferences(activity.getPackageName() + ".billingBackup", 0).edit()
				.putString("BACKUP", "A,x=100,B,y=5,z=no").commit();
		r.pay_result();
		r.pay_result(0, "B", "");
		// Two grants are heard: 5 points from pay_result(5, ...), then 105 with A,B, which is the
		// backup's 100 + 5 with z=no adding nothing; pay_result(0, "A", "") grants nothing.
		assertEquals(asList("get:5:", "get:105:A,B"),
				r.events.stream().filter(e -> e.startsWith("get:")).collect(Collectors.toList()));
		// After the backup is used, resBackup reads empty.
		assertEquals("", new savePreData(activity, activity.getPackageName()).resBackup());
	}

	/** A server of the test's own: /say/TEXT answers TEXT; others echo method|query|X-Test|body, then a line break and line2. */
	private String ownServer() throws Exception {
		// Port 0 picks a free port, read back below to form the base URL.
		own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		own.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			String echo = ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|"
					+ ex.getRequestHeaders().getFirst("X-Test") + "|"
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "\nline2";
			byte[] out = (path.startsWith("/say/") ? path.substring(5) : echo).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("X-Echo", "yes");
			// /fail answers 500 with the same echo body; every other path gets 200.
			ex.sendResponseHeaders(path.equals("/fail") ? 500 : 200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		own.start();
		return "http://127.0.0.1:" + own.getAddress().getPort();
	}
}
