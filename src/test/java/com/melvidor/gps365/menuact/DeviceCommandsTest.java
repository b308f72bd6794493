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

    static final String WATCH = "358740050123456";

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
    }

    static <T extends Activity> T open(Class<T> type) {
        Config.logTime = 0;
        ShadowToast.reset();
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    static void click(Activity a, int id) {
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
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null && want.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    static void dialogButton(int which) {
        Config.logTime = 0;
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(which).performClick();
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

        // long press the new entry and confirm: it is deleted on the server
        list2.getOnItemLongClickListener().onItemLongClick(list2, null, 1, 1);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(R.string.del_success);
        assertFalse(server("api_clist.php?imei=" + WATCH).contains("Uncle"));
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
    }
}
