/*
 * Prepares fresh process state for each app run and drives MainActivity as a user would. setUp
 * must come first: it clears the app's static state by reflection and points
 * LocalDocumentsProvider at the folder. It then registers the provider, so that later grants,
 * scripts and picker answers all see the same folder field. The start, click and pick helpers each
 * advance the paused main looper afterwards, so work the app posted runs before the test looks
 * again.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.veltetor.mobile.comicbookscriptwriter.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.editor.SettingsManager;
import app.search.AppResources;

/**
 * The host's part for the start and the tests: the documents folder behind the system folder
 * picker, the picker's answer, the launcher start of MainActivity, and waiting for the app's work.
 */
public final class AppHost {
    /** Process-wide singletons of the app and the stand-ins; each run starts them afresh. */
    private static final String[] SINGLETONS = {"filebrowser.BackupManager", "app.editor.ScriptEditor",
            "app.editor.SettingsManager", "app.editor.PageFragmentFactory", "app.drive.DriveSyncManager",
            "app.drive.DriveAuthManager", "app.sync.SocketSyncManager",
            "app.sync.ScriptImporter", "app.util.DialogUtils",
            "com.veltetor.mobile.comicbookscriptwriter.controller.database.DatabaseManager",
            "billing.BillingManager", "com.google.firebase.auth.FirebaseAuth",
            "com.google.firebase.firestore.FirebaseFirestore", "com.google.android.gms.auth.api.signin.a_2"};

    /**
     * Set by setUp; writeScript resolves files against it, so it is null until setUp has run.
     */
    public static File folder;

    private AppHost() {}

    /** A new empty documents folder behind the provider, and the app's singletons reset. */
    public static File setUp() throws Exception {
        // Each call gets a new temporary directory, so runs never share documents.
        return setUp(Files.createTempDirectory("docs").toFile());
    }

    /**
     * The given folder is not emptied, so files from an earlier run stay in it.
     */
    public static File setUp(File documents) throws Exception {
        // The model reads its default texts through AppResources, as after MainActivity's start.
        reset(AppResources.class);
        // This comes after the reset, which replaces the AppResources instance and would lose
        // resources set before it.
        AppResources.getInstance().setResources(app().getResources());
        // Class.forName throws if a listed class is not on the test classpath, so every name in
        // SINGLETONS must exist.
        for (String name : SINGLETONS) reset(Class.forName(name));
        folder = documents;
        // Set before the provider is built below.
        LocalDocumentsProvider.folder = folder;
        ProviderInfo info = new ProviderInfo();
        info.authority = LocalDocumentsProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        // Registers the provider under AUTHORITY with Robolectric, so that URIs such as treeUri
        // resolve to it.
        Robolectric.buildContentProvider(LocalDocumentsProvider.class).create(info);
        return folder;
    }

    /**
     * Clears every static field of the type. Maps and collections, even final ones, are emptied in
     * place. Other non-final object fields are nulled, except a field of the type's own class,
     * which gets a new instance from the no-argument constructor. Final non-collection fields and
     * primitives are left alone. For BillingManager, ownedProducts is cleared, instance becomes a
     * fresh BillingManager and TAG stays. For the sign-in a_2, both account fields become null.
     */
    private static void reset(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Map) ((Map<?, ?>) value).clear();
            else if (value instanceof Collection) ((Collection<?>) value).clear();
            else if (!Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
                Object fresh = null;
                if (field.getType() == type) {
                    // This throws if the class has no no-argument constructor, so every class in
                    // SINGLETONS with a self-typed static field needs one.
                    Constructor<?> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    fresh = constructor.newInstance();
                }
                field.set(null, fresh);
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Uri treeUri() {
        // The tree document id is root, under the authority that setUp registered.
        return DocumentsContract.buildTreeDocumentUri(LocalDocumentsProvider.AUTHORITY, "root");
    }

    /** The folder as an earlier start left it: chosen in the picker, granted and saved in the settings. */
    public static void grantFolder() {
        app().getContentResolver().takePersistableUriPermission(treeUri(),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        SettingsManager settings = SettingsManager.getInstance();
        // The settings are initialised before the setters and saved last; Start follows the same
        // order.
        settings.initialize(app());
        settings.setSavePath(treeUri().toString());
        settings.setShowTutorial(false);
        settings.saveSettings();
    }

    /** Writes a one-page script into the documents folder: a title and one panel per description. */
    public static File writeScript(String name, String title, String... panels) throws Exception {
        // Title and panel texts are appended unescaped, so they must not contain XML markup
        // characters such as < or &.
        StringBuilder xml = new StringBuilder("<Comic format_version=\"1.0\" syncId=\"\"><author><title timestamp=\"1\">")
                .append(title).append("</title></author><Pages><Page id=\"p1\" timestamp=\"1\">");
        for (int i = 0; i < panels.length; i++) {
            // Panel ids count from 1: writeScript("a.xml", "T", "x", "y") gives panel1 with x and
            // panel2 with y.
            xml.append("<Panel id=\"panel").append(i + 1).append("\"><Description timestamp=\"1\">")
                    .append(panels[i]).append("</Description></Panel>");
        }
        File file = new File(folder, name);
        Files.write(file.toPath(), xml.append("</Page></Pages></Comic>").toString().getBytes("UTF-8"));
        return file;
    }

    /** The Drive replacement on loopback, its files in a new folder; the app's Drive client is pointed at it. */
    public static LocalDriveServer startDrive() throws Exception {
        LocalDriveServer drive = new LocalDriveServer(Files.createTempDirectory("drive").toFile());
        // A system property stays set for the rest of the JVM, so later runs in the same process
        // see this address too.
        System.setProperty("drive.rootUrl", drive.rootUrl());
        return drive;
    }

    /** The launcher's start of the app. */
    public static ActivityController<MainActivity> start() {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    public static ActivityController<MainActivity> start(Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible;
        // idle(100) then runs what those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(100);
        return controller;
    }

    /** The user picks the documents folder in the system folder picker the app opened. */
    public static void pickFolder(Activity activity) {
        // If no activity was started for a result, this returns null and the .intent access fails
        // with a NullPointerException.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!Intent.ACTION_OPEN_DOCUMENT_TREE.equals(request.getAction())) throw new AssertionError(request);
        // The answer is RESULT_OK with treeUri as data, as when a folder is chosen.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(treeUri()));
        idle(100);
    }

    /** The live worker threads of the app's executors. */
    public static long workers() {
        // Counts threads by the pool- prefix that the Executors default thread factory gives them;
        // threads from other factories are not counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    /** Runs the main looper's due work, letting the given time pass. */
    public static void idle(long millis) {
        // idleFor advances the paused looper's clock and runs every task due by then, delayed
        // posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while the app's worker threads finish, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This allows at most 1000 rounds of 10 ms sleep and 20 ms of looper time, which is about
        // 10 s of real time and 20 s of looper time before giving up.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(20);
        }
        // The condition is checked again so that a condition first met in the last round still
        // passes.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The dialog on top, or null. */
    public static AlertDialog dialog() {
        AlertDialog top = null;
        for (Object dialog : ShadowDialog.getShownDialogs()) {
            // The last showing AlertDialog in the list wins; dismissed dialogs and other kinds of
            // dialog are skipped.
            if (dialog instanceof AlertDialog && ((AlertDialog) dialog).isShowing()) top = (AlertDialog) dialog;
        }
        return top;
    }

    /** Clicks a button of the dialog on top (AlertDialog.BUTTON_POSITIVE ...). */
    public static void click(int button) {
        // Fails with a NullPointerException when no dialog is showing.
        dialog().getButton(button).performClick();
        idle(100);
    }

    /** Saves what the screen shows, the dialog on top included, as a PNG (needs GraphicsMode NATIVE). */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The root must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog() != null) {
            View top = dialog().getWindow().getDecorView();
            // Centres the dialog over the screen: a root 411 pixels wide and a dialog 300 wide
            // shift it right by 55.5.
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
