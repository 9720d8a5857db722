/*
 * Holds one cached item: raw bytes in data, a key, an expiry time and a Headers object that
 * round-trips through JSON text via getJsonText and setJsonText. data and json start as an empty
 * array and an empty Headers, so a fresh entry returns non-null values until a setter replaces
 * them.
 */
package app.cache;

import org.json.JSONException;

import app.db.Identifiable;

import app.net.Headers;
import log.Logger;

public class CacheEntry implements Identifiable {

    private byte[] data = new byte[0];
    private String key;
    private long expiresAt;
    private Headers json = new Headers();

    public byte[] getData() {
        return data;
    }

    public String getKey() {
        return key;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public Headers getJson() {
        return json;
    }

    public String getJsonText(){
        return json.toJson();
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    private long id;

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setJson(Headers json) {
        this.json = json;
    }

    /**
     * Parses into the existing Headers object instead of replacing it. A JSONException is logged
     * and not rethrown, so callers get no signal that the text was bad.
     */
    public void setJsonText(String text){
        try {
            json.fromJson(text);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }
}
