/*
 * Runs the app's single activity. At creation it loads settings and applies the theme, sets up
 * storage, database, ads, messaging, billing, analytics and Drive sync, imports a file sent from
 * another app, and then either opens the last document or asks for a save folder. Storage depends
 * on a folder tree URI saved as the save path: hasPersistedWriteAccess checks it, the directory
 * picker result stores it and takes a persistable grant, and openLastDocument then loads a script
 * into the shared ScriptEditor. Screens are fragments from PageFragmentFactory swapped into one
 * container. A timer thread started in onPause pauses socket sync unless onResume stops it first.
 */
package com.veltetor.mobile.comicbookscriptwriter;

import filebrowser.BackupManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.documentfile.DocumentFile;
import app.drive.DriveAuthManager;
import app.drive.DriveSyncManager;
import app.editor.PageFragmentFactory;
import app.editor.ScriptEditor;
import app.editor.SettingsManager;
import app.screenplay.ui.ScriptEditorFragment;
import app.search.AppResources;
import app.sync.ScriptImporter;
import app.sync.SocketSyncManager;
import billing.BillingManager;
import app.util.DialogUtils;
import app.util.ExternalLinks;
import dialogs.RatingDialog;
import q1.l_2;
import q1.m_2;
import renrenor.ScriptXmlImporter;

import com.veltetor.mobile.comicbookscriptwriter.controller.database.DatabaseManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends FragmentActivity {

    /**
     * Registered in onCreate; its handler connects Drive only after a sign-in that returned
     * RESULT_OK.
     */
    public ActivityResultLauncher<Intent> signInLauncher;

    /**
     * Holds the BillingManager singleton: it is connected and queried for products in onCreate,
     * and queried for purchases in onResume.
     */
    private BillingManager documentManager;


    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Timer thread started by onPause; onResume interrupts it, joins it and sets this back to
     * null.
     */
    private Thread idleThread = null;

    /**
     * logShareEvent sends name() as the analytics content type, so renaming a constant changes the
     * value that gets logged.
     */
    public enum ShareAction {
        CBSW_Share,
        PDF_Share,
        Report_Text_Share,
        FD_Share,
        Other_File_Share,
        G_Drive_Upload,
        FD_Import,
        PDF_Generate,
        Report_Generate,
        Text_Generate,
        FD_Generate,
        Dlg_Generate,
    }

    /**
     * Cached interstitial; null when none has loaded or when the last one has already been shown.
     */
    private C1.a_2 interstitialAd;

    /**
     * True from a successful load until the next showInterstitialAd call clears the field.
     */
    public boolean isInterstitialLoaded() {
        return (interstitialAd != null);
    }



    /**
     * Returns early while an ad is cached, so a loaded ad is never replaced; after a failed load
     * the field stays null and a later call tries again.
     */
    public void loadInterstitialAd() {
        if(interstitialAd != null) return;
        q1.g_2 adRequest = new q1.g_2.a_2().g();
        String id = "ca-app-pub-0000000000000000/0000000000";
        C1.a_2.load(this, id, adRequest, new C1.b_2() {
            @Override
            public void onAdLoaded(@NonNull C1.a_2 interstitialAd) {
                // Qualified with MainActivity.this because the callback parameter has the same
                // name as the field.
                MainActivity.this.interstitialAd = interstitialAd;
            }
            @Override
            public void onAdFailedToLoad(@NonNull m_2 loadAdError) {
                // No parameter shadows the field here, so this assignment clears the cached ad.
                interstitialAd = null;
            }
        });
    }


    /**
     * For example, PDF_Share logs SELECT_CONTENT with item id "ie_feature" and content type
     * "PDF_Share"; firebaseAnalytics is set in onCreate, so this must not run before it.
     */
    public void logShareEvent(ShareAction action) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ie_feature");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, action.name());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings must be initialized first because the theme is read from them, and setTheme has
        // to come before setContentView so the inflated views use it.
        SettingsManager settingsManager = SettingsManager.getInstance();
        settingsManager.initialize(this);

        switch(settingsManager.getTheme()){
            case Dark:
                setTheme(R.style.Theme_Cbsw_Dark);
                break;
            default:
                setTheme(R.style.Theme_Cbsw);
                break;
        }
        setContentView(R.layout.activity_main);

        n3.f_2.s(this);
        q3.e_2.c().e(u3.b_2.b());

        // DialogUtils and BackupManager are set up before the shared-file import below, because
        // handleSharedFile calls both of them.
        DialogUtils.setContext(this);

        AppResources.getInstance().setResources(getResources());
        BackupManager.getInstance().init(this);

        // Import a script file shared from another app
        Intent intent = getIntent();
        String action = intent.getAction();
        String mime = intent.getType();
        // Only an ACTION_SEND carrying one of these three MIME types is imported; other launch
        // intents go straight to normal startup.
        if(mime != null) {
            if (Intent.ACTION_SEND.equals(action) && ("text/xml".equals(mime) || "application/xml".equals(mime) || "application/octet-stream".equals(mime))){
                // The typed getParcelableExtra overload exists only from API 33; older releases
                // need the untyped call.
                Uri sentUri = Build.VERSION.SDK_INT < 33 ? intent.getParcelableExtra(Intent.EXTRA_STREAM): intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
                handleSharedFile(sentUri);
            }
        }

        DatabaseManager.getInstance().init();


        MobileAds.a(this, new x1.c_2() {
            @Override
            public void a(@NonNull x1.b_2 initializationStatus) {
            }
        });


        FirebaseMessaging.getInstance().J("saddr");
        SocketSyncManager.getInstance().setActivity(this);

        final MainActivity activity = this;
        // Activity-result launchers have to be registered while the activity is being created,
        // before it is started, so this happens in onCreate.
        signInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(Object result) {
                        handleSignInResult((ActivityResult)result);
                    }
                    public void handleSignInResult(ActivityResult result) {
                        if(result.getResultCode() != RESULT_OK) return;
                        // The signed-in account is read before the Drive sign-out; connectDrive
                        // runs in onComplete, which fires whether the sign-out task succeeded or
                        // failed.
                        GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(activity);
                        DriveAuthManager.getInstance().signOut(activity, new OnCompleteListener() {
                            @Override
                            public void onComplete(@NonNull Task task) {
                                DriveAuthManager.getInstance().connectDrive(activity, googleAccount);
                            }
                        });
                    }
                });

        DriveAuthManager.getInstance().initialize(this);
        documentManager = BillingManager.getInstance();
        documentManager.connect(this);
        documentManager.queryProducts();

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        DriveSyncManager.getInstance().setContext(this);
        // Registers the socket sync manager to receive DriveSyncManager events.
        DriveSyncManager.getInstance().addListener(SocketSyncManager.getInstance());

        // Without a writable save folder the user is asked to choose one, and the picker result
        // handler calls openLastDocument afterwards; otherwise the last document opens now.
        if(!hasPersistedWriteAccess(this)) {
            promptForDirectory();
        } else openLastDocument();

        // Shows whichever page the factory currently has selected as the first screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, PageFragmentFactory.getInstance().createFragment()).commit();

        // Ask for a rating on every fifth start
        if(settingsManager.getShowDialog()) {
            // The counter grows on each start while the dialog is enabled. A multiple of five
            // shows the dialog and skips saving here: a count of 10 shows it, while 11 only saves.
            settingsManager.incrementTimesOpened();
            if((settingsManager.getTimesOpened() % 5) == 0){
                RatingDialog.show(this, settingsManager);
            }
            else
                settingsManager.saveSettings();
        }


        if(settingsManager.getShowTutorial()) {
            final long kSleepInterval = 20;
            Handler handler = new Handler(Looper.getMainLooper());
            // Posting to the main looper delays the tutorial until onCreate has returned. The
            // inner runOnUiThread is already on the main thread, so it runs at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ExternalLinks.show(activity);
                        }
                    });
                }
            }, kSleepInterval);
        }



        // launchDirectoryPicker depends on this launcher. promptForDirectory only launches it from
        // a dialog click, which comes after onCreate has finished registering it.
        directoryPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(Object result) {
                        handleDirectoryResult((ActivityResult)result);
                    }
                    public void handleDirectoryResult(ActivityResult result) {
                        if (result.getResultCode() != RESULT_OK) {
                            return;
                        }
                        Intent resultData = result.getData();
                        // A picker that returns no data leaves the settings unchanged.
                        if (resultData == null) return;
                        Uri treeUri = resultData.getData();
                        String uriString = treeUri.toString();
                        // The exact URI string is stored; hasPersistedWriteAccess later compares
                        // it with the persisted permission URIs.
                        SettingsManager.getInstance().setSavePath(uriString);
                        SettingsManager.getInstance().saveSettings();
                        // A persistable read/write grant keeps folder access across restarts. It
                        // needs the grant flags that launchDirectoryPicker adds to the intent.
                        getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        openLastDocument();
                        // Editor views are refreshed only when the editor screen is the one
                        // selected.
                        if (PageFragmentFactory.getInstance().getSelectedPage() == R.id.screen_editor) {
                            ScriptEditor.getInstance().refreshViews();
                        }
                    }
                });

    }

    private void handleSharedFile(Uri sentUri) {
        if(sentUri == null) return;
        File file = new File(sentUri.getPath());

        String fname = null;
        if(sentUri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(sentUri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int nidx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if(nidx >= 0) {
                    fname = cursor.getString(nidx);
                }
                cursor.close();
            }
        }
        // Fallback used for non-content schemes, a null cursor or a missing display-name column.
        if(fname == null) fname = file.getName();

        final String finalName = fname;

        BackupManager manager = BackupManager.getInstance();
        if(manager.existsInDocuments(finalName)) {
            DialogUtils.showMessage(R.string.replace_existing, R.string.info_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            copyStreamToFile(sentUri, finalName);
                        }
                    }, true);
        }
        else{
            copyStreamToFile(sentUri, finalName);
        }
    }

    /**
     * Reuses the same-named file in the root folder or creates it, copies the shared stream into
     * it and saves a local copy. Any IOException along the way shows the export-failed message.
     */
    private void copyStreamToFile(Uri sentUri, String finalName) {


        BackupManager manager = BackupManager.getInstance();
        // A document of the same name is overwritten (the user confirmed), not added again.
        DocumentFile destFile = manager.getRootFolder().findFile(finalName);
        if(destFile == null) destFile = manager.getRootFolder().createFile("application/octet-stream", finalName);
        try {
            InputStream is = getContentResolver().openInputStream(sentUri);
            // "wt" opens the file for writing and truncates it, so a shorter incoming file leaves
            // none of the old contents at the end.
            OutputStream os = getContentResolver().openOutputStream(destFile.getUri(), "wt");
            BackupManager.copyStream(is, os);
            manager.saveToLocal(destFile);
            // A Final Draft script is also converted into a new script beside it.
            if (finalName.endsWith(".fdx")) {
                ScriptXmlImporter importer = new ScriptXmlImporter();
                // Uses the default script path unless a document with that name exists, and then
                // asks the importer for a unique path, so an earlier import is not overwritten.
                String cbwName = manager.existsInDocuments(importer.getDefaultCbwPath(destFile))
                        ? importer.getUniqueCbwPath(destFile) : importer.getDefaultCbwPath(destFile);
                importer.importFile(getContentResolver().openInputStream(destFile.getUri()), cbwName, this);
            }
        } catch (IOException e) {
            DialogUtils.showMessage(R.string.export_failed, R.string.info_title, null, false);
        }
    }

    /**
     * Returns false when the save path is empty or the root folder is not an existing directory.
     * Otherwise the first persisted permission whose URI string equals the save path decides the
     * result through its write flag. No match also returns false.
     */
    public static boolean hasPersistedWriteAccess(Context context) {
        String treeUriStr = SettingsManager.getInstance().getSavePath();
        if(treeUriStr.isEmpty()) return false;

        BackupManager manager = BackupManager.getInstance();
        DocumentFile saveFolder = manager.getRootFolder();
        boolean folderSelected = saveFolder.isDirectory() && saveFolder.exists();
        if(!folderSelected) return false;

        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if(permission.getUri().toString().compareTo(treeUriStr) == 0) {
                return permission.isWritePermission();
            }
        }

        return false;
    }

    private void openLastDocument() {
        SettingsManager settingsManager = SettingsManager.getInstance();
        BackupManager manager = BackupManager.getInstance();
        // Lists are refreshed first so that getFirstBackup and findCachedFile see the current
        // folder contents.
        manager.sortAndRefresh();
        manager.rebuildDownloads();
        DocumentFile selectedItem = null;
        ScriptEditor editor = ScriptEditor.getInstance();
        // Drive case: a cached copy of the last file is looked up by name. If none exists, only
        // the Drive flag is cleared and nothing is loaded in this call.
        if(settingsManager.isFromDrive()) {
            String lastFile = settingsManager.getLastFile();
            File cachedFile = manager.findCachedFile(lastFile);
            if(cachedFile == null) settingsManager.setFromDrive(false);
            else{
                try {
                    // A failed parse shows a message, but the Drive sync below is scheduled in
                    // either case.
                    if (!editor.loadXml(new FileInputStream(cachedFile))) {
                        DialogUtils.showMessage(R.string.load_failed, R.string.info_title, null, false);
                    }
                    DocumentFile docFile = DocumentFile.fromFile(cachedFile);
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Drive sync starts 3 seconds after the load instead of during startup.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadToDrive(docFile);
                        }
                    }, 3000);
                } catch (FileNotFoundException e) {}
            }
        }
        else {
            // Local case: the first backup in the sorted list is opened.
            selectedItem = manager.getFirstBackup();
            if(selectedItem == null) {
                // No document yet: start with an empty one
                editor.reset();
                DocumentFile docFile = manager.createNewBackup();
                manager.setSelectedItem(docFile);
                settingsManager.setLastFile(docFile.getName());
                settingsManager.saveSettings();
                try {
                    editor.saveXml(getContentResolver().openOutputStream(docFile.getUri(), "wt"));
                } catch (FileNotFoundException e) {
                }
            }
            else {
                try {
                    if (!editor.loadXml(getContentResolver().openInputStream(selectedItem.getUri()))) {
                        DialogUtils.showMessage(R.string.load_failed, R.string.info_title, null, false);
                    }
                } catch (FileNotFoundException e) {
                }
            }
        }
    }

    /**
     * Acts only when the factory's fragment is a ScriptEditorFragment, and shows a message when
     * Drive is not connected. If the service is ready, it looks up the Drive file by the stored
     * id. With no match it uploads docFile; with a match it downloads the file, imports it and
     * starts the sync-id check.
     */
    private void uploadToDrive(DocumentFile docFile) {
        final MainActivity activity = this;
        Fragment f = PageFragmentFactory.getInstance().createFragment();
        if((f != null) && (f instanceof ScriptEditorFragment)) {
            if(DriveAuthManager.getInstance().isConnected()) {
                if(DriveAuthManager.getInstance().getDriveService().isReady()) {
                    final AlertDialog progressDialog = DialogUtils.showProgress(R.string.drive_sync_progress, R.string.info_title);
                    final com.google.api.services.drive.model.File driveFile = DriveAuthManager.getInstance().getDriveService().findFileById(SettingsManager.getInstance().getGFileId());
                    if (driveFile == null) {
                        DriveAuthManager.getInstance().getDriveService().uploadFile(docFile, null, activity);
                        // The progress dialog is dismissed as soon as uploadFile returns.
                        progressDialog.dismiss();
                    } else {
                        DriveSyncManager.getInstance().setDriveFile(driveFile);
                        DriveSyncManager.getInstance().loadFromDrive(new OnSuccessListener<DocumentFile>() {
                            @Override
                            public void onSuccess(DocumentFile localFile) {
                                // The sync-id check and the dialog dismissal happen even when the
                                // import fails; only the error message depends on importSuccess.
                                boolean importSuccess = ScriptImporter.getInstance().importScript(localFile, activity);
                                DatabaseManager.getInstance().startSyncIdCheck(driveFile);
                                progressDialog.dismiss();
                                if (!importSuccess) {
                                    DialogUtils.showMessage(R.string.drive_load_failed, R.string.info_title, null, false);
                                }
                            }
                        }, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                progressDialog.dismiss();
                                DialogUtils.showMessage(R.string.drive_load_failed, R.string.info_title, null, false);
                            }
                        });
                    }
                }
                else{
                    // Drive service not ready yet, retry shortly
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadToDrive(docFile);
                        }
                    }, 250);
                }
            }
            else DialogUtils.showMessage(R.string.drive_not_connected, R.string.drive_title, null, false);
        }
    }

    private ActivityResultLauncher directoryPickerLauncher;

    @Override
    protected void onPause() {
        super.onPause();
        final MainActivity activity = this;
        // Pause syncing if the app stays in the background for about three minutes
        final long kSleepInterval = 180 * 1000 + 250;
        // Each pause creates a new thread and overwrites the reference, and onResume stops the one
        // it points to.
        idleThread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(kSleepInterval);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SocketSyncManager.getInstance().pause();
                        }
                    });
                } catch (InterruptedException ex) {
                }
            }
        };
        idleThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Fragment f = PageFragmentFactory.getInstance().createFragment();
        // Purchases are re-queried whenever the factory's fragment is not the script editor.
        if((f != null) && !(f instanceof ScriptEditorFragment))
            documentManager.queryPurchases();

        if(idleThread != null) {
            if (idleThread.isAlive()) {
                // Interrupt and join together ensure a pending timer has exited before sync
                // resumes, so it cannot pause sync after this point.
                idleThread.interrupt();
                try {
                    idleThread.join();
                }
                catch (InterruptedException ex){}
            }
            idleThread = null;
        }

        SocketSyncManager.getInstance().resume();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // PDFBox resources are initialized with the application context on each start, and the
        // last Drive account is restored.
        PDFBoxResourceLoader.init(getApplicationContext());
        DriveAuthManager.getInstance().restoreLastAccount(this);
    }

    public boolean showScreen(int selectedId) {
        PageFragmentFactory factory = PageFragmentFactory.getInstance();
        Bundle bundle = new Bundle();
        // The page is selected before createFragment so the factory builds the chosen screen; ids
        // outside this switch are logged without a content type.
        factory.setSelectedPage(selectedId);
        switch (selectedId) {
            case R.id.screen_file_browse:
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "file_browser");
                break;
            case R.id.screen_news:
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "news");
                break;
            case R.id.screen_title:
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "title");
                break;
            case R.id.screen_plot:
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "plot");
                break;
            case R.id.screen_editor:
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "editor");
                break;
            case R.id.screen_options:
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "options");
                break;
        }

        Fragment f = factory.createFragment();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "screen");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, f)
                .commit();
        // Every id is handled, so this always returns true.
        return true;
    }

    public void promptForDirectory() {
        // The picker opens only when the user clicks the dialog button.
        DialogUtils.showMessage(R.string.choose_folder_message, R.string.choose_folder_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchDirectoryPicker();
            }
        }, false);
    }

    /**
     * Does nothing when no ad is cached. The field is cleared after show, so each ad is shown once
     * and loadInterstitialAd must run again before the next one.
     */
    public void showInterstitialAd(l_2 contentCallback) {
        if(interstitialAd == null) return;
        interstitialAd.setFullScreenContentCallback(contentCallback);
        interstitialAd.show(this);
        interstitialAd = null;
    }

    public void launchDirectoryPicker() {
        Intent it = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The read/write grant flags are added so the result handler can take a persistable
        // permission for the chosen tree.
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        directoryPickerLauncher.launch(it);
    }
}
