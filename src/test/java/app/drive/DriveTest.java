/*
 * Each test sets up the app host, starts the Drive server and grants the scripts folder. It then
 * acts as the user: it opens the drawer, picks the files screen and a tab, signs in through the
 * shadowed sign-in activity, and taps rows, popup menus and dialog buttons. The assertions read
 * three things: the server's records and stored content, the app's singletons (DriveAuthManager,
 * SettingsManager, SocketSyncManager), and the open script's outline. Between steps, AppHost.idle
 * and waitFor let posted work and worker threads finish. The helpers below are shared, so each
 * test body reads as a sequence of user steps.
 */
package app.drive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.johnkil.print.PrintView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.veltetor.mobile.comicbookscriptwriter.MainActivity;
import com.veltetor.mobile.comicbookscriptwriter.R;
import com.veltetor.mobile.comicbookscriptwriter.controller.database.UserDatabaseObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editor.ScriptEditor;
import app.editor.SettingsManager;
import app.script.Page;
import app.script.Panel;
import app.script.StoryItem;
import app.sync.SocketSyncManager;
import app.tree.TreeNode;
import host.AppHost;
import host.LocalDriveServer;

/** Google Drive from the app's start, against the Drive replacement on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class DriveTest {
    /**
     * A query fragment such as "mimeType='<folder mime>'"; queries add "and" to keep only folders
     * or "and not" to exclude them.
     */
    private static final String FOLDER = "mimeType='" + LocalDriveServer.FOLDER_MIME + "'";
    private LocalDriveServer drive;

    @Before
    public void setUp() throws Exception {
        // The host is set up before the server starts, and the scripts folder is granted once the
        // server is running.
        AppHost.setUp();
        drive = AppHost.startDrive();
        AppHost.grantFolder();
    }

    @After
    public void tearDown() {
        // Runs after every test, so a test that stopped the server itself also has stop called
        // here.
        drive.stop();
    }

    /** A one-page script (page p1); each panel is "id=description". */
    private static byte[] script(String syncId, String... panels) {
        StringBuilder xml = new StringBuilder("<Comic format_version=\"1.0\" syncId=\"" + syncId
                + "\"><author><title timestamp=\"1\">Story</title></author><Pages><Page id=\"p1\" timestamp=\"1\">");
        for (String panel : panels) {
            // "A=Alpha" gives id A and description Alpha; any text after a second '=' is dropped,
            // e.g. "A=x=y" gives x.
            String[] p = panel.split("=");
            xml.append("<Panel id=\"").append(p[0]).append("\"><Description timestamp=\"1\">").append(p[1])
                    .append("</Description></Panel>");
        }
        // e.g. script("", "A=Alpha") is one page p1 with panel A described as Alpha; the same
        // bytes are compared with a downloaded copy later on.
        return xml.append("</Page></Pages></Comic>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The user opens the drawer and picks the files screen, then its Drive tab. */
    private static MainActivity startAtDriveTab() throws Exception {
        MainActivity activity = AppHost.start().get();
        // Tab 2 is the Drive tab; the tests use tab 0 for the list of local scripts.
        showScreen(activity, R.id.screen_file_browse);
        showTab(activity, 2);
        return activity;
    }

    private static void showScreen(Activity activity, int screen) {
        // The up button opens the drawer, and the idle lets it open before the screen's radio
        // button is clicked.
        activity.findViewById(R.id.mainScreenUpBnt).performClick();
        AppHost.idle(300);
        ((RadioButton) activity.findViewById(screen)).performClick();
        AppHost.idle(500);
    }

    private static void showTab(Activity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tlHomeTabs)).getTabAt(tab).view.performClick();
        AppHost.idle(500);
    }

    /** The user taps "Sign in" and picks the account on the sign-in screen; the tab lists the Drive files. */
    private static void signIn(Activity activity, String email) throws Exception {
        GoogleSignIn.setSignInAccountForTests(email);
        ((ViewGroup) activity.findViewById(R.id.signin_button)).getChildAt(0).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The started sign-in request is answered at once with RESULT_OK, which stands for the
        // user picking the account.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        DriveAuthManager auth = DriveAuthManager.getInstance();
        // Waits for the connection, for the app folder to be found or made, and for the list
        // refresh to end, so the Drive rows exist when the caller looks for them.
        AppHost.waitFor(() -> auth.isConnected() && auth.getDriveService().getFolder() != null
                && !((SwipeRefreshLayout) activity.findViewById(R.id.pull_to_refresh)).isRefreshing());
    }

    /** The row of the named file in a list of files. */
    private static View row(Activity activity, int list, String name) {
        // Only the rows the RecyclerView has laid out as children are searched, so a row that is
        // not laid out is reported as null, the same as a missing file.
        RecyclerView files = activity.findViewById(list);
        for (int i = 0; i < files.getChildCount(); i++) {
            View row = files.getChildAt(i);
            // Drive rows and local rows use different title ids; trying both lets one helper serve
            // both lists.
            for (int id : new int[]{R.id.txtDrvItemTitle, R.id.txtItemTitle}) {
                TextView title = row.findViewById(id);
                if (title != null && title.getText().toString().equals(name)) return row;
            }
        }
        return null;
    }

    /** The user taps the row's menu icon and picks the item. */
    private static void popup(View row, int item) {
        row.findViewById(R.id.pvIcon).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // A disabled item fails the test here instead of being invoked.
        assertTrue(menu.getMenu().findItem(item).isEnabled());
        menu.getMenu().performIdentifierAction(item, 0);
        AppHost.idle(100);
    }

    /** The user pulls the list down: Robolectric draws no frames, so the pull is its listener's call. */
    private static void pull(View list) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener; the field is read
        // by reflection and the listener is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list)).onRefresh();
        AppHost.idle(100);
    }

    private String id(String name) throws Exception {
        // Folders are excluded, and exactly one file of that name must exist, so duplicates fail
        // the test.
        List<JSONObject> found = drive.files("name='" + name + "' and not " + FOLDER);
        assertEquals(1, found.size());
        return found.get(0).getString("id");
    }

    /** The content of the one Drive file of that name. */
    private String content(String name) {
        try {
            // The server keeps each file's content in drive.folder, under the file's id as its
            // name.
            return new String(Files.readAllBytes(new File(drive.folder, id(name)).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Checked exceptions are wrapped so that content can be called inside waitFor lambdas.
            throw new AssertionError(e);
        }
    }

    /** The open script as "page[panel(item,...),...]", read from the model and, checked equal, from the tree. */
    private static String outline() {
        StringBuilder model = new StringBuilder();
        StringBuilder tree = new StringBuilder();
        // The model is read from each Page's items and the tree from each node's children;
        // comparing the two catches a page tree that is out of step with its pages.
        for (TreeNode pageNode : ScriptEditor.getInstance().getPageTree().getChildren()) {
            Page page = (Page) pageNode.getValue();
            model.append(page.getId()).append('[');
            tree.append(page.getId()).append('[');
            for (int i = 0; i < page.getItemCount(); i++) {
                // Every page item is cast to Panel, so any other kind of item fails the outline.
                Panel panel = (Panel) page.getItem(i);
                model.append(panel.getId()).append('=').append(panel.getText()).append('(');
                // Each child id is followed by a comma, e.g. panel B with item s1 gives
                // "B=Beta(s1,)" and a panel with no items gives "A=Alpha()".
                for (int j = 0; j < panel.getChildCount(); j++) model.append(panel.getChild(j).getId()).append(',');
                model.append(')');
            }
            for (TreeNode panelNode : pageNode.getChildren()) {
                Panel panel = (Panel) panelNode.getValue();
                tree.append(panel.getId()).append('=').append(panel.getText()).append('(');
                for (TreeNode item : panelNode.getChildren()) tree.append(((StoryItem) item.getValue()).getId()).append(',');
                tree.append(')');
            }
            model.append(']');
            tree.append(']');
        }
        assertEquals("tree and model differ", model.toString(), tree.toString());
        return model.toString();
    }

    /** The user taps the view that shows the text, e.g. an item of the action mode's bar. */
    private static void tapText(View view, String text) {
        // Searched by text from the decor view, which also reaches the action mode's bar items.
        View found = find(view, text);
        assertNotNull(text, found);
        found.performClick();
        AppHost.idle(100);
    }

    private static View find(View view, String text) {
        // Depth-first, parent before children; the first view whose text equals the given text
        // exactly wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void signInFindsOrMakesTheAppFolderSignsOutAndRevokes() throws Exception {
        MainActivity activity = startAtDriveTab();
        signIn(activity, "writer@example.com");
        assertEquals("writer@example.com", ((TextView) activity.findViewById(R.id.status)).getText().toString());
        // The first sign-in leaves exactly one CBSW folder on the server.
        List<JSONObject> folders = drive.files("name='CBSW' and " + FOLDER);
        assertEquals(1, folders.size());
        // The user's record is in Firestore.
        List<Object> records = new ArrayList<>();
        FirebaseFirestore.getInstance().collection("users").u("email", "writer@example.com")
                .addSnapshotListener((snapshot, e) -> records.addAll(snapshot.getDocuments()));
        AppHost.waitFor(() -> !records.isEmpty());
        // The thread count is taken after sign-in and the listener are in place, as the baseline
        // for the check at the end.
        long workers = AppHost.workers();

        activity.findViewById(R.id.signout_button).performClick();
        AppHost.idle(100);
        // Sign-out is checked after only a short idle, with no wait.
        assertFalse(DriveAuthManager.getInstance().isConnected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signin_button).getVisibility());

        // The next sign-in finds the folder.
        signIn(activity, "writer@example.com");
        assertEquals(1, drive.files("name='CBSW' and " + FOLDER).size());
        // The second sign-in uses the same folder id as the first, so it found the folder instead
        // of making another.
        assertEquals(folders.get(0).getString("id"), DriveAuthManager.getInstance().getDriveService().getFolder().getId());

        // Revoke: the app folder goes and the user is signed out.
        View revoke = activity.findViewById(R.id.revoke_button);
        assertEquals(View.VISIBLE, revoke.getVisibility());
        revoke.performClick();
        // Revoking completes asynchronously, so the test waits until the user is disconnected.
        AppHost.waitFor(() -> !DriveAuthManager.getInstance().isConnected());
        assertTrue(drive.files("name='CBSW' and " + FOLDER).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signin_button).getVisibility());
        // Each Drive call's worker thread ends with the call.
        AppHost.waitFor(() -> AppHost.workers() <= workers);
    }

    @Test
    public void driveTabListsOpensDownloadsAndCopiesTheLink() throws Exception {
        // The file is owned by another account; the signed-in user sees it in the Drive list.
        String id = drive.add("owner@example.com", "story.cbw", "text/xml", null, true, script("", "A=Alpha"));
        // A folder of the owner; the Drive list must not show it.
        drive.add("owner@example.com", "Pictures", LocalDriveServer.FOLDER_MIME, null, false, null);
        // Earlier downloads fill the cache past its limit.
        File cache = new File(AppHost.app().getFilesDir(), "CBSW");
        cache.mkdirs();
        try (RandomAccessFile old = new RandomAccessFile(new File(cache, "old.cbw"), "rw")) {
            // 10 * 1024000 = 10,240,000 bytes in one cached file.
            old.setLength(10 * 1024000);
        }
        MainActivity activity = startAtDriveTab();
        signIn(activity, "writer@example.com");
        assertNull(row(activity, R.id.recyclerViewDriveFiles, "Pictures"));

        // Open: the script is downloaded to the cache and loaded.
        row(activity, R.id.recyclerViewDriveFiles, "story.cbw").findViewById(R.id.drvSelect).performClick();
        // The Drive flag is set once the download has been loaded, and the stored file id is the
        // one the server gave.
        AppHost.waitFor(() -> SettingsManager.getInstance().isFromDrive());
        assertEquals(id, SettingsManager.getInstance().getGFileId());
        assertEquals("p1[A=Alpha()]", outline());
        // Opening it emptied the cache of the earlier downloads; the backups' folder stays.
        assertFalse(new File(cache, "old.cbw").exists());
        assertTrue(new File(cache, "Backup").isDirectory());

        // With no script left in the folder, pulling the scripts list keeps the Drive script open.
        for (File script : AppHost.folder.listFiles()) script.delete();
        showTab(activity, 0);
        pull(activity.findViewById(R.id.swipe_refresh));
        assertEquals("p1[A=Alpha()]", outline());
        showTab(activity, 2);

        popup(row(activity, R.id.recyclerViewDriveFiles, "story.cbw"), R.id.action_copy_link);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The copied link is built from the file's Drive id.
        assertEquals("https://drive.google.com/file/d/" + id + "/view", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        popup(row(activity, R.id.recyclerViewDriveFiles, "story.cbw"), R.id.action_download_folder);
        File copy = new File(AppHost.folder, "story.cbw");
        AppHost.waitFor(copy::exists);
        // The folder copy is byte-for-byte what the server stored.
        assertArrayEquals(script("", "A=Alpha"), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void uploadNewOrReplacingAndDelete() throws Exception {
        AppHost.writeScript("draft.cbw", "Draft", "First.");
        MainActivity activity = startAtDriveTab();
        signIn(activity, "writer@example.com");
        String folder = DriveAuthManager.getInstance().getDriveService().getFolder().getId();

        showTab(activity, 0);
        popup(row(activity, R.id.filebrowser_recycler_view, "draft.cbw"), R.id.uploadDriveItm);
        // The wait covers both the server and the app's own list of Drive names, so the second
        // upload of the same name meets the dialog answered below.
        AppHost.waitFor(() -> !drive.files("name='draft.cbw'").isEmpty()
                && DriveAuthManager.getInstance().getDriveService().hasFileNamed("draft.cbw"));
        // The upload lands inside the app folder.
        assertTrue(drive.files("name='draft.cbw' and '" + folder + "' in parents").size() == 1);
        assertTrue(content("draft.cbw").contains("First."));

        AppHost.writeScript("draft.cbw", "Draft", "Second.");
        popup(row(activity, R.id.filebrowser_recycler_view, "draft.cbw"), R.id.uploadDriveItm);
        AppHost.click(AlertDialog.BUTTON_POSITIVE);
        // content still finds exactly one file of that name, so the confirmed upload replaced the
        // file instead of adding a second one.
        AppHost.waitFor(() -> content("draft.cbw").contains("Second."));

        // Delete: the row is selected on the Drive tab, then Delete in the action mode's bar.
        showTab(activity, 2);
        row(activity, R.id.recyclerViewDriveFiles, "draft.cbw").performClick();
        AppHost.idle(100);
        tapText(activity.getWindow().getDecorView(), activity.getString(R.string.menu_delete_selected));
        AppHost.click(AlertDialog.BUTTON_POSITIVE);
        // The deletion is asynchronous; the test waits until the row leaves the list and then
        // checks the server.
        AppHost.waitFor(() -> row(activity, R.id.recyclerViewDriveFiles, "draft.cbw") == null);
        assertTrue(drive.files("name='draft.cbw'").isEmpty());
    }

    @Test
    public void aFailedDriveCallShowsItsMessage() throws Exception {
        drive.add("writer@example.com", "story.cbw", "text/xml", null, false, script("", "A=Alpha"));
        // A local script with the same name as the Drive file, so the download into the folder
        // meets an existing file.
        File local = AppHost.writeScript("story.cbw", "Local", "Mine.");
        MainActivity activity = startAtDriveTab();
        signIn(activity, "writer@example.com");
        // The server is stopped after the list has loaded, so the rows stay on screen while every
        // later Drive call fails.
        drive.stop();
        row(activity, R.id.recyclerViewDriveFiles, "story.cbw").findViewById(R.id.drvSelect).performClick();
        AppHost.waitFor(() -> shows(activity, R.string.document_download_error));
        AppHost.click(AlertDialog.BUTTON_POSITIVE);

        // A failed download into the folder leaves the script of that name as it was.
        byte[] before = Files.readAllBytes(local.toPath());
        popup(row(activity, R.id.recyclerViewDriveFiles, "story.cbw"), R.id.action_download_folder);
        // One dialog is answered before the error message appears, and the error dialog is closed
        // after it.
        AppHost.click(AlertDialog.BUTTON_POSITIVE);
        AppHost.waitFor(() -> shows(activity, R.string.ERR_DOWNLOAD_FILE));
        AppHost.click(AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(before, Files.readAllBytes(local.toPath()));

        // Signed in again while Drive can't be reached, an upload fails with its message.
        activity.findViewById(R.id.signout_button).performClick();
        AppHost.idle(100);
        ((ViewGroup) activity.findViewById(R.id.signin_button)).getChildAt(0).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        // Waits only for the refresh to end.
        AppHost.waitFor(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.pull_to_refresh)).isRefreshing());
        showTab(activity, 0);
        popup(row(activity, R.id.filebrowser_recycler_view, "story.cbw"), R.id.uploadDriveItm);
        AppHost.waitFor(() -> shows(activity, R.string.ERR_UPLOAD_FILE));
    }

    /** The dialog on top shows the message. */
    private static boolean shows(Activity activity, int message) {
        return AppHost.dialog() != null && find(AppHost.dialog().getWindow().getDecorView(), activity.getString(message)) != null;
    }

    @Test
    public void theOpenScriptRenamedOnDriveIsNoLongerReloaded() throws Exception {
        drive.add("writer@example.com", "story.cbw", "text/xml", null, false, script("", "A=Alpha"));
        MainActivity activity = startAtDriveTab();
        signIn(activity, "writer@example.com");
        row(activity, R.id.recyclerViewDriveFiles, "story.cbw").findViewById(R.id.drvSelect).performClick();
        AppHost.waitFor(() -> SettingsManager.getInstance().isFromDrive());
        // Another device renames it; the pulled list shows the new name.
        drive.files("name='story.cbw'").get(0).put("name", "tale.cbw");
        SwipeRefreshLayout list = activity.findViewById(R.id.pull_to_refresh);
        pull(list);
        AppHost.waitFor(() -> !list.isRefreshing());
        assertNotNull(row(activity, R.id.recyclerViewDriveFiles, "tale.cbw"));
    }

    @Test
    public void savingUploadsAndTheNextStartMergesTheDriveCopy() throws Exception {
        // Three panels A, B and X on one page; the later merge keeps A and B, drops X and adds C.
        drive.add("writer@example.com", "story.cbw", "text/xml", null, false, script("", "A=Alpha", "B=Beta", "X=Extra"));
        ActivityController<MainActivity> controller = AppHost.start();
        MainActivity activity = controller.get();
        showScreen(activity, R.id.screen_file_browse);
        showTab(activity, 2);
        signIn(activity, "writer@example.com");
        row(activity, R.id.recyclerViewDriveFiles, "story.cbw").findViewById(R.id.drvSelect).performClick();
        AppHost.waitFor(() -> SettingsManager.getInstance().isFromDrive());

        // An edit in the editor is saved, and uploaded, when the user leaves the editor.
        showScreen(activity, R.id.screen_editor);
        ((EditText) find(activity.getWindow().getDecorView(), "Alpha")).setText("Alpha, revised");
        showScreen(activity, R.id.screen_file_browse);
        // Leaving the editor must save the script and upload it to the same Drive file.
        AppHost.waitFor(() -> content("story.cbw").contains("Alpha, revised"));

        // Meanwhile another device changes the Drive copy: B (now first, same stamp) gets an SFX, X is
        // deleted, C is added. The user closes the app on the editor and starts it again.
        String other = "<Comic format_version=\"1.0\" syncId=\"\"><author/><Pages><Page id=\"p1\" timestamp=\"1\">"
                + "<Panel id=\"B\"><Description timestamp=\"1\">Beta</Description><SFX id=\"s1\" timestamp=\"2\">BOOM</SFX></Panel>"
                + "<Panel id=\"A\"><Description timestamp=\"1\">Alpha</Description></Panel>"
                + "<Panel id=\"C\"><Description timestamp=\"2\">Gamma</Description></Panel></Page></Pages>"
                + "<Meta_Data><dtemp id=\"X\" timestamp=\"" + System.currentTimeMillis() + "\" delete_type=\"Panel\"/>"
                + "<dtemp id=\"pp1\" timestamp=\"" + System.currentTimeMillis() + "\" delete_type=\"PlotPoint\"/></Meta_Data></Comic>";
        // The stored content is replaced under the same id, as another device's save would leave
        // it.
        Files.write(new File(drive.folder, id("story.cbw")).toPath(), other.getBytes(StandardCharsets.UTF_8));
        showScreen(activity, R.id.screen_editor);
        // The activity is taken through pause, stop and destroy, and a fresh activity is then
        // started.
        controller.pause().stop().destroy();
        AppHost.start();
        AppHost.idle(3000);
        // The startup work is given 3000 ms, and the outline is read only once no dialog remains.
        AppHost.waitFor(() -> AppHost.dialog() == null);
        // A keeps the local edit, B gains item s1 from the Drive copy, X is gone, C is added, and
        // the order is A, B, C, not the Drive copy's B, A, C.
        assertEquals("p1[A=Alpha, revised()B=Beta(s1,)C=Gamma()]", outline());
    }

    @Test
    public void sharedFileSubscribesTheLiveSyncOnlyWhenItsOwnerIsPro() throws Exception {
        // Takes a free port and closes the socket at once, so the sync URL points at a local port
        // where nothing listens.
        try (ServerSocket unused = new ServerSocket(0)) {
            SettingsManager.getInstance().setServerUrl("http://127.0.0.1:" + unused.getLocalPort());
        }
        SettingsManager.getInstance().saveSettings();
        // The owner of plain-sync has an empty subscription and the owner of pro-sync has
        // pro_monthly.
        owner("plain-sync", "");
        owner("pro-sync", "pro_monthly");
        String plain = drive.add("plain@example.com", "plain.cbw", "text/xml", null, true, script("plain-sync", "A=Alpha"));
        drive.add("pro@example.com", "pro.cbw", "text/xml", null, true, script("pro-sync", "A=Alpha"));
        drive.add("writer@example.com", "notes.cbw", "text/xml", null, false, script("", "A=Alpha"));
        MainActivity activity = startAtDriveTab();
        signIn(activity, "writer@example.com");

        row(activity, R.id.recyclerViewDriveFiles, "plain.cbw").findViewById(R.id.drvSelect).performClick();
        AppHost.waitFor(() -> plain.equals(SettingsManager.getInstance().getGFileId()));
        // The idle gives a subscription time to happen before the test checks that none did.
        AppHost.idle(3000);
        assertFalse(SocketSyncManager.getInstance().hasTopic());

        row(activity, R.id.recyclerViewDriveFiles, "pro.cbw").findViewById(R.id.drvSelect).performClick();
        AppHost.waitFor(() -> SocketSyncManager.getInstance().hasTopic());
        AppHost.idle(3000);
        // With the pro owner's file open, the sync status icon is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.syncStatusIcon).getVisibility());

        // The pulled list downloads the open script again; another row's menu opened meanwhile leaves
        // the check on the open script.
        pull(activity.findViewById(R.id.pull_to_refresh));
        // The pull makes the topic go away while the open script downloads again, and the topic
        // returns afterwards.
        AppHost.waitFor(() -> !SocketSyncManager.getInstance().hasTopic());
        row(activity, R.id.recyclerViewDriveFiles, "notes.cbw").findViewById(R.id.pvIcon).performClick();
        AppHost.waitFor(() -> SocketSyncManager.getInstance().hasTopic());
    }

    @Test
    public void malformedSyncServerAddressShowsTheLiveSyncOff() throws Exception {
        // The space inside the host name makes the address malformed.
        SettingsManager.getInstance().setServerUrl("http://sync server");
        SettingsManager.getInstance().saveSettings();
        owner("pro-sync", "pro_monthly");
        drive.add("pro@example.com", "pro.cbw", "text/xml", null, true, script("pro-sync", "A=Alpha"));
        MainActivity activity = startAtDriveTab();
        signIn(activity, "writer@example.com");

        row(activity, R.id.recyclerViewDriveFiles, "pro.cbw").findViewById(R.id.drvSelect).performClick();
        AppHost.waitFor(() -> SocketSyncManager.getInstance().hasTopic());
        AppHost.idle(3000);
        PrintView icon = activity.findViewById(R.id.syncStatusIcon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The icon is visible but tinted with red_text, the colour compared here.
        assertEquals(activity.getColor(R.color.red_text), icon.getIconColor().getDefaultColor());
    }

    /** The Firestore record of another user, the owner of the sync id, with a subscription or none. */
    private static void owner(String syncId, String subscription) {
        UserDatabaseObject owner = new UserDatabaseObject(syncId + "-user", syncId + "@example.com");
        owner.setSyncId(syncId);
        // Map.of gives an unmodifiable map, so it is copied into a HashMap before it is set.
        owner.setAndroidPurchases(new HashMap<>(Map.of(UserDatabaseObject.SUB_TYPE, subscription)));
        owner.setWebPurchases(new HashMap<>(Map.of(UserDatabaseObject.SUB_TYPE, "")));
        FirebaseFirestore.getInstance().collection("users").add(owner);
    }
}
