package com.melvidor.gps365.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 健康页面的日期计算（本机时区，周一为一周第一天）。
 */
public class MyTimeUtils {

    /** 分钟 → 小时，一位小数，如 90 → "1.5"。 */
    public static String formatHourForMin(int minutes) {
        return String.format(Locale.ENGLISH, "%.1f", minutes / 60f);
    }

    public static Date getFutureDate(Date date, int days) {
        Calendar c = cal(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    public static Date getFutureNMonthDay(Date date, int months) {
        Calendar c = cal(date);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    /** 所在周周一 0 点。 */
    public static Date getCurWeekFirstDay(Date date) {
        Calendar c = cal(getStartOfOneDay(date));
        int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -offset);
        return c.getTime();
    }

    public static int getDaysOfMonth(Date date) {
        return cal(date).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** 所在月 1 日 0 点。 */
    public static Date getFirstDayOfMonth(Date date) {
        Calendar c = cal(getStartOfOneDay(date));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    public static Date getStartOfOneDay(Date date) {
        Calendar c = cal(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** 当天 23:59:59.999。 */
    public static Date getEndOfOneDay(Date date) {
        return new Date(getFutureDate(getStartOfOneDay(date), 1).getTime() - 1);
    }

    /** Null on either side gives false. */
    public static boolean isThesameDay(Date d1, Date d2) {
        return d1 != null && d2 != null && getStartOfOneDay(d1).equals(getStartOfOneDay(d2));
    }

    private static Calendar cal(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }
}
