/*
 * Sends a remote reboot command for the current device. Pressing confirm first checks connectivity
 * through isConnected, and reOpenDevice then issues an asynchronous GET to app_restart.php with
 * MelviDorApplication.currentImei. The callback turns the JSON "result" into a success or failure
 * toast. The back icon, wired by hand in initEvent, closes the screen through the same onClick.
 */
package com.melvidor.gps365.menuact;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.LogUtils;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class RestartActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restart);
        // Found by hand because they are not ButterKnife fields; initEvent and initData use them,
        // so these lookups come first.
        ivBack = (ImageView) findViewById(R.id.iv_Back);
        tvTitle = (TextView) findViewById(R.id.tv_Title);
        ButterKnife.bind(this);
        initData();
        initEvent();
    }
    private void initEvent(){
        // The back icon is outside the @OnClick list, so it is registered here and reaches the
        // iv_Back case of onClick.
        ivBack.setOnClickListener(this);
    }
    private void initData() {
        tvTitle.setText(UIUtils.getString(R.string.remote_reboot));
    }

    @OnClick(R.id.btnConfirm)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm:
                // "Wifi" and "GSM" both count as connected; with no network the reboot is not sent
                // and a toast is shown instead.
                if (!isConnected().equals("NULL")) {
                    reOpenDevice();
                } else {
                    Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_Back:
                finish();
                break;
        }
    }

    private void reOpenDevice() {
        // The IMEI goes into the query as it is, e.g. "...app_restart.php?imei=<imei>", with no
        // length check before sending.
        String state = "http://www.tracker.example/app_restart.php?imei=" + MelviDorApplication.currentImei;
        OkHttpUtils
                .get()
                .url(state)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(RestartActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i(tag + "response" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing "result" throws into the catch, so both a malformed reply
                            // and any value other than "Y" show setting_failed.
                            String result = jsonObject.getString("result");
                            if ("Y".equals(result)) {
                                Toast.makeText(RestartActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(RestartActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(RestartActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Same mapping as the other screens: "Wifi" for Wi-Fi, "GSM" for any other connected type, and
     * "NULL" otherwise.
     */
    private String isConnected() {
        try {
            ConnectivityManager con=(ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean wifi;
            if(con != null){
                NetworkInfo networkInfo = con.getActiveNetworkInfo();
                // A null active network makes this throw; the catch swallows it and the method
                // falls through to "NULL".
                boolean isConnected = networkInfo.isConnected();
                if(isConnected){
                    wifi = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
                    if (wifi) {
                        return "Wifi";
                    }
                    return "GSM";
                }
            }
        } catch (Exception e) {
        }
        return "NULL";
    }
}
