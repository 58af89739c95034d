/*
 * Values for the helper's adState, read when showAdThen is given an action.
 */
package com.mivorio.dev230101.app306838;

/**
 * When InterstitialHelperBase runs its pending action, relative to the interstitial.
 */
public final class AdConstants {

    private AdConstants() {
    }

    /**
     * Both this value and ACTION_WITH_AD run the action inside showAdThen, before the ad is shown.
     */
    public static final int ACTION_BEFORE_AD = 0;
    public static final int ACTION_WITH_AD = 1;
    /**
     * Runs the action on dismissal only; a failed show drops it.
     */
    public static final int ACTION_AFTER_AD = 2;
    /**
     * Runs the action on dismissal or on a failed show.
     */
    public static final int ACTION_AFTER_AD_OR_FAILURE = 3;
}
