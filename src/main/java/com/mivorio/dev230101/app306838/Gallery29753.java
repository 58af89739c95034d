/*
 * Shows the app's bundled photo assets as a scrolling grid and lets the user open a photo, set it
 * as wallpaper or share it. onCreate sizes square columns from the display and attaches
 * PhotoGridAdapter, which reads thumbnail asset names from a string array and loads them through
 * the shared BitmapCache. A tap goes back through IndexCallback.onIndexChanged to open a detail
 * screen. A long press builds a context menu whose group id picks the action and whose item id
 * carries the adapter position. Setting wallpaper first gets storage write permission, either
 * copying the asset to public storage for a "set as" chooser or streaming it to WallpaperManager.
 * A receiver registered in onCreate and unregistered in onDestroy shows a success toast only while
 * wallpaperPending is set.
 */
package com.mivorio.dev230101.app306838;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery29753 extends MivorioActivity
        implements IndexCallback {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code is handed to the superclass.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    /**
     * These flags are static because the static nested ThumbnailHolder reads them when deciding
     * which context menu entries to add; wallpaperSupported is computed once, when the class
     * loads.
     */
    private static boolean wallpaperSupported = !MarketIntentHelper.isWallpaperRestricted();
    private static boolean shareSupported = true;
    private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * -1 marks the color as not yet resolved, so onCreate reads it from ThemeResolver only once
     * per instance.
     */
    int windowColor = -1;
    /**
     * Set just before the rationale dialog is shown, because the dialog's click listener runs
     * later and reads this field for the request code.
     */
    int permissionRequestCode;
    private int lastPosition = -1;
    /**
     * True from just before a direct WallpaperManager.setStream call until the next
     * WALLPAPER_CHANGED broadcast; reset on IOException so a failed attempt never produces the
     * success toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Holds the photo chosen from the context menu while the permission prompt is open, since the
     * grant arrives in a separate callback.
     */
    private int pendingPosition;
    /**
     * Both are computed in onCreate from the display size; columnWidth is also the square
     * thumbnail side passed to the adapter.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    // 0 = list, 1 = grid
    private int layoutMode = 1;

    PhotoGridAdapter photoAdapter;

    private Uri savePhotoToStorage(int position, boolean isWallpaper) {
        Uri retval = null;
        String originFile = "";
        File destinationDir;
        File destinationFile;

        if ("" != (originFile = getAssetPath(position))) {
            Uri assetUri = Uri.parse(originFile);
            String fileBaseName = "image";
            String fileExt = ".jpg";
            String toppath;

            if (null != assetUri) {
                String uriString = assetUri.getLastPathSegment();
                // The extension is taken from the last dot onward, dot included; a segment with no
                // dot keeps the ".jpg" default.
                if (-1 != uriString.lastIndexOf(".")) {
                    fileExt = uriString.substring(uriString.lastIndexOf("."));
                }

                if (null != uriString && !"".equals(uriString)) {
                    if (isWallpaper) {
                        fileBaseName = "wallpaper";
                        if (-1 != uriString.lastIndexOf(".")) {
                            fileExt = uriString.substring(uriString.lastIndexOf("."));
                        }
                    } else {
                        fileBaseName = uriString;
                    }
                } else if (isWallpaper) {
                    fileBaseName = "wallpaper";
                }

                // getExternalStoragePublicDirectory exists from FROYO (API 8); older builds
                // assemble the same Pictures path from the storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destinationDir = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Christian Wallpapers");
                } else {
                    destinationDir = new File(
                            Environment.getExternalStorageDirectory() + File.separator
                            + "Pictures"
                            + File.separator
                            + "Christian Wallpapers");
                }

                // Creates the folder and any missing parents before the name probe and the copy,
                // which both need it to exist.
                if (!destinationDir.exists()) {
                    destinationDir.mkdirs();
                }

                toppath = destinationDir.getAbsolutePath();
                if (null != toppath) {
                    toppath = uniqueFileUri(toppath, fileBaseName, fileExt);
                }

                if (null != toppath) {
                    retval = Uri.parse(toppath);
                    if (null != retval) {
                        destinationFile = new File(retval.getPath());
                    } else {
                        destinationFile = null;
                    }
                } else {
                    destinationFile = null;
                }

                if (null != destinationFile) {
                    try {
                        // The descriptor is opened from the same relative path that getAssetPath
                        // built; copyAsset closes the stream it creates from it.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(originFile);
                        copyAsset(afd, destinationFile);
                        // Scanning the new file lets it be indexed in the media store, which
                        // getMediaStoreUri then queries by path.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", retval));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return (retval);
    }

    /**
     * Finds the media store row whose DATA column equals the file's absolute path and builds a
     * content Uri from its _ID; for example id 42 gives the images content Uri with "/42"
     * appended. With no match it inserts a new row for the file if it exists, and returns null
     * otherwise. The cursor is closed on both branches before returning.
     */
    private static Uri getMediaStoreUri(Context ctxt, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = ctxt.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (null != cursor) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return ctxt.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String uniqueFileUri(String targetPath, String baseName, String ext) {
        String uniqueName = baseName + ext;
        File testFile = new File(targetPath, uniqueName);
        int index = 0;

        while (testFile.exists()) {
            index++;
            uniqueName = baseName + index + ext;
            testFile = new File(targetPath, uniqueName);
        }
        return "file://" + targetPath + File.separator + uniqueName;
    }

    /**
     * Streams the asset into destFile in 8 KB chunks. Both streams are closed in the finally
     * block. An IOException from the copy or from closing is printed and then rethrown to the
     * caller.
     */
    private static void copyAsset(AssetFileDescriptor afd, File destFile)
            throws IOException {

        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf;
            int len;

            buf = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            // read returns -1 at the end of the asset; writing only len bytes keeps a short final
            // chunk from copying stale buffer contents.
            while (-1 != (len = in.read(buf))) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
                if (null != out) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an adapter position to an asset path under Gallery29753/gallery_0/ using the
     * photo_files array. An empty entry yields an empty string, which callers test before acting.
     * Thumbnails come from photo_index_files instead, so the two arrays must line up position by
     * position for the actions to use the photo that was shown. A position past the array's end
     * throws ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery29753_photo_files);
        String retval;

        if (!"".equals(photoFiles[position])) {
            retval = "Gallery29753/gallery_0/" + photoFiles[position];
        } else {
            retval = "";
        }
        return (retval);
    }

    /**
     * From GINGERBREAD (API 9) on, or whenever WallpaperHelper.useSetAsIntent() is true, the work
     * goes to launchSetAsIntent. Otherwise the asset stream is handed straight to
     * WallpaperManager.
     */
    private void setWallpaper(int position) {
        InputStream instream;

        if (wallpaperSupported) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useSetAsIntent()) {
                launchSetAsIntent(position);
            } else {
                String filename = getAssetPath(position);
                if ("" != filename) {
                    try {
                        // Set before setStream so that the WALLPAPER_CHANGED broadcast caused by
                        // this call finds the flag and shows the success toast.
                        wallpaperPending = true;
                        instream = getResources().getAssets().open(filename);
                        try {
                            WallpaperManager.getInstance(Gallery29753.this).setStream(instream);
                        } finally {
                            instream.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery29753.this,
                                R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Saves a copy of the photo, resolves its media store Uri and offers it to a chooser built on
     * ACTION_ATTACH_DATA. If no activity can take that chooser, a fallback handler is launched
     * when one exists; otherwise the asset is streamed to WallpaperManager directly. Nothing
     * happens when the asset entry is empty or no media Uri can be found.
     */
    private void launchSetAsIntent(int position) {
        if (wallpaperSupported) {
            File wallpaperFile;
            Uri wallpaperUri;
            Uri mediaUri;
            String filename = getAssetPath(position);
            InputStream instream;

            if ("" != filename) {
                // wallpaperSupported is always true inside this branch, so the copy is saved under
                // the "wallpaper" base name.
                wallpaperUri = savePhotoToStorage(position, wallpaperSupported);
                wallpaperFile = new File(wallpaperUri.getPath());
                mediaUri = getMediaStoreUri(this, wallpaperFile);
            } else {
                mediaUri = null;
            }

            if (null != mediaUri) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                intent.setDataAndType(mediaUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // The grant flags let whichever app the user picks read the content Uri it
                // receives.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Intent chooser = Intent.createChooser(intent,
                        getString(R.string.set_as_chooser_title));
                // NEW_TASK makes the chooser start in its own task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();
                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    if (WallpaperHelper.hasFallbackHandler()) {
                        WallpaperHelper.launchFallbackHandler(this);
                    } else {
                        try {
                            if ("" != filename) {
                                // Only this direct path sets wallpaperPending; the chooser path
                                // leaves it false, so a wallpaper set through another app shows no
                                // toast from this activity.
                                wallpaperPending = true;
                                instream = getResources().getAssets().open(filename);
                                try {
                                    WallpaperManager.getInstance(Gallery29753.this).setStream(instream);
                                } finally {
                                    instream.close();
                                }

                                getActivityTitleForAnalytics();
                            }

                        } catch (IOException ioe) {
                            wallpaperPending = false;
                            Toast.makeText(Gallery29753.this,
                                    R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        } catch (NullPointerException npe) {
                            // Nothing to do.
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the detail activity class by name at runtime and opens it with the tapped position
     * as the "index_position" extra. CLEAR_TOP keeps repeated taps from stacking detail screens
     * when one is already in the task. If the class cannot be found the exception is ignored and
     * the tap does nothing.
     */
    @Override
    public final void onIndexChanged(int index) {

        try {
            Class<?> detailPhotoClass = Class.forName("com.mivorio.dev230101.app306838.Gallery29753_Content");
            Intent i = new Intent(this, detailPhotoClass);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", index);
            ActivityLauncher.start(this, i);

        } catch (ClassNotFoundException x) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery29753_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Reachability is delegated to the shared static NavigationHelper with the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id carries the adapter position and the group id picks the action, matching
     * ThumbnailHolder.onCreateContextMenu. Group 1 sets wallpaper and group 3 shares. Group 2 is
     * consumed without doing anything. Unknown groups, or an item whose id is NO_POSITION, go to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != RecyclerView.NO_POSITION) {
            Uri shareUri;
            Intent shareIntent;
            String assetPath;

            switch (item.getGroupId()) {
                case 1: // Set as Wallpaper
                    if (wallpaperSupported) {
                        // The position is kept in a field because the permission result arrives
                        // later in onRequestPermissionsResult.
                        permissionRequestCode = MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
                        pendingPosition = position;
                        // With permission already granted the wallpaper is set at once. Otherwise
                        // the user may first see a rationale dialog, and the request is sent only
                        // when OK is pressed. One listener serves both buttons and checks which
                        // one was pressed, so Cancel ends the flow with pendingPosition unused.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                CharSequence message =
                                        getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener buttonListener =
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                                    ActivityCompat.requestPermissions(
                                                            Gallery29753.this,
                                                            new String[]{Manifest.permission
                                                                    .WRITE_EXTERNAL_STORAGE},
                                                            permissionRequestCode);
                                                }
                                            }
                                        };
                                new android.support.v7.app.AlertDialog.Builder(Gallery29753.this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, buttonListener)
                                        .setNegativeButton(android.R.string.cancel, buttonListener)
                                        .create()
                                        .show();
                            } else {
                                // The outcome of this request arrives asynchronously in
                                // onRequestPermissionsResult, which reads pendingPosition.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission
                                                .WRITE_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                            }
                        } else {
                            setWallpaper(position);
                        }
                    }
                    break;

                case 2:

                    break;

                case 3: // Share with...
                    shareIntent = null;
                    if (shareSupported) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        assetPath = getAssetPath(position);
                        if (assetPath != "") {
                            shareUri = Uri.parse(
                                    "content://com.mivorio.dev230101.app306838.provider.FileAssetProvider/"
                                    + assetPath);
                        } else {
                            shareUri = null;
                            shareIntent = null;
                        }
                        if (null != shareUri) {
                            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                                    shareUri);

                            Intent chooserIntent = Intent
                                    .createChooser(
                                            shareIntent,
                                            getString(R.string.share_using));

                            // The chooser replaces the plain send intent so the user picks the
                            // target app each time.
                            shareIntent = chooserIntent;
                        }
                    }

                    // shareIntent is null when sharing is off or the asset entry is empty, so in
                    // those cases nothing is started.
                    if (null != shareIntent) {
                        startActivity(shareIntent);
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final String WALLPAPER_CHANGED = "android.intent.action.WALLPAPER_CHANGED";

        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives for exactly the
        // activity's lifetime.
        registerReceiver(wallpaperReceiver, filter);

        if (windowColor == -1) {
            windowColor = ThemeResolver.getWindowColor(this);
        }
        setToolbarTitle(R.string.Gallery29753_activity_title);

        // Initialize the RecyclerView.
        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            // Get number of columns.
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // A column starts at a third of the shorter side. The count rounds up when the width
            // is not an exact multiple, then the width is shrunk so the columns fill the screen.
            // Example: 1080x1920 gives 360, count 3, width 360. 1920x1080 gives 360, count 5
            // rounded up to 6, width 320. 1000x1920 gives 333, count 3 rounded up to 4, width 250.
            columnWidth = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
            columnCount = display.getWidth() / columnWidth;
            if (columnCount < ((double) display.getWidth() / columnWidth)) {
                columnCount++;
            }
            columnWidth = display.getWidth() / columnCount;

            // The grid's size does not depend on its content, which comes from a fixed resource
            // array.
            recyclerView.setHasFixedSize(true);

            // Choose the layout manager to use when displaying photos.
            switch (layoutMode) {
                // Grid mode uses one span per computed column, so each square thumbnail takes one
                // column.
                case 1:
                    // The number of columns of photos is based on the screen size
                    // and the (fixed) width of each photo.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case 0:
                    // List mode, and any unknown layoutMode value, fall back to a single-column
                    // linear list.
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // Build the adapter for the photo thumbnails
            photoAdapter = new PhotoGridAdapter(this, columnWidth, this);
            if (layoutMode == 1) {
                // Spacing between cells is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(photoAdapter);
        }

        // The content ad is loaded here and loaded again the same way in onDelayedAdLoad.
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * An empty grantResults array, which happens when the request is interrupted, is treated as a
     * denial. Only a grant goes on to set the wallpaper for the position saved before the prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // pendingPosition holds the photo chosen before the prompt appeared.
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pendingPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // Supplies the layout that holds the recycler and contentAdLayout views looked up in
        // onCreate.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds one square thumbnail per entry of the photo_index_files array, which is read once in
     * the constructor. The class is static, so the click callback and the thumbnail size are
     * passed in explicitly rather than read from the activity.
     */
    public static final class PhotoGridAdapter extends RecyclerView.Adapter {

        int photoIndexResId = R.array.Gallery29753_photo_index_files;
        String[] photoFiles;
        Resources resources;
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private BitmapCache imageLoader = null;
        private IndexCallback clickListener;

        public PhotoGridAdapter(Context context, int imageThumbSize, IndexCallback listener) {

            inflater = LayoutInflater.from(context);

            // A shared cache instance, so bitmaps loaded here stay available across adapter
            // instances.
            imageLoader = BitmapCache.getInstance(context);

            resources = context.getResources();
            photoFiles = resources.getStringArray(photoIndexResId);

            thumbnailSize = imageThumbSize;

            clickListener = listener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        /**
         * The view's tag is set to the asset path before the cache is asked for the bitmap. A
         * cache hit is shown right away and the tag is cleared. On a miss the tag stays set for
         * the load task created here.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;

            if ((null != thumbHolder) && (null != thumbHolder.thumbnail)) {
                String path = "Gallery29753/gallery_0/";
                String photoPath = path + photoFiles[position];
                ThumbnailLoadTask task = new ThumbnailLoadTask(thumbHolder.thumbnail, photoPath);
                BitmapDrawable cachedImage;

                thumbHolder.thumbnail.setTag(photoPath);
                cachedImage = imageLoader.loadBitmap(photoPath, task);

                if (null != cachedImage) {
                    thumbHolder.thumbnail.setImageDrawable(cachedImage);
                    thumbHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView adds the item view to itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbnailSize, clickListener);
        }

        /**
         * Registers as the context menu source only when wallpaper or share is enabled, so a long
         * press shows no empty menu.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener,
                View.OnCreateContextMenuListener {

            private IndexCallback itemListener;
            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView, int imageThumbSize, IndexCallback listener) {
                super(itemView);

                LinearLayout.LayoutParams params;

                itemListener = listener;

                itemView.setOnClickListener(this);

                if (wallpaperSupported || shareSupported) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);

                if (null != thumbnail) {
                    // The thumbnail is a square whose side is the column width computed in
                    // onCreate.
                    params = new LinearLayout.LayoutParams(imageThumbSize, imageThumbSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // getAdapterPosition can return NO_POSITION (-1) while a layout update is
                    // pending, and that value is passed on unchanged.
                    int position = getAdapterPosition();
                    itemListener.onIndexChanged(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo
                    menuInfo) {
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperSupported) {
                    // The group ids 1 and 3 and the position stored as item id are read back in
                    // onContextItemSelected.
                    menu.add(1, position, Menu.NONE,
                            R.string.photo_context_menu_wallpaper);
                }
                if (shareSupported) {
                    menu.add(3, position, Menu.NONE,
                            R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * A non-static inner class, so it can read and clear the activity's wallpaperPending flag.
     * Wallpaper changes made while no direct set is pending, including those made through the
     * chooser, produce no toast.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
