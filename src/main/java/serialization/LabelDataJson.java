/*
 * Serializes label data into a LabelData message with its timestamp and a label array of colors
 * and texts.
 */
package serialization;

import org.json.JSONArray;
import org.json.JSONException;

import app.script.LabelData;

import app.sync.SyncProcessor;

public class LabelDataJson extends JsonEntity {

    public LabelDataJson()
    {
        super();
        entityType = SyncProcessor.MessageType.LabelData;
    }

    public void fill(LabelData data)
    {
        try {
            json.put(typeKey, entityType.name());
            json.put("timestamp", data.getTimestamp());

            JSONArray array = new JSONArray();
            int count = data.getCount();
            for(int i = 0; i< count; i++)
            {
                // Colors and texts are interleaved in one flat array, each color without its first
                // two characters: a count of 2 gives [color0, text0, color1, text1].
                array.put(data.getColor(i).substring(2));
                array.put(data.getText(i));
            }
            json.put("label", array);


        } catch (JSONException e) {
        }
    }
}
