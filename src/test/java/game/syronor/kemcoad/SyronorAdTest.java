/*
 * Tests the rectangle ad code against the stub server. syronorAd loads an English and a Japanese
 * ad set through jsonGet and imageDL tasks, and syronorAdManage parses, stores and checks each
 * set. show() opens a popup that counts down, opens the store on a tap, then closes. AsyncTasks
 * run on a paused executor, so nothing happens until settle() runs them and idles the main looper.
 * Ad sets come from the stub server or from small HttpServers that serve() starts, chosen through
 * a system property.
 */
package game.syronor.kemcoad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyronorAdTest {
    /**
     * Started once per class and shared; setUp points the code at it again before each test.
     */
    static StubServer stub;
    final PausedExecutorService bg = new PausedExecutorService();
    final List<String> heard = new ArrayList<>();
    final List<HttpServer> own = new ArrayList<>();
    final Locale locale = Locale.getDefault();
    Activity act;

    @BeforeClass public static void startStub() throws Exception { stub = StubServer.start(); }
    @AfterClass public static void stopStub() { stub.stop(); }

    @Before public void setUp() {
        stub.useThisServer();
        // AsyncTask work now waits on bg until runAll, so the test decides when downloads happen.
        ShadowPausedAsyncTask.overrideExecutor(bg);
        ValueAnimator.setDurationScale(0); // else idle() plays the progress bar's animation out, clock and all
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After public void tearDown() {
        // Tests change the default locale to pick a language, so it is restored, and this test's
        // own servers stopped.
        Locale.setDefault(locale);
        own.forEach(s -> s.stop(0));
    }

    /** Runs the background tasks and the main looper until both are quiet. */
    void settle() {
        // Starts at 1 to enter the loop and stops after a pass that runs no task, since idling the
        // looper can deliver results that queue further tasks.
        for (int n = 1; n > 0; ) { n = bg.runAll(); shadowOf(Looper.getMainLooper()).idle(); }
    }

    syronorAd loaded(boolean test) {
        syronorAd ad = new syronorAd(act, test);
        // Records each callback as <label>:<en id>/<ja id>, with the ids read at call time.
        ad.setCallbackInterface(l -> heard.add(l + ":" + ad.getAdid_en() + "/" + ad.getAdid_ja()));
        ad.adUpdate();
        settle();
        return ad;
    }

    /** A server of our own answering every request with this status and body ({base}: the stub's). */
    String serve(int status, String body) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // {base} is swapped for the stub's address so the image links in a served set still
        // resolve.
        byte[] b = body.replace("{base}", stub.base()).getBytes("UTF-8");
        s.createContext("/", ex -> { ex.sendResponseHeaders(status, b.length); ex.getResponseBody().write(b); ex.close(); });
        s.start();
        own.add(s);
        // The trailing ? turns anything added after it into a query on the root path, which the
        // handler answers the same way.
        return "http://127.0.0.1:" + s.getAddress().getPort() + "/?";
    }

    static String set(String adid, String endday, String... colours) {
        StringJoiner ads = new StringJoiner(",");
        // Every ad in the set links to com.example.<colour>, shows for 3 seconds, and has its
        // close button on the right and a white background.
        for (String c : colours) ads.add("{\"image\":\"{base}/ad/img/ad_" + c + ".png\",\"pacname\":\"com.example." + c
                + "\",\"time\":3,\"button\":\"right\",\"color\":\"white\"}");
        return "{\"adid\":\"" + adid + "\",\"endday\":\"" + endday + "\",\"ads\":[" + ads + "]}";
    }

    View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The colour of the shown ad, checked against its image: the pacname is com.example.<colour>. */
    String shown(syronorAd ad) throws Exception {
        assertTrue(ad.isshowing());
        // The colour is read off the jump URL and then checked against the shown bitmap's top-left
        // pixel, so a wrong image with the right link still fails.
        String colour = ad.jumpurl.replace("market://details?id=com.example.", "");
        Bitmap img = ((BitmapDrawable) ((ImageView) popup().findViewById(R.id.rectangle)).getDrawable()).getBitmap();
        byte[] png = png(colour);
        assertEquals(BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0), img.getPixel(0, 0));
        return colour;
    }

    static byte[] png(String colour) throws Exception {
        return Files.readAllBytes(Path.of("stubs/data/ads/img/ad_" + colour + ".png"));
    }

    void close(syronorAd ad) throws InterruptedException {
        popup().findViewById(R.id.closebtn).performClick();
        // Dismissal is not immediate; this polls up to 100 × 20 ms, about 2 s.
        for (int i = 0; i < 100 && ad.isshowing(); i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        assertFalse(ad.isshowing());
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test public void jsonGetAndImageDLHandOverBodyOrNull() throws Exception {
        List<Object> got = new ArrayList<>();
        boolean[] cancelled = {false};
        // Tasks run in submission order on bg, so got fills in this order: the English set, null
        // for an unknown language, the image bytes, and null for a missing image.
        new jsonGet(got::add).execute(stub.base() + "/ad/rectangle/get_ad.php?p=android&lang=en");
        new jsonGet(got::add).execute(stub.base() + "/ad/rectangle/get_ad.php?p=android&lang=xx");
        new imageDL(got::add).execute(stub.base() + "/ad/img/ad_red.png");
        new imageDL(got::add).execute(stub.base() + "/ad/img/none.png");
        new jsonGet(new jsonGet.jsonGetCallback() {
            public void onPostExecute(String r) { got.add("posted"); }
            public void onCancelled() { cancelled[0] = true; }
        }).cancel(true);
        settle();
        assertTrue(((String) got.get(0)).startsWith("{\"adid\":\"en_2026_12\""));
        assertNull(got.get(1));
        assertArrayEquals(png("red"), (byte[]) got.get(2));
        assertNull(got.get(3));
        assertEquals(4, got.size());
        assertTrue(cancelled[0]);
    }

    @Test public void adManageParsesStoresAndChecksEndDay() {
        String json = set("a1", "2099-01-01", "red").replace("{base}", "http://x");
        syronorAdManage m = new syronorAdManage(act, "en");
        // Malformed JSON gives null here, and the updateParse of it below leaves the earlier parse
        // in place.
        assertNull(m.jsonImgList("{oops"));
        assertEquals(List.of("http://x/ad/img/ad_red.png"), m.jsonImgList(json));
        m.updateParse(json);
        m.updateParse("{oops");
        assertEquals("a1", m.getAdid());
        assertEquals(1, m.getAdDataLength());
        assertFalse(m.endDayCheck()); // no images yet
        m.setAdImageList(new ArrayList<>(List.of(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))));
        // With an image list and an end day far ahead the set can be shown; with a past end day,
        // at the end, it can't.
        assertTrue(m.endDayCheck());
        // With one ad, randomAdIndex is 0; its time, button side and colour come from the set.
        assertEquals(List.of(0, 3, "right", "white"), List.of(m.randomAdIndex(), m.getDisplayTime(0), m.getCloseBtn(0), m.getBackGroundColor(0)));
        m.setSelectAdPacname(m.getImagePacname(0));
        assertEquals("market://details?id=com.example.red", m.getJumpurl());
        m.saveData(json);
        // saveData keeps the set per language: a new English manager reads a1, while a Japanese
        // one and one made with true as third argument read empty.
        assertEquals("a1", new syronorAdManage(act, "en").getAdid());
        assertEquals("", new syronorAdManage(act, "ja").getAdid());
        assertEquals("", new syronorAdManage(act, "en", true).getAdid());
        m.updateParse(json.replace("2099", "2000"));
        assertFalse(m.endDayCheck());
    }

    @Test public void adUpdateStoresEnglishThenJapanese() {
        syronorAd ad = loaded(false);
        // Label 0 comes after the English set, with the Japanese id still empty, and label 1 after
        // the Japanese set; a new syronorAd reads both ids back from storage.
        assertEquals(List.of("0:en_2026_12/", "1:en_2026_12/ja_2026_12"), heard);
        assertEquals(2, ad.getAdSize_en());
        assertEquals(2, ad.getAdSize_ja());
        assertEquals("en_2026_12/ja_2026_12", new syronorAd(act).getAdid_en() + "/" + new syronorAd(act).getAdid_ja());
    }

    @Test public void showCountsDownOpensStoreClosesAndShowsAgain() throws Exception {
        syronorAd ad = loaded(false);
        // The locale picks the set: Japanese gives blue or yellow, English red or green.
        Locale.setDefault(Locale.JAPAN);
        ad.show();
        String colour = shown(ad);
        assertTrue(colour, Set.of("blue", "yellow").contains(colour));
        int time = colour.equals("blue") ? 4 : 3; // stubs/data/ads/rectangle/ja.json
        TextView count = popup().findViewById(R.id.counttext);
        View closeBtn = popup().findViewById(R.id.closebtn);
        idle(200); // ticks come about 100 ms after show(), then every second
        // The count shows time − 1 down to 0, a second apart, with the close button hidden; blue
        // with time 4 shows 3, 2, 1, 0.
        for (int left = time - 1; left >= 0; left--) {
            assertEquals("" + left, count.getText().toString());
            assertEquals(View.GONE, closeBtn.getVisibility());
            idle(1000);
        }
        assertEquals(View.VISIBLE, closeBtn.getVisibility());
        // A touch on the image starts ACTION_VIEW on the ad's market link.
        popup().findViewById(R.id.rectangle).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Intent store = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example." + colour, store.getDataString());
        close(ad);
        Locale.setDefault(Locale.ENGLISH);
        ad.show();
        assertTrue(Set.of("red", "green").contains(shown(ad)));
    }

    @Test public void testModeShowsChosenIdElseRandom() throws Exception {
        syronorAd ad = loaded(true);
        // Test mode loads its own ids and saves nothing where a plain syronorAd reads.
        assertEquals(List.of("0:test_en_1/", "1:test_en_1/test_ja_1"), heard);
        assertEquals("/", new syronorAd(act).getAdid_en() + "/" + new syronorAd(act).getAdid_ja());
        Locale.setDefault(Locale.ENGLISH);
        // With id 1 the shown ad is green.
        ad.setId_en(1);
        ad.show();
        assertEquals("green", shown(ad));
        close(ad);
        // With id 3 the ad varies: twelve shows must give more than one colour.
        ad.setId_en(3);
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 12; i++) { ad.show(); seen.add(shown(ad)); close(ad); }
        assertTrue(seen.toString(), seen.size() > 1);
    }

    @Test public void setPastEndDayIsNotShown() throws Exception {
        // The served set has a past end day and answers both language requests, so both ids are
        // old.
        System.setProperty(StubServer.AD_URL_PROPERTY, serve(200, set("old", "2000-01-01", "red")));
        syronorAd ad = loaded(false);
        assertEquals(List.of("0:old/", "1:old/old"), heard);
        ad.show();
        // The set is loaded and stored, but show() displays nothing past its end day.
        assertFalse(ad.isshowing());
    }

    @Test public void serverErrorOrMissingImageKeepsStoredSet() throws Exception {
        syronorAd ad = loaded(false);
        // Neither a 500 reply nor a set with a missing image (none.png) changes anything: no
        // callback is heard, and the stored English set stays as loaded, in memory and in storage.
        for (String url : List.of(serve(500, "{}"), serve(200, set("new", "2099-12-31", "red", "none")))) {
            System.setProperty(StubServer.AD_URL_PROPERTY, url);
            ad.adUpdate();
            settle();
            assertEquals(2, heard.size());
            assertEquals("en_2026_12/2", ad.getAdid_en() + "/" + ad.getAdSize_en());
            assertEquals("en_2026_12", new syronorAd(act).getAdid_en());
        }
        ad.show();
        assertTrue(Set.of("red", "green").contains(shown(ad)));
    }
}
