/*
 * Shows the devices of the signed-in account as markers on a Google map and describes whichever
 * marker is tapped. onCreate filters the cached device JSON into lis with setDate, wires the
 * buttons and, only when Config.mapType is 2, requests the map, which arrives later in onMapReady.
 * onResume calls update, which downloads the device list, stores it in preferences, rebuilds lis
 * and redraws the markers through refreshView. markerMap links each marker id to its index in lis,
 * so onMarkerClick can fill the info views and start send2Net, whose reverse-geocoding reply
 * writes an address into car_info2. googleMap stays null without a map, and each map call checks
 * it first.
 */
package com.melvidor.gps365.titleact;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.util.ActivityCollector;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.DeviceStatusStringUtils;
import com.melvidor.gps365.util.DrawableUtil;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapConvert;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图模式（定位）
 */
public class DeviceLocationActivity extends BaseActivity implements
		GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {
	/**
	 * Null until onMapReady delivers the map, and stays null when Config.mapType is not 2.
	 */
	private GoogleMap googleMap;
	private RelativeLayout layoutGoogleMap = null;
	private Animation animation;
	/**
	 * In kilometres; getDist multiplies the central angle by it and then by 1000 to return metres.
	 */
	private static double EARTH_RADIUS = 6378.137;
	private Context mContext = null;
	/**
	 * Raw JSON array text copied from MelviDorApplication.currentDeviceInfos; setDate parses it.
	 */
	private String deviceInfos = null;// 设备列表信息
	/**
	 * Devices kept after the state filter. Marker ids and selectedIndex hold positions in this
	 * list, so its order must not change between a redraw and a marker click.
	 */
	private ArrayList<DeviceInfo> lis = new ArrayList<DeviceInfo>();
	private TextView car_info2;
	private TextView car_info1;
	private TextView car_info;
	private TextView tvin;
	private TextView tvout;
	private TextView tvtraf;
	private TextView tVback;
	TextView tViewBaise;
	private DeviceInfo device;
	private int loginMode;
	private Timer timer = new Timer();
	private String password;
	private TextView tViewRefresh;
	private int refreshTime = 60;
	/**
	 * Filter for setDate: 0 or 1 keeps only devices with that state, and any other value keeps all
	 * of them. It stays -1 when the intent has no extras.
	 */
	private int state = -1;// 设备类型
	/**
	 * True means the normal map type and false means satellite. The earth button flips it and
	 * onMapReady applies it to a newly delivered map.
	 */
	private boolean isBaiseOn = true;// 是否标准地图
	private boolean startmap = true;
	/**
	 * Marker id to index in lis, rebuilt on every refreshView, because ids from cleared markers no
	 * longer exist.
	 */
	private HashMap<String, Integer> markerMap = new HashMap<String, Integer>();
	private boolean trafMap = false;
	/**
	 * Gathers the drawn points. It is null until the first redraw, and boundsGoogleMap does
	 * nothing while it is null.
	 */
	private LatLngBounds.Builder googleBuilder = null;
	/**
	 * Index into lis of the tapped device, or -1 before any tap.
	 */
	private int selectedIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.device_location);
		mContext = this;
		mProgressDilog = new MProgressDilog(this);
		deviceInfos = MelviDorApplication.currentDeviceInfos;
		password = preferenceUtil.getString("passWord");
		loginMode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);
		Config.mapType = preferenceUtil.getInt(Config.ZX_MAP_TYPE);
		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, so extras without "state" select the state-0
		// filter rather than all devices.
		if (bundle != null) {
			state = bundle.getInt("state");
		}
				// When the cached text cannot be parsed, a toast is shown and lis stays empty, so
				// no marker is drawn until update succeeds.
				try {
					setDate(new JSONArray(deviceInfos), state);

				} catch (Exception e) {
					Toast.makeText(DeviceLocationActivity.this,
							UIUtils.getString(R.string.fail_to_get_data), Toast.LENGTH_SHORT)
							.show();
				}
		
		tViewBaise = (TextView) findViewById(R.id.earth);
		tViewBaise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A map exists only for type 2; for other types the button just swaps its own
				// background.
				if (Config.mapType == 2) {
					if (googleMap != null) {
						if (isBaiseOn) {
							googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
							tViewBaise.setBackgroundResource(R.drawable.loc_map);
							isBaiseOn = false;
						} else {
							googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
							tViewBaise.setBackgroundResource(R.drawable.loc_map_p);
							isBaiseOn = true;
						}
					}
				} else {
					if (isBaiseOn) {
						tViewBaise.setBackgroundResource(R.drawable.loc_map);
						isBaiseOn = false;
					} else {
						tViewBaise.setBackgroundResource(R.drawable.loc_map_p);
						isBaiseOn = true;
					}
				}
			}
		});
		tViewRefresh = (TextView) findViewById(R.id.tViewRefresh);
		// The refresh button is hidden, though it keeps its click listener.
		tViewRefresh.setVisibility(View.INVISIBLE);
		tViewRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refreshes only with an available network; without one a toast is shown and
				// nothing is requested.
				if (isNetworkConnected(DeviceLocationActivity.this)) {
					update(preferenceUtil.getString("userName"), password);
				} else {
					Toast.makeText(DeviceLocationActivity.this,
							UIUtils.getString(R.string.net_no_link),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		tvin = (TextView) findViewById(R.id.tvin);
		tvin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Config.mapType == 2 && googleMap != null) {
					googleMap.animateCamera(CameraUpdateFactory.zoomIn());
				}
			}
		});

		tvout = (TextView) findViewById(R.id.tvout);
		tvout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Config.mapType == 2 && googleMap != null) {
					googleMap.animateCamera(CameraUpdateFactory.zoomOut());
				}
			}
		});
		car_info2 = ((TextView) findViewById(R.id.car_info2));
		car_info1 = ((TextView) findViewById(R.id.car_info1));
		car_info = ((TextView) findViewById(R.id.car_info));
		// An alpha of 110 out of 255 leaves the three info strips about 43% opaque.
		car_info.getBackground().setAlpha(110);// 0~255透明度值 ，
		car_info1.getBackground().setAlpha(110);// 0~255透明度值 ，
		car_info2.getBackground().setAlpha(110);// 0~255透明度值 ，
		car_info.setVisibility(View.GONE);
		car_info1.setVisibility(View.GONE);
		car_info2.setVisibility(View.GONE);
		tVback = (TextView) findViewById(R.id.tVback);
		tVback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			// send2Net later reads gggkey and ggstop of this device to pick a geocoding URL.
			device = MelviDorApplication.currentDevice;
		} catch (Exception e) {
			return;
		}

		layoutGoogleMap = (RelativeLayout) findViewById(R.id.layoutGoogleMap);
		Fragment mapFragment = getFragmentManager()
				.findFragmentById(R.id.googleMapFragment);

		// getMapAsync answers through onMapReady, so markers appear only after the map is ready
		// and refreshView runs again.
		if (Config.mapType == 2) {
			layoutGoogleMap.setVisibility(View.VISIBLE);
			((MapFragment) mapFragment).getMapAsync(DeviceLocationActivity.this);
		} else {
			layoutGoogleMap.setVisibility(View.GONE);
			googleMap = null;
		}
		// onMapReady applies the same type and button choice once the map arrives.
		if (Config.mapType == 2) {
			if (googleMap != null) {
				if (isBaiseOn) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					tViewBaise.setBackgroundResource(R.drawable.loc_map_p);
				} else {
					googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					tViewBaise.setBackgroundResource(R.drawable.loc_map);
				}
			}
		} else {
			if (isBaiseOn) {
				tViewBaise.setBackgroundResource(R.drawable.loc_map);
			} else {
				tViewBaise.setBackgroundResource(R.drawable.loc_map_p);
			}
		}
	}

	/**
	 * 条件查询
	 * @param jsonArray
	 * @param statNum
	 */
	private void setDate(JSONArray jsonArray, int statNum) {
		// Appends to lis and never clears it, so a caller that refreshes must clear first. A
		// malformed entry gives a toast and is skipped while the loop goes on. For example, with
		// statNum 1 and states [0, 1, 1], two devices are added.
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject deviceInfo = (JSONObject) jsonArray.getJSONObject(i);
					DeviceInfo device = new DeviceInfo(deviceInfo);
					if (statNum == 0) {
						if (device.state == 0) {
							lis.add(device);
						}
					} else if (statNum == 1) {
						if (device.state == 1) {
							lis.add(device);
						}
					} else {
						lis.add(device);
					}
				} catch (JSONException e) {
					Toast.makeText(DeviceLocationActivity.this,
							UIUtils.getString(R.string.fail_to_get_data), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			Toast.makeText(DeviceLocationActivity.this,
					UIUtils.getString(R.string.fail_to_get_data), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the device at selectedIndex in the three strips. An out-of-range index throws, the
	 * catch prints it, and the views keep their old text.
	 */
	private void refreshdeviceInfosView() {
		try {
			DeviceInfo deviceInfo = lis.get(selectedIndex);
			if (deviceInfo != null) {
				car_info.setVisibility(View.VISIBLE);
				car_info1.setVisibility(View.VISIBLE);
				car_info2.setVisibility(View.VISIBLE);

				String iconTxt = "";
				// Icon codes 1, 2 and 3 name the position source; any other code leaves the label
				// empty.
				if (deviceInfo.icon == 1) {
					iconTxt = "GPS";
				} else if (deviceInfo.icon == 2) {
					iconTxt = "LBS";
				} else if (deviceInfo.icon == 3) {
					iconTxt = "WIFI";
				}

				String info = "";
				boolean isName = false;
				// A name that is empty or the literal text "null" counts as no remark, so only the
				// imei is shown.
				if (deviceInfo.name.equals("")) {

					isName = true;

				} else {

					if (deviceInfo.name.equals("null")) {

						isName = true;

					} else {

						if (deviceInfo.name.equals(null)) {

							isName = true;

						}

					}

				}

				if (isName) {// 当没有备注时
					info = UIUtils.getString(R.string.device) + "  [" + deviceInfo.imei + "]";
				} else {
					info = UIUtils.getString(R.string.device) + " " + deviceInfo.name + " ["
							+ deviceInfo.imei + "]";
				}
				// 车辆状态
				String direction = null;// 方向
				try {
					direction = getDirection(deviceInfo.degree);
				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				/**************** 这里时间纠正******************************/
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
				cal.add(Calendar.HOUR, -8);
				String hour1 = "";
				// The timestamp follows the status prefix. For example, "IN" plus a space is cut
				// at index 3, "OUT" plus a space at index 4, and a log starting with "20" is used
				// whole.
				if (deviceInfo.log.startsWith("IN")) {
					hour1 = deviceInfo.log.substring(3);
				} else if (deviceInfo.log.startsWith("Out")
						|| deviceInfo.log.startsWith("OUT")) {
					hour1 = deviceInfo.log.substring(4);
				} else if (deviceInfo.log.startsWith("20")) {
					hour1 = deviceInfo.log;
				}
				String hour = "";
				if (!hour1.equals("")) {
					hour = hour1;
				}

				String deviceTxt = "";
				if (!hour.equals("")) {
					SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH);
					ParsePosition pos = new ParsePosition(0);
					Date dt = sdf.parse(hour, pos);
					Date dt2 = cal.getTime();
					MapUtil.minsBetween(dt, dt2);
				}

				// The status line follows the case-insensitive log prefix. "OUT" gives battery,
				// offline, time and source. "IN" with speed exactly "0" gives online and holding;
				// any other speed text, such as "0.0", gives driving with speed and direction. Any
				// other prefix shows battery only.
				if (deviceInfo.log.toUpperCase().startsWith("OUT")) {
					deviceTxt = UIUtils.getString(R.string.status) + " " + deviceInfo.bat + "% "
							+ DeviceStatusStringUtils.getOffline() + "  "
							+ DateUtil.transform(deviceInfo.time) + " "
							+ iconTxt + "";
				} else if (deviceInfo.log.toUpperCase().startsWith("IN")) {
					if ("0".equals(deviceInfo.speed)) {
						deviceTxt = UIUtils.getString(R.string.status) + " " + deviceInfo.bat + "% "
								+ UIUtils.getString(R.string.online) + "  "
								+ DeviceStatusStringUtils.getHold() + "  "
								+ DateUtil.transform(deviceInfo.time) + " "
								+ iconTxt + "";
					} else {
						deviceTxt = UIUtils.getString(R.string.status) + " " + deviceInfo.bat + "% "
								+ UIUtils.getString(R.string.driving) + "  "
								+ UIUtils.getString(R.string.speed) + ":" + deviceInfo.speed
								+ UIUtils.getString(R.string.km) + "  "
								+ direction + "  "
								+ DateUtil.transform(deviceInfo.time) + " "
								+ iconTxt + "";
					}
				} else {
					deviceTxt = UIUtils.getString(R.string.status) + " " + deviceInfo.bat + "% ";
				}
				car_info.setText(info);
				car_info1.setText(deviceTxt);
				// Cleared here so a previous device's address does not linger; send2Net fills it
				// when the geocode reply arrives.
				car_info2.setText("");
				car_info.getBackground().setAlpha(110);// 0~255透明度值 ，
				car_info2.getBackground().setAlpha(110);// 0~255透明度值 ，
			} else {

				car_info.setVisibility(View.GONE);
				car_info1.setVisibility(View.GONE);
				car_info2.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取 两个点经纬度 之间的距离
	 * 
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return
	 */
	public static double getDist(double lat1, double lng1, double lat2,
			double lng2) {
		// Haversine distance between two latitude and longitude points in degrees, returned in
		// metres.
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// Central angle in radians from the haversine formula, using the latitude difference a and
		// the longitude difference b.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds the kilometres to four decimals, which is 0.1 m, before converting. For example,
		// 1.23456 km becomes 1.2346 km and then 1234.6 m.
		s = Math.round(s * 10000) / 10000.0;
		s = s * 1000;// 米
		return s;
	}

	private static double rad(double d) {
		// Degrees to radians; for example, 180 becomes π.
		return d * Math.PI / 180.0;
	}

	private void refreshView() {
		// Also reached from the network callback, which can fire after the activity has finished,
		// so a dead activity returns at once.
		if (!ActivityUtils.isActivityAlive(mContext)) {
			return;
		}
		/********************************************** google ****************************************/
		if (googleMap != null && lis.size() > 0) {
			// Each load and refresh draws the whole list again: the previous markers go first.
			googleMap.clear();
			// Old marker ids no longer exist after clear, so their index entries go too.
			markerMap.clear();
			// A fresh builder each time keeps the bounds limited to the points drawn in this pass.
			googleBuilder = new LatLngBounds.Builder();
			for (int i = 0; i < lis.size(); i++) {
				DeviceInfo device = lis.get(i);
				// A coordinate of exactly 0 counts as missing. Skipped devices keep their index
				// in lis, so later indices still line up.
				if (device.latitude_google == 0
						|| device.longitude_google == 0) {
					continue;
				}
				BitmapDescriptor descriptor = null;
				// Marker codes 0 to 10 use bundled icons. Any other code loads an image file named
				// after the imei with ".ads" from the "chat" data folder, and uses m11 when that
				// file is missing or fails to load.
				if (device.marker == 0) {
					descriptor = BitmapDescriptorFactory
							.fromResource(R.drawable.m0);
				} else if (device.marker == 1) {
					descriptor = BitmapDescriptorFactory
							.fromResource(R.drawable.m1);
				} else if (device.marker == 2) {
					descriptor = BitmapDescriptorFactory
							.fromResource(R.drawable.m2);
				} else if (device.marker == 3) {
					descriptor = BitmapDescriptorFactory
							.fromResource(R.drawable.m3);
				} else if (device.marker == 4) {
					descriptor = BitmapDescriptorFactory
							.fromResource(R.drawable.m4);
				} else if (device.marker == 5) {
					descriptor = BitmapDescriptorFactory
							.fromResource(R.drawable.m5);
				} else if (device.marker == 6) {
					descriptor = BitmapDescriptorFactory
							.fromResource(R.drawable.m6);
				} else if (device.marker == 7) {
					descriptor = BitmapDescriptorFactory
							.fromResource(R.drawable.m7);
				} else if (device.marker == 8) {
					descriptor = BitmapDescriptorFactory
							.fromResource(R.drawable.m8);
				} else if (device.marker == 9) {
					descriptor = BitmapDescriptorFactory
							.fromResource(R.drawable.m9);
				} else if (device.marker == 10) {
					descriptor = BitmapDescriptorFactory
							.fromResource(R.drawable.m10);
				} else {
					BitmapDescriptor latestMarker = null;
					String path1 = IOUtils.DataLoc(mContext, "chat") + "/"
							+ device.imei + ".ads";
					try {
						File file = new File(path1);
						if (file.exists()) {
							Bitmap loadBmp = DrawableUtil
									.getLoacalBitmap(path1);
							latestMarker = BitmapDescriptorFactory
									.fromBitmap(loadBmp);
						} else {
							latestMarker = BitmapDescriptorFactory
									.fromResource(R.drawable.m11);
							isNetworkConnected(this);// 检查网络连接
						}
					} catch (Exception e) {
						latestMarker = BitmapDescriptorFactory
								.fromResource(R.drawable.m11);
					}
					descriptor = latestMarker;
				}
				LatLng point = MapConvert.googleMapLatLngFromDevice(device,
						device.latitude_google, device.longitude_google);
				Marker marker = googleMap.addMarker(new MarkerOptions()
						.position(point).icon(descriptor));
				// Stores the lis index i, not a running count, so skipped devices never shift the
				// lookup in onMarkerClick.
				markerMap.put(marker.getId(), i);
				googleBuilder.include(point);
			}
			// Centres on the bounds only when at least one marker was drawn. boundsGoogleMap then
			// fits all points with padding.
			if (!markerMap.isEmpty()) {
				LatLngBounds bounds = googleBuilder.build();

				googleMap.moveCamera(CameraUpdateFactory.newLatLng(bounds.getCenter()));
			}
			boundsGoogleMap();
		}
		/********************************************** google ****************************************/

		if (startmap) {
			startmap = false;
		}
		if (Config.mapType == 2) {
			CameraUpdateFactory.zoomOut();
			CameraUpdateFactory.zoomOut();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With a network, a fresh list is requested. Meanwhile the current lis is drawn, which
		// shows nothing while googleMap is still null.
		if (isNetworkConnected(this)) {

			update(preferenceUtil.getString("userName"), password);
		}
		refreshView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (googleMap != null) {
			googleMap.clear();
		}
		// Cancelling and nulling the timer lets the null check guard a second pass.
		if (timer != null) {// 停掉定时器
			timer.cancel();
			timer = null;
		}
	}

	// 准备弹出菜单
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menulistInfo) {
		super.onCreateContextMenu(menu, v, menulistInfo);
		// Every context menu gets the same fixed header and the equip_setting items.
		menu.setHeaderTitle("Share Menu.");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.equip_setting, menu);
	}

	// 上下文菜单单击响应
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item goes to the default handling, and its result is returned unchanged.
		AdapterView.AdapterContextMenuInfo appInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		return super.onContextItemSelected(item);
	}

	/*********************************************************** async *****************************************/

	private void update(final String username, String pwd) {
		// Config.logTime is static and shared with other screens. A call within 100 ms of the last
		// request is dropped, for example a refresh tap 50 ms after onResume's request.
		if ((System.currentTimeMillis() - Config.logTime) < 100) {
			return;
		}
		Config.logTime = System.currentTimeMillis();
		String url = "";
		int loginMode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);
		if (loginMode == 0) {
			url = MapUtil.buildMlistUrl(username, pwd, this);

		} else if (loginMode == 1) {
			// In login mode 1, only a 15-character user name builds a URL. Any other length leaves
			// url empty and ends with the failure toast.
			if (username.length() == 15) {
				url = MapUtil.buildIlistUrl(username, pwd, this);
			}
		} else {
			url = MapUtil.buildMlistUrl(username, pwd, this);
		}
		if (url.equals("")) {
			Toast.makeText(DeviceLocationActivity.this,
					UIUtils.getString(R.string.fail_to_get_data), Toast.LENGTH_SHORT).show();
			return;
		}
		animation = AnimationUtils.loadAnimation(this, R.anim.img_animation);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		IOUtils.log(getApplicationContext(), url);
		// Connect, read and write each time out after 12 s, which ends in onError.
		OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT)
				.build().connTimeOut(12000).readTimeOut(12000)
				.writeTimeOut(12000).execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						// On failure only IOUtils.ChangeIP(22) runs and the dialog closes; lis and
						// the markers stay as they were.
						IOUtils.ChangeIP(22);
						if (mProgressDilog != null) {
							mProgressDilog.dissmissProgressDilog();
						}
					}

					@Override
					public void onResponse(String response, int id) {
						IOUtils.log(getApplicationContext(), response);
						// A reply arriving 3 s or more after the request also triggers
						// IOUtils.ChangeIP(22), even though it is then processed.
						if (((System.currentTimeMillis() - Config.logTime) / 1000) >= 3) {
							IOUtils.ChangeIP(22);
						}
						/***********************************************************************/
						if (response.length() == 18 || response.contains("Error")) {
							preferenceUtil.remove("passWord");
							preferenceUtil.remove(Config.ISLOGIN);// 记录是否登陆了
							preferenceUtil.remove(Config.ISREGU);// 记录是否登陆了
							ActivityCollector.finishAll();
							Intent intent = new Intent(
									DeviceLocationActivity.this,
									LoginActivity.class);
							startActivityWithAnim(intent);
							finish();
							return;
						}
						/***********************************************************************/
						try {
							JSONArray jsonArray = new JSONArray(response);
							JSONObject dInfo = null;
							String device = null;
							/***********************************************************/
							String str = "";
							int allNum = 0;
							for (int i = 0; i < jsonArray.length(); i++) {
								dInfo = jsonArray.getJSONObject(i);
								// getString throws when an entry has no "device" key, which jumps
								// to the toast, so nothing is stored for that reply.
								device = dInfo.getString("device");
								// Each object is written back and joined with commas. For example,
								// {a} and {b} give "{a},{b},", and the trailing comma is removed
								// below to make "[{a},{b}]".
								str += dInfo.toString() + ",";
								allNum++;
							}

							// Stores the number of devices in the reply.
							preferenceUtil.putInt(Config.ZX_LOCSIZE, allNum);
							String strJson = "";
							// [{},{}]
							if (!TextUtils.isEmpty(str)) {
								strJson = "[" + str.substring(0, str.length() - 1) + "]";
							} else {
								strJson = "[]";
							}
							preferenceUtil.putString("locate_info", strJson);
							// Afterwards the list is rebuilt from
							// MelviDorApplication.currentDeviceInfos.
							MelviDorApplication
									.initData(MelviDorApplication.currentImei);
							try {
								String deviceInfos = MelviDorApplication.currentDeviceInfos;
								JSONArray jsonArray1 = new JSONArray(deviceInfos);
								// Cleared first because setDate only appends, so each refresh
								// would otherwise duplicate every device.
								lis.clear();
								setDate(jsonArray1, state);// 刷新数据
							} catch (Exception e) {
							}
							// Redraws even if the rebuild failed, which leaves an emptied lis and
							// the previous markers on the map.
							refreshView();
						} catch (Exception e) {
							Toast.makeText(DeviceLocationActivity.this,
									UIUtils.getString(R.string.fail_to_get_data), Toast.LENGTH_SHORT).show();
						}
						if (mProgressDilog != null) {
							mProgressDilog.dissmissProgressDilog();
						}
					}
				});
	}

	/**
	 * googleMap
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only markers drawn by the latest refreshView are in markerMap; taps on anything else are
		// ignored.
		boolean isB = markerMap.containsKey(marker.getId());
		if (isB) {
			selectedIndex = markerMap.get(marker.getId());
			refreshdeviceInfosView();
			if (selectedIndex > -1) {
				DeviceInfo deviceInfo = lis.get(selectedIndex);
				send2Net(deviceInfo.gggkey, deviceInfo.latitude_google,
						deviceInfo.longitude_google);
			}
		}

		// Returning false keeps the map's default tap handling, which moves the camera to the
		// marker.
		return false;
	}

	/**
	 * Reverse-geocodes lat and lon and writes the address into car_info2. The service is chosen
	 * from gggkey and ggstop of device, the field set in onCreate.
	 */
	private void send2Net(String key, double lat, double lon) {
		String la = String.valueOf(lat);
		String lo = String.valueOf(lon);
		String url;
		// Rule order: a device key of 35 or more characters starting with "AI" is sent with the
		// Google geocode request. Otherwise a ggstop of 0 or more uses the Google URL with the
		// fixed key, and anything else uses the other reverse-geocoding service.
		if (device.gggkey.length() >= 35 && device.gggkey.startsWith("AI")) {
			url = "https://geo.example/maps/api/geocode/json?key=" + device.gggkey
					+ "&latlng=" + la + "," + lo + "&sensor=false&language="
					+ Locale.getDefault().getLanguage();
		} else if (device.ggstop >= 0) {
			url = "https://geo.example/maps/api/geocode/json?key=YOUR_GOOGLE_API_KEY&latlng="
					+ la
					+ ","
					+ lo
					+ "&sensor=false&language="
					+ Locale.getDefault().getLanguage();
		} else {
			url = "https://revgeocode.search.hereapi.com/v1/revgeocode?at=" + la + "," +
					lo + "&apikey=YOUR_HERE_API_KEY&lang=" + Locale.getDefault().getLanguage();
		}
		IOUtils.log(getApplicationContext(), url);
		// Unlike update, no User-Agent header is added here.
		OkHttpUtils.get().url(url).build().connTimeOut(12000)
				.readTimeOut(12000).writeTimeOut(12000)
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						if (mProgressDilog != null) {
							mProgressDilog.dissmissProgressDilog();
						}
						Toast.makeText(DeviceLocationActivity.this,
								UIUtils.getString(R.string.net_error),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response, int id) {
						IOUtils.log(getApplicationContext(), response);
						if (response != null) {
							// The reply is read as Google geocode JSON only when
							// MapUtil.isGoogleMapsApiUrl accepts the URL; otherwise it is scanned
							// for a title.
							if (MapUtil.isGoogleMapsApiUrl(url)) {
								try {
									JSONObject jsonObject = new JSONObject(
											response);
									String status = jsonObject
											.getString("status");
									if ("OK".equals(status)) {
										JSONArray array = new JSONArray(
												jsonObject.getString("results")); // results
										// Needs at least seven results. With fewer,
										// getJSONObject(6) throws, the catch runs, and car_info2
										// stays empty unless the key check matches.
										String resulst6 = array
												.getJSONObject(6).getString(
														"formatted_address"); // 第 6 个

										// Joins the addresses of results 5, 4, 1 and 0 in that
										// order, behind result 6.
										String resulst5 = array
												.getJSONObject(5).getString(
														"formatted_address") // 第 5 个
												+ array.getJSONObject(4)
														.getString(
																"formatted_address")
												+ array.getJSONObject(1)
														.getString(
																"formatted_address")
												+ array.getJSONObject(0)
														.getString(
																"formatted_address");

										// Cuts the joined text one character before the first
										// occurrence of the label.
										if (resulst5.indexOf("邮政编码") > -1) {
											int end = resulst5.indexOf("邮政编码");
											resulst5 = resulst5.substring(0,
													end - 1);
										}
										// Removes copies of the result-6 text so it appears only
										// once, at the front.
										resulst5 = resulst5.replace(resulst6,
												"");

										String address = resulst6 + resulst5;
										if (TextUtils.isEmpty(address)) {
											address = UIUtils.getString(R.string.nodata);
											car_info2.setText(address);
										} else {
											car_info2.setText(UIUtils.getString(R.string.address) + " : "
													+ address);
										}
									} else {
										// An invalid-key reply stores map type 1. The next
										// onCreate then reads that type and shows no map.
										if (response
												.indexOf("API key is invalid") > -1) {
											preferenceUtil.putInt(
													Config.ZX_MAP_TYPE, 1);
											Toast.makeText(
													DeviceLocationActivity.this,
													"Google key is invalid",
													Toast.LENGTH_SHORT).show();
										}
									}
								} catch (Exception e) {
									if (response
											.indexOf("API key is invalid") > -1) {
										preferenceUtil.putInt(
												Config.ZX_MAP_TYPE, 1);
										Toast.makeText(
												DeviceLocationActivity.this,
												"Google key is invalid",
												Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								// title
								if (response.indexOf("ApiKey invalid") <= -1
										&& response.indexOf("title") > -1) {
									int start = response
											.indexOf("title") + 5 + 3;
									String smallStr = response
											.substring(start);
									int end = smallStr.indexOf("\"");
									car_info2.setText(UIUtils.getString(R.string.address) + " : "
											+ smallStr.substring(0, end));
								}
							}
						}
						// The dialog is closed whatever the reply held.
						if (mProgressDilog != null) {
							mProgressDilog.dissmissProgressDilog();
						}
					}
				});
	}

	@Override
	public void onMapLoaded() {
		// Fits the camera to all drawn points once the map has finished loading.
		boundsGoogleMap();
	}

	/**
	 * True only when an active network exists and reports itself available. A null context, no
	 * network or an exception gives false.
	 */
	private boolean isNetworkConnected(Context context) {
		boolean isNetwork = false;
		if (context != null) {
			try {
				ConnectivityManager connectivity = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivity != null) {
					NetworkInfo info = connectivity.getActiveNetworkInfo();
					if (info != null && info.isAvailable()) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isNetwork;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// Stores the map and applies the current normal or satellite choice. Markers are drawn on
		// the next refreshView, from onResume or an update reply.
		this.googleMap = map;
		if (googleMap != null) {
			googleMap.setOnMapLoadedCallback(this);
			if (isBaiseOn) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				tViewBaise.setBackgroundResource(R.drawable.loc_map_p);
			} else {
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				tViewBaise.setBackgroundResource(R.drawable.loc_map);
			}
			// Marker taps go to onMarkerClick.
			googleMap.setOnMarkerClickListener(this);
		}
		googleMap.getUiSettings().setZoomControlsEnabled(false);
	}

	/**
	 * Moves the camera to show every included point with 100 pixels of padding. build throws when
	 * no point was included, for example when every device had a zero coordinate; the empty catch
	 * then leaves the camera where it was.
	 */
	private void boundsGoogleMap() {
		try {
			if(googleMap != null && 
					googleBuilder != null &&
					!CollectionUtils.isEmpty(lis)) {
				LatLngBounds bounds = googleBuilder.build();
				googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,100));
			}
		} catch (Exception e) {
		}
	}
}
