package com.melvidor.gps365.menuact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvidor.gps365.AppTestRunner;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.R;
import com.melvidor.gps365.TestSupport;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.IOUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

/** Chat and alerts (ChatActivity), the alert's place, the day picker and the picture viewer. */
@RunWith(AppTestRunner.class)
public class ChatAlertsTest {
    private static final String WATCH = "358740050123456";
    private static final String CAR = "358740050654321";

    @Before
    public void logIn() {
        // the phone's clock at midday, whatever the hour of the run: the chat asks for the phone's day, which then
        // holds the seed's lines of the last hours
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - LocalTime.now(ZoneOffset.UTC).getHour())));
        TestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText("demo365user");
        ((EditText) login.findViewById(R.id.password)).setText("demo2468");
        CheckBox agree = login.findViewById(R.id.cx_agree);
        if (agree != null) agree.setChecked(true);
        login.findViewById(R.id.login).performClick();
        TestSupport.idleUntil(() -> MelviDorApplication.currentDevice != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // what the home screen sets for an online device, and WelcomeActivity reads from the token's "voice"
        Config.state = true;
        MelviDorApplication.currentImei = MelviDorApplication.currentDevice.imei;   // initData(imei) of the login
        Config.VOICE = "Y5W;";
        // the screen opens on the tab last shown (kept across tests in this JVM): start on the chat
        MelviDorApplication.getSharedPreferenceUtil().putString("chat", "1");
    }

    /** A list the stand-in keeps for the watch: chat=1 chat, chat=2 alerts. */
    private static JSONArray stored(int chat) throws Exception {
        return get("api_cwt.php?chat=" + chat + "&imei=" + WATCH);
    }

    private static JSONArray get(String path) throws Exception {
        try (InputStream in = new URL(TestSupport.SERVER + path).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void idleUntilStored(String path, java.util.function.Predicate<JSONArray> done) {
        TestSupport.idleUntil(() -> {
            try {
                return done.test(get(path));
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static boolean shows(View v, String text) {
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static boolean listShows(ListView list, String text) {
        if (list.getAdapter() == null) return false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list), text)) return true;
        }
        return false;
    }

    private static void confirm() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The row of this text: the name shown above it. */
    private static String sender(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) return ((TextView) row.findViewById(R.id.tViewWeName)).getText().toString();
        }
        return null;
    }

    /** The texts show within 5 s, long before the screen's timed refresh (60 s), and with no pull. */
    private static void showsSoon(ListView list, String... texts) {
        long by = System.currentTimeMillis() + 5000;
        TestSupport.idleUntil(() -> java.util.Arrays.stream(texts).allMatch(t -> listShows(list, t)) || System.currentTimeMillis() > by);
        for (String t : texts) assertTrue(t, listShows(list, t));
    }

    /**
     * A text line's row shows its sender's plain name; nothing typed sends nothing; a sent line shows after the
     * server's "Y" (no pull, no calendar opens); the day's lines stay, also when the watch's next line comes with the next send.
     */
    private static void sendsAndKeepsLines(View screen, ListView list) throws Exception {
        TestSupport.idleUntil(() -> listShows(list, "Pick me up at four"));
        assertEquals("Amy's watch", sender(list, "Pick me up at four"));
        View send = screen.findViewById(R.id.btnMsg);
        int before = stored(1).length();
        send.performClick();   // nothing typed: nothing is sent
        TestSupport.idleFor(500);
        assertEquals(before, stored(1).length());

        Thread.sleep(2000);   // typing (the chat is fetched at most every 2 s)
        ((EditText) screen.findViewById(R.id.eTextInput)).setText("On my way");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        send.performClick();
        TestSupport.idleUntil(send::isEnabled);   // the server's "Y"
        showsSoon(list, "On my way", "I am at school", "Have a nice day", "Pick me up at four");
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        new URL(TestSupport.SERVER + "api_msg.php?imei=" + WATCH + "&name=Amy%27s+watch&msg=See+you").openStream().close();   // the watch's line
        Thread.sleep(2000);
        ((EditText) screen.findViewById(R.id.eTextInput)).setText("Bye");
        send.performClick();
        showsSoon(list, "See you", "Bye", "On my way", "I am at school", "Have a nice day", "Pick me up at four");
    }

    @Test
    public void readsTheChatAndSendsText() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        sendsAndKeepsLines(chat.getWindow().getDecorView(), chat.findViewById(R.id.listView));
    }

    @Test
    public void chatTabReadsAndSendsText() throws Exception {
        com.melvidor.gps365.activity.home.HomeActivity home = Robolectric.buildActivity(com.melvidor.gps365.activity.home.HomeActivity.class).setup().get();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) home.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_chat);
        View tab = home.getCurFragment().getView();
        sendsAndKeepsLines(tab, tab.findViewById(R.id.listView));
    }

    /** Two pushes within seconds (each one the "REFRESH" that BDPushReceiver sends): the chat stays on screen with its lines. */
    private static void twoPushesKeepTheChat(View screen, ListView list) {
        TestSupport.idleUntil(() -> listShows(list, "Pick me up at four"));
        for (int i = 0; i < 2; i++) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("REFRESH"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.functionkey).getVisibility());
        assertTrue(listShows(list, "Pick me up at four"));
    }

    @Test
    public void twoPushesKeepTheChat() {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        twoPushesKeepTheChat(chat.getWindow().getDecorView(), chat.findViewById(R.id.listView));
    }

    @Test
    public void chatTabTwoPushesKeepTheChat() {
        com.melvidor.gps365.activity.home.HomeActivity home = Robolectric.buildActivity(com.melvidor.gps365.activity.home.HomeActivity.class).setup().get();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) home.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_chat);
        View tab = home.getCurFragment().getView();
        twoPushesKeepTheChat(tab, tab.findViewById(R.id.listView));
    }

    @Test
    public void alertsListDeleteOneAndClearAll() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView list = chat.findViewById(R.id.listView);
        chat.findViewById(R.id.tvAlert).performClick();
        TestSupport.idleUntil(() -> listShows(list, chat.getString(R.string.alert_type_3)));
        assertEquals(2, list.getAdapter().getCount());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm();
        TestSupport.idleUntil(() -> {
            try {
                return stored(2).length() == 1;
            } catch (Exception e) {
                return false;
            }
        });

        chat.findViewById(R.id.ivDel).performClick();
        confirm();
        TestSupport.idleUntil(() -> {
            try {
                return stored(2).length() == 0;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void alertRowOpensItsPlace() {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView list = chat.findViewById(R.id.listView);
        chat.findViewById(R.id.tvAlert).performClick();
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        AlertAmapLocateActivity place = placeOpened();
        String[] f = MelviDorApplication.alertmsg.split(";");
        assertTrue(MelviDorApplication.alertmsg, f[1].matches("-?\\d+\\.\\d+,-?\\d+\\.\\d+"));
        TestSupport.idleUntil(() -> {
            TestSupport.idleFor(300);
            android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() && shows(p.getContentView(), chat.getString(R.string.alert_type_3));
        });

        // the place is shared as a text with the device and a link
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        place.findViewById(R.id.btnshare).performClick();
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("IMEI " + MelviDorApplication.currentImei) && text.contains("sloc_amap.php?m="));
    }

    /** The home's Messages tab opened in alerts mode shows that mode; an alert row opens its place, on the Google map type too. */
    @Test
    public void chatTabAlertRowOpensItsPlaceOnGoogleMapType() {
        MelviDorApplication.getSharedPreferenceUtil().putString("chat", "2");
        int mapType = Config.mapType;
        Config.mapType = 2;
        try {
            com.melvidor.gps365.activity.home.HomeActivity home = Robolectric.buildActivity(com.melvidor.gps365.activity.home.HomeActivity.class).setup().get();
            ((com.google.android.material.bottomnavigation.BottomNavigationView) home.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_chat);
            View tab = home.getCurFragment().getView();
            com.google.android.material.tabs.TabLayout modes = tab.findViewById(R.id.tab_layout);
            assertEquals(R.string.alert_msg, modes.getTabAt(modes.getSelectedTabPosition()).getId());
            ListView list = tab.findViewById(R.id.listView);
            TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            list.performItemClick(null, 0, 0);
            AlertAmapLocateActivity place = placeOpened();
            TestSupport.idleFor(300);
            assertFalse(place.isFinishing());
            String[] at = MelviDorApplication.alertmsg.split(";")[1].split(",");
            com.amap.api.maps.model.LatLng shown = ((com.amap.api.maps.MapView) place.findViewById(R.id.amapView)).getMap().getCameraPosition().target;
            assertEquals(Double.parseDouble(at[0]), shown.latitude, 0.01);
            assertEquals(Double.parseDouble(at[1]), shown.longitude, 0.01);

            // "Voice chat" switches back to the chat; the "Alerts" button moves the switch along
            modes.getTabAt(0).select();
            assertEquals(View.VISIBLE, tab.findViewById(R.id.functionkey).getVisibility());
            tab.findViewById(R.id.tvAlert).performClick();
            assertEquals(1, modes.getSelectedTabPosition());
            assertEquals(View.GONE, tab.findViewById(R.id.functionkey).getVisibility());
        } finally {
            Config.mapType = mapType;
        }
    }

    @Test
    public void recordsAVoiceClipAndUploadsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        View talk = chat.findViewById(R.id.chat_voice);
        assertEquals(View.VISIBLE, talk.getVisibility());
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(600);   // held longer than the 500 ms a clip needs
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 600, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        TestSupport.idleUntil(() -> {
            org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
            try {
                ftp.connect("voice.tracker.example", 2108);
                ftp.login("apk", "x");
                ftp.enterLocalPassiveMode();
                String[] names = ftp.listNames();
                ftp.disconnect();
                return names != null && java.util.Arrays.stream(names).anyMatch(n -> n.contains("#" + WATCH + "#") && n.endsWith(".amr"));
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** A press on "hold to talk" too short for a clip sends nothing, and the chat goes on: a line typed next shows. */
    @Test
    public void tooShortVoicePressLetsTheChatGoOn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView list = chat.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> listShows(list, "Pick me up at four"));
        View talk = chat.findViewById(R.id.chat_voice);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 100, android.view.MotionEvent.ACTION_UP, 5, 5, 0));

        Thread.sleep(2000);   // typing (the chat is fetched at most every 2 s)
        ((EditText) chat.findViewById(R.id.eTextInput)).setText("On my way");
        View send = chat.findViewById(R.id.btnMsg);
        send.performClick();
        TestSupport.idleUntil(send::isEnabled);
        showsSoon(list, "On my way", "Pick me up at four");
    }

    @Test
    public void pictureViewerPagesThroughItsPictures() {
        java.util.ArrayList<String> paths = new java.util.ArrayList<>(java.util.Arrays.asList("/no/a.jpg", "/no/b.jpg"));
        com.melvidor.gps365.activity.ViewPagerActivity viewer = Robolectric.buildActivity(com.melvidor.gps365.activity.ViewPagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.melvidor.gps365.activity.ViewPagerActivity.class).putStringArrayListExtra("imagepath", paths)).setup().get();
        androidx.viewpager.widget.ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void remoteListenAsksTheDevice() {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        TextView rec = chat.findViewById(R.id.tvrec);
        chat.findViewById(R.id.chat_audio).performClick();
        TestSupport.idleUntil(() -> {
            TestSupport.idleFor(1000);
            return rec.getText().toString().startsWith(chat.getString(R.string.voice_connect));
        });
        assertEquals(View.GONE, chat.findViewById(R.id.chat_audio).getVisibility());
    }

    /** The day picker marks an earlier day the app stored and shows its lines; picked again, today comes back with all of its own. */
    @Test
    public void dayPickerShowsAStoredDayAndComesBackToToday() throws Exception {
        // a session of an earlier day left that day's file and the IMEI's own one (HandleDat) with the watch's "Good night"
        JSONArray all = stored(1);
        String night = "";
        for (int i = 0; i < all.length(); i++) if ("Good night".equals(all.getJSONObject(i).getString("msg"))) night = all.getJSONObject(i).getString("updatetime");
        String day = DateUtil.transform(night).substring(0, 10), line = "Amy's watch@#@Good night@#@" + night + "@#@;";
        IOUtils.writemd5(RuntimeEnvironment.getApplication(), FileUtils.encodeWord(WATCH + day), line);
        IOUtils.writemd5(RuntimeEnvironment.getApplication(), FileUtils.encodeWord(WATCH), line);

        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class).setup();
        ListView list = chat.get().findViewById(R.id.listView);
        String today = Config.SELDATE;
        TestSupport.idleUntil(() -> listShows(list, "Pick me up at four"));
        pick(chat, day);
        assertTrue(listShows(list, "Good night"));
        assertFalse(listShows(list, "Pick me up at four"));
        pick(chat, today);
        showsSoon(list, "I am at school", "Have a nice day", "Pick me up at four");
        assertFalse(listShows(list, "Good night"));
    }

    /** Opens the day picker, which marks the day as one with lines, picks it and comes back to the chat. */
    private static void pick(ActivityController<ChatActivity> chat, String day) {
        chat.get().findViewById(R.id.ivCal).performClick();
        CalActivity cal = TestSupport.next(CalActivity.class);
        if (!day.startsWith(((TextView) cal.findViewById(R.id.title)).getText().toString())) cal.findViewById(R.id.previous).performClick();
        GridView grid = cal.findViewById(R.id.gridview);
        int pos = 0;
        while (!day.equals(grid.getAdapter().getItem(pos))) pos++;
        assertEquals(Color.RED, ((TextView) grid.getAdapter().getView(pos, null, grid)).getCurrentTextColor());
        grid.performItemClick(null, pos, 0);
        assertTrue(cal.isFinishing());
        chat.pause().resume();
    }

    @Test
    public void alertInboxReadDeleteAndRefresh() throws Exception {
        MelviDorApplication.currentImei = CAR;   // the device picked in the device list
        MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = inbox.findViewById(R.id.listview);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);  // header + 1 alert
        assertTrue(listShows(list, inbox.getString(R.string.alert_type_9)));

        // pull to refresh: a drag of 300 dp down from the top
        float dp = inbox.getResources().getDisplayMetrics().density;
        list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(0, 100, android.view.MotionEvent.ACTION_UP, 10, 300 * dp, 0));
        TestSupport.idleUntil(() -> inbox.getString(R.string.refresh_finish).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        list.performItemClick(null, 1, 0);   // mark one read
        idleUntilStored("web_alert.php?imei=" + CAR, a -> "1".equals(a.optJSONObject(0).optString("status")));

        inbox.findViewById(R.id.ivRead).performClick();   // mark all read
        confirm();
        TestSupport.idleUntil(() -> inbox.getString(R.string.set_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);   // delete one
        confirm();
        idleUntilStored("web_alert.php?imei=" + CAR, a -> a.length() == 0);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);

        org.robolectric.shadows.ShadowToast.reset();
        inbox.findViewById(R.id.ivDel).performClick();   // delete all
        confirm();
        TestSupport.idleUntil(() -> inbox.getString(R.string.set_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the alert place screen the app starts, and brings it up. */
    private static AlertAmapLocateActivity placeOpened() {
        Intent[] started = new Intent[1];
        TestSupport.idleUntil(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (AlertAmapLocateActivity.class.getName().equals(i.getComponent().getClassName())) started[0] = i;
            }
            return started[0] != null;
        });
        return Robolectric.buildActivity(AlertAmapLocateActivity.class, started[0]).setup().get();
    }
}
