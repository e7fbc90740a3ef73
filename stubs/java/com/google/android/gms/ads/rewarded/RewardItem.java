// Stand-in for the Mobile Ads SDK, not the real one: no network, no real ads (see MobileAds).
package com.google.android.gms.ads.rewarded;

/**
 * Empty, unlike the SDK's, which gives getAmount and getType.
 */
public class RewardItem {
}
