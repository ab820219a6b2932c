package app.export;

import static org.junit.Assert.assertEquals;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the exports' page and panel numbers rest on. */
@RunWith(RobolectricTestRunner.class)
public class ExportRulesTest {
    @Test
    public void numbersInWords() throws Exception {
        AppHost.setUp();
        NumberWords words = new NumberWords();
        assertEquals("one", words.toWords(1));
        assertEquals("twenty-one", words.toWords(21));
        assertEquals("thirty", words.toWords(30));
    }
}
