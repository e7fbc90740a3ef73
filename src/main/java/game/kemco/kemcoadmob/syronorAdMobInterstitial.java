/*
 * Keeps one AdMob interstitial loaded, shows it on request and reloads it after each dismissal.
 * AdReloaded builds a consent-based request; its load callback stores the ad, sets adload and
 * attaches the full-screen callback. That callback hides the system bars when the ad shows, and on
 * dismissal clears state and starts the next load. adloading stops isAdload() from starting a
 * second load while one is in flight, and events and errors go to an optional callback interface.
 */
package game.kemco.kemcoadmob;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import game.kemco.eula2.consentSaveData;

public class syronorAdMobInterstitial extends syronorAdMobInit {
    /**
     * Unit ID that setUnitId returns instead of the caller's when test mode is on.
     */
    private static final String ADMOB_INTERSTITIAL_TESTCODE = "ca-app-pub-3940256099942544/1033173712";
    /**
     * True while a loaded ad is held that has not yet been dismissed or failed to show.
     */
    private boolean adload;
    /**
     * True from the start of AdReloaded until its load callback fires.
     */
    private boolean adloading;
    private Activity activity;
    private String adId;

    private InterstitialAd interstitialad = null;
    private syronorAdMobCallbackInterface callbackInterface;
    /**
     * Built from the activity window in the constructor; on API 30 and above it hides the bars
     * while the ad is on screen.
     */
    private WindowInsetsControllerCompat windowInsetsController;

    private FullScreenContentCallback adListener = new FullScreenContentCallback() {

        @Override
        public void onAdShowedFullScreenContent() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Log.d("windowInsetsController", "onAdShowedFullScreenContent");

                windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars());
                windowInsetsController.hide(WindowInsetsCompat.Type.statusBars());
            }

            super.onAdShowedFullScreenContent();

            if(callbackInterface != null) {
                callbackInterface.adOpen();
            }

        }

        @Override
        public void onAdClicked() {
            // Called when a click is recorded for an ad.
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when ad is dismissed.
            super.onAdDismissedFullScreenContent();
            // The shown ad is spent, so it is dropped and a fresh load starts at once; the next
            // show has one ready.
            adload = false;
            interstitialad = null;
            AdReloaded();

            if(callbackInterface != null) {
                callbackInterface.adClose();
            }

        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            // A failed show clears adload but keeps interstitialad and starts no reload; the next
            // isAdload() call starts one, since adloading is also false.
            adload = false;
            AdErrorMessage(adError);
        }

        @Override
        public void onAdImpression() {
            // Called when an impression is recorded for an ad.
            super.onAdImpression();
        }

    };

    private void AdError(int errorNo){

        if(callbackInterface != null) {
            callbackInterface.adError(errorNo);
        }

    }

    /**
     * Forwards code and message of a show error; nothing is sent when the error or the callback is
     * null.
     */
    public void AdErrorMessage(AdError adError){

        if(adError != null && callbackInterface != null) {
            callbackInterface.adErrorMessage(adError.getCode(), adError.getMessage());
        }

    }

    /**
     * Same forwarding for load errors.
     */
    public void AdErrorMessage(LoadAdError adError){

        if(adError != null && callbackInterface != null) {
            callbackInterface.adErrorMessage(adError.getCode(), adError.getMessage());
        }

    }

    public syronorAdMobInterstitial(Activity act ,String adUnitId) {
        super(act);

        activity = act;

        windowInsetsController = new WindowInsetsControllerCompat(activity.getWindow(), activity.getWindow().getDecorView());

        // The unit ID is resolved once here, so test mode is fixed for the object's lifetime.
        adId = setUnitId(adUnitId);
        adload = false;
        adloading = false;

        if(adId == null || adId.equals("")) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdReloaded();
            }
        });

    }

    /**
     * Touches the SDK and must run on the UI thread, where callers post it. It sets adloading
     * before the request so that isAdload() does not start another load.
     */
    public void AdReloaded(){
        Log.d("AdReloaded", "start");

        adloading = true;

        // The under-age tag is reapplied before every request, so a consent saved since the last
        // load takes effect.
        setGDPRAge(activity);

        String _language = consentSaveData.getLanguage(activity);
        String _consent = consentSaveData.GetConsentData(activity,_language);

        // AdRequestを生成する
        AdRequest adRequest = null;

        // Personalized only with adtargeting=true in the consent; otherwise npa=1 goes through the
        // AdMob adapter extras for non-personalized ads.
        if(_consent.indexOf("adtargeting=true") > -1) {
            // 広告ID用のGDPR対応
            adRequest = new AdRequest.Builder().build();
        }else {
            Log.d("interstitialad", "adtargeting=false");
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        // Asynchronous; the outcome arrives in the callback below.
        InterstitialAd.load(activity, adId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAds) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        Log.d("AdReloaded", "onAdLoaded");

                        interstitialad = interstitialAds;
                        adload = true;
                        adloading = false;

                        if(callbackInterface != null) {
                            callbackInterface.adLoad();
                        }

                        // The full-screen callback is attached right after loading, before any
                        // show() can use the ad.
                        interstitialad.setFullScreenContentCallback(adListener);

                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        adloading = false;
                        // adload stays false and adloading is now false, so the next isAdload()
                        // call posts a retry.
                        AdErrorMessage(loadAdError);
                    }
                });

    }


    /**
     * Polling this also drives retries: when nothing is loaded or loading, it posts AdReloaded and
     * still returns false for this call.
     */
    public boolean isAdload(){
        if(!adload && !adloading) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdReloaded();
                }
            });
        }
        return adload;
    }

    public void setCallbackInterface(syronorAdMobCallbackInterface callback) {
        callbackInterface = callback;
    }

    /**
     *	広告ユニットIDをセットする
     */
    public String setUnitId(String adUnitId){

        // The ID is returned, not stored; the constructor keeps the result in adId.
        if(testModeFlag()){
            // テストの時
            return ADMOB_INTERSTITIAL_TESTCODE;
        }else{
            // 本番用
            return adUnitId;
        }

    }

    /*
        広告を表示する
     */
    public void show() {
        // show() may be called from any thread; the check and the show run on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing, with no callback, until a load succeeds and again from a dismissal
                // until the reload succeeds. Otherwise interstitialad holds the last loaded ad.
                if (interstitialad != null) {
                    interstitialad.show(activity);
                }
            }
        });
    }
}
