/*
 * Wraps a page in a Page message with its id, timestamp and position index. matches counts two
 * messages as the same only when they hold the identical page object.
 */
package serialization;

import app.script.Page;

import app.sync.SyncProcessor;

import org.json.JSONException;

public class PageJson extends JsonEntity {

    private Page page;
    public PageJson()
    {
        super();
        entityType = SyncProcessor.MessageType.Page;
    }

    @Override
    public boolean matches(JsonEntity e)
    {
        if(!super.matches(e))
            return false;

        PageJson p = (PageJson)e;
        return page == p.page;
    }

    public void fill(Page p, int index)
    {
        // Kept before the try, so a failed put does not affect matches.
        this.page = p;

        try {
            json.put(typeKey, entityType.name());

            json.put("id", p.getId());
            json.put("timestamp", p.getTimestamp());
            json.put(indexKey, index);

        } catch (JSONException e) {
        }
    }

}
