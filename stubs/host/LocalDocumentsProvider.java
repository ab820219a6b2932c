// Replacement for the host's storage behind the system folder picker: a documents provider over one
// local folder. The start and the tests register it in Robolectric (the host here) and hand its tree
// URI to the app as the picker's result. Document ids are "root" for the folder and "root/" plus the
// path relative to it for what it holds.
package host;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the files under the static folder as one documents-provider root: queries build
 * MatrixCursor rows from file metadata, while open, create, rename and delete act directly on the
 * file system. Ids map to files by stripping the five-character "root/" prefix. The folder field
 * must be set before any call, since every id, row and root title is resolved against it.
 */
public class LocalDocumentsProvider extends DocumentsProvider {
    public static final String AUTHORITY = "host.documents";
    public static File folder;

    private static final String[] ROOT_COLUMNS = {Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID,
            Root.COLUMN_TITLE, Root.COLUMN_FLAGS};
    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED,
            Document.COLUMN_SIZE, Document.COLUMN_FLAGS};

    @Override
    public boolean onCreate() {
        return true;
    }

    private static File toFile(String documentId) {
        return documentId.equals("root") ? folder : new File(folder, documentId.substring(5));
    }

    private static String toId(File file) {
        return file.equals(folder) ? "root" : "root/" + folder.toPath().relativize(file.toPath());
    }

    private static MatrixCursor cursor(String[] projection) {
        return new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
    }

    private static void addRow(MatrixCursor cursor, File file) {
        int flags = Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_RENAME
                | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : 0);
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, toId(file)).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified()).add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_FLAGS, flags);
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : ROOT_COLUMNS);
        cursor.newRow().add("local").add("root").add(folder.getName()).add(Root.FLAG_SUPPORTS_CREATE);
        return cursor;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        File file = toFile(documentId);
        if (!file.exists()) throw new FileNotFoundException(documentId);
        MatrixCursor cursor = cursor(projection);
        addRow(cursor, file);
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        MatrixCursor cursor = cursor(projection);
        File[] children = toFile(parentDocumentId).listFiles();
        if (children != null) {
            for (File child : children) addRow(cursor, child);
        }
        return cursor;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(parentDocumentId + "/");
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        return ParcelFileDescriptor.open(toFile(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        File parent = toFile(parentDocumentId);
        File file = new File(parent, displayName);
        // Like the system's providers, a taken name gets a counter: "name (1)".
        for (int i = 1; file.exists(); i++) {
            int dot = displayName.lastIndexOf('.');
            file = new File(parent, dot > 0 ? displayName.substring(0, dot) + " (" + i + ")" + displayName.substring(dot)
                    : displayName + " (" + i + ")");
        }
        try {
            if (Document.MIME_TYPE_DIR.equals(mimeType) ? !file.mkdir() : !file.createNewFile()) {
                throw new FileNotFoundException(displayName);
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return toId(file);
    }

    @Override
    public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        File file = toFile(documentId);
        File renamed = new File(file.getParentFile(), displayName);
        if (!file.renameTo(renamed)) throw new FileNotFoundException(documentId);
        return toId(renamed);
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        if (!toFile(documentId).delete()) throw new FileNotFoundException(documentId);
    }
}
