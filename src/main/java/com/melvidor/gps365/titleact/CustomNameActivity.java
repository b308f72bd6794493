package com.melvidor.gps365.titleact;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.R;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DeviceNameValidator;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLEncoder;

import okhttp3.Call;

/**
 * 设备名称与图标：改当前设备的名称和地图图标（预设 m0~m10），与 DeviceDetail.changeData 一样
 * 提交 api_ac.php?imei&n&m&tm，回复含 "Y" 为成功。
 */
public class CustomNameActivity extends BaseActivity {

    private static final Integer[] MARKERS = {R.drawable.m0, R.drawable.m1, R.drawable.m2, R.drawable.m3,
            R.drawable.m4, R.drawable.m5, R.drawable.m6, R.drawable.m7, R.drawable.m8, R.drawable.m9, R.drawable.m10};

    private DeviceInfo device;
    private EditText etName;
    private GridView gvMarker;
    private int marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_name);
        device = MelviDorApplication.currentDevice;
        if (device == null) {
            finish();
            return;
        }
        marker = device.marker;
        etName = findViewById(R.id.etName);
        DeviceNameValidator.applyTo(etName, 12);
        etName.setText(device.name);
        gvMarker = findViewById(R.id.gvMarker);
        gvMarker.setAdapter(new ArrayAdapter<Integer>(this, 0, MARKERS) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                iv.setImageResource(getItem(position));
                iv.setPadding(12, 12, 12, 12);
                // 选中的图标加底色
                iv.setBackgroundColor(position == marker ? Color.LTGRAY : Color.TRANSPARENT);
                return iv;
            }
        });
        gvMarker.setOnItemClickListener((parent, view, position, id) -> {
            marker = position;
            ((ArrayAdapter<?>) gvMarker.getAdapter()).notifyDataSetChanged();
        });
        findViewById(R.id.btnSubmit).setOnClickListener(v -> submit());
    }

    private void submit() {
        if (MelviDorApplication.demo) {
            Toast.makeText(this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
            return;
        }
        DeviceNameValidator.ValidationResult result = DeviceNameValidator.validate(this, etName.getText().toString(), 1, 12);
        if (!result.isValid()) {
            Toast.makeText(this, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        final String name = result.getNormalizedName();
        String url = Config.SERVER_URL + "api_ac.php?imei=" + device.imei
                + "&n=" + URLEncoder.encode(name)
                + "&m=" + marker
                + "&tm=" + MapUtil.getzone(this);
        IOUtils.log(getApplicationContext(), url);
        OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build()
                .connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (isNullForView()) return;
                        IOUtils.ChangeIP(95);
                        Toast.makeText(CustomNameActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (isNullForView()) return;
                        IOUtils.log(getApplicationContext(), response);
                        if (response.contains("Y")) {
                            device.name = name;
                            device.marker = marker;
                            MelviDorApplication.currentName = name;
                            Toast.makeText(CustomNameActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(CustomNameActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
