/*
 * Reads a device's comma-separated location strings into DeviceInfo fields or ParsedTrackPoint
 * objects, and classifies route URLs and route response bodies. A location string of seven or more
 * items, with a valid coordinate at index 5 and 6, is read as the extended layout. One of five or
 * six items is read as the short layout, with latitude and longitude at index 1 and 2. The region
 * code comes from the last non-blank item and decides whether the device lies in a GCJ map region.
 * applyLocationField and parseTrackPoint try gd before gps, and parseTrackPoint falls back to the
 * legacy google and baidu JSON fields when neither gives a valid coordinate.
 */
package com.melvidor.gps365.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.melvidor.gps365.bean.DeviceInfo;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GpsFieldParser {

    /** 定位类型 5：融合定位，坐标按 WGS84 处理 */
    public static final int TYP_FUSION = 5;
    /**
     * Locate type 1, the other value that isWgs84LocateTyp accepts besides TYP_FUSION.
     */
    public static final int TYP_GPS = 1;

    /** 是否启用设备 gd 接口 */
    public static boolean isGdDeviceApiEnabled() {
        return Config.USE_GD_DEVICE_API;
    }

    /** 是否启用 gd 行程接口 */
    public static boolean isGdRouteApiEnabled() {
        return Config.USE_GD_ROUTE_API;
    }

    public static final String REGION_CN = "CN";
    public static final String REGION_HK = "HK";
    public static final String REGION_MO = "MO";

    /**
     * typ 1 / 5 视为 WGS84 坐标。
     */
    public static boolean isWgs84LocateTyp(int typ) {
        return typ == TYP_GPS || typ == TYP_FUSION;
    }

    /**
     * A null, blank or non-numeric typ gives false instead of throwing; surrounding whitespace is
     * trimmed, so " 5 " gives true.
     */
    public static boolean isWgs84LocateTyp(String typStr) {
        if (typStr == null) {
            return false;
        }
        try {
            return isWgs84LocateTyp(Integer.parseInt(typStr.trim()));
        } catch (Exception e) {
            return false;
        }
    }

    /** 是否为 GCJ-02 地图区域（CN / HK / MO） */
    public static boolean isGcjMapRegion(String regionCode) {
        return REGION_CN.equals(regionCode)
                || REGION_HK.equals(regionCode)
                || REGION_MO.equals(regionCode);
    }

    /**
     * Also false when no region resolves, because the equality checks against the region constants
     * fail for null.
     */
    public static boolean isGcjMapRegion(DeviceInfo deviceInfo) {
        return deviceInfo != null && isGcjMapRegion(resolveRegionCode(deviceInfo));
    }

    /**
     * 区域：优先 gd 末尾，其次 gps，最后 loc 兜底。
     * TW 可被解析出来，但不属于 GCJ 区域。
     */
    @Nullable
    public static String resolveRegionCode(@Nullable DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return null;
        }
        // The lookup order is gd, then gps, then loc; the first source that yields a code wins.
        String region = parseRegionFromField(deviceInfo.gd);
        if (!TextUtils.isEmpty(region)) {
            return region;
        }
        region = parseRegionFromField(deviceInfo.gps);
        if (!TextUtils.isEmpty(region)) {
            return region;
        }
        // The loc fallback skips the "XX" placeholder but is not checked against the known codes,
        // so a loc of " us " returns "US".
        if (!TextUtils.isEmpty(deviceInfo.loc) && !"XX".equals(deviceInfo.loc)) {
            return deviceInfo.loc.trim().toUpperCase();
        }
        return null;
    }

    @Nullable
    public static String parseRegionFromGps(@Nullable String gps) {
        return parseRegionFromField(gps);
    }

    /**
     * 取最后一个非空的逗号分隔项作为地区码（CN、HK、MO、TW），否则返回 null。
     */
    @Nullable
    public static String parseRegionFromField(@Nullable String field) {
        if (TextUtils.isEmpty(field)) {
            return null;
        }
        // The scan runs from the end, and only the first non-blank item decides: "...,HK" or
        // "...,hk, ," gives "HK", while "...,HK,x" gives null because "x" is reached first.
        String[] parts = field.split(",");
        for (int i = parts.length - 1; i >= 0; i--) {
            String token = parts[i] == null ? "" : parts[i].trim();
            if (token.isEmpty()) {
                continue;
            }
            String upper = token.toUpperCase();
            if (isGcjMapRegion(upper) || "TW".equals(upper)) {
                return upper;
            }
            return null;
        }
        return null;
    }

    public static boolean isExtendedGpsFormat(@Nullable String[] parts) {
        // Index 5 and 6 must parse as in-range numbers that are not both zero; a non-numeric value
        // there gives false.
        return parts != null && parts.length >= 7 && isValidLatLon(parts[5], parts[6]);
    }

    /**
     * 设备位置：优先 gd，空则 gps。
     */
    public static void applyLocationField(@Nullable DeviceInfo deviceInfo, @Nullable JSONObject json) {
        if (deviceInfo == null || json == null) {
            return;
        }
        // optString yields "" when the key is missing; the literal text "null" is also treated as
        // absent.
        String gd = json.optString("gd", "");
        if (!TextUtils.isEmpty(gd) && !"null".equalsIgnoreCase(gd)) {
            // gd is copied into gps as well, so a later applyGpsField call parses the same string;
            // useGdCoords records which source was used.
            deviceInfo.gd = gd;
            deviceInfo.gps = gd;
            deviceInfo.useGdCoords = true;
            applyExtendedLocationField(gd, deviceInfo);
            return;
        }
        // Cleared so that a gd value and flag from an earlier update do not survive an update
        // without gd.
        deviceInfo.gd = null;
        deviceInfo.useGdCoords = false;
        // gps becomes null when the key is absent, and applyGpsField then returns without changes.
        deviceInfo.gps = json.has("gps") ? json.optString("gps", null) : null;
        applyGpsField(deviceInfo);
    }

    /**
     * 解析扩展格式位置字段：
     * time, ?, icon, speed, degree, lat, lon, ?, tag, ...
     */
    private static void applyExtendedLocationField(String raw, DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(raw)) {
            return;
        }
        // Java's split drops trailing empty items, and a string made only of commas gives an empty
        // array; the try below absorbs the out-of-bounds access for that case.
        String[] a = raw.split(",");
        try {
            deviceInfo.time = a[0].trim();
        } catch (Exception ignored) {
        }
        // The extended layout is time, ?, icon, speed, degree, lat, lon, ?, tag. Fields are
        // assigned in order, so a parse failure partway leaves the earlier fields updated and the
        // later ones unchanged. A seven-item string with an invalid coordinate matches neither
        // branch.
        if (isExtendedGpsFormat(a)) {
            try {
                deviceInfo.icon = parseIntSafe(a, 2);
                deviceInfo.speed = a[3].trim();
                deviceInfo.degree = Integer.parseInt(a[4].trim());
                deviceInfo.latitude = Double.parseDouble(a[5].trim());
                deviceInfo.longitude = Double.parseDouble(a[6].trim());
                if (a.length > 8) {
                    String tag = a[8].trim();
                    if (!tag.isEmpty() && !"null".equalsIgnoreCase(tag)) {
                        deviceInfo.tagName = tag;
                    }
                }
            } catch (Exception ignored) {
            }
        } else if (a.length >= 5 && a.length < 7) {
            // In the short layout, "t,22.5,114.1,30,90" gives speed "30", degree 90, latitude 22.5
            // and longitude 114.1; speed is set before the numbers are parsed, so it stays even if
            // they fail.
            try {
                deviceInfo.speed = a[3].trim();
                deviceInfo.degree = Integer.parseInt(a[4].trim());
                deviceInfo.latitude = Double.parseDouble(a[1].trim());
                deviceInfo.longitude = Double.parseDouble(a[2].trim());
            } catch (Exception ignored) {
            }
        }
        // The region is taken from the whole string for either layout; loc is only overwritten
        // when a known code is found.
        String region = parseRegionFromField(raw);
        if (!TextUtils.isEmpty(region)) {
            deviceInfo.loc = region;
        }
    }

    /**
     * Re-parses whatever is already stored in gps; applyLocationField reaches this path when gd is
     * absent.
     */
    public static void applyGpsField(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.gps)) {
            return;
        }
        applyExtendedLocationField(deviceInfo.gps, deviceInfo);
    }

    /**
     * 设备名：优先 name，其次 IMEI；均无则空串。
     */
    public static String normalizeDeviceName(@Nullable String name, @Nullable String imei) {
        // A blank name or the text "null" falls through to the IMEI; the name is returned trimmed,
        // the IMEI as given.
        if (name != null && !name.trim().isEmpty() && !"null".equalsIgnoreCase(name.trim())) {
            return name.trim();
        }
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        return "";
    }

    public static String normalizeDeviceName(JSONObject object) {
        if (object == null) {
            return "";
        }
        String imei = object.optString("imei", null);
        // name stays null when the key is absent, so the IMEI fallback applies.
        String name = object.has("name") ? object.optString("name", null) : null;
        return normalizeDeviceName(name, imei);
    }

    public static boolean isValidLatLng(double lat, double lng) {
        return isValidLatLon(String.valueOf(lat), String.valueOf(lng));
    }

    private static boolean isValidLatLon(String latStr, String lonStr) {
        try {
            double lat = Double.parseDouble(latStr.trim());
            double lon = Double.parseDouble(lonStr.trim());
            // The bounds are inclusive, and the pair (0,0) is rejected as having no fix: lat -90
            // with lon 180 passes, lat 91 fails. A null string throws inside the try and gives
            // false.
            return !(lat < -90) && !(lat > 90) && !(lon < -180) && !(lon > 180) && (lat != 0 || lon != 0);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * 行程点：优先 gd，其次 gps，两者都无有效坐标时按旧版 JSON 字段（google / baidu）解析。
     */
    public static ParsedTrackPoint parseTrackPoint(JSONObject json) {
        // With null JSON, an empty point comes back with zero coordinates and empty strings.
        ParsedTrackPoint p = new ParsedTrackPoint();
        if (json == null) {
            return p;
        }
        p.num = json.optString("num", "");
        if ("null".equalsIgnoreCase(p.num)) {
            p.num = "";
        }

        // gd is tried first and returned as soon as it gives a valid coordinate; fields it set
        // stay on p unless the gps attempt overwrites them.
        String gd = json.optString("gd", "");
        if (!TextUtils.isEmpty(gd) && !"null".equalsIgnoreCase(gd)) {
            p.useGdCoords = true;
            applyExtendedGpsToTrackPoint(gd, p);
            if (p.hasValidLatLng()) {
                return p;
            }
        }

        String gps = json.optString("gps", "");
        if (!TextUtils.isEmpty(gps) && !"null".equalsIgnoreCase(gps)) {
            p.useGdCoords = false;
            applyExtendedGpsToTrackPoint(gps, p);
            if (p.hasValidLatLng()) {
                return p;
            }
        }

        // Reached only when neither gd nor gps gave a valid coordinate; useGdCoords keeps the
        // value from the last attempt.
        applyLegacyJsonToTrackPoint(json, p);
        return p;
    }

    private static void applyExtendedGpsToTrackPoint(String gps, ParsedTrackPoint p) {
        String[] a = gps.split(",");
        // An empty array comes from a string made only of commas.
        if (a.length == 0) {
            return;
        }
        try {
            p.updatetimeGmt0 = a[0].trim();
        } catch (Exception ignored) {
        }

        // Here index 1 to 4 are parsed as integers, so a value such as "12.5" throws before lat
        // and lon are set. hasValidLatLng then fails, and parseTrackPoint moves to the next
        // source.
        if (isExtendedGpsFormat(a)) {
            try {
                p.sate = parseIntSafe(a, 1);
                p.source = parseIntSafe(a, 2);
                p.spd = parseIntSafe(a, 3);
                p.deg = parseIntSafe(a, 4);
                p.lat = Double.parseDouble(a[5].trim());
                p.lon = Double.parseDouble(a[6].trim());
                if (a.length > 7) {
                    p.alt = parseIntSafe(a, 7);
                }
                if (a.length > 8) {
                    String tag = a[8].trim();
                    if (!tag.isEmpty() && !"null".equalsIgnoreCase(tag)) {
                        p.tagName = tag;
                    }
                }
            } catch (Exception ignored) {
            }
            // The region is only read in the extended branch, so a short-layout point keeps region
            // null.
            p.region = parseRegionFromField(gps);
        } else if (a.length >= 5 && a.length < 7) {
            try {
                // Short layout: "t,22.5,114.1,30,90" gives lat 22.5, lon 114.1, spd 30 and deg 90.
                p.lat = Double.parseDouble(a[1].trim());
                p.lon = Double.parseDouble(a[2].trim());
                p.spd = parseIntSafe(a, 3);
                p.deg = parseIntSafe(a, 4);
            } catch (Exception ignored) {
            }
        }
    }

    private static void applyLegacyJsonToTrackPoint(JSONObject json, ParsedTrackPoint p) {
        try {
            // updatetime replaces the time only when present and not "null".
            String t = json.optString("updatetime", "");
            if (!TextUtils.isEmpty(t) && !"null".equalsIgnoreCase(t)) {
                p.updatetimeGmt0 = t;
            }
        } catch (Exception ignored) {
        }
        String google = json.optString("google", "");
        // google is preferred, and baidu is read only when google lacks a comma. A google value
        // with a comma that fails to parse leaves lat and lon as they were and skips baidu. Both
        // fields hold latitude first.
        if (!TextUtils.isEmpty(google) && google.contains(",") && !"null".equalsIgnoreCase(google)) {
            String[] parts = google.split(",");
            try {
                p.lat = Double.parseDouble(parts[0].trim());
                p.lon = Double.parseDouble(parts[1].trim());
            } catch (Exception ignored) {
            }
        } else {
            String baidu = json.optString("baidu", "");
            if (!TextUtils.isEmpty(baidu) && baidu.contains(",") && !"null".equalsIgnoreCase(baidu)) {
                String[] parts = baidu.split(",");
                try {
                    p.lat = Double.parseDouble(parts[0].trim());
                    p.lon = Double.parseDouble(parts[1].trim());
                } catch (Exception ignored) {
                }
            }
        }
        // These overwrite the values from the gd and gps attempts, defaulting to 0 when the keys
        // are missing.
        p.spd = json.optInt("spd", 0);
        p.deg = json.optInt("deg", 0);
        p.alt = json.optInt("alt", 0);
        p.sate = json.optInt("sate", 0);
        p.source = json.optInt("source", 0);
    }

    private static int parseIntSafe(String[] a, int index) {
        // A missing index, null or blank item gives 0; a non-numeric item throws
        // NumberFormatException to the caller's catch.
        if (index >= a.length || a[index] == null) {
            return 0;
        }
        String s = a[index].trim();
        if (s.isEmpty()) {
            return 0;
        }
        return Integer.parseInt(s);
    }

    public static boolean isRouteUrl(@Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Lowercasing with Locale.US keeps the matching independent of the device locale.
        // "x_route.php" is true, "x_routedate.php" is false because it contains "routedate".
        String lower = url.toLowerCase(Locale.US);
        return lower.contains("_route.php")
                || (lower.contains("_route") && !lower.contains("routedate"));
    }

    /**
     * 空行程响应：空串、JSON 空数组、长度为 18 的响应，或不含位置字段的 Err 文案。
     */
    public static boolean isRouteEmptyResponse(@Nullable String response) {
        // Null, blank and "[]" bodies are empty.
        if (response == null || response.trim().isEmpty()) {
            return true;
        }
        String trimmed = response.trim();
        if ("[]".equals(trimmed)) {
            return true;
        }
        // Any trimmed body of exactly 18 characters counts as empty, whatever it contains.
        if (trimmed.length() == 18) {
            return true;
        }
        // A body with none of the location markers counts as empty only if it contains "Err".
        if (!trimmed.contains("\"gps\"")
                && !trimmed.contains("\"gd\"")
                && !trimmed.contains("updatetime")
                && !trimmed.contains("\"source\"")) {
            if (trimmed.contains("Err")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将空行程响应归一为空数组，其余返回去除首尾空白后的内容。
     */
    public static String normalizeRouteBody(@Nullable String response) {
        if (isRouteEmptyResponse(response)) {
            return "[]";
        }
        return response == null ? "[]" : response.trim();
    }

    public static boolean hasRouteOnDate(@Nullable String response, @Nullable String searchDate) {
        if (TextUtils.isEmpty(response) || TextUtils.isEmpty(searchDate)) {
            return false;
        }
        try {
            // Returns true on the first element whose "d" string equals searchDate exactly. A
            // non-array body, or an element that is not an object, throws JSONException and gives
            // false.
            JSONArray arr = new JSONArray(response.trim());
            for (int i = 0; i < arr.length(); i++) {
                if (searchDate.equals(arr.getJSONObject(i).optString("d", ""))) {
                    return true;
                }
            }
        } catch (JSONException ignored) {
        }
        return false;
    }

    public static boolean isRouteResponse(@Nullable String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        // A body starting with "[" is accepted outright; otherwise any of the marker substrings is
        // enough, and "source" is matched without quotes.
        if (response.trim().startsWith("[")) {
            return true;
        }
        if (response.indexOf("\"gd\"") > -1) {
            return true;
        }
        if (response.indexOf("\"gps\"") > -1) {
            return true;
        }
        if (response.indexOf("source") > -1) {
            return true;
        }
        return response.indexOf("updatetime") > -1;
    }

    /**
     * 设备行或行程点解析结果（经纬度等）。
     */
    public static final class ParsedTrackPoint {
        /**
         * Zero latitude and longitude together mean no coordinate, as latLngCsv treats them.
         */
        public double lat;
        public double lon;
        public int spd;
        public int deg;
        public int alt;
        public int sate;
        public int source;
        /** 首项时间（GMT+0） */
        public String updatetimeGmt0 = "";
        public String tagName = "";
        public String num = "";
        /**
         * Set only from an extended-layout gd or gps string; stays null for short-layout or legacy
         * points.
         */
        public String region;
        /**
         * True when gd was the last source attempted in parseTrackPoint.
         */
        public boolean useGdCoords;

        public String latLngCsv() {
            // Returns "" for the (0,0) pair; lat 22.5 and lon 114.1 give "22.5,114.1".
            if (lat == 0 && lon == 0) {
                return "";
            }
            return lat + "," + lon;
        }

        public boolean hasValidLatLng() {
            // Requires a non-zero pair and both values within range.
            return !TextUtils.isEmpty(latLngCsv()) && isValidLatLon(String.valueOf(lat), String.valueOf(lon));
        }
    }

    private GpsFieldParser() {
    }
}
