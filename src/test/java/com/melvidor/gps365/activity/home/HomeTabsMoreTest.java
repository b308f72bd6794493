package com.melvidor.gps365.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.SPUtils;
import com.melvidor.gps365.AppTestRunner;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.PlayServicesPresent;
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
import org.robolectric.shadows.ShadowAlertDialog;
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
        // a map chosen in settings would open the next home screen on another map
        MelviDorApplication.getSharedPreferenceUtil().remove(Config.ZX_MAP_TYPE);
        Config.mapType = 0;
        // the chat tab reopens in the mode last chosen (alerts)
        MelviDorApplication.getSharedPreferenceUtil().remove("chat");
    }

    /** Logs in as demo365user, lets the test change the chosen device, then opens the home screen. */
    private HomeActivity home(Consumer<DeviceInfo> device) {
        return home("demo365user", "demo2468", device);
    }

    private HomeActivity home(String user, String pw, Consumer<DeviceInfo> device) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.user_name)).setText(user);
        ((TextView) login.findViewById(R.id.password)).setText(pw);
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

    /** The latest toast's words, also of one shown with its own view (utilcode's ToastUtils). */
    private static String toastText() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        TextView v = t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
        return v == null ? null : v.getText().toString();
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

    /** Map tab: an expired device sends the user to the device list instead of the map; a valid device picked there opens its home screen. */
    @Test
    public void mapTabExpiryRedirectsToTheDeviceListWhereAValidDeviceOpens() {
        HomeActivity home = home(d -> d.stop = -1);
        assertEquals(com.melvidor.gps365.titleact.DeviceListActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null
                ? nextScreen() : shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        com.melvidor.gps365.titleact.DeviceListActivity list = TestSupport.next(com.melvidor.gps365.titleact.DeviceListActivity.class);
        android.widget.ListView rows = list.findViewById(R.id.listview);
        TestSupport.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        TestSupport.idleFor(500);
        int car = "358740050654321".equals(((com.melvidor.gps365.bean.DeviceListBean) rows.getAdapter().getItem(0)).getId()) ? 0 : 1;
        shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(car), car, rows.getItemIdAtPosition(car));
        assertTrue(list.isFinishing());
        assertEquals(BaseContentActivity.class.getName(), nextScreen());
        assertEquals("358740050654321", MelviDorApplication.currentImei);
    }

    /** Map tab, from the start: simuser's watch, offline with a "zhiwei" SIM, has its SIM asked for; its low data opens the payment screen. */
    @Test
    public void mapTabSimCheckOfAnOfflineZhiweiWatch() {
        // the device list's reply (api_mlist) tells the app the watch is offline
        home("simuser", "sim2468", d -> TestSupport.idleUntil(() -> !Config.state));
        assertEquals(com.melvidor.gps365.titleact.PaymentActivity.class.getName(), nextScreen());
    }

    /** Map tab, in China's time zone: a device whose position carries the region "CN" has the web map button, which opens the web map. */
    @Test
    public void mapTabWebMapButtonOfADeviceInChina() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        // AMap, as the app picks it in that time zone
        Config.mapType = 4;
        try {
            HomeActivity home = home("cnuser", "cn2468", d -> { });
            View td = home.findViewById(R.id.td);
            assertEquals(View.VISIBLE, td.getVisibility());
            HomeTabsTest.clearStarted();
            td.performClick();
            assertEquals(com.melvidor.gps365.activity.TDMapActivity.class.getName(), nextScreen());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** More tab: the attendance of healthuser's 905S watch (models "9…" and "302…") has the place row and no Wi-Fi rows. */
    @Test
    public void moreTabAttendanceOfA905SWatchHasThePlaceRow() {
        HomeActivity home = home("healthuser", "health2468", d -> { });
        View more = HomeTabsTest.tab(home, R.id.tab_more);
        HomeTabsTest.clearStarted();
        more.findViewById(R.id.tvatt).performClick();
        com.melvidor.gps365.menuact.AttendanceActivity att = TestSupport.next(com.melvidor.gps365.menuact.AttendanceActivity.class);
        assertEquals(View.VISIBLE, att.findViewById(R.id.lygps1).getVisibility());
        assertEquals(View.GONE, att.findViewById(R.id.lywifi1).getVisibility());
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

    /** Map tab: a notice still unread when the screen turns is shown again, with its text, by the new screen. */
    @Test
    public void mapTabNoticeStaysThroughARotation() {
        HomeActivity home = home();
        TestSupport.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("showNoticeDialog") != null);
        controller.recreate();
        DialogFragment notice = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("showNoticeDialog");
        View v = notice.getDialog().getWindow().getDecorView();
        assertEquals("Maintenance notice", ((TextView) v.findViewById(R.id.tv_content)).getText().toString());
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

    /** Map tab: a picture left in the "sent" folder (an upload that did not go through) is sent to the FTP server when the tab starts. */
    @Test
    public void mapTabUploadsAPendingPicture() throws Exception {
        java.io.File pending = new java.io.File(com.melvidor.gps365.util.IOUtils.DataLoc(RuntimeEnvironment.getApplication(), "sent"), "icon-pending.png");
        java.nio.file.Files.write(pending.toPath(), "pending icon".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        home();
        // the FTP stand-in serves what it stored under /icon/
        TestSupport.idleUntil(() -> {
            try {
                return "pending icon".equals(HomeTabsTest.server("icon/icon-pending.png"));
            } catch (Exception notYet) {
                return false;
            }
        });
        pending.delete();
    }

    /** Opens settings → map → Google → "my own Google key" and gives the key dialog. */
    private static AlertDialog googleKeyDialog(View settings) {
        settings.findViewById(R.id.tvmap).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // the address choice: the third is "my own Google key"
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Settings tab, map choice: Google with the user's own key. A malformed key is refused; a well-formed one is
     * checked against Google's geocoder (HTTPS): one the geocoder refuses is reported unusable and not stored, a
     * usable one is stored (api_ggkey.php) and the app restarts on the Google map; "none" stores no key.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = PlayServicesPresent.class)
    public void settingsTabMapChoiceWithGoogleKey() throws Exception {
        HomeActivity home = home();
        View settings = HomeTabsTest.tab(home, R.id.tab_setting);
        AlertDialog keyDialog = googleKeyDialog(settings);
        EditText key = keyDialog.findViewById(R.id.etkey);
        key.setText("AIshort");
        keyDialog.findViewById(R.id.confirm).performClick();
        assertEquals(home.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        assertTrue(keyDialog.isShowing());
        key.setText("AIzaSyTest0123456789abcdefghijklmnopq.");
        keyDialog.findViewById(R.id.confirm).performClick();
        TestSupport.idleUntil(() -> home.getString(R.string.google_key_unavailable).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(HomeTabsTest.server("api_ac.php?imei=358740050123456").contains("\"ggkey\":\"\""));

        AlertDialog usable = googleKeyDialog(settings);
        ((EditText) usable.findViewById(R.id.etkey)).setText("AIzaSyTest0123456789abcdefghijklmnopq");
        HomeTabsTest.clearStarted();
        usable.findViewById(R.id.confirm).performClick();
        assertEquals(com.melvidor.gps365.startact.WelcomeActivity.class.getName(), nextScreen());
        assertEquals(home.getString(R.string.success_submit), ShadowToast.getTextOfLatestToast());
        assertEquals(2, Config.mapType);
        assertTrue(HomeTabsTest.server("api_ac.php?imei=358740050123456").contains("\"ggkey\":\"AIzaSyTest0123456789abcdefghijklmnopq\""));

        Config.mapType = 0;
        AlertDialog again = googleKeyDialog(settings);
        HomeTabsTest.clearStarted();
        again.findViewById(R.id.cancel).performClick();
        assertEquals(com.melvidor.gps365.startact.WelcomeActivity.class.getName(), nextScreen());
        assertEquals(2, Config.mapType);
        assertTrue(HomeTabsTest.server("api_ac.php?imei=358740050123456").contains("\"ggkey\":\"NULL\""));
        HomeTabsTest.server("api_ggkey.php?login=demo365user&k=");
    }

    /** Settings tab, factory reset: after the confirmation the device is told (api_restore.php) and the app starts over. */
    @Test
    public void settingsTabFactoryReset() {
        HomeActivity home = home();
        View settings = HomeTabsTest.tab(home, R.id.tab_setting);
        HomeTabsTest.clearStarted();
        settings.findViewById(R.id.tvrestore).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(com.melvidor.gps365.startact.WelcomeActivity.class.getName(), nextScreen());
        assertTrue(home.isFinishing());
    }

    /** Settings tab, delete account: a wrong password is refused; the right one deletes the account on the server (api_delac.php). */
    @Test
    public void settingsTabDeleteAccount() throws Exception {
        HomeActivity home = home("healthuser", "health2468", d -> { });
        TestSupport.idleUntil(() -> HomeTabsTest.text(home, R.id.tViewBat).equals("80%"));
        View settings = HomeTabsTest.tab(home, R.id.tab_setting);
        settings.findViewById(R.id.ll_delete_account).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.edt_pwd)).setText("wrong");
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleFor(100);
        assertEquals(home.getString(R.string.password_error), toastText());
        assertTrue(HomeTabsTest.server("api_ac.php?imei=358740050905001").contains("healthuser"));

        settings.findViewById(R.id.ll_delete_account).performClick();
        AlertDialog ask2 = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask2.findViewById(R.id.edt_pwd)).setText("health2468");
        HomeTabsTest.clearStarted();
        ask2.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleUntil(() -> {
            try {
                return HomeTabsTest.server("api_mlist.php?login=healthuser&pw=health2468").contains("\"result\":\"Error\"");
            } catch (Exception e) {
                return false;
            }
        });
        TestSupport.idleUntil(() -> "".equals(MelviDorApplication.getSharedPreferenceUtil().getString("userName")));
    }

    private static int serverCount(String path) throws Exception {
        return com.google.gson.JsonParser.parseString(HomeTabsTest.server(path)).getAsJsonArray().size();
    }

    /** Chat tab, alerts mode: a long press deletes that one alert, in the list and on the server (api_delmsg.php). */
    @Test
    public void chatTabDeletesOneAlert() throws Exception {
        HomeActivity home = home();
        View chat = HomeTabsTest.tab(home, R.id.tab_chat);
        android.widget.ListView list = chat.findViewById(R.id.listView);
        chat.findViewById(R.id.tvAlert).performClick();
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        int shown = list.getAdapter().getCount();
        int stored = serverCount("api_cwt.php?chat=2&imei=358740050123456");
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == shown - 1);
        TestSupport.idleUntil(() -> {
            try {
                return serverCount("api_cwt.php?chat=2&imei=358740050123456") == stored - 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Chat tab: the calendar opens; the day picked there is the day the tab shows when it comes back. */
    @Test
    public void chatTabDayCalendar() {
        HomeActivity home = home();
        View chat = HomeTabsTest.tab(home, R.id.tab_chat);
        HomeTabsTest.clearStarted();
        chat.findViewById(R.id.ivCal).performClick();
        com.melvidor.gps365.menuact.CalActivity cal = TestSupport.next(com.melvidor.gps365.menuact.CalActivity.class);
        android.widget.GridView grid = cal.findViewById(R.id.gridview);
        String day = null;
        for (int i = 0; i < grid.getAdapter().getCount() && day == null; i++) {
            String d = (String) grid.getAdapter().getItem(i);
            if (d.endsWith("-01")) {
                grid.performItemClick(null, i, i);
                day = d;
            }
        }
        assertTrue(cal.isFinishing());
        controller.pause().resume();
        assertEquals(day, Config.SELDATE);
        assertEquals("", Config.ROUTERDATE);
    }

    /** Home screen: right after login the chat tab's red dot shows the device's unread alerts (no alert list opened yet); it goes when the chat tab opens. */
    @Test
    public void chatTabBadgeReset() {
        HomeActivity home = home();
        View dot = home.findViewById(R.id.red_dot);
        TestSupport.idleUntil(() -> dot.getVisibility() == View.VISIBLE);
        HomeTabsTest.tab(home, R.id.tab_chat);
        assertEquals(View.GONE, dot.getVisibility());
    }

    /** Chat tab: a photo the watch sent (already in the chat folder) opens in the image viewer with the chat's photos. */
    @Test
    public void chatTabImageViewer() throws Exception {
        String photo = "358740050123456#snap1.jpg";
        HomeTabsTest.server("api_msg.php?imei=358740050123456&name=Amy%27s+watch&msg=" + java.net.URLEncoder.encode(photo, "UTF-8"));
        java.io.File file = new java.io.File(com.melvidor.gps365.util.IOUtils.DataLoc(RuntimeEnvironment.getApplication(), "chat"), photo);
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
        }
        try {
            HomeActivity home = home();
            View chat = HomeTabsTest.tab(home, R.id.tab_chat);
            android.widget.ListView list = chat.findViewById(R.id.listView);
            int[] at = {-1};
            TestSupport.idleUntil(() -> {
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof com.melvidor.gps365.bean.ItemChatInfo && photo.equals(((com.melvidor.gps365.bean.ItemChatInfo) item).content)) {
                        at[0] = i;
                    }
                }
                return at[0] >= 0;
            });
            View image = list.getAdapter().getView(at[0], null, list).findViewById(R.id.iViewWeImage);
            HomeTabsTest.clearStarted();
            // the chat's photo list is gathered in the background after the list is drawn: tap until the viewer gets it
            Intent[] viewer = {null};
            TestSupport.idleUntil(() -> {
                image.performClick();
                viewer[0] = HomeTabsTest.nextStarted();
                return viewer[0] != null && viewer[0].getStringArrayListExtra("imagepath") != null;
            });
            assertEquals(com.melvidor.gps365.activity.ViewPagerActivity.class.getName(), viewer[0].getComponent().getClassName());
            assertTrue(viewer[0].getStringArrayListExtra("imagepath").contains(photo));
        } finally {
            HomeTabsTest.server("api_delmsg.php?imei=358740050123456&typ=1&t=" + java.net.URLEncoder.encode(
                    last("api_cwt.php?chat=1&imei=358740050123456", photo), "UTF-8") + "&m=" + java.net.URLEncoder.encode(photo, "UTF-8"));
        }
    }

    /** The stand-in's time of the chat line with this message. */
    private static String last(String path, String msg) throws Exception {
        for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(HomeTabsTest.server(path)).getAsJsonArray()) {
            if (msg.equals(e.getAsJsonObject().get("msg").getAsString())) {
                return e.getAsJsonObject().get("updatetime").getAsString();
            }
        }
        return "";
    }
}
