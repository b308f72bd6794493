/*
 * Stores one row of device settings per IMEI in the device_config table, and converts that row to
 * and from TokenInfo objects and JSON. createDatabase builds the table. updateDatabase passes each
 * JSON element through the JSON overload of insertOrUpdateConfig, while the TokenInfo overload
 * takes objects that are already parsed. Both upsert paths first query for the IMEI and then
 * either update or insert, so create_time is written only on the first save. Each method brackets
 * its work with the base's openDatabase and closeDatabase, uses the db handle taken from SQLite,
 * and turns exceptions into a log line plus a neutral return value.
 */
package com.melvidor.gps365.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.melvidor.gps365.model.TokenInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device Configuration Table Helper
 * Manages device configuration data storage and retrieval with CRUD operations
 */
public class ConfigHelper extends SQLHelperBase {
    private static final String TAG = "ConfigHelper";
    /**
     * This name is also handed to the base through tableName, so insetDataToDb and dropDatabase
     * act on this table.
     */
    public static final String TABLE_NAME = "device_config";

    // --- Column Definitions ---
    public static final String COLUMN_IMEI = "imei";
    /**
     * This is distinct from update_time below: this TEXT column is copied as is from TokenInfo or
     * JSON, while update_time is the local epoch-millisecond stamp written on every save.
     */
    public static final String COLUMN_UPDATETIME = "updatetime";
    public static final String COLUMN_APP = "app";
    public static final String COLUMN_BANNER = "banner";
    public static final String COLUMN_PROMOTION = "promotion";
    public static final String COLUMN_IVER = "iver";
    public static final String COLUMN_AVER = "aver";
    public static final String COLUMN_BT = "bt";
    public static final String COLUMN_HEALTH = "health";
    public static final String COLUMN_VOICE = "voice";
    public static final String COLUMN_SILENT = "silent";
    public static final String COLUMN_ALARM = "alarm";
    public static final String COLUMN_FIND = "find";
    public static final String COLUMN_CONTACT = "contact";
    public static final String COLUMN_PFFEE = "pffee";
    public static final String COLUMN_GGFEE = "ggfee";
    public static final String COLUMN_S1 = "s1";
    public static final String COLUMN_B1 = "b1";
    public static final String COLUMN_S2 = "s2";
    public static final String COLUMN_B2 = "b2";
    public static final String COLUMN_S3 = "s3";
    public static final String COLUMN_B3 = "b3";
    public static final String COLUMN_NUM = "num";
    public static final String COLUMN_ALERT = "alert";
    public static final String COLUMN_ADVSDK = "advsdk";
    public static final String COLUMN_ADVTOPIN = "advtopin";
    public static final String COLUMN_TAG = "tag";
    public static final String COLUMN_LIGHT = "light";
    public static final String COLUMN_LOST = "lost";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_UPDATE_TIME = "update_time";

    public ConfigHelper(SQLite sqLite) {
        super(sqLite);
        // The base constructor does not take a name, so tableName stays null until this assignment
        // runs after super().
        this.tableName = TABLE_NAME;
    }

    @Override
    public void createDatabase() {
        try {
            if (openDatabase()) {
                // IF NOT EXISTS leaves an existing table untouched, even if its columns differ
                // from this list. Every settings column is TEXT and only the two time columns are
                // NOT NULL, so any insert must supply both of them, which the insert branches
                // below do.
                String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        COLUMN_IMEI + " TEXT UNIQUE NOT NULL, " +
                        COLUMN_UPDATETIME + " TEXT, " +
                        COLUMN_APP + " TEXT, " +
                        COLUMN_BANNER + " TEXT, " +
                        COLUMN_PROMOTION + " TEXT, " +
                        COLUMN_IVER + " TEXT, " +
                        COLUMN_AVER + " TEXT, " +
                        COLUMN_BT + " TEXT, " +
                        COLUMN_HEALTH + " TEXT, " +
                        COLUMN_VOICE + " TEXT, " +
                        COLUMN_SILENT + " TEXT, " +
                        COLUMN_ALARM + " TEXT, " +
                        COLUMN_FIND + " TEXT, " +
                        COLUMN_CONTACT + " TEXT, " +
                        COLUMN_PFFEE + " TEXT, " +
                        COLUMN_GGFEE + " TEXT, " +
                        COLUMN_S1 + " TEXT, " +
                        COLUMN_B1 + " TEXT, " +
                        COLUMN_S2 + " TEXT, " +
                        COLUMN_B2 + " TEXT, " +
                        COLUMN_S3 + " TEXT, " +
                        COLUMN_B3 + " TEXT, " +
                        COLUMN_NUM + " TEXT, " +
                        COLUMN_ALERT + " TEXT, " +
                        COLUMN_ADVSDK + " TEXT, " +
                        COLUMN_ADVTOPIN + " TEXT, " +
                        COLUMN_TAG + " TEXT, " +
                        COLUMN_LIGHT + " TEXT, " +
                        COLUMN_LOST + " TEXT, " +
                        COLUMN_CREATE_TIME + " INTEGER NOT NULL, " +
                        COLUMN_UPDATE_TIME + " INTEGER NOT NULL" +
                        ")";
                db.execSQL(sql);

                // IF NOT EXISTS also keeps repeated createDatabase calls from failing on the
                // index.
                String indexSql = "CREATE INDEX IF NOT EXISTS idx_imei ON " + TABLE_NAME + " (" + COLUMN_IMEI + ")";
                db.execSQL(indexSql);

                Log.i(TAG, "Config table created successfully");
            }
        } catch (Exception e) {
            // The error is logged and swallowed, so callers get no signal that the table may be
            // missing; closeDatabase still runs in finally.
            Log.e(TAG, "Error creating config table", e);
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void updateDatabase(JSONArray jsonArray) {
        // Expects an array of JSON objects, each carrying an imei key; the other keys are matched
        // to column names one for one.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // optString returns "" rather than null when the key is absent, so elements
                // without an imei are skipped by the emptiness test.
                String imei = jsonObject.optString(COLUMN_IMEI);
                if (imei != null && !imei.isEmpty()) {
                    // Each call has its own try, so one failed row does not stop the loop. An
                    // element that is not a JSON object makes getJSONObject throw, which ends the
                    // loop at the catch below with the earlier rows already saved.
                    insertOrUpdateConfig(imei, jsonObject);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error updating config database", e);
        }
    }

    /**
     * Inserts or updates a device configuration using a TokenInfo object.
     */
    public long insertOrUpdateConfig(String imei, TokenInfo token) {
        // Returns the new row id on insert or the number of updated rows on update, so a result of
        // 1 can mean either. -1 means a bad IMEI, openDatabase returning false, or an exception.
        if (imei == null || imei.isEmpty()) {
            Log.e(TAG, "IMEI cannot be null or empty");
            return -1;
        }
        try {
            if (!openDatabase()) return -1;
            ContentValues values = new ContentValues();
            values.put(COLUMN_IMEI, imei);
            // A null token throws a NullPointerException here, which the catch below reports as
            // -1. A getter that returns null stores SQL NULL in that column.
            values.put(COLUMN_UPDATETIME, token.getUpdatetime());
            values.put(COLUMN_APP, token.getApp());
            values.put(COLUMN_BANNER, token.getBanner());
            values.put(COLUMN_PROMOTION, token.getPromotion());
            values.put(COLUMN_IVER, token.getIver());
            values.put(COLUMN_AVER, token.getAver());
            values.put(COLUMN_BT, token.getBt());
            values.put(COLUMN_HEALTH, token.getHealth());
            values.put(COLUMN_VOICE, token.getVoice());
            values.put(COLUMN_SILENT, token.getSilent());
            values.put(COLUMN_ALARM, token.getAlarm());
            values.put(COLUMN_FIND, token.getFind());
            values.put(COLUMN_CONTACT, token.getContact());
            values.put(COLUMN_PFFEE, token.getPffee());
            values.put(COLUMN_GGFEE, token.getGgfee());
            values.put(COLUMN_S1, token.getS1());
            values.put(COLUMN_B1, token.getB1());
            values.put(COLUMN_S2, token.getS2());
            values.put(COLUMN_B2, token.getB2());
            values.put(COLUMN_S3, token.getS3());
            values.put(COLUMN_B3, token.getB3());
            values.put(COLUMN_NUM, token.getNum());
            values.put(COLUMN_ALERT, token.getAlert());
            values.put(COLUMN_ADVSDK, token.getAdvsdk());
            values.put(COLUMN_ADVTOPIN, token.getAdvtopin());
            values.put(COLUMN_TAG, token.getTag());
            values.put(COLUMN_LIGHT, token.getLight());
            values.put(COLUMN_LOST, token.getLost());

            long currentTime = System.currentTimeMillis();
            // update_time is refreshed on every save, but create_time is added only in the insert
            // branch, so updates keep the original creation stamp. Example: saved at 1000 and
            // again at 5000 gives create_time 1000 and update_time 5000.
            values.put(COLUMN_UPDATE_TIME, currentTime);
            long result;
            // The existence check runs before the write. Because imei is UNIQUE there is at most
            // one matching row, so the update touches 0 or 1 rows.
            Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_IMEI}, COLUMN_IMEI + "=?", new String[]{imei}, null, null, null);
            try {
                if (cursor.getCount() > 0) {
                    result = db.update(TABLE_NAME, values, COLUMN_IMEI + "=?", new String[]{imei});
                    Log.i(TAG, "Updated config for IMEI: " + imei);
                } else {
                    values.put(COLUMN_CREATE_TIME, currentTime);
                    // SQLiteDatabase.insert returns -1 instead of throwing when the insert fails,
                    // for example on a constraint violation, and that -1 is passed on unchanged.
                    result = db.insert(TABLE_NAME, null, values);
                    Log.i(TAG, "Inserted new config for IMEI: " + imei);
                }
            } finally {
                cursor.close();
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Error inserting/updating config for IMEI: " + imei, e);
            return -1;
        } finally {
            closeDatabase();
        }
    }

    /**
     * Inserts or updates a device configuration using JSONObject.
     */
    public long insertOrUpdateConfig(String imei, JSONObject json) {
        // Return values have the same meaning as in the TokenInfo overload: a row id, an
        // updated-row count, or -1.
        if (imei == null || imei.isEmpty()) {
            Log.e(TAG, "IMEI cannot be null or empty");
            return -1;
        }
        try {
            if (!openDatabase()) return -1;
            ContentValues values = new ContentValues();
            values.put(COLUMN_IMEI, imei);
            // optString turns missing keys into "", so a partial JSON object overwrites the stored
            // settings with empty strings instead of leaving them as they were. Numbers and
            // booleans are stored as their text form, for example 1 becomes "1".
            values.put(COLUMN_UPDATETIME, json.optString(COLUMN_UPDATETIME));
            values.put(COLUMN_APP, json.optString(COLUMN_APP));
            values.put(COLUMN_BANNER, json.optString(COLUMN_BANNER));
            values.put(COLUMN_PROMOTION, json.optString(COLUMN_PROMOTION));
            values.put(COLUMN_IVER, json.optString(COLUMN_IVER));
            values.put(COLUMN_AVER, json.optString(COLUMN_AVER));
            values.put(COLUMN_BT, json.optString(COLUMN_BT));
            values.put(COLUMN_HEALTH, json.optString(COLUMN_HEALTH));
            values.put(COLUMN_VOICE, json.optString(COLUMN_VOICE));
            values.put(COLUMN_SILENT, json.optString(COLUMN_SILENT));
            values.put(COLUMN_ALARM, json.optString(COLUMN_ALARM));
            values.put(COLUMN_FIND, json.optString(COLUMN_FIND));
            values.put(COLUMN_CONTACT, json.optString(COLUMN_CONTACT));
            values.put(COLUMN_PFFEE, json.optString(COLUMN_PFFEE));
            values.put(COLUMN_GGFEE, json.optString(COLUMN_GGFEE));
            values.put(COLUMN_S1, json.optString(COLUMN_S1));
            values.put(COLUMN_B1, json.optString(COLUMN_B1));
            values.put(COLUMN_S2, json.optString(COLUMN_S2));
            values.put(COLUMN_B2, json.optString(COLUMN_B2));
            values.put(COLUMN_S3, json.optString(COLUMN_S3));
            values.put(COLUMN_B3, json.optString(COLUMN_B3));
            values.put(COLUMN_NUM, json.optString(COLUMN_NUM));
            values.put(COLUMN_ALERT, json.optString(COLUMN_ALERT));
            values.put(COLUMN_ADVSDK, json.optString(COLUMN_ADVSDK));
            values.put(COLUMN_ADVTOPIN, json.optString(COLUMN_ADVTOPIN));
            values.put(COLUMN_TAG, json.optString(COLUMN_TAG));
            values.put(COLUMN_LIGHT, json.optString(COLUMN_LIGHT));
            values.put(COLUMN_LOST, json.optString(COLUMN_LOST));

            long currentTime = System.currentTimeMillis();
            values.put(COLUMN_UPDATE_TIME, currentTime);
            long result;
            // This is the same query-then-update-or-insert step as in the TokenInfo overload,
            // including create_time being set only on insert.
            Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_IMEI}, COLUMN_IMEI + "=?", new String[]{imei}, null, null, null);
            try {
                if (cursor.getCount() > 0) {
                    result = db.update(TABLE_NAME, values, COLUMN_IMEI + "=?", new String[]{imei});
                    Log.i(TAG, "Updated config for IMEI: " + imei);
                } else {
                    values.put(COLUMN_CREATE_TIME, currentTime);
                    result = db.insert(TABLE_NAME, null, values);
                    Log.i(TAG, "Inserted new config for IMEI: " + imei);
                }
            } finally {
                cursor.close();
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Error inserting/updating config for IMEI: " + imei, e);
            return -1;
        } finally {
            closeDatabase();
        }
    }

    /**
     * Retrieves a device configuration by its IMEI.
     */
    public TokenInfo getConfigByImei(String imei) {
        // Returns null for a bad IMEI, when no row matches, or when an error occurs before the
        // TokenInfo is created.
        if (imei == null || imei.isEmpty()) {
            Log.e(TAG, "IMEI cannot be null or empty");
            return null;
        }
        TokenInfo config = null;
        Cursor cursor = null;
        try {
            if (!openDatabase()) return null;

            // A null projection selects every column, so getColumnIndex can find each name that
            // the table actually has.
            cursor = db.query(TABLE_NAME, null, COLUMN_IMEI + "=?", new String[]{imei}, null, null, null);

            if (cursor.moveToFirst()) {
                config = new TokenInfo();
                // getColumnIndex gives -1 for an absent column, and getString(-1) throws. light
                // and lost are checked below so that if they are absent those fields are simply
                // left unset. Columns holding SQL NULL come back as null.
                config.setUpdatetime(cursor.getString(cursor.getColumnIndex(COLUMN_UPDATETIME)));
                config.setApp(cursor.getString(cursor.getColumnIndex(COLUMN_APP)));
                config.setBanner(cursor.getString(cursor.getColumnIndex(COLUMN_BANNER)));
                config.setPromotion(cursor.getString(cursor.getColumnIndex(COLUMN_PROMOTION)));
                config.setIver(cursor.getString(cursor.getColumnIndex(COLUMN_IVER)));
                config.setAver(cursor.getString(cursor.getColumnIndex(COLUMN_AVER)));
                config.setBt(cursor.getString(cursor.getColumnIndex(COLUMN_BT)));
                config.setHealth(cursor.getString(cursor.getColumnIndex(COLUMN_HEALTH)));
                config.setVoice(cursor.getString(cursor.getColumnIndex(COLUMN_VOICE)));
                config.setSilent(cursor.getString(cursor.getColumnIndex(COLUMN_SILENT)));
                config.setAlarm(cursor.getString(cursor.getColumnIndex(COLUMN_ALARM)));
                config.setFind(cursor.getString(cursor.getColumnIndex(COLUMN_FIND)));
                config.setContact(cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT)));
                config.setPffee(cursor.getString(cursor.getColumnIndex(COLUMN_PFFEE)));
                config.setGgfee(cursor.getString(cursor.getColumnIndex(COLUMN_GGFEE)));
                config.setS1(cursor.getString(cursor.getColumnIndex(COLUMN_S1)));
                config.setB1(cursor.getString(cursor.getColumnIndex(COLUMN_B1)));
                config.setS2(cursor.getString(cursor.getColumnIndex(COLUMN_S2)));
                config.setB2(cursor.getString(cursor.getColumnIndex(COLUMN_B2)));
                config.setS3(cursor.getString(cursor.getColumnIndex(COLUMN_S3)));
                config.setB3(cursor.getString(cursor.getColumnIndex(COLUMN_B3)));
                config.setNum(cursor.getString(cursor.getColumnIndex(COLUMN_NUM)));
                config.setAlert(cursor.getString(cursor.getColumnIndex(COLUMN_ALERT)));
                config.setAdvsdk(cursor.getString(cursor.getColumnIndex(COLUMN_ADVSDK)));
                config.setAdvtopin(cursor.getString(cursor.getColumnIndex(COLUMN_ADVTOPIN)));
                config.setTag(cursor.getString(cursor.getColumnIndex(COLUMN_TAG)));

                // Add safety checks for columns that might be missing
                int lightIndex = cursor.getColumnIndex(COLUMN_LIGHT);
                if (lightIndex >= 0) {
                    config.setLight(cursor.getString(lightIndex));
                }

                int lostIndex = cursor.getColumnIndex(COLUMN_LOST);
                if (lostIndex >= 0) {
                    config.setLost(cursor.getString(lostIndex));
                }

                Log.i(TAG, "Retrieved config for IMEI: " + imei);
            } else {
                Log.i(TAG, "No config found for IMEI: " + imei);
            }
        } catch (Exception e) {
            // Whatever was read before the error is still returned
            Log.e(TAG, "Error retrieving config for IMEI: " + imei, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return config;
    }

    /**
     * Delete device configuration by IMEI
     */
    public int deleteConfigByImei(String imei) {
        // Returns 0 for a bad IMEI, on an error, and when no row matched, so callers cannot tell
        // these cases apart. Otherwise the result is at most 1 because imei is UNIQUE.
        if (imei == null || imei.isEmpty()) {
            Log.e(TAG, "IMEI cannot be null or empty");
            return 0;
        }

        try {
            if (!openDatabase()) return 0;

            int rowsDeleted = db.delete(TABLE_NAME, COLUMN_IMEI + "=?", new String[]{imei});
            Log.i(TAG, "Deleted " + rowsDeleted + " config records for IMEI: " + imei);
            return rowsDeleted;
        } catch (Exception e) {
            Log.e(TAG, "Error deleting config for IMEI: " + imei, e);
            return 0;
        } finally {
            closeDatabase();
        }
    }

    /**
     * Check if configuration exists for specific IMEI
     */
    public boolean isConfigExists(String imei) {
        // Unlike the other methods, an invalid IMEI returns false here without logging.
        if (imei == null || imei.isEmpty()) {
            return false;
        }

        Cursor cursor = null;
        try {
            if (!openDatabase()) return false;

            cursor = db.query(TABLE_NAME, new String[]{COLUMN_IMEI}, COLUMN_IMEI + "=?", new String[]{imei}, null, null, null);

            // Only the row count matters here, so the query projects just the imei column.
            int count = cursor.getCount();
            return count > 0;
        } catch (Exception e) {
            Log.e(TAG, "Error checking config existence for IMEI: " + imei, e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
    }
}
