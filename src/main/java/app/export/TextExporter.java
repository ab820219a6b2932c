/*
 * Writes pages as plain text. Each page starts with a localized page label and its 1-based
 * position, followed by a blank line. Then every child item of every panel is written on its own
 * line, uppercased when the dialogue caps setting is on. An extra newline after each page leaves a
 * blank line between pages.
 */
package app.export;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;

import app.editor.ScriptEditor;
import app.editor.SettingsManager;
import app.script.Page;
import app.script.Panel;
import app.script.StoryItem;
import app.search.AppResources;

public class TextExporter {
    /**
     * The number comes from the page's position in ScriptEditor, not in the exported list. A page
     * at editor index 0 gives the label text followed by " 1".
     */
    private String sceneLabel(Page page) {
        ScriptEditor editor = ScriptEditor.getInstance();
        String sLabel = AppResources.getInstance().getString(R.string.page_label);
        return sLabel + " " + (editor.indexOfPage(page) + 1);
    }

    private void writeScenes(BufferedWriter bufferedWriter, List pages) throws IOException {
        Iterator iter = pages.iterator();
        SettingsManager settings = SettingsManager.getInstance();
        // The caps setting is read once, so it applies to the whole export.
        boolean bUpperCase = settings.getDialogueCaps();
        while (iter.hasNext()) {
            Page page = (Page)iter.next();
            bufferedWriter.write(sceneLabel(page));
            writeNewlines(bufferedWriter, 2);
            for(int i=0; i < page.getItemCount(); ++i) {
                Panel panel = (Panel)page.getItem(i);
                
                for(int j=0; j < panel.getChildCount(); j++) {
                    StoryItem item = panel.getChild(j);
                    String sText = bUpperCase ?
                                       item.getText().toUpperCase() :
                                       item.getText();
                    bufferedWriter.write(sText);
                    writeNewlines(bufferedWriter, 1);
                }
            }
            // This newline follows the last item line, which leaves one blank line before the next
            // page's label.
            writeNewlines(bufferedWriter, 1);
        }
    }

    private void writeNewlines(BufferedWriter bufferedWriter, int n) throws IOException {
        for (int i = 0; i < n; ++i) 
            bufferedWriter.write("\n");
    }

    /**
     * Returns true only when all writes and both closes succeed. On an IOException it still tries
     * to close out, ignores any second failure, and returns false. The writer uses the platform
     * default charset.
     */
    public boolean exportText(OutputStream out, List pages) {
        boolean bSuccessful = false;

        try  {
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(out)); 
            writeScenes(bufferedWriter, pages);
            bufferedWriter.close();
            out.close();

            bSuccessful = true;
        }
        catch (IOException e) {
            try {out.close();} catch (IOException x) {}
        }

        return bSuccessful;
    }

}
