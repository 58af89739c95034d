/*
 * Shows a swipeable pager of photos bundled as assets. Their file names, titles and captions come
 * from three parallel string-array resources indexed by page position. The options and context
 * menus offer caption toggling, sharing and setting the current photo as wallpaper.
 * PhotoPagerAdapter builds one PhotoViewerFragment per page and keeps weak references by position,
 * so caption changes can reach pages that already exist. Sharing copies the asset into internal
 * storage and sends a provider URI. Setting a wallpaper passes a storage-permission check, exports
 * the asset to public Pictures storage, registers it with the media store and opens an ATTACH_DATA
 * chooser, with a helper handler or WallpaperManager as fallback.
 */
package com.mivorio.dev230101.app306838;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

// Main viewer class
public class Gallery29753_Content extends MivorioActivity
    implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so one instance is shared by every instance of this activity; isParentReachable asks
     * it whether the parent screen can be reached.
     */
    private static MivorioActivity.NavigationHelper parentChecker = new MivorioActivity.NavigationHelper();

    /**
     * Set to 2 before each permission request; onRequestPermissionsResult only continues the
     * wallpaper flow for that same code.
     */
    private int permissionRequestCode;

    PhotoPagerAdapter pagerAdapter;

    PhotoViewPager viewPager;
    int pendingIndex = -1;

    /**
     * Feature switches. When restorePosition is set, onCreate opens the page named by the launch
     * intent. wallpaperEnabled gates the menu entries and both wallpaper setters. shareEnabled
     * gates the share entries and the intent builders. captionsEnabled false removes the captions
     * item from the options menu.
     */
    private boolean restorePosition = true;
    private boolean wallpaperEnabled = !MarketIntentHelper.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = false;

    /**
     * Registered in onCreate and unregistered in onDestroy. It reacts to every wallpaper change
     * but only toasts while wallpaperPending is true.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before WallpaperManager.setStream, and cleared by the receiver or on an
     * IOException, so only a change this activity started produces the success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Field initializers run in order, so this starts equal to captionsEnabled. It is passed to
     * each new fragment in getItem, reapplied on scroll and selection, and saved under
     * "CaptionState".
     */
    private boolean captionsVisible = captionsEnabled;
    private ContentHelper contentHelper = null;

    // create methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery29753_activity_title);

        // restore state
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;

        contentHelper = ContentHelper.from(this);

        // Registering here and unregistering in onDestroy keeps the receiver alive for the whole
        // activity lifetime, not just while it is visible. The two calls must stay paired, because
        // unregisterReceiver throws for a receiver that is not registered.
        IntentFilter wallPaper = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallPaper);

        // create the adapter
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // create the pager
        viewPager = findViewById(R.id.pager);

        // force margin
        float margin = 16;
        // Converts 16 dp to pixels for the gap between pages, e.g. density 2.0 gives 32 px; the
        // cast truncates any fraction.
        float marginPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, getResources().getDisplayMetrics());
        viewPager.setPageMargin((int) marginPixels);

        // The adapter must be set before setCurrentItem below, or there are no pages to jump to.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // set the pager position
        if (restorePosition) {
            // Without an "index_position" extra the pager stays on page 0. An extra of 3 opens the
            // fourth photo, and false skips the scroll animation.
            int index = -1;

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }

        // bottom content ad
        AdManager.loadContentAd(Gallery29753_Content.this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    // save states
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    // resume lifecycle
    public void onResume() {
        super.onResume();
    }

    // pause lifecycle
    public void onPause() {
        super.onPause();
    }

    // restore states
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // restore any state we have
        if (savedInstanceState != null) {
            // Missing key defaults to true here and in onCreate, while a fresh start with no saved
            // state uses captionsEnabled instead.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    // dispose of resources
    public void onDestroy() {
        super.onDestroy();

        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    // start lifecycle
    public void onStart() {
        super.onStart();
    }

    // stop lifecycle
    public void onStop() {
        super.onStop();
    }

    // page scrolled: update the current and the next page
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, both the current page and the one to its right are on screen, so both
        // get the caption state. On the last page position + 1 is out of range, and
        // updateFragmentCaptions ignores it.
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {

        viewPager.d = null;

        // When a page settles it gets the current caption state without animation, covering pages
        // built before the last toggle.
        updateFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    // invoked lazily
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadContentAd(Gallery29753_Content.this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

// PagerAdapter class
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references to live fragments keyed by page position. instantiateItem replaces the
         * entry and destroyItem clears its referent but leaves the key, so readers must expect
         * null from get(). The caption toggle in onOptionsItemSelected reads this map.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds the fragment for one page from the same index in all three arrays, so titles and
         * captions must be at least as long as the files array or an index past them throws. The
         * asset path gets the fixed "Gallery29753/gallery_0/" prefix, matching getPhotoAssetPath.
         * It returns null if resources or any array are unavailable.
         */
        @Override
        public Fragment getItem(int index) {
            // get files array
            Resources res = getResources();
            if(res != null) {
                String[] files = res.getStringArray(R.array.Gallery29753_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery29753_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery29753_photo_captions);

                if(files != null && titles != null && captions != null) {
                    return PhotoViewerFragment.newInstance("Gallery29753/gallery_0/" + files[index], titles[index], captions[index], captionsVisible, contentHelper);
                }
            }

            return null;
        }

        /**
         * FragmentStatePagerAdapter returns the fragment it already holds for the position or
         * builds one through getItem. updateFragmentCaptions relies on this to reach a page's
         * fragment. The cast assumes getItem only produces PhotoViewerFragment.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);

            // save a weak reference to the fragment
            if(obj != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) obj;

                // An older reference for the same position is cleared before the new one is
                // stored, so the map never points at a replaced fragment.
                WeakReference<Fragment> weakRef = fragmentRefs.get(position);
                if(weakRef != null) {
                    weakRef.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }

            return obj;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clears the referent but keeps the entry, so the caption loop later sees null and
            // skips this position.
            WeakReference<Fragment> weakRef = fragmentRefs.get(position);
            if(weakRef != null) {
                weakRef.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count comes only from the files array and is read fresh on every call; the
            // titles and captions arrays do not affect it.
            Resources res = getResources();
            String[] files = res.getStringArray(R.array.Gallery29753_photo_files);
            return files.length;
        }
    }

    // wallpaper receiver
    final class WallpaperReceiver extends BroadcastReceiver {
        /**
         * Resetting the flag after the toast keeps later wallpaper changes made elsewhere from
         * showing it again.
         */
        public void onReceive(Context context, Intent intent) {
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    // get the activity title for analytics
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery29753_activity_title);
    }

    // get the activity type for analytics
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps the two unpinned detail styles for their pinned counterparts; any other style id
        // is returned unchanged.
        int overrides = super.getDetailOverridesResId();

        if(overrides == R.style.DetailOverrides_UnpinnedNoImage) {
            overrides = R.style.DetailOverrides_PinnedNoImage;
        } else if(overrides == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overrides = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }

        return overrides;
    }

    // keep status bar the source color
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

// -- Context menu code
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Group ids carry the action: 1 for wallpaper and 3 for share, both with item id 0.
        // onContextItemSelected dispatches on getGroupId, where group 2 returns true without doing
        // anything.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if(shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // get item index
        int position = viewPager.getCurrentItem();
        // The photo acted on is the pager's current page, not anything taken from the menu info.
        if(position != -1) {
            switch(item.getGroupId()) {
                case 1:
                    if(wallpaperEnabled) {
                        // Starts with the permission check; the wallpaper is only set once
                        // WRITE_EXTERNAL_STORAGE is granted.
                        checkStoragePermissionThenSet();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if(shareEnabled) {
                        Intent sendChooser = buildShareChooser(position);
                        if(sendChooser != null) {
                            startActivity(sendChooser);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

// -- Options menu code
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // remove menu items
        if(menu != null) {
            // Items are removed from the inflated menu rather than hidden, so disabled features
            // have no entry at all.
            if(!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if(!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // add a share action
        if(shareEnabled) {
            // Added in code with id R.id.share, so onOptionsItemSelected handles it in its share
            // case; SHOW_AS_ACTION_ALWAYS places it on the toolbar.
            MenuItem shareActionItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(shareActionItem != null) {
                shareActionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareActionItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch(itemId) {
            case R.id.captions:
                // Only the current page animates the change. Other live pages switch instantly
                // through the weak references, and pages not yet built pick up captionsVisible
                // from getItem.
                captionsVisible = !captionsVisible;

                int index = viewPager.getCurrentItem();
                updateFragmentCaptions(index, captionsVisible, true);

                // update the other pages without animation
                for(int i = 0; i < pagerAdapter.getCount(); i++) {
                    // Positions never instantiated have no entry, and destroyed ones hold a
                    // cleared reference; both give null and are skipped.
                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = null;
                    if(weakRef != null) {
                        fragment = (PhotoViewerFragment) weakRef.get();
                    }

                    if(i != index && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                Intent shareChooser = buildShareChooser(viewPager.getCurrentItem());
                if(shareChooser != null) {
                    startActivity(shareChooser);
                }
		return true;
            case R.id.set_as_wallpaper:
                checkStoragePermissionThenSet();
		return true;
        }

        return super.onOptionsItemSelected(item);
    }

// I/O storage access methods

    private Uri exportImageFile(int position, boolean saveAsWallpaper) {
        Uri exportUri = null;

        // get the image asset path
        String assetPath = getPhotoAssetPath(position);
        if(assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if(assetUri != null) {
                // get the output image path
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "beach.png" gives ".png". A name without a dot
                // gets ".jpg".
                String extension = fileName.lastIndexOf(".") != -1 ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
                // The only caller passes wallpaperEnabled, which is true whenever it is reached.
                // For "beach.png" the target is therefore "wallpaper.png", or "wallpaper1.png" if
                // that exists.
                String baseName = fileName;

                if(saveAsWallpaper) {
                    baseName = "wallpaper";
                    if(fileName != null && fileName.lastIndexOf(".") != -1) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }
                } else if(fileName == null || "".equals(fileName)) {
                    baseName = "image";
                    extension = ".jpg";
                }

                // external folder
                File outDir;
                // FROYO (API 8) added getExternalStoragePublicDirectory; older devices build the
                // same Pictures subfolder from the storage root by hand.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), (File.separator + "Christian Wallpapers"));
                } else {
                    outDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +File.separator + "Christian Wallpapers");
                }

                // make folder if needed
                if(!outDir.exists()) {
                    // mkdirs also creates any missing parent folders.
                    outDir.mkdirs();
                }

                // make an export file URI
                String filePath = outDir.getAbsolutePath();
                String fullOutPath = null;

                if(filePath != null) {
                    fullOutPath = uniqueFileUrl(filePath, baseName, extension);
                }

                // convert file path
                File outFile = null;
                if(fullOutPath != null) {
                    exportUri = Uri.parse(fullOutPath);

                    // get output file
                    if(exportUri != null) {
                        outFile = new File(exportUri.getPath());
                    }
                }

                // write the destination file
                if(outFile != null) {
                    try {
                        // copy the asset to the file
                        AssetFileDescriptor assetData = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(assetData, outFile);

                        // inform the media scanner
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri);
                        sendBroadcast(scanIntent);
                    } catch(IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
        }

        return exportUri;
    }

    private static String uniqueFileUrl(String currentDir, String desiredName, String desiredExt) {
        String fileNameOnly = desiredName +desiredExt;
        File currentCheckedFile = new File(currentDir, fileNameOnly);
        for(int repeatCount = 1; currentCheckedFile.exists() == true; repeatCount++) {
            fileNameOnly = desiredName +String.valueOf(repeatCount) +desiredExt;
            currentCheckedFile = new File(currentDir, fileNameOnly);
        }

        return "file://" + currentDir + File.separator + fileNameOnly;
    }

    /**
     * Looks up the media-store row whose DATA column equals the file's absolute path and returns
     * its content URI, e.g. id 42 gives EXTERNAL_CONTENT_URI plus "/42". With no row, it inserts
     * one holding only the path if the file exists, and otherwise returns null.
     */
    private static Uri findOrInsertMediaUri(final Context c, File f){
        final String filePath = f.getAbsolutePath();

        ContentResolver content=c.getContentResolver();
        Cursor cursor=content.query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String [] {MediaStore.Images.Media._ID},  MediaStore.Images.Media.DATA+"=? ",new String[] {filePath}, null);
        if(cursor!=null && cursor.moveToFirst()){
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int id = cursor.getInt(columnIndex);
            // The cursor is closed on both the found path and the not-found path before the method
            // moves on.
            cursor.close();
            return Uri.withAppendedPath( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,String.valueOf(id) );
        }
        if(cursor != null) {
            cursor.close();
        }

        if(f.exists()){
            ContentValues values=new ContentValues();
            values.put( MediaStore.Images.Media.DATA, filePath);

            return c.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return null;
    }

    /**
     * Copies in 8 KB chunks through buffered streams. Closing the output stream in finally also
     * flushes its buffer. An IOException is printed and rethrown so exportImageFile's catch sees
     * it.
     */
    private static void copyAssetToFile(AssetFileDescriptor src, File dest) throws IOException {
        // create the source stream
        InputStream srcStream = null;
        OutputStream destStream = null;

        try {
            byte[] buffer    = new byte[8192];
            srcStream = new BufferedInputStream(src.createInputStream());
            destStream = new BufferedOutputStream(new FileOutputStream(dest));

            int read;

            // copy the data
            while((read = srcStream.read(buffer)) != -1) {
                destStream.write(buffer, 0, read);
            }
        } catch(IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                // close the streams
                if(srcStream != null) {
                    srcStream.close();
                }
                if(destStream != null) {
                    destStream.close();
                }
            } catch(IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Three outcomes: already granted sets the wallpaper for the current page at once; otherwise
     * the system request is made, first through a rationale dialog when Android says one should be
     * shown. The result arrives in onRequestPermissionsResult.
     */
    private void checkStoragePermissionThenSet() {
        permissionRequestCode = 2;

        if(android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // if permission request rationale is needed
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener response = new DialogInterface.OnClickListener() {
                    // The same listener serves OK and Cancel, so only the positive button goes on
                    // to request the permission.
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery29753_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                };

                showPermissionRationale(getString(R.string.file_save_permission_request), response);
            } else {
                // request permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        } else {
            // permission has been granted, continue as usual
            setWallpaperFromAsset(viewPager.getCurrentItem());
        }
    }

    // handle permission requests
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The page used is the one current when the result arrives, not when the request was made.
        // Any other request code goes to the superclass.
        switch(requestCode) {
            case 2: {
                // for writing files
                // If request is cancelled, the result arrays are empty.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted
                    setWallpaperFromAsset(viewPager.getCurrentItem());
                }

                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

// -- Caption methods
    // helper to update fragment captions
    private void updateFragmentCaptions(int index, boolean visible, boolean animate) {
        // Indices outside 0..count-1 are ignored. onPageScrolled passes position + 1 on the last
        // page.
        if(index >= 0 && index < pagerAdapter.getCount()) {
            // instantiateItem returns the existing fragment for a live page, or creates it, so the
            // fragment's caption view can be updated directly.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
            if(fragment != null) {
                fragment.setCaptionsVisible(visible, animate);
            }
        }
    }

// -- Share methods
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        // Both buttons get the caller's listener, which checks which button was pressed.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .create()
            .show();
    }

    /**
     * Copies the asset into app-private storage under a name made of the current time in
     * milliseconds plus the asset's extension, e.g. "<millis>.png". The copy is shared through a
     * content URI, since other apps cannot read asset or private-file paths directly. Any
     * exception during the copy or URI lookup returns null, and callers then start nothing.
     */
    private Intent buildShareIntent(int position) {
        if(shareEnabled) {
            Intent sharePicture = new Intent(Intent.ACTION_SEND);
            sharePicture.setType("image/*");

            String assetPath = getPhotoAssetPath(position);
            if(assetPath != "") {
                // copy the source file to the out file
                String extension = assetPath.lastIndexOf(".") != -1 ? assetPath.substring(assetPath.lastIndexOf(".")) : ".jpg";
                String fileName = System.currentTimeMillis() +extension;

                // copy file to internal storage
                File outFile = new File(getFilesDir(), fileName);
                try {
                    InputStream in = getAssets().open(assetPath);

                    byte[] data = new byte[1024];
                    int count;
                    FileOutputStream out = new FileOutputStream(outFile);
                    // Reads in 1 KB chunks until read returns no more bytes.
                    while((count = in.read(data, 0, 1024))  > 0) {
                        out.write(data, 0, count);
                    }

                    out.close();
                    in.close();

                    // share the copy through the file provider
                    Uri shareUri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() +".provider", outFile);
                    // The read grant lets the app chosen in the chooser open the content URI; the
                    // provider authority is the package name plus ".provider".
                    sharePicture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sharePicture.putExtra(Intent.EXTRA_STREAM, shareUri);
                    return sharePicture;
                } catch(Exception e) {
                    return null;
                }
            }
        }

        return null;
    }

    private Intent buildShareChooser(int position) {
        if(shareEnabled) {
            final Intent sendIntent = buildShareIntent(position);
            if(sendIntent != null) {
                // Both callers start the chooser only when it is non-null, so a failed copy or
                // disabled sharing opens nothing.
                return Intent.createChooser(sendIntent, getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Maps a page index to its asset path. With files {"a.jpg","b.jpg","c.jpg"}, position 2 gives
     * "Gallery29753/gallery_0/c.jpg". A position outside the array gives the empty string and no
     * prefix.
     */
    private String getPhotoAssetPath(int position) {
        // get asset file path
        Resources res = getResources();
        String[] files = res.getStringArray(R.array.Gallery29753_photo_files);
        String assetPath = "";

        if(position >= 0 && position < files.length) {
            assetPath = files[position];
        }

        if(!"".equals(assetPath)) {
            assetPath = "Gallery29753/gallery_0/" + assetPath;
        }

        return assetPath;
    }

    private void setWallpaperFromAsset(final int position) {

		if(!wallpaperEnabled) {
			return;
		}

		// On API 9 and above the chooser is always used. The direct setStream below only runs on
		// older devices where WallpaperHelper reports no chooser support.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useSetAsIntent()) {
			setWallpaperViaChooser(position);

			return;
		}

        String assetPath = getPhotoAssetPath(position);
        if(assetPath != "") {
            try {
                // flag so the receiver reports success
                wallpaperPending = true;

                // The stream is closed in finally even if setStream throws. An IOException from
                // opening or setting clears wallpaperPending so a later unrelated change shows no
                // toast, and a failure toast is shown instead.
                InputStream imageStream = getResources().getAssets().open(assetPath);
                WallpaperManager manager = WallpaperManager.getInstance(Gallery29753_Content.this);
                try {
                    manager.setStream(imageStream);
                } finally {
                    imageStream.close();
                }

                getActivityTitleForAnalytics();
            } catch(IOException ioe) {
                wallpaperPending = false;
                Toast.makeText(Gallery29753_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setWallpaperViaChooser(final int position) {
        if(!wallpaperEnabled) {
            return;
        }

        // Passing wallpaperEnabled, true here because of the early return, names the export
        // "wallpaper" plus the asset's extension.
        String assetPath = getPhotoAssetPath(position);
        if(assetPath != "") {
            // export the file to external storage
            Uri imageUri = exportImageFile(position, wallpaperEnabled);

            // get the media store uri of the exported image
            imageUri = findOrInsertMediaUri(this, new File(imageUri.getPath()));

            // Continues only when the media store returned or created a row for the exported file.
            if(imageUri != null) {
                // ATTACH_DATA with an image MIME type lists the apps that can use the image, such
                // as wallpaper setters. The read and write grants let the chosen app open the
                // media-store URI.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(imageUri, "image/*");
                intent.putExtra("mimeType", "image/*");

                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // NEW_TASK starts the chooser in its own task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();

                try {
                    // If nothing handles ATTACH_DATA, WallpaperHelper's fallback is shown. Without a
                    // fallback, the wallpaper is set straight from the asset, as
                    // setWallpaperFromAsset does.
                    startActivity(chooser);
                } catch(ActivityNotFoundException e) {
                    if(WallpaperHelper.hasFallbackHandler()) {
                        WallpaperHelper.launchFallbackHandler(this);
					} else {
						try {
							if (assetPath != "") {
								try {
									// flag so the receiver reports success
									wallpaperPending = true;

									// This repeats the direct WallpaperManager path of
									// setWallpaperFromAsset, with the same pending flag, stream
									// closing and failure toast.
									InputStream imageStream = getResources().getAssets().open(assetPath);
									WallpaperManager manager = WallpaperManager.getInstance(Gallery29753_Content.this);
									try {
										manager.setStream(imageStream);
									} finally {
										imageStream.close();
									}

									getActivityTitleForAnalytics();
								} catch (IOException ioe) {
									wallpaperPending = false;
									Toast.makeText(Gallery29753_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						}catch (NullPointerException exception){
							// ignored
						}
					}
                }
            }
        }
    }
}
