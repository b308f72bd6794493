package com.melvidor.gps365.startact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletro.app.zxing.nbzxing.NBZxing1Activity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvidor.gps365.AppTestRunner;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.R;
import com.melvidor.gps365.TestSupport;
import com.melvidor.gps365.activity.home.HomeActivity;
import com.melvidor.gps365.activity.home.tab.TabChatFragment;
import com.melvidor.gps365.activity.home.tab.TabLocateFragmentAmap;
import com.melvidor.gps365.base.BaseContentActivity;
import com.melvidor.gps365.event.NeedReLoginEvent;
import com.melvidor.gps365.menuact.PrivacyActivity;
import com.melvidor.gps365.menuact.UserAgreementActivity;
import com.melvidor.gps365.titleact.AgentTreeActivity;
import com.melvidor.gps365.titleact.ChangePswActivity;
import com.melvidor.gps365.titleact.DeviceListActivity;
import com.melvidor.gps365.util.Config;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** From the launcher through consent and login to the home screen, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class StartFlowTest {
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        // the app's statics outlive an Activity, as in one process; each test starts a new run
        MelviDorApplication.demo = false;
        Config.agent = false;
        TestSupport.server();
    }

    @After
    public void tearDown() {
        // the crash reporter that initSDK() starts takes over the handler
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private LoginActivity loginScreen() {
        MelviDorApplication.getSharedPreferenceUtil().putBoolean("isprivacy", true);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void logIn(LoginActivity login, String name, String pw, boolean agree) {
        ((EditText) login.findViewById(R.id.user_name)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(pw);
        if (agree != ((android.widget.CheckBox) login.findViewById(R.id.cx_agree)).isChecked()) {
            login.findViewById(R.id.cx_agree).performClick();
        }
        Config.logTime = 0; // a tap within 1.5 s of the last request is ignored
        login.findViewById(R.id.login).performClick();
        TestSupport.idleFor(100);
    }

    @Test
    public void launcherPicksTheServerAndAsksForConsent() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        TestSupport.idleFor(600);
        TestSupport.next(WelcomeGoActivity.class);
        TestSupport.idleFor(600);
        assertEquals(TestSupport.SERVER, Config.SERVER_URL);
        PrivacyActivity privacy = TestSupport.next(PrivacyActivity.class);

        privacy.findViewById(R.id.btnNotAgreen).performClick();
        assertEquals(privacy.getString(R.string.denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        privacy.findViewById(R.id.btnAgreen).performClick();
        assertTrue(MelviDorApplication.getSharedPreferenceUtil().getBoolean("isprivacy"));
        TestSupport.next(LoginActivity.class);
    }

    @Test
    public void agreementLinkOnTheLoginScreenOpensTheAgreement() {
        TextView read = loginScreen().findViewById(R.id.tv_read_privacy);
        ClickableSpan[] links = ((Spanned) read.getText()).getSpans(0, read.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(read);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void accountLoginOpensTheHomeScreenWithItsTabs() {
        LoginActivity login = loginScreen();
        logIn(login, "demo365user", "demo2468", false);
        // ToastUtils shows its own view rather than a text toast
        assertEquals(login.getString(R.string.pls_first_read_privcy),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());

        logIn(login, "demo365user", "wrong99", true);
        TestSupport.idleUntil(() -> login.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        logIn(login, "demo365user", "demo2468", true);
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        TestSupport.next(BaseContentActivity.class);
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        HomeActivity home = TestSupport.next(HomeActivity.class);
        assertTrue(home.getCurFragment() instanceof TabLocateFragmentAmap);

        // the account logged in with is remembered with its password
        LoginActivity again = loginScreen();
        ((EditText) again.findViewById(R.id.user_name)).setText("demo365user");
        assertEquals("demo2468", ((EditText) again.findViewById(R.id.password)).getText().toString());

        home.findViewById(R.id.tab_chat).performClick();
        TestSupport.idleFor(100);
        assertEquals(1, home.getCurIndex());
        assertTrue(home.getCurFragment() instanceof TabChatFragment);
    }

    /** The first session after logging in has the watch's voice: the push service binds, and the token sent with its channel brings the voice models. */
    @Test
    public void firstSessionAfterLoginHasVoice() {
        // as a new install has it: no push channel, no voice models
        MelviDorApplication.channelId = null;
        MelviDorApplication.getSharedPreferenceUtil().remove(Config.ZX_VOICE);
        Config.VOICE = "";
        Config.tokentime = 0;
        logIn(loginScreen(), "demo365user", "demo2468", true);
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        TestSupport.next(BaseContentActivity.class);
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        HomeActivity home = TestSupport.next(HomeActivity.class);
        TestSupport.idleUntil(() -> Config.VOICE.contains("Y5W;"));

        home.findViewById(R.id.tab_chat).performClick();
        TestSupport.idleFor(100);
        android.view.View chat = home.getCurFragment().getView();
        assertEquals(android.view.View.VISIBLE, chat.findViewById(R.id.chat_audio).getVisibility());
        assertEquals(android.view.View.VISIBLE, chat.findViewById(R.id.chat_voice).getVisibility());
        assertEquals(android.view.View.VISIBLE, chat.findViewById(R.id.tvkey).getVisibility());
    }

    @Test
    public void agentAndDemoLoginsTakeTheirOwnWays() {
        LoginActivity login = loginScreen();
        logIn(login, "@demoagent", "agent2468", true);
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        TestSupport.next(AgentTreeActivity.class);

        LoginActivity again = loginScreen();
        Config.logTime = 0;
        again.findViewById(R.id.tbDemo).performClick();
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        TestSupport.next(BaseContentActivity.class);
        assertTrue(MelviDorApplication.demo);
    }

    @Test
    public void forgottenPasswordIsResetWithTheAccountsMailAndPhone() {
        loginScreen().findViewById(R.id.tbPW).performClick();
        ForgotActivity forgot = TestSupport.next(ForgotActivity.class);
        ((EditText) forgot.findViewById(R.id.etAc)).setText("demo365user");
        ((EditText) forgot.findViewById(R.id.etDevice)).setText("ab");
        ((EditText) forgot.findViewById(R.id.etMom)).setText("0911222333");
        forgot.findViewById(R.id.btnSave).performClick();
        assertEquals(forgot.getString(R.string.setting_failed), ShadowToast.getTextOfLatestToast());

        ((EditText) forgot.findViewById(R.id.etDevice)).setText("nobody@mail.example");
        forgot.findViewById(R.id.btnSave).performClick();
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(forgot.getString(R.string.setting_failed), ShadowToast.getTextOfLatestToast());

        ((EditText) forgot.findViewById(R.id.etDevice)).setText("parent@mail.example");
        forgot.findViewById(R.id.btnSave).performClick();
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(forgot.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginScreenRemembersShowsAndSwitches() {
        MelviDorApplication.getSharedPreferenceUtil().putString("userName", "demo365user");
        MelviDorApplication.getSharedPreferenceUtil().putString("passWord", "demo2468");
        LoginActivity login = loginScreen();
        EditText pw = login.findViewById(R.id.password);
        assertEquals("demo365user", ((EditText) login.findViewById(R.id.user_name)).getText().toString());
        assertEquals("", pw.getText().toString());

        login.findViewById(R.id.seepw).performClick();
        assertTrue(pw.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.seepw).performClick();
        assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);

        logIn(login, "ab", "demo2468", true);
        assertEquals(login.getString(R.string.add_name_error), ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.tbip).performClick();
        assertTrue(!TestSupport.SERVER.equals(Config.SERVER_URL));
        assertEquals(Config.SERVER_URL, MelviDorApplication.getSharedPreferenceUtil().getString(Config.ZX_SERVER_URL));
    }

    @Test
    public void defaultPasswordAsksForANewOne() {
        LoginActivity login = loginScreen();
        logIn(login, "358740050777777", "123456", true);
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        TestSupport.next(ChangePswActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrPictureFromTheAlbumLogsIn() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.cx_agree).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login.findViewById(R.id.qrCode).performClick();
        NBZxing1Activity scan = TestSupport.next(NBZxing1Activity.class);

        // a code holding IMEI + password, as the device's label has it
        BitMatrix m = new QRCodeWriter().encode("358740050123456260813", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File png = new File(scan.getCacheDir(), "label.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scan.findViewById(R.id.btnAlbum).performClick();
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals("358740050123456260813", LoginActivity.QR);
        // the scan starts the app again, which reaches the login screen with the code
        TestSupport.next(WelcomeActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        loginScreen();
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        TestSupport.next(BaseContentActivity.class);
        assertEquals("358740050123456", MelviDorApplication.getSharedPreferenceUtil().getString("userName"));
    }

    @Test
    public void backOnTheContentScreenAsksTwiceOrGoesToTheAgentList() {
        BaseContentActivity content = Robolectric.buildActivity(BaseContentActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        content.onBackPressed();
        assertEquals(content.getString(R.string.quit), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Config.agent = true;
        content.onBackPressed();
        assertEquals(DeviceListActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reLoginEventLogsOut() {
        MelviDorApplication.getSharedPreferenceUtil().putBoolean(Config.ISLOGIN, true);
        BaseContentActivity content = Robolectric.buildActivity(BaseContentActivity.class).setup().get();
        EventBus.getDefault().post(new NeedReLoginEvent());
        assertEquals(content.getString(R.string.need_re_login), ShadowToast.getTextOfLatestToast());
        assertTrue(!MelviDorApplication.getSharedPreferenceUtil().getBoolean(Config.ISLOGIN));
    }
}
