/*
 * Stores device alerts in the local "Alert" table using the inherited SQLQueryHelper plumbing. In
 * practice rows are identified by imei plus updatetime: insertAll uses that pair to skip alerts
 * already cached, and getRecord, updateIsRead and the read queries filter on it. Text values are
 * spliced into SQL after escapeSql, while updateIsRead passes them as bound arguments instead.
 * createDatabase must have run before the other queries can find the table.
 */
package com.melvidor.gps365.sql;

import android.content.ContentValues;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.melvidor.gps365.bean.ItemAlertInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertHelper extends SQLQueryHelper {

    private static final String TAG = "AlertHelper";

    public AlertHelper(SQLite sqLite) {
        super(sqLite);
        tableName = "Alert";
    }

    // Doubles single quotes so a value can be embedded in an SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Creates the table if it is missing; is_read starts at 0 so new alerts count as unread, and
     * num defaults to an empty string. Errors are only printed, and the database is closed in
     * every case.
     */
    @Override
    public void createDatabase() {
        try {
            if (openDatabase()) {
                String sql = "CREATE TABLE if not exists " + tableName + "(";
                sql += "imei TEXT,";
                sql += "msg TEXT, ";
                sql += "updatetime TEXT, ";
                sql += "is_read INTEGER DEFAULT 0, ";
                sql += "num TEXT DEFAULT '')";
                db.execSQL(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * is_read is left out of the JSON, so the column default of 0 marks the alert as unread. A
     * JSON error is printed and no row is stored.
     */
    public void insert(ItemAlertInfo alertInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", alertInfo.getImei());
            jsonObject.put("msg", alertInfo.getMsg());
            jsonObject.put("updatetime", alertInfo.getUpdatetime());
            jsonObject.put("num", alertInfo.getNum());
            insert(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Compares only imei and updatetime, not msg, so a second alert for the same device at the
     * same time is treated as already stored and is only logged. Each record is looked up after
     * the earlier ones in the array were inserted, so duplicates within one array are skipped as
     * well.
     */
    public void insertAll(JSONArray jsonArray) {
        // 1、先查询本地是否存在，不存在则插入。
        ItemAlertInfo[] serverArray = GsonUtils.fromJson(jsonArray.toString(), ItemAlertInfo[].class);
        for (ItemAlertInfo itemAlertInfo : serverArray) {
            ItemAlertInfo[] localData = getRecord(itemAlertInfo.getImei(), itemAlertInfo.getUpdatetime());
            // localData是 空数组，表示本地没有存储该条解报警信息。
            if (localData == null || localData.length == 0) {
                insert(itemAlertInfo);
            } else {
                Log.i(TAG, "localData:" + GsonUtils.toJson(localData));
            }
        }

    }

    /**
     * 获取最近的缓存数据
     *
     * @param updatetime 数据标识、上一次缓存的数据的标识，如果为空，则获取本地所有的数据。
     */
    public JSONArray getLastRecords(String imei, String updatetime) {
        // updatetime is compared as text, so ">" follows time order only when the stored values
        // share one fixed-width format. Results come back newest first.
        if (updatetime == null) {
            return get("SELECT * FROM " + tableName + " WHERE imei='" + escapeSql(imei) + "'  order by updatetime desc");
        } else {
            return get("SELECT * FROM " + tableName + " WHERE imei='" + escapeSql(imei) + "' AND updatetime > '" + escapeSql(updatetime) + "' order by updatetime desc");
        }

    }

    /** 清空指定imei的数据
     */
    public JSONArray delrecords(String imei) {
        // The DELETE is run through get(), so the returned array is whatever get yields for a
        // statement that has no result rows.
        return get("delete FROM " + tableName + " WHERE imei='" + escapeSql(imei) + "'");

    }
    /** 删除指定的一条数据
     */
    public JSONArray delrecord(String imei, String updatetime, String msg) {
        // Removes only rows that match imei, updatetime and msg exactly; a difference in any one
        // of them leaves the row in place.
        return get("delete FROM " + tableName + " WHERE imei='" + escapeSql(imei) + "' and updatetime='" + escapeSql(updatetime) + "' and msg='" + escapeSql(msg) +  "' ");

    }

    /**
     * Uses bound arguments, so no escaping is needed. Marks every row with this imei and
     * updatetime as read, and closes the database afterwards even on failure.
     */
    public void updateIsRead(String imei, String updatetime) {
        try {
            ContentValues values = new ContentValues();
            values.put("is_read", 1);
            update2(values, "imei = ? AND updatetime = ? ", new String[]{imei, updatetime});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    public void updateIsRead(ItemAlertInfo alertInfo) {
        updateIsRead(alertInfo.getImei(), alertInfo.getUpdatetime());
    }

    /**
     * Returns, newest first, the alerts whose is_read is still 0, converted from the query's JSON
     * rows.
     */
    public ItemAlertInfo[] getUnreadRecords(String imei) {
        JSONArray jsonArray = get("SELECT * FROM " + tableName + " WHERE imei='" + escapeSql(imei) + "' AND is_read=0 order by updatetime desc");
        return GsonUtils.fromJson(jsonArray.toString(), ItemAlertInfo[].class);
    }

    /**
     * Matches on exact imei and updatetime; an empty array means nothing is cached for that pair.
     */
    public ItemAlertInfo[] getRecord(String imei, String updatetime) {
        JSONArray jsonArray = get("SELECT * FROM " + tableName + " WHERE imei='" + escapeSql(imei) + "' AND updatetime='" + escapeSql(updatetime) + "'");
        return GsonUtils.fromJson(jsonArray.toString(), ItemAlertInfo[].class);
    }

    public ItemAlertInfo[] getRecord(ItemAlertInfo alertInfo) {
        return getRecord(alertInfo.getImei(), alertInfo.getUpdatetime());
    }

    @Override
    public void updateDatabase(JSONArray jsonArray) {
    }

    @Override
    public void reset() {
        super.reset();

    }
}
