/*
 * Lists the signed-in account's Drive files, folders left out, in a pull-to-refresh list, and lets
 * the user sign in, sign out, revoke access, select files for the host's action mode, open a file
 * in the editor or use a per-file popup. updateUi is the hub: it either shows the signed-out state
 * and drops the Drive service, or shows the account, binds the service and calls loadFiles. The
 * files list is handed once to DriveFileAdapter and only changed in place, while selection is kept
 * as Drive IDs in the shared BackupManager session, with parent.updateActionMode called after each
 * change. Opening a file downloads it, loads its XML into ScriptEditor and records it in
 * SettingsManager as the current Drive document.
 */
package app.files.ui;

import filebrowser.BackupManager;
import filebrowser.DriveFileAdapter;
import filebrowser.ItemActionListener;
import filebrowser.SelectionState;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.documentfile.DocumentFile;
import app.drive.DriveAuthManager;
import app.drive.DriveFileDialogs;
import app.drive.DriveServiceWrapper;
import app.drive.DriveSyncManager;
import app.editor.ScriptEditor;
import app.editor.SettingsManager;
import app.sync.SocketSyncManager;
import app.util.DialogUtils;
import app.util.ExternalLinks;

import com.veltetor.mobile.comicbookscriptwriter.R;
import com.veltetor.mobile.comicbookscriptwriter.controller.database.DatabaseManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DriveFilesFragment extends BaseTabFragment implements ItemActionListener,
                                                                   PopupMenu.OnMenuItemClickListener {

    /**
     * The file last acted on, set by every item action and by loadFiles when it reopens the last
     * document; the popup menu and its click handler read it.
     */
    private com.google.api.services.drive.model.File selectedFile;
    private SignInButton signInButton;
    private Button signOutButton;
    private Button revokeButton;
    private TextView statusText;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ActivityResultLauncher<Intent> signInLauncher;
    private DriveFileAdapter fileAdapter;
    /**
     * The same list object the adapter displays, so it is cleared and refilled in place, never
     * replaced.
     */
    private List files = new ArrayList<>();
    private DriveAuthManager accountManager;
    /**
     * Null while signed out; updateUi sets and clears it, and onRefresh and onDestroyView check it
     * before use.
     */
    private DriveServiceWrapper driveService;

//--------------------------------------------------------------------------------

    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        // getResult throws ApiException when sign-in failed, so Drive is connected only on
        // success; the UI is refreshed in both cases.
        try {
            GoogleSignInAccount account =
                task.getResult(ApiException.class);
            accountManager.connectDrive(getActivity(), account);
            updateUi();
        }
        catch (ApiException e) {
            updateUi();
        }
    }

//--------------------------------------------------------------------------------

    private void downloadFile(final com.google.api.services.drive.model.File file,
                              final AlertDialog dialog) {
        //  Disconnect from any previous sync topic.
        SocketSyncManager.getInstance().clearTopic();

        //  Get then load the document file from Google Drive.
        final Context context = getContext();
        // The file is recorded in DriveSyncManager as soon as the download starts, so it is set
        // even if the download then fails.
        Task dlTask = driveService.downloadFile(file, true, context);
        DriveSyncManager.getInstance().setDriveFile(file);
        dlTask
            .addOnSuccessListener(new OnSuccessListener() {

                public void handleDownloaded(DocumentFile df) {
                    // Runs on success for both callers: with a progress dialog from an Open
                    // action, or with null when loadFiles reopens the last document, in which case
                    // this also stops the spinner loadFiles started.
                    refresh();
                    refreshLayout.setRefreshing(false);
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // A successful task can still yield no file, which is reported like a failed
                    // download.
                    if (df == null) {
                        DialogUtils.showMessage(R.string.document_download_error,
                                      R.string.ok_button,
                                      null, false);
                    }
                    else {
                        SettingsManager settingsMgr = SettingsManager.getInstance();
                        //  Remember the downloaded file and load it.
                        try {
                            // Name and Drive ID are stored before parsing, so they stay set even
                            // when the XML is rejected; fromDrive then records whether the load
                            // worked.
                            settingsMgr.setLastFile(df.getName());
                            settingsMgr.setGFileId(file.getId());
                            InputStream is = context
                                    .getContentResolver()
                                    .openInputStream(df.getUri());
                            if (!ScriptEditor.getInstance().loadXml(is)) {
                                // A rejected file clears the selected item and unties the editor
                                // from Drive.
                                BackupManager.getInstance().setSelectedItem(null);
                                settingsMgr.setFromDrive(false);
                                DialogUtils.showMessage(R.string.corrupt_xml, R.string.ok_button,
                                              null, false);
                            }
                            else {
                                settingsMgr.setFromDrive(true);
                                // Only a successfully loaded Drive document starts the sync ID
                                // check for this file.
                                DatabaseManager.getInstance().startSyncIdCheck(file);
                            }
                            // An IOException jumps past this save, so the name and ID set above
                            // are not saved by this method.
                            settingsMgr.saveSettings();
                        } catch (IOException ex) {
                            DialogUtils.showMessage(R.string.load_failed, R.string.ok_button,
                                          null, false);
                        }
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    handleDownloaded((DocumentFile)o);
                }

            })
            .addOnFailureListener(new OnFailureListener() {

                @Override
                public void onFailure(Exception e) {
                    // The dialog is null when the download came from loadFiles.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    refreshLayout.setRefreshing(false);
                    DialogUtils.showMessage(R.string.document_download_error,
                            R.string.ok_button,
                            null, false);
                }
        });
    }

//--------------------------------------------------------------------------------

    private void loadFiles() {

        // The spinner is turned on here and off by whichever path finishes: the failure listener,
        // the else branch below, or the listeners in downloadFile.
        refreshLayout.setRefreshing(true);
        driveService.listFiles()
                    .addOnSuccessListener(new OnSuccessListener() {

            public void handleFiles(FileList fileList) {
                // The list is cleared only on success, so a failed listing keeps showing the
                // previous files.
                files.clear();

                List<com.google.api.services.drive.model.File> fileItems = fileList.getFiles();

                if (fileItems != null) {
                    for (com.google.api.services.drive.model.File file : fileItems) {
                        // Folders are dropped by their Drive MIME type; a null file list in the
                        // response leaves the list empty.
                        if (!file.getMimeType().equals("application/vnd.google-apps.folder")) {
                            files.add(file);
                        }
                    }
                }

                // If the last document came from Drive and is still listed under its name, it is
                // downloaded again. That download also ends the spinner.
                if (SettingsManager.getInstance().isFromDrive()
                        && driveService.findFileByName(SettingsManager.getInstance().getLastFile()) != null) {
                    // The lookup goes by the saved file name rather than the saved Drive ID.
                    selectedFile = driveService.findFileByName(SettingsManager.getInstance().getLastFile());
                    // Passing null means there is no progress dialog to dismiss.
                    downloadFile(selectedFile, null);
                }
                else {
                    refresh();
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(Object o) {
                handleFiles((FileList)o);
            }

        }).addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(Exception e) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

//--------------------------------------------------------------------------------

    private void revokeAccess() {
        // Captured once and reused by both nested callbacks.
        Activity activity = getActivity();
        com.google.api.services.drive.model.File folder = driveService.getFolder();
        // Revoking first deletes the service's folder; sign-out and the following silent sign-in
        // run only after that delete succeeds, and the UI is updated once the silent sign-in
        // completes, whatever its outcome.
        Task deleteTask = driveService.deleteFile(folder.getId());
        deleteTask
            .addOnSuccessListener(new OnSuccessListener() {

            public void onRevoked(Void v) {
                accountManager.signOut(activity, new OnCompleteListener() {

                    @Override
                    public void onComplete(Task task) {
                        accountManager.silentSignIn(activity, new OnCompleteListener() {

                            @Override
                            public void onComplete(Task task) {
                                updateUi();
                            }

                        });
                    }

                });
            }

            @Override
            public void onSuccess(Object o) {
                onRevoked((Void)o);
            }

        })
            .addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(Exception e) {
                // On failure the account stays signed in and nothing else changes.
                DialogUtils.showMessage(R.string.error_revoke_access_message,
                              R.string.ok_button,
                              null, false);
            }

        });
    }

//--------------------------------------------------------------------------------


    private void signOut() {
        //  Clear out the links to the drive file.
        if (SettingsManager.getInstance().isFromDrive()) {
            // A document loaded from Drive is deselected, and fromDrive is saved as false before
            // the sign-out call, so the editor is untied from Drive whatever the sign-out result.
            BackupManager.getInstance().setSelectedItem(null);
        }

        SettingsManager.getInstance().setFromDrive(false);
        SettingsManager.getInstance().saveSettings();
        accountManager.signOut(getActivity(), new OnCompleteListener() {

            @Override
            public void onComplete(Task task) {
                // updateUi clears the Drive IDs from the session when the account is no longer
                // connected, and updateActionMode then finishes or retitles the mode to match.
                updateUi();
                parent.updateActionMode();
            }

        });
    }

//--------------------------------------------------------------------------------

    private void updateUi() {

        // Disconnected, the Drive selection and list are emptied and the service is dropped;
        // connected, the account is shown and the list is fetched again.
        if (!accountManager.isConnected()) {
            clearSelection();
            files.clear();
            signInButton.setVisibility(View.VISIBLE);
            signOutButton.setVisibility(View.INVISIBLE);
            revokeButton.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.INVISIBLE);
            // The callback is detached before the reference is dropped so the service no longer
            // calls back into this fragment.
            if (driveService != null) {
                driveService.setCallback(null);
                driveService = null;
            }

            // Redraws the now empty list.
            refresh();
        }
        else {
            signInButton.setVisibility(View.INVISIBLE);
            signOutButton.setVisibility(View.VISIBLE);
            revokeButton.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(accountManager.getAccountEmail());

            //  Hook up the Drive service.
            driveService = accountManager.getDriveService();
            // Registered so the service can call back here; it is removed in the disconnected
            // branch and in onDestroyView.
            driveService.setCallback(this);

            //  List the Drive files, all of them, not only those in the app folder.
            loadFiles();
        }
    }

//--------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.files_fragment, container, false);

        accountManager = DriveAuthManager.getInstance();

        // Activity result launchers must be registered before the fragment is started, so this
        // happens during view creation; the sign-in button then launches it.
        signInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {

                @Override
                public void onActivityResult(ActivityResult o) {
                    handleResult(o);
                }

                public void handleResult(ActivityResult result) {
                    // A cancelled or failed sign-in screen returns without touching the UI.
                    if (result.getResultCode() != Activity.RESULT_OK) {
                        return;
                    }

                    // The task built from the result data is passed on, where getResult reports
                    // success or an ApiException.
                    final Task<GoogleSignInAccount> task =
                        com.google.android.gms.auth.api.signin.a_2.d(result.getData());
                    handleSignInResult(task);
                }
        });

        signInButton = view.findViewById(R.id.signin_button);
        signInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent signInIntent = accountManager.getSignInIntent();
                signInLauncher.launch(signInIntent);
            }
        });

        signOutButton = view.findViewById(R.id.signout_button);
        signOutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                signOut();
            }
        });

        revokeButton = view.findViewById(R.id.revoke_button);
        // Hidden until updateUi finds a connected account.
        revokeButton.setVisibility(View.INVISIBLE);
        revokeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                revokeAccess();
            }
        });

        statusText = view.findViewById(R.id.status);

        refreshLayout = view.findViewById(R.id.pull_to_refresh);
        // A pull fetches the list from Drive again through loadFiles.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadFiles();
            }
        });

        recyclerView = view.findViewById(R.id.recyclerViewDriveFiles);
        // Tells RecyclerView that item changes don't alter its own size.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        DividerItemDecoration dividerItemDecoration =
            new DividerItemDecoration(recyclerView.getContext(),
                                                 LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The adapter is given the files list and the session's selectedIds object; with no
        // session no adapter is set and refresh does nothing.
        SelectionState session = BackupManager.getInstance().getSession();
        if (session != null) {
            int color = ContextCompat.getColor(getContext(), R.color.filebrowser_cardview_selected);
            fileAdapter = new DriveFileAdapter(files, session.selectedIds, this, color);
            recyclerView.setAdapter(fileAdapter);
        }

        // Called last because it touches the buttons, status text and spinner found above.
        updateUi();

        return view;
    }

//--------------------------------------------------------------------------------

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only the callback is removed; updateUi assigns the service again when the view is
        // rebuilt.
        if (driveService != null) {
            driveService.setCallback(null);
        }
    }

//--------------------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds the rows so selection changes made while this page was not resumed, such as the
        // host clearing the session, are shown.
        refresh();
    }

//--------------------------------------------------------------------------------

    @Override
    public void refresh() {
        // Only redraws from files and the selected IDs; nothing is fetched.
        if (fileAdapter != null) {
            fileAdapter.notifyDataSetChanged();
        }
    }

//--------------------------------------------------------------------------------

    @Override
    public void onItemAction(DocumentFile item, ItemAction action,
                             View view) {
    }

//--------------------------------------------------------------------------------

    public void clearSelection() {
        // Removes only Drive IDs; local selections in the session stay, and the action mode is not
        // updated here.
        SelectionState session = BackupManager
                                .getInstance()
                                .getSession();
        if (session != null) {
            session.selectedIds.clear();
        }
    }

//--------------------------------------------------------------------------------

    @Override
    public void onDriveItemAction(com.google.api.services.drive.model.File item,
                                  ItemAction action,
                                  View view) {

        SelectionState session = BackupManager.getInstance().getSession();
        // Recorded for every action. The popup menu uses it.
        selectedFile = item;

        // Select and Deselect change the session by Drive ID and then let the host retitle or
        // finish the action mode; Sub_Menu opens the popup anchored on the row's view.
        switch (action) {
            case Deselect:
                session.selectedIds.remove(item.getId());
                parent.updateActionMode();
                break;
            case Select:
                session.selectedIds.add(item.getId());
                parent.updateActionMode();
                break;
            case Open:
                final AlertDialog dialog =
                    DialogUtils.showProgress(R.string.please_wait,
                                  R.string.downloading_file_msg);
                final Handler handler = new Handler(Looper.getMainLooper());
                // The progress dialog is shown first and the download of this item runs 500 ms
                // later on the main thread.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the main thread; the dialog is dismissed by the listeners in
                        // downloadFile.
                        downloadFile(item, dialog);
                    }

                }, 500);
                break;
            case Sub_Menu:
                showPopupMenu(view);
                break;
        }
    }

//--------------------------------------------------------------------------------

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Both actions use selectedFile, the item whose popup was opened; any click reports true,
        // including items not listed here.
        switch (item.getItemId()) {
            case R.id.action_copy_link:
                ExternalLinks.copyLink(getActivity(), selectedFile);
                break;
            case R.id.action_download_folder:
                new DriveFileDialogs().confirmAndDownload(selectedFile, getContext());
                break;
        }

        return true;
    }

//--------------------------------------------------------------------------------

    public void showPopupMenu(View view) {
        PopupMenu menu = new PopupMenu(getContext(), view);
        menu.setOnMenuItemClickListener(this);
        menu.inflate(R.menu.menu_browser_drive_job);
        Menu m = menu.getMenu();

        // Copy link is enabled only for the shared Drive document currently loaded in the editor:
        // with the editor holding Drive ID X, the popup for file X enables it if X is shared, and
        // the popup for any other file disables it.
        boolean allowShare =
            SettingsManager.getInstance().isFromDrive() &&
            selectedFile.getId().equals(SettingsManager.getInstance().getGFileId()) &&
            selectedFile.getShared();
        m.findItem(R.id.action_copy_link).setEnabled(allowShare);

        menu.show();
    }

//--------------------------------------------------------------------------------

    @Override
    public void onRefresh() {
        // Rebuilds the list from driveService.getFileList() instead of calling listFiles, so no
        // spinner is shown and the last document is not reopened; while signed out the list is
        // left empty. The host calls this after its last Drive delete succeeds.
        files.clear();
        if (driveService != null) {
            FileList fileList = driveService.getFileList();

            List<com.google.api.services.drive.model.File> items = fileList.getFiles();
            if (items != null) {
                for (com.google.api.services.drive.model.File item : items) {
                    if (!item.getMimeType().equals("application/vnd.google-apps.folder")) {
                        files.add(item);
                    }
                }
            }
        }

        refresh();
    }

//--------------------------------------------------------------------------------
}
