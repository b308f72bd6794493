/*
 * Shows and edits the details of the device held in MelviDorApplication.currentDevice: IMEI, name,
 * map marker, dates, ICCID, phone number and, for some accounts, a key and SMS settings. onCreate
 * binds the views, reads the shared current device and calls initData. initData fills the form
 * from the cached DeviceInfo, then either loads account data through getCurrentData or, when
 * Config.REPLY holds a reply record, shows its image and queries api_ggexp.php through FindGG.
 * Clicks go to onClick, which calls changeData with an action code (1, 2, 9 or 10) that picks the
 * server endpoint. After actions 1, 9 and 10 the device list is refreshed through update, and the
 * screen leaves for ReplyActivity or BaseContentActivity. Config.logTime is shared by the requests
 * to time them and to throttle update.
 */
package com.melvidor.gps365.titleact;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.base.BaseContentActivity;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.ActivityCollector;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DeviceNameValidator;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.ImageUtil;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.NetUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.vip.ReplyActivity;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads and writes global state in Config (VIP, REPLY, SMSMSG, logTime) and MelviDorApplication
 * (currentDevice, currentImei, currentIcon), so changes made here are seen by other screens. Every
 * network call goes through OkHttpUtils with the Config.AGENT user agent, and its callbacks update
 * the views and the progress dialog.
 */
public class CustomDetailActivity extends BaseActivity {

    /**
     * Cached device record taken from MelviDorApplication.currentDevice in onCreate. The marker
     * radio listeners change its marker in place, and getCurrentData fills the version and
     * key-expiry fields from its ver and ggexp.
     */
    private DeviceInfo device;
    /**
     * IMEI captured once in onCreate. getCurrentData, rename (action 1) and SMS (action 2) use
     * this value, while FindGG and actions 9 and 10 read the tvIMEI text instead, which a reply
     * record can overwrite.
     */
    private String currentSelImei;
    /**
     * passWord is read at the start of getCurrentData, and name is set to the stored userName only
     * after a successful getCurrentData response. update builds its list URL from both, so it
     * relies on getCurrentData having run first.
     */
    private String name, passWord;
    /**
     * Value stored under Config.ZX_LOGIN_MODE. Mode 1 hides the delete button and makes update use
     * buildIlistUrl; every other value uses buildMlistUrl.
     */
    private int loginMode;

    /**
     * View references bound in initViews; in login mode 1 onCreate looks the same IDs up again.
     */
    TextView tvCount, tvIMEI, tvDevice, tvVer, tvEndTime, tvStartTime, tvGGTime, tvEdit, tvccid,tvtel;
    EditText tvGGKEY, tvISP, tvSMS;
    EditText tvName;
    LinearLayout lsms1, lsms2;
    RelativeLayout lsms3;
    RadioGroup rg_mark_0, rg_mark_1, rg_mark_2;
    Button btnDelDevice;
    /**
     * Last password dialog built in onClick. Its Cancel and Confirm listeners dismiss it through
     * this field, so the field has to be assigned by builder.create before the dialog is shown.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Toast.makeText(this,"1",Toast.LENGTH_SHORT).show();
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_details);
        // initViews binds the fields before initListener attaches handlers to them, and both need
        // the layout set on the line above.
        initViews();
        initListener();
        // Every request callback dismisses this dialog only when it is non-null, so it is created
        // before any request can start.
        mProgressDilog = new MProgressDilog(this);
        // initViews does not bind tvEdit, so this lookup has to stay before initData, which makes
        // it visible and gives it a click listener.
        tvEdit = findViewById(R.id.tvEdit);
        loginMode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);
        // In mode 1 the delete button is hidden through the reference bound in initViews, before
        // the views are looked up again.
        if (loginMode == 1) {
            btnDelDevice.setVisibility(View.INVISIBLE);
            tvCount = (TextView) findViewById(R.id.tvCount);
            tvIMEI = (TextView) findViewById(R.id.tvIMEI);
            tvDevice = (TextView) findViewById(R.id.tvDevice);
            tvName = (EditText) findViewById(R.id.tvName);

            // 设置输入字符的长度
            DeviceNameValidator.applyTo(tvName, 12);

            tvGGKEY = (EditText) findViewById(R.id.tvGGKEY);
            lsms1 = (LinearLayout) findViewById(R.id.lsms1);
            lsms2 = (LinearLayout) findViewById(R.id.lsms2);
            lsms3 = (RelativeLayout) findViewById(R.id.lsms3);
            tvISP = (EditText) findViewById(R.id.tvISP);
            tvSMS = (EditText) findViewById(R.id.tvSMS);
            rg_mark_0 = (RadioGroup) findViewById(R.id.rg_mark_0);
            rg_mark_1 = (RadioGroup) findViewById(R.id.rg_mark_1);
            rg_mark_2 = (RadioGroup) findViewById(R.id.rg_mark_2);
            tvVer = (TextView) findViewById(R.id.tvVer);
            tvEndTime = (TextView) findViewById(R.id.tvEndTime);
            tvStartTime = (TextView) findViewById(R.id.tvStartTime);
            tvGGTime = (TextView) findViewById(R.id.tvGGTime);
            btnDelDevice = (Button)findViewById(R.id.btnDelDevice);
            tvccid = (TextView) findViewById(R.id.tvccid);
            tvtel = (TextView)findViewById(R.id.tvtel);

        }
        // When no current device is set, device.imei throws, the catch returns and initData never
        // runs, so the form stays empty. Otherwise the IMEI is also published to
        // MelviDorApplication.currentImei, which initData shows in tvIMEI.
        try {
            device = MelviDorApplication.currentDevice;
            MelviDorApplication.currentImei = device.imei;
            currentSelImei = device.imei;
        } catch (Exception e) {
            return;
        }
        // Upper-casing makes the check ignore case, so "test" matches too. The three SMS rows are
        // shown only for that user with a device type starting with "8"; otherwise they keep the
        // layout's visibility.
        String user = preferenceUtil.getString("userName");
        user = user.toUpperCase();
        if (user.equals("TEST") && device.device.startsWith("8")) {
            lsms1.setVisibility(View.VISIBLE);
            lsms2.setVisibility(View.VISIBLE);
            lsms3.setVisibility(View.VISIBLE);
        }
        // initData runs last because it reads device and every view bound above.
        initData();
    }

    /**
     * Toolbar back routing: a TEST VIP with a pending reply record marks REPLY as "PAY" and goes
     * to ReplyActivity; every other case clears REPLY and goes to BaseContentActivity. finish
     * removes this screen from the back stack.
     */
    @Override
    protected void onBackCallback() {
        if (Config.VIP.equals("TEST")) {
            if (!Config.REPLY.equals("")) {
                Config.REPLY = "PAY";
                startActivityWithAnim(new Intent(CustomDetailActivity.this, ReplyActivity.class));
                finish();
            } else {
                Config.REPLY = "";
                startActivityWithAnim(new Intent(CustomDetailActivity.this, BaseContentActivity.class));
                finish();
            }
        } else {
            Config.REPLY = "";
            startActivityWithAnim(new Intent(CustomDetailActivity.this, BaseContentActivity.class));
            finish();
        }
    }

    /**
     * System back key with the same routing as onBackCallback; the two copies have to be kept in
     * step.
     */
    @Override
    public void onBackPressed() {

        if (Config.VIP.equals("TEST")) {
            if (!Config.REPLY.equals("")) {
                Config.REPLY = "PAY";
                startActivityWithAnim(new Intent(CustomDetailActivity.this, ReplyActivity.class));
                finish();
            } else {
                Config.REPLY = "";
                startActivityWithAnim(new Intent(CustomDetailActivity.this, BaseContentActivity.class));
                finish();
            }
        } else {
            Config.REPLY = "";
            startActivityWithAnim(new Intent(CustomDetailActivity.this, BaseContentActivity.class));
            finish();
        }
    }

    /**
     * Asks api_ggexp.php for the record of the IMEI typed in tvIMEI, with typ=2 and the zone from
     * MapUtil.getzone. Both callers check that the IMEI has 15 characters before calling.
     * Config.logTime is stamped here so the callback can measure the response time.
     */
    private void FindGG() {
        String ss = Config.SERVER_URL + "api_ggexp.php?imei=" + tvIMEI.getText().toString() + "&typ=2&tm=" + MapUtil.getzone(this);
        Config.logTime = System.currentTimeMillis();
        IOUtils.log(CustomDetailActivity.this.getApplicationContext(), ss);
        OkHttpUtils.get()
                .url(ss)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(8000)
                .readTimeOut(8000)
                .writeTimeOut(8000)
                .execute(new StringCallback() {
                    // On transport failure the dialog is dismissed, IOUtils.ChangeIP(22) is called
                    // and a network error toast is shown; no field changes.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        IOUtils.ChangeIP(22);
                        Toast.makeText(CustomDetailActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(CustomDetailActivity.this.getApplicationContext(), response);
                        long elapsedTime = System.currentTimeMillis() - Config.logTime;
                        // Integer division means only a response of 4000 ms or more counts as slow
                        // here: 3999 ms gives 3, which is not above 3. getCurrentData and update
                        // use >= 3 and react from 3000 ms.
                        if ((elapsedTime / 1000) > 3) {
                            IOUtils.ChangeIP(22);
                        }
                        // Any "NULL" text anywhere in the body, even inside one field, is reported
                        // as no data and nothing is parsed. Bodies with neither marker change
                        // nothing.
                        if (response.indexOf("NULL") > -1) {
                            Toast.makeText(CustomDetailActivity.this, UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                        } else if (response.indexOf("gexpdate") > -1) {
                            // Only the first array element is read. A missing key makes getString
                            // throw, and the empty catch stops there, so fields already set keep
                            // their new values and the rest keep their old ones.
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                String exd = jsonObject.getString("gexpdate");
                                // Each date replaces the shown text only when the server sent a
                                // real value; "null", "NULL" or an empty string leave the previous
                                // text in place.
                                if (exd.equals(null) || exd.equals("null") || exd.equals("NULL") || exd.equals("")) {
                                } else
                                    tvGGTime.setText(jsonObject.getString("gexpdate"));
                                exd = jsonObject.getString("expdate");
                                if (exd.equals(null) || exd.equals("null") || exd.equals("NULL") || exd.equals("")) {
                                } else
                                    tvEndTime.setText(jsonObject.getString("expdate"));
                                exd = jsonObject.getString("startdate");
                                if (exd.equals(null) || exd.equals("null") || exd.equals("NULL") || exd.equals("")) {
                                } else
                                    tvStartTime.setText(jsonObject.getString("startdate"));

                                tvCount.setText(jsonObject.getString("login"));
                                tvDevice.setText(jsonObject.getString("device"));
                                tvVer.setText(jsonObject.getString("ver"));

                                tvName.setText(jsonObject.getString("name"));
                                String text = jsonObject.getString("iccid");
                                // Unlike the dates, the ICCID is blanked when the server sends a
                                // null marker, so stale text does not stay.
                                if (text.equals("") || text.equals("null") || text.equals("NULL") || text.equals(null)) {
                                    text = "";
                                }
                                tvccid.setText(text);
                                String key = jsonObject.getString("ggkey");
                                // The key is shown only when it has at least 35 characters, is not
                                // "0" and does not contain "imei"; anything else shows as empty.
                                // changeData action 10 enforces the same 35-character minimum.
                                if (key.equals(null) || key.equals("null") || key.equals("NULL") || key.equals("") || key.equals("0") || key.length() < 35 || key.indexOf("imei") > -1) {
                                    key = "";
                                }
                                tvGGKEY.setText(key);


                            } catch (Exception e) {

                            }
                        }
                        // Reached for no-data, unmatched and parsed bodies alike, and after a
                        // parse error because the catch swallows it.
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }
                });
    }

    /**
     * Fills the form from the cached device and Config, wires the twelve-way marker selector and
     * the tvEdit lookup, then starts one of two loads: FindGG when a reply record is pending,
     * otherwise getCurrentData.
     */
    private void initData() {
        tvIMEI.setText(MelviDorApplication.currentImei);
        // One-element array so the anonymous listeners below can change the value; Java forbids
        // assigning a captured local variable.
        int[] markIndex = new int[]{device.marker};
        // Markers are spread over three groups of four: 0–3 pick rg_mark_0 child marker, 4–7 pick
        // rg_mark_1 child marker−4, and 8 and above pick rg_mark_2 child marker−8. Example: marker
        // 9 checks rg_mark_2 child 1.
        if (device.marker > 7) {
            RadioButton rb = (RadioButton) rg_mark_2.getChildAt(device.marker - 8);
            rb.setChecked(true);
        } else if (device.marker > 3 && device.marker <= 7) {
            RadioButton rb = (RadioButton) rg_mark_1.getChildAt(device.marker - 4);
            rb.setChecked(true);
        } else {
            RadioButton rb = (RadioButton) rg_mark_0.getChildAt(device.marker);
            rb.setChecked(true);
        }
        // In the first group child i means marker i. A tap writes the marker into device and
        // MelviDorApplication.currentIcon, which action 1 sends, and clears the other two groups,
        // because a RadioGroup only unchecks buttons inside itself. A child index above 3 keeps
        // the previous markIndex value.
        int count = rg_mark_0.getChildCount();
        for (int i = 0; i < count; i++) {
            final int finalI = i;
            rg_mark_0.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (finalI) {
                        case 0:
                            markIndex[0] = 0;
                            break;
                        case 1:
                            markIndex[0] = 1;
                            break;
                        case 2:
                            markIndex[0] = 2;
                            break;
                        case 3:
                            markIndex[0] = 3;
                            break;
                    }
                    device.marker = markIndex[0];
                    MelviDorApplication.currentIcon = device.marker;
                    selecNone(rg_mark_1);
                    selecNone(rg_mark_2);
                }
            });
        }
        // Second group is offset by 4: child 2 gives marker 6.
        count = rg_mark_1.getChildCount();
        for (int i = 0; i < count; i++) {
            final int finalI = i;
            rg_mark_1.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (finalI) {
                        case 0:
                            markIndex[0] = 4;
                            break;
                        case 1:
                            markIndex[0] = 5;
                            break;
                        case 2:
                            markIndex[0] = 6;
                            break;
                        case 3:
                            markIndex[0] = 7;
                            break;
                    }
                    device.marker = markIndex[0];
                    MelviDorApplication.currentIcon = device.marker;
                    selecNone(rg_mark_0);
                    selecNone(rg_mark_2);
                }
            });
        }
        // Third group is offset by 8: child 3 gives marker 11.
        count = rg_mark_2.getChildCount();
        for (int i = 0; i < count; i++) {
            final int finalI = i;
            rg_mark_2.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (finalI) {
                        case 0:
                            markIndex[0] = 8;
                            break;
                        case 1:
                            markIndex[0] = 9;
                            break;
                        case 2:
                            markIndex[0] = 10;
                            break;
                        case 3:
                            markIndex[0] = 11;
                            break;
                    }
                    device.marker = markIndex[0];
                    MelviDorApplication.currentIcon = device.marker;
                    selecNone(rg_mark_0);
                    selecNone(rg_mark_1);
                }
            });
        }
        tvDevice.setText(device.device);
        tvName.setText(device.name);
        // SMSMSG holds "ISP@#@SMS" as saved after action 2. Example: "abc@#@hello" puts "abc" in
        // tvISP and "hello" in tvSMS. Without the separator both fields keep their layout text.
        if (!Config.SMSMSG.equals("") && Config.SMSMSG.indexOf("@#@") > -1) {
            tvISP.setText(Config.SMSMSG.substring(0, Config.SMSMSG.indexOf("@#@")));
            tvSMS.setText(Config.SMSMSG.substring(Config.SMSMSG.indexOf("@#@") + 3));
        }

        String tu = preferenceUtil.getString("userName");
        tu = tu.toUpperCase();
        // Only TEST accounts get tvEdit. It reloads the record from api_ggexp.php when a network
        // is up and tvIMEI holds exactly 15 characters.
        if (Config.VIP.equals("TEST")) {
            tvEdit.setVisibility(View.VISIBLE);
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkConnected(CustomDetailActivity.this)) {
                        if (tvIMEI.getText().toString().length() == 15) {
                            FindGG();
                        } else {
                            Toast.makeText(CustomDetailActivity.this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(CustomDetailActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // Keeps the keyboard from opening on entry even though several fields are editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }
        // A pending reply record is split on "@@@": part 4 is the image URL and part 1 an IMEI.
        // With fewer than five parts, strs[4] throws, the catch shows the denied toast, and the
        // steps after the try still run.
        if (!Config.REPLY.equals("")) {

            String strs[] = Config.REPLY.split("@@@");
            try {
                ImageUtil qrCode = (ImageUtil) findViewById(R.id.qrCode);
                qrCode.setVisibility(View.VISIBLE);
                qrCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                qrCode.setImageURL(strs[4]);
            } catch (Exception e) {
                Toast.makeText(this, UIUtils.getString(R.string.denied), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // Demo sessions keep the device's own IMEI instead of the one in the record.
            if (!MelviDorApplication.demo) {
                tvIMEI.setText(strs[1]);
            }
            // FindGG needs 15 characters in tvIMEI, which at this point may be the IMEI taken from
            // the record.
            if (isNetworkConnected(this)) {
                try {
                    if (tvIMEI.getText().toString().length() == 15) {
                        FindGG();
                    } else
                        Toast.makeText(this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
            }
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
        } else {
            // Offline, no request is made and the fields keep the cached values; the image view is
            // hidden only on this branch.
            if (isNetworkConnected(this)) {
                ImageUtil qrCode = (ImageUtil) findViewById(R.id.qrCode);
                qrCode.setVisibility(View.INVISIBLE);
                getCurrentData();
            }
        }
    }

    /**
     * Unchecks every child so the three groups behave as one selector. Each child is cast to
     * RadioButton, so a group must hold only RadioButtons or the cast throws.
     */
    public void selecNone(RadioGroup radioGroup) {
        int count = radioGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            ((RadioButton) radioGroup.getChildAt(i)).setChecked(false);
        }
    }

    /**
     * Loads account details for currentSelImei from api_ac.php, sending the stored password
     * URL-encoded and the zone from MapUtil.getzone, with 12-second timeouts.
     */
    private void getCurrentData() {
        passWord = preferenceUtil.getString("passWord");
        String deviceDetailURL = Config.SERVER_URL + "api_ac.php?imei=" + currentSelImei
                + "&pw=" + NetUtil.toURLEncoded(passWord)
                + "&tm=" + MapUtil.getzone(this);
        // Stamps the shared Config.logTime; update compares against it, so an update within 2
        // seconds of this call does nothing.
        Config.logTime = System.currentTimeMillis();
        // Keep the password out of the log
        IOUtils.log(CustomDetailActivity.this.getApplicationContext(), deviceDetailURL.replace("&pw=" + NetUtil.toURLEncoded(passWord), "&pw=***"));
        OkHttpUtils.get()
                .url(deviceDetailURL)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000)
                .readTimeOut(12000)
                .writeTimeOut(12000)
                .execute(new StringCallback() {
                    // Transport failure switches the server and dismisses the dialog without a
                    // toast, unlike FindGG and changeData.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        IOUtils.ChangeIP(22);
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(CustomDetailActivity.this.getApplicationContext(), response);
                        long elapsedTime = System.currentTimeMillis() - Config.logTime;
                        if ((elapsedTime / 1000) >= 3) {
                            IOUtils.ChangeIP(22);
                        }
                        try {
                            // A body of exactly 18 characters or one containing "Err" counts as a
                            // refusal: the dialog is dismissed and no view changes. Only bodies
                            // containing "device" are parsed; others fall through to the final
                            // dismiss.
                            if (response.length() == 18 || response.contains("Err")) {
                                if (mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }
                                return;
                            } else if (response.indexOf("device") > -1) {
                                JSONArray jsonArray = new JSONArray(response);
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                jsonObject.getString("device");
                                String expDate = jsonObject.getString("expdate");
                                String name = jsonObject.getString("name");
                                String startDate = jsonObject.getString("startdate");
                                String iccid = jsonObject.getString("iccid");
                                String tel = jsonObject.getString("devicetel");


                                // Stores the account name in the field that update later reads.
                                // With Config.agent set, the first character is dropped: "Aabc"
                                // shows as "abc". An empty name makes substring throw, and the
                                // catch below shows the network error toast.
                                CustomDetailActivity.this.name = preferenceUtil.getString("userName");
                                if (Config.agent)
                                    tvCount.setText(CustomDetailActivity.this.name.substring(1));
                                else
                                    tvCount.setText(CustomDetailActivity.this.name);

                                // TextUtils.isEmpty already covers null and "", so each field is
                                // blanked when the server sent nothing or the text "null".
                                if (!TextUtils.isEmpty(startDate) && startDate != null && !startDate.equals("null")) {
                                    tvStartTime.setText(startDate);
                                } else {
                                    tvStartTime.setText("");
                                }
                                if (!TextUtils.isEmpty(expDate) && expDate != null && !expDate.equals("null")) {
                                    tvEndTime.setText(expDate);
                                } else {
                                    tvEndTime.setText("");
                                }
                                tvName.setText(name);
                                if (!TextUtils.isEmpty(iccid) && iccid != null && !iccid.equals("null")){
                                    tvccid.setText(iccid);
                                }else {
                                    tvccid.setText("");
                                }
                                if (!TextUtils.isEmpty(tel) && tel != null && !tel.equals("null")){
                                    tvtel.setText(tel);
                                }else {
                                    tvtel.setText("");
                                }
                                // Version and key expiry come from the cached DeviceInfo, not from
                                // this response.
                                tvVer.setText(device.ver);

                                if (!TextUtils.isEmpty(device.ggexp) && device.ggexp != null && !device.ggexp.equals("null")) {
                                    tvGGTime.setText(device.ggexp);
                                } else {
                                    tvGGTime.setText("");
                                }
                                preferenceUtil.getString("userName");
                                // TEST accounts may edit the end date, key expiry and IMEI, which
                                // action 9 sends, but not the name.
                                if (Config.VIP.equals("TEST")) {
                                    tvEndTime.setEnabled(true);
                                    tvGGTime.setEnabled(true);
                                    tvIMEI.setEnabled(true);
                                    tvName.setEnabled(false);
                                }
                            }
                        } catch (Exception e) {
                            // Any parse failure, including a missing key, is reported as a network
                            // error.
                            Toast.makeText(CustomDetailActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                        }
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }
                });
    }

    /**
     * Puts the text on the system clipboard as plain text labelled "text", then shows it with the
     * copied message.
     */
    private void copy(String content) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("text", content);
        cm.setPrimaryClip(mClipData);
        Toast.makeText(this, content + "\n" + UIUtils.getString(R.string.Copied), Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles clicks from the six views wired in initListener. Network and demo checks come first,
     * so demo sessions never reach changeData.
     */
    public void onClick(View view) {
        preferenceUtil.getString("userName");
        switch (view.getId()) {
            // Key button: TEST accounts confirm through the password dialog and send action 10
            // with the tvGGKEY text; other accounts send action 1, which saves the name and
            // marker.
            case R.id.btnGGKEY:
                if (isNetworkConnected(this)) {
                    if (!MelviDorApplication.demo) {
                        if (Config.VIP.equals("TEST")) {
                            // A fresh dialog is built for each click and stored in the dialog
                            // field so its listeners can dismiss it; Confirm dismisses it even
                            // when offline.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            View view1 = View.inflate(this, R.layout.dialog_pw, null);
                            final Button btnConfirm = (Button) view1.findViewById(R.id.confirm);
                            final Button btnCancel = (Button) view1.findViewById(R.id.cancel);
                            final EditText etPW = (EditText) view1.findViewById(R.id.etPW);
                            TextView tvPW = (TextView) view1.findViewById(R.id.tvPW);
                            tvPW.setText(UIUtils.getString(R.string.pwd));
                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            btnConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isNetworkConnected(CustomDetailActivity.this)) {
                                        changeData(10, tvGGKEY.getText().toString());

                                    } else {
                                        Toast.makeText(CustomDetailActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setView(view1);
                            dialog = builder.create();
                            dialog.show();
                        } else {
                            changeData(1, "");
                        }
                    } else {
                        Toast.makeText(this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvEndTime:
                Config.VIP.equals("TEST");
                break;
            case R.id.tvGGTime:
                Config.VIP.equals("TEST");
                break;
            // SMS button sends action 2 once the input checks pass; changeData also rejects an ISP
            // and SMS pair shorter than 10 characters in total.
            case R.id.btnSMS:
                if (isNetworkConnected(this)) {
                    if (tvSMS.getText().equals("") || tvISP.getText().equals("") || tvSMS.getText().equals(null) || tvISP.getText().equals(null)) {
                        Toast.makeText(this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                    } else {
                        if (!MelviDorApplication.demo) {
                            changeData(2, "");
                        } else {
                            Toast.makeText(this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
                break;
            // Submit button: TEST accounts enter a password, which is sent as pw with action 9 to
            // save the dates; other accounts send action 1.
            case R.id.btnSubmit:
                if (isNetworkConnected(this)) {
                    if (!MelviDorApplication.demo) {
                        if (Config.VIP.equals("TEST")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            View view1 = View.inflate(this, R.layout.dialog_pw, null);
                            final Button btnConfirm = (Button) view1.findViewById(R.id.confirm);
                            final Button btnCancel = (Button) view1.findViewById(R.id.cancel);
                            final EditText etPW = (EditText) view1.findViewById(R.id.etPW);
                            TextView tvPW = (TextView) view1.findViewById(R.id.tvPW);
                            tvPW.setText(UIUtils.getString(R.string.pwd));
                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            btnConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isNetworkConnected(CustomDetailActivity.this)) {
                                        changeData(9, etPW.getText().toString());

                                    } else {
                                        Toast.makeText(CustomDetailActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setView(view1);
                            dialog = builder.create();
                            dialog.show();
                        } else {
                            changeData(1, "");
                        }
                    } else {
                        Toast.makeText(this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                }
                break;
            // Tapping the ICCID copies the shown text, which may be empty.
            case R.id.tvccid: {
                copy(tvccid.getText().toString());
            }
            break;
        }
    }

    /**
     * Builds one request from the action code: 1 saves name and marker through api_ac.php, 9 saves
     * end and key-expiry dates through api_exp.php, 10 saves the key through api_exp.php, and 2
     * sends the ISP and SMS frame through api_isp.php. Only actions 9 and 10 send pw.
     */
    private void changeData(final int no, String pw) {
        String username = "";
        // pw is encoded once here so the log mask further down matches the text placed in the URL.
        pw = NetUtil.toURLEncoded(pw);
        String newName = tvName.getText().toString();
        // The name is checked for every action, not only rename: after normalization it must have
        // 2 to 12 characters, otherwise an error toast is shown and nothing is sent.
        DeviceNameValidator.ValidationResult validation =
                DeviceNameValidator.validate(this, newName, 2, 12);
        if (!validation.isValid()) {
            Toast.makeText(this, validation.getErrorMessage(), Toast.LENGTH_SHORT).show();
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
            return;
        }
        newName = validation.getNormalizedName();
        if (no == 1) {
            if (newName.length() < 1) {
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                Toast.makeText(this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // The marker comes from MelviDorApplication.currentIcon, the value the marker
            // listeners last stored there, not from device.marker.
            username = Config.SERVER_URL + "api_ac.php?imei=" + currentSelImei + "&n=" + newName + "&m=" + MelviDorApplication.currentIcon + "&tm=" + MapUtil.getzone(this);
        } else if (no == 9) {
            // Actions 9 and 10 use the IMEI typed in tvIMEI, which must have exactly 15
            // characters; the dates are sent exactly as displayed.
            if (tvIMEI.getText().toString().length() != 15) {
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                Toast.makeText(this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                return;
            } else {
                String exp = tvEndTime.getText().toString();
                String ggexp = tvGGTime.getText().toString();
                username = Config.SERVER_URL + "api_exp.php?imei=" + tvIMEI.getText().toString() + "&exp=" + exp + "&ggexp=" + ggexp + "&pw=" + pw + "&tm=" + MapUtil.getzone(this);
            }
        } else if (no == 10) {
            // The key must have at least 35 characters, the same threshold FindGG uses before
            // showing one.
            if (tvIMEI.getText().toString().length() != 15 || tvGGKEY.getText().toString().length() < 35) {
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                Toast.makeText(this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                return;
            } else {
                String ggexp = tvGGKEY.getText().toString();
                username = Config.SERVER_URL + "api_exp.php?imei=" + tvIMEI.getText().toString() + "&ggkey=" + ggexp + "&pw=" + pw + "&tm=" + MapUtil.getzone(this);
            }
        } else if (no == 2) {
            // ISP and SMS are joined with "@@@"; a total under 10 characters is rejected, e.g.
            // "ab" + "@@@" + "cd" gives 7.
            String tmpStr = tvISP.getText().toString() + "@@@" + tvSMS.getText().toString();
            if (tmpStr.length() < 10) {
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                Toast.makeText(this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                return;
            }
            tmpStr = tmpStr.trim();
            // Each UTF-8 byte becomes hex. Integer.toHexString turns a negative byte into
            // "ffffffXX", and the replace below strips the "ffffff" part, leaving two digits.
            byte[] bt = new byte[10];
            try {
                bt = tmpStr.getBytes("UTF-8");
                String ss = "";
                for (byte aBt : bt) {
                    ss += Integer.toHexString((int) aBt);
                }
                ss = ss.replace("ffffff", "");
                // Frame: "7878", then the count hex characters / 2 + 1 in hex passed through
                // IOUtils.DIG with 2, then "F2", the payload hex and "0D0A". Example: "1234@@@567"
                // is ten ASCII bytes, giving 20 hex characters, 20 / 2 + 1 = 11, which is "b".
                ss = "7878" + IOUtils.DIG(Integer.toHexString(ss.length() / 2 + 1), 2) + "F2" + ss + "0D0A";
                username = Config.SERVER_URL + "api_isp.php?imei=" + currentSelImei + "&isp=" + ss + "&tm=" + MapUtil.getzone(this);

            } catch (UnsupportedEncodingException e) {
            }


        }
        // Keep the password out of the log
        IOUtils.log(CustomDetailActivity.this.getApplicationContext(), username.replace("&pw=" + pw, "&pw=***"));
        // One GET with 12-second timeouts for whichever action URL was built above.
        OkHttpUtils.get()
                .url(username)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000)
                .readTimeOut(12000)
                .writeTimeOut(12000)
                .execute(new StringCallback() {
                    // On transport failure the dialog is dismissed and an error toast is shown;
                    // the navigation in onResponse is not reached.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        IOUtils.ChangeIP(22);
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        Toast.makeText(CustomDetailActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(CustomDetailActivity.this.getApplicationContext(), response);
                        // Success is any "Y" in the body and is checked before "ERR", which is
                        // reported as a wrong password; any other body is a failed setting.
                        if (response.indexOf("Y") > -1) {
                            Toast.makeText(CustomDetailActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                            if (no == 1 || no == 9 || no == 10) {
                                // update is throttled by Config.logTime and may send nothing.
                                update();
                            }
                            // Saving "ISP@#@SMS" lets initData fill both fields again next time.
                            if (no == 2) {
                                Config.SMSMSG = tvISP.getText().toString() + "@#@" + tvSMS.getText().toString();
                            }
                        } else if (response.indexOf("ERR") > -1) {
                            Toast.makeText(CustomDetailActivity.this, UIUtils.getString(R.string.psw_err), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(CustomDetailActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                        }
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        // For actions 1, 9 and 10 the screen leaves whether or not the server
                        // accepted, using the same routing as the back key; after action 2 it
                        // stays open.
                        if (no == 1 || no == 9 || no == 10) {
                            if (Config.VIP.equals("TEST")) {
                                if (!Config.REPLY.equals("")) {
                                    Config.REPLY = "PAY";
                                    Intent intent = new Intent(CustomDetailActivity.this, ReplyActivity.class);
                                    startActivityWithAnim(intent);
                                    finish();
                                } else {
                                    Config.REPLY = "";
                                    Intent intent = new Intent(CustomDetailActivity.this, BaseContentActivity.class);
                                    startActivityWithAnim(intent);
                                    finish();
                                }
                            } else {
                                Config.REPLY = "";
                                Intent intent = new Intent(CustomDetailActivity.this, BaseContentActivity.class);
                                startActivityWithAnim(intent);
                                finish();
                            }
                        }
                    }
                });
    }

    /**
     * Reloads the account's device list after a change, but only when at least 2 seconds have
     * passed since Config.logTime. Example: getCurrentData stamped it at t, and a call at t+1500
     * ms gives 1, so nothing happens. When it does run, it stamps the time again.
     */
    private void update() {
        long elapsedTime = System.currentTimeMillis() - Config.logTime;
        if ((elapsedTime / 1000) >= 2) {
            Config.logTime = System.currentTimeMillis();
            String username = "";
            // Mode 0 and unknown modes use buildMlistUrl; mode 1 uses buildIlistUrl only when name
            // has 15 characters, otherwise no request is sent.
            if (loginMode == 0) {
                username = MapUtil.buildMlistUrl(name, passWord, this);
            } else if (loginMode == 1) {
                if (name.length() == 15) {
                    username = MapUtil.buildIlistUrl(name, passWord, this);
                }
            } else {
                username = MapUtil.buildMlistUrl(name, passWord, this);
            }
            if (!username.equals("")) {
                IOUtils.log(CustomDetailActivity.this.getApplicationContext(), username);
                OkHttpUtils.get()
                        .url(username)
                        .addHeader("User-Agent", Config.AGENT)
                        .build()
                        .connTimeOut(12000)
                        .readTimeOut(12000)
                        .writeTimeOut(12000)
                        .execute(new StringCallback() {
                            // Transport failure switches the server and dismisses the dialog;
                            // stored data is left as it was.
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                IOUtils.ChangeIP(22);
                                if (mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }
                            }
                            @Override
                            public void onResponse(String response, int id) {
                                IOUtils.log(CustomDetailActivity.this.getApplicationContext(), response);
                                long elapsedTime = System.currentTimeMillis() - Config.logTime;
                                if ((elapsedTime / 1000) >= 3) {
                                    IOUtils.ChangeIP(22);
                                }
                                // A refusal (18 characters or "Err") removes the stored password
                                // and the Config.ISLOGIN and Config.ISREGU entries.
                                if (response.length() == 18 || response.contains("Err")) {
                                    preferenceUtil.remove("passWord");
                                    preferenceUtil.remove(Config.ISLOGIN);
                                    preferenceUtil.remove(Config.ISREGU);
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                } else {
                                    try {
                                        // A body containing "error" returns without writing the
                                        // list.
                                        if (null == response || response.indexOf("error") > -1) {
                                            return;
                                        }
                                        JSONArray jsonArray = new JSONArray(response);
                                        int locSize = 0;
                                        String ll = "";
                                        // Every element must have a "device" key; otherwise
                                        // getString throws and nothing below is stored. The
                                        // objects are joined with commas.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            jsonObject.getString("device");
                                            ll += jsonObject.toString() + ",";
                                            locSize++;
                                        }
                                        preferenceUtil.putInt(Config.ZX_LOCSIZE, locSize);
                                        // Two objects give "[{…},{…}]" with Config.ZX_LOCSIZE 2;
                                        // an empty array gives "[]" with 0.
                                        if (!TextUtils.isEmpty(ll)) {
                                            ll = "[" + ll.substring(0, ll.length() - 1) + "]";
                                        } else {
                                            ll = "[]";
                                        }
                                        preferenceUtil.putString("locate_info", ll);
                                        // Runs only after the list and count are stored, passing
                                        // the current IMEI to MelviDorApplication.initData.
                                        MelviDorApplication.initData(MelviDorApplication.currentImei);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                }
                            }
                        });
            }
        }
    }


    /**
     * Returns true only when an active network reports itself available. A null context, no active
     * network or any exception gives false. It does not test that the server can be reached.
     */
    private boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isAvailable();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Removes this activity from ActivityCollector so the collector no longer lists it after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * Downloads a bitmap from the given URL.
     *
     * @param path
     * @return
     */
    public Bitmap getHttpBitmap(String path) {
        URL url = null;
        Bitmap bitmap = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // A connect timeout of 0 means waiting without limit, and the call blocks; Android rejects
        // network calls made on the main thread. The result is null when I/O fails or the stream
        // is not a decodable image.
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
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
     * Binds every view field except tvEdit, which onCreate looks up. The name field is capped at
     * 12 characters, the same upper bound changeData checks.
     */
    protected void initViews() {
        tvCount = findViewById(R.id.tvCount);
        tvIMEI = findViewById(R.id.tvIMEI);
        tvDevice = findViewById(R.id.tvDevice);
        tvName = findViewById(R.id.tvName);

        // 设置输入字符的长度
        DeviceNameValidator.applyTo(tvName, 12);

        tvGGKEY = findViewById(R.id.tvGGKEY);
        lsms1 = findViewById(R.id.lsms1);
        lsms2 = findViewById(R.id.lsms2);
        lsms3 = findViewById(R.id.lsms3);
        tvISP = findViewById(R.id.tvISP);
        tvSMS = findViewById(R.id.tvSMS);
        rg_mark_0 = findViewById(R.id.rg_mark_0);
        rg_mark_1 = findViewById(R.id.rg_mark_1);
        rg_mark_2 = findViewById(R.id.rg_mark_2);
        tvVer = findViewById(R.id.tvVer);
        tvEndTime =  findViewById(R.id.tvEndTime);
        tvStartTime = findViewById(R.id.tvStartTime);
        tvGGTime = findViewById(R.id.tvGGTime);
        btnDelDevice = findViewById(R.id.btnDelDevice);
        tvccid = findViewById(R.id.tvccid);
        tvtel = findViewById(R.id.tvtel);
    }

    /**
     * Sends clicks from six views to onClick; each ID here must match a case there, or the click
     * does nothing.
     */
    private void initListener() {
        findViewById(R.id.btnSubmit).setOnClickListener(view -> onClick(view));
        findViewById(R.id.btnSMS).setOnClickListener(view -> onClick(view));
        findViewById(R.id.tvGGTime).setOnClickListener(view -> onClick(view));
        findViewById(R.id.tvEndTime).setOnClickListener(view -> onClick(view));
        findViewById(R.id.tvccid).setOnClickListener(view -> onClick(view));
        findViewById(R.id.btnGGKEY).setOnClickListener(view -> onClick(view));
    }
}
