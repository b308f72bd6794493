/*
 * Caches a device's chat messages in the local "Chart" table, using the same SQLQueryHelper
 * plumbing and escaped SQL strings as the alert cache. insert turns a chat item into a row with a
 * UTC timestamp string, and getLastRecords reads back the rows newer than a given timestamp.
 */
package com.melvidor.gps365.sql;

import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatHelper extends SQLQueryHelper {

    public ChatHelper(SQLite sqLite) {
        super(sqLite);
        tableName = "Chart";
    }

    // Doubles single quotes so a value can be embedded in an SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The table has four text columns with no key and no read flag, so the same message can be
     * stored twice.
     */
    @Override
    public void createDatabase() {
        try {
            if (openDatabase()) {
                String sql = "CREATE TABLE if not exists " + tableName + "(";
                sql += "imei TEXT,";
                sql += "msg TEXT, ";
                sql += "name TEXT, ";
                sql += "updatetime TEXT)";
                db.execSQL(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * The date becomes a UTC "yyyy-MM-dd HH:mm:ss" string. This fixed width is what lets
     * getLastRecords compare updatetime as text and still follow time order. A failure is printed
     * and nothing is stored.
     */
    public void insert(String imei, ItemChatInfo itemChatInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", imei);
            jsonObject.put("msg", itemChatInfo.content);
            jsonObject.put("name", itemChatInfo.senderName);
            jsonObject.put("updatetime", DateUtil.getUTCDateInUrlFormat("yyyy-MM-dd HH:mm:ss", itemChatInfo.date));
            insert(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取最近的缓存数据
     *
     * @param updatetime 数据标识、上一次缓存的数据的标识，如果为空，则获取本地所有的数据。
     */
    public JSONArray getLastRecords(String imei, String updatetime) {
        // Rows come back newest first. The ">" test is a text comparison that relies on the
        // timestamp format written by insert.
        if (updatetime == null) {
            return get("SELECT * FROM " + tableName + " WHERE imei='" + escapeSql(imei) + "'  order by updatetime desc");
        } else {
            return get("SELECT * FROM " + tableName + " WHERE imei='" + escapeSql(imei) + "' AND updatetime > '" + escapeSql(updatetime) + "' order by updatetime desc");
        }
    }

    /** 清空指定imei的数据
     */
    public JSONArray delrecords(String imei) {
        return get("delete FROM " + tableName + " WHERE imei='" + escapeSql(imei) + "'");

    }

    /** 删除指定的一条数据
     */
    public JSONArray delrecord(String imei, String updatetime, String msg) {
        // Deletes only rows that are equal on all three of imei, updatetime and msg.
        return get("delete FROM " + tableName + " WHERE imei='" + escapeSql(imei) + "' and updatetime='" + escapeSql(updatetime) + "' and msg='" + escapeSql(msg) +  "' ");

    }

    @Override
    public void updateDatabase(JSONArray jsonArray) {

    }

    @Override
    public void reset() {
        super.reset();
    }
}
