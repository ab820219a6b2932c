/*
 * Reads single metadata columns of a document through the ContentResolver of the given context.
 * Each helper queries the document Uri for one column and takes the first row. It returns the
 * provider's value, or a default when there is no row, the value is null or the query throws. The
 * cursor is closed in a finally block on every path.
 */
package app.documentfile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

/**
 * Reads one column of a document through its provider. A failed query gives the default value.
 */
class DocumentUtils {
    /**
     * Private constructor: the class holds only static helpers.
     */
    private DocumentUtils() {
    }

    static boolean exists(Context context, Uri self) {
        final ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(self, new String[]{
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
            // True when the document id query returns at least one row; a null cursor makes
            // getCount throw, and the catch turns that into false.
            return c.getCount() > 0;
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
            return false;
        } finally {
            closeQuietly(c);
        }
    }

    static String getName(Context context, Uri self) {
        // Null when the name is missing or the query fails.
        return queryForString(context, self, DocumentsContract.Document.COLUMN_DISPLAY_NAME, null);
    }

    static boolean isDirectory(Context context, Uri self) {
        // Calling equals on the constant means a null MIME type gives false instead of throwing,
        // so any failure reads as not a directory.
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(
                queryForString(context, self, DocumentsContract.Document.COLUMN_MIME_TYPE, null));
    }

    static long lastModified(Context context, Uri self) {
        // A missing value and a failed query both give 0, so 0 cannot be told apart from a real
        // timestamp of 0.
        return queryForLong(context, self, DocumentsContract.Document.COLUMN_LAST_MODIFIED, 0);
    }

    static long length(Context context, Uri self) {
        return queryForLong(context, self, DocumentsContract.Document.COLUMN_SIZE, 0);
    }

    private static String queryForString(Context context, Uri self, String column,
            String defaultValue) {
        final ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(self, new String[]{column}, null, null, null);
            // moveToFirst is false when there are no rows, and isNull keeps a null column from
            // reaching getString.
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
            return defaultValue;
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
            return defaultValue;
        } finally {
            closeQuietly(c);
        }
    }

    private static long queryForLong(Context context, Uri self, String column,
            long defaultValue) {
        final ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(self, new String[]{column}, null, null, null);
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getLong(0);
            }
            return defaultValue;
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
            return defaultValue;
        } finally {
            closeQuietly(c);
        }
    }

    /**
     * The cursor is still null when the query threw before returning one.
     */
    private static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
