/*
 * Shows the backup manager's downloads in a RecyclerView through a SimpleListAdapter whose
 * selection set is the downloads set of the current SelectionState. The fragment is the download
 * listener only while its view exists. Select and deselect add or remove the file from that set
 * and call parent.updateActionMode. The submenu opens a popup whose item sends the last acted-on
 * file to DriveFileDialogs for upload. Refresh requests only renotify the adapter when one was
 * made.
 */
package app.files.ui;

import app.documentfile.DocumentFile;
import app.drive.DriveAuthManager;
import app.drive.DriveFileDialogs;
import filebrowser.BackupManager;
import filebrowser.ItemActionListener;
import filebrowser.SelectionState;
import filebrowser.SimpleListAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltetor.mobile.comicbookscriptwriter.R;
import com.google.api.services.drive.model.File;

/**
 * Lists the other files of the selected directory, the exports and page formats (the
 * downloads of the backup manager), and lets the user select them for delete or share and
 * upload them to Drive.
 */
public class FormatFragment extends BaseTabFragment implements ItemActionListener,
        PopupMenu.OnMenuItemClickListener {

    private BackupManager backupManager;
    /**
     * Null when no selection session existed at onCreateView.
     */
    private SimpleListAdapter adapter;
    /**
     * Set on every item action; the popup menu handler reads it.
     */
    private DocumentFile selectedFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        backupManager = BackupManager.getInstance();
        // Registered here and cleared in onDestroyView, as the file browser does.
        backupManager.setDownloadListener(this);

        View root = inflater.inflate(R.layout.fragment_format, container, false);
        RecyclerView recyclerView = root.findViewById(R.id.format_recycler_view);
        // Fixed size tells RecyclerView that item changes do not change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL));

        // Highlight color for selected rows, handed to the adapter.
        int itemSelectColor = ContextCompat.getColor(getContext(), R.color.checkable_selection);
        SelectionState selectionSession = backupManager.getSession();
        // Without a session no adapter is created; refresh() checks for the null adapter.
        if (selectionSession != null) {
            // The adapter gets the session's own downloads set, so the set changed in onItemAction
            // is the one it draws selections from.
            adapter = new SimpleListAdapter(backupManager.getDownloads(),
                    selectionSession.downloads, this, itemSelectColor);
            recyclerView.setAdapter(adapter);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (backupManager != null) {
            // backupManager is only set in onCreateView, so it is still null if that never ran.
            backupManager.setDownloadListener(null);
        }
    }

    @Override
    public void refresh() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onItemAction(DocumentFile aFile, ItemAction action, View v) {
        selectedFile = aFile;
        switch (action) {
            case Select:
                // The session is read again here; item actions only come from the adapter, which
                // only exists when a session did.
                backupManager.getSession().downloads.add(aFile);
                parent.updateActionMode();
                break;
            case Deselect:
                backupManager.getSession().downloads.remove(aFile);
                parent.updateActionMode();
                break;
            case Sub_Menu:
                // The popup is anchored to the tapped view.
                PopupMenu popup = new PopupMenu(getContext(), v);
                popup.setOnMenuItemClickListener(this);
                popup.inflate(R.menu.menu_format_popup);
                // Drive upload is offered only while a Drive connection exists.
                popup.getMenu().findItem(R.id.uploadDriveItm)
                        .setEnabled(DriveAuthManager.getInstance().isConnected());
                popup.show();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Any item click uploads selectedFile, the file from the latest onItemAction, through the
        // confirm-and-upload dialog.
        new DriveFileDialogs().confirmAndUpload(selectedFile, getContext());
        return true;
    }

    @Override
    public void onDriveItemAction(File aFile, ItemAction action, View v) {

    }
}
