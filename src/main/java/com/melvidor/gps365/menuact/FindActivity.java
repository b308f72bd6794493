package com.melvidor.gps365.menuact;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.R;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 查找设备：向当前设备发送查找指令（api_req.php，与其它 req 指令同一格式），设备收到后响铃。
 * 指令号 46 是本类所定：原代码中用到的 req（1、3、31~33、40~45、48~53、99）都不是查找。
 */
public class FindActivity extends BaseActivity implements View.OnClickListener {

    static final int REQ_FIND = 46;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_device);
        mProgressDilog = new MProgressDilog(this);
        findViewById(R.id.iv_Back).setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm:
                find();
                break;
            case R.id.iv_Back:
                finish();
                break;
        }
    }

    private void find() {
        if (MelviDorApplication.currentDevice == null) {
            return;
        }
        String url = Config.SERVER_URL + "api_req.php?imei=" + MelviDorApplication.currentDevice.imei
                + "&req=" + REQ_FIND + "&tm=" + MapUtil.getzone(this);
        IOUtils.log(getApplicationContext(), url);
        mProgressDilog.showProgressDilog(null);
        OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build()
                .connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (isNullForView()) return;
                        IOUtils.ChangeIP(22);
                        mProgressDilog.dissmissProgressDilog();
                        Toast.makeText(FindActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (isNullForView()) return;
                        IOUtils.log(getApplicationContext(), response);
                        mProgressDilog.dissmissProgressDilog();
                        // 与其它 req 指令一样，回复中含 "Y" 即为成功
                        Toast.makeText(FindActivity.this, UIUtils.getString(response.contains("Y")
                                ? R.string.success_send : R.string.setting_failed), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
