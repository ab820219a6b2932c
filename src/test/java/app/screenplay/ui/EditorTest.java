/*
 * Drives the script editor screen under Robolectric, each test starting from a fresh copy of one
 * small script written into the granted documents folder. `start` writes the file and launches the
 * app; `row`, `type` and `add` then work the editor through its list of rows, one per page, panel
 * or line. Assertions check both the in-memory model held by `ScriptEditor` and, after a pause
 * triggers an autosave, the saved file. `AppHost.idle` advances simulated time between actions.
 */
package app.screenplay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltetor.mobile.comicbookscriptwriter.MainActivity;
import com.veltetor.mobile.comicbookscriptwriter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.github.johnkil.print.PrintView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.editor.ScriptEditor;
import app.editor.SettingsManager;
import app.script.CharacterElement;
import app.script.Page;
import app.script.Panel;
import app.script.PendingDeletion;
import app.script.PlotPoint;
import app.tree.TreeNode;
import host.AppHost;

/** The editor screen, each test from the app's start on a script in the documents folder. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * One page with panel-1 (header, description, SFX and BOB's dialogue line with a WHISPER
     * balloon) and panel-2, plus one plot point with label index 2.
     */
    static final String SCRIPT = "<Comic format_version=\"1.0\" syncId=\"\"><author><title timestamp=\"0\">Rain</title>"
            + "</author><Pages><Page id=\"page-1\" timestamp=\"1\"><Panel id=\"panel-1\">"
            + "<HeaderInfo timestamp=\"0\">EXT. STREET</HeaderInfo><Description timestamp=\"0\">Rain falls.</Description>"
            + "<SFX id=\"sfx-1\" timestamp=\"0\">KRAKOOM</SFX><Character id=\"char-1\"><Name timestamp=\"0\">BOB</Name>"
            + "<Dialogue timestamp=\"0\">Where is everybody?</Dialogue><Balloon timestamp=\"0\">WHISPER</Balloon>"
            + "</Character></Panel><Panel id=\"panel-2\"><Description timestamp=\"0\">Close on Bob.</Description></Panel>"
            + "</Page></Pages><Plot_Points><plot_point id=\"pp-1\" label_index=\"2\" panelId=\"\""
            + " timestamp=\"1\">The storm hides the thief.</plot_point></Plot_Points><Meta_Data/></Comic>";

    /**
     * Shared by all tests and replaced on each `start`, so `read(file)` always checks the current
     * test's script.
     */
    static File file;

    /** The app started on rain.cbw in the granted documents folder. */
    static ActivityController<MainActivity> start() throws Exception {
        return start(SettingsManager.ExportOption.Generic, 0);
    }

    /** With a number of panels put before the second one. */
    static ActivityController<MainActivity> start(SettingsManager.ExportOption style, int panels) throws Exception {
        // `file` is written and the folder granted before the app starts, so the activity opens
        // this script.
        AppHost.setUp();
        file = new File(AppHost.folder, "rain.cbw");
        StringBuilder more = new StringBuilder();
        for (int i = 0; i < panels; i++) more.append("<Panel><Description>More rain.</Description></Panel>");
        // The extra panels go just before panel-2, so with 20 of them panel-2's row moves from
        // index 4 to 24 and it becomes page item 21.
        Files.write(file.toPath(), SCRIPT.replace("<Panel id=\"panel-2\">", more + "<Panel id=\"panel-2\">").getBytes("UTF-8"));
        AppHost.grantFolder();
        // Set and saved before launch so the started activity opens in this export style.
        SettingsManager.getInstance().setExportOption(style);
        SettingsManager.getInstance().saveSettings();
        return AppHost.start();
    }

    /**
     * Rows are the children of rootView in script order; in the default script they are page 0,
     * panel-1 1, SFX 2, BOB 3, panel-2 4.
     */
    static View row(MainActivity activity, int index) {
        return ((LinearLayout) activity.findViewById(R.id.rootView)).getChildAt(index);
    }

    static void type(View row, int field, String text) {
        ((TextView) row.findViewById(field)).setText(text);
    }

    /**
     * The spinner position picks what the add button makes; the tests use 0 for a panel, 1 for a
     * character line and 3 for a page.
     */
    static void add(MainActivity activity, int type) {
        ((Spinner) activity.findViewById(R.id.typeSpinner)).setSelection(type);
        activity.findViewById(R.id.addButton).performClick();
        AppHost.idle(100);
    }

    @Test
    public void writeAScript() throws Exception {
        ActivityController<MainActivity> app = start();
        MainActivity activity = app.get();
        ScriptEditor editor = ScriptEditor.getInstance();
        Page page = editor.getCurrentPage();
        Panel panel = (Panel) page.getItem(0);

        // BOB's line is checked, and a character line added after it (rows: page, panel, SFX, BOB, the new line).
        row(activity, 3).findViewById(R.id.selectedLine).performClick();
        // The new line goes after the checked BOB line, so it lands at row 4 and becomes panel-1's
        // child 2, after the SFX and BOB.
        add(activity, 1);
        View line = row(activity, 4);
        type(line, R.id.lineCharacter, "alice");
        type(line, R.id.lineBalloon, "shout");
        type(line, R.id.panelModifier, "Run, Bob!");
        CharacterElement alice = (CharacterElement) panel.getChild(2);
        // Name and balloon are stored upper-cased, the dialogue text as typed.
        assertEquals("ALICE", alice.getDisplayName());
        assertEquals("SHOUT", alice.getBalloon());
        assertEquals("Run, Bob!", alice.getText());
        type(row(activity, 1), R.id.panelModifier, "Rain falls hard.");
        assertEquals("Rain falls hard.", panel.getText());

        // A new page comes with its first panel.
        add(activity, 3);
        assertEquals(2, editor.getPageCount());
        assertEquals(1, editor.getCurrentPage().getItemCount());
        // The selected index is zero-based, so 1 is the new second page.
        assertEquals(1, editor.getSelectedIndex());

        // Pausing triggers the autosave, so the file is polled until the typed dialogue appears.
        app.pause();
        AppHost.waitFor(() -> read(file).contains("Run, Bob!"));
        String saved = read(file);
        assertTrue(saved.contains("<Name timestamp=") && saved.contains(">ALICE</Name>"));
        assertTrue(saved.contains("Rain falls hard."));
        // Splitting on "<Page " gives one more piece than there are page elements, so 3 pieces
        // mean 2 pages.
        assertEquals(2, saved.split("<Page ").length - 1);
    }

    @Test
    public void treeDrawerMovesADraggedPanel() throws Exception {
        MainActivity activity = start().get();
        Page page = ScriptEditor.getInstance().getCurrentPage();
        Panel first = (Panel) page.getItem(0), second = (Panel) page.getItem(1);
        activity.findViewById(R.id.menuButton).performClick();
        // The drawer slides in over drawn frames, so it only reports open after `frames` has run.
        frames(activity);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.left_drawer)));

        // The tree: the page's row, and below it its panels' rows, shown by a click on the page.
        TreeNode pageNode = ScriptEditor.getInstance().getCurrentPageNode();
        // A node's view holds its own row at child 0 and, in its container, its children's views.
        View pageRow = ((ViewGroup) pageNode.getViewHolder().getView()).getChildAt(0);
        assertEquals(page.toString(), ((TextView) pageRow.findViewById(R.id.tree_node_title)).getText().toString());
        pageRow.performClick();
        frames(activity);
        ViewGroup panels = pageNode.getViewHolder().getContainer();
        assertEquals(View.VISIBLE, panels.getVisibility());
        assertEquals(2, panels.getChildCount());

        // The second panel is dragged onto the first: it goes before it, in the model and the tree.
        View from = ((ViewGroup) panels.getChildAt(1)).getChildAt(0), onto = ((ViewGroup) panels.getChildAt(0)).getChildAt(0);
        from.performLongClick();
        // The drag carries the dragged node's id as plain text, which is what the drop target
        // reads.
        ClipData clip = ClipData.newPlainText("node", String.valueOf(pageNode.getChildren().get(1).getId()));
        // A view must receive DRAG_STARTED with the clip's description before it gets the DROP.
        onto.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setClipDescription(clip.getDescription()).build());
        onto.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setClipData(clip).build());
        AppHost.idle(500);
        assertSame(second, page.getItem(0));
        assertSame(first, page.getItem(1));
        assertEquals(2, page.getItemCount());
        assertEquals(2, pageNode.getChildren().size());
        assertSame(second, pageNode.getChildren().get(0).getValue());
        assertEquals(2, panels.getChildCount());
        // The tree's views are reordered too, not only its nodes.
        assertSame(pageNode.getChildren().get(0).getViewHolder().getView(), panels.getChildAt(0));
    }

    /** Text from another app, and a node dropped onto a node inside it, move nothing. */
    @Test
    public void treeDrawerLeavesDropsThatCannotMove() throws Exception {
        MainActivity activity = start().get();
        ScriptEditor editor = ScriptEditor.getInstance();
        Page page = editor.getCurrentPage();
        Panel first = (Panel) page.getItem(0);
        add(activity, 3);
        activity.findViewById(R.id.menuButton).performClick();
        frames(activity);
        List<TreeNode> pages = editor.getCurrentPageNode().getRoot().getChildren();
        TreeNode firstNode = pages.get(0).getChildren().get(0), second = pages.get(1);
        // Neither plain text nor "0" is expected to move the first panel.
        drop(treeRow(firstNode), "a line of text");
        drop(treeRow(firstNode), "0");
        // A panel dropped onto its own child, and a page onto its own panel, would put a node
        // inside itself, so both are expected to be ignored.
        drop(treeRow(firstNode.getChildren().get(0)), String.valueOf(firstNode.getId()));
        drop(treeRow(second.getChildren().get(0)), String.valueOf(second.getId()));
        assertEquals(2, pages.size());
        assertSame(page, pages.get(0).getValue());
        assertSame(first, page.getItem(0));
        assertSame(first, firstNode.getValue());
        assertEquals(2, page.getItemCount());
        // panel-1 keeps its SFX and BOB, so no drop moved a line out either.
        assertEquals(2, first.getChildCount());
    }

    static View treeRow(TreeNode node) {
        return ((ViewGroup) node.getViewHolder().getView()).getChildAt(0);
    }

    /**
     * Sends the same start-then-drop pair as a real drag, with any text as the clip, then lets the
     * app handle it.
     */
    static void drop(View onto, String text) {
        ClipData clip = ClipData.newPlainText("text", text);
        onto.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setClipDescription(clip.getDescription()).build());
        onto.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setClipData(clip).build());
        AppHost.idle(100);
    }

    /** Each save runs on a thread of its own, which ends when the save is done. */
    @Test
    public void autosavesLeaveNoThreadsBehind() throws Exception {
        ActivityController<MainActivity> app = start();
        // The worker count before any save is the baseline the count must fall back to.
        long before = AppHost.workers();
        for (int i = 0; i < 3; i++) {
            type(row(app.get(), 1), R.id.panelModifier, "Rain " + i);
            // Each pause starts a save; resume lets the next edit follow straight away, so three
            // saves may overlap.
            app.pause().resume();
        }
        // "Rain 2" is the last edit, so this waits for the final save to land before checking
        // threads.
        AppHost.waitFor(() -> read(file).contains("Rain 2"));
        AppHost.waitFor(() -> AppHost.workers() <= before);
    }

    @Test
    public void findAndReplace() throws Exception {
        // Twenty extra panels push panel-2 to row 24, far enough down that the find has to scroll
        // to it.
        ActivityController<MainActivity> app = start(SettingsManager.ExportOption.Generic, 20);
        MainActivity activity = app.get();
        ScrollView scroll = activity.findViewById(R.id.editorScrollLayout);
        activity.findViewById(R.id.findButton).performClick();
        AppHost.idle(100);
        AlertDialog find = AppHost.dialog();
        ((TextView) find.findViewById(R.id.find_text)).setText("bob");

        // BOB's name, then Bob in the last panel's text, scrolled to, then the question to search again.
        find.findViewById(R.id.find_button).performClick();
        AppHost.idle(100);
        // The search ignores case: "bob" hits "BOB" at offset 0, then "Bob" at offset 9 in "Close
        // on Bob.", since "Close on " is 9 characters.
        assertHighlighted(row(activity, 3).findViewById(R.id.lineCharacter), 0);
        find.findViewById(R.id.find_button).performClick();
        AppHost.idle(100);
        assertHighlighted(row(activity, 24).findViewById(R.id.panelModifier), 9);
        int top = row(activity, 24).getTop();
        // The hit's row must be inside the visible window after a scroll downward.
        assertTrue(scroll.getScrollY() > 0 && scroll.getScrollY() <= top && top < scroll.getScrollY() + scroll.getHeight());
        find.findViewById(R.id.find_button).performClick();
        AppHost.idle(100);
        assertEquals(activity.getString(R.string.find_not_found), message());
        // Confirming the not-found message wraps the search back to the first hit and scrolls back
        // up.
        AppHost.click(AlertDialog.BUTTON_POSITIVE);
        assertHighlighted(row(activity, 3).findViewById(R.id.lineCharacter), 0);
        assertTrue(scroll.getScrollY() <= row(activity, 3).getTop());

        // Replace changes the next hit; Replace all the rest.
        ((TextView) find.findViewById(R.id.replace_text)).setText("Rob");
        // With BOB highlighted, Replace is expected to change the following hit, panel-2's "Bob",
        // and leave the highlight on the replaced text.
        find.findViewById(R.id.replace_button).performClick();
        AppHost.idle(100);
        Page page = ScriptEditor.getInstance().getCurrentPage();
        assertEquals("Close on Rob.", page.getItem(21).getText());
        assertHighlighted(row(activity, 24).findViewById(R.id.panelModifier), 9);
        // The save after the replace is awaited before resuming, so the file is checked against
        // the single replace.
        app.pause();
        AppHost.waitFor(() -> read(file).contains("Close on Rob."));
        app.resume();
        find.findViewById(R.id.replace_all).performClick();
        AppHost.idle(100);
        // Replace all changes BOB's name; child 1 of panel-1 is BOB because child 0 is the SFX.
        assertEquals("ROB", ((CharacterElement) ((Panel) page.getItem(0)).getChild(1)).getDisplayName());
        AppHost.click(AlertDialog.BUTTON_POSITIVE);
        app.pause();
        AppHost.waitFor(() -> read(file).contains(">ROB</Name>"));
    }

    /**
     * Exactly one background span must cover `start` to `start + 3`, the three letters every
     * search term in these tests has.
     */
    static void assertHighlighted(TextView view, int start) {
        Spanned text = (Spanned) view.getText();
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(start + 3, text.getSpanEnd(spans[0]));
    }

    /**
     * Reads the body text of the dialog `AppHost.dialog` returns, used for the find screen's error
     * and not-found messages.
     */
    static String message() {
        return ((TextView) AppHost.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void linkAPlotPointToAPanel() throws Exception {
        ActivityController<MainActivity> app = start();
        MainActivity activity = app.get();
        ScriptEditor editor = ScriptEditor.getInstance();
        PlotPoint point = editor.getPlotPoints().get(0);
        Panel panel = (Panel) editor.getCurrentPage().getItem(0);

        row(activity, 1).findViewById(R.id.panelIcon).performClick();
        AppHost.idle(100);
        AlertDialog link = AppHost.dialog();
        RecyclerView list = link.findViewById(R.id.label_recycler_view);
        // The script has one plot point, so the unfiltered list shows one row.
        assertEquals(1, list.getAdapter().getItemCount());
        // Filters: with a panel (none yet), without one, and without the plot point's label.
        ((Spinner) link.findViewById(R.id.spinner_filter)).setSelection(2);
        AppHost.idle(100);
        // Filter 2 empties the list and filter 1 shows the point again, since it has no panel yet.
        assertEquals(0, list.getAdapter().getItemCount());
        ((Spinner) link.findViewById(R.id.spinner_filter)).setSelection(1);
        AppHost.idle(100);
        assertEquals(1, list.getAdapter().getItemCount());
        // Unchecking checkbox_3 hides points with the point's label, leaving none; checking it
        // again brings it back before the tap.
        link.findViewById(R.id.checkbox_3).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        link.findViewById(R.id.checkbox_3).performClick();
        AppHost.idle(100);

        // A tap links the plot point; the panel's icon takes its label's colour.
        list.getChildAt(0).performClick();
        AppHost.idle(100);
        assertFalse(link.isShowing());
        assertSame(panel, point.getPanel());
        PrintView icon = row(activity, 1).findViewById(R.id.panelIcon);
        assertEquals(activity.getString(R.string.fa_map), icon.getIconText().toString());
        // The icon turns into the map glyph in the colour of label 2, the point's label index in
        // SCRIPT.
        assertEquals(editor.getLabelData().getColorValue(2), icon.getIconColor().getDefaultColor());
        app.pause();
        // Linking is saved as the panel's id on the plot point element.
        AppHost.waitFor(() -> read(file).contains("panelId=\"panel-1\""));
        app.resume();

        // Remove unlinks it.
        row(activity, 1).findViewById(R.id.panelIcon).performClick();
        AppHost.idle(100);
        AppHost.dialog().findViewById(R.id.remove_button).performClick();
        AppHost.idle(100);
        assertNull(point.getPanel());
    }

    /** Deleting a line, a panel and a page: deletion records, undo steps, autosave of the records. */
    @Test
    public void deletionsAreRecordedAndUndone() throws Exception {
        MainActivity activity = start().get();
        ScriptEditor editor = ScriptEditor.getInstance();
        Page page = editor.getCurrentPage();
        Panel panel = (Panel) page.getItem(0);
        PrintView undo = activity.findViewById(R.id.undoButton);
        assertFalse(undo.isEnabled());

        // Each element icon deletes its row's element: the SFX first, then panel-1 with BOB still
        // in it, then the whole page.
        row(activity, 2).findViewById(R.id.elementIcon).performClick();
        assertEquals(1, panel.getChildCount());
        assertTrue(undo.isEnabled());
        row(activity, 1).findViewById(R.id.elementIcon).performClick();
        assertEquals(1, page.getItemCount());
        row(activity, 0).findViewById(R.id.elementIcon).performClick();
        assertEquals(0, editor.getPageCount());
        // With the only page gone the editor shows no rows at all.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.rootView)).getChildCount());
        List<String> records = new ArrayList<>();
        for (PendingDeletion record : editor.getMetaEntries()) records.add(record.getType() + " " + record.getId());
        // One record per deletion, in deletion order, with the element's type and id.
        assertEquals(Arrays.asList("SFX sfx-1", "Panel panel-1", "Page page-1"), records);
        // Three simulated minutes pass before the file is expected to hold the deletion records
        // and no page element.
        AppHost.idle(180000);
        AppHost.waitFor(() -> read(file).contains("delete_type=\"SFX\"") && read(file).contains("id=\"page-1\" timestamp"));
        assertFalse(read(file).contains("<Page "));

        // Undo brings back the page, then its panel with its lines, then the SFX.
        undo.performClick();
        assertEquals(1, editor.getPageCount());
        assertSame(page, editor.getCurrentPage());
        undo.performClick();
        // The restored panel-1 comes back at index 1, after panel-2, and still without its SFX.
        assertSame(panel, page.getItem(1));
        assertEquals(1, panel.getChildCount());
        undo.performClick();
        // The SFX returns as child 1 of panel-1, and with all three steps used undo is disabled
        // again.
        assertEquals("KRAKOOM", panel.getChild(1).getText());
        assertFalse(undo.isEnabled());
        assertEquals(2, editor.getCurrentPageNode().getChildren().get(1).getChildCount());
        // Five rows: the page, panel-2, panel-1, and panel-1's two lines.
        assertEquals(5, ((LinearLayout) activity.findViewById(R.id.rootView)).getChildCount());
    }

    /** Previous and next page stop at the first and the last page. */
    @Test
    public void pageButtonsStepWithinTheScript() throws Exception {
        MainActivity activity = start().get();
        ScriptEditor editor = ScriptEditor.getInstance();
        Page first = editor.getCurrentPage();
        add(activity, 3);
        Page second = editor.getCurrentPage();
        // The outdent button steps back a page; the second click at the first page leaves it
        // there.
        activity.findViewById(R.id.outdentButton).performClick();
        activity.findViewById(R.id.outdentButton).performClick();
        assertSame(first, editor.getCurrentPage());
        assertEquals(first.toString(), ((TextView) row(activity, 0).findViewById(R.id.elementLabel)).getText().toString());
        // The indent button steps forward; the second click at the last page leaves it there,
        // showing the new page and its one panel.
        activity.findViewById(R.id.indentButton).performClick();
        activity.findViewById(R.id.indentButton).performClick();
        assertSame(second, editor.getCurrentPage());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.rootView)).getChildCount());
    }

    /** Screenplay style: the panel header field, its suggestions, and name and balloon suggestions. */
    @Test
    public void suggestionsAndPanelHeaders() throws Exception {
        // Screenplay style shows a panel header field; in the default style these rows would have
        // none.
        MainActivity activity = start(SettingsManager.ExportOption.Screenplay_Style, 0).get();
        Panel second = (Panel) ScriptEditor.getInstance().getCurrentPage().getItem(1);
        type(row(activity, 4), R.id.panelTitle, "int. bar");
        // Headers are stored upper-cased.
        assertEquals("INT. BAR", second.getHeader());
        add(activity, 0);
        AutoCompleteTextView header = row(activity, 5).findViewById(R.id.panelTitle);
        // The new panel's header suggestions are the script's existing headers in order:
        // panel-1's, then panel-2's just typed.
        assertEquals(2, header.getAdapter().getCount());
        assertEquals("EXT. STREET", header.getAdapter().getItem(0));
        assertEquals("INT. BAR", header.getAdapter().getItem(1));

        type(row(activity, 3), R.id.lineCharacter, "bobby");
        add(activity, 1);
        View line = row(activity, 6);
        // The renamed character and the existing balloon are offered on the new line.
        assertEquals("BOBBY", ((AutoCompleteTextView) line.findViewById(R.id.lineCharacter)).getAdapter().getItem(0));
        assertEquals("WHISPER", ((AutoCompleteTextView) line.findViewById(R.id.lineBalloon)).getAdapter().getItem(0));
    }

    /** Each kind of hit is highlighted in the view that holds it; empty text is refused; closing clears the mark. */
    @Test
    public void findHighlightsEachKindOfHit() throws Exception {
        MainActivity activity = start(SettingsManager.ExportOption.Screenplay_Style, 0).get();
        activity.findViewById(R.id.findButton).performClick();
        AppHost.idle(100);
        AlertDialog find = AppHost.dialog();
        find.findViewById(R.id.find_button).performClick();
        AppHost.idle(100);
        assertEquals(activity.getString(R.string.find_text_empty), message());
        AppHost.click(AlertDialog.BUTTON_POSITIVE);

        // Each entry is search text, row, view id and expected start; for example "ery" sits at 11
        // in "Where is everybody?", after "Where is ev".
        Object[][] hits = {{"str", 1, R.id.panelTitle, 5}, {"fal", 1, R.id.panelModifier, 5},
                {"rak", 2, R.id.panelModifier, 1}, {"his", 3, R.id.lineBalloon, 1}, {"ery", 3, R.id.panelModifier, 11}};
        for (Object[] hit : hits) {
            ((TextView) find.findViewById(R.id.find_text)).setText((String) hit[0]);
            find.findViewById(R.id.find_button).performClick();
            AppHost.idle(100);
            assertHighlighted(row(activity, (Integer) hit[1]).findViewById((Integer) hit[2]), (Integer) hit[3]);
        }
        find.findViewById(R.id.icon_close).performClick();
        AppHost.idle(100);
        Spanned text = (Spanned) ((TextView) row(activity, 3).findViewById(R.id.panelModifier)).getText();
        // Closing the find dialog removes the highlight from the last hit's view.
        assertEquals(0, text.getSpans(0, text.length(), BackgroundColorSpan.class).length);
    }

    /** The screen drawn frame by frame for a second, which runs the drawer's slide. */
    static void frames(MainActivity activity) {
        // Sixty frames 16 ms apart cover about 960 ms, enough for the drawer's slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            activity.getWindow().getDecorView().draw(canvas);
            AppHost.idle(16);
        }
    }

    /**
     * Reads the file as UTF-8 each time it is called, so polling sees each new save.
     */
    static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (Exception e) {
            // Any read failure is rethrown unchecked and ends the test.
            throw new RuntimeException(e);
        }
    }
}
