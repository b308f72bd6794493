/*
 * Counts API requests per calendar month in a table with one row per "yyyy-MM" key.
 * incrementRequestCount records a request and isRequestLimitExceeded checks the month's total.
 * Both derive the key from the device's current local date, so a new month starts again from 0
 * without any reset. Each method opens the database and closes it in a finally block, and read
 * errors are logged and reported as a count of 0.
 */
package com.melvidor.gps365.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;

public class CompanyApiRequestHelper extends SQLHelperBase {
    private static final String TAG = "CompanyApiRequestHelper";

    public static final String TABLE_NAME = "company_api_requests";
    public static final String COLUMN_YEAR_MONTH = "year_month";
    public static final String COLUMN_REQUEST_COUNT = "request_count";
    public static final String COLUMN_UPDATE_TIME = "update_time";

    public CompanyApiRequestHelper(SQLite sqLite) {
        super(sqLite);
        tableName = TABLE_NAME;
    }

    @Override
    public void createDatabase() {
        try {
            if (openDatabase()) {
                // year_month is UNIQUE, so each month has at most one row, and the
                // update-then-insert steps below rely on that. update_time holds epoch
                // milliseconds.
                String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        COLUMN_YEAR_MONTH + " TEXT UNIQUE NOT NULL, " +
                        COLUMN_REQUEST_COUNT + " INTEGER DEFAULT 0, " +
                        COLUMN_UPDATE_TIME + " INTEGER NOT NULL)";
                db.execSQL(CREATE_TABLE);
                
                // 创建索引
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_year_month ON " + TABLE_NAME + " (" + COLUMN_YEAR_MONTH + ")");
                Log.i(TAG, "CompanyApiRequest table created successfully");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error creating company api request table", e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * 获取当前年月字符串 (格式: yyyy-MM)
     */
    private String getCurrentYearMonth() {
        // Uses the default time zone. %02d pads the month to two digits, so month 9 becomes "09"
        // and the keys sort as text in month order.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1; // Calendar.MONTH从0开始
        return String.format(Locale.getDefault(), "%d-%02d", year, month);
    }

    /**
     * 获取当前月份的请求次数
     */
    public int getCurrentMonthRequestCount() {
        return getRequestCountByYearMonth(getCurrentYearMonth());
    }

    /**
     * 根据年月获取请求次数
     */
    public int getRequestCountByYearMonth(String yearMonth) {
        // Reads only the first matching row. A missing row, a database that fails to open and any
        // error all give 0, so callers cannot tell "never counted" from a failure.
        Cursor cursor = null;
        try {
            if (openDatabase()) {
                cursor = db.query(TABLE_NAME,
                    new String[]{COLUMN_REQUEST_COUNT},
                    COLUMN_YEAR_MONTH + "=?",
                    new String[]{yearMonth}, null, null, null);
                if (cursor.moveToFirst()) {
                    return cursor.getInt(cursor.getColumnIndex(COLUMN_REQUEST_COUNT));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting request count for yearMonth: " + yearMonth, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return 0; // 默认返回0
    }

    /**
     * 增加当前月份的请求次数
     */
    public int incrementRequestCount() {
        String currentYearMonth = getCurrentYearMonth();
        return incrementRequestCount(currentYearMonth);
    }

    /**
     * 增加指定年月的请求次数
     */
    public int incrementRequestCount(String yearMonth) {
        // Reads the stored count, writes that count plus one, and if no row was updated inserts
        // the month with a count of 1. For a stored 4, the update writes and returns 5; for a new
        // month it returns 1. If the insert fails or an exception is thrown, the method falls back
        // to re-reading the stored count.
        try {
            if (openDatabase()) {
                ContentValues values = new ContentValues();
                int currentCount = getRequestCountByYearMonth(yearMonth);
                int newCount = currentCount + 1;
                
                values.put(COLUMN_REQUEST_COUNT, newCount);
                values.put(COLUMN_UPDATE_TIME, System.currentTimeMillis());
                
                // 尝试更新，如果不存在则插入
                int rowsUpdated = db.update(TABLE_NAME, values, COLUMN_YEAR_MONTH + "=?", new String[]{yearMonth});
                if (rowsUpdated == 0) {
                    values.put(COLUMN_YEAR_MONTH, yearMonth);
                    values.put(COLUMN_REQUEST_COUNT, 1);
                    long insertResult = db.insert(TABLE_NAME, null, values);
                    if (insertResult > 0) {
                        Log.i(TAG, "Inserted new request count record for " + yearMonth);
                        return 1;
                    }
                } else {
                    Log.d(TAG, "Updated request count for " + yearMonth + ", new count: " + values.getAsInteger(COLUMN_REQUEST_COUNT));
                    return values.getAsInteger(COLUMN_REQUEST_COUNT);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error incrementing request count for yearMonth: " + yearMonth, e);
        } finally {
            closeDatabase();
        }
        return getRequestCountByYearMonth(yearMonth);
    }

    /**
     * 检查当前月份是否超过请求限制
     */
    public boolean isRequestLimitExceeded(int limit) {
        // Uses ">=", so the limit counts as reached once the stored total equals it. With a limit
        // of 100, the 100th recorded request already makes this true, and a limit of 0 always
        // reports exceeded.
        return getCurrentMonthRequestCount() >= limit;
    }

    /**
     * 重置当前月份的请求次数
     */
    public void resetCurrentMonthRequestCount() {
        // Writes 0 with a fresh update_time and inserts a row for the month when none exists, so
        // later increments start again from 1. Other months are left untouched.
        String currentYearMonth = getCurrentYearMonth();
        try {
            if (openDatabase()) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_REQUEST_COUNT, 0);
                values.put(COLUMN_UPDATE_TIME, System.currentTimeMillis());
                
                int rowsUpdated = db.update(TABLE_NAME, values, COLUMN_YEAR_MONTH + "=?", new String[]{currentYearMonth});
                if (rowsUpdated == 0) {
                    // 如果不存在，插入新记录
                    values.put(COLUMN_YEAR_MONTH, currentYearMonth);
                    db.insert(TABLE_NAME, null, values);
                }
                Log.i(TAG, "Reset request count for " + currentYearMonth);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error resetting request count for yearMonth: " + currentYearMonth, e);
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void updateDatabase(JSONArray jsonArray) {
    }
}
