/*
 * Maps the device locale to one of two language codes and reads back the consent string stored
 * under that language, so each language keeps its own consent. Callers pass getLanguage's result
 * straight to GetConsentData.
 */
package game.kemco.eula2;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

/**
 * Reads the ad consent that the consent screen (not in this code) stores: SharedPreferences file
 * "consentSaveData", key "consent_" + language ("consent_ja" or "consent_en"), one consent string
 * per language, for example "age=true,adtargeting=true".
 */
public class consentSaveData {
    private static final String PREFS_NAME = "consentSaveData";
    private static final String KEY_PREFIX = "consent_";

    /** "ja" when the device's language is Japanese, else "en". */
    public static String getLanguage(Activity activity) {
        // Reads the process-wide Locale.getDefault rather than anything on the activity, so every
        // language other than Japanese, French or Chinese included, comes back as "en".
        return "ja".equals(Locale.getDefault().getLanguage()) ? "ja" : "en";
    }

    /** The consent stored for this language, "" when none is stored yet. */
    public static String GetConsentData(Activity activity, String language) {
        // getString falls back to "", so a missing entry and a stored empty string look the same
        // to callers.
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_PREFIX + language, "");
    }
}
