package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class in its signatures, and the
 * SDK 35 android-all jar lacks it, so WallpaperManager cannot load in the host without it. The
 * shadow only calls into a description that was set, and the app sets none: an empty class lets
 * the host's WallpaperManager run.
 */
public final class WallpaperDescription {
}
