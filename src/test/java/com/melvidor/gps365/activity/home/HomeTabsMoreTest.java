package com.melvidor.gps365.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.SPUtils;
import com.melvidor.gps365.AppTestRunner;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.R;
import com.melvidor.gps365.TestSupport;
import com.melvidor.gps365.base.BaseContentActivity;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.MySPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

/** More of the home tabs' jobs: the map tab's checks and notice, the settings tab's map key and account, the chat tab's items. */
@RunWith(AppTestRunner.class)
public class HomeTabsMoreTest {

    private ActivityController<HomeActivity> controller;
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        MelviDorApplication.demo = false;
        Config.agent = false;
        Config.logTime = 0;
        MelviDorApplication.currentName = "";
        MelviDorApplication.currentImei = "";
        MelviDorApplication.currentDevice = null;
        TestSupport.server();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // the notice acknowledged with OK would stay hidden for the next test
        SPUtils.getInstance("MySPUtils").clear();
    }

    /** Logs in as demo365user, lets the test change the chosen device, then opens the home screen. */
    private HomeActivity home(Consumer<DeviceInfo> device) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.user_name)).setText("demo365user");
        ((TextView) login.findViewById(R.id.password)).setText("demo2468");
        ((CheckBox) login.findViewById(R.id.cx_agree)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        TestSupport.next(BaseContentActivity.class);
        Intent toHome = HomeTabsTest.nextStarted();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        HomeTabsTest.clearStarted();
        device.accept(MelviDorApplication.currentDevice);
        controller = Robolectric.buildActivity(HomeActivity.class, toHome).setup();
        return controller.get();
    }

    private HomeActivity home() {
        HomeActivity home = home(d -> { });
        TestSupport.idleUntil(() -> HomeTabsTest.text(home, R.id.tViewBat).equals("85%"));
        return home;
    }

    /** Waits for the next Activity the app starts and gives its class name. */
    private static String nextScreen() {
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return HomeTabsTest.nextStarted().getComponent().getClassName();
    }

    /** Map tab: a device two days from expiry shows the reminder; its SIM (a "zhiwei" card) is asked for, and low data opens the payment screen. */
    @Test
    public void mapTabExpiryAndSimCheckOpenPayment() {
        HomeActivity home = home(d -> {
            d.stop = 2;
            d.logo = "zhiwei";
        });
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(home.getString(R.string.expire_time)));
        assertEquals(com.melvidor.gps365.titleact.PaymentActivity.class.getName(), nextScreen());
    }

    /** Map tab: the server's current notice (notice.php) shows in its dialog; OK keeps it from showing again. */
    @Test
    public void mapTabShowsServerNotice() {
        HomeActivity home = home();
        TestSupport.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("showNoticeDialog") != null);
        DialogFragment notice = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("showNoticeDialog");
        View v = notice.getDialog().getWindow().getDecorView();
        assertEquals("Maintenance notice", ((TextView) v.findViewById(R.id.tv_content)).getText().toString());
        v.findViewById(R.id.ok).performClick();
        assertTrue(MySPUtils.isShownOfNotice("1"));
    }

    /** Map tab: the temperature in the popup opens the temperature replies; for the "test" user the health screen. */
    @Test
    public void mapTabTemperatureClick() {
        HomeActivity home = home();
        TextView temp = home.findViewById(R.id.tViewtemp);
        TestSupport.idleUntil(() -> temp.getText().toString().contains("℃"));
        HomeTabsTest.clearStarted();
        temp.performClick();
        assertEquals(com.melvidor.gps365.vip.ReplyActivity.class.getName(), nextScreen());
        assertEquals("TEMP", Config.REPLY);
        MelviDorApplication.getSharedPreferenceUtil().putString("userName", "test");
        temp.performClick();
        assertEquals(com.melvidor.gps365.activity.health.HealthActivity.class.getName(), nextScreen());
        MelviDorApplication.getSharedPreferenceUtil().putString("userName", "demo365user");
    }
}
