/*
 * Caches address strings for coordinate pairs in one SQLite table, keyed by latitude, longitude
 * and language code, with each row carrying an absolute expiry time and access statistics.
 * getInstance lazily builds one helper, and every public data method is synchronized on it, opens
 * the database through the helper and closes it in finally before returning. saveAddress writes or
 * replaces a row with a fresh expiry, getAddress finds an unexpired row inside a small coordinate
 * box around the query point and records the hit through updateAccessInfo, and the cleanup methods
 * remove expired, least recently accessed or all rows. CacheStatistics and AddressCacheEntry are
 * plain value holders for what the statistics and listing methods read back.
 */
package com.melvidor.gps365.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melvidor.gps365.MelviDorApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地址缓存数据库助手类
 * 
 * 功能：
 * 1. 管理地址缓存SQLite数据库
 * 2. 处理数据库版本升级
 * 3. 提供地址缓存的CRUD操作
 * 4. 实现缓存清理机制
 * 
 * 数据库设计：
 * - 表名：address_cache
 * - 主要字段：latitude, longitude, address, language, created_time, access_time, access_count, expire_time
 * - 索引：经纬度组合索引，经纬度+语言组合索引，语言索引，过期时间索引，访问时间索引
 */
public class AddressCacheDatabaseHelper extends SQLiteOpenHelper {
    
    private static final String TAG = "AddressCacheDBHelper";
    
    // 数据库配置
    private static final String DATABASE_NAME = "address_cache.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs with the
     * stored version, and lowering it makes it call onDowngrade, which drops the table.
     */
    private static final int DATABASE_VERSION = 2; // 版本2：添加语言字段支持
    
    // 表名和字段名定义
    private static final String TABLE_ADDRESS_CACHE = "address_cache";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_LATITUDE = "latitude";
    private static final String COLUMN_LONGITUDE = "longitude";
    private static final String COLUMN_ADDRESS = "address";
    /**
     * Missing or null language codes are written and queried as "zh" throughout, so rows saved
     * without a language and rows saved with "zh" are the same cache entries.
     */
    private static final String COLUMN_LANGUAGE = "language"; // 语言字段
    private static final String COLUMN_CREATED_TIME = "created_time";
    /**
     * access_time is rewritten on every cache hit and is the sort key both for choosing among
     * nearby matches and for deciding which rows cleanOldestCache evicts.
     */
    private static final String COLUMN_ACCESS_TIME = "access_time";
    private static final String COLUMN_ACCESS_COUNT = "access_count";
    /**
     * Absolute epoch milliseconds; a row counts as live while expire_time is greater than the
     * current time, and cleanExpiredCache removes rows once it is less than or equal.
     */
    private static final String COLUMN_EXPIRE_TIME = "expire_time";
    
    // 单例实例
    private static AddressCacheDatabaseHelper instance;

    // 创建表的SQL语句（包含语言字段）
    private static final String CREATE_TABLE_ADDRESS_CACHE =
        "CREATE TABLE " + TABLE_ADDRESS_CACHE + " (" +
        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
        COLUMN_LATITUDE + " REAL NOT NULL, " +
        COLUMN_LONGITUDE + " REAL NOT NULL, " +
        COLUMN_ADDRESS + " TEXT NOT NULL, " +
        COLUMN_LANGUAGE + " TEXT NOT NULL DEFAULT 'zh', " +  // 语言字段
        COLUMN_CREATED_TIME + " INTEGER NOT NULL, " +
        COLUMN_ACCESS_TIME + " INTEGER NOT NULL, " +
        COLUMN_ACCESS_COUNT + " INTEGER DEFAULT 0, " +
        COLUMN_EXPIRE_TIME + " INTEGER NOT NULL, " +
        "UNIQUE(" + COLUMN_LATITUDE + ", " + COLUMN_LONGITUDE + ", " + COLUMN_LANGUAGE + ")" +
        ")";
    
    // 创建索引的SQL语句
    private static final String CREATE_INDEX_LAT_LON =
        "CREATE INDEX idx_lat_lon ON " + TABLE_ADDRESS_CACHE +
        " (" + COLUMN_LATITUDE + ", " + COLUMN_LONGITUDE + ")";

    /**
     * Same column order as the table's UNIQUE key and as getAddress's filter, so a lookup can
     * narrow by latitude range through this index.
     */
    private static final String CREATE_INDEX_LAT_LON_LANG =
        "CREATE INDEX idx_lat_lon_lang ON " + TABLE_ADDRESS_CACHE +
        " (" + COLUMN_LATITUDE + ", " + COLUMN_LONGITUDE + ", " + COLUMN_LANGUAGE + ")";

    private static final String CREATE_INDEX_LANGUAGE =
        "CREATE INDEX idx_language ON " + TABLE_ADDRESS_CACHE + " (" + COLUMN_LANGUAGE + ")";

    /**
     * Serves the expire_time comparisons in getAddress, cleanExpiredCache and the expired count in
     * getCacheStatistics.
     */
    private static final String CREATE_INDEX_EXPIRE_TIME =
        "CREATE INDEX idx_expire_time ON " + TABLE_ADDRESS_CACHE + " (" + COLUMN_EXPIRE_TIME + ")";

    /**
     * Serves the ORDER BY access_time used by getAddress, getAllCacheEntries and the eviction
     * subquery in cleanOldestCache.
     */
    private static final String CREATE_INDEX_ACCESS_TIME =
        "CREATE INDEX idx_access_time ON " + TABLE_ADDRESS_CACHE + " (" + COLUMN_ACCESS_TIME + ")";
    
    // 版本常量
    private static final int VERSION_1 = 1;
    private static final int VERSION_2 = 2;
    
    /**
     * 获取数据库助手实例（单例模式）
     */
    public static synchronized AddressCacheDatabaseHelper getInstance() {
        // Built on first use from the context returned by MelviDorApplication.getContext; the
        // method lock means two threads calling this at the same time still end up sharing one
        // helper and therefore one database handle.
        if (instance == null) {
            instance = new AddressCacheDatabaseHelper(MelviDorApplication.getContext());
        }
        return instance;
    }
    
    /**
     * 私有构造函数，防止外部实例化
     */
    private AddressCacheDatabaseHelper(Context context) {
        // The null factory selects the default cursor factory; the file is not opened here but on
        // the first getReadableDatabase or getWritableDatabase call, which is when onCreate or
        // onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file has no schema yet; it builds the table with its
        // UNIQUE(latitude, longitude, language) key and all five named indexes.
        Log.i(TAG, "创建地址缓存数据库表...");
        
        // 创建主表
        db.execSQL(CREATE_TABLE_ADDRESS_CACHE);
        
        // 创建索引
        db.execSQL(CREATE_INDEX_LAT_LON);
        db.execSQL(CREATE_INDEX_LAT_LON_LANG); // 语言复合索引
        db.execSQL(CREATE_INDEX_LANGUAGE);     // 语言索引
        db.execSQL(CREATE_INDEX_EXPIRE_TIME);
        db.execSQL(CREATE_INDEX_ACCESS_TIME);
        
        Log.i(TAG, "地址缓存数据库表创建完成");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "升级地址缓存数据库从版本 " + oldVersion + " 到 " + newVersion);
        
        // 渐进式升级逻辑
        try {
            // Steps are cumulative checks rather than else-if branches, so a database at version 1
            // skips the first step and runs only the version-2 step, and each later step can
            // assume the earlier ones ran.
            if (oldVersion < 1) {
                // 版本0到版本1的升级逻辑（如果需要）
                upgradeToVersion1(db);
            }
            
            if (oldVersion < 2) {
                // 升级到版本2：添加语言字段
                upgradeToVersion2(db);
            }
            
            Log.i(TAG, "数据库升级完成");
        } catch (Exception e) {
            // Any exception from a step, including the one rethrown by upgradeToVersion2, lands
            // here, so a failed migration ends with the table dropped and rebuilt empty instead of
            // half altered.
            Log.e(TAG, "数据库升级失败: " + e.getMessage());
            // 升级失败时重建数据库
            recreateDatabase(db);
        }
    }
    
    /**
     * 升级到版本1的逻辑（目前仅记录日志）
     */
    private void upgradeToVersion1(SQLiteDatabase db) {
        Log.i(TAG, "升级到版本1...");
    }
    
    /**
     * 升级到版本2的逻辑：添加语言字段支持
     */
    private void upgradeToVersion2(SQLiteDatabase db) {
        Log.i(TAG, "升级到版本2，添加语言字段...");

        // SQLite accepts ADD COLUMN with NOT NULL only because a non-null default is supplied;
        // existing rows then read back 'zh' for the new column.
        try {
            // 添加语言字段
            db.execSQL("ALTER TABLE " + TABLE_ADDRESS_CACHE +
                      " ADD COLUMN " + COLUMN_LANGUAGE + " TEXT NOT NULL DEFAULT 'zh'");
            Log.i(TAG, "已添加语言字段");

            // 更新所有现有数据的语言字段为默认值
            db.execSQL("UPDATE " + TABLE_ADDRESS_CACHE +
                      " SET " + COLUMN_LANGUAGE + " = 'zh' WHERE " + COLUMN_LANGUAGE + " IS NULL");
            Log.i(TAG, "已更新现有数据的语言字段");

            // 删除旧的唯一约束（如果存在）
            try {
                // IF EXISTS turns this into a no-op when no index of that name exists, and the
                // surrounding catch keeps a failure here from aborting the upgrade.
                db.execSQL("DROP INDEX IF EXISTS idx_lat_lon_unique");
                Log.i(TAG, "已删除旧的唯一约束");
            } catch (Exception dropE) {
                Log.d(TAG, "删除旧约束时出现异常（可能不存在）: " + dropE.getMessage());
            }

            // 创建新的复合索引
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_lat_lon_lang ON " + TABLE_ADDRESS_CACHE +
                      " (" + COLUMN_LATITUDE + ", " + COLUMN_LONGITUDE + ", " + COLUMN_LANGUAGE + ")");
            // IF NOT EXISTS lets this step run without error if the index is already present.
            Log.i(TAG, "已创建新的复合索引");

            // 创建语言索引
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_language ON " + TABLE_ADDRESS_CACHE +
                      " (" + COLUMN_LANGUAGE + ")");
            Log.i(TAG, "已创建语言索引");

            Log.i(TAG, "版本2升级完成");
        } catch (Exception e) {
            Log.e(TAG, "升级到版本2失败: " + e.getMessage());
            // Rethrowing instead of swallowing is what lets onUpgrade fall back to
            // recreateDatabase.
            throw e; // 重新抛出异常，让上层处理
        }
    }
    
    /**
     * 重新创建数据库（升级失败或降级时使用）
     */
    private void recreateDatabase(SQLiteDatabase db) {
        Log.w(TAG, "重新创建数据库...");
        
        try {
            // 删除旧表
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADDRESS_CACHE);
            
            // 重新创建表和索引
            db.execSQL(CREATE_TABLE_ADDRESS_CACHE);
            // Errors here are only logged, so if the rebuild fails the method returns normally and
            // the caller cannot tell.
            db.execSQL(CREATE_INDEX_LAT_LON);
            db.execSQL(CREATE_INDEX_EXPIRE_TIME);
            db.execSQL(CREATE_INDEX_ACCESS_TIME);
            
            Log.i(TAG, "数据库重新创建完成");
        } catch (Exception e) {
            Log.e(TAG, "重新创建数据库失败: " + e.getMessage());
        }
    }
    
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No downgrade migration is attempted: the cached rows are discarded and the table
        // rebuilt, which is acceptable because every row can be fetched again.
        Log.w(TAG, "降级地址缓存数据库从版本 " + oldVersion + " 到 " + newVersion);
        
        // 重新创建数据库
        recreateDatabase(db);
    }
    
    /**
     * 保存地址到缓存（默认语言 zh）
     * 
     * @param latitude 纬度
     * @param longitude 经度
     * @param address 地址信息
     * @return true表示保存成功
     */
    public boolean saveAddress(double latitude, double longitude, String address) {
        // Delegates with "zh", so this overload reads and writes the same rows as the
        // four-argument form called with "zh".
        return saveAddress(latitude, longitude, address, "zh");
    }

    /**
     * 保存地址到缓存（支持语言）
     *
     * @param latitude 纬度
     * @param longitude 经度
     * @param address 地址信息
     * @param language 语言代码（如 "zh", "en", "hi"）
     * @return true表示保存成功
     */
    public synchronized boolean saveAddress(double latitude, double longitude, String address, String language) {
        SQLiteDatabase db = null;
        
        try {
            // Opening for write may itself trigger onCreate or onUpgrade on the first call, and
            // any failure there is caught below and reported as false.
            db = getWritableDatabase();
            
            // 计算过期时间
            long currentTime = System.currentTimeMillis();
            // The constant is added to a millisecond timestamp, so it is treated as milliseconds;
            // for example a value of 86400000 would make a row saved at time T findable until just
            // before T plus 24 hours.
            long expireTime = currentTime + Config.ADDRESS_CACHE_EXPIRE_TIME;
            
            ContentValues values = new ContentValues();
            values.put(COLUMN_LATITUDE, latitude);
            values.put(COLUMN_LONGITUDE, longitude);
            values.put(COLUMN_ADDRESS, address);
            // access_count starts at 0 and access_time equals created_time, so a just-saved row
            // ranks as the most recently accessed one until another row is hit.
            values.put(COLUMN_LANGUAGE, language != null ? language : "zh"); // 保存语言信息
            values.put(COLUMN_CREATED_TIME, currentTime);
            values.put(COLUMN_ACCESS_TIME, currentTime);
            values.put(COLUMN_ACCESS_COUNT, 0);
            values.put(COLUMN_EXPIRE_TIME, expireTime);
            
            // 使用REPLACE策略，如果经纬度和语言已存在则覆盖
            long result = db.insertWithOnConflict(
                TABLE_ADDRESS_CACHE, 
                null, 
                values, 
                SQLiteDatabase.CONFLICT_REPLACE
            );
            
            // insertWithOnConflict returns the new row id or -1; with CONFLICT_REPLACE a row with
            // the same latitude, longitude and language is deleted and a new one inserted, so its
            // id changes and its access count resets to 0.
            if (result != -1) {
                Log.d(TAG, "地址已保存到缓存: " + address + 
                      " (" + latitude + ", " + longitude + ")");
                return true;
            } else {
                Log.e(TAG, "保存地址到缓存失败");
                return false;
            }
            
        } catch (Exception e) {
            Log.e(TAG, "保存地址到缓存异常: " + e.getMessage());
            return false;
        } finally {
            // Every public method ends by closing the database it opened, so the next call opens
            // it again through the helper.
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * 从缓存中获取地址（默认语言 zh）
     * 
     * @param latitude 纬度
     * @param longitude 经度
     * @return 缓存的地址，如果不存在或已过期则返回null
     */
    public String getAddress(double latitude, double longitude) {
        // Delegates with "zh" so callers without a language share the default-language rows.
        return getAddress(latitude, longitude, "zh");
    }

    /**
     * 从缓存中获取地址（支持语言）
     *
     * @param latitude 纬度
     * @param longitude 经度
     * @param language 语言代码（如 "zh", "en", "hi"）
     * @return 缓存的地址，如果不存在或已过期则返回null
     */
    public synchronized String getAddress(double latitude, double longitude, String language) {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            // The query below does not require an exact coordinate match: any unexpired row of the
            // requested language inside a square of plus or minus the configured precision around
            // the point qualifies.
            db = getReadableDatabase();

            // 计算坐标范围（考虑精度容差）
            double precision = Config.ADDRESS_CACHE_PRECISION;
            // For example, with a precision of 0.001 a lookup at latitude 30.5 and longitude 120.2
            // accepts rows with latitude from 30.499 to 30.501 and longitude from 120.199 to
            // 120.201, bounds included because SQL BETWEEN is inclusive.
            double minLat = latitude - precision;
            double maxLat = latitude + precision;
            double minLon = longitude - precision;
            double maxLon = longitude + precision;
            
            // 查询条件：坐标范围内、指定语言、未过期
            String selection = COLUMN_LATITUDE + " BETWEEN ? AND ? AND " +
                             COLUMN_LONGITUDE + " BETWEEN ? AND ? AND " +
                             COLUMN_LANGUAGE + " = ? AND " +
                             COLUMN_EXPIRE_TIME + " > ?";

            // Numbers are bound as strings; because the compared columns have REAL or INTEGER
            // affinity, SQLite converts these arguments to numbers before comparing, so the ranges
            // and the expiry cutoff compare numerically.
            String[] selectionArgs = {
                String.valueOf(minLat), String.valueOf(maxLat),
                String.valueOf(minLon), String.valueOf(maxLon),
                language != null ? language : "zh",
                String.valueOf(System.currentTimeMillis())
            };
            
            // 按访问时间降序排列，获取最近访问的记录
            String orderBy = COLUMN_ACCESS_TIME + " DESC";
            
            // Several saved points can fall inside the same box, so the most recently accessed one
            // wins and LIMIT 1 returns at most that single row.
            cursor = db.query(
                TABLE_ADDRESS_CACHE,
                new String[]{COLUMN_ID, COLUMN_ADDRESS, COLUMN_ACCESS_TIME, COLUMN_ACCESS_COUNT},
                selection,
                selectionArgs,
                null, null, orderBy, "1" // 只取第一条记录
            );
            
            // An empty cursor means no live row in the box for that language, which is reported as
            // null just like an exception.
            if (cursor.moveToFirst()) {
                // Columns are looked up by name among the four requested in the projection, so the
                // projection must keep listing every column read here.
                String address = cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                int accessCount = cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_COUNT));
                
                // 更新访问信息
                updateAccessInfo(id, accessCount + 1);
                
                Log.d(TAG, "从缓存获取地址成功: " + address);
                return address;
            } else {
                Log.d(TAG, "缓存中未找到匹配的地址");
                return null;
            }
            
        } catch (Exception e) {
            Log.e(TAG, "从缓存获取地址异常: " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * 更新访问信息
     * 
     * @param id 记录ID
     * @param accessCount 访问次数
     */
    private synchronized void updateAccessInfo(long id, int accessCount) {
        SQLiteDatabase db = null;
        
        // Writes the current time and the count passed in by getAddress; because getAddress passes
        // the old count plus one, a row read with count 4 is stored with count 5 and moves to the
        // front of later box searches.
        try {
            db = getWritableDatabase();
            
            ContentValues values = new ContentValues();
            values.put(COLUMN_ACCESS_TIME, System.currentTimeMillis());
            values.put(COLUMN_ACCESS_COUNT, accessCount);
            
            // The update targets the row id read by getAddress; if that row was replaced in
            // between, its id no longer exists and the update changes nothing, which is not
            // reported.
            db.update(
                TABLE_ADDRESS_CACHE,
                values,
                COLUMN_ID + " = ?",
                new String[]{String.valueOf(id)}
            );
            
        } catch (Exception e) {
            Log.e(TAG, "更新访问信息异常: " + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * 删除指定位置的缓存地址（默认语言 zh）
     *
     * @param latitude 纬度
     * @param longitude 经度
     * @return true表示删除成功
     */
    public boolean removeAddress(double latitude, double longitude) {
        return removeAddress(latitude, longitude, "zh");
    }

    /**
     * 删除指定位置的缓存地址（支持语言）
     *
     * @param latitude 纬度
     * @param longitude 经度
     * @param language 语言代码（如 "zh", "en", "hi"）
     * @return true表示删除成功
     */
    public synchronized boolean removeAddress(double latitude, double longitude, String language) {
        SQLiteDatabase db = null;
        
        try {
            db = getWritableDatabase();
            
            // Unlike getAddress, deletion uses exact equality on the stored coordinates with no
            // tolerance box, so a point that getAddress would match only approximately is not
            // removed here.
            int deletedRows = db.delete(
                TABLE_ADDRESS_CACHE,
                COLUMN_LATITUDE + " = ? AND " + COLUMN_LONGITUDE + " = ? AND " + COLUMN_LANGUAGE + " = ?",
                new String[]{String.valueOf(latitude), String.valueOf(longitude), language != null ? language : "zh"}
            );
            
            // Zero deleted rows means no row had exactly these coordinates and language, reported
            // as false, the same result as an exception.
            if (deletedRows > 0) {
                Log.d(TAG, "已删除缓存地址: (" + latitude + ", " + longitude + ")");
                return true;
            }
            
            Log.d(TAG, "未找到要删除的缓存地址");
            return false;
            
        } catch (Exception e) {
            Log.e(TAG, "删除缓存地址异常: " + e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * 清理过期的缓存条目
     * 
     * @return 删除的条目数量
     */
    public synchronized int cleanExpiredCache() {
        SQLiteDatabase db = null;
        
        try {
            db = getWritableDatabase();
            
            // Uses less than or equal, the complement of getAddress's greater-than test, so every
            // row that lookups can no longer return is eligible for removal here.
            int deletedCount = db.delete(
                TABLE_ADDRESS_CACHE,
                COLUMN_EXPIRE_TIME + " <= ?",
                new String[]{String.valueOf(System.currentTimeMillis())}
            );
            
            Log.i(TAG, "清理过期缓存完成，删除了 " + deletedCount + " 个条目");
            return deletedCount;
            
        } catch (Exception e) {
            Log.e(TAG, "清理过期缓存异常: " + e.getMessage());
            return 0;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * 清理最旧的缓存条目
     * 
     * @param keepCount 保留的条目数量
     * @return 删除的条目数量
     */
    public synchronized int cleanOldestCache(int keepCount) {
        SQLiteDatabase db = null;
        
        try {
            // 先获取当前总条目数（getCacheCount 会关闭共享的数据库连接，因此在打开连接前调用）
            int currentCount = getCacheCount();
            
            db = getWritableDatabase();
            
            // Nothing is deleted when the cache is at or below the limit; for instance 80 rows
            // with keepCount 100 returns 0.
            if (currentCount <= keepCount) {
                Log.d(TAG, "当前缓存条目数 (" + currentCount + ") 未超过限制 (" + keepCount + ")");
                return 0;
            }
            
            // 删除最旧的条目
            int deleteCount = currentCount - keepCount;
            // The subquery picks the deleteCount ids with the smallest access_time, so rows that
            // were never hit after saving and were saved earliest go first; for example 120 rows
            // with keepCount 100 gives deleteCount 20 and removes the 20 least recently accessed
            // rows.
            String sql = "DELETE FROM " + TABLE_ADDRESS_CACHE + 
                        " WHERE " + COLUMN_ID + " IN (" +
                        "SELECT " + COLUMN_ID + " FROM " + TABLE_ADDRESS_CACHE + 
                        " ORDER BY " + COLUMN_ACCESS_TIME + " ASC" +
                        " LIMIT " + deleteCount +
                        ")";
            
            // execSQL reports no row count, so the value returned below is the computed difference
            // rather than a count read back from SQLite.
            db.execSQL(sql);
            
            Log.i(TAG, "清理最旧缓存完成，删除了 " + deleteCount + " 个条目");
            return deleteCount;
            
        } catch (Exception e) {
            Log.e(TAG, "清理最旧缓存异常: " + e.getMessage());
            return 0;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * 清空所有缓存
     * 
     * @return 删除的条目数量
     */
    public synchronized int clearAllCache() {
        SQLiteDatabase db = null;
        
        try {
            db = getWritableDatabase();
            
            int deletedCount = db.delete(TABLE_ADDRESS_CACHE, null, null);
            
            Log.i(TAG, "清空所有缓存完成，删除了 " + deletedCount + " 个条目");
            return deletedCount;
            
        } catch (Exception e) {
            Log.e(TAG, "清空所有缓存异常: " + e.getMessage());
            return 0;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * 获取缓存条目总数
     * 
     * @return 缓存条目总数
     */
    public synchronized int getCacheCount() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        
        try {
            db = getReadableDatabase();
            // An aggregate without GROUP BY always yields exactly one row, so moveToFirst succeeds
            // even on an empty table and the count is 0.
            String sql = "SELECT COUNT(*) FROM " + TABLE_ADDRESS_CACHE;
            cursor = db.rawQuery(sql, null);
            
            // The zero fallbacks mean a failed count and an empty cache look the same to callers
            // such as cleanOldestCache.
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            
            return 0;
            
        } catch (Exception e) {
            Log.e(TAG, "获取缓存条目数异常: " + e.getMessage());
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * 获取缓存统计信息
     * 
     * @return 包含缓存统计信息的CacheStatistics对象
     */
    public synchronized CacheStatistics getCacheStatistics() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        
        try {
            // 获取总条目数（getCacheCount 会关闭共享的数据库连接，因此在打开连接前调用）
            int totalCount = getCacheCount();
            
            db = getReadableDatabase();
            
            // 获取过期条目数
            String expiredSql = "SELECT COUNT(*) FROM " + TABLE_ADDRESS_CACHE + 
                               " WHERE " + COLUMN_EXPIRE_TIME + " <= ?";
            // Uses the same less-than-or-equal cutoff as cleanExpiredCache, so this count equals
            // what a cleanup would delete at this instant.
            cursor = db.rawQuery(expiredSql, new String[]{String.valueOf(System.currentTimeMillis())});
            int expiredCount = 0;
            if (cursor.moveToFirst()) {
                expiredCount = cursor.getInt(0);
            }
            cursor.close();
            
            // 获取平均访问次数
            String avgAccessSql = "SELECT AVG(" + COLUMN_ACCESS_COUNT + ") FROM " + TABLE_ADDRESS_CACHE;
            // Aggregates return one row even when the table is empty, so these queries always
            // reach the read below; the three values come from separate queries and can reflect
            // slightly different moments.
            cursor = db.rawQuery(avgAccessSql, null);
            double avgAccessCount = 0;
            if (cursor.moveToFirst()) {
                avgAccessCount = cursor.getDouble(0);
            }
            cursor.close();
            
            // 获取最大访问次数
            String maxAccessSql = "SELECT MAX(" + COLUMN_ACCESS_COUNT + ") FROM " + TABLE_ADDRESS_CACHE;
            cursor = db.rawQuery(maxAccessSql, null);
            int maxAccessCount = 0;
            if (cursor.moveToFirst()) {
                maxAccessCount = cursor.getInt(0);
            }
            cursor.close();
            
            // totalCount was taken before this method opened its own handle, so if rows changed in
            // between it may not agree exactly with the expired count.
            return new CacheStatistics(totalCount, expiredCount, avgAccessCount, maxAccessCount);
            
        } catch (Exception e) {
            Log.e(TAG, "获取缓存统计信息异常: " + e.getMessage());
            // On failure every figure is zero, which makes a broken database indistinguishable
            // from an empty one in the returned statistics.
            return new CacheStatistics(0, 0, 0, 0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * 获取所有缓存条目
     * 
     * @return 所有缓存条目列表
     */
    public synchronized List<AddressCacheEntry> getAllCacheEntries() {
        List<AddressCacheEntry> entries = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        
        try {
            db = getReadableDatabase();
            
            // A null projection returns every column, which is why each setter below can look its
            // column up by name.
            cursor = db.query(
                TABLE_ADDRESS_CACHE,
                null, // 所有列
                null, null, null, null,
                COLUMN_ACCESS_TIME + " DESC"
            );
            
            // Rows arrive newest access first; each is copied into a new entry object so nothing
            // returned depends on the cursor after it is closed.
            while (cursor.moveToNext()) {
                AddressCacheEntry entry = new AddressCacheEntry();
                entry.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                entry.setLatitude(cursor.getDouble(cursor.getColumnIndex(COLUMN_LATITUDE)));
                entry.setLongitude(cursor.getDouble(cursor.getColumnIndex(COLUMN_LONGITUDE)));
                entry.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS)));
                entry.setLanguage(cursor.getString(cursor.getColumnIndex(COLUMN_LANGUAGE)));
                entry.setCreatedTime(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATED_TIME)));
                entry.setAccessTime(cursor.getLong(cursor.getColumnIndex(COLUMN_ACCESS_TIME)));
                entry.setAccessCount(cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_COUNT)));
                entry.setExpireTime(cursor.getLong(cursor.getColumnIndex(COLUMN_EXPIRE_TIME)));
                
                entries.add(entry);
            }
            
        } catch (Exception e) {
            Log.e(TAG, "获取所有缓存条目异常: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        
        // If an exception interrupts the loop, the entries already copied are still returned, so a
        // partial list and a complete one look the same.
        return entries;
    }
    
    /**
     * 获取数据库信息
     * 
     * @return 包含数据库信息的Map
     */
    public synchronized Map<String, Object> getDatabaseInfo() {
        Map<String, Object> info = new HashMap<>();
        
        try {
            // Reports schema facts rather than cache contents: the file name, version constant,
            // open and read-only flags, and column and index counts.
            SQLiteDatabase db = getReadableDatabase();
            
            info.put("databaseName", DATABASE_NAME);
            info.put("databaseVersion", DATABASE_VERSION);
            info.put("tableName", TABLE_ADDRESS_CACHE);
            info.put("isOpen", db.isOpen());
            info.put("isReadOnly", db.isReadOnly());
            
            // 获取表结构信息
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + TABLE_ADDRESS_CACHE + ")", null);
            // table_info yields one row per column, so the row count is the column count, nine for
            // a table built by onCreate.
            int columnCount = cursor.getCount();
            cursor.close();
            
            info.put("columnCount", columnCount);
            
            // 获取索引信息
            cursor = db.rawQuery("PRAGMA index_list(" + TABLE_ADDRESS_CACHE + ")", null);
            // index_list also lists the index SQLite creates automatically for the UNIQUE
            // constraint, so this count is one more than the named indexes present.
            int indexCount = cursor.getCount();
            cursor.close();
            
            info.put("indexCount", indexCount);
            
            db.close();
            
        } catch (Exception e) {
            Log.e(TAG, "获取数据库信息失败: " + e.getMessage());
            info.put("error", e.getMessage());
        }
        
        return info;
    }
    
    /**
     * 优化数据库（压缩数据库文件）
     */
    public synchronized void optimizeDatabase() {
        SQLiteDatabase db = null;
        
        try {
            Log.i(TAG, "开始优化数据库...");
            
            // VACUUM rewrites the whole database file to reclaim space freed by deletions and
            // cannot run inside an open transaction; ANALYZE then refreshes the statistics the
            // query planner uses to choose among the indexes.
            db = getWritableDatabase();
            
            // 执行VACUUM命令来压缩数据库
            db.execSQL("VACUUM");
            
            // 执行ANALYZE命令来更新统计信息
            db.execSQL("ANALYZE");
            
            Log.i(TAG, "数据库优化完成");
            
        } catch (Exception e) {
            Log.e(TAG, "优化数据库失败: " + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * 检查数据库完整性
     * 
     * @return true表示数据库完整
     */
    public synchronized boolean checkDatabaseIntegrity() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        
        try {
            Log.i(TAG, "开始检查数据库完整性...");
            
            db = getReadableDatabase();
            
            // 执行完整性检查
            cursor = db.rawQuery("PRAGMA integrity_check", null);
            
            // integrity_check returns the single row "ok" when no problem is found and otherwise
            // rows describing problems; only the first row is inspected.
            if (cursor.moveToFirst()) {
                String result = cursor.getString(0);
                // Any first row other than "ok" in any letter case counts as a failed check, as do
                // an empty result and an exception.
                boolean isIntegrous = "ok".equalsIgnoreCase(result);
                
                Log.i(TAG, "数据库完整性检查结果: " + result);
                return isIntegrous;
            }
            
            return false;
            
        } catch (Exception e) {
            Log.e(TAG, "检查数据库完整性失败: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * 备份数据库（目前仅记录日志）
     * 
     * @return true表示备份成功
     */
    public boolean backupDatabase() {
        try {
            Log.i(TAG, "开始备份数据库...");
            
            Log.i(TAG, "数据库备份完成");
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "备份数据库失败: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * 恢复数据库（目前仅记录日志）
     * 
     * @return true表示恢复成功
     */
    public boolean restoreDatabase() {
        try {
            Log.i(TAG, "开始恢复数据库...");
            
            Log.i(TAG, "数据库恢复完成");
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "恢复数据库失败: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * 获取数据库大小（字节）
     * 
     * @return 数据库大小，目前总是返回-1
     */
    public long getDatabaseSize() {
        return -1;
    }
    
    /**
     * 缓存统计信息类
     */
    public static class CacheStatistics {
        /**
         * A snapshot taken at the moment getCacheStatistics ran; nothing here is updated later.
         */
        private int totalCount;           // 总条目数
        private int expiredCount;         // 过期条目数
        private double avgAccessCount;    // 平均访问次数
        private int maxAccessCount;       // 最大访问次数
        
        public CacheStatistics(int totalCount, int expiredCount, double avgAccessCount, int maxAccessCount) {
            this.totalCount = totalCount;
            this.expiredCount = expiredCount;
            this.avgAccessCount = avgAccessCount;
            this.maxAccessCount = maxAccessCount;
        }
        
        public int getTotalCount() { return totalCount; }
        public int getExpiredCount() { return expiredCount; }
        public double getAvgAccessCount() { return avgAccessCount; }
        public int getMaxAccessCount() { return maxAccessCount; }
        /**
         * Live rows are the rest; for example 40 rows with 10 expired gives 30.
         */
        public int getValidCount() { return totalCount - expiredCount; }
        /**
         * Returned as a percentage, not a fraction: 10 expired out of 40 gives 25.0, and an empty
         * cache gives 0 instead of dividing by zero.
         */
        public double getExpiredRate() { 
            return totalCount > 0 ? (double) expiredCount / totalCount * 100 : 0; 
        }
    }
    
    /**
     * 地址缓存条目类
     */
    public static class AddressCacheEntry {
        private long id;
        private double latitude;
        private double longitude;
        private String address;
        private String language;          // 语言字段
        private long createdTime;
        private long accessTime;
        private int accessCount;
        private long expireTime;
        
        public AddressCacheEntry() {}
        
        /**
         * The id is not a parameter, so an entry built this way keeps id 0 until setId is called.
         */
        public AddressCacheEntry(double latitude, double longitude, String address,
                               String language, long createdTime, long accessTime, int accessCount, long expireTime) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.address = address;
            this.language = language;
            this.createdTime = createdTime;
            this.accessTime = accessTime;
            this.accessCount = accessCount;
            this.expireTime = expireTime;
        }
        
        // Getters and Setters
        public long getId() { return id; }
        public void setId(long id) { this.id = id; }
        
        public double getLatitude() { return latitude; }
        public void setLatitude(double latitude) { this.latitude = latitude; }
        
        public double getLongitude() { return longitude; }
        public void setLongitude(double longitude) { this.longitude = longitude; }
        
        public String getAddress() { return address; }
        public void setAddress(String address) { this.address = address; }

        public String getLanguage() { return language; }
        public void setLanguage(String language) { this.language = language; }

        public long getCreatedTime() { return createdTime; }
        public void setCreatedTime(long createdTime) { this.createdTime = createdTime; }
        
        public long getAccessTime() { return accessTime; }
        public void setAccessTime(long accessTime) { this.accessTime = accessTime; }
        
        public int getAccessCount() { return accessCount; }
        public void setAccessCount(int accessCount) { this.accessCount = accessCount; }
        
        public long getExpireTime() { return expireTime; }
        public void setExpireTime(long expireTime) { this.expireTime = expireTime; }

        /**
         * 检查条目是否已过期
         */
        public boolean isExpired() {
            // Uses a strict comparison, so an entry is still unexpired at the exact millisecond
            // equal to expireTime, while the SQL in this class already treats that row as expired.
            return System.currentTimeMillis() > expireTime;
        }

        /**
         * 检查坐标是否匹配（考虑精度容差）
         */
        public boolean isCoordinatesMatch(double lat, double lon, double precision) {
            // A strict box test on each axis; the SQL lookup in getAddress uses inclusive BETWEEN
            // bounds, so a point lying exactly on the box edge is matched by the query but not by
            // this method.
            return Math.abs(this.latitude - lat) < precision &&
                   Math.abs(this.longitude - lon) < precision;
        }
    }
}
