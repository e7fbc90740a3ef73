/*
 * Holds one language's house-ad set. The constructor restores the saved JSON, updateParse replaces
 * the set, saveData persists it, and setAdImageList supplies images in the same order as the ads
 * array. endDayCheck allows display only once the images are present and the end day has not
 * passed. The display side then picks an index with randomAdIndex and reads that ad's time,
 * button, color, package and image. setSelectAdPacname must come before getJumpurl, which builds
 * the store link from it.
 */
package game.syronor.kemcoad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * One language's ad set, from the server's JSON:
 * {"adid":"…","endday":"yyyy-MM-dd","ads":[{"image":"<address>","pacname":"<package>","time":<seconds>,
 * "button":"left"|"right","color":"white"|"black"|"gray"}]}.
 * The JSON is kept in SharedPreferences, one entry per language; the images only in memory.
 */
public class syronorAdManage {

    private final SharedPreferences prefs;
    private final String lang;
    private String adid = "";
    private String endday = "";
    private JSONArray ads = new JSONArray();
    private final List<Bitmap> images = new ArrayList<>();
    private String selectPacname = "";
    private final Random random = new Random();

    public syronorAdManage(Activity activity, String lang) {
        this(activity, lang, false);
    }

    /** In test mode the set is stored apart from the live one. */
    public syronorAdManage(Activity activity, String lang, boolean test) {
        this.lang = lang;
        // Test mode uses its own preferences file, so a test set never overwrites the live one.
        prefs = activity.getSharedPreferences(test ? "syronorAd_test" : "syronorAd", Context.MODE_PRIVATE);
        String saved = prefs.getString(lang, null);
        // Only the JSON is restored; images start empty, so endDayCheck stays false until
        // setAdImageList runs.
        if (saved != null) updateParse(saved);
    }

    /** The image addresses in order, or null when the JSON does not parse. */
    public List<String> jsonImgList(String json) {
        try {
            // Any entry without "image" makes the whole parse fail, giving null rather than a
            // partial list.
            JSONArray list = new JSONObject(json).getJSONArray("ads");
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) urls.add(list.getJSONObject(i).getString("image"));
            return urls;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Takes the set from the JSON; one that does not parse leaves the set as it was. */
    public void updateParse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // getJSONArray throws when "ads" is missing, so nothing is replaced unless the array
            // exists; a missing adid or endday becomes "" through optString.
            JSONArray list = o.getJSONArray("ads");
            adid = o.optString("adid");
            endday = o.optString("endday");
            ads = list;
        } catch (JSONException e) {
            // keep the set
        }
    }

    /** Copies the list: the caller clears its own. */
    public void setAdImageList(List<Bitmap> list) {
        images.clear();
        // addAll copies the references, so clearing the caller's list afterwards keeps these
        // images.
        images.addAll(list);
    }

    public void saveData(String json) {
        // apply writes in the background; reads in this process see the new value at once.
        prefs.edit().putString(lang, json).apply();
    }

    public String getAdid() {
        return adid;
    }

    public int getAdDataLength() {
        return ads.length();
    }

    /** True while the set has its images and today is not past its end day. */
    public boolean endDayCheck() {
        // Every index from 0 to ads.length()-1 needs an image: three ads with two images fails
        // here.
        if (ads.length() == 0 || images.size() < ads.length()) return false;
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // yyyy-MM-dd strings compare in date order, so compareTo works as a date check, and the
        // end day itself still counts as valid.
        return today.compareTo(endday) <= 0;
    }

    public int randomAdIndex() {
        // nextInt rejects a bound of 0, so an empty set gives index 0, which ad() then reads as an
        // empty object.
        return ads.length() == 0 ? 0 : random.nextInt(ads.length());
    }

    private JSONObject ad(int i) {
        JSONObject o = ads.optJSONObject(i);
        // An out-of-range or non-object entry reads as an empty object, so the getters below
        // return 0 or "" instead of throwing.
        return o != null ? o : new JSONObject();
    }

    public int getDisplayTime(int i) {
        return ad(i).optInt("time");
    }

    public String getCloseBtn(int i) {
        return ad(i).optString("button");
    }

    public String getBackGroundColor(int i) {
        return ad(i).optString("color");
    }

    public String getImagePacname(int i) {
        return ad(i).optString("pacname");
    }

    public void setSelectAdPacname(String pacname) {
        selectPacname = pacname;
    }

    /** The store page of the selected app. */
    public String getJumpurl() {
        // Builds a Play Store market link from the package chosen by setSelectAdPacname; before
        // any selection the package part is empty.
        return "market://details?id=" + selectPacname;
    }

    public Bitmap getAdImage(int i) {
        // null for an index without an image, for example before setAdImageList runs or past the
        // end of the list.
        return i >= 0 && i < images.size() ? images.get(i) : null;
    }
}
