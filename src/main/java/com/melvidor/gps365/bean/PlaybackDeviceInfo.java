/*
 * Holds one track playback point built from a JSON object. The constructor takes the main
 * position, motion and tag fields from GpsFieldParser.parseTrackPoint, and fills the baidu pair
 * from the "baidu" key or else from that main position. It then reads a second set of b-prefixed
 * fields from the latitude, longitude, speed, direction, height, radius and loc_time keys. Both
 * timestamps pass through DateUtil.transform and are parsed back to Date with MapUtil.getDateTime.
 * A failure outside the small inner try blocks stops the remaining steps and leaves their fields
 * at defaults.
 */
package com.melvidor.gps365.bean;

import android.text.TextUtils;

import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.GpsFieldParser;
import com.melvidor.gps365.util.MapUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class PlaybackDeviceInfo {
	public double lat_google = 0;
	public double lng_google = 0;
	public double lat_baidu = 0;
	public double lng_baidu = 0;
	public double blat_baidu = 0;	//后置位置
	public double blng_baidu = 0;	//后置位置
	public int deg = 0;
	/** 竖直精度 */
	public int source = 0;
	public int spd = 0;
	/** 水平精度 */
	public int sate = 0;
	public int alt = 0;
	public String loc_time = null;
	
	public int bdeg = 0;	//后置航向
	public int bsource = 0;	//后置竖直精度
	public int bspd = 0;		//后置速度
	public int bsate = 0;	//后置水平精度
	public String bUpDateTime = null;	//后置更新时间
	public String UpDateTime = null;
	public int mins = 0;
	public String google = null;
	public String baidu = null;
	public String bbaidu = null;
	public Date UpDateDate = null;
	public Date bUpDateDate = null;
	
	public double totalDistance = 0;
	public boolean hasStopRemark = false;
	public String region = null;
	public String tagName = null;	
	public String num = null;
	public boolean useGdCoords = false;

	public PlaybackDeviceInfo() {}

	public PlaybackDeviceInfo(JSONObject jsonObject) {
		try {
			GpsFieldParser.ParsedTrackPoint track = GpsFieldParser.parseTrackPoint(jsonObject);
			lat_google = track.lat;
			lng_google = track.lon;
			google = track.latLngCsv();
			spd = track.spd;
			deg = track.deg;
			alt = track.alt;
			sate = track.sate;
			source = track.source;
			region = track.region;
			tagName = track.tagName;
			num = track.num;
			useGdCoords = track.useGdCoords;

			String bd = jsonObject.optString("baidu", "");
			// Accepted text is split on the comma and each part trimmed, so "22.5, 114.0" gives
			// 22.5 and 114.0. A non-numeric part throws to the outer catch, which skips every
			// later field.
			if (!TextUtils.isEmpty(bd) && bd.contains(",") && !"null".equalsIgnoreCase(bd)) {
				baidu = bd;
				String[] ld = bd.split(",");
				lat_baidu = Double.parseDouble(ld[0].trim());
				lng_baidu = Double.parseDouble(ld[1].trim());
			} else if (track.hasValidLatLng()) {
				baidu = google;
				lat_baidu = lat_google;
				lng_baidu = lng_google;
			}

			try {
				// Missing keys default to "0", so bbaidu is then "0.0,0.0"; a non-numeric value is
				// caught here and leaves bbaidu null.
				blat_baidu = Double.parseDouble(jsonObject.optString("latitude", "0"));
				blng_baidu = Double.parseDouble(jsonObject.optString("longitude", "0"));
				bbaidu = String.valueOf(blat_baidu) + "," + String.valueOf(blng_baidu);
			} catch (Exception e) {
			}
			try {
				if (jsonObject.has("speed")) {
					bspd = jsonObject.optInt("speed");
				}if (jsonObject.has("direction")) {
					bdeg = jsonObject.optInt("direction");
				}
			} catch (Exception e) {
			}
			try {
				if (jsonObject.has("height")) {
					bsource = jsonObject.optInt("height");
				}
			} catch (Exception e) {
			}
			try {
				if (jsonObject.has("radius")) {
					bsate = jsonObject.optInt("radius");
				}
			} catch (Exception e) {
			}
			// With no update time, both UpDateTime and UpDateDate stay null.
			if (!TextUtils.isEmpty(track.updatetimeGmt0)) {

				UpDateTime = DateUtil.transform(track.updatetimeGmt0);
				UpDateDate = MapUtil.getDateTime("yyyy-MM-dd HH:mm:ss", UpDateTime);

			}
			// loc_time is in seconds and is scaled to milliseconds; a missing key gives epoch
			// zero, which is still formatted in GMT and passed through DateUtil.transform.
			Long timestamp = jsonObject.optLong("loc_time", 0) * 1000;
	        Date date=new Date();
	        date.setTime(timestamp);
	        SimpleDateFormat bFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	        bFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	        bUpDateTime = bFormat.format(date);
	        bUpDateTime = DateUtil.transform(bUpDateTime);
	        
			bUpDateDate = MapUtil.getDateTime("yyyy-MM-dd HH:mm:ss", bUpDateTime);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Reads a yyyy-MM-dd HH:mm:ss string as GMT and formats it in the device's default time zone.
	 * With that zone at UTC+8, a time of 00:00:00 becomes 08:00:00. Returns "" when parsing fails.
	 */
	public static String utransform(String inputTime) {
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		df1.setTimeZone(Calendar.getInstance().getTimeZone());
		SimpleDateFormat df0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		// 将源设置为GMT时间，然后就可以转换
		df0.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date d0 = new Date();
		try {
			d0 = df0.parse(inputTime);
		} catch (ParseException e1) {
			e1.printStackTrace();
			return "";
		}
		String w = df1.format(d0);
		return w;
	}

}
