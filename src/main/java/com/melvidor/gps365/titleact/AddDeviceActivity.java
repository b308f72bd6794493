/*
 * Screen for adding a tracker by IMEI and device password, typed in or filled from a scanned code,
 * under the current account or, in login mode 1, by turning a device login into a named account.
 * onResume loads stored credentials and login mode (initData), then arranges the fields (initUI)
 * and applies any pending scan value. The confirm button runs QR_Login, which validates input and
 * calls submitData or submitnData to send a GET request. A "Y" reply triggers update to reload the
 * device list into preferences and application statics, then logout, then a restart at the welcome
 * or login screen. loginMode, the device reference and the static QR string are shared across
 * these steps.
 */
package com.melvidor.gps365.titleact;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.base.BaseContentActivity;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.startact.LoginActivity;
import com.fenletro.app.zxing.nbzxing.NBZxing1Activity;
import com.melvidor.gps365.startact.WelcomeActivity;
import com.melvidor.gps365.util.ActivityCollector;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code used both for the camera permission request in myRequetPermission and for the
     * scanner activity result, so onRequestPermissionsResult and onActivityResult both branch on
     * it.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Request code used by verifyStoragePermissions; its answer is handled in the
     * REQUEST_EXTERNAL_STORAGE branch of onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 12;
    /**
     * Pending scan text, static so a value stored before this screen resumes is still here. A
     * 15-character value is taken as a bare IMEI, and a 21-character value as IMEI plus a
     * 6-character password. Other lengths are ignored, and it is reset to "" after each use.
     */
    public static String QR = "";
    TextView adddevicehint;
    EditText tViewIMEI;
    EditText tViewLoginId;
    EditText tViewLoginPWId;
    EditText tViewLoginCPWId;
    EditText tViewPwd;

    TextView tvDEL;
    LinearLayout tViewLogin;
    LinearLayout tViewLoginPW;
    LinearLayout tViewLoginCPW;
    /**
     * Set to true just before the scanner is launched; onActivityResult only reads a result while
     * it is true.
     */
    private Boolean scan = false;
    /**
     * Device that was current when the screen was created; its login and imei decide the request
     * endpoint and the mode-1 success path.
     */
    private DeviceInfo device;
    /**
     * Stored login mode loaded by initData: 0 means an account login, 1 means a device login. It
     * selects validation rules, endpoints and which fields are shown.
     */
    private int loginMode;
    private String passWord;
    /**
     * Stored credentials loaded by initData; submitData and update use these field values, not the
     * current preference values.
     */
    private String userName;
    /**
     * Permission set requested by verifyStoragePermissions; it holds only the camera permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.CAMERA
    };

    /**
     * Requests the camera permission under code 12 when it is not yet granted; if it is already
     * granted this does nothing.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView because window features must be requested before content is
        // added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_device);
        initViews();
        initListener();

        // The dialog is dismissed here so the screen starts with no spinner; each request path
        // shows it again and dismisses it on every exit.
        mProgressDilog = new MProgressDilog(this);
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
            tViewLoginId = findViewById(R.id.tViewLoginId);
            tViewLoginPWId = findViewById(R.id.tViewLoginPWId);
            tViewLoginCPWId = findViewById(R.id.tViewLoginCPWId);
            tViewIMEI = findViewById(R.id.tViewIMEI);
            tViewPwd = findViewById(R.id.tViewPwd);

            tvDEL = findViewById(R.id.tvDEL);
            tViewLogin = findViewById(R.id.tViewLogin);
            tViewLoginPW = findViewById(R.id.tViewLoginPW);
            tViewLoginCPW = findViewById(R.id.tViewLoginCPW);
            adddevicehint = findViewById(R.id.adddevicehint);
        }

        try {
            // Keeps the reference held when the screen is created; later changes to
            // MelviDorApplication.currentDevice do not update this field.
            device = MelviDorApplication.currentDevice;
        } catch (Exception e) {
        }

    }

    /**
     * Runs in onResume after initData, so loginMode already holds the stored value.
     */
    private void initUI() {
        // In mode 0 only the login-ID row is shown; the two new-password rows and the hint are
        // hidden.
        if (loginMode == 0) {
            tViewLogin.setVisibility(View.VISIBLE);
            tViewLoginPW.setVisibility(View.GONE);
            tViewLoginCPW.setVisibility(View.GONE);
            adddevicehint.setVisibility(View.GONE);
        }
        // The delete-device link is shown only with two or more devices; with zero or one it keeps
        // its layout visibility.
        if (CollectionUtils.size(MelviDorApplication.getmAllDeviceInfoList()) > 1) {
            tvDEL.setVisibility(View.VISIBLE);
        }
        // Outside demo mode a pending scan fills the form. For example, a 21-character value puts
        // characters 0 to 14 into the IMEI field and characters 15 to 20 into the password field.
        // A 15-character value fills the IMEI and sets a fixed default password.
        if (!MelviDorApplication.demo) {
            if (!QR.equals("")) {
                if (QR.length() == 15) {
                    tViewIMEI.setText(QR);
                    tViewPwd.setText("123456");
                } else if (QR.length() == 21) {
                    tViewIMEI.setText(QR.substring(0, 15));
                    tViewPwd.setText(QR.substring(15));
                }


                // Cleared so the scan is applied only once; the same parsing in onResume then
                // finds it empty.
                QR = "";
            }
        }
    }


    /**
     * Reloads credentials and login mode from preferences and locks the login-ID field when it can
     * be prefilled. Exceptions, such as a null device in mode 1, are swallowed, so the form is
     * simply left as it is.
     */
    public void initData() {
        userName = preferenceUtil.getString("userName");
        passWord = preferenceUtil.getString("passWord");
        loginMode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);

        try {

            if (loginMode == 0) {
                tViewLoginId.setText(preferenceUtil.getString("userName"));
                tViewLoginId.setEnabled(false);
                tViewLogin.setVisibility(View.VISIBLE);
                tViewLoginPW.setVisibility(View.GONE);
                tViewLoginCPW.setVisibility(View.GONE);
                adddevicehint.setVisibility(View.GONE);
            } else if (loginMode == 1) {
                if (device.login != device.imei) {
                    if (!device.login.equals(device.imei)) {
                        tViewLoginId.setText(device.login);
                        tViewLoginId.setEnabled(false);
                        tViewLogin.setVisibility(View.VISIBLE);
                        tViewLoginPW.setVisibility(View.GONE);
                        tViewLoginCPW.setVisibility(View.GONE);
                        adddevicehint.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onBackPressed() {
        backPage();
    }

    @Override
    public void onClick(View v) {
        // Both buttons are blocked in demo mode with the same toast.
        switch (v.getId()) {
            case R.id.qrCode:
                if (MelviDorApplication.demo) {
                    Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
                } else {
                    // If the camera permission is missing, the scanner is not opened here; it
                    // opens from onRequestPermissionsResult once the user grants it.
                    if (myRequetPermission()) {
                        scan = true;
                        // Stores "2" under "qrmode" before each scanner launch, in both launch
                        // paths.
                        preferenceUtil.putString("qrmode", "2");
                        Intent intent = new Intent();
                        intent.setClass(AddDeviceActivity.this, NBZxing1Activity.class);
                        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                    }
                }

                break;
            case R.id.btnConfirm:
                // The keyboard is hidden before validation so toasts and the progress dialog are
                // not covered.
                InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(tViewPwd.getWindowToken(), 0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                if (!MelviDorApplication.demo) {
                    QR_Login();
                } else {
                    Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Shows the progress dialog, then validates the form. Every rejection shows a toast, dismisses
     * the dialog and returns before any request is sent.
     */
    private void QR_Login() {
        mProgressDilog.showProgressDilog(null);
        String Elogin = tViewLoginId.getText().toString().trim();
        String PW = tViewLoginPWId.getText().toString().trim();
        String cPW = tViewLoginCPWId.getText().toString().trim();
        String uImei = tViewIMEI.getText().toString().trim();
        String uPassword = tViewPwd.getText().toString().trim();
        // Mode 1 creates an account, so the login and both new passwords are checked first.
        if (loginMode == 1) {
            // Character class of ASCII and full-width punctuation plus the space; find() fails the
            // input on any single match, so "ab c123" is rejected for its space.
            String regEx = "[`~ !@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(Elogin);
            Matcher matcher_2 = pattern.matcher(cPW);
            Matcher matcher_3 = pattern.matcher(PW);

            if (!matcher.find() && !matcher_2.find() && !matcher_3.find()) {
                // The new password and its confirmation must match exactly after trimming.
                if (!PW.equals(cPW)) {
                    Toast.makeText(this.getApplicationContext(), UIUtils.getString(R.string.pls_reinput_pwd), Toast.LENGTH_SHORT).show();
                    if (mProgressDilog != null) {
                        mProgressDilog.dissmissProgressDilog();
                    }
                    return;
                }
                // The 6 to 12 length rule for the new password applies only while its row is
                // visible.
                if (tViewLoginPW.getVisibility() == View.VISIBLE) {
                    if ((PW.length() > 12) || (PW.length() < 6)) {
                        Toast.makeText(this.getApplicationContext(), UIUtils.getString(R.string.add_name_error), Toast.LENGTH_SHORT).show();
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        return;
                    }
                }
                // The login ID must be 6 to 12 characters: "abc12" (5) and a 13-character ID are
                // both rejected.
                if ((Elogin.length() > 12) || (Elogin.length() < 6)) {
                    Toast.makeText(this.getApplicationContext(), UIUtils.getString(R.string.add_name_error), Toast.LENGTH_SHORT).show();
                    if (mProgressDilog != null) {
                        mProgressDilog.dissmissProgressDilog();
                    }
                    return;
                }

                if (cPW.length() > 0) {

                }

                if (cPW.length() > 0) {

                }

            } else {
                Toast.makeText(this.getApplicationContext(), UIUtils.getString(R.string.spec_error), Toast.LENGTH_SHORT).show();
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                return;
            }
        }
        // The IMEI must be exactly 15 characters after trimming, in every mode.
        if (uImei.length() != 15 || TextUtils.isEmpty(uImei)) {
            Toast.makeText(this.getApplicationContext(), UIUtils.getString(R.string.add_imei_error), Toast.LENGTH_SHORT).show();
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
            return;
        }
        if (TextUtils.isEmpty(uPassword)
                || (TextUtils.isEmpty(Elogin))) {
            Toast.makeText(this.getApplicationContext(), UIUtils.getString(R.string.empty_error), Toast.LENGTH_SHORT).show();
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
            return;
        }
        // Mode 1 sends the new account password (PW) as an extra parameter through submitnData;
        // every other mode uses submitData.
        if (loginMode == 1) {
            submitnData(Elogin, uImei, uPassword, PW);
        } else {
            submitData(Elogin, uImei, uPassword);
        }
    }

    /**
     * Returns true only if the camera permission is already granted. Otherwise it asks for it with
     * the scanner request code and returns false.
     */
    private Boolean myRequetPermission() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{android.Manifest.permission.CAMERA},
                    SCANNIN_GREQUEST_CODE);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only in this path must the login ID be at least 4 characters before the scanner
            // opens; the direct path in onClick has no such check.
            case SCANNIN_GREQUEST_CODE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, open the scanner
                    if (tViewLoginId.getText().toString().length() >= 4) {
                        scan = true;
                        preferenceUtil.putString("qrmode", "2");
                        Intent intent = new Intent();
                        intent.setClass(AddDeviceActivity.this, NBZxing1Activity.class);
                        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                    } else {
                        Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.pls_enter_ID_hint), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // permission denied
                    Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
                }
                return;
            case REQUEST_EXTERNAL_STORAGE:
                if (requestCode == REQUEST_EXTERNAL_STORAGE) {
                    // A result of -1 is PackageManager.PERMISSION_DENIED; in that case the screen
                    // closes after a toast.
                    int ret = grantResults[0];

                    if (ret != PackageManager.PERMISSION_GRANTED) {
                        if (ret == -1) {
                            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.denied), Toast.LENGTH_SHORT).show();
                            backPage();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // Data is read only for a scan started here (scan is true) that ended with
                // RESULT_OK.
                if (scan) {
                    if (resultCode == RESULT_OK) {
                        Bundle bundle = data.getExtras();
                        String IMEIPW = bundle.getString("result");
                    }
                }
                break;
        }
    }

    /**
     * Builds the add-device GET URL from the login mode, sends it, and handles the reply. Every
     * value is URL-encoded through encodeParam, and tm carries MapUtil.getzone(this).
     */
    private void submitData(String Elogin, String uImei, String uPassword) {
        String SERVER_URL;
        String pwdParam = encodeParam(uPassword);
        // Mode 0, and any mode other than 0 or 1, uses the username endpoint with the stored
        // userName. In mode 1 the endpoint depends on whether the device logs in by its own IMEI.
        if (loginMode == 0) {
            SERVER_URL = Config.SERVER_URL + "api_cdac_username.php?login=" + encodeParam(userName) + "&newimei=" + encodeParam(uImei) + "&newpwd=" + pwdParam + "&tm=" + MapUtil.getzone(this);
        } else if (loginMode == 1) {
            // A device whose login equals its IMEI uses the imei endpoint with the typed login and
            // the current IMEI. Other mode-1 devices go to the username endpoint under the
            // device's login.
            if (device.imei.equals(device.login)) {
                SERVER_URL = Config.SERVER_URL + "api_cdac_imei.php?login=" + encodeParam(Elogin) + "&imei=" + encodeParam(MelviDorApplication.currentImei) + "&newimei=" + encodeParam(uImei) + "&newpwd=" + pwdParam + "&tm=" + MapUtil.getzone(this);
            } else {
                SERVER_URL = Config.SERVER_URL + "api_cdac_username.php?login=" + encodeParam(device.login) + "&newimei=" + encodeParam(uImei) + "&newpwd=" + pwdParam + "&tm=" + MapUtil.getzone(this);
            }
        } else {
            SERVER_URL = Config.SERVER_URL + "api_cdac_username.php?login=" + encodeParam(userName) + "&newimei=" + encodeParam(uImei) + "&newpwd=" + pwdParam + "&tm=" + MapUtil.getzone(this);
        }

        // the password is masked in the log
        IOUtils.log(getApplicationContext(), SERVER_URL.replace("&newpwd=" + pwdParam, "&newpwd=***"));

        // Each of the three timeouts is 12000 ms.
        OkHttpUtils
                .get()
                .url(SERVER_URL)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000)
                .readTimeOut(12000)
                .writeTimeOut(12000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call arg0, Exception e, int id) {
                        // Once the views are gone, the callback returns without touching the UI.
                        if (isNullForView()) {
                            return;
                        }
                        IOUtils.ChangeIP(82);
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int id) {
                        if (isNullForView()) {
                            return;
                        }

                        JSONObject jsonObject;
                        String result = "";
                        IOUtils.log(getApplicationContext(), s);

                        try {
                            // Only a body starting with "{" is parsed as JSON; otherwise an empty
                            // object makes result "". For example, a plain "Y" body gives result
                            // "" but still matches through "Y".equals(s).
                            jsonObject = s.trim().startsWith("{") ? new JSONObject(s) : new JSONObject();
                            result = jsonObject.optString("result");
                            if ("Y".equals(result) || "Y".equals(s)) {

                                // Success for a mode-1 device whose login differs from its IMEI:
                                // it removes stored alerts and chats for the current IMEI and
                                // clears cached location and callback data. It then logs out and
                                // goes to LoginActivity instead of the welcome screen.
                                if (loginMode == 1) {
                                    if (!device.imei.equals(device.login)) {
                                        MelviDorApplication.mInstance.isLogon = false;
                                        SQLiteHandler sqld = new SQLiteHandler();
                                        sqld.setSqLite(tag, AddDeviceActivity.this);
                                        try {
                                            // Each delete has its own try so that a failure in the
                                            // alert table does not skip the chat table.
                                            sqld.sqlite.alertHelper.delrecords(MelviDorApplication.currentImei);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            sqld.sqlite.chatHelper.delrecords(MelviDorApplication.currentImei);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        preferenceUtil.remove(Config.ZX_LOCSIZE);
                                        preferenceUtil.remove("locate_info");
                                        preferenceUtil.remove(Config.CALLBACK);
                                        preferenceUtil.putString("preimei", "");
                                        preferenceUtil.putString("lastimei", "");
                                        ((MelviDorApplication) getApplication()).bindPushMessageService = false;
                                        if (MelviDorApplication.currentDeviceList != null) {
                                            MelviDorApplication.currentDeviceList.clear();
                                        }
                                        if (mProgressDilog != null) {
                                            mProgressDilog.dissmissProgressDilog();
                                        }
                                        update("userName",
                                                "passWord");
                                        Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                                        logout();
                                        Config.tokentime = 0;
                                        // All tracked activities are finished before the login
                                        // screen starts, so back navigation cannot return to this
                                        // session.
                                        ActivityCollector.finishAll();
                                        Intent intent = new Intent(AddDeviceActivity.this, LoginActivity.class);
                                        startActivityWithAnim(intent);
                                        finish();
                                        return;
                                    }
                                }
                                // Reached in mode 1 only for an IMEI-login device: the typed login
                                // and device password are stored as an account login (mode 0), and
                                // the current device is cleared.
                                if (loginMode == 1) {
                                    preferenceUtil.putString("userName", Elogin);
                                    preferenceUtil.putString("passWord", uPassword);
                                    preferenceUtil.putInt(Config.ZX_LOGIN_MODE, 0);

                                    MelviDorApplication.currentImei = null;
                                    MelviDorApplication.currentDevice = null;
                                    MelviDorApplication.mInstance.isLogon = false;
                                    preferenceUtil.remove(Config.ISLOGIN);
                                }

                                // update reads the login mode from preferences now, before logout
                                // removes it, so the order of these calls matters.
                                update(userName,
                                        passWord);
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                                logout();
                                ActivityCollector.finishAll();
                                Intent intent = new Intent(AddDeviceActivity.this, WelcomeActivity.class);
                                startActivityWithAnim(intent);
                                finish();
                                return;
                            } else if (("PWErr".equals(result)) || ("PWErr".equals(s))) {
                                //密码错误
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.imeipw_err), Toast.LENGTH_SHORT).show();
                            } else if (("IMEIErr".equals(result)) || ("IMEIErr".equals(s))) {
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.ac_error), Toast.LENGTH_SHORT).show();
                            } else if (("USERErr".equals(result)) || ("USERErr".equals(s)) || (s.indexOf("USERErr") > -1)) {
                                //用户名重复
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.duplicate_name), Toast.LENGTH_SHORT).show();
                            } else if (("DEVICEErr".equals(result)) || ("DEVICEErr".equals(s)) || (s.indexOf("DEVICEErr") > -1)) {

                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.ac_error), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Every path that does not return on success falls through to here,
                        // including parse exceptions, so the dialog is always dismissed.
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }
                });
        // Runs right after the request is queued, so the form is refreshed from preferences before
        // the reply is handled.
        initData();
    }

    /**
     * Mode-1 variant: turns the device login into an account by sending the typed login, the
     * current IMEI, the added device's IMEI and password, and the new account password (acpwd).
     */
    private void submitnData(String Elogin, String uImei, final String uPassword, final String uacPassword) {
        String pwdParam = encodeParam(uPassword);
        String acPwdParam = encodeParam(uacPassword);
        String SERVER_URL = Config.SERVER_URL + "api_cdacpw_imei.php?login=" + encodeParam(Elogin) + "&imei=" + encodeParam(MelviDorApplication.currentImei) + "&newimei=" + encodeParam(uImei) + "&newpwd=" + pwdParam + "&acpwd=" + acPwdParam + "&tm=" + MapUtil.getzone(this);

        // the passwords are masked in the log
        IOUtils.log(getApplicationContext(), SERVER_URL.replace("&newpwd=" + pwdParam, "&newpwd=***")
                .replace("&acpwd=" + acPwdParam, "&acpwd=***"));
        final long startTime = System.currentTimeMillis();

        OkHttpUtils
                .get()
                .url(SERVER_URL)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000)
                .readTimeOut(12000)
                .writeTimeOut(12000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call arg0, Exception e, int id) {
                        IOUtils.ChangeIP(82);
                        IOUtils.log(getApplicationContext(), "onError");
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int id) {
                        JSONObject jsonObject;
                        String result = "";
                        IOUtils.log(getApplicationContext(), s);

                        try {
                            long currentTime = System.currentTimeMillis();
                            // Elapsed time in whole seconds, truncated: 5900 ms gives 5 and does
                            // not trigger the switch, while 6000 ms gives 6 and does.
                            long ul = (currentTime - startTime) / 1000;
                            if (ul > 5) {
                                IOUtils.ChangeIP(2);
                            }

                            jsonObject = s.trim().startsWith("{") ? new JSONObject(s) : new JSONObject();
                            result = jsonObject.optString("result");
                            if ("Y".equals(result) || "Y".equals(s)) {
                                // On success the new account login and account password become the
                                // stored credentials with mode 0. The device list is then reloaded
                                // with those same values, not the instance fields.
                                preferenceUtil.putString("userName", Elogin);
                                preferenceUtil.putString("passWord", uacPassword);
                                preferenceUtil.putInt(Config.ZX_LOGIN_MODE, 0);
                                MelviDorApplication.currentImei = null;
                                MelviDorApplication.currentDevice = null;
                                MelviDorApplication.mInstance.isLogon = false;
                                preferenceUtil.remove(Config.ISLOGIN);
                                update(Elogin,
                                        uacPassword);
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                                // logout keeps the "userName" and "passWord" preferences just
                                // written, and removes the login mode and login flags.
                                logout();
                                ActivityCollector.finishAll();
                                Intent intent = new Intent(AddDeviceActivity.this, WelcomeActivity.class);
                                startActivityWithAnim(intent);
                                finish();
                                return;
                            } else if (("PWErr".equals(result)) || ("PWErr".equals(s))) {
                                //密码错误
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.imeipw_err), Toast.LENGTH_SHORT).show();
                            } else if (("IMEIErr".equals(result)) || ("IMEIErr".equals(s))) {
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.ac_error), Toast.LENGTH_SHORT).show();
                            } else if (("USERErr".equals(result)) || ("USERErr".equals(s)) || (s.indexOf("USERErr") > -1)) {
                                //用户名重复
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.duplicate_name), Toast.LENGTH_SHORT).show();
                            } else if (("DEVICEErr".equals(result)) || ("DEVICEErr".equals(s)) || (s.indexOf("DEVICEErr") > -1)) {

                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.ac_error), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }
                });
        initData();
    }

    /**
     * Ends the session state: it clears the logon flags, removes account, login-mode and cache
     * preferences, and resets static values in Config. The inner try lets the push-service flag
     * and device-list clear still run if a preference step throws.
     */
    private void logout() {
        try {
            MelviDorApplication.mInstance.isLogon = false;
            MelviDorApplication.mInstance.autoLogon = false;

            try {

                preferenceUtil.remove(Config.VIP);
                preferenceUtil.remove(Config.agentdata);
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
                Config.agent = false;
                preferenceUtil.putString(BaseContentActivity.ZX_LASTSENDTOKEN, "");
                preferenceUtil.remove(BaseContentActivity.ZX_LASTSENDTOKEN);
                Config.tokentime = 0;
                preferenceUtil.putBoolean(Config.ISREGU, false);
                preferenceUtil.putString(Config.alevel, "");
                Config.alevel = "";
                preferenceUtil.remove(Config.ILIST);

            } catch (Exception e) {
                e.printStackTrace();
            }
            ((MelviDorApplication) getApplication()).bindPushMessageService = false;
            if (MelviDorApplication.currentDeviceList != null) {
                MelviDorApplication.currentDeviceList.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the device list for the given credentials and writes it into application statics and
     * preferences.
     */
    private void update(final String name, final String pwd) {
        long currentTime = System.currentTimeMillis();
        // Throttle shared through Config.logTime: seconds are truncated, so a call 1999 ms after
        // the last one gives 1 and returns early, while one at 2000 ms proceeds.
        long ul = (currentTime - Config.logTime) / 1000;
        if (ul < 2) {
            return;
        }
        Config.logTime = System.currentTimeMillis();

        String SERVER_URL;

        // Read from preferences rather than loginMode, so a mode just stored by a caller is
        // honoured: 1 uses the Ilist builder, and anything else the Mlist builder.
        int mode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);

        if (mode == 0) {
            SERVER_URL = MapUtil.buildMlistUrl(name, pwd, this);
        } else if (mode == 1) {
            SERVER_URL = MapUtil.buildIlistUrl(name, pwd, this);
        } else {
            SERVER_URL = MapUtil.buildMlistUrl(name, pwd, this);
        }
        IOUtils.log(getApplicationContext(), SERVER_URL);
        OkHttpUtils
                .get()
                .url(SERVER_URL)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000)
                .readTimeOut(12000)
                .writeTimeOut(12000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call arg0, Exception e, int id) {
                        if (!ActivityUtils.isActivityAlive(mContext)) {
                            return;
                        }

                        IOUtils.ChangeIP(83);

                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int id) {
                        IOUtils.log(getApplicationContext(), s);
                        if (!ActivityUtils.isActivityAlive(mContext)) {
                            return;
                        }
                        // A body of exactly 18 characters, or one containing "Error", is treated
                        // as rejected credentials. The stored password and login flags are dropped
                        // and the app restarts at LoginActivity.
                        if ((s.length() == 18) || s.contains("Error")) {
                            preferenceUtil.remove("passWord");
                            preferenceUtil.remove(Config.ISLOGIN);
                            preferenceUtil.remove(Config.ISREGU);
                            ActivityCollector.finishAll();
                            Intent intent = new Intent(AddDeviceActivity.this, LoginActivity.class);
                            startActivityWithAnim(intent);
                            finish();
                            return;
                        }

                        // Reset so that the first device in the list becomes the current one.
                        MelviDorApplication.currentName = null;
                        MelviDorApplication.currentImei = null;

                        int locSize = 0;
                        try {
                            // A body containing lowercase "error" is ignored, while a body without
                            // "device" leaves preferences untouched.
                            if (s == null || s.indexOf("error") > -1) {
                                if (mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }
                                return;
                            } else {
                                if (s.indexOf("device") > -1) {
                                    JSONArray jsonArray = new JSONArray(s);
                                    final int length = jsonArray.length();
                                    String locInfo = "";

                                    for (int i = 0; i < length; i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        JSONObject jsonTmp = jsonObject;
                                        // Called for its exception: an element without "device"
                                        // throws, which ends the loop before the count and list
                                        // are stored.
                                        jsonTmp.getString("device");
                                        String name = jsonTmp.getString("name");
                                        String IMEI = jsonTmp.getString("imei");
                                        int icon = jsonTmp.getInt("marker");

                                        String ou = jsonTmp.toString();
                                        locInfo += ou + ",";
                                        locSize++;

                                        // With currentName reset above, the first element sets the
                                        // current device; a later element replaces it only if the
                                        // current name is still empty.
                                        if (MelviDorApplication.currentName == null
                                                || MelviDorApplication.currentName.equals("") || MelviDorApplication.currentName.equals(null)) {
                                            MelviDorApplication.currentName = name;
                                            MelviDorApplication.currentImei = IMEI;
                                            MelviDorApplication.currentIcon = icon;
                                            preferenceUtil.putString("preimei", IMEI);
                                            MelviDorApplication.initData(IMEI);
                                            MelviDorApplication.currentDevice = new DeviceInfo(jsonObject);
                                        }

                                    }
                                    preferenceUtil.putInt(Config.ZX_LOCSIZE, locSize);

                                    if (!TextUtils.isEmpty(locInfo)) {
                                        // Removes the trailing comma and wraps the result, so two
                                        // objects a and b become "[a,b]", and an empty loop gives
                                        // "[]".
                                        locInfo = "[" + locInfo.substring(0, locInfo.length() - 1) + "]";
                                    } else {
                                        locInfo = "[]";
                                    }

                                    preferenceUtil.putString("locate_info", locInfo);

                                    // Called after the loop with an empty IMEI, following the
                                    // per-device initData call made for the selected device; the
                                    // selected list position is then reset to 0.
                                    MelviDorApplication.initData("");
                                    preferenceUtil.putInt("lvselposi", 0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from ActivityCollector so that finishAll no longer reaches it.
        ActivityCollector.removeActivity(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // initData must run before initUI because initUI reads the loginMode that it loads.
        initData();
        initUI();

        // Same parsing as in initUI, but without the demo check; outside demo mode QR is already
        // "" by this point.
        if (QR.length() == 15) {
            tViewIMEI.setText(QR);
            tViewPwd.setText("123456");

        } else if (QR.length() == 21) {
            tViewIMEI.setText(QR.substring(0, 15));
            tViewPwd.setText(QR.substring(15));
        }
        QR = "";
    }


    private void backPage() {
        finish();
    }

    /**
     * String.valueOf makes a null argument into the text "null" before encoding. UTF-8 is always
     * supported in Java, so the fallback that returns the raw text is not expected to run.
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Looks up every form view; the casts are needed because the fields are typed as EditText,
     * TextView and LinearLayout.
     */
    protected void initViews() {
        tViewLoginId = (EditText) findViewById(R.id.tViewLoginId);
        tViewLoginPWId = (EditText) findViewById(R.id.tViewLoginPWId);
        tViewLoginCPWId = (EditText) findViewById(R.id.tViewLoginCPWId);
        tViewIMEI = (EditText) findViewById(R.id.tViewIMEI);
        tViewPwd = (EditText) findViewById(R.id.tViewPwd);

        tvDEL = (TextView) findViewById(R.id.tvDEL);
        tViewLogin = (LinearLayout) findViewById(R.id.tViewLogin);
        tViewLoginPW = (LinearLayout) findViewById(R.id.tViewLoginPW);
        tViewLoginCPW = (LinearLayout) findViewById(R.id.tViewLoginCPW);
        adddevicehint = (TextView) findViewById(R.id.adddevicehint);
    }

    /**
     * The confirm and scan buttons go through onClick so their handling stays in one switch. The
     * delete link opens DelDeviceActivity directly.
     */
    private void initListener() {
        findViewById(R.id.tvDEL).setOnClickListener(v -> {
            startActivityWithAnim(new Intent(AddDeviceActivity.this, DelDeviceActivity.class));
        });
        findViewById(R.id.btnConfirm).setOnClickListener(v -> {
            onClick(v);
        });
        findViewById(R.id.qrCode).setOnClickListener(v -> {
            onClick(v);
        });


    }

}
