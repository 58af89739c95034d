/*
 * Finds the activity the manifest marks as launcher for this package, drives it to resumed and
 * visible, and pumps the main looper until every grid cell on screen holds a drawable or about 200
 * rounds pass. It then prints the activity and application class names, the toolbar title, the
 * thumbnail count and every shown text, and draws the decor view into a PNG. Native graphics mode
 * is what lets drawing produce real pixels here. Of the two helpers, countThumbnails checks only
 * the grid's attached children, while texts walks the whole view tree recursively.
 */
package com.mivorio.dev230101.app306838;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a user starts it: the launcher activity that the
 * manifest names, made visible and left to settle. Prints what the screen shows and writes a PNG
 * of it to target/start-screen.png. Run by the README's start command, not by the test command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // resolveActivity returns null when no activity matches, so this line throws
        // NullPointerException if the manifest declares no launcher for the package.
        ActivityInfo launcher = context.getPackageManager().resolveActivity(launch, 0).activityInfo;
        // Setting the explicit component means the activity's getIntent() carries its own class as
        // well as the MAIN/LAUNCHER action and category.
        launch.setClassName(launcher.packageName, launcher.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.name);
        // setup() runs create, start, postCreate, resume and visible, so the views are laid out
        // before the grid is inspected.
        Activity activity = Robolectric.buildActivity(launcherClass, launch).setup().get();

        RecyclerView grid = activity.findViewById(R.id.recycler);
        // expected counts adapter items, but countThumbnails sees only attached children. If fewer
        // cells fit on screen than there are items, the loop below runs all its rounds.
        int expected = grid.getAdapter().getItemCount();
        // At most 200 rounds of idling plus a 20 ms sleep, roughly 4 seconds, give background
        // image loads time to post their results. The loop stops early once every expected cell
        // shows a drawable.
        for (int i = 0; i < 200 && countThumbnails(grid) < expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("Started: " + activity.getClass().getName()
                + " (application " + activity.getApplication().getClass().getSimpleName() + ")");
        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Thumbnails: " + countThumbnails(grid) + " of " + expected + " showing a photo");
        System.out.println("Texts on screen: " + texts(screen, new StringBuilder()));

        // The size comes from the layout done in setup. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the write throws if the target folder
        // does not exist.
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start-screen.png");
    }

    /**
     * Every grid child must contain R.id.thumbnail, or findViewById returns null and getDrawable
     * throws.
     */
    private static int countThumbnails(RecyclerView grid) {
        int count = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            if (thumbnail.getDrawable() != null) {
                count++;
            }
        }
        return count;
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // isShown is false when the view or any ancestor is hidden, so texts inside gone or
        // invisible containers are skipped. Output follows depth-first tree order.
        if (view instanceof TextView && view.isShown()) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
