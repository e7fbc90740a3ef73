// Stand-in for the Mobile Ads SDK, not the real one: no network, no real ads (see MobileAds).
package com.google.ads.mediation.admob;

/** The key under which AdRequest keeps the AdMob network extras (such as npa=1). */
public class AdMobAdapter {
}
