/*
 * Holds one tracked device's status as a serializable bean, built mostly by the JSONObject
 * constructor. That constructor reads each optional key into a field with a default, splits the
 * version string into firmware, temperature and type, and derives the online state from the
 * upper-cased log. It then fills the raw coordinates through GpsFieldParser and the map coordinate
 * pairs from the baidu and google keys or from the raw pair, before computing the two expiry day
 * counts. The steps sit in separate try blocks, so a failure in a later step keeps what earlier
 * steps set. getLatitude and getLongitude fall back across the three coordinate pairs, and the
 * setters zero the matching map values.
 */
package com.melvidor.gps365.bean;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.melvidor.gps365.util.GpsFieldParser;
import com.melvidor.gps365.util.MapUtil;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class DeviceInfo implements Serializable {
	public String log = null;
	public String imei = null;
	public String bat = null;

	public int marker = 0;
	public int sec = 0;

	public int icon = 0;
	/**
	 * Stays -1 when the default constructor is used or the constructor fails before the state
	 * step; otherwise it is 0, 1 or 2.
	 */
	public int state = -1;
	
	public int degree = 0;
	/**
	 * Stays 365 when exp is null, empty, "null" or unparsable, unless the device code starts with
	 * "818".
	 */
	public long stop = 365;   //距到期天数
	/**
	 * Stays -1 unless ggexp holds a parsable date.
	 */
	public long ggstop = -1;   //距到期天数
	public String tagName = null;
	/** 电子围栏 */
	public String range;
	/** 省电模式 */
	public String saving;
	/** 光感感应 */
	public String att;
	/** 布撤防 */

	public String alarm;
	/** 免打扰 */
	public String sil;
	/** SIM卡ICCID */
	public String iccid;
	/** 车牌号码 */
	public String carno;
	
	public int typ = 0;
	/** 固件版本 */
	public String ver  = null;
	/** 设备温度 */
	public String temp = null;
	/**
	 * The default "XX" is kept when the key is missing or holds JSON null.
	 */
	public String loc = "XX"; 
	public String device = null;

	
	public String name = null;

	public String phoneno = null;

	public String createtime;
	public String exp = null;// 到期时间
	public String ggexp;
	public String gggkey;
	public String health;
	public String time = null;
	public String gps = null;
	public String gd = null;
	public boolean useGdCoords = false;
	public String speed = null;
	public String bd;
	public String gg;

	public String login = null;
	public String onoff = null;
	/** 低电告警 */
	public int level = 50;

	public String logo = null;

	/** 超速告警的速度 */
	public int overspeed = 0;

	/**
	 * Raw coordinates; the three pairs below are the alternatives that getLatitude and
	 * getLongitude fall back to.
	 */
	public double latitude = 0;
	public double longitude = 0;
	public double latitude_baidu = 0;
	public double longitude_baidu = 0;
	public double latitude_google = 0;
	public double longitude_google = 0;

	public DeviceInfo() {}

	/**
	 * JSONObject对象中包含设备中所有的数据信息。
	 *
	 * @param jsonObject
	 */
	public DeviceInfo(JSONObject jsonObject) {
		try {
			Log.i("TAG", "====DeviceInfo:"+jsonObject.toString());
			if (jsonObject.has("imei")) {
				imei = jsonObject.getString("imei");
			}
			String logRaw = null;
			if (jsonObject.has("log")) {
				logRaw = jsonObject.getString("log");
			}
			// Trimming and upper-casing let the later "IN", "OUT" and "20" prefix checks match
			// whatever the case or spacing; a missing key leaves log null.
			log = normalizeDeviceLog(logRaw);

			if (jsonObject.has("startdate")) {
				createtime = jsonObject.getString("startdate");
			}
			if (jsonObject.has("expdate")) {
				exp = jsonObject.getString("expdate");
			}
			if (jsonObject.has("gexpdate")) {
				ggexp = jsonObject.getString("gexpdate");
			} else {
				ggexp = "";
			}
			if (jsonObject.has("ggkey")) {
				gggkey = jsonObject.getString("ggkey");
			} else {
				gggkey = "";
			}
			// Both branches above assign a string, so this never sees null; a key shorter than 35
			// characters is dropped, leaving gggkey either "" or at least 35 characters long.
			if (gggkey.length()<35) {
				gggkey = "";
			}
			if (jsonObject.has("bat")) {
				bat = jsonObject.getString("bat");
			}
			if (jsonObject.has("icon")) {
				icon = jsonObject.getInt("icon");
			}

			if (jsonObject.has("device")) {
				device = jsonObject.getString("device");
			}
			
			if (jsonObject.has("level")) {
				level = jsonObject.getInt("level");
			}
			if (jsonObject.has("marker")) {
				marker = jsonObject.getInt("marker");
			}
			if (jsonObject.has("ver")) {
				ver = jsonObject.getString("ver");
			}
			if (jsonObject.has("sec")) {
				sec = jsonObject.getInt("sec");
			} else {
				// A missing interval defaults to 600.
				sec = 600;
			}
			if (jsonObject.has("onoff")) {
				onoff = jsonObject.getString("onoff");
			}
			
			if (jsonObject.has("iccid")) {
				iccid = jsonObject.getString("iccid");
			}else {
				iccid = "";
			}
			if (jsonObject.has("health")) {
				health = jsonObject.getString("health");
			}else {
				health = "";
			}
			if (jsonObject.has("carno")) {
				carno = jsonObject.getString("carno");
			}else {
				carno = "";
			}
			if (jsonObject.has("logo")) {
				logo = jsonObject.getString("logo");
			} else {
                logo = "365GPS";
            }
			// A present but empty or literal "null" logo falls back to the same default as a
			// missing one.
			if (TextUtils.isEmpty(logo) || "null".equalsIgnoreCase(logo)) {
				logo = "365GPS";
			}
			//　超速告警的限制速度
			try {
				// The limit has its own try, so a non-integer value leaves overspeed at 0 without
				// aborting the constructor; the String speed field is not filled here.
				if (jsonObject.has("speed")) {
					overspeed = jsonObject.getInt("speed");
				}
			} catch (Exception e) {
			}
			try {
				// For "V1;2534;3", ver becomes "V1", temp becomes "25.34℃" and typ becomes 3. For
				// "V1;0000", temp is " " and typ falls back to 0 because reading ver2[2] throws
				// inside the inner try. For "V1" alone, or for a null ver, reading the second
				// segment throws and the outer catch sets temp to "".
				String[] ver2 = ver.split(";");
				if (ver2.length
						>0){

					ver = ver2[0];
					//检测第二段是否有温度数据
					if(ver2[1].length()==4&&!ver2[1].equals("0000")){
						temp = Double.valueOf(ver2[1].substring(0, 2)+"."+ver2[1].substring(2))+"℃";
					}else {
						temp = " ";
					}
					//检测第三段是否有typ数据

					if (ver2.length>1) {
						try {
							typ = Integer.valueOf(ver2[2]);
						} catch (Exception e) {
							typ = 0;
						}
						
					}
					
				}
			} catch (Exception e) {
				temp = "";
			}
	

			try {
				if (jsonObject.has("loc")&&!jsonObject.isNull("loc")) {
					loc = jsonObject.getString("loc");
				}
			} catch (Exception e) {
			}
			try {
				if (jsonObject.has("login")) {
					login = jsonObject.getString("login");
				}
			} catch (Exception e) {
			}
			try {
				if (jsonObject.has("devicetel")) {
					phoneno = jsonObject.getString("devicetel");
				}
			} catch (Exception e) {
			}
			Calendar calnow = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
			
			calnow.add(Calendar.HOUR, -8);
			String datetime = "";
			// The offsets skip the prefix plus one separator character: 3 for "IN" and 4 for
			// "OUT". A log starting with "20" is taken as a bare timestamp.
			if(log!=null){
				if (log.startsWith("IN")) {
					datetime = log.substring(3);
				} else if (log.startsWith("OUT")) {
					datetime = log.substring(4);
				} else 	if (log.startsWith("20")) {
					datetime = log;
				} 
			}
			
			if (!datetime.equals("")) {
				// 计算上一次上报时间和此刻之间间隔的分钟数
				Date lastLoc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(datetime,
						new ParsePosition(0));

				MapUtil.minsBetween(lastLoc, calnow.getTime());

			}

			try {
				// IN表示在线 OUT表示离线
				if (log!=null&&log.startsWith("OUT")) {
					state = 0;
				} else if (log!=null&&log.startsWith("IN")) {
					state = 1;
				} else {
					state = 2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			name = GpsFieldParser.normalizeDeviceName(jsonObject);

			// Runs before the useGdCoords check below, which depends on the latitude and longitude
			// left after this call.
			GpsFieldParser.applyLocationField(this, jsonObject);

			// When set, all three pairs hold the raw position, and bd and gg both become
			// "lat,lng".
			if (useGdCoords) {
				latitude_baidu = latitude_google = latitude;
				longitude_baidu = longitude_google = longitude;
				gg = bd = latitude + "," + longitude;
			} else {
				// 坐标解析失败时忽略，继续计算到期时间
				try {
					String baidu = null;
					if (jsonObject.has("baidu")) {
						baidu = jsonObject.getString("baidu");
					}
					System.out.print("gpslog" + baidu);
					// Only a non-blank value containing a comma counts. A non-numeric part makes
					// parseDouble throw, which leaves bd set but skips the google step.
					if (isHaveBaiduLatLng(baidu)) {
						bd= baidu.trim();
						String[] ld = bd.split(",");

						latitude_baidu = Double.parseDouble(ld[0]);
						longitude_baidu = Double.parseDouble(ld[1]);
					}
					String google = null;
					if (jsonObject.has("google")) {
						google = jsonObject.getString("google");
					}
					// The google value is rejected when it is null, blank or the literal text
					// "null".
					if (google != null && !google.trim().isEmpty()
							&& !"null".equalsIgnoreCase(google.trim())) {
						gg = google.trim();
						String[] gld = gg.split(",");

						latitude_google = Double.parseDouble(gld[0]);
						longitude_google = Double.parseDouble(gld[1]);

					}
					// Without usable baidu text, the baidu pair copies the google pair, which is
					// still 0,0 when google was rejected too.
					if (!isHaveBaiduLatLng(baidu)) {
						latitude_baidu = latitude_google;
						longitude_baidu = longitude_google;
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returning here skips syncMapCoordsFromGps and both expiry counts, so stop stays 365
			// and ggstop stays -1.
			return;
		}
		try {
			syncMapCoordsFromGps();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
				// Expects exp to start as yyyy-MM-dd; a null exp throws and the catch keeps stop
				// at 365. Calendar.set(y, m, d) keeps the current time of day and GMT0 has no
				// daylight shift, so the difference is whole days: an exp one day ahead gives 1,
				// today gives 0 and yesterday gives -1.
				if (!exp.equals("") && !exp.equals("null") && !exp.equals(null)) {
					// 计算过期时间的超时天数
					Calendar calnow = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
					Calendar imexp = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
					int year_exp = Integer.valueOf(exp.substring(0, 4));
					int month_exp = Integer.valueOf(exp.substring(5, 7));
					int day_exp = Integer.valueOf(exp.substring(8, 10));
					imexp.set(year_exp, month_exp - 1, day_exp);
					stop = (imexp.getTimeInMillis() - calnow.getTimeInMillis()) / 1000 / 60 / 60 / 24;
				}else {
					// With no expiry date, devices whose code starts with "818" are marked expired
					// with a fixed past date; others keep the default 365.
					if(device != null && device.startsWith("818")){
						stop = -1;
						exp = "2020-01-01";
					}
				}
		} catch (Exception e) {
		}
		try {
			// Same whole-day count as above. ggexp cannot be null here because the constructor
			// defaults it to "".
			if (!ggexp.equals("") && !ggexp.equals("null") && !ggexp.equals(null)) {
				// 计算过期时间的超时天数
				Calendar calnow = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
				Calendar ggexpd = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
				int year_exp = Integer.valueOf(ggexp.substring(0, 4));
				int month_exp = Integer.valueOf(ggexp.substring(5, 7));
				int day_exp = Integer.valueOf(ggexp.substring(8, 10));
				ggexpd.set(year_exp, month_exp - 1, day_exp);
				ggstop = (ggexpd.getTimeInMillis() - calnow.getTimeInMillis()) / 1000 / 60 / 60 / 24;
			}
		} catch (Exception e) {
		}
	}

	/** 去除 log 首尾空白并转为大写 */
	public static String normalizeDeviceLog(String log) {
		// Locale.ROOT keeps upper-casing independent of the device language, so prefix matches
		// behave the same on every locale.
		if (log == null) {
			return null;
		}
		return log.trim().toUpperCase(Locale.ROOT);
	}

	/**
	 * Checks only for non-blank text containing a comma; whether both parts are numbers is decided
	 * later, by parseDouble.
	 */
	private boolean isHaveBaiduLatLng(String baidu) {
		return !StringUtils.isTrimEmpty(baidu) && baidu.contains(",");
	}

	/**
	 * 百度/谷歌坐标均为空且 lat/lng 有效时，用 lat/lng 填充。
	 */
	private void syncMapCoordsFromGps() {
		// Fills all four map values from the raw pair only when GpsFieldParser.isValidLatLng
		// accepts it and every map value is exactly 0. gg is kept if already set, and bd copies
		// gg.
		if (!GpsFieldParser.isValidLatLng(latitude, longitude)) {
			return;
		}
		if (latitude_baidu != 0 || longitude_baidu != 0
				|| latitude_google != 0 || longitude_google != 0) {
			return;
		}
		latitude_baidu = latitude;
		longitude_baidu = longitude;
		latitude_google = latitude;
		longitude_google = longitude;
		if (TextUtils.isEmpty(gg)) {
			gg = latitude + "," + longitude;
		}
		if (TextUtils.isEmpty(bd)) {
			bd = gg;
		}
	}
	/**
	 * Writes each pair as a "lat,lng" string built from the doubles, so an unset pair appears as
	 * "0.0,0.0".
	 */
	public JSONObject getJSONObject() {
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("baidu", latitude_baidu + "," + longitude_baidu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			jsonobj.put("google", latitude_google + "," + longitude_google);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonobj;
	}

	/**
	 * Zeroing the map latitudes makes a later getLatitude return the new value, or 0 when it is 0,
	 * instead of an older map value.
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
		latitude_baidu = 0;
		latitude_google = 0;
	}

	/**
	 * Returns the first nonzero latitude among raw, Baidu and Google. Zero values are skipped,
	 * and if all are zero the result is 0.
	 */
	public double getLatitude() {
		if (latitude != 0) {
			return latitude;
		} else if (latitude_baidu != 0) {
			return latitude_baidu;
		} else if (latitude_google != 0) {
			return latitude_google;
		}
		return 0;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
		longitude_baidu = 0;
		longitude_google = 0;
	}

	/**
	 * Same fallback order as getLatitude: raw, then baidu, then google, then 0.
	 */
	public double getLongitude() {
		if (longitude != 0) {
			return longitude;
		} else if (longitude_baidu != 0) {
			return longitude_baidu;
		} else if (longitude_google != 0) {
			return longitude_google;
		}
		return 0;
	}

	@Override
	public String toString() {
		return "DeviceInfo{" +
				"latitude=" + latitude +
				", longitude=" + longitude +
				", latitude_baidu=" + latitude_baidu +
				", longitude_baidu=" + longitude_baidu +
				", latitude_google=" + latitude_google +
				", longitude_google=" + longitude_google +
				", log='" + log + '\'' +
				", imei='" + imei + '\'' +
				", name='" + name + '\'' +
				", gps='" + gps + '\'' +
				", bat='" + bat + '\'' +
				", login='" + login + '\'' +
				", onoff='" + onoff + '\'' +
				", gggkey='" + gggkey + '\'' +
				", health='" + health + '\'' +
				", marker=" + marker +
				", sec=" + sec +
				", typ=" + typ +
				", ver='" + ver + '\'' +
				", temp='" + temp + '\'' +
				", loc='" + loc + '\'' +
				", level=" + level +
				", icon=" + icon +
				", state=" + state +
				", speed='" + speed + '\'' +
				", overspeed=" + overspeed +
				", device='" + device + '\'' +
				", degree=" + degree +
				", time='" + time + '\'' +
				", exp='" + exp + '\'' +
				", createtime='" + createtime + '\'' +
				", ggexp='" + ggexp + '\'' +
				", range='" + range + '\'' +
				", saving='" + saving + '\'' +
				", att='" + att + '\'' +
				", alarm='" + alarm + '\'' +
				", sil='" + sil + '\'' +
				", iccid='" + iccid + '\'' +
				", carno='" + carno + '\'' +
				", bd='" + bd + '\'' +
				", gg='" + gg + '\'' +
				", stop=" + stop +
				", ggstop=" + ggstop +
				", phoneno='" + phoneno + '\'' +
				'}';
	}
}
