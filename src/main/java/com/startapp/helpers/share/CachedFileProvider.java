/*
 * Serves files from the app's cache directory to other apps through content URIs, always opened
 * read-only. onCreate registers one URI pattern under the authority "<package>.provider" as code
 * 1, and openFile and getType act only on URIs that match it, while query resolves any URI it is
 * given. Both openFile and query build the file path from the URI's last segment and pass it
 * through isInCacheDir, which refuses names that resolve outside the cache directory. Insert,
 * update and delete change nothing and return null or 0.
 */
package com.startapp.helpers.share;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CachedFileProvider extends ContentProvider {

    private final static String CLASS_NAME = "CachedFileProvider";

    private UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(getContext().getPackageName() + ".provider", "*", 1);
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = uriMatcher.match(uri);
        switch (match) {
            case 1:
                // The segment is joined to the cache path as given, so a name like
                // "../files/a.png" would point outside the cache directory; the isInCacheDir check
                // below is what turns that into a FileNotFoundException.
                String filePath = getContext().getCacheDir() + File.separator + uri.getLastPathSegment();
                File picture = new File(filePath);
                if (!isInCacheDir(picture)) {
                    Log.v(CachedFileProvider.CLASS_NAME + " - openFile", "Unsupported uri: '" + uri + "'.");
                    throw new FileNotFoundException("Unsupported uri: " + uri.toString());
                }
                // The requested mode is ignored, so callers get a read-only descriptor even when
                // they ask for "w" or "rw".
                return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
            case UriMatcher.NO_MATCH:
            default:
                Log.v(CachedFileProvider.CLASS_NAME + " - openFile", "Unsupported uri: '" + uri + "'.");
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        }
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments as well as symbolic links. The
     * base has a separator appended, so with a cache path of /data/x/cache a file
     * /data/x/cache2/a.png fails the prefix test, and so does the cache directory itself. Any
     * IOException while resolving counts as outside.
     */
    private boolean isInCacheDir(File file) {
        try {
            String base = getContext().getCacheDir().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Any matched URI reports image/png whatever the file's extension, and unmatched URIs
        // report null.
        int match = uriMatcher.match(uri);
        switch (match) {
            case 1:
                return "image/png";
            case UriMatcher.NO_MATCH:
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // A null projection falls back to four columns: display name, size, _ID and MIME type.
        if (projection == null) {
            projection = new String[]{
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.MIME_TYPE
            };
        }

        // One timestamp is taken so that all three date columns in the row carry the same value.
        Long currentTime = System.currentTimeMillis();
        MatrixCursor cursor = new MatrixCursor(projection);
        String filePath = getContext().getCacheDir() + File.separator + uri.getLastPathSegment();
        File picture = new File(filePath);
        // A rejected path yields a cursor with the requested columns but no rows, rather than
        // null.
        if (!isInCacheDir(picture)) {
            return cursor;
        }

        Object[] row = new Object[projection.length];
        // Column names are matched case-insensitively; any column not listed here stays null in
        // the row. For example, the projection {"title", "_size"} gives {null, file length}.
        for (int i = 0; i < projection.length; i++) {
            if (projection[i].compareToIgnoreCase(MediaStore.Images.Media.DISPLAY_NAME) == 0) {
                row[i] = uri.getLastPathSegment();
            } else if (projection[i].compareToIgnoreCase(MediaStore.Images.Media.SIZE) == 0) {
                row[i] = picture.length();
            } else if (projection[i].compareToIgnoreCase(MediaStore.Images.Media.DATA) == 0) {
                // The DATA column holds the File object itself rather than a path string.
                row[i] = picture;
            } else if (projection[i].compareToIgnoreCase(MediaStore.Images.Media.MIME_TYPE) == 0) {
                row[i] = "image/png";
            } else if (projection[i].compareToIgnoreCase(MediaStore.Images.Media.DATE_ADDED) == 0) {
                row[i] = currentTime;
            } else if (projection[i].compareToIgnoreCase(MediaStore.Images.Media.DATE_MODIFIED) == 0) {
                row[i] = currentTime;
            } else if (projection[i].compareToIgnoreCase(MediaStore.Images.Media.DATE_TAKEN) == 0) {
                row[i] = currentTime;
            } else if (projection[i].compareToIgnoreCase(MediaStore.Images.Media._ID) == 0) {
                // Every row has _ID 0, since the cursor only ever holds one row.
                row[i] = 0;
            } else if (projection[i].compareToIgnoreCase(MediaStore.Images.Media.ORIENTATION) == 0) {
                row[i] = 0;
            }
        }

        cursor.addRow(row);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

}
