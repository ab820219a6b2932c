/*
 * Builds a FullSync message holding the editor's whole state: pending deletions under dtemp,
 * author data, the page tree with its panels and their characters or sound effects, plot points,
 * and label data. serialize reads everything from ScriptEditor.getInstance() and uses the other
 * JsonEntity subclasses for each item, nesting their toJson results inside arrays.
 */
package serialization;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.editor.ScriptEditor;

import app.script.CharacterElement;
import app.script.Page;
import app.script.Panel;
import app.script.PendingDeletion;
import app.script.PlotPoint;
import app.script.SoundEffect;
import app.script.StoryItem;

import app.sync.SyncProcessor;

import app.tree.TreeNode;

public class FullSyncJson extends JsonEntity {

    public FullSyncJson()
    {
        super();
        entityType = SyncProcessor.MessageType.FullSync;
    }

    /**
     * Each PendingDeletion converts itself through toJson, and an empty list still writes an empty
     * dtemp array.
     */
    private void putDtemp() throws JSONException {
        JSONArray tempArray = new JSONArray();
        ScriptEditor editor = ScriptEditor.getInstance();

        List<PendingDeletion> pDList = editor.getMetaEntries();
        for(PendingDeletion pD : pDList) {
            tempArray.put(pD.toJson());
        }

        json.put("dtemp" , tempArray);
    }


    public void serialize()
    {
        ScriptEditor editor = ScriptEditor.getInstance();

        List<TreeNode> pageTree = editor.getPageTree().getChildren();

        // A JSONException anywhere below ends serialization silently, leaving only the keys put
        // before it.
        try {
            json.put(typeKey, entityType.name());
            //Write metaEntries
            putDtemp();

            //Write Author Info
            AuthorJson aJson = new AuthorJson();
            aJson.fill(editor.getMetaData());
            json.put("author", aJson.toJson());

            JSONArray pageArray = new JSONArray();
            // Pages go into one flat array that alternates a page object with that page's panel
            // array, so two pages give [page0, panels0, page1, panels1]; i is the page's position
            // in the tree.
            for(int i = 0; i<pageTree.size(); i++)
            {
                Page page = (Page) pageTree.get(i).getValue();

                PageJson pJson = new PageJson();
                pJson.fill(page, i);

                pageArray.put(pJson.toJson());

                JSONArray panelArray = new JSONArray();
                // Each panel array alternates in the same way, a panel object followed by its
                // story array, so a page with three panels yields six entries.
                for(int j = 0; j< page.getItemCount(); j++) {

                    Panel panel = (Panel) page.getItem(j);

                    PanelJson panelJson = new PanelJson();
                    panelJson.fill(panel, j);
                    panelArray.put(panelJson.toJson());

                    JSONArray storyArray = new JSONArray();

                    for(int k = 0; k< panel.getChildCount(); k++)
                    {
                        StoryItem si = panel.getChild(k);
                        // Any child that is not a Character is cast to SoundEffect, and k is the
                        // child's position inside its panel.
                        if(si.getType() == StoryItem.ItemType.Character) {
                            CharacterJson cJson = new CharacterJson();
                            cJson.fill((CharacterElement) si, k);
                            storyArray.put(cJson.toJson());
                        }else{
                            SfxJson sJson = new SfxJson();
                            sJson.fill((SoundEffect) si, k);
                            storyArray.put(sJson.toJson());
                        }
                    }

                    panelArray.put(storyArray);
                }

                pageArray.put(panelArray);

            }
            json.put("Pages", pageArray);

            //Write Plot Points
            List<PlotPoint> plotPoints = editor.getPlotPoints();
            JSONArray ppArray = new JSONArray();
            for(PlotPoint pp: plotPoints)
            {
                PlotPointJson ppJson = new PlotPointJson();
                ppJson.fill(pp);
                ppArray.put(ppJson.toJson());
            }
            json.put("Plot_Points", ppArray);

            //Write Label Data for plot Points
            LabelDataJson ldJson = new LabelDataJson();
            ldJson.fill(editor.getLabelData());

            json.put("label_data", ldJson.toJson());

        } catch (JSONException e) {
        }
    }

}
