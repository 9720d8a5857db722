/*
 * A SQLite data-access object for CacheEntry rows in cache_table. It encrypts every written column
 * except key with a StringCipher built from the package name. insert writes through replace inside
 * a transaction. query runs raw SQL and rebuilds each entry by undoing the encoding steps in
 * reverse order.
 */
package app.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import app.common.StringCipher;
import app.db.BaseDao;

import log.Logger;

public class SqliteCacheStore extends BaseDao<CacheEntry> {

    private StringCipher cipher;

    public SqliteCacheStore(Context context) {
        super(new CacheDbHelper(context));
        String packageName = context.getApplicationInfo().packageName;
        cipher = new StringCipher(packageName);
    }

    private String decrypt(String text) throws Exception {
        return cipher.decrypt(text);
    }

    private String encrypt(String text) throws Exception {
        return cipher.encrypt(text);
    }

    @Override
    protected List<CacheEntry> query(String where) {
        SQLiteDatabase db = getReadableDb();
        List<CacheEntry> list = new ArrayList<>();
        Cursor cur = null;
        try{
            cur = db.rawQuery(where, null);
            while (!cur.isClosed() && cur.moveToNext()){
                CacheEntry entry = new CacheEntry();
                entry.setId(cur.getInt(cur.getColumnIndex("_id")));
                entry.setKey(cur.getString(cur.getColumnIndex("key")));
                // head holds the encrypted JSON text of the headers; it is decrypted here, then
                // parsed by setJsonText.
                entry.setJsonText(decrypt(cur.getString(cur.getColumnIndex("head"))));
                // Writing Base64-encodes the bytes and then encrypts them, so reading decrypts
                // first and then Base64-decodes.
                entry.setData(Base64.decode(
                        decrypt(cur.getString(cur.getColumnIndex("data"))),
                        Base64.DEFAULT
                ));
                // Expiry is stored as encrypted decimal text, so it is decrypted before parseLong.
                entry.setExpiresAt(Long.parseLong(decrypt(
                        cur.getString(cur.getColumnIndex("local_expires")))
                ));
                list.add(entry);
            }
        }catch (Exception e){
            Logger.error(e);
        }finally {
            closeCursor(cur);
            closeDatabase(db);
        }
        return list;
    }

    @Override
    protected String getTableName() {
        return "cache_table";
    }

    @Override
    public long insert(CacheEntry item) {
        SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        long id;
        try {
            ContentValues values = new ContentValues();
            values.put("key", item.getKey());
            values.put("head", encrypt(item.getJsonText()));
            values.put("data", encrypt(Base64.encodeToString(item.getData(), Base64.DEFAULT)));
            values.put("local_expires", encrypt(Long.toString(item.getExpiresAt())));
            // replace inserts the row, or replaces a conflicting one, and returns the new row id,
            // or -1 on error.
            id = db.replace(getTableName(), null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // setTransactionSuccessful is skipped on this path, so endTransaction in finally rolls
            // the write back.
            return -1;
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }
        return id;
    }
}
