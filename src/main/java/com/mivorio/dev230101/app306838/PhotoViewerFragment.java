/*
 * One viewer page: inflates the layout, fills the title and caption, loads the photo through
 * ContentHelper and registers the photo for the screen's context menu. Every piece of state except
 * the helper is stored in the arguments Bundle. setCaptionsVisible records the wish there first
 * and applies it only while a view exists.
 */
package com.mivorio.dev230101.app306838;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: the photo, its title and its caption. The caption state is kept in the
 * arguments, so that a page restored by the pager keeps it.
 */
public class PhotoViewerFragment extends Fragment {

    /**
     * Bundle keys for the page's arguments.
     */
    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";

    private ContentHelper contentHelper;
    private View captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ContentHelper contentHelper) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);

        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // The helper cannot go into the Bundle, so it is kept only on this instance.
        fragment.contentHelper = contentHelper;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ImageView photo = view.findViewById(R.id.photo);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        TextView caption = view.findViewById(R.id.photo_caption);
        caption.setText(args.getString(ARG_CAPTION));
        captionView = caption;
        // Runs after captionView is set and without animation, so the page opens in the stored
        // state.
        applyCaptionsVisible(false);

        // A page that the pager restored after recreation was not handed a helper.
        if (contentHelper == null) {
            contentHelper = ContentHelper.from(getActivity());
        }
        contentHelper.loadAsset(args.getString(ARG_ASSET_PATH), photo);

        // A long press on the photo opens the viewer's context menu.
        getActivity().registerForContextMenu(photo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the view is gone, setCaptionsVisible only updates the arguments, and the next
        // onCreateView applies the change.
        captionView = null;
    }

    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Writing before applying keeps the choice even when no view exists yet.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        applyCaptionsVisible(animate);
    }

    private void applyCaptionsVisible(boolean animate) {
        // Returns early when called before onCreateView or after onDestroyView.
        if (captionView == null) {
            return;
        }
        boolean visible = getArguments().getBoolean(ARG_CAPTIONS_VISIBLE);
        int visibility = visible ? View.VISIBLE : View.GONE;
        // Fades only when the visibility really changes: from 0 to 1 when showing, from 1 to 0
        // when hiding. The duration is the platform's short animation time.
        if (animate && captionView.getVisibility() != visibility) {
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionView.startAnimation(fade);
        }
        captionView.setVisibility(visibility);
    }
}
