/*
 * Lets the user pick how often the current device reports its position, and sends that interval to
 * the server. Each of the three buttons maps to a handler. The handler either stores a fixed value
 * in device.sec or opens a dialog where the user types one, then passes the seconds to sendutime.
 * sendutime issues a GET to api_utime.php and reports the JSON result by toast. The highlighted
 * button is tracked in mCurSeletcedPos, which initData derives from device.sec and the setMode
 * helpers update; for H models, the confirmation step before switching reads this position. The
 * two interval dialogs share the dialog and etTime fields, and each opening overwrites them.
 */
package com.melvidor.gps365.menuact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.StringUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.base.BannerBaseActivity;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.Device365GPSUtils;
import com.melvidor.gps365.util.DialogHelper;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.NetUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Screen for choosing one of three location reporting modes for MelviDorApplication.currentDevice.
 * The interval in seconds is kept in device.sec, and the highlighted button is derived from it.
 * Devices whose model contains "H" use different labels, thresholds and preset values.
 */
public class LocModeActivity extends BannerBaseActivity {
    /**
     * The three mode buttons; their backgrounds switch between up_yes and up_no to show which one
     * is selected.
     */
    TextView btnloc1, btnloc2, btnloc3;
    /**
     * Holds the same object as MelviDorApplication.currentDevice, so changes to sec made here are
     * visible through that static field too.
     */
    private DeviceInfo device;
    /**
     * Input field of whichever interval dialog was opened last; reassigned by handleMode2 and
     * handleHMode1 and read in their confirm listeners.
     */
    private EditText etTime;
    /**
     * Selected position from 1 to 3, written only by the setModeNSelected methods; the tips
     * dialogs read it to decide whether to ask before switching.
     */
    private int mCurSeletcedPos = 1;

    @Override
    protected void initContentView() {
        // Must run before setContentView, since Android rejects window features once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.locmode);
        TextView tvLoc1 = findViewById(R.id.tvloc1);
        TextView tvLoc1h = findViewById(R.id.tvloc1h);
        TextView tvLoc2h = findViewById(R.id.tvloc2h);
        TextView tvLoc3h = findViewById(R.id.tvloc3h);
        // Created here because sendutime and its callbacks show and dismiss it.
        mProgressDilog = new MProgressDilog(LocModeActivity.this);
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }
        try {
            // The rest of the method dereferences device.imei and device.device, so device must
            // not be null here.
            device = MelviDorApplication.currentDevice;
        } catch (Exception e1) {
            return;
        }
        // Sets the global demo flag; sendutime checks it and shows demo_ns instead of sending.
        if (device.imei == "200000000000001" || device.imei.equals("200000000000001")) {
            MelviDorApplication.demo = true;
        } else {
            MelviDorApplication.demo = false;
        }
        // Labels are chosen from the model code; the thresholds in initData and the handlers used
        // on click split on the same contains("H") test.
        if (device.device.contains("H")) {
            tvLoc1.setText(UIUtils.getString(R.string.loc_mode1));
            tvLoc1h.setText(UIUtils.getString(R.string.loc_mode1h));
            tvLoc2h.setText(UIUtils.getString(R.string.loc_mode2h));
            tvLoc3h.setText(UIUtils.getString(R.string.loc_mode3h));
        } else {
            tvLoc1.setText(UIUtils.getString(R.string.loc_mode4));
            tvLoc1h.setText(UIUtils.getString(R.string.loc_mode1a));
            tvLoc2h.setText(UIUtils.getString(R.string.loc_mode2a));
            tvLoc3h.setText(UIUtils.getString(R.string.loc_mode3a));
        }

        btnloc1 = (TextView) findViewById(R.id.btnloc1);
        // Each button first checks Config.state, and when it is false shows an offline toast with
        // the IMEI and sends nothing.
        btnloc1.setOnClickListener(v -> {
            if (!Config.state) {
                Toast.makeText(getApplicationContext(), device.imei + " " + UIUtils.getString(R.string.offline),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (device.device.contains("H")) {
                // showTipsDialog2 returns false when mode 1 is already selected, and then the
                // handler runs at once; otherwise the handler runs only when the user confirms the
                // dialog.
                if (!showTipsDialog2((dialog, which) -> handleHMode1())) {
                    handleHMode1();
                }
            } else {
                handleMode1();
            }
        });
        btnloc2 = (TextView) findViewById(R.id.btnloc2);
        btnloc2.setOnClickListener(v -> {
            if (!Config.state) {
                Toast.makeText(getApplicationContext(), device.imei + " " + UIUtils.getString(R.string.offline),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (device.device.contains("H")) {
                if (!showTipsDialog2((dialog, which) -> handleHMode2())) {
                    handleHMode2();
                }
            } else {
                handleMode2();
            }
        });
        btnloc3 = (TextView) findViewById(R.id.btnloc3);
        btnloc3.setOnClickListener(v -> {
            if (!Config.state) {
                Toast.makeText(getApplicationContext(), device.imei + " " + UIUtils.getString(R.string.offline),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (device.device.contains("H")) {
                if (!showTipsDialog2((dialog, which) -> handleHMode3())) {
                    handleHMode3();
                }
            } else {
                handleMode3();
            }
        });
        // Runs after all three buttons are bound, because initData sets their backgrounds.
        initData();
    }

    /**
     * 设置当前选择的选项
     */
    public void initData() {
        // All three are cleared first, so exactly one ends up highlighted after the branches
        // below.
        btnloc1.setBackgroundResource(R.drawable.up_no);
        btnloc2.setBackgroundResource(R.drawable.up_no);
        btnloc3.setBackgroundResource(R.drawable.up_no);

        // For H models, anything up to 7200 seconds counts as mode 1, below 20000 as mode 2, and
        // the rest as mode 3. For example, 11800 from handleHMode2 gives mode 2 and 23600 from
        // handleHMode3 gives mode 3.
        if (device.device.contains("H")) {
            if (device.sec <= 60) {
                setMode1Selected();
            } else if (device.sec <= 7200) {
                setMode1Selected();
            } else if (device.sec < 20000) {
                setMode2Selected();
            } else {
                setMode3Selected();
            }
        } else {
            // For other models, 60 seconds or less is mode 1, up to 7200 is mode 2, and above that
            // is mode 3. For example, 10 from handleMode1 gives 1, a typed 15 minutes stored as
            // 900 gives 2, and 65535 from handleMode3 gives 3.
            if (device.sec <= 60) {
                setMode1Selected();
            } else if (device.sec <= 7200) {
                setMode2Selected();
            } else {
                setMode3Selected();
            }
        }

    }

    /**
     * Interval dialog shared by handleMode2 and handleHMode1; their cancel and confirm listeners
     * dismiss whatever this field holds at click time, which is the dialog created right after
     * they were attached.
     */
    private AlertDialog dialog;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 发送设置定位时间间隔
    @SuppressWarnings("deprecation")
    private void sendutime(final int sec) {
        // There are three early exits, none of which sends a request or shows the spinner: no
        // network, the demo device, or a call within 500 ms of the last stamped one.
        boolean is2gState = NetUtil.isNetworkConnected(LocModeActivity.this);
        if (!is2gState) {
            Toast.makeText(LocModeActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
            return;
        }
        if (MelviDorApplication.demo) {
            Toast.makeText(LocModeActivity.this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
            return;
        }
        // Config.logTime is a static field, so the 500 ms window is measured from whichever call
        // last stamped it.
        if (System.currentTimeMillis() - Config.logTime < 500L) {
            return;
        }
        Config.logTime = System.currentTimeMillis();
        // LogTime marks the request start; onResponse compares against it to measure how long the
        // server took.
        Config.LogTime = System.currentTimeMillis();
        mProgressDilog.showProgressDilog(null);
        // The IMEI comes from MelviDorApplication.currentImei rather than device.imei, and tm
        // carries the value from MapUtil.getzone.
        String url = Config.SERVER_URL + "api_utime.php?imei=" + MelviDorApplication.currentImei + "&sec=" + sec + "&tm="
                + MapUtil.getzone(LocModeActivity.this);

        // Connect, read and write timeouts are each 12 seconds; a timeout ends up in onError.
        OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000)
                .writeTimeOut(12000).execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        // On failure no toast is shown; only the spinner is hidden and
                        // IOUtils.ChangeIP(22) is called.
                        IOUtils.ChangeIP(22);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(getApplicationContext(), response);
                        // Uses integer division in seconds. A reply after 3999 ms gives 3 and does
                        // nothing, while 4000 ms gives 4 and calls ChangeIP(22); the reply is
                        // still processed below either way.
                        if ((System.currentTimeMillis() - Config.LogTime) / 1000 > 3) {
                            IOUtils.ChangeIP(22);
                        }
                        // A reply of exactly 18 characters, or one containing Err, ends silently
                        // with only the spinner hidden, before any JSON parsing.
                        if (response.length() == 18 || response.contains("Err")) {
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                            return;
                        }
                        try {
                            JSONObject objectJSONObject = new JSONObject(response);
                            // Only a result equal to Y counts as success; any other value, a
                            // missing result key or unparsable JSON shows setting_failed.
                            if ("Y".equals(objectJSONObject.getString("result"))) {
                                Toast.makeText(LocModeActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast.makeText(LocModeActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(LocModeActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT)
                                    .show();
                        }
                        // Reached after both the success and failure toasts, so a parsed reply
                        // always hides the spinner.
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }
                });
    }

    /**
     * The setUIMode helpers highlight one button and clear the other two, so they can be used
     * without calling initData first.
     */
    private void setUIMode1() {
        setMode1Selected();
        btnloc2.setBackgroundResource(R.drawable.up_no);
        btnloc3.setBackgroundResource(R.drawable.up_no);
    }

    private void setUIMode2() {
        btnloc1.setBackgroundResource(R.drawable.up_no);
        setMode2Selected();
        btnloc3.setBackgroundResource(R.drawable.up_no);
    }

    private void setUIMode3() {
        btnloc1.setBackgroundResource(R.drawable.up_no);
        btnloc2.setBackgroundResource(R.drawable.up_no);
        setMode3Selected();
    }

    /**
     * Each setModeNSelected marks only its own button and position; the callers clear the other
     * buttons.
     */
    private void setMode1Selected() {
        btnloc1.setBackgroundResource(R.drawable.up_yes);
        mCurSeletcedPos = 1;
    }

    private void setMode2Selected() {
        btnloc2.setBackgroundResource(R.drawable.up_yes);
        mCurSeletcedPos = 2;
    }

    private void setMode3Selected() {
        btnloc3.setBackgroundResource(R.drawable.up_yes);
        mCurSeletcedPos = 3;
    }

    /**
     * Behaves like showTipsDialog2: it returns false without a dialog when position 1 is selected,
     * and otherwise shows a reminder and runs listener only on confirm.
     */
    private boolean showTipsDialog(DialogInterface.OnClickListener listener) {
        if (mCurSeletcedPos == 1) {
            return false;
        }
        String message = StringUtils.getString(R.string.loc_mode2th);
        if (mCurSeletcedPos == 3) {
            message = StringUtils.getString(R.string.loc_mode3th);
        }
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.remind));
        builder.setMessage(message);
        builder.setNeutralButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.confirm), listener);

        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        DialogHelper.correctDialog(dialog);
        return true;
    }

    /**
     * Position 2 shows loc_mode2th and position 3 shows loc_mode3th. It returns true once the
     * dialog is shown so the caller does not also run the handler. Cancel is a neutral button with
     * no listener, so it changes nothing.
     */
    private boolean showTipsDialog2(DialogInterface.OnClickListener listener) {
        if (mCurSeletcedPos == 1) {
            return false;
        }
        String message = StringUtils.getString(R.string.loc_mode2th);
        if (mCurSeletcedPos == 3) {
            message = StringUtils.getString(R.string.loc_mode3th);
        }
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.remind));
        builder.setMessage(message);
        builder.setNeutralButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.confirm), listener);

        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        DialogHelper.correctDialog(dialog);
        return true;
    }

    /**
     * Fixed 10-second interval. device.sec is set before sendutime, so the local value and
     * highlight change even when sendutime returns early or the server rejects the request.
     */
    private void handleMode1() {
        device.sec = 10;
        setUIMode1();
        sendutime(device.sec);
    }

    /**
     * Mode 2 is highlighted before the user enters anything; cancel restores the highlight from
     * device.sec through initData.
     */
    private void handleMode2() {
        setUIMode2();
        AlertDialog.Builder builder = new AlertDialog.Builder(LocModeActivity.this);
        View dialogView = View.inflate(getApplicationContext(), R.layout.dialog_settime, null);
        Button confirmBtn = dialogView.findViewById(R.id.confirm);
        Button cancelBtn = dialogView.findViewById(R.id.cancel);
        TextView tvRange = dialogView.findViewById(R.id.tvRange);

        etTime = dialogView.findViewById(R.id.etTime);
        // Models 605 and 615, and any model containing C or L, take the interval in seconds from
        // 10 to 7200 and are prefilled with the current device.sec. All other models take minutes
        // within getPowerTimeRange.
        if (device.device.equals("605") || device.device.equals("615") || device.device.contains("C")
                || device.device.contains("L")) {
            tvRange.setText(UIUtils.getString(R.string.sec_range_car));
            etTime.setText(device.sec + "");
        } else {
            int[] powerTimeRange = Device365GPSUtils.getPowerTimeRange();
            tvRange.setText(UIUtils.getString(R.string.sec_range, powerTimeRange[0], powerTimeRange[1]));
            // Prefill is in minutes: a device.sec of 900 shows 15, while a value whose minutes
            // fall outside the range, such as 65535 giving 1092 when that exceeds the upper bound,
            // falls back to 10.
            int min = device.sec / 60;
            if (min < powerTimeRange[0] || min > powerTimeRange[1]) {
                etTime.setText("10");
            } else {
                etTime.setText(device.sec / 60 + "");
            }
        }
        // Puts the cursor at the end of the prefilled text.
        etTime.setSelection(etTime.length());
        cancelBtn.setOnClickListener(v -> {
            initData();
            dialog.dismiss();
        });
        // Invalid input returns before dialog.dismiss, which leaves the dialog open for
        // correction; a valid value or a missing network both close it.
        confirmBtn.setOnClickListener(v -> {
            if (!Config.state) {
                Toast.makeText(getApplicationContext(), device.imei + " " + UIUtils.getString(R.string.offline),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            String secStr = etTime.getText().toString().trim();
            if (TextUtils.isEmpty(secStr)) {
                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.empty_error), Toast.LENGTH_SHORT).show();
                return;
            } else {
                int sec;
                try {
                    // Non-numeric text, or a number too large for int, lands in the catch and
                    // shows input_error.
                    sec = Integer.parseInt(secStr);
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (device.device.equals("605") || device.device.equals("615") || device.device.contains("C")
                        || device.device.contains("L")) {
                    if (sec > 7200 || sec < 10) {
                        Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    } else {
                        if (NetUtil.isNetworkConnected(LocModeActivity.this)) {
                            device.sec = sec;
                            sendutime(sec);
                        } else {
                            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } else {
                    // The range is checked in minutes and only then converted, so entering 15
                    // stores and sends 900 seconds.
                    if (sec > Device365GPSUtils.getPowerTimeRange()[1] || sec < Device365GPSUtils.getPowerTimeRange()[0]) {
                        Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    } else {
                        if (NetUtil.isNetworkConnected(LocModeActivity.this)) {
                            device.sec = sec * 60;
                            sendutime(sec * 60);
                        } else {
                            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
            }
            dialog.dismiss();
        });
        builder.setView(dialogView);
        // Assigning the field here gives the listeners above the dialog they dismiss.
        dialog = builder.create();
        dialog.show();

    }

    /**
     * The fixed value 65535 is stored as seconds; initData maps it to mode 3 for non-H models
     * because it exceeds 7200.
     */
    private void handleMode3() {
        device.sec = 65535;
        setUIMode3();
        sendutime(device.sec);
    }

    /**
     * H-model handler for position 1, built like handleMode2 but with its own prefill for car
     * models and a confirm listener that does not read Config.state.
     */
    private void handleHMode1() {
        setUIMode1();
        AlertDialog.Builder builder = new AlertDialog.Builder(LocModeActivity.this);
        // 获取自定义dialog布局View
        View dialogView = View.inflate(getApplicationContext(), R.layout.dialog_settime, null);
        // 获取控件
        Button confirmBtn = dialogView.findViewById(R.id.confirm);
        Button cancelBtn = dialogView.findViewById(R.id.cancel);
        TextView tvRange = dialogView.findViewById(R.id.tvRange);
        etTime = dialogView.findViewById(R.id.etTime);
        // 判断车载与个人的情况
        if (device.device.equals("605") || device.device.equals("615") || device.device.contains("C")
                || device.device.contains("L")) {
            tvRange.setText(UIUtils.getString(R.string.sec_range_car));
            // Car models always start at 10 here, regardless of device.sec.
            etTime.setText("10");
        } else {
            int[] powerTimeRange = Device365GPSUtils.getPowerTimeRange();
            tvRange.setText(UIUtils.getString(R.string.sec_range, powerTimeRange[0], powerTimeRange[1]));
            int min = device.sec / 60;
            if (min < powerTimeRange[0] || min > powerTimeRange[1]) {
                etTime.setText("10");
            } else {
                etTime.setText(device.sec / 60 + "");
            }
        }
        etTime.setSelection(etTime.length());
        // 取消事件
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the highlight that device.sec implies, because setUIMode1 already moved
                // it to button 1 before the dialog opened.
                initData();
                dialog.dismiss();
            }
        });
        // 确定事件
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same validation as handleMode2: seconds from 10 to 7200 for car models,
                // minutes within getPowerTimeRange otherwise, with the dialog kept open on bad
                // input.
                String secStr = etTime.getText().toString().trim();
                if (TextUtils.isEmpty(secStr)) {
                    Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.empty_error), Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else {
                    int sec;
                    try {
                        sec = Integer.parseInt(secStr);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.input_error),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (device.device.equals("605") || device.device.equals("615") || device.device.contains("C")
                            || device.device.contains("L")) {
                        if (sec > 7200 || sec < 10) {
                            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.input_error),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            if (NetUtil.isNetworkConnected(LocModeActivity.this)) {
                                device.sec = sec;
                                sendutime(sec);
                            } else {
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    } else {
                        if (sec > Device365GPSUtils.getPowerTimeRange()[1] || sec < Device365GPSUtils.getPowerTimeRange()[0]) {
                            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.input_error),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            if (NetUtil.isNetworkConnected(LocModeActivity.this)) {
                                // For example, 30 minutes is stored and sent as 1800 seconds,
                                // which initData still maps to mode 1 for H models because it is
                                // at most 7200.
                                device.sec = sec * 60;
                                sendutime(sec * 60);
                            } else {
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                }
                // Closes the dialog after a value was sent or the network check failed; the
                // earlier returns skip this.
                dialog.dismiss();
            }
        });
        // 把自定义View设置到对话框上
        builder.setView(dialogView);
        // 创建对话框
        dialog = builder.create();
        // 展示
        dialog.show();
    }

    /**
     * 11800 falls between 7200 and 20000, so initData shows mode 2 for H models when it runs
     * again.
     */
    private void handleHMode2() {
        device.sec = 11800;
        setUIMode2();
        sendutime(device.sec);
    }

    /**
     * 23600 is at least 20000, which initData maps to mode 3 for H models.
     */
    private void handleHMode3() {
        device.sec = 23600;
        setUIMode3();
        sendutime(device.sec);
    }
}
