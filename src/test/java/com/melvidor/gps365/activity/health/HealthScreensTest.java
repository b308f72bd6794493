package com.melvidor.gps365.activity.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melvidor.gps365.AppTestRunner;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.R;
import com.melvidor.gps365.TestSupport;
import com.melvidor.gps365.activity.health.active.ActiveDurationActivity;
import com.melvidor.gps365.activity.health.calory.HealthCaloryActivity;
import com.melvidor.gps365.activity.health.distance.HealthDistanceActivity;
import com.melvidor.gps365.activity.health.heart.HealthHeartRateActivity;
import com.melvidor.gps365.activity.health.sp.HealthSPMannager;
import com.melvidor.gps365.activity.health.steps.HealthStepsActivity;
import com.melvidor.gps365.activity.health.tmp.HealthTmpActivity;
import com.melvidor.gps365.activity.home.HomeActivity;
import com.melvidor.gps365.base.BaseContentActivity;
import com.melvidor.gps365.menuact.Health_GroupActivity;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.widget.dialog.CommonCalendarDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The health screens of a 905S watch, reached from the more tab of the home screen, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class HealthScreensTest {
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        // the app's statics outlive an Activity, as in one process; each test starts a new run
        MelviDorApplication.demo = false;
        MelviDorApplication.currentName = null;
        Config.agent = false;
        TestSupport.server();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // the consent given to log in stays in the app's preferences for the next class's launcher test
        MelviDorApplication.getSharedPreferenceUtil().putBoolean("isprivacy", false);
    }

    /** Logs in as healthuser (one 905S watch), opens the more tab and its health row. */
    private HealthActivity openHealth() {
        HealthActivity health = openHealth("healthuser", "health2468");
        // the day's history, then the silent refresh of the latest sample
        TestSupport.idleUntil(() -> health.getmHistory() != null && HealthHelper.getHealthModel() != null);
        return health;
    }

    /** Logs in as the given user, opens the more tab and its health row. */
    private HealthActivity openHealth(String user, String password) {
        MelviDorApplication.getSharedPreferenceUtil().putBoolean("isprivacy", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        if (!((android.widget.CheckBox) login.findViewById(R.id.cx_agree)).isChecked()) {
            login.findViewById(R.id.cx_agree).performClick();
        }
        Config.logTime = 0;
        login.findViewById(R.id.login).performClick();
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        TestSupport.next(BaseContentActivity.class);
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        HomeActivity home = TestSupport.next(HomeActivity.class);
        home.findViewById(R.id.tab_more).performClick();
        TestSupport.idleFor(200);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        home.findViewById(R.id.tvhealth).performClick();
        return TestSupport.next(HealthActivity.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String toast() {
        // ToastUtils shows its own view rather than a text toast
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(d);
    }

    private static Date daysAgo(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -n);
        return c.getTime();
    }

    /** Picks a day in the open calendar dialog as a tap on its calendar does. */
    private static void pickInCalendar(CommonCalendarDialog dialog, int year, int month, int dayOfMonth) throws Exception {
        Field f = CommonCalendarDialog.class.getDeclaredField("mDataChangeListener");
        f.setAccessible(true);
        CalendarView view = dialog.getView().findViewById(R.id.calendar);
        ((CalendarView.OnDateChangeListener) f.get(dialog)).onSelectedDayChange(view, year, month, dayOfMonth);
        TestSupport.idleFor(100);
    }

    /** Opens the gear menu and taps its n-th entry; returns the dialog it opened. */
    private static DialogFragment openSetting(HealthActivity health, int n, String tag) {
        health.findViewById(R.id.img_right).performClick();
        LinearLayout items = health.mPopupArrow.getContentView().findViewById(R.id.ll_content);
        items.getChildAt(n).performClick();
        TestSupport.idleFor(100);
        DialogFragment dialog = (DialogFragment) health.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        assertTrue(dialog.isAdded());
        return dialog;
    }

    private static void type(DialogFragment dialog, int id, String value) {
        ((EditText) dialog.getView().findViewById(id)).setText(value);
    }

    /** The card of a type in the overview's list, by its position among the cards shown. */
    private static View card(HealthActivity health, int position) {
        RecyclerView list = health.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static <T extends Activity> T openCard(HealthActivity health, int position, Class<T> type) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        card(health, position).performClick();
        return TestSupport.next(type);
    }

    private static Fragment shown(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    @Test
    public void overviewShowsTheDayAndChangesIt() throws Exception {
        HealthActivity health = openHealth();
        assertEquals(day(new Date()), text(health, R.id.tv_date));
        assertEquals(6, ((RecyclerView) health.findViewById(R.id.list)).getAdapter().getItemCount());
        String steps = text(health, R.id.tv_current_steps);
        assertNotEquals(health.getString(R.string._n_steps, 0), steps);
        assertEquals(health.getString(R.string._n_heart_per_min, HealthHelper.getHeart()), text(card(health, 4), R.id.tv_content1));
        assertTrue(HealthHelper.getHeart() >= 80);

        health.findViewById(R.id.img_date_left).performClick();
        TestSupport.idleUntil(() -> day(daysAgo(1)).equals(text(health, R.id.tv_date)));

        health.findViewById(R.id.ll_date).performClick();
        TestSupport.idleFor(100);
        pickInCalendar((CommonCalendarDialog) health.getSupportFragmentManager().findFragmentByTag("commonDateDialog"), 2020, 0, 15);
        TestSupport.idleUntil(() -> "2020-01-15".equals(text(health, R.id.tv_date)) && health.getmHistory().isEmpty());
        assertEquals(health.getString(R.string._n_steps, 0), text(health, R.id.tv_current_steps));

        health.findViewById(R.id.img_date_right).performClick();
        TestSupport.idleUntil(() -> "2020-01-16".equals(text(health, R.id.tv_date)));
    }

    /** simuser's Y5W watch has sent no health reading yet, so the latest-sample reply is an empty list. */
    @Test
    public void overviewOfAWatchWithoutReadingsShowsNoSteps() {
        HealthActivity health = openHealth("simuser", "sim2468");
        TestSupport.idleUntil(() -> health.getmHistory() != null);
        // the silent refresh of the latest sample
        TestSupport.idleFor(500);
        assertEquals(health.getString(R.string._n_steps, 0), text(health, R.id.tv_current_steps));
    }

    @Test
    public void weekAndMonthScreensOpenFromTheirCards() {
        HealthActivity health = openHealth();
        String today = new SimpleDateFormat("MM/dd", Locale.ENGLISH).format(new Date());

        ActiveDurationActivity active = openCard(health, 0, ActiveDurationActivity.class);
        assertEquals(active.getString(R.string.active_time_duration), text(active, R.id.toolbar_title));
        TestSupport.idleUntil(() -> text(active, R.id.tv_total_active).endsWith("h") && text(active, R.id.tv_date).contains(" - "));
        ActiveDurationActivity rest = openCard(health, 1, ActiveDurationActivity.class);
        assertEquals(rest.getString(R.string.total_reset_time), text(rest, R.id.tv_total_active_time));

        HealthCaloryActivity kcal = openCard(health, 2, HealthCaloryActivity.class);
        TestSupport.idleUntil(() -> text(kcal, R.id.tv_total_kcal).endsWith("kcal") && !text(kcal, R.id.tv_total_kcal).startsWith("0.00"));
        kcal.findViewById(R.id.radio_month).performClick();
        TestSupport.idleUntil(() -> text(kcal, R.id.tv_date).equals(new SimpleDateFormat("yyyy-MM", Locale.ENGLISH).format(new Date())));

        HealthDistanceActivity km = openCard(health, 3, HealthDistanceActivity.class);
        TestSupport.idleUntil(() -> text(km, R.id.tv_total).endsWith("km") && !text(km, R.id.tv_total).startsWith("0.00"));
        String week = text(km, R.id.tv_date);
        km.findViewById(R.id.img_date_left).performClick();
        TestSupport.idleUntil(() -> !week.equals(text(km, R.id.tv_date)) && text(km, R.id.tv_total).endsWith("km"));

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        health.findViewById(R.id.circle_progress).performClick();
        HealthStepsActivity steps = TestSupport.next(HealthStepsActivity.class);
        TestSupport.idleUntil(() -> !text(steps, R.id.tv_total).isEmpty() && !text(steps, R.id.tv_total).startsWith("0 "));
        assertTrue(text(steps, R.id.tv_date).contains(today) || text(steps, R.id.tv_date).contains(" - "));
    }

    /** The readings listed on a heart-rate or temperature screen, newest first: {date, value} per row. */
    private static String[][] rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        String[][] rows = new String[list.getAdapter().getItemCount()][];
        for (int i = 0; i < rows.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows[i] = new String[]{text(row, R.id.tv_date), text(row, R.id.tv_content)};
        }
        return rows;
    }

    @Test
    public void heartAndTemperatureScreensShowTheDayAndMeasureNow() {
        HealthActivity health = openHealth();
        HealthHeartRateActivity heart = openCard(health, 4, HealthHeartRateActivity.class);
        RecyclerView readings = heart.findViewById(R.id.list);
        TestSupport.idleUntil(() -> readings.getAdapter().getItemCount() > 0);
        assertTrue(text(heart, R.id.tv_content).endsWith("bpm"));
        assertEquals(day(new Date()), text(heart, R.id.tv_date));
        // the headline is the day's latest reading, the first of the list
        String[][] today = rows(heart);
        assertEquals(today[0][1], text(heart, R.id.tv_content));
        assertTrue(today[0][0].compareTo(today[today.length - 1][0]) >= 0);

        // a whole day of readings: still the latest in the headline
        heart.findViewById(R.id.img_date_left).performClick();
        TestSupport.idleUntil(() -> day(daysAgo(1)).equals(text(heart, R.id.tv_date)) && readings.getAdapter().getItemCount() > 1);
        String[][] yesterday = rows(heart);
        assertTrue(yesterday[0][0].compareTo(yesterday[yesterday.length - 1][0]) > 0);
        assertEquals(yesterday[0][1], text(heart, R.id.tv_content));
        assertNotEquals(yesterday[yesterday.length - 1][1], text(heart, R.id.tv_content));

        // measure now: the newest reading of today comes in, whichever day is shown
        heart.findViewById(R.id.btn_start).performClick();
        assertEquals(heart.getString(R.string.measure_doing), text(heart, R.id.btn_start));
        // the reading is fetched 30 s after the device takes the request: let the clock run on
        TestSupport.idleUntil(() -> {
            TestSupport.idleFor(1000);
            return heart.getString(R.string.start_measure).equals(text(heart, R.id.btn_start));
        });
        assertEquals(today[0][1], text(heart, R.id.tv_content));

        // a limit with a fraction: 36.65 °C is above 36.6 °C and left out
        HealthSPMannager.saveBodyTmpRange(35.0f, 36.6f);
        HealthTmpActivity tmp = openCard(health, 5, HealthTmpActivity.class);
        TestSupport.idleUntil(() -> ((RecyclerView) tmp.findViewById(R.id.list)).getAdapter().getItemCount() > 0);
        assertTrue(text(tmp, R.id.tv_content).startsWith("36."));
        tmp.findViewById(R.id.img_date_left).performClick();
        TestSupport.idleUntil(() -> day(daysAgo(1)).equals(text(tmp, R.id.tv_date)));
        String[][] temperatures = rows(tmp);
        assertTrue(temperatures.length > 0);
        for (String[] row : temperatures) {
            assertTrue(row[1], row[1].startsWith("36.5") || row[1].startsWith("36.6"));
        }
        // the preferences outlive the test: the next one starts from the default limits
        HealthSPMannager.saveBodyTmpRange(35.0f, 37.3f);
    }

    @Test
    public void calorieCardShowsWhatTheCalorieScreenShowsForTheDay() {
        HealthActivity health = openHealth();
        String card = text(card(health, 2), R.id.tv_content1);
        HealthCaloryActivity kcal = openCard(health, 2, HealthCaloryActivity.class);
        com.github.mikephil.charting.charts.BarChart chart = kcal.findViewById(R.id.chart_bar_history);
        TestSupport.idleUntil(() -> text(kcal, R.id.tv_total_kcal).endsWith("kcal") && chart.getData() != null);
        String today = day(new Date()), shown = null;
        com.github.mikephil.charting.interfaces.datasets.IDataSet<?> bars = chart.getData().getDataSetByIndex(0);
        for (int i = 0; i < bars.getEntryCount(); i++) {
            Object date = bars.getEntryForIndex(i).getData();
            if (date != null && today.equals(day((Date) date))) {
                shown = kcal.getString(R.string._n_kcal, String.format("%.2f", bars.getEntryForIndex(i).getY()));
            }
        }
        assertEquals(shown, card);
    }

    @Test
    public void limitsAreCheckedSavedAndReadBack() {
        HealthActivity health = openHealth();
        DialogFragment dialog = openSetting(health, 0, "HealthDataSetDialog");
        assertEquals("35.0", text(dialog.getView(), R.id.tmp_min));
        assertEquals("37.3", text(dialog.getView(), R.id.tmp_max));

        // a minimum above the maximum
        type(dialog, R.id.tmp_min, "38.0");
        type(dialog, R.id.tmp_max, "37.0");
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        assertEquals(health.getString(R.string.min_tmp_great_max_tmp), toast());
        type(dialog, R.id.tmp_min, "35.5");
        type(dialog, R.id.tmp_max, "37.5");
        type(dialog, R.id.heart_min, "90");
        type(dialog, R.id.heart_max, "80");
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        assertEquals(health.getString(R.string.min_heart_great_max_tmp), toast());
        // outside what a watch measures: the toast names the heart-rate limits
        type(dialog, R.id.heart_min, "50");
        type(dialog, R.id.heart_max, "250");
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        assertEquals(health.getString(R.string._n_heart_range, 40, 200), toast());
        assertTrue(dialog.isAdded());

        type(dialog, R.id.heart_max, "150");
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        TestSupport.idleFor(100);
        assertFalse(dialog.isAdded());

        DialogFragment again = openSetting(health, 0, "HealthDataSetDialog");
        assertEquals("35.5", text(again.getView(), R.id.tmp_min));
        assertEquals("37.5", text(again.getView(), R.id.tmp_max));
        assertEquals("50", text(again.getView(), R.id.heart_min));
        assertEquals("150", text(again.getView(), R.id.heart_max));
    }

    @Test
    public void limitsShownOnAPhoneWithDecimalCommasAreSavedAsTheyAre() {
        HealthActivity health = openHealth();
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            DialogFragment dialog = openSetting(health, 0, "HealthDataSetDialog");
            dialog.getView().findViewById(R.id.btn_ok).performClick();
            TestSupport.idleFor(100);
            assertFalse(dialog.isAdded());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void allDayMeasuringSwitchedOffIsStoredAsOff() {
        HealthActivity health = openHealth();
        DialogFragment timer = openSetting(health, 2, "HealthTimerSetDialog");
        timer.getView().findViewById(R.id.radio_yes).performClick();
        timer.getView().findViewById(R.id.btn_open).performClick();
        TestSupport.idleUntil(() -> !timer.isAdded());
        assertTrue(HealthSPMannager.getTimerTimeFull());

        DialogFragment off = openSetting(health, 2, "HealthTimerSetDialog");
        off.getView().findViewById(R.id.btn_close).performClick();
        TestSupport.idleUntil(() -> !off.isAdded());
        assertEquals(health.getString(R.string.success_submit), toast());
        assertFalse(HealthSPMannager.getTimerTimeFull());
        assertEquals(0, HealthSPMannager.getTimerTime());
    }

    @Test
    public void stepTargetAndTimedMeasuringAreSaved() {
        HealthActivity health = openHealth();
        DialogFragment steps = openSetting(health, 1, "showStepsTarget");
        type(steps, R.id.edt_target_steps, "0");
        steps.getView().findViewById(R.id.btn_ok).performClick();
        assertEquals(health.getString(R.string.input_error), toast());
        String kcal = text(card(health, 2), R.id.tv_content1);
        type(steps, R.id.edt_target_steps, "8000");
        type(steps, R.id.edt_weight, "80");
        steps.getView().findViewById(R.id.btn_ok).performClick();
        TestSupport.idleFor(100);
        assertFalse(steps.isAdded());
        assertEquals(8000, HealthSPMannager.getTargetSteps());
        // kcal follow the weight
        assertNotEquals(kcal, text(card(health, 2), R.id.tv_content1));
        health.findViewById(R.id.img_date_left).performClick();
        TestSupport.idleUntil(() -> health.getString(R.string._n_target_steps, 8000).equals(text(health, R.id.tv_target_steps)));

        DialogFragment timer = openSetting(health, 2, "HealthTimerSetDialog");
        type(timer, R.id.edt_time, "30");
        timer.getView().findViewById(R.id.btn_open).performClick();
        assertEquals(health.getString(R.string._n_timer_range, 1, 24), toast());
        type(timer, R.id.edt_time, "2");
        timer.getView().findViewById(R.id.btn_open).performClick();
        TestSupport.idleUntil(() -> !timer.isAdded());
        assertEquals(health.getString(R.string.success_submit), toast());
        assertEquals(120, HealthSPMannager.getTimerTime());
        DialogFragment reopened = openSetting(health, 2, "HealthTimerSetDialog");
        assertEquals("2", text(reopened.getView(), R.id.edt_time));
    }

    /** A setting picked before the latest sample is in, on a screen left before the reply: no dialog on the stopped screen. */
    @Test
    public void settingPickedThenScreenLeftBeforeTheReplyOpensNothing() throws Exception {
        HealthActivity health = openHealth();
        // no latest sample held yet, as before the screen's first reply
        Field held = HealthHelper.class.getDeclaredField("healthModel");
        held.setAccessible(true);
        held.set(null, null);
        health.findViewById(R.id.img_right).performClick();
        ((LinearLayout) health.mPopupArrow.getContentView().findViewById(R.id.ll_content)).getChildAt(1).performClick();
        // the user leaves before the reply is handled on the main thread
        android.app.Instrumentation leave = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        leave.callActivityOnPause(health);
        leave.callActivityOnSaveInstanceState(health, new android.os.Bundle());
        leave.callActivityOnStop(health);
        TestSupport.idleUntil(() -> HealthHelper.getHealthModel() != null);
        assertEquals(null, health.getSupportFragmentManager().findFragmentByTag("showStepsTarget"));
    }

    @Test
    public void groupHealthListsTheAccountsDevicesAndSwitchesTimedMeasuring() {
        openHealth();
        Health_GroupActivity group = Robolectric.buildActivity(Health_GroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Health_GroupActivity.class)).setup().get();
        ListView list = group.findViewById(R.id.list);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        String row = (String) list.getAdapter().getItem(0);
        assertTrue(row, row.startsWith("Ben's watch [358740050905001]\n36."));
        assertTrue(row, row.contains("bpm"));
        group.findViewById(R.id.btn_open).performClick();
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null
                && group.getString(R.string.success_submit).equals(toast()));
    }
}
