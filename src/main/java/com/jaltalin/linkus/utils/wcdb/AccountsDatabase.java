/*
 * Declares the Room database that stores AccountModel rows at schema version 2 and hands out
 * AccountDao; MIGRATION_1_2 moves a version 1 database forward by adding the nullable text column
 * ssoTag to the account table.
 */
package com.jaltalin.linkus.utils.wcdb;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.jaltalin.linkus.model.AccountModel;

import app.db.dao.AccountDao;

import log.Logger;

@Database(entities = {AccountModel.class}, version = 2)
public abstract class AccountsDatabase extends RoomDatabase {
    public abstract AccountDao accountDao();
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Logger.info("AccountsDB Migration MIGRATION_1_2");
            database.execSQL("ALTER TABLE account ADD COLUMN ssoTag TEXT");
        }
    };
}
