/*
 * Tests the photo viewer opened at index 1: the page's title, caption and decoded photo, a fake
 * swipe to page 2, the Up action, and caption visibility across recreation. The @Before step keeps
 * the controller so that tests can recreate the activity and reassign activity from it. page()
 * reaches a page's view by asking the pager adapter for the fragment at a position.
 */
package com.mivorio.dev230101.app306838;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BitmapFactory;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {

    private ActivityController<Gallery29753_Content> controller;
    private Gallery29753_Content activity;

    @Before
    public void openAtSecondPhoto() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery29753_Content.class)
                .putExtra("index_position", 1);
        // setup() makes the activity resumed and visible, so the pager has a width and laid-out
        // pages.
        controller = Robolectric.buildActivity(Gallery29753_Content.class, intent).setup();
        activity = controller.get();
    }

    private View page(int position) {
        // Assumes the adapter yields a PhotoViewerFragment. getView() is null until that fragment
        // has created its view.
        return ((PhotoViewerFragment) activity.pagerAdapter.instantiateItem(activity.viewPager, position)).getView();
    }

    private String text(int position, int id) {
        return ((TextView) page(position).findViewById(id)).getText().toString();
    }

    private boolean captionShown() {
        // Only the current page's caption is checked.
        return page(activity.viewPager.getCurrentItem()).findViewById(R.id.photo_caption).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensAtTheIndexWithThePagesPhotoTitleAndCaptionAndSwipesOn() throws Exception {
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals("Green", text(1, R.id.photo_title));
        assertEquals("A placeholder photo in green.", text(1, R.id.photo_caption));

        final ImageView photo = page(1).findViewById(R.id.photo);
        // The photo is decoded off the main thread, so the test waits until the view has a
        // drawable.
        TestSupport.idleUntil(() -> photo.getDrawable() != null);
        Bitmap drawn = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        photo.draw(new Canvas(drawn));
        Bitmap asset = BitmapFactory.decodeStream(activity.getAssets().open("Gallery29753/gallery_0/photo_02.jpg"));
        // Compares a single pixel on each side: the asset's top-left corner against the centre of
        // what the view drew.
        assertEquals(asset.getPixel(0, 0), drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));

        // The test puts a non-null value in d before the swipe, then checks that the page change
        // left it null.
        activity.viewPager.d = new Object();
        activity.viewPager.beginFakeDrag();
        // A negative offset of 60% of the width moves content left, toward the next page. The test
        // then waits for item 2 rather than assuming the pager settled at once.
        activity.viewPager.fakeDragBy(-activity.viewPager.getWidth() * 0.6f);
        activity.viewPager.endFakeDrag();
        TestSupport.idleUntil(() -> activity.viewPager.getCurrentItem() == 2);
        assertEquals("Blue", text(2, R.id.photo_title));
        assertNull(activity.viewPager.d);
    }

    @Test
    public void upGoesBackToTheParentScreen() {
        // The Up arrow shows only when the DISPLAY_HOME_AS_UP bit is set in the display options.
        assertNotEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery29753.class.getName(), started.getComponent().getClassName());
        // CLEAR_TOP returns to an existing index activity instead of stacking a new one. The
        // viewer finishing as well leaves nothing of it on the back stack.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void captionStateSurvivesRecreationAndTheToggleStaysRemoved() {
        // The captions item is absent from the options menu, yet the test still delivers its id
        // through onOptionsItemSelected below.
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.captions));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.set_as_wallpaper) != null);
        assertEquals(false, captionShown());
        // recreate() destroys the activity and rebuilds it from saved instance state, so caption
        // visibility must survive through that state.
        activity = controller.recreate().get();
        assertEquals(false, captionShown());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        assertEquals(true, captionShown());
        activity = controller.recreate().get();
        assertEquals(true, captionShown());
    }
}
