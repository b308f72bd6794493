/*
 * Collects a free-text feedback message and sends it to the server as a GET request. When
 * Config.VIP is "TEST", it instead posts a reply to a feedback entry parsed from Config.REPLY.
 * onCreate binds the input, shows keyword hints while the user types, and in TEST mode fills the
 * header view and the string fields from Config.REPLY. Tapping btnfb runs onClick, which checks
 * length, connectivity and forbidden patterns, then opens a confirmation dialog that leads to
 * send, reply, faq or manual. Both network paths log URL and response, treat only result "Y" as
 * success, then set or clear Config.REPLY and close, as back navigation does.
 */
package com.melvidor.gps365.menuact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.ActivityCollector;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.NetUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.vip.ReplyActivity;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from MelviDorApplication.currentDevice in onCreate; send reads its imei.
     */
    private DeviceInfo device;
    EditText etfb;
    TextView tveq;
    /**
     * These strings stay "" unless onCreate's TEST branch fills them from Config.REPLY; reply
     * sends imei, login, fbmsg and token.
     */
    String token = "";
    String imei = "";
    String login = "";
    String fbmsg = "";
    String sp = "";
    String app = "";
    String ver = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, since Android rejects them once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐去标题栏
        setContentView(R.layout.feedback);
        // Both initViews and initListener call findViewById, so they must run after setContentView
        // or the lookups find no views.
        initViews();
        initListener();
        mProgressDilog = new MProgressDilog(this);
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
            etfb = (EditText) findViewById(R.id.etfb);
        }
        // This local tveq shadows the field of the same name, and the TEST branch below writes to
        // this local view.
        TextView tveq = findViewById(R.id.tveq);
        TextView tVfaq = findViewById(R.id.tVfaq);
        // Each edit re-evaluates the whole text, so the hint always reflects the current message
        // rather than the last typed word.
        etfb.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any exception inside the watcher is swallowed, leaving the previous hint text in
                // place.
                try {
                    if (!Config.VIP.equals("TEST")) {
                        String mes = etfb.getText().toString();
                        // Topics are checked in order offline, recording, manual, and the first
                        // match wins: "manual offline" shows offline_hint. The text is upper-cased
                        // only for the English keywords, so "Offline" matches; the Chinese
                        // keywords are compared as typed.
                        if (mes.toUpperCase().indexOf("OFFLINE") >-1 || mes.indexOf("離線") >-1 || mes.indexOf("离线") >-1){
                            tVfaq.setText(UIUtils.getString(R.string.offline_hint));
                        } else if (mes.toUpperCase().indexOf("REC") >-1 || mes.indexOf("音") >-1 || mes.indexOf("音") >-1){
                            tVfaq.setText(UIUtils.getString(R.string.rec_hint));
                        } else if (mes.toUpperCase().indexOf("MANUAL") >-1 || mes.indexOf("使用手冊") >-1 || mes.indexOf("說明書") >-1
                                || mes.indexOf("使用手册") >-1 || mes.indexOf("说明书") >-1){
                            tVfaq.setText(UIUtils.getString(R.string.manu_hint));
                        } else {
                            // Clearing the hint when no keyword matches stops a stale hint from
                            // staying after the user deletes the keyword.
                            tVfaq.setText("");
                        }
                    }
                    if (etfb.length() < 20 || etfb.length() > 200) {
                        Config.VIP.equals("TEST");
                    }
                } catch (Exception e) {
                }
            }
        });
        TextView tvfaq = findViewById(R.id.tvfaq);
        device = MelviDorApplication.currentDevice;
        String username = preferenceUtil.getString("userName").toUpperCase(); // 獲取當前登陸的用戶名稱

        // In TEST mode Config.REPLY must split on "@@@" into at least nine fields, since indices 0
        // to 8 are read here: 0 heading, 1 imei, 2 login, 3 original message, 4 token, 5 to 7 sp,
        // app and ver, and 8 shown only on screen.
        if (!Config.REPLY.equals("")) {
            if (Config.VIP.equals("TEST")) {
                String[] s = Config.REPLY.split("@@@");
                tveq.setVisibility(View.VISIBLE);
                // The header reads, for example, "heading\nImei:123  Login:ABC\nsp app v1.0
                // x\nMsg:text", with the version prefixed by "v".
                tveq.setText(s[0] + "\n" + "Imei:" + s[1] + "  Login:" + s[2] + "\n"
                        + s[5] + " " + s[6] + " v" + s[7]+ " " + s[8]+ "\n"
                        + "Msg:" + s[3]);
                imei = s[1];
                login = s[2];
                fbmsg = s[3];
                token = s[4];
                sp = s[5];
                app = s[6];
                ver = s[7];
            }
        }
    }

    @Override
    protected void onBackCallback() {
        // TEST mode sets Config.REPLY to "FB" and returns to ReplyActivity. Other modes clear it
        // so onCreate's reply branch does not trigger on a later open. onBackPressed repeats this
        // logic, so the two must be changed together.
        if (Config.VIP.equals("TEST")) {
            Config.REPLY = "FB";
            startActivityWithAnim(new Intent(FeedBackActivity.this, ReplyActivity.class));
            finish();
        } else {
            Config.REPLY = "";
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (Config.VIP.equals("TEST")) {
            Config.REPLY = "FB";
            startActivityWithAnim(new Intent(FeedBackActivity.this, ReplyActivity.class));
            finish();
        } else {
            Config.REPLY = "";
            finish();
        }
    }

    /**
     * Config.LANG "chi" selects faq_chi and "chs" selects faq_chs; any other value, including
     * unknown ones, falls back to the English page. The page is passed to FaqActivity as the
     * "bannerurl" extra.
     */
    private void faq() {
        String url = "";
        if (Config.LANG.equals("chi"))
            url = getString(R.string.faq_chi);
        else if (Config.LANG.equals("chs"))
            url = getString(R.string.faq_chs);
        else
            url = getString(R.string.faq_en);

        Intent toPrivacy = new Intent(FeedBackActivity.this, FaqActivity.class);
        toPrivacy.putExtra("bannerurl", url);
        startActivityWithAnim(toPrivacy);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // btnfb is the only id handled, and initListener binds only that button.
        if (id == R.id.btnfb) {

            // Outside TEST mode the message must be 20 to 200 characters inclusive: 19 characters
            // shows feedback_hint and stops, while 20 goes on. TEST mode skips this bound.
            if ((etfb.length() < 20 || etfb.length() > 200) && !Config.VIP.equals("TEST")) {
                Toast.makeText(this, UIUtils.getString(R.string.feedback_hint), Toast.LENGTH_SHORT).show();
                return;
            }
            // Exceptions while checking the network or building the dialog are swallowed, so the
            // tap then has no visible effect.
            try {
                // Connectivity is checked once, before the dialog; nothing re-checks it when Send
                // is pressed.
                if (isNetworkConnected(this)) {
                    final String submitData = etfb.getText().toString();
                    // This check runs in every mode, TEST included. It rejects ";", "@", "111",
                    // "222", "000" and two consecutive spaces before any dialog appears.
                    if (submitData.indexOf(";") >-1 || submitData.indexOf("@")>-1 || submitData.indexOf("111")>-1 || submitData.indexOf("222")>-1|| submitData.indexOf("000")>-1|| submitData.indexOf("  ")>-1) {
                        Toast.makeText(this, UIUtils.getString(R.string.spec_error), Toast.LENGTH_SHORT).show();
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    } else {
                        // 提醒用户仔细确认
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(UIUtils.getString(R.string.feedback));
                        String message = submitData;
                        builder.setMessage(message);
                        builder.setPositiveButton(UIUtils.getString(R.string.send), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Tabs are rejected only here, at confirmation, and not by the
                                // earlier pattern check.
                                if (submitData.indexOf("  ") > -1 || submitData.indexOf("\t") > -1) {
                                    Toast.makeText(FeedBackActivity.this, UIUtils.getString(R.string.spec_error), Toast.LENGTH_SHORT).show();
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                } else {
                                    // Demo sessions never reach the network and get only the
                                    // demo_ns toast.
                                    if (!MelviDorApplication.demo) {
                                        if (Config.VIP.equals("TEST")) {
                                            // TEST replies skip the length and digit-run checks
                                            // below and go straight to reply.
                                            reply(submitData);
                                        } else if (submitData.length() < 20 || submitData.indexOf("111") >-1 || submitData.indexOf("222") >-1
                                                || submitData.indexOf("000") >-1 || submitData.indexOf("   ") >-1 || submitData.indexOf("，，") >-1) {
                                            Toast.makeText(FeedBackActivity.this, UIUtils.getString(R.string.feedback_hint), Toast.LENGTH_SHORT).show();
                                        } else {
                                            send(submitData);
                                        }
                                    } else {
                                        Toast.makeText(FeedBackActivity.this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                        });
                        // The FAQ and Manual buttons only open help and send nothing; the typed
                        // text stays in the field for a later attempt.
                        builder.setNegativeButton(UIUtils.getString(R.string.faq), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                faq();
                            }
                        });

                        builder.setNeutralButton(UIUtils.getString(R.string.Manual), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                manual();
                            }
                        });

                        AlertDialog builder1 = builder.create();
                        builder1.show();
                    }
                } else {
                    Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Both "chi" and "chs" map to the _manual_cn PDF, and every other language gets _manual_en.
     * For example, TOKENAPP "abc" gives SERVER_BANNER + "doc/abc_manual_en.pdf".
     */
    private void manual() {
        String url= "";
        if (Config.LANG.equals("chi") || Config.LANG.equals("chs"))
            url = Config.SERVER_BANNER + "doc/" + Config.TOKENAPP + "_manual_cn.pdf";
        else
            url = Config.SERVER_BANNER + "doc/" + Config.TOKENAPP + "_manual_en.pdf";
        FileUtils.openPDFInBrowser(this, url);

    }
    private void reply(String message) {
        String stringUrl = null;
        try {
            // login, token, message and fbmsg are URL-encoded. imei is inserted exactly as it was
            // split from Config.REPLY.
            stringUrl = Config.SERVER_URL + "api_pushfb.php?imei=" + imei + "&login=" + NetUtil.toURLEncoded(login) + "&msg=" + NetUtil.toURLEncoded(message)
                    + "&token=" + NetUtil.toURLEncoded(token) + "&fb=" + NetUtil.toURLEncoded(fbmsg) + "&tm=" + MapUtil.getzone(this);
        } catch (Exception e) {
        }

        // The full request URL, including the encoded message, is logged before sending.
        IOUtils.log(getApplicationContext(), stringUrl);
        OkHttpUtils
                .get()
                .url(stringUrl)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000)
                .readTimeOut(12000)
                .writeTimeOut(12000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure this calls IOUtils.ChangeIP, dismisses the progress dialog
                        // and shows net_error. The activity stays open, so the user can press Send
                        // again.
                        IOUtils.ChangeIP(22);
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        Toast.makeText(FeedBackActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(getApplicationContext(), response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String result = json.getString("result");
                            // Only a "result" of "Y" counts as success. A missing key or invalid
                            // JSON shows fail_submit.
                            if ("Y".equals(result)) {
                                Toast.makeText(FeedBackActivity.this, UIUtils.getString(R.string.success_submit), Toast.LENGTH_SHORT).show();
                                // After a successful TEST reply it returns to ReplyActivity with
                                // Config.REPLY "FB", the same as back navigation in TEST mode.
                                if (Config.VIP.equals("TEST")) {
                                    Config.REPLY = "FB";
                                    Intent intent_Main = new Intent(FeedBackActivity.this, ReplyActivity.class);
                                    startActivityWithAnim(intent_Main);
                                    finish();
                                } else {
                                    Config.REPLY = "";
                                    finish();
                                }
                            } else {
                                Toast.makeText(FeedBackActivity.this, UIUtils.getString(R.string.fail_submit), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(FeedBackActivity.this, UIUtils.getString(R.string.fail_submit), Toast.LENGTH_SHORT).show();
                        }
                        // The progress dialog is dismissed after both success and failure, so it
                        // never outlives a response.
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }
                });
    }

    private void initListener() {
        // The lambda forwards to onClick, keeping all button handling in one place.
        findViewById(R.id.btnfb).setOnClickListener(v -> FeedBackActivity.this.onClick(v));
    }

    /**
     * 发送 反馈 信息
     */
    private void send(final String returnInfo) {
        String channelId = MelviDorApplication.channelId;
        // SERVER_URL must end with a path separator, because "api_fb.php?" is appended to it
        // directly.
        StringBuilder sb = new StringBuilder(Config.SERVER_URL + "api_fb.php?");
        // The stored userName and msg are URL-encoded.
        sb.append("login=").append(NetUtil.toURLEncoded(preferenceUtil.getString("userName")));
        sb.append("&msg=").append(NetUtil.toURLEncoded(returnInfo));
        // MelviDorApplication.currentDevice must be set before the user confirms. This code runs
        // inside the dialog callback, outside onClick's try block, so a null device here is not
        // caught.
        sb.append("&imei=").append(device.imei);
        // tm carries MapUtil.getzone, the same value reply sends, so the server receives the
        // sender's zone with each message.
        sb.append("&tm=").append(MapUtil.getzone(this));
        String stringUrl = sb.toString();
        IOUtils.log(getApplicationContext(), stringUrl);
        OkHttpUtils
                .get()
                .url(stringUrl)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000)
                .readTimeOut(12000)
                .writeTimeOut(12000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e, int id) {
                        IOUtils.ChangeIP(22);
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        Toast.makeText(FeedBackActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(getApplicationContext(), response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String result = json.getString("result");
                            // Only a "result" of exactly "Y" counts as success. A missing key or
                            // unparsable body throws and is reported as fail_submit by the catch
                            // below.
                            if ("Y".equals(result)) {
                                Toast.makeText(FeedBackActivity.this, UIUtils.getString(R.string.success_submit), Toast.LENGTH_SHORT).show();
                                // Clearing Config.REPLY before finish stops onCreate from entering
                                // reply mode the next time this screen opens.
                                Config.REPLY = "";
                                finish();
                            } else {
                                Toast.makeText(FeedBackActivity.this, UIUtils.getString(R.string.fail_submit), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(FeedBackActivity.this, UIUtils.getString(R.string.fail_submit), Toast.LENGTH_SHORT).show();
                        }
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }
                });
    }

    /**
     * Returns true only when a context is given, an active network exists and it reports
     * isAvailable. A null context, no active network or any exception from the system service
     * gives false.
     */
    private boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isAvailable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from ActivityCollector before the framework teardown in
        // super.onDestroy.
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    protected void initViews()
    {
        // Assigns the feedback EditText that the watcher, onClick and the length checks all read.
        etfb = (EditText) findViewById(R.id.etfb);
    }

}
