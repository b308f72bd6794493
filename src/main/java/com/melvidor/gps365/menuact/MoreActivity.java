/*
 * Presents a menu of nine feature rows, each made of a label, a second text view and an icon, and
 * opens a different screen when any of the three is tapped. onCreate inflates the layout, caches
 * the views in initViews and routes every click through onClick via initListener. It then reads
 * the current device from MelviDorApplication. When a device with a code is present,
 * applyConfigToUI shows or hides rows based on letters in the device code and on
 * semicolon-separated code lists in Config. Without a device a log entry is written and every row
 * keeps its layout visibility.
 */
package com.melvidor.gps365.menuact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.activity.health.HealthActivity;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.menuact.track.OrbitActivity;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.LostContactUiHelper;
import com.melvidor.gps365.util.SaveLog2LocalUtils;
import com.melvidor.gps365.util.UIUtils;

public class MoreActivity extends BaseActivity {

    /**
     * Taken from MelviDorApplication.currentDevice in onCreate; its device code drives every
     * visibility rule in applyConfigToUI.
     */
    private DeviceInfo device;
    private TextView tvvTitle;

    /**
     * Each feature row below has three views: a tv label, an img icon and an ed text view. onClick
     * treats all three ids of a row alike, so tapping any part of the row opens the same screen.
     */
    TextView tvsup;
    ImageView imgsup;
    TextView edsup;

    TextView tvroute;
    ImageView imgroute;
    TextView edroute;

    TextView tvfence;
    ImageView imgfence;
    TextView edfence;

    TextView tvfind;
    ImageView imgfind;
    TextView edfind;

    TextView tvsav;
    ImageView imgsav;
    TextView edsav;

    TextView tvatt;
    ImageView imgatt;
    TextView edatt;

    TextView tvhealth;
    ImageView imghealth;
    TextView edhealth;

    TextView tvalarm;
    ImageView imgalarm;
    TextView edalarm;

    TextView tvsil;
    ImageView imgsil;
    TextView edsil;
    /**
     * Container of the attendance row; initViews must set it before applyConfigToUI reads it,
     * otherwise the attendance rule is skipped.
     */
    LinearLayout lyatt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more);
        // initViews runs before applyConfigToUI so that lyatt and tvsup are already set when the
        // rules use them; initListener only needs the inflated layout.
        initViews();
        initListener();

        tvvTitle = (TextView) findViewById(R.id.tvvTitle);
        tvvTitle.setText(UIUtils.getString(R.string.more_funct));
        LinearLayout ly_health = (LinearLayout) this.findViewById(R.id.Ly_health);
        try {
            device = MelviDorApplication.currentDevice;

        } catch (Exception e) {
            SaveLog2LocalUtils.saveLog("more_function", "MoreFunction device=null imei=unknown exception=" + e.getMessage());
            return;
        }
        // A missing device is logged and applyConfigToUI is never reached, so the rows keep the
        // visibility given in the layout.
        if (device == null) {
            SaveLog2LocalUtils.saveLog("more_function", "MoreFunction device=null imei=unknown");
            return;
        }
        applyConfigToUI();
    }

    /**
     * Rules run in a fixed order, so later steps win. First each row is checked on its own, then
     * the "P" block can hide rows again, and finally the supervision row and its label are handed
     * to LostContactUiHelper. A row whose container is not in the layout is skipped.
     */
    private void applyConfigToUI() {
        if (device == null || device.device == null) return;
        try {
            // The uppercased code is used for the list lookups and the "910P" test. The
            // single-letter tests below use the code as stored, so they match letter case exactly.
            String device_id = device.device.toUpperCase();
            LinearLayout lysup = (LinearLayout) this.findViewById(R.id.lysup);
            LinearLayout lyfind = (LinearLayout) this.findViewById(R.id.lyfind);
            LinearLayout lysil = (LinearLayout) this.findViewById(R.id.lysil);
            LinearLayout lyalarm = (LinearLayout) this.findViewById(R.id.lyalarm);
            LinearLayout lyhelth = (LinearLayout) this.findViewById(R.id.Ly_health);
            if (lyatt != null) {
                // Example: a code of "x910p" becomes "X910P" here, matches, and hides attendance;
                // any other code shows it.
                if (device_id.contains("910P")) {
                    lyatt.setVisibility(View.GONE);
                } else {
                    lyatt.setVisibility(View.VISIBLE);
                }
            }
            
            if (lyhelth != null) {
                String str_health = Config.HEALTH != null ? Config.HEALTH : "";
                // Lookup rule shared by the rows: the list must be at least 4 characters long and
                // contain the code followed by ";". With Config.HEALTH "AB12;CD34;" and code
                // "cd34", "CD34;" is found and the row is shown; because of the ";", "CD3" would
                // not match.
                if (str_health.length() >= 4 && str_health.indexOf(device_id + ";") > -1) {
                    lyhelth.setVisibility(View.VISIBLE);
                } else {
                    // For an unlisted code, health is shown only when the code has a "B" or an
                    // "S"; for example "T8S" shows the row and "T8E" hides it.
                    if (!device.device.contains("B") && !device.device.contains("S")) {
                        lyhelth.setVisibility(View.GONE);
                    } else {
                        lyhelth.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (lyfind != null) {
                String str_find = Config.FIND != null ? Config.FIND : "";
                if (str_find.length() >= 4 && str_find.indexOf(device_id + ";") > -1) {
                    lyfind.setVisibility(View.VISIBLE);
                } else {
                    // Find, alarm and silent share the opposite letter rule when the code is
                    // unlisted: a code with an "E" or an "L" hides the row, and any other code
                    // shows it. Example: "K2L" hides find, "K2M" shows it.
                    if (!device.device.contains("E") && !device.device.contains("L"))
                        lyfind.setVisibility(View.VISIBLE);
                    else
                        lyfind.setVisibility(View.GONE);
                }
            }

            if (lyalarm != null) {
                String str_alarm = Config.ALARM != null ? Config.ALARM : "";
                if (str_alarm.length() >= 4 && str_alarm.indexOf(device_id + ";") > -1) {
                    lyalarm.setVisibility(View.VISIBLE);
                } else {
                    if (!device.device.contains("E") && !device.device.contains("L"))
                        lyalarm.setVisibility(View.VISIBLE);
                    else
                        lyalarm.setVisibility(View.GONE);
                }
            }

            if (lysil != null) {
                String str_silent = Config.SILENT != null ? Config.SILENT : "";
                if (str_silent.length() >= 4 && str_silent.indexOf(device_id + ";") > -1) {
                    lysil.setVisibility(View.VISIBLE);
                } else {
                    if (!device.device.contains("E") && !device.device.contains("L"))
                        lysil.setVisibility(View.VISIBLE);
                    else
                        lysil.setVisibility(View.GONE);
                }
            }

            // The supervision row ends up visible in both branches here; only the "P" block and
            // LostContactUiHelper below can change that.
            if (lysup != null) {
                String str_sup = Config.SUP != null ? Config.SUP : "";
                if (str_sup.length() >= 4 && str_sup.indexOf(device_id + ";") > -1) {
                    lysup.setVisibility(View.VISIBLE);
                } else {
                    lysup.setVisibility(View.VISIBLE);
                }
            }

            // "P" models only keep the rows that are explicitly listed in the config
            if (device.device.contains("P")) {
                String str_health = Config.HEALTH != null ? Config.HEALTH : "";
                String str_find = Config.FIND != null ? Config.FIND : "";
                String str_alarm = Config.ALARM != null ? Config.ALARM : "";
                String str_silent = Config.SILENT != null ? Config.SILENT : "";
                String str_sup = Config.SUP != null ? Config.SUP : "";
                // Unlike the checks above, this pass has no minimum-length test and only hides
                // rows. For a code containing "P", each of the five rows whose code plus ";" is
                // absent from its list is set to GONE, overriding a letter rule that showed it.
                // Listed rows keep what the earlier checks set.
                if (lyfind != null && str_find.indexOf(device_id + ";") == -1)
                    lyfind.setVisibility(View.GONE);
                if (lysil != null && str_silent.indexOf(device_id + ";") == -1)
                    lysil.setVisibility(View.GONE);
                if (lysup != null && str_sup.indexOf(device_id + ";") == -1)
                    lysup.setVisibility(View.GONE);
                if (lyalarm != null && str_alarm.indexOf(device_id + ";") == -1)
                    lyalarm.setVisibility(View.GONE);
                if (lyhelth != null && str_health.indexOf(device_id + ";") == -1)
                    lyhelth.setVisibility(View.GONE);
            }
            // Called last with the supervision container and its label, so whatever it sets is not
            // overwritten by the rules above.
            LostContactUiHelper.applyContactsRowForLostConfig(lysup, tvsup, device);
        } catch (Exception e) {
            SaveLog2LocalUtils.saveLog("more_function", "MoreFunction applyConfigToUI error: " + e.getMessage());
        }
    }

    /**
     * Both the base-class back callback and the system back button end in finish() on this
     * activity.
     */
    @Override
    protected void onBackCallback() {
        startBaseContentActivity();
    }

    /**
     * Maps the clicked view's id to the screen for its row: supervision, route (OrbitActivity),
     * fence (RangeActivity), find, save power, attendance, health, alarm (ClockActivity) and
     * silent. Ids not listed fall through the switch and do nothing. Each start goes through
     * startActivityWithAnim, and this activity is not finished.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvsup:
            case R.id.edsup:
            case R.id.imgsup:
                Intent intent1 = new Intent(this, SupervisionActivity.class);
                startActivityWithAnim(intent1);
                break;
            case R.id.tvroute:
            case R.id.edroute:
            case R.id.imgroute:
                Intent intent2 = new Intent(this, OrbitActivity.class);
                startActivityWithAnim(intent2);
                break;
            case R.id.tvfence:
            case R.id.edfence:
            case R.id.imgfence:
                Intent intent3 = new Intent(this, RangeActivity.class);
                startActivityWithAnim(intent3);
                break;
            case R.id.tvfind:
            case R.id.edfind:
            case R.id.imgfind:
                Intent intent4 = new Intent(this, FindActivity.class);
                startActivityWithAnim(intent4);
                break;
            case R.id.tvsav:
            case R.id.edsav:
            case R.id.imgsav:
                Intent intent5 = new Intent(this, SavePowerActivity.class);
                startActivityWithAnim(intent5);
                break;
            case R.id.tvatt:
            case R.id.edatt:
            case R.id.imgatt: {

                Intent intent6 = new Intent(this, AttendanceActivity.class);
                startActivityWithAnim(intent6);
                break;
            }
            case R.id.tvhealth:
            case R.id.edhealth:
            case R.id.imghealth: {
                Intent intent7 = new Intent(this, HealthActivity.class);
                startActivityWithAnim(intent7);
                break;
            }
            case R.id.tvalarm:
            case R.id.edalarm:
            case R.id.imgalarm: {
                Intent intent8 = new Intent(this, ClockActivity.class);

                startActivityWithAnim(intent8);
                break;
            }
            case R.id.tvsil:
            case R.id.edsil:
            case R.id.imgsil: {
                Intent intent9 = new Intent(this, SilentActivity.class);
                startActivityWithAnim(intent9);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        startBaseContentActivity();
    }

    /**
     * Only finishes this activity; no new screen is started here.
     */
    private void startBaseContentActivity() {
            finish();
    }

    /**
     * Caches the three views of each of the nine rows plus the attendance container. A field stays
     * null when its id is absent from the layout.
     */
    protected void initViews() {
        tvsup = (TextView) this.findViewById(R.id.tvsup);
        edsup = (TextView) this.findViewById(R.id.edsup);
        imgsup = (ImageView) this.findViewById(R.id.imgsup);

        tvroute = (TextView) this.findViewById(R.id.tvroute);
        edroute = (TextView) this.findViewById(R.id.edroute);
        imgroute = (ImageView) this.findViewById(R.id.imgroute);

        tvfence = (TextView) this.findViewById(R.id.tvfence);
        edfence = (TextView) this.findViewById(R.id.edfence);
        imgfence = (ImageView) this.findViewById(R.id.imgfence);

        tvfind = (TextView) this.findViewById(R.id.tvfind);
        edfind = (TextView) this.findViewById(R.id.edfind);
        imgfind = (ImageView) this.findViewById(R.id.imgfind);

        tvsav = (TextView) this.findViewById(R.id.tvsav);
        edsav = (TextView) this.findViewById(R.id.edsav);
        imgsav = (ImageView) this.findViewById(R.id.imgsav);

        tvatt = (TextView) this.findViewById(R.id.tvatt);
        edatt = (TextView) this.findViewById(R.id.edatt);
        imgatt = (ImageView) this.findViewById(R.id.imgatt);

        tvhealth = (TextView) this.findViewById(R.id.tvhealth);
        edhealth = (TextView) this.findViewById(R.id.edhealth);
        imghealth = (ImageView) this.findViewById(R.id.imghealth);

        tvalarm = (TextView) this.findViewById(R.id.tvalarm);
        edalarm = (TextView) this.findViewById(R.id.edalarm);
        imgalarm = (ImageView) this.findViewById(R.id.imgalarm);

        tvsil = (TextView) this.findViewById(R.id.tvsil);
        edsil = (TextView) this.findViewById(R.id.edsil);
        imgsil = (ImageView) this.findViewById(R.id.imgsil);

        // lyatt is looked up here because applyConfigToUI reads it as a field rather than looking
        // it up itself.
        lyatt= (LinearLayout) this.findViewById(R.id.lyatt);
    }

    /**
     * Looks each view up again by id instead of using the cached fields and forwards its click to
     * onClick. All 27 views get the same forwarding lambda, so the routing lives only in onClick.
     */
    private void initListener() {
        this.findViewById(R.id.tvsup).setOnClickListener(v -> onClick(v));
        this.findViewById(R.id.edsup).setOnClickListener(v -> onClick(v));
        this.findViewById(R.id.imgsup).setOnClickListener(v -> onClick(v));

        this.findViewById(R.id.tvroute).setOnClickListener(v -> onClick(v));
        this.findViewById(R.id.edroute).setOnClickListener(v -> onClick(v));
        this.findViewById(R.id.imgroute).setOnClickListener(v -> onClick(v));

        this.findViewById(R.id.tvfence).setOnClickListener(v -> onClick(v));
        this.findViewById(R.id.edfence).setOnClickListener(v -> onClick(v));
        this.findViewById(R.id.imgfence).setOnClickListener(v -> onClick(v));

        this.findViewById(R.id.tvfind).setOnClickListener(v -> onClick(v));
        this.findViewById(R.id.edfind).setOnClickListener(v -> onClick(v));
        this.findViewById(R.id.imgfind).setOnClickListener(v -> onClick(v));

        this.findViewById(R.id.tvsav).setOnClickListener(v -> onClick(v));
        this.findViewById(R.id.edsav).setOnClickListener(v -> onClick(v));
        this.findViewById(R.id.imgsav).setOnClickListener(v -> onClick(v));

        this.findViewById(R.id.tvatt).setOnClickListener(v -> onClick(v));
        this.findViewById(R.id.edatt).setOnClickListener(v -> onClick(v));
        this.findViewById(R.id.imgatt).setOnClickListener(v -> onClick(v));

        this.findViewById(R.id.tvhealth).setOnClickListener(v -> onClick(v));
        this.findViewById(R.id.edhealth).setOnClickListener(v -> onClick(v));
        this.findViewById(R.id.imghealth).setOnClickListener(v -> onClick(v));

        this.findViewById(R.id.tvalarm).setOnClickListener(v -> onClick(v));
        this.findViewById(R.id.edalarm).setOnClickListener(v -> onClick(v));
        this.findViewById(R.id.imgalarm).setOnClickListener(v -> onClick(v));

        this.findViewById(R.id.tvsil).setOnClickListener(v -> onClick(v));
        this.findViewById(R.id.edsil).setOnClickListener(v -> onClick(v));
        this.findViewById(R.id.imgsil).setOnClickListener(v -> onClick(v));

    }
}
