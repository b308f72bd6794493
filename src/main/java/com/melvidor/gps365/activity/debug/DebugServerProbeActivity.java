/*
 * Debug screen for switching the app's main server and probing two endpoints. onCreate wires five
 * buttons and sets the radio group from the current server. The apply and reset buttons hand a
 * base URL to DebugServerProbeHelper, which rewrites the shared Config. The probe buttons build a
 * URL through the helper, send a GET with OkHttpUtils and show the helper's parsed report. Radio
 * indices 0, 1 and 2 are used both when reading the current server and when picking a new one, so
 * they must follow the order of ServerFailover.SERVER_CHAIN.
 */
package com.melvidor.gps365.activity.debug;

import android.os.Bundle;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.StringUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.SaveLog2LocalUtils;
import com.melvidor.gps365.util.ServerFailover;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 主站切换 + 升级接口（Token）探测，仅用于测试。
 */
public class DebugServerProbeActivity extends BaseActivity {

    /**
     * Shows the multi-line text from DebugServerProbeHelper.formatStatusLine; it is rewritten
     * after every apply, reset, manual refresh and successful probe.
     */
    private TextView tvStatus;
    /**
     * Holds the in-progress line with the URL, then either the parsed report or the error report.
     */
    private TextView tvProbeResult;
    private RadioGroup rgServer;
    private RadioButton rbCom;
    private RadioButton rbNet;
    private RadioButton rbTopin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_server_probe);
        setTitle("主站 / 升级探测");

        tvStatus = findViewById(R.id.tv_status);
        tvProbeResult = findViewById(R.id.tv_probe_result);
        rgServer = findViewById(R.id.rg_server);
        rbCom = findViewById(R.id.rb_server_com);
        rbNet = findViewById(R.id.rb_server_net);
        rbTopin = findViewById(R.id.rb_server_topin);

        findViewById(R.id.btn_apply_server).setOnClickListener(v -> onApplyServer());
        findViewById(R.id.btn_reset_server).setOnClickListener(v -> onResetServer());
        findViewById(R.id.btn_probe_token).setOnClickListener(v -> onProbeToken());
        findViewById(R.id.btn_probe_login).setOnClickListener(v -> onProbeLogin());
        findViewById(R.id.btn_refresh_status).setOnClickListener(v -> refreshStatus());

        // Runs after the views are bound above and before the first refresh, so the radio
        // selection and the status text reflect the same Config.SERVER_URL.
        syncRadioToCurrentServer();
        refreshStatus();
    }

    /**
     * Maps the helper's index of Config.SERVER_URL to a radio button: 1 selects net, 2 selects
     * topin, and any other value falls back to com.
     */
    private void syncRadioToCurrentServer() {
        int idx = DebugServerProbeHelper.indexOfCurrentServer();
        if (idx == 1) {
            rbNet.setChecked(true);
        } else if (idx == 2) {
            rbTopin.setChecked(true);
        } else {
            rbCom.setChecked(true);
        }
    }

    /**
     * Inverse of the mapping above: returns the SERVER_CHAIN index for the checked button, with
     * com or no selection giving 0.
     */
    private int getSelectedServerIndex() {
        int id = rgServer.getCheckedRadioButtonId();
        if (id == R.id.rb_server_net) {
            return 1;
        }
        if (id == R.id.rb_server_topin) {
            return 2;
        }
        return 0;
    }

    private void onApplyServer() {
        // The toast and log read Config.SERVER_URL after the helper has written it, so they show
        // the canonicalised base with its trailing slash rather than the raw chain entry.
        String base = DebugServerProbeHelper.getSelectedBaseFromIndex(getSelectedServerIndex());
        DebugServerProbeHelper.applyServerBase(base);
        refreshStatus();
        Toast.makeText(this, "已应用: " + Config.SERVER_URL, Toast.LENGTH_SHORT).show();
        SaveLog2LocalUtils.saveLog(DebugServerProbeHelper.LOG_TAG, "applyServer " + Config.SERVER_URL);
    }

    private void onResetServer() {
        DebugServerProbeHelper.applyDefaultServer();
        // The com button is checked by hand because the reset does not go through
        // getSelectedServerIndex; chain entry 0 is the default.
        rbCom.setChecked(true);
        refreshStatus();
        Toast.makeText(this, "已恢复默认: " + ServerFailover.SERVER_CHAIN[0], Toast.LENGTH_SHORT).show();
    }

    private void refreshStatus() {
        tvStatus.setText(DebugServerProbeHelper.formatStatusLine());
    }

    private void onProbeToken() {
        // Unlike the login probe, a missing login only warns here; the token URL is still built
        // and requested.
        if (!DebugServerProbeHelper.isLoggedIn()) {
            Toast.makeText(this, "请先登录再探测 Token", Toast.LENGTH_LONG).show();
        }
        String url = DebugServerProbeHelper.buildTokenUrl(this);
        if (StringUtils.isTrimEmpty(url)) {
            tvProbeResult.setText("无法构造 Token URL");
            return;
        }
        probeGet("Token", url, true);
    }

    private void onProbeLogin() {
        if (!DebugServerProbeHelper.isLoggedIn()) {
            Toast.makeText(this, "请先登录再探测登录接口", Toast.LENGTH_LONG).show();
            return;
        }
        String url = DebugServerProbeHelper.buildLoginUrl(this);
        if (StringUtils.isTrimEmpty(url)) {
            tvProbeResult.setText("无法构造登录 URL（代理账号请用正常登录流程）");
            return;
        }
        // Passing false means the response is judged only by whether it contains UPDATEAPP, not by
        // the 365g version comparison.
        probeGet("Login", url, false);
    }

    private void probeGet(String label, String url, boolean tokenStyle365g) {
        tvProbeResult.setText("请求中...\n" + url);

        // t0 is taken before the request is sent, so the reported cost covers connect, write and
        // read, each with a 12-second timeout.
        final long t0 = System.currentTimeMillis();
        OkHttpUtils.get()
                .url(url)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12_000)
                .readTimeOut(12_000)
                .writeTimeOut(12_000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The error report carries elapsed time, URL and exception text but no
                        // parsed summary, and the status is not refreshed on this path.
                        long cost = System.currentTimeMillis() - t0;
                        String report = "=== " + label + " 失败 ===\n"
                                + "耗时: " + cost + " ms\n"
                                + "URL:\n" + url + "\n\n"
                                + String.valueOf(e);
                        showResult(report);
                        SaveLog2LocalUtils.saveLog(DebugServerProbeHelper.LOG_TAG, report);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        long cost = System.currentTimeMillis() - t0;
                        DebugServerProbeHelper.ProbeResult r =
                                DebugServerProbeHelper.parseProbeResult(response, tokenStyle365g);

                        // A token probe that yields an aver value overwrites the global
                        // Config.NVER, which is why refreshStatus runs at the end to show the new
                        // value.
                        if (tokenStyle365g && !StringUtils.isTrimEmpty(r.aver)) {
                            Config.NVER = r.aver;
                        }

                        String report = DebugServerProbeHelper.formatProbeReport(
                                label, url, cost, r);
                        showResult(report);
                        Log.i(tag, report);
                        SaveLog2LocalUtils.saveLog(DebugServerProbeHelper.LOG_TAG, report);
                        refreshStatus();
                    }
                });
    }

    private void showResult(String text) {
        tvProbeResult.setText(text);
    }
}
