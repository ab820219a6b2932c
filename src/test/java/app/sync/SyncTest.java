/*
 * Runs the real MainActivity under Robolectric against a local SyncRelay and LocalDriveServer,
 * while a socket owned by the test records the fileUpdate, requestFullSync and userUploaded events
 * it sees. Each test calls open, which rewrites the Drive file, resets the settings, points the
 * server URL at the relay and then runs join to sign in and select the shared file. Waiting for a
 * new full-sync request proves the app has subscribed before any edit is made. The recorded
 * messages are then replayed into a fresh copy, or a captured FullSync answers its request, and
 * saved() compares the editor's XML with the stamps stripped.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.johnkil.print.PrintView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.veltetor.mobile.comicbookscriptwriter.MainActivity;
import com.veltetor.mobile.comicbookscriptwriter.R;
import com.veltetor.mobile.comicbookscriptwriter.controller.database.UserDatabaseObject;
import com.veltetor.mobile.comicbookscriptwriter.controller.services.CBSWMessagingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.editor.ScriptEditor;
import app.editor.SettingsManager;
import app.script.StoryItem;
import app.search.ItemViews;
import host.AppHost;
import host.LocalDriveServer;
import host.SyncRelay;
import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * Live sync and its server address from a push message: the started app on the loopback
 * relay, and a second copy of the script on the same topic. The second copy is a socket of the test
 * that keeps what the first copy sent and hands it to the next copy the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private static final String SCRIPT = "<Comic format_version=\"1.0\" syncId=\"S1\">"
            + "<author><title timestamp=\"1\">Harbor</title><name timestamp=\"1\">A. Writer</name></author><Pages>"
            + "<Page id=\"P1\" timestamp=\"1\"><Panel id=\"A\"><HeaderInfo timestamp=\"1\">DOCKS</HeaderInfo>"
            + "<Description timestamp=\"1\">Fog.</Description><Character id=\"C1\"><Name timestamp=\"1\">HERO</Name>"
            + "<Dialogue timestamp=\"1\">Hello.</Dialogue><Balloon timestamp=\"1\">WHISPER</Balloon></Character>"
            + "<SFX id=\"X1\" timestamp=\"1\">BOOM</SFX></Panel></Page></Pages>"
            + "<label_data timestamp=\"1\"><label color=\"1eb5fa\">Hero arc</label></label_data><Plot_Points>"
            + "<plot_point id=\"PP1\" timestamp=\"1\" panelId=\"A\" label_index=\"0\">Arrival</plot_point></Plot_Points></Comic>";

    private SyncRelay relay;
    private LocalDriveServer drive;
    private String fileId;
    private Socket peer;
    /**
     * The socket's listeners add to these lists from its own event thread while the test thread
     * reads, clears and copies them, hence the copy-on-write lists.
     */
    private final List<JSONObject> updates = new CopyOnWriteArrayList<>();
    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private final List<JSONObject> uploads = new CopyOnWriteArrayList<>();

    /** The relay, the Drive replacement with the script shared by its owner, and the test's socket on its topic. */
    @Before
    public void setUp() throws Exception {
        relay = new SyncRelay();
        drive = AppHost.startDrive();
        // fileId names both the Drive entry and the file in drive.folder that open() overwrites
        // before each start.
        fileId = drive.add("owner@example.com", "harbor.cbw", "text/xml", null, true, SCRIPT.getBytes(StandardCharsets.UTF_8));
        // Only the websocket transport is allowed for this client.
        peer = IO.socket(relay.address(), IO.Options.builder().setTransports(new String[]{"websocket"}).build());
        peer.on("fileUpdate", args -> updates.add((JSONObject) args[0]));
        peer.on("requestFullSync", args -> requests.add((JSONObject) args[0]));
        peer.on("userUploaded", args -> uploads.add((JSONObject) args[0]));
        peer.connect();
        // The topic is the syncId from SCRIPT, a colon and the Drive file id, so the peer and the
        // app meet on the same name.
        peer.emit("subscribeToTopic", "S1:" + fileId);
    }

    @After
    public void tearDown() {
        // Each test starts its own relay and Drive server in setUp, so all three are shut down
        // after every test.
        peer.close();
        relay.stop();
        drive.stop();
    }

    /**
     * The app started afresh (as on another device) with servAddr pointing at the relay, and the
     * script opened from Drive in this state.
     */
    private ActivityController<MainActivity> open(String script) throws Exception {
        // Overwriting the stored file lets each copy open a chosen state, such as the original
        // SCRIPT or an empty comic.
        Files.write(new File(drive.folder, fileId).toPath(), script.getBytes(StandardCharsets.UTF_8));
        // Deleting setting.xml before AppHost.setUp makes this start behave like a first run on
        // another device.
        new File(AppHost.app().getFilesDir(), "setting.xml").delete();
        AppHost.setUp();
        AppHost.grantFolder();
        // The relay address is saved before the activity starts, so the app already has it when it
        // connects.
        SettingsManager.getInstance().setServerUrl(relay.address());
        SettingsManager.getInstance().saveSettings();
        return join(AppHost.start());
    }

    /**
     * The user signs in on the Drive tab and opens the shared script; its owner, with sync id S1,
     * is a Pro user. The app joins the topic and asks it for a full sync; then the user goes to
     * the editor.
     */
    private ActivityController<MainActivity> join(ActivityController<MainActivity> controller) throws Exception {
        UserDatabaseObject owner = new UserDatabaseObject("owner", "owner@example.com");
        owner.setSyncId("S1");
        owner.setAndroidPurchases(new HashMap<>(Map.of(UserDatabaseObject.SUB_TYPE, "pro_yearly")));
        owner.setWebPurchases(new HashMap<>(Map.of(UserDatabaseObject.SUB_TYPE, "")));
        // The owner record is written before the file is selected, so it is already in Firestore
        // when the app opens the shared script.
        FirebaseFirestore.getInstance().collection("users").add(owner);
        MainActivity activity = controller.get();
        showScreen(activity, R.id.screen_file_browse);
        ((TabLayout) activity.findViewById(R.id.tlHomeTabs)).getTabAt(2).view.performClick();
        AppHost.idle(500);
        // The account is set before the click, so the sign-in flow resolves to this address.
        GoogleSignIn.setSignInAccountForTests("writer@example.com");
        ((ViewGroup) activity.findViewById(R.id.signin_button)).getChildAt(0).performClick();
        // Robolectric does not run the sign-in activity, so the test takes the intent the app
        // started and returns RESULT_OK to it directly.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        RecyclerView files = activity.findViewById(R.id.recyclerViewDriveFiles);
        // The Drive list fills asynchronously from the local server, so the first row is clicked
        // only once it exists.
        AppHost.waitFor(() -> files.getChildCount() > 0);
        // requests keeps growing across starts within one test, so only a request newer than this
        // count shows that this copy has joined.
        int asked = requests.size();
        files.getChildAt(0).findViewById(R.id.drvSelect).performClick();
        AppHost.waitFor(() -> requests.size() > asked);
        showScreen(activity, R.id.screen_editor);
        return controller;
    }

    /** The user opens the drawer and picks a screen. */
    private static void showScreen(Activity activity, int screen) {
        // The idles give the drawer and the fragment change time to finish before the next lookup.
        activity.findViewById(R.id.mainScreenUpBnt).performClick();
        AppHost.idle(300);
        ((RadioButton) activity.findViewById(screen)).performClick();
        AppHost.idle(500);
    }

    /** The copy leaves the topic (as when another file is opened) and the app closes. */
    private static void leave(ActivityController<MainActivity> controller) {
        // The topic is cleared before the activity is destroyed, so the closed copy has left the
        // topic before the next copy opens.
        SocketSyncManager.getInstance().clearTopic();
        controller.pause().stop().destroy();
    }

    /** The open script as saved, without stamps and deletion records; it stays to be saved. */
    private static String saved() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The flag is read before saveXml and written back after it, so that taking this snapshot
        // does not change whether the editor still counts as modified.
        boolean modified = ScriptEditor.getInstance().isModified();
        ScriptEditor.getInstance().saveXml(out);
        ScriptEditor.getInstance().setModified(modified);
        // For example, <Name timestamp="1">HERO</Name> becomes <Name>HERO</Name>, and the DOTALL
        // pattern drops everything from <Meta_Data to the end. This lets two copies with different
        // stamps compare equal.
        return out.toString().replaceAll(" timestamp=\"\\d+\"", "").replaceAll("(?s)<Meta_Data.*", "");
    }

    /**
     * Finds the editor row whose StoryItem has the given id and fails the test with that id as the
     * message if there is none.
     */
    private static ItemViews row(String id) {
        for (ItemViews row : ScriptEditor.getInstance().getRows()) {
            if (row.getTag() instanceof StoryItem && ((StoryItem) row.getTag()).getId().equals(id)) return row;
        }
        throw new AssertionError(id);
    }

    /**
     * The tests treat the last row as the one that add has just created.
     */
    private static ItemViews lastRow() {
        List<ItemViews> rows = ScriptEditor.getInstance().getRows();
        return rows.get(rows.size() - 1);
    }

    /** Picks a type in the editor's spinner and presses Add. */
    private static void add(MainActivity activity, int type) {
        ((Spinner) activity.findViewById(R.id.typeSpinner)).setSelection(type);
        // In the test below, type 3 adds the page, 1 the character line and 2 the SFX.
        activity.findViewById(R.id.addButton).performClick();
    }

    @Test
    public void editsReachTheOtherCopy() throws Exception {
        ActivityController<MainActivity> first = open(SCRIPT);
        MainActivity activity = first.get();
        // The first message after joining is the one sent on open, so it is cleared and only
        // messages from the edits below are counted.
        AppHost.waitFor(() -> updates.size() > 0);
        updates.clear();
        // Two deletions in one flush, a new page with its panel, a character line and an SFX.
        row("X1").getView().findViewById(R.id.elementIcon).performClick();
        row("C1").getView().findViewById(R.id.elementIcon).performClick();
        add(activity, 3);
        lastRow().getDescriptionView().setText("Night falls.");
        add(activity, 1);
        lastRow().getNameView().setText("Voss");
        lastRow().getDescriptionView().setText("Who is there?");
        // The new character's id is kept so the assertion below can check that no message of type
        // SFX carries it.
        String character = ((StoryItem) lastRow().getTag()).getId();
        add(activity, 2);
        lastRow().getDescriptionView().setText("CREAK");
        // Leaving the editor saves and uploads the script; the upload is announced on the topic.
        // Then the title, a new plot point and a label's name.
        showScreen(activity, R.id.screen_title);
        // userUploaded on the topic shows that leaving the editor saved and uploaded the script.
        AppHost.waitFor(() -> uploads.size() > 0);
        ((TextView) activity.findViewById(R.id.edit_title)).setText("Harbor Lights");
        showScreen(activity, R.id.screen_plot);
        activity.findViewById(R.id.add_label_button).performClick();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).view.performClick();
        AppHost.idle(500);
        ((TextView) activity.findViewById(R.id.label_text_1)).setText("Hero's arc");
        // The expected script is captured right after the last edit, before any message is waited
        // for.
        String edited = saved();
        // The test needs at least nine messages for these edits, then idles one more second so
        // that later messages are captured as well.
        AppHost.waitFor(() -> updates.size() >= 9);
        AppHost.idle(1000);
        for (JSONObject update : updates) {
            // one dialogue edit sends one message, of its own type
            assertTrue(update.toString(), !update.getString("type").equals("SFX") || !update.getString("id").equals(character));
        }
        // The list is copied before the second copy opens, because that copy's own messages would
        // otherwise be added to it.
        List<JSONObject> sent = List.copyOf(updates);
        leave(first);

        // The second copy starts from the unedited SCRIPT, so only the replayed messages can turn
        // it into the edited script.
        open(SCRIPT);
        for (JSONObject update : sent) peer.emit("fileUpdate", update);
        AppHost.waitFor(() -> saved().equals(edited));
    }

    @Test
    public void fullSyncFillsAnEmptyCopy() throws Exception {
        ActivityController<MainActivity> first = open(SCRIPT);
        AppHost.waitFor(() -> updates.size() > 0);
        // The message that the first open sends on the topic must be a FullSync, and it is kept to
        // answer a later request.
        JSONObject fullSync = updates.get(0);
        assertEquals("FullSync", fullSync.getString("type"));
        String full = saved();
        leave(first);
        // This listener is added next to the recording one, so each later request is both counted
        // and answered with the captured FullSync.
        peer.on("requestFullSync", args -> peer.emit("fileUpdate", fullSync));

        // A comic with the same syncId but no pages can reach the full script only through the
        // FullSync it receives.
        open("<Comic format_version=\"1.0\" syncId=\"S1\"><Pages/></Comic>");
        AppHost.waitFor(() -> saved().equals(full));
    }

    @Test
    public void socketPausesThreeMinutesInTheBackgroundAndResumes() throws Exception {
        ActivityController<MainActivity> app = open(SCRIPT);
        PrintView icon = app.get().findViewById(R.id.syncStatusIcon);
        int green = app.get().getColor(R.color.green_text);
        // A visible green sync icon means the socket is connected.
        AppHost.waitFor(() -> icon.getVisibility() == View.VISIBLE && icon.getIconColor().getDefaultColor() == green);

        app.pause().stop();
        // 180 250 ms is three minutes plus a quarter second, just past the background limit named
        // in the test.
        Thread.sleep(180_250);
        AppHost.waitFor(() -> !SocketSyncManager.getInstance().isConnected());
        // After the restart, a new full-sync request shows that the socket reconnected and
        // rejoined the topic.
        int asked = requests.size();
        app.restart().resume();
        AppHost.waitFor(() -> requests.size() > asked);
        AppHost.waitFor(() -> icon.getIconColor().getDefaultColor() == green);

        // Stopping the relay while the app is in the foreground must turn the icon red.
        relay.stop();
        int red = app.get().getColor(R.color.red_text);
        AppHost.waitFor(() -> icon.getVisibility() == View.VISIBLE && icon.getIconColor().getDefaultColor() == red);
    }

    @Test
    public void pushMessageSetsTheSyncServerAddress() throws Exception {
        AppHost.setUp();
        AppHost.grantFolder();
        // The push arrives while the app is not running: the system starts the service alone.
        AppHost.setUp(AppHost.folder);
        // The push is a data message whose dataType is saddr, with the relay address in
        // messageToUser.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("dataType", "saddr").putExtra("messageToUser", relay.address());
        // The service is built and given the intent directly, with no activity running.
        Robolectric.buildService(CBSWMessagingService.class, push).create().startCommand(0, 1);

        String settings = Files.readString(new File(AppHost.app().getFilesDir(), "setting.xml").toPath());
        assertTrue(settings, settings.contains("<servAddr>" + relay.address() + "</servAddr>"));
        // The stored folder URI must still be present after the push rewrites setting.xml.
        assertTrue(settings, settings.contains(AppHost.treeUri().toString()));
        // The next start syncs through the pushed address.
        join(AppHost.start());
    }
}
