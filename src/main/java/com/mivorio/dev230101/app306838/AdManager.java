/*
 * Holds the single interstitial helper and swaps content ads into screen layouts.
 * MivorioApplication creates the helper through init, and getInterstitialHelper returns null until
 * then, so no screen may use it earlier.
 */
package com.mivorio.dev230101.app306838;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import adnetwork.AdNetwork;

/**
 * The app's ads: content ads put into a screen's layout, and the one interstitial helper.
 */
public final class AdManager {

    private static InterstitialHelper interstitialHelper;

    private AdManager() {
    }

    /**
     * Creates the app's interstitial helper and asks it to load. The application calls it once.
     */
    static void init(Context context) {
        // Keeps the application context, so the helper never holds on to a screen.
        interstitialHelper = new InterstitialHelper(context.getApplicationContext());
        loadInterstitial();
    }

    static InterstitialHelperBase getInterstitialHelper() {
        return interstitialHelper;
    }

    /**
     * Puts the network's content ad for this placement into the layout, in place of an earlier
     * one; with no ad the layout stays as it is.
     */
    public static void loadContentAd(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
        // The placement's enum name, here "CONTENT", is the key given to the network.
        View ad = AdNetwork.requestContentAd(activity, placement.name());
        if (ad != null) {
            // Clearing first keeps at most one ad in the layout when a screen loads an ad again.
            layout.removeAllViews();
            layout.addView(ad);
        }
    }

    static void loadInterstitial() {
        // Skips the request while a load is running or an ad is waiting, so at most one request is
        // out at a time. A disabled helper never loads.
        if (interstitialHelper.enabled && !interstitialHelper.isLoading() && !interstitialHelper.isReady()) {
            interstitialHelper.loadAd();
        }
    }
}
