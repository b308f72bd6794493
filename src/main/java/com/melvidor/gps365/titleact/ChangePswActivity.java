/*
 * Activity screen where a signed-in user changes their password. Ordinary users also see an email
 * field and a phone field; these are filled first from Config and then from the server by
 * read_data. Agent users (Config.agent) get those fields disabled and their rows hidden. Pressing
 * btnSubmit runs onClick's checks, which end by comparing the typed old password with the
 * "passWord" preference before submitData sends the change. On a "Y" result, submitData stores the
 * new password, updates Config, opens LoginActivity and finishes. The code shares state through
 * Config's static fields, the inherited preferenceUtil and the mProgressDilog spinner.
 */
package com.melvidor.gps365.titleact;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.util.ActivityCollector;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.NetUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改密码activity
 */
public class ChangePswActivity extends BaseActivity implements View.OnClickListener {
    EditText etOldPsw;
    EditText etNewPsw;
    EditText etConfirmPsw;
    /**
     * Holds an email address: it is filled from Config.email or the server's devicetel, and
     * onClick requires both an "@" and a "." in it.
     */
    EditText etDevice;
    /**
     * Holds the phone value filled from Config.mobile or the server's montel; onClick requires at
     * least three characters and sends it as the mon parameter.
     */
    EditText etMom;
    TextView tvDevices, tvpw;
    LinearLayout lpw1, lpw2;
    Boolean recover = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android accepts window features only before content is set, so this call must stay ahead
        // of setContentView or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.change_psw);
        // initViews must run after setContentView, since findViewById only searches the inflated
        // layout, and before the branches below, which use etDevice, etMom and the hidden rows.
        initViews();
        initListener();
        //菊花
        mProgressDilog = new MProgressDilog(this);
        if (mProgressDilog != null) {
            // Dismissing right after creation means no spinner is showing until read_data or a
            // later step shows it.
            mProgressDilog.dissmissProgressDilog();

            etOldPsw = findViewById(R.id.et_old_psw);
            etNewPsw = findViewById(R.id.et_new_psw);
            etConfirmPsw = findViewById(R.id.et_confirm_psw);
            etDevice = findViewById(R.id.etDevice);
            etMom = findViewById(R.id.etMom);
            tvpw = findViewById(R.id.tvpw);
            lpw1 = findViewById(R.id.lpw1);
            lpw2 = findViewById(R.id.lpw2);
        }

        // tvDevices is bound here, not in initViews, and both branches below set its title.
        tvDevices = findViewById(R.id.tvDevices);

        if (!Config.agent) {
            String userName = preferenceUtil.getString("userName");
            tvDevices.setText(userName + " " + UIUtils.getString(R.string.chg_pwd));
            // Only the literal text "null" is filtered out, so a mobile value stored as that word
            // leaves the field empty instead of showing it.
            if (!Config.mobile.toString().equals(null))
                if (!Config.mobile.toString().equals("null")) {
                    etMom.setText(Config.mobile);
                }
            if (!Config.email.toString().equals(null))
                if (!Config.email.toString().equals("null")) {
                    etDevice.setText(Config.email);
                }
            //读取数据
            if (isNetworkConnected(this)) {
                read_data();
            }
        } else {
            // Agents are titled by Config.PW, the same login that submitData sends to the agent
            // endpoint.
            tvDevices.setText(Config.PW + " " + UIUtils.getString(R.string.chg_pwd));
            //隐藏修改
            etDevice.setEnabled(false);
            etMom.setEnabled(false);
            tvpw.setVisibility(View.GONE);
            lpw1.setVisibility(View.GONE);
            lpw2.setVisibility(View.GONE);
        }

    }

    /**
     * 读定密保
     */
    private void read_data() {

        //菊花
        mProgressDilog.showProgressDilog(null);

        // Login mode 0 queries by login name and mode 1 by IMEI. For any other mode url stays
        // null.
        String userName = preferenceUtil.getString("userName");
        int loginMode = preferenceUtil.getInt((Config.ZX_LOGIN_MODE));
        String url = null;
        if (loginMode == 0) {
            url = Config.SERVER_URL + "api_getcpw.php?login=" + userName + "&tm=" + MapUtil.getzone(this);
        } else if (loginMode == 1) {//IMEI号
            url = Config.SERVER_URL + "api_getcpw.php?imei=" + userName + "&tm=" + MapUtil.getzone(this);
        }
        // The start time is kept in the shared Config.logTime so onResponse can measure how long
        // the request took.
        Config.logTime = System.currentTimeMillis();//执行秒数
        IOUtils.log(getApplicationContext(), url);
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(8000)
                .readTimeOut(8000)
                .writeTimeOut(8000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (mProgressDilog != null) {//菊花
                            mProgressDilog.dissmissProgressDilog();
                        }
                        IOUtils.ChangeIP(22);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(getApplicationContext(), response);//记录日志

                        // Elapsed time is truncated to whole seconds: a 4500 ms reply gives 4 and
                        // triggers ChangeIP, while 3999 ms gives 3 and does not.
                        long msec = (System.currentTimeMillis() - Config.logTime) / 1000;//执行秒数
                        if (msec > 3) {
                            IOUtils.ChangeIP(22);
                        }

                        try {

                            // The reply is expected to be a JSON array whose first object carries
                            // devicetel and montel. Any parse failure falls into the empty catch,
                            // leaving the fields as they were.
                            JSONArray jray = new JSONArray(response);

                            JSONObject jobj = jray.getJSONObject(0);

                            String devtel = jobj.getString("devicetel");
                            String montel = jobj.getString("montel");

                            if (devtel.indexOf("@") > -1) {
                                if (devtel.length() > 4)
                                    etDevice.setText(devtel.trim());
                                else
                                    etDevice.setText("");
                            }

                            // montel must be at least three characters both raw and trimmed and
                            // must not be "null". For example, " 12 " has raw length 4 but trims
                            // to "12", so the field is cleared.
                            if (montel.length() >= 3) {
                                if (montel.trim().length() >= 3 && !montel.equals("null") && !montel.equals(null)) {
                                    etMom.setText(montel.trim());
                                } else {
                                    etMom.setText("");
                                }
                            } else {
                                etMom.setText("");
                            }

                        } catch (Exception e) {

                        }
                        // This sits after the try/catch, so the spinner is dismissed on parse
                        // failures as well as on success.
                        if (mProgressDilog != null) {//菊花
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }
                });

    }

    /**
     * 设置界面事件监听
     */
    private void initListener() {
        // The lambda forwards to onClick, so all submit handling lives in that one method.
        findViewById(R.id.btnSubmit).setOnClickListener(v -> onClick(v));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                //模拟数据
                if (MelviDorApplication.demo) {
                    // In demo mode nothing is validated or sent.
                    Toast.makeText(this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
                    return;
                }

                /**
                 * 代理用户修改密码
                 */
                if (Config.agent) {
                    // The agent path checks only the password fields. An empty old password passes
                    // only if the stored password is also empty.
                    String oldPsw1 = etOldPsw.getText().toString().trim();
                    String newPsw1 = etNewPsw.getText().toString().trim();
                    String confirmPsw1 = etConfirmPsw.getText().toString().trim();
                    if (TextUtils.isEmpty(newPsw1) || TextUtils.isEmpty(confirmPsw1)) {
                        Toast.makeText(this, UIUtils.getString(R.string.empty_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!newPsw1.equals(confirmPsw1)) {
                        Toast.makeText(this, UIUtils.getString(R.string.compare_input_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The old password is checked locally against the copy saved in preferences,
                    // which submitData updates after a successful change.
                    String psw = preferenceUtil.getString("passWord");
                    if (!psw.equals(oldPsw1)) {
                        Toast.makeText(this, UIUtils.getString(R.string.password_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isNetworkConnected(this)) {
                        submitData(oldPsw1, newPsw1, 2);
                    } else {
                        Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                    }

                    return;
                } else {

                    String device = etDevice.getText().toString().trim();
                    String mom = etMom.getText().toString().trim();

                    // Empty email or phone is reported with the find_pw message before any format
                    // check runs.
                    if (device.equals("") || mom.equals("")) {
                        Toast.makeText(this, UIUtils.getString(R.string.find_pw), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String oldPsw = etOldPsw.getText().toString().trim();
                    String newPsw = etNewPsw.getText().toString().trim();
                    String confirmPsw = etConfirmPsw.getText().toString().trim();

                    if ((device.indexOf("@") < 0) || (device.length() < 6) || (mom.length() < 3) || (newPsw.length() < 5)) {
                        Toast.makeText(this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                        if (mProgressDilog != null) {//菊花
                            mProgressDilog.dissmissProgressDilog();
                        }
                        return;
                    } else if (newPsw.equals("123456") || newPsw.equals("111111")) {
                        Toast.makeText(this, UIUtils.getString(R.string.chg_pwd_hint), Toast.LENGTH_SHORT).show();
                        if (mProgressDilog != null) {//菊花
                            mProgressDilog.dissmissProgressDilog();
                        }
                        return;
                    } else {

                        Pattern p = Pattern.compile(
                                "[`~*#&!$%^&()=|{}':;'\\[\\]<>/?~！#￥%……&*（）——|{}【】‘；：”“’。，、？ ]");//需要过滤的字符

                        Matcher m = p.matcher(newPsw);
                        Matcher m1 = p.matcher(device);

                        // A forbidden character in the phone, the new password or the email
                        // rejects the whole form. The phone is checked with its own matcher.
                        if (p.matcher(mom).find() || m.find() || m1.find()) {
                            Toast.makeText(this, UIUtils.getString(R.string.spec_error), Toast.LENGTH_SHORT).show();
                            if (mProgressDilog != null) {//菊花
                                mProgressDilog.dissmissProgressDilog();
                                return;
                            }
                            return;
                        }

                        if (!(device.indexOf("@") < 0)) {

                            // After the "@" test, the email must also contain a "." somewhere.
                            if (!(device.indexOf(".") < 0)) {

                                // All three password fields must be non-empty before the
                                // confirm-match and stored-password checks.
                                if (TextUtils.isEmpty(oldPsw) || TextUtils.isEmpty(newPsw) || TextUtils.isEmpty(confirmPsw)) {
                                    Toast.makeText(this, UIUtils.getString(R.string.empty_error), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (!newPsw.equals(confirmPsw)) {
                                    Toast.makeText(this, UIUtils.getString(R.string.compare_input_error), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                String psw = preferenceUtil.getString("passWord");
                                if (!psw.equals(oldPsw)) {
                                    Toast.makeText(this, UIUtils.getString(R.string.password_error), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (isNetworkConnected(this)) {
                                    //提交修改
                                    submitData(oldPsw, newPsw, 1);//修改密码
                                } else {
                                    Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                                if (mProgressDilog != null) {//菊花
                                    mProgressDilog.dissmissProgressDilog();
                                }
                                return;
                            }

                        } else {
                            Toast.makeText(this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                            if (mProgressDilog != null) {//菊花
                                mProgressDilog.dissmissProgressDilog();
                            }
                            return;
                        }
                    }
                }

                break;
        }
    }

    /**
     * 提交修改密码数据,并解析返回结果
     */
    private void submitData(final String oldPsw, final String next, final int tag) {
        final String userName = preferenceUtil.getString("userName");
        int loginMode = preferenceUtil.getInt((Config.ZX_LOGIN_MODE));
        String url = null;

        // devt and momt are read again here from the fields, and on success they become the new
        // Config.email and Config.mobile.
        String devt = etDevice.getText().toString().trim();
        final String momt = etMom.getText().toString().trim();

        if (!Config.agent) {
            // Mode 0 sends login= and mode 1 sends imei=. pw, npw and dno are URL-encoded, while
            // mon is appended as typed; onClick's filter has already kept &, =, ?, # and spaces
            // out of it.
            if (loginMode == 0) {
                //标准
                url = Config.SERVER_URL +
                        "api_cpw.php?login=" + userName + "&pw=" + NetUtil.toURLEncoded(oldPsw) + "&npw=" + NetUtil.toURLEncoded(next) + "&dno=" + NetUtil.toURLEncoded(devt) + "&mon=" + momt +
                        "&tm=" + MapUtil.getzone(this);

            } else if (loginMode == 1) {//IMEI号
                url = Config.SERVER_URL + "api_cpw.php?imei=" + userName + "&pw=" + NetUtil.toURLEncoded(oldPsw) + "&npw=" + NetUtil.toURLEncoded(next) + "&dno=" + NetUtil.toURLEncoded(devt) + "&mon=" + momt +
                        "&tm=" + MapUtil.getzone(this);
            }
        } else {
            //代理
            String alevel = Config.alevel;
            // An agent with an empty Config.PW gets no URL, so url stays null.
            if (!Config.PW.equals(""))
                url = Config.SERVER_URL + "api_agpw.php?login=" + Config.PW + "&typ=" + alevel + "&pw=" + NetUtil.toURLEncoded(oldPsw) + "&npw=" + NetUtil.toURLEncoded(next) +
                        "&tm=" + MapUtil.getzone(this);
        }

        // 日志中隐藏密码参数
        IOUtils.log(getApplicationContext(), url == null ? null : url.replaceAll("([?&]n?pw=)[^&]*", "$1***"));

        OkHttpUtils
                .get()
                .url(url)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000)
                .readTimeOut(12000)
                .writeTimeOut(12000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Every request error calls ChangeIP(22), with no timing check unlike
                        // read_data.
                        IOUtils.ChangeIP(22);
                        if (mProgressDilog != null) {//菊花
                            mProgressDilog.dissmissProgressDilog();
                        }
                        Toast.makeText(ChangePswActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        //修改返回
                        IOUtils.log(getApplicationContext(), response);//记录日志
                        try {
                            // The reply must be a JSON object with a "result" string. Only "Y"
                            // counts as success, and any other value shows setting_failed.
                            String result = new JSONObject(response).getString("result");//JSON数据
                            if ("Y".equals(result)) {
                                Toast.makeText(ChangePswActivity.this, UIUtils.getString(R.string.modify_login_agin), Toast.LENGTH_SHORT).show();
                                // Saving the new password means the next old-password check in
                                // onClick compares against it.
                                preferenceUtil.putString("passWord", next);
                                //设置成功后，跳转到登录界面
                                Intent intent = new Intent(ChangePswActivity.this, LoginActivity.class);
                                startActivityWithAnim(intent);
                                // Config.PW is cleared, and the phone and email just submitted
                                // become the values this screen pre-fills next time.
                                Config.PW = "";
                                Config.mobile = momt;
                                Config.email = devt;
                                // finish runs after LoginActivity is started, so returning from
                                // login does not come back to this screen.
                                finish();
                            } else {
                                Toast.makeText(ChangePswActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A reply that is not parseable JSON, or lacks "result", shows
                            // login_error instead.
                            Toast.makeText(ChangePswActivity.this, UIUtils.getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                        }//end 解析返回
                        if (mProgressDilog != null) {//菊花
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }
                });//end okhttp

    }

    /**
     * 判断网络是否连接
     */
    private boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
                // Returns true only when there is an active network and it reports itself
                // available. A null context, no active network or any exception gives false.
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager
                        .getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isAvailable();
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
        // Unregisters this screen from ActivityCollector when it is destroyed.
        ActivityCollector.removeActivity(this);
    }

    /**
     * Binds the input fields and the password rows, but not tvDevices. It must run after
     * setContentView.
     */
    protected void initViews() {
        etOldPsw = findViewById(R.id.et_old_psw);
        etNewPsw = findViewById(R.id.et_new_psw);
        etConfirmPsw = findViewById(R.id.et_confirm_psw);
        etDevice = findViewById(R.id.etDevice);
        etMom = findViewById(R.id.etMom);
        tvpw = findViewById(R.id.tvpw);
        lpw1 = findViewById(R.id.lpw1);
        lpw2 = findViewById(R.id.lpw2);
    }
}
