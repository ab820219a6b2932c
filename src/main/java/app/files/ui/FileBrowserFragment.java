/*
 * Shows the script files that BackupManager holds as a checkable list, and turns taps and
 * popup-menu choices into loads, new scripts, template imports and exports. Opening a file reads
 * it through the content resolver into the shared ScriptEditor and records it in SettingsManager.
 * Every export first reopens the chosen file with openFile and then writes the editor's content to
 * a sibling file that BackupManager.findWithExtension returns. The selectedFile field links
 * onItemAction to the later delayed runnables and menu clicks, so it is set before any of them
 * read it. The fragment is registered as the BackupManager listener from onCreateView until
 * onDestroyView, and refresh and onRefresh are called back in that window.
 */
package app.files.ui;

import app.editor.ScriptEditor;
import app.editor.SettingsManager;
import app.drive.DriveAuthManager;
import app.drive.DriveFileDialogs;
import app.search.AppResources;
import app.documentfile.DocumentFile;
import app.sync.SocketSyncManager;
import filebrowser.BackupManager;
import filebrowser.CheckableListAdapter;
import filebrowser.ItemActionListener;
import filebrowser.SelectionState;

import app.util.DialogUtils;
import app.util.ExternalLinks;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veltetor.mobile.comicbookscriptwriter.MainActivity;
import com.veltetor.mobile.comicbookscriptwriter.R;
import com.veltetor.mobile.comicbookscriptwriter.controller.database.DatabaseManager;
import com.veltetor.mobile.comicbookscriptwriter.controller.database.UserDatabaseObject;
import com.google.api.services.drive.model.File;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file browser lists the script files of the selected directory and
 * lets the user open, export and share them.
 */
public class FileBrowserFragment extends BaseTabFragment implements ItemActionListener,
        PopupMenu.OnMenuItemClickListener {

    private ScriptEditor scriptEditor;
    private BackupManager backupManager;
    private RecyclerView recyclerView;
    private CheckableListAdapter adapter;
    /**
     * Overwritten by every onItemAction call and read later by the delayed open runnable and by
     * onMenuItemClick, so a menu choice acts on the item whose action fired last.
     */
    private DocumentFile selectedFile;

    /**
     * Loads and sets the specified file in the editor.
     *
     * @param file The document file to set and load into the script editor
     */
    private void openFile(DocumentFile file) {
        SettingsManager sm = SettingsManager.getInstance();
        try {
            InputStream is;
            DocumentFile selected = backupManager.getSelectedItem();
            // Runs before the early return, so the sync topic is cleared even when the file is not
            // reloaded.
            SocketSyncManager.getInstance().clearTopic();
            // The test uses reference identity, so a different DocumentFile object for the same
            // document still reloads. The same object is reloaded only when the last load came
            // from Drive.
            if (file == selected && !sm.isFromDrive()) {
                return;
            } else {
                // The selection and settings are stored before the stream opens, so a
                // FileNotFoundException leaves this file selected and saved as the last file while
                // the editor keeps its old content.
                backupManager.setSelectedItem(file);
                sm.setLastFile(file.getName());
                sm.setFromDrive(false);
                sm.saveSettings();
                is = getContext().getContentResolver()
                        .openInputStream(file.getUri());
                // A false result from loadXml shows a message, but the list is still refreshed
                // below with the new selection.
                if (!scriptEditor.loadXml(is)) {
                    DialogUtils.showMessage(R.string.load_failed,
                            R.string.info_title, null, false);
                }
                refresh();
            }
        } catch (FileNotFoundException e) {
            DialogUtils.showMessage(
                    R.string.file_not_found, R.string.info_title, null, false);
        }
    }

    /**
     * Sets up the new, template and folder buttons and the list of the
     * scripts in the selected directory.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set before any button or item action can show a dialog through DialogUtils.
        DialogUtils.setContext(getContext());
        scriptEditor = ScriptEditor.getInstance();
        backupManager = BackupManager.getInstance();
        // Registered here and cleared in onDestroyView, so the manager stops calling back then.
        backupManager.setBackupListener(this);

        View root = inflater.inflate(R.layout.fragment_file_browser, container, false);
        Button newBtn = root.findViewById(R.id.newBtn);
        newBtn.setOnClickListener(new View.OnClickListener() {
            /**
             * Creates a new script.
             */
            @Override
            public void onClick(View view) {
                createNewScript();
            }
        });

        Button templateBtn = root.findViewById(R.id.templateBtn);
        templateBtn.setOnClickListener(new View.OnClickListener() {
            /**
             * Adds a templated script to the device
             */
            @Override
            public void onClick(View view) {
                importTemplate();
            }
        });
        // The cast assumes the host activity is MainActivity; any other host throws
        // ClassCastException here.
        MainActivity mainActivity = (MainActivity) getActivity();

        Button dirBtn = root.findViewById(R.id.dirBtn);
        dirBtn.setOnClickListener(new View.OnClickListener() {
            /**
             * Opens the directory picker of the main activity.
             */
            @Override
            public void onClick(View view) {
                mainActivity.launchDirectoryPicker();
            }

        });

        SwipeRefreshLayout swipeRefreshLayout = root
                .findViewById(R.id.swipe_refresh);


        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {

                        // The indicator is switched off as soon as sortAndRefresh returns, so it
                        // only spans that call.
                        swipeRefreshLayout.setRefreshing(true);
                        backupManager.sortAndRefresh();
                        swipeRefreshLayout.setRefreshing(false);

                    }
                });

        recyclerView = root.findViewById(R.id.filebrowser_recycler_view);
        // Fixed size lets the RecyclerView skip relayout of itself when rows change.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Rows checked through the selection session are tinted with this color.
        int itemSelectColor = ContextCompat.getColor(getContext(), R.color.checkable_selection);
        SelectionState selectionSession = backupManager.getSession();
        // Without a session no adapter is created, and refresh and the list stay empty. The
        // session's selectedItems collection is handed to the adapter and is the same one
        // onItemAction changes.
        if (selectionSession != null) {
            adapter = new CheckableListAdapter(
                    backupManager.getBackups(),
                    selectionSession.selectedItems, this, itemSelectColor);
            recyclerView.setAdapter(adapter);
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when onCreateView never ran for this instance.
        if (backupManager != null) {
            backupManager.setBackupListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the rows each time the fragment returns to the foreground, picking up changes
        // made while it was hidden.
        refresh();
    }

    /**
     * Notifies the file browser that the collection of the backup items
     * has changed and the view can be updated.
     */
    @Override
    public void refresh() {
        // Rebinds every row. Before the adapter exists, or when no session existed at creation,
        // this does nothing.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Copies the template script from the assets into the selected directory
     * and opens it.
     */
    public void importTemplate() {
        MainActivity ma = (MainActivity) getActivity();
        // Without persisted write access the user is only asked for a directory; the template is
        // not imported until the button is pressed again.
        if (!MainActivity.hasPersistedWriteAccess(getContext())) {
            ma.promptForDirectory();
        } else {
            // An IOException at any step ends the import with a message; steps already done, such
            // as the selection, remain.
            try {
                // The asset path comes from a string resource, so the bundled template can vary by
                // locale.
                InputStream inStream = getActivity().getAssets().open(
                        AppResources.getInstance().getString(
                                R.string.template_asset));


                // Opening with "wt" truncates, so an existing backup of the template's name is
                // overwritten by the asset's content.
                DocumentFile backupFile = backupManager
                        .getOrCreateBackup(AppResources.getInstance().getString(
                                R.string.template_name));


                // Copy default template to target file
                BackupManager.copyStream(inStream, getContext()
                        .getContentResolver()
                        .openOutputStream(backupFile.getUri(), "wt"));

                // Only the BackupManager selection changes here. The last-file and from-Drive
                // settings that openFile and createNewScript write are left untouched.
                backupManager.setSelectedItem(backupFile);

                InputStream is = getContext().getContentResolver()
                        .openInputStream(backupFile.getUri());

                // The loadXml result is ignored here, unlike in openFile. The editor is then moved
                // to index 0 of the loaded script.
                scriptEditor.loadXml(is);
                scriptEditor.setSelectedIndex(0);
                refresh();
            } catch (IOException e) {
                DialogUtils.showMessage(R.string.load_failed, R.string.info_title, null, false);
            }
        }
    }

    /**
     * Creates a new script in the selected directory.
     */
    public void createNewScript() {

        MainActivity ma = (MainActivity) getActivity();
        // Same gate as importTemplate: no access means only a directory prompt.
        if (!MainActivity.hasPersistedWriteAccess(getContext())) {
            ma.promptForDirectory();
        } else {
            // The editor is reset before the file is created, so the script saved below is an
            // empty one and not the previously open script.
            scriptEditor.reset();
            DocumentFile newScriptFile = backupManager
                    .createNewBackup();
            // Records the new file as the last one opened from local storage, so it is what the
            // app treats as current from now on.
            SettingsManager.getInstance().setLastFile(newScriptFile.getName());
            SettingsManager.getInstance().setFromDrive(false);
            SettingsManager.getInstance().saveSettings();
            backupManager.setSelectedItem(newScriptFile);
            // The sync id is copied only when a user object exists and carries a non-null id;
            // otherwise the editor keeps whatever id reset left.
            DatabaseManager db = DatabaseManager.getInstance();
            UserDatabaseObject dbObj = db.getUserObject();
            if (dbObj != null) {
                String syncId = dbObj.getSyncId();
                if (syncId != null)
                    scriptEditor.setSyncId(syncId);
            }

            // A FileNotFoundException leaves the new file selected and recorded in settings but
            // unsaved, and shows a message; the list is refreshed regardless.
            try {
                // Save the new script to storage
                OutputStream os = getContext().getContentResolver()
                        .openOutputStream(
                                newScriptFile.getUri(), "wt");
                // Writes the freshly reset editor content, giving the new file a valid script on
                // disk right away.
                scriptEditor.saveXml(os);
            } catch (FileNotFoundException e) {
                DialogUtils.showMessage(R.string.export_failed, R.string.info_title, null, false);
            }
            refresh();
        }
    }

    /**
     * Handles button clicks from the Adapter view
     */
    @Override
    public void onItemAction(DocumentFile aFile, ItemAction action, View v) {
        // Stored before the switch so the delayed Open runnable and later popup-menu clicks can
        // read it.
        selectedFile = aFile;
        switch (action) {
            case Open:
                // The progress dialog is shown first. openFile is posted 500 ms later on the main
                // looper so the dialog can draw before the load occupies the main thread.
                final AlertDialog dialog = DialogUtils
                        .showProgress(R.string.title_loading,
                                R.string.loading_message);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the field, not aFile. If another item action fires within the 500
                        // ms, that other file is the one opened.
                        openFile(selectedFile);
                        dialog.dismiss();
                    }
                }, 500);
                break;
            case Sub_Menu:
                // Only shows the menu. The chosen item is handled in onMenuItemClick against the
                // selectedFile set above.
                showPopupMenu(v);
                break;
            case Select:
                // Needs an active session, because getSession() is dereferenced directly. The
                // added file lands in the collection the adapter uses for its checked rows.
                backupManager.getSession().selectedItems.add(aFile);
                parent.updateActionMode();
                break;
            case Deselect:
                // Removes the file from the same shared selection collection before the action
                // mode is updated.
                backupManager.getSession().selectedItems.remove(aFile);
                parent.updateActionMode();
                break;
            default:
                break;
        }
    }

    /**
     * Displays the pop up menu
     *
     * @param v The view
     */
    public void showPopupMenu(View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.file_popup_menu);
        Menu popupMenu = popup.getMenu();
        MenuItem item = popupMenu
                .findItem(R.id.uploadDriveItm);
        // The Drive upload entry is disabled unless DriveAuthManager reports a connection at the
        // moment the menu opens.
        item.setEnabled(DriveAuthManager.getInstance().isConnected());
        popup.show();
    }

    /**
     * Handles file operations initiated from the browser.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int itemId = item.getItemId();
        MainActivity ma = (MainActivity) getActivity();
        // Drive upload and email sharing run immediately, with no progress dialog and no delayed
        // block.
        if (itemId == R.id.uploadDriveItm) {
            ma.logShareEvent(MainActivity.ShareAction.G_Drive_Upload);
            DriveFileDialogs dfd = new DriveFileDialogs();
            dfd.confirmAndUpload(selectedFile, getContext());
        } else if (itemId == R.id.shareEmailItm) {
            ExternalLinks.shareFile(ma, selectedFile,
                    adapter, true);
        } else {
            // Every other item goes through a progress dialog and a 500 ms delayed runnable that
            // does the export on the main thread.
            final ContentResolver cr = getContext()
                    .getContentResolver();
            final AlertDialog dialog = DialogUtils
                    .showProgress(
                    R.string.export_progress,
                            R.string.export_title);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    OutputStream os = null;
                    // Starts true, and every branch below assigns it. The report branch sets it
                    // false, but its outcome is never shown.
                    boolean isSuccess = true;

                    // Loads the selected file into the editor so the export reflects its content.
                    // If it is already the selected file and was not loaded from Drive, openFile
                    // returns early and the editor keeps its current state.
                    openFile(selectedFile);
                    if (itemId == R.id.pdfItm) {

                        ma.logShareEvent(MainActivity.ShareAction.PDF_Generate);
                        // The PDF target is looked up by the script's name plus the ".pdf" suffix.
                        DocumentFile exportFile = backupManager
                                .findWithExtension(selectedFile.getName(),
                                        ".pdf");

                        try {
                            os = cr
                                    .openOutputStream(
                                            exportFile.getUri(),
                                            "wt");
                            // Unlike the script file, the export targets are opened with "wt", so
                            // a previous export of the same name is replaced.
                            isSuccess = scriptEditor.exportFormatted(os);
                        } catch (FileNotFoundException e) {

                            isSuccess = false;
                        }

                    } else if (itemId == R.id.docItm) {
                        ma.logShareEvent(MainActivity.ShareAction.Text_Generate);
                        DocumentFile exportFile = backupManager
                                .findWithExtension(selectedFile.getName(),
                                        ".txt");
                        try {
                            os = cr
                                    .openOutputStream(
                                            exportFile.getUri(),
                                            "wt");
                            isSuccess = scriptEditor.exportDocument(os);
                        } catch (FileNotFoundException e) {
                            isSuccess = false;
                        }
                    } else if (itemId == R.id.cvsItm) {
                        ma.logShareEvent(MainActivity.ShareAction.Report_Generate);
                        // The lowercased notes title forms the suffix. For example, a title
                        // "Notes" gives "_notes.txt" appended to the script's name.
                        String docTitle = AppResources.getInstance().getString(
                                        R.string.notes_title)
                                .toLowerCase();
                        String fileName = "_" + docTitle + ".txt";
                        DocumentFile exportFile = backupManager
                                .findWithExtension(selectedFile.getName(),
                                        fileName);


                        try {
                            os = cr
                                    .openOutputStream(
                                            exportFile.getUri(),
                                            "wt");
                            // exportStatistics writes the notes report into the file found by that
                            // suffix.
                            isSuccess = scriptEditor.exportStatistics(os);

                        } catch (FileNotFoundException e) {

                            isSuccess = false;
                        }

                    } else if (itemId == R.id.dlgItm) {
                        ma.logShareEvent(MainActivity.ShareAction.Dlg_Generate);
                        // Same suffix scheme as the notes report, built from the dialogue title.
                        // For example, "Dialogue" gives "_dialogue.txt".
                        String docTitle = AppResources.getInstance().getString(
                                R.string.dialogue_title)
                                .toLowerCase();
                        String fileName = "_" + docTitle + ".txt";
                        DocumentFile exportFile = backupManager
                                .findWithExtension(selectedFile.getName(),
                                        fileName);


                        try {
                            os = cr
                                    .openOutputStream(
                                            exportFile.getUri(),
                                            "wt");
                            isSuccess = scriptEditor.exportDialogue(os);

                        } catch (FileNotFoundException e) {

                            isSuccess = false;
                        }

                    } else if (itemId == R.id.reportItm) { // Email
                        // Dismissed here, because the message block below skips this branch and
                        // would not dismiss it.
                        dialog.dismiss();

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/xml");
                        shareIntent.putExtra(Intent.EXTRA_EMAIL,
                                new String[]{"support@app.example"});
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, ma
                                .getString(R.string.report_subject));

                        // Attaches the selected script itself, not an export of it.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, selectedFile.getUri());
                        // The intent starts only when some activity can handle it; otherwise
                        // nothing visible happens once the dialog has closed.
                        if (shareIntent.resolveActivity(ma.getPackageManager()) != null) {
                            ma.startActivity(shareIntent);
                        }
                        // Setting false has no visible effect, since the report id is excluded
                        // from the message block below.
                        isSuccess = false;
                    } else {
                        // Any item id not matched above produces an .fdx file written by
                        // exportFinalDraft.
                        ma.logShareEvent(MainActivity.ShareAction.FD_Generate);
                        DocumentFile exportFile = backupManager
                                .findWithExtension(selectedFile.getName(),
                                        ".fdx");

                        try {
                            os = cr
                                    .openOutputStream(
                                            exportFile.getUri(),
                                            "wt");
                            // exportFinalDraft output goes to the ".fdx" sibling found above.
                            isSuccess = scriptEditor.exportFinalDraft(os);
                        } catch (FileNotFoundException e) {
                            isSuccess = false;
                        }

                    }

                    // Message display handled separately for Drive
                    // upload and email.
                    if (itemId != R.id.uploadDriveItm
                            && itemId != R.id.reportItm) {
                        dialog.dismiss();

                        // A failure shows the export-failed message. A success makes BackupManager
                        // rebuild its downloads.
                        if (!isSuccess) {
                            DialogUtils.showMessage(
                                    R.string.export_failed, R.string.export_title, null, false);
                        } else {
                            backupManager.rebuildDownloads();
                        }
                    }
                }
            }, 500);
        }

        // Returns true for every item, so the popup treats each click as consumed.
        return true;
    }

    @Override
    public void onRefresh() {
        // Clearing the selection first so openFile does not treat the current file as already open
        // and skip reloading it from storage. With no backup left there is nothing to open.
        DocumentFile selectedScript = backupManager.getSelectedItem();
        backupManager.setSelectedItem(null);
        if (selectedScript != null)
            openFile(selectedScript);
        // Rebinds the rows after the reopen so the list shows the current selection.
        refresh();
    }


    /**
     * Drive items are not shown in this list, so their actions are ignored.
     */
    @Override
    public void onDriveItemAction(File aFile, ItemAction action, View v) {

    }
}
