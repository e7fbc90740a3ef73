// Stand-in for the Mobile Ads SDK, not the real one: no network, no real ads (see MobileAds).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * No AdLoadCallback superclass here, unlike the SDK.
 */
public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
