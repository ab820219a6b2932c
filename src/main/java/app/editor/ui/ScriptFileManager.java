package app.editor.ui;

import filebrowser.BackupManager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import app.documentfile.DocumentFile;
import app.editor.SettingsManager;
import app.printlayout.PageFormat;
import app.util.DialogUtils;

import com.veltetor.mobile.comicbookscriptwriter.MainActivity;
import com.veltetor.mobile.comicbookscriptwriter.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the spinner's list of .cbwf files in step with the file loaded into the shared
 * PageFormat. Entries are DocumentFile objects held in a raw List.
 */
public class ScriptFileManager {
    private Resources resources;
    private Context context;
    private PageFormat document;
    private PageSetupFragment owner;
    private List formatFiles;
    private DocumentFile currentFile;
    private Spinner fileSpinner;
    private AdapterView.OnItemSelectedListener spinnerListener;
    /**
     * Spinner position last handled here. It starts at -1 so the first selection callback always
     * loads a file.
     */
    private int selectedIndex = -1;

    public ScriptFileManager(View view, Resources resources, PageFormat document, Context context, PageSetupFragment owner) {
        this.resources = resources;
        this.context = context;
        this.document = document;
        this.owner = owner;

        // Without persisted write access the list stays empty, and createNewFile and saveToFile
        // return early.
        if(MainActivity.hasPersistedWriteAccess(context)) {
            this.formatFiles = BackupManager.getInstance().listCbwfFiles();
        } else {
            this.formatFiles = new ArrayList();
        }

        this.fileSpinner = view.findViewById(R.id.scriptSpinner);
        this.spinnerListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // setSelection calls made by this class also reach this listener. An equal index
                // means the position is already loaded, so the save and reload are skipped.
                if(selectedIndex == position)
                    return;

                selectedIndex = position;
                saveToFile();
                loadFile(position);
                // Creates a file only when loadFile left currentFile null.
                saveIfUnset();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        this.fileSpinner.setOnItemSelectedListener(spinnerListener);

        /***************************************************************************
         //the "New format file" button
         **************************************************************************/

        Button newFileButton = view.findViewById(R.id.newScript);
        newFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the current file, creates or selects the next free default name, then
                // writes the document into that file.
                saveToFile();
                createNewFile();
                saveToFile();
            }
        });

        /***************************************************************************
         //the "Delete format file" button
         **************************************************************************/

        Button deleteFileButton = view.findViewById(R.id.deleteScript);
        deleteFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no files there is nothing to delete, and currentFile may still be null.
                if(formatFiles.size() == 0)
                    return;

                String message = resources.getString(R.string.msg_delete_file).replace("{0}", currentFile.getName());
                DialogUtils.showMessage(message, R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean deleted = false;
                        String fileName = currentFile.getName();

                        // Names are compared ignoring case, as in loadFile and createNewFile.
                        // Only the first match is deleted. It leaves the list only if
                        // BackupManager reports success.
                        for(Object obj : formatFiles) {
                            DocumentFile file = (DocumentFile)obj;

                            if(!file.getName().equalsIgnoreCase(fileName))
                                continue;

                            deleted = BackupManager.getInstance().deleteItem(file);

                            if(deleted)
                                formatFiles.remove(file);

                            // The loop stops right after remove, so the for-each never advances
                            // over the changed list.
                            break;
                        }

                        if(!deleted)
                            return;

                        // Deleting the last file creates a fresh default one, so a target file
                        // exists again.
                        if(formatFiles.size() == 0) {
                            createNewFile();
                        } else {
                            int position = fileSpinner.getSelectedItemPosition();

                            // If the deleted item was the last one, the old position is one past
                            // the end. For example, 3 items with position 2 become 2 items, so
                            // position becomes 1.
                            if(position >= formatFiles.size())
                                position--;

                            // selectedIndex is set before setSelection so the listener treats the
                            // change as already handled.
                            selectedIndex = position;
                            fileSpinner.setSelection(position);
                            loadFile(position);
                            saveIfUnset();
                            refreshSpinner();
                        }

                        BackupManager.getInstance().rebuildDownloads();
                    }
                }, true);
            }
        });

        // -1 picks the file named in settings, else the first one, else creates a new one.
        this.loadFile(-1);
        this.refreshSpinner();
    }

    /***************************************************************************
     //module methods
     **************************************************************************/

    // creates a new item
    private void createNewFile() {
        // Builds the first unused name: title.cbwf, then title1.cbwf, title2.cbwf and so on. If
        // title.cbwf and title1.cbwf exist, the loop ends on title2.cbwf with number at 3.
        if(!MainActivity.hasPersistedWriteAccess(context))
            return;

        BackupManager backupManager = BackupManager.getInstance();
        int number = 1;
        String baseName = resources.getString(R.string.title_app);
        String fileName = baseName + ".cbwf";

        while(backupManager.existsInDocuments(fileName)) {
            fileName = baseName + number + ".cbwf";
            number++;
        }

        // If the list already holds a file with this name it is loaded instead of added. Only a
        // newly added file triggers rebuildDownloads.
        DocumentFile match = BackupManager.getInstance().findWithExtension(fileName, ".cbwf");
        boolean inList = false;
        int index = 0;

        for (int i=0; i<formatFiles.size(); i++){
            DocumentFile scan = (DocumentFile)formatFiles.get(i);

            if(scan.getName().equalsIgnoreCase(match.getName())) {
                inList = true;
                index = i;
                break;
            }
        }

        currentFile = match;

        if(!inList) {
            formatFiles.add(match);
            BackupManager.getInstance().rebuildDownloads();
        } else {
            loadFile(index);
        }

        refreshSpinner();
    }

    /**
     * A negative index resolves the file from settings or falls back. When a file cannot be
     * opened or loaded and another one was loaded before it, the failure is reported and that one
     * is selected and loaded again, so its document is not saved over the failed file. Views are
     * synced only after document.load succeeds.
     */
    private void loadFile(int index) {
        DocumentFile previous = currentFile;

        if(index < 0) {
            String setting = SettingsManager.getInstance().getFormatFile();

            for(int i=0; i<formatFiles.size(); i++) {
                DocumentFile file = (DocumentFile)formatFiles.get(i);

                if(file.getName().equalsIgnoreCase(setting)) {
                    currentFile = file;
                    selectedIndex = i;
                    fileSpinner.setSelection(i);

                    break;
                }
            }

            // This fallback runs only when no earlier file is set and no settings name matched.
            if(currentFile == null) {
                if(formatFiles.size() > 0) {
                    selectedIndex = 0;
                    fileSpinner.setSelection(0);
                    currentFile = (DocumentFile)formatFiles.get(0);
                } else
                    createNewFile();
            }
        } else
            currentFile = (DocumentFile)formatFiles.get(index);

        try {
            ContentResolver resolver = context.getContentResolver();
            InputStream inputStream = resolver.openInputStream(currentFile.getUri());
            if(!document.load(inputStream))
                throw new IOException();
            owner.syncViewsFromDocument();
        } catch(Exception e) {
            if(previous != null && previous != currentFile && formatFiles.contains(previous)) {
                DialogUtils.showMessage(R.string.load_failed, R.string.title_write, null, false);
                currentFile = previous;
                loadFile(formatFiles.indexOf(previous));
                refreshSpinner();
            }
        }
    }

    /**
     * Rebuilds the adapter from the file names. It reselects currentFile by exact,
     * case-sensitive name.
     */
    private void refreshSpinner() {
        int count = formatFiles.size();
        String[] values = new String[count];
        int selection = -1;

        for(int i=0; i<count; i++) {
            String name = ((DocumentFile) formatFiles.get(i)).getName();

            values[i] = name;

            if(currentFile != null && name.equals(currentFile.getName()))
                selection = i;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, values);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // selectedIndex is 0 while setAdapter runs, so a position-0 notification raised during
        // that call is ignored by the listener. The previous value is restored afterwards.
        int temp = selectedIndex;

        selectedIndex = 0;

        fileSpinner.setAdapter(adapter);

        selectedIndex = temp;

        // If currentFile is not in the list, selectedIndex keeps its previous value.
        if(selection > -1) {
            selectedIndex = selection;
            fileSpinner.setSelection(selection);
        }
    }

    /***************************************************************************
     //public methods
     **************************************************************************/

    public DocumentFile getCurrentFile() {
        return currentFile;
    }

    /**
     * Writes the document to currentFile on a one-task background thread and waits for it, so
     * a following load, new file or preview export finds the file written.
     */
    public void saveToFile() {
        if(!MainActivity.hasPersistedWriteAccess(context))
            return;

        ExecutorService executor = Executors.newFixedThreadPool(1);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // With no file selected, the file for the app title name with ".cbwf" is looked
                // up.
                if(currentFile == null) {
                    String baseName = resources.getString(R.string.title_app);

                    currentFile = BackupManager.getInstance().findWithExtension(baseName, ".cbwf");
                }

                try {
                    // "wt" truncates, so a shorter document leaves none of the old bytes behind. A
                    // FileNotFoundException is ignored, and rebuildDownloads still runs.
                    OutputStream outputStream = context.getContentResolver().openOutputStream(currentFile.getUri(), "wt");

                    document.save(outputStream);
                } catch(FileNotFoundException fnfe) {}

                BackupManager.getInstance().rebuildDownloads();
            }
        });

        executor.shutdown();

        try {
            executor.awaitTermination(10, TimeUnit.SECONDS);
        } catch(InterruptedException e) {}
    }

    /**
     * Saves only when no file is selected, which makes saveToFile pick the default-named file.
     */
    public void saveIfUnset() {
        if(currentFile == null)
            saveToFile();
    }
}
