/*
 * Reports whether the device lets the app set a wallpaper, using the application instance as
 * context.
 */
package com.mivorio.dev230101.app306838;

import android.app.WallpaperManager;

/**
 * What this device lets the app do.
 */
public final class MarketIntentHelper {

    private MarketIntentHelper() {
    }

    /**
     * Whether this device forbids setting a wallpaper.
     */
    public static boolean isWallpaperRestricted() {
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        // Either a device without wallpaper support or a policy that forbids setting one counts as
        // restricted.
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }
}
