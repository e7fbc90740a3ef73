/*
 * Loads and shows an AdMob rewarded ad and reports load, open, reward, close and errors to an
 * optional callback. The constructor resolves the unit ID and posts the first load;
 * createAndLoadRewardedAd builds a consent-based request, and the load callback stores the ad and
 * attaches adCallback. Once the ad shows, rewardedAd is dropped; dismissal starts a new load,
 * while AdReload lets the caller retry after a failure. The public loadAdComplete marks a usable
 * loaded ad and is cleared by a reward, a failure or a new load.
 */
package game.kemco.kemcoadmob;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import game.kemco.eula2.consentSaveData;

public class syronorAdMobRewardAd extends syronorAdMobInit {
    /**
     * Unit ID that setUnitId returns instead of the caller's when test mode is on.
     */
    private static final String ADMOB_REWARD_TESTCODE = "ca-app-pub-3940256099942544/5224354917";

    private RewardedAd rewardedAd = null;

    private Activity activity;
    private String adId;

    /**
     * True from the start of a request until its load callback fires.
     */
    private boolean loadingAdflug = false;
    /**
     * Public, so callers can read or reset it directly; isAdload() also needs rewardedAd to be
     * non-null.
     */
    public boolean loadAdComplete = false;	// 広告ロード完了!

    private syronorAdMobCallbackInterface callbackInterface;

    /**
     * Clears loadAdComplete and forwards only the numeric code; the message is not sent.
     */
    private void AdError(AdError adError){

        int errorNo = adError.getCode();
        loadAdComplete = false;

        if(callbackInterface != null) {
            callbackInterface.adError(errorNo);
        }

    }

    public syronorAdMobRewardAd(Activity act ,String adUnitId) {
        super(act);

        activity = act;
        adId = setUnitId(adUnitId);

        // The first load is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAndLoadRewardedAd();
            }
        });

    }

    /**
     * loadAdComplete is checked before posting and again on the UI thread, so a load that finished
     * in between is not thrown away and replaced.
     */
    public void AdReload(){

        if(!loadAdComplete) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!loadAdComplete) {
                        createAndLoadRewardedAd();
                    }
                }
            });
        }

    }

    /**
     * Returns false whenever rewardedAd is null, which includes the time after the ad has shown,
     * even before loadAdComplete is cleared.
     */
    public boolean isAdload(){

        if(rewardedAd!=null) {
            return loadAdComplete;
        }else{
            return false;
        }

    }

    public void setCallbackInterface(syronorAdMobCallbackInterface callback) {
        callbackInterface = callback;
    }

    /**
     *	広告ユニットIDをセットする
     */
    public String setUnitId(String adUnitId){

        if(testModeFlag()){
            // テストの時
            return ADMOB_REWARD_TESTCODE;
        }else{
            // 本番用
            return adUnitId;
        }

    }

    /**
     * Resets the ad and both flags first; with a null or empty ID it stops there, so isAdload()
     * stays false and no callback fires.
     */
    public void createAndLoadRewardedAd() {

        rewardedAd = null;
        loadingAdflug = false;

        if(adId == null || adId.equals("")) return;

        loadingAdflug = true;
        loadAdComplete = false;

        // The under-age tag is reapplied before every request so that newly saved consent takes
        // effect.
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
            Log.d("createAndLoadRewardedAd", "adtargeting=false");

            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

        }

        // Asynchronous; the result lands in adLoadCallback.
        RewardedAd.load(activity, adId,
                adRequest, adLoadCallback);

    }

    private RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull RewardedAd ad) {
            rewardedAd = ad;
            loadingAdflug = false;
            loadAdComplete = true;

            if(callbackInterface != null) {
                callbackInterface.adLoad();
            }

            // adLoad is reported before the full-screen callback is attached, but both happen
            // before any show() can use the ad.
            rewardedAd.setFullScreenContentCallback(adCallback);

        }
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            rewardedAd = null;
            loadingAdflug = false;
            loadAdComplete = false;

            AdError(adError);
        }
    };

    public void show(){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    activity.getWindow().setDecorFitsSystemWindows(true);
                }

                // With no ad held, nothing is shown and no callback fires; only a log line records
                // it.
                if (rewardedAd != null) {
                    rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            // Handle the reward.
                            // Earning the reward ends the loaded state even before dismissal.
                            loadAdComplete = false;

                            if(callbackInterface != null) {
                                callbackInterface.adUserEarnedReward();
                            }

                        }
                    });
                } else {
                    Log.d("TAG", "The rewarded ad wasn't ready yet.");
                }

            }
        });

    }

    private FullScreenContentCallback adCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            // Ad showed fullscreen content.
            Log.d("TAG", "Ad was shown.");
            // The ad is dropped as soon as it shows, so another show() during or after it does
            // nothing until the reload that dismissal starts has finished.
            rewardedAd = null;

            // 先にコールバックを出す
            if(callbackInterface != null) {
                callbackInterface.adOpen();
            }

        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            // Ad failed to show fullscreen content.
            rewardedAd = null;

            loadAdComplete = false;
            AdError(adError);
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Ad dismissed fullscreen content.
            rewardedAd = null;

            loadAdComplete = false;
            // The reload starts before adClose is sent, so the close callback runs with a load
            // already in flight.
            createAndLoadRewardedAd();

            if(callbackInterface != null) {
                callbackInterface.adClose();
            }
        }
    };

}
