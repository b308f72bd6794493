/*
 * Sends a cut-off or restore command for the current device to the tracker server and reports the
 * outcome in a toast. onCreate inflates the layout, looks up the title and back icon by hand, and
 * lets ButterKnife attach the two command buttons. All clicks, including the back icon registered
 * in initEvent, end in onClick. onClick maps the button to a status of 1 or 0 for changeStatus.
 * changeStatus issues an asynchronous GET, and its callback treats only a JSON "result" of "Y" as
 * success.
 */
package com.melvidor.gps365.menuact;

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

public class OffOilActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Prefix for log lines, e.g. "OffOilActivity:--------" followed by the message.
     */
    private String tag = this.getClass().getSimpleName() + ":--------";
    private ImageView ivBack;
    private TextView tvTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oil);
        // These two views are not bound by ButterKnife, so they are looked up here; initData and
        // initEvent dereference them, so the lookups must come before those calls.
        ivBack = (ImageView) findViewById(R.id.iv_Back);
        tvTitle = (TextView) findViewById(R.id.tv_Title);
        ButterKnife.bind(this);
        initData();
        initEvent();
    }

    public void initData() {
        tvTitle.setText(UIUtils.getString(R.string.cut_oil_elec));
    }

    public void initEvent() {
        // The back icon is not in the @OnClick list, so it is registered here and handled by the
        // iv_Back case of the same onClick.
        ivBack.setOnClickListener(this);
    }

    @OnClick({R.id.btnOff, R.id.btnRecover})
    @Override
    public void onClick(View v) {
        // btnOff sends status 1 and btnRecover sends 0; any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.btnOff:
                changeStatus(1);
                break;
            case R.id.btnRecover:
                changeStatus(0);
                break;
            case R.id.iv_Back:
                finish();
                break;
        }
    }

    private void changeStatus(int status) {
        // The query carries the device IMEI and the status, so a recover tap ends in
        // "...app_oil.php?imei=<imei>&s=0".
        String state = "http://www.tracker.example/app_oil.php?imei=" + MelviDorApplication.currentImei + "&s=" + status;
        OkHttpUtils
                .get()
                .url(state)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Transport failures get a network error toast, which is kept apart from a
                        // server refusal shown in onResponse.
                        Toast.makeText(OffOilActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i(tag + "response" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws if "result" is absent, and the catch below reports
                            // that as a failed setting; only the exact string "Y" counts as
                            // success, so "N" or "y" both show setting_failed.
                            String result = jsonObject.getString("result");
                            if ("Y".equals(result)) {
                                Toast.makeText(OffOilActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(OffOilActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(OffOilActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
