/*
 * Base for the table helpers: it holds the table name, the shared database handle and the open and
 * close hooks that subclasses wrap around each operation.
 */
package com.melvidor.gps365.sql;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;

public abstract class SQLHelperBase {
    protected String tableName;
    protected SQLite sqLite;
    protected SQLiteDatabase db;

    public SQLHelperBase(SQLite sqLite) {
        this.sqLite = sqLite;
        // db is read from sqLite.db once, here, so later changes to that field are not seen by
        // this helper.
        db = sqLite.db;
    }

    protected boolean openDatabase() {
        // openDatabase always returns true and closeDatabase does nothing, so the handle stays
        // open between calls.
        return true;
    }

    protected void closeDatabase() {
    }

    public long insetDataToDb(ContentValues cv) {
        try {
            if (!openDatabase()) {
                return -1;
            }
            return db.insert(tableName, null, cv);
        } catch (Exception e) {
            System.out.println("insetDataToDb Error: " + e);
            return -1;
        } finally {
            closeDatabase();
        }
    }

    abstract public void createDatabase();

    abstract public void updateDatabase(JSONArray jsonObject);

    public void dropDatabase() {
        if (openDatabase()) {
            // There is no try block and no closeDatabase call here, so an SQL error reaches the
            // caller.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
    }
}
