/*
 * Keeps one shared instance that tracks ".cbw" backup documents in the folder named by the
 * settings save path, plus a private cache directory under the app's files directory.
 * init(Context) has to run before anything else, because both folder lookups go through the stored
 * context. loadBackupList (called by sortAndRefresh) and rebuildDownloads rescan the root folder
 * into the backups and downloads lists, then call the matching RefreshListener. getBackups,
 * getDownloads and the contains methods read those lists as they stood at the last scan.
 * saveToLocal and getCacheFile write into the cache directory, and getCacheFile prunes it once it
 * grows past a size threshold.
 */
package filebrowser;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import app.documentfile.DocumentFile;
import app.editor.SettingsManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BackupManager
{
    /**
     * Null until init(Context) runs; getCacheDirectory, getRootFolder and saveToLocal all
     * dereference it.
     */
    private Context context;
    /**
     * Only one listener per list: each setter replaces the previous one, and null turns the
     * notification off.
     */
    private RefreshListener backupListener;
    private RefreshListener downloadListener;
    /**
     * Created eagerly when the class loads, before any context exists.
     */
    private static BackupManager instance = new BackupManager();
    private final String backupFolderName = "Backup";
    /**
     * Compared by reference in isNotSelected and in CheckableListAdapter, so a different
     * DocumentFile object for the same document does not count as selected.
     */
    private DocumentFile selectedItem;
    /**
     * Both lists are returned as is by getBackups and getDownloads, so adapters built on them see
     * every clear, add and remove done here.
     */
    private final List backups = new ArrayList();
    private final List downloads = new ArrayList();
    /**
     * Null before startSession and after endSession.
     */
    private SelectionState session;
    private BackupManager()
    {
    }
    /**
     * Resolves filesDir/CBSW and creates it on first use; the result of mkdir is not checked, so a
     * failed create only shows up when files inside it are written.
     */
    private File getCacheDirectory()
    {
        File d = context.getFilesDir();
        File folder = new File(d, "CBSW");
        if (!folder.exists())
            folder.mkdir();
        return folder;
    }
    public static BackupManager getInstance()
    {
        return instance;
    }

    /**
     * Returns the same generic binary type for any name, so every file created through createFile
     * in this class gets that type.
     */
    private String getMimeType(String fileName)
    {
        return "application/octet-stream";
    }

    /**
     * Copies a ".cbw" document into the Backup folder under the same name, overwriting any
     * existing file. It returns false for other names, when length() is zero or less, or on
     * IOException.
     */
    public boolean saveToLocal(DocumentFile document)
    {
        if (!document.getName().endsWith(".cbw"))
            return false;
        File folder = new File(getCacheDirectory(), backupFolderName);
        File outputFile = new File(folder, document.getName());
        InputStream inputStream;
        try
        {
            // Checked before the output file is created, so an empty source leaves no new file in
            // the Backup folder.
            if (document.length() <= 0)
                return false;
            if (!outputFile.exists())
            {
                outputFile.createNewFile();
            }
            ContentResolver cr = context.getContentResolver();
            inputStream = cr.openInputStream(document.getUri());
            // Opened with append false, so an existing backup of the same name is truncated and
            // fully replaced; copyStream closes both streams.
            FileOutputStream outputStream = new FileOutputStream(outputFile, false);
            copyStream(inputStream, outputStream);
            return true;
        }
        catch (IOException e)
        {
        }
        return false;
    }

    public void sortAndRefresh()
    {
        // The list is rebuilt from the folder first, so entries inserted at the front by
        // getOrCreateBackup are sorted back into place here.
        loadBackupList();
        // Sorts descending by lastModified(): the largest value is first and becomes the
        // selection below.
        Collections.sort(backups, new Comparator<DocumentFile>() {
            @Override
            public int compare(DocumentFile o1, DocumentFile o2) {
                int c = 0;
                if (o1.lastModified() > o2.lastModified())
                {
                    c = -1;
                }
                else if (o1.lastModified() == o2.lastModified())
                {
                    c = 0;
                }
                else
                {
                    c = 1;
                }
                return c;
            }
        });
        // Selects the newest backup, or null when the folder holds none, before the listener
        // redraws.
        setSelectedItem(getFirstBackup());
        if (backupListener != null)
            backupListener.onRefresh();
    }

    /**
     * Clears first, so on a null listing backups ends up empty rather than stale. Names are
     * matched case-sensitively: "a.cbw" is kept, while "a.CBW" and "a.cbwf" are not.
     */
    private void loadBackupList()
    {
        backups.clear();
        DocumentFile dir = getRootFolder();
        DocumentFile[] files = dir.listFiles();
        if (files == null)
            return;
        for (DocumentFile f: files)
        {
            if (f == null)
                continue;
            String name = f.getName();
            if (name == null)
                continue;
            if (name.endsWith(".cbw"))
                backups.add(f);
        }
    }
    /**
     * Identity test: true for any object other than the one stored by setSelectedItem, including
     * another object for the same document.
     */
    public boolean isNotSelected(DocumentFile item)
    {
        return selectedItem != item;
    }
    public DocumentFile getSelectedItem()
    {
        return selectedItem;
    }

    /**
     * Builds a new list on every call and keeps nothing, so no listener is notified and later
     * scans do not change it.
     */
    public List listCbwfFiles()
    {
        List list = new ArrayList();
        DocumentFile dir = getRootFolder();
        DocumentFile[] files = dir.listFiles();
        if (files == null)
            return list;
        for (DocumentFile f: files)
        {
            if (f == null)
                continue;
            String name = f.getName();
            if (name == null)
                continue;
            if (name.endsWith(".cbwf"))
                list.add(f);
        }
        return list;
    }

    public void rebuildDownloads()
    {
        // The listener is called even when the listing is null, in which case downloads is left
        // empty.
        downloads.clear();
        DocumentFile dir = getRootFolder();
        DocumentFile[] files = dir.listFiles();
        if (files != null)
        {
            for (DocumentFile f: files)
            {
                if (f == null)
                    continue;
                String name = f.getName();
                if (name == null)
                    continue;
                // Downloads hold every non-".cbw" entry but directories, so ".cbwf" files are
                // included.
                if (f.isDirectory())
                    continue;
                if (name.endsWith(".cbw"))
                    continue;
                downloads.add(f);
            }
        }
        if (downloadListener != null)
            downloadListener.onRefresh();
    }
    /**
     * Copies in chunks of up to 1024 bytes until read signals the end with -1.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try
        {
            bis = new BufferedInputStream(input);
            bos = new BufferedOutputStream(output);
            int bytesRead;
            while ((bytesRead = bis.read(buffer)) > 0) {
                bos.write(buffer, 0, bytesRead);
            }
        }
        finally
        {
            // The buffered output is closed before the raw output, which flushes its pending bytes
            // into the stream; closing output first would lose or fail on the last partial buffer.
            // Both raw streams are closed here, so callers must not reuse them.
            if (bis != null)
                bis.close();
            if (bos != null)
                bos.close();
            if (input != null)
                input.close();
            if (output != null)
                output.close();
        }
    }


    /**
     * After sortAndRefresh this is the entry with the largest lastModified(); after
     * getOrCreateBackup creates a file it is that new file.
     */
    public DocumentFile getFirstBackup()
    {
        if(backups.isEmpty())
            return null;
        return (DocumentFile) backups.get(0);
    }

    public void setSelectedItem(DocumentFile item)
    {
        selectedItem = item;
    }
    /**
     * Returns the live list, not a copy.
     */
    public List getDownloads()
    {
        return downloads;
    }
    public List getBackups()
    {
        return backups;
    }
    /**
     * Points at the same Backup folder that init creates and saveToLocal writes into.
     */
    public DocumentFile getBackupFolder()
    {
        File f = new File(getCacheDirectory(), backupFolderName);
        return DocumentFile.fromFile(f);
    }
    /**
     * Reparses the save path on every call and returns a new DocumentFile, so a changed setting
     * takes effect on the next lookup or scan.
     */
    public DocumentFile getRootFolder()
    {
        SettingsManager settings = SettingsManager.getInstance();
        Uri uri = Uri.parse(settings.getSavePath());
        return DocumentFile.fromTreeUri(context, uri);
    }
    public void setDownloadListener(RefreshListener listener)
    {
        downloadListener = listener;
    }
    public void setBackupListener(RefreshListener listener)
    {
        backupListener = listener;
    }
    /**
     * Swaps the last extension for ext, then finds or creates that file in the root folder. With
     * "notes.cbw" and ".cbwf" it looks for "notes.cbwf"; "a.b.c" becomes "a.b.cbwf"; a name whose
     * only dot leads, such as ".cfg", keeps it and becomes ".cfg.cbwf".
     */
    public DocumentFile findWithExtension(String fileName, String ext)
    {
        int dotPosition = fileName.lastIndexOf('.');
        if (dotPosition > 0)
            fileName = fileName.substring(0, dotPosition);
        fileName += ext;
        DocumentFile found = getRootFolder().findFile(fileName);
        return found != null ? found : getRootFolder().createFile(getMimeType(ext), fileName);
    }
    /**
     * Unlike getOrCreateBackup, a file created here is not added to backups until the next
     * sortAndRefresh.
     */
    public DocumentFile findBackup(String fileName)
    {
        DocumentFile found = getRootFolder().findFile(fileName);
        return found != null ? found : getRootFolder().createFile(getMimeType(".cbw"), fileName);
    }
    /**
     * The name is 14 digits, year through second in the default time zone, plus ".cbw"; two calls
     * within the same second yield the same name, so the second call returns the existing file.
     */
    public DocumentFile createNewBackup()
    {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateStr = formatter.format(date);
        String name = dateStr + ".cbw";
        return getOrCreateBackup(name);
    }
    public DocumentFile getOrCreateBackup(String fileName)
    {
        // If findFile() finds nothing, the result of createFile() is inserted at index 0 of backups
        // without re-sorting.
        DocumentFile newFile = getRootFolder().findFile(fileName);
        if (newFile == null)
        {
            newFile = getRootFolder().createFile(getMimeType(".cbw"), fileName);
            backups.add(0, newFile);
        }
        // A file that already existed is returned without touching backups, so it is listed there
        // only if an earlier load picked it up.
        return newFile;
    }
    /**
     * Integer division by chunkSize (5,242,880 bytes) rounds down: a 12,000,000-byte file gives 2,
     * and anything under 5,242,880 bytes gives 0.
     */
    public long getChunkCount(DocumentFile backupFile)
    {
        return backupFile.length()/chunkSize;
    }
    public void startSession()
    {
        // Each call discards the previous SelectionState.
        session= new SelectionState();
    }
    public SelectionState getSession()
    {
        return session;
    }
    public File getCacheFile(String fileName)
    {
        File cache = getCacheDirectory();
        // The threshold is 10 * 1024000 = 10,240,000 bytes of cached files. When it is reached,
        // every cached file but the open document's copy is deleted, and failed deletes are
        // ignored. The Backup folder stays.
        long size = 0;
        // Only top-level regular files count, so the contents of the Backup subfolder are not part
        // of the total.
        for (File f: cache.listFiles())
        {
            if (f.isFile())
                size += f.length();
        }
        if (size >= 10 * 1024000)
        {
            //empty the cache
            for (File f: cache.listFiles())
            {
                // The open document is recognised only by a file name equal to the settings' last
                // file.
                if (f.isFile() && !f.getName().equals(SettingsManager.getInstance().getLastFile()))
                    f.delete();
            }
        }
        File file = null;
        try
        {
            file = new File(cache, fileName);
            if (!file.exists())
            {
                file.createNewFile();
            }
        }
        catch (IOException e)
        {
        }
        // An existing file is returned as is, without truncation; if createNewFile throws, the
        // File object is still returned even though nothing may exist on disk.
        return file;
    }
    public boolean deleteItem(DocumentFile item)
    {
        // The item is removed from both lists only when delete() reports success. The selection is
        // cleared whenever backups ends up empty, whatever the result.
        boolean res = item.delete();
        if (res)
        {
            this.downloads.remove(item);
            this.backups.remove(item);
        }
        if (backups.isEmpty())
        {
            selectedItem = null;
        }
        return res;
    }
    /**
     * Exact, case-sensitive match on direct children of the cache directory, directories included,
     * so "Backup" returns the Backup folder; null when nothing matches.
     */
    public File findCachedFile(String name)
    {
        for (File file: getCacheDirectory().listFiles())
        {
            if (file.getName().equals(name))
            {
                return file;
            }
        }
        return null;
    }

    public void endSession()
    {
        session = null;
    }
    /**
     * Asks the folder itself, so unlike containsBackup it sees files created since the last scan.
     */
    public boolean existsInDocuments(String name)
    {
        DocumentFile df = getRootFolder().findFile(name);
        return df != null;
    }

    /**
     * Case-insensitive match against the last rebuildDownloads result: "Data.TXT" matches
     * "data.txt".
     */
    public boolean containsDownload(String name)
    {
        for(DocumentFile df: (List<DocumentFile>)downloads)
        {
            if (df.getName().compareToIgnoreCase(name) == 0)
                return true;
        }
        return false;
    }

    /**
     * Same case-insensitive check against backups as of the last load or getOrCreateBackup insert.
     */
    public boolean containsBackup(String name)
    {
        for(DocumentFile df: (List<DocumentFile>)backups)
        {
            if (df.getName().compareToIgnoreCase(name) == 0)
                return true;
        }
        return false;
    }
    
    /**
     * 5 << 20 is 5 * 1,048,576 = 5,242,880 bytes.
     */
    private static final long chunkSize = 5 << 20;
    /**
     * Must run before any other method; it stores the context and creates both the cache directory
     * and its Backup subfolder, which saveToLocal needs to exist.
     */
    public void init(Context context)
    {
        this.context = context;
        File cache = getCacheDirectory();
        File  dir = new File(cache, backupFolderName);
        if (!dir.exists())
            dir.mkdir();
    }
}
