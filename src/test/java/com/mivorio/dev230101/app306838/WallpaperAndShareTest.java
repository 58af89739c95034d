/*
 * Tests the wallpaper and share actions of the index grid and the photo viewer, driven through
 * long-press context menus (group 1 sets the wallpaper, group 3 shares) and the viewer's options
 * menu. Setting a wallpaper needs write-storage permission, requested with code 2. Once granted,
 * the asset is copied into a folder under public Pictures, a MediaStore row is inserted, and a
 * chooser around an ATTACH_DATA intent starts. Sharing from the index offers a content URI of the
 * asset provider, while the viewer first copies the photo into its files directory. chosen and
 * assertSetAs each pop one started activity, so every action must be checked once and in order.
 */
package com.mivorio.dev230101.app306838;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Window;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperAndShareTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * In these tests, grid positions 0, 1 and 2 and viewer indices 0, 1 and 2 map to photo_01,
     * photo_02 and photo_03 under this folder.
     */
    private static final String PREFIX = "Gallery29753/gallery_0/";

    private Application app;
    private File wallpapers;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // assertSetAs resolves saved file names against this folder.
        wallpapers = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Christian Wallpapers");
    }

    private Gallery29753 index() {
        return Robolectric.buildActivity(Gallery29753.class).setup().get();
    }

    private Gallery29753_Content viewerAt(int index) {
        Intent intent = new Intent(app, Gallery29753_Content.class).putExtra("index_position", index);
        return Robolectric.buildActivity(Gallery29753_Content.class, intent).setup().get();
    }

    private static void longPressIndex(Gallery29753 index, int position, int group) {
        RecyclerView grid = index.findViewById(R.id.recycler);
        // Hands the item to onMenuItemSelected with FEATURE_CONTEXT_MENU, the path Activity routes
        // to onContextItemSelected. getChildAt takes a child index, which equals the adapter
        // position only while the grid is scrolled to the top.
        index.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, TestSupport.longPressItem(grid.getChildAt(position), group));
    }

    private static void longPressViewer(Gallery29753_Content viewer, int group) {
        // The fragment of the current page; its photo view is the one that carries the context
        // menu.
        PhotoViewerFragment page = (PhotoViewerFragment) viewer.pagerAdapter.instantiateItem(
                viewer.viewPager, viewer.viewPager.getCurrentItem());
        viewer.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU,
                TestSupport.longPressItem(page.getView().findViewById(R.id.photo), group));
    }

    /**
     * The intent inside the chooser that the activity started.
     */
    private static Intent chosen(Activity activity, String action) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the next
        // one. It returns null when nothing was started, and the next line then throws.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        return target;
    }

    /**
     * Checks the saved copy and the MediaStore row behind the "set as" intent.
     */
    private void assertSetAs(Activity activity, String savedName, String asset) throws Exception {
        Intent setAs = chosen(activity, Intent.ACTION_ATTACH_DATA);
        File saved = new File(wallpapers, savedName);
        assertArrayEquals(TestSupport.asset(app, PREFIX + asset), TestSupport.read(new FileInputStream(saved)));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        // The newest insert is checked, so when one test saves twice, the second check reads the
        // second row.
        ContentValues row = inserts.get(inserts.size() - 1).getContentValues();
        assertEquals(saved.getAbsolutePath(), row.getAsString(MediaStore.Images.Media.DATA));
        // Strips a trailing numeric id. For example, a data path ending in /images/media/5 becomes
        // /images/media, which must equal the path of EXTERNAL_CONTENT_URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath(), setAs.getData().getPath().replaceAll("/\\d+$", ""));
        assertEquals("image/*", setAs.getType());
    }

    @Test
    public void indexWallpaperAsksForStorageFirstWithTheRationaleWhenNeeded() {
        Gallery29753 index = index();
        // A fresh test has no storage grant, so the long press asks for permission with code 2
        // instead of saving.
        longPressIndex(index, 0, 1);
        ShadowActivity.PermissionsRequest request = shadowOf(index).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);

        // With the rationale flag on, the next long press shows an explanation dialog first and
        // requests nothing yet.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        index = index();
        longPressIndex(index, 0, 1);
        assertNull(shadowOf(index).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button closes the dialog without requesting permission.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(index).getLastRequestedPermission());

        longPressIndex(index, 0, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
    }

    @Test
    public void indexWallpaperOnceGrantedSavesAUniqueCopyAndOffersSetAs() throws Exception {
        // Granting the permission up front sends the long press straight to saving and the
        // chooser.
        shadowOf(app).grantPermissions(STORAGE);
        Gallery29753 index = index();
        longPressIndex(index, 1, 1);
        assertSetAs(index, "wallpaper.jpg", "photo_02.jpg");
        longPressIndex(index, 2, 1);
        // wallpaper.jpg already exists from the first save, so the second copy is named
        // wallpaper1.jpg.
        assertSetAs(index, "wallpaper1.jpg", "photo_03.jpg");
    }

    @Test
    public void indexSetsTheWallpaperWhenThePermissionResultGrantsIt() throws Exception {
        Gallery29753 index = index();
        longPressIndex(index, 2, 1);
        shadowOf(index).clearNextStartedActivities();
        // An empty result array and then a denial both start nothing; only the grant below
        // proceeds.
        index.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[0]);
        index.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(index).getNextStartedActivity());
        index.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The photo from the earlier long press at position 2 was kept while the request was
        // pending, so photo_03 is what gets saved.
        assertSetAs(index, "wallpaper.jpg", "photo_03.jpg");
    }

    @Test
    public void withoutASetAsAppTheFallbackStartsElseTheWallpaperIsSetAndToasted() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // checkActivities(true) makes startActivity throw when no activity resolves the intent.
        // With nothing registered, the app sets the bitmap itself through WallpaperManager.
        shadowOf(app).checkActivities(true);
        Gallery29753 index = index();
        longPressIndex(index, 0, 1);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The test sends the wallpaper-changed broadcast itself; the toast comes from the app
        // receiving it once the looper idles.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());

        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "picker";
        picker.activityInfo.name = "Picker";
        // Once an activity resolves ACTION_SET_WALLPAPER, the same long press starts that picker
        // instead of setting the wallpaper directly.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        longPressIndex(index, 0, 1);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(index).getNextStartedActivity().getAction());
    }

    @Test
    public void indexShareOffersTheAssetThroughFileAssetProvider() throws Exception {
        Gallery29753 index = index();
        // Sharing from the index needs no storage permission, and this test grants none.
        longPressIndex(index, 0, 3);
        Intent send = chosen(index, Intent.ACTION_SEND);
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the provider's authority followed by the asset path, so position 0 points at
        // photo_01.jpg inside the asset folder.
        assertEquals("content://com.mivorio.dev230101.app306838.provider.FileAssetProvider/" + PREFIX + "photo_01.jpg",
                uri.toString());
        assertArrayEquals(TestSupport.asset(app, PREFIX + "photo_01.jpg"),
                TestSupport.read(app.getContentResolver().openInputStream(uri)));
    }

    @Test
    public void viewerSharesACopyInFilesFromTheMenuAndTheLongPress() throws Exception {
        Gallery29753_Content viewer = viewerAt(2);
        // The menu click and the long press each start one chooser, and the loop pops them in that
        // order.
        shadowOf(viewer).clickMenuItem(R.id.share);
        longPressViewer(viewer, 3);
        for (int i = 0; i < 2; i++) {
            Intent send = chosen(viewer, Intent.ACTION_SEND);
            // The read-grant flag lets the receiving app open the content URI.
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.mivorio.dev230101.app306838.provider", uri.getAuthority());
            // The URI's last path segment names the copy inside the files directory.
            assertTrue(new File(viewer.getFilesDir(), uri.getLastPathSegment()).isFile());
            assertArrayEquals(TestSupport.asset(app, PREFIX + "photo_03.jpg"),
                    TestSupport.read(app.getContentResolver().openInputStream(uri)));
        }

        // A failed copy starts nothing from the menu either.
        File files = viewer.getFilesDir();
        // Replacing the emptied files directory with a plain file of the same name makes the next
        // copy fail.
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(viewer).clickMenuItem(R.id.share);
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void viewerSetsTheCurrentPhotoAsWallpaperFromTheMenuAndTheLongPress() throws Exception {
        Gallery29753_Content viewer = viewerAt(1);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // Without the permission, the menu click only requests it, with code 2.
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        shadowOf(viewer).clearNextStartedActivities();
        // The grant resumes the pending action for the viewer's current photo, index 1, so
        // photo_02 is saved.
        viewer.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSetAs(viewer, "wallpaper.jpg", "photo_02.jpg");

        shadowOf(app).grantPermissions(STORAGE);
        longPressViewer(viewer, 1);
        // wallpaper.jpg exists from the first save in this test, so the long press writes
        // wallpaper1.jpg.
        assertSetAs(viewer, "wallpaper1.jpg", "photo_02.jpg");
    }
}
