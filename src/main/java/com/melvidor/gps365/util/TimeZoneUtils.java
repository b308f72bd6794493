/*
 * Returns the default time zone's standard UTC offset in whole hours, ignoring daylight saving;
 * integer division turns +5:30 into 5.
 */
package com.melvidor.gps365.util;

import java.util.TimeZone;

public class TimeZoneUtils {
    /**
     * 获取当前系统时区（默认时区）相对于 UTC（协调世界时，零时区）的原始偏移量（单位：小时，不含夏令时）
     * @return 时区偏移量，例如东八区返回 +8，格林尼治时间返回 0，美国西部时间返回 -8
     */
    public static int getCurrentTimeZoneOffset() {
        // 获取默认时区
        return TimeZone.getDefault().getRawOffset() / 3600000;
    }

    private TimeZoneUtils() {
    }

}
