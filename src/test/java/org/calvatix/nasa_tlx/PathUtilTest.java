/*
 * Checks how PathUtil.getPath turns the URIs handed back by file pickers into file paths. File
 * URIs give their decoded path, content URIs give the _data column that a registered provider
 * returns, and external-storage document URIs give a path built from their document id. Unknown
 * providers and other schemes give null.
 */
package org.calvatix.nasa_tlx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The URI kinds that the file pickers hand back. */
@RunWith(RobolectricTestRunner.class)
public class PathUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A content provider that knows one file path. */
    public static class Files extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Static so that the test can reach the cursor after PathUtil has used it and check that
         * it was closed. Each query replaces it.
         */
        static MatrixCursor last;
        /**
         * Ignores the URI and every query argument and returns one row whose _data column holds a
         * fixed path, which is the path PathUtil must return.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            last = new MatrixCursor(new String[] {"_data"});
            last.addRow(new Object[] {"/sdcard/picked.txt"});
            return last;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void resolvesFileAndContentUris() throws Exception {
        // %20 is decoded, so the path keeps a real space.
        assertEquals("/sdcard/a b.txt", PathUtil.getPath(context, Uri.parse("file:///sdcard/a%20b.txt")));
        Robolectric.buildContentProvider(Files.class).create("files.test");
        assertEquals("/sdcard/picked.txt", PathUtil.getPath(context, Uri.parse("content://files.test/1")));
        assertTrue(Files.last.isClosed());
        // No provider answers for nobody.test, and http is neither a file nor a content URI, so
        // both give null rather than throwing.
        assertNull(PathUtil.getPath(context, Uri.parse("content://nobody.test/1")));
        assertNull(PathUtil.getPath(context, Uri.parse("http://example.org/a.txt")));
    }

    @Test
    public void resolvesExternalStorageDocuments() throws Exception {
        // The documents provider of external storage, as the system has it.
        ResolveInfo provider = new ResolveInfo();
        // A resolve info for DocumentsContract.PROVIDER_INTERFACE with this authority is what
        // makes the platform count its URIs as document URIs.
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = "com.android.externalstorage.documents";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        // The document id splits at the colon. primary maps to the external storage directory and
        // the rest is appended, giving that directory plus /Download/tasks.txt.
        Uri primary = DocumentsContract.buildDocumentUri(provider.providerInfo.authority, "primary:Download/tasks.txt");
        assertEquals(Environment.getExternalStorageDirectory() + "/Download/tasks.txt", PathUtil.getPath(context, primary));
        // Any other volume id goes under /storage, so ABCD-1234:a.txt gives
        // /storage/ABCD-1234/a.txt.
        Uri card = DocumentsContract.buildDocumentUri(provider.providerInfo.authority, "ABCD-1234:a.txt");
        assertEquals("/storage/ABCD-1234/a.txt", PathUtil.getPath(context, card));
    }
}
