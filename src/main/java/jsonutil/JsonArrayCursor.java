package jsonutil;

import org.json.JSONException;

/**
 * 游标式顺序解析JSON数组
 */
public final class JsonArrayCursor {
    private org.json.a_2 array;
    private int position = 0;
    private int length;

    /**
     * length stays 0 and puts never update it, so on this cursor the next methods always return
     * their defaults.
     */
    public JsonArrayCursor() {
        array = new org.json.a_2();
    }

    public JsonArrayCursor(String json) throws JSONException {
        array = new org.json.a_2(json);
        position = 0;
        length = array.h();
    }

    /**
     * Past the end this returns 0 instead of throwing, so a caller cannot tell the end from a
     * stored 0.
     */
    public final int nextInt() throws JSONException {
        if (this.position < this.length) {
            return this.array.c(position++);
        }
        return 0;
    }

    public final void putInt(int i) {
        this.array.r(i);
    }


    public final void putString(String s) {
        this.array.t(s);
    }

    public final long nextLong() throws JSONException {
        if (this.position < this.length) {
            return this.array.e(position++);
        }
        return 0;
    }

    public final String nextString() throws JSONException {
        if (this.position < this.length) {
            return this.array.f(position++);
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
