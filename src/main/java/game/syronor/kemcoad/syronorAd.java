/*
 * Shows a full-screen popup advertisement over an Activity and keeps its ad data current by
 * downloading it for English and then Japanese. adUpdate() requests the English JSON through
 * jsonGet, jsonParse asks that language's syronorAdManage for image URLs, and imgUpdate downloads
 * them one at a time; when the last image arrives, the JSON and bitmaps go to the manager and the
 * same chain starts for Japanese. show() picks the manager from the default locale, fills the
 * popup built in init, and starts closeRunnable, which counts down before revealing the close
 * button. del() dismisses the popup after a short delay, and the dismiss listener resets the show
 * and close flags. The download fields loadlanguage, imgdlCnt, urllist, tmpjson and advImage are
 * shared across these asynchronous callbacks, so only one download chain should run at a time.
 */
package game.syronor.kemcoad;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class syronorAd{

    /**
     * Log tag used by debugLog, which only writes in test mode.
     */
    private static final String tag = "syronorAd";

    // 色設定
    private static final int GRAY  = Color.argb(128, 128, 128, 128);
    /**
     * Half-transparent (alpha 128) backdrops chosen per ad in show from the ad's background color
     * string.
     */
    private static final int BLACK = Color.argb(128, 0, 0, 0);
    private static final int WHITE = Color.argb(128, 255, 255, 255);

    /**
     * Set true only once the popup is put on screen, and cleared by the dismiss listener.
     */
    public  boolean isAdShow;
    /**
     * Becomes true when the countdown finishes; Dismiss() closes the ad only after that.
     */
    public  boolean isAdClose;
    /**
     * Guards del() so repeated close requests during the pending 100 ms dismissal return early.
     */
    public  boolean isAdCloseNow;
    /**
     * Index into urllist of the image currently being downloaded; jsonParse resets it to 0.
     */
    private int imgdlCnt;
    private String jsonstr;
    private PopupWindow popupWindow;
    /**
     * Reference to this instance, used from the download callbacks.
     */
    private syronorAd self;
    private syronorAdCallbackInterface callbackInterface;
    private syronorAdManage adData_en;
    private syronorAdManage adData_ja;
    private static final int VIEW_VISIBLE = 0;
    private static final int VIEW_START = 1;
    private Activity mainActivity;
    public  String jumpurl = "";

    /**
     * Language codes select adData_en or adData_ja; the matching LANG_ strings are appended to the
     * request query.
     */
    private static final int LANGUAGE_EN = 0;
    private static final int LANGUAGE_JA = 1;
    private static final String LANG_EN = "&lang=en";
    private static final String LANG_JA = "&lang=ja";
    /**
     * Default countdown in seconds, used when an ad's display time is zero or less.
     */
    private static final int AD_TIMER = 3;
    /**
     * Language whose data is being downloaded; it starts as English and switches to Japanese once
     * the English images are stored.
     */
    private int loadlanguage = LANGUAGE_EN;
    private int viewmode = VIEW_START;
    /**
     * Default request bases; adUpdate lets system properties override each one.
     */
    private static final String UPDATE       = "https://ads.example/ad/rectangle/get_ad.php?";
    private static final String UPDATE_TEST  = "https://ads.example/ad/rectangle_test/get_ad.php?";
    private static final String OS           = "p=android";
    /**
     * Posts closeRunnable ticks; it is bound to the thread that constructed this object.
     */
    final Handler handler =new Handler();
    /**
     * Countdown length in seconds for the current ad; countdown counts the elapsed ticks.
     */
    private int limitcount = AD_TIMER;
    private int countdown = 0;
    /**
     * Image URLs for the language being downloaded, as returned by the manager's jsonImgList.
     */
    List<String> urllist;
    /**
     * Bitmaps gathered for one language; it is emptied after being handed to the manager or when a
     * download fails.
     */
    private List<Bitmap> advImage = new ArrayList<Bitmap>();
    /**
     * JSON kept between jsonParse and the last image download, then passed to the manager to parse
     * and save.
     */
    String tmpjson;
    private static final int FP = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * In test mode the test endpoint is used, debug logging is on, and setId_en/setId_ja can force
     * which ad show displays.
     */
    private boolean test = false;
    /**
     * A value of -1 means no forced ad id for that language.
     */
    private int testIdCnt_en = -1;
    private int testIdCnt_ja = -1;

    /**
     * Language of the ad being shown; the UI runnable in show reads it through syronorAd.this.
     */
    private int showlocalno = 0;

    public syronorAd( Activity mainActivity ,Boolean test ) {
        init( mainActivity , test );
    }

    public syronorAd( Activity mainActivity ) {
        init( mainActivity , false );
    }

    /**
     * Resets the three flags, creates one manager per language (passing the test flag only in test
     * mode), and builds the popup. Both constructors call this, so the popup exists before show or
     * del run.
     */
    public void init( Activity mainActivity ,Boolean test ) {
        this.mainActivity = mainActivity;
        self = this;
        isAdShow    = false;
        isAdClose   = false;
        isAdCloseNow = false;

        if ( test ) {
            this.test = test;
            debugLog("testMode Init");
            adData_en = new syronorAdManage(this.mainActivity, "en" ,test );
            adData_ja = new syronorAdManage(this.mainActivity, "ja" ,test );
        } else {
            adData_en = new syronorAdManage(this.mainActivity, "en");
            adData_ja = new syronorAdManage(this.mainActivity, "ja");
        }
        createPopupWindow( this.mainActivity );
    }

    public String getAdid_en() {
        return adData_en.getAdid();
    }
    public String getAdid_ja(){
        return adData_ja.getAdid();
    }

    public int getAdSize_en() {
        return adData_en.getAdDataLength();
    }
    public int getAdSize_ja() {
        return adData_ja.getAdDataLength();
    }

    public boolean isshowing() {
        return isAdShow;
    }

    public void setCallbackInterface(syronorAdCallbackInterface callbackInterface) {
        this.callbackInterface = callbackInterface;
    }

    /**
     * Clears the forced id first, so an out-of-range value leaves none; with 3 ads, 2 is kept and
     * 3 gives -1. The id is used only when test is true.
     */
    public void setId_en(int adViewId) {
        testIdCnt_en = -1;
        if ( adViewId < 0 || adViewId >= adData_en.getAdDataLength()) {
            return;
        }
        testIdCnt_en = adViewId;
    }
    public void setId_ja(int adViewId) {
        testIdCnt_ja = -1;
        if ( adViewId < 0 || adViewId >= adData_ja.getAdDataLength()) {
            return;
        }
        testIdCnt_ja = adViewId;
    }

    /**
     * Returns true only for a non-null context whose active network is connected or connecting.
     */
    public static boolean ConnectNetwork(Context con) {
        if(con != null) {
            ConnectivityManager cManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cManager.getActiveNetworkInfo();
            if(nInfo != null) return nInfo.isConnectedOrConnecting();
        }
        return false;
    }

    // 広告情報(JSON)を取得し、成功したら解析する
    private void adUpdate(final int language) {
        // Takes the request language from the loadlanguage field; the JSON request is set up on
        // the UI thread.
        if (mainActivity == null) return;
        mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    jsonGet gj = new jsonGet(new jsonGet.jsonGetCallback() {
                        public void onCancelled() {
                        }
                        public void onPostExecute(String result) {
                            // On a null result nothing is retried, so when the English request
                            // fails Japanese is not requested either.
                            if (result == null) {
                                // 通信失敗時は何もしない
                            } else {
                                // 通信成功
                                if (self == null) return;
                                self.jsonParse(result,loadlanguage);
                            }
                        }
                    });
                    String langParam =(loadlanguage == LANGUAGE_JA) ? LANG_JA :  LANG_EN;
                    // For example, a base ending in "?" gives "...get_ad.php?p=android&lang=ja"
                    // when loadlanguage is Japanese.
                    String linkstr = System.getProperty("syronor.ad.updateUrl", UPDATE) + OS + langParam;
                    if ( test ) linkstr = System.getProperty("syronor.ad.updateTestUrl", UPDATE_TEST) + OS + langParam;
                    debugLog( "testMode link="  +linkstr);
                    gj.execute(linkstr);
                }
            }
        );
    }

    /**
     * Pulses the view between 20% and full opacity, 800 ms each way, without end; show uses it on
     * the close button.
     */
    private void animateAlpha(View view) {
        AlphaAnimation alpha = new AlphaAnimation(0.2f, 1f);
        alpha.setDuration(800);
        alpha.setRepeatCount(Animation.INFINITE);
        alpha.setRepeatMode(Animation.REVERSE);
        view.startAnimation(alpha);
    }

    /**
     * Downloads urllist.get(imgdlCnt); each success starts the next download, so the images for a
     * language arrive one after another.
     */
    private void imgUpdate(final int language) {
        if (mainActivity == null) return;
        mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageDL cImg = new imageDL(new imageDL.imageGetCallback() {
                        public void onCancelled() {
                        }
                        public void onPostExecute(byte[] imgbinarry) {
                            Bitmap images = null;
                            if (imgbinarry != null ) {
                                // 通信成功
                                try {
                                    // decodeByteArray returns null for data it cannot decode, and
                                    // that null takes the failure branch below.
                                    images = BitmapFactory.decodeByteArray(imgbinarry, 0, imgbinarry.length);
                                } catch (IllegalArgumentException ignored) {
                                    // デコード失敗
                                }
                            }

                            if (images != null) {
                                // 成功
                                self.advImage.add(images);
                                imgdlCnt++;
                                // With two URLs, the first success makes imgdlCnt 1, which is
                                // below 2, so the second is fetched; after the second it reaches 2
                                // and the data is stored.
                                if (imgdlCnt < urllist.size()) {
                                    imgUpdate(loadlanguage);
                                } else {
                                    debugLog( "imgUpdate OK:"+loadlanguage );
                                    // The Japanese branch ends the chain, while the English branch
                                    // stores its data and then starts the Japanese request.
                                    if ( loadlanguage == LANGUAGE_JA ) {
                                        adData_ja.updateParse(tmpjson);
                                        adData_ja.setAdImageList(self.advImage);
                                        adData_ja.saveData(tmpjson);
                                        // Cleared so the next language starts collecting into an
                                        // empty list.
                                        advImage.clear();
                                        debugLog( "adid_ja=" + adData_ja.getAdid() );
                                    } else {
                                        adData_en.updateParse(tmpjson);
                                        adData_en.setAdImageList(self.advImage);
                                        adData_en.saveData(tmpjson);
                                        advImage.clear();
                                        // Set before adUpdate so the new request and its callbacks
                                        // read Japanese.
                                        loadlanguage = LANGUAGE_JA;
                                        adUpdate(loadlanguage);
                                        debugLog( "adid_en=" + adData_en.getAdid() );
                                    }
                                    // language is the parameter captured when this download began,
                                    // so it names the language just finished even though
                                    // loadlanguage has already moved to Japanese.
                                    if (callbackInterface != null ) callbackInterface.adUpLoad(language);
                                }
                            } else {
                                // 失敗時は画像を破棄して停止
                                advImage.clear();
                            }
                        }
                    });
                    cImg.execute(urllist.get(imgdlCnt));
                }});
    }

    /**
     * Keeps the JSON for the final step and asks the current language's manager for image URLs; a
     * null or empty list stops here, and the manager is not updated.
     */
    private void jsonParse( String result ,int language ) {
        imgdlCnt = 0;
        tmpjson = result;
        if ( loadlanguage == LANGUAGE_JA ) {
            urllist = adData_ja.jsonImgList(tmpjson);
        } else {
            urllist = adData_en.jsonImgList(tmpjson);
        }
        if (urllist == null || urllist.size() <= 0) return;
        imgUpdate(loadlanguage);
    }

    /**
     * Animates the bar's progress property to progressNum over limitTime seconds; for example, 3
     * gives a 3000 ms animation.
     */
    private void animateProgress(ProgressBar progressBar,int progressNum,int limitTime) {
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", progressNum);
        progressAnimator.setDuration(limitTime * 1000);
        progressAnimator.start();
    }

    /**
     * Dismissal is posted through a Timer rather than done directly. If the popup is not on
     * screen, a dismiss is still scheduled. Otherwise it needs a shown ad that is not already
     * closing.
     */
    public void del(){
        if ( popupWindow == null ) return;
        if ( isAdCloseNow ) return;
        // already release
        if ( !popupWindow.isShowing() ) {
            final PopupWindow oldWindow = popupWindow;
            // 1000 / 10 is a 100 ms delay before the UI-thread dismiss.
            Timer timer = new Timer();
            timer.schedule(new TimerTask(){
                @Override
                public void run() {
                    timer.cancel();
                    mainActivity.runOnUiThread(new Runnable() {
                        public void run(){
                            oldWindow.dismiss();
                        }
                    });
                }
            }, 1000 /10);
            return;
        }
        if ( !isAdShow ) return;
        // Set before scheduling so a second call within the 100 ms returns early; the dismiss
        // listener clears it.
        isAdCloseNow = true;

        final PopupWindow oldWindow = popupWindow;
        // The Timer runs on its own thread, so dismissal is posted back to the UI thread; the
        // task cancels the timer so that thread ends.
        Timer timer = new Timer();
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
                timer.cancel();
                mainActivity.runOnUiThread(new Runnable() {
                    public void run(){
                        oldWindow.dismiss();
                    }
                });
            }
        }, 1000 / 10);
    }

    /**
     * Returns without showing if the popup is already up or the chosen manager's endDayCheck
     * fails. Otherwise it stores the language in the field for the UI runnable.
     */
    private void show(int showlocalno){
        if ( popupWindow.isShowing() ) return;
        if (showlocalno == LANGUAGE_JA) {
            if ( !adData_ja.endDayCheck() ) return;
        } else {
            if ( !adData_en.endDayCheck() ) return;
        }
        this.showlocalno = showlocalno;

        if (mainActivity == null) return;
        // Resets the tick counter before the first closeRunnable tick is posted.
        countdown = 0;
        mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    limitcount = AD_TIMER;
                    syronorAdManage dt = null;
                    if (syronorAd.this.showlocalno == LANGUAGE_JA) {
                        dt = adData_ja;
                    } else {
                        dt = adData_en;
                    }
                    // Starts from a random ad; in test mode a forced id replaces it when it is
                    // within the ad count.
                    int adViewId = dt.randomAdIndex();
                    if (test) {
                        if (syronorAd.this.showlocalno == LANGUAGE_JA) {
                            // 日本語時
                            if ( testIdCnt_ja >= 0 && testIdCnt_ja < dt.getAdDataLength() ) {
                                debugLog("testMode view adId_ja=" + testIdCnt_ja );
                                adViewId = testIdCnt_ja;
                            }
                        } else {
                            // 英語時
                            if ( testIdCnt_en >= 0 && testIdCnt_en < dt.getAdDataLength()) {
                                debugLog("testMode view adId_en=" + testIdCnt_en);
                                adViewId = testIdCnt_en;
                            }
                        }
                    }

                    // Zero or negative values are replaced by AD_TIMER further down, before the
                    // progress bar is set.
                    limitcount = dt.getDisplayTime(adViewId);
                    String button  = dt.getCloseBtn(adViewId);
                    String color = dt.getBackGroundColor(adViewId);
                    dt.setSelectAdPacname(dt.getImagePacname(adViewId));
                    jumpurl = dt.getJumpurl();
                    // Copies the Activity's system UI flags onto the popup content so the bars
                    // keep the Activity's state while the ad is up.
                    popupWindow.getContentView().setSystemUiVisibility(mainActivity.getWindow().getDecorView().getSystemUiVisibility());
                    View view = popupWindow.getContentView();
                    // An empty color keeps the current backdrop; "white" or "black" select that
                    // color, and any other non-empty string gives gray.
                    if (!color.equals("")) {
                        ImageView background = view.findViewById(R.id.kemcoad_back);
                        int col = GRAY;
                        if (color.equals("white")) {
                            col = WHITE;
                        } else if (color.equals("black")) {
                            col = BLACK;
                        }
                        background.setBackgroundColor(col);
                    }
                    // "left" pins the ad frame to the top-left with wrap-content size; any other
                    // value keeps the frame's current layout params.
                    if (button.equals("left")) {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(WC, WC, Gravity.LEFT | Gravity.TOP);
                        FrameLayout lo = view.findViewById(R.id.adframe);
                        lo.setLayoutParams(params);
                    }
                    // The close button stays hidden until closeRunnable finishes the countdown.
                    ImageButton close = view.findViewById(R.id.closebtn);
                    close.setVisibility(View.GONE);
                    TextView textcount = view.findViewById(R.id.counttext);
                    textcount.setVisibility(View.VISIBLE);
                    textcount.setText("");
                    if ( limitcount <= 0 ) limitcount = AD_TIMER;

                    ProgressBar progressBar = popupWindow.getContentView().findViewById(R.id.progresscount);
                    // Progress is kept in milliseconds; a 5 s ad gives max and start 5000,
                    // animated down to 0 over 5000 ms.
                    progressBar.setMax(limitcount * 1000);
                    progressBar.setProgress(limitcount * 1000);
                    progressBar.setVisibility(View.VISIBLE);
                    animateProgress(progressBar,0,limitcount);

                    ImageView image = view.findViewById(R.id.rectangle);
                    image.setImageBitmap(dt.getAdImage(adViewId));
                    // Drawn at 0,0 over the decor view; createPopupWindow sized the popup to the
                    // full real display.
                    popupWindow.showAtLocation(mainActivity.getWindow().getDecorView(),Gravity.NO_GRAVITY, 0, 0);
                    popupWindow.getContentView().setFocusable(true);
                    // The first tick comes after 100 ms, and each later tick after 1000 ms.
                    handler.postDelayed(closeRunnable,100);
                    isAdShow = true;
                }
            }
        );
    }

    /**
     * Japanese is chosen when the default locale's language equals Japanese's language code; any
     * other locale uses English.
     */
    public void show(){
        Locale currentLocale = Locale.getDefault();
        String currentLang = currentLocale.getLanguage();
        String japaneseLang = Locale.JAPANESE.getLanguage();
        int showlocalno = LANGUAGE_EN;
        if (currentLang.equals(japaneseLang)) {
            showlocalno = LANGUAGE_JA;
        }
        show(showlocalno);
    }

    /**
     * Closes only after the countdown has set isAdClose.
     */
    public void Dismiss(){
        if ( isAdClose ) del();
    }

    /**
     * Always begins with English; Japanese follows only after every English image downloads.
     */
    public void adUpdate() {
        loadlanguage = LANGUAGE_EN;
        adUpdate(loadlanguage);
    }

    final Runnable CountDownRunnable = new Runnable() {
        public void run() {
            if (mainActivity == null) return;
            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                }});
        }
    };

    /**
     * Each tick shows limitcount - countdown - 1. With 3 it shows "2", "1", "0", then blank. On
     * the fourth tick countdown equals limitcount, so the bar and text hide, the close button
     * appears pulsing, and isAdClose becomes true.
     */
    final Runnable closeRunnable = new Runnable() {
        public void run() {
            if (mainActivity == null) return;
            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    View view = popupWindow.getContentView();
                    ProgressBar pb = popupWindow.getContentView().findViewById(R.id.progresscount);
                    TextView textcount = view.findViewById(R.id.counttext);
                    textcount.setVisibility(View.VISIBLE);
                    int count = limitcount - countdown - 1;
                    if ( count >= 0 ) {
                        textcount.setText("" + count);
                    } else {
                        textcount.setText("");
                    }
                    if (countdown < limitcount) {
                        countdown++;
                        handler.postDelayed(closeRunnable, 1000);
                    } else {
                        pb.setVisibility(View.GONE);
                        textcount.setVisibility(View.GONE);
                        ImageButton close = view.findViewById(R.id.closebtn);
                        close.setVisibility(View.VISIBLE);
                        animateAlpha(close);
                        isAdClose = true;
                    }
                }}
            );
        }
    };

    /**
     * Stops the countdown, hides the bar and count, shows the close button, and opens jumpurl with
     * an ACTION_VIEW intent.
     */
    public void adClick() {
        if (mainActivity == null) return;
        mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Without a network nothing happens, and the countdown keeps running.
                    if (ConnectNetwork(mainActivity.getApplicationContext()) == false) return;
                    if (handler != null) {
                        handler.removeCallbacks(closeRunnable);
                        View view = popupWindow.getContentView();
                        ProgressBar pb = popupWindow.getContentView().findViewById(R.id.progresscount);
                        pb.setVisibility(View.GONE);
                        TextView textcount = view.findViewById(R.id.counttext);
                        textcount.setVisibility(View.GONE);
                        ImageButton close = view.findViewById(R.id.closebtn);
                        close.setVisibility(View.VISIBLE);
                    }
                    // Launch Website
                    Uri uri = Uri.parse(jumpurl);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    mainActivity.startActivity(i);
                }
            }
        );
    }

    public void debugLog(String text) {
        if ( test ) {
            Log.d( tag, text );
        }
    }

    /**
     * Builds the popup once, sized to the display's real size. The layout is found by name at
     * runtime, and the progress bar, count text and close button start hidden.
     */
    public void createPopupWindow(Activity activity) {
        Display disp= activity.getWindowManager().getDefaultDisplay();
        Point sizePoint = new Point(0,0);

        disp.getRealSize(sizePoint);
        int w = sizePoint.x;
        int h = sizePoint.y;

        Log.d("createPopupWindow","w="+w+":h="+h);
        int kemcoad_layout = activity.getResources().getIdentifier("kemcoad", "layout", activity.getPackageName());
        View view = activity.getLayoutInflater().inflate(kemcoad_layout, null);
        FrameLayout flayout = view.findViewById(R.id.kemcoad);
        flayout.setLayoutParams(new ViewGroup.LayoutParams(FP, FP));
        flayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // Portrait (height greater than width) fixes the ad frame at 300 by 200 dp; at density 2.0
        // that is 600 by 400 pixels.
        if ( h > w ) {
            FrameLayout frameLayout = view.findViewById(R.id.rectangle_frame);
            float scale = activity.getResources().getDisplayMetrics().density;
            // dp指定のサイズをピクセルに変換
            frameLayout.getLayoutParams().width  = (int) (300 * scale);
            frameLayout.getLayoutParams().height = (int) (200 * scale);
        }

        ImageView im = view.findViewById(R.id.rectangle);
        // Calls adClick from the touch listener rather than a click listener, returning false so
        // the event is not marked consumed.
        im.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // クリックイベントを受け取った時
                    adClick();
                return false;
            }
        });


        ProgressBar pb = view.findViewById(R.id.progresscount);
        pb.setVisibility(View.GONE);
        TextView textcount = view.findViewById(R.id.counttext);
        textcount.setVisibility(View.GONE);

        ImageButton close = view.findViewById(R.id.closebtn);
        close.setVisibility(View.GONE);
        // Tapping the close button goes through del and its guards.
        close.setOnClickListener((v) -> {
            del();
        });

        popupWindow = new PopupWindow(activity);
        // With clipping off the popup may extend past the screen bounds, so the full real size can
        // be used.
        popupWindow.setClippingEnabled(false);
        popupWindow.setContentView(view);
        popupWindow.setWidth(w);
        popupWindow.setHeight(h);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.alphaback));
        // Resets all three flags when the popup goes away, so the next show starts fresh and del's
        // guard is released.
        popupWindow.setOnDismissListener(() -> {
            popupWindow.getContentView().setFocusable(false);
            isAdShow    = false;
            isAdClose   = false;
            isAdCloseNow = false;
        });
    }
}
