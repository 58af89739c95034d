/*
 * Stand-in for the ad network's SDK, which is not rebuilt here: it lets the app's ad code run.
 * It has no fill unless a test's own call to setFill gives it one. With a fill, a content ad is a
 * plain placeholder view, and a loaded interstitial, once shown, stays up until the test dismisses
 * or fails it.
 */
package adnetwork;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdNetwork {

    private static boolean fill = false;

    private AdNetwork() {
    }

    public static void setFill(boolean hasFill) {
        fill = hasFill;
    }

    /**
     * A content ad for the placement, or null when there is no fill.
     */
    public static View requestContentAd(Context context, String placement) {
        if (!fill) {
            return null;
        }
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.YELLOW);
        return ad;
    }

    public interface InterstitialListener {
        void onDismissed();

        void onFailed();
    }

    public static final class Interstitial {

        private static Interstitial showing;

        private final InterstitialListener listener;
        private boolean loading = false;
        private boolean loaded = false;

        public Interstitial(InterstitialListener listener) {
            this.listener = listener;
        }

        public boolean isLoading() {
            return loading;
        }

        public boolean isLoaded() {
            return loaded;
        }

        /**
         * Loads on the main looper: the ad is loaded afterwards when there is a fill.
         */
        public void load() {
            loading = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loading = false;
                    loaded = fill;
                }
            });
        }

        /**
         * Shows a loaded ad, which is used up by it; false when none is loaded.
         */
        public boolean show(Activity activity) {
            if (!loaded) {
                return false;
            }
            loaded = false;
            showing = this;
            return true;
        }

        public static void dismissShowing() {
            Interstitial ad = showing;
            showing = null;
            ad.listener.onDismissed();
        }

        public static void failShowing() {
            Interstitial ad = showing;
            showing = null;
            ad.listener.onFailed();
        }
    }
}
