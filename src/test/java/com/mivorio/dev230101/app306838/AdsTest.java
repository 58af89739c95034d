/*
 * Robolectric tests of the ad flow. They cover content ads after the first resume, a tap held back
 * until the interstitial closes, the timing each adState gives showAdThen, and how the audio
 * receiver takes the paused status. They drive the stub network with setFill, dismissShowing and
 * failShowing, and they idle the main looper because the ad load and the broadcasts are posted
 * rather than run at once.
 */
package com.mivorio.dev230101.app306838;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import adnetwork.AdNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void noFill() {
        // Resets the stub after every test, so a load in the next test finds no ad unless that
        // test switches fill on.
        AdNetwork.setFill(false);
    }

    private static void idle() {
        // Runs everything posted to the main looper, including posted delayed loads and broadcast
        // delivery.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the timing first, then loads with fill on and idles until the ad is ready. Every test
     * using it starts from a helper with an ad waiting.
     */
    private static InterstitialHelper loadedHelper(int adState) {
        InterstitialHelper helper = (InterstitialHelper) AdManager.getInterstitialHelper();
        helper.adState = adState;
        AdNetwork.setFill(true);
        AdManager.loadInterstitial();
        idle();
        assertTrue(helper.isReady());
        return helper;
    }

    @Test
    public void eachScreenPutsTheContentAdIntoItsLayoutAgainAfterFirstResume() {
        ActivityController<Gallery29753> index = Robolectric.buildActivity(Gallery29753.class).create();
        LinearLayout adLayout = index.get().findViewById(R.id.contentAdLayout);
        // Empty right after create, which shows the content ad waits for the first resume.
        assertEquals(0, adLayout.getChildCount());
        AdNetwork.setFill(true);
        index.start().resume();
        idle();
        assertEquals(1, adLayout.getChildCount());
        assertEquals("Ad", ((TextView) adLayout.getChildAt(0)).getText());

        Gallery29753_Content viewer = Robolectric.buildActivity(Gallery29753_Content.class).setup().get();
        assertEquals(1, ((LinearLayout) viewer.findViewById(R.id.contentAdLayout)).getChildCount());
    }

    @Test
    public void aTapWithAnAdLoadedOpensTheViewerOnceTheAdIsDismissed() {
        InterstitialHelper helper = loadedHelper(AdConstants.ACTION_AFTER_AD_OR_FAILURE);
        Gallery29753 index = Robolectric.buildActivity(Gallery29753.class).setup().get();
        // awaitingAudioItem is static and outlives tests, so it is cleared first; the later
        // assertion can then only pass if the tap set it.
        InterstitialHelperBase.awaitingAudioItem = false;
        ((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(2).performClick();
        // Under ACTION_AFTER_AD_OR_FAILURE the start is held while the ad shows, so nothing has
        // started yet.
        assertNull(shadowOf(index).getNextStartedActivity());
        assertTrue(InterstitialHelperBase.awaitingAudioItem);

        AdNetwork.Interstitial.dismissShowing();
        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery29753_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("index_position", -1));
        // After a dismissal the helper is already loading the next ad.
        assertTrue(helper.isLoading());
    }

    @Test
    public void showAdThenRunsTheActionWhenTheAdStateSays() {
        final int[] runs = new int[1];
        Runnable action = new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        };
        InterstitialHelper noAd = (InterstitialHelper) AdManager.getInterstitialHelper();
        noAd.adState = AdConstants.ACTION_AFTER_AD;
        // With no ad, showAdThen returns false and runs the action at once, even though the state
        // says to run it after the ad.
        assertFalse(noAd.showAdThen(action));
        assertEquals(1, runs[0]);

        int[] atOnce = {AdConstants.ACTION_BEFORE_AD, AdConstants.ACTION_WITH_AD};
        for (int state : atOnce) {
            runs[0] = 0;
            // With an ad, these states run the action inside showAdThen, before any show.
            assertTrue(loadedHelper(state).showAdThen(action));
            assertEquals(1, runs[0]);
        }

        // Each row is {state, runs after dismissal, runs after failure}. ACTION_AFTER_AD runs only
        // on dismissal; ACTION_AFTER_AD_OR_FAILURE runs on both.
        int[][] afterDismissAndAfterFailure = {
                {AdConstants.ACTION_AFTER_AD, 1, 0},
                {AdConstants.ACTION_AFTER_AD_OR_FAILURE, 1, 1}};
        for (int[] expected : afterDismissAndAfterFailure) {
            runs[0] = 0;
            InterstitialHelper helper = loadedHelper(expected[0]);
            assertTrue(helper.showAdThen(action));
            // A null activity is enough for the stub network's show.
            assertTrue(helper.showInterstitial(null));
            assertEquals(0, runs[0]);
            AdNetwork.Interstitial.dismissShowing();
            assertEquals(expected[1], runs[0]);
            assertTrue(helper.isLoading());

            runs[0] = 0;
            helper = loadedHelper(expected[0]);
            helper.showAdThen(action);
            helper.showInterstitial(null);
            AdNetwork.Interstitial.failShowing();
            assertEquals(expected[2], runs[0]);
            // A failed show also starts the next load.
            assertTrue(helper.isLoading());
        }
    }

    @Test
    public void thePausedStatusIsTakenOnceWhileAnItemIsAwaited() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        InterstitialHelperBase.awaitingAudioItem = true;
        // A playing status neither ends the wait nor touches the saved item.
        broadcasts.sendBroadcast(new Intent("").putExtra("", AudioPlayback.State.Playing.name()));
        idle();
        assertTrue(InterstitialHelperBase.awaitingAudioItem);

        // The status and the item share one key here, so the item read back is empty.
        InterstitialHelperBase.savedAudioItem = new AudioItem();
        broadcasts.sendBroadcast(new Intent("").putExtra("", AudioPlayback.State.Paused.name()));
        idle();
        // The paused status ends the wait.
        assertFalse(InterstitialHelperBase.awaitingAudioItem);
        assertNull(InterstitialHelperBase.savedAudioItem);

        AudioItem kept = new AudioItem();
        InterstitialHelperBase.savedAudioItem = kept;
        // With no item awaited any more, a second paused status leaves the saved item untouched.
        broadcasts.sendBroadcast(new Intent("").putExtra("", AudioPlayback.State.Paused.name()));
        idle();
        assertSame(kept, InterstitialHelperBase.savedAudioItem);
    }
}
