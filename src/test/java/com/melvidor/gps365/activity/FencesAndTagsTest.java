package com.melvidor.gps365.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ailiwean.core.Result;
import com.fenletro.app.zxing.nbzxing.BaseTagScanActivity;
import com.fenletro.app.zxing.nbzxing.BaseTagScanView;
import com.melvidor.gps365.AppTestRunner;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.R;
import com.melvidor.gps365.TestSupport;
import com.melvidor.gps365.activity.home.HomeActivity;
import com.melvidor.gps365.activity.safeRang.SafeRangeListActivity;
import com.melvidor.gps365.activity.safeRang.add.SafeRangAddActivity;
import com.melvidor.gps365.activity.safeRang.map.SafeRangeAMapActivity;
import com.melvidor.gps365.activity.safeRang.map.SafeRangeGMapActivity;
import com.melvidor.gps365.activity.tag.EditTagActivity;
import com.melvidor.gps365.activity.tag.TagActivity;
import com.melvidor.gps365.activity.tag.TagLocationAMapActivity;
import com.melvidor.gps365.base.BaseContentActivity;
import com.melvidor.gps365.togglebutton.SwitchButton;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.util.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Fences and location tags, opened from the more tab, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class FencesAndTagsTest {
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        TestSupport.server();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // MelviDorApplication keeps its preferences in a static field, which outlives the test's application:
        // leave the consent and the login as a fresh install has them for the tests that run next
        MelviDorApplication.getSharedPreferenceUtil().remove("isprivacy");
        MelviDorApplication.getSharedPreferenceUtil().remove(Config.ISLOGIN);
    }

    private static boolean started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** Logs in as the demo user, picks the car and opens the more tab. */
    private HomeActivity moreTab() {
        MelviDorApplication.getSharedPreferenceUtil().putBoolean("isprivacy", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText("demo365user");
        ((EditText) login.findViewById(R.id.password)).setText("demo2468");
        if (!((android.widget.CheckBox) login.findViewById(R.id.cx_agree)).isChecked()) {
            login.findViewById(R.id.cx_agree).performClick();
        }
        Config.logTime = 0;
        login.findViewById(R.id.login).performClick();
        TestSupport.idleUntil(FencesAndTagsTest::started);
        TestSupport.next(BaseContentActivity.class);
        TestSupport.idleUntil(FencesAndTagsTest::started);
        HomeActivity home = TestSupport.next(HomeActivity.class);
        // the fences are drawn for the car: pick it, as the device list does
        MelviDorApplication.initData("358740050654321");
        TestSupport.idleFor(100);
        home.findViewById(R.id.tab_more).performClick();
        TestSupport.idleFor(100);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    private static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        // ToastUtils shows its own view rather than a text toast
        return t.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static View dialogView(AppCompatActivity activity, String tag) {
        TestSupport.idleFor(50);
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        return f.getDialog().getWindow().getDecorView();
    }

    /** Types a name into the name dialog of the fence screen and confirms it. */
    private static void nameFence(SafeRangAddActivity add, String name) {
        add.findViewById(R.id.ll_safe_range_name).performClick();
        View d = dialogView(add, "range");
        ((EditText) d.findViewById(R.id.edt_content)).setText(name);
        d.findViewById(R.id.tv_sure).performClick();
        TestSupport.idleFor(50);
    }

    /** The map screen the add screen started, brought up with its Intent. */
    private static <T extends Activity> T started(Class<T> type) {
        return TestSupport.next(type);
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    private static void giveBack(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        TestSupport.idleFor(50);
    }

    /** What the stand-in answers on a path (read straight from it, not through the app). */
    private static String ask(String pathAndQuery) {
        try (java.io.InputStream in = new java.net.URL(TestSupport.SERVER + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String storedFence() {
        return ask("api_fence.php?imei=" + MelviDorApplication.currentImei);
    }

    @Test
    public void circleFenceIsAddedSwitchedEditedAndDeleted() {
        HomeActivity home = moreTab();
        home.findViewById(R.id.tvfence).performClick();
        SafeRangeListActivity list = TestSupport.next(SafeRangeListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_list);
        TestSupport.idleUntil(() -> list.findViewById(R.id.tv_safe_range_empty).getVisibility() == View.VISIBLE);

        list.findViewById(R.id.img_right).performClick();
        SafeRangAddActivity add = TestSupport.next(SafeRangAddActivity.class);
        add.findViewById(R.id.tv_shape_name).performClick();
        dialogView(add, "shape").findViewById(R.id.tv_shape_circle).performClick();
        TestSupport.idleFor(50);
        assertEquals(add.getString(R.string.shape_circle), ((TextView) add.findViewById(R.id.tv_shape_name)).getText().toString());
        add.findViewById(R.id.btn_save).performClick();
        assertEquals(add.getString(R.string.pls_first_setting_safe_rang), toast());

        nameFence(add, " ");
        assertEquals(add.getString(R.string.safe_range_name_not_null), toast());
        ((DialogFragment) add.getSupportFragmentManager().findFragmentByTag("range")).dismiss();
        nameFence(add, "Park");
        assertEquals("Park", ((TextView) add.findViewById(R.id.tv_range_name)).getText().toString());

        add.findViewById(R.id.ll_range_set).performClick();
        SafeRangeAMapActivity map = TestSupport.next(SafeRangeAMapActivity.class);
        ((SeekBar) map.findViewById(R.id.seekbar_range)).setProgress(800);
        assertEquals("800", ((TextView) map.findViewById(R.id.tv_range)).getText().toString());
        map.findViewById(R.id.tv_finish).performClick();
        giveBack(map, add);
        assertEquals(add.getString(R.string.ok_settings), ((TextView) add.findViewById(R.id.tv_range_status)).getText().toString());

        add.findViewById(R.id.btn_save).performClick();
        TestSupport.idleUntil(add::isFinishing);
        assertTrue(storedFence(), storedFence().contains(",800,Park,3;"));
        giveBack(add, list);
        TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        View row = rv.getLayoutManager().findViewByPosition(0);
        assertEquals("Park", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(list.getString(R.string.shape_circle), ((TextView) row.findViewById(R.id.tv_shape_name)).getText().toString());

        // switched off: saved with status 4 and shown off after the reload
        CompoundButton onOff = row.findViewById(R.id.switchButton);
        assertTrue(onOff.isChecked());
        onOff.setPressed(true);
        onOff.performClick();
        onOff.setPressed(false);
        TestSupport.idleUntil(() -> storedFence().contains(",Park,4;"));
        TestSupport.idleFor(200);
        assertTrue(!((CompoundButton) rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.switchButton)).isChecked());

        // edited: a tap opens it with its shape fixed and its area set; a new radius is saved
        rv.getLayoutManager().findViewByPosition(0).performClick();
        SafeRangAddActivity edit = TestSupport.next(SafeRangAddActivity.class);
        assertEquals(edit.getString(R.string.ok_settings), ((TextView) edit.findViewById(R.id.tv_range_status)).getText().toString());
        assertEquals("Park", ((TextView) edit.findViewById(R.id.tv_range_name)).getText().toString());
        edit.findViewById(R.id.ll_range_set).performClick();
        SafeRangeAMapActivity map2 = TestSupport.next(SafeRangeAMapActivity.class);
        assertEquals("800", ((TextView) map2.findViewById(R.id.tv_range)).getText().toString());
        ((SeekBar) map2.findViewById(R.id.seekbar_range)).setProgress(1200);
        map2.findViewById(R.id.tv_finish).performClick();
        giveBack(map2, edit);
        edit.findViewById(R.id.btn_save).performClick();
        TestSupport.idleUntil(edit::isFinishing);
        assertTrue(storedFence(), storedFence().contains(",1200,Park,4;"));
        giveBack(edit, list);
        TestSupport.idleFor(200);

        // deleted after the confirmation
        rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> list.findViewById(R.id.tv_safe_range_empty).getVisibility() == View.VISIBLE);
        assertTrue(storedFence(), !storedFence().contains("Park"));
    }

    /** The watch's fence "School", as the server holds it, stands at its place on the map (22.5402, 114.0615). */
    @Test
    public void schoolFenceOfTheWatchIsPlacedWhereTheServerHasIt() {
        HomeActivity home = moreTab();
        MelviDorApplication.initData("358740050123456");
        TestSupport.idleFor(100);
        home.findViewById(R.id.tvfence).performClick();
        SafeRangeListActivity list = TestSupport.next(SafeRangeListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_list);
        TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        View row = rv.getLayoutManager().findViewByPosition(0);
        assertEquals("School", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        SafeRangAddActivity edit = TestSupport.next(SafeRangAddActivity.class);
        edit.findViewById(R.id.ll_range_set).performClick();
        SafeRangeAMapActivity map = TestSupport.next(SafeRangeAMapActivity.class);
        TestSupport.idleFor(100);
        com.amap.api.maps.model.LatLng at = ((com.amap.api.maps.MapView) ((ViewGroup) map.findViewById(R.id.frm_map_view)).getChildAt(0))
                .getMap().getCameraPosition().target;
        assertEquals(22.5402, at.latitude, 1e-4);
        assertEquals(114.0615, at.longitude, 1e-4);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Opens the fence list from the more tab with one circle fence "Park" stored, and the add screen from it. */
    private SafeRangAddActivity addScreen(String name) {
        ask("api_fence.php?imei=358740050654321&lang=eng&msg=na22.66c4%2C114.353%2C800%2CPark%2C3%3B");
        HomeActivity home = moreTab();
        home.findViewById(R.id.imgfence).performClick();
        SafeRangeListActivity list = TestSupport.next(SafeRangeListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_list);
        TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        list.findViewById(R.id.img_right).performClick();
        SafeRangAddActivity add = TestSupport.next(SafeRangAddActivity.class);
        nameFence(add, "Park");
        assertEquals(add.getString(R.string.the_current_fence_already_exists), toast());
        ((DialogFragment) add.getSupportFragmentManager().findFragmentByTag("range")).dismiss();
        nameFence(add, name);
        return add;
    }

    @Test
    public void polygonFenceIsDrawnByTapsOnTheMap() {
        SafeRangAddActivity add = addScreen("Lake");
        // a new fence starts as a polygon
        assertEquals(add.getString(R.string.shape_polygon), ((TextView) add.findViewById(R.id.tv_shape_name)).getText().toString());
        add.findViewById(R.id.ll_range_set).performClick();
        SafeRangeAMapActivity map = TestSupport.next(SafeRangeAMapActivity.class);
        View mapView = ((ViewGroup) map.findViewById(R.id.frm_map_view)).getChildAt(0);
        float[][] taps = {{100, 100}, {300, 120}};
        for (float[] t : taps) {
            touch(mapView, MotionEvent.ACTION_DOWN, t[0], t[1]);
            touch(mapView, MotionEvent.ACTION_UP, t[0], t[1]);
            TestSupport.idleFor(400);
        }
        map.findViewById(R.id.btn_save).performClick();
        assertEquals(map.getString(R.string.irregular_fence_at_least_3_points), toast());
        assertTrue(!map.isFinishing());
        touch(mapView, MotionEvent.ACTION_DOWN, 200, 300);
        touch(mapView, MotionEvent.ACTION_UP, 200, 300);
        TestSupport.idleFor(400);
        map.findViewById(R.id.btn_save).performClick();
        giveBack(map, add);
        add.findViewById(R.id.btn_save).performClick();
        TestSupport.idleUntil(add::isFinishing);
        String stored = storedFence();
        assertTrue(stored, stored.contains(",800,Park,3;"));
        assertTrue(stored, stored.matches(".*;na[0-9.a-f]+\\*[0-9.a-f]+@[0-9.a-f*]+@[0-9.a-f*]+,3,X,Lake,3;.*"));
    }

    @Test
    public void handDrawnFenceIsDrawnAfterALongPress() {
        SafeRangAddActivity add = addScreen("Hill");
        add.findViewById(R.id.tv_shape_name).performClick();
        dialogView(add, "shape").findViewById(R.id.tv_shape_hand).performClick();
        TestSupport.idleFor(50);
        assertEquals(add.getString(R.string.shape_hand), ((TextView) add.findViewById(R.id.tv_shape_name)).getText().toString());
        add.findViewById(R.id.ll_range_set).performClick();
        SafeRangeAMapActivity map = TestSupport.next(SafeRangeAMapActivity.class);
        View mapView = ((ViewGroup) map.findViewById(R.id.frm_map_view)).getChildAt(0);
        assertEquals(View.VISIBLE, map.findViewById(R.id.btn_start).getVisibility());
        // a 2 s press starts the drawing; the stroke goes round and is closed when the finger lifts
        touch(mapView, MotionEvent.ACTION_DOWN, 300, 200);
        TestSupport.idleFor(2100);
        for (int i = 1; i <= 12; i++) {
            double a = Math.PI * 2 * i / 13;
            touch(mapView, MotionEvent.ACTION_MOVE, (float) (200 + 100 * Math.cos(a)), (float) (200 + 100 * Math.sin(a)));
        }
        touch(mapView, MotionEvent.ACTION_UP, 290, 160);
        assertEquals(View.VISIBLE, map.findViewById(R.id.btn_save).getVisibility());
        map.findViewById(R.id.btn_save).performClick();
        giveBack(map, add);
        add.findViewById(R.id.btn_save).performClick();
        TestSupport.idleUntil(add::isFinishing);
        String stored = storedFence();
        assertTrue(stored, stored.matches(".*;na[0-9.a-f*@]+,1[34],H,Hill,3;.*"));
    }

    private static String storedTags() {
        return ask("api_tag.php?imei=358740050123456&msg=0");
    }

    /** Names the tag through the name dialog of the tag screen. */
    private static void nameTag(EditTagActivity edit, String name) {
        edit.findViewById(R.id.tv_tag_name).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_tag_name)).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(50);
    }

    @Test
    public void wifiTagIsAddedSwitchedEditedAndDeleted() {
        HomeActivity home = moreTab();
        // the watch supports location tags (the token's "tag" models); the car does not
        MelviDorApplication.getSelDevice("358740050123456", true);
        home.findViewById(R.id.tab_locate).performClick();
        TestSupport.idleFor(100);
        home.findViewById(R.id.tab_more).performClick();
        TestSupport.idleFor(600); // the more tab asks for the device's features after 500 ms
        TestSupport.idleUntil(() -> !MelviDorApplication.getSharedPreferenceUtil().getString("TAG").isEmpty());
        TestSupport.idleFor(100);

        View tagRow = home.getCurFragment().getView().findViewById(R.id.ll_tag);
        assertEquals(View.VISIBLE, tagRow.getVisibility());
        tagRow.performClick();
        TagActivity tags = TestSupport.next(TagActivity.class);
        RecyclerView rv = tags.findViewById(R.id.rv_tags);
        TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(tags.getString(R.string.label) + " (1/5)", tags.getTitle().toString());

        // add: the device is asked for a Wi-Fi tag; its empty slot opens the edit screen after "next"
        tags.findViewById(R.id.img_right).performClick();
        TestSupport.idleFor(100);
        Dialog instruction = ShadowDialog.getLatestDialog();
        TestSupport.idleUntil(() -> storedTags().contains("\"name\":\"\""));
        TestSupport.idleFor(1500);
        instruction.findViewById(R.id.btn_next).performClick();
        TestSupport.idleUntil(FencesAndTagsTest::started);
        EditTagActivity add = TestSupport.next(EditTagActivity.class);
        View save = add.findViewById(R.id.btn_save);
        TestSupport.idleUntil(save::isEnabled); // the MAC the device reports

        nameTag(add, " ");
        assertEquals(add.getString(R.string.tag_name_empty), toast());
        nameTag(add, "Office-2");
        assertEquals(add.getString(R.string.tag_name_contains_special_chars), toast());
        nameTag(add, "home wifi");
        assertEquals(add.getString(R.string.tag_name_already_exists), toast());
        nameTag(add, "Office");
        assertEquals("Office", ((TextView) add.findViewById(R.id.tv_tag_name)).getText().toString());
        save.performClick();
        assertEquals(add.getString(R.string.tag_pls_select_location), toast());

        add.findViewById(R.id.tv_location).performClick();
        TagLocationAMapActivity place = TestSupport.next(TagLocationAMapActivity.class);
        place.findViewById(R.id.tv_finish).performClick();
        giveBack(place, add);
        assertEquals(add.getString(R.string.ok_settings), ((TextView) add.findViewById(R.id.tv_location)).getText().toString());
        save.performClick();
        TestSupport.idleUntil(add::isFinishing);
        assertTrue(storedTags(), storedTags().matches(".*\"mac\":\"01[0-9A-F]{10}\",\"name\":\"Office\",\"latlng\":\"a[-0-9.]+,[-0-9.]+\".*"));
        giveBack(add, tags);
        TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 2);
        View row = rv.getLayoutManager().findViewByPosition(1);
        assertEquals("Office", ((TextView) row.findViewById(R.id.tv_tag_name)).getText().toString());

        // switched off
        SwitchButton onOff = row.findViewById(R.id.switch_enable);
        assertTrue(onOff.isChecked());
        onOff.performClick();
        TestSupport.idleUntil(() -> storedTags().contains("\"name\":\"Office\",\"latlng\"") && storedTags().matches(".*Office[^}]*\"status\":\"0\".*"));

        // edited: the sound switch goes into the encoded setting
        row.performClick();
        EditTagActivity edit = TestSupport.next(EditTagActivity.class);
        assertEquals("Office", ((TextView) edit.findViewById(R.id.tv_tag_name)).getText().toString());
        // the setting saved when it was added (active all day) is read back
        assertEquals("23:59", ((TextView) edit.findViewById(R.id.tv_end_time)).getText().toString());
        ((SwitchButton) edit.findViewById(R.id.switch_sound)).performClick();
        edit.findViewById(R.id.btn_save).performClick();
        TestSupport.idleUntil(edit::isFinishing);
        assertTrue(storedTags(), storedTags().contains("\"set\":\"08000000235900\""));
        giveBack(edit, tags);
        TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 2);

        // deleted after the confirmation
        rv.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertTrue(storedTags(), !storedTags().contains("Office"));
    }

    @Test
    public void tagNameDialogStaysOpenOnAWrongName() {
        HomeActivity home = moreTab();
        MelviDorApplication.getSelDevice("358740050123456", true);
        home.findViewById(R.id.tab_locate).performClick();
        TestSupport.idleFor(100);
        home.findViewById(R.id.tab_more).performClick();
        TestSupport.idleFor(600);
        TestSupport.idleUntil(() -> !MelviDorApplication.getSharedPreferenceUtil().getString("TAG").isEmpty());
        TestSupport.idleFor(100);
        home.getCurFragment().getView().findViewById(R.id.ll_tag).performClick();
        TagActivity tags = TestSupport.next(TagActivity.class);
        RecyclerView rv = tags.findViewById(R.id.rv_tags);
        TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() >= 1);
        rv.getLayoutManager().findViewByPosition(0).performClick();
        EditTagActivity edit = TestSupport.next(EditTagActivity.class);

        edit.findViewById(R.id.tv_tag_name).performClick();
        TestSupport.idleFor(50);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = d.findViewById(R.id.et_tag_name);
        name.setText("Office-2");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(50);
        assertEquals(edit.getString(R.string.tag_name_contains_special_chars), toast());
        // the name stays in the open dialog, to be corrected
        assertTrue(d.isShowing());
        assertEquals("Office-2", name.getText().toString());
        name.setText("Office 2");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(50);
        assertFalse(d.isShowing());
        assertEquals("Office 2", ((TextView) edit.findViewById(R.id.tv_tag_name)).getText().toString());
    }

    @Test
    public void tagPlacePickedOnAPhoneWithDecimalCommasIsStoredWithDecimalPoints() {
        HomeActivity home = moreTab();
        MelviDorApplication.getSelDevice("358740050123456", true);
        home.findViewById(R.id.tab_locate).performClick();
        TestSupport.idleFor(100);
        home.findViewById(R.id.tab_more).performClick();
        TestSupport.idleFor(600);
        TestSupport.idleUntil(() -> !MelviDorApplication.getSharedPreferenceUtil().getString("TAG").isEmpty());
        TestSupport.idleFor(100);
        home.getCurFragment().getView().findViewById(R.id.ll_tag).performClick();
        TagActivity tags = TestSupport.next(TagActivity.class);
        RecyclerView rv = tags.findViewById(R.id.rv_tags);
        TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 1);

        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            rv.getLayoutManager().findViewByPosition(0).performClick();
            EditTagActivity edit = TestSupport.next(EditTagActivity.class);
            edit.findViewById(R.id.tv_location).performClick();
            TagLocationAMapActivity place = TestSupport.next(TagLocationAMapActivity.class);
            place.findViewById(R.id.tv_finish).performClick();
            giveBack(place, edit);
            edit.findViewById(R.id.btn_save).performClick();
            TestSupport.idleUntil(edit::isFinishing);
        } finally {
            java.util.Locale.setDefault(locale);
        }
        assertTrue(storedTags(), storedTags().matches(".*\"name\":\"Home WiFi\",\"latlng\":\"a?-?[0-9]+\\.[0-9]+,-?[0-9]+\\.[0-9]+\".*"));
    }

    @Test
    public void tagScannerReturnsATwelveDigitHexId() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BaseTagScanActivity.startSelfForResult(caller, 7);
        BaseTagScanActivity scan = TestSupport.next(BaseTagScanActivity.class);
        BaseTagScanView view = scan.findViewById(R.id.zxingview_base_tag);
        // what the camera reads (this host has none)
        view.resultBack(new Result("01a1b2c3d4e5"));
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("01a1b2c3d4e5", shadowOf(scan).getResultIntent().getStringExtra("result"));

        BaseTagScanActivity again = Robolectric.buildActivity(BaseTagScanActivity.class).setup().get();
        ((BaseTagScanView) again.findViewById(R.id.zxingview_base_tag)).resultBack(new Result("https://x.example/1"));
        assertEquals(again.getString(R.string.scan_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void circleFenceIsSetOnTheGoogleMap() {
        SafeRangAddActivity add = addScreen("Pond");
        add.findViewById(R.id.tv_shape_name).performClick();
        dialogView(add, "shape").findViewById(R.id.tv_shape_circle).performClick();
        TestSupport.idleFor(50);
        int mapType = Config.mapType;
        Config.mapType = 2;
        try {
            add.findViewById(R.id.ll_range_set).performClick();
            // the centre pin stands over the map view's own child
            SafeRangeGMapActivity map = TestSupport.next(SafeRangeGMapActivity.class);
            TestSupport.idleFor(100);
            ((SeekBar) map.findViewById(R.id.seekbar_range)).setProgress(600);
            assertEquals("600", ((TextView) map.findViewById(R.id.tv_range)).getText().toString());
            map.findViewById(R.id.tv_finish).performClick();
            giveBack(map, add);
            assertEquals(add.getString(R.string.ok_settings), ((TextView) add.findViewById(R.id.tv_range_status)).getText().toString());
            add.findViewById(R.id.btn_save).performClick();
            TestSupport.idleUntil(add::isFinishing);
            assertTrue(storedFence(), storedFence().matches(".*;na[0-9.a-f]+,[0-9.a-f]+,600,Pond,3;.*"));
        } finally {
            // 0 would make the next login screen choose a map by the time zone
            Config.mapType = mapType;
        }
    }

    @Test
    public void fenceIsDrawnOnTheGoogleMapWhenThatMapIsChosen() {
        SafeRangAddActivity add = addScreen("Zoo");
        int mapType = Config.mapType;
        Config.mapType = 2;
        try {
            add.findViewById(R.id.ll_range_set).performClick();
            SafeRangeGMapActivity map = TestSupport.next(SafeRangeGMapActivity.class);
            TestSupport.idleFor(100);
            View mapView = ((ViewGroup) map.findViewById(R.id.frm_map_view)).getChildAt(0);
            float[][] taps = {{100, 100}, {300, 120}, {200, 300}};
            for (float[] t : taps) {
                touch(mapView, MotionEvent.ACTION_DOWN, t[0], t[1]);
                touch(mapView, MotionEvent.ACTION_UP, t[0], t[1]);
                TestSupport.idleFor(400);
            }
            map.findViewById(R.id.btn_save).performClick();
            giveBack(map, add);
            add.findViewById(R.id.btn_save).performClick();
            TestSupport.idleUntil(add::isFinishing);
            assertTrue(storedFence(), storedFence().matches(".*;na[0-9.a-f*@]+,3,X,Zoo,3;.*"));
        } finally {
            // 0 would make the next login screen choose a map by the time zone
            Config.mapType = mapType;
        }
    }
}
