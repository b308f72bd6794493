/*
 * Screen for the current device's power-saving settings, all held in one fixed-width string,
 * device.saving, that is read from and written to the server's api_sav.php. On each resume
 * initData fetches that string, or with no network falls back to the cached copy, and initsav
 * decodes it into 0/1 flags, toggle backgrounds, radio buttons and four HH:mm time fields. The
 * user edits those fields through onClick and the time picker, and submitData encodes them back
 * into the same layout and sends it. recoverData and submitData share Config.logTime, which serves
 * both as a throttle between requests and as the start time used to measure how long a reply took.
 * The position field links onClick, onCreateDialog and timePickerListener, so it must be set
 * before the picker opens.
 */
package com.melvidor.gps365.menuact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.titleact.TimerActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DeviceStatusStringUtils;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Calendar;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener, but initListener registers lambdas that forward to onClick
 * rather than passing this activity as the listener.
 */
public class SavePowerActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Taken from MelviDorApplication.currentDevice in onCreate, so it is the same object the
     * application holds; initsav decodes its saving field and submitData overwrites it.
     */
    private DeviceInfo device;
    TextView edrem_on ;
    TextView edrem_off;
    /**
     * Static, so the values are shared beyond this activity instance. initsav and the timer
     * switches write them, and TimerActivity too.
     */
    public static int onCheck=0;
    public static int offCheck=0;
    /**
     * Both hold HH:mm text; initsav copies the on and off time fields into them right after
     * writing tvTimeOn and tvTimeOff.
     */
    public static String onTime="00:00";
    public static String offTime="00:00";

    /**
     * Hidden by initsav whenever a timed on or off switch is set, and shown again when neither is.
     */
    LinearLayout lyrem_on;
    LinearLayout lyrem_off;
    TextView tv_remote_on ;
    TextView tv_remote_off ;
    TextView tv_remote_hint ;
    TextView tv_remote_save ;

    /**
     * tvTimeStart and tvTimeEnd show saving slots 4-8 and 8-12; tvTimeOn and tvTimeOff show slots
     * 16-20 and 22-26. Each holds HH:mm text that submitData turns back into four digits.
     */
    TextView tvTimeOn;
    TextView tvTimeOff;
    TextView tvTimeStart;
    TextView tvTimeEnd;
    TextView tvTimer;

    /**
     * rb_1 checked goes with allCheck 0 and rb_2 checked with allCheck 1; initsav, the edrem views
     * and tv_remote_save keep the two in step.
     */
    RadioButton rb_1;
    RadioButton rb_2;
    /**
     * Row holding the GPS switch; onCreate hides it for some model strings.
     */
    RelativeLayout LYGPS;
    ToggleButton tbLbsSwitch,tbGpsSwitch,tbAllSwitch,tbOnSwitch,tbOffSwitch;
    /**
     * Each flag is 0 or 1 and submitData writes it into its own two-character slot; gps sits at
     * 0-2 and lbs at 12-14.
     */
    private int gpsCheck=0;
    private int lbsCheck=0;
    private int allCheck=0;

    /**
     * The log string from the last successful fetch; the remote-off confirmation refuses to send
     * when it starts with Out, OUT or SHD.
     */
    private String log;
    /**
     * Incremented on every fetch reply and reset to 0 when a submit reply passes the error check.
     */
    private int senderr=0;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews and initListener, because both use
        // findViewById, which only finds views in the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saving);
        initViews();
        initListener();
        // Created here, before onResume runs initData, because recoverData and submitData show
        // this dialog as soon as a request starts.
        mProgressDilog = new MProgressDilog(this);
        try
        {
            // If anything in this block throws, onCreate returns before the model check below, so
            // the GPS row stays visible.
            device = MelviDorApplication.currentDevice;

            tvTimeOn = (TextView) findViewById(R.id.tvTimeOn);
            tvTimeOff = (TextView) findViewById(R.id.tvTimeOff);
            edrem_on = (TextView) findViewById(R.id.edrem_on);
            edrem_off= (TextView) findViewById(R.id.edrem_off);
            tvTimeStart = (TextView) findViewById(R.id.tvTimeStart);
            tvTimeEnd = (TextView) findViewById(R.id.tvTimeEnd);

            tv_remote_hint= (TextView) findViewById(R.id.tv_remote_hint);
            tvTimer = (TextView) findViewById(R.id.tvTimer);
            rb_1= (RadioButton) findViewById(R.id.rb_1);
            rb_2= (RadioButton) findViewById(R.id.rb_2);

            tv_remote_on = (TextView) findViewById(R.id.tv_remote_on);
            tv_remote_off= (TextView) findViewById(R.id.tv_remote_off);
            tv_remote_save = (TextView)findViewById(R.id.tv_remote_save);

            tbLbsSwitch = (ToggleButton)findViewById(R.id.tb_lbs_switch);
            tbGpsSwitch = (ToggleButton)findViewById(R.id.tb_gps_switch);
            tbAllSwitch = (ToggleButton)findViewById(R.id.tb_all_switch);

            tbOnSwitch = (ToggleButton)findViewById(R.id.tb_on_switch);
            tbOffSwitch = (ToggleButton)findViewById(R.id.tb_off_switch);

            lyrem_on = (LinearLayout)findViewById(R.id.lyrem_on);
            lyrem_off= (LinearLayout)findViewById(R.id.lyrem_off);
            LYGPS= (RelativeLayout) findViewById(R.id.LYGPS);
        }
        catch (Exception e)
        {

            return;
        }
        long stop = device.stop;

        // hide the GPS row for these device series
        if (device.device.indexOf("C") > -1   || device.device.indexOf("605") > -1
                || device.device.indexOf("615") > -1|| device.device.contains("L"))
        {
            // The test matches substrings anywhere in device.device, so a C or L anywhere in the
            // model string hides the row, not only at the start.
            LYGPS.setVisibility(View.GONE);
        }

    }

    /**
     * Called from onResume. With a network it always fetches and ignores the cached string;
     * without one it decodes device.saving if that is non-empty, otherwise it only shows the
     * no-network toast and the views keep their layout defaults.
     */
    public void initData() {
        if (isNetworkConnected(this))
            recoverData();
        else
        {
            // Offline decoding goes straight to initsav with no try, so a cached string shorter
            // than 12 characters throws here.
            if (device.saving.length()>0)
            {
                initsav();
            }else

                Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Fetches the saving string and the device log for MelviDorApplication.currentImei, sending
     * the time zone from MapUtil.getzone as tm, then decodes the reply with initsav.
     */
    private void recoverData() {
        long nowrelogTime = System.currentTimeMillis();
        // Skips the fetch if fewer than 200 ms have passed since Config.logTime was last set by
        // this method or submitData. For example, a resume 150 ms after a submit began does no
        // fetch.
        long m = nowrelogTime - Config.logTime;
        if (m < 200) {
            return;
        }
        // This stamp is also the start time that onResponse uses for its 3-second check.
        Config.logTime = System.currentTimeMillis();
        mProgressDilog.showProgressDilog(null);
        // The imei comes from MelviDorApplication.currentImei, not from device.
        String url = Config.SERVER_URL + "api_sav.php?imei=" + MelviDorApplication.currentImei + "&tm="
                + MapUtil.getzone(this);
        IOUtils.log(getApplicationContext(), url);
        // Connect, read and write timeouts are each 12000 ms; the callback runs after the request
        // completes, not inside this method.
        OkHttpUtils.get()
                .addHeader("User-Agent", Config.AGENT)
                .url(url)
                .build()
                .connTimeOut(12000)
                .readTimeOut(12000)
                .writeTimeOut(12000)
                .execute(new StringCallback() {
                    // Only the spinner is closed; no toast is shown, so the screen keeps whatever
                    // initsav last set.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(getApplicationContext(), response);
                        // Counted before the reply is checked, so error replies are counted too.
                        senderr++;
                        long nowTime = System.currentTimeMillis();
                        long m = nowTime - Config.logTime;
                        // Whole seconds since Config.logTime, by integer division: 2999 ms gives 2
                        // and does nothing, 3000 ms gives 3 and calls IOUtils.ChangeIP(22).
                        long temp = m / 1000;
                        if (temp >= 3) {
                            IOUtils.ChangeIP(22);
                        }

                        // A reply of exactly 18 characters, or one containing Err, is treated as
                        // no data: the spinner closes and neither device.saving nor the views
                        // change.
                        if(response.length() == 18 || response.contains("Err"))
                        {
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                            return;
                        } else {

                            try {
                                // The fetch reply is a JSON array whose first object carries
                                // saving and log; saving is stored on the device before initsav
                                // reads it, so a later offline resume decodes this copy.
                                JSONArray ja = new JSONArray(response);
                                JSONObject jo = ja.getJSONObject(0);
                                device.saving=jo.getString("saving");
                                log = jo.getString("log");
                                if (log.startsWith("Out")||log.startsWith("OUT")||log.startsWith("SHD"))
                                {

                                }else
                                {

                                }
                                initsav();


                            } catch (Exception e)
                            {
                                if (tbGpsSwitch.isEnabled())
                                {
                                    gpsCheck=1;
                                    tbGpsSwitch.setBackgroundResource(R.drawable.login_bg_on);
                                }else
                                {
                                    gpsCheck=1;
                                    tbGpsSwitch.setBackgroundResource(R.drawable.login_bg_on);
                                }
                                if (tbLbsSwitch.isEnabled())
                                {
                                    lbsCheck=1;
                                    tbLbsSwitch.setBackgroundResource(R.drawable.login_bg_on);
                                }else
                                {
                                    lbsCheck=1;
                                    tbLbsSwitch.setBackgroundResource(R.drawable.login_bg_on);
                                }
                            }
                            // Runs after both the decoded path and the catch, so the spinner
                            // always closes once a non-error reply arrives.
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                        }
                    }
                });
    }
    /**
     * Decodes device.saving by fixed positions: gps 0-2, all 2-4, start 4-8, end 8-12, lbs 12-14,
     * on flag 14-16, on time 16-20, off flag 20-22, off time 22-26. It needs at least 12
     * characters, and any string longer than 12 must hold all 26, or substring throws.
     */
    private void initsav()
    {
        String gps, all, ton, toff, lbs,aa,aNet,bNet;
        // Only 00 turns GPS off; 01 and any other value turn it on.
        gps = device.saving.substring(0, 2);
        switch (gps) {
            case "00":

                gpsCheck = 0;
                tbGpsSwitch.setBackgroundResource(R.drawable.login_bg_off);
                break;

            case "01":

                if (tbGpsSwitch.isEnabled())
                {
                    gpsCheck=1;
                    tbGpsSwitch.setBackgroundResource(R.drawable.login_bg_on);
                }else
                {
                    gpsCheck=1;
                    tbGpsSwitch.setBackgroundResource(R.drawable.login_bg_on);
                }
                break;

            default:
                if (tbGpsSwitch.isEnabled())
                {
                    gpsCheck=1;
                    tbGpsSwitch.setBackgroundResource(R.drawable.login_bg_on);
                }else
                {
                    gpsCheck=1;
                    tbGpsSwitch.setBackgroundResource(R.drawable.login_bg_on);
                }
                break;
        }


        // 00 selects rb_1 and highlights edrem_on, 01 selects rb_2 and highlights edrem_off. Any
        // other value matches no case, so allCheck and the radio buttons keep their previous
        // state.
        all = device.saving.substring(2, 4);
        switch (all)
        {
            case "00":

                rb_1.setChecked(true);
                edrem_on.setBackgroundResource(R.drawable.sav_on);
                edrem_off.setBackgroundResource(R.drawable.sav_off);
                allCheck=0;
                tbAllSwitch.setBackgroundResource(R.drawable.login_bg_off);


                break;
            case "01":
                tbAllSwitch.isEnabled();
                allCheck=1;
                rb_2.setChecked(true);
                edrem_on.setBackgroundResource(R.drawable.sav_off);
                edrem_off.setBackgroundResource(R.drawable.sav_on);
                tbAllSwitch.setBackgroundResource(R.drawable.login_bg_on);
                 break;
        }


        // Start and end are shown as HH:mm by inserting a colon, so 0830 becomes 08:30; the digits
        // are not checked.
        ton = device.saving.substring(4, 8);
        toff = device.saving.substring(8, 12);
        tvTimeStart.setText(ton.substring(0,2) + ":" +  ton.substring(2,4));
        tvTimeEnd.setText(toff.substring(0,2) + ":" +  toff.substring(2,4));
        // A string of exactly 12 characters carries no lbs or timer slots, and the else branch
        // below handles it.
        if (device.saving.length()>12)
        {
            // Same rule as the GPS slot: only 00 turns LBS off.
            lbs=device.saving.substring(12, 14);
            switch (lbs)
            {
                case "00":

                    lbsCheck = 0;
                    tbLbsSwitch.setBackgroundResource(R.drawable.login_bg_off);
                    break;

                case "01":

                    if (tbLbsSwitch.isEnabled())
                    {
                        lbsCheck=1;
                        tbLbsSwitch.setBackgroundResource(R.drawable.login_bg_on);
                    }else
                    {
                        lbsCheck=1;
                        tbLbsSwitch.setBackgroundResource(R.drawable.login_bg_on);
                    }
                    break;

                default:
                    if (tbLbsSwitch.isEnabled())
                    {
                        lbsCheck=1;
                        tbLbsSwitch.setBackgroundResource(R.drawable.login_bg_on);
                    }else
                    {
                        lbsCheck=1;
                        tbLbsSwitch.setBackgroundResource(R.drawable.login_bg_on);
                    }
                    break;

            }

            // Only 00 and 01 change onCheck. Because onCheck is static, any other value leaves
            // whatever an earlier instance or TimerActivity last set.
            aa= device.saving.substring(14, 16);
            switch (aa) {
                case "00":

                    onCheck = 0;
                    tbOnSwitch.setBackgroundResource(R.drawable.login_bg_off);
                    break;

                case "01":

                    tbOnSwitch.isEnabled();
                    onCheck=1;
                    tbOnSwitch.setBackgroundResource(R.drawable.login_bg_on);
                    break;

                default:
                    break;
            }
            // The on time is shown as HH:mm and copied to the static onTime, which TimerActivity
            // also reads.
            aNet=device.saving.substring(16, 20);
            tvTimeOn.setText(aNet.substring(0,2) + ":" +  aNet.substring(2,4));
            onTime=tvTimeOn.getText().toString();
            // Off flag at 20-22, decoded like the on flag; unknown values leave the static
            // offCheck as it was.
            aa= device.saving.substring(20, 22);
            switch (aa)
            {
                case "00":

                    offCheck = 0;
                    tbOffSwitch.setBackgroundResource(R.drawable.login_bg_off);
                    break;

                case "01":

                    tbOffSwitch.isEnabled();
                    offCheck=1;
                    tbOffSwitch.setBackgroundResource(R.drawable.login_bg_on);
                    break;

                default:
                    break;
            }
            bNet=device.saving.substring(22, 26);

            tvTimeOff.setText(bNet.substring(0, 2) + ":" + bNet.substring(2, 4));
            offTime=tvTimeOff.getText().toString();
            // Example: 01010830180000010700002215 decodes to GPS on, all 01 (rb_2), start 08:30,
            // end 18:00, LBS off, on timer 1 at 07:00, off timer 0 at 22:15. Because onCheck is 1,
            // the remote rows and save button are hidden and the hint switches to the timer text.
            if (onCheck == 1 || offCheck == 1)
            {
                rb_1.setVisibility(View.GONE);
                rb_2.setVisibility(View.GONE);
                lyrem_on.setVisibility(View.GONE);
                lyrem_off.setVisibility(View.GONE);
                tv_remote_save.setVisibility(View.GONE);
                tv_remote_hint.setText(UIUtils.getString(R.string.hint_timer));
                tvTimer.setVisibility(View.VISIBLE);
            } else
                {
                rb_1.setVisibility(View.VISIBLE);
                rb_2.setVisibility(View.VISIBLE);
                lyrem_on.setVisibility(View.VISIBLE);
                lyrem_off.setVisibility(View.VISIBLE);
                tv_remote_save.setVisibility(View.VISIBLE);
                if (allCheck == 1)
                {
                    tv_remote_hint.setText(UIUtils.getString(R.string.hint_timer));
                    tvTimer.setVisibility(View.INVISIBLE);
                } else
                {
                    tv_remote_hint.setText(UIUtils.getString(R.string.hint_remote));
                    tvTimer.setVisibility(View.VISIBLE);
                }

            }

        }else
        {
            // With only 12 characters there is no LBS slot, so LBS is treated as on; the timer
            // flags and times are left untouched.
            if(tbLbsSwitch.isEnabled())
            {
                lbsCheck = 1;
                tbLbsSwitch.setBackgroundResource(R.drawable.login_bg_on);
            } else
            {
                lbsCheck = 1;
                tbLbsSwitch.setBackgroundResource(R.drawable.login_bg_on);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Formats the picked time as zero-padded 24-hour HH:mm, so hour 7 and minute 5 give 07:05. It
     * writes to the field chosen by position (1 start, 2 end, 3 on, 4 off), and any other value
     * writes nothing. Only the text changes; nothing is sent until submitData runs.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hour,
                                      int minute) {
                    try {
                        String t = "";
                        // Padding keeps each part at two digits, so submitData can strip the colon
                        // and still get the four-digit slot that initsav expects.
                        if (hour < 10)
                            t += "0" + hour + ":";
                        else
                            t += hour + ":";

                        if (minute < 10)
                            t += "0" + minute;
                        else
                            t += minute;

                        // position is read when the time is set, not when the dialog opened, so it
                        // must not change while a picker is showing.
                        switch (position) {
                            case 1:
                                tvTimeStart.setText(t);

                                break;
                            case 2:
                                tvTimeEnd.setText(t);
                                break;
                            case 3:
                                tvTimeOn.setText(t);
                                break;
                            case 4:
                                tvTimeOff.setText(t);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
    /**
     * Set by onClick just before onCreateDialog; read both for the picker's starting time and by
     * timePickerListener to pick the target field.
     */
    private int position;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from TimerActivity refetches the settings, subject to
        // the 200 ms throttle in recoverData.
        initData();

    }

    @Override
    public void onClick(View v) {
        // Every case except iv_Back first checks whether device.sec is above 7200 and the model
        // string contains H. If so it only shows hmode_hint and changes nothing.
        switch (v.getId()) {
            case R.id.iv_Back:
                this.finish();
                break;

            case R.id.tvTimeStart:
                if (device.sec > 7200 && device.device.contains("H")) {
                    Toast.makeText(this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                } else {
                    position = 1;
                    Dialog dialogtime = onCreateDialog();
                    dialogtime.show();
                }

                break;

            // Turns remote saving on by submitting allCheck 0. It is blocked in demo mode and when
            // offline, and asks for confirmation first.
            case R.id.tv_remote_on:
                if (device.sec > 7200 && device.device.contains("H")) {
                    Toast.makeText(this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                } else {
                    if (isNetworkConnected(this)) {
                        if (MelviDorApplication.demo) {
                            Toast.makeText(this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        new AlertDialog.Builder(SavePowerActivity.this)
                                .setTitle(UIUtils.getString(R.string.ic_menu_remoteon))
                                .setPositiveButton(UIUtils.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // 点击“确认”后的操作
                                        if (isNetworkConnected(SavePowerActivity.this)) {
                                            // Network is checked again at confirmation because it
                                            // can drop while the dialog is open. Start and end are
                                            // reset to 00:00 before submitData reads them, so they
                                            // are sent as 0000.
                                            tvTimeStart.setText("00:00");
                                            tvTimeEnd.setText("00:00");
                                            allCheck = 0;
                                            submitData();

                                        } else {
                                            Toast.makeText(SavePowerActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else {
                        Toast.makeText(SavePowerActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Same flow as remote on, but submits allCheck 1 and adds a device-online check at
            // confirmation.
            case R.id.tv_remote_off:
                if (device.sec > 7200 && device.device.contains("H")) {
                    Toast.makeText(this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                } else {
                    if (isNetworkConnected(this)) {
                        if (MelviDorApplication.demo) {
                            Toast.makeText(this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        new AlertDialog.Builder(SavePowerActivity.this)
                                .setTitle(UIUtils.getString(R.string.ic_menu_remoteoff))
                                .setPositiveButton(UIUtils.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    // Refuses when Config.state is false or the last fetched log
                                    // starts with Out, OUT or SHD, showing the IMEI with the
                                    // offline text. A null log, when no fetch has succeeded yet,
                                    // passes the log test.
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // 点击“确认”后的操作
                                        if (!Config.state || (log != null && (log.startsWith("Out")||log.startsWith("OUT")||log.startsWith("SHD"))))
                                        {
                                            Toast.makeText(SavePowerActivity.this, device.imei+" "+DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        if (isNetworkConnected(SavePowerActivity.this)) {
                                            tvTimeStart.setText("00:00");
                                            tvTimeEnd.setText("00:00");
                                            allCheck=1;
                                            submitData();

                                        } else {
                                            Toast.makeText(SavePowerActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else {
                        Toast.makeText(SavePowerActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // Sends whichever mode the radio buttons show, with a matching title and hint.
            case R.id.tv_remote_save:
                if (device.sec > 7200 && device.device.contains("H")) {
                    Toast.makeText(this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if (isNetworkConnected(this))
                    {
                        String title;
                        String Strhint;
                        if (rb_1.isChecked())
                        {
                            // allCheck is set as soon as the dialog is built, so pressing No still
                            // leaves it changed for a later submit or toggle.
                            allCheck=0;
                            title = UIUtils.getString(R.string.ic_menu_remoteon);
                            Strhint=UIUtils.getString(R.string.hint_remote_on);
                        }else
                        {
                            allCheck=1;
                            title = UIUtils.getString(R.string.ic_menu_remoteoff);
                            Strhint=UIUtils.getString(R.string.hint_remote_off);
                        }
                        new AlertDialog.Builder(SavePowerActivity.this)
                                .setTitle(title)
                                .setMessage(Strhint)
                                .setPositiveButton(UIUtils.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // 点击“确认”后的操作
                                        if (isNetworkConnected(SavePowerActivity.this)) {
                                            tvTimeStart.setText("00:00");
                                            tvTimeEnd.setText("00:00");
                                            submitData();

                                        } else {
                                            Toast.makeText(SavePowerActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else {
                        Toast.makeText(SavePowerActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.tvTimeEnd:
                if (device.sec > 7200 && device.device.contains("H")) {
                    Toast.makeText(this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                } else {
                    position = 2;
                    Dialog d = onCreateDialog();
                    d.show();
                }
                break;
            case R.id.tvTimeOn:
                if (device.sec > 7200 && device.device.contains("H")) {
                    Toast.makeText(this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                } else {
                    position = 3;
                    Dialog dialogtime33 = onCreateDialog();
                    dialogtime33.show();
                }
                break;
            case R.id.tvTimeOff:
                if (device.sec > 7200 && device.device.contains("H")) {
                    Toast.makeText(this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                } else {
                    position = 4;
                    Dialog dialogtime = onCreateDialog();
                    dialogtime.show();
                }
                break;

            case R.id.tvTimer:
                if (device.sec > 7200 && device.device.contains("H")) {
                    Toast.makeText(this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                } else {
                    startActivityWithAnim(new Intent(this, TimerActivity.class));
                }
                break;

            // Each switch case flips its 0/1 flag and swaps the background between the on and off
            // drawables. Only local state changes; the server sees it at the next submitData.
            case R.id.tb_gps_switch:
                if (device.sec > 7200 && device.device.contains("H"))
                {
                    Toast.makeText(this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                }else
                {
                    if (gpsCheck == 1)
                    {
                        gpsCheck=0;
                        tbGpsSwitch.setBackgroundResource(R.drawable.login_bg_off);
                    }else
                    {
                        gpsCheck =1;
                        tbGpsSwitch.isEnabled();
                        tbGpsSwitch.setBackgroundResource(R.drawable.login_bg_on);
                    }
                }
                break;

            case R.id.tb_all_switch:
                if (device.sec > 7200 && device.device.contains("H"))
                {
                    Toast.makeText(this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                }else
                {
                    if (allCheck == 1)
                    {
                        allCheck=0;
                        tbAllSwitch.setBackgroundResource(R.drawable.login_bg_off);
                    }else
                    {
                        allCheck =1;
                        tbAllSwitch.isEnabled();
                        tbAllSwitch.setBackgroundResource(R.drawable.login_bg_on);
                    }
                }
                break;

            // The two edrem views act as large radio buttons and keep rb_1/rb_2, allCheck and
            // tbAllSwitch in step.
            case R.id.edrem_on:
                if (device.sec > 7200 && device.device.contains("H"))
                {
                    Toast.makeText(this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                }else
                {
                    rb_1.setChecked(true);
                    edrem_on.setBackgroundResource(R.drawable.sav_on);
                    edrem_off.setBackgroundResource(R.drawable.sav_off);
                    allCheck =0;
                    tbAllSwitch.setBackgroundResource(R.drawable.login_bg_off);
                }
                break;

            case R.id.edrem_off:
                if (device.sec > 7200 && device.device.contains("H"))
                {
                    Toast.makeText(this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                }else
                {
                    rb_2.setChecked(true);
                    edrem_on.setBackgroundResource(R.drawable.sav_off);
                    edrem_off.setBackgroundResource(R.drawable.sav_on);
                    allCheck = 1;
                    tbAllSwitch.setBackgroundResource(R.drawable.login_bg_on);
                }
                break;

            case R.id.tb_lbs_switch:

                if (device.sec > 7200 && device.device.contains("H")) {
                    Toast.makeText(this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                }else
                {
                    if (lbsCheck == 1)
                    {
                        lbsCheck=0;
                        tbLbsSwitch.setBackgroundResource(R.drawable.login_bg_off);
                    }else
                    {
                        lbsCheck =1;
                        tbLbsSwitch.isEnabled();
                        tbLbsSwitch.setBackgroundResource(R.drawable.login_bg_on);
                    }
                }
                break;

            // onCheck and offCheck are static, so flipping them here also changes what
            // TimerActivity sees.
            case R.id.tb_on_switch:
                if (device.sec > 7200 && device.device.contains("H")) {
                    Toast.makeText(this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                }else {
                    if (onCheck == 1) {
                        onCheck = 0;
                        tbOnSwitch.setBackgroundResource(R.drawable.login_bg_off);
                    } else {
                        onCheck = 1;
                        tbOnSwitch.isEnabled();
                        tbOnSwitch.setBackgroundResource(R.drawable.login_bg_on);
                    }
                }
                break;

            case R.id.tb_off_switch:
                if (device.sec > 7200 && device.device.contains("H")) {
                    Toast.makeText(this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if(offCheck == 1)
                    {
                        offCheck=0;
                        tbOffSwitch.setBackgroundResource(R.drawable.login_bg_off);
                    }else
                    {
                        offCheck=1;
                        tbOffSwitch.isEnabled();
                        tbOffSwitch.setBackgroundResource(R.drawable.login_bg_on);
                    }
                }
                break;

        }
    }

    /**
     * Encodes the current flags and times into device.saving and sends it as msg with the IMEI and
     * time zone. The H-model guard is repeated here because confirmation dialogs reach this method
     * directly.
     */
    private void submitData() {
        if (device.sec > 7200 && device.device.contains("H")) {
            Toast.makeText(this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
            return;
        }

        // Refuses a submit within 1000 ms of the last request stamped by this method or
        // recoverData; the refusal is silent and no spinner is shown.
        long nowTime = System.currentTimeMillis();
        if(nowTime - Config.logTime <1000){
            return;
        }
        Config.logTime = System.currentTimeMillis();
        mProgressDilog.showProgressDilog(null);
        String ton, toff, sTon, sToff;
        // Removing the colon turns 08:30 into 0830, the four-digit form initsav reads back.
        ton = tvTimeStart.getText().toString().replace(":", "") ;
        toff = tvTimeEnd.getText().toString().replace(":", "") ;
        sTon = tvTimeOn.getText().toString().replace(":", "") ;
        sToff = tvTimeOff.getText().toString().replace(":", "") ;
        // With either timer enabled, equal on and off times are refused: 07:00 for both gives
        // same_error and sends nothing. With both timers off the times may match.
        if (((onCheck == 1)|| (offCheck == 1) )&& sTon.equals(sToff))
        {
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
            Toast.makeText(this, UIUtils.getString(R.string.same_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // Flags go through IOUtils.DIG with width 2 and times are appended in the same order
        // initsav reads them. device.saving is overwritten before the request, so it keeps the new
        // value even if the server rejects it or the request fails.
        device.saving = IOUtils.DIG(String.valueOf(gpsCheck), 2) + IOUtils.DIG(String.valueOf(allCheck), 2) + ton + toff;
        device.saving+= IOUtils.DIG(String.valueOf(lbsCheck), 2)+IOUtils.DIG(String.valueOf(onCheck), 2)+sTon+IOUtils.DIG(String.valueOf(offCheck), 2)+sToff;

        // The encoded string is placed in the query as msg, using the same IMEI source as
        // recoverData.
        String url = Config.SERVER_URL + "api_sav.php?imei=" + MelviDorApplication.currentImei + "&msg=" + device.saving
                + "&tm=" + MapUtil.getzone(this);
        IOUtils.log(getApplicationContext(), url);
        OkHttpUtils.get()
                .url(url)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000)
                .readTimeOut(12000)
                .writeTimeOut(12000)
                .execute(new StringCallback() {
                    // Unlike the fetch, a failed submit tells the user with net_error.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        Toast.makeText(SavePowerActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(getApplicationContext(), response);
                        long nowTime = System.currentTimeMillis();
                        long m = nowTime - Config.logTime;
                        long temp = m / 1000;
                        if (temp >= 3) {
                            IOUtils.ChangeIP(22);
                        }

                        // An error reply only closes the spinner, with no toast, and device.saving
                        // keeps the value already written.
                        if(response.length() == 18 || response.contains("Err"))
                        {
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                            return;
                        } else {
                            // Reset only here, on a submit reply that passed the error check.
                            senderr = 0;
                            try {
                                // The submit reply is a single JSON object, not an array. Only
                                // result "Y" counts as success. A parse failure is reported as a
                                // failed setting.
                                JSONObject jo = new JSONObject(response);
                                String result = jo.getString("result");
                                if ("Y".equals(result)) {
                                    Toast.makeText(SavePowerActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                                    // After success the layout is updated to match the new flags,
                                    // much like initsav. Both branches hide the radio buttons, and
                                    // neither changes lyrem_on or lyrem_off.
                                    if (onCheck == 1 || offCheck == 1) {
                                        rb_1.setVisibility(View.GONE);
                                        rb_2.setVisibility(View.GONE);
                                        tv_remote_save.setVisibility(View.GONE);
                                        tv_remote_hint.setText(UIUtils.getString(R.string.hint_timer));
                                        tvTimer.setVisibility(View.VISIBLE);
                                    } else {
                                        rb_1.setVisibility(View.GONE);
                                        rb_2.setVisibility(View.GONE);
                                        tv_remote_save.setVisibility(View.VISIBLE);
                                        if (allCheck == 1) {
                                            tv_remote_hint.setText(UIUtils.getString(R.string.hint_timer));
                                            tvTimer.setVisibility(View.INVISIBLE);
                                        } else {
                                            tv_remote_hint.setText(UIUtils.getString(R.string.hint_remote));
                                            tvTimer.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    Toast.makeText(SavePowerActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(SavePowerActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                            }

                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }

                        }
                    }
                });
    }

    /**
     * Builds a 24-hour TimePickerDialog that starts from the current text of the field chosen by
     * position; 08:30 starts at 8 and 30. A position outside 1-4 starts at 0:00.
     */
    protected Dialog onCreateDialog() {
        int hr = 0, min = 0;
        switch (position) {
            case 1:
                if (tvTimeStart.getText().toString().equals(null)) {
                    Calendar c = Calendar.getInstance();
                    hr = c.get(Calendar.HOUR_OF_DAY);
                    min = c.get(Calendar.MINUTE);
                } else {
                    // The text must be HH:mm: without a colon there is no time[1], and a
                    // non-numeric part makes parseInt throw, both uncaught here.
                    String[] time = tvTimeStart.getText().toString().split(":");
                    if (time.length > 0) {
                        hr = Integer.parseInt(time[0]);
                        min = Integer.parseInt(time[1]);
                    }
                }
                break;
            case 2:
                if (tvTimeEnd.getText().toString().equals(null)) {
                    Calendar c = Calendar.getInstance();
                    hr = c.get(Calendar.HOUR_OF_DAY);
                    min = c.get(Calendar.MINUTE);
                } else {
                    String[] time = tvTimeEnd.getText().toString().split(":");
                    if (time.length > 0) {
                        hr = Integer.parseInt(time[0]);
                        min = Integer.parseInt(time[1]);
                    }
                }
                break;
            case 3:
                if (tvTimeOn.getText().toString().equals(null)) {
                    Calendar c = Calendar.getInstance();
                    hr = c.get(Calendar.HOUR_OF_DAY);
                    min = c.get(Calendar.MINUTE);
                } else {
                    String[] time = tvTimeOn.getText().toString().split(":");
                    if (time.length > 0) {
                        hr = Integer.parseInt(time[0]);
                        min = Integer.parseInt(time[1]);
                    }
                }
                break;
            case 4:
                if (tvTimeOff.getText().toString().equals(null)) {
                    Calendar c = Calendar.getInstance();
                    hr = c.get(Calendar.HOUR_OF_DAY);
                    min = c.get(Calendar.MINUTE);
                } else {
                    String[] time = tvTimeOff.getText().toString().split(":");
                    if (time.length > 0) {
                        hr = Integer.parseInt(time[0]);
                        min = Integer.parseInt(time[1]);
                    }
                }
                break;
        }

        // The final true selects 24-hour mode, which matches the 0-23 hours that
        // timePickerListener formats.
        return new TimePickerDialog(this, timePickerListener, hr, min, true);
    }

    /**
     * Returns true only when there is an active network and it reports itself available. A null
     * context, no active network or any exception while checking gives false.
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
    public void onBackPressed() {
        this.finish();
    }

    /**
     * Binds every view field from the inflated layout; it must run after setContentView and before
     * initListener or any decode touches the views.
     */
    protected void initViews() {
        tvTimeOn = (TextView) findViewById(R.id.tvTimeOn);
        tvTimeOff = (TextView) findViewById(R.id.tvTimeOff);
        edrem_on = (TextView) findViewById(R.id.edrem_on);
        edrem_off= (TextView) findViewById(R.id.edrem_off);
        tvTimeStart = (TextView) findViewById(R.id.tvTimeStart);
        tvTimeEnd = (TextView) findViewById(R.id.tvTimeEnd);

        tv_remote_hint= (TextView) findViewById(R.id.tv_remote_hint);
        tvTimer = (TextView) findViewById(R.id.tvTimer);
        rb_1= (RadioButton) findViewById(R.id.rb_1);
        rb_2= (RadioButton) findViewById(R.id.rb_2);

        tv_remote_on = (TextView) findViewById(R.id.tv_remote_on);
        tv_remote_off= (TextView) findViewById(R.id.tv_remote_off);
        tv_remote_save = (TextView)findViewById(R.id.tv_remote_save);

        tbLbsSwitch = (ToggleButton)findViewById(R.id.tb_lbs_switch);

        tbGpsSwitch = (ToggleButton)findViewById(R.id.tb_gps_switch);

        tbAllSwitch = (ToggleButton)findViewById(R.id.tb_all_switch);


        tbOnSwitch = (ToggleButton)findViewById(R.id.tb_on_switch);

        tbOffSwitch = (ToggleButton)findViewById(R.id.tb_off_switch);


        lyrem_on = (LinearLayout)findViewById(R.id.lyrem_on);
        lyrem_off= (LinearLayout)findViewById(R.id.lyrem_off);
        LYGPS= (RelativeLayout) findViewById(R.id.LYGPS);
    }

    /**
     * Routes each clickable view to onClick through a lambda; a view not listed here never reaches
     * its case in onClick through this method.
     */
    private void initListener() {
        findViewById(R.id.tvTimer).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tv_remote_save).setOnClickListener(v -> onClick(v));

        findViewById(R.id.tb_gps_switch).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tb_lbs_switch).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tb_all_switch).setOnClickListener(v -> onClick(v));

        findViewById(R.id.tb_on_switch).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tb_off_switch).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tvTimeStart).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tv_remote_on).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tv_remote_off).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tvTimeEnd).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tvTimeOn).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tvTimeOff).setOnClickListener(v -> onClick(v));
        findViewById(R.id.edrem_on).setOnClickListener(v -> onClick(v));
        findViewById(R.id.edrem_off).setOnClickListener(v -> onClick(v));
    }
}
