/*
 * Checks LockedCacheStore in two tests. An entry written by one store instance is read back whole
 * through a fresh instance, and a key never put reads as null. A second put under the same key
 * replaces the first, and the raw cache_table row, read straight through CacheDbHelper, holds
 * neither the key nor the head as given.
 */
package app.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import testing.AppTestBase;

/** The encrypted response cache: an entry outlives its store instance, and rows hold no plain text. */
public class CacheStoreTest extends AppTestBase {

    /**
     * The body is stored as UTF-8 bytes, so the read-back checks compare byte arrays, not strings.
     */
    private CacheEntry entry(String head, String body, long expires) {
        CacheEntry e = new CacheEntry();
        e.setJsonText(head);
        e.setData(body.getBytes(StandardCharsets.UTF_8));
        e.setExpiresAt(expires);
        return e;
    }

    @Test
    public void entryIsReadBackThroughANewStore() {
        Context context = RuntimeEnvironment.getApplication();
        // The entry is written through one instance and read through new ones, so the test passes
        // only if the entry lives in the database and not in the instance.
        new LockedCacheStore(context).put("/api/extensions", entry("{\"ETag\":\"v1\"}", "[1001,1002]", 1234L));

        CacheEntry read = new LockedCacheStore(context).get("/api/extensions");
        assertEquals("{\"ETag\":\"v1\"}", read.getJsonText());
        assertArrayEquals("[1001,1002]".getBytes(StandardCharsets.UTF_8), read.getData());
        assertEquals(1234L, read.getExpiresAt());
        assertNull(new LockedCacheStore(context).get("/api/other"));
    }

    @Test
    public void aSecondPutReplacesTheEntryAndRowsAreEncrypted() {
        Context context = RuntimeEnvironment.getApplication();
        LockedCacheStore store = new LockedCacheStore(context);
        store.put("k", entry("h1", "first", 1L));
        store.put("k", entry("h2", "second", 2L));
        assertEquals("second", new String(store.get("k").getData(), StandardCharsets.UTF_8));

        // Opens the store's database directly, without going through the store, to see what the
        // rows really hold.
        SQLiteDatabase db = new CacheDbHelper(context).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT key, head FROM cache_table", null)) {
            // Two puts under "k" leave one row: the second replaced the first instead of adding a
            // row.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The stored key and head differ from the plain "k" and "h2", so neither is written as
            // given.
            assertNotEquals("k", c.getString(0));
            assertNotEquals("h2", c.getString(1));
        }
    }
}
