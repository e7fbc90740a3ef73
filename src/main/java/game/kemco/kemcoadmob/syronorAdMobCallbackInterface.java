/*
 * Declares the ad-event callbacks shared by the three AdMob wrappers; a game implements it once
 * and registers an instance on each ad through setCallbackInterface.
 */
package game.kemco.kemcoadmob;

/**
 * Ad events that syronorAdMobBanner, syronorAdMobInterstitial and syronorAdMobRewardAd report to
 * the game, on the main thread.
 */
public interface syronorAdMobCallbackInterface {
    /**
     * Called when an ad has finished loading; a banner can be shown from here.
     */
    void adLoad();

    /** A load or show failed, with the SDK's error code. */
    void adError(int errorNo);

    /** A load or show failed, with the SDK's error code and message. */
    void adErrorMessage(int errorNo, String message);

    void adOpen();

    void adClick();

    void adClose();

    void adUserEarnedReward();
}
