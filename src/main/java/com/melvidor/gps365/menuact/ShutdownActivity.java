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
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.LogUtils;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Screen that asks the server to shut down the device whose IMEI is currently selected in the
 * application.
 */
public class ShutdownActivity extends BaseActivity implements View.OnClickListener {


    private ImageView ivBack;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shutdown);
        ButterKnife.bind(this);
        ivBack = (ImageView) findViewById(R.id.iv_Back);
        tvTitle = (TextView) findViewById(R.id.tv_Title);
        initData();
        initEvent();
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
    }

    public void initData() {
        tvTitle.setText(UIUtils.getString(R.string.remote_shutdown));
    }

    /**
     * The back arrow is wired in initEvent and the confirm button through the generated binder, so
     * both clicks arrive here.
     */
    @Override
    @OnClick(R.id.btnConfirm)
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_Back:
                finish();
                break;
            case R.id.btnConfirm:
                // isConnected returns "Wifi", "GSM" or "NULL", and only "NULL" blocks the request.
                String nt = isConnected();
                if (!nt.equals("NULL")) {
                    closeDevice();
                } else {
                    Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    private void closeDevice() {
        // The IMEI is appended as is, without URL encoding, to a plain GET.
        String url = Config.SERVER_URL + "app_shutdown.php?imei=" + MelviDorApplication.currentImei;
        LogUtils.i(tag + MelviDorApplication.currentImei);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(ShutdownActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String s, int id) {
                        LogUtils.i(tag + "response" + s);
                        // A reply that is not JSON, or has no "result" key, ends in the catch and
                        // shows the failure toast.
                        try {
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");
                            // Only the exact string "Y" counts as success. Any other value shows
                            // the failure toast.
                            if ("Y".equals(result)) {
                                Toast.makeText(ShutdownActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(ShutdownActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ShutdownActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Returns a label rather than a boolean. Any exception raised while checking is reported as
     * "NULL", the same as having no connection.
     */
    private String isConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni.isConnected()) {
                    if (null != ni && ni.getType() == ConnectivityManager.TYPE_WIFI) {
                        return "Wifi";
                    } else {
                        return "GSM";
                    }
                }
            }
            return "NULL";
        } catch (Exception e) {
            return "NULL";
        }
    }
}
