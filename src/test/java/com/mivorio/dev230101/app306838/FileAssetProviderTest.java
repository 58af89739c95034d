/*
 * Robolectric tests of the app's asset provider through ContentResolver. They check streamed
 * bytes, the MIME type, the FileNotFoundException text for a missing asset, and the columns query
 * returns. Expected bytes come from TestSupport reading the same asset directly.
 */
package com.mivorio.dev230101.app306838;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    /**
     * The authority must match the provider declared in the manifest, or the resolver finds no
     * provider.
     */
    private static final String BASE = "content://com.mivorio.dev230101.app306838.provider.FileAssetProvider/";
    private static final String PHOTO = "Gallery29753/gallery_0/photo_02.jpg";

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void servesTheAssetWithItsType() throws Exception {
        Uri uri = Uri.parse(BASE + PHOTO);
        byte[] asset = TestSupport.asset(RuntimeEnvironment.getApplication(), PHOTO);
        // Both the plain stream and the typed descriptor must return exactly the asset's bytes.
        assertArrayEquals(asset, TestSupport.read(resolver.openInputStream(uri)));
        assertArrayEquals(asset, TestSupport.read(
                resolver.openTypedAssetFileDescriptor(uri, "image/*", null).createInputStream()));
        // The type follows the .jpg extension.
        assertEquals("image/jpeg", resolver.getType(uri));
    }

    @Test
    public void aMissingAssetEndsInFileNotFoundWithTheMessage() throws Exception {
        Uri missing = Uri.parse(BASE + "Gallery29753/gallery_0/none.jpg");
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // Each open path reports the full missing URI in the same message.
            assertEquals("Unable to open " + missing, e.getMessage());
        }
        try {
            resolver.openTypedAssetFileDescriptor(missing, "image/*", null);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open " + missing, e.getMessage());
        }
    }

    @Test
    public void queryGivesNameSizeTypeAndDataAndLeavesOutAnUnknownSize() throws Exception {
        try (Cursor cursor = resolver.query(Uri.parse(BASE + PHOTO), null, null, null, null)) {
            // With a known size the cursor has four columns: name, size, type, then a data column
            // that holds only the file name.
            assertArrayEquals(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA}, cursor.getColumnNames());
            cursor.moveToFirst();
            assertEquals("photo_02.jpg", cursor.getString(0));
            assertEquals(TestSupport.asset(RuntimeEnvironment.getApplication(), PHOTO).length, cursor.getLong(1));
            assertEquals("image/jpeg", cursor.getString(2));
            assertEquals("photo_02.jpg", cursor.getString(3));
        }
        try (Cursor cursor = resolver.query(Uri.parse(BASE + "none.jpg"), null, null, null, null)) {
            // When the asset cannot be sized, the size column is left out rather than given an
            // empty value, so the type moves to index 1.
            assertArrayEquals(new String[]{OpenableColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA}, cursor.getColumnNames());
            cursor.moveToFirst();
            assertEquals("image/jpeg", cursor.getString(1));
        }
    }
}
