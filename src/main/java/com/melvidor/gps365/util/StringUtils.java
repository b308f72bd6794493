package com.melvidor.gps365.util;

/**
 * 项目内字符串工具（与 blankj StringUtils 不同）。
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Null-safe equals: two nulls are equal. */
    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** 报警记录的 msg（报警代码或文字），去掉首尾空白；null 为 ""。 */
    public static String AlertMsg(String msg) {
        return msg == null ? "" : msg.trim();
    }
}
