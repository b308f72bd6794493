package com.melvidor.gps365.startact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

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
import com.melvidor.gps365.util.Config;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** From the launcher through consent and login to the home screen, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class StartFlowTest {
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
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

        home.findViewById(R.id.tab_chat).performClick();
        TestSupport.idleFor(100);
        assertEquals(1, home.getCurIndex());
        assertTrue(home.getCurFragment() instanceof TabChatFragment);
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
    public void forgottenPasswordScreenOpensFromTheLogin() {
        loginScreen().findViewById(R.id.tbPW).performClick();
        TestSupport.next(ForgotActivity.class);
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
