/*
 * A forward-only cursor over a JSON array. The string constructor parses the array and fixes its
 * length, and each next call reads one element and advances. When the cursor is exhausted, reads
 * return 0 or null instead of throwing.
 */
package jsonutil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 游标式顺序解析JSON数组
 */
public final class JsonArrayCursor {
    private JSONArray array;
    private int position = 0;
    /**
     * Set only by the parsing constructor; the no-arg constructor and the put methods leave it at
     * 0, so reads after puts return defaults.
     */
    private int length;

    public JsonArrayCursor() {
        array = new JSONArray();
    }

    public JsonArrayCursor(String json) throws JSONException {
        array = new JSONArray(json);
        position = 0;
        length = array.length();
    }

    public final int nextInt() throws JSONException {
        if (this.position < this.length) {
            // The post-increment reads the current index and then advances; a value of the wrong
            // type throws JSONException.
            return this.array.getInt(position++);
        }
        return 0;
    }

    public final void putInt(int i) {
        this.array.put(i);
    }


    public final void putString(String s) {
        this.array.put(s);
    }

    public final long nextLong() throws JSONException {
        if (this.position < this.length) {
            return this.array.getLong(position++);
        }
        return 0;
    }

    public final String nextString() throws JSONException {
        if (this.position < this.length) {
            return this.array.getString(position++);
        }
        return null;
    }

    public final String toJsonString() {

        if (null != this.array) {
            return this.array.toString();
        } else {
            return "";
        }

    }



}
