/*
 * Wraps a panel in a Panel message with its id, position, owning page id, description and header
 * data, each with a timestamp. matches compares the wrapped panel by reference after the type
 * check.
 */
package serialization;

import app.script.Page;
import app.script.Panel;

import app.sync.SyncProcessor;

import org.json.JSONException;

public class PanelJson extends JsonEntity {

    private Panel panel;

    public PanelJson()
    {
        super();
        entityType = SyncProcessor.MessageType.Panel;
    }

    @Override
    public boolean matches(JsonEntity e)
    {
        if(!super.matches(e))
            return false;

        PanelJson p = (PanelJson)e;
        return panel == p.panel;
    }

    public void fill(Panel p, int index)
    {
        // Set first, so matches works even if a put fails.
        this.panel = p;
        try {
            json.put(typeKey, entityType.name());

            json.put("id", p.getId());
            json.put(indexKey, index);
            // The panel's owner must be a Page, or the cast throws ClassCastException, which the
            // JSONException catch does not handle.
            json.put(parentKey, ((Page)p.getOwner()).getId());
            json.put("timestamp", p.getTimestamp());
            json.put("Description", p.getText());
            json.put("HeaderTimestamp", p.getHeaderTimestamp());
            json.put("HeaderInfo", p.getHeader());
        } catch (JSONException e) {

        }
    }


}
