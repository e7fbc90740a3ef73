/*
 * Robolectric tests for the consent reader and the three AdMob wrappers. Each test starts a fresh
 * activity, writes consent into the same preferences the reader uses, and runs the main looper by
 * hand with idle, so asynchronous loads and callbacks happen at known points. Every wrapper
 * reports into one shared event list, so assertions check both which callbacks fired and their
 * order.
 */
package game.kemco.kemcoadmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import game.kemco.eula2.consentSaveData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The ad wrappers on the Mobile Ads stand-in. syronorAdMobInit's statics and MobileAds' request
 * configuration outlive a test, so no test relies on them being fresh.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobWrappersTest {
    private static final String UNIT = "ca-app-pub-3940256099942544/6300978111";
    /**
     * A consent string with both age and adtargeting set to true.
     */
    private static final String TARGETING = "age=true,adtargeting=true";

    /**
     * Collects callback names in order; JUnit creates a new test instance for each test, so the
     * list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();
    private final syronorAdMobCallbackInterface callback = new syronorAdMobCallbackInterface() {
        public void adLoad() { events.add("load"); }
        public void adError(int errorNo) { events.add("error " + errorNo); }
        // Records only the code, so assertions match on the number and not on the message text.
        public void adErrorMessage(int errorNo, String message) { events.add("message " + errorNo); }
        public void adOpen() { events.add("open"); }
        public void adClick() { events.add("click"); }
        public void adClose() { events.add("close"); }
        public void adUserEarnedReward() { events.add("reward"); }
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Writes the key that consentSaveData reads, using commit so the value is in place before the
     * next line runs.
     */
    private void consent(String language, String value) {
        activity.getSharedPreferences("consentSaveData", Context.MODE_PRIVATE).edit()
                .putString("consent_" + language, value).commit();
    }

    private static void idle() {
        // Runs everything queued on the main looper so far, which is where the wrappers' callbacks
        // arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AdView adView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Takes the newest child of the content view, which the tests expect to be the banner the
        // wrapper added.
        return (AdView) content.getChildAt(content.getChildCount() - 1);
    }

    private String npa() {
        // An npa of "1" means the last request asked for non-personalised ads; null means the
        // request carried no such extra.
        Bundle extras = adView().getLastAdRequest().getNetworkExtrasBundle(AdMobAdapter.class);
        return extras == null ? null : extras.getString("npa");
    }

    private static int underAgeTag() {
        return MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent();
    }

    @Test
    @Config(qualifiers = "ja")
    public void consentIsStoredPerLanguage() {
        assertEquals("ja", consentSaveData.getLanguage(activity));
        // Nothing is stored yet, so the reader returns its "" default.
        assertEquals("", consentSaveData.GetConsentData(activity, "ja"));
        consent("ja", TARGETING);
        assertEquals(TARGETING, consentSaveData.GetConsentData(activity, "ja"));
        // Storing consent for ja leaves en untouched.
        assertEquals("", consentSaveData.GetConsentData(activity, "en"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void languagesOtherThanJapaneseReadAsEnglish() {
        assertEquals("en", consentSaveData.getLanguage(activity));
    }

    @Test
    public void bannerLoadsPersonalisedShowsAtTopAndCloses() {
        consent("en", TARGETING);
        syronorAdMobBanner banner = new syronorAdMobBanner(activity, UNIT);
        banner.setCallbackInterface(callback);
        banner.show();
        idle();
        // A show requested before the load finishes is not remembered: after the load completes
        // the banner is still hidden.
        assertFalse(banner.isAdShow());
        assertEquals(List.of("load"), events);
        assertTrue(banner.isAdload());
        // Full targeting consent sends no npa extra, which is a personalised request.
        assertNull(npa());

        banner.show();
        idle();
        AdView view = adView();
        assertTrue(view.isShown());
        // The two-argument constructor places the banner at the top and at full display width.
        assertEquals(0, view.getTop());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, view.getWidth());

        banner.close();
        idle();
        assertFalse(banner.isAdShow());
    }

    @Test
    public void bannerAtBottomEndsAtTheVisibleFrameBottom() {
        syronorAdMobBanner banner = new syronorAdMobBanner(activity, UNIT, syronorAdMobBanner.BOTTOM);
        // Idling first lets the load finish, so the following show takes effect.
        idle();
        banner.show();
        idle();
        AdView view = adView();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        assertTrue(view.isShown());
        // The banner's bottom edge meets the bottom of the visible frame, so it sits above
        // anything that shrinks that frame.
        assertEquals(frame.bottom, location[1] + view.getHeight());
    }

    @Test
    public void bannerAsksNonPersonalisedAndReloadsWhenConsentChanges() {
        // Consent without adtargeting leads to a non-personalised request.
        consent("en", "age=true");
        syronorAdMobBanner banner = new syronorAdMobBanner(activity, UNIT);
        banner.setCallbackInterface(callback);
        idle();
        assertTrue(banner.isAdload());
        assertEquals("1", npa());

        consent("en", TARGETING);
        // The banner counts as unloaded as soon as the preference is written, before any looper
        // run; the reload finishes on idle.
        assertFalse(banner.isAdload());
        idle();
        assertNull(npa());
        // Two loads: the first under the old consent and the reload under the new one.
        assertEquals(List.of("load", "load"), events);
        assertTrue(banner.isAdload());
    }

    @Test
    public void interstitialLoadsShowsAndReloadsAfterDismissal() {
        syronorAdMobInterstitial ad = new syronorAdMobInterstitial(activity, UNIT);
        ad.setCallbackInterface(callback);
        // Loading is asynchronous, so nothing counts as loaded until the looper runs.
        assertFalse(ad.isAdload());
        idle();
        assertEquals(List.of("load"), events);
        assertTrue(ad.isAdload());

        ad.show();
        // Runs a single task, so the second show arrives while the reload is still pending.
        shadowOf(Looper.getMainLooper()).runOneTask();
        ad.show(); // the spent ad, before the reload has answered: nothing is shown
        idle();
        // The second show adds nothing: one open and one close, then the reload's load.
        assertEquals(List.of("load", "open", "close", "load"), events);
        assertTrue(ad.isAdload());
    }

    @Test
    public void rewardedLoadsShowsRewardsAndReloadsAfterDismissal() {
        syronorAdMobRewardAd ad = new syronorAdMobRewardAd(activity, UNIT);
        ad.setCallbackInterface(callback);
        idle();
        assertTrue(ad.isAdload());

        ad.show();
        idle();
        // The reward comes between open and close, and dismissal triggers a fresh load.
        assertEquals(List.of("load", "open", "reward", "close", "load"), events);
        assertTrue(ad.isAdload());
    }

    @Test
    public void consentWithoutAgeTagsUnderAgeOfConsentForGood() {
        // Resets the process-wide request configuration, so the first check starts from the
        // unspecified tag.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        consent("en", TARGETING);
        new syronorAdMobInterstitial(activity, UNIT);
        idle();
        // Consent that includes age leaves the under-age tag unspecified.
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED, underAgeTag());

        consent("en", "adtargeting=true");
        new syronorAdMobRewardAd(activity, UNIT);
        idle();
        // Consent without age sets the under-age tag.
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, underAgeTag());

        consent("en", TARGETING);
        syronorAdMobInit.setGDPRAge(activity);
        // Restoring age consent and calling setGDPRAge does not clear the tag; once set, it stays
        // for the rest of the process.
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, underAgeTag());
    }

    @Test
    public void malformedUnitIdsEndInErrorsAndShowNothing() {
        // A malformed unit id ends in the pair adError then adErrorMessage, and the later show
        // displays nothing.
        syronorAdMobBanner banner = new syronorAdMobBanner(activity, "ca-app-pub-1");
        banner.setCallbackInterface(callback);
        idle();
        banner.show();
        idle();
        assertFalse(banner.isAdShow());
        assertEquals(List.of("error 1", "message 1"), events);
        syronorAdMobBanner none = new syronorAdMobBanner(activity, "");
        // close on a banner with an empty unit id throws nothing and leaves it neither shown nor
        // loaded.
        none.close();
        assertFalse(none.isAdShow());
        assertFalse(none.isAdload());

        // The interstitial reports its failure through adErrorMessage only.
        syronorAdMobInterstitial interstitial = new syronorAdMobInterstitial(activity, "ca-app-pub-1/x");
        interstitial.setCallbackInterface(callback);
        idle();
        interstitial.show();
        idle();
        // The rewarded ad reports a load failure through adError only.
        syronorAdMobRewardAd rewarded = new syronorAdMobRewardAd(activity, "pub-1/2");
        rewarded.setCallbackInterface(callback);
        idle();
        rewarded.show();
        idle();
        assertFalse(rewarded.isAdload());
        // The expected order is the banner's error pair, then the interstitial's message, then the
        // rewarded ad's error; none of the shows after a failure add events.
        assertEquals(List.of("error 1", "message 1", "message 1", "error 1"), events);
    }
}
