/*
 * Lets the ad loader tell the game which language's ad set has just been stored.
 */
package game.syronor.kemcoad;

/** Told by syronorAd after each language's ad set is stored. */
public interface syronorAdCallbackInterface {
    void adUpLoad(int language);
}
