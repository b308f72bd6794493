/*
 * Shows one alert's location on an AMap view, with a popup of its time, speed, source and address.
 * onCreate reads the alert text and the current device from MelviDorApplication statics, sets up
 * the map, then calls displayalert. displayalert parses the semicolon-separated alert, converts
 * its coordinate, places the marker through setMapOverLay and, for map type 2, starts an HTTP
 * reverse-geocode. The status strings (timeStatus, kmStatus, addrStatus, latlngStatus) are written
 * by parsing and by the async callbacks, and read later by showMyPopup and the share button. The
 * pop flag, toggled by map and marker clicks, decides whether those callbacks reopen the popup.
 * Static helpers format GMT offsets and timestamps, shift coordinates and measure distance.
 */
package com.melvidor.gps365.menuact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.listener.MyOrientationListener;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.titleact.AddDeviceActivity;
import com.melvidor.gps365.titleact.DeviceListActivity;
import com.melvidor.gps365.util.AMapHelper;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.DeviceStatusStringUtils;
import com.melvidor.gps365.util.DrawableUtil;
import com.melvidor.gps365.util.GpsFieldParser;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.ImageUtil;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.ShareUtils;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 告警位置地图界面，使用高德地图展示。
 */
public class AlertAmapLocateActivity extends BaseActivity implements AMap.OnMarkerClickListener, AMap.OnMapClickListener   {

	ImageView  btnshare;

	private  AlertDialog dialog;
	private  AlertDialog dialog1;
	private EditText etTime;
	ImageButton btnLocation,EARTH;
	MapView amapView;
	private AMap amapMap;
	private Marker ALocMarker = null;
	private TextView tvvTitle;
	private int mXDirection;//图标旋转的角度
	private MyOrientationListener myOrientationListener;   //方向传感器的监听器
	private Handler handler1 = new Handler();   

	private Location mCurrentLocation;
	private boolean trafMap = false;
	private boolean navi = false;
	private boolean nodata = false;
	private boolean isRefresh;
	private ImageView street;
	/**
	 * Copied from device.icon and device.marker at the start of displayalert. iMarker picks the
	 * marker bitmap in setMapOverLay, and iIcon picks the GPS, LBS or WIFI branch in setData.
	 */
	private int iIcon, iMarker;
	private int mapdisplay = 1;
	/**
	 * These strings start empty and are filled by displayalert, setData and the geocode callbacks.
	 * showMyPopup treats an empty timeStatus as "nothing parsed" and switches to its compact
	 * layout.
	 */
	private String log, model, kmStatus = "", altStatus = "", locStatus = "", addrStatus = "", onStatus = "", onTimeStatus = "",
	batStatus = "", timeStatus = "", commStatus = "", latlngStatus = "";
	private int gLocDis;
	private int IBat = 100;
	private int times = 0;
	private int refreshTime = 60;
	private Handler handler = new Handler();

	private Boolean create = true;
	private String userName, passWord;
	private int login_mode;
	Boolean china = true;

	ImageView tvAdd;
	LinearLayout des;
	/**
	 * Coordinates in the Google map frame, set only when Config.mapType is 2. GG_ADDR reads them
	 * later to build its geocode request.
	 */
	private Double glat, glon;
	/**
	 * Loaded from MelviDorApplication.alertmsg in initViews. displayalert overwrites it with field
	 * 5 of the alert, or with kmStatus when that field is empty. If field 5 is missing, it keeps
	 * the whole raw string.
	 */
	private String alertmsg = null;

	/**
	 * Raw latitude and longitude exactly as parsed from the alert. getAmapPosition falls back to
	 * them when neither a marker nor a cached converted position exists.
	 */
	private Double blat, blon;
	/**
	 * The alert coordinate after MapUtil converts it into the AMap frame. It is cached only on the
	 * non-Google branch of displayalert.
	 */
	private LatLng amapAlertPosition = null;
	private String phoneaddr = "";
	private int iSec = 600;
	private int iSpd = 0;
	private int mot = 0;
	private boolean start = false;

	/**
	 * The order matters: initViews must run before initMap, because initMap touches btnLocation.
	 * displayalert also needs alertmsg and device set. amapView.onCreate must receive the saved
	 * state before getMap is used.
	 */
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alertamaplocate);
		initViews();
		initListener();
		amapView = (com.amap.api.maps.MapView) findViewById(R.id.amapView);
		amapView.onCreate(icicle);
		initMap();

		try {
			// finish() only schedules the close and does not return, so the rest of onCreate still
			// runs for an expired device. onResume also shows a toast and finishes in that case.
			if (device.stop < 0) {
				this.finish();
			}
		} catch (Exception e) {
		}

		try {
			tvvTitle = (TextView) findViewById(R.id.tvvTitle);
			// Alpha 110 out of 255 makes the description panel translucent over the map.
			des.getBackground().setAlpha(110);
		} catch (Exception e) {
		}
		try {
			// The title shows the IMEI here, but onResume runs after onCreate and replaces it with
			// device.name.
			this.tvvTitle.setText(device.imei);
		} catch (Exception e) { }

		try {
			// initMap runs a second time here. Because flag was cleared on the first call, the
			// initial zoomTo is not repeated; only the listeners and UI settings are applied
			// again.
			initMap();
			initOritationListener();
			displayalert();
		} catch (Exception e) {
		}

		// Device models whose code contains "C" or "L" keep the screen on while this map is open.
		if (device.device.contains("C") || device.device.contains("L")) {
			try {
				this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Expects fields split by ';': [0] time, [1] "lat,lon", [2] speed, [3] heading in degrees, [4]
	 * locate source code, [5] message, [6] optional coordinate source. Each field is read in its
	 * own try, so a short alert keeps the defaults for its missing fields. For example,
	 * "<time>;22.5,113.9;40;90;1;;gps" gives lat 22.5, lon 113.9, speed "40" and source "1". Its
	 * empty field 5 makes kmStatus the message.
	 */
	private void displayalert() {
		iIcon = device.icon;
		iMarker = device.marker;
		try {
			// An empty message, or one that is the text "null" or "NULL", counts as no data: a
			// toast is shown and the screen closes.
			if (alertmsg == null || alertmsg.equals("") || alertmsg.equals("null") || alertmsg.equals("NULL")) {
				Toast.makeText(this, UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
				finish();
				return;
			} else {
				Double lat = null, lon = null;
				try {
					// Without a ';' nothing is parsed, and only the address label is set to no
					// data.
					if (alertmsg.indexOf(";") > -1) {
						String[] v = alertmsg.split(";");
						try {
							time = DateUtil.transform(v[0]);
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						String[] v1 = null;
						try {
							v1 = v[1].split(",");
							lat = Double.valueOf(v1[0]);
							lon = Double.valueOf(v1[1]);
						} catch (Exception e) { }
						try {
							speed = v[2];
						} catch (Exception e) {
						}
						try {
							degree = v[3];
						} catch (Exception e) {
						}
						try {
							locateSource = v[4];
							// Source "1" shows speed, the unit and a compass direction; "2" shows
							// LBS, "3" WIFI and "5" nothing. Any other code leaves kmStatus as it
							// was. A heading that is not an integer makes parseInt throw; the
							// catch below swallows it and leaves kmStatus unchanged.
							if (locateSource.equals("1")) {
								kmStatus = speed + UIUtils.getString(R.string.km) + " GPS: " + getDirection(Integer.parseInt(degree));
							} else if (v[4].equals("2")) {
								kmStatus = " LBS";
							} else if (v[4].equals("3")) {
								kmStatus = " WIFI ";
							} else if (v[4].equals("5")) {
								kmStatus = "";
							}
						} catch (Exception e) {
						}

						timeStatus = time;
						altStatus = "";
						try {
							// Field 5 is the alert text. When it is empty, the speed and source
							// summary stands in for it, and showMyPopup then avoids printing that
							// summary twice.
							if (v[5].equals("")) {
								alertmsg = kmStatus;
							} else {
								alertmsg = v[5];
							}
						} catch (Exception e) {
						}
						// Field 6 is used only if it names a known source. Otherwise the default
						// follows the map type: "google" for type 2 and "baidu" for any other
						// type.
						coordSource = getAlertCoordSource(v, Config.mapType == 2 ? "google" : "baidu");

						try {
							if (isNetworkConnected(AlertAmapLocateActivity.this)) {
								if (Config.mapType == 2) {
									com.google.android.gms.maps.model.LatLng gp = MapUtil.googleLatLngFromAlert(lat, lon, coordSource, device);
									glat = gp.latitude;
									glon = gp.longitude;
									// the map shown here is the AMap one: its marker reads blat/blon
									blat = lat;
									blon = lon;

									// A zero latitude or longitude is treated as no fix, so no
									// geocode request is sent.
									if (glat.doubleValue() == 0.0d || glon.doubleValue() == 0.0d || glon.equals("") || glon.equals("null") || glon.equals(null)) {
										latlngStatus = "";
										addrStatus = UIUtils.getString(R.string.nodata);
										tvAddress.setText(UIUtils.getString(R.string.nodata));
									} else {
										latlngStatus = glat + "," + glon;

										String ggurl;
										// Picks the geocoder: the device's own key if it has at
										// least 35 characters, else the shared key while ggstop is
										// not negative. Failing both, it falls back to the HERE
										// reverse-geocode service. GG_ADDR uses the same three-way
										// choice.
										if (device.gggkey.length() >= 35) {
											ggurl = "https://geo.tracker.example/maps/api/geocode/json?key=" + device.gggkey + "&latlng=" + glat + "," + glon + "&sensor=false&language=" + Locale.getDefault().getLanguage();
										} else if (device.ggstop >= 0) {
											ggurl = "https://geo.tracker.example/maps/api/geocode/json?key=YOUR_GOOGLE_API_KEY&latlng=" + glat + "," + glon + "&sensor=false&language=" + Locale.getDefault().getLanguage();
										} else {
											ggurl = "https://revgeocode.search.hereapi.com/v1/revgeocode?at=" + glat + "," + glon + "&apikey=YOUR_HERE_API_KEY&lang=" + Locale.getDefault().getLanguage();
										}

										if (ggurl.indexOf("中国") > -1) {
											china = true;
										} else {
											china = false;
										}
										IOUtils.log(this.getApplicationContext(), ggurl);

										String ggurl1 = ggurl;
										OkHttpUtils.get().url(ggurl).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new StringCallback() {
											public void onError(Call call, Exception e, int id) {
												IOUtils.ChangeIP(22);
												if (mProgressDilog != null) {
													mProgressDilog.dissmissProgressDilog();
												}
											}

											public void onResponse(String response, int id) {

												IOUtils.log(AlertAmapLocateActivity.this.getApplicationContext(), response);

												// Google-format replies go through JSON. Other hosts
												// are scanned as text for a "title" field.
												if (MapUtil.isGoogleMapsApiUrl(ggurl1)) {
													try {
														if (response.indexOf("error") < 0) {
															JSONObject jsonObj = new JSONObject(response);
															String status = jsonObj.getString("status");
															if (status.equals("OK") || status.equals("0")) {
																JSONArray locationArray = new JSONArray(jsonObj.getString("results"));
																// The address is built from results 6, 5, 4, 1 and
																// 0. A reply with fewer than seven results throws,
																// and the catch still shows the popup without an
																// address. Every copy of the street text is removed
																// from the rest. For example, street "X" and rest "X
																// Y" give "X" + " Y" = "X Y".
																String street = locationArray.getJSONObject(6).getString("formatted_address");
																String ss = locationArray.getJSONObject(5).getString("formatted_address") +
																		locationArray.getJSONObject(4).getString("formatted_address") +
																		locationArray.getJSONObject(1).getString("formatted_address") +
																		locationArray.getJSONObject(0).getString("formatted_address");
																String fullAddress = street + ss.replace(street, "");
																tvAddress.setText(fullAddress);
																addrStatus = fullAddress;

																if (pop) {
																	showPopup();
																}
															} else if (status.equals("REQUEST_DENIED") || response.contains("API key is invalid")) {
																Toast.makeText(getApplicationContext(), "Google key is invalid", Toast.LENGTH_SHORT).show();
																AlertAmapLocateActivity.this.preferenceUtil.putInt(Config.ZX_MAP_TYPE, 1);
																SubmitGGKey("");
															}
														} else {
															if (pop) {
																showPopup();
															}
														}
													} catch (Exception e) {
														if (pop) {
															showPopup();
														}
													}
												} else {
													// https://revgeocode.search.hereapi.com不是标准的Google服务器。
													if (response.indexOf("ApiKey invalid") > -1) {
													} else {
														// Skipping 8 characters past "title" skips the text
														// title":" and copies up to the next quote. For
														// example, "title":"Main St 1" yields Main St 1.
														if (response.indexOf("title") > -1) {
															String str = response.substring(response.indexOf("title") + 8);
															String addr = str.substring(0, str.indexOf("\""));
															tvAddress.setText(addr);
															addrStatus = addr;
															if (pop) {
																showPopup();
															}
														}
													}
												}

												if (mProgressDilog != null) {
													mProgressDilog.dissmissProgressDilog();
												}

											}
										});
									}
								} else {
									// On the AMap branch, the popup is queued after 100 ms.
									// showPopup then waits another 250 ms, so the marker placed by
									// setMapOverLay exists before the popup appears.
									blat = lat;
									blon = lon;
									amapAlertPosition = MapUtil.amapLatLngFromAlert(lat, lon, coordSource, locateSource, this, device);
									if (isValidAmapLatLng(amapAlertPosition)) {
										latlngStatus = amapAlertPosition.latitude + "," + amapAlertPosition.longitude;
										ViewUtils.runOnUiThreadDelayed(() -> {
											if (pop) {
												showPopup();
											}
										}, 100);

									} else {
										// An invalid converted position clears both status
										// strings, so the popup and share see no coordinate.
										addrStatus = "";
										latlngStatus = "";
										tvAddress.setText(UIUtils.getString(R.string.nodata));
									}
								}
							} else {

								// Without a network connection, no conversion or geocode is
								// attempted. The popup opens with whatever was parsed so far.
								Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
								if (pop) {
									showPopup();
								}
							}
						} catch (Exception e) {
							// Any failure in conversion or geocode setup only marks the address as
							// no data. The parsed time and speed stay in place.
							latlngStatus = "";
							tvAddress.setText(UIUtils.getString(R.string.nodata));
							e.printStackTrace();
						}
					} else {
						tvAddress.setText(UIUtils.getString(R.string.nodata));
						latlngStatus = "";
					}
				} catch (Exception ex) {
					Toast.makeText(this, UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
					finish();
					return;

				}
			}

			// Runs after parsing so that getAmapPosition can find amapAlertPosition or blat and
			// blon. The marker is drawn even while a geocode reply is still pending.
			setMapOverLay(34);
		} catch (Exception e) {
			Toast.makeText(this, UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
	}

	/**
	 * Throttled through the shared Config.logTime, so a second call within 500 ms of the last
	 * logged request is dropped. It sends the IMEI, the key and the time zone string to the
	 * server's key endpoint.
	 */
	private void SubmitGGKey(final String ggkey) {
		if (System.currentTimeMillis() - Config.logTime >= 500) {
			Config.logTime = System.currentTimeMillis();
			String url = Config.SERVER_URL + "api_ggkey.php?imei=" + device.imei + "&ggkey=" + ggkey + "&tm=" + MapUtil.getzone(AlertAmapLocateActivity.this);

			IOUtils.log(this.getApplicationContext(), url);
			OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new StringCallback() {
				public void onError(Call call, Exception e, int id) {
					Toast.makeText(AlertAmapLocateActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
					if (mProgressDilog != null) {
						mProgressDilog.dissmissProgressDilog();
					}
					IOUtils.ChangeIP(55);
				}

				public void onResponse(String response, int id) {
					IOUtils.log(AlertAmapLocateActivity.this.getApplicationContext(), response);

					// A reply arriving more than 3 seconds after the request time triggers
					// IOUtils.ChangeIP(56).
					if ((System.currentTimeMillis() - Config.logTime) / 1000 > 3) {
						IOUtils.ChangeIP(56);
					}

					if (response.length() == 18 || response.contains("Err")) {
						if (mProgressDilog != null) {
							mProgressDilog.dissmissProgressDilog();
						}
					} else {
						if (mProgressDilog != null) {
							mProgressDilog.dissmissProgressDilog();
						}
					}
				}
			});

			// The progress dialog is dismissed as soon as the request is queued, without waiting
			// for the reply.
			if (mProgressDilog != null) {
				mProgressDilog.dissmissProgressDilog();
			}
		}
	}

	/**
	 * Removes any earlier marker first, so at most one marker exists. With no valid position, the
	 * method returns before touching the camera or the popup.
	 */
	private void setMapOverLay(int icon) {
		if (ALocMarker != null) {
			ALocMarker.remove();
			ALocMarker = null;
		}

		LatLng position = getAmapPosition();
		if (!isValidAmapLatLng(position)) {
			return;
		}

		Resources res = getResources();
		Bitmap bmpDraw = null;
		// Marker styles 0 to 10 are bundled images. Style 11 is a per-device picture. Any other
		// value uses the m11_amap image.
		switch (iMarker) {
		case 0:
			bmpDraw = ImageUtil.decodeRaw(res, R.drawable.m0_amap);
			break;
		case 1:
			bmpDraw = ImageUtil.decodeRaw(res, R.drawable.m1_amap);
			break;
		case 2:
			bmpDraw = ImageUtil.decodeRaw(res, R.drawable.m2_amap);
			break;
		case 3:
			bmpDraw = ImageUtil.decodeRaw(res, R.drawable.m3_amap);
			break;
		case 4:
			bmpDraw = ImageUtil.decodeRaw(res, R.drawable.m4_amap);
			break;
		case 5:
			bmpDraw = ImageUtil.decodeRaw(res, R.drawable.m5_amap);
			break;
		case 6:
			bmpDraw = ImageUtil.decodeRaw(res, R.drawable.m6_amap);
			break;
		case 7:
			bmpDraw = ImageUtil.decodeRaw(res, R.drawable.m7_amap);
			break;
		case 8:
			bmpDraw = ImageUtil.decodeRaw(res, R.drawable.m8_amap);
			break;
		case 9:
			bmpDraw = ImageUtil.decodeRaw(res, R.drawable.m9_amap);
			break;
		case 10:
			bmpDraw = ImageUtil.decodeRaw(res, R.drawable.m10_amap);
			break;
		case 11:
			// The custom icon is cached in the app's "chat" data folder as <imei>.ads. It is
			// downloaded and saved only when no cached file exists and the network is up.
			String fileName = IOUtils.DataLoc(this, "chat") + "/" + device.imei + ".ads";
			try {
				File file = new File(fileName);
				if (file.exists()) {
					bmpDraw = DrawableUtil.getLoacalBitmap(fileName);
					BitmapDescriptorFactory.fromBitmap(bmpDraw);
				} else {
					BitmapDescriptorFactory.fromResource(R.drawable.m11_amap);
					if (isNetworkConnected(this)) {
						bmpDraw = ImageUtil.getWebPictureMainThread(this, "http://www.tracker.example/icon/" + device.imei + ".png", device.imei, 1);
						if (bmpDraw != null) {
							BitmapDescriptorFactory.fromBitmap(bmpDraw);
							ImageUtil.saveBitmap(bmpDraw, fileName);
						} else {
							bmpDraw = ImageUtil.decodeRaw(res, R.drawable.m11_amap);
						}
					}
				}
			} catch (Exception e) {
				// A failure while reading or fetching the custom icon falls back to the bundled
				// m11_amap image.
				bmpDraw = ImageUtil.decodeRaw(res, R.drawable.m11_amap);
			}
			break;
		default:
			bmpDraw = ImageUtil.decodeRaw(res, R.drawable.m11_amap);
			break;
		}

		BitmapDescriptor markBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bmpDraw);

		// The marker carries the style's bitmap and can be dragged. getAmapPosition prefers the
		// marker's current position, so a dragged marker moves what the share button and BD_ADDR
		// use.
		MarkerOptions markerOpt = new MarkerOptions().icon(markBitmapDescriptor).position(position).draggable(true);
		ALocMarker = amapMap.addMarker(markerOpt);

		// The camera zooms first, to level 17 by default, and then centres on the marker.
		amapMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
		amapMap.moveCamera(CameraUpdateFactory.newLatLng(position));
		// NotOpenLoc starts true and is never changed in this class, so the pop flag alone decides
		// here.
		if (NotOpenLoc && pop) {
			showPopup();
		}
	}

	// 初始化方向传感器
	private void initOritationListener() {
		// Each orientation callback stores the heading truncated to whole degrees in mXDirection.
		myOrientationListener = new MyOrientationListener(this);
		myOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
			@Override
			public void onOrientationChanged(float x) {
				mXDirection = (int) x;
			}
		});

	}

	/**
	 * flag makes the initial zoomTo happen only on the first call. Registering this activity for
	 * marker and map clicks is what lets a tap toggle the popup.
	 */
	private void initMap() {
		MapUtil.getzone(this);

		amapView.setVisibility(View.VISIBLE);
		amapMap = amapView.getMap();
		AMapHelper.setAMapLang(amapMap);
		if (flag) {
			flag = false;
			amapMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
		}

		UiSettings mUiSettings = amapMap.getUiSettings();
		mUiSettings.setCompassEnabled(true);
		mUiSettings.setScaleControlsEnabled(true);
		mUiSettings.setZoomControlsEnabled(false);

		amapMap.setOnMarkerClickListener(this);
		amapMap.setOnMapClickListener(this);

		btnLocation.setVisibility(View.VISIBLE);
	}

	/**
	 * Parses the status log, whose prefix chooses the online state: "IN " gives 0 or 1, "OUT"
	 * gives 2 and any other prefix gives 3. The matching strings for the popup are filled in along
	 * the way. An exception anywhere leaves the status fields partly updated.
	 */
	private void setData(int icon) {
		try {
			// "IN " is 3 characters and "Out " or "OUT " is 4, so each substring drops just the
			// prefix. A log starting with "20" is used whole as the timestamp; anything else gives
			// "".
			String dt = log.startsWith("IN") ? log.substring(3) : (log.startsWith("Out") || log.startsWith("OUT") ? log.substring(4) : (log.startsWith("20") ? log : ""));
			String time = DateUtil.transform(dt);

			batStatus = this.IBat + "%";
			timeStatus = this.time;
			commStatus = time;

			kmStatus = "";
			online = 0;
			if (log.startsWith("IN")) {
				Date date = new Date(), mdate = new Date();
				String now;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
				// Formatting now and parsing it back drops the milliseconds, so both dates
				// compared below are at second precision.
				now = sdf.format(date);
				try {
					date = sdf.parse(now);
					mdate = sdf.parse(this.time);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String x = MapUtil.getDatePoor(date, mdate);

				// A non-empty difference from MapUtil.getDatePoor is shown as time held in place.
				// Otherwise, listed models show driving speed and direction, and the rest show
				// moving.
				if (x != "" && !x.equals("")) {
					onStatus = DeviceStatusStringUtils.getHold() + " " + "" + x;
				} else {
					if (device.device.equals("605") || device.device.equals("615") || device.device.contains("C")
							|| device.device.contains("L")) {
						onStatus = UIUtils.getString(R.string.driving) + "  " + UIUtils.getString(R.string.speed) + ":" + speed + UIUtils.getString(R.string.km) + getDirection(Integer.parseInt(degree));
					} else {
						onStatus = DeviceStatusStringUtils.getMoving();
					}
				}

				String status;
				try {
					// A speed of exactly "0" stays online state 0. Any other value sets online to
					// 1.
					if ("0".equals(speed)) {
						status = IBat + "%" + "  " + UIUtils.getString(R.string.online) + "  " + this.time;
					} else {
						online = 1;
						if (speed == null || "null".equals(speed) || speed.equals(null) || "NULL".equals(speed)) {
							status = IBat + "%" + "  " + UIUtils.getString(R.string.online) + "  " + UIUtils.getString(R.string.nodata);
						} else {
							// Because && binds tighter than ||, this is true for speed of at least
							// 5 on models 605, 615 or any model containing "C". It is also true
							// for any model containing "L", whatever the speed.
							if (Integer.valueOf(speed) >= 5 && (device.device.equals("605") || device.device.equals("615") || device.device.contains("C"))
									|| device.device.contains("L")) {
								// A gap of under 3 minutes between now and the report counts as
								// still driving. Otherwise the plain online line is shown.
								long d = MapUtil.getminPoor(date, mdate);
								if (d < 3) {
									status = IBat + "%" + "  " + UIUtils.getString(R.string.driving) + "  " + UIUtils.getString(R.string.speed) + ":" + speed + UIUtils.getString(R.string.km) + getDirection(Integer.parseInt(degree));
								} else {
									status = IBat + "%" + "  " + UIUtils.getString(R.string.online) + "  " + this.time;
								}
							} else {
								status = IBat + "%" + "  " + UIUtils.getString(R.string.online) + "  " + this.time;
							}
						}
					}
				} catch (Exception ex) {
					status = IBat + "%" + "  " + UIUtils.getString(R.string.online);
				}

				switch (iIcon) {
				case 1:
					status += " GPS";
					// Integer.valueOf throws on a non-numeric satellite count, which ends setData
					// through the outer catch.
					if (Integer.valueOf(sate) > 0) {
						status += ":" + sate;
					}

					if (Integer.valueOf(speed) >= 5 && (device.device.equals("605") || device.device.equals("615") || device.device.contains("C")) || device.device.contains("L")) {
						long d = MapUtil.getminPoor(date, mdate);
						if (d < 3) {
							onStatus = UIUtils.getString(R.string.driving);
							kmStatus = speed + UIUtils.getString(R.string.km) + " GPS:" + sate + " " + getDirection(Integer.parseInt(degree));
						} else {
							onStatus = DeviceStatusStringUtils.getHold() + " " + "" + x;
							kmStatus = speed + UIUtils.getString(R.string.km) + " GPS:" + sate + " " + getDirection(Integer.parseInt(degree));
						}
					} else {
						if (x != "" && !x.equals("")) {
							onStatus = DeviceStatusStringUtils.getHold() + " " + "" + x;
						} else {
							if (device.device.equals("605") || device.device.equals("615") || device.device.contains("C")
									|| device.device.contains("L")) {
								onStatus = UIUtils.getString(R.string.driving) + "  " + UIUtils.getString(R.string.speed) + ":" + speed + UIUtils.getString(R.string.km)
										+ getDirection(Integer.parseInt(degree));
							} else {
								onStatus = DeviceStatusStringUtils.getMoving();
							}
						}
						kmStatus = "GPS:" + sate + " " + getDirection(Integer.parseInt(degree));
					}
					break;
				case 0:
				case 2:
					status += " LBS";
					kmStatus += " LBS";
					// The GSM level is added only when it is positive.
					if (ilevel > 0) {
						status += " GSM:" + ilevel;
					}
					break;
				case 3:
					status += " WIFI";
					kmStatus += " WIFI";
					if (ilevel > 0) {
						status += " GSM:" + ilevel;
					}
					break;
				}

			} else if (log.startsWith("OUT")) {
				online = 2;
				String status = IBat + "%" + "  " + DeviceStatusStringUtils.getOffline() + "  " + this.time;
				Date date = new Date(), mdate = new Date();
				String now;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
				now = sdf.format(date);
				try {
					date = sdf.parse(now);
					mdate = sdf.parse(time);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String x = MapUtil.getDatePoor(date, mdate);
				onStatus = DeviceStatusStringUtils.getOffline() + " " + x;
				switch (iIcon) {
				case 1:
					status += " GPS";
					kmStatus = kmStatus + " GPS:" + sate + "  ";
					// Altitude is shown only with a fix of at least 3 satellites.
					if (Integer.valueOf(sate) >= 3) {
						altStatus = alt + UIUtils.getString(R.string.meter);
					} else {
						altStatus = "";
					}
					break;
				case 0:
				case 2:
					status += " LBS";
					kmStatus = kmStatus + " LBS";
					break;
				case 3:
					status += " WIFI";
					kmStatus = kmStatus + " WIFI";
					break;
				case 5:
					kmStatus = "";
					altStatus = "";
					break;
				}
			} else {
				online = 3;
				UIUtils.getString(R.string.nodata);
				onStatus = UIUtils.getString(R.string.nodata);
				kmStatus = "";
			}
		} catch (Exception e) { }
	}

	/**
	 * Hands the link to whatever activity handles ACTION_VIEW for that URI.
	 */
	private void getNet(final String link) {
		Uri uri = Uri.parse(link);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnshare:
			try {
				// With no marker, getPosition throws, and the catch shows the open-failed toast.
				LatLng markPosition = ALocMarker.getPosition();
				Base64.Encoder encoder = Base64.getEncoder();
				// The shared payload is "lat,lon,address" as UTF-8, then Base64. The address is
				// also sent as its own URL-encoded parameter only when it is longer than 5
				// characters.
				byte[] textByte = (markPosition.latitude + "," + markPosition.longitude + "," + addrStatus).getBytes("UTF-8");
				String mz = encoder.encodeToString(textByte);
				String url;
				if (addrStatus.length() > 5) {
					url = "http://www.share.example/sloc_amap.php?m=" + mz + "&add=" + URLEncoder.encode(addrStatus) + "&tm=" + MapUtil.getzone(mContext);
				} else {
					url = "http://www.share.example/sloc_amap.php?m=" + mz + "&tm=" + MapUtil.getzone(mContext);
				}
				ShareUtils.sharePosition(url, device, timeStatus, kmStatus, addrStatus);
			} catch (Exception e){
				Toast.makeText(mContext, UIUtils.getString(R.string.openfailed), Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case R.id.earth:
			// isBaiseOn true means the normal map is showing. A tap switches to satellite, and the
			// next tap switches back, swapping the button image each time.
			if (isBaiseOn) {
				EARTH.setBackgroundResource(R.drawable.loc_map);
				amapMap.setMapType(com.amap.api.maps.AMap.MAP_TYPE_SATELLITE);
				isBaiseOn = false;
			} else {
				EARTH.setBackgroundResource(R.drawable.loc_map_p);
				amapMap.setMapType(com.amap.api.maps.AMap.MAP_TYPE_NORMAL);
				isBaiseOn = true;
			}
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.tvAdd:
			startActivityWithAnim(new Intent(this, AddDeviceActivity.class));
			break;
		case R.id.ivDeviceList:
			if(Config.agent) {
				startActivityWithAnim(new Intent(this, DeviceListActivity.class));
			}else {
				startActivityWithAnim(new Intent(this, DeviceListActivity.class));
			}
			break;
		}
	}

	/**
	 * The popup is dismissed before the map is destroyed, so the popup window does not outlive the
	 * activity. amapView is nulled so the later null checks in onPause and onResume skip it.
	 */
	protected void onDestroy() {
		try {
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
		} catch (Exception e) {
		}
		try {
			amapView.onDestroy();
			amapView = null;
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Re-reads the current device on every resume. An expired device, one with stop below 0, gets
	 * a toast with its expiry and a renew hint, and the screen closes.
	 */
	protected void onResume() {
		super.onResume();
		try {
			device = MelviDorApplication.currentDevice;
		} catch (Exception e) {
			return;
		}
		if (device.stop < 0) {
			Toast.makeText(AlertAmapLocateActivity.this, device.name + " " + UIUtils.getString(R.string.expire_time) + ":" + device.exp + "\n" +
					UIUtils.getString(R.string.renew), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		try {
			userName = preferenceUtil.getString("userName");
			passWord = preferenceUtil.getString("passWord");
			login_mode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);

			tvvTitle = (TextView) findViewById(R.id.tvvTitle);
			// initMap made the location button visible. Each resume hides it again.
			btnLocation.setVisibility(View.INVISIBLE);
			des.getBackground().setAlpha(110);
		} catch (Exception e) {
		}
		try {
			this.tvvTitle.setText(device.name);
		} catch (Exception exception1) {
		}

		try {
			if (this.amapView != null) {
				// The AMap MapView needs onResume and onPause forwarded from the activity
				// lifecycle to keep rendering.
				this.amapView.onResume();
			}
		} catch (Exception e) { }
	}

	protected void onPause() {
		super.onPause();
		if (this.amapView != null) {
			this.amapView.onPause();
		}
	}

	/**
	 * Uses the raw offset, which excludes daylight saving. A zone at UTC+8 gives "GMT+08:00".
	 */
	public static String getCurrentTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		return createGmtOffsetString(true, true, tz.getRawOffset());
	}

	/**
	 * Integer division drops any seconds in the offset. For example, -19800000 ms becomes -330
	 * minutes, so the sign is '-', the hours 5 and the minutes 30, giving "GMT-05:30".
	 */
	public static String createGmtOffsetString(boolean includeGmtPrefix, boolean includeMinuteSeparator, int offsetMillis) {
		int offsetMinutes = offsetMillis / 60000;
		char sign = '+';
		if (offsetMinutes < 0) {
			sign = '-';
			offsetMinutes = -offsetMinutes;
		}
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

	/**
	 * Left-pads with zeros up to width and never truncates. Width 2 with value 5 gives "05"; value
	 * 123 stays "123".
	 */
	private static void appendNumber(StringBuilder builder, int width, int value) {
		String string = Integer.toString(value);
		for (int i = 0; i < width - string.length(); i++) {
			builder.append('0');
		}
		builder.append(string);
	}

	//得到nDigit位的数字字符串
	public static String NDIG(String str, int nDigit, int align) {
		try {
			String s="";
			if(str.startsWith("-") && align==2 ){
				str=str.substring(1);
				s="-";
			}
			for (int i = str.length(); i<nDigit; i++) {
				if(align==1)
					str = '0' + str;
				else if(align==2)
					str = str+'0';
			}
			if(str.length()>nDigit){
				str = str.substring(0, nDigit);
			}
			if(align==2)
				str = s + str;
		}catch (Exception ex){}
		return str;
	}
	/**
	 * TimeZone.getTimeZone returns GMT for an ID it does not recognise. The calendar month is
	 * zero-based, hence the +1. Output looks like "yyyy-MM-dd HH:mm:ss".
	 */
	public static String gtime(){
		Calendar cal = new GregorianCalendar();
		String szReturn;
		try
		{
			cal.setTimeZone(TimeZone.getTimeZone("TIME_ZONE_GREENWICH"));
			szReturn = NDIG(String.valueOf(cal.get(Calendar.YEAR)), 4, 1)+"-"+
					NDIG(String.valueOf(Integer.valueOf(cal.get(Calendar.MONTH))+1), 2, 1)+"-"+
					NDIG(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), 2, 1)+" "+
					NDIG(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)), 2, 1)+":"+
					NDIG(String.valueOf(cal.get(Calendar.MINUTE)), 2, 1)+":"+
					NDIG(String.valueOf(cal.get(Calendar.SECOND)), 2, 1);

			return szReturn;
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * Same layout as gtime, but in the device's default time zone.
	 */
	public static String gctime(){
		Calendar cal = new GregorianCalendar();
		String szReturn;
		try
		{
			szReturn = NDIG(String.valueOf(cal.get(Calendar.YEAR)), 4, 1)+"-"+
					NDIG(String.valueOf(Integer.valueOf(cal.get(Calendar.MONTH))+1), 2, 1)+"-"+
					NDIG(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), 2, 1)+" "+
					NDIG(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)), 2, 1)+":"+
					NDIG(String.valueOf(cal.get(Calendar.MINUTE)), 2, 1)+":"+
					NDIG(String.valueOf(cal.get(Calendar.SECOND)), 2, 1);

			return szReturn;
		}
		catch (Exception e)
		{
		}
		return null;
	}

	static final double pi = 3.14159265358979324;
	// Krasovsky 1940
	//
	// a = 6378245.0, 1/f = 298.3
	// b = a * (1 - f)
	// ee = (a^2 - b^2) / a^2;
	static final double earthRadius = 6378245.0;
	static final double eccentricitySquared = 0.00669342162296594323;

	/**
	 * Points that MapUtil.outOfChina rejects come back unchanged. Otherwise offsets are computed
	 * around the point (105, 35), turned from metres into degrees and added, and the result is
	 * returned as "lat,lon".
	 */
	public static String transformLL(double wgLat, double wgLon)
	{
		if (MapUtil.outOfChina(wgLat, wgLon))
		{
			return wgLat + "," + wgLon;
		}

		double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
		double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
		double radLat = wgLat / 180.0 * pi;
		double magic = Math.sin(radLat);
		magic = 1 - eccentricitySquared * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Metres become degrees of latitude through the meridian radius of curvature
		// a(1-ee)/(1-ee·sin²φ)^1.5. Longitude uses a/sqrt(1-ee·sin²φ)·cosφ.
		dLat = (dLat * 180.0) / ((earthRadius * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
		dLon = (dLon * 180.0) / (earthRadius / sqrtMagic * Math.cos(radLat) * pi);

		double gcjLat = wgLat + dLat;
		double gcjLon = wgLon + dLon;
		return gcjLat + "," + gcjLon;
	}

	/**
	 * An empirical polynomial-plus-sine offset, in metres, for latitude. Its inputs are the
	 * offsets from longitude 105 and latitude 35.
	 */
	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * The matching empirical offset for longitude, built the same way but from the x term.
	 */
	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
		return ret;
	}

	// 球面余弦公式计算两点距离，单位米
	public double getDistance(com.google.android.gms.maps.model.LatLng p1, com.google.android.gms.maps.model.LatLng p2){
		// Multiplying by pi/180 turns degrees into radians. The central angle times 6371 km times
		// 1000 gives metres. Points one degree apart on the equator come to about 111195 m.
		double lat1 = p1.latitude * 0.017453292519943295;
		double lat2 = p2.latitude * 0.017453292519943295;
		double lon1 = p1.longitude * 0.017453292519943295;
		double lon2 = p2.longitude * 0.017453292519943295;
		double s = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1));
		s = s * 6371;
		s = s * 1000;

		return s;
	}

	/**
	 * The 250 ms delay on the UI thread lets the marker and layout settle before the popup is
	 * built.
	 */
	private void showPopup() {
		ViewUtils.runOnUiThreadDelayed(() -> {
			showMyPopup();
		}, 250);
	}

	/**
	 * Rebuilds the popup from scratch each time, dismissing any popup already showing so only one
	 * is open. Nothing is done once the activity is no longer alive.
	 */
	private void showMyPopup() {
		try {
			if (ActivityUtils.isActivityAlive(mContext)) {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int w = dm.widthPixels;
				int h = dm.heightPixels;
				try {
					if (popup != null && popup.isShowing()) {
						popup.dismiss();
					}
				} catch (Exception e) {
				}
				LinearLayout viewGroup = (LinearLayout) this.findViewById(R.id.popup);
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = layoutInflater.inflate(R.layout.view_alert_map, viewGroup);
				LinearLayout popup1 = (LinearLayout) layout.findViewById(R.id.popup);
				TextView tV1 = (TextView) layout.findViewById(R.id.tViewOnTime);
				final TextView tV5 = (TextView) layout.findViewById(R.id.tViewKM);
				TextView tV5alt = (TextView) layout.findViewById(R.id.tViewalt);

				final TextView tVTime = (TextView) layout.findViewById(R.id.tViewTime);
				final TextView tVcomm = (TextView) layout.findViewById(R.id.tVcomm);
				final TextView tViewAddr = (TextView) layout.findViewById(R.id.tViewAddr);
				TextView tVdd = (TextView) layout.findViewById(R.id.tVddr);

				ImageView ivkm = (ImageView) layout.findViewById(R.id.ivkm);
				ImageView ivalt = (ImageView) layout.findViewById(R.id.ivalt);

				tVTime.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
				tVcomm.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
				tVdd.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (isNetworkConnected(AlertAmapLocateActivity.this)) {
							if (!MelviDorApplication.demo) {
								SubmitAddr();
							} else {
								Toast.makeText(AlertAmapLocateActivity.this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(AlertAmapLocateActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
						}
					}
				});
				tViewAddr.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});

				int y = 0;
				popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

				// Nothing was parsed, so the compact layout is used: the speed icon is hidden and
				// the height is fixed at 130 px.
				if (timeStatus.equals("")) {
					ivkm.setVisibility(View.INVISIBLE);
					y = -80;
					popup.setHeight(130);
				} else {
					ivkm.setVisibility(View.VISIBLE);
					tV5.setText("  " + alertmsg + (alertmsg.equals(kmStatus) ? "" : "   " + kmStatus));

					tVTime.setText(UIUtils.getString(R.string.time) + ": " + timeStatus);
					// A blank address, or one that looks like coordinates, is left out rather than
					// shown as text.
					if (StringUtils.isTrimEmpty(addrStatus) || MapUtil.isCoordinateLikeAddress(addrStatus)) {
						tViewAddr.setText("");
					} else {
						tViewAddr.setText(addrStatus);
					}

					y = -230;
				}
				// The final vertical offset depends only on screen height: 1280 or less gives
				// -160, under 1920 gives -290, exactly 1920 gives -250 and larger gives -320.
				if (h <= 1280) {
					y = -160;
				} else if (h < 1920) {
					y = -290;
				} else if (h == 1920) {
					y = -250;
				} else if (h > 1920) {
					y = -320;
				}

				// Three quarters of the screen width, computed with integer division. A width of
				// 1080 gives 135 × 6 = 810.
				popup.setWidth(w / 8 * 6);
				popup.setBackgroundDrawable(new BitmapDrawable());

                if  (ActivityUtils.isActivityAlive(mContext)) {
                    final int yy = y;
                    final View content = findViewById(android.R.id.content);
                    if(content!=null) {
                        // Showing is posted to the content view so it happens after layout. The
                        // activity is checked again because the post runs later.
                        content.post(() -> {
							if (ActivityUtils.isActivityAlive(mContext) && popup!=null) {
                                try {
                                    popup.showAtLocation(content, Gravity.CENTER, 0, yy);
                                } catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
                    }
                }
			}
		}catch (Exception e){}
	}

	/**
	 * Map type 2 reverse-geocodes the Google-frame coordinate; any other type asks HttpHelper with
	 * the AMap position.
	 */
	private void SubmitAddr() {
		if (isNetworkConnected(this)) {
			if (Config.mapType == 2) {
				GG_ADDR();
			} else {
				BD_ADDR();
			}
		} else {
			Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
		}
	}

	private void GG_ADDR() {
		// The GCJ shift is applied only for a device in CN that is not set to use GD coordinates,
		// reports a WGS-84 locate type, and has a "google" source. It shifts local copies of glat and glon.
		Double glat = this.glat, glon = this.glon;
		// isWgs84LocateTyp is tested on device.icon, and coordSource must be exactly "google" for
		// the shift to apply.
		if (glat != null && glon != null && !device.useGdCoords && device.loc.equals("CN") && GpsFieldParser.isWgs84LocateTyp(device.icon) && "google".equals(coordSource)) {
			String[] mz = MapUtil.GPS_GJ(glat, glon).split(",");
			glat = Double.valueOf(mz[0]);
			glon = Double.valueOf(mz[1]);
		}

		if (glat == null || glon == null || glat.doubleValue() == 0.0d || glon.doubleValue() == 0.0d || glon.equals("") || glon.equals("null") || glon.equals(null)) {
			addr = UIUtils.getString(R.string.nodata);
			latlngStatus = "";
			addrStatus = UIUtils.getString(R.string.nodata);
			tvAddress.setText(UIUtils.getString(R.string.nodata));
			return;
		}

		latlngStatus = glat + "," + glon;

		String url2;
		if (device.gggkey.length() >= 35) {
			url2 = "https://geo.tracker.example/maps/api/geocode/json?key=" + device.gggkey + "&latlng=" + glat + "," + glon + "&sensor=false&language=" + Locale.getDefault().getLanguage();
		} else if (device.ggstop>=0) {
			url2 = "https://geo.tracker.example/maps/api/geocode/json?key=YOUR_GOOGLE_API_KEY&latlng=" + glat + "," + glon + "&sensor=false&language=" + Locale.getDefault().getLanguage();
		} else {
			url2 = "https://revgeocode.search.hereapi.com/v1/revgeocode?at=" + glat + "," + glon + "&apikey=YOUR_HERE_API_KEY&lang=" + Locale.getDefault().getLanguage();
		}
		final String BASE_GEOCODE_ADDRESS_URL = url2;
		// lasthttp keeps the last geocode URL, and addr collects the status or raw reply text for
		// each outcome.
		lasthttp = BASE_GEOCODE_ADDRESS_URL;
		IOUtils.log(this.getApplicationContext(), BASE_GEOCODE_ADDRESS_URL);

		OkHttpUtils.get().url(BASE_GEOCODE_ADDRESS_URL).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new StringCallback() {
			public void onError(Call call, Exception e, int id) {
				IOUtils.ChangeIP(22);
				addr = BASE_GEOCODE_ADDRESS_URL + "  onError";
				if (mProgressDilog != null) {
					mProgressDilog.dissmissProgressDilog();
				}
			}

			public void onResponse(String response, int id) {
				IOUtils.log(AlertAmapLocateActivity.this.getApplicationContext(), response);

				if (MapUtil.isGoogleMapsApiUrl(BASE_GEOCODE_ADDRESS_URL)) {
					try {
						if (response.indexOf("error") < 0) {
							JSONObject jsonObj = new JSONObject(response);
							String status = jsonObj.getString("status");
							if (status.equals("OK") || status.equals("0")) {
								addr = status + " ";
								JSONArray locationArray = new JSONArray(jsonObj.getString("results"));
								String street = locationArray.getJSONObject(6).getString("formatted_address");
								String address = locationArray.getJSONObject(5).getString("formatted_address") +
										locationArray.getJSONObject(4).getString("formatted_address") +
										locationArray.getJSONObject(1).getString("formatted_address") +
										locationArray.getJSONObject(0).getString("formatted_address");

								// When the postal-code label appears, the address is cut to end
								// one character before it.
								if (address.indexOf("邮政编码") > -1) {
									address = address.substring(0, address.indexOf("邮政编码") - 1);
								}

								// As in displayalert, every copy of the street text is removed
								// from the rest before the street is put in front.
								String fullAddress = street + address.replace(street, "");
								tvAddress.setText(fullAddress);
								addrStatus = fullAddress;
								if (pop) {
									showPopup();
								}
							} else {
								addr = status + " " + response;
								if (device.gggkey.length() >= 35) {
									if (response.indexOf("API key is invalid") > -1) {
										Toast.makeText(AlertAmapLocateActivity.this, "Google key is invalid", Toast.LENGTH_SHORT).show();
									}
								}
								if (pop) {
									showPopup();
								}
							}
						} else {
							addr = BASE_GEOCODE_ADDRESS_URL + " " + response;
							if (device.gggkey.length() >= 35) {
								if (response.indexOf("API key is invalid") > -1) {
									Toast.makeText(AlertAmapLocateActivity.this, "Google key is invalid", Toast.LENGTH_SHORT).show();
								}
							}
							if (pop) {
								showPopup();
							}
						}
					} catch (Exception e) {
						addr = BASE_GEOCODE_ADDRESS_URL + " " + response;
						if (device.gggkey.length() >= 35) {
							if (response.indexOf("API key is invalid") > -1) {
								Toast.makeText(AlertAmapLocateActivity.this, "Google key is invalid", Toast.LENGTH_SHORT).show();
							}
						}
						if (pop) {
							showPopup();
						}
					}
				} else if (response.indexOf("ApiKey invalid") <= -1 && response.indexOf("title") > -1) {
					String str = response.substring(response.indexOf("title") + 8);
					String address = str.substring(0, str.indexOf("\""));
					tvAddress.setText(address);
					addrStatus = address;
					if (pop) {
						showPopup();
					}
				}

				if (mProgressDilog != null) {
					mProgressDilog.dissmissProgressDilog();
				}
			}
		});
	}

	/**
	 * Needs a valid AMap position from getAmapPosition. The whole reply body becomes the address.
	 * The popup is reopened even on error, so the user still sees the other fields.
	 */
	private void BD_ADDR() {
		addr = "";
		LatLng gp = getAmapPosition();
		if (!isValidAmapLatLng(gp)) {
			addrStatus = "";
			latlngStatus = "";
			tvAddress.setText(UIUtils.getString(R.string.nodata));
			return;
		}

		latlngStatus = gp.latitude + "," + gp.longitude;
		HttpHelper.getAmpAddress(gp.latitude, gp.longitude, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				IOUtils.ChangeIP(22);
				if (mProgressDilog != null) {
					mProgressDilog.dissmissProgressDilog();
				}
				if (pop) {
					showPopup();
				}
			}

			@Override
			public void onResponse(String response, int id) {
				addrStatus = response;
				latlngStatus = gp.latitude + "," + gp.longitude;
				if (pop) {
					showPopup();
				}
				if (mProgressDilog != null) {
					mProgressDilog.dissmissProgressDilog();
				}
			}
		});
	}

	/**
	 * Priority order: the live marker position, which may have been dragged, then the cached
	 * converted alert position, then a fresh conversion from the raw blat and blon.
	 */
	private LatLng getAmapPosition() {
		if (ALocMarker != null) {
			return ALocMarker.getPosition();
		}
		if (amapAlertPosition != null) {
			return amapAlertPosition;
		}
		return MapUtil.amapLatLngFromAlert(blat, blon, coordSource, locateSource, this, device);
	}

	/**
	 * Only index 6, the seventh field, is read, and only "baidu", "google" or "gps" are accepted.
	 * For example, "...;gps" returns "gps", while "...;wgs" or a six-field alert returns the
	 * fallback.
	 */
	private String getAlertCoordSource(String[] values, String fallback) {
		if (values != null && values.length > 6) {
			String source = values[6];
			if ("baidu".equals(source) || "google".equals(source) || "gps".equals(source)) {
				return source;
			}
		}
		return fallback;
	}

	/**
	 * A zero latitude or longitude counts as no position, so a point exactly on the equator or
	 * prime meridian is rejected too.
	 */
	private boolean isValidAmapLatLng(LatLng position) {
		return position != null && position.latitude != 0.0 && position.longitude != 0.0;
	}

	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
	}

	/**
	 * When true, the geocode callbacks and setMapOverLay open the popup. Map and marker taps flip
	 * it and either close or reopen the popup.
	 */
	Boolean pop = true;
	PopupWindow popup = null;
	private boolean isBaiseOn = true;
	private int markIndex = 0;
	private String addr = "";
	private String lasthttp = "";
	int nowSearchType = -1;
	int nodeIndex = -1;
	/**
	 * sate starts as "0" so the satellite count always parses before any data arrives.
	 */
	private String time = "", gpstime = "", speed = "", sate = "0";
	private String locateSource = "";//设备上报的定位来源（GPS/LBS/WiFi）
	private String coordSource = "baidu";//坐标来源：baidu/google/gps
	TextView tvDevice, tvStatus, tvAddress;
	ImageView ivDeviceList;
	private int second = 19;
	/**
	 * Zoom level applied by initMap on its first call and by setMapOverLay each time it places a
	 * marker.
	 */
	private int zoom = 17;
	private int alt = 0;
	private String degree = "";
	private String ZONE = null;
	private int ilevel = 0;

	private DeviceInfo device;
	private Handler handler2 = new Handler();
	/**
	 * Cleared by the first initMap call, so later calls skip the initial zoom.
	 */
	private Boolean flag = true;
	private String deviceData = "";
	private int online = 0;
	private Boolean NotOpenLoc = true;
	private Boolean mRequestingLocationUpdates = false;
	/**
	 * Reads the alert text and the current device from MelviDorApplication. displayalert relies on
	 * both being set here first.
	 */
	private void initViews() {
		alertmsg = MelviDorApplication.alertmsg;
		device = MelviDorApplication.currentDevice;

		tvDevice = (TextView) findViewById(R.id.tvDevice);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		ivDeviceList = (ImageView) findViewById(R.id.ivDeviceList);
		tvAdd = (ImageView) findViewById(R.id.tvAdd);
		btnshare = (ImageView) findViewById(R.id.btnshare);
		des = (LinearLayout) findViewById(R.id.des);
		btnLocation = (ImageButton) findViewById(R.id.btnLocation);
		EARTH = (ImageButton) findViewById(R.id.earth);
	}

	private void initListener() {
		findViewById(R.id.ivDeviceList).setOnClickListener((v) -> onClick(v));
		findViewById(R.id.btnBack).setOnClickListener((v) -> onClick(v));
		findViewById(R.id.earth).setOnClickListener((v) -> onClick(v));
		findViewById(R.id.btnLocation).setOnClickListener((v) -> onClick(v));
		findViewById(R.id.tvDevice).setOnClickListener((v) -> onClick(v));
		findViewById(R.id.btnshare).setOnClickListener((v) -> onClick(v));
		findViewById(R.id.in).setOnClickListener((v) -> onClick(v));
		findViewById(R.id.out).setOnClickListener((v) -> onClick(v));
	}

	/**
	 * 连接网络是否可用
	 *
	 * @param context Context
	 * @return 是否可用
	 */
	private boolean isNetworkConnected(Context context) {
		// A null context, a failed service lookup or no active network all report false.
		if (context != null) {
			try {
				ConnectivityManager mConnectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

				if (mNetworkInfo != null) {
					return mNetworkInfo.isAvailable();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Returning true consumes the tap, so AMap does not run its own marker handling. The tap only
	 * toggles the popup, as a map tap does.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (pop) {
			pop = false;
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
		} else {
			pop = true;
			try {
				showPopup();
			} catch (Exception e) {}
		}
		return true;
	}

	/**
	 * A tap anywhere on the map hides the popup if pop is set, and otherwise sets pop and
	 * schedules the popup again.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		if (pop) {
			pop = false;
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
		} else {
			pop = true;
			try {
				showPopup();
			} catch (Exception e) {
			}
		}
	}
}
