/*
 * Base class for the app's screens. In onCreate it applies the detail style before inflation, then
 * the subclass's layout, then the toolbar. The first onResume posts onDelayedAdLoad once, and Up
 * in the toolbar is resolved through NavigationHelper from the class names the subclass lists.
 */
package com.mivorio.dev230101.app306838;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: applies the detail style, sets the subclass's content view, sets up
 * the toolbar with Up to the parent screen, and asks for the delayed ad load once the screen has
 * first resumed.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Shared by every screen; it keeps no state.
     */
    private static final NavigationHelper navigationHelper = new NavigationHelper();

    /**
     * Per instance, so a recreated screen posts its delayed load again.
     */
    private boolean delayedAdLoadPosted = false;

    /**
     * Called after super.onCreate. When the toolbar is enabled, the layout must contain
     * R.id.toolbar, or getSupportActionBar returns null.
     */
    protected abstract void setContentView();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    /**
     * Decides only whether the Up arrow is shown. Handling the tap still depends on getParentClass
     * finding a class.
     */
    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /**
     * The style laid over the theme of a detail screen.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Runs once, after the screen has first resumed.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // Applied before super.onCreate and before the layout is inflated, so the views and
            // toolbar take the overridden attributes.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            // The index screen lists no reachable parent, so its toolbar shows no Up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before posting, so returning to this screen later never posts the load
        // again.
        if (!delayedAdLoadPosted) {
            delayedAdLoadPosted = true;
            // Posting delays the call until the current main-thread work, including this resume,
            // has finished. Tests must idle the main looper to see its effect.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onDelayedAdLoad();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // With no parent found, the tap falls through to the default handling.
            Class<?> parent = navigationHelper.getParentClass(this);
            if (parent != null) {
                Intent up = new Intent(this, parent);
                // CLEAR_TOP brings an existing parent instance forward and closes the screens
                // above it. Calling finish also closes this one, so Up never leaves this screen on
                // the back stack.
                up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(up);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleResId) {
        // The title goes through the activity, which the support action bar shows.
        setTitle(titleResId);
    }

    /**
     * Finds a screen's parent among the class names that the screen lists.
     */
    public static class NavigationHelper {

        /**
         * The first listed class that loads and is not the screen itself, or null.
         */
        Class<?> getParentClass(MivorioActivity activity) {
            // Example: from Gallery29753_Content with the names [missing class,
            // Gallery29753_Content, Gallery29753], the first fails to load, the second is the
            // screen itself, and Gallery29753 is returned. A null array returns null.
            String[] classNames = activity.getParentClassNamesArray();
            if (classNames != null) {
                for (String className : classNames) {
                    try {
                        Class<?> parent = Class.forName(className);
                        if (parent != activity.getClass()) {
                            return parent;
                        }
                    } catch (ClassNotFoundException ignore) {
                    }
                }
            }
            return null;
        }

        /**
         * Whether Up leads somewhere from this screen. The app's one navigation style, given as
         * navigationStyle, is Up to the parent.
         */
        public boolean isReachable(MivorioActivity activity, String navigationStyle) {
            // The result depends only on whether getParentClass finds a class.
            return getParentClass(activity) != null;
        }
    }
}
