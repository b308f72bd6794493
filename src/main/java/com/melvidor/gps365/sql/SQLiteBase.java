/*
 * Registers the app's four table helpers on one shared database and keeps each one in a public
 * field. initDatabase runs after each registration, so createDatabase runs once per registration
 * for the new helper and again for each earlier one. Schema upgrades alter existing tables in
 * place instead of dropping them.
 */
package com.melvidor.gps365.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SQLiteBase extends SQLite {
    public ChatHelper chatHelper;
    public AlertHelper alertHelper;
    public ConfigHelper configHelper;
    public CompanyApiRequestHelper companyApiRequestHelper;

    public SQLiteBase(Context context, String name, int version) {
        super(context, name, version);
        // Because of the repeated initDatabase calls, ChatHelper's createDatabase is called four
        // times, AlertHelper's three, ConfigHelper's twice and CompanyApiRequestHelper's once.
        addHelperList(chatHelper = new ChatHelper(this));
        initDatabase();
        addHelperList(alertHelper = new AlertHelper(this));
        initDatabase();
        addHelperList(configHelper = new ConfigHelper(this));
        initDatabase();
        addHelperList(companyApiRequestHelper = new CompanyApiRequestHelper(this));
        initDatabase();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("baseDB", "onUpgrade-oldVersion=" + oldVersion + ",newVersion=" + newVersion + ";dbString:" + db.toString());
        // This is an equality test, so only a version 1 database gets the is_read column.
        if (oldVersion == 1) {
            try {
                db.execSQL("ALTER TABLE Alert  ADD COLUMN is_read INTEGER DEFAULT 0");
            } catch (Exception e) {
                Log.e("baseDB", "ALTER Alert add is_read", e);
            }
        }
        if (oldVersion <= 2) {
            try {
                db.execSQL("ALTER TABLE Alert ADD COLUMN num TEXT DEFAULT ''");
            } catch (Exception e) {
                Log.e("baseDB", "ALTER Alert add num", e);
            }
        }
        if (oldVersion <= 3) {
            try {
                db.execSQL("ALTER TABLE device_config ADD COLUMN light TEXT");
            } catch (Exception e) {
                Log.e("baseDB", "ALTER device_config add light", e);
            }
        }
        if (oldVersion <= 4) {
            try {
                db.execSQL("ALTER TABLE device_config ADD COLUMN lost TEXT");
            } catch (Exception e) {
                Log.e("baseDB", "ALTER device_config add lost", e);
            }
        }
    }
}
