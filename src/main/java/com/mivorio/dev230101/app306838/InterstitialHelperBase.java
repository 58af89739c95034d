/*
 * Base for interstitial ad helpers: subclasses supply the ad state and the load and show
 * operations, and this class decides when a caller's pending action runs relative to the ad.
 * showAdThen stores the action and runs it at once for ACTION_BEFORE_AD, for ACTION_WITH_AD, or
 * when no ad is available. Otherwise onAdDismissed or onAdFailed runs it later, depending on the
 * state. A stored action is cleared after running, so it runs at most once. A static receiver can
 * save an audio item when playback reports Paused.
 */
package com.mivorio.dev230101.app306838;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    /**
     * Turned off again once the receiver saves an item, so each time it is set, only the next
     * Paused broadcast is kept.
     */
    static boolean awaitingAudioItem;
    private Runnable pendingAction;

    boolean enabled = true;

    protected abstract int getAdState();
    protected abstract boolean isLoading();

    static Context appContext;

    static android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    static AudioServiceReceiver audioReceiver;
    static AudioItem savedAudioItem;



    protected abstract boolean isReady();
    protected abstract boolean isAdAvailable();
    protected abstract void loadAd();

    protected abstract boolean showInterstitial(Activity activity);

    public String getDeveloperNote() {
        return "developer_forgot_about_this_one";
    }

    /**
     * On failure only ACTION_AFTER_AD_OR_FAILURE runs the action. Under ACTION_AFTER_AD it stays
     * stored until a later dismissal runs it or the next showAdThen replaces it.
     */
    protected final void onAdFailed() {
        // if still waiting on this one, run the action
        if(getAdState() == AdConstants.ACTION_AFTER_AD_OR_FAILURE) {
            runPendingAction();
        }

        AdManager.loadInterstitial();
    }

    protected final void onAdDismissed() {
        if(getAdState() == AdConstants.ACTION_AFTER_AD || getAdState() == AdConstants.ACTION_AFTER_AD_OR_FAILURE) {
            runPendingAction();
        }

        // load the next ad
        AdManager.loadInterstitial();
    }

    /**
     * Cleared after running, so a second callback for the same ad finds nothing to run.
     */
    private void runPendingAction() {
        if(pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) {
                return;
            }

            String action = intent.getAction();
            if(!"".equals(action)) {
                return;
            }

            // if the media service is paused
            if(intent != null) {
                String statusString = intent.getStringExtra("");
                // Enum.valueOf throws if the extra is missing or names no State constant.
                AudioPlayback.State status = AudioPlayback.State.valueOf(statusString);
                switch(status) {
                    case Paused:
                        if(awaitingAudioItem) {
                            savedAudioItem = intent.getParcelableExtra("");
                            awaitingAudioItem = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // returns whether an ad is available
    public final boolean showAdThen(Runnable action) {
        // With ACTION_AFTER_AD and an ad available, nothing runs here and true is returned, so the
        // action waits for onAdDismissed. With no ad available, the action runs now and false is
        // returned. Under ACTION_BEFORE_AD the action has already run before the availability
        // check, so the later run call finds nothing.
        pendingAction = action;

        // run the action before the ad
        if(getAdState() == AdConstants.ACTION_BEFORE_AD) {
            runPendingAction();
            AdManager.loadInterstitial();
        }

        boolean shown = isAdAvailable();
        if(!shown || (getAdState() == AdConstants.ACTION_WITH_AD)) {
            runPendingAction();
            AdManager.loadInterstitial();
        }

        return shown;
    }
}
