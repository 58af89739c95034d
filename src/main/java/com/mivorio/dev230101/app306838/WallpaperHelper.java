/*
 * Hands an image or the user to the system for setting a wallpaper, checking through the
 * application's package manager whether an activity would answer.
 */
package com.mivorio.dev230101.app306838;

import android.app.Activity;
import android.content.Intent;

/**
 * How a wallpaper is handed to the system: the "set as" chooser when an app takes
 * ACTION_ATTACH_DATA, else the system's wallpaper picker as the fallback.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    public static boolean useSetAsIntent() {
        // Set with a type and no data, so only the resolution is checked.
        return resolves(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    public static boolean hasFallbackHandler() {
        return resolves(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * Callers check hasFallbackHandler first; startActivity throws ActivityNotFoundException when
     * nothing answers.
     */
    public static void launchFallbackHandler(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean resolves(Intent intent) {
        return intent.resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }
}
