/*
 * A content provider that serves the app's bundled assets, using the URI path without its leading
 * slash as the asset path. openAssetFile and openTypedAssetFile open the asset as a descriptor.
 * query reports the asset's name, size and a fixed JPEG type in a one-row cursor. The asset
 * manager is set once in onCreate and read by the open and query methods, so they depend on
 * onCreate having run first.
 */
package com.mivorio.dev230101.app306838;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    private AssetManager assets;

    /**
     * Formats a string resource with the URI, using the application singleton rather than this
     * provider's context.
     */
    private static String errorMessage(final Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @SuppressWarnings("UnusedDeclaration")
    public FileAssetProvider() {
    }

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri u, final String mode) {
        // Gives no ParcelFileDescriptor; asset data is only returned by the asset-file methods.
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(final Uri u, final String mode) throws FileNotFoundException {
        // For example, the path /img/a.jpg becomes the asset path img/a.jpg.
        final String assetPath = u.getPath().substring(1);
        if (assetPath != null) {
            try {
                // Any IOException from openFd, such as for a missing asset, leads to the
                // FileNotFoundException below.
                return assets.openFd(assetPath);
            } catch (final IOException ignore) {
            }
        }
        throw new FileNotFoundException(errorMessage(u));
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(final Uri u, final String mimeTypeFilter, final Bundle opts) throws FileNotFoundException {
        // Same lookup as openAssetFile; the mime filter and the options are not used.
        final String assetPath = u.getPath().substring(1);
        if (assetPath != null) {
            try {
                return assets.openFd(assetPath);
            } catch (final IOException ignore) {
            }
        }
        throw new FileNotFoundException(errorMessage(u));
    }

    @Override
    public String getType(final Uri u) {
        // Every URI reports JPEG, the same type that query writes.
        return "image/jpeg";
    }

    @Override
    @SuppressWarnings({"ConstantConditions", "resource"})
    public Cursor query(final Uri u, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        final String assetPath = u.getPath().substring(1);
        // The size stays zero when the asset can't be opened or is empty, and then the SIZE column
        // is left out.
        long fileSize = 0;
        if (assetPath != null) {
            try {
                final AssetFileDescriptor afd = assets.openFd(assetPath);
                if (afd != null) {
                    fileSize = afd.getLength();
                    try {
                        // Only the length is needed, so the descriptor is closed at once.
                        afd.close();
                    } catch (final IOException ignore) {
                    }
                }
            } catch (final IOException ignore) {
            }
        }
        final MatrixCursor matrixCursor;
        // For example, a 2048-byte asset a.jpg gives the row (a.jpg, 2048, image/jpeg, a.jpg).
        if (fileSize == 0) {
            matrixCursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA});
        } else {
            matrixCursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA});
        }
        // The asset manager gives no file name or mime type: the last path segment
        // stands in for the name and data, and the mime type is fixed.
        if (fileSize == 0) {
            matrixCursor.addRow(new Object[]{u.getLastPathSegment(), "image/jpeg", u.getLastPathSegment()});
        } else {
            matrixCursor.addRow(new Object[]{u.getLastPathSegment(), fileSize, "image/jpeg", u.getLastPathSegment()});
        }
        return matrixCursor;
    }

    @Override
    public Uri insert(final Uri u, final ContentValues cv) {
        return null;
    }

    @Override
    public int delete(final Uri u, final String s, final String[] as) {
        return 0;
    }

    @Override
    public int update(final Uri u, final ContentValues cv, final String s, final String[] as) {
        return 0;
    }

}
