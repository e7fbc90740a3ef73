/*
 * Initializes the Mobile Ads SDK and shares a test-mode flag and an under-age-of-consent helper
 * with the banner, interstitial and reward subclasses. While start is still false, a constructor
 * call reads the manifest test flag and posts SDK initialization to the UI thread; once it is
 * true, construction only updates myInstance. setGDPRAge reads the saved consent and, when it
 * lacks age=true, marks requests as under the age of consent.
 */
package game.kemco.kemcoadmob;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import game.kemco.eula2.consentSaveData;

public class syronorAdMobInit {

    /**
     * Last constructed instance of any subclass; each constructor overwrites it.
     */
    public static syronorAdMobInit myInstance;
    /**
     * Static, so the setup below is shared across instances; it becomes true only inside the
     * posted UI-thread runnable.
     */
    private static boolean start = false;
    private static boolean testFlag = false;
    /**
     * Assigned only when the setup branch runs.
     */
    private Activity activity;

    public syronorAdMobInit(Activity act ){
        myInstance = this;

        if(!start){
            Log.d("syronorAdMobinitialize", "init");

            activity = act;

            // テストモードフラグをセットする
            try {
                // Read from the manifest meta-data "syronorAdMobTestMode". A missing key, missing
                // bundle or failed lookup all leave test mode off.
                testFlag = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("syronorAdMobTestMode", false);
            } catch (Exception e) {
                testFlag = false;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // 初期化完了!
                    start = true;

                    setGDPRAge(activity);

                    // AdMobアカウントを初期化
                    MobileAds.initialize( activity , new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(final InitializationStatus initializationStatus) {
                            Log.d( "initMobileAds" , "initMobileAds setting=" + initializationStatus.toString() );
                        }
                    });

                }
            });

        }
    }

    /**
     * Only ever adds the under-age tag: a consent containing age=true leaves the current request
     * configuration as it is, so a tag set earlier in the process stays in force.
     */
    public static void setGDPRAge(Activity acty) {
        String _language = consentSaveData.getLanguage(acty);
        String _consent = consentSaveData.GetConsentData(acty, _language);

        if (_consent.indexOf("age=true") > -1) {
            // 広告ID用のGDPR対応
        } else {
            Log.d("initMobileAds", "initMobileAds TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE");
            MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                    .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                    .build());
        }

    }

    /*
     テストモードフラグを取得する
     @return boolen テストモードの時は true
    */
    public boolean testModeFlag() {
        // Static and shared by every instance, since it was read once for the process.
        return testFlag;
    }




}
