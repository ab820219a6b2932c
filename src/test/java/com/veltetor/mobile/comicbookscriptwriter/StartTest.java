/*
 * Starts MainActivity under Robolectric after arranging files/setting.xml and the script folder
 * through AppHost, then checks what the app shows and what it writes back. settings() writes the
 * XML an earlier start would leave, with savePath set to the granted tree URI, so each test only
 * adds its own elements. Dialogs are read through their message view and answered by button.
 * Results are checked in the ScriptEditor singleton, the rewritten settings file and the folder's
 * files.
 */
package com.veltetor.mobile.comicbookscriptwriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.editor.ScriptEditor;
import app.screenplay.ui.ScriptEditorFragment;
import host.AppHost;

/** The start, the documents folder and a script shared from another app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    /** files/setting.xml as an earlier start left it, with the folder granted. */
    private static void settings(String elements) throws Exception {
        // The permission is persisted as well as written into savePath, the way a real earlier
        // grant would leave both.
        AppHost.app().getContentResolver().takePersistableUriPermission(AppHost.treeUri(),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Files.write(settingsFile().toPath(), ("<setting><savePath>" + AppHost.treeUri() + "</savePath>"
                + elements + "</setting>").getBytes("UTF-8"));
    }

    private static File settingsFile() {
        return new File(AppHost.app().getFilesDir(), "setting.xml");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static String message() {
        return ((android.widget.TextView) AppHost.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startReadsSettingsSetsThemeShowsEditorAndAsksForRatingOnFifthStart() throws Exception {
        AppHost.writeScript("a.cbw", "Night Rain", "Rain falls.");
        // Four earlier opens with showDlg true make this the fifth start, which shows the rating
        // dialog. After it is declined, timesOpen reads 5 and showDlg reads false.
        settings("<showDlg>true</showDlg><timesOpen>4</timesOpen><theme>Dark</theme><tutorial>false</tutorial>");
        MainActivity activity = AppHost.start().get();

        TypedValue light = new TypedValue();
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, light, true);
        // isLightTheme resolving to 0 means the Dark theme from the settings was applied.
        assertEquals(0, light.data);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof ScriptEditorFragment);
        assertEquals("Night Rain", ScriptEditor.getInstance().getMetaData().getTitle());

        assertEquals(activity.getString(R.string.rating_message), message());
        AppHost.click(AlertDialog.BUTTON_NEGATIVE);
        String saved = read(settingsFile());
        assertTrue(saved.contains("<showDlg>false</showDlg>"));
        assertTrue(saved.contains("<timesOpen>5</timesOpen>"));
    }

    @Test
    public void linksDialogShowsUntilTurnedOff() throws Exception {
        AppHost.writeScript("a.cbw", "T", "P");
        // tutorial true brings up the links dialog, and the neutral button turns it off, so the
        // second start shows no dialog at all.
        settings("<showDlg>false</showDlg><timesOpen>0</timesOpen><tutorial>true</tutorial>");
        AppHost.start();
        assertEquals(AppHost.app().getString(R.string.links_message), message());
        AppHost.click(AlertDialog.BUTTON_NEUTRAL);

        AppHost.start();
        assertNull(AppHost.dialog());
    }

    @Test
    public void firstStartAsksForFolderAndCreatesScriptThere() throws Exception {
        MainActivity activity = AppHost.start().get();
        // With no settings file, a dialog comes first and is dismissed with its negative button
        // before the folder prompt appears.
        AppHost.click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.choose_folder_message), message());
        AppHost.click(AlertDialog.BUTTON_POSITIVE);
        AppHost.pickFolder(activity);

        // The picked tree must be the first persisted permission and must also be stored in
        // setting.xml.
        assertEquals(AppHost.treeUri(), activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertTrue(read(settingsFile()).contains(AppHost.treeUri().toString()));
        File[] scripts = AppHost.folder.listFiles();
        // The empty folder must end up holding exactly one new .cbw script.
        assertEquals(1, scripts.length);
        assertTrue(scripts[0].getName().endsWith(".cbw"));
        assertTrue(read(scripts[0]).contains("<Comic"));
    }

    @Test
    public void newestScriptInFolderOpens() throws Exception {
        // The file with the later modification time wins: 2,000,000 is greater than 1,000,000, so
        // "New" opens.
        AppHost.writeScript("old.cbw", "Old", "P").setLastModified(1_000_000L);
        AppHost.writeScript("new.cbw", "New", "P").setLastModified(2_000_000L);
        AppHost.grantFolder();
        AppHost.start();
        assertEquals("New", ScriptEditor.getInstance().getMetaData().getTitle());
    }

    @Test
    public void brokenScriptShowsLoadError() throws Exception {
        // Plain text that is not a Comic document must produce the load-failed dialog.
        Files.write(new File(AppHost.folder, "broken.cbw").toPath(), "not a script".getBytes());
        AppHost.grantFolder();
        AppHost.start();
        assertEquals(AppHost.app().getString(R.string.load_failed), message());
    }

    /**
     * Builds an ACTION_SEND intent aimed at MainActivity that points at a file URI in a temporary
     * directory outside the documents folder.
     */
    private static Intent share(String name, String title) throws Exception {
        File dir = Files.createTempDirectory("other-app").toFile();
        File file = new File(dir, name);
        Files.write(file.toPath(), ("<Comic><author><title>" + title + "</title></author></Comic>").getBytes());
        return new Intent(Intent.ACTION_SEND).setClassName(AppHost.app(), MainActivity.class.getName())
                .setType("text/xml").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
    }

    @Test
    public void sharedScriptIsCopiedIntoFolderAndBackup() throws Exception {
        AppHost.grantFolder();
        AppHost.start(share("shared.cbw", "Shared"));
        assertTrue(read(new File(AppHost.folder, "shared.cbw")).contains("Shared"));
        // The backup keeps the shared file's name under files/CBSW/Backup.
        File backup = new File(AppHost.app().getFilesDir(), "CBSW/Backup/shared.cbw");
        assertTrue(read(backup).contains("Shared"));
    }

    @Test
    public void sharedScriptReplacesSameNameAfterAsking() throws Exception {
        AppHost.writeScript("shared.cbw", "Mine", "P");
        AppHost.grantFolder();
        AppHost.start(share("shared.cbw", "Theirs"));
        assertEquals(AppHost.app().getString(R.string.replace_existing), message());
        AppHost.click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(read(new File(AppHost.folder, "shared.cbw")).contains("Theirs"));
        // The folder still holds only one file, so the shared script overwrote the existing one
        // instead of being added under another name.
        assertEquals(Arrays.asList("shared.cbw"), Arrays.asList(AppHost.folder.list()));
        assertFalse(read(new File(AppHost.folder, "shared.cbw")).contains("Mine"));
    }
}
