package com.melvidor.gps365.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 服务器时间（UTC，"yyyy-MM-dd HH:mm:ss"）与本机时区时间互转。
 */
public class DateUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** UTC → 本机时区；无法解析时原样返回。 */
    public static String transform(String utcTime) {
        return convert(utcTime, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
    }

    /** 本机时区 → UTC；无法解析时原样返回。 */
    public static String zone2UTC(String localTime) {
        return convert(localTime, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
    }

    /** date 按 pattern 以 UTC 格式化。 */
    public static String getUTCDateInUrlFormat(String pattern, Date date) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    private static String convert(String time, TimeZone from, TimeZone to) {
        try {
            SimpleDateFormat in = new SimpleDateFormat(PATTERN, Locale.ENGLISH);
            in.setTimeZone(from);
            SimpleDateFormat out = new SimpleDateFormat(PATTERN, Locale.ENGLISH);
            out.setTimeZone(to);
            return out.format(in.parse(time));
        } catch (Exception e) {
            return time;
        }
    }
}
