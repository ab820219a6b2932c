/*
 * Runs the script editor screen around the shared ScriptEditor singleton. It builds the editor
 * view, wires the buttons for adding items, paging, find/replace and undo, and tracks the
 * navigation drawer. Saving runs on a one-thread executor that writes the document as XML either
 * to the selected backup or to the cached copy of a Drive file, and then uploads Drive files.
 * onResume starts a repeating autosave chain and registers listeners, and onPause removes both and
 * saves once more with upload enabled. An interstitial ad is loaded and shown only for non-pro
 * users whose settings report first run, with a 600000 ms gap measured from lastPromptTime.
 */
package app.screenplay.ui;

import filebrowser.BackupManager;

import app.editor.PurchaseInfo;
import app.editor.ScriptEditor;
import app.editor.SettingsManager;
import app.script.Page;
import app.script.Panel;
import app.script.StoryItem;
import app.sync.ScriptImporter;
import app.sync.SocketSyncManager;
import app.sync.SyncCallback;
import app.sync.SyncListener;
import app.drive.DriveAuthManager;
import app.drive.DriveSyncManager;
import app.documentfile.DocumentFile;
import app.util.DialogUtils;
import app.tree.TreeNode;
import billing.BillingManager;
import billing.ProductListener;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veltetor.mobile.comicbookscriptwriter.MainActivity;
import com.veltetor.mobile.comicbookscriptwriter.R;
import com.veltetor.mobile.comicbookscriptwriter.controller.database.DatabaseManager;
import com.veltetor.mobile.comicbookscriptwriter.controller.database.UserDatabaseObject;
import com.veltetor.mobile.comicbookscriptwriter.view.AppNavBntFragment;
import com.veltetor.mobile.comicbookscriptwriter.view.AppNavFragment;
import com.github.johnkil.print.PrintView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.navigation.NavigationView;

import java.io.FileNotFoundException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The fragment is its own listener in several places: drawer events, tree drops from scriptView,
 * document changes, importer and socket sync (added in onResume, removed in onPause), and billing
 * (set in onStart, cleared in onStop).
 */
public class ScriptEditorFragment extends Fragment implements View.OnClickListener, DrawerLayout.DrawerListener, TreeNode.DropListener,
            ProductListener, SyncCallback, SyncListener {

    private Spinner typeSpinner;
    private com.veltetor.mobile.comicbookscriptwriter.atv.view.EditorView scriptView;
    private FindReplaceDialog findReplaceFragment;
    private ScriptEditor document;
    private PrintView undoButton;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    /**
     * Static, so the prompt gap survives fragment recreation; starting at 0 makes the first check
     * see a difference far above the interval.
     */
    private static long lastPromptTime = 0;
    /**
     * 600000 ms is ten minutes.
     */
    private final long promptIntervalMs = 600000;
    /**
     * Set in onCreateView from the pro flag and first-run setting; onProductPurchased turns it on
     * when it loads ads.
     */
    private boolean adsEnabled = true;
    /**
     * Created in onCreateView, so scheduleAutoSave and onPause depend on the view having been
     * built first.
     */
    private Handler handler;
    /**
     * True only between onDrawerOpened and onDrawerClosed for navigationView; onDataChanged uses
     * it to decide whether the drawer tree needs a refresh.
     */
    private boolean navDrawerOpen = false;

    /**
     * Static so it can run without a fragment instance; each call creates its own executor. upload
     * is only passed on to uploadBackup: autosaves pass false, onPause passes true.
     */
    public static void saveScript(final Context context, final boolean upload) {
        ExecutorService saveThread = Executors.newFixedThreadPool(1);
        saveThread.execute(new Runnable() {
            @Override
            public void run() {
                ScriptEditor document = ScriptEditor.getInstance();
                BackupManager backupManager = BackupManager.getInstance();
                SettingsManager settings = SettingsManager.getInstance();
                ScriptEditor.SaveResult saveResult;
                DocumentFile backupFile;

                // Drive files are written to a local cached copy found by the last file name;
                // local files use the backup manager's selected item.
                if (settings.isFromDrive()) {
                    backupFile = DocumentFile.fromFile(backupManager.findCachedFile(settings.getLastFile()));
                }
                else {
                    backupFile = backupManager.getSelectedItem();
                }

                // With no target file, a new backup is created only when the app holds persisted
                // write access; otherwise this call writes nothing.
                if (backupFile == null) {
                    //check for persisted permissions
                    if (MainActivity.hasPersistedWriteAccess(context)) {
                        backupFile = backupManager.createNewBackup();
                        // Recording the new file as the last file and as not from Drive sends
                        // later saves down the local branch to the same file.
                        settings.setLastFile(backupFile.getName());
                        settings.setFromDrive(false);
                        settings.saveSettings();
                        backupManager.setSelectedItem(backupFile);
                        try {
                            // Mode "wt" truncates on open, so a shorter document leaves none of
                            // the old file's trailing bytes.
                            saveResult = document.saveXml(context.getContentResolver().openOutputStream(backupFile.getUri(), "wt"));
                        }
                        catch (FileNotFoundException e) {}
                    }
                }
                else if (document.isModified()) {
                    // Starting at Save_Fail means a FileNotFoundException leaves the result
                    // failed, so saveToLocal and the upload are skipped. An unmodified document is
                    // not written at all.
                    saveResult = ScriptEditor.SaveResult.Save_Fail;

                    try {
                        saveResult = document.saveXml(context.getContentResolver().openOutputStream(backupFile.getUri(), "wt"));
                        if (!settings.isFromDrive()) {
                            if (saveResult == ScriptEditor.SaveResult.Save_Success) {
                                // Local files are passed to saveToLocal only after the XML write
                                // reports success.
                                backupManager.saveToLocal(backupFile);
                            }
                        }
                    }
                    catch (FileNotFoundException e) {}

                    if (saveResult == ScriptEditor.SaveResult.Save_Success) {
                        //do extra stuff for Drive files
                        if (settings.isFromDrive()) {
                            //upload the file
                            if (DriveAuthManager.getInstance().isConnected()) {

                                // On upload failure the document is marked modified again, so the
                                // next save retries. The message uses the exception text when
                                // there is one and a generic string otherwise.
                                DriveSyncManager.getInstance().uploadBackup(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        ScriptEditor.getInstance().setModified(true);
                                        if (e != null) {
                                            DialogUtils.showMessage(e.getLocalizedMessage(), R.string.uploadTitle, null, false);
                                        }
                                        else {
                                            DialogUtils.showMessage(R.string.failedUpload, R.string.info_title, null, false);
                                        }
                                    }
                                }, upload);
                            }
                            else {
                                // Re-marking the document as modified keeps the save pending until
                                // Drive is connected again.
                                document.setModified(true);
                                DialogUtils.showMessage(R.string.driveDisconnectedMessage, R.string.uploadTitle, null, false);
                            }
                        }
                    }
                }
            }
        });
        // The queued save still runs; the thread ends after it.
        saveThread.shutdown();
    }

    /**
     * The click handlers read document only when clicked, after it has been assigned further down.
     * The undo state check, however, needs document assigned first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_screenplay_editor, container, false);
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(this);
        // A newly built view starts with its drawer closed, so the flag is reset to match.
        navDrawerOpen = false;

        navigationView = (NavigationView) view.findViewById(R.id.left_drawer);

        typeSpinner = (Spinner)view.findViewById(R.id.typeSpinner);
        // Only the last three strings are matched in onClick; the first one, or any unmatched
        // text, adds a Panel.
        String[] items = new String[] {getString(R.string.placeholderBoth),
                getString(R.string.placeholderCharacter),
                getString(R.string.placeholderSound),
                getString(R.string.placeholderPage)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);

        Button addButton = (Button)view.findViewById(R.id.addButton);
        addButton.setOnClickListener(this);

        PrintView menuButton = (PrintView) view.findViewById(R.id.menuButton);
        menuButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(navigationView);
            }
        });

        NavigationView appDrawerView = (NavigationView)view.findViewById(R.id.app_nav_bar);
        AppNavBntFragment bntFragment = (AppNavBntFragment)getChildFragmentManager().findFragmentById(R.id.appBntNavigation);
        // The bottom navigation fragment is given the same drawer layout and the app navigation
        // view, so it can drive them.
        bntFragment.setDrawerAndNavigation(drawerLayout, appDrawerView);

        Button nextPageButton = (Button)view.findViewById(R.id.indentButton);
        nextPageButton.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Moves the selection forward one step, redraws, scrolls the editor to the top,
                // then may show the ad prompt.
                document.moveSelection(1);
                document.refreshViews();
                document.scrollTo(0);
                showProPromptIfNeeded();
            }
        });

        Button previousPageButton = (Button)view.findViewById(R.id.outdentButton);
        previousPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                document.moveSelection(-1);
                document.refreshViews();
                document.scrollTo(0);
                showProPromptIfNeeded();
            }
        });

        // Built once per view and reused; reloadMatcher runs before each show.
        findReplaceFragment = new FindReplaceDialog();
        PrintView findButton = (PrintView)view.findViewById(R.id.findButton);
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findReplaceFragment.reloadMatcher();
                findReplaceFragment.show(fragmentManager, "FindReplace");
            }
        });

        document = ScriptEditor.getInstance();
        undoButton = (PrintView) view.findViewById(R.id.undoButton);
        // Undo starts disabled and grey when there is nothing to undo; only refreshUndoButton
        // enables it again.
        if (document.isUndoEmpty()) {
            undoButton.setEnabled(false);
            undoButton.setIconColorRes(R.color.grey);
        }
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                document.undo();
                if (document.isUndoEmpty()) {
                    undoButton.setEnabled(false);
                    undoButton.setIconColorRes(R.color.grey);
                }
                document.refreshViews();
            }
        });

        ScrollView editorLayout = (ScrollView)view.findViewById(R.id.editorScrollLayout);
        // The document builds the editor view inside the scroll layout. Registering the fragment
        // as drop listener routes tree drops to onItemDropped.
        scriptView = document.createEditorView(getContext(), editorLayout, inflater);
        scriptView.setDropListener(this);

        RelativeLayout rootView = (RelativeLayout)view.findViewById(R.id.rootEditorView);
        rootView.addView(scriptView.getView());

        // Main-looper handler, so autosave ticks run on the UI thread, while saveScript moves the
        // actual write to its own thread.
        handler = new Handler(Looper.getMainLooper());

        UserDatabaseObject userDatabaseObject = DatabaseManager.getInstance().getUserObject();
        // A missing user object counts as non-pro.
        boolean proFlag =  (userDatabaseObject != null) ? userDatabaseObject.hasProAccount() : false;
        SettingsManager settings = SettingsManager.getInstance();

        // Pro users get no ads. Non-pro users on first run get an interstitial loaded now, and
        // everyone else has ads off.
        if (proFlag) {
            adsEnabled = false;
        }
        else if (settings.isFirstRun()) {
            adsEnabled = true;
            //load the interstitial ad
            ((MainActivity)getActivity()).loadInterstitialAd();
        }
        else {
            adsEnabled = false;
        }

        //reassign button colors
        if (settings.getTheme() == SettingsManager.Theme.Dark) {
            // Dark theme switches these two icons to white; the undo icon is recoloured in
            // refreshUndoButton.
            menuButton.setIconColorRes(R.color.white);
            findButton.setIconColorRes(R.color.white);
        }

        return view;
    }

    /**
     * Order matters: listeners and the pending autosave are removed first, so nothing re-posts or
     * refreshes during the final save, which uploads.
     */
    @Override
    public void onPause() {
        super.onPause();
        document.setListener(null);
        //stop future saves
        handler.removeCallbacks(autoSaveRunnable);
        ScriptImporter.getInstance().removeListener(this);
        SocketSyncManager.getInstance().removeListener(this);
        //save now
        ScriptEditorFragment.saveScript(getContext(), true);
    }

    /**
     * scheduleAutoSave both posts the next run and saves at once without uploading. Listener
     * registration here pairs with the removals in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        scheduleAutoSave();
        document.setListener(this);
        ScriptImporter.getInstance().addListener(this);
        SocketSyncManager.getInstance().addListener(this);
    }

    /**
     * Refreshing views here pairs with clearViews in onStop, so views detached on stop are redrawn
     * on return.
     */
    @Override
    public void onStart() {
        super.onStart();

        //update navigation bar selection
        AppNavFragment appNavFragment = (AppNavFragment)getChildFragmentManager().findFragmentById(R.id.navigationFragment);
        // The nav fragment gets the activity first so that selecting the editor item can act on
        // it.
        appNavFragment.setMainActivity((MainActivity)getActivity());
        appNavFragment.selectItem(R.id.screen_editor);
        document.refreshViews();

        //listen for purchases
        BillingManager.getInstance().setListener(this);
        // Purchases are queried 3000 ms (3 s) later. This handler is separate from the field, and
        // only autoSaveRunnable is removed in onPause, so the query still runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance().queryPurchases();
            }
        }, 3000);
    }

    /**
     * The billing listener is cleared so purchase events don't reach a stopped fragment.
     */
    @Override
    public void onStop() {
        super.onStop();
        document.clearViews();
        BillingManager.getInstance().setListener(null);
    }

    /**
     * Only enables undo, with an icon colour matching the theme; disabling happens in onCreateView
     * and the undo click handler.
     */
    public void refreshUndoButton() {
        if (!document.isUndoEmpty()) {
            undoButton.setEnabled(true);
            SettingsManager settings = SettingsManager.getInstance();
            if (settings.getTheme() == SettingsManager.Theme.Dark) {
                undoButton.setIconColorRes(R.color.white);
            }
            else {
                undoButton.setIconColorRes(R.color.black);
            }
        }
    }

    /**
     * The drawer tree is refreshed only while it is open, because onDrawerOpened refreshes it on
     * every open anyway.
     */
    @Override
    public void onDataChanged() {
        document.refreshViews();

        if (navDrawerOpen) {
            //refresh the navigation drawer as well
            scriptView.refresh();
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    /**
     * All four conditions must hold: first run, an interstitial loaded, more than promptIntervalMs
     * since lastPromptTime, and a non-pro user. Example: the ad callback stamps lastPromptTime at
     * T, and a call at T+300000 gives 300000, which is not above 600000, so nothing shows.
     */
    public void showProPromptIfNeeded() {
        SettingsManager settings = SettingsManager.getInstance();
        long lastPromptDiff = System.currentTimeMillis() - lastPromptTime;
        UserDatabaseObject userDatabaseObject = DatabaseManager.getInstance().getUserObject();
        boolean proFlag =  (userDatabaseObject != null) ? userDatabaseObject.hasProAccount() : false;
        MainActivity activity = (MainActivity)getActivity();
        if (settings.isFirstRun() && activity.isInterstitialLoaded() && lastPromptDiff > promptIntervalMs && !proFlag) {
            // The callback's b() loads the next ad and stamps lastPromptTime; e() and c() do
            // nothing.
            activity.showInterstitialAd(new q1.l_2() {
                @Override
                public void b() {
                    //load the ad again
                    ((MainActivity)ScriptEditorFragment.this.getActivity()).loadInterstitialAd();
                    // The only place lastPromptTime changes, so the ten-minute gap restarts only
                    // when b() runs.
                    lastPromptTime = System.currentTimeMillis();
                }

                @Override
                public void e() {

                }

                @Override
                public void c(q1.b_2 adError) {

                }
            });
        }
    }

    /**
     * Only the script navigation drawer counts; the app drawer opening leaves the flag untouched.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        if (drawerView == navigationView) {
            //refresh the navigation drawer
            scriptView.refresh();
            navDrawerOpen = true;
        }
    }

    /**
     * Posts the next tick, then saves at once without upload. Drive files use the configured
     * interval; local files use 180000 ms (three minutes). Example: for a local file resumed at
     * t=0, saves run at 0, 180 s, 360 s and so on until onPause.
     */
    public void scheduleAutoSave() {
        //Drive files use their own save interval
        SettingsManager settings = SettingsManager.getInstance();
        long interval = (settings.isFromDrive()) ? settings.getDriveSaveIntervalMillis() : 180000;
        // Each call posts one more callback; pairing with autoSaveRunnable keeps exactly one chain
        // running per onResume.
        handler.postDelayed(autoSaveRunnable, interval);
        ScriptEditorFragment.saveScript(getContext(), false);
    }

    /**
     * Closing the script drawer is one of the points where the ad prompt may appear.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        if (drawerView == navigationView) {
            showProPromptIfNeeded();
            navDrawerOpen = false;
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Plot points are recomputed before redrawing so the views show the updated values.
     */
    @Override
    public void onComplete() {
        document.updatePlotPoints();
        document.refreshViews();
    }

    /**
     * Ads are loaded only when they are currently off and settings still report first run; the
     * flag then stops a second load.
     */
    @Override
    public void onProductPurchased(PurchaseInfo info) {
        SettingsManager settings = SettingsManager.getInstance();
        if (!adsEnabled && settings.isFirstRun()) {
            //load ads
            MainActivity activity = (MainActivity)getActivity();
            activity.loadInterstitialAd();
            adsEnabled = true;
        }
    }

    /**
     * The spinner text is compared case-insensitively against the placeholder strings to choose
     * the item type, and Panel is the default.
     */
    @Override
    public void onClick(View v) {
        String characterText = getString(R.string.placeholderCharacter);
        String soundText = getString(R.string.placeholderSound);
        String pageText = getString(R.string.placeholderPage);
        String dropdownText = (String)typeSpinner.getSelectedItem();
        StoryItem.ItemType addType = StoryItem.ItemType.Panel;
        if (dropdownText.equalsIgnoreCase(characterText)) {
            addType = StoryItem.ItemType.Character;
        }
        else if (dropdownText.equalsIgnoreCase(soundText)) {
            addType = StoryItem.ItemType.SFX;
        }
        else if (dropdownText.equalsIgnoreCase(pageText)) {
            addType = StoryItem.ItemType.Page;
        }

        //add first element
        document.addElement(addType);
        //add second element for Pages
        if (addType == StoryItem.ItemType.Page) {
            // A new Page is always followed by a Panel, so the page starts with one panel.
            document.addElement(StoryItem.ItemType.Panel);
        }

        document.refreshViews();
        showProPromptIfNeeded();
    }

    /**
     * Page drops select the node dropped on. Panel drops select the parent node's Page, and other
     * items the grandparent. TreeNodeView has already moved the dropped node in the model.
     */
    @Override
    public void onItemDropped(TreeNode node, Object userObject) {
        TreeNode targetNode = node;
        if (userObject instanceof Page) {
            targetNode = node;
        }
        else if (userObject instanceof Panel) {
            //panel nodes went to the root of the page that was dropped on
            targetNode = node.getParent();
        }
        else {
            //get the node that will own the dropped node
            targetNode = node.getParent().getParent();
        }

        //animate this insertion
        AnimationDrawable d = new AnimationDrawable();
        // The dropped row flashes blue for 400 ms and then shows the colour from getSolidColor for
        // 10 ms. Because it is one-shot, it stops on that last frame.
        View nodeView = node.getViewHolder().getView();
        int backgroundColor = nodeView.getSolidColor();
        d.addFrame(new ColorDrawable(Color.BLUE), 400);
        d.addFrame(new ColorDrawable(backgroundColor), 10);
        d.setOneShot(true);
        nodeView.setBackground(d);
        d.start();

        // Selecting the target and refreshing both the document views and the tree shows the moved
        // item in its new place.
        document.selectNode(targetNode);
        document.refreshViews();
        scriptView.refresh();
    }

    /**
     * Each run reposts itself through scheduleAutoSave, repeating until onPause removes it from the
     * handler.
     */
    private Runnable autoSaveRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleAutoSave();
        }
    };
}
