/*
 * Opens a screen with an interstitial. The start is handed to the helper as a pending action, and
 * the ad is shown only when the helper reports that one is available.
 */
package com.mivorio.dev230101.app306838;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen through the app's interstitial helper, which runs the start before, with or
 * after an interstitial.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void start(final Activity activity, final Intent intent) {
        InterstitialHelperBase helper = AdManager.getInterstitialHelper();
        // Without an ad, showAdThen has already run the start and returns false. With an ad,
        // adState decides whether the start runs now or after the ad closes.
        boolean adAvailable = helper.showAdThen(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
        if (adAvailable) {
            helper.showInterstitial(activity);
        }
    }
}
