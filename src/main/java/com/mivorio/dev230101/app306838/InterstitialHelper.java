/*
 * Binds InterstitialHelperBase to one network interstitial. The base's state checks, loads and
 * shows go to that ad. The network's dismiss and failure callbacks return to the base, which runs
 * the pending action according to adState.
 */
package com.mivorio.dev230101.app306838;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import adnetwork.AdNetwork;

/**
 * The app's interstitial helper: InterstitialHelperBase answered from the ad network.
 */
final class InterstitialHelper extends InterstitialHelperBase implements AdNetwork.InterstitialListener {

    /**
     * Package-visible so tests can choose the timing. By default the action runs after dismissal
     * or after a failed show.
     */
    int adState = AdConstants.ACTION_AFTER_AD_OR_FAILURE;
    private final AdNetwork.Interstitial interstitial = new AdNetwork.Interstitial(this);

    InterstitialHelper(Context context) {
        appContext = context;
        localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        // Registering only while no receiver exists keeps a second helper from adding a duplicate
        // registration.
        if (audioReceiver == null) {
            audioReceiver = new AudioServiceReceiver();
            localBroadcastManager.registerReceiver(audioReceiver, new IntentFilter(""));
        }
    }

    @Override
    protected int getAdState() {
        return adState;
    }

    @Override
    protected boolean isLoading() {
        return interstitial.isLoading();
    }

    @Override
    protected boolean isReady() {
        return interstitial.isLoaded();
    }

    @Override
    protected boolean isAdAvailable() {
        // Unlike isReady, a loaded ad counts as available only while the helper is enabled.
        return enabled && interstitial.isLoaded();
    }

    @Override
    protected void loadAd() {
        interstitial.load();
    }

    @Override
    protected boolean showInterstitial(Activity activity) {
        // The first audio item paused while the ad shows is kept.
        awaitingAudioItem = true;
        // Returns the network's own result for the show.
        return interstitial.show(activity);
    }

    @Override
    public void onDismissed() {
        // The base then runs or drops the pending action, as adState says.
        onAdDismissed();
    }

    @Override
    public void onFailed() {
        onAdFailed();
    }
}
