package com.melvidor.gps365.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvidor.gps365.AppTestRunner;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.R;
import com.melvidor.gps365.TestSupport;
import com.melvidor.gps365.activity.home.tab.TabLocateFragmentAmap;
import com.melvidor.gps365.base.BaseContentActivity;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.titleact.AddDeviceActivity;
import com.melvidor.gps365.titleact.DeviceDetail;
import com.melvidor.gps365.titleact.DeviceListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** The home screen's four tabs, reached as a user does: log in with the seed account, then each tab's jobs. */
@RunWith(AppTestRunner.class)
public class HomeTabsTest {

    private static ActivityController<HomeActivity> controller;

    /** Ends the session's home screen, so its tabs stop listening (app status, timers) before the next test. */
    @After
    public void closeHome() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Logs in as demo365user (first device: "Amy's watch") and follows the app to the home screen. */
    static HomeActivity home() {
        TestSupport.server();
        // what an earlier test's session left in the app's statics (logout clears the same)
        com.melvidor.gps365.util.Config.logTime = 0;
        MelviDorApplication.currentName = "";
        MelviDorApplication.currentImei = "";
        MelviDorApplication.currentDevice = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.user_name)).setText("demo365user");
        ((TextView) login.findViewById(R.id.password)).setText("demo2468");
        ((CheckBox) login.findViewById(R.id.cx_agree)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        TestSupport.next(BaseContentActivity.class);
        Intent toHome = nextStarted();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        controller = Robolectric.buildActivity(HomeActivity.class, toHome).setup();
        HomeActivity home = controller.get();
        TestSupport.idleUntil(() -> text(home, R.id.tViewBat).equals("85%"));
        return home;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void clearStarted() {
        while (nextStarted() != null) {
        }
    }

    /** Map tab: the current device's name, its popup (battery, GPS time, mode) and, on request, its address. */
    @Test
    public void mapTabShowsCurrentDeviceAndItsAddress() {
        HomeActivity home = home();
        assertEquals("Amy's watch", text(home, R.id.tvvTitle));
        assertTrue(text(home, R.id.tViewTime), text(home, R.id.tViewTime).matches(".*\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertTrue(text(home, R.id.tViewOn).trim().length() > 0);
        home.findViewById(R.id.tVddr).performClick();
        TestSupport.idleUntil(() -> text(home, R.id.tViewAddr).length() > 0);
    }

    /** "Locate now": api_loc.php, then the 6 s countdown on the refresh button. */
    @Test
    public void mapTabLocateNowCountsDown() {
        HomeActivity home = home();
        TextView sec = home.findViewById(R.id.tvSec);
        TestSupport.idleUntil(() -> sec.getText().length() == 0);
        home.findViewById(R.id.ivRefresh).performClick();
        assertEquals(View.VISIBLE, sec.getVisibility());
        assertEquals("6", sec.getText().toString());
        TestSupport.idleFor(1000);
        // a second later it counts on, unless the fresh position has already ended the countdown
        assertTrue(sec.getText().toString(), sec.getText().toString().equals("5") || sec.getVisibility() == View.INVISIBLE);
    }

    /** Satellite toggle, device title, device list (result 10 changes the device), add device, share, navigation, settings (once). */
    @Test
    public void mapTabButtons() {
        HomeActivity home = home();
        TabLocateFragmentAmap map = (TabLocateFragmentAmap) home.getCurFragment();
        View earth = home.findViewById(R.id.earth);
        earth.performClick();
        assertEquals(R.drawable.loc_map_p, shadowOf(earth.getBackground()).getCreatedFromResId());
        earth.performClick();
        assertEquals(R.drawable.loc_map, shadowOf(earth.getBackground()).getCreatedFromResId());

        clearStarted();
        home.findViewById(R.id.tvvTitle).performClick();
        assertEquals(DeviceDetail.class.getName(), nextStarted().getComponent().getClassName());

        home.findViewById(R.id.ivDeviceList).performClick();
        Intent list = nextStarted();
        assertEquals(DeviceListActivity.class.getName(), list.getComponent().getClassName());
        // the list picks the second device and answers 10
        MelviDorApplication.initData("358740050654321");
        map.onActivityResult(1001, 10, null);
        TestSupport.idleUntil(() -> text(home, R.id.tvvTitle).equals("Family car") || text(home, R.id.tViewBat).equals("100%"));

        home.findViewById(R.id.tvAdd).performClick();
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(AddDeviceActivity.class.getName(), nextStarted().getComponent().getClassName());

        home.findViewById(R.id.BtnSWX).performClick();
        Intent share = nextStarted();
        assertNotNull(share);
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT).contains("358740050654321"));

        home.findViewById(R.id.btnNAVI).performClick();
        Intent navi = nextStarted();
        assertTrue(navi.getDataString(), navi.getDataString().startsWith("androidamap://route"));

        home.findViewById(R.id.tvSET).performClick();
        assertEquals(com.melvidor.gps365.menuact.MineActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue("the settings screen is started once", nextStarted() == null);
    }

    /** My location: after the location permission, the phone's place with the compass (orientation sensor); off again on a second tap. */
    @Test
    public void mapTabMyLocationWithCompass() throws Exception {
        android.hardware.SensorManager sm = (android.hardware.SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ORIENTATION));
        HomeActivity home = home();
        java.lang.reflect.Field f = TabLocateFragmentAmap.class.getDeclaredField("myOrientationListener");
        f.setAccessible(true);
        android.hardware.SensorEventListener compass = (android.hardware.SensorEventListener) f.get(home.getCurFragment());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.findViewById(R.id.BtnLoc).performClick();
        assertTrue(shadowOf(sm).hasListener(compass));
        home.findViewById(R.id.BtnLoc).performClick();
        assertTrue(!shadowOf(sm).hasListener(compass));
    }

    /** Map light: api_req.php switches the device's light, the button shows it on. */
    @Test
    public void mapTabLightToggle() {
        HomeActivity home = home();
        android.widget.ImageView light = home.findViewById(R.id.btnMapLight);
        assertEquals(View.VISIBLE, light.getVisibility());
        light.performClick();
        TestSupport.idleUntil(() -> shadowOf(light.getDrawable()).getCreatedFromResId() == R.drawable.ic_map_light_on);
        light.performClick();
        TestSupport.idleUntil(() -> shadowOf(light.getDrawable()).getCreatedFromResId() == R.drawable.ic_map_light_off);
    }

    /** Map tab: the account's password changed from another phone, its refreshes are refused and the app returns to the login screen. */
    @Test
    public void mapTabRefusedRefreshReturnsToLogin() throws Exception {
        HomeActivity home = home();
        server("api_cpw.php?login=demo365user&pw=demo2468&npw=other2468&dno=parent%40mail.example&mon=0911222333");
        try {
            clearStarted();
            home.findViewById(R.id.ivRefresh).performClick();
            StringBuilder started = new StringBuilder();
            // the tab refreshes again after the device's interval (at most 3 minutes); a refusal more than 6 s after
            // the first one gives up
            TestSupport.idleUntil(() -> {
                TestSupport.idleFor(10000);
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                for (Intent next; (next = nextStarted()) != null; ) {
                    started.append(next.getComponent().getClassName()).append(' ');
                }
                return started.toString().contains(LoginActivity.class.getName());
            });
            assertTrue(home.isFinishing());
            assertEquals("", MelviDorApplication.getSharedPreferenceUtil().getString("passWord"));
        } finally {
            server("api_cpw.php?login=demo365user&pw=other2468&npw=demo2468&dno=parent%40mail.example&mon=0911222333");
        }
    }

    /** GET from the stand-in, as the app's requests do: what the server now holds. */
    static String server(String path) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(TestSupport.SERVER + path).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    static void pullToRefresh(androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field f = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    static View tab(HomeActivity home, int tabId) {
        home.findViewById(tabId).performClick();
        TestSupport.idleFor(100);
        return home.getCurFragment().getView();
    }

    /** Chat tab, alerts mode: the device's alerts from api_cwt.php (chat=2); "delete all" clears them on the server (api_dalert.php). */
    @Test
    public void chatTabAlertsAndDeleteAll() throws Exception {
        HomeActivity home = home();
        View chat = tab(home, R.id.tab_chat);
        android.widget.ListView list = chat.findViewById(R.id.listView);
        chat.findViewById(R.id.tvAlert).performClick();
        assertEquals(View.GONE, chat.findViewById(R.id.functionkey).getVisibility());
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        assertTrue(server("api_cwt.php?chat=2&imei=358740050123456").contains("\"msg\""));
        chat.findViewById(R.id.ivDel).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 0);
        TestSupport.idleUntil(() -> {
            try {
                return server("api_cwt.php?chat=2&imei=358740050123456").equals("[]");
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Taps the row (if shown) and returns the class name of the screen it opened, or null. */
    static String opens(View tab, int rowId) {
        clearStarted();
        View row = tab.findViewById(rowId);
        if (row == null || !row.isShown()) {
            return null;
        }
        row.performClick();
        TestSupport.idleFor(50);
        Intent next = nextStarted();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** More tab: the rows the watch model has (token lists Y5W for health, find, alarm, silent), each opening its screen. */
    @Test
    public void moreTabRowsOpenTheirScreens() throws Exception {
        HomeActivity home = home();
        View more = tab(home, R.id.tab_more);
        // pull to refresh fetches the device models per feature (apk_token.php)
        pullToRefresh(more.findViewById(R.id.swipeRefreshLayout));
        TestSupport.idleUntil(() -> more.findViewById(R.id.tvfind).isShown());
        assertEquals(com.melvidor.gps365.menuact.FindActivity.class.getName(), opens(more, R.id.tvfind));
        assertEquals(com.melvidor.gps365.activity.health.HealthActivity.class.getName(), opens(more, R.id.tvhealth));
        assertEquals(com.melvidor.gps365.menuact.ClockActivity.class.getName(), opens(more, R.id.tvalarm));
        assertEquals(com.melvidor.gps365.menuact.SilentActivity.class.getName(), opens(more, R.id.tvsil));
        assertEquals(com.melvidor.gps365.menuact.track.OrbitActivity.class.getName(), opens(more, R.id.tvroute));
        assertEquals(com.melvidor.gps365.activity.safeRang.SafeRangeListActivity.class.getName(), opens(more, R.id.tvfence));
    }

    /** Back on the home screen first asks ("press again to quit"); only a second Back within 2 s leaves the app. */
    @Test
    public void backOnHomeAsksTwiceBeforeLeaving() {
        HomeActivity home = home();
        home.onBackPressed();
        assertEquals(home.getString(R.string.quit), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!home.isFinishing() && !shadowOf(home).isTaskMovedToBack());
        home.onBackPressed();
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertTrue(!home.isFinishing());
    }

    /** Settings tab: device info, location mode, password, FAQ (with its page), disclaimer; log out back to the login. */
    @Test
    public void settingsTabRowsOpenTheirScreens() {
        HomeActivity home = home();
        View settings = tab(home, R.id.tab_setting);
        assertEquals(DeviceDetail.class.getName(), opens(settings, R.id.tvimei));
        assertEquals(com.melvidor.gps365.menuact.LocModeActivity.class.getName(), opens(settings, R.id.tvuptime));
        assertEquals(com.melvidor.gps365.titleact.ChangePswActivity.class.getName(), opens(settings, R.id.tvchgpw));
        assertEquals(com.melvidor.gps365.menuact.PrivacyActivity.class.getName(), opens(settings, R.id.tvdisc));
        settings.findViewById(R.id.tvfaq).performClick();
        com.melvidor.gps365.menuact.FaqActivity faq = TestSupport.next(com.melvidor.gps365.menuact.FaqActivity.class);
        android.webkit.WebView web = findWebView(faq.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("faq.html"));
        clearStarted();
        settings.findViewById(R.id.tvLOGOUT).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StringBuilder started = new StringBuilder();
        TestSupport.idleUntil(() -> {
            for (Intent next; (next = nextStarted()) != null; ) {
                started.append(next.getComponent().getClassName()).append(' ');
            }
            return started.toString().contains(LoginActivity.class.getName());
        });
    }

    /** Settings tab: logging out with no network clears the session and still ends at the login screen. */
    @Test
    public void settingsTabLogoutWithoutNetworkReturnsToLogin() {
        HomeActivity home = home();
        View settings = tab(home, R.id.tab_setting);
        clearStarted();
        shadowOf((android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        settings.findViewById(R.id.tvLOGOUT).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        StringBuilder started = new StringBuilder();
        for (Intent next; (next = nextStarted()) != null; ) {
            started.append(next.getComponent().getClassName()).append(' ');
        }
        assertTrue(started.toString(), started.toString().contains(LoginActivity.class.getName()));
    }

    /** Settings tab: the console dialog shows the switches the device has and sends the one tapped (api_req.php). */
    @Test
    public void settingsTabConsoleSendsASwitch() {
        HomeActivity home = home();
        View settings = tab(home, R.id.tab_setting);
        com.melvidor.gps365.util.Config.logTime = 0;
        settings.findViewById(R.id.tvcont).performClick();
        TestSupport.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tbLedStatus) != null);
        android.app.Dialog console = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.CompoundButton led = console.findViewById(R.id.tbLedStatus);
        assertTrue(led.isChecked()); // the watch's LED is on
        com.melvidor.gps365.util.Config.logTime = 0;
        led.performClick();
        TestSupport.idleUntil(() -> com.melvidor.gps365.util.Config.setled == 0);
        console.dismiss();

        // opened again, the console shows the LED off as the server now holds it
        com.melvidor.gps365.util.Config.logTime = 0;
        settings.findViewById(R.id.tvcont).performClick();
        TestSupport.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != console
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tbLedStatus) != null);
        android.app.Dialog again = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(!((android.widget.CompoundButton) again.findViewById(R.id.tbLedStatus)).isChecked());
    }

    static android.webkit.WebView findWebView(View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
