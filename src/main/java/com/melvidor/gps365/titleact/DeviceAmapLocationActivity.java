/*
 * Shows the account's devices as markers on an AMap map, keeping only those that match a state
 * filter passed in the intent extras. onCreate parses the cached device JSON from
 * MelviDorApplication into lis, wires the buttons, sets up the map and draws a first set of
 * markers. onResume and the refresh button fetch the list again over HTTP, store it in
 * preferences, re-parse it into lis and redraw. Each marker's z-index holds its device's index in
 * lis, so a tap can find that device again, fill the three info bars and request an address for
 * the marker's position. MapView lifecycle calls are forwarded from the activity's own lifecycle
 * methods.
 */
package com.melvidor.gps365.titleact;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.util.AMapHelper;
import com.melvidor.gps365.util.CommonUtils;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.DeviceStatusStringUtils;
import com.melvidor.gps365.util.DrawableUtil;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.ImageUtil;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.NetUtil;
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
 * 全部GPS设备的位置
 * 
 */

public class DeviceAmapLocationActivity extends BaseActivity implements
		AMap.OnMarkerClickListener {

	/**
	 * Kilometres; getDist multiplies the central angle by this value, then by 1000, so it returns
	 * metres.
	 */
	private static double EARTH_RADIUS = 6378.137;
	
	private Context mContext = null;
	private String deviceInfos;// 返回的数据字段
	private String password;// 密码
	private int loginMode; // 登录模式
	/**
	 * Filter used by setDate: 0 or 1 keeps only devices whose state equals it; -1, the value when
	 * there are no extras, or any other value keeps all devices.
	 */
	private int state = -1;
	/**
	 * Shared list: setDate appends to it, refreshView draws it, and refreshdeviceInfosView reads
	 * it by selectedIndex; update clears it before parsing again.
	 */
	private ArrayList<DeviceInfo> lis = new ArrayList<DeviceInfo>();// 返回的设备列表集合
	private Timer timer = new Timer();

	private Animation animation;// 刷新动画
	private int refreshTime = 60;// 刷新时间

	private AMap amapMap;
	MapView amapView;

	/**
	 * Makes initMap apply the starting zoom only on its first call.
	 */
	private Boolean flag = true;
	private int zoom = 10;
	
	/**
	 * Map type choice read by initMap and flipped by each tap on tViewBaise.
	 */
	private boolean isBaiseOn = true;
	private boolean startmap = true;
	
	private TextView car_info, car_info1, car_info2;
	TextView tViewBaise;
	private TextView tViewRefresh;
	private TextView tVback, tvtraf, tvin, tvout;
	
	private HashMap<String, Integer> markerMap = new HashMap<String, Integer>();
	
	private boolean trafMap = false;
	/**
	 * Stays -1 until a marker is tapped; then it holds the marker's z-index, which refreshView set
	 * to the device's position in lis.
	 */
	private int selectedIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.device_amaplocation);
		mContext = this;
		// 设置进度条
		mProgressDilog = new MProgressDilog(this);
		// JSON array text of the devices; parsed below before any map work, so the first draw
		// already has data.
		deviceInfos = MelviDorApplication.currentDeviceInfos;
		password = preferenceUtil.getString("passWord");
		loginMode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is absent, so extras without "state" select the
			// state-0 filter.
			state = bundle.getInt("state");
		}
		// If parsing fails, lis stays empty and the map shows no markers until update succeeds.
		try {
			setDate(new JSONArray(deviceInfos), state);
		} catch (Exception e) {
		}

		// 切换地图类型
		tViewBaise = (TextView) findViewById(R.id.earth);
		tViewBaise.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (isBaiseOn) {
							tViewBaise
									.setBackgroundResource(R.drawable.loc_map);
							amapMap.setMapType(AMap.MAP_TYPE_SATELLITE);
							isBaiseOn = false;
						} else {
							tViewBaise
									.setBackgroundResource(R.drawable.loc_map_p);
							amapMap.setMapType(AMap.MAP_TYPE_NORMAL);
							isBaiseOn = true;
						}

					}
				});
		// 手动刷新表示数据
		tViewRefresh = (TextView) findViewById(R.id.tViewRefresh);
		tViewRefresh.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A manual refresh is only sent while a network is connected; otherwise
						// the user sees a toast and the map keeps its current markers.
						if (NetUtil.isNetworkConnected(DeviceAmapLocationActivity.this)) {
							update(preferenceUtil.getString("userName"),
									password);
						} else {
							Toast.makeText(DeviceAmapLocationActivity.this,
									UIUtils.getString(R.string.net_no_link),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		car_info2 = (TextView) findViewById(R.id.car_info2);
		car_info1 = (TextView) findViewById(R.id.car_info1);
		car_info = (TextView) findViewById(R.id.car_info);
		// Alpha 110 of 255 makes the bars translucent; they stay hidden until a marker is tapped.
		car_info.getBackground().setAlpha(110);
		car_info1.getBackground().setAlpha(110);
		car_info2.getBackground().setAlpha(110);
		car_info.setVisibility(View.GONE);
		car_info1.setVisibility(View.GONE);
		car_info2.setVisibility(View.GONE);
		// 点击返回箭头
		tVback = (TextView) findViewById(R.id.tVback);
		tVback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
					Intent intent = new Intent(
							DeviceAmapLocationActivity.this,
							DeviceListActivity.class);
					// Finishing after the start means going back from the list does not return to
					// this screen.
					startActivityWithAnim(intent);
				finish();
			}
		});
	
		amapView = (MapView) findViewById(R.id.amapView);
		// Must run before initMap, which takes the AMap object from this view.
		amapView.onCreate(savedInstanceState);// 此方法必须调用
		// 初始化地图
		initMap();

		refreshTime = 60;
		// Draws the cached list at once; onResume follows with a network fetch and a second
		// redraw.
		refreshView();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		if(amapView != null){
			amapView.onResume();
		}
		// Each resume, the first one included, asks for a fresh list; the refreshView below shows
		// the cached lis while that request runs.
		if (NetUtil.isNetworkConnected(DeviceAmapLocationActivity.this)) {
			update(preferenceUtil.getString("userName"), password);
		} 
		refreshView();
	}
	
	/**
	 * 初始化地图
	 */
	private void initMap() {
		MapUtil.getzone(this);
		// amapMap is assigned inline here, and every later map call in the activity depends on it.
		AMapHelper.setAMapLang(amapMap = amapView.getMap());
		
		if (flag) {
			flag = false;
			amapMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
		}
		UiSettings settings = amapMap.getUiSettings();
		settings.setCompassEnabled(false);// 去掉指南针
		settings.setScaleControlsEnabled(true);//比例尺
		settings.setZoomControlsEnabled(false);
		// Routes marker taps to onMarkerClick below.
		amapMap.setOnMarkerClickListener(this);
		if (isBaiseOn) {
			tViewBaise
					.setBackgroundResource(R.drawable.loc_map);
			amapMap.setMapType(AMap.MAP_TYPE_NORMAL);
		} else {
			tViewBaise
			.setBackgroundResource(R.drawable.loc_map_p);
			amapMap.setMapType(AMap.MAP_TYPE_SATELLITE);
		}
	}
	

	// 解析设备列表并按状态筛选
	private void setDate(JSONArray itemArray, int state) {
		try {
			// Appends without clearing, so a caller that reloads must clear lis first, as update
			// does. Example: filter 1 and device states [0, 1, 1] add two entries.
			for (int i = 0; i < itemArray.length(); i++) {
				JSONObject itemObject = null;
				// A malformed element is skipped while the loop goes on with the rest.
				try {
					itemObject = itemArray.getJSONObject(i);
					DeviceInfo deviceInfos = new DeviceInfo(itemObject);
					if (state == 0) {
						if (deviceInfos.state == 0) {
							lis.add(deviceInfos);
						}
					} else if (state == 1) {
						if (deviceInfos.state == 1) {
							lis.add(deviceInfos);
						}
					} else {
						lis.add(deviceInfos);
					}
				} catch (JSONException e) {
				}
			}
		} catch (Exception e) {
			
		}

	}
	
	/**
	 * Fills the three info bars for the device at selectedIndex. With selectedIndex still -1,
	 * lis.get throws and the outer catch leaves the bars as they were.
	 */
	private void refreshdeviceInfosView() {
		try {
			
		DeviceInfo info = lis.get(selectedIndex);
		if (info != null) {
			car_info.setVisibility(View.VISIBLE);
			car_info1.setVisibility(View.VISIBLE);
			car_info2.setVisibility(View.VISIBLE);

			String icon = "";
			// Location source code 1, 2 or 3 becomes a label; any other value leaves the label
			// empty.
			if (info.icon == 1) {
				icon = "GPS";
			} else if (info.icon == 2) {
				icon = "LBS";
			} else if (info.icon == 3) {
				icon = "WIFI";
			}

			String nameStatue = "";
			// An empty name or the literal text "null" gives a line with only the IMEI.
			if (info.name.equals("") || info.name.equals("null") || info.name.equals(null)) {
				nameStatue = UIUtils.getString(R.string.device) + "  [" + info.imei + "]";
			} else {
				nameStatue = UIUtils.getString(R.string.device) + " " + info.name + " [" + info.imei + "]";
			}
			
			String direction = null;
			try {
				// If getDirection throws, direction stays null and that text shows up in the
				// driving line.
				direction = getDirection(info.degree);//方向
			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				
			}

			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));// 获取时间
			cal.add(Calendar.HOUR, -8);
			String logTimestr = "";
			// The log's prefix decides how much to drop before the timestamp: three characters
			// after IN, four after Out or OUT, and a log starting with 20 is taken whole.
			if(info.log.startsWith("IN")){
				logTimestr = info.log.substring(3);
			}else if(info.log.startsWith("Out") || info.log.startsWith("OUT")){
				logTimestr = info.log.substring(4);
			}else if(info.log.startsWith("20")){
				logTimestr = info.log;
			}
			if(!logTimestr.equals("")){
				// Parsing with a ParsePosition returns null on a mismatch instead of throwing.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
				Date logTime = sdf.parse(logTimestr, new ParsePosition(0));
				MapUtil.minsBetween(logTime, cal.getTime());
			}
			
			String statue = "";
			// OUT in any case gives the offline line. IN gives online-hold when speed is the exact
			// string "0", so "0.0" counts as driving, and otherwise the driving line with speed
			// and direction. Any other log shows the battery only.
			if(info.log.toUpperCase().startsWith("OUT")){
				statue = UIUtils.getString(R.string.status) + " " + info.bat + "% " + DeviceStatusStringUtils.getOffline() + "  "
						+ DateUtil.transform(info.time) + " " + icon;
			}else if(info.log.toUpperCase().startsWith("IN")){
				if("0".equals(info.speed)){
					statue = UIUtils.getString(R.string.status) + " " + info.bat + "% "
							+ UIUtils.getString(R.string.online) + "  "
							+ DeviceStatusStringUtils.getHold() + "  "
							+ DateUtil.transform(info.time) + " " + icon;
				}else{
					statue = UIUtils.getString(R.string.status) + " " + info.bat + "% "
							+ UIUtils.getString(R.string.driving) + "  "
							+ UIUtils.getString(R.string.speed) + ":"
							+ info.speed + UIUtils.getString(R.string.km) + "  "
							+ direction + "  " 
							+ DateUtil.transform(info.time) + " " + icon;
				}
				
			}else{
				statue = UIUtils.getString(R.string.status) + " " + info.bat + "% ";
			}
			car_info.setText(nameStatue);
			car_info1.setText(statue);
			// The address bar is cleared here and filled later by the sendaddress callback.
			car_info2.setText("");
			car_info.getBackground().setAlpha(110);
			car_info2.getBackground().setAlpha(110);
			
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
	 * Haversine distance in metres, rounded to 0.1 m because the kilometre value is rounded to
	 * four decimals first. Example: points one degree of latitude apart on the same longitude give
	 * 6378.137 × π/180 ≈ 111.3195 km, which returns 111319.5.
	 */
	public static double getDist(double lat1,double lon1,double lat2, double lon2) {
	    double radLat1 = rad(lat1);
	    double radLat2 = rad(lat2);
	    double a = radLat1 - radLat2;
	    double b = rad(lon1) - rad(lon2);
	    double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
	    s = s * EARTH_RADIUS;
	    s = Math.round(s * 10000) / 10000.0;
	    s = s * 1000; 
	    return s;
	}
	
	 private static double rad(double d)
	 {
	    // Degrees to radians.
	    return d * Math.PI / 180.0;
	 }

	/**
	 * 添加Marker点
	 */
	private void refreshView() {
		// amapMap is null until initMap runs, and onCreate calls initMap before its own
		// refreshView.
		if(amapMap != null){
			// Each load and refresh draws the whole list again: the previous markers go first.
			amapMap.clear();
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
			for (int i = 0; i < lis.size(); i++) {
				DeviceInfo info = lis.get(i);
				LatLng latLng=null;
				final double lat_baidu = info.latitude_google;
				final double lon_baidu = info.longitude_google;
				// A device with latitude or longitude exactly 0 gets no marker and adds nothing to
				// the bounds, but the other devices still use their own lis index as z-index.
				if (lat_baidu != 0 && lon_baidu != 0) {
					 LatLng sourceLatLng = new LatLng(lat_baidu,	lon_baidu);
					//防止偏移
					 latLng = CommonUtils.convertLatLng(sourceLatLng, info);
					
					// One-element arrays let the download lambda below assign values that the
					// enclosing method also uses.
					final BitmapDescriptor[] icon = {null};
					final Bitmap[] bM = {null};
					final Marker[] marker = {null};
					Resources res = getResources();
					 // Codes 0 to 10 pick a bundled image. Code 11 uses a per-device image when
					 // one is saved. Any other code uses the m11 image.
					 switch (info.marker) {
						case 0:
							bM[0]= ImageUtil.decodeRaw(res, R.drawable.m0_amap);
							break;
						case 1:
							bM[0]= ImageUtil.decodeRaw(res, R.drawable.m1_amap);
							break;
						case 2:
							bM[0]= ImageUtil.decodeRaw(res, R.drawable.m2_amap);
							break;
						case 3:
							bM[0]= ImageUtil.decodeRaw(res, R.drawable.m3_amap);
							break;
						case 4:
							bM[0]= ImageUtil.decodeRaw(res, R.drawable.m4_amap);
							break;
						case 5:
							bM[0]= ImageUtil.decodeRaw(res, R.drawable.m5_amap);
							break;
						case 6:
							bM[0]= ImageUtil.decodeRaw(res, R.drawable.m6_amap);
							break;
						case 7:
							bM[0]= ImageUtil.decodeRaw(res, R.drawable.m7_amap);
							break;
						case 8:
							bM[0]= ImageUtil.decodeRaw(res, R.drawable.m8_amap);
							break;
						case 9:
							bM[0]= ImageUtil.decodeRaw(res, R.drawable.m9_amap);
							break;
						case 10:
							bM[0]= ImageUtil.decodeRaw(res, R.drawable.m10_amap);
							break;
						case 11:
							bM[0]= ImageUtil.decodeRaw(res, R.drawable.m11_amap);								
							// The per-device image is kept as <imei>.ads in the "chat" data
							// location. Once that file exists, later redraws load it instead of
							// downloading.
							String head = IOUtils.DataLoc(this,"chat");
							String pathDest = head+"/"+info.imei+".ads";
							try {									
								File file = new File(pathDest);
								if(file.exists()){
									bM[0]= DrawableUtil.getLoacalBitmap(pathDest);
									icon[0] = BitmapDescriptorFactory.fromBitmap(bM[0]);
								}else{
									icon[0] = BitmapDescriptorFactory.fromResource(R.drawable.m11_amap);
									if (NetUtil.isNetworkConnected(DeviceAmapLocationActivity.this)) {
										ImageUtil.getWebPicture(DeviceAmapLocationActivity.this,
												"http://icons.example/icon/"	+ info.imei + ".png", info.imei, 1,
												result -> {
													// Runs after addMarker below has stored marker[0].
													// The downloaded bitmap is saved to pathDest, and
													// the marker that is already shown gets the new
													// icon.
													bM[0] = result;
													if(bM[0] != null){
														icon[0] = BitmapDescriptorFactory.fromBitmap(bM[0]);
														ImageUtil.saveBitmap(bM[0], pathDest);
														// the marker went up with the stock icon before the download ended
														marker[0].setIcon(icon[0]);
													}else{
														icon[0] = BitmapDescriptorFactory.fromResource(R.drawable.m11_amap);
													}
												});
									}
										
								}
							} catch (Exception e) {
								bM[0]= ImageUtil.decodeRaw(res, R.drawable.m11_amap);
							}
							break;
						default:
							bM[0]= ImageUtil.decodeRaw(res, R.drawable.m11_amap);
							break;
					}
					 
					// zIndex(i) stores the device's index in lis; onMarkerClick reads it back to
					// find the tapped device.
					MarkerOptions markerOption = new MarkerOptions()
								.icon(BitmapDescriptorFactory.fromBitmap(bM[0]))
								.position(latLng).draggable(true)
								.zIndex(i);
					
					marker[0] = amapMap.addMarker(markerOption);
					// The decoded bitmap is recycled right after the marker is added, and the slot
					// is cleared.
					bM[0].recycle();
					bM[0]=null;
					
					boundsBuilder.include(latLng);
				}
			}
			final LatLngBounds bounds = boundsBuilder.build();
			// Fitting the camera to the bounds needs a measured view; before layout, the move
			// waits for the map-loaded callback. 300 is the padding around the bounds.
			if (amapView.getWidth() > 0
					&& amapView.getHeight() > 0) {
				amapMap.animateCamera(CameraUpdateFactory
						.newLatLngBounds(bounds, 300));// 串放越大，缩小越多
			} else {
				amapMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

					@Override
					public void onMapLoaded() {
						amapMap.animateCamera(CameraUpdateFactory
								.newLatLngBounds(bounds, 300));
					}
				});
			}
			if(startmap){
				startmap = false;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(amapView != null){
			amapView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(amapView != null){
			// Forwards destruction to the MapView, then cancels the timer so it cannot run after
			// the activity is gone.
			amapView.onDestroy();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** 刷新设备数据 */
	private void update(String userName, String password) {
		// A call within 200 ms of Config.logTime is dropped. sendaddress sets the same field, so a
		// refresh right after a marker tap is skipped too.
		if(System.currentTimeMillis() - Config.logTime < 200){
			return;
		}
		Config.logTime = System.currentTimeMillis();
		String url = "";
		// Mode 1 builds a URL only for a 15-character user name; otherwise url stays empty and the
		// toast at the end is shown. Mode 0 and any other mode use the same builder.
		int mode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);
		if(mode == 0){
			url = MapUtil.buildMlistUrl(userName, password, this);
		}else if(mode == 1){
			if(userName.length() == 15){
				url = MapUtil.buildIlistUrl(userName, password, this);
			}
		}else{
			url = MapUtil.buildMlistUrl(userName, password, this);
		}
		if(!url.equals("")){			
			//开启刷新动画
			animation = AnimationUtils.loadAnimation(this, R.anim.img_animation);
			LinearInterpolator line = new LinearInterpolator();
			animation.setInterpolator(line);
			tViewRefresh.startAnimation(animation);
			
			IOUtils.log(getApplicationContext(), url);
			OkHttpUtils
					.get()
					.url(url)
					.addHeader("User-Agent", Config.AGENT)
					.build()
					.connTimeOut(12000L)
					.readTimeOut(12000L)
					.writeTimeOut(12000L)
					.execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e, int id) {
							// On failure the previous lis and markers stay; only the progress
							// dialog and the animation are stopped.
							IOUtils.ChangeIP(101);
							if(mProgressDilog != null){
								mProgressDilog.dissmissProgressDilog();
							}
							//关闭刷新动画
							tViewRefresh.clearAnimation();
						}

						@Override
						public void onResponse(String response, int id) {
							IOUtils.log(getApplicationContext(), response);
							// Integer seconds: a reply after 2999 ms counts as 2, below the
							// threshold, and one after 3000 ms counts as 3, which triggers the
							// call.
							if((System.currentTimeMillis() - Config.logTime) / 1000 >= 3){
								IOUtils.ChangeIP(22);
							}
							// A reply exactly 18 characters long, or one containing "Error", is
							// handled as a failed login: the saved password and login flags are
							// removed and the login screen opens.
							if(response.length() == 18 || response.contains("Error")){
								preferenceUtil.remove("passWord");
								preferenceUtil.remove(Config.ISLOGIN);
								preferenceUtil.remove(Config.ISREGU);
								Intent intent = new Intent(
										DeviceAmapLocationActivity.this,
										LoginActivity.class);
								startActivityWithAnim(intent);
								finish();
								return;
							}
							try {
								JSONArray itemArray = new JSONArray(response);
								String locInfo = "";
								JSONObject itemObject;
								int num= 0;
								// Each element must have a "device" key, or getString throws and
								// the outer catch shows a toast before anything is saved. The
								// elements are joined with commas into array text, so two objects
								// give "[{...},{...}]" with count 2, and none gives "[]".
								for (int i = 0; i < itemArray.length(); i++) {
									itemObject = itemArray.getJSONObject(i);
									itemObject.getString("device");
									locInfo = locInfo + itemObject.toString() + ",";
									num++;
								}
								preferenceUtil.putInt(Config.ZX_LOCSIZE, num);
								if (!TextUtils.isEmpty(locInfo)) {
									locInfo = "[" + locInfo.substring(0, locInfo.length() - 1) + "]";
								} else {
									locInfo = "[]";
								}
								preferenceUtil.putString("locate_info", locInfo);
								// The new list is read back from
								// MelviDorApplication.currentDeviceInfos after initData, not from
								// this response.
								MelviDorApplication.initData(MelviDorApplication.currentImei);
								try {
									String currentDeviceInfos = MelviDorApplication.currentDeviceInfos;
									// Cleared first because setDate appends.
									lis.clear();
									setDate(new JSONArray(currentDeviceInfos), state);
								} catch (JSONException e) {
									Toast.makeText(DeviceAmapLocationActivity.this,
											UIUtils.getString(R.string.net_error),
											Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									Toast.makeText(DeviceAmapLocationActivity.this,
											UIUtils.getString(R.string.fail_to_get_data),
											Toast.LENGTH_SHORT).show();
								}
								
								// Runs even when the parse above failed, so the map is cleared and
								// shows whatever is left in lis.
								refreshView();

							} catch (Exception e) {
								Toast.makeText(DeviceAmapLocationActivity.this,
										UIUtils.getString(R.string.fail_to_get_data), Toast.LENGTH_SHORT).show();
							}
							if(mProgressDilog != null){
								mProgressDilog.dissmissProgressDilog();
							}
							//关闭刷新动画
							tViewRefresh.clearAnimation();
						}
					});
		}else{
			Toast.makeText(this, UIUtils.getString(R.string.fail_to_get_data),Toast.LENGTH_SHORT).show();
		}
	}


	// 点击地图标记
	@Override
	public boolean onMarkerClick(final Marker marker) {
		// The float z-index cast back to an int is the lis index set in refreshView; markers drawn
		// here always have an index of 0 or more.
		selectedIndex = (int) marker.getZIndex();
		refreshdeviceInfosView();
		if(selectedIndex > -1){
			LatLng latLng = marker.getPosition();
			sendaddress(latLng.latitude, latLng.longitude);
		}
		// Returning false leaves the map's own marker-click handling active.
		return false;
	}

	private void sendaddress(double lat_new, double lon_new) {
		// Marks the request start for the delay check below; it also blocks update for 200 ms.
		Config.logTime = System.currentTimeMillis();
		HttpHelper.getAmpAddress(lat_new, lon_new, new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						if (mProgressDilog != null) {
							mProgressDilog.dissmissProgressDilog();
						}
						IOUtils.ChangeIP(13);
					}

					@Override
					public void onResponse(String response, int id) {
						IOUtils.log(getApplicationContext(), response);
						// Strict comparison: a reply after 3999 ms counts as 3, which is not over
						// the limit, while 4000 ms counts as 4 and triggers the call.
						if((System.currentTimeMillis() - Config.logTime) / 1000 > 3){
							IOUtils.ChangeIP(14);
						}
						String address = "";
						// A null or blank reply shows the no-data text instead of an address.
						if(response != null){
							address = response.trim();
						}
						if (TextUtils.isEmpty(address)) {
							car_info2.setText(UIUtils.getString(R.string.nodata));
						} else {
							car_info2.setText(UIUtils.getString(R.string.address) + " " + address);
						}
						if (null != mProgressDilog) {
							mProgressDilog.dissmissProgressDilog();
						}

					}
				});
	}

	@Override
	public void onBackPressed() {
		// Same route as the back arrow: open the device list and finish this screen.
		Intent intent_back = new Intent(this, DeviceListActivity.class);
		startActivityWithAnim(intent_back);
		finish();
	}
}
