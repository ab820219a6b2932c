/*
 * Parses handshake JSON, given as raw text or as a JSONObject, into public fields: the session id
 * from "sid", the upgrades string array, and the ping interval and timeout as longs.
 */
package app.socket.handshake;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Handshake {
    public String sessionId;
    public String[] upgrades;
    public long pingInterval;
    public long pingTimeout;

    Handshake(String raw) throws JSONException {
        this(new JSONObject(raw));
    }

    Handshake(JSONObject json) throws JSONException {
        // A missing or mistyped key throws JSONException; upgrades is read first.
        JSONArray array = json.getJSONArray("upgrades");
        int size = array.length();
        String[] upgrades = new String[size];
        for (int i = 0; i < size; ++i) {
            upgrades[i] = array.getString(i);
        }

        this.sessionId = json.getString("sid");
        this.upgrades = upgrades;
        this.pingInterval = json.getLong("pingInterval");
        this.pingTimeout = json.getLong("pingTimeout");
    }
}
