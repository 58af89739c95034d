/*
 * Keeps a static reference to the running Application for code without a context, and starts the
 * ad setup.
 */
package com.mivorio.dev230101.app306838;

import android.app.Application;

/**
 * The app's Application. It is created before any screen or provider call, and getInstance()
 * hands it to code that has no context of its own.
 */
public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before AdManager.init, so anything the helper calls during its setup can already use
        // getInstance. Before onCreate, getInstance returns null.
        instance = this;
        // Creates the interstitial helper, which registers the audio receiver and loads the first ad.
        AdManager.init(this);
    }
}
