/*
 * Stand-in for the Mobile Ads SDK, not the real one, which is an ad service that can't be had here.
 * It has only the members that game.kemco.kemcoadmob calls and runs as the SDK would with no
 * network and no real ads: initialize, loads and shows answer later on the main thread; a load
 * ends in a LoadAdError when the unit id is not of the form ca-app-pub-<digits>/<digits>.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The context is never read and the status carries no adapter states, unlike the SDK's
        // initialization.
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(new InitializationStatus()));
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
