/*
 * Exercises the files screen end to end through Robolectric: the local scripts list and its action
 * mode, the exports run from a row's popup menu, the formats and backups tabs, and FDX imports
 * shared in by another app. Helpers write files into AppHost.folder, start the app and open the
 * files screen through the drawer, then find rows and texts in the view tree. folder() lists that
 * same directory sorted, so a whole file set can be compared as an array. Each step that posts
 * work is followed by AppHost.idle, and the popup helper idles longer because an export runs after
 * a delay.
 */
package app.files.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.veltetor.mobile.comicbookscriptwriter.MainActivity;
import com.veltetor.mobile.comicbookscriptwriter.R;

import host.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import app.editor.ScriptEditor;
import app.editor.SettingsManager;
import app.printlayout.PageFormat;
import app.script.CharacterElement;
import app.script.Panel;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/** The files screen: its tabs, the exports from a script's menu and Final Draft imports, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class FilesScreenTest {

    /** Starts the app on the documents folder with these scripts and opens the files screen from the drawer. */
    private static MainActivity startOnFiles(String... scripts) throws Exception {
        // Each script's title is its name up to the first dot, so "Alpha.cbw" gets the title
        // "Alpha"; a name with no dot makes indexOf return -1 and substring throw.
        for (String name : scripts) AppHost.writeScript(name, name.substring(0, name.indexOf('.')), "A panel.");
        AppHost.grantFolder();
        return toFiles(AppHost.start().get());
    }

    private static MainActivity toFiles(MainActivity activity) {
        activity.findViewById(R.id.mainScreenUpBnt).performClick();
        ((RadioButton) activity.findViewById(R.id.screen_file_browse)).performClick();
        AppHost.idle(500);
        return activity;
    }

    private static void tab(MainActivity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tlHomeTabs)).getTabAt(index).select();
        AppHost.idle(500);
    }

    /** The shown row whose title is the given name. */
    private static View row(MainActivity activity, int listId, int titleId, String name) {
        // Only rows the RecyclerView has laid out as children are searched, so a name outside them
        // is reported as not listed; rows() counts every adapter item instead.
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(titleId)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError(name + " not listed");
    }

    private static int rows(MainActivity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /**
     * Sorted because File.list gives no guaranteed order.
     */
    private static String[] folder() {
        String[] names = AppHost.folder.list();
        Arrays.sort(names);
        return names;
    }


    /** The shown view (a button, a menu entry, a title) that reads the given text, or null. */
    private static View find(View view, String text) {
        // Depth-first search returning the first shown TextView whose whole text matches; a hidden
        // view's children are still walked but cannot match, since isShown also checks ancestors.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(MainActivity activity, String text) {
        // Starting at the decor view covers the bars and action mode as well as the content.
        return find(activity.getWindow().getDecorView(), text);
    }

    private static void click(MainActivity activity, String text) {
        // A text that is not found makes this throw NullPointerException rather than an assertion
        // message.
        find(activity, text).performClick();
        AppHost.idle(100);
    }

    /** The user pulls the list down: Robolectric draws no frames, so the spinner's end is its listener's call. */
    private static void pull(View view) throws Exception {
        // Reads the private mListener field by reflection and calls onRefresh directly; if the
        // library names the field differently, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        AppHost.idle(100);
    }

    @Test
    public void localScriptsTab() throws Exception {
        AppHost.setUp();
        MainActivity activity = startOnFiles("Alpha.cbw", "Beta.cbw");
        int list = R.id.filebrowser_recycler_view;
        // Two scripts written, two adapter items.
        assertEquals(2, rows(activity, list));
        // The row's checkbox opens the script.
        row(activity, list, R.id.txtItemTitle, "Alpha.cbw").findViewById(R.id.cbSelect).performClick();
        // The 600 ms idle gives the delayed open of the script time to finish before its title is
        // read.
        AppHost.idle(600);
        assertEquals("Alpha", ScriptEditor.getInstance().getMetaData().getTitle());

        click(activity, "New from template");
        // The template entry writes Template.cbw into the folder and opens it, whose title is
        // "Title".
        assertTrue(new File(AppHost.folder, "Template.cbw").exists());
        assertEquals("Title", ScriptEditor.getInstance().getMetaData().getTitle());
        click(activity, "New script");
        // Alpha, Beta, Template and the new untitled script make four files.
        assertEquals(4, folder().length);
        assertEquals("Untitled", ScriptEditor.getInstance().getMetaData().getTitle());
        AppHost.writeScript("Gamma.cbw", "Gamma", "A panel.");
        // Gamma was written outside the app, so it appears only after the pull; the list then has
        // five rows and the editor's title is Gamma.
        pull(activity.findViewById(R.id.swipe_refresh));
        assertEquals(5, rows(activity, list));
        assertEquals("Gamma", ScriptEditor.getInstance().getMetaData().getTitle());

        // Selecting rows starts the action mode; Share and Delete act on the selection.
        row(activity, list, R.id.txtItemTitle, "Beta.cbw").performClick();
        // A plain click on a row, unlike its checkbox, selects it and puts "1 selected" in the
        // action mode.
        assertNotNull(find(activity, "1 selected"));
        click(activity, "Share");
        // Share starts a chooser whose EXTRA_INTENT holds the send intent, and that intent's
        // stream URI must end with the selected file's name.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Beta.cbw"));
        click(activity, "Delete");
        // Delete asks first, and the positive button confirms.
        AppHost.click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(AppHost.folder, "Beta.cbw").exists());
        // The open script is refused.
        row(activity, list, R.id.txtItemTitle, "Gamma.cbw").performClick();
        click(activity, "Delete");
        AppHost.click(AlertDialog.BUTTON_POSITIVE);
        // Gamma is the script open in the editor, so even after confirmation the file stays.
        assertTrue(new File(AppHost.folder, "Gamma.cbw").exists());

        click(activity, "Change folder");
        // Change folder leads to the folder picker, which AppHost.pickFolder answers.
        AppHost.pickFolder(activity);
    }

    /**
     * One page with two panels, the first with a header, a description and a whispered line for
     * Hero, the second with a description and an SFX, followed by an empty page.
     */
    private static final String SCRIPT = "<Comic format_version=\"1.0\"><author><title>Alpha</title><issue>1</issue>"
            + "<name>Ann Writer</name></author><Pages><Page><Panel><HeaderInfo>Rooftop</HeaderInfo>"
            + "<Description>Rain falls on the city.</Description><Character><Name>Hero</Name>"
            + "<Dialogue>Too quiet.</Dialogue><Balloon>whisper</Balloon></Character></Panel>"
            + "<Panel><Description>A flash.</Description><SFX>BOOM</SFX></Panel></Page><Page/></Pages></Comic>";

    /** Picks an entry of the row's popup menu; the export runs half a second later. */
    private static void popup(MainActivity activity, String name, int item) {
        // The popup opens from the row's pvIcon, and the chosen entry is fired through the shadow
        // of the latest popup menu.
        row(activity, R.id.filebrowser_recycler_view, R.id.txtItemTitle, name).findViewById(R.id.pvIcon).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        // 600 ms passes the half-second delay before the export runs.
        AppHost.idle(600);
    }

    private static String pdfText(File file) throws Exception {
        try (PDDocument pdf = PDDocument.load(file)) {
            return new PDFTextStripper().getText(pdf);
        }
    }

    @Test
    public void exportsFromThePopup() throws Exception {
        AppHost.setUp();
        // Written raw rather than through writeScript so the file holds exactly SCRIPT.
        Files.write(new File(AppHost.folder, "Alpha.cbw").toPath(), SCRIPT.getBytes("UTF-8"));
        // The custom format as page setup saves it by default: page and panel numbers in capital words.
        try (OutputStream out = new FileOutputStream(new File(AppHost.folder, "Mine.cbwf"))) {
            // A PageFormat saved without changes is the default custom format.
            new PageFormat().save(out);
        }
        MainActivity activity = startOnFiles();
        SettingsManager settings = SettingsManager.getInstance();
        // The Custom export option reads its layout from this file name.
        settings.setFormatFile("Mine.cbwf");
        // In the order of ExportOption: Generic, Dark_Horse, Screenplay_Style, Custom.
        String[][] headings = {{"PAGE 1 (TWO PANELS)", "HERO: (WHISPER)"}, {"PAGE ONE (two Panels)", "HERO (WHISPER):"},
                {"PANEL 1. ROOFTOP", "HERO (WHISPER)"}, {"PAGE ONE (TWO PANELS)", "PANEL TWO."}};
        // Each option overwrites Alpha.pdf, and headings is indexed by ordinal, so its rows must
        // follow the enum's order; Generic expects "PAGE 1 (TWO PANELS)" and Custom "PAGE ONE (TWO
        // PANELS)".
        for (SettingsManager.ExportOption option : SettingsManager.ExportOption.values()) {
            settings.setExportOption(option);
            popup(activity, "Alpha.cbw", R.id.pdfItm);
            String text = pdfText(new File(AppHost.folder, "Alpha.pdf"));
            // The failure message carries the option and the whole extracted text.
            for (String line : headings[option.ordinal()]) assertTrue(option + ": " + text, text.contains(line));
            assertTrue(text.contains("Too quiet."));
        }
        settings.setExportOption(SettingsManager.ExportOption.Generic);
        // The four text exports each run once under Generic.
        for (int item : new int[] {R.id.docItm, R.id.cvsItm, R.id.dlgItm, R.id.fdxItm}) popup(activity, "Alpha.cbw", item);
        // Each export replaces its file of the same name.
        assertArrayEquals(new String[] {"Alpha.cbw", "Alpha.fdx", "Alpha.pdf", "Alpha.txt", "Alpha_dialogue.txt",
                "Alpha_notes.txt", "Mine.cbwf"}, folder());
        // The text export uses the Generic character heading, with the line on the next row.
        assertTrue(read("Alpha.txt").contains("HERO: (WHISPER)\nToo quiet."));
        // "Too quiet." is two words, matching the count, so the SFX BOOM is not counted as spoken
        // although the dialogue file lists it after the line.
        assertTrue(read("Alpha_notes.txt").contains("Words spoken: 2"));
        assertTrue(read("Alpha_dialogue.txt").contains("Too quiet.\nBOOM"));
        assertTrue(read("Alpha.fdx").contains("<Text>HERO: (WHISPER)</Text>"));
        // The FDX title line joins title and issue as "Alpha, 1" followed by a tab and a space.
        assertTrue(read("Alpha.fdx").contains("<Text>Alpha, 1\t </Text>"));

        popup(activity, "Alpha.cbw", R.id.shareEmailItm);
        // The email entry starts a chooser whose inner intent uses the file name as its subject.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Alpha.cbw", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The report goes to the support address through a mail app.
        ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
        // Registers a mail activity that handles ACTION_SEND with text/xml so the report entry has
        // a target to start.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, new IntentFilter(Intent.ACTION_SEND, "text/xml"));
        popup(activity, "Alpha.cbw", R.id.reportItm);
        Intent report = shadowOf(activity).getNextStartedActivity();
        // The report attaches the script and addresses exactly one recipient.
        assertTrue(report.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Alpha.cbw"));
        assertEquals(1, report.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(AppHost.folder, name).toPath()), "UTF-8");
    }

    @Test
    public void formatsAndBackupsTabs() throws Exception {
        AppHost.setUp();
        // Two files that are not scripts, for the formats tab to list.
        AppHost.writeScript("Alpha.pdf", "not a script");
        AppHost.writeScript("Mine.cbwf", "not a script");
        // Backups live in the app's files directory under CBSW/Backup, not in the chosen folder.
        File backups = new File(AppHost.app().getFilesDir(), "CBSW/Backup");
        backups.mkdirs();
        Files.write(new File(backups, "Old.cbw").toPath(), SCRIPT.getBytes("UTF-8"));
        MainActivity activity = startOnFiles("Alpha.cbw");

        // Formats tab: the other files of the folder, selected for delete.
        tab(activity, 1);
        // The formats tab lists the two non-script files, Alpha.pdf and Mine.cbwf.
        assertEquals(2, rows(activity, R.id.format_recycler_view));
        row(activity, R.id.format_recycler_view, R.id.txtDrvItemTitle, "Alpha.pdf").performClick();
        click(activity, "Delete");
        AppHost.click(AlertDialog.BUTTON_POSITIVE);
        // Only the script and Mine.cbwf remain, and the formats list drops to one row.
        assertArrayEquals(new String[] {"Alpha.cbw", "Mine.cbwf"}, folder());
        assertEquals(1, rows(activity, R.id.format_recycler_view));

        // Backups tab: Open copies one into the folder, the button deletes all after asking.
        tab(activity, 3);
        assertEquals(1, rows(activity, R.id.backup_list));
        // Open copies Old.cbw into the folder unchanged.
        row(activity, R.id.backup_list, R.id.textView, "Old.cbw").findViewById(R.id.open).performClick();
        assertEquals(SCRIPT, read("Old.cbw"));
        // The open is followed by a dialog, closed with its positive button.
        AppHost.click(AlertDialog.BUTTON_POSITIVE);
        // The clear button deletes every backup after confirmation, leaving the directory and the
        // list empty.
        activity.findViewById(R.id.clearImportFolderBtn).performClick();
        AppHost.click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, backups.list().length);
        assertEquals(0, rows(activity, R.id.backup_list));
    }

    /**
     * A comic-style FDX: a page and a panel paragraph, an action line with a leading space, a
     * character with a bracketed balloon and an SFX character line, plus Page and Panel element
     * settings.
     */
    private static final String COMIC_FDX = "<FinalDraft DocumentType=\"Script\" Template=\"No\" Version=\"3\"><Content>"
            + "<Paragraph Type=\"Page\"><Text>PAGE ONE</Text></Paragraph>"
            + "<Paragraph Type=\"Panel\"><Text>Panel 1. Wide shot of the city.</Text></Paragraph>"
            + "<Paragraph Type=\"Action\"><Text> Smoke rises.</Text></Paragraph>"
            + "<Paragraph Type=\"Character\"><Text>HERO: (whisper)</Text></Paragraph>"
            + "<Paragraph Type=\"Dialogue\"><Text>Too quiet.</Text></Paragraph>"
            + "<Paragraph Type=\"Character\"><Text>SFX</Text></Paragraph>"
            + "<Paragraph Type=\"Dialogue\"><Text>BLAM</Text></Paragraph>"
            + "</Content><ElementSettings Type=\"Page\"/><ElementSettings Type=\"Panel\"/></FinalDraft>";
    /**
     * Screenplay-style FDX with scene headings and no page or panel paragraphs; the character's
     * bracketed extension is expected as the balloon.
     */
    private static final String SCREENPLAY_FDX = "<FinalDraft DocumentType=\"Script\" Template=\"No\" Version=\"3\"><Content>"
            + "<Paragraph Type=\"Scene Heading\"><Text>INT. LAB - NIGHT</Text></Paragraph>"
            + "<Paragraph Type=\"Action\"><Text>Sparks fly.</Text></Paragraph>"
            + "<Paragraph Type=\"Character\"><Text>DR. VOSS (O.S.)</Text></Paragraph>"
            + "<Paragraph Type=\"Dialogue\"><Text>It lives.</Text></Paragraph>"
            + "<Paragraph Type=\"Scene Heading\"><Text>EXT. ROOF - NIGHT</Text></Paragraph>"
            + "</Content></FinalDraft>";

    private static String paragraph(String type, String text) {
        // The text is not escaped, so callers pass only text without XML special characters.
        return "<Paragraph Type=\"" + type + "\"><Text>" + text + "</Text></Paragraph>";
    }

    /** Another app shares a Final Draft file with this one, which starts with it. */
    private static MainActivity share(String name, String fdx) throws Exception {
        // The file sits in a fresh temp directory outside the app folder and is sent as a file URI
        // with ACTION_SEND.
        File file = new File(Files.createTempDirectory("shared").toFile(), name);
        Files.write(file.toPath(), fdx.getBytes("UTF-8"));
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/xml")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // Each call starts a new activity on that intent, while the editor singleton carries over
        // between them.
        return AppHost.start(send).get();
    }

    @Test
    public void finalDraftImport() throws Exception {
        AppHost.setUp();
        AppHost.grantFolder();
        share("Story.fdx", COMIC_FDX);
        ScriptEditor editor = ScriptEditor.getInstance();
        Panel panel = (Panel) editor.getCurrentPage().getItem(0);
        // The panel paragraph is upper-cased into the header, so "Panel 1. Wide shot of the city."
        // becomes "PANEL 1. WIDE SHOT OF THE CITY.", while the action text keeps its leading
        // space.
        assertEquals("PANEL 1. WIDE SHOT OF THE CITY.", panel.getHeader());
        assertEquals(" Smoke rises.", panel.getText());
        // "HERO: (whisper)" splits into the name HERO and the balloon WHISPER, and the SFX line
        // pair becomes the panel's second child.
        assertEquals("HERO", ((CharacterElement) panel.getChild(0)).getDisplayName());
        assertEquals("WHISPER", ((CharacterElement) panel.getChild(0)).getBalloon());
        assertEquals("Too quiet.", panel.getChild(0).getText());
        assertEquals("BLAM", panel.getChild(1).getText());

        share("Screen.fdx", SCREENPLAY_FDX);
        // Two scene headings make two panels; the first holds the action and the character's line,
        // with "O.S." as the balloon.
        assertEquals(2, editor.getCurrentPage().getItemCount());
        panel = (Panel) editor.getCurrentPage().getItem(0);
        assertEquals("INT. LAB - NIGHT", panel.getHeader());
        assertEquals("Sparks fly.", panel.getText());
        assertEquals("O.S.", ((CharacterElement) panel.getChild(0)).getBalloon());
        assertEquals("It lives.", panel.getChild(0).getText());
        // A second import of the same file makes a copy beside the first script.
        MainActivity activity = share("Screen.fdx", SCREENPLAY_FDX);
        // Importing Screen.fdx again opens a dialog whose positive button saves Screen_copy_1.cbw
        // beside Screen.cbw; the imported .fdx files also sit in the folder, so five names and
        // three listed scripts.
        AppHost.click(AlertDialog.BUTTON_POSITIVE);
        toFiles(activity);
        assertArrayEquals(new String[] {"Screen.cbw", "Screen.fdx", "Screen_copy_1.cbw", "Story.cbw", "Story.fdx"}, folder());
        assertEquals(3, rows(activity, R.id.filebrowser_recycler_view));

        // A panel before any page, and a line before the second page's first panel, start their own.
        share("Loose.fdx", "<FinalDraft><Content>" + paragraph("Panel", "Panel 1.") + paragraph("Page", "PAGE TWO")
                + paragraph("Character", "HERO") + paragraph("Dialogue", "Run!") + paragraph("Panel", "Panel 1.")
                + "</Content><ElementSettings Type=\"Panel\"/></FinalDraft>");
        // The loose panel before any page takes the first page, and the character line after PAGE
        // TWO begins a panel of its own ahead of that page's "Panel 1.", giving two pages.
        assertEquals(2, editor.getPageCount());
        editor.moveSelection(-1);
        // Back on the first page, its panel has no children, so the dialogue landed on the second
        // page.
        assertEquals(0, ((Panel) editor.getCurrentPage().getItem(0)).getChildCount());
        // A line before any scene starts a panel; a page holds at most 14 panels.
        StringBuilder scenes = new StringBuilder(paragraph("Character", "NARRATOR") + paragraph("Dialogue", "Once."));
        // The narrator's line before any heading starts a panel, and fourteen headings add
        // fourteen more; fifteen panels exceed the 14-panel page, so a second page begins.
        for (int i = 0; i < 14; i++) scenes.append(paragraph("Scene Heading", "INT. HALL " + i));
        share("Long.fdx", "<FinalDraft><Content>" + scenes + "</Content></FinalDraft>");
        assertEquals(2, editor.getPageCount());
        editor.moveSelection(-1);
        assertEquals(14, editor.getCurrentPage().getItemCount());
        // The first page's first panel holds the narrator's line.
        assertEquals("Once.", ((Panel) editor.getCurrentPage().getItem(0)).getChild(0).getText());
    }
}
