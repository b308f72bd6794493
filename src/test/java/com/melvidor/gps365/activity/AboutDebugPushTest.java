package com.melvidor.gps365.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.baidu.push.example.BDPushReceiver;
import com.melvidor.gps365.AppLiveService;
import com.melvidor.gps365.AppTestRunner;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.R;
import com.melvidor.gps365.TestSupport;
import com.melvidor.gps365.activity.debug.DBDebugActivity;
import com.melvidor.gps365.activity.debug.DebugAddressQuotaActivity;
import com.melvidor.gps365.activity.debug.DebugApiActivity;
import com.melvidor.gps365.activity.debug.DebugHomeActivity;
import com.melvidor.gps365.activity.debug.DebugNewAMapActivity;
import com.melvidor.gps365.activity.debug.DebugSafeRangeActivity;
import com.melvidor.gps365.activity.debug.DebugServerProbeActivity;
import com.melvidor.gps365.activity.home.HomeActivity;
import com.melvidor.gps365.activity.promotion.PromotionGoogleActivity;
import com.melvidor.gps365.activity.promotion.PromotionSelfActivity;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.api.response.CommonResponse;
import com.melvidor.gps365.base.BaseContentActivity;
import com.melvidor.gps365.base.BootBroadcastReceiver;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.startact.WelcomeActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.widget.dialog.LogDialogFragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** About, the debug screens, the console, the web map, the splash ads, push and the receivers. */
@RunWith(AppTestRunner.class)
public class AboutDebugPushTest {
    private Thread.UncaughtExceptionHandler handler;
    private Application app;

    @Before
    public void setUp() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        MelviDorApplication.demo = false;
        Config.agent = false;
        // no device chosen yet, as after a new start: the login then takes the account's first one
        MelviDorApplication.currentName = "";
        MelviDorApplication.currentDevice = null;
        TestSupport.server();
        // as the Application does at its start, for the server named now (the about screen may switch it)
        com.melvidor.gps365.api.NetWorkManager.getInstance().rebuildRetrofit(Config.SERVER_URL);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // the preferences outlive the test's application (a static field): a clicked push's device would
        // otherwise be opened by the map tab of the next test
        MelviDorApplication.getSharedPreferenceUtil().remove("notimei");
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertStarted(Class<?> type) {
        Intent i = nextStarted();
        assertNotNull("nothing started, expected " + type.getSimpleName(), i);
        assertEquals(type.getName(), i.getComponent().getClassName());
    }

    /** Logs the seeded account in through the login screen, as far as the content screen opening home. */
    private void logIn() {
        MelviDorApplication.getSharedPreferenceUtil().putBoolean("isprivacy", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText("demo365user");
        ((EditText) login.findViewById(R.id.password)).setText("demo2468");
        if (!((android.widget.CheckBox) login.findViewById(R.id.cx_agree)).isChecked()) {
            login.findViewById(R.id.cx_agree).performClick();
        }
        Config.logTime = 0;
        login.findViewById(R.id.login).performClick();
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        TestSupport.next(BaseContentActivity.class);
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertStarted(HomeActivity.class);
        TestSupport.idleUntil(() -> MelviDorApplication.currentDevice != null);
    }

    @Test
    public void aboutShowsTheVersionLogAndUnlocksTheDebugTools() {
        // after the login the token is held: the version line appends its "here"
        logIn();
        TestSupport.idleUntil(() -> Config.getTokenInfo() != null);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = about.findViewById(R.id.tv_version);
        String shown = version.getText().toString();
        assertTrue(shown, shown.startsWith(about.getString(R.string.app_name) + "\nV 1.0(") && !shown.contains("null"));

        // share: the screen's picture goes into the media store and out through the chooser
        about.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);

        // long press on the version: the log dialog
        version.performLongClick();
        TestSupport.idleFor(100);
        assertTrue(about.getSupportFragmentManager().findFragmentByTag("LogDialog") instanceof LogDialogFragment);

        // three taps on the QR code within 3 s switch the server; two do not
        String before = Config.SERVER_URL;
        about.findViewById(R.id.img_qrcode).performClick();
        about.findViewById(R.id.img_qrcode).performClick();
        assertEquals(before, Config.SERVER_URL);
        about.findViewById(R.id.img_qrcode).performClick();
        assertTrue(!before.equals(Config.SERVER_URL));

        // long press on share: the debug home
        about.findViewById(R.id.btn_share).performLongClick();
        assertStarted(DebugHomeActivity.class);
    }

    /** A press held on share opens the debug home alone: no share follows when the finger lifts. */
    @Test
    public void aboutLongPressOnShareOpensOnlyTheDebugHome() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().visible().get();
        android.view.View share = about.findViewById(R.id.btn_share);
        shadowOf(app).clearNextStartedActivities();
        long down = android.os.SystemClock.uptimeMillis();
        share.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        TestSupport.idleFor(1000);
        share.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        TestSupport.idleFor(100);
        List<String> started = new ArrayList<>();
        for (Intent i; (i = nextStarted()) != null; ) {
            started.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        assertEquals(java.util.Collections.singletonList(DebugHomeActivity.class.getName()), started);
    }

    @Test
    public void debugHomeOpensEachDebugScreen() {
        DebugHomeActivity home = Robolectric.buildActivity(DebugHomeActivity.class).setup().get();
        List<Button> buttons = new ArrayList<>();
        collect(home.getWindow().getDecorView(), buttons);
        Class<?>[] opened = {DebugApiActivity.class, DebugSafeRangeActivity.class, DebugNewAMapActivity.class,
                null, DBDebugActivity.class, DebugAddressQuotaActivity.class};
        for (int i = 0; i < opened.length; i++) {
            assertTrue("button " + i + " has no word", buttons.get(i).getText().length() > 0);
            if (opened[i] == null) continue; // the language button restarts the screens
            buttons.get(i).performClick();
            Intent started = nextStarted();
            assertEquals(opened[i].getName(), started.getComponent().getClassName());
            Robolectric.buildActivity(opened[i].asSubclass(Activity.class), started).setup();
        }
        assertNull(nextStarted());
        buttons.get(6).performClick();
        TestSupport.idleFor(100);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("LogDialog") instanceof LogDialogFragment);
    }

    @Test
    public void debugFenceQueryDrawsTheFenceTheServerHolds() throws Exception {
        logIn();
        DebugSafeRangeActivity fence = Robolectric.buildActivity(DebugSafeRangeActivity.class).setup().get();
        List<Button> buttons = new ArrayList<>();
        collect(fence.getWindow().getDecorView(), buttons);
        // a finger drawn round the map: every move is a point of the fence
        com.amap.api.maps.MapView mapView = fence.findViewById(R.id.map_view);
        long now = android.os.SystemClock.uptimeMillis();
        for (int i = -1; i <= 24; i++) {
            double a = Math.PI * 2 * Math.max(i, 0) / 24;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now, i < 0 ? android.view.MotionEvent.ACTION_DOWN
                    : android.view.MotionEvent.ACTION_MOVE, (float) (150 + 100 * Math.cos(a)), (float) (150 + 100 * Math.sin(a)), 0);
            mapView.dispatchTouchEvent(e);
            e.recycle();
        }
        com.amap.api.maps.model.LatLng first = mapView.getMap().getProjection().fromScreenLocation(new android.graphics.Point(150 + 100, 150));
        ((EditText) fence.findViewById(R.id.edt_name)).setText("home");
        buttons.get(1).performClick(); // save
        TestSupport.idleUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null && ((TextView) org.robolectric.shadows.ShadowToast
                .getLatestToast().getView().findViewById(android.R.id.message)).getText().toString().equals("saveSafeRange:Y"));

        buttons.get(2).performClick(); // query
        TextView content = fence.findViewById(R.id.tv_content);
        TestSupport.idleUntil(() -> content.getText().length() > 0);
        // the fence comes back from its first point on, as it was drawn
        org.json.JSONObject point = new org.json.JSONArray(content.getText().toString()).getJSONObject(0);
        assertEquals(first.latitude, point.getDouble("lat"), 0.0001);
        assertEquals(first.longitude, point.getDouble("lon"), 0.0001);
    }

    @Test
    public void serverProbeShowsTheServerAndProbesIt() {
        DebugServerProbeActivity probe = Robolectric.buildActivity(DebugServerProbeActivity.class).setup().get();
        TextView status = probe.findViewById(R.id.tv_status);
        assertTrue(status.getText().toString(), status.getText().toString().contains(Config.SERVER_URL));
        probe.findViewById(R.id.btn_probe_token).performClick();
        TextView result = probe.findViewById(R.id.tv_probe_result);
        TestSupport.idleUntil(() -> result.getText().length() > 0);
    }

    @Test
    public void consoleShowsTheSwitchesTheServerHolds() {
        logIn();
        // the settings tab's switch (pin 0, the LED) as the old console dialog sends it
        CommonResponse[] reply = new CommonResponse[1];
        HttpHelper.setConsoleSwitch(0, 1, new Observer<CommonResponse>() {
            public void onSubscribe(Disposable d) {}
            public void onNext(CommonResponse r) { reply[0] = r; }
            public void onError(Throwable e) {}
            public void onComplete() {}
        });
        TestSupport.idleUntil(() -> reply[0] != null);
        assertTrue(reply[0].isOK());

        ConsoleActivity console = Robolectric.buildActivity(ConsoleActivity.class).setup().get();
        TestSupport.idleUntil(() -> Config.setled == 1);
        ToggleButton push = console.findViewById(R.id.tbPushStatus);
        assertTrue(push.isChecked());
    }

    @Test
    public void webMapShowsTheDeviceAndAsksForItsPosition() {
        logIn();
        TDMapActivity map = Robolectric.buildActivity(TDMapActivity.class).setup().get();
        assertEquals(MelviDorApplication.currentImei, ((TextView) map.findViewById(R.id.tvvTitle)).getText().toString());
        WebView web = map.findViewById(R.id.mWebView);
        TestSupport.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("ggweb.php?&imei=" + MelviDorApplication.currentImei + "&mt=s"));

        map.findViewById(R.id.iearth).performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("&mt=p"));

        map.findViewById(R.id.iRefresh).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.tviSec).getVisibility());
        assertEquals(View.INVISIBLE, map.findViewById(R.id.iRefresh).getVisibility());
    }

    @Test
    public void splashScreensGoOnToHomeWhenNoAdIsServed() {
        // the paid splash: the ad stand-in serves none, the screen goes on to home once
        Robolectric.buildActivity(PromotionGoogleActivity.class, new Intent(app, PromotionGoogleActivity.class)).setup();
        TestSupport.idleFor(10_000);
        assertStarted(HomeActivity.class);
        assertNull(nextStarted());

        // the own splash: a five-second countdown, or a tap on skip
        PromotionSelfActivity self = Robolectric.buildActivity(PromotionSelfActivity.class,
                new Intent(app, PromotionSelfActivity.class)).setup().get();
        TestSupport.idleFor(1500);
        assertNull(nextStarted());
        TestSupport.idleFor(4000);
        assertStarted(HomeActivity.class);
        assertTrue(self.isFinishing());
    }

    @Test
    public void pushBindNotificationAndClick() {
        logIn();
        Config.setTokenInfo(null);
        String channel = "3456789012345678901";
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(app.getPackageName())
                .putExtra("method", "method_bind").putExtra("error_msg", 0).putExtra("appid", "app1")
                .putExtra("user_id", "u1").putExtra("channel_id", channel).putExtra("request_id", "r1"));
        TestSupport.idleFor(10);
        assertEquals(channel, MelviDorApplication.channelId);
        assertEquals(channel, MelviDorApplication.getSharedPreferenceUtil().getString("zx_push_channel_id"));
        TestSupport.idleUntil(() -> Config.getTokenInfo() != null);

        // a short channel id is no bind
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(app.getPackageName())
                .putExtra("method", "method_bind").putExtra("channel_id", "short"));
        TestSupport.idleFor(10);
        assertEquals(channel, MelviDorApplication.channelId);

        // the chat tab marks the user logged on when it is left
        MelviDorApplication.mInstance.isLogon = true;
        BDPushReceiver.count = 0;
        int refreshes = refreshCount();
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(app.getPackageName())
                .putExtra("method", "method_notification_arrived").putExtra("title", "GPS365")
                .putExtra("description", "SOS").putExtra("custom_content", "{\"key\":\"500#358740050654321\"}"));
        TestSupport.idleFor(10);
        assertEquals(1, BDPushReceiver.count);
        assertEquals(refreshes + 1, refreshCount());

        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK").setPackage(app.getPackageName())
                .putExtra("title", "GPS365").putExtra("description", "SOS")
                .putExtra("custom_content", "{\"key\":\"500#358740050654321\"}"));
        TestSupport.idleFor(10);
        assertEquals(0, BDPushReceiver.count);
        assertEquals("358740050654321", MelviDorApplication.getSharedPreferenceUtil().getString("notimei"));
        // with no device held, a screen opens the one the notification named
        MelviDorApplication.currentDevice = null;
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("358740050654321", ((AboutActivity) about).getCurrentDevice().imei);
    }

    private int refreshCount() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("REFRESH".equals(i.getAction())) n++;
        return n;
    }

    @Test
    public void bootScreenAndKeepAliveReceivers() {
        // boot: push work is started again
        com.baidu.android.pushservice.PushManager.stopWork(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        TestSupport.idleFor(10);
        assertTrue(com.baidu.android.pushservice.PushManager.isPushEnabled(app));

        // screen off is relayed to the app's own listeners
        List<String> relayed = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                relayed.add(intent.getAction());
            }
        }, new IntentFilter("_ACTION_SCREEN_OFF"), Context.RECEIVER_NOT_EXPORTED);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idleFor(10);
        assertTrue(relayed.toString(), relayed.contains("_ACTION_SCREEN_OFF"));

        // the keep-alive service: a foreground notification whose tap brings the app back
        AppLiveService service = Robolectric.buildService(AppLiveService.class).create().startCommand(0, 1).get();
        android.app.Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        app.sendBroadcast(click);
        TestSupport.idleFor(10);
        Intent launch = nextStarted();
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
    }

    private static void collect(View v, List<Button> out) {
        if (v instanceof Button) out.add((Button) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
