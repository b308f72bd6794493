/*
 * Converts geofence points between doubles and a compact text form whose fractional part is
 * written in hex. parseIntOfLittlePoint decodes one coordinate string, and
 * parseHexStringOfLittlePoint encodes one double. encode applies the encoder to latitude and
 * longitude and joins the results with "*". Each half of an encoded string can be passed back to
 * the string constructor, which decodes it, though an odd last fractional digit is lost on the
 * way.
 */
package com.melvidor.gps365.model;

import com.blankj.utilcode.util.ConvertUtils;
import com.melvidor.gps365.util.NumberUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class SafeRangePointInfo implements Serializable {
    private double lat;
    private double lon;

    public SafeRangePointInfo(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public SafeRangePointInfo(String lat, String lon) {
        this.lat = parseIntOfLittlePoint(lat);
        this.lon = parseIntOfLittlePoint(lon);
    }

    /**
     * Treats the digits after the dot as hex, doubles them and left-pads the result to five
     * decimal digits. For example, "22.A" gives 10, then 20, then "00020", so the result is
     * 22.0002. A doubled value of six or more digits gets no padding. A fraction that is not valid
     * hex throws NumberFormatException.
     */
    public double parseIntOfLittlePoint(String value) {
        String[] vSplit = value.split("\\.");
        double result;
        if (vSplit.length > 1) {
            String s = vSplit[1];
            int intHex = Integer.parseInt(s, 16);
            // 转为10进制
            String val = String.valueOf((intHex * 2));
            int zeroCount = 5 - val.length();
            String zero = "";
            if (zeroCount > 0) {
                for (int i = 0; i < zeroCount; i++) {
                    zero += "0";
                }
            }
            val = zero + val;
            s = vSplit[0] + "." + val;
            result = Double.valueOf(s);
        } else {
            result = Double.valueOf(vSplit[0]);
        }
        return NumberUtils.keepPrecision(result, 5);
    }

    /**
     * Formats to five decimals with US symbols so the separator is always a dot, then halves the
     * fractional digits and writes the half in hex. Integer division drops an odd digit: 22.00021
     * gives 21, then 10, which decodes back as 22.0002.
     */
    public String parseHexStringOfLittlePoint(double val) {
        NumberFormat nf = new DecimalFormat("0.00000", DecimalFormatSymbols.getInstance(Locale.US));
        String format = nf.format(val);
        String[] vSplit = format.split("\\.");
        if (vSplit.length > 1) {
            String s = vSplit[1];
            int intVal = Integer.parseInt(s);
            int half = intVal / 2;
            String intHex = ConvertUtils.int2HexString(half);
            s = vSplit[0] + "." + intHex;
            return s;
        } else {
            return vSplit[0];
        }
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return NumberUtils.keepPrecision(lat, 5);
    }

    public double getLon() {
        return NumberUtils.keepPrecision(lon, 5);
    }

    /**
     * Produces "<lat>*<lon>", with each part encoded from the getter value rather than the raw
     * field.
     */
    public String encode() {
        return parseHexStringOfLittlePoint(getLat()) + "*" + parseHexStringOfLittlePoint(getLon());
    }

    private static double getKeepPrecision(double val) {
        return NumberUtils.keepPrecision(val, 6);
    }

    @Override
    public String toString() {
        return "SafeRangePointInfo{" +
                "lat=" + lat +
                ", lon=" + lon +
                '}';
    }
}
