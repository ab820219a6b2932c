/*
 * Implements DocumentFile over a java.io.File: most calls pass straight to the File, and the Uri
 * is a file Uri. Documents made by createFile and listFiles get this object as their parent.
 * delete clears a directory's contents before removing it, and renameTo swaps the held File so
 * later calls use the new path.
 */
package app.documentfile;

import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A document backed by a local {@link File}, as made by {@link DocumentFile#fromFile(File)}.
 */
class RawDocumentFile extends DocumentFile {
    /**
     * Not final: renameTo replaces it with the renamed file.
     */
    private File file;

    RawDocumentFile(DocumentFile parent, File file) {
        super(parent);
        this.file = file;
    }

    @Override
    public DocumentFile createFile(String mimeType, String displayName) {
        // A known MIME type adds its extension to the name.
        final String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (extension != null) {
            // For example "notes" with "application/pdf" becomes "notes.pdf"; a type the MIME map
            // does not know leaves the name as it is.
            displayName += "." + extension;
        }
        final File target = new File(file, displayName);
        try {
            target.createNewFile();
            return new RawDocumentFile(this, target);
        } catch (IOException e) {
            Log.w("DocumentFile", "Failed to createFile: " + e);
            // Null tells the caller that no file could be made.
            return null;
        }
    }

    @Override
    public boolean delete() {
        // For a plain file listFiles returns null, so only the delete below does anything.
        deleteContents(file);
        return file.delete();
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public Uri getUri() {
        return Uri.fromFile(file);
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public long lastModified() {
        return file.lastModified();
    }

    @Override
    public long length() {
        return file.length();
    }

    @Override
    public DocumentFile[] listFiles() {
        final ArrayList<DocumentFile> results = new ArrayList<DocumentFile>();
        final File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                results.add(new RawDocumentFile(this, f));
            }
        }
        // Empty when this is not a directory or its listing cannot be read.
        return results.toArray(new DocumentFile[results.size()]);
    }

    @Override
    public boolean renameTo(String displayName) {
        // The new name stays in the same parent directory.
        final File target = new File(file.getParentFile(), displayName);
        if (file.renameTo(target)) {
            file = target;
            return true;
        }
        return false;
    }

    /**
     * Deletes what a directory holds, depth first, so that the directory itself can go.
     */
    private static boolean deleteContents(File dir) {
        File[] files = dir.listFiles();
        boolean success = true;
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // The &= keeps any earlier failure; a subdirectory is emptied before its own
                    // delete is tried below.
                    success &= deleteContents(f);
                }
                if (!f.delete()) {
                    Log.w("DocumentFile", "Failed to delete " + f);
                    success = false;
                }
            }
        }
        return success;
    }
}
