package serialization;

import app.sync.SyncProcessor;

import org.json.JSONObject;

/**
 * Each subclass sets entityType in its constructor. The base matches() compares only that field,
 * while overriding subclasses also demand the same wrapped object.
 */
public abstract class JsonEntity {
    public static String typeKey = "type";
    public static String indexKey = "index";
    public static String parentKey = "parent";

    protected SyncProcessor.MessageType entityType;

    protected JSONObject json;

    public JsonEntity() {
        json = new JSONObject();
    }

    /**
     * Returns the live object, not a copy.
     */
    public JSONObject toJson() {
        return json;
    }

    public boolean matches(JsonEntity e)
    {
        return this.entityType == e.entityType;
    }
}
