package app.files.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.documentfile.DocumentFile;
import filebrowser.BackupManager;
import filebrowser.ButtonListAdapter;
import filebrowser.ItemActionListener;

import app.util.DialogUtils;

import com.veltetor.mobile.comicbookscriptwriter.R;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The file list fragment displays the files of the backup folder.
 * Selecting a file copies it into the root folder.
 */
public class FileListFragment extends BaseTabFragment implements ItemActionListener {
    private RecyclerView recyclerView;
    private ButtonListAdapter adapter;
    /**
     * Filled by onCreateView and emptied by the delete confirmation; the adapter is given this
     * same list object.
     */
    private List<DocumentFile> files = new ArrayList<>();

    /**
     * Lists the files of the backup folder sorted by name.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_backup_list, container, false);
        recyclerView = root.findViewById(R.id.backup_list);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        int itemSelectColor = ContextCompat.getColor(getContext(), R.color.checkable_selection);

        // Query the files of the backup folder
        DocumentFile fileFolder = BackupManager.getInstance().getBackupFolder();
        files.clear();
        for (DocumentFile f : fileFolder.listFiles()) {
            files.add(f);
        }

        // Ascending natural order of getName(); a null name on the first argument throws
        // NullPointerException.
        Collections.sort(files, new Comparator<DocumentFile>() {
            public int compare(DocumentFile f1, DocumentFile f2) {
                return f1.getName().compareTo(f2.getName());
            }
        });


        adapter = new ButtonListAdapter(files, null,
                this, itemSelectColor);
        recyclerView.setAdapter(adapter);

        Button deleteImport = root.findViewById(R.id.clearImportFolderBtn);
        deleteImport.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                DialogUtils.showMessage(R.string.delete_import_title, R.string.delete_import_content,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only after the user confirms; delete() runs on every entry
                                // before the list is touched.
                                for (DocumentFile file : files) {
                                    file.delete();
                                }
                                // Cleared after the loop, not inside it, since removing from an
                                // ArrayList while iterating it throws
                                // ConcurrentModificationException.
                                files.clear();
                                adapter.notifyDataSetChanged();

                            }
                        }, true);
            }

        });
        return root;
    }

    @Override
    public void refresh() {

    }

    /**
     * Imports the file selected by the user to the data store.
     */
    private void importFile(DocumentFile selectedFile) {
        // Import the file into the root folder
        String mimeType = "application/octet-stream";
        // The copy in the root folder gets the selected file's name.
        DocumentFile backupFile = BackupManager.getInstance().getRootFolder()
                .createFile(mimeType, selectedFile.getName());
        try {
            InputStream in = getContext().getContentResolver().openInputStream(
                    selectedFile.getUri());
            // Copy text to target file
            OutputStream out = getContext().getContentResolver()
                    .openOutputStream(backupFile.getUri(), "wt");
            BackupManager.copyStream(in, out);
            // Reached only if opening and copying did not throw; an IOException ends the import
            // with a failure message.
            DialogUtils.showMessage(
                    R.string.import_success, R.string.import_complete, null, false);
        } catch (IOException e) {
            DialogUtils.showMessage(R.string.export_failed, R.string.info_title, null, false);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onItemAction(
            DocumentFile aFile,
            ItemAction action, View v) {

        // Every action on an item imports it; action and v are not consulted.
        importFile(aFile);
    }

    @Override
    public void onDriveItemAction(File
                                          aFile, ItemAction action,
                                  View v) {

    }
}
