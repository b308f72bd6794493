package com.melvidor.gps365.titleact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.ImageUtils;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.material.tabs.TabLayout;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.adapter.CommonAdapter;
import com.melvidor.gps365.adapter.ViewHolder;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.base.BaseContentActivity;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.DeviceListBean;
import com.melvidor.gps365.menuact.Health_GroupActivity;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.DrawableUtil;
import com.melvidor.gps365.util.ExpireRemindUtils;
import com.melvidor.gps365.util.FtpUtil;
import com.melvidor.gps365.util.GpsFieldParser;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.ImageUtil;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.NetUtil;
import com.melvidor.gps365.util.RegisterReceiverHelper;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the list's item-click listener, so a tapped position is resolved against
 * whichever bean list SELECTSTATUS currently names.
 */
public class DeviceListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * View references filled by initViews; they stay null until then, so onCreate calls initViews
     * before initListener, the tab setup and anything that sets text or adapters.
     */
    ListView listview;
    TextView tvAll;
    TextView tvOnline;
    TextView tvOffline;
    TextView tvDevices;
    EditText finddevice;
    TextView tbCancel;
    TextView tbFind;
    TextView tvAgent;
    TextView tvAllDeivces;
    ImageView tvTemp;

    /**
     * Each adapter wraps one of these list objects directly, so the data-building methods clear
     * and refill them in place instead of assigning new lists; notifyDataSetChanged then shows the
     * new rows.
     */
    private List<DeviceListBean> allListBeans = new ArrayList<>();
    private List<DeviceListBean> onlineListBeans = new ArrayList<>();
    private List<DeviceListBean> offlineListBeans = new ArrayList<>();
    private List<DeviceListBean> findListBeans = new ArrayList<>();

    /**
     * Recreated over the matching bean list each time a tab is chosen or the search text changes;
     * the refresh callbacks only notify the adapter that matches SELECTSTATUS and skip any that is
     * still null.
     */
    private DeviceAdapter allAdapter;
    private DeviceAdapter onlineAdapter;
    private DeviceAdapter offlineAdapter;
    private DeviceAdapter findAdapter;
    /**
     * Cancelled and set to null by the refresh button, onPause, onDestroy and the screen receiver;
     * each of those checks for null first, so cancelling twice does nothing.
     */
    private Timer timer = new Timer();
    /**
     * Set to true by the refresh button and cleared after a successful list response; in the agent
     * and "@*" paths a true value also shows the "refresh finished" toast.
     */
    private Boolean flag = false;
    // 自动刷新间隔（秒）
    private int refreshTime = 60;
    /**
     * Becomes true once any listed device's type string contains "B" or "S" and is never set back
     * to false here, so it survives later refreshes; it decides whether tvTemp opens the health
     * screen or shows "not supported".
     */
    boolean health=false;
    
    private String username;
    private String password;
    /**
     * Copy of MelviDorApplication.currentDevice taken in onCreate, onResume and onItemClick; the
     * back handlers use its gps field to choose between the main screen and the login screen.
     */
    private DeviceInfo device;
    private ScreenStatusReceiver receiver;
    private Animation animation;
    /**
     * Pull-to-refresh container; getDeviceInfos switches its spinner on when a request is actually
     * sent and off in both callbacks.
     */
    private SwipeRefreshLayout mRefreshLayout;
    // 配置请求重试相关变量
    private static final int MAX_RETRY_COUNT_CONFIG = 3; // 配置请求最大重试次数
    private static final long RETRY_DELAY_MS = 2000L; // 重试延迟时间（毫秒）
    /**
     * configRetryCount and retryingImei always change together: both are reset to 0 and empty on
     * success, when retries run out, or when the selected device changed before a delayed retry
     * ran.
     */
    private int configRetryCount = 0; // 当前配置请求重试次数
    private String retryingImei = ""; // 正在重试的设备IMEI，用于防止串台

    /**
     * Has three outcomes. An "@*" account finishes and ends the whole process with System.exit(0).
     * If a device with a GPS record longer than 10 characters is selected, the main screen is
     * reopened. Otherwise the login screen is opened and this screen closes.
     */
    @Override
    public void onBackPressed() {
        // 如果当前账号是 “@*”开头的特殊账号，则完全退出应用程序
        if (this.username != null && this.username.startsWith("@*")) {
            this.finish();
            System.exit(0);
            return;
        }
        
        // 如果当前设备存在、GPS字段不为空且长度大于10个字符
        // 说明用户已经选择了设备，直接关闭当前窗口，回到上一个设备窗口
        if (this.device != null) {
            if (this.device.gps != null) {
                if (this.device.gps.length() > 10) {
		   		    // While Config.LOADING is true the press is swallowed and the screen stays
		   		    // open; the user must wait for the pending request to finish.
		   		    if (!Config.LOADING) startBaseContentActivity();
				    return;
                }
            }
        }
        this.startActivityWithAnim(new Intent(this, LoginActivity.class));
        this.finish();
    }
 
    /**
     * Setup order matters. The views are bound first, then the click listeners, then the swipe
     * handler and the screen receiver. The tabs are built before the first data fill. After that,
     * either the agent request is sent or the rows are built at once from the cached
     * currentDeviceList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IOUtils.log(this, "devicelist onCreate");
        mPreDevice = MelviDorApplication.currentDevice;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_lists);
        initViews();
        initListener();
        
        // 进入页面时隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        username = preferenceUtil.getString("userName");
        password = preferenceUtil.getString("passWord");
        // The layout must contain mRefreshLayout; the swipe listener and getDeviceInfos both use
        // it without a null check.
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mRefreshLayout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once here; if getDeviceInfos really sends a request it
                // turns the spinner back on and clears it when the response or error arrives.
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(false);
                        // Same branching as onResume, but ordinary logins pass 6, which
                        // getDeviceInfos treats as a manual refresh: custom icons are downloaded
                        // again and a "refresh finished" toast appears.
                        if (!Config.agent) {
                            if (!isConnected().equals("NULL")) {
                                getDeviceInfos(username, password, 6);
                            } else {
                                Toast.makeText(DeviceListActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (!isConnected().equals("NULL")) {
                                if (username.startsWith("@*")) {
                                    getSupDeviceInfos();
                                } else {
                                    String st = Config.MasterAgent;
                                    getAgentDeviceInfos(st);
                                }
                            } else {
                                Toast.makeText(DeviceListActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
        // A failure while registering the screen receiver is swallowed, and the screen works on
        // without it.
        try {
            IntentFilter screenStatusIF = new IntentFilter();
            screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF);
            screenStatusIF.addAction(Intent.ACTION_SCREEN_ON);
            RegisterReceiverHelper.registerReceiver(mContext, receiver, screenStatusIF);
        } catch (Exception ee1) {
        }
        listview.setOnItemClickListener(this);
        // the tabs first: initAllData() titles them
        initTabLayout();
        boolean b = Config.agent;
        try {
			// In agent mode the list starts empty: the adapter wraps allListBeans, and the
			// asynchronous request fills it later. The ordinary branch builds the rows at once
			// from the devices the application already holds.
			if(b)  {
				tvAgent.setVisibility(View.INVISIBLE);
				if (!isConnected().equals("NULL")) {
					if (username.startsWith("@*")) {
						getSupDeviceInfos();
					} else {
						// An empty MasterAgent string sends no request, so the agent list stays
						// empty until the next onResume.
						if (!Config.MasterAgent.equals("")) {
							getAgentDeviceInfos(Config.MasterAgent);
						}
					}
				} else {
					Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
				}
				allAdapter = new DeviceAdapter(DeviceListActivity.this, allListBeans, R.layout.item_devicelists);
				listview.setAdapter(allAdapter);
			} else {
				tvAgent.setVisibility(View.INVISIBLE);
				// initAllData must run first, because initOtherData splits allListBeans by the
				// flag that initAllData sets on each row.
				initAllData();
				initOtherData();
				allAdapter = new DeviceAdapter(DeviceListActivity.this, allListBeans, R.layout.item_devicelists);
				listview.setAdapter(allAdapter);
			} 
        } catch (Exception ee1) {
        }

        try {
            // Captured after the list setup so the back handlers see the device that was current
            // when the screen opened.
            device = MelviDorApplication.currentDevice;
        } catch (Exception e) {
            return;
        }

        try {
            //设置EditText的软键盘监听器
            finddevice.addTextChangedListener(textWatcher);
            // Returning true for an Enter key-down consumes the key, so the field keeps its text;
            // filtering is driven only by textWatcher.
            finddevice.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    //监听输入法上enter键的
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        } catch (Exception e) {
        }
        // Login mode 0 reveals the "all devices on map" button; other modes leave it as the layout
        // defines it.
        int cm=preferenceUtil.getInt(Config.ZX_LOGIN_MODE);
        if (cm == 0) {
			tvAllDeivces.setVisibility(View.VISIBLE);
		} 
    }


    /**
     * Clears the signed-in session. It deletes the stored alerts and chats of the current IMEI,
     * removes login, registration and cached-list preferences, blanks the application's
     * current-device globals and the push token, and broadcasts PUSH_OFF.
     */
    private void logout() {
        try {
            MelviDorApplication.mInstance.isLogon = false;
            SQLiteHandler sql = new SQLiteHandler();
            sql.setSqLite(tag, DeviceListActivity.this);
            try {
                // These deletes read MelviDorApplication.currentImei, so they must run before that
                // field is blanked further down.
                sql.sqlite.alertHelper.delrecords(MelviDorApplication.currentImei);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                sql.sqlite.chatHelper.delrecords(MelviDorApplication.currentImei);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            preferenceUtil.remove(Config.SELECTSTATUS);
            preferenceUtil.remove(Config.ZX_REGU_NAME);
            preferenceUtil.remove(Config.ZX_LOGIN_MODE);
            preferenceUtil.remove(Config.ZX_REGU_MOBILE);
            preferenceUtil.remove(Config.ZX_REGU_TYPE);
            preferenceUtil.remove(Config.ISLOGIN);
            preferenceUtil.remove(Config.ISREGU);
            preferenceUtil.remove(Config.ZX_LOCSIZE);
            preferenceUtil.remove("locate_info");
            preferenceUtil.remove(Config.CALLBACK);
            preferenceUtil.remove(Config.ILIST);
            Config.agent = false;
            preferenceUtil.remove(Config.agentdata);
            preferenceUtil.putString(BaseContentActivity.ZX_LASTSENDTOKEN, "");
            preferenceUtil.putBoolean(Config.ISREGU, false);
            preferenceUtil.putString(Config.alevel, "");
            preferenceUtil.putString("lastimei", "");
            preferenceUtil.putString("preimei", "");
            MelviDorApplication.currentName = "";
            MelviDorApplication.currentImei = "";
            MelviDorApplication.currentIcon = 0;
            MelviDorApplication.currentDevice = null;
            MelviDorApplication.initData("");

            // If device is null, the NullPointerException lands in the outer catch, skipping the
            // token and push-service resets that follow but not the broadcast after the try.
            DeviceInfo d = device;
            d.name = "";
            d.imei = "";
            preferenceUtil.putString(BaseContentActivity.ZX_LASTSENDTOKEN, "");
            preferenceUtil.remove(BaseContentActivity.ZX_LASTSENDTOKEN);
            Config.tokentime = 0L;
            MelviDorApplication app = (MelviDorApplication) getApplication();
            app.bindPushMessageService = false;

            if (MelviDorApplication.currentDeviceList != null)
                MelviDorApplication.currentDeviceList.clear();
        } catch (Exception ee) {
        }
        // Kept outside the try so the PUSH_OFF broadcast and the push flag reset happen even when
        // a cleanup step above threw.
        MelviDorApplication.push = false;
        Intent intent = new Intent();
        intent.setAction("PUSH_OFF");
        intent.putExtra("msg", "PUSH_OFF");
        sendBroadcast(intent);
    }

    /**
     * Same decision as onBackPressed, except that an "@*" account only closes this screen instead
     * of ending the process.
     */
    @Override
    protected void onBackCallback() {
        // 如果当前账号是 “@*”开头的特殊账号，则关闭当前窗口
        if (this.username != null && this.username.startsWith("@*")) {
            this.finish();
            return;
        }
        // 如果当前设备存在、GPS字段不为空且长度大于10个字符
        // 说明用户已经选择了设备，直接关闭当前窗口，回到上一个设备窗口
        if (this.device != null) {
            if (this.device.gps != null) {
                if (this.device.gps.length() > 10) {
		   		    if (!Config.LOADING) startBaseContentActivity();
                    return;
                }
            }
        }
        this.startActivityWithAnim(new Intent(this, LoginActivity.class));
        this.finish();
    }


    /**
     * Splits allListBeans by flag: rows flagged "empty" appear only in the All tab. The new lists
     * are built first and then copied into the existing list objects, so the adapters that wrap
     * them stay valid.
     */
    private void initOtherData() {
        List<DeviceListBean> online = new ArrayList<>();
        List<DeviceListBean> offline = new ArrayList<>();
        for (int i = 0; i < allListBeans.size(); i++) {
            DeviceListBean deviceListBean = allListBeans.get(i);
            // Every row made by initAllData carries one of "online", "offline" or "empty", so
            // getFlag() is never null here.
            if (deviceListBean.getFlag().equals("online"))
                online.add(deviceListBean);
            if (deviceListBean.getFlag().equals("offline"))
                offline.add(deviceListBean);
        }

        onlineListBeans.clear();
        onlineListBeans.addAll(online);
        offlineListBeans.clear();
        offlineListBeans.addAll(offline);
    }

    /**
     * Builds one row per device in MelviDorApplication.currentDeviceList. The title is "name
     * [imei]  temp", the status text comes from the log prefix, the GPS record, the typ code and
     * the battery level, the left icon comes from the location source and the online state, and
     * the right icon comes from the marker number. It also counts devices for the tab titles.
     */
    private void initAllData() {
        List<DeviceListBean> all = new ArrayList<>();
        int iAll = 0;
        int iOnline = 0;
        int iOffLine = 0;
        int rightIcon = 0;
        int leftIcon = 0;
        // MelviDorApplication.currentDeviceList is read without a null check, so it must hold a
        // list (possibly empty) before this runs; an empty list yields no rows and counts of 0.
        for (int i = 0; i < MelviDorApplication.currentDeviceList.size(); i++) {
            iAll++;
            DeviceInfo dd = MelviDorApplication.currentDeviceList.get(i);
            String name = dd.name;
            String imei = dd.imei;
            String ver = dd.ver;
            String type = dd.device;
            String electric = dd.bat;
            String log = dd.log;
            String temp = dd.temp;
            int markerInt = dd.marker;
            String speed = "";
            String marker = "" + markerInt;// 图标
            String icon = "" + dd.icon;// 地点类型图标
            String gps = dd.gps;
            // The GPS record is a comma-separated string. This code uses field 0 as a time string,
            // field 3 as speed and field 4 as a direction passed to getDirection. A missing or
            // "null" record leaves gpss empty, which sends the device to the partial-data branch
            // below.
            String[] gpss = new String[0];
            if (gps != null && !"null".equals(gps)) {
                gpss = gps.split(",");
            }
            DeviceListBean dl = new DeviceListBean();
            // A single device whose type contains "B" or "S" turns on the health button for the
            // whole screen.
            if (type != null) {
                if (type.indexOf("B") > -1 || type.indexOf("S") > -1) {
                    health=true;
                }
            }
            // 解析设备的服务到期时间（结果未使用）
    		try {
        		String expiry = preferenceUtil.getString("");
        		if(!expiry.equals("") && !expiry.equals(null) && !expiry.equals("null")) {
        			String ex = expiry.substring(expiry.indexOf("M" + dd.device));
        			String r = ex.substring(ex.indexOf("v")+1);
        			String ab = r.substring(0, r.indexOf(",")-1);
        		}
    		} catch (Exception e) {
    		}
            // onItemClick recovers the IMEI as the text between the first "[" and the first "]",
            // and the name as everything before the first "[", so this format and that parsing
            // must change together.
            String devicename = name + " [" + imei + "]" + "  " + temp;
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
            calendar.add(Calendar.HOUR, -8);
            String logTime;
            // Chooses the time used for the elapsed-time text. For "IN" logs it is GPS field 0, or
            // the log after its three-character prefix when the record is empty. For "Out"/"OUT"
            // logs the four-character prefix is dropped. A log starting with "20" is used whole.
            // Anything else gives "".
            if (log != null && log.startsWith("IN")) {
                try {
                    logTime = gpss[0];
                } catch (Exception e) {
                    logTime = log.substring(3);
                }
            } else if (log != null && (log.startsWith("Out") || log.startsWith("OUT"))) {
                logTime = log.substring(4);
            } else if (log != null && log.startsWith("20")) {
                logTime = log;
            } else {
                logTime = "";
            }
            if (!logTime.equals("")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                MapUtil.minsBetween(sdf.parse(logTime, new ParsePosition(0)), calendar.getTime());
            }
            // datetime becomes the elapsed-time text from MapUtil.getDatePoor between now and the
            // converted log time. "Now" is formatted and parsed again so it loses its
            // milliseconds; if the second parse fails, both dates are "now". Any exception from
            // the conversion leaves datetime empty.
            String beanstring = "";
            String datetime;
            try {
                beanstring = DateUtil.transform(logTime);
                Date date = new Date();
                Date date2 = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                String sdfString = sdf.format(date);
                try {
                    date = sdf.parse(sdfString);
                    date2 = sdf.parse(beanstring);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                datetime = MapUtil.getDatePoor(date, date2);
            } catch (Exception e) {
                e.printStackTrace();
                datetime = "";
            }
            String text;
            // Full-record branch: a real log and at least five GPS fields. The else branch below
            // handles logs with a short or missing GPS record, or no log at all.
            if (log != null && !log.equals("null") && gpss.length >= 5) {
                String info;
                // Only online devices are counted in iOnline. With a known elapsed time, the text
                // is "hold" plus the time and temperature, and typ 1 adds "connected to power"
                // only in its own case. Without one, devices whose type mentions 605, 615, C or L
                // read "driving" and the others read "moving".
                if (log.startsWith("IN") && gps != null && !gps.equals("null")) {
                    iOnline++;
                    dl.setFlag("online");
                    if (datetime != "" && !datetime.equals("")) {
                        if (dd.typ == 0) {
                            info = UIUtils.getString(R.string.hold) + " " + datetime + " " + temp;
                        } else if (dd.typ == 1) {
                            info = UIUtils.getString(R.string.connected_to_power) + " " + UIUtils.getString(R.string.hold) + " " + datetime + " " + temp;
                        } else {
                            info = UIUtils.getString(R.string.hold) + " " + datetime + " " + temp;
                        }
                    } else if (!dd.device.contains("605") && !dd.device.contains("615") && !dd.device.contains("C") && !dd.device.contains("L")) {
                        if (dd.typ == 1) {
                            info = UIUtils.getString(R.string.connected_to_power) + " " + UIUtils.getString(R.string.moving);
                        } else {
                            info = UIUtils.getString(R.string.moving);
                        }
                    } else {
                        // 车载类设备显示为开车
                        if (dd.typ == 1) {
                            info = UIUtils.getString(R.string.connected_to_power) + " " + UIUtils.getString(R.string.driving);
                        } else {
                            info = UIUtils.getString(R.string.driving);
                        }
                    }
                    // Icon 0 and 2 share loc_nlbs, 1 gives loc_ngps and 3 gives loc_nwifi.
                    // leftIcon is declared outside the loop, so any other value keeps the icon of
                    // the previous row.
                    switch (icon) {
                        case "0":
                        case "2":
                            leftIcon = R.drawable.loc_nlbs;
                            break;
                        case "1":
                            leftIcon = R.drawable.loc_ngps;
                            break;
                        case "3":
                            leftIcon = R.drawable.loc_nwifi;
                            break;
                    }
                } else if (!log.startsWith("Out") && !log.startsWith("OUT")) {
                    dl.setFlag("empty");
                    info = UIUtils.getString(R.string.data_error);
                    leftIcon = R.drawable.nodata;
                } else {
                    iOffLine++;
                    dl.setFlag("offline");
                    info = "";
                    try {
                        // The typ code picks the offline wording: 2 shutdown, 3, 4 and 5 the
                        // strings alert_type_69, 70 and 71, and anything else plain "offline".
                        // Each is followed by the elapsed time and the temperature.
                        if (dd.typ == 2) {//readshut
                            info = UIUtils.getString(R.string.shutdown) + " " + datetime + " " + temp;
                        } else if (dd.typ == 3) {//lowpower
                            info = UIUtils.getString(R.string.alert_type_69) + " " + datetime + " " + temp;
                        } else if (dd.typ == 4) {//sleep
                            info = UIUtils.getString(R.string.alert_type_70) + " " + datetime + " " + temp;
                        } else if (dd.typ == 5) {//econ
                            info = UIUtils.getString(R.string.alert_type_71) + " " + datetime + " " + temp;
                        } else {//off
                            info = UIUtils.getString(R.string.offline) + " " + datetime + " " + temp;
                        }
                    } catch (Exception e) {
                    }
                    // Same icon-code mapping as the online case, using the _off variants; unknown
                    // codes again keep the previous row's icon.
                    switch (icon) {
                        case "0":
                        case "2":
                            leftIcon = R.drawable.loc_nlbs_off;
                            break;
                        case "1":
                            leftIcon = R.drawable.loc_ngps_off;
                            break;
                        case "3":
                            leftIcon = R.drawable.loc_nwifi_off;
                            break;
                    }
                }

                if (gps != null && !gps.equals("null")) {
                    String gs;
                    try {
                        // From here on beanstring holds the raw GPS time from field 0 rather than
                        // the converted log time, because the speed freshness check below parses
                        // it.
                        beanstring = gpss[0];
                        gs = gpss[3];
                    } catch (Exception e) {
                        e.printStackTrace();
                        gs = null;
                    }
                    String dir;
                    try {
                        dir = this.getDirection(Integer.parseInt(gpss[4]));
                    } catch (Exception e) {
                        e.printStackTrace();
                        dir = "";
                    }
                    // Speed is shown only for an online device whose type contains C or L, with a
                    // speed field that is not "0" or "null", a value of at least 5, and a GPS time
                    // under 4 minutes old. Example: gs "45" with a fix about 2 minutes old gives
                    // "speed:45km" followed by two spaces and the direction text.
                    if (!"0".equals(gs) && gs != null && !"null".equals(gs)
                            && (type.contains("C") || type.contains("L")) && log.startsWith("IN")
                            && (type.indexOf("C") > -1 || type.indexOf("H") > -1 || type.indexOf("L") > -1)
                            && Integer.valueOf(gs) >= 5) {
                        Date tdate = new Date();
                        Date gpsdate = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        String time = sdf.format(tdate);
                        try {
                            tdate = sdf.parse(time);
                            gpsdate = sdf.parse(beanstring);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // Whole minutes from the GPS time to now: a fix 3 minutes 50 seconds old
                        // gives 3, which still passes the "< 4" test; 4 minutes 10 seconds gives 4
                        // and hides the speed.
                        long minbuyao = getminPoor(tdate, gpsdate);
                        if (minbuyao < 4) {
                            speed = UIUtils.getString(R.string.speed) + ":" + gs + UIUtils.getString(R.string.km) + "  " + dir;
                        }
                    }
                    // A battery value of 0 or more is placed first, so "80" gives "80%  " followed
                    // by the status text and the speed; a negative value leaves the percentage
                    // out.
                    if (electric != null && !"null".equals(electric)) {
                        text = Integer.valueOf(electric) >= 0 ? electric + "%" + "  " + info + " " + speed : info + " " + speed;
                    } else {
                        text = info + " " + speed;
                    }
                } else {
                    dl.setFlag("empty");
                    text = UIUtils.getString(R.string.data_error);
                    leftIcon = R.drawable.nodata;
                }
            } else {
                // Partial-record branch: the log is known but the GPS record is short or missing.
                // The device is still flagged online or offline, the text ends with the data_error
                // string, and the nodata icon is used. No log at all gives an "empty" row.
                if (log != null && !log.equals("null") && (gpss.length < 5 || gps == null || gps.equals("null"))) {
                    if (log.startsWith("IN")) {
                        String info = UIUtils.getString(R.string.online);
                        dl.setFlag("online");
                        if (electric == null || "null".equals(electric)) {
                            text = info + " " + UIUtils.getString(R.string.data_error);
                        } else {
                            text = Integer.valueOf(electric) >= 0 ? electric + "% " + info + " " + UIUtils.getString(R.string.data_error) : info + " " + UIUtils.getString(R.string.data_error);
                        }
                    } else if (!log.startsWith("OUT") && !log.startsWith("Out")) {
                        text = UIUtils.getString(R.string.data_error);
                        dl.setFlag("empty");
                    } else {
                        String info = UIUtils.getString(R.string.offline);
                        dl.setFlag("offline");
                        if (electric == null || "null".equals(electric)) {
                            text = info + " " + UIUtils.getString(R.string.data_error);
                        } else {
                            text = Integer.valueOf(electric) >= 0 ? electric + "% " + info + " " + UIUtils.getString(R.string.data_error) : info + " " + UIUtils.getString(R.string.data_error);
                        }
                    }
                } else {
                    dl.setFlag("empty");
                    text = UIUtils.getString(R.string.data_error);
                }
                leftIcon = R.drawable.nodata;
            }
            // Markers 0 to 11 map to drawables m0 to m11; rightIcon is also declared outside the
            // loop, so any other marker reuses the previous row's image.
            switch (marker) {
                case "0":
                    rightIcon = R.drawable.m0;
                    break;
                case "1":
                    rightIcon = R.drawable.m1;
                    break;
                case "2":
                    rightIcon = R.drawable.m2;
                    break;
                case "3":
                    rightIcon = R.drawable.m3;
                    break;
                case "4":
                    rightIcon = R.drawable.m4;
                    break;
                case "5":
                    rightIcon = R.drawable.m5;
                    break;
                case "6":
                    rightIcon = R.drawable.m6;
                    break;
                case "7":
                    rightIcon = R.drawable.m7;
                    break;
                case "8":
                    rightIcon = R.drawable.m8;
                    break;
                case "9":
                    rightIcon = R.drawable.m9;
                    break;
                case "10":
                    rightIcon = R.drawable.m10;
                    break;
                case "11":
                    rightIcon = R.drawable.m11;
                    break;
            }
            dl.setDevice(devicename);
            // The status text goes into the bean's imei slot, and the real IMEI is stored as the
            // id; the adapter shows getImei() as the second line and uses getId() for the
            // custom-icon file name.
            dl.setImei(text);
            dl.setLeftIcon(leftIcon);
            dl.setRightIcon(rightIcon);
            dl.setMarker(Integer.valueOf(marker));
            dl.setId(imei);
            all.add(dl);
        }
        // The existing list object is refilled instead of being replaced, so adapters that already
        // wrap allListBeans show the new rows after notifyDataSetChanged.
        allListBeans.clear();
        allListBeans.addAll(all);
        // The tab buttons get titles like "All(5)"; setTabLayoutTitle then copies those three
        // texts onto the TabLayout tabs.
        tvAll.setText(UIUtils.getString(R.string.all) + "(" + iAll + ")");
        tvOnline.setText(UIUtils.getString(R.string.online) + "(" + iOnline + ")");
        tvOffline.setText(UIUtils.getString(R.string.offline) + "(" + iOffLine + ")");
        setTabLayoutTitle();
    }

    /**
     * 计算两个时间差，返回的是的分钟数
     */
    public static long getminPoor(Date beginDate, Date endDate) {
        long diff = beginDate.getTime() - endDate.getTime();
        long min = diff / (1000 * 60);
        return min;
    }

    /**
     * Builds the search rows in findListBeans from MelviDorApplication.currentDeviceList. A device
     * matches when its name contains the text ignoring case or its IMEI contains it exactly. For
     * example, "ab" matches the name "Lab" because both sides are upper-cased first. Rows have no
     * temperature or elapsed time, and an online vehicle seen moving within 3 minutes reads
     * "driving" with its speed.
     */
    private void initfindData(String find) {
        List<DeviceListBean> all = new ArrayList<>();
        Boolean has = false;
        int rightIcon = 0;
        int leftIcon = 0;
        for (int i = 0; i < MelviDorApplication.currentDeviceList.size(); i++) {
            DeviceInfo dd = MelviDorApplication.currentDeviceList.get(i);
            String name = dd.name;
            String imei = dd.imei;
            if (name.toUpperCase().indexOf(find.toUpperCase()) > -1 || imei.indexOf(find) > -1) {
                has = true;
                String electric = dd.bat;
                String log = dd.log;
                String marker = "" + dd.marker;// 图标
                String icon = "" + dd.icon;// 地点类型图标
                String gps = dd.gps;
                String type = dd.device;
                String[] gpss = new String[0];
                if (gps != null && !"null".equals(gps)) {
                    gpss = gps.split(",");
                }
                DeviceListBean dl = new DeviceListBean();
                // Same "name [imei]" layout that onItemClick parses, without the temperature
                // suffix used in the main list.
                String devicename = name + " [" + imei + "]";
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                calendar.add(Calendar.HOUR, -8);
                String logTime;
                if (log != null && log.startsWith("IN")) {
                    try {
                        logTime = gpss[0];
                    } catch (Exception e) {
                        logTime = log.substring(3);
                    }
                } else if (log != null && (log.startsWith("Out") || log.startsWith("OUT"))) {
                    logTime = log.substring(4);
                } else if (log != null && log.startsWith("20")) {
                    logTime = log;
                } else {
                    logTime = "";
                }
                String speed = "";
                if (!logTime.equals("")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    MapUtil.minsBetween(sdf.parse(logTime, new ParsePosition(0)), calendar.getTime());
                }
                int typ = dd.typ;
                String text;
                // Only a real log with at least five GPS fields produces a status line; everything
                // else becomes an "empty" row with the data_error text and the nodata icon.
                if (log != null && !log.equals("null") && gpss.length >= 5) {
                    String gs = null;
                    String info;
                    if (log.startsWith("IN")) {
                        dl.setFlag("online");
                        info = UIUtils.getString(R.string.online);
                        switch (icon) {
                            case "0":
                            case "2":
                                leftIcon = R.drawable.loc_nlbs;
                                break;
                            case "1":
                                leftIcon = R.drawable.loc_ngps;
                                break;
                            case "3":
                                leftIcon = R.drawable.loc_nwifi;
                                break;
                        }
                    } else if (!log.startsWith("OUT") && !log.startsWith("Out")) {
                        dl.setFlag("empty");
                        leftIcon = R.drawable.nodata;
                        info = UIUtils.getString(R.string.data_error);
                    } else {
                        dl.setFlag("offline");
                        try {
                            DateUtil.transform(log.substring(4));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Offline wording follows the same typ codes as initAllData (2 shutdown, 3
                        // to 5 the alert strings, otherwise offline), without the elapsed time.
                        if (typ == 2) {//readshut
                            info = UIUtils.getString(R.string.shutdown);
                        } else if (typ == 3) {//lowpower
                            info = UIUtils.getString(R.string.alert_type_69);
                        } else if (typ == 4) {//sleep
                            info = UIUtils.getString(R.string.alert_type_70);
                        } else if (typ == 5) {//econ
                            info = UIUtils.getString(R.string.alert_type_71);
                        } else {//off
                            info = UIUtils.getString(R.string.offline) ;
                        }

                        switch (icon) {
                            case "0":
                            case "2":
                                leftIcon = R.drawable.loc_nlbs_off;
                                break;
                            case "1":
                                leftIcon = R.drawable.loc_ngps_off;
                                break;
                            case "3":
                                leftIcon = R.drawable.loc_nwifi_off;
                                break;
                        }
                    }

                    if (gps != null) {
                        // Converted GPS time from field 0, used only by the freshness check below.
                        String dateStr = DateUtil.transform(gpss[0]);
                        try {
                            gs = gpss[3];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String dir;
                        try {
                            dir = this.getDirection(Integer.parseInt(gpss[4]));
                        } catch (Exception e) {
                            e.printStackTrace();
                            dir = "";
                        }
                        // 车辆设备在3分钟内的定位显示行车速度
                        if (log.startsWith("IN") && (type.indexOf("C") > -1 || type.indexOf("H") > -1 || type.indexOf("L") > -1)
                                && !TextUtils.isEmpty(gs) && !"null".equals(gs) && Integer.valueOf(gs) >= 5) {
                            Date tdate = new Date();
                            Date gpsdate = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            String time = sdf.format(tdate);
                            try {
                                tdate = sdf.parse(time);
                                gpsdate = sdf.parse(dateStr);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            long minbuyao = getminPoor(tdate, gpsdate);
                            if (minbuyao < 3) {
                                speed = UIUtils.getString(R.string.speed) + ":" + gs + UIUtils.getString(R.string.km) + "  " + dir;
                                info = UIUtils.getString(R.string.driving);
                            }
                        }
                        // gs is reused: after the speed check it holds the formatted speed text,
                        // or "" when no speed is shown, and that is what the row text appends.
                        gs = speed;
                    }
                    if (electric != null && !"null".equals(electric)) {
                        // Same battery rule as the main list: a value of 0 or more is prefixed
                        // with "%", and a negative one is left out.
                        text = Integer.valueOf(electric) >= 0 ? electric + "%" + "  " + info + " " + gs : info + " " + gs;
                    } else {
                        text = info + " " + gs;
                    }
                } else {
                    dl.setFlag("empty");
                    text = UIUtils.getString(R.string.data_error);
                    leftIcon = R.drawable.nodata;
                }
                switch (marker) {
                    case "0":
                        rightIcon = R.drawable.m0;
                        break;
                    case "1":
                        rightIcon = R.drawable.m1;
                        break;
                    case "2":
                        rightIcon = R.drawable.m2;
                        break;
                    case "3":
                        rightIcon = R.drawable.m3;
                        break;
                    case "4":
                        rightIcon = R.drawable.m4;
                        break;
                    case "5":
                        rightIcon = R.drawable.m5;
                        break;
                    case "6":
                        rightIcon = R.drawable.m6;
                        break;
                    case "7":
                        rightIcon = R.drawable.m7;
                        break;
                    case "8":
                        rightIcon = R.drawable.m8;
                        break;
                    case "9":
                        rightIcon = R.drawable.m9;
                        break;
                    case "10":
                        rightIcon = R.drawable.m10;
                        break;
                    case "11":
                        rightIcon = R.drawable.m11;
                        break;
                }
                dl.setDevice(devicename);
                dl.setImei(text);
                dl.setLeftIcon(leftIcon);
                dl.setRightIcon(rightIcon);
                dl.setId(imei);
                dl.setMarker(Integer.valueOf(marker));
                all.add(dl);
            }
        }
        // The list is refilled in place so findAdapter, which wraps it, stays valid; with no match
        // it ends up empty and a toast is shown.
        findListBeans.clear();
        findListBeans.addAll(all);
        if (!has) {
            Toast.makeText(DeviceListActivity.this, UIUtils.getString(R.string.data_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared click handler for the buttons wired in initListener and for TabLayout taps forwarded
     * through callOnClick. Each tab button writes SELECTSTATUS before it swaps the adapter, so
     * onItemClick then indexes the list that is on screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAgent:
                if (!Config.LOADING) startBaseContentActivity();
                break;
            // Online tab: status 1 highlights this button, shows onlineListBeans through a new
            // adapter, and resets the other two buttons to blue text with no background.
            case R.id.tvOnline: {
                preferenceUtil.putInt(Config.SELECTSTATUS, 1);
                tvAll.setBackground(null);
                tvOnline.setBackgroundResource(R.drawable.btn_pressed);
                tvAll.setTextColor(Color.BLUE);
                tvOnline.setTextColor(Color.WHITE);
                tvOffline.setTextColor(Color.BLUE);
                tvOffline.setBackground(null);
                onlineAdapter = new DeviceAdapter(this, onlineListBeans, R.layout.item_devicelists);
                listview.setAdapter(onlineAdapter);
            }
            break;
            case R.id.tvOffline: {
                preferenceUtil.putInt(Config.SELECTSTATUS, 0);
                tvAll.setBackground(null);
                tvOnline.setBackground(null);
                tvAll.setTextColor(Color.BLUE);
                tvOnline.setTextColor(Color.BLUE);
                tvOffline.setTextColor(Color.WHITE);
                tvOffline.setBackgroundResource(R.drawable.btn_pressed);
                offlineAdapter = new DeviceAdapter(this, offlineListBeans, R.layout.item_devicelists);
                listview.setAdapter(offlineAdapter);
            }
            break;
            // Opens the map with every device. The current SELECTSTATUS is passed as "state", and
            // this screen finishes; nothing happens while a request is loading.
            case R.id.tvAllDeivces: {
                if (!Config.LOADING) {
                    Intent intent = new Intent(this, DeviceLocationActivity.class);
                    // mapType == 4 时使用高德地图页面
                    if (Config.mapType == 4) {
                        intent = new Intent(this, DeviceAmapLocationActivity.class);
                    }
                    intent.putExtra("state", preferenceUtil.getInt(Config.SELECTSTATUS));
                    startActivityWithAnim(intent);
                    finish();
                }
                break;
            }
            case R.id.tvAll: {
                preferenceUtil.putInt(Config.SELECTSTATUS, -1);
                tvAll.setTextColor(Color.WHITE);
                tvOnline.setTextColor(Color.BLUE);
                tvOffline.setTextColor(Color.BLUE);
                tvAll.setBackgroundResource(R.drawable.btn_pressed);
                tvOnline.setBackground(null);
                tvOffline.setBackground(null);
                allAdapter = new DeviceAdapter(this, allListBeans, R.layout.item_devicelists);
                listview.setAdapter(allAdapter);
            }
            break;
            // Manual refresh: stops the timer and sends an ordinary list request with tag 5, which
            // forces custom icons to download again and shows the "refresh finished" toast. It
            // sends that same request even in agent mode.
            case R.id.tvRefresh:
                flag = true;
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (!isConnected().equals("NULL")) {
                    getDeviceInfos(username, password, 5);
                } else {
                    Toast.makeText(DeviceListActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvTemp:
		        // health is true only after initAllData saw a device whose type contains "B" or
		        // "S".
		        if(health) {
                    startActivityWithAnim(new Intent(this, Health_GroupActivity.class));
                } else {
                    Toast.makeText(this,UIUtils.getString(R.string.not_support),Toast.LENGTH_SHORT).show();
                }
			    break;
            case R.id.tbCancel:
                finddevice.setText("");
                break;
            // Lookup by IMEI needs exactly 15 characters. The typed text goes to getDeviceInfos as
            // the user name with an empty password, and that method picks the single-device
            // request from the same 15-character length.
            case R.id.tbFind:
                if (finddevice.getText().toString().length() == 15) {
                    if (!isConnected().equals("NULL")) {
                        getDeviceInfos(finddevice.getText().toString(), "", 9);
                    } else {
                        Toast.makeText(DeviceListActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DeviceListActivity.this, UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Resolves the tapped row through the list that SELECTSTATUS names. It then requires the
     * device to have a GPS record longer than 10 characters, makes it the application's current
     * device, requests its configuration, adjusts the map type and custom icon, and opens the main
     * screen unless agent mode is off and the expiry reminder intervenes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        int status = preferenceUtil.getInt(Config.SELECTSTATUS);
        DeviceListBean bean = null;

        // Any other status leaves bean null; the NullPointerException on the next line lands in
        // the catch, so the tap does nothing.
        switch (status) {
            case 0:
                bean = offlineListBeans.get(i);
                break;
            case 1:
                bean = onlineListBeans.get(i);
                break;
            case 2:
                bean = findListBeans.get(i);
                break;
            case -1:
                bean = allListBeans.get(i);
                break;
        }
        try {
            String devicename = bean.getDevice();
            // Example: the row title "Car [123456789012345]  36.5" gives the IMEI
            // "123456789012345" and, below, the name "Car".
            String imei = devicename.substring(devicename.indexOf("[") + 1, devicename.indexOf("]")).trim();
            DeviceInfo currentselDevice = MelviDorApplication.getDeviceInfoByImei(imei);
            // A device that is unknown or whose GPS record is 10 characters or shorter cannot be
            // opened; the nodata toast is shown and the current selection is not changed.
            if (currentselDevice == null || currentselDevice.gps == null || currentselDevice.gps.length() <= 10) {
                Toast.makeText(this, UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                return;
            }
            String na = devicename.substring(0, devicename.indexOf("[")).trim();
            MelviDorApplication.currentName = na;
            MelviDorApplication.currentImei = imei;
            // The tapped position is saved under "lvselposi".
            preferenceUtil.putInt("lvselposi", i);

            //设置当前设备
            MelviDorApplication.getSelDevice(MelviDorApplication.currentImei, true);
            preferenceUtil.putString("preimei", MelviDorApplication.currentImei);
            MelviDorApplication.initData(MelviDorApplication.currentImei);
            device = MelviDorApplication.currentDevice;
            if (null==device){
                return;
            }

            MelviDorApplication.currentIcon = device.marker;

            // 请求设备配置，失败时重试
            requestConfigWithRetry(imei);

            // Outside the country code CN, a device with ggstop of 0 or more, or a gggkey of at
            // least 35 characters, switches the stored map type to 2.
            if(!Config.CountryZipCode.equals("CN")) {
                if(device.ggstop >= 0 || (device.gggkey != null && device.gggkey.length() >= 35)) {
                    preferenceUtil.putInt(Config.ZX_MAP_TYPE, 2);
                }
            }

            Config.NAME = device.name;

            // Marker 11 uses a custom icon. If the "<imei>.ads" file is missing from the chat data
            // folder and a network is up, the image is downloaded and saved there. The
            // canonical-path check keeps the file name from pointing outside that folder.
            if (device.marker == 11) {
                try {
                    final String path = IOUtils.DataLoc(this, "chat");
                    final String finalPath = path + "/" + device.imei + ".ads";
                    File file = new File(finalPath);
                    if (isInsideFolder(path, finalPath) && !isConnected().equals("NULL")) {
                        if (!file.exists()) {
                            String img = "http://www.icons.example/icon/" + device.imei + ".png";
                            ImageUtil.getWebPicture(this, img, device.imei, 1, new ImageUtil.ImageCallback() {
                                @Override
                                public void onCallbackOfImage(Bitmap bm) {
                                    if (bm != null) {
                                        ImageUtil.saveBitmap(bm, finalPath);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception ee) {
                }
            }
            // Copies the device's state code into the global flag: only the value 1 gives true.
            if (device.state == 1)
                Config.state = true;
            else
                Config.state = false;

            // Agent mode opens the main screen directly and skips the expiry reminder.
            if (Config.agent) {
                if (!Config.LOADING) startBaseContentActivity();
                return;
            }

            // 需要提醒到期时不再进入地图
            if (!ExpireRemindUtils.checkAndRemindExpire(this, device)) {
                // The location-log timestamp is zeroed before the main screen opens for the newly
                // chosen device.
                Config.reqloclogTime = 0L;

                if (device.gps != null && device.gps.length() > 10) {
                    if (!Config.LOADING) startBaseContentActivity();
                } else {
                    Toast.makeText(this, UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Restarts the auto-refresh. Removing any pending updateTimer first keeps repeated resumes
     * from stacking several timers; with refreshTime 60 the first run comes 60000 ms later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshTime = 60;
        handler.removeCallbacks(updateTimer);
        handler.postDelayed(updateTimer, refreshTime * 1000);

        // SELECTSTATUS is reset to -1 on every resume, so until another tab is chosen, taps index
        // allListBeans.
        preferenceUtil.putInt(Config.SELECTSTATUS, -1);
        username = preferenceUtil.getString("userName");
        password = preferenceUtil.getString("passWord");
        try {
            device = MelviDorApplication.currentDevice;
        } catch (Exception e) {
            return;
        }
        if (!Config.agent) {
            try {
                if (!isConnected().equals("NULL")) {
                    // Tag 1 marks a resume request: custom icons are downloaded only when missing
                    // or older than seven days, and no toast is shown.
                    getDeviceInfos(username, password, 1);
                } else {
                    Toast.makeText(DeviceListActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ee1) {
            }
        } else {
            if (!isConnected().equals("NULL")) {
                if (username.startsWith("@*")) {
                    // In agent mode the find button is shown only for "@*" accounts.
                    tbFind.setVisibility(View.VISIBLE);
                    getSupDeviceInfos();
                } else {
                    getAgentDeviceInfos(Config.MasterAgent);
                }
            } else {
                Toast.makeText(DeviceListActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the device list for an "@*" account. The agent name is the stored user name without
     * its first two characters, for example "@*shop" gives agent=shop. The password is URL-encoded
     * and masked in the log, and the connect, read and write timeouts are each 8 seconds.
     */
    public void getSupDeviceInfos() {
        String username1 = preferenceUtil.getString("userName");
        String password1 = preferenceUtil.getString("passWord");
        String urlPrefix = Config.SERVER_URL + "api_agsup.php?agent=" + username1.substring(2);
        String urlSuffix = "&mode=2"
                + "&exp=1"
                + "&tm=" + MapUtil.getzone(this);
        String urlString = urlPrefix
                + "&pw=" + NetUtil.toURLEncoded(password1)
                + urlSuffix;
        if (urlString.equals("")) {
            return;
        }
        // 日志中不记录密码
        IOUtils.log(getApplicationContext(), urlPrefix + "&pw=***" + urlSuffix);
        // Config.LOADING stays true while the request is in flight and is cleared in both
        // callbacks; startBaseContentActivity callers refuse to navigate while it is set.
        Config.LOADING = true;
        OkHttpUtils.get().url(urlString)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(8000)
                .readTimeOut(8000)
                .writeTimeOut(8000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call arg0, final Exception arg1, int arg2) {
                        Config.LOADING = false;
                        IOUtils.ChangeIP(22);
                        Toast.makeText(DeviceListActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String responseString, int arg1) {
                        Config.LOADING = false;
                        IOUtils.log(getApplicationContext(), responseString);
                        // Config.logTime is set only by getDeviceInfos, so this measures seconds
                        // since the last ordinary list request; 3 or more calls
                        // IOUtils.ChangeIP(22).
                        long t = System.currentTimeMillis();
                        long s = (t - Config.logTime) / 1000;
                        if (s >= 3)
                            IOUtils.ChangeIP(22);
                        // Responses that are 18 characters long or contain "Err" are dropped
                        // without any message. "ERR406" does not contain "Err" because the match
                        // is case-sensitive, so it reaches the next check.
                        if (responseString.length() == 18 || responseString.contains("Err")) {
                            return;
                        }
                        if (responseString.contains("ERR406")) {
                            if (mProgressDilog != null)
                                mProgressDilog.dissmissProgressDilog();
                            // ERR406 for an "@*" account clears the stored password and login
                            // flags and returns to the login screen; the list is not updated.
                            if (username1.startsWith("@*")) {
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                                preferenceUtil.putString("passWord", "");
                                preferenceUtil.putBoolean(Config.ISLOGIN, false);
                                preferenceUtil.putBoolean(Config.ISREGU, false);
                                Intent intent = new Intent(DeviceListActivity.this, LoginActivity.class);
                                startActivityWithAnim(intent);
                                finish();
                            }
                            return;
                        }
                        try {
                            int si = 0;
                            String di = "";
                            // First pass, only when the text mentions "device": if no device name
                            // is current yet, the first array element becomes the current device.
                            // The entries are counted, and the login and registration flags are
                            // set.
                            if (responseString.indexOf("device") > -1) {
                                JSONArray jsonArr = new JSONArray(responseString);
                                String imei;
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                                    String device = jsonObj.getString("device");
                                    imei = jsonObj.getString("imei");
                                    String text = GpsFieldParser.normalizeDeviceName(jsonObj);
                                    int marker = jsonObj.getInt("marker");
                                    if (MelviDorApplication.currentName == null
                                            || MelviDorApplication.currentName.equals("")
                                            || MelviDorApplication.currentName.equals(null)) {
                                        MelviDorApplication.currentName = text;
                                        MelviDorApplication.currentImei = imei;
                                        MelviDorApplication.currentIcon = marker;
                                        preferenceUtil.putString("preimei", imei);
                                        MelviDorApplication.initData(imei);
                                    }
                                    di = di + jsonObj.toString() + ",";
                                    si++;
                                }
                                preferenceUtil.putInt(Config.ZX_LOCSIZE, si);
                                String fi = "";
                                if (!TextUtils.isEmpty(di)) {
                                    fi = "[" + di.substring(0, di.length() - 1) + "]";
                                }
                                preferenceUtil.putBoolean(Config.ISLOGIN, true);
                                preferenceUtil.putBoolean(Config.ISREGU, true);
                            }
                            // Second pass over every element: each one is re-serialized into
                            // "locate_info" and the count into ZX_LOCSIZE. For example, two
                            // objects {a} and {b} give "[{a},{b}]" and no objects give "[]". An
                            // element without a "device" key throws, so the catch skips the whole
                            // update.
                            JSONArray jsonArr = new JSONArray(responseString);
                            si = 0;
                            String urlstr = "";
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jsonObj = jsonArr.getJSONObject(i);
                                String device = jsonObj.getString("device");
                                urlstr = urlstr
                                        + jsonObj.toString() + ",";
                                si++;
                            }
                            preferenceUtil.putInt(Config.ZX_LOCSIZE, si);
                            String infos = "[]";
                            if (!TextUtils.isEmpty(urlstr)) {
                                infos = "[" + urlstr.substring(0, urlstr.length() - 1) + "]";
                            }
                            preferenceUtil.putString("locate_info", infos);
                            preferenceUtil.putBoolean(Config.ISLOGIN, true);
                            // The rows are rebuilt only after initData runs, because initAllData
                            // reads MelviDorApplication.currentDeviceList rather than the response
                            // text.
                            MelviDorApplication.initData(MelviDorApplication.currentImei);
                            // Rows are rebuilt on the UI thread, and only the adapter for status
                            // -1, 0 or 1 is notified; the search view (status 2) is not refreshed
                            // here.
                            runOnUiThread(() -> {
                                initAllData();
                                initOtherData();
                                int status = preferenceUtil.getInt(Config.SELECTSTATUS);
                                switch (status) {
                                    case -1:
                                        if (allAdapter != null)
                                            allAdapter.notifyDataSetChanged();
                                        break;
                                    case 0:
                                        if (offlineAdapter != null)
                                            offlineAdapter.notifyDataSetChanged();
                                        break;
                                    case 1:
                                        if (onlineAdapter != null)
                                            onlineAdapter.notifyDataSetChanged();
                                        break;
                                }
                            });
                            if (flag) {
                                Toast.makeText(DeviceListActivity.this, UIUtils.getString(R.string.refresh_finish), Toast.LENGTH_SHORT).show();
                                flag = false;
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Every button goes through onClick, so its switch on view id is the single place that handles
     * these buttons.
     */
    private void initListener() {
        findViewById(R.id.tvAgent).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tvRefresh).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tvAllDeivces).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tvTemp).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tvAll).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tvOnline).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tvOffline).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tbCancel).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tbFind).setOnClickListener(v -> onClick(v));
    }

    /**
     * Only typ "1" builds a request, and that branch reads all four parts, so it needs the full
     * agent;typ;sub;level form. For example, "ag1;1;0;2" gives typ=1&level=2&agent=ag1&sub=0.
     * Fewer than two parts, or any other typ, sends nothing.
     */
    public void getAgentDeviceInfos(String usn) {
        // 格式：agent;typ;sub;level
        String[] parts = usn.split(";");
        if (parts.length < 2) {
            return;
        }
        String urlString;
        if (parts[1].equals("1")) {
            urlString = Config.SERVER_URL
                    + "api_aglist.php?typ=" + parts[1]
                    + "&level=" + parts[3]
                    + "&agent=" + parts[0]
                    + "&sub=" + parts[2]
                    + "&tm="
                    + MapUtil.getzone(this);
        } else {
            urlString = null;
        }
        if (urlString == null || urlString.equals("")) {
            return;
        }
        IOUtils.log(getApplicationContext(), urlString);
        Config.LOADING = true;
        OkHttpUtils.get().url(urlString)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(8000)
                .readTimeOut(8000)
                .writeTimeOut(8000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call arg0, final Exception arg1, int arg2) {
                        Config.LOADING = false;
                        IOUtils.ChangeIP(22);
                        Toast.makeText(DeviceListActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String responseString, int arg1) {
                        Config.LOADING = false;
                        IOUtils.log(getApplicationContext(), responseString);
                        long t = System.currentTimeMillis();
                        long s = (t - Config.logTime) / 1000;
                        if (s >= 3)
                            IOUtils.ChangeIP(22);
                        // Same filtering as the "@*" request, except that there is no ERR406
                        // handling: every other response goes on to parsing.
                        if (responseString.length() == 18 || responseString.contains("Err")) {
                            return;
                        }
                        try {
                            int si = 0;
                            String di = "";
                            if (responseString.indexOf("device") > -1) {
                                JSONArray jsonArr = new JSONArray(responseString);
                                String imei;
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                                    String device = jsonObj.getString("device");
                                    imei = jsonObj.getString("imei");
                                    String text = GpsFieldParser.normalizeDeviceName(jsonObj);
                                    int marker = jsonObj.getInt("marker");
                                    if (MelviDorApplication.currentName == null
                                            || MelviDorApplication.currentName.equals("")
                                            || MelviDorApplication.currentName.equals(null)) {
                                        MelviDorApplication.currentName = text;
                                        MelviDorApplication.currentImei = imei;
                                        MelviDorApplication.currentIcon = marker;
                                        preferenceUtil.putString("preimei", imei);
                                        MelviDorApplication.initData(imei);
                                    }
                                    di = di + jsonObj.toString() + ",";
                                    si++;
                                }
                                preferenceUtil.putInt(Config.ZX_LOCSIZE, si);
                                String fi = "";
                                if (!TextUtils.isEmpty(di)) {
                                    fi = "[" + di.substring(0, di.length() - 1) + "]";
                                }
                                preferenceUtil.putBoolean(Config.ISLOGIN, true);
                                preferenceUtil.putBoolean(Config.ISREGU, true);
                            }
                            JSONArray jsonArr = new JSONArray(responseString);
                            si = 0;
                            String urlstr = "";
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jsonObj = jsonArr.getJSONObject(i);
                                String device = jsonObj.getString("device");
                                urlstr = urlstr
                                        + jsonObj.toString() + ",";
                                si++;
                            }
                            preferenceUtil.putInt(Config.ZX_LOCSIZE, si);
                            String infos = "[]";
                            if (!TextUtils.isEmpty(urlstr)) {
                                infos = "[" + urlstr.substring(0, urlstr.length() - 1) + "]";
                            }
                            preferenceUtil.putString("locate_info", infos);
                            preferenceUtil.putBoolean(Config.ISLOGIN, true);
                            MelviDorApplication.initData(MelviDorApplication.currentImei);
                            runOnUiThread(() -> {
                                initAllData();
                                initOtherData();
                                int status = preferenceUtil.getInt(Config.SELECTSTATUS);
                                switch (status) {
                                    case -1:
                                        if (allAdapter != null)
                                            allAdapter.notifyDataSetChanged();
                                        break;
                                    case 0:
                                        if (offlineAdapter != null)
                                            offlineAdapter.notifyDataSetChanged();
                                        break;
                                    case 1:
                                        if (onlineAdapter != null)
                                            onlineAdapter.notifyDataSetChanged();
                                        break;
                                }
                            });
                            if (flag) {
                                Toast.makeText(DeviceListActivity.this, UIUtils.getString(R.string.refresh_finish), Toast.LENGTH_SHORT).show();
                                flag = false;
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The no argument tags the caller: 1 onResume, 2 the timer, 5 the refresh button, 6
     * pull-to-refresh, 9 the find button. Only 5 and 6 force custom icons to download again and
     * show the "refresh finished" toast. The request URL depends on the search field, the stored
     * login mode and the account type.
     */
    public void getDeviceInfos(final String username, final String password, final int no) {
        animation = AnimationUtils.loadAnimation(this, R.anim.img_animation);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        // A call within 500 ms of the previous one is ignored and only stops the spinner, for
        // example a pull-to-refresh right after the request sent by onResume.
        if (System.currentTimeMillis() - Config.logTime < 500) {
            mRefreshLayout.setRefreshing(false);
            return;
        }
        Config.logTime = System.currentTimeMillis();
        String urlString = null;
        int cm=preferenceUtil.getInt(Config.ZX_LOGIN_MODE);
        String uname = preferenceUtil.getString("userName");
        // URL choice. An "@*" account with a 15-character search text looks up that IMEI. Login
        // mode 0 uses the single-IMEI request with the username argument only for the TEST VIP
        // with 15 characters typed, and otherwise the m-list with "&s=3". Mode 1 needs a
        // 15-character user name for the i-list with "&s=4". Any other mode uses the m-list with
        // "&s=2".
        if (finddevice.getText().length() == 15 && uname.startsWith("@*")) {
            urlString = Config.SERVER_URL + "api_slist.php?imei=" + finddevice.getText().toString() + "&exp=" + "1" +  "&tm=" + MapUtil.getzone(this) + "&s=1";
        } else if (cm == 0) {
            if (Config.VIP.equals("TEST") && finddevice.getText().length() == 15) {
                urlString = Config.SERVER_URL + "api_slist.php?imei=" + username + "&exp=" + "1" +  "&tm=" + MapUtil.getzone(this) + "&s=1";
            } else {
                urlString = MapUtil.buildMlistUrl(username, password, this,"&s=3");
            }
        } else if (cm == 1) {
            if (username.length() == 15) {
                urlString = MapUtil.buildIlistUrl(username, password, this,"&s=4");
            } else {
                urlString = "";
            }
        } else {
            urlString = MapUtil.buildMlistUrl(username, password, this,"&s=2");
        }
        IOUtils.log(this, no + "  list:" + urlString);
        // Only mode 1 with a user name that is not 15 characters leaves the URL empty; no request
        // is sent and the spinner is left as it was.
        if (urlString.equals("")) {
            return;
        }

        mRefreshLayout.setRefreshing(true);
        Config.LOADING = true;
        // Unlike the agent requests, no explicit timeouts are set, so the HTTP library's defaults
        // apply.
        OkHttpUtils.get().url(urlString)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call arg0, final Exception arg1, int arg2) {
                        Config.LOADING = false;
                        IOUtils.ChangeIP(22);
                        mRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(String responseString, int arg1) {
                        Config.LOADING = false;
                        IOUtils.log(DeviceListActivity.this, "list res:" + responseString);
                        mRefreshLayout.setRefreshing(false);
                        long t = System.currentTimeMillis();
                        long s = (t - Config.logTime) / 1000;
                        if (s >= 3)
                            IOUtils.ChangeIP(22);
                        // Here an 18-character or "Err" response counts as a failed login: the
                        // stored password and login flags are cleared and the login screen
                        // replaces this one.
                        if (responseString.length() == 18 || responseString.contains("Err")) {
                            preferenceUtil.putString("passWord", "");
                            preferenceUtil.putBoolean(Config.ISLOGIN, false);
                            preferenceUtil.putBoolean(Config.ISREGU, false);
                            Intent intent = new Intent(DeviceListActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        }
                        try {
                            JSONArray jsonArr = new JSONArray(responseString);
                            // The raw response is kept under ILIST only when it mentions "device".
                            if (responseString.indexOf("device") > -1) {
                                preferenceUtil.putString(Config.ILIST, responseString);
                            }
                            String urlstr = "";
                            String imei;
                            int size = 0;
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jsonObj = jsonArr.getJSONObject(i);
                                new DeviceInfo(jsonObj);
                                String device = jsonObj.getString("device");
                                imei = jsonObj.getString("imei");
                                int marker = jsonObj.getInt("marker");
                                urlstr = urlstr
                                        + jsonObj.toString() + ",";
                                size++;
                                // A current IMEI that is null or shorter than 15 characters is
                                // replaced by this element's IMEI; once a 15-character IMEI is
                                // set, later elements leave it alone.
                                try {
                                    if (MelviDorApplication.currentImei.length() < 15)
                                        MelviDorApplication.currentImei = imei;
                                } catch (Exception ee) {
                                    MelviDorApplication.currentImei = imei;
                                }
                                // 自定义图标：本地没有时下载，手动刷新或超过7天时重新下载
                                if (marker == 11) {
                                    try {
                                        final String path = IOUtils.DataLoc(DeviceListActivity.this, "chat");
                                        final String finalPath = path + "/" + imei + ".ads";
                                        File file = new File(finalPath);
                                        if (isInsideFolder(path, finalPath) && !isConnected().equals("NULL")) {
                                            if (!file.exists()) {
                                                String img = "http://www.icons.example/icon/" + imei + ".png";
                                                ImageUtil.getWebPicture(DeviceListActivity.this, img, imei, 1, new ImageUtil.ImageCallback() {
                                                    @Override
                                                    public void onCallbackOfImage(Bitmap bm) {
                                                        if (bm != null) {
                                                            BitmapDescriptorFactory.fromBitmap(bm);
                                                            ImageUtil.saveBitmap(bm, finalPath);
                                                        } else {
                                                            BitmapDescriptorFactory.fromResource(R.drawable.m11);
                                                        }
                                                    }
                                                });
                                            } else if (no == 5 || no == 6 || (System.currentTimeMillis() - file.lastModified()) / 1000 / 60 / 60 / 24 > 7) {
                                                String img = "http://www.icons.example/icon/" + imei + ".png";
                                                ImageUtil.getWebPicture(DeviceListActivity.this, img, imei, 1);
                                            }
                                        }
                                    } catch (Exception ee) {
                                    }
                                }
                            }
                            preferenceUtil.putInt(Config.ZX_LOCSIZE, size);
                            String infos = "[]";
                            if (!TextUtils.isEmpty(urlstr)) {
                                infos = "[" + urlstr.substring(0, urlstr.length() - 1) + "]";
                            }
                            // "locate_info" gets all returned objects as one JSON array text, "[]"
                            // when the response was an empty array, and initData is then called
                            // for the current IMEI before the rows are rebuilt.
                            preferenceUtil.putString("locate_info", infos);
                            MelviDorApplication.initData(MelviDorApplication.currentImei);
                            runOnUiThread(() -> {
                                initAllData();
                                initOtherData();
                                int status = preferenceUtil.getInt(Config.SELECTSTATUS);
                                switch (status) {
                                    case -1:
                                        if (allAdapter != null)
                                            allAdapter.notifyDataSetChanged();
                                        break;
                                    case 0:
                                        if (offlineAdapter != null)
                                            offlineAdapter.notifyDataSetChanged();
                                        break;
                                    case 1:
                                        if (onlineAdapter != null)
                                            onlineAdapter.notifyDataSetChanged();
                                        break;
                                }
                            });
                            if (flag) {
                                flag = false;
                            }
                            if (no == 5 || no == 6) {
                                Toast.makeText(DeviceListActivity.this, UIUtils.getString(R.string.refresh_finish), Toast.LENGTH_SHORT).show();
                            }
                            IOUtils.SaveIP();
                        } catch (Exception ee) {
                            // Any JSON or field error skips the list update; the error is logged
                            // and a data_error toast is shown.
                            IOUtils.log(DeviceListActivity.this, "list parse error: " + ee);
                            Toast.makeText(DeviceListActivity.this, UIUtils.getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                        }
                        mRefreshLayout.setRefreshing(false);
                        // After an "@*" lookup by IMEI, the All tab is selected and rebound so the
                        // looked-up device appears; uname was read when the request was built, not
                        // when it returned.
                        if (finddevice.getText().length() == 15 && uname.startsWith("@*")) {
                            preferenceUtil.putInt(Config.SELECTSTATUS, -1);
                            tvAll.setTextColor(Color.WHITE);
                            tvOnline.setTextColor(Color.BLUE);
                            tvOffline.setTextColor(Color.BLUE);
                            tvAll.setBackgroundResource(R.drawable.btn_pressed);
                            tvOnline.setBackground(null);
                            tvOffline.setBackground(null);
                            allAdapter = new DeviceAdapter(DeviceListActivity.this, allListBeans, R.layout.item_devicelists);
                            listview.setAdapter(allAdapter);
                        }
                    }
                });
    }

    

    /**
     * Stops the auto-refresh when the screen leaves the foreground. For "@*" accounts it also
     * clears the stored password and login flags, so returning later requires a new login.
     */
    @Override
    protected void onPause() {
        super.onPause();
        String u = preferenceUtil.getString("userName");
        IOUtils.log(DeviceListActivity.this, "list onPause " + u);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (u.startsWith("@*")) {
            preferenceUtil.putString("passWord", "");
            preferenceUtil.putBoolean(Config.ISLOGIN, false);
            preferenceUtil.putBoolean(Config.ISREGU, false);
        }
        handler.removeCallbacks(updateTimer);
    }

    /**
     * Repeats the onPause cleanup, so the timer, the refresh runnable and the "@*" login state are
     * cleared even if onPause did not run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        String uname = preferenceUtil.getString("userName");
        IOUtils.log(DeviceListActivity.this, "list onDestroy " + uname);
        if (uname.startsWith("@*")) {
            preferenceUtil.putString("passWord", "");
            preferenceUtil.putBoolean(Config.ISLOGIN, false);
            preferenceUtil.putBoolean(Config.ISREGU, false);
        }
        handler.removeCallbacks(updateTimer);
    }

    /**
     * Returns "Wifi", "GSM" for any other connected network type, or "NULL" when there is no
     * connected network; a missing active network throws inside the try and also ends as "NULL".
     * Callers only compare the result with "NULL".
     */
    private String isConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info.isConnected()) {
                    if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                        return "Wifi";
                    } else {
                        return "GSM";
                    }
                }
            }
        } catch (Exception ee) {
        }

        return "NULL";
    }

    /**
     * Created while the activity is constructed, so its runnables run on the main thread and may
     * touch views directly.
     */
    private Handler handler = new Handler();
    /**
     * Posts itself again before doing any work, so the refresh chain continues even when a request
     * fails. It keeps running every refreshTime seconds until onPause or onDestroy removes it.
     */
    private Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(updateTimer, refreshTime * 1000);
            try {
                if (!isConnected().equals("NULL")) {
                    getDeviceInfos(username, password, 2);
                } else {
                    Toast.makeText(DeviceListActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ee) {
            }
        }
    };

    /**
     * Screen on and screen off both only cancel and drop the timer.
     */
    public class ScreenStatusReceiver extends BroadcastReceiver {
        private String SCREEN_ON = "android.intent.action.SCREEN_ON";
        private String SCREEN_OFF = "android.intent.action.SCREEN_OFF";

        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (SCREEN_ON.equals(strAction)) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } else if (SCREEN_OFF.equals(strAction)) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        }
    }

    /**
     * Binds one row: the connection icon, the title, the status line and the marker image. For
     * marker 11 it shows the downloaded custom icon when it exists, or starts a download whose
     * callback only saves the file, so the image appears the next time the row is bound.
     */
    public class DeviceAdapter extends CommonAdapter<DeviceListBean> {

        public DeviceAdapter(Context context, List<DeviceListBean> mDatas, int LayoutItenID) {
            super(context, mDatas, LayoutItenID);
        }

        @Override
        public void convert(ViewHolder holder, DeviceListBean deviceListBean) {
            //*连接状态图标
            holder.setBackgroundRes(R.id.netState, deviceListBean.getLeftIcon());
            holder.setText(R.id.tvDevice, deviceListBean.getDevice());
            holder.setText(R.id.tvImei, deviceListBean.getImei());
            //*图标
            holder.setImageBitmap(R.id.tvIcon, null);
            if (deviceListBean.getMarker() != 11) {
                holder.setBackgroundRes(R.id.tvIcon, deviceListBean.getRightIcon());
            } else {
                holder.setBackgroundRes(R.id.tvIcon, deviceListBean.getRightIcon());
                try {
                    final String path = IOUtils.DataLoc(DeviceListActivity.this.getApplicationContext(), "chat");
                    final String finalPath = path + "/" + deviceListBean.getId() + ".ads";
                    IOUtils.log(DeviceListActivity.this.getApplicationContext(), deviceListBean.getId());
                    // If the IMEI would resolve outside the chat folder, the row keeps the default
                    // m11 background and nothing is read or downloaded.
                    if (!isInsideFolder(path, finalPath)) {
                        return;
                    }
                    File file = new File(finalPath);
                    if (file.exists()) {
                        try {
                            holder.setImageBitmap(R.id.tvIcon, DrawableUtil.getLoacalBitmap(finalPath));
                        } catch (Exception ee) {
                            IOUtils.log(DeviceListActivity.this.getApplicationContext(), "get list Exception e " + finalPath);
                        }
                    } else {
                        if (!isConnected().equals("NULL")) {
                            String img = "http://www.icons.example/icon/" + deviceListBean.getId() + ".png";
                            IOUtils.log(DeviceListActivity.this.getApplicationContext(), img);
                            try {
                                ImageUtil.getWebPicture(DeviceListActivity.this, img
                                        , deviceListBean.getId(), 1, new ImageUtil.ImageCallback() {
                                            @Override
                                            public void onCallbackOfImage(Bitmap bm) {
                                                if (bm != null) {
                                                    ImageUtil.saveBitmap(bm, finalPath);
                                                } else {
                                                    IOUtils.log(DeviceListActivity.this.getApplicationContext(), "bm.equals(not null)");
                                                }
                                            }
                                        });
                            } catch (Exception ee) {
                                IOUtils.log(DeviceListActivity.this.getApplicationContext(), "bm.equals Exception e");
                            }
                        } else {
                            IOUtils.log(DeviceListActivity.this.getApplicationContext(), "bm.equals Else");
                        }
                    }
                } catch (Exception ee) {
                    IOUtils.log(DeviceListActivity.this.getApplicationContext(), "bm Exception e");
                }
            }
        }
    }

    /**
     * Result code 10 tells a waiting caller that a device was chosen; this screen always finishes,
     * whether or not the main screen is started.
     */
    private void startBaseContentActivity() {
        setResult(10);
        // 没有等待结果的调用者（代理商树、到期后的跳转）时，进入所选设备的主界面
        if (getCallingActivity() == null) {
            startActivityWithAnim(new Intent(this, BaseContentActivity.class));
        }
        finish();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * keeps "/data/chatx/f" from counting as inside "/data/chat", and the folder itself is not
     * inside itself. Any IOException gives false.
     */
    private static boolean isInsideFolder(String base, String target) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(target).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    private DeviceInfo mPreDevice;
    
    /**
     * 请求设备配置（带失败重试机制，防止串台）
     * @param imei 当前设备的IMEI
     */
    private void requestConfigWithRetry(final String imei) {
        if (imei == null || imei.isEmpty()) {
            return;
        }
        
        // 如果 IMEI 变化了，重置重试计数
        if (!imei.equals(retryingImei)) {
            configRetryCount = 0;
            retryingImei = imei;
        }
        
        // 记录请求日志
        String logMsg = "设备切换后请求配置，IMEI: " + imei;
        if (configRetryCount > 0) {
            logMsg += "（重试第" + configRetryCount + "次）";
        }
        IOUtils.log(getApplicationContext(), logMsg);
        
        // 发送配置请求
        HttpHelper.sendToken(new StringCallback() {
            @Override
            public void onError(Call arg0, final Exception arg1, int arg2) {
                String errorMsg = "配置请求失败";
                if (configRetryCount > 0) {
                    errorMsg += "（重试第" + configRetryCount + "次）";
                }
                errorMsg += ": " + arg1.getMessage();
                IOUtils.log(getApplicationContext(), errorMsg);
                
                // 检查是否需要重试
                // 确保重试的是当前设备，防止串台
                String currentImei = MelviDorApplication.currentImei;
                // Example: after the third failed retry configRetryCount is 3, the test fails, and
                // the counters are reset instead of scheduling a fourth retry.
                if (configRetryCount < MAX_RETRY_COUNT_CONFIG && 
                    imei.equals(currentImei) && 
                    imei.equals(retryingImei)) {
                    configRetryCount++;
                    IOUtils.log(getApplicationContext(), 
                        "配置请求失败，准备重试（" + configRetryCount + "/" + MAX_RETRY_COUNT_CONFIG + "），IMEI: " + imei);
                    
                    // 延迟重试，避免立即重试
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 再次检查设备是否切换
                            String newImei = MelviDorApplication.currentImei;
                            // Checked again after the delay, because the user may have picked
                            // another device while the retry was waiting.
                            if (imei.equals(newImei) && imei.equals(retryingImei)) {
                                requestConfigWithRetry(imei);
                            } else {
                                IOUtils.log(getApplicationContext(), "设备已切换，取消重试，IMEI: " + imei);
                                // 重置重试计数
                                configRetryCount = 0;
                                retryingImei = "";
                            }
                        }
                    }, RETRY_DELAY_MS);
                } else {
                    String failMsg = "配置请求失败，已达到最大重试次数或设备已切换，IMEI: " + imei;
                    IOUtils.log(getApplicationContext(), failMsg);
                    // 重置重试计数
                    configRetryCount = 0;
                    retryingImei = "";
                }
            }
            
            @Override
            public void onResponse(String arg0, int arg2) {
                String successMsg = "配置请求成功";
                if (configRetryCount > 0) {
                    successMsg += "（重试第" + configRetryCount + "次成功）";
                }
                successMsg += "，IMEI: " + imei;
                IOUtils.log(getApplicationContext(), successMsg);
                // 成功后重置重试计数
                configRetryCount = 0;
                retryingImei = "";
            }
        });
    }
    
    /**
     * Returns null when the layout has no tab_layout; every caller checks for that.
     */
    private TabLayout getTabLayout(){
        TabLayout tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        return tabLayout;
    }
    
    /**
     * Adds the All, Online and Offline tabs in that order with ids the listener maps to the
     * matching buttons. TabLayout selects the first tab as it is added, before the listener
     * exists, so the final tvAll.callOnClick applies the All state (status -1 and the all adapter)
     * itself.
     */
    private void initTabLayout(){
        TabLayout tabLayout = getTabLayout();
        if (tabLayout != null){
            TabLayout.Tab newTab1 = tabLayout.newTab();
            newTab1.setId(R.id.device_list_all);
            tabLayout.addTab(newTab1.setText(getString(R.string.all)));
            TabLayout.Tab newTab2 = tabLayout.newTab();
            newTab2.setId(R.id.device_list_online);
            tabLayout.addTab(newTab2.setText(getString(R.string.online)));
            TabLayout.Tab newTab3 = tabLayout.newTab();
            newTab3.setId(R.id.device_list_offline);
            tabLayout.addTab(newTab3.setText(getString(R.string.offline)));

            TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener(){
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int tabId = tab.getId();
                    if (tabId == R.id.device_list_all) {
                        tvAll.callOnClick();
                    } else if (tabId == R.id.device_list_online) {
                        tvOnline.callOnClick();
                    } else if (tabId == R.id.device_list_offline) {
                        tvOffline.callOnClick();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            };
            tabLayout.addOnTabSelectedListener(tabSelectedListener);
            tvAll.callOnClick();
        }
    }

    /**
     * Copies the counted titles, such as "Online(3)", onto tab positions 0 to 2; it relies on
     * initTabLayout having added all three tabs first.
     */
    private void setTabLayoutTitle(){
        TabLayout tabLayout = getTabLayout();
        if (tabLayout != null){
            tabLayout.getTabAt(0).setText(tvAll.getText());
            tabLayout.getTabAt(1).setText(tvOnline.getText());
            tabLayout.getTabAt(2).setText(tvOffline.getText());
        }
    }
    
    /**
     * Background task that asks FtpUtil for the file "<imei>.png"; any error is only printed and
     * the result is always null.
     */
    private class CheckFtpImageTask extends AsyncTask<String, Integer, String> {
        String timei;

        CheckFtpImageTask(String imei) {
            this.timei = imei;
        }

        @Override
        public String doInBackground(String... params) {
            try {
                String path = IOUtils.DataLoc(DeviceListActivity.this, "chat");
                path += "/" + timei + ".png";
                new File(path);
                String fn = timei + ".png";
                FtpUtil.getFile("", fn, "", 2L, 3);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Must run after setContentView, since it looks the views up in the inflated device_lists
     * layout.
     */
    protected void initViews() {
        listview = (ListView) findViewById(R.id.listview);
        tvAll = (TextView) findViewById(R.id.tvAll);
        tvOnline = (TextView) findViewById(R.id.tvOnline);
        tvOffline = (TextView) findViewById(R.id.tvOffline);
        tvDevices = (TextView) findViewById(R.id.tvDevices);
        finddevice = (EditText) findViewById(R.id.finddevice);
        tbCancel = (TextView) findViewById(R.id.tbCancel);
        tbFind = (TextView) findViewById(R.id.tbFind);
        tvAgent = (TextView) findViewById(R.id.tvAgent);
        tvAllDeivces = (TextView) findViewById(R.id.tvAllDeivces);
        tvTemp = (ImageView) findViewById(R.id.tvTemp);
    }

    /**
     * Switches between the normal list and the search view as the text changes. Empty text hides
     * the cancel and find buttons and returns to the All tab. Any other text sets status 2, clears
     * the tab highlights and shows cancel. The find button appears only for the TEST VIP, "@*"
     * accounts or one fixed user name, and only with exactly 15 characters typed.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            String msg=finddevice.getText().toString();
            if(msg.equals("") || msg.equals(null)) {
                tbCancel.setVisibility(View.GONE);
                tbFind.setVisibility(View.GONE);
                // Returning to status -1 keeps onItemClick in step with the All adapter that is
                // rebound just below.
                preferenceUtil.putInt(Config.SELECTSTATUS, -1);
                tvAll.setTextColor(Color.WHITE);
                tvOnline.setTextColor(Color.BLUE);
                tvOffline.setTextColor(Color.BLUE);
                tvAll.setBackgroundResource(R.drawable.btn_pressed);
                tvOnline.setBackground(null);
                tvOffline.setBackground(null);
                allAdapter = new DeviceAdapter(DeviceListActivity.this, allListBeans, R.layout.item_devicelists);
                listview.setAdapter(allAdapter);
                return;
            } else {
                // Status 2 makes onItemClick index findListBeans, which initfindData fills below.
                preferenceUtil.putInt(Config.SELECTSTATUS, 2);
                tvAll.setTextColor(Color.BLUE);
                tvOnline.setTextColor(Color.BLUE);
                tvOffline.setTextColor(Color.BLUE);
                tvAll.setBackground(null);
                tvOnline.setBackground(null);
                tvOffline.setBackground(null);
                tbCancel.setVisibility(View.VISIBLE);
                if (Config.VIP.equals("TEST") || username.startsWith("@*") || username.toUpperCase().equals("MORGAN")) {
                    if (msg.length() == 15) {
                        tbFind.setVisibility(View.VISIBLE);
                    } else {
                        tbFind.setVisibility(View.GONE);
                    }
                } else {
                    tbFind.setVisibility(View.GONE);
                }
                
                // 设备列表已加载时执行搜索并显示结果
                if(MelviDorApplication.currentDeviceList.size() > 0) {
                    initfindData(finddevice.getText().toString());
                    findAdapter = new DeviceAdapter(DeviceListActivity.this, findListBeans, R.layout.item_devicelists);
                    listview.setAdapter(findAdapter);
                }
            }
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

}
