/*
 * A single test that brings up the whole app the way a first start would, then saves a screenshot.
 * The order matters. AppHost.setUp resets the singletons and registers the provider before
 * anything touches settings. The relay address is saved before MainActivity starts, so the app
 * finds it. The dialogs are then answered in the order the app shows them.
 */
package host;

import static org.junit.Assert.assertNotNull;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.editor.SettingsManager;

import com.veltetor.mobile.comicbookscriptwriter.MainActivity;

/**
 * The start (README): with the Drive replacement running on loopback (the app's Drive client is
 * pointed at it), the launcher starts MainActivity in Robolectric; the user closes the links
 * dialog and picks the documents folder target/start/docs in the folder picker the app opens; the
 * screen is saved to target/start/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class Start {
    @Test
    public void start() throws Exception {
        // These paths are relative to the working directory, and docs is not emptied, so files
        // from an earlier run stay in it.
        File dir = new File("target/start");
        File docs = new File(dir, "docs");
        docs.mkdirs();
        AppHost.setUp(docs);
        AppHost.startDrive();
        // The live-sync relay, which the app finds through servAddr in setting.xml.
        SyncRelay relay = new SyncRelay();
        SettingsManager.getInstance().initialize(AppHost.app());
        SettingsManager.getInstance().setServerUrl(relay.address());
        SettingsManager.getInstance().saveSettings();
        MainActivity activity = AppHost.start().get();
        // A first start: the links dialog is closed, then the folder is chosen at the app's prompt.
        AppHost.click(AlertDialog.BUTTON_NEGATIVE);
        AppHost.click(AlertDialog.BUTTON_POSITIVE);
        AppHost.pickFolder(activity);
        File screen = AppHost.screenshot(activity, new File(dir, "screen.png"));
        System.out.println("Screenshot of the started app: " + screen.getAbsolutePath());
        assertNotNull(activity);
    }
}
