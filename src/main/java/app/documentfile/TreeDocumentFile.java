/*
 * Implements DocumentFile for a document URI inside a Storage Access Framework tree, using the
 * context's ContentResolver. Metadata reads go to DocumentUtils, while create, delete, rename and
 * list call DocumentsContract directly. These turn any exception into null, false or an empty
 * array. Created and listed children get this object as parent and share its context. The uri
 * field changes when renameTo succeeds.
 */
package app.documentfile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

import java.util.ArrayList;

class TreeDocumentFile extends DocumentFile {
    private Context context;
    private Uri uri;

    TreeDocumentFile(DocumentFile parent, Context context, Uri uri) {
        super(parent);
        this.context = context;
        this.uri = uri;
    }

    /**
     * Null is skipped, as when a query failed before the cursor was set. Runtime exceptions are
     * rethrown; checked exceptions from close are dropped.
     */
    private static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
            }
        }

    }

    /**
     * Returns null both when the provider refuses and when the call throws, so callers cannot tell
     * the two apart.
     */
    private static Uri createDocument(Context context, Uri uri, String mimeType, String displayName) {
        Uri result = null;

        try {
            result = DocumentsContract.createDocument(context.getContentResolver(), uri, mimeType, displayName);
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public DocumentFile createFile(String mimeType, String displayName) {
        Uri result = createDocument(context, uri, mimeType, displayName);
        return result != null ? new TreeDocumentFile(this, context, result) : null;
    }

    @Override
    public boolean delete() {
        boolean result = false;

        try {
            // Any exception is reported as false, the same as a refused delete.
            result = DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public boolean exists() {
        return DocumentUtils.exists(context, uri);
    }

    @Override
    public String getName() {
        return DocumentUtils.getName(context, uri);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public boolean isDirectory() {
        return DocumentUtils.isDirectory(context, uri);
    }

    @Override
    public long lastModified() {
        return DocumentUtils.lastModified(context, uri);
    }

    @Override
    public long length() {
        return DocumentUtils.length(context, uri);
    }

    @Override
    public DocumentFile[] listFiles() {
        ContentResolver resolver = context.getContentResolver();
        // The child listing URI is built from this document's own id within the same tree grant.
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri,
                DocumentsContract.getDocumentId(uri));
        ArrayList<Uri> results = new ArrayList<Uri>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(childrenUri, new String[]{
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID
            }, null, null, null);
            // A null cursor throws here, and the catch logs it, so the caller gets an empty array
            // instead of an exception.
            while (cursor.moveToNext()) {
                final String documentId = cursor.getString(0);
                final Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(uri,
                        documentId);
                results.add(documentUri);
            }
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
        } finally {
            closeQuietly(cursor);
        }
        // Rows read before a failure are kept, so a query that fails partway returns a partial
        // list.
        Uri[] result = results.toArray(new Uri[results.size()]);
        DocumentFile[] resultFiles = new DocumentFile[result.length];
        for (int i = 0; i < result.length; i++) {
            resultFiles[i] = new TreeDocumentFile(this, context, result[i]);
        }
        return resultFiles;
    }

    @Override
    public boolean renameTo(String displayName) {
        try {
            Uri result = DocumentsContract.renameDocument(context.getContentResolver(), uri,
                    displayName);
            if (result != null) {
                // The provider may give the renamed document a new URI, so later calls on this
                // object use the returned one.
                uri = result;
                return true;
            }
        } catch (Exception ex) {
            // do nothing
        }
        return false;
    }
}
