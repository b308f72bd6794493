package com.melvidor.gps365.sql;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONObject;

abstract public class SQLQueryHelper extends SQLHelperBase {
    protected final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    public final Lock r = rwl.readLock();
    public final Lock w = rwl.writeLock();

    /**
     * Null means the column set must be read again from the schema, and both reset and
     * refreshTableSchema set it back to null.
     */
    private Set<String> tableColumns = null; // 缓存表的字段列表

    public SQLQueryHelper(SQLite sqliteTimestamp) {
        super(sqliteTimestamp);
    }

    @Override
    public abstract void createDatabase();

    @Override
    public abstract void updateDatabase(JSONArray result);

    /**
     * Elements are inserted one by one in array order and their row ids are discarded. If an
     * element is not an object, the loop stops there and earlier elements stay inserted.
     */
    public void insert(JSONArray array) {
        try {
            System.out.println("insert=" + array.length());
            for (int j = 0; j < array.length(); j++) {
                insert(array.getJSONObject(j));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The cache is cleared after the table is recreated, so the next column check reads the new
     * schema instead of the old one.
     */
    public void reset() {
        dropDatabase();
        createDatabase();
        // 清除字段缓存
        tableColumns = null;
    }

    /**
     * 获取表的所有字段列表
     */
    private Set<String> getTableColumns() {
        if (tableColumns != null) {
            return tableColumns;
        }
        
        // The set is cached only after the query completes. If the database does not open or the
        // query throws, nothing is cached and the next lookup reads the schema again.
        Set<String> columns = new HashSet<>();
        Cursor cursor = null;
        try {
            if (this.openDatabase()) {
                // 使用PRAGMA table_info获取表结构
                String sql = "PRAGMA table_info(" + tableName + ")";
                cursor = db.rawQuery(sql, null);
                
                while (cursor.moveToNext()) {
                    String columnName = cursor.getString(1); // 字段名在第2列（索引1）
                    columns.add(columnName);
                }
                // Only a complete read is cached. A partial or failed read is still returned, but
                // it is not kept.
                tableColumns = columns;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeDatabase();
            if (cursor != null) {
                cursor.close();
            }
        }
        // An empty set makes isColumnExists reject every key, so insert and update then return -1
        // without writing.
        return columns;
    }

    /**
     * 检查字段是否存在于表中
     */
    private boolean isColumnExists(String columnName) {
        Set<String> columns = getTableColumns();
        return columns.contains(columnName);
    }

    /**
     * Returns the row id from insetDataToDb, or -1 when no key matched a column or an outer
     * exception occurred. Every value is stored through getString, so numbers are stored as text.
     * For example, {"title":"a","foo":1} on a table with only a title column gives validFields 1
     * and invalidFields 1, and the row gets title="a".
     */
    public long insert(JSONObject json) {
        try {
            ContentValues values = new ContentValues();
            Iterator<String> it = json.keys();
            int validFields = 0;
            int invalidFields = 0;
            while (it.hasNext()) {
                try {
                    // A failure on one key is caught here, so the loop goes on to the next key,
                    // and that key counts as neither valid nor invalid.
                    String key = it.next();
                    // 检查字段是否存在于表中
                    if (!isColumnExists(key)) {
                        System.out.println("警告: 字段 '" + key + "' 在表 '" + tableName + "' 中不存在，跳过此字段");
                        invalidFields++;
                        continue;
                    }
                    String str = json.getString(key);
                    System.out.println("insert-" + key + "=" + str);
                    values.put(key, str);
                    validFields++;
                } catch (Exception e) {
                    System.out.println("处理字段时发生异常: " + e.getMessage());
                    e.printStackTrace();
                }
            }
            System.out.println("插入统计 - 有效字段: " + validFields + ", 无效字段: " + invalidFields);
            System.out.println("insert-" + values);
            // With no valid field the ContentValues is empty, so the method returns -1 and never
            // touches the table.
            if (validFields > 0) {
                return insetDataToDb(values);
            } else {
                System.out.println("警告: 没有有效的字段可以插入");
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Filters keys exactly as insert does, then passes the values and the where clause to update2.
     * Returns the number of rows changed, which can be 0, or -1 when nothing valid was given or a
     * step threw.
     */
    public long update(JSONObject json, String whereClause, String[] whereArgs) {
        try {
            ContentValues values = new ContentValues();
            Iterator<String> it = json.keys();
            int validFields = 0;
            int invalidFields = 0;
            while (it.hasNext()) {
                try {
                    String key = it.next();
                    // 检查字段是否存在于表中
                    if (!isColumnExists(key)) {
                        System.out.println("警告: 字段 '" + key + "' 在表 '" + tableName + "' 中不存在，跳过此字段");
                        invalidFields++;
                        continue;
                    }
                    String str = json.getString(key);
                    values.put(key, str);
                    validFields++;
                } catch (Exception e) {
                    System.out.println("处理字段时发生异常: " + e.getMessage());
                    e.printStackTrace();
                }
            }
            System.out.println("更新统计 - 有效字段: " + validFields + ", 无效字段: " + invalidFields);
            System.out.println("update-" + values + ",whereClause=" + whereClause);
            if (validFields > 0) {
                return update2(values, whereClause, whereArgs);
            } else {
                System.out.println("警告: 没有有效的字段可以更新");
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public JSONArray get() {
        String sql = "SELECT * FROM " + tableName;
        return get(sql);
    }

    /**
     * The given object, if not null, becomes element 0, and every table row follows it. If copying
     * fails partway, the rows copied so far are still returned.
     */
    public JSONArray get(JSONObject json) {
        JSONArray result2 = new JSONArray();
        try {
            // 将json插入result2数组起始位置开始
            if (json != null) {
                result2.put(json);
            }
            JSONArray result = get();
            for (int j = 0; j < result.length(); j++) {
                result2.put(result.getJSONObject(j));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result2;
    }

    /**
     * The SQL runs with no bind arguments. Each column is read with getString, so numbers come
     * back as strings. A SQL NULL yields a null value, and org.json's put drops that key from the
     * row object.
     */
    public JSONArray get(String sql) {
        System.out.println("query:" + sql);
        JSONArray jsArray = new JSONArray();
        Cursor cursor = null;
        try {
            if (this.openDatabase()) {
                cursor = db.rawQuery(sql, null);

                while (cursor.moveToNext()) {
                    JSONObject jsResult = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        jsResult.put(cursor.getColumnName(i),
                                cursor.getString(i));
                    }
                    jsArray.put(jsResult);
                }
            }
        } catch (Exception e) {
            // If the database does not open or the query throws, the result is an empty array or
            // holds only the rows read before the failure.
            e.printStackTrace();
        } finally {
            this.closeDatabase();
            if (cursor != null) {
                cursor.close();
            }
        }
        return jsArray;
    }

    /**
     * Returns the first row of the whole table, or null when the table is empty or the read
     * failed.
     */
    public JSONObject getJSONObject() {
        JSONObject result = null;
        try {
            JSONArray array = get();
            if (array.length() > 0) {
                result = array.getJSONObject(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the count of rows db.update changed, or -1 if it threw. No open or close wraps this
     * call, so it works on db as it currently stands.
     */
    public long update2(ContentValues update, String where, String whereArgs[]) {
        int result = -1;
        try {
            result = db.update(tableName, update, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 刷新表结构缓存，当表结构发生变化时调用
     */
    public void refreshTableSchema() {
        tableColumns = null;
        System.out.println("表结构缓存已刷新");
    }
    
    /**
     * 获取表的所有字段名
     */
    public String[] getColumnNames() {
        // The order follows HashSet iteration, not the table's column order. The array is empty if
        // the schema could not be read.
        Set<String> columns = getTableColumns();
        return columns.toArray(new String[0]);
    }

}
