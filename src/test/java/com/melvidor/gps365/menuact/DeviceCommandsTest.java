package com.melvidor.gps365.menuact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvidor.gps365.AppTestRunner;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.R;
import com.melvidor.gps365.TestSupport;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The device command and settings screens of menuact, each opened as the app opens it, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class DeviceCommandsTest {

    static final String WATCH = "358740050123456", CAR = "358740050654321";

    /** Logs in as the demo365user account through LoginActivity; the home screen then marks the device online. */
    @Before
    public void logIn() {
        TestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText("demo365user");
        ((EditText) login.findViewById(R.id.password)).setText("demo2468");
        ((CheckBox) login.findViewById(R.id.cx_agree)).setChecked(true);
        Config.logTime = 0;
        login.findViewById(R.id.login).performClick();
        TestSupport.idleUntil(() -> MelviDorApplication.currentDevice != null);
        assertEquals(WATCH, MelviDorApplication.currentImei);
        Config.state = true; // BaseContentActivity sets it from the device's "IN" log
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the home screen
    }

    static <T extends Activity> T open(Class<T> type) {
        Config.logTime = 0;
        ShadowToast.reset();
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    static void click(Activity a, int id) {
        shadowOf(android.os.Looper.getMainLooper()).idle(); // lets ButterKnife's click debounce clear
        Config.logTime = 0;
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void awaitToast(int res) {
        String want = UIUtils.getString(res);
        try {
            TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(want));
        } catch (AssertionError e) {
            throw new AssertionError("waited for \"" + want + "\", last toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        ShadowToast.reset();
    }

    static void dialogButton(int which) {
        Config.logTime = 0;
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** What the stand-in now holds, read the way the screens read it. */
    static String server(String pathAndQuery) {
        try (InputStream in = new URL(TestSupport.SERVER + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void supervisionNumbersWhiteListAndCallBack() {
        SupervisionActivity s = open(SupervisionActivity.class);
        TestSupport.idleUntil(() -> text(s, R.id.etSOS).equals("0934567890"));
        assertEquals("0912345678", text(s, R.id.etDad));
        ListView list = s.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());

        type(s, R.id.etSOS, "12");
        click(s, R.id.btnSave);
        awaitToast(R.string.spec_error);
        type(s, R.id.etSOS, "0934000111");
        type(s, R.id.etMom, "0923000222");
        click(s, R.id.btnSave);
        awaitToast(R.string.set_success);

        click(s, R.id.btnSubmit);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_Name)).setText("Uncle");
        ((EditText) d.findViewById(R.id.et_Tel)).setText("0966333444");
        Config.logTime = 0;
        d.findViewById(R.id.sure).performClick();
        awaitToast(R.string.set_success);

        click(s, R.id.cb2);
        awaitToast(R.string.set_success);
        assertTrue(server("api_rtel.php?imei=" + WATCH).contains("\"callback\":\"0912345678\""));

        SupervisionActivity again = open(SupervisionActivity.class);
        TestSupport.idleUntil(() -> text(again, R.id.etSOS).equals("0934000111"));
        assertEquals("0923000222", text(again, R.id.etMom));
        ListView list2 = again.findViewById(R.id.listView);
        assertEquals(2, list2.getAdapter().getCount());

        // the answer mode is sent with the numbers
        click(again, R.id.tv_mode);
        AlertDialog mode = (AlertDialog) ShadowDialog.getLatestDialog();
        mode.getListView().setItemChecked(1, true);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(UIUtils.getString(R.string.callmode3), text(again, R.id.tv_mode));
        click(again, R.id.btnSave);
        awaitToast(R.string.set_success);
        assertTrue(server("api_rtel.php?imei=" + WATCH).contains("\"callmode\":\"3\""));

        // long press the new entry and confirm: it is deleted on the server
        list2.getOnItemLongClickListener().onItemLongClick(list2, null, 1, 1);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.del_success);
        assertFalse(server("api_clist.php?imei=" + WATCH).contains("Uncle"));
    }

    @Test
    public void whiteListNameWithAnAmpersandIsSavedAndDeleted() {
        SupervisionActivity s = open(SupervisionActivity.class);
        TestSupport.idleUntil(() -> text(s, R.id.etSOS).length() > 0);
        click(s, R.id.btnSubmit);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_Name)).setText("Grandma & Grandpa");
        ((EditText) d.findViewById(R.id.et_Tel)).setText("0955333666");
        Config.logTime = 0;
        d.findViewById(R.id.sure).performClick();
        awaitToast(R.string.set_success);

        SupervisionActivity again = open(SupervisionActivity.class);
        ListView list = again.findViewById(R.id.listView);
        int[] at = {-1};
        TestSupport.idleUntil(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                com.melvidor.gps365.bean.WhiteBean b = (com.melvidor.gps365.bean.WhiteBean) list.getAdapter().getItem(i);
                if ("Grandma & Grandpa".equals(b.getwName()) && "0955333666".equals(b.getwPhone())) at[0] = i;
            }
            return at[0] >= 0;
        });
        list.getOnItemLongClickListener().onItemLongClick(list, null, at[0], at[0]);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.del_success);
        assertFalse(server("api_clist.php?imei=" + WATCH).contains("0955333666"));
    }

    @Test
    public void clockSavesTheSecondAlarmAndReadsItBack() {
        ClockActivity c = open(ClockActivity.class);
        ListView list = c.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> list.getChildCount() == 3
                && ((TextView) list.getChildAt(0).findViewById(R.id.tvAlarmTime)).getText().toString().equals("07:00"));
        View row1 = list.getChildAt(1);
        row1.findViewById(R.id.tb_Switch).performClick();
        click(c, R.id.btnSave);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.empty_error); // switched on with no day chosen

        row1.findViewById(R.id.rb6).performClick();
        row1.findViewById(R.id.tvAlarmTime).performClick();
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(18, 30);
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(c, R.id.btnSave);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.set_success);

        ClockActivity again = open(ClockActivity.class);
        ListView list2 = again.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> list2.getChildCount() == 3
                && ((TextView) list2.getChildAt(1).findViewById(R.id.tvAlarmTime)).getText().toString().equals("18:30"));
        assertTrue(((CompoundButton) list2.getChildAt(1).findViewById(R.id.tb_Switch)).isChecked());
        assertTrue(((CompoundButton) list2.getChildAt(1).findViewById(R.id.rb6)).isChecked());
        assertFalse(((CompoundButton) list2.getChildAt(1).findViewById(R.id.rb5)).isChecked());

        // the batch button sets the same alarms on every device of the account
        click(again, R.id.btnSave);
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        awaitToast(R.string.set_success);
        assertTrue(server("api_alarm.php?imei=" + CAR).contains("\"alarm\":\"1f0700201830000000\""));
    }

    @Test
    public void silentPeriodsSaveAndReadBack() {
        SilentActivity s = open(SilentActivity.class);
        TestSupport.idleUntil(() -> text(s, R.id.btn_AM_Start).equals("08:00"));
        assertTrue(((CompoundButton) s.findViewById(R.id.tv5)).isChecked());
        type(s, R.id.btn_PM_Start, "13:00");
        type(s, R.id.btn_PM_End, "13:00");
        type(s, R.id.btn_AM_End, "08:00");
        click(s, R.id.btnSave);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.same_error);

        click(s, R.id.btn_PM_End);
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(17, 45);
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(s, R.id.tv7);
        click(s, R.id.btnSave);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.set_success);

        SilentActivity again = open(SilentActivity.class);
        TestSupport.idleUntil(() -> text(again, R.id.btn_PM_End).equals("17:45"));
        assertEquals("13:00", text(again, R.id.btn_PM_Start));
        assertTrue(((CompoundButton) again.findViewById(R.id.tv7)).isChecked());

        // the batch button saves the same periods on every device of the account
        assertFalse(server("api_silent.php?imei=" + CAR).contains("1745"));
        click(again, R.id.btnSave);
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        awaitToast(R.string.set_success);
        assertEquals(server("api_silent.php?imei=" + WATCH), server("api_silent.php?imei=" + CAR));
    }

    @Test
    public void silentDaysClearedByStopAreNotSentLater() {
        SilentActivity s = open(SilentActivity.class);
        TestSupport.idleUntil(() -> text(s, R.id.btn_AM_Start).equals("08:00"));
        assertTrue(((CompoundButton) s.findViewById(R.id.tv1)).isChecked());
        click(s, R.id.btnStop);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(((CompoundButton) s.findViewById(R.id.tv1)).isChecked());

        // after the cleared form, one tap checks a day, and only the days shown are sent
        click(s, R.id.tv5);
        assertTrue(((CompoundButton) s.findViewById(R.id.tv5)).isChecked());
        type(s, R.id.btn_AM_Start, "08:00");
        type(s, R.id.btn_AM_End, "12:00");
        click(s, R.id.btnSave);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.set_success);

        SilentActivity again = open(SilentActivity.class);
        TestSupport.idleUntil(() -> text(again, R.id.btn_AM_End).equals("12:00") && text(again, R.id.btn_PM_End).equals("00:00"));
        assertTrue(((CompoundButton) again.findViewById(R.id.tv5)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.tv1)).isChecked());
    }

    static void pickTime(int hour, int minute) {
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(hour, minute);
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void savePowerRemoteOffThenTimerFromItsLink() {
        SavePowerActivity p = open(SavePowerActivity.class);
        TestSupport.idleUntil(() -> p.findViewById(R.id.tvTimer).getVisibility() == View.VISIBLE);
        assertTrue(((CompoundButton) p.findViewById(R.id.rb_1)).isChecked());
        click(p, R.id.tb_gps_switch);
        ((CompoundButton) p.findViewById(R.id.rb_2)).setChecked(true);
        click(p, R.id.tv_remote_save);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.set_success);
        assertTrue(server("api_sav.php?imei=" + WATCH).contains("\"saving\":\"01010000000000000000000000\""));

        SavePowerActivity again = open(SavePowerActivity.class);
        TestSupport.idleUntil(() -> ((CompoundButton) again.findViewById(R.id.rb_2)).isChecked());
        assertEquals(UIUtils.getString(R.string.hint_timer), text(again, R.id.tv_remote_hint));

        click(again, R.id.tvTimer);
        com.melvidor.gps365.titleact.TimerActivity t = TestSupport.next(com.melvidor.gps365.titleact.TimerActivity.class);
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(t, R.id.tbTimerStatus);
        click(t, R.id.tvTimeOn);
        pickTime(7, 30);
        click(t, R.id.tvTimeOff);
        pickTime(7, 30);
        click(t, R.id.tv_timer_save);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.same_error);
        click(t, R.id.tvTimeOff);
        pickTime(22, 0);
        click(t, R.id.tv_timer_save);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.set_success);

        SavePowerActivity.onTime = SavePowerActivity.offTime = "00:00";
        com.melvidor.gps365.titleact.TimerActivity t2 = open(com.melvidor.gps365.titleact.TimerActivity.class);
        TestSupport.idleUntil(() -> text(t2, R.id.tvTimeOff).equals("22:00"));
        assertEquals("07:30", text(t2, R.id.tvTimeOn));
        assertEquals(1, SavePowerActivity.onCheck);
    }

    @Test
    public void locationModeIntervalWithinItsRangeFromTheDeviceSettings() {
        LocModeActivity l = open(LocModeActivity.class);
        click(l, R.id.btnloc2);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etTime)).setText("1");
        d.findViewById(R.id.confirm).performClick();
        awaitToast(R.string.input_error);
        ((EditText) d.findViewById(R.id.etTime)).setText("15");
        Config.logTime = 0;
        d.findViewById(R.id.confirm).performClick();
        awaitToast(R.string.set_success);
        assertTrue(server("api_setting.php?imei=" + WATCH).contains("\"sec\":\"900\""));

        MineActivity m = open(MineActivity.class);
        click(m, R.id.tvuptime);
        LocModeActivity again = TestSupport.next(LocModeActivity.class);
        click(again, R.id.btnloc2);
        assertEquals("15", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etTime)).getText().toString());
    }

    @Test
    public void attendancePlacePickedOnTheMapIsSavedAndReadBack() {
        AttendanceActivity a = open(AttendanceActivity.class);
        TestSupport.idleFor(500);
        click(a, R.id.arb1);
        click(a, R.id.arb3);
        click(a, R.id.btnSave);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.input_error); // days without a place or Wi-Fi name

        click(a, R.id.brb7);
        type(a, R.id.etSSID2, "HomeWifi");
        click(a, R.id.btnLocation1);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SeleAttActivity.class.getName(), pick.intent.getComponent().getClassName());
        SeleAttActivity map = Robolectric.buildActivity(SeleAttActivity.class, pick.intent).setup().get();
        map.findViewById(R.id.tvSumbit).performClick();
        assertTrue(map.isFinishing());
        shadowOf(a).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        TestSupport.idleFor(100);
        String place = text(a, R.id.btnLocation1);
        assertTrue(place, place.matches("[gb]22\\.5\\d*,114\\.\\d+"));
        // a tap on the slot's empty Wi-Fi name keeps the place
        View ssid = a.findViewById(R.id.etSSID1);
        ssid.getOnFocusChangeListener().onFocusChange(ssid, true);
        assertEquals(place, text(a, R.id.btnLocation1));
        click(a, R.id.btnSave);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.set_success);

        AttendanceActivity again = open(AttendanceActivity.class);
        TestSupport.idleUntil(() -> text(again, R.id.btnLocation1).equals(place));
        assertTrue(((CompoundButton) again.findViewById(R.id.arb1)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.arb3)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.arb2)).isChecked());
        assertEquals("HomeWifi", text(again, R.id.etSSID2));
        assertTrue(((CompoundButton) again.findViewById(R.id.brb7)).isChecked());
    }

    @Test
    public void attendanceHoursPickedAreSavedAndReadBack() {
        AttendanceActivity a = open(AttendanceActivity.class);
        TestSupport.idleFor(500);
        click(a, R.id.btnDel2);
        click(a, R.id.btnDel3);
        click(a, R.id.btnDel1);
        click(a, R.id.arb2);
        type(a, R.id.etSSID1, "OfficeWifi");
        click(a, R.id.btnT1Start);
        pickTime(8, 30);
        click(a, R.id.btnT1End);
        pickTime(17, 45);
        click(a, R.id.btnSave);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.set_success);
        assertTrue(server("api_att.php?imei=" + WATCH).contains("2|08:30-17:45||OfficeWifi;"));

        AttendanceActivity again = open(AttendanceActivity.class);
        TestSupport.idleUntil(() -> text(again, R.id.etSSID1).equals("OfficeWifi"));
        assertEquals("08:30", text(again, R.id.btnT1Start));
        assertEquals("17:45", text(again, R.id.btnT1End));
        click(again, R.id.btnDel1); // the next case starts from no slot
        click(again, R.id.btnSave);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.set_success);
    }

    @Test
    public void attendanceFirstSlotClearedKeepsTheSecond() {
        AttendanceActivity a = open(AttendanceActivity.class);
        TestSupport.idleFor(500);
        click(a, R.id.btnDel3);
        click(a, R.id.btnDel2);
        click(a, R.id.btnDel1);
        click(a, R.id.arb1);
        type(a, R.id.etSSID1, "HomeWifi");
        click(a, R.id.brb5);
        type(a, R.id.etSSID2, "SchoolWifi");
        click(a, R.id.btnSave);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.set_success);

        click(a, R.id.btnDel1);
        click(a, R.id.btnSave);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.set_success);
        assertTrue(server("api_att.php?imei=" + WATCH).contains("\"att\":\"5|00:00-23:59||SchoolWifi;\""));
        click(a, R.id.btnDel2); // the next case starts from no slot
        click(a, R.id.btnSave);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.set_success);
    }

    @Test
    public void rangeFenceSavedWithNameAndRadius() {
        RangeActivity r = open(RangeActivity.class);
        TestSupport.idleUntil(() -> text(r, R.id.et_home).equals("500"));
        type(r, R.id.ehome, "My home");
        click(r, R.id.tb_home);
        click(r, R.id.tvSumbit);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.spec_error); // a space in the name
        type(r, R.id.ehome, "Home");
        type(r, R.id.et_home, "800");
        click(r, R.id.tvSumbit);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.set_success);

        RangeActivity again = open(RangeActivity.class);
        TestSupport.idleUntil(() -> text(again, R.id.ehome).equals("Home"));
        assertEquals("800", text(again, R.id.et_home));
    }

    @Test
    public void deviceSettingsSwitchesOverSpeedAndFactoryReset() {
        MineActivity m = open(MineActivity.class);
        click(m, R.id.tvcont);
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tbLedStatus) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        CompoundButton led = d.findViewById(R.id.tbLedStatus), vib = d.findViewById(R.id.tbVibStatus);
        assertTrue(led.isChecked());
        assertTrue(vib.isChecked());
        Config.logTime = 0;
        led.performClick();
        awaitToast(R.string.success_send);
        Config.logTime = 0;
        vib.performClick();
        awaitToast(R.string.set_success);

        Config.logTime = 0;
        d.findViewById(R.id.spdStatus).performClick();
        Dialog spd = ShadowDialog.getLatestDialog();
        ((EditText) spd.findViewById(R.id.etTime)).setText("20");
        spd.findViewById(R.id.confirm).performClick();
        awaitToast(R.string.input_error);
        Config.logTime = 0;
        d.findViewById(R.id.spdStatus).performClick();
        spd = ShadowDialog.getLatestDialog();
        ((EditText) spd.findViewById(R.id.etTime)).setText("120");
        spd.findViewById(R.id.confirm).performClick();
        awaitToast(R.string.set_success);
        assertTrue(server("api_setting.php?imei=" + WATCH).contains("\"speed\":\"120\""));

        MineActivity again = open(MineActivity.class);
        click(again, R.id.tvcont);
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().findViewById(R.id.tbLedStatus) != null);
        Dialog d2 = ShadowDialog.getLatestDialog();
        assertFalse(((CompoundButton) d2.findViewById(R.id.tbLedStatus)).isChecked());
        assertFalse(((CompoundButton) d2.findViewById(R.id.tbVibStatus)).isChecked());
        assertTrue(((CompoundButton) d2.findViewById(R.id.tbspkStatus)).isChecked());

        // push off: the account's token is sent with push off and the choice is kept
        CompoundButton push = d2.findViewById(R.id.tbPushStatus);
        if (push.isChecked()) {
            push.performClick();
            awaitToast(R.string.success_send);
        }
        assertEquals(2, MelviDorApplication.getSharedPreferenceUtil().getInt(Config.ZX_ALERT_MODE));

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(again, R.id.tvrestore);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.next(com.melvidor.gps365.startact.WelcomeActivity.class);
    }

    @Test
    public void olderWhiteListAndCallBackScreens() {
        WhiteListActivity w = open(WhiteListActivity.class);
        ListView list = w.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int before = list.getAdapter().getCount();
        click(w, R.id.btnSubmit);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_Tel)).setText("0977444555");
        d.findViewById(R.id.sure).performClick();
        awaitToast(R.string.empty_error);
        ((EditText) d.findViewById(R.id.et_Name)).setText("Aunt");
        d.findViewById(R.id.sure).performClick();
        awaitToast(R.string.set_success);
        assertEquals(before + 1, list.getAdapter().getCount());

        WhiteListActivity again = open(WhiteListActivity.class);
        ListView list2 = again.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == before + 1);
        list2.getOnItemLongClickListener().onItemLongClick(list2, null, before, before);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.del_success);
        assertFalse(server("app_clist.php?imei=" + WATCH).contains("Aunt"));

        PickUpActivity p = open(PickUpActivity.class);
        TestSupport.idleUntil(() -> text(p, R.id.etPhone).length() > 0);
        type(p, R.id.etPhone, "+886988777666");
        click(p, R.id.btnSubmit);
        awaitToast(R.string.set_success);
        PickUpActivity p2 = open(PickUpActivity.class);
        TestSupport.idleUntil(() -> text(p2, R.id.etPhone).equals("+886988777666"));
        click(p2, R.id.btnCancel);
        awaitToast(R.string.set_success);
        assertTrue(server("app_rcallback.php?imei=" + WATCH).contains("\"callback\":\"\""));
    }

    @Test
    public void recordingSettingsSaveAndReadBack() {
        VideoActivity v = open(VideoActivity.class);
        TestSupport.idleFor(300);
        CompoundButton on = v.findViewById(R.id.tbtn);
        if (!on.isChecked()) {
            click(v, R.id.tbtn);
        }
        ((android.widget.RadioGroup) v.findViewById(R.id.rg_radio_set)).check(R.id.rb_ratio3);
        ((android.widget.RadioGroup) v.findViewById(R.id.rg_degree_set)).check(R.id.rb_degree2);
        ((android.widget.RadioGroup) v.findViewById(R.id.rg_direct_set)).check(R.id.rb_dir_back);
        TestSupport.idleFor(100);
        click(v, R.id.btn_ok);
        awaitToast(R.string.set_success);

        VideoActivity again = open(VideoActivity.class);
        TestSupport.idleUntil(() -> ((CompoundButton) again.findViewById(R.id.rb_ratio3)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.tbtn)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.rb_degree2)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.rb_dir_back)).isChecked());
    }

    @Test
    public void oneShotCommandsRestartShutdownFuelPhotoFind() {
        RestartActivity r = open(RestartActivity.class);
        click(r, R.id.btnConfirm);
        awaitToast(R.string.set_success);
        ShutdownActivity s = open(ShutdownActivity.class);
        click(s, R.id.btnConfirm);
        awaitToast(R.string.set_success);
        OffOilActivity o = open(OffOilActivity.class);
        click(o, R.id.btnOff);
        awaitToast(R.string.set_success);
        click(o, R.id.btnRecover);
        awaitToast(R.string.set_success);
        TakePicActivity t = open(TakePicActivity.class);
        click(t, R.id.btnPic);
        awaitToast(R.string.take_pic_success);
        CloudActivity c = open(CloudActivity.class);
        assertEquals(UIUtils.getString(R.string.cloud), text(c, R.id.tv_Title));

        MoreActivity m = open(MoreActivity.class);
        int[] rows = {R.id.tvsup, R.id.tvroute, R.id.tvfence, R.id.tvfind, R.id.tvsav, R.id.tvatt, R.id.tvalarm, R.id.tvsil};
        Class<?>[] opens = {SupervisionActivity.class, com.melvidor.gps365.menuact.track.OrbitActivity.class, RangeActivity.class,
                FindActivity.class, SavePowerActivity.class, AttendanceActivity.class, ClockActivity.class, SilentActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(m, rows[i]);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(opens[i].getName(), next.getComponent().getClassName());
        }
        click(m, R.id.tvfind);
        FindActivity f = TestSupport.next(FindActivity.class);
        click(f, R.id.btnConfirm);
        awaitToast(R.string.success_send);
    }

    @Test
    public void rewardIsSetPraisedAndReadBack() {
        RewardActivity r = open(RewardActivity.class);
        TestSupport.idleUntil(() -> r.findViewById(R.id.etBonus) != null);
        type(r, R.id.etBonus, "Star");
        type(r, R.id.etGave, "9");
        click(r, R.id.btnConfirm);
        awaitToast(R.string.set_reward);
        type(r, R.id.etGave, "5");
        click(r, R.id.btnConfirm);
        awaitToast(R.string.set_success);
        TestSupport.idleUntil(() -> r.findViewById(R.id.tvBonusName) != null);
        assertEquals("Star", text(r, R.id.tvBonusName));
        click(r, R.id.btnPraise);
        awaitToast(R.string.set_success);

        click(r, R.id.tvHistory);
        TestSupport.idleUntil(() -> r.findViewById(R.id.tvContent) != null);
        assertEquals("Star", text(r, R.id.tvContent));

        RewardActivity again = open(RewardActivity.class);
        TestSupport.idleUntil(() -> again.findViewById(R.id.tvBonusName) != null);
        assertEquals("Star", text(again, R.id.tvBonusName));
        assertTrue(((CompoundButton) again.findViewById(R.id.btn_1)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.btn_2)).isChecked());
    }

    @Test
    public void rewardTargetThatIsNoNumberIsRefused() {
        RewardActivity r = open(RewardActivity.class);
        TestSupport.idleUntil(() -> r.findViewById(R.id.etBonus) != null || r.findViewById(R.id.tvBonusName) != null);
        click(r, R.id.tvReward); // a new reward, also while one is under way
        TestSupport.idleFor(100);
        type(r, R.id.etBonus, "Star");
        type(r, R.id.etGave, "five");
        click(r, R.id.btnConfirm);
        awaitToast(R.string.set_reward);
        assertTrue(r.findViewById(R.id.etGave).isShown());
    }

    @Test
    public void olderSettingsScreenSoundAndMapType() {
        SettingActivity s = open(SettingActivity.class);
        ListView list = s.findViewById(R.id.listview);
        shadowOf(list).performItemClick(4);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        awaitToast(R.string.success_send);
        int onoff = Integer.parseInt(server("api_setting.php?imei=" + WATCH).replaceAll(".*\"onoff\":\"([0-9a-f]+)\".*", "$1"), 16);
        assertEquals(4, onoff & 4);

        Object before = MelviDorApplication.currentDevice;
        shadowOf(list).performItemClick(0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        TestSupport.idleUntil(() -> MelviDorApplication.currentDevice != before);
        assertEquals(WATCH, MelviDorApplication.currentDevice.imei);
        assertEquals(2, MelviDorApplication.getSharedPreferenceUtil().getInt("set_map_type"));
    }

    @Test
    public void googleOnlyPlacePickerAnswersTheSameContract() {
        Config.mapType = 2;
        android.os.Bundle at = new android.os.Bundle();
        at.putDouble("latR", 22.5431);
        at.putDouble("lonR", 114.0579);
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SeleAttActivityGmap.class).putExtra("Location", at);
        SeleAttActivityGmap map = Robolectric.buildActivity(SeleAttActivityGmap.class, pick).setup().get();
        TestSupport.idleFor(200);
        map.findViewById(R.id.tvSumbit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals("g22.5431,114.0579", shadowOf(map).getResultIntent().getStringExtra("centerdata"));
    }

    @Test
    public void offlineDeviceAndDemoAccountSendNothing() {
        String before = server("api_rtel.php?imei=" + WATCH);
        Config.state = false;
        String offline = WATCH + " " + UIUtils.getString(R.string.offline);
        SupervisionActivity s = open(SupervisionActivity.class);
        TestSupport.idleUntil(() -> text(s, R.id.etSOS).length() > 0);
        type(s, R.id.etSOS, "0900000000");
        click(s, R.id.btnSave);
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        LocModeActivity l = open(LocModeActivity.class);
        click(l, R.id.btnloc3);
        assertEquals(offline, ShadowToast.getTextOfLatestToast());

        Config.state = true;
        MelviDorApplication.demo = true;
        click(s, R.id.btnSave);
        assertEquals(UIUtils.getString(R.string.demo_ns), ShadowToast.getTextOfLatestToast());
        TestSupport.idleFor(300);
        assertEquals(before, server("api_rtel.php?imei=" + WATCH));
    }
}
