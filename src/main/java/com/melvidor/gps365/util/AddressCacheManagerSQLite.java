/*
 * Static facade over the singleton AddressCacheDatabaseHelper that stores reverse-geocoded address
 * text keyed by latitude, longitude and a language code. Reads and writes first check
 * Config.ADDRESS_CACHE_ENABLED and MapUtil.isCoordinateLikeAddress, so text that merely echoes the
 * coordinates is neither stored nor returned. Each successful save is followed by a size check
 * that trims the table once Config.ADDRESS_CACHE_MAX_SIZE is reached, while expiry cleanup and
 * full clears are left to callers. getCacheStats builds a string-keyed statistics map from the
 * helper's CacheStatistics, and the detail and health methods copy that map and add their own
 * keys. Every public method catches its own exceptions and logs them, so failures show up only as
 * null, false, an "error" key or nothing.
 */
package com.melvidor.gps365.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * SQLite版本的地址缓存管理器
 */
public class AddressCacheManagerSQLite {
    private static final String TAG = "AddressCacheManagerSQLite";

    // 获取缓存的地址
    public static String getCachedAddress(double latitude, double longitude) {
        // Overloads without a locale fix the language key to "zh", so an entry saved under another
        // locale is invisible to them; the save and remove overloads use the same default.
        return getCachedAddress(latitude, longitude, "zh");
    }

    /**
     * 获取缓存的地址
     * @param latitude 纬度
     * @param longitude 经度
     * @param locale 语言
     * @return 地址文本，如果缓存中没有或为经纬度文本则返回null
     */
    public static String getCachedAddress(double latitude, double longitude, String locale) {
        try {
            // A disabled cache reports a miss without reading, so callers take their normal lookup
            // path.
            if (!Config.ADDRESS_CACHE_ENABLED) {
                Log.d(TAG, "地址缓存已禁用");
                return null;
            }

            AddressCacheDatabaseHelper cacheHelper = AddressCacheDatabaseHelper.getInstance();
            String cachedAddress = cacheHelper.getAddress(latitude, longitude, locale);
            
            // A stored value that looks like coordinate text is treated as a miss and returned as
            // null, but it is not deleted here.
            if (cachedAddress != null) {
                // 检查是否为坐标文本
                if (MapUtil.isCoordinateLikeAddress(cachedAddress, latitude, longitude)) {
                    Log.w(TAG, "跳过缓存中的经纬度文本: " + cachedAddress);
                    return null;
                }
                Log.d(TAG, "从SQLite缓存中获取地址成功: " + cachedAddress);
                return cachedAddress;
            } else {
                Log.d(TAG, "SQLite缓存中未找到匹配的地址");
                return null;
            }
            
        } catch (Exception e) {
            // Any failure, including one from getInstance, collapses into null, so callers cannot
            // tell an error from an ordinary miss.
            Log.e(TAG, "从SQLite缓存获取地址失败: " + e.getMessage());
            return null;
        }
    }

    // 保存地址到缓存
    public static void saveCachedAddress(double latitude, double longitude, String address) {
        saveCachedAddress(latitude, longitude, address, "zh");
    }

    /**
     * 保存地址到缓存
     * @param latitude 纬度
     * @param longitude 经度
     * @param address 地址文本
     * @param locale 语言
     */
    public static void saveCachedAddress(double latitude, double longitude, String address, String locale) {
        try {
            if (!Config.ADDRESS_CACHE_ENABLED) {
                Log.d(TAG, "地址缓存已禁用，跳过保存");
                return;
            }

            // Null, empty and whitespace-only text such as "  " is rejected before the database is
            // touched.
            if (address == null || address.trim().isEmpty()) {
                Log.w(TAG, "地址为空，不进行缓存");
                return;
            }

            // 检查是否为坐标文本
            if (MapUtil.isCoordinateLikeAddress(address, latitude, longitude)) {
                Log.w(TAG, "跳过缓存经纬度文本: " + address);
                return;
            }

            // Only text that passed both filters reaches the helper, which keeps out coordinate
            // echoes that getCachedAddress would discard anyway.
            AddressCacheDatabaseHelper cacheHelper = AddressCacheDatabaseHelper.getInstance();
            boolean success = cacheHelper.saveAddress(latitude, longitude, address, locale);
            
            // Trimming runs only after a successful save, since only then can the row count have
            // grown; a failed save skips the count query entirely.
            if (success) {
                Log.d(TAG, "地址已保存到SQLite缓存: " + address);
                
                // 检查缓存大小，如果超过限制则清理
                checkAndCleanCache();
            } else {
                Log.e(TAG, "保存地址到SQLite缓存失败");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "保存地址到SQLite缓存异常: " + e.getMessage());
        }
    }

    // 移除缓存条目
    public static void removeCachedAddress(double latitude, double longitude) {
        removeCachedAddress(latitude, longitude, "zh");
    }

    /**
     * 移除缓存条目
     * @param latitude 纬度
     * @param longitude 经度
     * @param locale 语言
     */
    public static void removeCachedAddress(double latitude, double longitude, String locale) {
        // Unlike get and save, removal ignores Config.ADDRESS_CACHE_ENABLED, so entries can still
        // be deleted while caching is switched off.
        try {
            AddressCacheDatabaseHelper cacheHelper = AddressCacheDatabaseHelper.getInstance();
            boolean success = cacheHelper.removeAddress(latitude, longitude, locale);
            
            // A false result is logged as "not found" at debug level rather than as an error.
            if (success) {
                Log.d(TAG, "已从SQLite缓存中移除地址，坐标: " + latitude + ", " + longitude);
            } else {
                Log.d(TAG, "SQLite缓存中未找到要移除的地址");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "从SQLite缓存中移除地址失败: " + e.getMessage());
        }
    }

    // 检查缓存大小，达到上限时清理最老的条目
    private static void checkAndCleanCache() {
        try {
            AddressCacheDatabaseHelper cacheHelper = AddressCacheDatabaseHelper.getInstance();
            int currentSize = cacheHelper.getCacheCount();
            
            Log.d(TAG, "当前SQLite缓存条目数: " + currentSize + "/" + Config.ADDRESS_CACHE_MAX_SIZE);
            
            // The check uses >=, so trimming starts as soon as the count reaches the limit; with a
            // limit of 1000, the save that makes the 1000th row triggers it.
            if (currentSize >= Config.ADDRESS_CACHE_MAX_SIZE) {
                Log.i(TAG, "SQLite缓存条目数超过限制，开始清理...");
                
                // 清理最老的条目
                int targetSize = Config.ADDRESS_CACHE_MAX_SIZE / 2;
                // Half the limit is handed to cleanOldestCache as the target, with integer
                // division: 1000 gives 500 and 1001 also gives 500; the returned count is only
                // logged.
                int cleanedCount = cacheHelper.cleanOldestCache(targetSize);
                Log.i(TAG, "SQLite缓存清理完成，清理了 " + cleanedCount + " 个条目");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "检查SQLite缓存大小失败: " + e.getMessage());
        }
    }

    // 清理过期的缓存条目
    public static void cleanExpiredCache() {
        try {
            Log.i(TAG, "开始清理SQLite过期缓存...");
            
            AddressCacheDatabaseHelper cacheHelper = AddressCacheDatabaseHelper.getInstance();
            // In this class, expired rows are removed only here and in advancedCleanExpiredCache;
            // saves trigger size-based trimming alone.
            int expiredCount = cacheHelper.cleanExpiredCache();
            
            Log.i(TAG, "SQLite过期缓存清理完成，清理了 " + expiredCount + " 个条目");
            
        } catch (Exception e) {
            Log.e(TAG, "清理SQLite过期缓存失败: " + e.getMessage());
        }
    }

    // 清空所有缓存
    public static void clearAllCache() {
        try {
            Log.i(TAG, "开始清空所有SQLite缓存...");
            
            AddressCacheDatabaseHelper cacheHelper = AddressCacheDatabaseHelper.getInstance();
            // The returned count is only logged, and a failure is reported only in the log.
            int clearedCount = cacheHelper.clearAllCache();
            
            Log.i(TAG, "清空所有SQLite缓存完成，删除了 " + clearedCount + " 个条目");
            
        } catch (Exception e) {
            Log.e(TAG, "清空所有SQLite缓存失败: " + e.getMessage());
        }
    }

    // 获取缓存统计信息
    public static Map<String, Object> getCacheStats() {
        // Keys are added one by one inside the try, so if the helper throws part way the caller
        // gets whatever keys were already added plus an "error" entry.
        Map<String, Object> stats = new HashMap<>();
        
        try {
            AddressCacheDatabaseHelper cacheHelper = AddressCacheDatabaseHelper.getInstance();
            AddressCacheDatabaseHelper.CacheStatistics dbStats = cacheHelper.getCacheStatistics();
            
            stats.put("cacheExpireTime", Config.ADDRESS_CACHE_EXPIRE_TIME);
            stats.put("maxCacheSize", Config.ADDRESS_CACHE_MAX_SIZE);
            stats.put("currentCacheCount", dbStats.getTotalCount());
            stats.put("validCacheCount", dbStats.getValidCount());
            stats.put("expiredCacheCount", dbStats.getExpiredCount());
            stats.put("cachePrecision", Config.ADDRESS_CACHE_PRECISION);
            stats.put("cacheEnabled", Config.ADDRESS_CACHE_ENABLED);
            stats.put("currentTime", System.currentTimeMillis());
            
            // 计算缓存使用率
            double usageRate = (double) dbStats.getTotalCount() / Config.ADDRESS_CACHE_MAX_SIZE * 100;
            // Usage is total divided by the limit times 100, e.g. 250 of 1000 gives "25.00%"; this
            // string uses the default locale's number formatting.
            stats.put("cacheUsageRate", String.format("%.2f%%", usageRate));
            
            // 计算过期率
            double expiredRate = dbStats.getExpiredRate();
            // Locale.US keeps a dot as the decimal separator, which getCacheHealth relies on when
            // it strips the % sign and parses this string back to a double.
            stats.put("expiredRate", String.format(Locale.US, "%.2f%%", expiredRate));
            
            // 缓存状态评估
            String status = "正常";
            // Checked from empty upward through the fullest band first: with a limit of 1000, 0
            // gives 空, 800 or more gives 已满, 500 to 799 gives 较满, and 1 to 499 stays 正常.
            if (dbStats.getTotalCount() == 0) {
                status = "空";
            } else if (dbStats.getTotalCount() >= Config.ADDRESS_CACHE_MAX_SIZE * 0.8) {
                status = "已满";
            } else if (dbStats.getTotalCount() >= Config.ADDRESS_CACHE_MAX_SIZE * 0.5) {
                status = "较满";
            }
            stats.put("cacheStatus", status);
            
            // 添加SQLite特有的统计信息
            stats.put("avgAccessCount", String.format("%.2f", dbStats.getAvgAccessCount()));
            stats.put("maxAccessCount", dbStats.getMaxAccessCount());
            
            // 缓存建议
            stats.put("suggestion", getCacheSuggestion(dbStats));
            
        } catch (Exception e) {
            Log.e(TAG, "获取SQLite缓存统计信息失败: " + e.getMessage());
            stats.put("error", e.getMessage());
        }
        
        return stats;
    }

    /**
     * 根据缓存统计信息生成建议
     */
    private static String getCacheSuggestion(AddressCacheDatabaseHelper.CacheStatistics stats) {
        // Emptiness is tested first and the expired rate second, so a cache that is both over 80%
        // full and over 50% expired gets the clean-expired advice.
        if (stats.getTotalCount() == 0) {
            return "缓存为空，可以开始使用";
        } else if (stats.getExpiredRate() > 50) {
            return "过期缓存较多，建议立即清理";
        } else if (stats.getTotalCount() >= Config.ADDRESS_CACHE_MAX_SIZE * 0.8) {
            return "缓存较满，建议清理旧条目";
        } else {
            return "缓存使用正常";
        }
    }

    // 检查缓存是否可用
    public static boolean isCacheAvailable() {
        try {
            AddressCacheDatabaseHelper cacheHelper = AddressCacheDatabaseHelper.getInstance();
            // Availability only means getInstance returned an object without throwing; no query is
            // run against the database.
            return cacheHelper != null;
        } catch (Exception e) {
            Log.e(TAG, "检查SQLite缓存可用性失败: " + e.getMessage());
            return false;
        }
    }

    // 获取缓存详细信息
    public static Map<String, Object> getDetailedCacheInfo() {
        Map<String, Object> info = new HashMap<>();
        
        try {
            // 基本统计信息
            info.putAll(getCacheStats());
            
            // 添加缓存类型标识
            info.put("cacheType", "SQLite");
            // These names are fixed strings here, not read from the helper.
            info.put("databaseName", "address_cache.db");
            info.put("tableName", "address_cache");
            
            // 最后清理时间记为当前时间
            info.put("lastCleanTime", System.currentTimeMillis());
            
            // 性能监控
            long startTime = System.currentTimeMillis();
            // responseTime therefore measures only the singleton lookup inside isCacheAvailable,
            // in milliseconds.
            boolean available = isCacheAvailable();
            long endTime = System.currentTimeMillis();
            info.put("cacheAvailable", available);
            info.put("responseTime", endTime - startTime);
            
        } catch (Exception e) {
            Log.e(TAG, "获取SQLite缓存详细信息失败: " + e.getMessage());
            info.put("error", e.getMessage());
        }
        
        return info;
    }

    // 高级缓存清理：先清理过期条目，缓存仍满时再清理最老的条目
    public static void advancedCleanExpiredCache() {
        try {
            Log.i(TAG, "开始SQLite高级缓存清理...");
            
            AddressCacheDatabaseHelper cacheHelper = AddressCacheDatabaseHelper.getInstance();
            
            // 先清理过期条目
            int expiredCount = cacheHelper.cleanExpiredCache();
            
            // 如果缓存仍然较大，清理一些旧条目
            int currentCount = cacheHelper.getCacheCount();
            // Unlike checkAndCleanCache, fullness is judged after expired rows are gone, and the
            // target is 70% of the limit truncated by the int cast: 1000 gives 700, 999 gives 699.
            if (currentCount >= Config.ADDRESS_CACHE_MAX_SIZE) {
                int targetSize = (int) (Config.ADDRESS_CACHE_MAX_SIZE * 0.7);
                int cleanedCount = cacheHelper.cleanOldestCache(targetSize);
                Log.i(TAG, "SQLite高级缓存清理完成，清理了 " + (expiredCount + cleanedCount) + " 个条目");
            } else {
                Log.i(TAG, "SQLite高级缓存清理完成，清理了 " + expiredCount + " 个过期条目");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "SQLite高级缓存清理失败: " + e.getMessage());
        }
    }

    // 获取缓存健康状态
    public static Map<String, Object> getCacheHealth() {
        Map<String, Object> health = new HashMap<>();
        
        try {
            // The casts below assume getCacheStats succeeded; if it returned only an "error" key,
            // unboxing a missing value throws and the catch reports a score of 0.
            Map<String, Object> stats = getCacheStats();
            
            // 健康评分
            int healthScore = 100;
            
            // 根据缓存状态扣分
            boolean cacheEnabled = (Boolean) stats.get("cacheEnabled");
            if (!cacheEnabled) {
                healthScore -= 50;
            }
            
            int currentCount = (Integer) stats.get("currentCacheCount");
            int maxSize = (Integer) stats.get("maxCacheSize");
            double expiredRate = Double.parseDouble(((String) stats.get("expiredRate")).replace("%", ""));
            String status = (String) stats.get("cacheStatus");
            
            if (expiredRate > 50) {
                healthScore -= 30;
            } else if (expiredRate > 20) {
                healthScore -= 20;
            } else if (expiredRate > 10) {
                healthScore -= 10;
            }
            
            // Only the first matching band applies, so a full cache loses 20 points, not 20 + 15 +
            // 5.
            if (currentCount >= maxSize) {
                healthScore -= 20;
            } else if (currentCount >= maxSize * 0.8) {
                healthScore -= 15;
            } else if (currentCount >= maxSize * 0.5) {
                healthScore -= 5;
            }
            
            // 健康等级
            String healthLevel;
            // Deductions add up across the checks: an enabled cache with 25% expired (-20) and 850
            // of 1000 entries (-15) scores 65, which is 一般.
            if (healthScore >= 90) {
                healthLevel = "优秀";
            } else if (healthScore >= 70) {
                healthLevel = "良好";
            } else if (healthScore >= 50) {
                healthLevel = "一般";
            } else {
                healthLevel = "需要关注";
            }
            
            // Stats are merged last, but none of their keys match the four health keys, so nothing
            // set here is overwritten.
            health.put("healthScore", healthScore);
            health.put("healthLevel", healthLevel);
            // 70 is the same line that separates 良好 from 一般 above, so the 65 example counts as not
            // healthy.
            health.put("isHealthy", healthScore >= 70);
            health.put("recommendations", getCacheRecommendations(healthScore, currentCount, maxSize, expiredRate));
            
            // 添加基本统计信息
            health.putAll(stats);
            
        } catch (Exception e) {
            Log.e(TAG, "获取SQLite缓存健康状态失败: " + e.getMessage());
            health.put("error", e.getMessage());
            // The error map still carries score, level and flag, so callers reading those keys get
            // 0, 错误 and false instead of null.
            health.put("healthScore", 0);
            health.put("healthLevel", "错误");
            health.put("isHealthy", false);
        }
        
        return health;
    }

    /**
     * 根据健康状态生成建议
     */
    private static String getCacheRecommendations(int healthScore, int currentCount, int maxSize, double expiredRate) {
        // Bands mirror getCacheHealth's levels; only the 50 to 69 band looks at the expired rate,
        // advising an expiry cleanup above 30%, so score 65 with 25% expired gets the old-entries
        // advice.
        if (healthScore >= 90) {
            return "SQLite缓存状态优秀，无需特殊操作";
        } else if (healthScore >= 70) {
            return "SQLite缓存状态良好，建议定期清理过期条目";
        } else if (healthScore >= 50) {
            if (expiredRate > 30) {
                return "SQLite缓存过期率较高，建议立即清理过期缓存";
            } else {
                return "SQLite缓存状态一般，建议清理旧条目";
            }
        } else {
            return "SQLite缓存状态需要关注，建议检查配置或全面清理";
        }
    }

    // 测试缓存功能
    public static void testCacheFunction() {
        try {
            Log.i(TAG, "开始测试SQLite缓存功能...");
            
            // 测试保存和获取
            double testLat = 39.9042;
            double testLng = 116.4074;
            String testAddress = "测试地址 - 北京天安门";
            
            // 保存地址
            saveCachedAddress(testLat, testLng, testAddress);
            Log.i(TAG, "1. 已保存测试地址到SQLite缓存");
            
            // 获取地址
            String cachedAddress = getCachedAddress(testLat, testLng);
            // The round trip uses the "zh" overloads; if caching is disabled the save is skipped
            // and the read returns null, so this step logs a mismatch, and the save may also
            // trigger a size trim like any other.
            if (testAddress.equals(cachedAddress)) {
                Log.i(TAG, "2. 从SQLite缓存获取地址成功: " + cachedAddress);
            } else {
                Log.e(TAG, "2. 从SQLite缓存获取地址失败，期望: " + testAddress + "，实际: " + cachedAddress);
            }
            
            // 显示缓存统计信息
            Map<String, Object> stats = getCacheStats();
            Log.i(TAG, "3. SQLite缓存统计信息: " + stats);
            
            // 清理测试数据
            removeCachedAddress(testLat, testLng);
            // Removal uses the same coordinates and "zh" key, so the test entry is deleted even
            // when the read-back failed.
            Log.i(TAG, "4. 已清理测试地址");
            
            Log.i(TAG, "SQLite缓存功能测试完成");
            
        } catch (Exception e) {
            Log.e(TAG, "SQLite缓存功能测试失败: " + e.getMessage());
        }
    }
}
