/*
 * Serializes one character element of a panel into a Character message. The message holds its id,
 * its position within the panel, the owning panel id, and its text, name and balloon with their
 * timestamps. matches treats two messages as the same only when both wrap the identical element
 * object.
 */
package serialization;

import app.script.CharacterElement;
import app.script.Panel;

import app.sync.SyncProcessor;

import org.json.JSONException;

public class CharacterJson extends JsonEntity {

    private CharacterElement cElement;

    public CharacterJson()
    {
        super();
        entityType = SyncProcessor.MessageType.Character;
    }

    @Override
    public boolean matches(JsonEntity e)
    {
        if(!super.matches(e))
            return false;

        CharacterJson p = (CharacterJson)e;
        return cElement == p.cElement;
    }

    public void fill(CharacterElement c, int index)
    {
        // Stored before any put, so matches still compares this element if serialization stops
        // partway.
        this.cElement = c;

        try {
            json.put(typeKey, entityType.name());
            json.put("id", c.getId());
            json.put(indexKey, index);
            json.put(parentKey, ((Panel)c.getOwner()).getId());
            json.put("timestamp", c.getTimestamp());
            json.put("Dialogue", c.getText());
            json.put("NameTimestamp", c.getNameTimestamp());
            json.put("Name", c.getDisplayName());
            json.put("BalloonTimestamp", c.getBalloonTimestamp());
            json.put("Balloon", c.getBalloon());
        } catch (JSONException e) {
        }
    }
}
