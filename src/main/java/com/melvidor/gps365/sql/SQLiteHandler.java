/*
 * Holds one SQLiteBase for GPS.db at schema version 5. setSqLite builds it on first use and only
 * reopens it afterwards. closeSqLite closes it and drops the reference, so the next setSqLite
 * builds a new one.
 */
package com.melvidor.gps365.sql;

import android.content.Context;

public class SQLiteHandler {

    public SQLiteBase sqlite = null;

    public void setSqLite(String sourceStr, Context context) {
        System.out.println(sourceStr + "-setSqLite()-" + (sqlite != null) + "-DATABASE_VERSION=5");
        if (sqlite == null) {
            sqlite = new SQLiteBase(context, "GPS.db", 5);
        } else {
            sqlite.open();
        }
        System.out.println(sourceStr + "-setSqLite()-" + (sqlite != null) + "-DATABASE_VERSION=5");
    }

    public void closeSqLite() {
        // sqlite is used without a null check, so setSqLite must have run since the last close.
        sqlite.closeDatabase();
        sqlite = null;
    }
}
