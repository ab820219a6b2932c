/*
 * Wraps a plot point in a PlotPoint message with its id, timestamp, description, label index and
 * panel id. matches counts two messages as the same only for the identical plot point object.
 */
package serialization;

import app.script.PlotPoint;

import app.sync.SyncProcessor;

import org.json.JSONException;

public class PlotPointJson  extends JsonEntity {

    private PlotPoint plotPoint;

    public PlotPointJson()
    {
        super();
        entityType = SyncProcessor.MessageType.PlotPoint;
    }

    @Override
    public boolean matches(JsonEntity e)
    {
        if(!super.matches(e))
            return false;

        PlotPointJson p = (PlotPointJson)e;
        return plotPoint == p.plotPoint;
    }

    public void fill(PlotPoint p)
    {
        // Recorded before serialization, so matches compares this reference even if a put
        // fails.
        this.plotPoint = p;

        try {
            json.put(typeKey, entityType.name());
            json.put("id", p.getId());
            json.put("timestamp", p.getTimestamp());
            json.put("Description", p.getText());
            // Unlike the tree items, no position or parent key is written; panelId is the link to
            // a panel.
            json.put("label_index", p.getIndex());
            json.put("panelId", p.getPanelId());
        } catch (JSONException e) {
        }
    }

}
