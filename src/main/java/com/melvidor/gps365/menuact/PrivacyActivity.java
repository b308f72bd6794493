/*
 * Shows a privacy page in a WebView and records the user's agreement before the app moves on.
 * onCreate sets up edge-to-edge spacing, wires the agree and decline buttons and a tap counter on
 * the page, then runs setMap and builds the page URL from Config.SERVER_BANNER plus a page name
 * chosen by Config.LANG. Agreeing stores the "isprivacy" flag and initialises the SDK. A
 * logged-in, non-demo user is then sent to the agent tree, the main content screen or login, and
 * other users go to login. Declining only shows a toast and leaves the page open.
 */
package com.melvidor.gps365.menuact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.baidu.android.pushservice.PushManager;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.base.BaseContentActivity;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.titleact.AgentTreeActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class PrivacyActivity extends BaseActivity {

    /**
     * Page view; initData configures and loads it, and the tap counter listens on it.
     */
    private WebView mWebView;
    private TextView tvTitle;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.privacy);
        tvTitle = (TextView)findViewById(R.id.tvvTitle);
        setupEdgeToEdgeInsets();
        Button btnAgreen = (Button) findViewById(R.id.btnAgreen);
        Button btnNotAgreen = (Button) findViewById(R.id.btnNotAgreen);
        // The stored user name, uppercased, is what the tap handler compares against "TEST" and
        // "JANE".
        String inputStr = preferenceUtil.getString("userName");
        inputStr = inputStr.toUpperCase();
        // One-element arrays let the anonymous click listener update the name and tap count, since
        // Java inner classes and lambdas can only capture effectively final locals.
        final String[] inputStrs = {inputStr};
        final int[] timess = {0};
        mWebView = (WebView) findViewById(R.id.mWebView);
        // Hidden test switch: repeated taps on the page rotate the server and toggle VIP mode
        mWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only for those two names, and each tap increments the count. Taps 3, 6, 9,
                // 12 and every third one after that switch the server through
                // IOUtils.changeServerManually. They also append the last two URL characters, with
                // "/" removed, to the title; a URL ending "s2/" gives a suffix of "2".
                if(inputStrs[0].toUpperCase().equals("TEST") || inputStrs[0].toUpperCase().equals("JANE")){
                    timess[0] = timess[0] + 1;
                    try{
                        if(timess[0] % 3 == 0){
                            IOUtils.changeServerManually();
                            tvTitle.setText(UIUtils.getString(R.string.privacy)+"-"+Config.SERVER_URL.substring(Config.SERVER_URL.length()-2).replace("/",""));
                        }
                        // The 12th tap rereads the name, flips Config.VIP between "TEST" and " "
                        // and stores it. Every other tap sets Config.VIP to " ", so "TEST" lasts
                        // only until the next tap. Errors in this block are swallowed.
                        if(timess[0] == 12) {
                            inputStrs[0] = preferenceUtil.getString("userName");
                            if (Config.VIP.equals("TEST"))
                                Config.VIP = " ";
                            else Config.VIP = "TEST";
                            preferenceUtil.putString(Config.VIP, Config.VIP);
                        }
                        else Config.VIP=" ";
                    } catch (Exception ex) {

                    }
            }
            }
        });
        btnAgreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The consent flag is saved before the SDK starts, so a failure later in this
                // handler still leaves consent recorded and falls through to the login route in
                // the catch.
                try{
                    preferenceUtil.putBoolean("isprivacy", true);
                    MelviDorApplication.getInstance().initSDK();
                    // Routing applies only when the stored login flag is true and the app is not
                    // in demo mode; otherwise push is stopped and login opens.
                    if (Boolean.valueOf(preferenceUtil.getBoolean(Config.ISLOGIN)) && !MelviDorApplication.demo) {
                        try {
                            // Device time is read as text with the date in its first ten
                            // characters: year at 0-4, month at 5-7, day at 8-10. Only the date
                            // fields of a current UTC calendar are replaced, so time of day
                            // cancels out. Example: a device date one day after today gives a diff
                            // of -86,400,000 ms and days of -1, which shows the clock error toast
                            // and finishes. Parse or null errors are ignored and routing
                            // continues.
                            String timestr = MelviDorApplication.currentDevice.time;
                            if(!timestr.equals("") && !timestr.equals("null") && !timestr.equals(null)){
                                Calendar curDate = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                Calendar devDate = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                int y = Integer.valueOf(timestr.substring(0,4));
                                int m = Integer.valueOf(timestr.substring(5,7));
                                int d = Integer.valueOf(timestr.substring(8,10));
                                devDate.set(Calendar.YEAR,y);
                                devDate.set(Calendar.MONTH,m-1);
                                devDate.set(Calendar.DATE,d);
                                long diff = curDate.getTimeInMillis()-devDate.getTimeInMillis();
                                long days = diff/1000/60/60/24;
                                if(days <0){
                                    Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.clock_err), Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        }catch (Exception ex){}
                        // A name starting with "@" marks an agent account and sets alert mode 2
                        // before the branch below.
                        String username = preferenceUtil.getString("userName");
                        if(username.startsWith("@")){
                            Config.agent = true;
                            preferenceUtil.putInt(Config.ZX_ALERT_MODE, 2);
                        }
                        // Agents open AgentTreeActivity. Other users open the main content screen
                        // when ZX_LOCSIZE is above zero; otherwise push is stopped and login opens
                        // with the user name passed along. In every case this activity finishes
                        // afterwards.
                        if(Config.agent) {
                            Intent intent = new Intent(PrivacyActivity.this, AgentTreeActivity.class);
                            startActivityWithAnim(intent);
                        }
                        else {
                            int locsize = preferenceUtil.getInt(Config.ZX_LOCSIZE);
                            if (locsize > 0) {
                                Intent intent = new Intent(PrivacyActivity.this, BaseContentActivity.class);
                                startActivityWithAnim(intent);
                            } else {
                                PushManager.stopWork(PrivacyActivity.this);
                                Boolean isSatarup = false;
                                Intent intent = new Intent(PrivacyActivity.this, LoginActivity.class);
                                intent.putExtra("userName", username);
                                startActivityWithAnim(intent);
                                finish();
                            }
                        }
                        finish();
                    } else {
                        // Not logged in, or in demo mode: the push service is stopped, login is
                        // opened and this screen is closed.
                        Boolean isSatarup = false;
                        PushManager.stopWork(PrivacyActivity.this);
                        Intent intent = new Intent(PrivacyActivity.this, LoginActivity.class);
                        startActivityWithAnim(intent);
                        finish();
                    }
                }catch (Exception ex){
                    // Any exception in the agree path falls back to the same login route.
                    PushManager.stopWork(PrivacyActivity.this);
                    Intent intent = new Intent(PrivacyActivity.this, LoginActivity.class);
                    startActivityWithAnim(intent);
                    finish();
                }
            }
        });
        // Declining neither closes the screen nor stores anything; the user stays here until they
        // agree or press back.
        btnNotAgreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.denied), Toast.LENGTH_SHORT).show();
            }
        });
        // setMap runs before the URL is chosen. The page name is the "chi" or "chs" resource for
        // those languages, or the English one for any other language.
        setMap();
        String url =Config.LANG.equals("chi")?Config.SERVER_BANNER + getString(R.string.privacy_chi_html):
                Config.LANG.equals("chs")?Config.SERVER_BANNER + getString(R.string.privacy_chs_html):Config.SERVER_BANNER + getString(R.string.privacy_en_html);
        initData(url);
    }

    /**
     * Enables JavaScript, DOM and database storage, a wide viewport, and zoom without on-screen
     * controls. LOAD_NO_CACHE makes each opening fetch the page from the network instead of the
     * cache.
     */
    private void initData(String url) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);

        mWebView.getSettings().setBuiltInZoomControls(false);


        mWebView.getSettings().setSupportMultipleWindows(false);


        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setNeedInitialFocus(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {

            // Returning true stops link taps from navigating this WebView, so it stays on the
            // privacy page. This callback and both below dismiss the inherited progress dialog
            // whenever it exists.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        mWebView.loadUrl(url);
    }

    /**
     * Back closes the screen without storing consent.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Loads the stored map type. When it is 0, a type is picked from zone, language and country
     * code and saved, so later runs skip this choice.
     */
    private void setMap() {
        MapUtil.getzone(PrivacyActivity.this);

        Config.mapType = preferenceUtil.getInt(Config.ZX_MAP_TYPE);

        IOUtils.log(getApplicationContext(), "privacy " + Config.mapType + " " + Config.ZONE + " " + Config.LANG);
        if (Config.mapType == 0) {

            // Type 4 is chosen when Config.ZONE is 8, the language is "chs" or "chi", or the
            // country code is "CN"; every other case gets type 2.
            if (Config.ZONE == 8 || (Config.LANG.equals("chs")) || (Config.LANG.equals("chi")) || Config.CountryZipCode.equals("CN")) {
                Config.mapType = 4;
            }else Config.mapType = 2;

            preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
        }

        IOUtils.log(getApplicationContext(), "privacy 88 " + Config.mapType);
    }

    /**
     * Pads the layout for the system bars using the insets delivered to the card view. The top
     * spacer takes the status-bar height. The bottom button bar gets 10dp of top padding and 12dp
     * plus the bottom inset below; a 48px inset at 3x density gives 36 + 48 = 84px.
     */
    private void setupEdgeToEdgeInsets() {
        View topSpace = findViewById(R.id.top_status_space);
        View bottomActions = findViewById(R.id.ll_bottom_actions);
        View card = findViewById(R.id.lin);
        if (card != null) {
            ViewCompat.setOnApplyWindowInsetsListener(card, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // The spacer is resized only when its height differs, so repeated inset passes
                // don't trigger needless layouts.
                if (topSpace != null && topSpace.getLayoutParams().height != systemBars.top) {
                    topSpace.getLayoutParams().height = systemBars.top;
                    topSpace.requestLayout();
                }
                if (bottomActions != null) {
                    int baseBottom = UIUtils.dip2px(12);
                    int newBottom = baseBottom + systemBars.bottom;
                    bottomActions.setPadding(
                            bottomActions.getPaddingLeft(),
                            UIUtils.dip2px(10),
                            bottomActions.getPaddingRight(),
                            newBottom
                    );
                }
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            });
        }
    }

    /**
     * Returns false to the base-class hook; the top spacing on this screen comes from
     * setupEdgeToEdgeInsets instead.
     */
    @Override
    protected boolean isApplyStatusBarInsets() {
        return false;
    }
}
