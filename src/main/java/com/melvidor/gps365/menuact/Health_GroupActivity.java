package com.melvidor.gps365.menuact;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.blankj.utilcode.util.ToastUtils;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.HealthHelper;
import com.melvidor.gps365.activity.health.model.HealthModel;
import com.melvidor.gps365.activity.health.sp.HealthSPMannager;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.api.response.CommonResponse;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 账号下全部设备的健康数据（设备列表里各自最新的一条：体温、心率、步数），
 * 以及全部设备的定时测量开关（api_health_update.php 按 login 下发）。
 */
public class Health_GroupActivity extends BaseActivity {
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_group);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.list)).setAdapter(mAdapter);
        showList();
        // 重新取设备列表，带回每台设备最新的健康数据
        HttpHelper.getDeviceInfoList(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                if (!isNullForView()) showList();
            }
        });

        String user = HealthSPMannager.getUserName();
        // 开：全天测量；关：同 HealthTimerSetDialog 的关闭
        findViewById(R.id.btn_open).setOnClickListener(v -> HttpHelper.healthUpdateList(user, callBack));
        findViewById(R.id.btn_close).setOnClickListener(v -> HttpHelper.healthUpdateList(user, "0", "000", callBack));
    }

    private void showList() {
        mAdapter.clear();
        if (MelviDorApplication.currentDeviceList == null) return;
        for (DeviceInfo device : MelviDorApplication.currentDeviceList) {
            String text = device.name + " [" + device.imei + "]";
            HealthModel model = HealthHelper.parseHealth(device.health);
            if (model != null) {
                text += "\n" + getString(R.string._n_sheshi, String.format("%.1f", model.getTmp()))
                        + "  " + getString(R.string._n_heart_per_min, model.getHeartRate())
                        + "  " + getString(R.string._n_steps, model.getSteps());
            }
            mAdapter.add(text);
        }
    }

    private final Observer<CommonResponse> callBack = new Observer<CommonResponse>() {
        @Override
        public void onSubscribe(Disposable d) {
            getProgressDialog().showProgressDilog(getString(R.string.setting));
        }

        @Override
        public void onNext(CommonResponse response) {
            getProgressDialog().dissmissProgressDilog();
            ToastUtils.showShort(response.isOK() ? R.string.success_submit : R.string.fail_submit);
        }

        @Override
        public void onError(Throwable e) {
            getProgressDialog().dissmissProgressDilog();
            ToastUtils.showShort(e.toString());
        }

        @Override
        public void onComplete() {
        }
    };
}
