/*
 * Decodes a thumbnail from the assets on a worker thread. It first reads only the bounds to choose
 * a power-of-two sample size for the view's width. It then decodes, stores the result in
 * BitmapCache and, back on the main thread, shows it only if the view still wants that asset.
 */
package com.mivorio.dev230101.app306838;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes an asset off the main thread, scaled down to about the view's width, and puts it into
 * BitmapCache. The view gets it only while its tag still holds the asset path.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

    /**
     * Held weakly, so a pending task never keeps a discarded view alive.
     */
    private final WeakReference<ImageView> imageViewReference;
    private final String assetPath;
    private final Resources resources;
    private final BitmapCache cache;
    private final int targetSize;

    public ThumbnailLoadTask(ImageView imageView, String assetPath) {
        imageViewReference = new WeakReference<ImageView>(imageView);
        this.assetPath = assetPath;
        resources = imageView.getResources();
        cache = BitmapCache.getInstance(imageView.getContext());
        // Zero without layout params. MATCH_PARENT and WRAP_CONTENT are negative. In all three
        // cases the loop below is skipped and the full-size image is decoded.
        targetSize = imageView.getLayoutParams() != null ? imageView.getLayoutParams().width : 0;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... unused) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This pass returns no bitmap; it only fills outWidth and outHeight.
            decode(options);

            // The largest power of two that keeps both sides at least the target size.
            options.inSampleSize = 1;
            // Example: 1000 × 800 with target 200. At 2 the sides are 500 and 400, at 4 they are
            // 250 and 200, and 8 would give 125, so the sample size is 4 and the thumbnail is 250
            // × 200.
            while (targetSize > 0 && options.outWidth / (options.inSampleSize * 2) >= targetSize
                    && options.outHeight / (options.inSampleSize * 2) >= targetSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(options);
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            // Added on the worker thread; LruCache synchronises its own access.
            cache.addBitmap(assetPath, drawable);
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed read returns null, and onPostExecute then leaves the view as it was.
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        // Opened anew on each pass, because the bounds pass has used up the earlier stream.
        InputStream in = resources.getAssets().open(assetPath);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        ImageView imageView = imageViewReference.get();
        // The tag check drops a result that a recycled view no longer wants. IndexTest changes the
        // tag after creating the task and expects no drawable.
        if (drawable != null && imageView != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
