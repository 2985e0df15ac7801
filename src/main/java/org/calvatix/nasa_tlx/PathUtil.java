/*
 * Resolves a content or file Uri to a filesystem path string. External storage documents are
 * mapped straight to a path under the storage root. Downloads and media documents are rewritten
 * into a content Uri, with an _id filter for media, and the generic content branch then queries
 * that Uri for the DATA column. File Uris return their own path, and any other scheme, or a query
 * that fails or finds no row, yields null.
 */
package org.calvatix.nasa_tlx;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.net.URISyntaxException;

public class PathUtil {

    /**
     * Method for return file path of Gallery image/ Document / Video / Audio
     *
     * @return path of the selected file, or null if it cannot be resolved
     */
    public static String getPath(final Context context, final Uri uri) throws URISyntaxException {

        // check here to KITKAT or new version
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        // These stay null unless the media branch sets them, so other content Uris are queried
        // without a filter.
        String selection = null;
        String[] selectionArgs = null;
        // Starts as the given Uri and is replaced by the downloads or media branch, so the scheme
        // check below applies to the rewritten Uri.
        Uri uriContents = uri;
        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // The document id has the form volume:relative path; e.g.
                // primary:Download/tasks.txt maps to the external storage directory plus
                // /Download/tasks.txt.
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                // Any volume other than primary maps to /storage/<volume>/<path>.
                return "/storage/" + type + "/" + split[1];
            }
            // DownloadsProvider
            else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // The downloads document id is parsed as a number and appended to the public
                // downloads Uri, which is then queried like any other content Uri.
                uriContents = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            // MediaProvider
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    uriContents = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uriContents = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uriContents = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // The id after the colon selects one row of the chosen media table; a type other
                // than image, video or audio leaves uriContents as the document Uri, still with
                // this filter.
                selection = "_id=?";
                selectionArgs = new String[] {split[1]};
            }
        } // MediaStore (and general)
        if ("content".equalsIgnoreCase(uriContents.getScheme())) {
            final String[] filePathColumn = {MediaStore.MediaColumns.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uriContents, filePathColumn, selection, selectionArgs, null);
                // Only the first row is read, and an empty result falls through to the final null.
                final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(columnIndex);
                }
            }
            // Query failed; fall through and return null
            catch (Exception e) {
            } finally {
                if (cursor != null) cursor.close();
            }
        } // File
        else if ("file".equalsIgnoreCase(uriContents.getScheme())) {
            return uriContents.getPath();
        }
        return null;
    }
    // Methods for finding out what file content provider to use based on URI path.
    public static boolean isExternalStorageDocument(Uri uri) {
        // Provider detection compares only the Uri authority with the system document provider
        // names.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
