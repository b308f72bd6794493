/*
 * Password reset screen built around three text fields. Tapping save checks connectivity and the
 * demo flag before submitPhone validates the input. It then builds a GET request to api_rstpw.php,
 * sending the account as imei when it is 15 characters long and as login otherwise, and reports
 * the JSON result with a toast, closing the screen on success. Because it extends the raw
 * BaseActivity, no binding is inflated and the layout is set here.
 */
package com.melvidor.gps365.startact;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.util.ActivityCollector;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class ForgotActivity extends BaseActivity implements
        View.OnClickListener {


    EditText etDevice, etMom, etAc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forgot);

        initViews();
        initListener();
    }

    private void initListener() {
        findViewById(R.id.btnSave).setOnClickListener(v -> {
            onClick(v);
        });

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSave) {

            // When there is no connection, or in demo mode, only the no-link toast is shown and no
            // request is sent.
            if (isNetworkConnected(this)) {// 网络链接的判断
                if (!MelviDorApplication.demo) {
                    submitPhone();
                } else {

                    Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT)
                        .show();
            }

        }
    }

    /**
     * 提交编辑内容
     */
    private void submitPhone() {

        String device = etDevice.getText().toString().trim();
        String mom = etMom.getText().toString().trim();
        String account = etAc.getText().toString().trim();

        // Every field is required after trimming, and device and mom need at least three
        // characters each. For example, device "ab" is rejected with the same setting_failed
        // toast.
        if (device.equals("") || mom.equals("") || account.equals("")) {
            Toast.makeText(
                    this, UIUtils.getString(R.string.setting_failed),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (device.length() < 3 || mom.length() < 3) {
            Toast.makeText(
                    this, UIUtils.getString(R.string.setting_failed),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (!account.equals("")) {
            String url;
            // Example: a 15-character account sends imei=<account>, while a 6-character one sends
            // login=<account>. Each field value is URL-encoded, t is always 2, and tm is whatever
            // MapUtil.getzone returns.
            if (account.length() == 15) {
                url = Config.SERVER_URL + "api_rstpw.php?imei=" + Uri.encode(account) + "&d="
                        + Uri.encode(device) + "&m=" + Uri.encode(mom) + "&t=" + 2 + "&tm="
                        + MapUtil.getzone(ForgotActivity.this);
            } else {
                url = Config.SERVER_URL + "api_rstpw.php?login=" + Uri.encode(account) + "&d="
                        + Uri.encode(device) + "&m=" + Uri.encode(mom) + "&t=" + 2 + "&tm="
                        + MapUtil.getzone(ForgotActivity.this);
            }
            IOUtils.log(getApplicationContext(), url);
            // 12s链接超时，
            OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT)
                    .build().connTimeOut(12000).readTimeOut(12000)
                    .writeTimeOut(12000).execute(new StringCallback() {

                // Transport failures and the 12-second timeouts end up here instead of in
                // onResponse. The dialog is null-checked because it is only created through
                // getProgressDialog.
                @Override
                public void onError(Call call, Exception e, int id) {
                    IOUtils.ChangeIP(22);
                    if (mProgressDilog != null) {
                        mProgressDilog.dissmissProgressDilog();
                    }
                    Toast.makeText(ForgotActivity.this,
                            UIUtils.getString(R.string.net_error),
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String result, int id) {

                    IOUtils.log(getApplicationContext(), result);
                    try {

                        JSONObject jsonObject = new JSONObject(result);
                        // Only result "Y" counts as success and closes the screen. A body that is
                        // not JSON, or has no result key, shows the failure toast.
                        if ("Y".equals(jsonObject.getString("result"))) {
                            Toast.makeText(ForgotActivity.this, UIUtils.getString(R.string.set_success),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(ForgotActivity.this,
                                    UIUtils.getString(R.string.setting_failed),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(ForgotActivity.this,
                                UIUtils.getString(R.string.setting_failed),
                                Toast.LENGTH_SHORT).show();
                    }

                    // Runs after success, a server failure or a parse error alike; on success the
                    // activity is already finishing.
                    if (mProgressDilog != null) {
                        mProgressDilog.dissmissProgressDilog();
                    }
                }
            });

        } else {
            Toast.makeText(this, UIUtils.getString(R.string.input_error),
                    Toast.LENGTH_SHORT).show();
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
            return;
        }

    }

    /**
     * 判断网络是否存在
     */
    private boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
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
        ActivityCollector.removeActivity(this);
    }

    /**
     * Called from onCreate after setContentView, because these lookups need the forgot layout in
     * place.
     */
    protected void initViews() {
        etDevice = (EditText) findViewById(R.id.etDevice);
        etMom = (EditText) findViewById(R.id.etMom);
        etAc = (EditText) findViewById(R.id.etAc);

    }

}
