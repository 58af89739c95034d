/*
 * Shares one LRU cache of thumbnail drawables across the app. On a miss, the caller's
 * ThumbnailLoadTask decodes the asset off the main thread and calls addBitmap, so the next lookup
 * for that path is a hit.
 */
package com.mivorio.dev230101.app306838;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The app's memory cache of decoded thumbnails, keyed by asset path. It holds an eighth of the
 * memory that the app may use.
 */
public final class BitmapCache {

    private static BitmapCache instance;

    private final LruCache<String, BitmapDrawable> memoryCache;

    private BitmapCache(Context context) {
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // The budget and sizeOf are both in bytes. A 64 MB memory class gives 64 × 1024 × 1024 / 8
        // = 8,388,608 bytes, and the least recently used drawables are evicted once that is
        // passed.
        memoryCache = new LruCache<String, BitmapDrawable>(memoryClass * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(String path, BitmapDrawable drawable) {
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding the first caller's screen.
            instance = new BitmapCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The cached drawable for the path; without one, null, and the task is run to decode it.
     */
    public BitmapDrawable loadBitmap(String path, ThumbnailLoadTask task) {
        BitmapDrawable cached = memoryCache.get(path);
        if (cached == null) {
            // An AsyncTask can run only once, so each call needs a fresh task. On a hit, the task
            // is never started.
            task.execute();
        }
        return cached;
    }

    void addBitmap(String path, BitmapDrawable drawable) {
        memoryCache.put(path, drawable);
    }
}
