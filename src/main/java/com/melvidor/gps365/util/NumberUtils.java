package com.melvidor.gps365.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

    /** 四舍五入保留 scale 位小数。 */
    public static double keepPrecision(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** 非数字时返回 0。 */
    public static long stringToLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 低 8 位，低位在前：bits[i] = (value >> i) & 1。 */
    public static byte[] intToBinary(int value) {
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++) {
            bits[i] = (byte) ((value >> i) & 1);
        }
        return bits;
    }

    /** 两字节大端，如 {0x00, 0x1E} → 30。 */
    public static short bytesToShort(byte[] b) {
        return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
    }
}
