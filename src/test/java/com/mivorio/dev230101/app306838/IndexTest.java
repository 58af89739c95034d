/*
 * Robolectric tests of the index screen as the launcher starts it. They check the toolbar, the
 * grid and its decoration, thumbnails decoded to the real photos and then served from the cache,
 * the tag check that protects recycled views, a tap that opens the viewer, and the adapter being
 * dropped on detach. Native graphics mode makes decoding produce real pixels, so the thumbnails
 * can be checked against the photos.
 */
package com.mivorio.dev230101.app306838;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexTest {

    private static final String PREFIX = "Gallery29753/gallery_0/";

    private Gallery29753 activity;
    private RecyclerView grid;
    private String[] files;

    @Before
    public void startFromLauncher() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Proves the manifest routes the launcher intent to the index screen.
        assertEquals(Gallery29753.class.getName(),
                app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        activity = Robolectric.buildActivity(Gallery29753.class, launch).setup().get();
        grid = activity.findViewById(R.id.recycler);
        // The asset file names, in grid order; each is relative to PREFIX.
        files = activity.getResources().getStringArray(R.array.Gallery29753_photo_index_files);
    }

    private ImageView thumbnail(int position) {
        return grid.getChildAt(position).findViewById(R.id.thumbnail);
    }

    /**
     * Thumbnails are sampled down and differ in size from the photo, so only the centre pixel is
     * compared.
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void startsWithTitledGridOfEachPhotoServedAgainFromTheCache() throws Exception {
        assertTrue(activity.getApplication() instanceof MivorioApplication);
        assertEquals("Gallery", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // The index screen has no reachable parent, so the toolbar shows no Up arrow.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertTrue(grid instanceof DetachingRecyclerView);
        assertTrue(grid.getItemDecorationAt(0) instanceof GridSpacingDecoration);
        // Every photo has a laid-out child, so positions match the file indexes.
        assertEquals(files.length, grid.getChildCount());

        // Thumbnails arrive through AsyncTasks, so the test idles until every view holds a
        // drawable.
        TestSupport.idleUntil(() -> {
            for (int i = 0; i < files.length; i++) {
                if (thumbnail(i).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        BitmapDrawable[] shown = new BitmapDrawable[files.length];
        for (int i = 0; i < files.length; i++) {
            shown[i] = (BitmapDrawable) thumbnail(i).getDrawable();
            Bitmap photo = BitmapFactory.decodeStream(activity.getAssets().open(PREFIX + files[i]));
            assertEquals(centre(photo), centre(shown[i].getBitmap()));
        }

        // A second bind is a cache hit: the same drawable at once, and the tag is cleared.
        grid.getAdapter().notifyDataSetChanged();
        // Measuring and laying out again makes the rebind happen now rather than on a later frame.
        grid.measure(grid.getWidth(), grid.getHeight());
        grid.layout(0, 0, grid.getWidth(), grid.getHeight());
        for (int i = 0; i < files.length; i++) {
            assertNull(thumbnail(i).getTag());
            assertSame(shown[i], thumbnail(i).getDrawable());
        }
    }

    @Test
    public void aViewThatMovedOnToAnotherPhotoIsNotGivenTheOldOne() throws Exception {
        ImageView view = new ImageView(activity);
        // An 80 px width gives the task a target size of 80.
        view.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
        view.setTag(PREFIX + files[0]);
        final ThumbnailLoadTask task = new ThumbnailLoadTask(view, PREFIX + files[0]);
        // Moving the tag on before the task runs makes onPostExecute reject the result.
        view.setTag(PREFIX + files[1]);
        task.execute();
        TestSupport.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(view.getDrawable());
    }

    @Test
    public void tapOnThumbnailOpensTheViewerAtThatIndex() {
        grid.getChildAt(1).performClick();
        // No interstitial comes in between here, so the start is already recorded.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery29753_Content.class.getName(), started.getComponent().getClassName());
        // The tapped position travels as the index_position extra.
        assertEquals(1, started.getIntExtra("index_position", -1));
    }

    @Test
    public void recyclerDropsItsAdapterWhenItLeavesTheWindow() {
        ((ViewGroup) grid.getParent()).removeView(grid);
        assertNull(grid.getAdapter());
    }
}
