/*
 * Runs the file browser screen: an optional banner ad, the navigation bar, and a four-page
 * ViewPager2 whose page fragments report back through setParent. Opening the view starts the
 * BackupManager session that all pages share for selection. The pages call updateActionMode after
 * each change, and that method starts, retitles or finishes a single ActionMode. The mode's delete
 * and share items read that session. Ending the mode refreshes every created page and clears the
 * session, which is itself ended in onDestroyView only once the app has left the file-browse page.
 */
package app.files.ui;

import app.editor.PageFragmentFactory;
import app.editor.SettingsManager;
import filebrowser.BackupManager;
import filebrowser.SelectionState;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowMetrics;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.veltetor.mobile.comicbookscriptwriter.MainActivity;
import com.veltetor.mobile.comicbookscriptwriter.R;
import com.veltetor.mobile.comicbookscriptwriter.controller.database.DatabaseManager;
import com.veltetor.mobile.comicbookscriptwriter.controller.database.UserDatabaseObject;
import com.veltetor.mobile.comicbookscriptwriter.view.AppNavBntFragment;
import com.veltetor.mobile.comicbookscriptwriter.view.AppNavFragment;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayoutMediator;

import app.documentfile.DocumentFile;
import app.drive.DriveAuthManager;
import app.drive.DriveServiceWrapper;
import app.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the four file tabs in a ViewPager2 and runs one ActionMode for the selection shared
 * through the BackupManager session. Drive items are held there as IDs in selectedIds, and local
 * items sit in its selectedItems and downloads lists.
 */
public class CloudFilesFragment extends Fragment implements ActionMode.Callback {

    /**
     * Supplies the four tab pages and records each one in tabFragments as it is created; the
     * constructor casts its argument, so it must be given a CloudFilesFragment or a
     * ClassCastException follows.
     */
    public class TabPagerAdapter extends FragmentStateAdapter {

        private CloudFilesFragment host;

//--------------------------------------------------------------------------------

        public TabPagerAdapter(Fragment fragment) {
            super(fragment);
            host = (CloudFilesFragment)fragment;
        }

//--------------------------------------------------------------------------------

        @Override
        public int getItemCount() {
            // Fixed at four, matching the four slots filled in onCreateView and the four titles
            // given to the tab mediator.
            return 4;
        }

//--------------------------------------------------------------------------------

        @Override
        public Fragment createFragment(int position) {
            BaseTabFragment fragment;

            // Positions 0 to 3 map to the browser, format, Drive and local list pages;
            // getItemCount keeps the position inside that range.
            switch (position) {
                case 0:
                    fragment = new FileBrowserFragment();
                    break;
                case 1:
                    fragment = new FormatFragment();
                    break;
                case 2:
                    fragment = new DriveFilesFragment();
                    break;
                case 3:
                    fragment = new FileListFragment();
                    break;
                default:
                    fragment = null;
            }

            // Each page gets this host as parent so it can call updateActionMode, and is stored at
            // its own index so onDestroyActionMode and the delete callback can reach it.
            fragment.setParent(host);
            tabFragments.set(position, fragment);
            return fragment;
        }
    }

    /**
     * Raw list of four slots indexed by page position; a slot stays null until the adapter creates
     * that page, and the list is emptied in onDestroyView.
     */
    private List tabFragments;
    /**
     * The one running action mode, or null when nothing is selected; finishActionMode and
     * onDestroyActionMode both reset it.
     */
    private ActionMode actionMode;
    private Context context;
    /**
     * Lets the global layout listener request an ad only once, since that listener is not removed
     * and fires on every layout pass.
     */
    private boolean adRequested = false;

//--------------------------------------------------------------------------------

    private void finishActionMode() {
        // finish() makes the framework call onDestroyActionMode, which refreshes the pages and
        // clears the session; the null check keeps a second call harmless.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

//--------------------------------------------------------------------------------

    private void confirmDelete() {

        // Checks the selection in two passes, builds one comma-separated name list for the prompt,
        // and deletes only after the user confirms; either failed check shows a message and
        // returns without deleting anything.
        SettingsManager settings = SettingsManager.getInstance();

        StringBuilder sb = new StringBuilder();
        BackupManager backupManager = BackupManager.getInstance();
        DriveServiceWrapper driveService = DriveAuthManager.getInstance().getDriveService();
        List<DocumentFile> documents = new ArrayList<DocumentFile>();
        List<String> fileIds = new ArrayList<String>();
        boolean safeDelete = true;
        com.google.api.services.drive.model.File driveFile;
        SelectionState selection = BackupManager.getInstance().getSession();

        String folderName = getString(R.string.folder_my_files) + "/";
        //  Validate the current selection for delete.
        for (String id : selection.selectedIds) {
            // Drive IDs that the service can no longer resolve are skipped, so they are neither
            // listed nor deleted.
            if ((driveFile = driveService.findFileById(id)) != null) {
                // getGFileId holds the Drive ID saved when a Drive document was downloaded and
                // loaded, so the document open in the editor cannot be deleted; the ID comparison
                // ignores case.
                if (settings.isFromDrive()
                    && driveFile.getId().equalsIgnoreCase(settings.getGFileId())) {
                    safeDelete = false;
                    break;
                }
                fileIds.add(id);
                // Drive names carry the folder prefix and local ones do not: for Drive files a.cbw
                // and b.pdf and local c.txt the list reads "<folder>/a.cbw, <folder>/b.pdf,
                // c.txt".
                if (sb.length() > 0)
                    sb.append(", " + folderName + driveFile.getName());
                else
                    sb.append(folderName + driveFile.getName());
            }
        }
        if (!safeDelete) {
            DialogUtils.showMessage(R.string.app_name, R.string.ok_button, null, false);
            return;
        }

        //  Build the list of files to delete.
        List<List<DocumentFile>> listsOfLists = new ArrayList<List<DocumentFile>>();
        // Selected local items and downloaded items are checked and deleted alike, so both lists
        // are walked in turn.
        listsOfLists.add(selection.selectedItems);
        listsOfLists.add(selection.downloads);
        for (List<DocumentFile> files : listsOfLists) {
            for(DocumentFile doc : files) {
                // The isNotSelected check runs only when the editor's document is not from Drive;
                // the first item that fails it stops both loops.
                if (!settings.isFromDrive()) {
                    safeDelete = backupManager.isNotSelected(doc);
                    if (!safeDelete)
                        break;
                }
                documents.add(doc);

                if (sb.length() > 0)
                    sb.append(", " + doc.getName());
                else
                    sb.append(doc.getName());
            }
            if (!safeDelete)
                break;
        }
        if (!safeDelete) {
            DialogUtils.showMessage(R.string.app_name, R.string.ok_button, null, false);
            return;
        }

        //  Confirm the delete.
        String msg = getString(R.string.delete_file_msg);
        // Every "{0}" in the message text is replaced with the joined names.
        msg = msg.replace("{0}", sb.toString());
        DialogUtils.showMessage(msg, R.string.ok_button, (dialog, id) -> {
            //  Delete online files first.
            for (int i = 0; i < fileIds.size(); ++i) {
                // All Drive deletes are started one after another without waiting on each other;
                // only the last task gets a listener.
                String fileId = fileIds.get(i);
                Task task = driveService.deleteFile(fileId);

                //  Wait for last task to finish before refreshing.
                if (i == fileIds.size() - 1) {
                    // When the last delete succeeds the Drive page rebuilds its list through
                    // onRefresh; if that task fails, or no Drive IDs were selected, no Drive
                    // refresh happens here.
                    task.addOnSuccessListener(new OnSuccessListener() {

                        public void refreshFragments(Void v) {
                            for (Object obj : tabFragments) {
                                if (obj instanceof DriveFilesFragment) {
                                    DriveFilesFragment df = (DriveFilesFragment)obj;
                                    df.onRefresh();
                                }
                            }
                        }

                        @Override
                        public void onSuccess(Object o) {
                            refreshFragments((Void) o);

                        }

                    });
                }
            }

            //  Delete local files second.
            boolean deleted;
            for(DocumentFile doc : documents) {
                // Local deletes stop at the first failure and show an error; items before it stay
                // deleted and the rest are kept.
                deleted = backupManager.deleteItem(doc);
                if (!deleted) {
                    DialogUtils.showMessage(R.string.mobile_sd_activity, R.string.ok_button,
                                  null, false);
                    break;
                }
            }

            // Ending the mode, even after a failed local delete, clears the whole selection and
            // refreshes the created pages.
            finishActionMode();

        }, true);
    }

//--------------------------------------------------------------------------------

    private q1.h_2 getAdSize() {
        WindowMetrics metrics;
        float adWidthPixels;
        float density;
        // Below Android 11 the width comes from the display metrics; from Android 11 on it comes
        // from the current window bounds, with density read from the resources.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            adWidthPixels = outMetrics.widthPixels;
            density = outMetrics.density;
        }
        else {
            metrics = getActivity().getWindowManager().getCurrentWindowMetrics();
            Rect bounds = metrics.getBounds();
            adWidthPixels = bounds.width();

            if (adWidthPixels == 0) {
                adWidthPixels = bounds.width();
            }

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            density = displayMetrics.density;
        }

        // Pixels over density gives the width in density-independent units, cut to an int: 1080 px
        // at density 2.625 gives 411.43 and so 411.
        int adWidth = (int)(adWidthPixels / density);
        // The context field is set in onCreateView before the layout listener that calls this
        // method is added.
        return q1.h_2.a(context, adWidth);
    }

//--------------------------------------------------------------------------------

    private void hideAd(View view) {
        // Collapses the container with GONE so it takes no layout space.
        FrameLayout adView = view.findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
    }

//--------------------------------------------------------------------------------

    private void shareSelected() {
        // Collects the URIs of the selected local items and downloads, logs one share event per
        // file by extension, then opens a chooser; Drive IDs are not read here, and
        // updateActionMode disables share while any are selected.
        MainActivity activity = (MainActivity)getActivity();
        SelectionState selection = BackupManager.getInstance().getSession();
        ArrayList<Uri> uris = new ArrayList<Uri>();
        String filename = "";
        List<List<DocumentFile>> listsOfLists = new ArrayList<List<DocumentFile>>();
        listsOfLists.add(selection.selectedItems);
        listsOfLists.add(selection.downloads);
        for (List<DocumentFile> files : listsOfLists) {
            for(DocumentFile df : files) {
                filename = df.getName();
                if (filename.endsWith(".txt")) {
                    activity.logShareEvent(MainActivity.ShareAction.Report_Text_Share);
                }
                else if (filename.endsWith(".pdf")) {
                    activity.logShareEvent(MainActivity.ShareAction.PDF_Share);
                }
                else if (filename.endsWith(".cbw")) {
                    activity.logShareEvent(MainActivity.ShareAction.CBSW_Share);
                }
                else if (filename.endsWith(".fdx")) {
                    activity.logShareEvent(MainActivity.ShareAction.FD_Share);
                }
                else {
                    activity.logShareEvent(MainActivity.ShareAction.Other_File_Share);
                }

                Uri uri = df.getUri();
                uris.add(uri);
            }
        }
        Intent intent = new Intent();
        if (uris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            if (filename.endsWith(".cbw") || filename.endsWith(".fdx"))
                intent.setType("text/xml");
            else if (filename.endsWith(".pdf"))
                intent.setType("application/pdf");
            else if (filename.endsWith(".txt"))
                intent.setType("text/plain");
            else
                intent.setType("*/*");
        }
        else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setType("*/*");
        }
        // setFlags replaces all flags with the read grant, which lets the receiving app open the
        // content URIs.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent = Intent.createChooser(intent, getString(R.string.menu_share));
        startActivity(intent);
    }

//--------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept for getAdSize and the tab title callback, which run after this method returns.
        context = getContext();
        View view = inflater.inflate(R.layout.cloud_files_fragment, container, false);

        //  Check for an ad free Pro account and get settings.
        boolean hasProAccount = false;
        UserDatabaseObject user = DatabaseManager.getInstance().getUserObject();
        // Without a user object the account counts as non-Pro.
        if (user != null) {
            hasProAccount = user.hasProAccount();
        }
        SettingsManager settings = SettingsManager.getInstance();

        //  Show a banner ad unless the user has a Pro account or the settings rule it out.
        if (hasProAccount) {
            hideAd(view);
        }
        else if(settings.isFirstRun()){
            // An ad view is created only when isFirstRun() is true; otherwise the last branch
            // hides the container.
            q1.i_2 adView = new q1.i_2(context);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            FrameLayout adContainerView = view.findViewById(R.id.adView);

            // Place the ad view in the FrameLayout container.
            adContainerView.addView(adView);

            // This is an important step in order to determine the ad size.
            adContainerView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Set the adaptive ad size on the ad view.
                            if (!adRequested) {
                                // Set first so every later layout pass skips the request.
                                adRequested = true;
                                q1.g_2 adRequest = new q1.g_2.a_2().g();
                                q1.h_2 adSize = getAdSize();
                                adView.setAdSize(adSize);

                                adView.b(adRequest);
                            }
                        }
                    });
        }
        else {
            hideAd(view);
        }
        DrawerLayout drawerLayout = view.findViewById(R.id.drawer_layout);
        NavigationView navView = view.findViewById(R.id.nav_view_left);
        AppNavBntFragment navFragment = (AppNavBntFragment)getChildFragmentManager().findFragmentById(R.id.bnv_navbar);
        // The drawer and its navigation view live in this layout, so the nav bar fragment is
        // handed them here.
        navFragment.setDrawerAndNavigation(drawerLayout, navView);

        //  Start the file finder's session.
        BackupManager.getInstance().startSession();

        // Pre-filled with four nulls so the adapter's set(position, ...) works for any position in
        // any order; set on an empty list would throw.
        tabFragments = new ArrayList(4);
        tabFragments.add(null); //  Fragment 0.
        tabFragments.add(null); //  Fragment 1.
        tabFragments.add(null); //  Fragment 2.
        tabFragments.add(null); //  Fragment 3.

        // Setup ViewPager2 and TabLayout
        ViewPager2 vpTabs = view.findViewById(R.id.vpHomeTabs);
        TabPagerAdapter pagerAdapt = new TabPagerAdapter(this);
        vpTabs.setAdapter(pagerAdapt);

        new TabLayoutMediator(view.findViewById(R.id.tlHomeTabs), vpTabs,
            (tab, position) -> {
                // Titles follow page order, so the Drive page at position 2 is labelled
                // folder_my_files, the same string confirmDelete puts before Drive file names; the
                // array is rebuilt for each tab.
                String[] titles = {
                        "CBSW",
                        context.getString(R.string.cloud_files),
                        context.getString(R.string.folder_my_files),
                        context.getString(R.string.local_items)
                };
                tab.setText(titles[position]);
            }
        ).attach();

        return view;
    }

//--------------------------------------------------------------------------------

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Finishing the mode before tabFragments is cleared lets onDestroyActionMode still refresh
        // the pages and clear the session.
        finishActionMode();
        tabFragments.clear();
        //  End the browser session when another page has been selected.
        if (PageFragmentFactory.getInstance().getSelectedPage() != R.id.screen_file_browse) {
            // While the file-browse page stays selected, as when this view is rebuilt, the session
            // itself is kept.
            BackupManager.getInstance().endSession();
        }
    }

//--------------------------------------------------------------------------------

    @Override
    public void onStart() {

        super.onStart();
        // Marks the file-browse item as current each time the fragment starts.
        AppNavFragment navFragment = (AppNavFragment)getChildFragmentManager().findFragmentById(R.id.nav_navbar);
        navFragment.setMainActivity((MainActivity)getActivity());
        navFragment.selectItem(R.id.screen_file_browse);
    }

//--------------------------------------------------------------------------------

    public void updateActionMode() {
        // Called by the pages after each selection change; only one mode is ever started, and it
        // lives while anything is selected.
        SelectionState selection = BackupManager.getInstance().getSession();
        int count = selection.getSelectedCount();
        if (count == 0) {
            finishActionMode();
        }
        else {
            if (actionMode == null) {
                // Start the action mode on the first selection.
                actionMode = getActivity().startActionMode(this);
            }
            String title = getString(R.string.title_selected_files);
            // With three items selected the title is the string with "{0}" replaced by "3".
            title = title.replace("{0}", Integer.toString(count));
            actionMode.setTitle(title);

            // Sharing is only possible while no Drive files are selected.
            actionMode.getMenu().findItem(R.id.action_share).setEnabled(selection.selectedIds.size() < 1);
        }
    }

//--------------------------------------------------------------------------------

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Returning false for any other item tells the framework the click was not handled here.
        boolean retVal = true;
        int id = item.getItemId();
        if (id == R.id.action_delete) {
            confirmDelete();
        }
        else if (id == R.id.action_share) {
            shareSelected();
        }
        else {
            retVal = false;
        }
        return retVal;
    }

//--------------------------------------------------------------------------------

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        // This menu also holds action_share, which updateActionMode enables or disables.
        inflater.inflate(R.menu.menu_action_delete, menu);
        return true;
    }

//--------------------------------------------------------------------------------

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs both when the user closes the mode and after finishActionMode; pages not yet
        // created are skipped, then the whole shared selection is cleared.
        actionMode = null;
        for(Object f : tabFragments) {
            if (f == null) continue;
            BaseTabFragment fragment = (BaseTabFragment)f;
            fragment.refresh();
        }

        BackupManager.getInstance().getSession().clear();
    }

//--------------------------------------------------------------------------------

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed; the share item is updated
        // directly in updateActionMode.
        return false;
    }
}
