package com.melvidor.gps365.menuact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvidor.gps365.AppTestRunner;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.R;
import com.melvidor.gps365.TestSupport;
import com.melvidor.gps365.activity.ViewPagerActivity;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.bean.ItemPicInfo;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/** Chat voice clips a device uploaded (listed, downloaded by FTP, played, shared) and the take-photo screen's pictures. */
@RunWith(AppTestRunner.class)
public class VoiceAndPhotosTest {
    private static final String WATCH = "358740050123456";
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void logIn() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        MelviDorApplication.demo = false;
        Config.agent = false;
        MelviDorApplication.currentName = "";
        MelviDorApplication.currentDevice = null;
        TestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText("demo365user");
        ((EditText) login.findViewById(R.id.password)).setText("demo2468");
        CheckBox agree = login.findViewById(R.id.cx_agree);
        if (agree != null) agree.setChecked(true);
        Config.logTime = 0;
        shadowOf(android.os.Looper.getMainLooper()).idle();   // the click debounce
        login.findViewById(R.id.login).performClick();
        TestSupport.idleUntil(() -> MelviDorApplication.currentDevice != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Config.state = true;
        MelviDorApplication.currentImei = WATCH;
        MelviDorApplication.getSharedPreferenceUtil().putString("chat", "1");
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** Stores a file on the FTP stand-in as the watch does ("sender#imei#yyyyMMddHHmmss..."). */
    private static String upload(String tail, byte[] body) throws Exception {
        String name = "Amy#" + WATCH + "#" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(LocalDateTime.now(ZoneOffset.UTC)) + tail;
        FTPClient ftp = new FTPClient();
        ftp.connect("voice.tracker.example", 2108);
        ftp.login("device", "x");
        ftp.enterLocalPassiveMode();
        ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
        assertTrue(ftp.storeFile(name, new ByteArrayInputStream(body)));
        ftp.disconnect();
        return name;
    }

    private static int row(ListView list, java.util.function.Predicate<Object> match) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (match.test(list.getAdapter().getItem(i))) return i;
        }
        return -1;
    }

    @Test
    public void watchVoiceClipIsListedDownloadedAndPlayed() throws Exception {
        byte[] amr = new byte[6 + 150 * 32];   // 150 frames of 20 ms (mode 12.2): 3 s
        System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
        for (int i = 6; i < amr.length; i += 32) amr[i] = 0x3C;
        String clip = upload("#" + amr.length + ".amr", amr);
        File local = new File(IOUtils.DataLoc(RuntimeEnvironment.getApplication(), "chat"), clip);
        // the device's decoder, which the host does not have
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView list = chat.findViewById(R.id.listView);
        java.util.function.Predicate<Object> isClip = o -> o instanceof ItemChatInfo
                && clip.equals(((ItemChatInfo) o).content) && ((ItemChatInfo) o).msgType == ItemChatInfo.MSG_TYPE_AUDIO;
        TestSupport.idleUntil(() -> row(list, isClip) >= 0);
        View item = list.getAdapter().getView(row(list, isClip), null, list);
        assertEquals(" 3'", ((android.widget.TextView) item.findViewById(R.id.tViewWeAudioTime)).getText().toString());
        item.findViewById(R.id.btnWeAudio).performClick();
        TestSupport.idleUntil(() -> clip.equals(ChatActivity.PLAYING));
        assertTrue(local.exists());
        assertEquals(amr.length, local.length());

        // share: tap the bubble, pick "share"; the clip goes out as an audio stream
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        item.findViewById(R.id.layoutWeContent).performClick();
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(1);
        TestSupport.idleUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static byte[] jpeg(int width) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(width, 6, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "jpg", jpg);
        return jpg.toByteArray();
    }

    /** The take-photo screen lists every photo the watch took, and its picture opens. */
    @Test
    public void photoListDownloadsAndOpensThePicture() throws Exception {
        String first = upload(".jpg", jpeg(8));
        Thread.sleep(1000);   // the next second: a name of its own
        String photo = upload(".jpg", jpeg(8));
        // a later chat line: the screen leaves out the last row of each reply
        new java.net.URL(TestSupport.SERVER + "api_msg.php?imei=" + WATCH + "&name=Amy&msg=Photo+sent").openStream().close();

        // as CarFragment opens it
        TakePicActivity pics = Robolectric.buildActivity(TakePicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TakePicActivity.class)).setup().get();
        ListView list = pics.findViewById(R.id.listview);
        java.util.function.Predicate<Object> isPhoto = o -> o instanceof ItemPicInfo && photo.equals(((ItemPicInfo) o).content);
        TestSupport.idleUntil(() -> row(list, isPhoto) >= 0);
        assertTrue(row(list, o -> o instanceof ItemPicInfo && first.equals(((ItemPicInfo) o).content)) >= 0);
        File local = new File(IOUtils.DataLoc(RuntimeEnvironment.getApplication(), "chat"), photo);
        TestSupport.idleUntil(local::exists);
        View item = list.getAdapter().getView(row(list, isPhoto), null, list);
        ImageView shown = item.findViewById(R.id.iViewWeImage);
        shown.performClick();
        ViewPagerActivity viewer = TestSupport.next(ViewPagerActivity.class);
        androidx.viewpager.widget.ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        ImageView page = (ImageView) pager.getAdapter().instantiateItem(pager, 0);
        assertNotNull(page.getDrawable());
        assertEquals(8, page.getDrawable().getIntrinsicWidth());
    }

    /** Photos the watch sent to the chat ("...#size.jpg") are fetched, and the chat's viewer pages through them. */
    @Test
    public void chatViewerPagesThroughTheChatsPhotos() throws Exception {
        byte[] a = jpeg(8), b = jpeg(64);
        String first = upload("#" + a.length + ".jpg", a);
        Thread.sleep(1000);
        String photo = upload("#" + b.length + ".jpg", b);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView list = chat.findViewById(R.id.listView);
        java.util.function.Predicate<Object> isPhoto = o -> o instanceof ItemChatInfo && photo.equals(((ItemChatInfo) o).content);
        TestSupport.idleUntil(() -> row(list, isPhoto) >= 0);
        String dir = IOUtils.DataLoc(RuntimeEnvironment.getApplication(), "chat");
        TestSupport.idleUntil(() -> new File(dir, first).exists() && new File(dir, photo).exists());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.getAdapter().getView(row(list, isPhoto), null, list).findViewById(R.id.iViewWeImage).performClick();
        ViewPagerActivity viewer = TestSupport.next(ViewPagerActivity.class);
        androidx.viewpager.widget.ViewPager pager = viewer.findViewById(R.id.viewPager);
        java.util.List<String> pages = viewer.getIntent().getStringArrayListExtra("imagepath");
        assertEquals(pages.size(), pager.getAdapter().getCount());
        assertEquals(8, ((ImageView) pager.getAdapter().instantiateItem(pager, pages.indexOf(first))).getDrawable().getIntrinsicWidth());
        assertEquals(64, ((ImageView) pager.getAdapter().instantiateItem(pager, pages.indexOf(photo))).getDrawable().getIntrinsicWidth());
    }
}
