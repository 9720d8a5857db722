package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Base of a DAO over one table of a raw SQLite database. Subclasses map rows to items (query) and
 * items to rows (insert); find builds the SELECT statement that query runs.
 */
public abstract class BaseDao<T> {

    private final SQLiteOpenHelper helper;

    public BaseDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    protected SQLiteDatabase getReadableDb() {
        return helper.getReadableDatabase();
    }

    protected SQLiteDatabase getWritableDb() {
        return helper.getWritableDatabase();
    }

    protected void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    protected void closeDatabase(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Rows of the table matching where (all rows when null), in orderBy order, at most limit rows
     * after skipping offset rows; each clause is left out when null.
     */
    public List<T> find(String where, String orderBy, String limit, String offset) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(getTableName());
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
            if (offset != null) {
                sql.append(" OFFSET ").append(offset);
            }
        }
        return query(sql.toString());
    }

    /**
     * Deletes every row of the table.
     */
    public void deleteAll() {
        SQLiteDatabase db = getWritableDb();
        try {
            db.delete(getTableName(), null, null);
        } finally {
            closeDatabase(db);
        }
    }

    protected abstract String getTableName();

    public abstract long insert(T item);

    protected abstract List<T> query(String sql);
}
