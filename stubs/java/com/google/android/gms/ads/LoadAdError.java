// Stand-in for the Mobile Ads SDK, not the real one: no network, no real ads (see MobileAds).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /**
     * Stand-in only: the error that a load with this unit id ends in, or null when the id has the
     * form ca-app-pub-<digits>/<digits>.
     */
    public static LoadAdError forUnitId(String adUnitId) {
        if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
            return null;
        }
        return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID: " + adUnitId);
    }
}
