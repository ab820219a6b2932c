/*
 * Describes the deletion of a page, plot point or story item as a Delete message carrying
 * delete_type, the item id and its timestamp. fill records the deleted id, and matches treats two
 * deletions as the same when their ids are equal strings, rather than comparing object references
 * as the sibling classes do.
 */
package serialization;

import app.script.Page;
import app.script.PlotPoint;
import app.script.StoryItem;

import app.sync.SyncProcessor;

import org.json.JSONException;

public class DeleteJson extends JsonEntity {
    private String deletedId = "";
    public DeleteJson()
    {
        super();
        entityType = SyncProcessor.MessageType.Delete;
    }

    @Override
    public boolean matches(JsonEntity e)
    {
        if(!super.matches(e))
            return false;

        DeleteJson d = (DeleteJson)e;
        return deletedId.equals(d.deletedId);
    }

    /**
     * owner must be of the class the type names: a Page for Page, a PlotPoint for PlotPoint, and a
     * StoryItem for the other three cases. A mismatch throws ClassCastException, and any other
     * type writes only type and delete_type.
     */
    public void fill(StoryItem.ItemType type, Object owner)
    {
        try {
            json.put(typeKey, entityType.name());
            json.put("delete_type", type.name());

            switch(type)
            {
                case Page:

                    Page p = (Page)owner;
                    deletedId = p.getId();
                    json.put("id", deletedId);
                    json.put("timestamp", p.getTimestamp());
                    break;

                case PlotPoint:

                    PlotPoint pp = (PlotPoint)owner;
                    deletedId = pp.getId();
                    json.put("id", deletedId);
                    json.put("timestamp", pp.getTimestamp());
                    break;

                case Panel:
                case SFX:
                case Character:

                    StoryItem t = (StoryItem)owner;
                    deletedId = t.getId();
                    json.put("id", deletedId);
                    json.put("timestamp", t.getTimestamp());

                    break;
            }

        } catch (JSONException e) {
        }
    }


}
