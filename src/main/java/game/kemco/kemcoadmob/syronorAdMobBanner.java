/*
 * Shows an adaptive AdMob banner at the top or bottom of the activity's window and passes its
 * events to an optional callback. The constructor builds the AdView on the UI thread, adds it
 * hidden to the window's content and starts the first request. The listener sets adload when a
 * load succeeds and clears it on close or failure, and show() makes the view visible only while
 * adload is true. Each request reads the saved consent string to choose personalized or
 * non-personalized ads and records it in consentstate, so isAdload() can spot a later consent
 * change and request again.
 */
package game.kemco.kemcoadmob;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import game.kemco.eula2.consentSaveData;

public class syronorAdMobBanner extends syronorAdMobInit {
    /**
     * Unit ID used instead of the caller's whenever testModeFlag() is true; see setUnitId.
     */
    private static final String ADMOB_BUNNER_TESTCODE = "ca-app-pub-3940256099942544/6300978111";

    /**
     * Values for point; getAdLayoutParams lays out any value other than BOTTOM like TOP.
     */
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    private int point;

    private Activity activity;
    private String adId;
    /**
     * True from onAdLoaded until the next close, load failure or consent-driven reload; show()
     * returns early while it is false.
     */
    private boolean adload;
    /**
     * Consent string used by the latest request; null until loadAdRequest's UI-thread block has
     * run once.
     */
    private String consentstate;

    private boolean viewset;
    private FrameLayout frameLayout;

    /**
     * Created on the UI thread in InitStart and stays null when no unit ID is given, so close()
     * then does nothing and isAdShow() returns false.
     */
    private AdView adView = null;

    /**
     * Optional; each forwarding checks it for null, so events that arrive before
     * setCallbackInterface are dropped.
     */
    private syronorAdMobCallbackInterface callbackInterface;

    // AdMob Banner Listener 作成
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClicked() {
            // Code to be executed when the user clicks on an ad.
            if(callbackInterface != null) {
                callbackInterface.adClick();
            }
        }
        @Override
        public void onAdClosed() {
            // Code to be executed when the user is about to return
            // to the app after tapping on an ad.
            adload = false;

            if(callbackInterface != null) {
                callbackInterface.adClose();
            }

        }
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            // Code to be executed when an ad request fails.
            int errorNo = adError.getCode();
            // The code goes out through adError first, then code and message together through
            // adErrorMessage.
            AdError(errorNo);
            adload = false;
            if(callbackInterface != null) {
                callbackInterface.adErrorMessage(adError.getCode(),adError.getMessage());
            }
        }
        @Override
        public void onAdLoaded() {
            // Code to be executed when an ad finishes loading.
            adload = true;

            if(callbackInterface != null) {
                callbackInterface.adLoad();
            }

        }
        @Override
        public void onAdOpened() {
            // Code to be executed when an ad opens an overlay that
            // covers the screen.
            if(callbackInterface != null) {
                callbackInterface.adOpen();
            }

        }
    };

    private void AdError(int errorNo){

        if(callbackInterface != null) {
            callbackInterface.adError(errorNo);
        }

    }

    /**
     * Placement defaults to TOP.
     */
    public syronorAdMobBanner(Activity act, String adUnitId) {
        super(act);
        this.InitStart(act, adUnitId, TOP);
    }

    public syronorAdMobBanner(Activity act, String adUnitId, int point) {
        super(act);
        this.InitStart(act, adUnitId, point);
    }

    /**
     * Fields are stored before the empty-ID check, so an object built with a null or empty ID
     * keeps activity and point for its other methods but never gets an AdView or a request.
     */
    private void InitStart(Activity act, String adUnitId, int point) {
        activity = act;
        frameLayout = new FrameLayout(activity);
        adId = adUnitId;
        adload = false;
        this.point = point;

        if(adId == null || adId.equals("")) {
            return;
        }

        // Creating the view and changing the window must happen on the UI thread, so the whole
        // setup is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView = new AdView(activity);
                adView.setBackgroundColor(Color.TRANSPARENT);  // Bannerの背景を透過する
                // setUnitId writes into adView, so it can only run after the AdView exists.
                setUnitId(adId);

                AdSize adSize = getAdSize(); //Bannerサイズを適応
                adView.setAdSize(adSize);
                adView.setVisibility(View.GONE);

                // AdView初期化
                activity.getWindow().addContentView(adView, getAdLayoutParams());
                // The listener is attached before the first request so that its onAdLoaded is the
                // one that sets adload.
                adView.setAdListener(adListener);

                loadAdRequest();
            }
        });

    }

    /**
     * Converts the display width from pixels to dp, which the adaptive size call expects; for
     * example 1080 px at density 2.625 gives 411.43, cast down to 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Returns the default display's size in pixels.
     */
    public static Point getDisplaySize(Activity activity){

        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        return point;

    }

    /**
     * Hides the banner without destroying it or clearing adload, so a later show() can display it
     * again.
     */
    public void close(){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(adView != null) adView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * For BOTTOM the banner is pushed down by a top margin of visible frame height minus banner
     * height; a frame from 63 to 2340 px and a 150 px banner give 2340 - 63 - 150 = 2127. Any
     * other point gets margin 0.
     */
    public FrameLayout.LayoutParams getAdLayoutParams() {

        FrameLayout.LayoutParams lprm = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (point == BOTTOM) {
            lprm.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            Rect rect = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);

            int top = rect.bottom - rect.top - getAdSize().getHeightInPixels(activity);

            lprm.topMargin = top;
        } else {
            lprm.topMargin = 0;
        }

        return lprm;
    }

    /**
     * True only when the AdView exists and is visible, not merely loaded.
     */
    public boolean isAdShow(){
        if(adView != null && adView.getVisibility() == View.VISIBLE){
            return true;
        }
        return false;
    }

    /**
     * Rereads the saved consent on each call; if it differs from the consent of the last request,
     * it clears adload and posts a new request, so this call returns false.
     */
    public boolean isAdload(){

        String _language = consentSaveData.getLanguage(activity);
        String _consent = consentSaveData.GetConsentData(activity,_language);

        // 同意状態が変わっていたら広告を読み直す
        // consentstate stays null until a request has run; the pending first request, if any, reads
        // the consent itself.
        if(consentstate != null && !consentstate.equals(_consent)){
            adload = false;
            loadAdRequest();
        }

        return adload;
    }

    public void loadAdRequest(){

        if(adId == null || adId.equals("")) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String _language = consentSaveData.getLanguage(activity);
                String _consent = consentSaveData.GetConsentData(activity,_language);

                consentstate = _consent;

                // AdRequestを生成する
                AdRequest adRequest = null;

                // The request is personalized only when the consent string contains
                // adtargeting=true; otherwise npa=1 is passed through the AdMob adapter extras to
                // ask for non-personalized ads.
                if(_consent.indexOf("adtargeting=true") > -1) {
                    // 広告ID用のGDPR対応
                    adRequest = new AdRequest.Builder().build();
                } else {
                    Log.d("syronorAdMobBanner", "adtargeting=false");
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");

                    adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();

                }

                // The result arrives asynchronously in adListener, which sets or clears adload.
                adView.loadAd(adRequest);
            }
        });

    }

    public void setCallbackInterface(syronorAdMobCallbackInterface callback) {
        callbackInterface = callback;
    }

    /**
     * 広告ユニットIDをセットする
     */
    public void setUnitId(String adUnitId){

        // The flag comes from the manifest value the base constructor read.
        if(testModeFlag()){
            // テストの時
            adView.setAdUnitId(ADMOB_BUNNER_TESTCODE);
        }else{
            // 本番用
            adView.setAdUnitId(adUnitId);
        }

    }

    /**
     * Each show reapplies the under-age tag and recomputes the layout params, so a change in the
     * visible frame moves a bottom banner.
     */
    public void show(){

        if(!adload) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setGDPRAge(activity);
                adView.setLayoutParams(getAdLayoutParams());
                adView.setVisibility(View.VISIBLE);
            }
        });

    }


}
