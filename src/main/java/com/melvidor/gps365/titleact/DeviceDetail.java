/*
 * Shows the details of the currently selected tracking device and lets the user rename it.
 * onCreate binds the views, takes the device from MelviDorApplication.currentDevice and fills in
 * its IMEI, model and name. Each onResume with a network connection calls read_data, which fetches
 * the device record and fills in account, status, version, ICCID, dates, marker icon and
 * coordinates. A rename goes from the dialog in onClick to changeData. changeData sends the name
 * and marker to the server, refreshes the shared device through initDiveceInfo and opens a new
 * DeviceDetail. Config.logTime is shared by read_data and initDiveceInfo and holds the start time
 * of the latest request.
 */
package com.melvidor.gps365.titleact;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.melvidor.gps365.LoginOutHelper;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.ActivityCollector;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DeviceNameValidator;
import com.melvidor.gps365.util.DeviceStatusStringUtils;
import com.melvidor.gps365.util.DialogHelper;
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
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceDetail extends BaseActivity {

    /**
     * These views are first bound in initViews, before initListener and initData use them;
     * onCreate looks them up again in its try block.
     */
    TextView tvCount,tvIMEI,tvDevice,tvName,tvstatus,tvmarker,tvBaidu,tvVer,tvEndTime,tvStartTime,tvccid;
    LinearLayout LYEndTime;

    /**
     * Set from MelviDorApplication.currentDevice in onCreate and stays null if that read fails;
     * its name is overwritten with the validated input before the rename request is built.
     */
    private DeviceInfo device;
    /**
     * Holds the rename dialog so that its Submit and Cancel handlers can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * mode takes the "bannerurl" intent extra, and name is set to the stored user name when
     * read_data parses a device response.
     */
    private String mode, name, passWord;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_detail);
        // initViews and initListener call findViewById, so they must follow setContentView or they
        // would find nothing.
        initViews();
        initListener();
        IOUtils.log(getApplicationContext(), "DD onCreate");
        // Every network callback in this class dismisses this progress dialog when it is non-null.
        mProgressDilog=new MProgressDilog(this);

        Intent i = getIntent();
        try {
            mode = i.getStringExtra("bannerurl");
            tvCount = (TextView) findViewById(R.id.tvCount);
            tvIMEI = (TextView) findViewById(R.id.tvIMEI);
            tvDevice = (TextView) findViewById(R.id.tvDevice);
            tvName = (TextView) findViewById(R.id.tvName);
            tvstatus = (TextView) findViewById(R.id.tvstatus);
            tvmarker = (TextView) findViewById(R.id.tvmarker);
            tvBaidu = (TextView) findViewById(R.id.tvBaidu);
            tvVer = (TextView) findViewById(R.id.tvVer);
            tvEndTime = (TextView) findViewById(R.id.tvEndTime);
            tvStartTime = (TextView) findViewById(R.id.tvStartTime);
            tvccid = (TextView) findViewById(R.id.tvccid);
        }catch (Exception e){
        }
        LYEndTime = (LinearLayout) findViewById(R.id.LYEndTime);
        try {
            // If currentDevice is null, reading imei throws and onCreate returns early, so
            // initData and the logout listener are skipped; device stays null, which also makes
            // onResume skip read_data.
            device = MelviDorApplication.currentDevice;
            MelviDorApplication.currentImei = device.imei;
        } catch (Exception e) {
            return;
        }
        initData();

        View tvLOGOUT = findViewById(R.id.tvLOGOUT);
        // The logout view may be absent from the layout, so the listener is attached only when it
        // exists.
        if (tvLOGOUT != null) {
            tvLOGOUT.setOnClickListener(v -> LoginOutHelper.mInstance.logout());
        }
    }

    @Override
    public void onBackPressed() {
        // Config.REPLY is cleared on both exit paths, the hardware back key here and
        // onBackCallback below.
        Config.REPLY="";
        finish();
    }

    private void initData(){

        // currentImei was set from device.imei in onCreate, so both show the same value.
        tvIMEI.setText(MelviDorApplication.currentImei);
        tvIMEI.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // In demo mode, tapping the IMEI copies nothing.
                if(!MelviDorApplication.demo){
                    copy(device.imei);
                }
            }
        });
        tvDevice.setText(device.device);
        tvName.setText(device.name);
    }

    @Override
    protected void onBackCallback() {
        Config.REPLY="";
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        IOUtils.log(getApplicationContext(), "DD onResume 1");
        // Because this runs on every resume, coming back from CustomNameActivity or another screen
        // reloads the server data.
        if (device != null && isNetworkConnected(this))
            read_data();
    }

    private void copy(String s) {
        // An empty string copies nothing and shows no toast; otherwise the toast shows the copied
        // text followed by the localized "Copied" string.
        if(s.length()>0){
            ClipboardManager cm=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", s);
            cm.setPrimaryClip(clip);
            Toast.makeText(this,s + "\n"+UIUtils.getString(R.string.Copied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the clicks routed by initListener; each name and marker field has two views that
     * lead to the same branch.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edName:
            case R.id.tvName:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View layout = View.inflate(this.getApplicationContext(), R.layout.dialog_name,null);
			
                final Button tvSubmit = (Button) layout.findViewById(R.id.btnSubmit);
                final Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
                final EditText tvName = (EditText) layout.findViewById(R.id.tvName);
                // The input limit of 12 matches the 1 to 12 bounds that validate checks on submit
                // and again in changeData.
                DeviceNameValidator.applyTo(tvName, 12);
                tvName.setText(device.name);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order: network, then demo mode, then validation. An
                        // invalid name returns before dismiss, so the dialog stays open for
                        // correction; every other path dismisses it.
                        if (isNetworkConnected(DeviceDetail.this)) {
                            if (!MelviDorApplication.demo) {
                                DeviceNameValidator.ValidationResult result = DeviceNameValidator.validate(
                                        DeviceDetail.this,
                                        tvName.getText().toString(),
                                        1,
                                        12
                                );
                                if (!result.isValid()) {
                                    Toast.makeText(DeviceDetail.this, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The normalized name is stored on device before changeData,
                                // because changeData reads and validates device.name rather than
                                // the input field.
                                device.name = result.getNormalizedName();
                                changeData(1);
                            } else {
                                Toast.makeText(DeviceDetail.this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(DeviceDetail.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                builder.setView(layout);
                dialog = builder.create();
                dialog.show();
                // The window background is made transparent so that only the inflated dialog_name
                // layout is drawn.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(dialog.getContext().getColor(R.color.transparent)));
                DialogHelper.correctDialog(dialog);
                break;

            case R.id.edmarker:
            case R.id.tvmarker:
                // Config.CUMODE is set to 2 before CustomNameActivity is opened from either marker
                // view.
                Config.CUMODE = 2;
                startActivityWithAnim(new Intent(this, CustomNameActivity.class));
                break;
			
			 case R.id.tvStartTime:
                if(Config.VIP.equals("TEST"))
                {
                    return;
                }
                break;

            case R.id.tvccid://复制Iccid
                // Copies the ICCID currently displayed, which read_data sets and which is empty
                // until a response with an iccid arrives.
                copy(tvccid.getText().toString());
                break;
        }
    }


    /**
     * Only type 1 builds a request, and the rename dialog passes 1. The name is validated again so
     * that a device.name set elsewhere cannot be sent unchecked.
     */
    private void changeData(int type) {
        DeviceNameValidator.ValidationResult nameValidationResult = DeviceNameValidator.validate(
                this,
                device.name,
                1,
                12
        );
        if (!nameValidationResult.isValid()) {
            Toast.makeText(this, nameValidationResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
            if (null != mProgressDilog) {
                mProgressDilog.dissmissProgressDilog();
            }
            return;
        }
        final String setName = nameValidationResult.getNormalizedName();

        String url = null;
        if (type == 1) {
            // With a minimum length of 1 passed to validate, this catches a normalized name that
            // ends up empty.
            if (setName.length() < 1) {
                if (null != mProgressDilog) {
                    mProgressDilog.dissmissProgressDilog();
                }
                Toast.makeText(this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                return;
            }
            String mvalue = String.valueOf(device.marker);
            // The request carries the imei, the URL-encoded name and marker, and the time zone
            // value from MapUtil.getzone; the single-argument URLEncoder.encode uses the platform
            // default charset.
            url = Config.SERVER_URL + "api_ac.php?imei=" + device.imei
                    + "&n=" + URLEncoder.encode(setName)
                    + "&m=" + URLEncoder.encode(mvalue)
                    + "&tm=" + MapUtil.getzone(this);
        }
        IOUtils.log(getApplicationContext(), url);

        // The rename request waits up to 12 seconds each for connecting, reading and writing.
        OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new StringCallback() {
            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
				 // The network error is reported to IOUtils.ChangeIP with code 95 before the
				 // dialog is dismissed and the error toast is shown.
				 IOUtils.ChangeIP(95);
                if (null != mProgressDilog) {
                    mProgressDilog.dissmissProgressDilog();
                }
				Toast.makeText(DeviceDetail.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                IOUtils.log(getApplicationContext(), arg0);
                // A "Y" anywhere in the body counts as success. A body without "Y" that contains
                // "name" shows no toast, and any other body, for example "N", shows
                // setting_failed.
                if (arg0.indexOf("Y") > -1) { //设置成功
                    Toast.makeText(DeviceDetail.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                    // setName is the final name captured when the request was sent, so the
                    // callback stores exactly what the server accepted.
                    device.name = setName;
					MelviDorApplication.currentName = device.name;

                    // After a successful rename, .jpg files in the "chat" data directory with
                    // names longer than 6 characters are deleted. For example, "a.jpg" (5
                    // characters) is kept and "123456.jpg" (10 characters) is removed. The ".jpg"
                    // test runs on the full path, so a match anywhere in it counts.
                    String path = IOUtils.DataLoc(getBaseContext(), "chat");

                    File RootFile = new File(path);
                    File[] files = RootFile.listFiles();//获取根目录下的所有文件以及文件夹
                    //遍历根目录下的所有文件以及文件夹
                    for (File f : files) {
                        if (f.toString().indexOf(".jpg") > -1) {
                            if(f.getName().length()>6){
                                f.delete();
                            }
                        }
                    }
                } else if (arg0.indexOf("name") <= -1) {
                    Toast.makeText(DeviceDetail.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                }
                if (null != mProgressDilog) {
                    mProgressDilog.dissmissProgressDilog();
                }

                // Runs after every response, successful or not, so the shared device is refreshed
                // and a new DeviceDetail is shown either way.
                initDiveceInfo();//重新获取设备信息

                Intent i = new Intent(DeviceDetail.this, DeviceDetail.class);
                startActivityWithAnim(i);
            }

        });//Okhttp

    }


    private void initDiveceInfo() {
        // Throttled by Config.logTime using integer seconds. If read_data started 999 ms earlier,
        // 999/1000 is 0 and the refresh is skipped; at 1000 ms the quotient is 1 and it proceeds.
        if ((System.currentTimeMillis() - Config.logTime) / 1000 < 1) {
            return;
        }
        Config.logTime = System.currentTimeMillis();
        int mMODE = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);
        String username = preferenceUtil.getString("userName");
        String password = preferenceUtil.getString("passWord");

        String   strUrl = MapUtil.buildIlistUrl(device.imei, password, this);
        // Only the part before '?' is logged, so the password in the query string stays out of the
        // log.
        IOUtils.log(getApplicationContext(), strUrl.split("\\?")[0]);
        OkHttpUtils.get().url(strUrl).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new StringCallback() {
            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                 IOUtils.ChangeIP(96);
                if (null != mProgressDilog) {
                    mProgressDilog.dissmissProgressDilog();
                }
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                IOUtils.log(getApplicationContext(), arg0);
                // A response arriving 3 or more whole seconds after logTime was set calls ChangeIP
                // with code 22 before the body is checked.
                if ((System.currentTimeMillis() - Config.logTime) / 1000 >= 3) {
                    IOUtils.ChangeIP(22);
                }
                if (null != mProgressDilog) {
                    mProgressDilog.dissmissProgressDilog();
                }
                //没数据返回或返回的地址不对
                if (arg0.length() == 18 || arg0.contains("Err")) {
                    return;
                }
                JSONObject info;

                try {
                    JSONArray ja = new JSONArray(arg0);
                    info = ja.getJSONObject(0);
                    // Only the shared device is replaced with the first array entry; this
                    // activity's device field keeps the old object, and parse failures leave both
                    // as they were.
                    MelviDorApplication.currentDevice = new DeviceInfo(info);
                } catch (Exception e) {
                }
            }

        });//Okhttp
    }


    /**
     * Returns true only when an active network exists and reports itself available; a null
     * context, no active network or an exception all give false.
     */
    private boolean isNetworkConnected(Context context) {
        if (context == null)
            return false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                return activeNetworkInfo.isAvailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }


    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from ActivityCollector's list when it is destroyed.
        ActivityCollector.removeActivity(this);
    }

    /*
     * 从网络地址下载并解码图片
     * */
    public Bitmap getHttpBitmap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Blocks the calling thread until the image is read, so Android's main-thread network
        // check rejects it on the UI thread. It returns null if the decode fails or an IOException
        // occurs.
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            // A connect timeout of 0 means no limit, so an unreachable host can block
            // indefinitely.
            conn.setConnectTimeout(0);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Picks the list URL by account type. Agent accounts use api_aglist.php, with the user name
     * minus its first character, "@" and the encoded password; for "Aabc" this sends "abc@"
     * followed by the password. Otherwise login mode 0 uses buildMlistByImeiUrl, mode 1 needs a
     * 15-character user name and uses buildIlistUrl with "&exp=1", and any other case sends
     * nothing.
     */
    private void read_data() {
        String mName = preferenceUtil.getString("userName");
        String mPass = preferenceUtil.getString("passWord");
        int mode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);
        // Setting logTime here lets the response measure elapsed time, and makes initDiveceInfo
        // skip if it is called within the next second.
        Config.logTime = System.currentTimeMillis();

        String strUrl = "";
        if (Config.agent) {  //代理帐号
            strUrl = Config.SERVER_URL + "api_aglist.php?imei=" + device.imei + "&agent=" + mName.substring(1) + "@" + NetUtil.toURLEncoded(mPass) + "&tm=" + MapUtil.getzone(this);
        } else {
            if (mode == 0) {
                strUrl = MapUtil.buildMlistByImeiUrl(device.imei, mPass, this, "");
            } else if (mode == 1 && mName.length() == 15) {
                strUrl = MapUtil.buildIlistUrl(device.imei, mPass, this, "&exp=1");
            }
        }
        // 只记录地址部分，不记录含密码的参数
        IOUtils.log(getApplicationContext(), "readdata dd: " + strUrl.split("\\?")[0]);
        if (strUrl.equals("")) {
            return;
        }
        // The timeouts here are 8 seconds, shorter than the 12 seconds used by the rename and
        // refresh requests.
        OkHttpUtils.get().url(strUrl).addHeader("User-Agent", Config.AGENT).build().connTimeOut(8000).readTimeOut(8000).writeTimeOut(8000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                IOUtils.log(getApplicationContext(), "dd: onError");
                if (null != mProgressDilog) {
                    mProgressDilog.dissmissProgressDilog();
                }
                IOUtils.ChangeIP(22);
            }

            @Override
            public void onResponse(String response, int id) {
                // Once the activity is gone, the response is dropped without touching views or the
                // progress dialog.
                if (ActivityUtils.isActivityAlive(DeviceDetail.this)) {
                    IOUtils.log(getApplicationContext(), "detail: " + response);
                    // Unlike initDiveceInfo, this needs more than 5 whole seconds, so a 5.9 s
                    // response (quotient 5) does not call ChangeIP.
                    if ((System.currentTimeMillis() - Config.logTime) / 1000 > 5) {
                        IOUtils.ChangeIP(22);
                    }
                    if (response.length() == 18 || response.contains("Err")) {
                        if (null != mProgressDilog) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        return;
                    }
                    try {
                        JSONObject DeviceList = null;
                        JSONArray json= new JSONArray(response);
                        IOUtils.log(getApplicationContext(), "list: " + response);


                        // Fields are filled only when the raw body contains "device". org.json's
                        // getString throws on a missing key, so the fields set before that key
                        // stay set, the rest are skipped by the empty catch, and the dialog is
                        // still dismissed below.
                        if(response.indexOf("device")>-1) {
                            DeviceList= json.getJSONObject(0);
                            String imei = DeviceList.getString("imei");
                            name = preferenceUtil.getString("userName");
                            if (Config.agent) {
                                // Agent accounts show the user name without its first character,
                                // the same form sent in the api_aglist.php request.
                                tvCount.setText(name.substring(1));
                            } else {
                                tvCount.setText(name);
                            }

                            String strName = DeviceList.getString("name");
                            tvName.setText(strName);

                            String ver = DeviceList.getString("ver");
                            // Joins phone model, SDK level, firmware version and device.carno with
                            // underscores; model "X1", SDK 30, ver "2.1" and carno "A" give
                            // "X1_30_2.1_A".
                            tvVer.setText(Build.MODEL + "_" + Build.VERSION.SDK_INT + "_" + ver + "_" + device.carno);

                            String strccid = DeviceList.getString("iccid");
                            // A JSON null comes back from getString as the text "null", so it is
                            // shown as empty like a missing value.
                            if (!TextUtils.isEmpty(strccid) && strccid != null && !strccid.equals("null")) {
                                tvccid.setText(strccid);
                            } else {
                                tvccid.setText("");
                            }

                            String strStartDate = DeviceList.getString("startdate");
                            if (!TextUtils.isEmpty(strStartDate) && strStartDate != null && !strStartDate.equals("null")) {
                                tvStartTime.setText(strStartDate);
                            } else {
                                tvStartTime.setText("");
                            }

                            String strEndDate = DeviceList.getString("expdate");
                            if (!TextUtils.isEmpty(strEndDate) && strEndDate != null && !strEndDate.equals("null")) {
                                tvEndTime.setText(strEndDate);
                            } else {
                                tvEndTime.setText("");
                            }

                            // Markers 0 to 10 map to drawables m0 to m10; any other value, such as
                            // 12, shows m11 and then looks for a custom icon.
                            int marker = DeviceList.getInt("marker");
                            if (marker == 0) {
                                tvmarker.setBackgroundResource(R.drawable.m0);
                            } else if (marker == 1) {
                                tvmarker.setBackgroundResource(R.drawable.m1);
                            } else if (marker == 2) {
                                tvmarker.setBackgroundResource(R.drawable.m2);
                            } else if (marker == 3) {
                                tvmarker.setBackgroundResource(R.drawable.m3);
                            } else if (marker == 4) {
                                tvmarker.setBackgroundResource(R.drawable.m4);
                            } else if (marker == 5) {
                                tvmarker.setBackgroundResource(R.drawable.m5);
                            } else if (marker == 6) {
                                tvmarker.setBackgroundResource(R.drawable.m6);
                            } else if (marker == 7) {
                                tvmarker.setBackgroundResource(R.drawable.m7);
                            } else if (marker == 8) {
                                tvmarker.setBackgroundResource(R.drawable.m8);
                            } else if (marker == 9) {
                                tvmarker.setBackgroundResource(R.drawable.m9);
                            } else if (marker == 10) {
                                tvmarker.setBackgroundResource(R.drawable.m10);
                            } else { //自定义
                                tvmarker.setBackgroundResource(R.drawable.m11);

                                try {
                                    // The custom icon is cached as <imei>.ads in the "chat" data
                                    // directory and replaces m11 when that file exists.
                                    String path = IOUtils.DataLoc(getApplicationContext(), "chat") + "/" + device.imei + ".ads";
                                    File f = new File(path);
                                    if (f.exists()) {
                                        Bitmap bitmap = DrawableUtil.getLoacalBitmap(path);
                                        Drawable drawable = DrawableUtil.getDrawbleFormBitmap(DeviceDetail.this, bitmap);
                                        tvmarker.setBackgroundDrawable(drawable);
                                    } else {
                                        String url = "http://www.tracker-icons.example/icon/" + device.imei + ".png";

                                        // When the cache file is missing, the downloaded bitmap is
                                        // only saved to that path. The view keeps m11 until a
                                        // later read_data finds the file.
                                        ImageUtil.getWebPicture(DeviceDetail.this, url, device.imei, 1, new ImageUtil.ImageCallback() {
                                            @Override
                                            public void onCallbackOfImage(Bitmap bitmap) {
                                                if (bitmap != null) {
                                                    ImageUtil.saveBitmap(bitmap, path);
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    tvmarker.setBackgroundResource(R.drawable.m11);
                                }
                            }


                            String strLog = DeviceList.getString("log");

                            // The status check is case-sensitive on the prefix: "IN..." is online,
                            // "Out..." or "OUT..." is offline, and anything else, including "in"
                            // or an empty string, is shown as no data.
                            if (strLog.startsWith("IN")) {
                                tvstatus.setText(UIUtils.getString(R.string.online));
                            } else if (strLog.startsWith("Out") || strLog.startsWith("OUT")) {
                                tvstatus.setText(DeviceStatusStringUtils.getOffline());
                            } else{
                                tvstatus.setText(UIUtils.getString(R.string.nodata));
                            }

                            // The coordinate text comes from MapUtil.latLngFromDeviceListJson with
                            // argument 1, and an empty or "null" result clears the field.
                            String latlng=MapUtil.latLngFromDeviceListJson(DeviceList, 1);

                            if (!TextUtils.isEmpty(latlng) && latlng != null && !latlng.equals("null")) {
                                tvBaidu.setText(latlng);
                            } else {
                                tvBaidu.setText("");
                            }
                        }
                    } catch (Exception ex) {
                    }
                    if (null != mProgressDilog) {
                        mProgressDilog.dissmissProgressDilog();
                    }
                }
            }
        });
    }

    /**
     * Runs right after setContentView, so every later handler finds these fields bound.
     */
    protected void initViews() {
        tvCount = (TextView) findViewById(R.id.tvCount);
        tvIMEI = (TextView) findViewById(R.id.tvIMEI);
        tvDevice = (TextView) findViewById(R.id.tvDevice);
        tvName = (TextView) findViewById(R.id.tvName);
        tvstatus = (TextView) findViewById(R.id.tvstatus);
        tvmarker = (TextView) findViewById(R.id.tvmarker);
        tvBaidu = (TextView) findViewById(R.id.tvBaidu);
        tvVer = (TextView) findViewById(R.id.tvVer);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvccid = (TextView) findViewById(R.id.tvccid);
    }
	
	/**
	 * Sends clicks from the six views to onClick. Each id must exist in device_detail, because
	 * setOnClickListener is called on the lookup result without a null check.
	 */
	public void initListener(){
     findViewById(R.id.tvStartTime).setOnClickListener(v -> this.onClick(v));
     findViewById(R.id.tvccid).setOnClickListener(v -> this.onClick(v));
     findViewById(R.id.tvName).setOnClickListener(v -> this.onClick(v));
     findViewById(R.id.edName).setOnClickListener(v -> this.onClick(v));
     findViewById(R.id.tvmarker).setOnClickListener(v -> this.onClick(v));
     findViewById(R.id.edmarker).setOnClickListener(v -> this.onClick(v));
    }
	
}
