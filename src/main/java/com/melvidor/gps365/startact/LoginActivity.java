/*
 * Runs the login screen: it restores remembered accounts and passwords, takes credentials that are
 * typed, scanned, decoded from a QR value or fixed for demo, and sends them to a server list
 * endpoint chosen by account prefix and login mode. onCreate binds the views, handles any pending
 * static QR value, and may start an auto-login. login() checks the input and hands off to
 * readUserData or readUserQRData. Their response callbacks parse a device list or agent data, fill
 * the application object's current-device fields, rewrite the remembered-account strings AC and
 * USERDATA, and open the next screen. In both strings the most recent login is moved to the end,
 * and both are saved to preference stores that later launches read back.
 */
package com.melvidor.gps365.startact;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.example.BDPushReceiver;
import com.blankj.utilcode.util.ToastUtils;
import com.fenletro.app.zxing.nbzxing.NBZxing1Activity;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.api.GpsFailoverRequestExecutor;
import com.melvidor.gps365.base.BaseContentActivity;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.titleact.AgentTreeActivity;
import com.melvidor.gps365.titleact.ChangePswActivity;
import com.melvidor.gps365.titleact.DeviceListActivity;
import com.melvidor.gps365.util.ActivityCollector;
import com.melvidor.gps365.util.AppUpdateUtils;
import com.melvidor.gps365.util.BadgeUtil;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.MySPUtils;
import com.melvidor.gps365.util.TextStyleHelper;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.util.VerifyUtil;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.TimeZone;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends BaseActivity, which provides the inherited preferenceUtil store, mProgressDilog,
 * mContext and startActivityWithAnim used throughout. Most state here is static (Config,
 * MelviDorApplication, QR), so values set by one login attempt carry over into the next attempt
 * and into other screens.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult when the scanner is opened and matched again
     * in onActivityResult.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Pending scan value, held in a static field so it survives recreating this activity. onCreate
     * reads it by length: 15 characters means a name with the default password, 21 means a
     * 15-character name followed by the password, and a value containing "x=" goes to
     * parseQRType3. onCreate and both response callbacks reset it to an empty string.
     */
    public static String QR = "";
    /**
     * Time of the last back press in milliseconds, compared against a 2000 ms window in exit().
     */
    private long clickTime = 0;
    private NotificationManager notificationManager;
    AutoCompleteTextView userName;
    EditText password;
    TextView tbPW;
    TextView tbDemo;
    TextView tbManu;
    TextView tbip;
    private Boolean showpw = false;
    private String name;
    private String word;
    /**
     * Age limit in whole days that chkfile uses both for deleting old log files and for checking
     * how old the ad marker files are.
     */
    private int advdate = 5;//每隔天數自動更新客戶廣告
    /**
     * Remembered account names, each wrapped as "*$*name*$*;", for example
     * "*$*abcd*$*;*$*1234*$*;". initView feeds this list to the autocomplete adapter, and a
     * successful login moves the account to the end.
     */
    private String AC = "";
    private String USERDATA = "";
    private IntentFilter intentFilter = null;
    /**
     * Camera permission requested with code 12 when the QR button is tapped.
     */
    private static String[] PERMISSIONS_STORAGE2 = {"android.permission.CAMERA"};
    int err = 0;

    /**
     * Privacy agreement checkbox. login(), the demo button and parseQRType3 refuse to continue
     * while it is unchecked; loginByQrCode does not check it.
     */
    private CheckBox mCxAgree;
    private TextView mTvReadPrivacy;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // With code 11, only the first result is checked, and a denial closes the screen after a
        // toast.
        if (requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, UIUtils.getString(R.string.denied), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestCode == 12 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                preferenceUtil.putString("qrmode", "1");
                Intent intent1 = new Intent();
                intent1.setClass(this, NBZxing1Activity.class);
                startActivityForResult(intent1, SCANNIN_GREQUEST_CODE);
                finish();
            } else {
                Toast.makeText(this, grantResults[0] + " " + UIUtils.getString(R.string.denied), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Copies the installed versionName into the static Config.VER. If the package lookup fails,
     * the old value stays and the stack trace is printed.
     */
    private void getCurrentVersion() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            Config.VER = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        IOUtils.log(this, "login onCreate");
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise the platform throws; the
        // fullscreen flag hides the status bar for the login layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login);

        // initViews binds the widget fields, initListener sends every clickable id to onClick, and
        // setMap picks a default map type when none has been stored yet.
        initViews();
        initListener();
        setMap();

        mProgressDilog = new MProgressDilog(this);
        if (mProgressDilog != null) {
            // The dialog starts hidden; the same widget ids are then looked up again, so the
            // fields point at the same views that initViews bound.
            mProgressDilog.dissmissProgressDilog();
            userName = (AutoCompleteTextView) findViewById(R.id.user_name);
            password = (EditText) findViewById(R.id.password);
            tbPW = (TextView) findViewById(R.id.tbPW);
            tbDemo = (TextView) findViewById(R.id.tbDemo);
            tbManu = (TextView) findViewById(R.id.tbManu);
            tbip = (TextView) findViewById(R.id.tbip);
        }

        getCurrentVersion();

        // initView must run before the QR handling below, because login() and parseQRType3 read
        // mCxAgree, which stays null until initView binds it.
        initView();

        // A 15-character value is used as the name with the default password. A 21-character value
        // is split at index 15, so "ABCDEFGHIJKLMNO123456" gives name "ABCDEFGHIJKLMNO" and
        // password "123456". Any other length containing "x=" goes to parseQRType3. Other values
        // are ignored.
        if (!QR.equals("")) {
            if (QR.length() == 15) {
                if (isNetworkConnected(this)) {
                    userName.setText(QR);
                    password.setText("123456");
                    // Mode 7 sends login() to readUserQRData instead of readUserData.
                    login(7);
                } else {
                    Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                }
            } else if (QR.length() == 21) {
                if (isNetworkConnected(this)) {
                    userName.setText(QR.substring(0, 15));
                    password.setText(QR.substring(15));
                    login(7);
                } else {
                    Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                }
            } else if (QR.contains("x=")) {
                parseQRType3(QR);
            }
            // Clearing the static value stops a later onCreate or onResume from handling the same
            // scan a second time.
            QR = "";
        } else {
            // With no pending scan, the screen stops push work, lowers the receiver's static
            // counter (never below zero), resets the launcher badge and cancels notification id 1.
            // Any exception here is swallowed so the login form still appears.
            try {
                //停止服務
                PushManager.stopWork(LoginActivity.this);
                intentFilter = new IntentFilter("INTENT_PN_REFRESH");
                BDPushReceiver.count--;
                if (BDPushReceiver.count < 0) {
                    BDPushReceiver.count = 0;
                }
                BadgeUtil.resetBadgeCount(this, R.drawable.logo);
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(1);
            } catch (Exception e) {

            }

            // Restores the last saved name and password unless in demo mode. A saved name equal to
            // the demo account turns demo mode on instead of filling the fields.
            if (!MelviDorApplication.demo) {
                String us = preferenceUtil.getString("userName");
                String pwe = preferenceUtil.getString("passWord");
                if (!us.equals("200000000000001")) {
                    userName.setText(us);
                    password.setText(pwe);
                } else {
                    MelviDorApplication.demo = true;
                }
                // Only names starting with "@*" keep the restored password; for all other names
                // the password field is cleared. onResume later clears it for "@*" names as well.
                if (!us.startsWith("@*")) {
                    password.setText("");
                }
            }

            // The watcher is added after the fields are filled, so the restored name above does
            // not trigger a lookup; only later edits do.
            userName.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Names shorter than 4 characters, or an empty USERDATA, clear the
                        // password. A name that is long enough but has no record also ends up with
                        // an empty password, because USERMD stays empty.
                        if (userName.length() >= 4 && USERDATA.length() > 0) {

                            String USERMP = "";
                            String USERMS = "";
                            String USERMD = "";
                            USERMS = USERDATA;
                            // The lookup ignores case, and the search key is wrapped in "*$*" and
                            // "@@" so that only a whole name matches. With USERDATA
                            // "*$*abcd@@pw1;;*$*abcde@@pw2;;", typing "ABCD" finds the first
                            // record, the text after "@@" is "pw1;;*$*...", and cutting at ";;"
                            // gives "pw1".
                            if (USERMS.toUpperCase().indexOf(("*$*" + userName.getText().toString().toUpperCase() + "@@")) > -1) {
                                USERMP = USERMS.substring(USERMS.toUpperCase().indexOf(("*$*" + userName.getText().toString().toUpperCase() + "@@")));
                                USERMP = USERMP.substring(USERMP.toUpperCase().indexOf("@@") + 2);//密碼
                                USERMD = USERMP.substring(0, USERMP.toUpperCase().indexOf(";;"));
                            }
                            password.setText(USERMD);

                        } else {
                            password.setText("");
                        }

                    } catch (Exception e) {
                        // Failures, such as a record with no ";;" after its password, are only
                        // logged, and the field keeps its previous text.
                        IOUtils.log(LoginActivity.this, "Exception e12");
                    }
                }
            });

        }

        //取得登入資料
        SharedPreferences pre = getPreferences(MODE_PRIVATE);
        try {
            USERDATA = pre.getString("USERDATA", "");
            // Converts an older unmarked format in place: "a@@1;;b@@2;;" splits into "a@@1" and
            // "b@@2" and becomes "*$*a@@1;;*$*b@@2;;". The result is committed immediately so the
            // watcher and the login callbacks see the marked form from now on.
            if (USERDATA.length() > 0 && USERDATA.indexOf("*$*") < 0) {
                String[] data = USERDATA.split(";;");
                USERDATA = "";
                for (int i = 0; i < data.length; i++) {
                    USERDATA = USERDATA + "*$*" + data[i] + ";;";
                }
                SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                editor.putString("USERDATA", USERDATA);
                editor.commit();
            }
        } catch (Exception e) {
        }

        //自動登入
        if (MelviDorApplication.mInstance.autoLogon) {
            if (preferenceUtil.getBoolean(Config.ISLOGIN)) {
                login(4);
            }
        }

    }

    /**
     * 页面数据初始化操作
     */
    private void initView() {

        mTvReadPrivacy = findViewById(R.id.tv_read_privacy);
        mCxAgree = findViewById(R.id.cx_agree);
        // The checkbox starts from the stored privacy-policy state, and the listener at the end of
        // this method keeps that state in step with later taps.
        mCxAgree.setChecked(MySPUtils.isReadPrivacyPolicy());

        TextStyleHelper.setUserPrivateSpanStyle(mContext, mTvReadPrivacy);

        // The launching intent can supply a username. It is ignored in demo mode and may be null
        // when the extra is missing.
        Intent intent = getIntent();
        String loginUsername = "";
        if (!MelviDorApplication.demo) {
            loginUsername = intent.getStringExtra("userName");
        }

        // The "logac" preference is passed through IOUtils.writeac and then read back with getac,
        // so AC holds whatever the IOUtils store returns rather than the raw preference.
        AC = preferenceUtil.getString("logac");//記錄登入過的帳號
        IOUtils.writeac(LoginActivity.this, AC);
        AC = IOUtils.getac(LoginActivity.this);

        // Legacy unmarked list: splitting "a;b;a;" gives a, b, a, and the result is
        // "*$*a*$*;*$*b*$*;". A wrapped name that is already present is skipped, so the duplicate
        // a is dropped.
        if (AC.length() > 0 && AC.indexOf("*$*") < 0) {
            String[] OPDATA = AC.split(";");
            AC = "";
            for (int i = 0; i < OPDATA.length; i++) {

                if (AC.length() > 0) {
                    if (AC.indexOf("*$*" + OPDATA[i] + "*$*;") < 0) {
                        AC = AC + "*$*" + OPDATA[i] + "*$*;";
                    }
                } else {
                    AC = AC + "*$*" + OPDATA[i] + "*$*;";
                }
            }
        } else if (AC.length() > 0 && AC.indexOf("*$*") > -1) {
            String[] OPDATA = AC.split(";");
            AC = "";
            for (int i = 0; i < OPDATA.length; i++) {

                if (OPDATA[i].indexOf("*$*") > -1) {
                    if (AC.length() > 0) {
                        if (AC.indexOf(OPDATA[i] + ";") < 0) {
                            AC = AC + OPDATA[i] + ";";
                        }
                    } else {
                        AC = AC + OPDATA[i] + ";";
                    }
                } else {
                    AC = AC + "*$*" + OPDATA[i] + "*$*;";
                }
            }
        }

        // The normalised list is written back to both the preference and the IOUtils store so that
        // both agree.
        preferenceUtil.putString("logac", AC);
        IOUtils.writeac(LoginActivity.this, AC);

        try {
            //如果有记住的帐号就赋值
            if (!AC.equals("") && !AC.equals(null) && AC.indexOf("android") < 0) {
                String[] OPTYPE = AC.replace("*$*", "").split(";");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_1, OPTYPE);
                userName.setAdapter(adapter);
            }
            // Runs even when no adapter was built, so the intent's username replaces whatever the
            // field held before.
            userName.setText(loginUsername);
        } catch (Exception e) {
        }

        mCxAgree.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MySPUtils.setReadPrivacyPolicy(isChecked);
        });
    }

    /**
     * Validates the form and starts a request. Mode 7 goes to readUserQRData; any other mode, such
     * as 1 from the button or Enter key and 4 from auto-login, goes to readUserData.
     */
    private void login(int mode) {
        if (!mCxAgree.isChecked()) {
            ToastUtils.showShort(R.string.pls_first_read_privcy);
            return;
        }

        name = userName.getText().toString().trim();
        // Trimmed names shorter than 4 characters get add_name_error, so the empty-name check
        // below only runs for names that already passed this length test.
        if (name.length() >= 4) {
            // Any name starting with "@" sets the static Config.agent flag, which readUserData and
            // both response callbacks branch on. This includes "@*" supervisor names. The flag
            // also switches alert mode to 2 and deletes the key file in the "chat" data folder.
            if (name.startsWith("@")) {
                Config.agent = true;
                preferenceUtil.putInt(Config.ZX_ALERT_MODE, 2);
                File file = new File(IOUtils.DataLoc(this, "chat") + "/" + "key");
                if (file.exists()) {
                    file.delete();
                }
            } else {
                Config.agent = false;
            }
            word = password.getText().toString().trim();
            if (name.equals(null) || TextUtils.isEmpty(name)) {
                Toast.makeText(this, UIUtils.getString(R.string.pls_enter_ID), Toast.LENGTH_SHORT).show();
            } else {
                if (word.equals(null) || TextUtils.isEmpty(word)) {
                    Toast.makeText(this, UIUtils.getString(R.string.pls_enter_pwd), Toast.LENGTH_SHORT).show();
                } else {
                    // If VerifyUtil.check rejects the password, a psw_err toast is shown and no
                    // request is sent.
                    boolean nozero = VerifyUtil.check(word);
                    if (!nozero) {
                        Toast.makeText(this, UIUtils.getString(R.string.psw_err), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The length of the name chooses the stored login mode: under 15 characters
                    // means mode 0 (code login) and 15 or more means mode 1 (IMEI). readUserData
                    // reads this mode back to pick an endpoint.
                    if (userName.getText().length() < 15) {
                        //代碼
                        preferenceUtil.putInt(Config.ZX_LOGIN_MODE, 0);
                    } else {
                        //IMEI
                        preferenceUtil.putInt(Config.ZX_LOGIN_MODE, 1);
                    }
                    if (isNetworkConnected(this)) {
                        MelviDorApplication.demo = false;
                        if (mode == 7) {
                            readUserQRData(name, word);
                        } else {
                            readUserData(name, word);
                        }
                    } else {
                        Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                    }
                    // The VIP value is reset and saved whether or not a request was sent.
                    Config.VIP = "";
                    preferenceUtil.putString(Config.VIP, Config.VIP);
                }
            }
        } else {
            Toast.makeText(this, UIUtils.getString(R.string.add_name_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void onClick(View v) {
        Intent intent1;
        switch (v.getId()) {
            case R.id.login: {
                login(1);
                break;
            }
            // Switches between showing and masking the password and swaps the eye icon to match.
            // Setting the selection afterwards keeps the cursor at the end of the text.
            case R.id.seepw: {
                if (showpw == false) {
                    showpw = true;
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ImageView mShowPP = (ImageView) v;
                    mShowPP.setImageResource(R.drawable.ic_eye_open);

                } else {
                    showpw = false;
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ImageView mShowPP = (ImageView) v;
                    mShowPP.setImageResource(R.drawable.ic_eye_closed);

                }
                password.setSelection(password.getText().length());
                break;
            }
            case R.id.qrCode: {

                // Without camera permission, the request is made with code 12 and
                // onRequestPermissionsResult opens the scanner on a grant. With permission, the
                // scanner opens at once. Either way this activity finishes after launching it.
                if (ActivityCompat.checkSelfPermission(this,
                        "android.permission.CAMERA")
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            PERMISSIONS_STORAGE2,
                            12);

                    return;

                } else {
                    preferenceUtil.putString("qrmode", "1");
                    intent1 = new Intent();
                    intent1.setClass(LoginActivity.this, NBZxing1Activity.class);
                    startActivityForResult(intent1, SCANNIN_GREQUEST_CODE);
                    finish();
                }

                break;
            }
            case R.id.tbip: {

                //app, 伺服器 切換
                IOUtils.ChangeIP(22);
                break;
            }

            // Demo login skips the form. It needs the privacy box checked, sets demo on and agent
            // off, picks a default map type if none is stored, and sends the fixed demo account
            // through readUserData in IMEI mode.
            case R.id.tbDemo: {
                //Demo 登入

                if (!mCxAgree.isChecked()) {
                    ToastUtils.showShort(R.string.pls_first_read_privcy);
                    return;
                }

                IOUtils.log(this, "demo login");

                MelviDorApplication.demo = true;
                Config.agent = false;

                MapUtil.getzone(LoginActivity.this);
                // Same rule as setMap, applied only when no map type is set (0): zone 8 selects
                // map type 4, and any other zone selects 2.
                if (Config.mapType == 0) {
                    if (Config.ZONE == 8) {
                        Config.mapType = 4;
                    } else {
                        Config.mapType = 2;
                    }
                    preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
                }


                if (isNetworkConnected(this)) {
                    preferenceUtil.putInt(Config.ZX_LOGIN_MODE, 1);
                    readUserData("200000000000001", "838383");
                } else {
                    Toast.makeText(LoginActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                }

                break;
            }
            case R.id.tbPW: {
                intent1 = new Intent(LoginActivity.this, ForgotActivity.class);
                startActivity(intent1);
                break;
            }
            case R.id.tbManu: {
                String url = "";
                // The language codes "chi" and "chs" select the "_cn" manual and every other
                // language gets "_en". The URL is built from SERVER_BANNER and TOKENAPP, and the
                // PDF is opened through FileUtils.
                if (Config.LANG.equals("chi") || Config.LANG.equals("chs")) {
                    url = Config.SERVER_BANNER + "doc/" + Config.TOKENAPP + "_manual_cn.pdf";
                } else {
                    url = Config.SERVER_BANNER + "doc/" + Config.TOKENAPP + "_manual_en.pdf";
                }

                FileUtils.openPDFInBrowser(LoginActivity.this, url);
                break;
            }
        }
    }

    /**
     * Builds the list URL for a name and password and posts it. The callback branches on
     * Config.agent: device-list handling when it is false, agent-data handling when it is true.
     */
    public void readUserData(String name1, String word1) {
        String url = "";

        MelviDorApplication.getInstance().initSDK();

        int loginMode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);

        // A "@*" supervisor name uses the agsup endpoint with the two-character prefix removed. A
        // password of 4 characters or fewer leaves url empty, so nothing is sent and no message is
        // shown.
        if (name1.startsWith("@*")) {//代理管理
            preferenceUtil.putInt(Config.ZX_ALERT_MODE, 2);
            //停止推播
            PushManager.stopWork(this);
            MelviDorApplication.demo = false;
            if (word1.length() > 4) {
                url = Config.SERVER_URL + "api_agsup.php?agent=" + Uri.encode(name1.substring(2)) + "&pw=" + Uri.encode(word1) + "&mode=" + 2 + "&exp=" + 1 + "&tm=" + MapUtil.getzone(LoginActivity.this);
            }
        } else if (Config.agent) {//裝置管理
            preferenceUtil.putInt(Config.ZX_ALERT_MODE, 2);
            PushManager.stopWork(this);
            MelviDorApplication.demo = false;
            url = Config.SERVER_URL + "api_alist.php?login=" + Uri.encode(name1.substring(1)) + "&pw=" + Uri.encode(word1) + "&mode=" + 2 + "&exp=" + 1 + "&tm=" + MapUtil.getzone(LoginActivity.this);
        } else {
            // Stored mode 1 or a 15-character name selects the IMEI list URL and stores mode 1.
            // Stored mode 0 with a shorter name selects the code-login URL. Any other stored mode
            // falls back to the IMEI URL.
            if (loginMode == 1 || name1.length() == 15) {//IMEI
                url = MapUtil.buildIlistUrl(name1, word1, this);
                preferenceUtil.putInt(Config.ZX_LOGIN_MODE, 1);

            } else if (loginMode == 0) {//用戶碼
                MelviDorApplication.demo = false;
                url = MapUtil.buildMlistUrl(name1, word1, this);
            } else {//預設為IMEI登入
                url = MapUtil.buildIlistUrl(name1, word1, this);
            }
        }

        // 网址含密码，只记录帐号
        IOUtils.log(this, "login " + name1);
        if (!url.equals("")) {
            // The static logTime throttles requests: one started within 1500 ms of the last one
            // returns here without a message. For example, a request at t=1000 followed by another
            // at t=2000 drops the second. Only requests that pass the check update the timestamp.
            if (System.currentTimeMillis() - Config.logTime < 1500) {
                return;
            }
            // 获取当前时间的毫秒数
            Config.logTime = System.currentTimeMillis();
            mProgressDilog.showProgressDilog(null);

            // The request carries the app's User-Agent header and uses 12-second connect, read and
            // write timeouts.
            GpsFailoverRequestExecutor.getBuilder(url)
                    .addHeader("User-Agent", Config.AGENT)
                    .connTimeOut(12 * 1000)
                    .readTimeOut(12 * 1000)
                    .writeTimeOut(12 * 1000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            IOUtils.log(LoginActivity.this, "on error");
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            String ilist = "";
                            IOUtils.log(getApplicationContext(), response);

                            QR = "";

                            // An "UPDATEAPP" marker is checked before any other handling, in both
                            // agent and device modes, and shows the update dialog instead of
                            // logging in.
                            if (response.indexOf("UPDATEAPP") > -1) {

                                if (mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }
                                AppUpdateUtils.showAppUpdate1Dialog(LoginActivity.this);
                                return;
                            }

                            if (!Config.agent) {
                                if (response == null) {
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                    return;
                                }
                                // Any "error" or "Error" substring counts as a failed login. It
                                // erases the whole USERDATA string, so every remembered password
                                // is lost and not only this account's. It also removes the saved
                                // password, ISLOGIN and ISREGU so auto-login stops.
                                if (response.indexOf("error") > -1 || response.indexOf("Error") > -1) {
                                    Toast.makeText(LoginActivity.this, UIUtils.getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                                    USERDATA = "";
                                    SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                                    editor.putString("USERDATA", USERDATA);
                                    editor.commit();
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                    preferenceUtil.remove("passWord");
                                    preferenceUtil.remove(Config.ISLOGIN);//取消自动登陆
                                    preferenceUtil.remove(Config.ISREGU);
                                    return;
                                }
                                try {
                                    // A response containing "device" is parsed as a JSON array of
                                    // device objects and also stored raw under ILIST. A response
                                    // without "device" and without an error falls through to the
                                    // final dismiss and shows nothing.
                                    if (response != null && response.indexOf("device") > -1) {
                                        err = 0;
                                        ilist = response;
                                        preferenceUtil.putString(Config.ILIST, ilist);

                                        String ilistStr = "";
                                        JSONArray array = new JSONArray(ilist);
                                        int i = 0;

                                        // Each object must have the keys device, imei, marker and
                                        // ggkey. getString and getInt throw when a key is missing,
                                        // which sends control to the catch below with message
                                        // suffix "2".
                                        for (i = 0; i < array.length(); i++) {
                                            JSONObject deviceObject = array.getJSONObject(i);
                                            DeviceInfo deviceInfo = new DeviceInfo(deviceObject);
                                            deviceObject.getString("device");
                                            String imei = deviceObject.getString("imei");

                                            int model = deviceObject.getInt("marker");
                                            String localmNotificationId = deviceObject.getString("ggkey");

                                            MySPUtils.isValidCustomerKey(localmNotificationId);

                                            // Only the first device becomes the current one, and
                                            // only when no current name has been set yet. If
                                            // currentName is already set from an earlier login,
                                            // the current device stays as it was.
                                            if (MelviDorApplication.currentName == null || MelviDorApplication.currentName.equals("") || MelviDorApplication.currentName.equals(null)) {
                                                MelviDorApplication.currentName = deviceInfo.name; //暱稱
                                                MelviDorApplication.currentImei = imei;
                                                MelviDorApplication.currentIcon = model;
                                                preferenceUtil.putString("preimei", imei);
                                                MelviDorApplication.currentDevice = deviceInfo;
                                                MelviDorApplication.initData(imei);

                                                //檢查ggkey，套用地圖
                                                if (localmNotificationId.length() >= 35 && !MelviDorApplication.demo) {
                                                    preferenceUtil.putInt(Config.ZX_MAP_TYPE, 2);
                                                }
                                            }
                                            // The device objects are joined with commas and then
                                            // wrapped in brackets below, so two devices give
                                            // "[{...},{...}]".
                                            ilistStr = ilistStr + deviceObject.toString() + ",";

                                        }

                                        if (MelviDorApplication.currentDevice != null) {
                                            if (MelviDorApplication.currentDevice.gggkey != null) {
                                                MySPUtils.autoSetAddressOptionByGgkey(MelviDorApplication.currentDevice.gggkey);
                                            }
                                        }
                                        // After the loop, i equals the array length, so the device
                                        // count is stored.
                                        preferenceUtil.putInt(Config.ZX_LOCSIZE, i);

                                        // Saves the credential record for non-demo logins. A new
                                        // name is appended. An existing record, matched ignoring
                                        // case, is removed and re-added with the current password:
                                        // "*$*a@@1;;*$*b@@2;;" after logging in as a with password
                                        // 9 becomes "*$*b@@2;;*$*a@@9;;".
                                        if (!MelviDorApplication.demo) {
                                            if (USERDATA.toUpperCase().indexOf(("*$*" + name1 + "@@").toUpperCase()) < 0) {
                                                USERDATA = USERDATA + "*$*" + name1 + "@@" + word1 + ";;";
                                            } else {
                                                String[] data = USERDATA.split(";;");
                                                USERDATA = "";
                                                for (int i2 = 0; i2 < data.length; i2++) {
                                                    if (!data[i2].toUpperCase().startsWith("*$*" + name1.toUpperCase() + "@@")) {
                                                        USERDATA = USERDATA + data[i2] + ";;";
                                                    }
                                                }
                                                USERDATA = USERDATA + "*$*" + name1 + "@@" + word1 + ";;";
                                            }
                                            SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                                            editor.putString("USERDATA", USERDATA);
                                            editor.commit();
                                        }

                                        if (!TextUtils.isEmpty(ilistStr)) {
                                            ilistStr = ilistStr.substring(0, ilistStr.length() - 1);
                                            ilistStr = "[" + ilistStr + "]";

                                        }

                                        // Moves the name to the end of AC: "*$*a*$*;*$*b*$*;"
                                        // after logging in as a becomes "*$*b*$*;*$*a*$*;"; an
                                        // unknown name is simply appended.
                                        if (!MelviDorApplication.demo) {
                                            if (AC.equals("") || AC.equals(null)) {
                                                AC = "*$*" + name1 + "*$*;";
                                            } else {

                                                if (AC.indexOf("*$*" + name1 + "*$*;") < 0) {
                                                    AC = AC + "*$*" + name1 + "*$*;";
                                                } else {
                                                    AC = AC.replace("*$*" + name1 + "*$*;", "");
                                                    AC = AC + "*$*" + name1 + "*$*;";
                                                }
                                            }
                                            preferenceUtil.putString("logac", AC);

                                            // After saving "logac", AC is reloaded through
                                            // IOUtils.getac and written back with writeac, so the
                                            // field ends up holding the IOUtils copy.
                                            AC = IOUtils.getac(LoginActivity.this);//記錄登入過的帳號
                                            IOUtils.writeac(LoginActivity.this, AC);

                                            preferenceUtil.putString("userName", name1);
                                            preferenceUtil.putString("passWord", word1);
                                            if (!MelviDorApplication.demo) {
                                                preferenceUtil.putBoolean(Config.ISLOGIN, true);//设置自动登陆
                                                preferenceUtil.putBoolean(Config.ISREGU, true);
                                            }

                                            // The device model with dashes and spaces removed,
                                            // capped at 12 characters, is stored as the
                                            // registration name; "Pixel 7-Pro" becomes
                                            // "Pixel7Pro". The mobile value is a fixed placeholder
                                            // and the registration type is 9.
                                            String userNameStr = android.os.Build.MODEL.replace("-", "").replace(" ", "").trim();
                                            if (userNameStr.length() > 12) {
                                                userNameStr = userNameStr.substring(0, 12);
                                            }
                                            preferenceUtil.putString(Config.ZX_REGU_NAME, userNameStr);
                                            preferenceUtil.putString(Config.ZX_REGU_MOBILE, "88888");
                                            preferenceUtil.putInt(Config.ZX_REGU_TYPE, 9);
                                            PushManager.reStartWork(LoginActivity.this);
                                        } else {
                                            preferenceUtil.putString("userName", name1);
                                            preferenceUtil.putString("passWord", word1);
                                            preferenceUtil.putBoolean(Config.ISLOGIN, false);//没设置自动登陆
                                            preferenceUtil.putBoolean(Config.ISREGU, false);
                                            preferenceUtil.putString(Config.ZX_REGU_NAME, "");
                                            preferenceUtil.putString(Config.ZX_REGU_MOBILE, "");
                                            preferenceUtil.putInt(Config.ZX_ALERT_MODE, 2);
                                            PushManager.stopWork(LoginActivity.this);//停止推播

                                            File file = new File(IOUtils.DataLoc(LoginActivity.this, "") + "/" + "key");
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        }

                                        IOUtils.log(LoginActivity.this, "login start base");

                                        // The two default-style passwords send the user to
                                        // ChangePswActivity with a hint; any other password opens
                                        // the home page. The activity finishes in both cases.
                                        if (word1.equals("123456") || word1.equals("111111")) {
                                            Toast.makeText(LoginActivity.this, UIUtils.getString(R.string.chg_pwd_hint), Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(LoginActivity.this, ChangePswActivity.class);
                                            startActivityWithAnim(intent);
                                        } else {
                                            startHomePage();
                                        }
                                        finish();
                                    }
                                } catch (Exception e) {
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                    Toast.makeText(LoginActivity.this, UIUtils.getString(R.string.login_error) + " " + "2", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                            } else {
                                if (response == null) {
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                    Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // In the agent branch, ERR406 and ERR407 are handled before the
                                // generic error check. ERR406 clears the saved password and login
                                // flags only for "@*" names, and ERR407 shows a toast only for
                                // those names. Other names just stop quietly.
                                if (response.contains("ERR406")) {
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                    // These checks use the name field set by login() or the Enter
                                    // handler, not name1. This differs from readUserQRData, which
                                    // uses name1.
                                    if (name.startsWith("@*")) {//代理管理
                                        Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                                        password.setText("");
                                        preferenceUtil.putString("passWord", "");
                                        preferenceUtil.putBoolean(Config.ISLOGIN, false);
                                        preferenceUtil.putBoolean(Config.ISREGU, false);
                                    }
                                    return;
                                } else if (response.contains("ERR407")) {
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                    if (name.startsWith("@*")) {//代理管理
                                        Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.login_reg), Toast.LENGTH_SHORT).show();
                                    }
                                    return;
                                }

                                // A generic "error" or case-sensitive "Err" response calls
                                // IOUtils.ChangeIP(72) and then shows the registration or login
                                // error depending on the "@*" prefix.
                                if (response == null || response.indexOf("error") > -1 || response.contains("Err")) {
                                    IOUtils.ChangeIP(72);
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                    if (name.startsWith("@*")) {//代理管理
                                        Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.login_reg), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                                    }
                                    return;
                                }

                                try {

                                    // A "@*" supervisor login turns auto-login off. A response
                                    // containing "device" saves the credentials and opens
                                    // DeviceListActivity. Any other response clears the password
                                    // and restarts this screen. Both paths return before the
                                    // shared account bookkeeping below.
                                    if (name.startsWith("@*")) {//代理管理
                                        preferenceUtil.putBoolean(Config.ISLOGIN, false);

                                        if (response.contains("device")) {
                                            preferenceUtil.putString("userName", name1);
                                            preferenceUtil.putString("passWord", word1);
                                            Intent intent1 = new Intent(LoginActivity.this, DeviceListActivity.class);
                                            startActivityWithAnim(intent1);
                                            finish();
                                            return;
                                        } else {
                                            password.setText("");
                                            preferenceUtil.putString("passWord", "");
                                            Intent intent1 = new Intent(LoginActivity.this, LoginActivity.class);
                                            startActivityWithAnim(intent1);
                                            finish();
                                            return;
                                        }
                                    }

                                    // Quoted "(0/0)" tokens are removed before the response is
                                    // kept as Config.agentdata. A response with neither "Agent"
                                    // nor "imei" leaves agentdata unchanged.
                                    if (response.indexOf("\"(0/0)\"") > -1) {
                                        response = response.replace("\"(0/0)\"", "");
                                    }
                                    if (response.indexOf("Agent") > -1) {
                                        if (response.indexOf("Type") > -1) {
                                            response.substring(response.indexOf("Type") + 5).substring(0, 1);
                                        }

                                        if (response.indexOf("\"(0/0)\"") > -1) {
                                            response = response.replace("\"(0/0)\"", "");
                                        }
                                        try {
                                            Config.agentdata = response;
                                        } catch (Exception e) {

                                        }
                                    } else if (response.indexOf("imei") > -1) {
                                        Config.agentdata = response;
                                    }

                                    // Agent logins update AC and USERDATA the same way as device
                                    // logins do, except that there is no demo check.
                                    if (AC.equals("") || AC.equals(null)) {
                                        AC = "*$*" + name1 + "*$*;";
                                    } else {

                                        if (AC.indexOf("*$*" + name1 + "*$*;") < 0) {
                                            AC = AC + "*$*" + name1 + "*$*;";
                                        } else {
                                            AC = AC.replace("*$*" + name1 + "*$*;", "");
                                            AC = AC + "*$*" + name1 + "*$*;";
                                        }
                                    }
                                    preferenceUtil.putString("logac", AC);

                                    AC = IOUtils.getac(LoginActivity.this);//記錄登入過的帳號
                                    IOUtils.writeac(LoginActivity.this, AC);

                                    if (USERDATA.toUpperCase().indexOf(("*$*" + name1 + "@@").toUpperCase()) < 0) {
                                        USERDATA = USERDATA + "*$*" + name1 + "@@" + word1 + ";;";
                                    } else {
                                        String[] data = USERDATA.split(";;");
                                        USERDATA = "";
                                        for (int i = 0; i < data.length; i++) {
                                            if (!data[i].toUpperCase().startsWith("*$*" + name1.toUpperCase() + "@@")) {
                                                USERDATA = USERDATA + data[i] + ";;";
                                            }
                                        }
                                        USERDATA = USERDATA + "*$*" + name1 + "@@" + word1 + ";;";
                                    }
                                    SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                                    editor.putString("USERDATA", USERDATA);
                                    editor.commit();

                                    preferenceUtil.putString("userName", name1);
                                    preferenceUtil.putString("passWord", word1);//记住用户名、密码、
                                    // Auto-login and registration type 9 are set before
                                    // AgentTreeActivity opens.
                                    preferenceUtil.putBoolean(Config.ISLOGIN, true);//设置自动登陆

                                    preferenceUtil.putInt(Config.ZX_REGU_TYPE, 9);
                                    preferenceUtil.putBoolean(Config.ISREGU, true);

                                    Intent intent2 = new Intent(LoginActivity.this, AgentTreeActivity.class);
                                    startActivityWithAnim(intent2);
                                    finish();
                                } catch (Exception e) {
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                    Toast.makeText(LoginActivity.this, UIUtils.getString(R.string.login_error) + " " + "1", Toast.LENGTH_SHORT).show();
                                    return;
                                }


                            }
                            // Hides the dialog on the paths that fall through here, such as a
                            // device-mode response with neither an error nor "device".
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                        }
                    });
        }
    }

    /**
     * Non-demo users get alert mode 1 before the main content screen opens; demo mode leaves the
     * alert mode unchanged.
     */
    private void startHomePage() {
        if (!MelviDorApplication.demo) {
            preferenceUtil.putInt(Config.ZX_ALERT_MODE, 1);
        }
        startActivityWithAnim(new Intent(this, BaseContentActivity.class));
    }

    /**
     * Decodes a scan of the form "...x=" + a type character + two hex digits giving the user-part
     * length + the user part + the password as hex byte pairs. For example, "x=w04abcd313233"
     * gives type w, length 0x04=4, user "abcd" and password hex "313233", which decodes to "123".
     */
    private void parseQRType3(String QR) {
        if (!mCxAgree.isChecked()) {
            ToastUtils.showShort(R.string.pls_first_read_privcy);
            return;
        }

        if (!isNetworkConnected(LoginActivity.this)) {
            Toast.makeText(LoginActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            int index = QR.indexOf("x=");
            // The parameter hides the static QR field. The checks below return without a message
            // when the text is too short for the declared user length, which stops substring from
            // running past the end.
            if (index < 0) return;
            String content = QR.substring(index + 2);
            if (content.length() < 4) return;
            char type = content.charAt(0);
            int lenU = Integer.parseInt(content.substring(1, 3), 16);
            if (content.length() < 3 + lenU) return;
            String userPart = content.substring(3, 3 + lenU);
            String pwHex = content.substring(3 + lenU);
            String user = userPart;
            String pw = hexDecodeString(pwHex);
            // Types w, a and h use the user part as it is; u, e and g hex-decode it. These six
            // types store mode 0 and mark a shared login. Type i reads the user part as a
            // hexadecimal number, so "1F" becomes "31", stores mode 1 and clears the shared flag.
            // Any other type returns silently.
            switch (type) {
                case 'w':
                    preferenceUtil.putInt(Config.ZX_LOGIN_MODE, 0);
                    MelviDorApplication.isSharedLogin = true;
                    break;
                case 'a':
                    preferenceUtil.putInt(Config.ZX_LOGIN_MODE, 0);
                    MelviDorApplication.isSharedLogin = true;
                    break;
                case 'u':
                case 'e':
                    // user需十六進制轉ASC II
                    user = hexDecodeString(userPart);
                    preferenceUtil.putInt(Config.ZX_LOGIN_MODE, 0);
                    MelviDorApplication.isSharedLogin = true;
                    break;
                case 'g':
                    // user需十六進制轉ASC II
                    user = hexDecodeString(userPart);
                    preferenceUtil.putInt(Config.ZX_LOGIN_MODE, 0);
                    MelviDorApplication.isSharedLogin = true;
                    break;
                case 'h':
                    preferenceUtil.putInt(Config.ZX_LOGIN_MODE, 0);
                    MelviDorApplication.isSharedLogin = true;
                    break;
                case 'i':
                    // IMEI 登入，user需十六進制轉10進制
                    user = String.valueOf(Long.parseLong(userPart, 16));
                    pw = hexDecodeString(pwHex);
                    preferenceUtil.putInt(Config.ZX_LOGIN_MODE, 1);
                    MelviDorApplication.isSharedLogin = false;
                    break;
                default:
                    return;
            }

            userName.setText(user);
            password.setText(pw);

            // Only type i goes to the QR endpoint, which needs a 15-character name; all other
            // types go through readUserData. This path does not go through login(), so
            // Config.agent keeps whatever value it had before.
            if (type == 'i') {
                readUserQRData(user, pw);
            } else {
                readUserData(user, pw);
            }
        } catch (Exception e) {
            IOUtils.log(this, "parseQRType3 error: " + e.getMessage());
            Toast.makeText(this, UIUtils.getString(R.string.login_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns each pair of hex digits into one character with a code from 0 to 255, so "4142" gives
     * "AB". A trailing odd digit is dropped, so "41424" also gives "AB". A non-hex pair throws
     * NumberFormatException to the caller.
     */
    private String hexDecodeString(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            String byteStr = hex.substring(i, i + 2);
            int ch = Integer.parseInt(byteStr, 16);
            sb.append((char) ch);
        }
        return sb.toString();
    }

    /**
     * QR-login variant. Only a 15-character name produces a URL, for the qlist endpoint with the
     * name sent unencoded; any other length sends nothing. Unlike readUserData, this method has no
     * 1500 ms throttle and makes no initSDK call.
     */
    public void readUserQRData(String name1, String word1) {
        String url = "";
        preferenceUtil.getInt(Config.ZX_LOGIN_MODE);

        if (name1.length() == 15) {//IMEI
            url = Config.SERVER_URL + "api_qlist.php?imei=" + name1 + "&pw=" + Uri.encode(word1) + "&exp=" + 1 + "&tm=" + MapUtil.getzone(LoginActivity.this);
        }
        if (!url.equals("")) {
            mProgressDilog.showProgressDilog(null);//显示请求窗

            // 网址含密码，只记录帐号
            IOUtils.log(getApplicationContext(), name1);

            GpsFailoverRequestExecutor.getBuilder(url)
                    .addHeader("User-Agent", Config.AGENT)
                    .connTimeOut(12 * 1000)
                    .readTimeOut(12 * 1000)
                    .writeTimeOut(12 * 1000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            String ilist = "";
                            QR = "";

                            IOUtils.log(getApplicationContext(), response);

                            if (!Config.agent) {
                                if (response == null) {
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                    return;
                                }
                                // A failed QR login shows code "4" and erases USERDATA, but unlike
                                // readUserData it leaves the saved password and auto-login flags
                                // in place.
                                if (response.indexOf("error") > -1 || response.indexOf("Error") > -1) {
                                    Toast.makeText(LoginActivity.this, UIUtils.getString(R.string.login_error) + " " + "4", Toast.LENGTH_SHORT).show();
                                    USERDATA = "";
                                    SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                                    editor.putString("USERDATA", USERDATA);
                                    editor.commit();
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                    return;
                                }
                                try {
                                    if (response != null && response.indexOf("error") < 0 && response.indexOf("Error") < 0) {
                                        if (response.indexOf("device") > -1) {
                                            err = 0;
                                            ilist = response;
                                            preferenceUtil.putString(Config.ILIST, ilist);

                                            String ilistStr = "";
                                            JSONArray array = new JSONArray(ilist);
                                            int i = 0;
                                            for (i = 0; i < array.length(); i++) {
                                                JSONObject deviceObject = array.getJSONObject(i);
                                                deviceObject.getString("device");
                                                DeviceInfo deviceInfo = new DeviceInfo(deviceObject);
                                                String imei = deviceObject.getString("imei");

                                                int model = deviceObject.getInt("marker");
                                                String localmNotificationId = deviceObject.getString("ggkey");
                                                MySPUtils.isValidCustomerKey(localmNotificationId);

                                                if (MelviDorApplication.currentName == null || MelviDorApplication.currentName.equals("") || MelviDorApplication.currentName.equals(null)) {
                                                    MelviDorApplication.currentName = deviceInfo.name; //暱稱
                                                    MelviDorApplication.currentImei = imei;
                                                    MelviDorApplication.currentIcon = model;
                                                    preferenceUtil.putString("preimei", imei);
                                                    MelviDorApplication.initData(imei);
                                                    MelviDorApplication.currentDevice = deviceInfo;

                                                    // Unlike readUserData, there is no demo check here:
                                                    // a ggkey of 35 or more characters always stores map
                                                    // type 2.
                                                    if (localmNotificationId.length() >= 35) {
                                                        preferenceUtil.putInt(Config.ZX_MAP_TYPE, 2);
                                                    }
                                                }
                                                ilistStr = ilistStr + deviceObject.toString() + ",";
                                            }

                                            if (MelviDorApplication.currentDevice != null) {
                                                if (MelviDorApplication.currentDevice.gggkey != null) {
                                                    MySPUtils.autoSetAddressOptionByGgkey(MelviDorApplication.currentDevice.gggkey);
                                                }
                                            }

                                            preferenceUtil.putInt(Config.ZX_LOCSIZE, i);
                                            if (!MelviDorApplication.demo) {
                                                if (USERDATA.toUpperCase().indexOf(("*$*" + name1 + "@@").toUpperCase()) < 0) {
                                                    USERDATA = USERDATA + "*$*" + name1 + "@@" + word1 + ";;";
                                                } else {
                                                    String[] data = USERDATA.split(";;");
                                                    USERDATA = "";
                                                    for (int i2 = 0; i2 < data.length; i2++) {
                                                        if (!data[i2].toUpperCase().startsWith("*$*" + name1.toUpperCase() + "@@")) {
                                                            USERDATA = USERDATA + data[i2] + ";;";
                                                        }
                                                    }

                                                    USERDATA = USERDATA + "*$*" + name1 + "@@" + word1 + ";;";
                                                }
                                                SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                                                editor.putString("USERDATA", USERDATA);
                                                editor.commit();
                                            }

                                            if (!TextUtils.isEmpty(ilistStr)) {
                                                ilistStr = ilistStr.substring(0, ilistStr.length() - 1);
                                                ilistStr = "[" + ilistStr + "]";
                                            }

                                            if (!MelviDorApplication.demo) {
                                                if (AC.equals("") || AC.equals(null)) {
                                                    AC = "*$*" + name1 + "*$*;";
                                                } else {
                                                    if (AC.indexOf("*$*" + name1 + "*$*;") < 0) {
                                                        AC = AC + "*$*" + name1 + "*$*;";
                                                    } else {
                                                        AC = AC.replace("*$*" + name1 + "*$*;", "");
                                                        AC = AC + "*$*" + name1 + "*$*;";
                                                    }
                                                }
                                                preferenceUtil.putString("logac", AC);

                                                AC = IOUtils.getac(LoginActivity.this);//記錄登入過的帳號
                                                IOUtils.writeac(LoginActivity.this, AC);

                                                preferenceUtil.putString("userName", name1);
                                                preferenceUtil.putString("passWord", word1);
                                                if (!MelviDorApplication.demo) {
                                                    preferenceUtil.putBoolean(Config.ISLOGIN, true);//设置自动登陆
                                                    preferenceUtil.putBoolean(Config.ISREGU, true);
                                                }

                                                String userNameStr = android.os.Build.MODEL.replace("-", "").replace(" ", "").trim();
                                                if (userNameStr.length() > 12) {
                                                    userNameStr = userNameStr.substring(0, 12);
                                                }
                                                preferenceUtil.putString(Config.ZX_REGU_NAME, userNameStr);
                                                preferenceUtil.putString(Config.ZX_REGU_MOBILE, "88888");
                                                preferenceUtil.putInt(Config.ZX_REGU_TYPE, 9);
                                            } else {
                                                preferenceUtil.putString("userName", "");
                                                preferenceUtil.putString("passWord", "");
                                                preferenceUtil.putBoolean(Config.ISLOGIN, false);
                                                preferenceUtil.putBoolean(Config.ISREGU, false);
                                                preferenceUtil.putString(Config.ZX_REGU_NAME, "");
                                                preferenceUtil.putString(Config.ZX_REGU_MOBILE, "");
                                                preferenceUtil.putInt(Config.ZX_ALERT_MODE, 2);
                                                PushManager.stopWork(LoginActivity.this);//停止推播

                                                File file = new File(IOUtils.DataLoc(LoginActivity.this, "") + "/" + "key");
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                            }
                                            if (word1.equals("123456") || word1.equals("111111")) {

                                                Toast.makeText(LoginActivity.this, UIUtils.getString(R.string.chg_pwd_hint), Toast.LENGTH_SHORT).show();
                                                Intent intent = new Intent(LoginActivity.this, ChangePswActivity.class);
                                                startActivityWithAnim(intent);
                                            } else {
                                                startHomePage();
                                            }

                                            // Push work restarts after the next screen opens, for
                                            // both demo and non-demo QR logins.
                                            PushManager.reStartWork(LoginActivity.this);
                                            finish();
                                        }
                                    } else {
                                        // A response without "device" only hides the dialog and
                                        // shows no message.
                                        if (mProgressDilog != null) {
                                            mProgressDilog.dissmissProgressDilog();
                                        }
                                        return;
                                    }
                                } catch (Exception e) {
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                    Toast.makeText(LoginActivity.this, UIUtils.getString(R.string.login_error) + " " + "5", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                            } else {
                                if (response == null) {
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                    Toast.makeText(LoginActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                if (response == null || response.indexOf("error") > -1 || response.indexOf("Error") > -1) {
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                    Toast.makeText(LoginActivity.this, UIUtils.getString(R.string.login_error) + " " + "6", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                try {

                                    // Agent-mode QR logins check name1 for the "@*" prefix and go
                                    // straight to DeviceListActivity. They skip the ERR406 and
                                    // ERR407 handling that readUserData applies.
                                    if (name1.startsWith("@*")) {//代理管理
                                        preferenceUtil.putString("userName", name1);
                                        preferenceUtil.putString("passWord", word1);
                                        Intent intent1 = new Intent(LoginActivity.this, DeviceListActivity.class);
                                        startActivityWithAnim(intent1);
                                        finish();
                                        if (mProgressDilog != null) {
                                            mProgressDilog.dissmissProgressDilog();
                                        }
                                        return;
                                    }

                                    if (response.indexOf("\"(0/0)\"") > -1) {
                                        response = response.replace("\"(0/0)\"", "");
                                    }
                                    if (response.indexOf("Agent") > -1) {
                                        if (response.indexOf("Type") > -1) {
                                            response.substring(response.indexOf("Type") + 5).substring(0, 1);
                                        }

                                        if (response.indexOf("\"(0/0)\"") > -1) {
                                            response = response.replace("\"(0/0)\"", "");
                                        }
                                        try {
                                            Config.agentdata = response;
                                        } catch (Exception e) {

                                        }
                                    } else if (response.indexOf("imei") > -1) {
                                        Config.agentdata = response;
                                    }

                                    if (AC.equals("") || AC.equals(null)) {
                                        AC = "*$*" + name1 + "*$*;";
                                    } else {
                                        if (AC.indexOf("*$*" + name1 + "*$*;") < 0) {
                                            AC = AC + "*$*" + name1 + "*$*;";
                                        } else {
                                            AC = AC.replace("*$*" + name1 + "*$*;", "");
                                            AC = AC + "*$*" + name1 + "*$*;";
                                        }
                                    }
                                    preferenceUtil.putString("logac", AC);

                                    AC = IOUtils.getac(LoginActivity.this);//記錄登入過的帳號
                                    IOUtils.writeac(LoginActivity.this, AC);

                                    if (USERDATA.toUpperCase().indexOf(("*$*" + name1 + "@@").toUpperCase()) < 0) {
                                        USERDATA = USERDATA + "*$*" + name1 + "@@" + word1 + ";;";
                                    } else {
                                        String[] data = USERDATA.split(";;");
                                        USERDATA = "";
                                        for (int i = 0; i < data.length; i++) {
                                            if (!data[i].toUpperCase().startsWith("*$*" + name1.toUpperCase() + "@@")) {
                                                USERDATA = USERDATA + data[i] + ";;";
                                            }
                                        }
                                        USERDATA = USERDATA + "*$*" + name1 + "@@" + word1 + ";;";
                                    }
                                    SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                                    editor.putString("USERDATA", USERDATA);
                                    editor.commit();

                                    preferenceUtil.putString("userName", name1);
                                    preferenceUtil.putString("passWord", word1);//记住用户名、密码、
                                    preferenceUtil.putBoolean(Config.ISLOGIN, true);//设置自动登陆
                                    preferenceUtil.putInt(Config.ZX_REGU_TYPE, 9);
                                    preferenceUtil.putBoolean(Config.ISREGU, true);

                                    Intent intent2 = new Intent(LoginActivity.this, AgentTreeActivity.class);
                                    startActivityWithAnim(intent2);
                                    finish();
                                } catch (Exception e) {
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                    Toast.makeText(LoginActivity.this, UIUtils.getString(R.string.login_error) + " " + "7", Toast.LENGTH_SHORT).show();
                                    return;
                                }


                            }
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                        }

                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    bundle.getString("result");//文字
                }
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // 得到InputMethodManager的实例
            if (imm.isActive()) {
                // 如果开启
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                // 关闭软键盘

                name = userName.getText().toString().trim();
                word = password.getText().toString().trim();
                // A login starts only when the password is non-empty and the network is up. An
                // empty password just makes the password field focusable.
                if (!word.equals(null) && !word.equals("")) {
                    if (!name.equals(null) && !word.equals(null) && !word.equals("")) {

                        if (isNetworkConnected(this)) {
                            login(1);
                        } else {
                            Toast.makeText(LoginActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    password.setFocusable(true);
                }

            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Handles a raw scan string. Lengths 15, 21 and 25 use the first 15 characters as the name. A
     * 15-character scan uses the default password; 21 and 25 take characters 15 to 20 as the
     * password, so the last 4 characters of a 25-character scan are ignored. Other lengths of 15
     * or more do nothing.
     */
    private void loginByQrCode(String scanResult) {

        String passwordStr = "";
        if (scanResult.length() < 15) {
            Toast.makeText(LoginActivity.this, UIUtils.getString(R.string.qr_error) + " " + scanResult, Toast.LENGTH_SHORT).show();
            return;
        }
        if (scanResult.length() == 25 || scanResult.length() == 21 || scanResult.length() == 15) {

            String nameStr = scanResult.substring(0, 15);
            if (scanResult.length() == 15) {
                passwordStr = "123456";
            } else {
                passwordStr = scanResult.substring(15, 21);
            }
            //登入
            userName.setText(nameStr);
            password.setText(passwordStr);
            preferenceUtil.putInt(Config.ZX_LOGIN_MODE, 1);
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
            // The password here is 6 characters long, so this check passes; the request then goes
            // straight to readUserData without the privacy check in login().
            if (passwordStr.length() > 4) {
                readUserData(nameStr, passwordStr);
            }
        }
    }

    private void play() {
        try {
            // MediaPlayer.create returns null when the sound cannot be loaded, and the resulting
            // exception is swallowed, so a failed beep does not stop the caller.
            MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
            player.start();

        } catch (Exception e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and handed to the double-press exit instead of closing only
        // this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // The first press shows the quit hint and records its time. A second press within 2000 ms
        // finishes every activity tracked by ActivityCollector. Presses at 0 and 1500 ms exit;
        // presses at 0 and 2500 ms show the hint again.
        if ((System.currentTimeMillis() - clickTime) > 2000) {
            Toast.makeText(this, UIUtils.getString(R.string.quit), Toast.LENGTH_SHORT).show();
            clickTime = System.currentTimeMillis();
        } else {
            ActivityCollector.finishAll();
        }
    }

    private void setMap() {
        // Picks a default map type only while none is set (0): zone 8 selects 4 and any other zone
        // selects 2. The choice is saved to preferences so it persists across launches.
        if (Config.mapType == 0) {
            if (Config.ZONE == 8) {
                Config.mapType = 4;
            } else {
                Config.mapType = 2;
            }
            preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
        }
    }

    public static String getCurrentTimeZone() {
        // Uses the raw offset, which leaves out daylight saving; a default zone of UTC+8 gives
        // "GMT+08:00".
        TimeZone tz = TimeZone.getDefault();
        return createGmtOffsetString(true, true, tz.getRawOffset());
    }

    public static String createGmtOffsetString(boolean includeGmt,
                                               boolean includeMinuteSeparator, int offsetMillis) {
        // Integer division turns milliseconds into whole minutes, and the sign is handled
        // separately so the hour and minute parts are never negative. For -16200000 ms, that gives
        // -270 minutes, sign "-", 4 hours and 30 minutes, so the result is "GMT-04:30". With both
        // flags false, 19800000 ms gives "+0530".
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        // An initial capacity of 9 fits the longest output, "GMT+hh:mm".
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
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
     * Adds leading zeros up to count digits but never cuts a longer value: 5 with count 2 gives
     * "05", and 123 gives "123".
     */
    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    private boolean isNetworkConnected(Context context) {
        // Returns false for a null context, a missing connectivity service, no active network or
        // any exception; otherwise it returns the active network's availability.
        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        return networkInfo.isAvailable();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes this screen from ActivityCollector so finishAll no longer reaches it after it is
        // destroyed.
        ActivityCollector.removeActivity(this);
        IOUtils.log(this, "login onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because onCreate clears QR after using it, this only sees a 15-character value set after
        // creation. Each resume also clears the password for "@*" names.
        if (QR.length() == 15) {
            userName.setText(QR);
        }
        String us1 = userName.getText().toString();
        if (us1.startsWith("@*")) {//代理管理
            password.setText("");
        }
    }

    /**
     * Deletes log files whose last change is more than advdate days old. Integer division
     * truncates the age, so 6.9 days counts as 6 and is deleted while 5.9 counts as 5 and is kept.
     * A missing log folder makes listFiles return null, and the exception is swallowed.
     */
    private void chkfile() {
        try {
            String dataloc = IOUtils.DataLoc(LoginActivity.this, "log");
            File file = new File(dataloc);
            File[] files = file.listFiles();

            long now = System.currentTimeMillis();
            for (File f : files) {
                long between = 0;
                between = (now - f.lastModified()) / 1000 / 60 / 60 / 24;

                if (between > advdate) {
                    File d = f;
                    d.delete();
                }
            }

            if (isNetworkConnected(LoginActivity.this)) {
                String loc = "";
                String adp = "";
                // For each of the three ad names, Chinese uses the name as it is and any other
                // language inserts "e" before ".jpg". The age of the matching ".adv" marker is
                // then checked: "banner.jpg" becomes "bannere.jpg" with the marker "bannere.adv".
                if (Config.LANG.equals("chs") || Config.LANG.equals("chi")) {
                    loc = IOUtils.DataLoc(LoginActivity.this, "chat") + "/" + Config.ADV1;
                    adp = Config.ADV1;
                } else {
                    loc = IOUtils.DataLoc(LoginActivity.this, "chat") + "/" + Config.ADV1.replace(".jpg", "e.jpg");
                    adp = Config.ADV1.replace(".jpg", "e.jpg");
                }

                File f = new File(loc.replace(".jpg", ".adv"));
                if (f.exists()) {
                    long between1 = 0;
                    between1 = (now - f.lastModified()) / 1000 / 60 / 60 / 24;
                    if (between1 > advdate) {
                        String adurl = "http://www.adserver.example/adv/" + adp;

                    }
                } else if (f.exists() == false) {
                    String adurl = "http://www.adserver.example/adv/" + adp;

                }


                if (Config.LANG.equals("chs") || Config.LANG.equals("chi")) {
                    loc = IOUtils.DataLoc(LoginActivity.this, "chat") + "/" + Config.ADV2;
                    adp = Config.ADV2;
                } else {
                    loc = IOUtils.DataLoc(LoginActivity.this, "chat") + "/" + Config.ADV2.replace(".jpg", "e.jpg");
                    adp = Config.ADV2.replace(".jpg", "e.jpg");
                }
                f = new File(loc.replace(".jpg", ".adv"));
                if (f.exists()) {
                    long between1 = 0;
                    between1 = (now - f.lastModified()) / 1000 / 60 / 60 / 24;
                    if (between1 > advdate) {
                        String adurl = "http://www.adserver.example/adv/" + adp;
                    }
                } else if (f.exists() == false) {
                    String adurl = "http://www.adserver.example/adv/" + adp;
                }

                if (Config.LANG.equals("chs") || Config.LANG.equals("chi")) {
                    loc = IOUtils.DataLoc(LoginActivity.this, "chat") + "/" + Config.ADV3;
                    adp = Config.ADV3;
                } else {
                    loc = IOUtils.DataLoc(LoginActivity.this, "chat") + "/" + Config.ADV3.replace(".jpg", "e.jpg");
                    adp = Config.ADV3.replace(".jpg", "e.jpg");
                }
                f = new File(loc.replace(".jpg", ".adv"));
                if (f.exists()) {
                    long between1 = 0;

                    between1 = (now - f.lastModified()) / 1000 / 60 / 60 / 24;
                    if (between1 > advdate) {
                        String adurl = "http://www.adserver.example/adv/" + adp;

                    }
                } else if (f.exists() == false) {
                    String adurl = "http://www.adserver.example/adv/" + adp;

                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds the form fields that onCreate, initView, login() and the key handlers read.
     */
    protected void initViews() {
        userName = (AutoCompleteTextView) findViewById(R.id.user_name);
        password = (EditText) findViewById(R.id.password);
        tbPW = (TextView) findViewById(R.id.tbPW);
        tbDemo = (TextView) findViewById(R.id.tbDemo);
        tbManu = (TextView) findViewById(R.id.tbManu);
        tbip = (TextView) findViewById(R.id.tbip);
    }

    public void initListener() {
        // Routes all seven clickable views to onClick, which switches on the view id.
        findViewById(R.id.tbPW).setOnClickListener((View.OnClickListener) this::onClick);
        findViewById(R.id.tbDemo).setOnClickListener((View.OnClickListener) this::onClick);
        findViewById(R.id.login).setOnClickListener((View.OnClickListener) this::onClick);
        findViewById(R.id.qrCode).setOnClickListener((View.OnClickListener) this::onClick);
        findViewById(R.id.tbManu).setOnClickListener((View.OnClickListener) this::onClick);
        findViewById(R.id.tbip).setOnClickListener((View.OnClickListener) this::onClick);
        findViewById(R.id.seepw).setOnClickListener((View.OnClickListener) this::onClick);

    }
}
