package app.net;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util.HttpUtils;

/**
 * Response headers by name, kept in the order they were added; toJson and fromJson turn them into
 * a JSON object and back. Names are looked up without regard to case; "ResponseCode" holds the
 * status code of the response they came with. Requests carry their headers in one too.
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

    /** The value of a header, whatever the case of its name; null when absent. */
    private String value(String name) {
        for (Map.Entry<String, String> entry : entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** The values of a header (several values arrive joined by commas in one). */
    public List<String> getValues(String name) {
        List<String> values = new ArrayList<>();
        String value = name == null ? get(null) : value(name);
        if (value != null) {
            values.add(value);
        }
        return values;
    }

    public int getResponseCode() {
        String code = value("ResponseCode");
        return code == null ? 0 : Integer.parseInt(code);
    }

    public String getETag() {
        return value("ETag");
    }

    public String getContentType() {
        return value("Content-Type");
    }

    /** Last-Modified in milliseconds, 0 when absent or unreadable. */
    public long getLastModified() {
        return HttpUtils.parseHttpDate(value("Last-Modified"));
    }

    /** Takes the headers of a newer response (a revalidation) over these. */
    public void updateFrom(Headers newer) {
        for (Map.Entry<String, String> entry : newer.entrySet()) {
            String old = null;
            for (String key : keySet()) {
                if (key != null && key.equalsIgnoreCase(entry.getKey())) {
                    old = key;
                }
            }
            if (old != null) {
                remove(old);
            }
            put(entry.getKey(), entry.getValue());
        }
    }
}
