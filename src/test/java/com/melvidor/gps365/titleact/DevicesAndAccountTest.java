package com.melvidor.gps365.titleact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvidor.gps365.AppTestRunner;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.R;
import com.melvidor.gps365.TestSupport;
import com.melvidor.gps365.activity.ImageViewActivity;
import com.melvidor.gps365.activity.JumpViewActivity;
import com.melvidor.gps365.activity.home.HomeActivity;
import com.melvidor.gps365.base.BaseContentActivity;
import com.melvidor.gps365.menuact.FeedBackActivity;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.startact.WelcomeActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.vip.ReplyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Device list, agents, adding/removing devices, device detail, password, payment and feedback, against the stand-in. */
@RunWith(AppTestRunner.class)
public class DevicesAndAccountTest {
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        TestSupport.server();
        // statics of a fresh process (the class loader is kept between the tests of a class)
        Config.agent = false;
        Config.agentdata = "";
        Config.REPLY = "";
        MelviDorApplication.currentImei = "";
        MelviDorApplication.currentDevice = null;
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    // ------------------------------------------------------------ helpers

    /** Logs in on the login screen as the app does and leaves the screen the login opens unbuilt. */
    private static void logIn(String name, String pw) {
        MelviDorApplication.getSharedPreferenceUtil().putBoolean("isprivacy", true);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(pw);
        if (!((android.widget.CheckBox) login.findViewById(R.id.cx_agree)).isChecked()) {
            login.findViewById(R.id.cx_agree).performClick();
        }
        Config.logTime = 0;
        login.findViewById(R.id.login).performClick();
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        if (!name.startsWith("@")) {
            // the content screen picks the current device, as after every login
            BaseContentActivity content = TestSupport.next(BaseContentActivity.class);
            TestSupport.idleUntil(() -> MelviDorApplication.currentDevice != null);
            TestSupport.idleFor(500);
            content.finish();
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitForToast(String text) {
        TestSupport.idleUntil(() -> text.equals(toast()));
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static void clickRow(ListView list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** Asks the stand-in directly, as a second client would (what the server stored). */
    private static String ask(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.SERVER + path).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ------------------------------------------------------------ device list

    @Test
    public void deviceListShowsTabsSearchesAndPicksADevice() {
        logIn("demo365user", "demo2468");
        DeviceListActivity list = open(DeviceListActivity.class);
        ListView rows = list.findViewById(R.id.listview);
        TestSupport.idleUntil(() -> rows(rows) == 2);

        list.findViewById(R.id.tvOffline).performClick();
        assertEquals(0, rows(rows));
        list.findViewById(R.id.tvOnline).performClick();
        assertEquals(2, rows(rows));
        list.findViewById(R.id.tvAll).performClick();

        TestSupport.idleFor(500); // the reply's device lists are refilled on a later main-looper turn
        ((EditText) list.findViewById(R.id.finddevice)).setText("654321");
        assertEquals(1, rows(rows));
        ((EditText) list.findViewById(R.id.finddevice)).setText("");
        assertEquals(2, rows(rows));

        clickRow(rows, 1);
        assertEquals(10, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
        assertEquals("358740050654321", MelviDorApplication.currentImei);
    }

    @Test
    public void deviceListOpensAllDevicesOnOneMap() {
        logIn("demo365user", "demo2468");
        DeviceListActivity list = open(DeviceListActivity.class);
        TestSupport.idleUntil(() -> rows(list.findViewById(R.id.listview)) == 2);
        list.findViewById(R.id.tvOnline).performClick();
        Config.LOADING = false;
        list.findViewById(R.id.tvAllDeivces).performClick();
        Intent map = started();
        assertEquals(1, map.getIntExtra("state", -9));
        Class<? extends Activity> map2 = Config.mapType == 4 ? DeviceAmapLocationActivity.class : DeviceLocationActivity.class;
        assertNotNull(TestSupport.next(map2));
    }

    /** Opens the all-devices map of the device list ("All") on a map type: 2 Google, 4 AMap. */
    private static <T extends Activity> T allDevicesMap(int mapType, Class<T> type) {
        logIn("demo365user", "demo2468");
        Config.mapType = mapType;
        MelviDorApplication.getSharedPreferenceUtil().putInt(Config.ZX_MAP_TYPE, mapType);
        DeviceListActivity list = open(DeviceListActivity.class);
        TestSupport.idleUntil(() -> rows(list.findViewById(R.id.listview)) == 2);
        list.findViewById(R.id.tvAll).performClick();
        Config.LOADING = false;
        Config.logTime = 0;
        list.findViewById(R.id.tvAllDeivces).performClick();
        return TestSupport.next(type);
    }

    /** The markers a stand-in map holds (its overlays; the app never reads them back). */
    private static java.util.List<Object> markers(Object map) {
        try {
            java.lang.reflect.Field f = map.getClass().getDeclaredField("overlays");
            f.setAccessible(true);
            java.util.List<Object> out = new java.util.ArrayList<>();
            for (Object o : (java.util.List<?>) f.get(map)) {
                if (o.getClass().getSimpleName().equals("Marker")) {
                    out.add(o);
                }
            }
            return out;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the list reply has drawn the map again (a new first marker) and gives the markers. */
    private static java.util.List<Object> redrawn(Object map, Object before) {
        TestSupport.idleUntil(() -> !markers(map).isEmpty() && markers(map).get(0) != before);
        TestSupport.idleFor(500);
        return markers(map);
    }

    /**
     * All devices on the Google map: one marker per device after the load and after a refresh, the zoom
     * buttons move the camera, and a tapped device shows its address (HTTPS look-up).
     */
    @Test
    public void allDevicesGoogleMapMarkersZoomAndAddress() {
        try {
            DeviceLocationActivity map = allDevicesMap(2, DeviceLocationActivity.class);
            com.google.android.gms.maps.MapFragment fragment =
                    (com.google.android.gms.maps.MapFragment) map.getFragmentManager().findFragmentById(R.id.googleMapFragment);
            com.google.android.gms.maps.GoogleMap g = fragment.getMap();
            assertEquals(2, redrawn(g, null).size());
            Config.logTime = 0;
            map.findViewById(R.id.tViewRefresh).performClick();
            assertEquals(2, redrawn(g, markers(g).get(0)).size());

            float zoom = g.getCameraPosition().zoom;
            map.findViewById(R.id.tvin).performClick();
            assertEquals(zoom + 1, g.getCameraPosition().zoom, 0.01);
            map.findViewById(R.id.tvout).performClick();
            map.findViewById(R.id.tvout).performClick();
            assertEquals(zoom - 1, g.getCameraPosition().zoom, 0.01);

            com.google.android.gms.maps.model.Marker car = (com.google.android.gms.maps.model.Marker) markers(g).get(1);
            android.graphics.Point at = g.getProjection().toScreenLocation(car.getPosition());
            for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                long now = android.os.SystemClock.uptimeMillis();
                android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now, action, at.x, at.y, 0);
                fragment.getView().dispatchTouchEvent(e);
                e.recycle();
            }
            TextView address = map.findViewById(R.id.car_info2);
            String shown = map.getString(R.string.address) + " : 广东省深圳市福田区福中三路市民中心";
            TestSupport.idleUntil(() -> shown.equals(address.getText().toString()));
            assertEquals(shown, address.getText().toString());
            assertTrue(((TextView) map.findViewById(R.id.car_info)).getText().toString().contains("[358740050654321]"));
        } finally {
            Config.mapType = 0;
            MelviDorApplication.getSharedPreferenceUtil().remove(Config.ZX_MAP_TYPE);
        }
    }

    /** All devices on the AMap map: one marker per device after the load and after a refresh. */
    @Test
    public void allDevicesAmapOneMarkerPerDevice() {
        try {
            DeviceAmapLocationActivity map = allDevicesMap(4, DeviceAmapLocationActivity.class);
            com.amap.api.maps.AMap a = ((com.amap.api.maps.MapView) map.findViewById(R.id.amapView)).getMap();
            View refresh = map.findViewById(R.id.tViewRefresh);
            // the list request turns the refresh button until its reply is drawn
            TestSupport.idleUntil(() -> refresh.getAnimation() == null);
            assertEquals(2, markers(a).size());
            Config.logTime = 0;
            refresh.performClick();
            assertNotNull(refresh.getAnimation());
            assertEquals(2, redrawn(a, markers(a).get(0)).size());
        } finally {
            Config.mapType = 0;
            MelviDorApplication.getSharedPreferenceUtil().remove(Config.ZX_MAP_TYPE);
        }
    }

    // ------------------------------------------------------------ agents

    @Test
    public void agentPicksASubAgentsDeviceAndSeesItsHomeScreenWhereBackReturnsToTheList() {
        logIn("@demoagent", "agent2468");
        AgentTreeActivity tree = open(AgentTreeActivity.class);
        ListView nodes = tree.findViewById(R.id.listview);
        TestSupport.idleUntil(() -> rows(nodes) >= 2);
        assertTrue(((TextView) tree.findViewById(R.id.tvDevices)).getText().toString().startsWith("demoagent"));

        int sub = -1;
        for (int i = 0; i < rows(nodes); i++) {
            if (String.valueOf(((com.melvidor.gps365.tree.Node) nodes.getAdapter().getItem(i)).getName()).startsWith("subagent")) {
                sub = i;
            }
        }
        assertTrue("no sub-agent node", sub >= 0);
        clickRow(nodes, sub);
        assertEquals("subagent", Config.PW);
        DeviceListActivity list = TestSupport.next(DeviceListActivity.class);
        ListView rows = list.findViewById(R.id.listview);
        TestSupport.idleUntil(() -> rows(rows) == 1);
        assertTrue(list.findViewById(R.id.tvAgent).getVisibility() != View.VISIBLE);

        // no caller waits for the list's result: the pick goes on to the device's home screen
        clickRow(rows, 0);
        assertTrue(list.isFinishing());
        TestSupport.next(BaseContentActivity.class);
        Intent toHome = started();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, toHome).setup();
        try {
            TestSupport.idleUntil(() -> "Fleet van 2".equals(((TextView) home.get().findViewById(R.id.tvvTitle)).getText().toString()));
            assertEquals("868120301114445", MelviDorApplication.currentImei);
            home.get().onBackPressed();
            assertTrue(home.get().isFinishing());
            assertEquals(DeviceListActivity.class.getName(), started().getComponent().getClassName());
        } finally {
            home.pause().stop().destroy();
        }
    }

    @Test
    public void subAgentsOwnNodeListsItsDevice() {
        logIn("@subagent", "sub2468");
        AgentTreeActivity tree = open(AgentTreeActivity.class);
        ListView nodes = tree.findViewById(R.id.listview);
        TestSupport.idleUntil(() -> rows(nodes) == 1);
        clickRow(nodes, 0);
        DeviceListActivity list = TestSupport.next(DeviceListActivity.class);
        ListView rows = list.findViewById(R.id.listview);
        TestSupport.idleUntil(() -> rows(rows) == 1);
        assertEquals("868120301114445", ((com.melvidor.gps365.bean.DeviceListBean) rows.getAdapter().getItem(0)).getId());
    }

    @Test
    public void agentTreeLabelsOpenChangePasswordAndLogOut() {
        logIn("@demoagent", "agent2468");
        AgentTreeActivity tree = open(AgentTreeActivity.class);
        TestSupport.idleUntil(() -> rows(tree.findViewById(R.id.listview)) >= 2);
        tree.findViewById(R.id.tvpw).performClick();
        TestSupport.next(ChangePswActivity.class);
        tree.findViewById(R.id.tvLogout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> started() != null && LoginActivity.class.getName().equals(started().getComponent().getClassName()));
        assertTrue(!Config.agent);
    }

    @Test
    public void agentTreeReloadsThroughTheTrampolineWhenTheDataChanged() {
        logIn("@demoagent", "agent2468");
        Config.agentdata = "[{\"Agent\":\"demoagent(0/0)\",\"Type\":\"1\",\"Sub\":[]}]\n";
        open(AgentTreeActivity.class);
        TestSupport.idleUntil(() -> started() != null);
        TestSupport.next(JumpViewActivity.class);
        TestSupport.next(AgentTreeActivity.class);
    }

    @Test
    public void addAgentHandsADeviceToASubAgentAndAddsASubAgent() throws Exception {
        logIn("@demoagent", "agent2468");
        AgentTreeActivity tree = open(AgentTreeActivity.class);
        TestSupport.idleUntil(() -> "1".equals(Config.alevel));
        tree.findViewById(R.id.TvAdd).performClick();
        AddAgentActivity give = TestSupport.next(AddAgentActivity.class);
        ((EditText) give.findViewById(R.id.TVDImei)).setText("358740050123456");
        ((EditText) give.findViewById(R.id.TVDPcs)).setText("1");
        give.findViewById(R.id.btnDConfirm).performClick();
        waitForToast(give.getString(R.string.agent_error));
        give.findViewById(R.id.TVDAgent).performClick();
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        pick.getListView().setItemChecked(java.util.Arrays.asList(Config.SUBAG.split("@#@")).indexOf("subagent"), true);
        pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(10);
        // a device outside the caller's tree is refused
        give.findViewById(R.id.btnDConfirm).performClick();
        waitForToast(give.getString(R.string.ac_error));
        ((EditText) give.findViewById(R.id.TVDImei)).setText("868120301112223");
        give.findViewById(R.id.btnDConfirm).performClick();
        waitForToast(give.getString(R.string.set_success));
        TestSupport.next(WelcomeActivity.class);

        logIn("@subagent", "sub2468");
        AgentTreeActivity subTree = open(AgentTreeActivity.class);
        TestSupport.idleUntil(() -> rows(subTree.findViewById(R.id.listview)) == 1);
        clickRow(subTree.findViewById(R.id.listview), 0);
        ListView handed = TestSupport.next(DeviceListActivity.class).findViewById(R.id.listview);
        TestSupport.idleUntil(() -> rows(handed) == 2);
        assertEquals("868120301112223", ((com.melvidor.gps365.bean.DeviceListBean) handed.getAdapter().getItem(1)).getId());

        // a new agent takes the device from the sub-agent (both in the caller's tree)
        ShadowToast.reset();
        logIn("@demoagent", "agent2468");
        open(AgentTreeActivity.class).findViewById(R.id.TvAdd).performClick();
        AddAgentActivity add = TestSupport.next(AddAgentActivity.class);
        ((EditText) add.findViewById(R.id.TVAgent)).setText("newagent1");
        ((EditText) add.findViewById(R.id.TVAgentPW)).setText("new2468");
        ((EditText) add.findViewById(R.id.TVImei)).setText("86812030111222");
        ((EditText) add.findViewById(R.id.TVPcs)).setText("1");
        add.findViewById(R.id.btnConfirm).performClick();
        assertEquals(add.getString(R.string.add_imei_error), toast());

        ((EditText) add.findViewById(R.id.TVImei)).setText("868120301112223");
        add.findViewById(R.id.btnConfirm).performClick();
        waitForToast(add.getString(R.string.set_success));
        TestSupport.next(WelcomeActivity.class);
        assertTrue(ask("api_alist.php?login=demoagent&pw=agent2468&mode=2").contains("newagent1@newagent1(1/1)"));
    }

    // ------------------------------------------------------------ add / remove a device

    @Test
    public void addDeviceChecksItsInputAndDeleteDeviceUnbindsIt() throws Exception {
        logIn("demo365user", "demo2468");
        AddDeviceActivity add = open(AddDeviceActivity.class);
        EditText imei = add.findViewById(R.id.tViewIMEI), pw = add.findViewById(R.id.tViewPwd);
        imei.setText("20000000000000");
        pw.setText("838383");
        add.findViewById(R.id.btnConfirm).performClick();
        assertEquals(add.getString(R.string.add_imei_error), toast());

        imei.setText("200000000000001");
        pw.setText("111111");
        add.findViewById(R.id.btnConfirm).performClick();
        waitForToast(add.getString(R.string.imeipw_err));

        pw.setText("838383");
        add.findViewById(R.id.btnConfirm).performClick();
        waitForToast(add.getString(R.string.set_success));
        TestSupport.idleUntil(() -> started() != null);
        assertEquals(WelcomeActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(ask("api_mlist.php?login=demo365user&pw=demo2468").contains("200000000000001"));

        // the list of the account now has 3 devices: the delete row opens the unbinding screen
        logIn("demo365user", "demo2468");
        com.melvidor.gps365.api.HttpHelper.getDeviceInfoList(); // as the map tab loads it before opening AddDeviceActivity
        TestSupport.idleUntil(() -> MelviDorApplication.getmAllDeviceInfoList() != null && MelviDorApplication.getmAllDeviceInfoList().size() == 3);
        AddDeviceActivity again = open(AddDeviceActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tvDEL).getVisibility());
        again.findViewById(R.id.tvDEL).performClick();
        DelDeviceActivity del = TestSupport.next(DelDeviceActivity.class);
        ListView devices = del.findViewById(R.id.lvDevice);
        int row = -1;
        for (int i = 0; i < rows(devices); i++) {
            if (String.valueOf(devices.getAdapter().getItem(i)).contains("200000000000001")) {
                row = i;
            }
        }
        clickRow(devices, row);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(del.getString(R.string.del_success));
        TestSupport.idleUntil(() -> rows(devices) == 2);
        assertTrue(!ask("api_mlist.php?login=demo365user&pw=demo2468").contains("200000000000001"));
    }

    // ------------------------------------------------------------ device detail

    @Test
    public void deviceDetailRenamesAndTheNameEditorSetsTheIcon() throws Exception {
        logIn("demo365user", "demo2468");
        String imei = MelviDorApplication.currentDevice.imei;
        DeviceDetail detail = open(DeviceDetail.class);
        assertEquals(imei, ((TextView) detail.findViewById(R.id.tvIMEI)).getText().toString());

        detail.findViewById(R.id.tvName).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tvName)).setText("Amy");
        dialog.findViewById(R.id.btnSubmit).performClick();
        waitForToast(detail.getString(R.string.set_success));
        assertTrue(ask("api_ac.php?imei=" + imei).contains("\"name\":\"Amy\""));

        TestSupport.idleUntil(() -> ((TextView) detail.findViewById(R.id.tvccid)).length() > 0);
        detail.findViewById(R.id.tvccid).performClick();
        assertEquals(((TextView) detail.findViewById(R.id.tvccid)).getText().toString(),
                ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        detail.findViewById(R.id.tvmarker).performClick();
        CustomNameActivity edit = TestSupport.next(CustomNameActivity.class);
        imei = MelviDorApplication.currentDevice.imei;
        ((EditText) edit.findViewById(R.id.etName)).setText("AmyWatch");
        android.widget.GridView icons = edit.findViewById(R.id.gvMarker);
        shadowOf(icons).populateItems();
        icons.performItemClick(icons.getChildAt(4), 4, 4);
        edit.findViewById(R.id.btnSubmit).performClick();
        TestSupport.idleUntil(edit::isFinishing);
        assertEquals(edit.getString(R.string.set_success), toast());
        String row = ask("api_ac.php?imei=" + imei);
        assertTrue(row, row.contains("\"name\":\"AmyWatch\"") && row.contains("\"marker\":4"));
        // the seed's names and icons back for the other tests
        ask("api_ac.php?imei=358740050123456&n=Amy%27s%20watch&m=2");
        ask("api_ac.php?imei=358740050654321&n=Family%20car&m=5");
    }

    // ------------------------------------------------------------ password

    @Test
    public void changePasswordChecksTheConfirmationAndChangesIt() throws Exception {
        logIn("demo365user", "demo2468");
        ChangePswActivity psw = open(ChangePswActivity.class);
        TestSupport.idleUntil(() -> "parent@mail.example".equals(((EditText) psw.findViewById(R.id.etDevice)).getText().toString()));
        ((EditText) psw.findViewById(R.id.et_old_psw)).setText("demo2468");
        ((EditText) psw.findViewById(R.id.et_new_psw)).setText("demo1357");
        ((EditText) psw.findViewById(R.id.et_confirm_psw)).setText("demo1358");
        psw.findViewById(R.id.btnSubmit).performClick();
        assertEquals(psw.getString(R.string.compare_input_error), toast());

        ((EditText) psw.findViewById(R.id.et_confirm_psw)).setText("demo1357");
        psw.findViewById(R.id.btnSubmit).performClick();
        waitForToast(psw.getString(R.string.modify_login_agin));
        TestSupport.next(LoginActivity.class);
        assertTrue(ask("api_mlist.php?login=demo365user&pw=demo1357").contains("358740050123456"));
        // back to the seed's password for the other tests
        assertTrue(ask("api_cpw.php?login=demo365user&pw=demo1357&npw=demo2468&dno=parent%40mail.example&mon=0911222333").contains("Y"));
    }

    // ------------------------------------------------------------ payment

    @Test
    public void paymentShowsTheDeviceAndTheBankAccountAndTheSample() throws Exception {
        logIn("demo365user", "demo2468");
        PaymentActivity pay = open(PaymentActivity.class);
        assertTrue(ask("api_mlist.php?login=demo365user&pw=demo2468").contains(((TextView) pay.findViewById(R.id.tvvTitle)).getText() + "\""));
        pay.findViewById(R.id.tViewSelpay).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(pay.getString(R.string.pay3), ((TextView) pay.findViewById(R.id.tViewSelpay)).getText().toString());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.qrCode).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        pay.findViewById(R.id.tvsample).performClick();
        Intent sample = started();
        assertEquals("sample", sample.getStringExtra("bannerurl"));
        android.widget.ImageView picture = TestSupport.next(ImageViewActivity.class).findViewById(R.id.iView);
        TestSupport.idleUntil(() -> picture.getDrawable() != null);
    }

    @Test
    public void aFeeRowAndAPayTypeSendTheReceiptThatTheStaffInboxOpens() throws Exception {
        logIn("demo365user", "demo2468");
        String imei = MelviDorApplication.currentDevice.imei;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        PaymentActivity pay = open(PaymentActivity.class);
        View button = pay.findViewById(R.id.btnPic);
        pay.findViewById(R.id.tViewSelpay).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(View.INVISIBLE, button.getVisibility());
        // the first fee row the screen shows, "N months\nCUR x"
        int row = pay.findViewById(R.id.Lypay1).getVisibility() == View.VISIBLE ? R.id.pay1 : R.id.pay3;
        pay.findViewById(row).performClick();
        assertEquals(View.VISIBLE, button.getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        button.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        java.io.File photo = new java.io.File(pay.getCacheDir(), "receipt.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(pay).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        waitForToast(pay.getString(R.string.success_send));

        // the staff inbox's receipts: "time@@@imei@@@login@@@type@currency@months@amount@@@picture"
        Config.REPLY = "PAY";
        ReplyActivity inbox = open(ReplyActivity.class);
        ListView records = inbox.findViewById(R.id.lvReply);
        TestSupport.idleUntil(() -> rows(records) > 0);
        clickRow(records, rows(records) - 1);
        String[] receipt = Config.REPLY.split("@@@");
        assertEquals(imei, receipt[1]);
        assertTrue(receipt[3], receipt[3].matches("HS@(CNY|US)@\\d+@[\\d.]+"));
        CustomDetailActivity detail = TestSupport.next(CustomDetailActivity.class);
        assertEquals(imei, ((TextView) detail.findViewById(R.id.tvIMEI)).getText().toString());
        // the receipt's picture, as the FTP stand-in holds it
        android.widget.ImageView picture = detail.findViewById(R.id.qrCode);
        TestSupport.idleUntil(() -> picture.getDrawable() != null);
    }

    @Test
    public void theStaffsExpiryChangeIsRefused() throws Exception {
        logIn("demo365user", "demo2468");
        Config.VIP = "TEST";
        Config.REPLY = "";
        try {
            CustomDetailActivity detail = open(CustomDetailActivity.class);
            ((EditText) detail.findViewById(R.id.tvName)).setText("AmyWatch");
            ((TextView) detail.findViewById(R.id.tvEndTime)).setText("2099-12-31");
            detail.findViewById(R.id.btnSubmit).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.etPW)).setText("staff2468");
            dialog.findViewById(R.id.confirm).performClick();
            waitForToast(detail.getString(R.string.psw_err));
            assertTrue(ask("api_ac.php?imei=358740050123456").contains("\"expdate\":\"2030-12-31\""));
        } finally {
            Config.VIP = "";
        }
    }

    // ------------------------------------------------------------ feedback

    @Test
    public void feedbackIsSentAndReachesTheStaffInbox() throws Exception {
        logIn("demo365user", "demo2468");
        Config.REPLY = "";
        FeedBackActivity fb = open(FeedBackActivity.class);
        EditText text = fb.findViewById(R.id.etfb);
        text.setText("too short");
        fb.findViewById(R.id.btnfb).performClick();
        assertEquals(fb.getString(R.string.feedback_hint), toast());

        text.setText("The watch does not show its place after noon");
        fb.findViewById(R.id.btnfb).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(fb.getString(R.string.success_submit));
        assertTrue(fb.isFinishing());

        Config.REPLY = "TEMP";
        ReplyActivity inbox = open(ReplyActivity.class);
        ListView records = inbox.findViewById(R.id.lvReply);
        TestSupport.idleUntil(() -> rows(records) > 0);
        assertTrue(String.valueOf(records.getAdapter().getItem(rows(records) - 1)).contains("does not show its place"));
        clickRow(records, rows(records) - 1);
        assertTrue(Config.REPLY.contains("does not show its place"));
        TestSupport.next(FeedBackActivity.class);
    }
}
