/*
 * Checks export helpers under Robolectric: NumberWords' spelling of integers, where the custom
 * format's title page places the lines of multi-line author fields, and the FDX exporter's
 * handling of an address that holds only a line break. Each test calls AppHost.setUp first, and
 * the two PDF tests also initialise PDFBox's resource loader with the app context before any font
 * or document work.
 */
package app.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.printlayout.LineSettings;
import app.printlayout.PageFormat;
import app.report.layout.FormPageBuilder;
import app.report.layout.LayoutItem;
import app.report.layout.PageCanvas;
import app.script.AuthorInfo;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import host.AppHost;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the exports' page and panel numbers and their title pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class ExportRulesTest {
    /**
     * Words are lowercase; tens and units join with a hyphen, and zero is spelt out rather than
     * left empty.
     */
    @Test
    public void numbersInWords() throws Exception {
        AppHost.setUp();
        NumberWords words = new NumberWords();
        assertEquals("one", words.toWords(1));
        assertEquals("twenty-one", words.toWords(21));
        assertEquals("thirty", words.toWords(30));
        assertEquals("zero", words.toWords(0));
        assertEquals("two hundred", words.toWords(200));
        // Above one hundred the groups are separated by spaces with no "and", as 120000 gives "one
        // hundred twenty thousand"; 2000000000 still fits in an int.
        assertEquals("one hundred twenty thousand", words.toWords(120000));
        assertEquals("two billion", words.toWords(2000000000));
    }

    /** The title page of the custom format: each line of a field is placed on its own. */
    @Test
    public void titlePageLinesOfMultiLineFields() throws Exception {
        AppHost.setUp();
        PDFBoxResourceLoader.init(AppHost.app());
        AuthorInfo author = new AuthorInfo();
        author.setName("Ann Writer\nStudio Nine");
        author.setAddress("12 Long Harbour Road\nLeeds");
        PageFormat format = new PageFormat();
        format.getLine(PageFormat.LineField.Address).setAlignment(LineSettings.Alignment.Center);
        PageCanvas canvas = new PageCanvas();
        canvas.loadFonts(AppHost.app(), new PDDocument(), PageCanvas.FontFamily.Arial);
        // The address is expected to be laid out last, so its two lines are the final two items,
        // with the town line after the road line.
        List<LayoutItem> items = new FormPageBuilder(format, author, new ArrayList(), canvas).buildTitlePage();
        LayoutItem road = items.get(items.size() - 2), town = items.get(items.size() - 1);
        assertEquals("Leeds", town.getText());
        // Centre alignment puts the shorter town line further right than the longer road line, and
        // y values more than 1 apart show each line on its own row.
        assertTrue(road.getPosition().x < town.getPosition().x);
        assertNotEquals(road.getPosition().y, town.getPosition().y, 1f);
    }

    /** The Final Draft title page takes an address field holding only a line break. */
    @Test
    public void finalDraftTitlePageWithBlankAddress() throws Exception {
        AppHost.setUp();
        PDFBoxResourceLoader.init(AppHost.app());
        AuthorInfo author = new AuthorInfo();
        author.setAddress("\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // exportTo must report success, and the UTF-8 output must still contain a TitlePage
        // element.
        assertTrue(new FinalDraftExporter(AppHost.app()).exportTo(out, new ArrayList(), author));
        assertTrue(out.toString("UTF-8").contains("<TitlePage>"));
    }
}
