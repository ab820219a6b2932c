/*
 * Wraps a sound effect in an SFX message with its id, position within the panel, owning panel id,
 * timestamp and text. matches compares the wrapped effect by reference.
 */
package serialization;

import app.script.Panel;
import app.script.SoundEffect;

import app.sync.SyncProcessor;

import org.json.JSONException;

public class SfxJson extends JsonEntity {

    private SoundEffect sfx;

    public SfxJson()
    {
        super();
        entityType = SyncProcessor.MessageType.SFX;
    }

    @Override
    public boolean matches(JsonEntity e)
    {
        if(!super.matches(e))
            return false;

        SfxJson p = (SfxJson)e;
        return sfx == p.sfx;
    }

    public void fill(SoundEffect sfx, int index)
    {
        // Recorded first, so matches compares this reference even after a failed put.
        this.sfx = sfx;

        try {
            json.put(typeKey, entityType.name());
            json.put("id", sfx.getId());
            json.put(indexKey, index);
            // The owner must be a Panel; otherwise the cast throws ClassCastException, which
            // escapes the JSONException catch.
            json.put(parentKey, ((Panel)sfx.getOwner()).getId());
            json.put("timestamp", sfx.getTimestamp());
            json.put("SFX", sfx.getText());

        } catch (JSONException e) {
        }
    }
}
