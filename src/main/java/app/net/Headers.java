package app.net;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Response headers by name, kept in the order they were added; toJson and fromJson turn them into
 * a JSON object and back.
 */
public class Headers extends LinkedHashMap<String, String> {

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            // only thrown for a null name, which a header never has
            throw new IllegalStateException(e);
        }
        return object.toString();
    }

    /**
     * Replaces the headers with those of the JSON object text.
     */
    public void fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        clear();
        for (Iterator<String> names = object.keys(); names.hasNext(); ) {
            String name = names.next();
            put(name, object.getString(name));
        }
    }
}
