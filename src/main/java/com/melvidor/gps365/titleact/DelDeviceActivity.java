package com.melvidor.gps365.titleact;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.R;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.NetUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 删除设备：列出帐号下的设备，点选并确认后把该设备从帐号解绑（api_deldevice.php?login&pw&imei&tm，
 * 与加设备的 api_cdac_*.php 相对），成功后重新取设备列表；只剩一台时关闭（加设备页只在多于一台时提供删除）。
 */
public class DelDeviceActivity extends BaseActivity {

    private ListView lvDevice;
    private final List<DeviceInfo> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.del_device);
        mProgressDilog = new MProgressDilog(this);
        lvDevice = findViewById(R.id.lvDevice);
        lvDevice.setOnItemClickListener((parent, view, position, id) -> {
            DeviceInfo dev = devices.get(position);
            new AlertDialog.Builder(this)
                    .setMessage(UIUtils.getString(R.string.whether_del) + "\n" + dev.name + " " + dev.imei)
                    .setPositiveButton(R.string.confirm, (d, w) -> delDevice(dev))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        });
        showList();
    }

    private void showList() {
        devices.clear();
        if (MelviDorApplication.getmAllDeviceInfoList() != null) {
            devices.addAll(MelviDorApplication.getmAllDeviceInfoList());
        }
        if (devices.size() <= 1) {
            finish();
            return;
        }
        List<String> rows = new ArrayList<>();
        for (DeviceInfo dev : devices) {
            rows.add(dev.name + "  " + dev.imei);
        }
        lvDevice.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void delDevice(DeviceInfo dev) {
        // 用 IMEI 登录时帐号是设备的 login
        String login = preferenceUtil.getInt(Config.ZX_LOGIN_MODE) == 1 && MelviDorApplication.currentDevice != null
                ? MelviDorApplication.currentDevice.login : preferenceUtil.getString(Config.USERNAME);
        String url = Config.SERVER_URL + "api_deldevice.php?login=" + NetUtil.toURLEncoded(login)
                + "&imei=" + dev.imei + "&tm=" + MapUtil.getzone(this);
        IOUtils.log(getApplicationContext(), url);
        url += "&pw=" + NetUtil.toURLEncoded(preferenceUtil.getString(Config.PASSWORD));
        mProgressDilog.showProgressDilog(null);
        OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build()
                .connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (isNullForView()) return;
                        IOUtils.ChangeIP(22);
                        mProgressDilog.dissmissProgressDilog();
                        Toast.makeText(DelDeviceActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (isNullForView()) return;
                        IOUtils.log(getApplicationContext(), response);
                        if (!response.contains("Y")) {
                            mProgressDilog.dissmissProgressDilog();
                            Toast.makeText(DelDeviceActivity.this, UIUtils.getString(R.string.del_fail), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(DelDeviceActivity.this, UIUtils.getString(R.string.del_success), Toast.LENGTH_SHORT).show();
                        // 重新取设备列表（当前设备被删时改选第一台）
                        HttpHelper.getDeviceInfoList(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                refresh();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                refresh();
                            }
                        });
                    }
                });
    }

    private void refresh() {
        if (isNullForView()) return;
        mProgressDilog.dissmissProgressDilog();
        showList();
    }
}
