/*
 * Builds Glide requests for bundled assets. Because the RequestManager comes from the activity,
 * loads pause and clear with that screen's lifecycle.
 */
package com.mivorio.dev230101.app306838;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Loads the viewer's photos from the assets with Glide, tied to the screen's lifecycle.
 */
public final class ContentHelper {

    private final RequestManager requestManager;

    private ContentHelper(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public static ContentHelper from(Activity activity) {
        return new ContentHelper(Glide.with(activity));
    }

    public void loadAsset(String assetPath, ImageView imageView) {
        requestManager.load(Uri.parse("file:///android_asset/" + assetPath)).into(imageView);
    }
}
