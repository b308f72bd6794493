package com.melvidor.gps365.menuact.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.melvidor.gps365.menuact.CalActivity;
import com.melvidor.gps365.bean.PlaybackDeviceInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvidor.gps365.AppTestRunner;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.PlayServicesPresent;
import com.melvidor.gps365.R;
import com.melvidor.gps365.TestSupport;
import com.melvidor.gps365.activity.home.HomeActivity;
import com.melvidor.gps365.base.BaseContentActivity;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.widget.SeekBarHint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Route playback from the map tab, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class RoutePlaybackTest {
    private Thread.UncaughtExceptionHandler handler;
    private int mapType;

    @Before
    public void setUp() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        mapType = Config.mapType;
        // the app as installed with AMap chosen (WelcomeActivity reads the type from the preferences)
        Config.mapType = 4;
        TestSupport.server();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // the map type is kept in a static field and the app's preferences: the next test starts on AMap again
        Config.mapType = mapType;
        MelviDorApplication.getSharedPreferenceUtil().putInt(Config.ZX_MAP_TYPE, 4);
    }

    private static boolean started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** Logs in as the demo user and returns the home screen (map tab in front). */
    static HomeActivity home() {
        MelviDorApplication.getSharedPreferenceUtil().putBoolean("isprivacy", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText("demo365user");
        ((EditText) login.findViewById(R.id.password)).setText("demo2468");
        if (!((android.widget.CheckBox) login.findViewById(R.id.cx_agree)).isChecked()) {
            login.findViewById(R.id.cx_agree).performClick();
        }
        Config.logTime = 0;
        login.findViewById(R.id.login).performClick();
        TestSupport.idleUntil(RoutePlaybackTest::started);
        TestSupport.next(BaseContentActivity.class);
        TestSupport.idleUntil(RoutePlaybackTest::started);
        HomeActivity home = TestSupport.next(HomeActivity.class);
        // the car's day has a stop and cell-tower fixes: pick it, as the device list does
        MelviDorApplication.initData("358740050654321");
        TestSupport.idleFor(100);
        return home;
    }

    /** The map tab's route button: OrbitActivity hands over to the screen of the map type, which loads the day. */
    static <T extends BaseTackActivity> ActivityController<T> openFromMapTab(Class<T> screen) {
        home().findViewById(R.id.btnROUTE).performClick();
        TestSupport.next(OrbitActivity.class);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        TestSupport.idleUntil(() -> c.get().pbInfoList.size() > 1);
        return c;
    }

    private static String title(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.tvvTitle)).getText().toString();
    }

    /** Plays to the end at the fastest speed, pausing once on the way; returns the finish dialog. */
    private static AlertDialog playWithPause(BaseTackActivity orbit, SeekBar.OnSeekBarChangeListener l) {
        SeekBarHint speed = orbit.findViewById(R.id.spp_progress);
        speed.setProgress(100);
        l.onStopTrackingTouch(speed);
        SeekBarHint progress = orbit.findViewById(R.id.sbh_progress);
        orbit.findViewById(R.id.tv_play).performClick();
        TestSupport.idleUntil(() -> progress.getProgress() >= 3);
        orbit.findViewById(R.id.tv_play).performClick(); // pause
        TestSupport.idleFor(50);
        int at = progress.getProgress();
        TestSupport.idleFor(200);
        assertEquals(at, progress.getProgress());
        assertTrue(at < progress.getMax());

        android.app.Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        orbit.findViewById(R.id.tv_play).performClick(); // on from there to the end
        // A tick of the playback timer still running when the pause came sets the playing state again after it
        // (the timer thread writes it): that tap then pauses once more and shows "play"; a second tap plays on.
        if (shadowOf(orbit.findViewById(R.id.tv_play).getBackground()).getCreatedFromResId() == R.drawable.loc_play) {
            orbit.findViewById(R.id.tv_play).performClick();
        }
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void playsPausesStopsAndShowsAPointWithItsAddress() {
        OrbitAmapActivity orbit = openFromMapTab(OrbitAmapActivity.class).get();
        // the car's day: 20 points, of which the five standing at one light are dropped
        assertEquals("Family car  (15)", title(orbit));
        SeekBarHint progress = orbit.findViewById(R.id.sbh_progress);
        assertEquals(14, progress.getMax());

        AlertDialog done = playWithPause(orbit, orbit);
        assertEquals(14, progress.getProgress());
        assertEquals(orbit.getString(R.string.playback_finish), shadowOf(done).getTitle().toString());
        assertTrue(shadowOf(done).getMessage().toString().contains(orbit.pbInfoList.get(14).UpDateTime));
        done.dismiss();

        orbit.findViewById(R.id.tv_stop).performClick();
        // the progress bar released on a point shows that point with its time, then its address
        progress.setProgress(5);
        orbit.onStopTrackingTouch(progress);
        TestSupport.idleUntil(() -> orbit.popup != null && orbit.popup.isShowing());
        android.view.View pop = orbit.popup.getContentView();
        String time = ((TextView) pop.findViewById(R.id.tViewTime)).getText().toString();
        assertTrue(time, time.contains(orbit.pbInfoList.get(5).UpDateTime));
        pop.findViewById(R.id.btnGetAddress).performClick();
        TextView addr = pop.findViewById(R.id.tViewAddr);
        TestSupport.idleUntil(() -> addr.getVisibility() == android.view.View.VISIBLE);
        assertEquals("广东省深圳市福田区福中三路市民中心", addr.getText().toString());
    }

    @Test
    public void redundantPointsAreDeletedOnTheServer() throws Exception {
        OrbitAmapActivity orbit = openFromMapTab(OrbitAmapActivity.class).get();
        assertEquals(15, orbit.pbInfoList.size());
        // the stand-in keeps what api_delroute.php removed: today's route now has the 15 kept points
        String day = Config.SELDATE;
        String body = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(TestSupport.SERVER
                + "api_route.php?imei=358740050654321&sd=" + day + "%2000:00:00&ed=" + day + "%2023:59:59").build())
                .execute().body().string();
        assertEquals(15, new org.json.JSONArray(body).length());
    }

    @Test
    public void cellTowerPointsAreFilteredOnAndOff() {
        // opened from the more tab's route row this time
        HomeActivity home = home();
        home.findViewById(R.id.tab_more).performClick();
        TestSupport.idleFor(100);
        home.getCurFragment().getView().findViewById(R.id.tvroute).performClick();
        TestSupport.next(OrbitActivity.class);
        OrbitAmapActivity orbit = TestSupport.next(OrbitAmapActivity.class);
        TestSupport.idleUntil(() -> orbit.pbInfoList.size() > 1);
        assertEquals("Family car  (15)", title(orbit));
        orbit.findViewById(R.id.tVLBS).performClick();
        assertEquals("Family car  (13)", title(orbit));
        orbit.findViewById(R.id.tVLBS).performClick();
        assertEquals("Family car  (15)", title(orbit));
    }

    @Test
    public void aStopMarkSettingKeepsTheCellTowerFilter() {
        OrbitAmapActivity orbit = openFromMapTab(OrbitAmapActivity.class).get();
        orbit.findViewById(R.id.tVLBS).performClick();
        assertEquals("Family car  (13)", title(orbit));
        // marking stops of 10 minutes redraws the same day with the cell-tower fixes still left out
        orbit.findViewById(R.id.tVstop).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("Family car  (13)", title(orbit));
        assertEquals(13, orbit.pbInfoList.size());
    }

    @Test
    public void theDayArrowsStepBackAndForth() {
        OrbitAmapActivity orbit = openFromMapTab(OrbitAmapActivity.class).get();
        TextView date = orbit.findViewById(R.id.tVsdate);
        String today = date.getText().toString();
        orbit.findViewById(R.id.tVal).performClick();
        assertEquals(daysAgo(1), date.getText().toString());
        TestSupport.idleUntil(() -> orbit.pbInfoList.size() > 1 && orbit.pbInfoList.get(0).UpDateTime.startsWith(daysAgo(1)));

        orbit.findViewById(R.id.tVar).performClick();
        assertEquals(today, date.getText().toString());
        TestSupport.idleUntil(() -> orbit.pbInfoList.get(0).UpDateTime.startsWith(today));
        assertEquals("Family car  (15)", title(orbit));
    }

    @Test
    public void filterRuleKeepsSatelliteFixesOnly() {
        List<PlaybackDeviceInfo> src = new ArrayList<>();
        for (int source : new int[]{2, 1, 3, 1, 5}) {
            PlaybackDeviceInfo p = new PlaybackDeviceInfo();
            p.source = source;
            src.add(p);
        }
        List<PlaybackDeviceInfo> out = new ArrayList<>();
        BaseTackActivity.OrbitFilterResult r = BaseTackActivity.filterOrbitRoutePoints(src, out, 5, false);
        assertEquals(3, r.filteredCount);
        assertEquals(3, r.gpsPointCount);
        r = BaseTackActivity.filterOrbitRoutePoints(src, out, 4, true);
        assertEquals(4, r.filteredCount);
        assertEquals(2, r.gpsPointCount);
        // one point is kept whatever it is; nothing asked gives nothing
        r = BaseTackActivity.filterOrbitRoutePoints(src, out, 1, false);
        assertEquals(1, r.filteredCount);
        assertEquals(0, r.gpsPointCount);
        r = BaseTackActivity.filterOrbitRoutePoints(src, out, 0, true);
        assertEquals(0, r.filteredCount);
        assertTrue(out.isEmpty());
    }

    /** Taps the date, which asks the server for the days with a route, and picks a day in the calendar. */
    private static <T extends BaseTackActivity> void pickDay(ActivityController<T> c, String day) {
        c.get().findViewById(R.id.tVsdate).performClick();
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        c.pause();
        CalActivity cal = TestSupport.next(CalActivity.class);
        GridView grid = cal.findViewById(R.id.gridview);
        int at = -1;
        for (int i = 0; i < grid.getCount(); i++) {
            if (day.equals(grid.getItemAtPosition(i))) {
                at = i;
            }
        }
        if (at < 0) { // the day is in the month before
            cal.findViewById(R.id.previous).performClick();
            for (int i = 0; i < grid.getCount(); i++) {
                if (day.equals(grid.getItemAtPosition(i))) {
                    at = i;
                }
            }
        }
        grid.performItemClick(null, at, at);
        assertTrue(cal.isFinishing());
        c.resume();
    }

    private static String daysAgo(int n) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - n * 86400000L));
    }

    @Test
    public void anotherDayIsPickedInTheCalendar() {
        ActivityController<OrbitAmapActivity> c = openFromMapTab(OrbitAmapActivity.class);
        OrbitAmapActivity orbit = c.get();
        String today = orbit.pbInfoList.get(0).UpDateTime.substring(0, 10);

        pickDay(c, daysAgo(5));
        assertTrue(Config.ALLROUTER.contains(today));
        TestSupport.idleFor(200);
        assertEquals(orbit.getString(R.string.nodata), ShadowToast.getTextOfLatestToast());
        assertEquals("Family car", title(orbit));
        assertEquals(daysAgo(5), ((TextView) orbit.findViewById(R.id.tVsdate)).getText().toString());

        pickDay(c, daysAgo(1));
        TestSupport.idleUntil(() -> orbit.pbInfoList.size() > 1);
        assertEquals(daysAgo(1), orbit.pbInfoList.get(0).UpDateTime.substring(0, 10));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = PlayServicesPresent.class)
    public void playsBackOnTheGoogleScreenAfterSwitchingMaps() {
        HomeActivity home = home();
        home.findViewById(R.id.tab_setting).performClick();
        TestSupport.idleFor(100);
        home.getCurFragment().getView().findViewById(R.id.tvmap).performClick();
        ListView maps = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        maps.performItemClick(null, 0, 0); // Google
        ListView addresses = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        addresses.performItemClick(null, 0, 0); // its free address look-up
        assertEquals(2, Config.mapType);
        TestSupport.idleFor(100);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the app starts again

        ActivityController<OrbitGGActivity> c = openFromMapTab(OrbitGGActivity.class);
        OrbitGGActivity orbit = c.get();
        assertEquals(2, Config.mapType); // the Google map was there: no fall back to AMap
        assertEquals("Family car  (" + orbit.pbInfoList.size() + ")", title(orbit));
        AlertDialog done = playWithPause(orbit, orbit);
        assertEquals(orbit.getString(R.string.playback_finish), shadowOf(done).getTitle().toString());
    }

    @Test
    public void olderTimeRangeScreenDrawsTheRoute() throws Exception {
        home();
        com.melvidor.gps365.menuact.OrbitLineActivity line =
                Robolectric.buildActivity(com.melvidor.gps365.menuact.OrbitLineActivity.class).setup().get();
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(line.getString(R.string.playback_setting), shadowOf(settings).getTitle().toString());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        com.baidu.mapapi.map.BaiduMap map =
                ((com.baidu.mapapi.map.MapView) line.findViewById(R.id.baiduMapView)).getMap();
        TestSupport.idleUntil(() -> !map.getOverlays().isEmpty());

        // "GPS" as the location type keeps the positions a GPS fix located (web_route's "source") and draws them
        try {
            line.findViewById(R.id.tViewMore).performClick();
            settings.findViewById(R.id.tvLocTypeBtn).performClick();
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
            assertEquals("GPS", ((TextView) settings.findViewById(R.id.tvLocTypeBtn)).getText().toString());
            settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // the first playback's timer is stopped; once its last step is done, only the new query draws
            Thread.sleep(300);
            map.clear();
            TestSupport.idleUntil(() -> !map.getOverlays().isEmpty());
        } finally {
            MelviDorApplication.getSharedPreferenceUtil().putInt("locate_type", 0);
        }
    }
}
