/*
 * Shows the current tracked device on a map page loaded into a WebView, building the page URL from
 * the device's converted coordinates and status strings. On create and resume, initDiveceInfo
 * fetches the device record, stores it as MelviDorApplication.currentDevice, and then setData and
 * display turn it into status text and load the map. Two Handler runnables drive refreshing:
 * ManualTimer repeats every refreshTime seconds, and updateTimer2 runs a one-second countdown that
 * polls a few times after the refresh button is pressed and then hands back to ManualTimer. A
 * screen-off receiver stops both runnables, and onDestroy removes them and unregisters the
 * receiver.
 */
package com.melvidor.gps365.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.ExpireRemindUtils;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapConvert;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.RegisterReceiverHelper;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class TDMapActivity extends BaseActivity {
    ImageView iRefresh, iearth, unusedIcon;
    TextView tviSec;
    private int login_mode;
    private WebView mWebView;
    String url;
    private DeviceInfo device;
    /**
     * Counts countdown polls since the last manual refresh; reqloc resets it to 0, and
     * updateTimer2 stops the countdown once it reaches 6.
     */
    private int times = 0;
    /**
     * Seconds between ManualTimer runs; refreshData recomputes it from device.sec, and 60 holds
     * only until then.
     */
    private int refreshTime = 60;
    private String lasturl = "";
    private String userName;
    private String passWord;
    private ScreenStatusReceiver receiver;
    /**
     * Countdown value; tviSec shows second % 10, so starting at 19 the label reads 9 down to 0 and
     * then 9 down to 1, and a poll fires when the value reaches 0, about 19 seconds per cycle.
     */
    int second = 19;
    /**
     * Toggled between 1 and 2 by the earth icon; display sends mt=s for 1 and mt=p for 2.
     */
    int isBaiseOn = 1;
    /**
     * Both handlers are created with the no-argument constructor while the activity is built, so
     * they bind to the main looper and their runnables may touch views.
     */
    private Handler handler1 = new Handler();
    private Handler handler2 = new Handler();
    private String addresstatus = "";
    private ProgressBar mProgressBar;
    private View mLlProgressBar;
    /**
     * Last converted map coordinates, rewritten by setData and display; a 0 in either one makes
     * display skip loading the page.
     */
    Double glat = 0.0, glon = 0.0;
    /**
     * Status strings filled by setData and URL-encoded into the map URL by display; they keep
     * their old values when a later parse fails.
     */
    String timestatus = "";
    String gpstatus = "";
    String gpstimetatus = "";
    String commtimetatus = "";
    /**
     * Reposts itself before doing any work, so the periodic chain survives network failures and
     * exceptions and stops only through removeCallbacks.
     */
    private Runnable ManualTimer = new Runnable() {
        public void run() {
            // For example, refreshTime 60 gives a 60000 ms delay.
            handler1.postDelayed(ManualTimer, refreshTime * 1000);
            try {
                if (isNetworkConnected(TDMapActivity.this)) {
                    initDiveceInfo(1);
                }
            } catch (Exception e) {
            }

        }
    };
    /**
     * Runs only while the countdown is active: it reposts itself every second and polls device
     * info each time second reaches 0, passing 10 + times as the argument.
     */
    private Runnable updateTimer2 = new Runnable() {
        public void run() {
            // The next tick is already queued here, which is why each stop path below has to call
            // removeCallbacks to end the chain.
            handler2.postDelayed(updateTimer2, 1000);
            if (tviSec.getVisibility() == View.VISIBLE) {
                second -= 1;
                if (second <= 0) {
                    times++;
                    second = 19;
                    try {
                        if (isNetworkConnected(TDMapActivity.this)) {
                            tviSec.setText("");
                            initDiveceInfo(10 + times);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    tviSec.setText("" + second % 10);
                }
                // After the sixth poll the countdown ends: the refresh button returns, the next
                // tick is cancelled, and periodic refreshing restarts with a full refreshTime
                // delay.
                if (times >= 6) {
                    second = 19;
                    iRefresh.setVisibility(View.VISIBLE);
                    tviSec.setVisibility(View.INVISIBLE);
                    handler2.removeCallbacks(updateTimer2);
                    handler1.removeCallbacks(ManualTimer);
                    handler1.postDelayed(ManualTimer, refreshTime * 1000);

                    tviSec.setText("");
                }
            } else {
                // A hidden counter ends the countdown the same way; requestNetData's error and
                // failure paths hide it, so a failed locate request stops the countdown on its
                // next tick.
                second = 19;
                iRefresh.setVisibility(View.VISIBLE);
                tviSec.setVisibility(View.INVISIBLE);
                handler2.removeCallbacks(updateTimer2);
                handler1.removeCallbacks(ManualTimer);
                handler1.postDelayed(ManualTimer, refreshTime * 1000);
                tviSec.setText("");
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.td);
        try {
            device = MelviDorApplication.currentDevice;
        } catch (Exception e) {
            return;
        }
        //如果过期
        try {
            // When the check reports an expired device, the activity closes before any receiver or
            // request is started; an exception from the check is swallowed and setup continues.
            if (ExpireRemindUtils.checkAndRemindExpire(getApplicationContext(), device)) {
                finish();
                return;
            }
        } catch (Exception e) {
        }
        mWebView = (WebView) findViewById(R.id.mWebView);
        tviSec = (TextView) findViewById(R.id.tviSec);
        TextView tvTitle = (TextView) findViewById(R.id.tvvTitle);
        TextView tViewBack = (TextView) findViewById(R.id.tViewBack);
        tViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iRefresh = (ImageView) findViewById(R.id.iRefresh);
        iRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts a locate request with t=1 and switches the UI into countdown mode.
                reqloc("1");

            }
        });
        iearth = (ImageView) findViewById(R.id.iearth);
        iearth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the map mode changes here; display reloads the page from the cached device
                // and status strings without a new server request.
                if (isBaiseOn == 1) {
                    isBaiseOn = 2;
                } else {
                    isBaiseOn = 1;
                }
                display();

            }
        });
        // passWord and login_mode choose and parameterise the device-list URL in initDiveceInfo.
        userName = preferenceUtil.getString("userName");
        passWord = preferenceUtil.getString("passWord");
        login_mode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);
        mProgressDilog = new MProgressDilog(this);

        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }
        TextView mTvTitle = (TextView) findViewById(R.id.tvvTitle);
        mTvTitle.setText(device.imei);
        receiver = new ScreenStatusReceiver();
        IntentFilter filter = new IntentFilter();
        // Only SCREEN_OFF is registered, so with this filter the receiver's screen-on branch is
        // never reached.
        filter.addAction("android.intent.action.SCREEN_OFF");
        RegisterReceiverHelper.registerReceiver(mContext, receiver, filter);
        initDiveceInfo(1);
        mLlProgressBar = findViewById(R.id.ll_progress_bar);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    public void lodurl(final WebView view, final String url) {


        new Thread(new Runnable() {
            @Override
            public void run() {

            }
        });


    }

    /**
     * 请求网络获取位置
     */
    private void requestNetData(String t) {
        // Sends nothing unless currentImei is exactly 15 characters. The URL carries the imei, the
        // caller's t value and the time zone from MapUtil.getzone. A JSON result of "Y" leaves the
        // countdown running, while any other result or an unparseable body shows the refresh
        // button and hides the counter, and updateTimer2 treats that as a stop.
        if (MelviDorApplication.currentImei.length() == 15) {
            url = Config.SERVER_URL + "api_loc.php?imei=" + MelviDorApplication.currentImei + "&t=" + t + "&tm=" + MapUtil.getzone(TDMapActivity.this);
            IOUtils.log(getApplicationContext(), url);
            OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build()
                    .connTimeOut(1000 * 12).readTimeOut(1000 * 12).writeTimeOut(1000 * 12)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            IOUtils.ChangeIP(122);
                            iRefresh.setVisibility(View.VISIBLE);
                            tviSec.setVisibility(View.INVISIBLE);
                            // 20 % 10 puts 0 on the hidden label; updateTimer2 then resets second
                            // to 19 in its hidden-counter branch.
                            second = 20;
                            tviSec.setText(second % 10 + "");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            IOUtils.log(getApplicationContext(), response);
                            // Elapsed seconds since Config.logTime; when more than 5,
                            // IOUtils.ChangeIP(2) is called, the same check initDiveceInfo makes.
                            long sec = (System.currentTimeMillis() - Config.logTime) / 1000;
                            if (sec > 5) {
                                IOUtils.ChangeIP(2);
                            }
                            // A reply exactly 18 characters long or containing "Err" only
                            // dismisses the dialog, so the countdown keeps polling.
                            if (response.length() == 18 || response.contains("Err")) {
                                if (mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }

                            } else {
                                // Any parse failure, such as a non-JSON body or a missing result
                                // key, lands in the catch and ends the countdown just as a non-"Y"
                                // result does.
                                try {
                                    if ("Y".equals(new JSONObject(response)
                                            .getString("result"))) {
                                    } else {
                                        second = 20;
                                        iRefresh.setVisibility(View.VISIBLE);
                                        tviSec.setVisibility(View.INVISIBLE);
                                        tviSec.setText(second % 10 + "");
                                    }
                                } catch (Exception e) {
                                    second = 20;
                                    iRefresh.setVisibility(View.VISIBLE);
                                    tviSec.setVisibility(View.INVISIBLE);
                                    tviSec.setText(second % 10 + "");
                                }
                            }

                        }
                    });
        }
    }

    /**
     * Refuses with a toast when offline. Otherwise it sends the locate request, fetches device
     * info at once, puts the UI into countdown mode, and replaces periodic refreshing with the
     * countdown.
     */
    private void reqloc(String t) {
        if (!isNetworkConnected(this)) {
            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The counter is reset before the request so the countdown always gets six fresh
            // polls.
            if (iRefresh.isEnabled()) {
                times = 0;
                requestNetData(t);
                try {
                    initDiveceInfo(8);
                } catch (Exception e) {
                }
                iRefresh.setVisibility(View.INVISIBLE);
                second = 19;
                tviSec.setVisibility(View.VISIBLE);
                tviSec.setText(second % 10 + "");
                // removeCallbacks drops every pending post of each runnable, so at most one
                // countdown tick is queued and ManualTimer stays off until the countdown ends.
                handler1.removeCallbacks(ManualTimer);
                handler2.removeCallbacks(updateTimer2);
                handler2.postDelayed(updateTimer2, 1000);
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (receiver != null)
                RegisterReceiverHelper.unregisterReceiver(TDMapActivity.this, receiver);
            try {
                handler1.removeCallbacks(ManualTimer);
                handler2.removeCallbacks(updateTimer2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Needs a network connection. It converts the device's Google coordinates, builds the map URL
     * from the mode, encoded status strings, coordinates, marker and time zone, configures the
     * WebView and loads the page. Any exception shows the no-network toast, and the progress
     * dialog is dismissed on every path.
     */
    private void display() {
        try {
            if (isNetworkConnected(TDMapActivity.this)) {
                LatLng latlon = MapConvert.googleMapLatLngFromDevice(device, device.latitude_google, device.longitude_google);
                glat = latlon.latitude;
                glon = latlon.longitude;
                // Only the zero checks decide here; a latitude or longitude of exactly 0 is
                // treated as no position, and a toast is shown instead of loading a page.
                if (glat == 0 || glon == 0
                        || glon
                        .equals("") || glon.equals("null")
                        || glon.equals(null)) {
                    Toast.makeText(getApplicationContext(),UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                } else {
                    // isBaiseOn 1 sends mt=s and any other value sends mt=p.
                    String mt = "s";
                    if (isBaiseOn == 1) {
                        mt = "s";
                    } else {
                        mt = "p";
                    }
                    url = "http://www.tracking-map.example/ggweb.php?&imei="
                            + device.imei + "&mt=" + mt + "&ts=" + URLEncoder.encode(timestatus) + "&gs=" + URLEncoder.encode(gpstatus) + "&ct=" + URLEncoder.encode(commtimetatus) + "&gt=" + URLEncoder.encode(gpstimetatus) +
                            "&ad=" + URLEncoder.encode(addresstatus) + "&lat=" + glat + "&lon="
                            + glon + "&mk=" + device.marker + "&tm=" + MapUtil.getzone(TDMapActivity.this);

                    // The settings are reapplied on every call; the geolocation database path
                    // points into the app's private "database" directory.
                    WebSettings webSettings = mWebView.getSettings();
                    webSettings.setPluginState(WebSettings.PluginState.ON);
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setDisplayZoomControls(true);
                    webSettings.setSupportZoom(true);
                    webSettings.setBuiltInZoomControls(true);
                    mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    webSettings.setDomStorageEnabled(true);
                    webSettings.setGeolocationEnabled(true);
                    String dir = getDir("database", MODE_PRIVATE).getPath(); // 设置地理位置的缓存定位
                    webSettings.setDatabaseEnabled(true);
                    webSettings.setGeolocationDatabasePath(dir);
                    mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

                    mWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(final WebView view,
                                                                final String url) {
                            // Returning false lets the WebView load the clicked link itself
                            // instead of handing it to another app.
                            lodurl(view, url);
                            return false;
                        }
                    });
                    // The progress strip stays visible while loading and is hidden once progress
                    // reaches 100.
                    mWebView.setWebChromeClient(new WebChromeClient() {

                        @Override
                        public void onProgressChanged(WebView view, int progress) {
                            super.onProgressChanged(view, progress);
                            if (progress >= 100) {
                                mLlProgressBar.setVisibility(View.GONE);
                            } else {
                                mLlProgressBar.setVisibility(View.VISIBLE);
                                mProgressBar.setProgress(progress);
                            }
                        }
                    });

                    mWebView.loadUrl(url);


                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
        }
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }
    }

    /**
     * Derives the polling interval and restarts ManualTimer. For example, sec 600 is halved to 300
     * and capped at 180; sec 240 becomes 120; sec 20 is raised to the 30 minimum; models 605 and
     * 615 and those containing "C" always get 10. An exception keeps whatever refreshTime was
     * reached so far.
     */
    private void refreshData(int who) {
        try {
            refreshTime = device.sec;
            if (device.sec > 180) {
                // Halving applies only above 180, so sec 200 gives 100, while sec 180 stays 180.
                refreshTime = device.sec / 2;
                if (refreshTime > 180) {
                    refreshTime = 180;
                }
            }
            // This override runs after halving and capping, so the 10-second interval ignores
            // device.sec entirely.
            if (device.device.equals("605") || device.device.equals("615")
                    || device.device.contains("C")) {
                refreshTime = 10;
            } else {
                if (refreshTime < 30) {
                    refreshTime = 30;
                }
            }
        } catch (Exception e) {
        }
        try {

            handler1.removeCallbacks(ManualTimer);
            handler1.postDelayed(ManualTimer, refreshTime * 1000);
            if (isNetworkConnected(TDMapActivity.this)) {
                initDiveceInfo(1);
            } else {
                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }


    /**
     * True only when an active network exists and reports itself available; a null context, no
     * active network or an exception gives false.
     */
    private boolean isNetworkConnected(Context context) {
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
     * Returns at once unless currentImei has 15 characters. On success the first element of the
     * JSON array replaces the shared current device, and setData and display refresh the status
     * text and map. Network and parse failures are swallowed, and the dialog is dismissed after
     * any response.
     */
    private void initDiveceInfo(int what) {
        if (MelviDorApplication.currentImei.length() != 15) {
            return;
        }
        String requestUrl;
        // Login mode 0 uses the imei-based list URL with "&exp=1"; every other mode uses the plain
        // list URL; both carry the stored password.
        if (login_mode == 0) {
            requestUrl = MapUtil.buildMlistByImeiUrl(MelviDorApplication.currentImei, passWord, TDMapActivity.this, "&exp=1");
        } else {
            requestUrl = MapUtil.buildIlistUrl(MelviDorApplication.currentImei, passWord, this);
        }
        IOUtils.log(getApplicationContext(), requestUrl);
        OkHttpUtils.get().url(requestUrl).addHeader("User-Agent", Config.AGENT).build()
                .connTimeOut(1000 * 12).readTimeOut(1000 * 12).writeTimeOut(1000 * 12)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        IOUtils.ChangeIP(124);
                    }

                    @Override
                    public void onResponse(final String response, int id) {
                        IOUtils.log(getApplicationContext(), response);
                        long sec = (System.currentTimeMillis() - Config.logTime) / 1000;
                        if (sec > 5) {
                            IOUtils.ChangeIP(2);
                        }
                        if (response.length() != 18) {
                            response.contains("Error");
                        }
                        try {
                            // An empty array or a non-array body throws here, so the previous
                            // device and map stay on screen.
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            MelviDorApplication.currentDevice = new DeviceInfo(jsonObject);
                            second = 9;
                            setData(3);
                            // display runs even when setData returned early on missing gps data,
                            // so the map still reloads with the new device's coordinates.
                            display();
                        } catch (Exception e) {
                        }
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (isNetworkConnected(TDMapActivity.this)) {
                initDiveceInfo(1);
                refreshData(3);
            }
        } catch (Exception e) {
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void setData(int type) {
        device = MelviDorApplication.currentDevice;
        LatLng latlon = MapConvert.googleMapLatLngFromDevice(device, device.latitude_google, device.longitude_google);
        glat = latlon.latitude;
        glon = latlon.longitude;
        Double wglat = Double.valueOf(device.latitude_baidu);
        Double wglon = Double.valueOf(device.longitude_baidu);
        String log = "";
        String gps = device.gps;
        log = device.log;
        int ev = 0;
        String g0 = "", g1 = "", g2 = "", g3 = "", g4 = "";
        try {
            // The split runs before the null test, so a null gps throws here and reaches the outer
            // catch, which shows the nodata toast and returns.
            String g[] = gps.split(",");
            // The literal strings "null" and "NULL" show the nodata toast and return without
            // calling display.
            if (gps == null || gps.equals("null")
                    || gps.equals(null)
                    || gps.equals("NULL")) {
                Toast.makeText(getApplicationContext(),UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Each field is read in its own try, so a short gps string leaves the missing
                // fields as "" instead of aborting.
                try {
                    g0 = DateUtil.transform(g[0]);
                } catch (Exception e) {
                }

                try {
                    g1 = g[1];
                } catch (Exception e) {
                }

                try {
                    // For example, "t,4,1,35,90,a,b,120" has 8 fields, so ev becomes 120; with 7
                    // fields ev stays 0.
                    if (g.length == 8) {
                        ev = Integer.valueOf(g[7]);
                    } else {
                        ev = 0;
                    }
                    // This preset (ev plus the meter label when g1 is at least 3) survives only
                    // when no log branch below overwrites gpstatus.
                    if (Integer.valueOf(g1) >= 3) {
                        gpstatus = ev + UIUtils.getString(R.string.meter);
                    } else {
                        gpstatus = "";
                    }

                } catch (Exception e) {
                }

                try {
                    // Source code 1 maps to GPS, 2 to LBS and 3 to WIFI, and any other number to
                    // "".
                    g2 = g[2];
                    int data = Integer.valueOf(g2);
                    if (data == 1) {
                        g2 = "GPS";
                    } else if (data == 2) {
                        g2 = "LBS";
                    } else if (data == 3) {
                        g2 = "WIFI";
                    } else {
                        g2 = "";
                    }
                } catch (Exception e) {
                    // A missing or non-numeric field shows the nodata label as the source name.
                    try {
                        g2 = UIUtils.getString(R.string.nodata);
                    } catch (Exception e1) {
                        Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                try {
                    g3 = g[3];
                } catch (Exception e) {
                }

                try {
                    g4 = g[4];
                } catch (Exception e) {
                }


                try {
                    // Online branch: the text after "IN" is the communication time, and the age of
                    // fix time g0 against now comes from getDatePoor. An empty result means the
                    // device counts as moving; otherwise it is holding for that duration.
                    if (device.log.startsWith("IN")) {
                        String it1 = log.substring(2);
                        String it = it1.trim();
                        log = DateUtil.transform(it);
                        Date datenow = new Date();
                        Date dates = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        String dateNowStr = sdf.format(datenow);
                        try {
                            datenow = sdf.parse(dateNowStr);
                            // If g0 does not parse, dates keeps the current time, so the fix looks
                            // brand new.
                            dates = sdf.parse(g0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String aaa = MapUtil.getDatePoor(datenow, dates);

                        // Models 605, 615 and those containing "C" use the driving label and the
                        // rest use moving; the battery percentage is always appended.
                        if (aaa.equals("") || aaa == "") {
                            if (device.device.equals("605") || device.device.equals("615")
                                    || device.device.contains("C")) {
                                timestatus = UIUtils.getString(R.string.driving) + "  电量:" + device.bat
                                        + "%";
                            } else {
                                timestatus = UIUtils.getString(R.string.moving) + "  电量:" + device.bat
                                        + "%";
                            }
                        } else {
                            timestatus = UIUtils.getString(R.string.hold) + " " + aaa + "  电量:"
                                    + device.bat + "%";
                        }
                        gpstatus = g2;
                        // With no speed field, gpstatus is just the source name.
                        if (g3 == null || "null".equals(g3)
                                || g3.equals(null)|| "NULL".equals(g3)) {
                            gpstatus = g2;
                        } else {
                            // Applies only to models 605, 615 and those containing "C" with speed
                            // g3 of at least 5; the fix age in minutes then picks driving or
                            // holding, and both add speed, direction and altitude to gpstatus.
                            if (Integer.valueOf(g3) >= 5
                                    && (device.device.equals("605") || device.device.equals("615")
                                    || device.device.contains("C"))) {
                                long time = MapUtil.getminPoor(datenow, dates);
                                // For example, a fix 2 minutes old counts as driving, while one 3
                                // or more minutes old falls to holding.
                                if (time < 3) {
                                    // 移动

                                    timestatus = UIUtils.getString(R.string.driving) + "  电量:" + device.bat
                                            + "%";
                                    gpstatus = g2 + " " + UIUtils.getString(R.string.speed) + ":"
                                            + g3 + UIUtils.getString(R.string.km)
                                            + getDirection(Integer.parseInt(g4)) + " "
                                            + UIUtils.getString(R.string.alt) + ":" + ev + UIUtils.getString(R.string.meter);
                                } else {
                                    if (aaa.equals("") || aaa == "") {
                                        timestatus = UIUtils.getString(R.string.hold) + " " + aaa + "  电量:"
                                                + device.bat + "%";
                                    } else {
                                        timestatus = UIUtils.getString(R.string.hold) + " " + aaa + "  电量:"
                                                + device.bat
                                                + "%";
                                    }
                                    gpstatus = g2 + " " + UIUtils.getString(R.string.speed) + ":"
                                            + g3 + UIUtils.getString(R.string.km)
                                            + getDirection(Integer.parseInt(g4)) + " "
                                            + UIUtils.getString(R.string.alt) + ":" + ev + UIUtils.getString(R.string.meter);
                                }

                            } else {

                                // Reached by other models or slower speeds; g1 must be at least 5
                                // for detailed text. For example, a non-"C" model with fields
                                // "...,6,1,42,180" gives "GPS:6" followed by speed 42, direction
                                // and altitude; below 5 gpstatus stays the source name.
                                if (Integer.valueOf(g1) >= 5) {
                                    if (aaa.equals("") || aaa == "") {
                                        if (device.device.equals("605") || device.device.equals("615")
                                                || device.device.contains("C")) {
                                            timestatus = UIUtils.getString(R.string.driving) + "  电量:"
                                                    + device.bat
                                                    + "%";
                                        } else {
                                            timestatus = UIUtils.getString(R.string.moving) + "  电量:"
                                                    + device.bat
                                                    + "%";
                                        }
                                    } else {
                                        timestatus = UIUtils.getString(R.string.hold) + " " + aaa + "  电量:"
                                                + device.bat
                                                + "%";
                                    }
                                    gpstatus = g2 + ":" + g1 + " " + UIUtils.getString(R.string.speed) + ":"
                                            + g3
                                            + UIUtils.getString(R.string.km) + " "
                                            + getDirection(Integer.parseInt(g4)) + " " + UIUtils.getString(R.string.alt) + ":" + ev
                                            + UIUtils.getString(R.string.meter);
                                }
                            }
                        }

                        // Communication time comes from the log and fix time from g0; display
                        // sends them as ct and gt.
                        commtimetatus = log;
                        gpstimetatus = g0;
                    } else if (device.log.startsWith("Out")
                            || device.log.startsWith("OUT")) {
                        // 离线
                        String it1 = log.substring(4);
                        // substring(4) drops the three-letter prefix plus one more character
                        // before the timestamp is transformed.
                        log = DateUtil.transform(it1);

                        Date datenow = new Date();
                        Date dates = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        String dateNowStr = sdf.format(datenow);
                        try {
                            datenow = sdf.parse(dateNowStr);
                            dates = sdf.parse(log);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        String aaa = MapUtil.getDatePoor(datenow, dates);

                        // Offline status shows the time since the last communication, not since
                        // the last fix.
                        timestatus = UIUtils.getString(R.string.offline) + " " + aaa + "  电量:"
                                + device.bat + "%";
                        if (g3 == null || "null".equals(g3)
                                || g3.equals(null)|| "NULL".equals(g3)) {
                            gpstatus = g2;
                        } else {
                            if (Integer.valueOf(g1) >= 5) {
                                gpstatus = g2 + " " + UIUtils.getString(R.string.speed) + ":" + g3 + UIUtils.getString(R.string.km)
                                        + getDirection(Integer.parseInt(g4)) + " "
                                        + UIUtils.getString(R.string.alt) + ":" + ev + UIUtils.getString(R.string.meter);
                            } else {
                                gpstatus = g2;
                            }
                        }

                        commtimetatus = log;
                        gpstimetatus = g0;
                        // This last assignment replaces the speed text built just above, so
                        // offline devices show only the source name.
                        gpstatus = "" + g2;
                    } else if (device.log.startsWith("20")) {
                        // Logs starting with "20" show nodata, with the communication time taken
                        // from DateUtil.transform(""); gpstatus keeps the earlier preset.
                        log = DateUtil.transform("");

                        timestatus = UIUtils.getString(R.string.nodata);
                        commtimetatus = log;
                    } else {
                        // Any other log prefix clears the GPS text and communication time and
                        // shows nodata.
                        timestatus = "";
                        gpstatus = "";
                        timestatus = UIUtils.getString(R.string.nodata);
                        commtimetatus = "";
                    }

                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            // Reached when gps is null or a step outside the inner guards throws; display is
            // skipped, so the previous page stays.
            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
            return;
        }

        // On the normal path the map reloads with the freshly built status strings.
        display();

    }

    /**
     * Stops both refresh runnables when the screen goes off; they come back only through
     * refreshData, which runs from onResume, or through reqloc.
     */
    public class ScreenStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 屏幕“亮”了，亮屏广播
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Both runnables are removed together so neither the countdown nor the periodic
                // fetch keeps polling while the screen is off.
                handler1.removeCallbacks(ManualTimer);
                handler2.removeCallbacks(updateTimer2);
                // 屏幕“灭”了，锁屏广播ACTION_SCREEN_OFF
            }
        }
    }
}
