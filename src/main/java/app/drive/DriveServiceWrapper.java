/*
 * Each public Task method sends one blocking Drive request and reports either the result or the
 * IOException through postFailure. Callers should run listFiles first: until it succeeds, isReady
 * is false and the lookups find nothing. Uploads that create a file need folder, set by
 * createFolder or setFolder. Successful creates and updates patch the cache directly. deleteFile
 * removes its entry before sending the request, and a later listFiles replaces the whole cache.
 */
package app.drive;

import app.documentfile.DocumentFile;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import filebrowser.BackupManager;
import filebrowser.RefreshListener;

import com.google.api.client.http.InputStreamContent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each Drive call runs on its own single-thread executor, shut down once the call is queued, and
 * completes its Task on the main thread. fileList is the local cache behind the find, has and
 * replace lookups, and listFiles fills it.
 */
public class DriveServiceWrapper {
	/**
	 * Parent for newly created uploads. It stays null until createFolder succeeds or setFolder is
	 * called.
	 */
	private File folder;
	/**
	 * Becomes true after the first successful listFiles and is never reset.
	 */
	private boolean ready = false;
	/**
	 * A fresh FileList has null files, which is why every lookup checks for null.
	 */
	private FileList fileList = new FileList();
	/**
	 * Single listener; a later setCallback replaces the earlier one.
	 */
	private RefreshListener callback;
   private final Drive drive;
    public DriveServiceWrapper(Drive drive) {
        this.drive = drive;
    }

    /**
     * Creates the folder in the Drive root and stores it in folder. After an IOException, folder
     * keeps its earlier value and the task fails.
     */
    public Task createFolder() {
        TaskCompletionSource completionSource = new TaskCompletionSource();
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File folderMetadata = new File();
                // The folder MIME type makes Drive create a folder rather than an ordinary file.
                folderMetadata.setName("CBSW");
                folderMetadata.setMimeType("application/vnd.google-apps.folder");
                try {
                    // Every request uses the same field list, so cached entries and returned files
                    // carry the same metadata.
                    folder = drive.files().create(folderMetadata)
                            .setFields("id,name,mimeType,ownedByMe,permissions,parents,shared")
                            .execute();
                } catch (IOException e) { postFailure(completionSource, e); return; }
				// Captures folder's value now, so the posted result is the file this call created.
				final File finalResult = folder;
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                    completionSource.setResult(finalResult);
                }, 10);
            }
        });
        // shutdown lets the already queued request finish, after which the worker thread ends.
        executor.shutdown();
        return completionSource.getTask();
    }

    public Task deleteFile(final String fileId) {
        TaskCompletionSource completionSource = new TaskCompletionSource();
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Removes the first cached entry with this id. The loop breaks at once, since
                // iterating on after a removal would throw ConcurrentModificationException.
                List<File> files = fileList.getFiles();
                for (File f : files) {
                    if (f.getId().equals(fileId)) {
                        files.remove(f);
                        break;
                    }
                }
                // Drive's delete yields Void, so a successful task's result is null.
                Void result = null;
                try {
                    result = drive.files().delete(fileId).execute();
                } catch (IOException e) { postFailure(completionSource, e); return; }
                final Void finalResult = result;
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                    completionSource.setResult(finalResult);
                }, 10);
            }
        });
        executor.shutdown();
        return completionSource.getTask();
    }

    public Task downloadFile(final File driveFile, final boolean toCache, final Context context) {
        TaskCompletionSource completionSource = new TaskCompletionSource();
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DocumentFile docFile = null;
                try {
                    // With toCache, the cache copy is written. Names ending in cbw get a backup
                    // created if missing. Any other name is found or created too.
                    if (toCache) {
                        docFile = DocumentFile.fromFile(BackupManager.getInstance().getCacheFile(driveFile.getName()));
                    } else if (driveFile.getName().endsWith("cbw")) {
                        docFile = BackupManager.getInstance().getOrCreateBackup(driveFile.getName());
                    } else {
						docFile = BackupManager.getInstance().findBackup(driveFile.getName());
					}
                    // The download is read whole before the target is opened, so a failed one leaves
                    // the target as it was. "wt" truncates the target, so a shorter download leaves
                    // no stale bytes at the end.
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    // The whole file is held in memory, so its size is bounded by the heap.
                    drive.files().get(driveFile.getId()).executeMediaAndDownloadTo(content);
                    OutputStream os = context.getContentResolver().openOutputStream(docFile.getUri(), "wt");
                    OutputStream out = new BufferedOutputStream(os);
                    content.writeTo(out);
                    // Closing the buffered stream flushes its bytes into os before os is closed.
                    out.close();
                    os.close();
                } catch (IOException e) { postFailure(completionSource, e); return; }
				final DocumentFile finalResult = docFile;
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                    completionSource.setResult(finalResult);
                }, 10);
            }
        });
        executor.shutdown();
        return completionSource.getTask();
    }

    /**
     * Linear, case-sensitive scan of the cached listing. Returns false while nothing has been
     * listed.
     */
    public boolean hasFileNamed(String name) {
        List<File> files = fileList.getFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().equals(name))
                    return true;
            }
        }
        return false;
    }

    public boolean isReady() {
        return ready;
    }

    public File getFolder() {
        return folder;
    }

    /**
     * Returns the first cached entry with this id, or null when there is none or no listing yet.
     */
    public File findFileById(String id) {
        List<File> files = fileList.getFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getId().equals(id))
                    return f;
            }
        }
        return null;
    }

    /**
     * When names repeat, the entry that appears earliest in the listing wins.
     */
    public File findFileByName(String name) {
        List<File> files = fileList.getFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().equals(name))
                    return f;
            }
        }
        return null;
    }

    /**
     * Returns the live cache object, not a copy. Each listFiles assigns a new object, so a held
     * reference stops tracking later listings.
     */
    public FileList getFileList() {
        return fileList;
    }

    public void notifyCallback() {
        if (callback != null)
            callback.onRefresh();
    }

    /**
     * The query keeps only non-trashed folders, XML, PDF and plain-text files in the user's Drive
     * space. The result replaces the cache wholesale.
     */
    public Task listFiles() {
        TaskCompletionSource completionSource = new TaskCompletionSource();
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fileList = drive.files().list()
                            .setFields("files(id,name,mimeType,ownedByMe,permissions,parents,shared)")
                            .setQ("trashed=false and (mimeType='application/vnd.google-apps.folder' or mimeType='text/xml' or mimeType='application/pdf' or mimeType='text/plain')")
                            .setSpaces("drive")
                            .execute();
                } catch (IOException e) { postFailure(completionSource, e); return; }
                // Set only after a successful listing, so it marks a filled list.
                ready = true;
				final FileList finalResult = fileList;
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                    completionSource.setResult(finalResult);
                }, 10);
            }
        });
        executor.shutdown();
        return completionSource.getTask();
    }

    /**
     * Swaps in new metadata at the same position, matched by id. Nothing changes when the id isn't
     * cached or no listing exists.
     */
    public void replaceFile(File file) {
        List<File> files = fileList.getFiles();
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).getId().equals(file.getId())) {
                    files.set(i, file);
                    break;
                }
            }
        }
    }

    /**
     * Fails the task on the main looper, as the results are posted, so that the callers' failure
     * listeners run.
     */
    private static void postFailure(TaskCompletionSource completionSource, Exception e) {
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
            completionSource.setException(e);
        }, 10);
    }

    /**
     * Sets the parent for new uploads without any Drive request.
     */
    public void setFolder(File folderFile) {
        folder = folderFile;
    }

    public void setCallback(RefreshListener listener) {
        this.callback = listener;
    }

    /**
     * A null driveFile creates a new file inside folder, so folder must be set first, else the task
     * fails. Otherwise the existing file's content and metadata are updated in place.
     */
    public Task uploadFile(final DocumentFile docFile, final File driveFile, final Context context) {
        TaskCompletionSource completionSource = new TaskCompletionSource();
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File resultFile = null;
                try {
                    String name = docFile.getName();
                    File metadata = new File();
                    metadata.setName(name);
                    if (driveFile == null && folder == null)
                        throw new IOException("The app folder is not known yet");
                    if (driveFile == null)
                        metadata.setParents(Collections.singletonList(folder.getId()));
                    // The MIME type comes from the case-sensitive suffix: "a.txt" gets text/plain,
                    // "b.cbw" gets text/xml, and "c.PDF" or "d.bin" gets application/octet-stream.
                    // That last type matches none of listFiles' query, so such files drop out of
                    // the next listing.
                    String mimeType = "application/octet-stream";
                    if (name.endsWith(".txt"))
						mimeType = "text/plain";
                    else if (name.endsWith(".pdf"))
						mimeType = "application/pdf";
                    else if (name.endsWith(".cbw"))
						mimeType = "text/xml";
                    metadata.setMimeType(mimeType);
                    InputStreamContent upload = new InputStreamContent(mimeType, context.getContentResolver().openInputStream(docFile.getUri()));
                    if (driveFile == null) {
                        resultFile = drive.files().create(metadata, upload)
                                .setFields("id,name,mimeType,ownedByMe,permissions,parents,shared")
                                .execute();
                        // With no listing yet, the cache has no list, so one is created before the
                        // new file is appended.
                        if (fileList.getFiles() == null)
                            fileList.setFiles(new ArrayList<File>());
                        fileList.getFiles().add(resultFile);
                    } else {
                        resultFile = drive.files().update(driveFile.getId(), metadata, upload)
                                .setFields("id,name,mimeType,ownedByMe,permissions,parents,shared")
                                .execute();
                        replaceFile(resultFile);
                    }
                    // The cached entry is this same object, so the sent name and type also land in
                    // the cache.
                    resultFile.setMimeType(mimeType);
                    resultFile.setName(name);
                } catch (IOException e) { postFailure(completionSource, e); return; }
				final File finalResult = resultFile;
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                    completionSource.setResult(finalResult);
                }, 10);
            }
        });
        executor.shutdown();
        return completionSource.getTask();
    }
}
