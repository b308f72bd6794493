/*
 * Static helpers for a device-tracking map client. They cover great-circle distances, date
 * differences, and conversions between WGS-84, GCJ-02 and Baidu coordinates. They also parse
 * "lat,lng" values out of server JSON with several fallbacks, pick map coordinates for alert
 * points, and build server request URLs. Converted coordinates mostly travel as "lat,lng" strings
 * cut short by DIG, and are read back by LatLngParseResult or by splitting on the comma. getzone
 * rewrites the shared Config fields VER, ZONE, LANG, CountryZipCode and TM on every call, and each
 * URL builder below calls it.
 */
package com.melvidor.gps365.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.Utils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.bean.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;

public class MapUtil {

	/** getlatlng 经纬度来源 */
	public static final String COORD_SOURCE_BAIDU = "baidu";
	public static final String COORD_SOURCE_GOOGLE = "google";
	/**
	 * Used only for results rebuilt from the device GPS field; "baidu" and "google" double as JSON
	 * keys in latLngResultFromField.
	 */
	public static final String COORD_SOURCE_GPS = "gps";

	/**
	 * "纬度,经度" 字符串的解析结果及其来源。
	 */
	public static class LatLngParseResult {
		/**
		 * Holds the sanitized input, so it is "" (never null) for null, blank or "null" text.
		 */
		public final String latLng;
		public final String sourceKey;
		public final double latitude;
		public final double longitude;

		private LatLngParseResult(String latLng, String sourceKey) {
			this.latLng = sanitizeLatLng(latLng);
			this.sourceKey = sourceKey;
			double lat = 0;
			double lng = 0;
			// The comma must come after the first character. "31.2,121.5" parses to 31.2 and
			// 121.5. If a parse fails, including "31.2," where split yields one element, the catch
			// keeps whatever was assigned so far (here latitude 31.2 and longitude 0), and isValid
			// then rejects it.
			if (!this.latLng.isEmpty() && this.latLng.indexOf(',') > 0) {
				try {
					String[] arr = this.latLng.split(",");
					lat = Double.parseDouble(arr[0]);
					lng = Double.parseDouble(arr[1]);
				} catch (Exception ignored) {
				}
			}
			this.latitude = lat;
			this.longitude = lng;
		}

		public boolean isValid() {
			// A zero coordinate counts as invalid, so "42.1,0" fails even though it is numeric.
			// Any parts after a second comma are ignored.
			return !latLng.isEmpty() && latLng.indexOf(',') > 0 && latitude != 0 && longitude != 0;
		}

		public boolean isFromBaidu() {
			return COORD_SOURCE_BAIDU.equals(sourceKey);
		}

		public boolean isFromGoogle() {
			return COORD_SOURCE_GOOGLE.equals(sourceKey);
		}
	}

	/**
	 * Radius in kilometres, so getDistance and getDist compute in km before any unit change.
	 */
	private static final double EARTH_RADIUS = 6378.137;

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * @param lat1
	 *            位置A的纬度
	 * @param lng1
	 *            位置A的经度
	 * @param lat2
	 *            位置B的纬度
	 * @param lng2
	 *            位置B的经度
	 * @return 两点间距离（千米）
	 */
	public static double getDistance(double lat1, double lng1, double lat2,
			double lng2) {
		// Haversine formula. For two points one degree of latitude apart on the same meridian, a =
		// 0.017453 rad and b = 0, so s = 2·asin(sin(0.0087266)) = 0.017453 rad, times 6378.137 ≈
		// 111.32 km.
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		return s;
	}
	
	
	/**
	 * 转换LatLng对象为另外一个坐标
	 */
	public  static LatLng convert(LatLng sourceLatLng, CoordinateConverter.CoordType coordType, Context context) {
		// 初始化转换工具类
		CoordinateConverter converter = new CoordinateConverter(context);
		// 待转换坐标类型
		converter.from(coordType);
		// sourceLatLng待转换坐标
		converter.coord(sourceLatLng);
		// 执行转换操作
		LatLng desLatLng = converter.convert();
		return desLatLng;
	}

	/**
	 *    验证地图应用是否安装
	 */
	public static boolean checkMapAppsIsExist(Context context, String packageName) {
		// Any exception, including NameNotFoundException for a missing package, leaves packageInfo
		// null and yields false.
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageInfo != null;
	}

	/**
	 *    两个日期相隔天数，任一为空时返回 999999
	 */
	public static int daysBetween(Date smdate, Date bdate) {
		// Long division truncates toward zero, so 23h59m gives 0 days. If bdate is before smdate
		// the count is negative. 999999 is only a marker for null input.
		if(smdate == null || bdate == null) return 999999;
		long between_days = (bdate.getTime() - smdate.getTime()) / (1000 * 60 * 60 * 24);
		return (int) between_days;
	}

	/**
	 * Same truncation and sign rules as daysBetween, in whole minutes, with the same 999999 marker
	 * for null.
	 */
	public static int minsBetween(Date smdate, Date bdate) {
		if(smdate == null || bdate == null) return 999999;
		long between_days = (bdate.getTime() - smdate.getTime()) / (1000 * 60);
		return (int) between_days;
	}
	
	/**
	 * Returns null when the text does not match the pattern, so callers must check for null. A new
	 * formatter is built on every call.
	 */
	public static Date getDateTime(String mt, String dtime){
		SimpleDateFormat dateFormat = new SimpleDateFormat(mt, Locale.ENGLISH);
		Date d = null;
		try {
			d = dateFormat.parse(dtime);
		} catch (Exception e) {
			e.printStackTrace();// 格式转换错误
		}
		return d;
	}

	/**
	 * Same haversine as getDistance, but the km value is rounded to 4 decimals before conversion
	 * to metres. For example, 1.23456789 km becomes 1.2346 km, which returns about 1234.6 m.
	 */
	public static double getDist(double lat1, double lng1, double lat2,
			double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		s = Math.round(s * 10000) / 10000.0;
		return s * 1000;
	}

	/**
	 * Ellipsoid parameters used by transform and GPS_GJ to turn the offset polynomials into
	 * degrees.
	 */
	static final double semiMajorAxis = 6378245;
	static final double eccentricitySquared = 0.00669342162296594323;
	static final double pi = Math.PI;

	// 纬度
	public static double transformlat(Double lng, Double lat) {
		// Callers pass arguments already shifted by −105 (lng) and −35 (lat). The result is an
		// unscaled offset that transform and GPS_GJ convert to degrees of latitude.
		double ret = -100.0 + 2.0 * lng + 3.0 * lat + 0.2 * lat * lat + 0.1
				* lng * lat + 0.2 * Math.sqrt(Math.abs(lng));
		ret += (20.0 * Math.sin(6.0 * lng * pi) + 20.0 * Math.sin(2.0 * lng
				* pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(lat * pi) + 40.0 * Math.sin(lat / 3.0 * pi)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(lat / 12.0 * pi) + 320 * Math.sin(lat * pi / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	// 经度
	public static double transformlng(Double lng, Double lat) {
		// The longitude counterpart of transformlat, with the same shifted inputs; its result is
		// scaled to degrees of longitude by the callers.
		double ret = 300.0 + lng + 2.0 * lat + 0.1 * lng * lng + 0.1 * lng
				* lat + 0.1 * Math.sqrt(Math.abs(lng));
		ret += (20.0 * Math.sin(6.0 * lng * pi) + 20.0 * Math.sin(2.0 * lng
				* pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(lng * pi) + 40.0 * Math.sin(lng / 3.0 * pi)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(lng / 12.0 * pi) + 300.0 * Math.sin(lng / 30.0 * pi)) * 2.0 / 3.0;
		return ret;
	}

	public static String DIG(String val, int lg) {
		// Truncates rather than rounds: DIG("31.2345678912", 9) gives "31.23456". A null val
		// becomes the text "null" through String.valueOf.
		String valstr = String.valueOf(val);
		if (valstr.length() > lg) {
			return valstr.substring(0, lg);
		} else {
			return valstr;
		}

	}

	// 获取系统当前时区
	public static String getCurrentTimeZone() {
		// getRawOffset ignores daylight saving, so the string reflects the zone's standard offset.
		TimeZone tz = TimeZone.getDefault();
		return createGmtOffsetString(true, true, tz.getRawOffset());
	}

	/**
	 * Return the GMT offset as a string with the format "GMT[+-]HH:MM"
	 *
	 * @param includeGmtPrefix
	 *            Whether to include the 'GMT' prefix in the output
	 * @param includeMinuteSeparator
	 *            Whether to include a separator between the hour and minute
	 *            digits
	 * @param offsetMillis
	 *            The offset to format, in milliseconds
	 * @return the string
	 */
	public static String createGmtOffsetString(boolean includeGmtPrefix,
			boolean includeMinuteSeparator, int offsetMillis) {
		// Example: −19800000 ms gives −330 minutes, so the sign is '-' and 330 is split into 05
		// and 30, producing "GMT-05:30".
		int offsetMinutes = offsetMillis / 60000;
		char sign = '+';
		if (offsetMinutes < 0) {
			sign = '-';
			offsetMinutes = -offsetMinutes;
		}
		// Capacity 9 fits the longest form, "GMT+HH:MM".
		StringBuilder builder = new StringBuilder(9);
		if (includeGmtPrefix) {
			builder.append("GMT");
		}
		builder.append(sign);
		appendNumber(builder, 2, offsetMinutes / 60);
		if (includeMinuteSeparator) {
			builder.append(':');
		}
		appendNumber(builder, 2, offsetMinutes % 60);
		return builder.toString();
	}

	private static void appendNumber(StringBuilder builder, int count, int value) {
		String string = Integer.toString(value);
		// Left-pads with zeros up to count digits; a value with more digits is appended in full.
		for (int i = 0; i < count - string.length(); i++) {
			builder.append('0');
		}
		builder.append(string);
	}

	public static String getTimeZone() {
		Date nowTime = new Date(System.currentTimeMillis());
		// Formats in the default locale and zone, giving Config.ZONE, a dash, then the local time
		// as yyyyMMdd-HHmmss.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
		String zonetime = sdf.format(nowTime);

		return Config.ZONE + "-" + zonetime;
	}

	public static String getzone(Context context) {

		// 获取版本号
		PackageManager pm = context.getPackageManager();
		try {
			// A lookup failure leaves Config.VER at its previous value.
			PackageInfo pinginfo = pm.getPackageInfo(context.getPackageName(),
					0);
			Config.VER = pinginfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String currenttime = getCurrentTimeZone();

		int zonetmp = 8;
		try {
			// currenttime always has the form "GMT+08:00", so substring(3,9) gives "+08:00". For
			// "+05:30", the "+0" branch reads "5", and minutes are dropped. For "-10:00", the "-1"
			// branch reads "10" and negates it to −10. The value 8 is kept only if no prefix
			// matches or parsing fails.
			String zoneString = currenttime.substring(3, 9);
			// 格式 +08:00
			if (zoneString.startsWith("+0")) {
				zonetmp = Integer.parseInt(zoneString.substring(2, 3));
			} else if (zoneString.startsWith("+1")) {
				zonetmp = Integer.parseInt(zoneString.substring(1, 3));
			} else if (zoneString.startsWith("-0")) {
				zonetmp = Integer.parseInt(zoneString.substring(2, 3));
				zonetmp = -zonetmp;
			} else if (zoneString.startsWith("-1")) {
				zonetmp = Integer.parseInt(zoneString.substring(1, 3));
				zonetmp = -zonetmp;
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		Config.CountryZipCode =  context.getResources()
				.getConfiguration().locale.getCountry();
		// ZONE is set here, before getTimeZone runs further down, so the zone parameter reflects
		// this call's offset.
		Config.ZONE = zonetmp;

		Config.LANG = IOUtils.lang(Locale.getDefault().toString());
		String mak = getAk();
		String mtm = getTM();
		// TM is replaced before being extended, so repeated calls do not pile parameters onto the
		// previous string.
		Config.TM = mtm;

		Config.TM += "&mtype=" + Config.mapType + "&ak=" + mak + "&hw=apk&ver="
				+ Config.VER + "&app=" + Config.TOKENAPP + "&lang="
				+ Config.LANG + "&zone=" + getTimeZone();
		return Config.TM;

	}

	static public String getAk() {

		// Seconds since the epoch minus a fixed constant, written in hex. nextInt(49) gives 0–48,
		// so two decimal digits from 50 to 98 follow the hex.
		Long ctm = System.currentTimeMillis() / 1000;
		ctm = ctm - 1658000000L;
		String ahex = Long.toHexString(ctm);
		Random random = new Random();
		int ca = 50 + random.nextInt(49);

		return ahex + ca;

	}

	static public String getTM() {

		// Produces "manufacturer-SDK model locale", where the locale loses "zh_" and the script
		// tags; for example "zh_TW_#Hant" becomes "TW". The map-type suffix is added after URL
		// encoding, so it stays unencoded.
		String tm = Build.MANUFACTURER + "-" + Build.VERSION.SDK_INT + " "
				+ Build.MODEL + " "
				+ Locale.getDefault().toString().replace("_#Hant", "")
						.replace("zh_", "")
						.replace("_#Hans", "");
		tm = NetUtil.toURLEncoded(tm);
		tm = tm + "_M" + Config.mapType;
		return tm;
	}

	/**
	 * 火星坐标（GCJ-02）近似转回 GPS 坐标（WGS-84）。
	 */
	public static String GJ_GPS(Double lat, double lng) {
		// Inverts the GCJ-02 offset approximately. The forward offset is evaluated at the GCJ
		// point itself and mirrored: wgs ≈ 2·gcj − transform(gcj). No outOfChina check is made
		// here.
		double dLat = transform(lat, lng)[0];
		double dLng = transform(lat, lng)[1];
		lat = 2 * lat - dLat;
		lng = 2 * lng - dLng;

		String latval = DIG(String.valueOf(lat), 9);
		String lngval = DIG(String.valueOf(lng), 10);

		return latval + "," + lngval;
	}

	/**
	 * The forward WGS-84 to GCJ-02 shift, applied without an outOfChina check and returned as
	 * {lat, lng}. GPS_GJ below repeats the same arithmetic but returns a truncated string.
	 */
	public static double[] transform(double lat, double lng) {
		double slat = 0;
		double slng = 0;

		double dLat = transformlat(lng - 105.0, lat - 35.0);
		double dLng = transformlng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * pi;
		double magic = Math.sin(radLat);
		// magic is 1 − e²·sin²φ. The latitude offset is divided by the meridian curvature term
		// a(1−e²)/magic^1.5, and the longitude offset by a/√magic·cosφ; the factor 180/π turns
		// radians into degrees.
		magic = 1 - eccentricitySquared * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0)
				/ ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
		dLng = (dLng * 180.0)
				/ (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
		slng = lng + dLng;
		slat = lat + dLat;
		double[] gj = { slat, slng };
		return gj;

	}

	public static String AM_BD(double lat, double lng) {
		double x = lng, y = lat;
		// Converts a GCJ-02 point to the Baidu system. It works in polar form with small sine and
		// cosine perturbations, then shifts by 0.0065/0.006 minus 0.00008 on each axis.
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
		double bd_lng = z * Math.cos(theta) + 0.0065 - 0.00008;
		double bd_lat = z * Math.sin(theta) + 0.006 - 0.00008;

		// Rounds to 6 decimals; DIG then caps the string at 9 characters for latitude and 10 for
		// longitude.
		bd_lat = Math.round(bd_lat * 1000000);
		bd_lat /= 1000000;
		bd_lng = Math.round(bd_lng * 1000000);
		bd_lng /= 1000000;
		return DIG(String.valueOf(bd_lat), 9) + "," + DIG(String.valueOf(bd_lng), 10);

	}

	public static String BD_GG(double lat, double lng) {
		// Removes the Baidu shift first, then undoes the polar perturbations, giving the GCJ-02
		// point used by Google and AMap maps. No 0.00008 term appears in this direction.
		double x = lng - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);
		double gg_lng = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);

		gg_lng = Math.round(gg_lng * 1000000);
		gg_lng /= 1000000;
		gg_lat = Math.round(gg_lat * 1000000);
		gg_lat /= 1000000;

		return DIG(String.valueOf(gg_lat), 9) + "," + DIG(String.valueOf(gg_lng), 10);

	}

	public static String GPS_GJ(Double lat, Double lon) {

		// Points outside China pass through unshifted, only truncated by DIG.
		if (outOfChina(lat, lon)) {
			return DIG(String.valueOf(lat), 9) + "," + DIG(String.valueOf(lon), 10);
		}

		double dlat = transformlat(lon - 105.0, lat - 35.0);
		double dlon = transformlng(lon - 105.0, lat - 35.0);
		double radlat = lat / 180.0 * pi;
		double magic = Math.sin(radlat);

		magic = 1 - eccentricitySquared * magic * magic;
		double sqrtmagic = Math.sqrt(magic);
		dlat = (dlat * 180.0)
				/ ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtmagic) * pi);
		dlon = (dlon * 180.0)
				/ (semiMajorAxis / sqrtmagic * Math.cos(radlat) * pi);
		double mglat = dlat + lat;
		double mglon = dlon + lon;

		return DIG(String.valueOf(mglat), 9) + "," + DIG(String.valueOf(mglon), 10);
	}

	public static String getDatePoor(Date endDate, Date nowDate) {

		// day, hour and min take the sign of diff and are made positive afterwards, so order of
		// the dates does not matter.
		long diff = endDate.getTime() - nowDate.getTime();
		long day = diff / (1000 * 60 * 60 * 24);
		long hour = (diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long min = ((diff % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60))
				/ (1000 * 60);

		day = Math.abs(day);
		hour = Math.abs(hour);
		min = Math.abs(min);
		// Under one hour, the text is minutes only, and an empty string is returned for 3 minutes
		// or less. Under one day, it is hours and minutes; under five days, days and hours;
		// otherwise days alone. Example: 2 days 3 h 10 min yields "2" + days + "3" + hrs.
		if (hour == 0 && day == 0) {
			if (min > 3) {
				return min + UIUtils.getString(R.string.mins);
			} else {
				return "";
			}

		} else {
			if (day < 1) {
				return hour + UIUtils.getString(R.string.hrs) + min + UIUtils.getString(R.string.mins);
			} else if (day < 5) {
				return day + UIUtils.getString(R.string.days) + hour + UIUtils.getString(R.string.hrs);
			}
		}

		return day + UIUtils.getString(R.string.days);

	}

	public static long getDatediff(Date endDate, Date nowDate) {
		long diff = endDate.getTime() - nowDate.getTime();

		// Returns only the minutes within the current hour, unsigned: a gap of 1 h 25 min gives
		// 25, not 85.
		long min = ((diff % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60);
		min = Math.abs(min);
		return min;

	}

	public static long getminPoor(Date endDate, Date nowDate) {

		long mi = endDate.getTime() - nowDate.getTime();
		// Total signed minutes, truncated toward zero.
		long min = mi / (1000 * 60);

		return min;

	}

	public static boolean outOfChina(double lat, double lng) {
		// Simply the negation of MapUtils.inChina, checked on a Google Maps LatLng.
		if(MapUtils.inChina(new com.google.android.gms.maps.model.LatLng(lat, lng))) {
			return false;
		}else {
			return true;
		}

	}

	/**
	 * 判断是否为Google Map地址
	 * @param address
	 * @return
	 */
	public static boolean isGoogleMapsApiUrl(String address) {
		// Matches either host anywhere in the string, so a host name appearing in a query string
		// also counts.
		if(address == null || address.isEmpty()) {
			return false;
		}
		if(address.contains("geo.mapproxy.example")) {
			return true;
		}
		if(address.contains("maps.googleapis.com")) {
			return true;
		}
		return false;

	}

	public static String getAmpAddressUrl(double lat, double lon) {
		// The IMEI parity picks the key: odd uses key1 and even uses key2, which spreads
		// reverse-geocode requests across both. The location parameter is ordered lon,lat.
		String key = com.blankj.utilcode.util.StringUtils.getString(R.string.amap_query_address_key1);
		long lastDigitNumber= NumberUtils.stringToLong(MelviDorApplication.currentDevice.imei) % 2;
			if(lastDigitNumber == 0) {
				key = com.blankj.utilcode.util.StringUtils.getString(R.string.amap_query_address_key2);
			}

		String url = "https://restapi.amap.com/v3/geocode/regeo?output=xml&location="+lon+","+lat+"&key=" + key;
		return url;

	}

	public static LatLng baiduConvertAmapCoordType(double lat, double lon) {
		LatLng latlngbaidu = new LatLng(lat, lon);
		// Converts a Baidu point to AMap coordinates, using the application context from
		// Utils.getApp().
		return convert(latlngbaidu, CoordinateConverter.CoordType.BAIDU, Utils.getApp());
	}

	/**
	 * 解析 getlatlng JSON，优先使用 src 指定来源，无效时自动降级。
	 */
	public static String latLngFromGetlatlngJson(JSONObject json, int src) {
		LatLngParseResult r = latLngResultFromGetlatlngJson(json, src);
		// Returns "" rather than an invalid string when no source yields a usable pair.
		return r.isValid() ? r.latLng : "";
	}

	/**
	 * 先按 getlatlng 来源取经纬度；无效时依次尝试 gg/bd 字段（src=2 先 gg，否则先 bd），最后用 GPS 字段。
	 */
	public static String latLngFromDeviceListJson(JSONObject o, int src) {
		// latLngFromGetlatlngJson has already tried the "google" and "baidu" keys and the GPS
		// field. Only after that fails are the "gg" and "bd" keys tried.
		String v = latLngFromGetlatlngJson(o, src);
		if (isValidLatLng(v)) {
			return v;
		}
		if (src == 2) {
			v = latLngResultFromField(o, "gg").latLng;
			if (isValidLatLng(v)) {
				return v;
			}
			v = latLngResultFromField(o, "bd").latLng;
			if (isValidLatLng(v)) {
				return v;
			}
		} else {
			v = latLngResultFromField(o, "bd").latLng;
			if (isValidLatLng(v)) {
				return v;
			}
			v = latLngResultFromField(o, "gg").latLng;
			if (isValidLatLng(v)) {
				return v;
			}
		}
		// As a last resort, GpsFieldParser fills a scratch DeviceInfo. The result is concatenated
		// from doubles without DIG truncation.
		DeviceInfo d = new DeviceInfo();
		GpsFieldParser.applyLocationField(d, o);
		if (d.latitude != 0 && d.longitude != 0) {
			return d.latitude + "," + d.longitude;
		}
		return "";
	}

	/**
	 * 按 srcKey 指定的坐标系取一份 location（2 为 google，否则 baidu）；失败时尝试另一来源，最后用 GPS 字段。
	 */
	public static LatLngParseResult latLngResultFromGetlatlngJson(JSONObject obj, int srcKey) {
		// srcKey 2 tries "google" first; every other value tries "baidu" first. sourceKey records
		// which key succeeded, so isFromBaidu and isFromGoogle tell callers which coordinate
		// system the string is in.
		LatLngParseResult r = (srcKey == 2)
				? latLngResultFromField(obj, COORD_SOURCE_GOOGLE)
				: latLngResultFromField(obj, COORD_SOURCE_BAIDU);
		if (!r.isValid()) {
			r = (srcKey == 2)
					? latLngResultFromField(obj, COORD_SOURCE_BAIDU)
					: latLngResultFromField(obj, COORD_SOURCE_GOOGLE);
		}
		// GPS parsing needs the object itself, so it is skipped for null. If every attempt fails,
		// the second field's result is returned, and callers must check isValid.
		if (!r.isValid() && obj != null) {
			DeviceInfo info = new DeviceInfo();
			GpsFieldParser.applyLocationField(info, obj);
			if (info.latitude != 0 && info.longitude != 0) {
				return new LatLngParseResult(info.latitude + "," + info.longitude, COORD_SOURCE_GPS);
			}
		}
		return r;
	}

	public static boolean isValidLatLng(String latLng) {
		// The source key is irrelevant to validity: the text must be non-empty, have a comma after
		// the first character, and hold two non-zero numbers.
		return new LatLngParseResult(latLng, "").isValid();
	}

	/**
	 * 警报坐标：按来源（alertSelectedUrl）与定位类型转为高德坐标。
	 */
	public static LatLng amapLatLngFromAlert(double lat, double lon,
			String alertSelectedUrl, String locateTyp, Context context) {
		return amapLatLngFromAlert(lat, lon, alertSelectedUrl, locateTyp, context, null);
	}

	public static LatLng amapLatLngFromAlert(double lat, double lon,
			String alertSelectedUrl, String locateTyp, Context context, DeviceInfo gpsInfo) {
		LatLng gps = new LatLng(lat, lon);
		LatLng gd;
		// The branch order is fixed. The device flag wins and marks coordinates already in the
		// AMap system. Next, the baidu source is converted from BAIDU, then a WGS-84 locate type
		// from GPS; anything else is used as is.
		if (gpsInfo != null && gpsInfo.useGdCoords) {
			gd = gps;
		} else if (MapUtil.COORD_SOURCE_BAIDU.equals(alertSelectedUrl)) {
			gd = MapUtil.convert(gps, CoordinateConverter.CoordType.BAIDU, context);
		} else if (GpsFieldParser.isWgs84LocateTyp(locateTyp)) {
			gd = MapUtil.convert(gps, CoordinateConverter.CoordType.GPS, context);
		} else {
			gd = gps;
		}
		return gd;
	}

	public static com.google.android.gms.maps.model.LatLng googleLatLngFromAlert(
			double lat, double lon, String alertSelectedUrl) {
		// Delegates with locateTyp and gpsInfo set to null.
		return googleLatLngFromAlert(lat, lon, alertSelectedUrl, null, null);
	}

	public static com.google.android.gms.maps.model.LatLng googleLatLngFromAlert(
			double lat, double lon, String alertSelectedUrl, DeviceInfo gpsInfo) {
		return googleLatLngFromAlert(lat, lon, alertSelectedUrl, null, gpsInfo);
	}

	/** 警报坐标转为 Google 地图坐标；baidu 来源转回，WGS-84 定位在中国大陆内加偏 */
	public static com.google.android.gms.maps.model.LatLng googleLatLngFromAlert(
			double lat, double lon, String alertSelectedUrl, String locateTyp, DeviceInfo gpsInfo) {
		// The device flag is checked first, then the baidu source, then WGS-84 inside mainland
		// China. Otherwise the input is returned unchanged.
		if (gpsInfo != null && gpsInfo.useGdCoords) {
			return MapConvert.googleMapLatLngFromDevice(gpsInfo, lat, lon);
		}
		if (MapUtil.COORD_SOURCE_BAIDU.equals(alertSelectedUrl)) {
			// BD_GG returns a truncated "lat,lng" string, which is parsed back into doubles here.
			String[] a = BD_GG(lat, lon).split(",");
			return new com.google.android.gms.maps.model.LatLng(
					Double.parseDouble(a[0]), Double.parseDouble(a[1]));
		}
		if (GpsFieldParser.isWgs84LocateTyp(locateTyp)
				&& MapConvert.isInMainlandChina(lon, lat)) {
			String[] a = GPS_GJ(lat, lon).split(",");
			return new com.google.android.gms.maps.model.LatLng(
					Double.parseDouble(a[0]), Double.parseDouble(a[1]));
		}
		return new com.google.android.gms.maps.model.LatLng(lat, lon);
	}

	/** 警报坐标转为百度坐标字符串 "纬度,经度" */
	public static String baiduLatLngFromAlert(double lat, double lon, String alertSelectedUrl) {
		return baiduLatLngFromAlert(lat, lon, alertSelectedUrl, null, null);
	}

	public static String baiduLatLngFromAlert(double lat, double lon, String alertSelectedUrl,
			DeviceInfo gpsInfo) {
		return baiduLatLngFromAlert(lat, lon, alertSelectedUrl, null, gpsInfo);
	}

	/** WGS-84 定位先转火星坐标再转百度；baidu 来源原样返回，其余按火星坐标转百度 */
	public static String baiduLatLngFromAlert(double lat, double lon, String alertSelectedUrl,
			String locateTyp, DeviceInfo gpsInfo) {
		// The device flag returns the input untouched. WGS-84 points not tagged as baidu go WGS-84
		// to GCJ-02 to Baidu. Google-tagged and untagged points are both treated as GCJ-02 and
		// passed through AM_BD.
		if (gpsInfo != null && gpsInfo.useGdCoords) {
			return lat + "," + lon;
		}
		if (GpsFieldParser.isWgs84LocateTyp(locateTyp) && !COORD_SOURCE_BAIDU.equals(alertSelectedUrl)) {
			String[] a = GPS_GJ(lat, lon).split(",");
			return AM_BD(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
		}
		if (COORD_SOURCE_GOOGLE.equals(alertSelectedUrl)) {
			return AM_BD(lat, lon);
		}
		if (COORD_SOURCE_BAIDU.equals(alertSelectedUrl)) {
			return lat + "," + lon;
		}
		return AM_BD(lat, lon);
	}

	private static LatLngParseResult latLngResultFromField(JSONObject obj, String key) {
		// A null object yields an empty, invalid result that still carries the key, so callers
		// never receive null.
		if (obj == null) {
			return new LatLngParseResult("", key);
		}
		// A missing key gives ""; a JSON null that reads back as the text "null" is emptied by
		// sanitizeLatLng.
		return new LatLngParseResult(obj.optString(key, ""), key);
	}

	/**
	 * Maps null, blank and any-case "null" to "", so LatLngParseResult never holds null.
	 */
	private static String sanitizeLatLng(String latLng) {
		if (latLng == null) {
			return "";
		}
		String s = latLng.trim();
		if (s.isEmpty() || "null".equalsIgnoreCase(s)) {
			return "";
		}
		return s;
	}

	public static String buildRouteUrl(String imei, String sd, String ed, Context context) {
		// Config.USE_GD_ROUTE_API switches the route type between 3 and 2.
		int typ = Config.USE_GD_ROUTE_API ? 3 : 2;
		return Config.SERVER_URL + "api_route.php?"
				+ "typ=" + typ
				+ "&imei=" + imei
				+ "&sd=" + sd
				+ "&ed=" + ed
				+ "&tm=" + getzone(context);
	}

	/** 固定 typ=2 */
	private static String gdDeviceTypParam() {
		return "typ=2&";
	}

	public static String buildMlistUrl(String name, String pw, Context context) {
		// The tm parameter comes from getzone, so building a URL also refreshes the shared Config
		// fields.
		return buildMlistUrl(name, pw, context, "");
	}

	public static String buildMlistUrl(String name, String pw, Context context, String pagingOrExtra) {
		// pagingOrExtra is appended verbatim, so it must start with "&" or be empty.
		return Config.SERVER_URL + "api_mlist.php?"
				+ gdDeviceTypParam()
				+ "login=" + NetUtil.toURLEncoded(name)
				+ "&pw=" + NetUtil.toURLEncoded(pw)
				+ "&exp=1"
				+ "&tm=" + getzone(context)
				+ pagingOrExtra;
	}

	public static String buildIlistUrl(String imei, String pw, Context context) {
		return buildIlistUrl(imei, pw, context, "");
	}

	public static String buildIlistUrl(String imei, String pw, Context context, String pagingOrExtra) {
		return Config.SERVER_URL + "api_ilist.php?"
				+ gdDeviceTypParam()
				+ "imei=" + NetUtil.toURLEncoded(imei)
				+ "&pw=" + NetUtil.toURLEncoded(pw)
				+ "&exp=1"
				+ "&tm=" + getzone(context)
				+ pagingOrExtra;
	}

	/** 登录类型决定设备列表地址：1 为 ilist（&s=4），0 为 mlist（&s=3），其他为 mlist（&s=2） */
	public static String buildDeviceListUrlForLoginMode(int logintype, String name, String pw, Context context) {
		if (logintype == 1) {
			// With login type 1, the name argument is sent as the IMEI.
			return buildIlistUrl(name, pw, context, "&s=4");
		}
		if (logintype == 0) {
			return buildMlistUrl(name, pw, context, "&s=3");
		}
		return buildMlistUrl(name, pw, context, "&s=2");
	}

	/** 按 IMEI 查设备列表 */
	public static String buildMlistByImeiUrl(String imei, String pw, Context context, String pagingOrExtra) {
		// Unlike the other list builders, this one sends no exp=1 parameter.
		return Config.SERVER_URL + "api_mlist.php?"
				+ gdDeviceTypParam()
				+ "imei=" + NetUtil.toURLEncoded(imei)
				+ "&pw=" + NetUtil.toURLEncoded(pw)
				+ "&tm=" + getzone(context)
				+ pagingOrExtra;
	}

	/** 判断地址是否为纬度,经度格式（非可读位置名） */
	public static boolean isCoordinateLikeAddress(String address) {
		return isCoordinateLikeAddress(address, Double.NaN, Double.NaN);
	}

	public static boolean isCoordinateLikeAddress(String address, double lat, double lng) {
		if (com.blankj.utilcode.util.StringUtils.isTrimEmpty(address)) {
			return false;
		}
		String line = address.trim();
		// Only the first line is examined, split on runs of whitespace or commas, and it must
		// yield exactly two parts.
		int nl = line.indexOf('\n');
		if (nl > 0) {
			line = line.substring(0, nl).trim();
		}
		String[] parts = line.split("[\\s,]+");
		if (parts.length != 2) {
			return false;
		}
		try {
			double a = Double.parseDouble(parts[0]);
			double b = Double.parseDouble(parts[1]);
			// The first part must lie within ±90 and the second within ±180.
			if (Math.abs(a) > 90 || Math.abs(b) > 180) {
				return false;
			}
			// With no reference point (NaN or zero), any in-range pair qualifies. Otherwise both
			// parts must lie within 0.0005° of it: "22.5431, 114.0579" against 22.5433, 114.0579
			// gives a difference of 0.0002, so it matches.
			if (Double.isNaN(lat) || Double.isNaN(lng) || lat == 0 || lng == 0) {
				return true;
			}
			return Math.abs(a - lat) < 0.0005 && Math.abs(b - lng) < 0.0005;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 去掉地址末尾的 "lat,lng" 第二行（格式：地址文字\n纬度,经度） */
	public static String stripTrailingCoordinateLine(String address, double lat, double lng) {
		if (com.blankj.utilcode.util.StringUtils.isTrimEmpty(address)) {
			return address;
		}
		// Splits at the first newline only; everything after it, including any further lines,
		// counts as the second part.
		int nl = address.indexOf('\n');
		if (nl < 0) {
			return address.trim();
		}
		String first = address.substring(0, nl).trim();
		String second = address.substring(nl + 1).trim();
		if (isCoordinateLikeAddress(second, lat, lng)) {
			return first;
		}
		return address.trim();
	}

	/**
	 * 规范化解析得到的地址：
	 * 1) 仍是占位 ... 或 *** → 保持不变
	 * 2) 含纬度,经度第二行 → 去掉第二行
	 * 3) 整条即为 纬度,经度 → ...
	 */
	public static String normalizeResolvedAddress(String address, double lat, double lng) {
		if (com.blankj.utilcode.util.StringUtils.isTrimEmpty(address)) {
			return address;
		}
		String trimmed = address.trim();
		// The "..." and "***" placeholders are returned trimmed and unchanged.
		if ("...".equals(trimmed) || "***".equals(trimmed)) {
			return trimmed;
		}
		String cleaned = stripTrailingCoordinateLine(trimmed, lat, lng);
		// If what is left is itself just the device's coordinates, it is replaced by the "..."
		// placeholder.
		if (isCoordinateLikeAddress(cleaned, lat, lng)) {
			return "...";
		}
		return cleaned;
	}
}
