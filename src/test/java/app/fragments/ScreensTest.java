/*
 * Checks the main screens reached from the drawer: switching between them, the title page editor,
 * the plot point list, label view and label editor, the options screen's settings and page setup,
 * and the sample text page. start writes SCRIPT as rain.cbw, plus any empty format files, into
 * AppHost.folder and starts the app. open picks a screen and tab selects a tab, while savedWith
 * polls the file until the app's save contains a given text. rows lays a RecyclerView out before
 * reading one text per child, so lists are read in display order.
 */
package app.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.skydoves.colorpickerview.ColorPickerView;
import com.veltetor.mobile.comicbookscriptwriter.MainActivity;
import com.veltetor.mobile.comicbookscriptwriter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import app.editor.ScriptEditor;
import app.editor.SettingsManager;
import app.editor.ui.MainTabsFragment;
import app.files.ui.CloudFilesFragment;
import app.printlayout.LineSettings;
import app.printlayout.PageFormat;
import app.screenplay.ui.EditorFragment;
import app.screenplay.ui.SampleFetchFragment;
import app.screenplay.ui.ScriptEditorFragment;
import host.AppHost;
import host.SampleTextServer;

/**
 * Every test begins with start, so AppHost.setUp runs before the script is written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class ScreensTest {
    /** Two pages, three panels, four plot points (three linked, listed out of script order). */
    static final String SCRIPT = "<Comic format_version=\"1.0\" syncId=\"\"><author><title timestamp=\"1\">Rain</title></author><Pages>"
            + "<Page id=\"pg1\" timestamp=\"1\"><Panel id=\"pn1\"><Description timestamp=\"1\">Dawn.</Description></Panel>"
            + "<Panel id=\"pn2\"><Description timestamp=\"1\">Noon.</Description></Panel></Page>"
            + "<Page id=\"pg2\" timestamp=\"1\"><Panel id=\"pn3\"><Description timestamp=\"1\">Dusk.</Description></Panel></Page></Pages>"
            + "<Plot_Points><plot_point id=\"a\" label_index=\"0\" panelId=\"pn3\" timestamp=\"1\">Finale</plot_point>"
            + "<plot_point id=\"b\" label_index=\"2\" panelId=\"pn1\" timestamp=\"1\">Opening</plot_point>"
            + "<plot_point id=\"c\" label_index=\"0\" panelId=\"\" timestamp=\"1\">Loose end</plot_point>"
            + "<plot_point id=\"d\" label_index=\"0\" panelId=\"pn2\" timestamp=\"1\">Middle</plot_point></Plot_Points>"
            + "<Meta_Data/></Comic>";

    /** The app's start on the script above and the given (empty) format files. */
    private static ActivityController<MainActivity> start(String... formats) throws Exception {
        AppHost.setUp();
        Files.write(new File(AppHost.folder, "rain.cbw").toPath(), SCRIPT.getBytes("UTF-8"));
        // Format files are written empty; tests that need their contents write them separately.
        for (String name : formats) Files.write(new File(AppHost.folder, name).toPath(), new byte[0]);
        AppHost.grantFolder();
        return AppHost.start();
    }

    /** The user opens the app drawer and picks a screen. */
    private static void open(MainActivity activity, int screen) {
        View button = activity.findViewById(R.id.mainScreenUpBnt);
        // The up button may be absent, so it is clicked only when found.
        if (button != null) button.performClick();
        ((RadioButton) activity.findViewById(screen)).performClick();
        AppHost.idle(100);
    }

    private static void tab(MainActivity activity, int id, int index) {
        ((TabLayout) activity.findViewById(id)).getTabAt(index).select();
        AppHost.idle(100);
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String saved() {
        // Any read failure, such as a file not yet written, yields an empty string so polling can
        // go on.
        try {
            return new String(Files.readAllBytes(new File(AppHost.folder, "rain.cbw").toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** The script as the app saved it, once it holds the text. */
    private static String savedWith(String text) throws Exception {
        // Blocks in AppHost.waitFor until the file contains the text, then reads it once more to
        // return it.
        AppHost.waitFor(() -> saved().contains(text));
        return saved();
    }

    /** The texts of one view id in each row of a list. */
    private static String rows(RecyclerView list, int id) {
        // Robolectric draws no frames, so an explicit measure and a 1000 by 3000 layout make the
        // list bind rows; only rows that fit that box become children.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each text ends with ';', so three rows read "a;b;c;" and an empty list reads "".
            texts.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append(';');
        }
        return texts.toString();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search returning the first view of the type, the root included, or null.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void drawerMovesBetweenScreens() throws Exception {
        MainActivity activity = start().get();
        // The app starts on the script editor with its radio button checked.
        assertTrue(shown(activity) instanceof ScriptEditorFragment);
        assertTrue(((RadioButton) activity.findViewById(R.id.screen_editor)).isChecked());
        int[] screens = {R.id.screen_file_browse, R.id.screen_options, R.id.screen_plot, R.id.screen_title,
                R.id.screen_news, R.id.screen_editor};
        Class<?>[] types = {CloudFilesFragment.class, MainTabsFragment.class, MainPagerFragment.class,
                EditorFragment.class, SampleFetchFragment.class, ScriptEditorFragment.class};
        // Each screen id pairs with the fragment class at the same index; ending on the editor
        // checks the way back to the start screen.
        for (int i = 0; i < screens.length; i++) {
            open(activity, screens[i]);
            assertEquals(types[i], shown(activity).getClass());
            assertTrue(((RadioButton) activity.findViewById(screens[i])).isChecked());
        }
    }

    @Test
    public void titlePageIsEditedAndSaved() throws Exception {
        MainActivity activity = start().get();
        open(activity, R.id.screen_title);
        int[] fields = {R.id.edit_title, R.id.edit_author, R.id.edit_artist, R.id.edit_producer,
                R.id.edit_description, R.id.edit_copyright, R.id.edit_genre};
        assertEquals("Rain", ((EditText) activity.findViewById(R.id.edit_title)).getText().toString());
        String[] values = {"Storm", "7", "May 2024", "Ann Lee", "1 Main St", "555-0100", "ann@example.org"};
        // Each value goes into the field at the same index.
        for (int i = 0; i < fields.length; i++) ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        // Leaving for the editor triggers the save, and savedWith waits on the last value written.
        open(activity, R.id.screen_editor);
        String xml = savedWith("ann@example.org");
        String[] tags = {"title", "issue", "date", "name", "address", "phone", "email"};
        // (?s) lets .* span lines; each value must be the whole text of the tag at the same index,
        // with any attributes on that tag allowed.
        for (int i = 0; i < tags.length; i++) assertTrue(xml, xml.matches("(?s).*<" + tags[i] + "[^>]*>" + values[i] + "</.*"));
    }

    @Test
    public void plotPointsAreFilteredAddedEditedAndDeleted() throws Exception {
        MainActivity activity = start().get();
        open(activity, R.id.screen_plot);
        RecyclerView list = activity.findViewById(R.id.label_recycler_view);
        // Unfiltered, the list follows the file's order of plot points.
        assertEquals("Finale;Opening;Loose end;Middle;", rows(list, R.id.plot_text));
        ((CheckBox) activity.findViewById(R.id.checkbox_1)).performClick();
        // With checkbox_1 on, only Opening, the one point with label_index 2, remains; the second
        // click turns the filter off again.
        assertEquals("Opening;", rows(list, R.id.plot_text));
        ((CheckBox) activity.findViewById(R.id.checkbox_1)).performClick();
        Spinner state = activity.findViewById(R.id.spinner_filter);
        // Filter state 1 leaves only Loose end, the one point with no panel.
        state.setSelection(1);
        AppHost.idle(100);
        assertEquals("Loose end;", rows(list, R.id.plot_text));
        state.setSelection(0);
        AppHost.idle(100);
        // The add button appends a fifth row, and rows() lays it out so the child at index 4
        // exists before it is edited.
        activity.findViewById(R.id.add_label_button).performClick();
        rows(list, R.id.plot_text);
        ((EditText) list.getChildAt(4).findViewById(R.id.plot_text)).setText("Twist");
        // The icon opens a label dialog; label_icon_4 there gives the new point label_index 3 in
        // the saved file.
        list.getChildAt(4).findViewById(R.id.plot_label_icon).performClick();
        AppHost.idle(100);
        AppHost.dialog().findViewById(R.id.label_icon_4).performClick();
        AppHost.idle(100);
        // Deleting row 0 removes Finale, so the other three keep their order with Twist last, and
        // the saved file no longer holds Finale.
        list.getChildAt(0).findViewById(R.id.plot_delete).performClick();
        assertEquals("Opening;Loose end;Middle;Twist;", rows(list, R.id.plot_text));
        open(activity, R.id.screen_editor);
        String xml = savedWith("Twist");
        assertTrue(xml.matches("(?s).*label_index=\"3\"[^>]*>Twist<.*"));
        assertFalse(xml.contains("Finale"));
    }

    @Test
    public void plotPointsByLabelInScriptOrder() throws Exception {
        MainActivity activity = start().get();
        open(activity, R.id.screen_plot);
        tab(activity, R.id.tab_layout, 1);
        RecyclerView list = activity.findViewById(R.id.categoryScriptDisplay);
        // Linked points appear in script order: Opening on pn1, Middle on pn2, Finale on pn3;
        // Loose end has no panel and is left out.
        assertEquals("Opening;Middle;Finale;", rows(list, R.id.category_text));
        ((Spinner) activity.findViewById(R.id.categorySpinner)).setSelection(1);
        AppHost.idle(100);
        // Spinner entry 1 keeps Middle and Finale, the linked points with label_index 0, and drops
        // Opening, whose index is 2.
        assertEquals("Middle;Finale;", rows(list, R.id.category_text));
    }

    @Test
    public void labelsAreRenamedAndRecoloured() throws Exception {
        MainActivity activity = start().get();
        open(activity, R.id.screen_plot);
        tab(activity, R.id.tab_layout, 2);
        ((EditText) activity.findViewById(R.id.label_text_1)).setText("Hero");
        // label_text_1 edits label 0's text and label_icon_2 opens label 1's colour, as the
        // getText(0) and getColorValue(1) checks show.
        activity.findViewById(R.id.label_icon_2).performClick();
        AppHost.idle(100);
        ColorPickerView picker = find(AppHost.dialog().getWindow().getDecorView(), ColorPickerView.class);
        // Picks opaque red, which the dialog's positive button stores.
        picker.selectByHsvColor(0xffff0000);
        AppHost.idle(100);
        AppHost.click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Hero", ScriptEditor.getInstance().getLabelData().getText(0));
        assertEquals(0xffff0000, ScriptEditor.getInstance().getLabelData().getColorValue(1));
        open(activity, R.id.screen_editor);
        // The saved colour is six hex digits without alpha, so 0xffff0000 is written as FF0000.
        assertTrue(savedWith("Hero").contains("color=\"FF0000\""));
    }

    @Test
    public void settingsAreChosenAndKept() throws Exception {
        ActivityController<MainActivity> controller = start("Wide.cbwf");
        MainActivity activity = controller.get();
        open(activity, R.id.screen_options);
        // The custom radio makes the format spinner select Wide.cbwf, the only format file.
        activity.findViewById(R.id.formatCustomRadio).performClick();
        assertEquals("Wide.cbwf", ((Spinner) activity.findViewById(R.id.formatSpinner)).getSelectedItem());
        activity.findViewById(R.id.autocapsCheck).performClick();
        ((Spinner) activity.findViewById(R.id.intervalSpinner)).setSelection(4);
        AppHost.idle(100);
        // Spinner position 4 gives a drive save interval of 5.
        assertEquals(5, SettingsManager.getInstance().getDriveSaveInterval());
        int[] links = {R.id.helpBtn, R.id.privacyBtn, R.id.suggestBtn};
        // Help, privacy and suggestion each start an ACTION_VIEW activity.
        for (int id : links) {
            activity.findViewById(id).performClick();
            assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        }
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        // A resolvable mail activity for ACTION_SEND with text/xml lets the bug button start its
        // send intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/xml"), mail);
        activity.findViewById(R.id.bugBtn).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
        // The dark theme recreates the activity, so the controller then holds a new instance with
        // the dark theme, and the settings chosen before must survive that.
        activity.findViewById(R.id.editorDarkThemeCheck).performClick();
        AppHost.idle(100);
        MainActivity dark = controller.get();
        assertNotSame(activity, dark);
        assertEquals(R.style.Theme_Cbsw_Dark, (int) shadowOf(dark).callGetThemeResId());
        SettingsManager settings = SettingsManager.getInstance();
        // The custom radio set the export option to Custom, and the autocaps click turned dialogue
        // caps on.
        assertEquals(SettingsManager.ExportOption.Custom, settings.getExportOption());
        assertEquals("Wide.cbwf", settings.getFormatFile());
        assertTrue(settings.getDialogueCaps());
    }

    @Test
    public void pageSetupIsSavedReadBackAndPreviewed() throws Exception {
        MainActivity activity = start().get();
        open(activity, R.id.screen_options);
        tab(activity, R.id.tabLayout, 1);
        Spinner files = activity.findViewById(R.id.scriptSpinner);
        // The first format file, edited here and reloaded from disk at the end.
        String first = (String) files.getSelectedItem();
        assertNotNull(first);
        ((Spinner) activity.findViewById(R.id.paperSizeSpinner)).setSelection(PageFormat.PageSize.A4.ordinal());
        // English units keep the entered margin as 1, and the reload finds isMetric false.
        activity.findViewById(R.id.englishButton).performClick();
        ((EditText) activity.findViewById(R.id.leftMarginInput)).setText("1");
        ((EditText) activity.findViewById(R.id.pageCountInput)).setText("10");
        // The reload below expects font size 10 from the pageCountInput entry and dialogue caps on
        // after this click.
        activity.findViewById(R.id.headerCheck).performClick();
        ViewGroup lines = activity.findViewById(R.id.titleLinesLayout);
        // Title line rows are laid out in LineField order, so the Phone row is the child at
        // Phone's ordinal.
        View phone = lines.getChildAt(PageFormat.LineField.Phone.ordinal());
        // The click turns the line's inclusion off, as it is read back as not included.
        phone.findViewById(R.id.lineIncludedCheck).performClick();
        ((Spinner) phone.findViewById(R.id.lineAlignSpinner)).setSelection(LineSettings.Alignment.Right.ordinal());
        ((EditText) phone.findViewById(R.id.lineRowEdit)).setText("14");
        AppHost.idle(100);
        // newScript adds a second format file; going back to the first reloads its values, so the
        // edits must have been saved before the switch.
        activity.findViewById(R.id.newScript).performClick();
        AppHost.idle(100);
        assertEquals(2, files.getCount());
        files.setSelection(0);
        AppHost.idle(100);
        assertEquals("1", ((EditText) activity.findViewById(R.id.leftMarginInput)).getText().toString());
        assertEquals("14", ((EditText) phone.findViewById(R.id.lineRowEdit)).getText().toString());
        files.setSelection(1);
        AppHost.idle(100);
        // The newly added file is selected, then deleted after confirmation; it must leave both
        // the spinner and the folder.
        String second = (String) files.getSelectedItem();
        activity.findViewById(R.id.deleteScript).performClick();
        AppHost.click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, files.getCount());
        assertFalse(new File(AppHost.folder, second).exists());
        // After a second of idle the preview shows; an A4 page is 595 points wide, and the first
        // preview bitmap has that many pixels.
        activity.findViewById(R.id.previewButton).performClick();
        AppHost.idle(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.previewPanel).getVisibility());
        BitmapDrawable page = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.firstPagePreview)).getDrawable();
        assertEquals(595, page.getBitmap().getWidth());
        activity.findViewById(R.id.closeButton).performClick();
        open(activity, R.id.screen_editor);
        PageFormat format = new PageFormat();
        // Leaving for the editor saves the format, and a fresh PageFormat loaded from the file
        // checks each edited value.
        assertTrue(format.load(new FileInputStream(new File(AppHost.folder, first))));
        assertEquals(PageFormat.PageSize.A4, format.getPageSize());
        assertFalse(format.isMetric());
        // A 0.01 tolerance lets float rounding in the stored margin pass.
        assertEquals(1f, format.getMargin(PageFormat.Side.Left), 0.01f);
        assertEquals(10, format.getFontSize());
        assertTrue(format.getText().isDialogueCap());
        LineSettings line = format.getLine(PageFormat.LineField.Phone);
        assertFalse(line.isIncluded());
        assertEquals(LineSettings.Alignment.Right, line.getAlignment());
        assertEquals(14, line.getY());
        // A save whose write fails says so.
        assertFalse(format.save(new OutputStream() {
            // Every write throws, so save must report the failure by returning false rather than
            // throwing.
            @Override public void write(int b) throws IOException { throw new IOException("disk full"); }
        }));
    }

    /** The page's view made again on the same fragment, as when the user comes back to it. */
    private static View again(Fragment page) {
        // Detaching and then attaching with commitNow rebuilds the fragment's view on the same
        // fragment object, so anything held only by the old view is gone.
        FragmentManager manager = page.getParentFragmentManager();
        manager.beginTransaction().detach(page).commitNow();
        manager.beginTransaction().attach(page).commitNow();
        AppHost.idle(100);
        return page.getView();
    }

    @Test
    public void plotPointScreensWorkOnANewView() throws Exception {
        MainActivity activity = start().get();
        open(activity, R.id.screen_plot);
        FragmentManager pages = shown(activity).getChildFragmentManager();
        // The pages are found by tags f0 and f2; here f0 is the plot point list.
        View list = again(pages.findFragmentByTag("f0"));
        ((CheckBox) list.findViewById(R.id.checkbox_1)).performClick();
        // The filter still works on the rebuilt view: checkbox_1 leaves one point.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.label_recycler_view)).getAdapter().getItemCount());
        tab(activity, R.id.tab_layout, 2);
        ColorSettingsFragment labels = (ColorSettingsFragment) pages.findFragmentByTag("f2");
        View fields = again(labels);
        ScriptEditor.getInstance().getLabelData().setText(0, "Hero");
        // The label text changes in the shared data, and onDataChanged must copy it into the
        // rebuilt view's field.
        labels.onDataChanged();
        assertEquals("Hero", ((EditText) fields.findViewById(R.id.label_text_1)).getText().toString());
    }

    /** Lengths shown with a decimal comma, and fields holding no number, neither stop nor zero the page setup. */
    @Test
    @Config(qualifiers = "+de")
    public void pageSetupLengthsReadBackInAnyLocale() throws Exception {
        MainActivity activity = start().get();
        open(activity, R.id.screen_options);
        tab(activity, R.id.tabLayout, 1);
        String name = (String) ((Spinner) activity.findViewById(R.id.scriptSpinner)).getSelectedItem();
        // The unit buttons are clicked in turn before the entries below are made.
        activity.findViewById(R.id.englishButton).performClick();
        activity.findViewById(R.id.metricButton).performClick();
        int[] fields = {R.id.marginEdit, R.id.indentEdit, R.id.rightMarginInput, R.id.pageCountInput, R.id.lineRowEdit};
        // "1.5." holds two separators, so it reads as a number neither with a decimal comma nor
        // with a point.
        for (int id : fields) ((EditText) activity.findViewById(id)).setText("1.5.");
        open(activity, R.id.screen_editor);
        PageFormat format = new PageFormat();
        assertTrue(format.load(new FileInputStream(new File(AppHost.folder, name))));
        // The save still completes, and the left margin reads back as 2.54 rather than zero.
        assertEquals(2.54f, format.getMargin(PageFormat.Side.Left), 0.01f);
    }

    @Test
    public void pageSetupKeepsAFileItCannotRead() throws Exception {
        MainActivity activity = start().get();
        // Good.cbwf is a default format, while Broken.cbwf holds text that is not a format.
        new PageFormat().save(new FileOutputStream(new File(AppHost.folder, "Good.cbwf")));
        File broken = new File(AppHost.folder, "Broken.cbwf");
        Files.write(broken.toPath(), "no format".getBytes("UTF-8"));
        SettingsManager.getInstance().setFormatFile("Good.cbwf");
        open(activity, R.id.screen_options);
        tab(activity, R.id.tabLayout, 1);
        Spinner files = activity.findViewById(R.id.scriptSpinner);
        assertEquals("Good.cbwf", files.getSelectedItem());
        // 1 minus the current position flips between the two files, 0 to 1 or 1 to 0, so the
        // broken one is chosen.
        files.setSelection(1 - files.getSelectedItemPosition());
        AppHost.idle(100);
        // Loading it shows the load_failed message, and the spinner goes back to Good.cbwf.
        assertEquals(activity.getString(R.string.load_failed),
                ((TextView) AppHost.dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("Good.cbwf", files.getSelectedItem());
        open(activity, R.id.screen_editor);
        // Leaving the screen must not save over the broken file, whose text stays as written.
        assertEquals("no format", new String(Files.readAllBytes(broken.toPath()), "UTF-8"));
    }

    @Test
    public void samplePageFetchesItsText() throws Exception {
        File site = Files.createTempDirectory("site").toFile();
        Files.write(new File(site, "helloworld.txt").toPath(), "Hello".getBytes("UTF-8"));
        // A local server serves the temp directory and is set up as the proxy for the app's
        // requests.
        SampleTextServer server = new SampleTextServer(site);
        try {
            server.useAsProxy();
            MainActivity activity = start().get();
            open(activity, R.id.screen_news);
            // Waits until the server has served a request, and the first request must be for the
            // sample text file.
            AppHost.waitFor(() -> !server.served.isEmpty());
            assertEquals("http://sample-text.example/helloworld.txt", server.served.get(0));
        } finally {
            // The server is stopped even when an assertion above fails.
            server.stop();
        }
    }
}
