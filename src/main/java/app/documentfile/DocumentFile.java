package app.documentfile;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;

/**
 * Representation of a document backed either by a document tree {@link Uri}
 * or by a local {@link File}.
 */
public abstract class DocumentFile {
    /**
     * Null for documents made by the static factories; documents created from another document get
     * that document as parent.
     */
    private final DocumentFile parent;
    DocumentFile(DocumentFile parent) {
        this.parent = parent;
    }

    /**
     * Create a new document representing the given local {@link File}.
     */
    public static DocumentFile fromFile(File file) {
        // A document made directly from a File is a top level document, so it has no parent.
        return new RawDocumentFile(null, file);
    }

    /**
     * Create a new document representing the tree document identified by the
     * given {@link Uri}.
     *
     * @see DocumentsContract#buildDocumentUriUsingTree(Uri, String)
     */
    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        // The tree Uri only names the granted tree. Rebuilding it with the tree's own document id
        // gives a document Uri for the tree's root, which the document operations take.
        return new TreeDocumentFile(null, context, DocumentsContract
                .buildDocumentUriUsingTree(treeUri,
                        DocumentsContract.getTreeDocumentId(treeUri)));
    }

    /**
     * Return the direct child of this directory with the given display name,
     * or {@code null} if there is no such child.
     */
    public DocumentFile findFile(String displayName) {
        // Linear scan of listFiles(), where each getName() may need a provider query, so the cost
        // grows with the number of children. displayName must not be null because equals is called
        // on it. If names repeat, the first match wins.
        for (DocumentFile doc : listFiles()) {
            if (displayName.equals(doc.getName())) {
                return doc;
            }
        }
        return null;
    }

    /**
     * Create a new document as a direct child of this directory.
     *
     * @param mimeType the MIME type of the new document.
     * @param displayName the display name of the new document.
     * @return the created child document, or {@code null} if it could not be
     *            created.
     */
    public abstract DocumentFile createFile(String mimeType, String displayName);

    /**
     * Delete this document.
     *
     * @return true if this file was deleted, otherwise false.
     */
    public abstract boolean delete();

    /**
     * @return true if this document exists.
     */
    public abstract boolean exists();

    /**
     * Return the display name of this document.
     *
     * @return the display name of this document.
     */
    public abstract String getName();

    /**
     * @return the underlying {@link Uri} representing this file.
     */
    public abstract Uri getUri();

    /**
     * @return If this document represents a directory.
     */
    public abstract boolean isDirectory();

    /**
     * @return the last modified time of the document.
     */
    public abstract long lastModified();

    /**
     * @return the size of the document, in bytes.
     */
    public abstract long length();

    /**
     * Return a list of the documents under this directory.
     *
     * @return the list of the documents.
     */
    public abstract DocumentFile[] listFiles();

    /**
     * Rename this document with a new display name.
     *
     * @param displayName the new display name of this document.
     * @return true if this document was renamed successfully. The underlying
     *            {@link Uri} may be changed as a result of renaming; use
     *            {@link #getUri()} to retrieve the new one.
     */
    public abstract boolean renameTo(String displayName);
}
