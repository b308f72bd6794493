package com.melvidor.gps365.menuact;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.adapter.ItemChatAdapter;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.ItemAlertInfo;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.UIUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import com.melvidor.gps365.util.ExpireRemindUtils;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.RegisterReceiverHelper;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import okhttp3.Call;
import org.json.JSONObject;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.FtpUtil;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.TimerTask;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import com.melvidor.gps365.bean.AlertInfo;
import com.melvidor.gps365.util.GpsFieldParser;
import com.melvidor.gps365.util.StringUtils;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import com.blankj.utilcode.util.GsonUtils;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.model.ChatInfoModel;
import java.util.Collections;
import java.util.Comparator;
import android.widget.SeekBar;
import com.melvidor.gps365.activity.ViewPagerActivity;
import java.io.FileInputStream;
import java.util.GregorianCalendar;
import android.view.WindowManager;
import com.baidu.push.example.BDPushReceiver;
import com.melvidor.gps365.util.BadgeUtil;
import com.melvidor.gps365.util.DeviceHelper;
import com.melvidor.gps365.util.DeviceStatusStringUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.blankj.utilcode.util.DeviceUtils;
import com.melvidor.gps365.startact.WelcomeActivity;
import java.util.Arrays;
import android.view.MotionEvent;
import com.melvidor.gps365.adapter.CommonAdapter;
import com.melvidor.gps365.adapter.ViewHolder;
import android.media.AudioManager;

public class ChatActivity extends BaseActivity implements View.OnClickListener, OnFtpAudioActivitiyListener, Serializable {
    int share_position=-1;
    public static String plist;
    int total_amr = 0;
    String nshare = "";
    File pfile;
    public static int pos = 0;
    long diffTimeInMillis = 0;
    private int refreshTime = 10;
    private Boolean play = false, dl = false;
    private String recpg = "";
    long waittime = 0;
    int sec = 0, req = 0;
    int rec_alert = 0;
    File sharefile;
    private int scrolledX = 0;
    private int scrolledY = 0;
    private int nscrolledX = 0;
    private int nscrolledY = 0;
    private int orectime = 0;
    private int rectime = 0;
    public static String PLAYING = "";
    public static String unread = "";
    public static boolean dl_fin;
    private RelativeLayout functionkey;
    private LinearLayout layoutContent;
    LinearLayout tvkey;
    private EditText eTextInput;
    private ListView listView;
    private Button tvAlert, tvTalk, chat_voice, chat_audio, btnMsg, btnaudio;
    // 播放服务
    private MediaPlayer mediaPlayer;
    private LinearLayout recordingContainer;
    private ImageView micImage;
    private Drawable[] micImages;
    private TextView recordingHint, tvrec, tvvTitle;
    private ImageView ivCal, ivDel;
    private ItemChatAdapter itemChatAdapter;
    private MsgAdapter itemAlertAdapter;
    private ArrayList<ItemChatInfo> itemChatInfoList = new ArrayList<>();
    public static boolean ftperr = false;
    private List<ItemAlertInfo> itemAlertInfoList = new ArrayList<>();
    private String sm = null;
    private DeviceInfo device;
    private String myIMEI = null, myName = null;
    private ItemChatInfo currItemChatInfo;
    private String today = "", lastchat = null;
    private int myType = -1;
    Timer timer;
    private File audiofile = null;
    private IntentFilter intentFilter = null;
    private NotificationManager notificationManager;
    private SwipeRefreshLayout mRefreshLayout;
    private ArrayList<String> imgLists;
    private SQLiteHandler sqLiteHandler;
    boolean isPauseScrollbar = false;
    boolean getupdate = false;
    private ScreenStatusReceiver receiver;
    private Timer timer1, timer2;
    static int currentPosition, duration;
    private MediaRecorder recorder = null;
    private long chkTime = 0;
    private int BASE = 600, SPACE = 200;
    private long chattime = 0;
    private boolean isSend = true;
    private boolean chating = false;
    private boolean isRecording = false;
    private String chat = "1";

    public class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a screen-off broadcast passes this test, so timer1 and timer2 are cancelled
            // when the screen turns off and screen-on does nothing. Nulling them lets later code
            // tell whether a timer is running.
            if (!Intent.ACTION_SCREEN_ON.equals(action) && Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (timer1 != null) {
                    timer1.cancel();
                    timer1 = null;
                }
                if (timer2 != null) {
                    timer2.cancel();
                    timer2 = null;
                }
            }
        }
    }

    Boolean AUTOPLAY = true;
    Boolean AUTODL = true;
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int index = msg.what;
            // Levels above 13 are clamped so the index stays inside micImages, which must hold at
            // least 14 drawables. Negative values are not clamped.
            if (index > 13) {
                index = 13;
            }
            micImage.setImageDrawable(micImages[index]);
        }
    };

    private Handler rechandler = new Handler();
    String md5 = "";
    private Handler handler = new Handler();

    private Runnable VTimer = new Runnable() {
        @Override
        public void run() {

            // Removing its own callback first makes this a one-shot run, even if it was posted
            // more than once.
            handler.removeCallbacks(VTimer);
            IOUtils.log(tag, getApplicationContext(), " VTimer 11");
            // sharefile must already be set. Sharing is skipped when the file is not on disk.
            if (sharefile.exists()) {
                shareaudio(sharefile, 11);
            }

        }
    };
    String APLIST = "";
    ArrayList<Integer> amrplaylist = null;
    private Runnable playTimer = new Runnable() {
        @Override
        public void run() {
            // An active FTP transfer takes precedence, so "downloading" is shown whatever the play
            // and dl flags say.
            if (Config.FTP) {
                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
            } else {
                if (dl) {
                    if (play) {
                        Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.playing), Toast.LENGTH_SHORT).show();
                    }
                    if (!play) {
                        Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.finish), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                }
            }
            handler.removeCallbacks(playTimer);
        }
    };

    private Runnable fileTimer = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(fileTimer);
            // The scroll offset is stored in the static pos before the error toast.
            pos = getScrollY();
            listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            if (v != null) {
                v.getTop();
            }
            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.error), Toast.LENGTH_SHORT).show();
            // Clearing ftperr lets the next transfer report its own error.
            ftperr = false;
        }
    };

    private Runnable netTimer = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(netTimer);
            ftperr = false;

        }
    };

    // Switches the list between the chat view and the alert view
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();

            chat = preferenceUtil.getString("chat");
            // Seconds since the last request. A chat refresh needs at least 5 seconds to have
            // passed and the "chat" preference to be "1".
            long time = (System.currentTimeMillis() - chkTime) / 1000;
            if (time >= 5 && "1".equals(chat)) {

                if ("1".equals(chat)) {
                    Date date = new Date();
                    new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
                    functionkey.setVisibility(View.VISIBLE);
                    listView.setAdapter(itemChatAdapter);

                    if (isNetworkConnected(ChatActivity.this) && !(MelviDorApplication.demo)) {
                        getupdate = true;
                        chkTime = System.currentTimeMillis();
                        try {
                            // Failures are only logged. The list keeps its current contents.
                            SubmitGetChat("", 3);
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e133");
                        }
                    }
                }

            } else if (time >= 5) {
                tvAlert.setTextColor(Color.WHITE);
                tvTalk.setTextColor(Color.BLUE);
                tvAlert.setBackgroundResource(R.drawable.btn_pressed);
                tvTalk.setBackground(null);
                functionkey.setVisibility(View.GONE);
                listView.setAdapter(null);
                String imei = refreshAlertView(3);
                if (isNetworkConnected(ChatActivity.this) && !(MelviDorApplication.demo)) {
                    chkTime = System.currentTimeMillis();
                    getupdate = true;
                    // Any open progress dialog is dismissed before the alert request starts.
                    if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
                    try {
                        SubmitGetAlert(imei);
                    } catch (Exception e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e134");
                    }
                }

            }

        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    };

    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    // Animates the recording hint and periodically sends the recording until the time limit
    private Runnable recTimer = new Runnable() {
        @Override
        public void run() {
            sec++;
            // The next tick is queued before any work, so the timer keeps running every second
            // until the limit branch removes it.
            rechandler.postDelayed(recTimer, 1000);
            if (recpg.length() > 1) {
                // Dots cycle with period 5: remainders 0 to 3 show one to four dots, and remainder
                // 4 shows the bare text.
                if (sec % 5 == 0) {
                    tvrec.setText(recpg + " .");
                } else if (sec % 5 == 1) {
                    tvrec.setText(recpg + " . .");
                } else if (sec % 5 == 2) {
                    tvrec.setText(recpg + " . . .");
                } else if (sec % 5 == 3) {
                    tvrec.setText(recpg + " . . . .");
                } else if (sec % 5 == 4) {
                    tvrec.setText("" + recpg);
                }
            }
            // Recording limit in seconds: 60 for req 31 or 3, 120 for req 33, 90 otherwise.
            int limit;
            if (req == 31 || req == 3) {
                limit = 60;
            } else if (req == 33) {
                limit = 120;
            } else {
                limit = 90;
            }
            // Audio is sent every 2 seconds for req 31 and every 4 seconds otherwise.
            int interval = req == 31 ? 2 : 4;
            if (sec % interval == 0) {
                if (isNetworkConnected(ChatActivity.this)) {
                    sendVoice();
                }
                // 20 is a multiple of both intervals, so a chat poll with code 33 runs every 20
                // seconds while recording.
                if (sec % 20 == 0 && isNetworkConnected(ChatActivity.this)) {
                    if (isNetworkConnected(ChatActivity.this)) {
                        getupdate = true;
                        chkTime = System.currentTimeMillis();
                        try {
                            SubmitGetChat("", 33);
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e39");
                        }
                    }
                }
            } else if (sec > limit) {
                rechandler.removeCallbacks(recTimer);
                if (chating) {
                    chat_voice.setVisibility(View.VISIBLE);
                } else {
                    chat_voice.setVisibility(View.GONE);
                }
                tvrec.setText("");
                sec = 0;
                recpg = "";
                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.voice_err), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private Runnable ftpcompTimer = new Runnable() {
        @Override
        public void run() {
            // While Config.FTP stays true, this re-checks every second. The dialog is dismissed on
            // every tick.
            if (!Config.FTP) {
                handler.removeCallbacks(ftpcompTimer);
                if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
            } else {
                handler.postDelayed(ftpcompTimer, 1000);
                if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
            }
        }
    };

    private Runnable amrTimer = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(amrTimer);
            scrolledX -= 300;
            saveXY();
            getXY(12);
            // scrolledX is passed as the list position and scrolledY as the pixel offset from the
            // top.
            listView.setSelectionFromTop(scrolledX, scrolledY);
        }
    };

    int times = 0;
    private Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            // times is never reset here, so polling runs at most 5 times, 6 seconds apart, about
            // 30 seconds in total.
            times++;
            if (times > 5) {
                handler.removeCallbacks(updateTimer);
                return;
            }
            handler.postDelayed(updateTimer, 6000);
            SubmitGetChat("", 89);
            // A push consumes Config.PUSH and stops polling early. The request from this tick has
            // already been sent.
            if (Config.PUSH) {
                Config.PUSH = false;
                handler.removeCallbacks(updateTimer);
            }
        }
    };

    int ferr = 0;
    int ftpsec = 0;
    // Waits up to 10 seconds for the transfer; repeated timeouts restart the app
    private Runnable ftpupdateTimer = new Runnable() {
        @Override
        public void run() {
            ftpsec++;
            // Polling continues each second until 10 ticks pass, ftperr is set, or
            // diffTimeInMillis exceeds Config.amrdate.
            if (ftpsec < 10 && !ftperr && diffTimeInMillis <= Config.amrdate) {
                handler.postDelayed(ftpupdateTimer, 1000);
                return;
            }
            boolean timedOut = ftpsec >= 10;
            ftpsec = 0;
            // Every exit clears the error and the play and download flags, so a new transfer
            // starts from a clean state.
            ftperr = false;
            play = false;
            dl = false;
            handler.removeCallbacks(ftpupdateTimer);
            if (timedOut) {
                // Only a timeout counts toward ferr. ferr is not reset on success, so the second
                // timeout and any later one restart the app.
                ferr++;
                if (ferr > 1) {
                    resetapp();
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView; calling it
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.chat);

        tvvTitle = (TextView) findViewById(R.id.tvvTitle);

        ivDel = (ImageView) findViewById(R.id.ivDel);
        ivCal = (ImageView) findViewById(R.id.ivCal);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mRefreshLayout);

        // These route fields live in static Config, so they are cleared on entry to stop values
        // from an earlier screen carrying over here.
        Config.ROUTERDATE = "";
        Config.ALLROUTER = "";

        tvkey = (LinearLayout) findViewById(R.id.tvkey);

        try {
            device = MelviDorApplication.currentDevice;

            // When no device is current, the device is reloaded from the "notimei" preference and
            // then read again.
            if (device == null) {
                MelviDorApplication.initData(preferenceUtil.getString("notimei"));
                device = MelviDorApplication.currentDevice;
            }
            try {
                // If encoding the IMEI fails, the error is only logged and md5 stays null.
                md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei));

            } catch (UnsupportedEncodingException e1) {
                IOUtils.log(tag, getApplicationContext(), "onCreate UnsupportedEncodingException e " + md5);
            }
        } catch (Exception e) {
        }
        Config.NAME = device.name;

        try {
            // An expired device hands off to the base content screen and returns before any view
            // here is wired. An exception in the check is only logged, so the chat still opens.
            if (ExpireRemindUtils.checkAndRemindExpire(getApplicationContext(), device)) {
                startBaseContentActivity();
                return;
            }
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e46");
        }

        // The new dialog is dismissed at once so the screen starts with no progress indicator
        // showing.
        mProgressDilog = new MProgressDilog(this);
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }

        tvrec = (TextView) findViewById(R.id.tvrec);
        tvrec.setText("");
        Date date = new Date();
        // Locale.ENGLISH keeps the yyyy-MM-dd text in ASCII digits whatever the device language
        // is, e.g. a four-digit year, then a two-digit month and a two-digit day.
        today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
        Config.SELDATE = today;
        try {
            lastchat = preferenceUtil.getString("lastchat");
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e47");
        }

        chat_audio = (Button) findViewById(R.id.chat_audio);
        chat_audio.setOnClickListener(this);

        sqLiteHandler = new SQLiteHandler();
        sqLiteHandler.setSqLite(tag, this);

        try {
            init();
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e48");
        }

        layoutContent = (LinearLayout) findViewById(R.id.layoutContent);
        functionkey = (RelativeLayout) findViewById(R.id.functionkey);

        listView = (ListView) findViewById(R.id.listView);

        eTextInput = (EditText) findViewById(R.id.eTextInput);
        eTextInput.addTextChangedListener(textWatcher);
        eTextInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN sends, because one Enter press also delivers ACTION_UP.
                // Returning true consumes the key so no newline is typed into the box.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // H models with sec above 7200 may not send. The same check guards the voice
                    // button and the start-up voice setup, so keep all three in step.
                    if (device.sec > 7200 && device.device.contains("H")) {
                        Toast.makeText(ChatActivity.this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        sendMessage();
                    }
                    return true;
                }
                return false;
            }
        });

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // setRefreshing(false) is posted to run after the gesture's own handling.
                // getupdate is cleared before updateData(3) runs.
                mRefreshLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(false);
                        getupdate = false;
                        updateData(3);
                    }
                });
            }
        });

        btnMsg = (Button) findViewById(R.id.btnMsg);
        btnMsg.setOnClickListener(this);

        chat_voice = (Button) findViewById(R.id.chat_voice);
        // VOICE holds ';'-terminated uppercase model names. Appending ';' stops model "X1" from
        // matching an entry "X10;".
        if (Config.VOICE.indexOf(device.device.toUpperCase() + ";") > -1)
            chating = true;
        else
            chating = false;

        if (chating) {
            chat_voice.setVisibility(View.VISIBLE);
        } else {
            chat_voice.setVisibility(View.GONE);
        }

        chat_voice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (device.sec > 7200 && device.device.contains("H")) {
                    Toast.makeText(ChatActivity.this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                int REQ_CODE_PERMISSION = 1;
                // Press-to-speak is attached only after the permission check passes. If it fails,
                // the button has to be tapped again once access is granted. Request code 1 is not
                // handled below and goes to super.
                if (isRecordAudioPermissionGranted(REQ_CODE_PERMISSION)) {
                    chat_voice.setOnTouchListener(new PressToSpeakListen());
                }
            }
        });

        btnaudio = (Button) findViewById(R.id.chat_audio);
        btnaudio.setOnClickListener(this);
        tvTalk = (Button) findViewById(R.id.tvTalk);
        tvTalk.setOnClickListener(this);
        tvAlert = (Button) findViewById(R.id.tvAlert);
        tvAlert.setOnClickListener(this);

        chat = preferenceUtil.getString("chat");
        // Empty or "1" selects the talk tab, with function keys and the chat adapter. Any other
        // value is forced to "2", the alert tab. The preference is rewritten, so afterwards it
        // only ever holds "1" or "2".
        if (chat.equals("") || chat.equals(null) || chat.equals("1")) {
            chat = "1";
            preferenceUtil.putString("chat", "1");
            tvTalk.setTextColor(Color.WHITE);
            tvAlert.setTextColor(Color.BLUE);
            ivCal.setVisibility(View.VISIBLE);
            tvTalk.setBackgroundResource(R.drawable.btn_pressed);
            tvAlert.setBackground(null);
            functionkey.setVisibility(View.VISIBLE);

            // The adapter is set only in talk mode.
            itemChatAdapter = new ItemChatAdapter(this, itemChatInfoList, this);
            listView.setAdapter(itemChatAdapter);

        } else {
            chat = "2";
            ivCal.setVisibility(View.INVISIBLE);
            preferenceUtil.putString("chat", "2");
            tvAlert.setTextColor(Color.WHITE);
            tvTalk.setTextColor(Color.BLUE);
            tvAlert.setBackgroundResource(R.drawable.btn_pressed);
            tvTalk.setBackground(null);
            functionkey.setVisibility(View.GONE);
        }

        // The demo IMEI turns on the static demo flag and hides the audio button. Every other
        // device clears the flag, so it never outlives a switch of device.
        if (device.imei == "200000000000001" || device.imei.equals("200000000000001")) {
            MelviDorApplication.demo = true;
            btnaudio.setVisibility(View.INVISIBLE);
        } else
            MelviDorApplication.demo = false;

        try {
            String welcomeName = preferenceUtil.getString(Config.ZX_REGU_NAME);
            int welcomeType = preferenceUtil.getInt(Config.ZX_REGU_TYPE);
            myName = welcomeName;
            myType = welcomeType;
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e49");
        }

        try {
            myIMEI = MelviDorApplication.currentImei;

            // Only SCREEN_OFF is in the filter, so the receiver never sees SCREEN_ON. An exception
            // anywhere in this block skips initEvent and is only logged.
            receiver = new ScreenStatusReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_OFF");
            RegisterReceiverHelper.registerReceiver(mContext, receiver, filter);
            MelviDorApplication.mInstance.actionId = 0;
            initEvent();

        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e50");
        }

        // refreshTime is fixed at 60. Separately, a stored refresh_time of 0, meaning unset, is
        // replaced by 180.
        refreshTime = 60;
        int refresh_time = preferenceUtil.getInt("refresh_time");
        if (refresh_time == 0)
            preferenceUtil.putInt("refresh_time", 180);

        // Voice-capable devices get press-to-speak at start-up if the audio permission is already
        // granted, using request code 0.
        if (chating) {
            if (device.sec > 7200 && device.device.contains("H")) {
                Toast.makeText(this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
            } else {
                int REQ_CODE_PERMISSION = 0;
                if (isRecordAudioPermissionGranted(REQ_CODE_PERMISSION)) {
                    chat_voice.setOnTouchListener(new PressToSpeakListen());
                }
            }
        }

        // setOnClickListener keeps only one listener, so these lambdas replace the ones set above.
        // Every click still ends in onClick.
        ivDel.setOnClickListener(v -> onClick(v));
        ivCal.setOnClickListener(v -> onClick(v));
        tvTalk.setOnClickListener(v -> onClick(v));
        tvAlert.setOnClickListener(v -> onClick(v));
        chat_audio.setOnClickListener(v -> onClick(v));
        btnMsg.setOnClickListener(v -> onClick(v));
    }

    @Override
    protected void onBackCallback() {
        startBaseContentActivity();
    }

    /**
     * Shows the chat menu. Item clicks are not consumed, because the handler returns false.
     */
    private void showPopupMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.inflate(R.menu.chatmenu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                item.getItemId();
                return false;
            }

        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {

            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });

        // mPopup is reached through reflection to call setForceShowIcon(true) so item icons
        // appear. Any failure is swallowed and the menu still shows, just without icons.
        try {
            Field field = popupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            Object mHelper = field.get(popupMenu);
            Class<?> cls = Class.forName(mHelper.getClass().getName());
            Method ms = cls.getMethod("setForceShowIcon", new Class[] { boolean.class });
            ms.invoke(mHelper, true);
        } catch (Throwable e) {
        }

        popupMenu.show();
    }

    /**
     * Asks the server to delete one message. It runs only when the network is up and the current
     * IMEI has exactly 15 characters. wtime and mtime are URL-encoded because they are free text.
     */
    private void Appdelmsg(String wtime, String mtime, String direction) {
        if (isNetworkConnected(this)) {
            mProgressDilog.showProgressDilog(null);
            String remoteUrl = null;
            String imei = MelviDorApplication.currentImei;
            if (imei.length() == 15) {
                try {
                    remoteUrl = Config.SERVER_URL + "api_delmsg.php?imei=" + myIMEI + "&t="
                            + URLEncoder.encode(wtime, "UTF-8") + "&m=" + URLEncoder.encode(mtime, "UTF-8")
                            + "&typ=" + direction
                            + "&tm=" + MapUtil.getzone(this);
                } catch (UnsupportedEncodingException e2) {
                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e52");
                }
                // Stamped before the request so onResponse can time the round trip.
                Config.logTime = System.currentTimeMillis();
                if (!remoteUrl.equals("")) {
                    IOUtils.log(tag, getApplicationContext(), remoteUrl);
                    // Connect, read and write are each capped at 8000 ms. A failure calls
                    // ChangeIP(10).
                    OkHttpUtils.get().url(remoteUrl).addHeader("User-Agent", Config.AGENT).build()
                            .connTimeOut(8000L).readTimeOut(8000L).writeTimeOut(8000L).execute(new StringCallback() {

                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            IOUtils.ChangeIP(10);
                                            if (mProgressDilog != null) {
                                                mProgressDilog.dissmissProgressDilog();
                                            }
                                            IOUtils.log(tag, getApplicationContext(), "OnError");
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            IOUtils.log(tag, getApplicationContext(), response);
                                            // This is whole seconds, e.g. 3500 ms becomes 3, which
                                            // is enough to call ChangeIP(22).
                                            long conduring = (System.currentTimeMillis() - Config.logTime) / 1000;
                                            if (conduring >= 3)
                                                IOUtils.ChangeIP(22);
                                            // A reply of exactly 18 characters, or one containing
                                            // "Err", counts as failure. The progress dialog is
                                            // dismissed on every path, including a JSON parse
                                            // failure.
                                            if (response.length() == 18 || response.contains("Err")) {
                                                if (mProgressDilog != null) {
                                                    mProgressDilog.dissmissProgressDilog();
                                                }
                                            } else {
                                                JSONObject jsonObject = null;
                                                try {
                                                    jsonObject = new JSONObject(response);

                                                    boolean success = "Y".equals(jsonObject.getString("result"));
                                                } catch (Exception e) {
                                                    IOUtils.log(tag, getApplicationContext(),
                                                            "Chat Exception e53");
                                                }
                                                if (mProgressDilog != null) {
                                                    mProgressDilog.dissmissProgressDilog();
                                                }
                                            }
                                        }
                                    });
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void shareaudio(File file, int direct) {
        IOUtils.log(tag, getApplicationContext(), " shareaudio no:" + direct);
        try {
            IOUtils.log(tag, getApplicationContext(), " shareaudio 1 " + file.toString() + " " + file.length());
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            IOUtils.log(tag, getApplicationContext(), " shareaudio 2 " + file);

            Uri contentUri = NgetAudioContentUri(this, file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            IOUtils.log(tag, getApplicationContext(), " shareaudio 3 " + file);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // Read access is granted to every package that can take the intent, so whichever app
            // the user picks can open the Uri.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(Intent.createChooser(shareIntent, UIUtils.getString(R.string.voice_share)));
            IOUtils.log(tag, getApplicationContext(), " shareaudio 4 " + file);
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), " shareaudio Exception e ");
        }
        IOUtils.log(tag, getApplicationContext(), " shareaudio 88 " + file.toString() + " " + file.length());
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }
    }

    private Uri getAudioContentUri(Context context, File file) {
        IOUtils.log(tag, getApplicationContext(), " getAudioContentUri " + file.toString() + " " + file.length());
        Uri baseUri = null;
        try {
            String filePath = file.getAbsolutePath();

            context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Audio.Media._ID },
                    MediaStore.Audio.Media.DATA + "=? ",
                    new String[] { filePath }, null);

            IOUtils.log(tag, getApplicationContext(), " getAudioContentUri 0 " + file.toString() + " " + file.length()
                    + " " + baseUri.toString());
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), " getAudioContentUri Exception e ");
        }
        IOUtils.log(tag, getApplicationContext(),
                " getAudioContentUri 88 " + file.toString() + " " + file.length() + " " + baseUri.toString());

        getFileNameFromCursor(baseUri);
        return baseUri;
    }

    /**
     * Returns the DISPLAY_NAME of the first row. It returns null when there is no cursor, no rows,
     * or no such column.
     */
    private String getFileNameFromCursor(Uri fileUri) {
        Cursor fileCursor = getApplicationContext().getContentResolver().query(fileUri,
                new String[] { OpenableColumns.DISPLAY_NAME }, null, null,
                null);
        String cursorFileName = null;
        if (fileCursor != null && fileCursor.moveToFirst()) {
            int cindex = fileCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (cindex != -1) {
                cursorFileName = fileCursor.getString(cindex);
            }
        }
        IOUtils.log(tag, getApplicationContext(), " getFileNameFromCursor " + cursorFileName);

        return cursorFileName;
    }

    /**
     * Long-press actions for one list item. Nothing happens while offline. In talk mode only .jpg
     * and .amr messages get a menu. Alert mode deletes the alert directly.
     */
    private void menu(int position) {
        IOUtils.log(tag, getApplicationContext(), Build.HARDWARE + " @ " + Build.MANUFACTURER + " @ " + Build.PRODUCT);
        if (isNetworkConnected(this)) {
            if (chat.equals("") || chat.equals(null) || chat.equals("1")) {
                try {
                    final ItemChatInfo thisCurInfo = itemChatInfoList.get(position);
                    final String msg = thisCurInfo.content;

                    final String sender = thisCurInfo.senderName;
                    // Example: sender "a@b_c" gives no = "b_c" and reci = "c". With no '@',
                    // indexOf returns -1, so +1 keeps the whole string.
                    String no = sender.substring(sender.indexOf("@") + 1);
                    String reci = no.substring(no.indexOf("_") + 1);
                    // Messages containing ':' or starting with "202" are skipped and get no menu.
                    if (msg.indexOf(":") >= 0 || msg.startsWith("202")) { // operate;
                        return;
                    }
                    if (msg.indexOf(".jpg") > -1 || msg.indexOf(".amr") > -1) {
                        new AlertDialog.Builder(this)
                                .setSingleChoiceItems(
                                        new String[] { UIUtils.getString(R.string.delmsg), UIUtils.getString(R.string.voice_share) }, -1,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Any choice moves share_position off -1. A later
                                                // grant for code 12 then shares by position rather
                                                // than by nshare.
                                                share_position = 0;
                                                IOUtils.log(tag, getApplicationContext(), "onClick");
                                                if (which == 0) {
                                                    del_voice(position);
                                                } else if (which == 1) {
                                                    if (ActivityCompat.checkSelfPermission(ChatActivity.this,
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                                        share_voice(position);
                                                    } else {
                                                        // The position is kept so the share can resume in
                                                        // onRequestPermissionsResult once code 12 is
                                                        // granted.
                                                        share_position = position;
                                                        ActivityCompat.requestPermissions(ChatActivity.this,
                                                                new String[] {
                                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                                12);
                                                    }
                                                }
                                                dialog.cancel();
                                            }
                                        })
                                .show();
                        return;
                    } else {
                        isNetworkConnected(this);
                    }
                } catch (Exception e) {
                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e54");
                }
            } else {
                del_alert(position);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 12 resumes the pending share: by list position when one is set, otherwise the
        // nshare file with 21. Codes 13 and 18 only report a denial. Every other code goes to
        // super.
        if (requestCode == 12) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (share_position > -1) {
                    share_voice(share_position);
                } else {
                    share_voice(nshare, 21);
                }
            } else {
                Toast.makeText(getApplicationContext(),
                        UIUtils.getString(R.string.denied),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 13 || requestCode == 18) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(getApplicationContext(),
                        UIUtils.getString(R.string.denied),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens this app's system settings page, where the user can grant a permission that was
     * refused. NEW_TASK is set so the intent can also start from a non-activity context.
     */
    private Intent getAppDetailSettingIntent() {
        Intent appDetailIntent = new Intent();
        appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appDetailIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        appDetailIntent.setData(uri);
        return appDetailIntent;
    }

    /**
     * Stops and releases the player, then nulls it so a second call does nothing to it. The
     * playback flags and the static PLAYING and plist are reset even if stopping throws.
     */
    private void amr_stop(int position) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(false);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e55");
        }

        PLAYING = "";
        play = false;
        ftpsec = 0;
        dl = false;
        ftperr = false;
        plist = null;

    }

    private void share_voice(ItemChatInfo itim,int no) {
        IOUtils.log(tag, getApplicationContext(), " share_voice no:"+no);
        mProgressDilog.showProgressDilog(null);
        try {
            String[] spstr = itim.content.split("#");
            sharefile = chatFile(itim.content);
            if (!sharefile.exists()) {
                try {
                    String[] daystr = itim.content.split("#");
                    if (daystr.length > 0) {
                        // Field 2 must be yyyyMMdd. Content with fewer than four '#' fields is
                        // caught here or by the outer catch. A failed parse leaves
                        // diffTimeInMillis at whatever an earlier call stored, and that stale
                        // value goes to getFile.
                        if (!(daystr[2].equals("") || daystr[2].equals("null") || daystr[2].equals(null))) {
                            Calendar calendar0 = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                            Calendar calendar1 = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                            try {
                                int year1 = Integer.valueOf(daystr[2].substring(0,4));
                                int Month1 = Integer.valueOf(daystr[2].substring(4,6));
                                int Day1 = Integer.valueOf(daystr[2].substring(6,8));
                                long diff=0L;
                                calendar1.set(Calendar.YEAR,year1);
                                // Calendar months are zero-based, so "01" becomes 0.
                                calendar1.set(Calendar.MONTH,Month1-1);
                                calendar1.set(Calendar.DATE,Day1);
                                // Both calendars are built in GMT a moment apart and keep the
                                // current time of day, so the difference is close to whole days.
                                // Integer division truncates, e.g. 172,800,000 ms gives 2.
                                diff = calendar0.getTimeInMillis()-calendar1.getTimeInMillis();
                                diffTimeInMillis = diff /1000 /60 /60 / 24;
                            }catch (Exception e5){
                                IOUtils.log(tag, getApplicationContext(), "Chat Exception e60");
                            }
                        }
                    }
                }catch (Exception e){
                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e61");
                }
                dl_fin = false;
                String vs = itim.senderName.substring(itim.senderName.indexOf("@")+1);
                // Field 3 without ".amr" must be an integer. Anything else throws, skips the
                // download and only dismisses the progress dialog.
                int chk_voice = Integer.valueOf(spstr[3].replace(".amr",""));
                vs =  vs.substring(vs.indexOf("_")+1);
                // only compared on HUAWEI devices
                int ffo = Build.MANUFACTURER.equals("HUAWEI") ? Integer.valueOf(vs) : 0;

                if(!Build.MANUFACTURER.equals("HUAWEI")){
                    FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                }else if((ffo == 43) && (chk_voice == 30596)) {
                    FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                }else if((ffo == 30) && (chk_voice == 21258)) {
                    FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                }else if((ffo == 14) && (chk_voice == 10156)) {
                    FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                }else if((ffo == 10) && (chk_voice == 7384)) {
                    FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                }else {
                    if (Build.VERSION.SDK_INT >= 29) {
                        if((ffo != 14) && (chk_voice == 10156)){
                            FtpUtil.getFile(spstr[1], itim.content, itim.senderName, diffTimeInMillis, 2);
                        } else if((ffo != 43) && (chk_voice == 30596)){
                            FtpUtil.getFile(spstr[1], itim.content, itim.senderName, diffTimeInMillis, 2);
                        } else if((ffo == 43) && (chk_voice != 30596)){
                            FtpUtil.getFile(spstr[1], itim.content, itim.senderName, diffTimeInMillis, 2);
                        } else if((ffo != 10) && (chk_voice == 7384)){
                            FtpUtil.getFile(spstr[1], itim.content, itim.senderName, diffTimeInMillis, 2);
                        } else {
                            FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                        }
                    } else {
                        FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                    }
                }
                // The file is checked a fixed 3 seconds after getFile returns. A slower download
                // shows "File not found". This runs on the Timer thread, so the toast is posted to
                // the UI thread. sharefile is read when the timer fires, so a share started
                // meanwhile replaces it.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        if(sharefile.exists()) {
                            IOUtils.log(tag, getApplicationContext(), " Timer 12");
                            shareaudio(sharefile,12);
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),"File not found "+sharefile.getAbsolutePath(),Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }, 3000);
            } else {
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                IOUtils.log(tag, getApplicationContext(), " Timer 13");
                shareaudio(sharefile,13);
            }
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), " Timer 13 Exception e");
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
        }
    }
    private void share_voice(String fm,int ck) {
        IOUtils.log(tag, getApplicationContext(), " share_voice no:"+ck);
        mProgressDilog.showProgressDilog(null);
        try {
            // nshare is expected as "content@@@sender". It is cleared after the attempt whether it
            // succeeded or threw.
            String[] ne = nshare.split("@@@");
            String[] spstr = ne[0].split("#");
            sharefile = chatFile(ne[0]);
            IOUtils.log(tag, getApplicationContext(), " share_voice no:"+ck+" "+sharefile.toString());
            if (!sharefile.exists()) {
                IOUtils.log(tag, getApplicationContext(), " share_voice 1 "+sharefile.toString());
                try {
                    spstr = ne[0].split("#");
                    if (spstr.length > 0) {
                        if (!(spstr[2].equals("") || spstr[2].equals("null") || spstr[2].equals(null))) {
                            Calendar calendar0 = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                            Calendar calendar1 = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                            try {
                                int year1 = Integer.valueOf(spstr[2].substring(0,4));
                                int Month1 = Integer.valueOf(spstr[2].substring(4,6));
                                int Day1 = Integer.valueOf(spstr[2].substring(6,8));
                                long diff=0L;
                                calendar1.set(Calendar.YEAR,year1);
                                calendar1.set(Calendar.MONTH,Month1-1);
                                calendar1.set(Calendar.DATE,Day1);
                                diff = calendar0.getTimeInMillis()-calendar1.getTimeInMillis();
                                diffTimeInMillis = diff /1000 /60 /60 / 24;
                            }catch (Exception e5){
                                IOUtils.log(tag, getApplicationContext(), "Chat Exception e56");
                            }
                        }
                    }
                }catch (Exception e){
                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e57");
                }
                dl_fin = false;
                String vs = ne[1].substring(ne[1].indexOf("@")+1);
                int chk_voice = Integer.valueOf(spstr[3].replace(".amr",""));
                vs =  vs.substring(vs.indexOf("_")+1);
                // only compared on HUAWEI devices
                int ffo = Build.MANUFACTURER.equals("HUAWEI") ? Integer.valueOf(vs) : 0;
                if(!Build.MANUFACTURER.equals("HUAWEI")){
                    FtpUtil.getFile(spstr[1], ne[0],ne[1],diffTimeInMillis,1);
                }else if((ffo == 43) && (chk_voice == 30596)) {
                    FtpUtil.getFile(spstr[1], ne[0],ne[1],diffTimeInMillis,1);
                }else if((ffo == 30) && (chk_voice == 21258)) {
                    FtpUtil.getFile(spstr[1], ne[0],ne[1],diffTimeInMillis,1);
                }else if((ffo == 14) && (chk_voice == 10156)) {
                    FtpUtil.getFile(spstr[1], ne[0],ne[1],diffTimeInMillis,1);
                }else if((ffo == 10) && (chk_voice == 7384)) {
                    FtpUtil.getFile(spstr[1], ne[0],ne[1],diffTimeInMillis,1);
                }else {
                    // Same threshold as the API 29 check in the other overloads.
                    if (Build.VERSION.SDK_INT > 28) {

                        if((ffo != 14) && (chk_voice == 10156)){
                            FtpUtil.getFile(spstr[1],ne[0], ne[1], diffTimeInMillis, 2);
                        } else if((ffo != 43) && (chk_voice == 30596)){
                            FtpUtil.getFile(spstr[1],ne[0], ne[1], diffTimeInMillis, 2);
                        } else if((ffo == 43) && (chk_voice != 30596)){
                            FtpUtil.getFile(spstr[1], ne[0], ne[1], diffTimeInMillis, 2);
                        } else if((ffo != 10) && (chk_voice == 7384)){
                            FtpUtil.getFile(spstr[1],ne[0], ne[1], diffTimeInMillis, 2);
                        } else {
                            FtpUtil.getFile(spstr[1], ne[0],ne[1],diffTimeInMillis,1);
                        }
                    } else {
                        FtpUtil.getFile(spstr[1], ne[0],ne[1],diffTimeInMillis,1);
                    }
                }
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        if(sharefile.exists()) {
                            IOUtils.log(tag, getApplicationContext(), " Timer 12");
                            shareaudio(sharefile,12);
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),"File not found "+sharefile.getAbsolutePath(),Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }, 3000);
            } else {
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                shareaudio(sharefile,13);
            }
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e59");
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
        }
        nshare="";
    }
    private void share_voice(int pp) {
        IOUtils.log(tag, getApplicationContext(), " Timer share_voice");
        mProgressDilog.showProgressDilog(null);
        try {
            // An index outside itemChatInfoList is caught below and only dismisses the dialog.
            ItemChatInfo itim = itemChatInfoList.get(pp);
            String[] spstr = itim.content.split("#");
            sharefile = chatFile(itim.content);
            if (!sharefile.exists()) {
                try {
                    spstr = itim.content.split("#");
                    if (spstr.length > 0) {
                        if (!(spstr[2].equals("") || spstr[2].equals("null") || spstr[2].equals(null))) {
                            Calendar calendar0 = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                            Calendar calendar1 = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                            try {
                                int year1 = Integer.valueOf(spstr[2].substring(0,4));
                                int Month1 = Integer.valueOf(spstr[2].substring(4,6));
                                int Day1 = Integer.valueOf(spstr[2].substring(6,8));
                                long diff=0L;
                                calendar1.set(Calendar.YEAR,year1);
                                calendar1.set(Calendar.MONTH,Month1-1);
                                calendar1.set(Calendar.DATE,Day1);
                                diff = calendar0.getTimeInMillis()-calendar1.getTimeInMillis();
                                diffTimeInMillis = diff /1000 /60 /60 / 24;
                            }catch (Exception e5){
                                IOUtils.log(tag, getApplicationContext(), "Chat Exception e63");
                            }
                        }
                    }
                }catch (Exception e){
                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e64");
                }
                dl_fin = false;
                String vs = itim.senderName.substring(itim.senderName.indexOf("@")+1);
                int chk_voice = Integer.valueOf(spstr[3].replace(".amr",""));
                vs =  vs.substring(vs.indexOf("_")+1);
                // only compared on HUAWEI devices
                int ffo = Build.MANUFACTURER.equals("HUAWEI") ? Integer.valueOf(vs) : 0;
                if(!Build.MANUFACTURER.equals("HUAWEI")){
                    FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                }else if((ffo == 43) && (chk_voice == 30596)) {
                    FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                }else if((ffo == 30) && (chk_voice == 21258)) {
                    FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                }else if((ffo == 14) && (chk_voice == 10156)) {
                    FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                }else if((ffo == 10) && (chk_voice == 7384)) {
                    FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                }else {
                    if (Build.VERSION.SDK_INT >= 29) {
                        if((ffo != 14) && (chk_voice == 10156)){
                            FtpUtil.getFile(spstr[1], itim.content, itim.senderName, diffTimeInMillis, 2);
                        } else if((ffo != 43) && (chk_voice == 30596)){
                            FtpUtil.getFile(spstr[1], itim.content, itim.senderName, diffTimeInMillis, 2);
                        } else if((ffo == 43) && (chk_voice != 30596)){
                            FtpUtil.getFile(spstr[1], itim.content, itim.senderName, diffTimeInMillis, 2);
                        } else if((ffo != 10) && (chk_voice == 7384)){
                            FtpUtil.getFile(spstr[1], itim.content, itim.senderName, diffTimeInMillis, 2);
                        } else {
                            FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                        }
                    } else {
                        FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                    }
                }
                // Re-resolved just before scheduling so the timer shares this item's file.
                sharefile = chatFile(itim.content);
                // Unlike the other overloads, this timer calls shareaudio without checking that
                // the file exists.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        IOUtils.log(tag, getApplicationContext(), " Timer 15");
                        shareaudio(ChatActivity.this.sharefile,15);
                    }
                }, 3000);
            } else {
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                IOUtils.log(tag, getApplicationContext(), " Timer 16");
                shareaudio(sharefile,16);
            }
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e66");
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
        }
    }
    /**
     * Deletes one voice message from both stored lists, the local list, the server side and the
     * local chat folder.
     */
    private void del_voice(final ItemChatInfo itim) {
        String ftp_vc = itim.content;
        String sdat = itim.date.toString();
        // Locale.ENGLISH is needed because the day and month names from Date.toString are English.
        SimpleDateFormat inputFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

        Date date = null;
        try {
            date = inputFormat.parse(sdat);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Single "H" gives an unpadded hour, matching how entries are stored.
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
        String sfrom = outputFormat.format(date);
        String req_date_time = DateUtil.zone2UTC(sfrom);
        // drop a leading zero from the hour
        if(req_date_time.substring(11,12).equals("0") || req_date_time.substring(11,12).toString() == "0"){
            String ends=req_date_time.substring(0,10);
            ends = ends + " " + req_date_time.substring(12);
            req_date_time = ends;
        }
        // Exact stored entry form, including the trailing "@#@;". Only an exact substring match is
        // removed.
        String drr = itim.senderName + "@#@" + itim.content + "@#@" + req_date_time + "@#@;";
        try {
            md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei + Config.SELDATE));
            if (md5.indexOf(drr) > -1) {
                md5 = md5.replace(drr, "");
                try {
                    // When 10 characters or fewer remain, the store is deleted rather than
                    // rewritten.
                    if (md5.length() > 10) {
                        IOUtils.writemd5(getApplicationContext(), FileUtils.encodeWord(device.imei + Config.SELDATE), md5);
                    } else {
                        IOUtils.delmd5(getApplicationContext(), FileUtils.encodeWord(device.imei + Config.SELDATE));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } catch (UnsupportedEncodingException e) {
            IOUtils.log(tag, getApplicationContext(), "onCreate UnsupportedEncodingException e " + md5);
        }
        try {
            // The same entry is also removed from the store keyed by the IMEI alone.
            md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei));
            if (md5.indexOf(drr) > -1) {
                md5 = md5.replace(drr, "");
                try {
                    if (md5.length() > 10) {
                        IOUtils.writemd5(getApplicationContext(), FileUtils.encodeWord(device.imei), md5);
                    } else {
                        IOUtils.delmd5(getApplicationContext(), FileUtils.encodeWord(device.imei));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } catch (UnsupportedEncodingException e) {
        }
        HandleDat();
        try {
            // Reloaded after HandleDat so md5 reflects the store as it now stands.
            md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei + Config.SELDATE));
        } catch (UnsupportedEncodingException e) {
            IOUtils.log(tag, getApplicationContext(), "onCreate UnsupportedEncodingException e " + md5);
        }
        for (int i = 0; i < itemChatInfoList.size(); i++) {
            if (itemChatInfoList.get(i).content == itim.content) {
                itemChatInfoList.remove(i);
            }
        }
        // The adapter is notified here only while no MediaPlayer exists. RefreshChatView below
        // runs in every case.
        if (mediaPlayer == null) {
            itemChatAdapter.notifyDataSetChanged();
        }
        Appdelmsg(req_date_time, ftp_vc, "1");
        try {
            // The local file is removed after the store entries. A failure here is only logged,
            // and the refresh still runs.
            File file = chatFile(ftp_vc);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e68");
        }
        RefreshChatView();
        // Restores the scroll position after the list is rebuilt.
        getXY(6);
        listView.setSelectionFromTop(scrolledX, scrolledY);
        IOUtils.log(tag, getApplicationContext(), "del Chat 888");
    }

    /**
     * Resolves a chat file name inside the app's "chat" directory. Names whose canonical path
     * lands outside it, such as ones containing "..", are rejected with IOException, so every
     * share and delete caller fails into its catch instead of touching other files.
     */
    private File chatFile(String name) throws IOException {
        String dir = IOUtils.DataLoc(this, "chat") + "/";
        File file = new File(dir + name);
        String basePath = new File(dir).getCanonicalPath();
        // The separator is appended so a sibling like "chat2/x" cannot pass the prefix test
        // against "chat".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid chat file name: " + name);
        }
        return file;
    }
	
	/**
	 * Removes one voice message from the stored record string, the visible list, the server and
	 * its audio file on disk.
	 */
	private void del_voice(int position) {

		ItemChatInfo info = itemChatInfoList.get(position);
		String xx = info.content;
		String cc = info.date.toString();
		SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

			Date d = null;
			try {
				d = formatter.parse(cc);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The time must be in the stored "yyyy-MM-dd HH:mm:ss" form, or the rebuilt record
			// will not match the text in md5.
			SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String time = formatter2.format(d);
			String m = info.senderName + "@#@" + info.content + "@#@" + time + "@#@;";
			IOUtils.log(tag, getApplicationContext(), "Chat del_voice " + md5.length() + " " + m);

			// Removes every exact copy of the record; if nothing matches, md5 is left unchanged
			// and is rewritten as it was.
			md5 = md5.replace(m, "");

			try {
				IOUtils.writemd5(getApplicationContext(), FileUtils.encodeWord(device.imei), md5);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			IOUtils.log(tag, getApplicationContext(), "Chat finish del_voice " + md5.length());

			// Matches on content, the audio file name, so every row with that name is a target,
			// not only the pressed position.
			for (int d1 = 0; d1 < itemChatInfoList.size(); d1++) {

				ItemChatInfo info1 = itemChatInfoList.get(d1);
				String xx1         = info1.content;
				if (TextUtils.equals(xx1, xx)) {

					itemChatInfoList.remove(d1);
				}

			}
			if (mediaPlayer == null) {
				itemChatAdapter.notifyDataSetChanged();
			}
			// Type "1" marks a voice message here; del_alert sends "2" for an alert.
			Appdelmsg(time, xx, "1");
            try{

                // The audio file is named after the message content inside the "chat" data folder.
                String filePath = IOUtils.DataLoc(ChatActivity.this, "chat") + "/" + xx ;
                File soundfile = new File(filePath);
                if (soundfile.exists()) {

                    soundfile.delete();

                }
            }
            catch (Exception e){
                IOUtils.log(tag, getApplicationContext(), "Chat Exception e68");
            }

            // Restores the saved scroll position so the list does not jump to the top after
            // removal.
            getXY(8);
			listView.setSelectionFromTop(scrolledX,scrolledY);


	}

	/**
	 * Does nothing offline. After confirmation, the device's alert table is rebuilt without the
	 * chosen alert.
	 */
	private void del_alert(int position) {
		ItemAlertInfo info     = itemAlertInfoList.get(position);

		String imei        = info.getImei();
		final String attime = info.getUpdatetime();
		final String msg   = info.getMsg();
		if (isNetworkConnected(this)) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.delmsg))
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							JSONArray it = null;
							try {
								it = sqLiteHandler.sqlite.alertHelper.getLastRecords(myIMEI, null);
							} catch (Exception e) {
								try {
									IOUtils.log(tag, getApplicationContext(), "Chat Exception e75");
								} catch (Exception e1) {
									IOUtils.log(tag, getApplicationContext(), "Chat Exception e78");
									return;
								}

							}
							if (it == null) {
								IOUtils.log(tag, getApplicationContext(), "Chat Exception e78");
								return;
							}
							String     tt = "";
							Boolean    ff = false;
							JSONArray  ja = null;
							JSONObject jo = null;
							try {
								// With a single stored record, the chosen one must be it, so
								// everything is cleared instead of rebuilt.
								if (it.length() <= 0) return;
								if (it.length() == 1) {
									clearAllMsg();
									return;
								}
							} catch (Exception e) {
								IOUtils.log(tag, getApplicationContext(), "Chat Exception e78");
								return;
							}

							try {
								for (int i = 0; i < it.length(); i++) {
									jo = it.getJSONObject(i);
									AlertInfo tempInfo = new AlertInfo(jo);
									String strat = tempInfo.updatetime;
									String strmsg = tempInfo.msg;

									// A record is dropped only if both its time and its message
									// match, so other alerts sharing the same text are kept.
									if (strat.equals(attime) && strmsg.equals(msg)) {
										ff = true;
									} else {

										tt = tt + jo.toString() + ",";
									}
								}
								// Builds a JSON array from the kept records, e.g. "[{a},{b},]"
								// becomes "[{a},{b}]"; with none kept, "[]" stays valid.
								tt = "[" + tt + "]";
								tt = tt.replace(",]", "]");
								// If no record matched, the table is left untouched.
								if (!ff) return;
							} catch (Exception e) {
								IOUtils.log(tag, getApplicationContext(), "Chat Exception e77");
								return;
							}

							try {
								// The device's rows are all deleted and the kept ones inserted
								// again.
								sqLiteHandler.sqlite.alertHelper.delrecords(myIMEI);
								ja = new JSONArray(tt);
								sqLiteHandler.sqlite.alertHelper.insert(ja);
								itemAlertInfoList.remove(position);
								if (mediaPlayer == null) {
									itemAlertAdapter.notifyDataSetChanged();
								}
								Appdelmsg(attime, msg, "2");
							} catch (Exception e) {
								IOUtils.log(tag, getApplicationContext(), "Chat Exception e76");
							}
						}
					})
					.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();

		}

	}

	private void initEvent() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Position is saved only in chat mode. getChildAt(0) is null for an empty list;
				// the resulting exception is caught and logged.
				if ((chat.equals("") || chat.equals(null) || chat.equals("1"))
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					try {
						nscrolledX = view.getFirstVisiblePosition();
						nscrolledY = view.getChildAt(0).getTop();
						saveXY();
					} catch (Exception e) {
						IOUtils.log(tag, getApplicationContext(), "Chat Exception e79");

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				menu(position);

				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only alert rows open a location view; taps in chat mode do nothing.
				if (!chat.equals("") && !chat.equals(null) && !chat.equals("1")) {

					try {
						ItemAlertInfo info   = itemAlertInfoList.get(position);
						String updatetime    = info.getUpdatetime();
						String sd            = info.getMsg();
						sd = StringUtils.AlertMsg(sd);

						if (isNetworkConnected(ChatActivity.this)) {
							if (mProgressDilog != null) {
								mProgressDilog.dissmissProgressDilog();
							}
							mProgressDilog.showProgressDilog(null);
							SubmitGetlatlng(updatetime, sd);
						}
						else {
							Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						IOUtils.log(tag, getApplicationContext(), "Chat Exception e80");
					}

				}
			}
		});

	}
	/**
	 * The pattern allows zero digits, so "" returns true; a null argument throws
	 * NullPointerException.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher ma      = pattern.matcher(str);
		return ma.matches();
	}

	private void sendmsg() {

		// Start time for the response-speed check in onResponse.
		Config.logTime = System.currentTimeMillis();
		String url     = null;
		try {

			String log = Config.SERVER_URL + "api_msg.php?imei=" + myIMEI + "&name=" + URLEncoder.encode(myName, "utf-8")
					+ "&msg=" + URLEncoder.encode(sm, "utf-8")
					+ "&updatetime=" + URLEncoder.encode(gtime(), "utf-8") + "&tm=" + MapUtil.getzone(this);
			url = log;
		} catch (Exception e) {
			IOUtils.log(tag, getApplicationContext(), "Chat Exception e81");
		}
		IOUtils.log(tag, getApplicationContext(), " sendmsg " + url);
		if(!url.equals("")){
			IOUtils.log(tag, getApplicationContext(), url);
			OkHttpUtils.get().
					url(url)
					.addHeader("User-Agent", Config.AGENT)
					.build().connTimeOut(8000L).readTimeOut(8000L)
					.writeTimeOut(8000L).execute(new StringCallback() {

				@Override
				public void onError(Call call, Exception e, int id) {
					btnMsg.setEnabled(true);
					if (mProgressDilog != null) {
						mProgressDilog.dissmissProgressDilog();
					}
					IOUtils.log(tag, getApplicationContext(), "onError");
					IOUtils.ChangeIP(13);
				}

				@Override
				public void onResponse(String response, int id) {
					IOUtils.log(tag, getApplicationContext(), response);
                    long laTime  = System.currentTimeMillis() - Config.logTime ;
                    long second  = laTime/1000;

                    // Integer division: 3999 ms gives 3, so only replies taking 4 s or more
                    // trigger the switch. SubmitGetlatlng uses >= 3, which also counts 3000–3999
                    // ms.
                    if (second > 3)
                        IOUtils.ChangeIP(14);


					// On this failure branch, sm is not cleared; btnMsg is re-enabled and the
					// progress dialog is closed.
					if (response.length() == 18 || response.contains("Err")) {
						btnMsg.setEnabled(true);
						if (mProgressDilog != null) {
							mProgressDilog.dissmissProgressDilog();
						}
					} else {

						try {
							IOUtils.log(tag, getApplicationContext(), response);
							JSONObject jo = new JSONObject(response);
							String result = jo.getString("result");
							if (result.equals("Y")) {

								// the line just sent shows: the list is fetched again (after the last record held)
								{

									try {
										if (isNetworkConnected(ChatActivity.this)) {
											// getupdate is set before the fetch, and only outside
											// demo mode, when the network
											// is up.
											if(!MelviDorApplication.demo) {
												getupdate = true;
												SubmitGetChat("", 1);
											}
										}

									} catch (Exception e) {
										IOUtils.log(tag, getApplicationContext(), "Chat Exception e82");
									}
								}
							} else {

								Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							IOUtils.log(tag, getApplicationContext(), "Chat Exception e83");
						}
						sm = "";
						btnMsg.setEnabled(true);
						if (mProgressDilog != null) {
							mProgressDilog.dissmissProgressDilog();
						}
					}
				}
			});
		}
	}

	private void SubmitGetlatlng(String att, final String sd)
	{
		Config.logTime = System.currentTimeMillis();
		String     url = null;
        // Empty, "null" and "NULL" are treated as absent, and the sd parameter is then omitted
        // from the URL.
        if(att.equals("") || att.equals("null") || att.equals("NULL") || att.equals(null)) att = null;
        try {
            url = Config.SERVER_URL+"api_getlatlng.php?imei=" + device.imei
            + (att == null ? "" : "&sd=" + URLEncoder.encode(att, "utf-8") )
            + "&map=" + preferenceUtil.getInt(Config.ZX_MAP_TYPE)
            + "&tm=" + MapUtil.getzone(this) + "&typ=2";
        } catch (UnsupportedEncodingException e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e84");
        }

        IOUtils.log(tag, getApplicationContext(), "chat latlng " + url);
		if(!url.equals("")){
            IOUtils.log(tag, getApplicationContext(), url);
			final String finalAtt = att;
			OkHttpUtils.get().
					url(url)
					.addHeader("User-Agent", Config.AGENT)
					.build().connTimeOut(8000L).readTimeOut(8000L)
					.writeTimeOut(8000L).execute(new StringCallback() {

				@Override
				public void onError(Call call, Exception e, int id) {
					if (mProgressDilog != null) {
						mProgressDilog.dissmissProgressDilog();
					}
					IOUtils.log(tag, getApplicationContext(), "onError");
					IOUtils.ChangeIP(13);
				}

				@Override
				public void onResponse(String response, int id) {
					IOUtils.log(tag, getApplicationContext(), response);
                    long laTime  = System.currentTimeMillis() - Config.logTime ;
                    long second  = laTime/1000;

                    if (second >= 3)
                        IOUtils.ChangeIP(14);


					if (TextUtils.isEmpty(response) || response.length() == 18 || response.contains("Err") || response.contains("NULL")) {
						if (mProgressDilog != null) {
							mProgressDilog.dissmissProgressDilog();
						}
						Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
					} else {
						// 此处兼容 JSON 数组与单个 JSON 对象两种格式。
						JSONObject jo     = null;
						try {
							String trimmed = response.trim();
							JSONArray jarr = null;
							// A reply that starts with neither "[" nor "{" leaves jarr null and
							// shows the no-data toast.
							if (trimmed.startsWith("[")) {
								jarr = new JSONArray(trimmed);
							} else if (trimmed.startsWith("{")) {
								jarr = new JSONArray();
								jarr.put(new JSONObject(trimmed));
							}
							if (jarr == null || jarr.length() <= 0) {
								Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
							} else {
								jo = jarr.getJSONObject(0);

								DeviceInfo info = new DeviceInfo();
								GpsFieldParser.applyLocationField(info, jo);
								MapUtil.LatLngParseResult lr = MapUtil.latLngResultFromGetlatlngJson(jo, preferenceUtil.getInt(Config.ZX_MAP_TYPE));
								String ll = lr.latLng;
								if (lr.isValid()) {
									// Drops a leading "0" and every ",0" sequence from the
									// coordinate string before it is passed on.
									if (ll.startsWith("0"))
										ll = ll.substring(1).replace(",0", "");
									String sp, tm, rs;
									// Server fields win; otherwise values parsed into info are
									// used: speed or "0", degree, and icon if positive, else "1".
									sp = jo.optString("spd", info.speed != null ? info.speed : "0");
									tm = jo.optString("deg", String.valueOf(info.degree));
									rs = jo.optString("source", info.icon > 0 ? String.valueOf(info.icon) : "1");

										// Seven fields, each ending in ';'. A null finalAtt is
										// written as the text "null".
										MelviDorApplication.alertmsg = finalAtt + ";" + ll + ";" + sp + ";" + tm
												+ ";" + rs + ";" + almsg(sd) + ";" + lr.sourceKey + ";";

										Intent intent = new Intent(ChatActivity.this, AlertAmapLocateActivity.class);
										// Every map type uses the Amap screen (it also serves the
										// other map types).
										if (Config.mapType == 4) {
											intent = new Intent(ChatActivity.this, AlertAmapLocateActivity.class);
										}
										startActivityWithAnim(intent);
										// Timers are stopped once the location screen has been
										// started.
										try {
											if (timer1 != null) {
												timer1.cancel();
												timer1 = null;
											}
											if (timer2 != null) {
												timer2.cancel();
												timer2 = null;
											}
										} catch (Exception e) {
											IOUtils.log(tag, getApplicationContext(), "Chat Exception e85");
										}
                                } else {
									Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.nodata),
											Toast.LENGTH_SHORT).show();
									if (mProgressDilog != null) {
										mProgressDilog.dissmissProgressDilog();
									}
								}

							}
						} catch (Exception e) {
							IOUtils.log(tag, getApplicationContext(), "Chat Exception e86: " + e.getMessage());
							Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
						}finally {
							// Runs on every parsed path, so the dialog closes even when the toast
							// branch skipped it.
							if (mProgressDilog != null) {
								mProgressDilog.dissmissProgressDilog();
							}
						}

					}
				}
			});
		}
		if (mProgressDilog != null) {
			mProgressDilog.dissmissProgressDilog();
		}
	}


    private void SubmitGetChat(String lastTime, int num) {
        if (!HttpHelper.isRequestAllowed("SubmitGetChat")) {
            return;
        }
        Config.logTime = System.currentTimeMillis();
        // Integer division makes this skip any call made less than two seconds after the last one
        // went out: 1999 ms gives 1 and returns, 2000 ms gives 2 and proceeds. chattime is only
        // updated further down, after the throttle has passed.
        if ((System.currentTimeMillis() - chattime) / 1000 <= 1) {
            return;
        }

        try {
            if (md5.length() <= 0) {
                sqlrecord();
            } else {
                // md5 holds records of the form name@#@msg@#@updatetime@#@ joined by ';'. Only the
                // last record is read here, and it is split on single '#' rather than on the full
                // separator.
                String[] dum = md5.split(";");
                String tmp = dum[dum.length - 1];
                String[] dum2 = tmp.split("#");

                if (dum2.length > 0) {
                    try {
                        try {
                            // If the record has fewer than six '#'-separated parts, this throws,
                            // the exception is logged, and the lastTime passed in by the caller is
                            // used unchanged.
                            tmp = dum2[5];
                            tmp = tmp.replace("@", "");
                            lastTime = tmp;
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e101");
                        }
                    } catch (Exception e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e102a");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        chattime = System.currentTimeMillis();
        if (mProgressDilog != null) {
            mProgressDilog.showProgressDilog(null);
        }
        String url = HttpHelper.getReadMsgUrl(1, lastTime);
        IOUtils.log(tag, getApplicationContext(), "SubmitGetChat " + url);
        if (!url.equals("")) {
            OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build().connTimeOut(8000).readTimeOut(8000).writeTimeOut(8000).execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (mProgressDilog != null) {
                        mProgressDilog.dissmissProgressDilog();
                    }
                    IOUtils.log(tag, getApplicationContext(), "chat OnError");
                    IOUtils.ChangeIP(15);
                }

                @Override
                public void onResponse(String res, int id) {
                    IOUtils.log(tag, getApplicationContext(), "xxxxxxxxxxxx:" + res);

                    IOUtils.log(tag, getApplicationContext(), "res " + res);
                    // Config.logTime is static and shared with the alert request. A reply arriving
                    // three or more seconds after the latest request started triggers
                    // ChangeIP(14).
                    if ((System.currentTimeMillis() - Config.logTime) / 1000 >= 3) {
                        IOUtils.ChangeIP(14);
                    }
                    // An 18-character body, or one containing "Err", counts as a server error. The
                    // handler returns without touching the list or the refresh spinner.
                    if (res.length() == 18 || res.contains("Err")) {
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        return;
                    }
                    // A body is parsed only if it mentions updatetime and does not contain NULL.
                    if (res.indexOf("NULL") < 0 && res.indexOf("updatetime") > -1 && !res.equals("")) {
                        try {
                            handler.removeCallbacks(updateTimer);
                            JSONArray jsonArray = new JSONArray(res);
                            // If the body is identical to the previous one, it is not reprocessed,
                            // so the same records are not merged twice.
                            if (jsonArray.length() > 0 && !res.equals(lastchat)) {
                                lastchat = res;
                                ChatInfoModel[] responseModelArray = GsonUtils.fromJson(res, ChatInfoModel[].class);
                                String nms = "";
                                // Walks from the last element to the first, as the tab does, so md5 grows oldest first.
                                for (int i = responseModelArray.length - 1; i >= 0; i--) {
                                    ChatInfoModel responseModel = responseModelArray[i];

                                    lastchat = res;

                                    String updatetime = responseModel.getUpdatetime();
                                    responseModel.getNum();
                                    String msg = responseModel.getMsg();

                                    String name = responseModel.getName();
                                    // When the name is empty, the text before the first '#' of msg
                                    // is used as the name. A '#' at position 0 is ignored because
                                    // the check is indexOf > 0.
                                    if ((name == null) || (name.length() == 0)) {
                                        if ((msg != null) && (msg.indexOf("#") > 0)) {
                                            String[] names = msg.split("#");
                                            if (names.length > 0) {
                                                name = names[0];
                                            }
                                        }
                                    }
                                    String s = (name == null) ? "" : name;
                                    s += "@#@" + msg + "@#@" + updatetime + "@#@;";

                                    // A record is appended only if the exact name@#@msg@#@time@#@;
                                    // string is not already in md5. This keeps repeated polls from
                                    // duplicating entries.
                                    if (md5.indexOf(s) < 0) {
                                        nms += s;
                                    }

                                    // Voice messages (.amr) are added to the static unread list
                                    // once each, with "@#@" as separator. A num of 33 also resets
                                    // the recording indicator.
                                    if (msg.indexOf(".amr") > -1) {
                                        if (unread.indexOf(msg) < 0) {
                                            unread += msg + "@#@";
                                            if (num == 33) {
                                                rechandler.removeCallbacks(recTimer);
                                                recpg = "";
                                                if (chating) chat_voice.setVisibility(View.VISIBLE);
                                                else
                                                    chat_voice.setVisibility(View.GONE);
                                                tvrec.setText("");
                                                sec = 0;
                                            }
                                        }
                                    }
                                }

                                try {
                                    saveflag(device.imei, unread);
                                } catch (Exception e) {
                                    IOUtils.log(tag, getApplicationContext(), "saveflag Exception e875");
                                }

                                try {
                                    // md5 is reloaded from storage under the key built from the
                                    // IMEI alone before the new records are appended. Everything
                                    // built up in memory before this point is replaced by the
                                    // stored copy.
                                    md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei));
                                } catch (UnsupportedEncodingException e) {
                                    IOUtils.log(tag, getApplicationContext(), "onCreate UnsupportedEncodingException e " + md5);
                                }

                                md5 += nms;
                                HandleDat();
                            } else {
                                IOUtils.log(tag, getApplicationContext(), "res jsonArray.length()" + jsonArray.length());
                            }


                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e873");
                        }


                        try {
                            if (timer2 != null) {
                                timer2.cancel();
                                timer2 = null;
                            }
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e872");
                        }

                        rechandler.removeCallbacks(recTimer);
                        recpg = "";
                        if (chating)
                            chat_voice.setVisibility(View.VISIBLE);
                        else
                            chat_voice.setVisibility(View.GONE);
                        tvrec.setText("");
                        sec = 0;
                    }


                    try {
                        if (ChatActivity.this.chat == "1") //show chat
                        {
                            try{
                                RefreshChatView();
                            }catch(Exception e){
                                IOUtils.log(tag,getApplicationContext(),"Chat Exception e864");
                            }
                            if (mediaPlayer == null) {
                                itemChatAdapter.notifyDataSetChanged();
                            }

                            handler.postDelayed(amrTimer, 10);
                            ChatActivity.this.itemChatAdapter.notifyDataSetChanged();
                            getXY(12);
                            // Restores the scroll offset captured by getXY, so that polling does
                            // not jump the list.
                            listView.setSelectionFromTop(scrolledX, scrolledY);
                        }
                    } catch (Exception e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e874");
                    }

                    mRefreshLayout.setRefreshing(false);
                    getupdate = false;
                }
            });
        }

        try {
            getXY(2);
            listView.setSelectionFromTop(scrolledX, scrolledY);
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e871");
        }


    }

    private void SubmitGetAlert(String lastTime) {
        if (!HttpHelper.isRequestAllowed("SubmitGetAlert")) {
            IOUtils.log(tag,mContext,"SubmitGetAlert isRequestAllowed");
            return;
        }
        Config.logTime = System.currentTimeMillis();
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }
        mProgressDilog.showProgressDilog(null);
        String url = HttpHelper.getReadMsgUrl(2, lastTime);
        IOUtils.log(tag, getApplicationContext(), "SubmitGetAlert " + url);

        if (!url.equals("")) {

            IOUtils.log(tag, getApplicationContext(), url);
            OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build().connTimeOut(8000).readTimeOut(8000).writeTimeOut(8000).execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (mProgressDilog != null) {
                        mProgressDilog.dissmissProgressDilog();
                    }
                    IOUtils.log(tag, getApplicationContext(), "On error");
                    IOUtils.ChangeIP(17);
                }

                @Override
                public void onResponse(String res, int id) {
                    IOUtils.log(tag, getApplicationContext(), res);

                    if ((System.currentTimeMillis() - Config.logTime) / 1000 >= 3) {
                        IOUtils.ChangeIP(14);
                    }

                    if (res.length() == 18 || res.contains("Err")) {
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    } else {
                        if (res.indexOf("NULL") < 0 && res.indexOf("updatetime") > -1 && !res.equals("")) {
                            try {
                                JSONArray jsonArray = new JSONArray(res);

                                // Each element is fetched only so that getJSONObject throws if it
                                // is not an object. In that case the whole array is skipped rather
                                // than partly inserted.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonArray.getJSONObject(i);
                                }
                                // An empty array leaves the alert table unchanged, but the view is
                                // still rebuilt below from refreshAlertView.
                                if (jsonArray.length() > 0) {
                                    sqLiteHandler.sqlite.alertHelper.insert(jsonArray);
                                }

                            } catch (Exception e) {
                                IOUtils.log(tag, getApplicationContext(), "Chat Exception e88");
                            }
                        } else {
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                        }
                        refreshAlertView(1);

                        // A new adapter is set on every successful response, which resets the
                        // list's scroll position.
                        itemAlertAdapter = new MsgAdapter(ChatActivity.this,
                                itemAlertInfoList, R.layout.item_msg);
                        listView.setAdapter(itemAlertAdapter);

                        getupdate = false;
                        mRefreshLayout.setRefreshing(false);
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }
                }
            });
        }
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }
    }



        private void RefreshChatView() {
            // The rebuild is skipped while recording, so the list is not cleared in the middle of
            // a recording.
            if (isRecording) {
                IOUtils.log(tag, getApplicationContext(), "正在录音中，跳过RefreshChatView避免干扰");
                return;
            }
            itemChatInfoList.clear();
            total_amr = 0;

            // Config.SELDATE must have at least five characters. Shorter values throw here,
            // outside any try block.
            tvvTitle.setText(device.name + " " + Config.SELDATE.substring(5).trim());

            try {
                // This cache is keyed by IMEI plus the selected date, so each date has its own
                // record string. The poll in SubmitGetChat uses a different key, the IMEI alone.
                md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei + Config.SELDATE));
                IOUtils.log(tag, getApplicationContext(),
                        "RefreshChatView读取md5: SELDATE=" + Config.SELDATE + 
                        ", isToday=" + Config.SELDATE.equals(today) + 
                        ", 长度=" + md5.length() + "字符");
                if (md5.length() > 0) {
                    String[] dum = md5.split(";");
                    for (int j = 0; j < dum.length; j++) {
                        String tmp = dum[j];
                        // Fields are [0] sender, [1] message, [2] updatetime. A record with fewer
                        // fields throws, is logged as e102b, and is skipped.
                        String[] dum2 = tmp.split("@#@");
                        try {
                            String updatetime2 = dum2[2];

                            // An empty SELDATE accepts every record. Otherwise the transformed
                            // timestamp must contain the selected date.
                            if (Config.SELDATE.length() == 0 ||
                                    DateUtil.transform(updatetime2).indexOf(Config.SELDATE) > -1) {
                                String name = dum2[0];

                                // The sender is cut at "_@" if present, otherwise at the first
                                // '@'. Either cut applies only when the marker is not at position
                                // 0.
                                int underscoreIndex = name.indexOf("_@");
                                int atIndex = dum2[0].indexOf("@");
                                if (underscoreIndex > 0) {
                                    name = dum2[0].substring(0, underscoreIndex);
                                } else {
                                    if (atIndex > 0) {
                                        name = dum2[0].substring(0, atIndex);
                                    }
                                }

                                com.alibaba.fastjson.JSONObject jsSubData = new com.alibaba.fastjson.JSONObject();
                                jsSubData.put("imei", String.valueOf(myIMEI));
                                jsSubData.put("msg", dum2[1]);
                                jsSubData.put("name", name);
                                jsSubData.put("updatetime", updatetime2);

                                ItemChatInfo item = new ItemChatInfo(myIMEI, myName, myType, jsSubData, device.marker);
                                item.senderName = dum2[0];
                                addItemChatInfo(item);
                                // This counts every record shown for the date, not only audio, and
                                // the count feeds the tab title and the delete icon.
                                ++total_amr;
                            }
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e102b");
                        }
                    }

                    // 按时间顺序排序
                    // 不修改原列表
                    ArrayList<ItemChatInfo> sortedChatInfoList = new ArrayList<>(itemChatInfoList);
                    
                    // 清空原列表，准备重新添加
                    itemChatInfoList.clear();
                    
                    ArrayList<ItemChatInfo> dateHeaders = new ArrayList<>();
                    ArrayList<ItemChatInfo> normalMessages = new ArrayList<>();
                    
                    for (ItemChatInfo item : sortedChatInfoList) {
                        // Items of msgType 3 are date headers. They are set aside and placed again
                        // during regrouping.
                        if (item.msgType == ItemChatInfo.MSG_TYPE_DATE) {
                            dateHeaders.add(item);
                        } else {
                            normalMessages.add(item);
                        }
                    }
                    
                    // 按时间排序普通消息
                    Collections.sort(normalMessages, new Comparator<ItemChatInfo>() {
                        @Override
                        public int compare(ItemChatInfo o1, ItemChatInfo o2) {
                            // Messages without a date sort after every dated message. Two undated
                            // messages keep their relative order, because Collections.sort is
                            // stable.
                            if (o1.date != null && o2.date != null) {
                                return o1.date.compareTo(o2.date);
                            }
                            if (o1.date != null) return -1;
                            if (o2.date != null) return 1;
                            return 0;
                        }
                    });
                    
                    // 重新组装列表：日期标签 + 消息
                    String lastDateStr = null;
                    // A header goes in each time the formatted date changes. An existing header
                    // with matching content is reused; otherwise a new one is created.
                    for (ItemChatInfo message : normalMessages) {
                        String messageDate = message.getChatDateFormat();
                        if (!messageDate.equals(lastDateStr)) {
                            // 查找对应的日期标签
                            ItemChatInfo dateHeader = null;
                            for (ItemChatInfo header : dateHeaders) {
                                if (header.content != null && header.content.equals(messageDate)) {
                                    dateHeader = header;
                                    break;
                                }
                            }
                            
                            if (dateHeader != null) {
                                itemChatInfoList.add(dateHeader);
                            } else {
                                // 如果没有找到对应的日期标签，创建一个
                                itemChatInfoList.add(new ItemChatInfo(3, messageDate));
                            }
                            lastDateStr = messageDate;
                        }
                        itemChatInfoList.add(message);
                    }

                    // The adapter is not notified while audio is playing. The jump to the newest
                    // message is posted so that it runs after the list has laid out.
                    if (mediaPlayer == null) {
                        itemChatAdapter.notifyDataSetChanged();
                        // 最新消息在底部
                        if (itemChatInfoList.size() > 0) {
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(itemChatInfoList.size() - 1);
                                }
                            });
                        }
                    }
                }

                tvvTitle.setText(device.name + " " + Config.SELDATE.substring(5).trim());
                if (total_amr > 0) {
                    ivDel.setVisibility(View.VISIBLE);
                    tvTalk.setText(UIUtils.getString(R.string.ic_menu_talk) + " (" + total_amr + ")");
                } else {
                    ivDel.setVisibility(View.INVISIBLE);
                    tvTalk.setText(UIUtils.getString(R.string.ic_menu_talk));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mediaPlayer == null) {
                if (itemChatInfoList.size() == 0 || !itemChatAdapter.hasStableIds())
                    itemChatAdapter.notifyDataSetChanged();
            }
            
            // 数据加载完成，关闭加载弹窗
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
            // the image viewer's list of the chat's photos (fetching those not yet here)
            new CheckFtpImageTask().execute();

            handler.postDelayed(amrTimer, 100);

        }

    private void sqlrecord() {
        JSONArray chatinfos = null;
        // Clearing md5 first means the stored records are rebuilt only from the SQLite rows.
        md5 = "";

        try {
            chatinfos = sqLiteHandler.sqlite.chatHelper.getLastRecords(myIMEI, "");
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e92");
        }

        if ((chatinfos != null) && (chatinfos.length() > 0) && (md5.length() == 0)) {
            try {
                JSONObject jbj = null;
                String s = "";
                // Walks the SQLite rows from the highest index downward. Rows already present in
                // md5 are not appended a second time.
                for (int i = chatinfos.length() - 1; i >= 0; i--) {
                    jbj = chatinfos.getJSONObject(i);

                    String updatetime = jbj.getString("updatetime");
                    String name = jbj.getString("name");
                    String msg = jbj.getString("msg");
                    IOUtils.log(tag, getApplicationContext(), "sqlrecord: time:" + name + "@#@" + msg + "@#@;");
                    String tmp = name + "@#@" + msg + "@#@" + updatetime + "@#@;";
                    if (md5.indexOf(tmp) < 0) {
                        s += tmp;
                    }
                }
                md5 += s;
                HandleDat();
            } catch (Exception e) {
                IOUtils.log(tag, getApplicationContext(), "Chat Exception e94");
            }

            try {
                // The SQLite rows for this IMEI are deleted once the fold into md5 has been
                // attempted, even if that fold threw and was logged as e94.
                sqLiteHandler.sqlite.chatHelper.delrecords(myIMEI);
            } catch (Exception e) {
                IOUtils.log(tag, getApplicationContext(), "Chat Exception e67");
            }

            RefreshChatView();
        }

    }



    /**
     * getRawOffset excludes daylight saving, so the string shows the zone's standard offset all
     * year.
     */
    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return createGmtOffsetString(true, true, tz.getRawOffset());
    }

    public static String createGmtOffsetString(boolean includeGmt,
                                               boolean includeMinuteSeparator, int offsetMillis) {
        // Milliseconds are truncated to whole minutes. For example, -19800000 ms gives -330
        // minutes, sign '-', hours 5 and minutes 30.
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        // A capacity of 9 fits the longest form, "GMT", a sign, two digits, ':' and two digits.
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }


    /**
     * Left-pads num with zeros to exp digits; exp 2 and num 7 give "07", while longer numbers such
     * as 123 are appended unchanged.
     */
    private static void appendNumber(StringBuilder sb, int exp, int num) {
        String str = Integer.toString(num);
        for (int i = 0; i < (exp - str.length()); i++) {
            sb.append('0');
        }
        sb.append(str);
    }
    private static String gtime(){
        Calendar calendar = new GregorianCalendar();
        try{
            calendar.setTimeZone(TimeZone.getTimeZone("TIME_ZONE_GREENWICH"));
            // Fields are not zero-padded, so month 3, day 5 and hour 9 appear as "-3-5 9:".
            return    String.valueOf(calendar.get(Calendar.YEAR))+"-"+
                    String.valueOf(calendar.get(Calendar.MONTH)+1)+"-"+
                    String.valueOf(calendar.get(Calendar.DATE))+" "+
                    String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))+":"+
                    String.valueOf(calendar.get(Calendar.MINUTE))+":"+
                    String.valueOf(calendar.get(Calendar.SECOND))
                    ;
        }catch (Exception ex) {
            return  null;
        }
    }

    // 添加内容到聊天列表，当较短时间内到达重复消息时跳过添加
    private void addItemChatInfo(ItemChatInfo itemChatInfo) {
        try {
            // 检查是否有重复消息（基于 content 匹配）
            if (itemChatInfo.content != null && itemChatInfo.content.length() > 0 && itemChatInfo.content.indexOf("#") > 0) {
                String newContentPrefix = "";
                String newTimeStamp = "";
                String[] newContentParts = itemChatInfo.content.split("#");
                // Fields 0, 1 and 3 form the identity key and field 2 is the timestamp; with fewer
                // than four fields the key stays empty, so it never matches an existing item.
                if (newContentParts.length >= 4) {
                    // 构建用于比较的前缀（索引 0,1,3，跳过时间戳索引 2）
                    newContentPrefix = newContentParts[0] + "#" + newContentParts[1] + "#" + newContentParts[3];
                    newTimeStamp = newContentParts[2];
                }
                // 遍历现有列表查找重复
                for (ItemChatInfo existingItem : itemChatInfoList) {
                    // Only items of the same msgType are compared, and every add scans the whole
                    // list.
                    if (existingItem.msgType == itemChatInfo.msgType && existingItem.content != null && existingItem.content.indexOf("#") > 0) {
                        String existingContentPrefix = "";
                        String existingTimeStamp = "";
                        String[] existingContentParts = existingItem.content.split("#");
                        if (existingContentParts.length >= 4) {
                            existingContentPrefix = existingContentParts[0] + "#" + existingContentParts[1] + "#" + existingContentParts[3];
                            existingTimeStamp = existingContentParts[2];
                        }
                        // 基于内容前缀匹配来查找重复项
                        if (newContentPrefix.length() > 0 && newContentPrefix.equals(existingContentPrefix)) {
                            // 时间戳允许 2 秒误差
                            boolean duplicateTime2s = false;
                            // Both timestamps must be 14 characters in yyyyMMddHHmmss form,
                            // reformatted to "yyyy-MM-dd HH:mm:ss" before conversion; other
                            // lengths can only match exactly.
                            if (newTimeStamp.length() == 14 && existingTimeStamp.length() == 14) {

                                try {
                                    String nts = newTimeStamp.substring(0,4)+"-"
                                            +newTimeStamp.substring(4,6)+"-"
                                            +newTimeStamp.substring(6,8)+" "
                                            +newTimeStamp.substring(8,10)+":"
                                            +newTimeStamp.substring(10,12)+":"
                                            +newTimeStamp.substring(12,14);
                                    String ets = existingTimeStamp.substring(0,4)+"-"
                                            +existingTimeStamp.substring(4,6)+"-"
                                            +existingTimeStamp.substring(6,8)+" "
                                            +existingTimeStamp.substring(8,10)+":"
                                            +existingTimeStamp.substring(10,12)+":"
                                            +existingTimeStamp.substring(12,14);

                                    String utc1 = DateUtil.zone2UTC(nts);
                                    String utc2 = DateUtil.zone2UTC(ets);
                                    if(utc1!=null && utc2!=null){
                                        if(utc1.equals(utc2)){
                                            //success
                                            duplicateTime2s = true;
                                        }else{
                                            // 将UTC时间字符串的时间对比
                                            try {
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                                try {
                                                    // 解析UTC时间字符串
                                                    Date date1 = sdf.parse(utc1);
                                                    Date date2 = sdf.parse(utc2);

                                                    // 计算时间差（毫秒）
                                                    long timeDiff = Math.abs(date1.getTime() - date2.getTime());

                                                    // 判断是否在2000毫秒（2秒）以内
                                                    boolean isWithin2Seconds = timeDiff <= 2000;

                                                    if (isWithin2Seconds) {
                                                        duplicateTime2s = true;
                                                    }
                                                } catch (Exception e) {
                                                    // 格式错误，不是有效的自定义格式
                                                }
                                            } catch (Exception e) {
                                                IOUtils.log(tag, getApplicationContext(), "时间戳转换失败: " + e.getMessage());
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    IOUtils.log(tag, getApplicationContext(), "时间戳转换失败: " + e.getMessage());
                                }
                            }
                            // 完全匹配或 2 秒内时间匹配
                            if (newTimeStamp.equals(existingTimeStamp) || duplicateTime2s) {
                                IOUtils.log(tag, getApplicationContext(), "发现重复消息，跳过添加: " + itemChatInfo.content + " (existing: " + existingItem.content + ")");
                                return;
                            }
                        }
                    }
                }
            }

            // A type-3 date row is inserted before the message whenever its day format differs
            // from the last item in the list, or the list is empty.
            int topViewPoint = 0;
            String formatDate = null;
            if (itemChatInfoList.size() > 0) {
                if (itemChatInfo.getChatDateFormat().equals(itemChatInfoList.get(itemChatInfoList.size() - 1).getChatDateFormat())) {
                    topViewPoint = 0;
                } else {
                    formatDate = itemChatInfo.getChatDateFormat();
                    topViewPoint = 1;
                }
            } else {
                formatDate = itemChatInfo.getChatDateFormat();
                topViewPoint = 1;
            }

            if (topViewPoint != 0) {
                itemChatInfoList.add(new ItemChatInfo(3, formatDate));

            }
            itemChatInfoList.add(itemChatInfo);

            // While a MediaPlayer exists, this call does not redraw the list.
            if (mediaPlayer == null) {
                itemChatAdapter.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e98");
        }

    }

    @Override
    public void startFtpImageActivity(ItemChatInfo itemChatInfo, ImageView imageView) {
        // The viewer gets the whole imgLists, not just the tapped image, and opens only when the
        // item has a local path.
        if (itemChatInfo.localFilePath != null) {
            Intent intent = new Intent(this, ViewPagerActivity.class);
            intent.putStringArrayListExtra("imagepath", imgLists);
            startActivityWithAnim(intent);
        }

    }

    @Override
    public void starthareActivity(final ItemChatInfo itemChatInfo) {
        if (isNetworkConnected(this) && (chat.equals("") || chat.equals(null) || chat.equals("1"))) {
            saveXY();
            try {
                String devid = itemChatInfo.content;
                String sname = itemChatInfo.senderName;
                sname = sname.substring(sname.indexOf("@") + 1);
                String FileName = sname.substring(sname.indexOf("_") + 1);
                // The delete/share menu only appears for content with no ':' that does not begin
                // with "202" and names a .jpg or .amr file.
                if (devid.indexOf(":") < 0 && !devid.startsWith("202")
                ) {
                    if (devid.indexOf(".jpg") > -1 || devid.indexOf(".amr") > -1) {
                        String[] items = {UIUtils.getString(R.string.delmsg), UIUtils.getString(R.string.voice_share)};
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                share_position = -1;
                                nshare = "";
                                if (item == 0) {
                                    del_voice(itemChatInfo);

                                } else if (item == 1) {
                                    int permission = ActivityCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    if (permission == PackageManager.PERMISSION_GRANTED) {
                                        share_voice(itemChatInfo, 21);
                                    } else {
                                        // 保存待分享的消息，授权后再分享
                                        nshare = itemChatInfo.content.toString() + "@@@" + itemChatInfo.senderName.toString();
                                            // Request code 12 identifies this request when the
                                            // permission result comes back.
                                            ActivityCompat.requestPermissions(ChatActivity.this, new String[]{
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            }, 12); // 请求写存储的权限
                                    }
                                }
                                dialog.cancel();
                            }
                        });

                        builder.show();
                    } else {
                        isNetworkConnected(this);
                    }
                }
            } catch (Exception ex) {
                IOUtils.log(tag, getApplicationContext(), "Chat Exception e99");
            }
        }
    }
    @Override
    public void startFtpAudioActivity(ItemChatInfo itemChatInfo, final Button button, final ImageView imageViewUnread, final SeekBar seekBar) {
        // When Config.FTP is set, playTimer is posted at once and none of the tap handling below
        // runs.
        if (Config.FTP) {
            handler.postDelayed(playTimer, 1);
        } else {
            // Taps are ignored until two whole seconds have passed since waittime, because integer
            // division turns 1999 ms into 1; for example a tap 1.5 s after the last start does
            // nothing.
            if ((System.currentTimeMillis() - waittime) / 1000 >= 2) {
                dl_fin = false;
                saveXY();
                String fname = IOUtils.DataLoc(this, "chat") + "/" + itemChatInfo.content;

                final File file = new File(fname);
                if (play == false) {
                    button.setBackgroundResource(R.drawable.msg_play);
                    waittime = System.currentTimeMillis();
                    plist = itemChatInfo.content;
                    String[] PLIST = itemChatInfo.content.split("#");
                    try {
                        try {
                            if (PLIST.length > 0 &&
                                    !PLIST[2].equals("") && !PLIST[2].equals("null") && !PLIST[2].equals(null)) {
                                //当前时间
                                Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                //记录的时间
                                Calendar recodeTime = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                // 比较两个时间
                                try {
                                    int year = Integer.valueOf(PLIST[2].substring(0,4));
                                    int month = Integer.valueOf(PLIST[2].substring(4,6));
                                    int day = Integer.valueOf(PLIST[2].substring(6,8));
                                    recodeTime.set(Calendar.YEAR,year);
                                    recodeTime.set(Calendar.MONTH,month-1);
                                    recodeTime.set(Calendar.DATE,day);

                                    // Despite its name this holds whole days, not milliseconds;
                                    // recodeTime keeps the current time of day, so a message
                                    // recorded three calendar days ago gives 3.
                                    diffTimeInMillis = (currentTime.getTimeInMillis() - recodeTime.getTimeInMillis()) / 1000/60/60/24;
                                } catch (Exception ex){
                                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e100");
                                }
                            }
                        } catch (Exception ex) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e101");
                        }
                    } catch (Exception e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e102");
                    }
                    try {
                        if (!file.exists()) {
                            if (isNetworkConnected(this)) {
                                dl = false;
                                // A file missing locally is only downloaded when its recorded date
                                // is at most Config.amrdate days old; older entries get the error
                                // icon and play stays false.
                                if (diffTimeInMillis>Config.amrdate) {
                                    Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.fail_to_get_data), Toast.LENGTH_SHORT).show();
                                    button.setBackgroundResource(R.drawable.msg_err);
                                    play = false;
                                } else {
                                    ftpsec = 0;
                                    ftperr = false;
                                    play = true;
                                    button.setBackgroundResource(R.drawable.msg_dl);
                                    imageViewUnread.setVisibility(View.GONE);
                                    new FtpDownloadAudioTask(itemChatInfo, button, seekBar).execute();

                                }
                            } else {
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            // A file already on disk still goes through FtpDownloadAudioTask, with
                            // dl set to true first.
                            play = true;
                            dl = true;
                            button.setBackgroundResource(R.drawable.msg_play);
                            imageViewUnread.setVisibility(View.GONE);
                            new FtpDownloadAudioTask(itemChatInfo, button, seekBar).execute();
                        }
                    } catch (Exception ex) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e103");
                    }
                } else if (play == true) {
                    // Backdating waittime by one second lets the next tap through after only one
                    // more second instead of two.
                    waittime = System.currentTimeMillis() - 1000;
                    if (dl == true || file.exists()) {
                        try {
                            amr_stop(22);
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e104");
                        }
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e105");
                        }
                    } else {
                        if (dl == false) {
                            try {
                                button.setBackgroundResource(R.drawable.msg_dl);
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                                try {
                                    // Removing pending callbacks first keeps a single
                                    // ftpupdateTimer queued, which then starts one second later
                                    // with ftpsec at 2.
                                    handler.removeCallbacks(ftpupdateTimer);
                                } catch (Exception e) {
                                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e106");
                                }
                                ftpsec = 2;
                                ftperr = false;
                                handler.postDelayed(ftpupdateTimer, 1000);
                            } catch (Exception e) {
                                IOUtils.log(tag, getApplicationContext(), "Chat Exception e107");
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void startAudioActivity(final ItemChatInfo itemChatInfo, final Button button, final ImageView imageView, final SeekBar seekBar) {
        button.setBackgroundResource(R.drawable.msg_sp3);
        imageView.setVisibility(View.GONE);
        play = true;
        dl = true;
        // Duration, seek bar and position all work in whole seconds.
        final int duration = mediaPlayer.getDuration() / 1000;
        seekBar.setMax(duration);
        // A one-element array lets the timer task update the position from inside the anonymous
        // class.
        final int[] currentPosition = {0};
        try {
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (mediaPlayer != null) {
                            currentPosition[0] = mediaPlayer.getCurrentPosition() / 1000;
                        }
                    } catch (Exception e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e108");
                    }

                    try {
                        // The speaker icon cycles sp1, sp2, sp3 by playback second modulo 3.
                        if (currentPosition[0] % 3 == 1) {
                            button.setBackgroundResource(R.drawable.msg_sp1);
                        } else if (currentPosition[0] % 3 == 2) {
                            button.setBackgroundResource(R.drawable.msg_sp2);
                        } else {
                            button.setBackgroundResource(R.drawable.msg_sp3);
                        }
                    }  catch (Exception e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e109");
                    }
                    try {
                        seekBar.setProgress(currentPosition[0]);
                    }  catch (Exception e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e110");
                    }
                    // The timer stops once playback is within one second of the end, and the bar
                    // is snapped to full.
                    if (duration-currentPosition[0]<=1){
                        timer.cancel();
                        try {
                            currentPosition[0] = duration;
                            seekBar.setProgress(duration);
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e111");
                        }
                    }
                    if (!play){
                        timer.cancel();
                        final boolean ended = duration-currentPosition[0]<=1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ended){
                                    button.setBackgroundResource(R.drawable.msg_play);
                                    seekBar.setProgress(duration);
                                }else {
                                    button.setBackgroundResource(R.drawable.msg_pause);
                                }
                            }
                        });
                    }
                }
            };
            // The first tick comes one second after start, then one per second.
            timer.schedule(timerTask, 1000, 1000);
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e112");
        }

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                seekBar.setProgress(seekBar.getMax());
                button.setBackgroundResource(R.drawable.msg_play);
                // On completion, AUTOPLAY moves to the next queued clip; otherwise playback is
                // stopped.
                if (AUTOPLAY) {
                    playNext();
                } else {
                    amr_stop(71);
                }


            }
        });

    }

    public void playNext() {
        try {
            amr_stop(91);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                IOUtils.log(tag, getApplicationContext(), "Chat Exception e128");
            }
            // APLIST is a queue of entries each ended by "@#@"; the head entry is played and then
            // removed from both APLIST and unread.
            if (APLIST.length() > 10) {
                String[] ST = APLIST.split("@#@");
                String fname = IOUtils.DataLoc(this, "chat") +  "/"+ ST[0];
                pfile = new File(fname);
                if (pfile.exists()) {

                    dl = true;
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(pfile.getAbsolutePath());
                        play = true;
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        String devid = ST[0].split("#")[2];
                        devid = devid.substring(0,4) + "-"
                                +devid.substring(4,6) + "-"
                                +devid.substring(6,8) + " "
                                +devid.substring(8,10) + ":"
                                +devid.substring(10,12) + " "
                                +devid.substring(12,14);
                        // Removing the entry from unread and saving it under the device IMEI keeps
                        // it from counting as unread again.
                        unread = unread.replace(ST[0] + "@#@", "");
                        saveflag(device.imei,unread);
                        try {
                            APLIST = APLIST.replace(ST[0] + "@#@", "");
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e129");
                            APLIST = "";
                        }
                        // PLAYING is set before the adapter is notified so the redraw sees the new
                        // entry.
                        PLAYING = ST[0];
                        try {
                            itemChatAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e130");
                        }
                        handler.postDelayed(amrTimer, 10);

                    } catch (IOException e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e131");
                        APLIST = "";
                        amr_stop(12);
                    }
                } else {
                    // A missing file clears the whole queue, so autoplay stops here rather than
                    // skipping to the next entry.
                    APLIST = "";
                }

            } else {
                APLIST = "";
            }

        } catch (Exception ex) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e132");
            APLIST = "";
            amr_stop(18);
        }
    }

    public int getScrollY() {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();

        // This estimate assumes every row has the height of the first visible one; first position
        // 5, height 100 and top -30 give 530.
        return -top + firstVisiblePosition * c.getHeight();
    }

    private void sendMessage() {
        if (!eTextInput.getText().toString().equals("") && eTextInput.getText().toString() != null) {
            if (isNetworkConnected(ChatActivity.this)) {
                //发送信息标志
                sm = eTextInput.getText().toString();
                // The text is kept in sm and the field cleared and the button disabled before
                // sendmsg runs, so a second tap cannot resend it.
                eTextInput.setText("");
                btnMsg.setEnabled(false);
                sendmsg();
            }
        }
    }

    /**
     * Reads the chat folder's <filename>.dat whole and deletes it after a successful read, so each
     * file yields its contents once; an unreadable file returns "".
     */
    private String getmd(String filename){
        String fname = IOUtils.DataLoc(ChatActivity.this, "chat") + "/" + filename +".dat" ;
        File file = new File(fname);
        IOUtils.log(tag, getApplicationContext(), "getmd " +file.toString());
        String imei = "";
        if (file.canRead()) {
            IOUtils.log(tag, getApplicationContext(), "chat file.canRead " ) ;
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(file);
                // available() gives the length of the local file, so one read fills the buffer.
                int length = fin.available();
                byte[] buffer = new byte[length];
                fin.read(buffer);
                imei = new String(buffer);
                file.delete();
            } catch (IOException e) {
                IOUtils.log(tag, getApplicationContext(), "chat IOException file.canRead " ) ;
            }


        }else{
            IOUtils.log(tag, getApplicationContext(), "chat file.cannot Read " ) ;
        }
        return imei;
    }

    @Override
    protected void onResume() {
        MelviDorApplication.mInstance.actionId = 0;
        getupdate=false;
        intentFilter = new IntentFilter("INTENT_PN_REFRESH");
        // Clamped so that repeated resumes never drive the shared push counter below zero.
        BDPushReceiver.count--;
        if (BDPushReceiver.count<0) BDPushReceiver.count = 0;
        BadgeUtil.resetBadgeCount(this, R.drawable.logo);
        tvvTitle.setText(device.name);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        notificationManager.cancelAll();
        try {
            // The receiver is registered here and unregistered in close() from onPause, so each
            // resume pairs with one pause. A registration failure is only logged, and the screen
            // then runs without broadcast refreshes.
            IntentFilter myFilter = new IntentFilter();
            myFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            myFilter.addAction("REFRESH");
            RegisterReceiverHelper.registerReceiver(mContext,mReceiver, myFilter);
        }
        catch (Exception   e2){
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e139");
        }
        sqLiteHandler.setSqLite(tag, this);
        // The trailing ";" stops a model from matching the start of a longer entry: "A1;" is not
        // found in "A12;". Unlisted models lose all voice controls and the key row, and the stored
        // mode is forced to alerts.
        if (Config.VOICE.indexOf(device.device+";") <= -1) {
            chat_audio.setVisibility(View.GONE);
            chat_voice.setVisibility(View.GONE);
            tvkey.setVisibility(View.GONE);
            preferenceUtil.putString("chat","2");
        }
        // Models containing "V" keep the key row but not the voice buttons.
        if (device.device.indexOf("V")>-1){
            chat_audio.setVisibility(View.GONE);
            chat_voice.setVisibility(View.GONE);
        }

        try {
            unread=getflag(device.imei);
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e140");
            unread="";
        }
        try {
            handler.postDelayed(ftpcompTimer, 1000);
            // A ten-character date such as "yyyy/MM/dd" becomes "yyyy-MM-dd" and is the selected
            // date. ROUTERDATE is then cleared so later resumes do not apply it again.
            if (Config.ROUTERDATE.length() == 10) {
                Config.ROUTERDATE = Config.ROUTERDATE.replace("/", "-");
                Config.SELDATE = Config.ROUTERDATE;
                Config.ROUTERDATE = "";
                RefreshChatView();
            }
        }
        catch (Exception e){
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e141");
        }
        // Polling runs only for today's date; other dates are loaded once.
        if (Config.SELDATE.equals(today)) {
            updateData(1);
            // The first run starts at once and then repeats every refreshTime seconds, so
            // updateData runs twice at start. Timer.schedule rejects a period of zero or less, so
            // refreshTime must be positive.
            timer1 = new Timer();
            timer1.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer thread, while updateData changes views and must
                    // run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateData(2);
                        }
                    });
                }
            }, new Date(), refreshTime*1000);
        }
        super.onResume();
    }


    /**
     * Skipped while recording. Demo mode and no network only stop the refresh spinner. Otherwise
     * the current mode decides whether chat or alerts are fetched.
     */
    private void updateData(int tm){
        if(isRecording){
            IOUtils.log(tag, getApplicationContext(), "正在录音中，跳过updateData避免干扰");
            return;
        }

        try {
            if (isNetworkConnected(this))
            {
                if (!MelviDorApplication.demo) {
                    if (chat.equals("1")) {
                        getXY(12);
                        // Puts the list back at the saved position so a periodic refresh does not
                        // make it jump.
                        listView.setSelectionFromTop(scrolledX, scrolledY);
                        try {
                            SubmitGetChat("", 13);
                        }
                        catch (Exception   e2){
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e142");
                            if (mProgressDilog!=null) mProgressDilog.dissmissProgressDilog();
                        }
                    } else {
                        String ss = refreshAlertView(5);
                        try {
                            SubmitGetAlert(ss);
                        }
                        catch (Exception   e2){
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e143");
                        }
                    }
                }
                else {
                    mRefreshLayout.setRefreshing(false);
                }
            }
            else
            {
                mRefreshLayout.setRefreshing(false);
                if (mProgressDilog!=null) mProgressDilog.dissmissProgressDilog();
            }
        }
        catch (Exception   e2){
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e144");
        }
    }


    @Override
    protected void onPause() {
        try {
            if (mediaPlayer!= null) {
                // Looping is turned off before stop() so the player does not restart.
                mediaPlayer.setLooping(false);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        catch (Exception e){
            IOUtils.log(tag, getApplicationContext(), "chat onPause Exception e1");
        }
        try {
           amr_stop(36);
        }
        catch (Exception e){
            IOUtils.log(tag, getApplicationContext(), "chat onPause Exception e2");
        }
        MelviDorApplication.mInstance.autoLogon = true;
        MelviDorApplication.mInstance.isLogon = true;
        try {
            // A cancelled Timer cannot be scheduled again. It is nulled so onResume or a tab
            // switch creates a new one.
            if (timer1!=null) {
                timer1.cancel();
                timer1 = null;
            }
        }
        catch (Exception e){
            IOUtils.log(tag, getApplicationContext(), "Chat onPause Exception e1");
        }
        try {
            if (timer2!=null) {
                timer2.cancel();
                timer2 = null;
            }
        }
        catch (Exception   e2){
            IOUtils.log(tag, getApplicationContext(), "Chat onPause Exception e2");
        }
        // close() also unregisters the receiver registered in onResume.
        close();
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        try {
            if (receiver != null) {
                RegisterReceiverHelper.unregisterReceiver(mContext, receiver);
                receiver = null;
            }
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat onDestroy Exception e1");
        }
        super.onDestroy();
    }

    /// 停止录音播放接口
    private void close() {
        // Each step has its own try so that one failure does not skip the others.
        try {
            rechandler.removeCallbacks(recTimer);
        }
        catch (Exception   e2){
            IOUtils.log(tag, getApplicationContext(), "Chat close() Exception e1");
        }
        try {
            // The voice button stays visible only while a chat session is active.
            if (chating)
                chat_voice.setVisibility(View.VISIBLE);
            else
                chat_voice.setVisibility(View.GONE);
            tvrec.setText("");
            sec = 0;
            recpg = "";
            play=false;
            PLAYING ="";
        }
        catch (Exception   e2){
            IOUtils.log(tag, getApplicationContext(), "Chat close() Exception e2");
        }
        try {
            handler.removeCallbacks(updateTimer);
            RegisterReceiverHelper.unregisterReceiver(mContext,mReceiver);
        }
        catch (Exception   e2){
            IOUtils.log(tag, getApplicationContext(), "Chat close() Exception e3");
        }
    }

    private void AppReq() {
        if (isNetworkConnected(this))
        {
            mProgressDilog.showProgressDilog(null);
            String url = null;
            saveXY();
            // tm carries the phone's time zone; req selects the action on the server.
            String sss= Config.SERVER_URL+"api_req.php?imei="+myIMEI+"&req="+req+"&tm="+MapUtil.getzone(this);
            IOUtils.log(tag,getApplicationContext(),"appreq "+sss);
            Config.logTime = System.currentTimeMillis();
            if(! sss.equals("")) {
                url = sss;
                IOUtils.log(tag, getApplicationContext(), url);
                OkHttpUtils
                        .get()
                        .url(url)
                        .addHeader("User-Agent", Config.AGENT)
                        .build()
                        .connTimeOut(8000)
                        .readTimeOut(8000)
                        .writeTimeOut(8000)
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                IOUtils.log(tag, getApplicationContext(), "OnError");
                                if (mProgressDilog!=null) mProgressDilog.dissmissProgressDilog();
                                IOUtils.ChangeIP(21);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                IOUtils.log(tag, getApplicationContext(), response);
                                // Whole seconds after integer division: 3999 ms gives 3 and does
                                // not count as slow, 4000 ms gives 4 and switches the server even
                                // though the call succeeded.
                                long sp = (System.currentTimeMillis() - Config.logTime) / 1000;
                                if (sp > 3) {
                                    IOUtils.ChangeIP(14);
                                }
                                // A response of exactly 18 characters, or one containing "Err",
                                // ends the call with no toast and no UI change.
                                if (response.length() == 18 || response.contains("Err")) {
                                    if (mProgressDilog!=null) mProgressDilog.dissmissProgressDilog();
                                    return;
                                }
                                JSONObject ob = null;
                                try {
                                    ob = new JSONObject(response);
                                    // Reached only when the body parses as JSON; any answer drops
                                    // a pending updateTimer run.
                                    handler.removeCallbacks(updateTimer);
                                    String status = ob.getString("result");
                                    if (status.equals("Y")) {
                                        // 3, 31, 32 and 33 are the voice requests; 31 to 33 match
                                        // the 10, 30 and 60 second choices in the chat_audio
                                        // dialog.
                                        if (req==3 ||req==31 ||req==32 ||req==33 ) {
                                            sec = 0;
                                            chat_audio.setVisibility(View.GONE);
                                            chat_voice.setVisibility(View.GONE);
                                            recpg = UIUtils.getString(R.string.voice_connect);
                                        }
                                        else {
                                            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.success_send), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else {
                                        // A refused voice request stops the progress runnable and
                                        // resets the counter so the buttons can be used again.
                                        if(req==3 ||req==31 ||req==32 ||req==33 ) {
                                            rechandler.removeCallbacks(recTimer);
                                            recpg = "";
                                            tvrec.setText("");
                                            sec = 0;
                                        }
                                        Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                catch (Exception e) {
                                    // A body that fails to parse also restores the voice button,
                                    // which the refusal branch above does not do.
                                    if(req==3 ||req==31 ||req==32 ||req==33 ) {
                                        rechandler.removeCallbacks(recTimer);
                                        recpg = "";
                                        if (chating)
                                            chat_voice.setVisibility(View.VISIBLE);
                                        else
                                            chat_voice.setVisibility(View.GONE);
                                        tvrec.setText("");
                                        sec = 0;
                                    }
                                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e21");
                                    Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                                }
                                if (mProgressDilog!=null) mProgressDilog.dissmissProgressDilog();
                            }
                        });
            }
        }
        else
            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
    }

    private void initCal() {
        CheckDat();
        Intent intent = new Intent(this,CalActivity.class);
        startActivityWithAnim(intent);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ivCal:
                initCal();
                break;
            case R.id.btnMsg:
                if (!MelviDorApplication.demo) {
                    // Messages are sent only while the device is online, and only outside demo
                    // mode.
                    if (!Config.state) {
                        Toast.makeText(getApplicationContext(), device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (isNetworkConnected(this)) {
                        sendMessage();
                    } else {
                        Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.ivDel:
                if (!MelviDorApplication.demo)
                {
                    if (isNetworkConnected(this)) {
                        new AlertDialog.Builder(this)
                                .setMessage(UIUtils.getString(R.string.DelAllMsg))
                                .setTitle(UIUtils.getString(R.string.hint))
                                .setPositiveButton(UIUtils.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        clearAllMsg();
                                    }
                                })
                                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else {
                        Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // 报警信息
            case R.id.tvAlert:
                // Switching tabs always goes back to today, so the polling check below normally
                // passes.
                Config.SELDATE = today;
                tvvTitle.setText(device.name);
                tvTalk.setText(UIUtils.getString(R.string.ic_menu_talk));
                ivCal.setVisibility(View.INVISIBLE);
                try {
                    amr_stop(10);
                }
                catch (Exception e1) {
                    IOUtils.log(tag, getApplicationContext(), "tvAlert Exception e1");
                }
                try {
                    if (timer2 != null) {
                        timer2.cancel();
                        timer2 = null;
                    }
                }
                catch (Exception e2) {
                    IOUtils.log(tag, getApplicationContext(), "tvAlert Exception e2");
                }
                tvAlert.setTextColor(Color.WHITE);
                tvTalk.setTextColor(Color.BLUE);
                tvAlert.setBackgroundResource(R.drawable.btn_pressed);
                tvTalk.setBackground(null);
                chat = "2";
                preferenceUtil.putString("chat",chat);
                functionkey.setVisibility(View.GONE);
                // The list is rebuilt from local data first, so the tab shows content before the
                // server answers.
                refreshAlertView(6);
                itemAlertAdapter = new MsgAdapter(this, itemAlertInfoList, R.layout.item_msg);
                listView.setAdapter(itemAlertAdapter);

                if (isNetworkConnected(this)) {
                    getupdate=true;
                    if (mProgressDilog!=null) mProgressDilog.dissmissProgressDilog();
                    try {
                        SubmitGetAlert("");
                    }
                    catch (Exception e){
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e24");
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                    // Offline, the alert list is rebuilt from local data only.
                    refreshAlertView(1);
                    itemAlertAdapter = new MsgAdapter(this, itemAlertInfoList, R.layout.item_msg);
                    listView.setAdapter(itemAlertAdapter);
                }
                // The old timer is cancelled first, so two timers never poll at once.
                if (timer1 != null) {
                    timer1.cancel();
                    timer1 = null;
                }
                if (Config.SELDATE.equals(today)) {
                    updateData(1);
                    timer1 = new Timer();
                    timer1.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateData(2);
                                }
                            });
                        }
                    }, new Date(), refreshTime*1000);
                }
                break;


           // 聊天记录
            case R.id.tvTalk:
                Config.SELDATE = today;
                ivCal.setVisibility(View.VISIBLE);
                // substring(5) drops the year: "yyyy-MM-dd" becomes "MM-dd".
                tvvTitle.setText(device.name+" "+Config.SELDATE.substring(5).trim());
                tvAlert.setText(UIUtils.getString(R.string.alert_msg));

                try {
                    amr_stop( 7);
                }
                catch (Exception e1) {
                    IOUtils.log(tag, getApplicationContext(), "tvTalk Exception e1");
                }
                recpg = "";
                functionkey.setVisibility(View.VISIBLE);
                // While a voice session is counting, both voice buttons stay hidden.
                if (sec>0) {
                    chat_audio.setVisibility(View.GONE);
                    chat_voice.setVisibility(View.GONE);
                } else {
                    if (chating)
                        chat_voice.setVisibility(View.VISIBLE);
                    else
                        chat_voice.setVisibility(View.GONE);
                    tvrec.setText("");
                }
                // The result depends on equals(): equal strings turn demo mode on whether or not
                // they are the same object. Demo mode hides the audio button and stops all server
                // calls on this screen.
                if (device.imei != "200000000000001" && !device.imei.equals("200000000000001")) {
                    MelviDorApplication.demo = false;
                } else {
                    MelviDorApplication.demo = true;
                    btnaudio.setVisibility(View.INVISIBLE);

                }
                try {
                    if (timer2!=null){
                        timer2.cancel();
                        timer2=null;
                    }
                }
                catch (Exception e2){
                    IOUtils.log(tag, getApplicationContext(), "tvTalk Exception e2");
                }

                tvTalk.setTextColor(Color.WHITE);
                tvAlert.setTextColor(Color.BLUE);
                tvTalk.setBackgroundResource(R.drawable.btn_pressed);
                tvAlert.setBackground(null);

                chat = "1";
                preferenceUtil.putString("chat",chat);

                itemChatAdapter = new ItemChatAdapter(this, itemChatInfoList, this);
                listView.setAdapter(itemChatAdapter);

                if (isNetworkConnected(this)) {
                    if (!MelviDorApplication.demo) {
                        try {
                            SubmitGetChat("", 4);
                        }
                        catch (Exception e){
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e23");
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                }
                if (!MelviDorApplication.demo) {
                    itemChatAdapter.notifyDataSetChanged();
                    // Not in demo mode: amrTimer runs 10 ms after the chat list is shown.
                    handler.postDelayed(amrTimer, 10);
                }

                if (timer1 != null) {
                    timer1.cancel();
                    timer1 = null;
                }
                if (Config.SELDATE.equals(today)) {
                    updateData(1);
                    timer1 = new Timer();
                    timer1.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateData(2);
                                }
                            });
                        }
                    }, new Date(), refreshTime*1000);
                }
                break;

            case R.id.chat_audio:
                if (!MelviDorApplication.demo) {
                    if (!DeviceHelper.showToastForSpecialDevice()){
                        if (!Config.state) {
                            Toast.makeText(getApplicationContext(), device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (isNetworkConnected(this)) {
                            try {
                                // Keeps the screen on so the voice session is not cut off when the
                                // display times out.
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 长亮
                            }
                            catch (Exception   e2){
                                IOUtils.log(tag, getApplicationContext(), "Chat Exception e22");
                            }
                            // Models starting with "8" let the user pick a length. req is set to
                            // 32 before the choice, and closing the dialog without a choice sends
                            // nothing.
                            if (device.device.startsWith("8")) {
                                req = 32;
                                final String[] mListItems = {"10's", "30's","60's"};

                                new AlertDialog.Builder(this).setSingleChoiceItems(mListItems, -1, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) req = 31;
                                        else if (which == 1) req = 32;
                                        else if (which== 2) req = 33;
                                        AppReq();
                                        // These steps run before the asynchronous response
                                        // arrives, so the buttons are hidden and the progress text
                                        // is shown while the request is in flight.
                                        sec = 0;
                                        recpg = UIUtils.getString(R.string.voice_connect);
                                        chat_audio.setVisibility(View.GONE);
                                        chat_voice.setVisibility(View.GONE);
                                        // recTimer first runs one second after the request;
                                        // close() and a refused response remove it.
                                        rechandler.postDelayed(recTimer, 1000);

                                        dialog.cancel();
                                    }
                                }).show();
                                return;
                            }
                            // Other models send the single voice request 3 with no length choice.
                            req = 3;
                            AppReq();
                            sec = 0;
                            recpg = UIUtils.getString(R.string.voice_connect);
                            chat_audio.setVisibility(View.GONE);
                            chat_voice.setVisibility(View.GONE);
                            rechandler.postDelayed(recTimer, 1000);
                        } else
                            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
    /**
     * Deletes this device's files from the chat data folder. Any failure, including a missing
     * folder, is logged and ignored.
     */
    private void delfile(String ca) {
        try {
            IOUtils.log(tag, getApplicationContext(), "Del:" + ca);
            String f = IOUtils.DataLoc(ChatActivity.this, "chat");
            File dir = new File(f);
            // If the folder does not exist, listFiles returns null and the loop throws. The catch
            // then logs e25 and nothing is deleted.
            File[] files = dir.listFiles();// 该文件目录下文件全部放入数组
            for (File file : files) {// 遍历目录下所有的文件
                // Deletion happens only when ca is "" or "null". Any other value removes nothing.
                if ((file.getName().indexOf(device.imei) > -1 || file.getName().startsWith(FileUtils.encodeWord(device.imei))) && (ca.equals("") || ca.equals("null") || ca.equals(null))) {
                    file.delete(); // 删除该设备的文件
                }
            }
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e25");
        }
    }

    /**
     * Clears either the chat or the alert list locally, then asks the server to clear the same
     * kind.
     */
    private void clearAllMsg() {
        String strUrl;
        String reqType = "1";
        // An empty chat value or "1" means the chat view. Any other value clears alerts and sends
        // req=2 instead of req=1.
        if (chat.equals("")||chat.equals(null)||chat.equals("1")) {
            // Local records are cleared before the network check. They are gone even when offline
            // or when the server request fails.
            itemChatInfoList.clear();
            // Resetting md5 along with the list keeps it from referring to messages that no longer
            // exist.
            md5 = "";
            tvTalk.setText(UIUtils.getString(R.string.ic_menu_talk));
            // The adapter is notified only while no MediaPlayer is held.
            if (mediaPlayer == null) {
                itemChatAdapter.notifyDataSetChanged();
            }
            // An empty argument deletes every chat file of this device.
            delfile("");
            try {
                // A database failure is only logged, so the list and files are already cleared
                // even if rows remain.
                sqLiteHandler.sqlite.chatHelper.delrecords(device.imei);
            } catch (Exception e) {
                IOUtils.log(tag, getApplicationContext(), "Chat Exception e271");
            }
        } else {
            itemAlertInfoList.clear();
            if (mediaPlayer == null) {
                itemAlertAdapter.notifyDataSetChanged();
            }
            try {
                sqLiteHandler.sqlite.alertHelper.delrecords(myIMEI);
            } catch (Exception e) {
                IOUtils.log(tag, getApplicationContext(), "Chat Exception e27");
            }
            // The alert label loses its count once the list is emptied.
            tvAlert.setText(UIUtils.getString(R.string.alert_msg));
            reqType = "2";
        }
        // Cancels every notification posted by the app, not just this device's, and runs whether
        // or not the network is up.
        notificationManager.cancelAll();
        if (isNetworkConnected(ChatActivity.this)) {
            // The server request uses MelviDorApplication.currentImei, while the local deletes use
            // device.imei or myIMEI.
            strUrl = Config.SERVER_URL + "api_dalert.php?imei=" + MelviDorApplication.currentImei + "&req=" + reqType + "&tm=" + MapUtil.getzone(ChatActivity.this);
            IOUtils.log(tag,getApplicationContext(), "clear all "+strUrl);
            Config.logTime = System.currentTimeMillis();
            if (!strUrl.equals("")) {
                IOUtils.log(tag,getApplicationContext(), strUrl);
                // Connect, read and write each time out after 8 seconds.
                OkHttpUtils.get().url(strUrl).addHeader("User-Agent", Config.AGENT).build().connTimeOut(8000L).readTimeOut(8000L).writeTimeOut(8000L).execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        IOUtils.log(tag,getApplicationContext(), "OnError");
                        if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
                        IOUtils.ChangeIP(21);
                    }

                    @Override
                    public void onResponse(String jstr, int id) {
                        IOUtils.log(tag,getApplicationContext(), jstr);
                        // A reply arriving more than 3 s after logTime was set triggers
                        // IOUtils.ChangeIP(14). A request error triggers ChangeIP(21).
                        if( ((System.currentTimeMillis()-Config.logTime ) /1000)>3) IOUtils.ChangeIP(14);
                        // A reply exactly 18 characters long, or one containing "Err", only closes
                        // the progress dialog. No toast is shown.
                        if (jstr.length() != 18 && (!jstr.contains("Err"))) {
                            boolean chkTrackState = false;
                            try {
                                JSONObject otherObject = new JSONObject(jstr);
                                // Success needs a JSON "result" field equal to "Y". A parse
                                // failure leaves this false and shows the failure toast.
                                chkTrackState = "Y".equals(otherObject.getString("result"));
                            }
                            catch (Exception e) {
                                IOUtils.log(tag, getApplicationContext(), "Chat Exception e28");
                            }
                            if (chkTrackState) {
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                            }
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                        } else {
                            if (mProgressDilog != null)
                                mProgressDilog.dissmissProgressDilog();
                        }
                    }
                }

                );
            }
        } else {
            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the recording overlay views and loads the microphone animation frames.
     */
    private void init() {
        micImage = (ImageView) findViewById(R.id.ivRecordPic);
        recordingHint = (TextView) findViewById(R.id.tvTime);
        recordingContainer = (LinearLayout) findViewById(R.id.recordContainer);
        // Fourteen frames, indexed 0 to 13.
        micImages = new Drawable[]{
                getResources().getDrawable(R.drawable.record_animate_01),
                getResources().getDrawable(R.drawable.record_animate_02),
                getResources().getDrawable(R.drawable.record_animate_03),
                getResources().getDrawable(R.drawable.record_animate_04),
                getResources().getDrawable(R.drawable.record_animate_05),
                getResources().getDrawable(R.drawable.record_animate_06),
                getResources().getDrawable(R.drawable.record_animate_07),
                getResources().getDrawable(R.drawable.record_animate_08),
                getResources().getDrawable(R.drawable.record_animate_09),
                getResources().getDrawable(R.drawable.record_animate_10),
                getResources().getDrawable(R.drawable.record_animate_11),
                getResources().getDrawable(R.drawable.record_animate_12),
                getResources().getDrawable(R.drawable.record_animate_13),
                getResources().getDrawable(R.drawable.record_animate_14)
        };
    }

    /**
     * Stops and releases the recorder. Any exception is logged with its message and swallowed.
     */
    private void stopRecoder() {
        try {
            IOUtils.log(tag,getApplicationContext(), "stopRecoder: audiofile=" + (audiofile != null ? audiofile.exists() : "null"));
            // If the audio file is missing, the recorder is neither stopped nor released and keeps
            // its reference.
            if (audiofile != null && audiofile.exists()) {
                IOUtils.log(tag,getApplicationContext(), "停止录音器");
                // 只有在音频文件存在时才停止和释放录音器
                recorder.stop();
                recorder.release();
                // Nulling the recorder also stops updateMicStatus from posting again.
                recorder = null;
                IOUtils.log(tag,getApplicationContext(), "录音器已停止并释放");
            } else {
                IOUtils.log(tag,getApplicationContext(), "音频文件不存在，无法停止录音");
            }
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e32: " + e.getMessage());
        }
    }

    /**
     * Samples recorder loudness, converts it to decibels, and posts half of that value to mHandler
     * as the message code.
     */
    private void updateMicStatus() {
        if (recorder != null) {
            // Integer division by BASE happens before the double conversion, so any ratio of 1 or
            // less becomes 0. A ratio of 100 gives 20 * log10(100) = 40, which is sent as message
            // 20.
            double maxAmplitude = recorder.getMaxAmplitude() / BASE;
            if (maxAmplitude > 1) {
                maxAmplitude = 20 * Math.log10(maxAmplitude);
            } else {
                maxAmplitude = 0;
            }
            // The timer reschedules itself every SPACE ms while recorder is non-null. stopRecoder
            // nulls recorder, which ends the polling.
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
            mHandler.sendEmptyMessage((int) maxAmplitude / 2);
        }
    }

    // 刷新报警列表，返回最新一条报警的时间
    private String refreshAlertView(int Flag) {
        // The list is cleared before reading, so the view shows only what the store returns now.
        if (itemAlertInfoList != null) itemAlertInfoList.clear();
        String alertTime = null;
        JSONArray arrayLastMsgs = null;
        try {
            arrayLastMsgs = sqLiteHandler.sqlite.alertHelper.getLastRecords(myIMEI, null);
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e33");
        }
        // rec_alert counts raw rows, including any repeats that are dropped below.
        rec_alert = arrayLastMsgs.length();
        if (arrayLastMsgs.length() == 0) {
            // An empty store returns the literal string "null", not a null reference. The count
            // label and the delete icon are left as they were.
            return "null";
        }
        if (arrayLastMsgs != null && arrayLastMsgs.length() > 0) {
            AlertInfo aInfo;
            try {
                JSONObject subObject = null;
                Boolean issave = false;
                // Holds the JSON text of every kept row, each followed by a comma, and serves as
                // the seen-set for the substring check.
                String zzz = "";
                String jstr = "";
                for (int j = 0; j < arrayLastMsgs.length(); j++) {
                    subObject = arrayLastMsgs.getJSONObject(j);
                    aInfo = new AlertInfo(subObject);
                    // Drops a row that repeats the previous kept row or whose JSON text already
                    // appears in zzz. Either case sets issave, so the store is rewritten without
                    // the repeats.
                    if (!jstr.equals(subObject.toString())) {
                        if (zzz.indexOf(subObject.toString()) < 0) {
                            ItemAlertInfo itemai = new ItemAlertInfo(aInfo.imei, aInfo.msg, aInfo.updatetime, aInfo.updatetime);
                            itemAlertInfoList.add(itemai);
                            // Remembers only the last kept row, so the equality check catches
                            // back-to-back repeats cheaply.
                            jstr = subObject.toString();
                            zzz += subObject.toString() + ",";
                        } else {
                            issave = true;
                        }
                    } else {
                        issave = true;
                    }
                    // Only the first row's time is returned, so "latest alert" depends on
                    // getLastRecords giving the newest row first.
                    if (j == 0) {
                        alertTime = aInfo.updatetime;
                    }
                }
                // Turns the comma-joined rows back into a JSON array. For example, "a,b," becomes
                // "[a,b,]" and then "[a,b]". With no kept rows, "[]" becomes "[" + "]", which is
                // still a valid empty array.
                zzz = ("[" + zzz + "]").replace(",]", "]");
                // When any repeat was seen, all alert rows for myIMEI are deleted and the
                // de-duplicated array is inserted in their place.
                if (issave) {
                    try {
                        sqLiteHandler.sqlite.alertHelper.delrecords(myIMEI);
                        arrayLastMsgs = new JSONArray(zzz);
                        sqLiteHandler.sqlite.alertHelper.insert(arrayLastMsgs);
                    } catch (Exception e) {
                        IOUtils.log(tag,getApplicationContext(), "Chat Exception e34");
                    }
                }
            } catch (Exception e) {
                IOUtils.log(tag,getApplicationContext(), "Chat Exception e35");
            }
        }
        // The count shown is the de-duplicated list size, not rec_alert.
        tvAlert.setText(UIUtils.getString(R.string.alert_msg) + " (" + itemAlertInfoList.size() + ")");
        // The delete icon is visible only when at least one alert is listed.
        if(itemAlertInfoList.size()>0){
            ivDel.setVisibility(View.VISIBLE);
        }else{
            ivDel.setVisibility(View.INVISIBLE);
        }
        return alertTime;
    }

    /**
     * Maps numeric alert codes 1 to 80 to alert_type_N strings. Other numbers come back unchanged,
     * because no prefix below matches a digit string.
     */
    private String almsg(String al) {
        try {
            switch (Integer.valueOf(Integer.parseInt(al))) {
                case 1:
                    al = UIUtils.getString(R.string.alert_type_1);
                    break;
                case 2:
                    al = UIUtils.getString(R.string.alert_type_2);
                    break;
                case 3:
                    al = UIUtils.getString(R.string.alert_type_3);
                    break;
                case 4:
                    al = UIUtils.getString(R.string.alert_type_4);
                    break;
                case 5:
                    al = UIUtils.getString(R.string.alert_type_5);
                    break;
                case 6:
                    al = UIUtils.getString(R.string.alert_type_6);
                    break;
                case 7:
                    al = UIUtils.getString(R.string.alert_type_7);
                    break;
                case 8:
                    al = UIUtils.getString(R.string.alert_type_8);
                    break;
                case 9:
                    al = UIUtils.getString(R.string.alert_type_9);
                    break;
                case 10:
                    al = UIUtils.getString(R.string.alert_type_10);
                    break;
                case 11:
                    al = UIUtils.getString(R.string.alert_type_11);
                    break;
                case 12:
                    al = UIUtils.getString(R.string.alert_type_12);
                    break;
                case 13:
                    al = UIUtils.getString(R.string.alert_type_13);
                    break;
                case 14:
                    al = UIUtils.getString(R.string.alert_type_14);
                    break;
                case 15:
                    al = UIUtils.getString(R.string.alert_type_15);
                    break;
                case 16:
                    al = UIUtils.getString(R.string.alert_type_16);
                    break;
                case 17:
                    al = UIUtils.getString(R.string.alert_type_17);
                    break;
                case 18:
                    al = UIUtils.getString(R.string.alert_type_18);
                    break;
                case 19:
                    al = UIUtils.getString(R.string.alert_type_19);
                    break;
                case 20:
                    al = UIUtils.getString(R.string.alert_type_20);
                    break;
                case 21:
                    al = UIUtils.getString(R.string.alert_type_21);
                    break;
                case 22:
                    al = UIUtils.getString(R.string.alert_type_22);
                    break;
                case 23:
                    al = UIUtils.getString(R.string.alert_type_23);
                    break;
                case 24:
                    al = UIUtils.getString(R.string.alert_type_24);
                    break;
                case 25:
                    al = UIUtils.getString(R.string.alert_type_25);
                    break;
                case 26:
                    al = UIUtils.getString(R.string.alert_type_26);
                    break;
                case 27:
                    al = UIUtils.getString(R.string.alert_type_27);
                    break;
                case 28:
                    al = UIUtils.getString(R.string.alert_type_28);
                    break;
                case 29:
                    al = UIUtils.getString(R.string.alert_type_29);
                    break;
                case 30:
                    al = UIUtils.getString(R.string.alert_type_30);
                    break;
                case 31:
                    al = UIUtils.getString(R.string.alert_type_31);
                    break;
                case 32:
                    al = UIUtils.getString(R.string.alert_type_32);
                    break;
                case 33:
                    al = UIUtils.getString(R.string.alert_type_33);
                    break;
                case 34:
                    al = UIUtils.getString(R.string.alert_type_34);
                    break;
                case 35:
                    al = UIUtils.getString(R.string.alert_type_35);
                    break;
                case 36:
                    al = UIUtils.getString(R.string.alert_type_36);
                    break;
                case 37:
                    al = UIUtils.getString(R.string.alert_type_37);
                    break;
                case 38:
                    al = UIUtils.getString(R.string.alert_type_38);
                    break;
                case 39:
                    al = UIUtils.getString(R.string.alert_type_39);
                    break;
                case 40:
                    al = UIUtils.getString(R.string.alert_type_40);
                    break;
                case 41:
                    al = UIUtils.getString(R.string.alert_type_41);
                    break;
                case 42:
                    al = UIUtils.getString(R.string.alert_type_42);
                    break;
                case 43:
                    al = UIUtils.getString(R.string.alert_type_43);
                    break;
                case 44:
                    al = UIUtils.getString(R.string.alert_type_44);
                    break;
                case 45:
                    al = UIUtils.getString(R.string.alert_type_45);
                    break;
                case 46:
                    al = UIUtils.getString(R.string.alert_type_46);
                    break;
                case 47:
                    al = UIUtils.getString(R.string.alert_type_47);
                    break;
                case 48:
                    al = UIUtils.getString(R.string.alert_type_48);
                    break;
                case 49:
                    al = UIUtils.getString(R.string.alert_type_49);
                    break;
                case 50:
                    al = UIUtils.getString(R.string.alert_type_50);
                    break;
                case 51:
                    al = UIUtils.getString(R.string.alert_type_51);
                    break;
                case 52:
                    al = UIUtils.getString(R.string.alert_type_52);
                    break;
                case 53:
                    al = UIUtils.getString(R.string.alert_type_53);
                    break;
                case 54:
                    al = UIUtils.getString(R.string.alert_type_54);
                    break;
                case 55:
                    al = UIUtils.getString(R.string.alert_type_55);
                    break;
                case 56:
                    al = UIUtils.getString(R.string.alert_type_56);
                    break;
                case 57:
                    al = UIUtils.getString(R.string.alert_type_57);
                    break;
                case 58:
                    al = UIUtils.getString(R.string.alert_type_58);
                    break;
                case 59:
                    al = UIUtils.getString(R.string.alert_type_59);
                    break;
                case 60:
                    al = UIUtils.getString(R.string.alert_type_60);
                    break;
                case 61:
                    al = UIUtils.getString(R.string.alert_type_61);
                    break;
                case 62:
                    al = UIUtils.getString(R.string.alert_type_62);
                    break;
                case 63:
                    al = UIUtils.getString(R.string.alert_type_63);
                    break;
                case 64:
                    al = UIUtils.getString(R.string.alert_type_64);
                    break;
                case 65:
                    al = UIUtils.getString(R.string.alert_type_65);
                    break;
                case 66:
                    al = UIUtils.getString(R.string.alert_type_66);
                    break;
                case 67:
                    al = UIUtils.getString(R.string.alert_type_67);
                    break;
                case 68:
                    al = UIUtils.getString(R.string.alert_type_68);
                    break;
                case 69:
                    al = UIUtils.getString(R.string.alert_type_69);
                    break;
                case 70:
                    al = UIUtils.getString(R.string.alert_type_70);
                    break;
                case 71:
                    al = UIUtils.getString(R.string.alert_type_71);
                    break;
                case 72:
                    al = UIUtils.getString(R.string.alert_type_72);
                    break;
                case 73:
                    al = UIUtils.getString(R.string.alert_type_73);
                    break;
                case 74:
                    al = UIUtils.getString(R.string.alert_type_74);
                    break;
                case 75:
                    al = UIUtils.getString(R.string.alert_type_75);
                    break;
                case 76:
                    al = UIUtils.getString(R.string.alert_type_76);
                    break;
                case 77:
                    al = UIUtils.getString(R.string.alert_type_77);
                    break;
                case 78:
                    al = UIUtils.getString(R.string.alert_type_78);
                    break;
                case 79:
                    al = UIUtils.getString(R.string.alert_type_79);
                    break;
                case 80:
                    al = UIUtils.getString(R.string.alert_type_80);
                    break;
                // Only the first matching prefix is handled, and String.replace changes every
                // occurrence of it, not just the leading one.
                default:
                    if (al.toString().startsWith("离开")) {
                        al = al.toString().replace("离开", UIUtils.getString(R.string.exit));
                    } else if (al.toString().startsWith("Leave")) {
                        al = al.toString().replace("Leave", UIUtils.getString(R.string.exit));
                    } else if (al.toString().startsWith("離開")) {
                        al = al.toString().replace("離開", UIUtils.getString(R.string.exit));
                    } else if (al.toString().startsWith("返回")) {
                        al = al.toString().replace("返回", UIUtils.getString(R.string.back));
                    } else if (al.toString().startsWith("Back")) {
                        al = al.toString().replace("Back", UIUtils.getString(R.string.back));
                    } else if (al.toString().startsWith("返回")) {
                        al = al.toString().replace("返回", UIUtils.getString(R.string.back));
                    }
                    break;
            }
        } catch (Exception e) {
            IOUtils.log(tag,getApplicationContext(), "Chat Exception e37");
            if (al.toString().startsWith("离开")) {
                al = al.toString().replace("离开", UIUtils.getString(R.string.exit));
            } else if (al.toString().startsWith("Leave")) {
                al = al.toString().replace("Leave", UIUtils.getString(R.string.exit));
            } else if (al.toString().startsWith("離開")) {
                al = al.toString().replace("離開", UIUtils.getString(R.string.exit));
            } else if (al.toString().startsWith("返回")) {
                al = al.toString().replace("返回", UIUtils.getString(R.string.back));
            } else if (al.toString().startsWith("Back")) {
                al = al.toString().replace("Back", UIUtils.getString(R.string.back));
            } else if (al.toString().startsWith("返回")) {
                al = al.toString().replace("返回", UIUtils.getString(R.string.back));
            }
        }
        return al;
    }

    /**
     * Returns false for a null context, for no active network, or when the lookup throws.
     * Otherwise it returns isAvailable() of the active network.
     */
    private boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(
                                Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager
                        .getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isAvailable();
                }
            } catch (Exception e) {
                IOUtils.log(tag,getApplicationContext(), "Chat Exception e38");
            }
        }
        return false;
    }

    /**
     * Polls the voice-message status for this device and updates recpg, the counters and the voice
     * button from the reply. Does nothing while offline.
     */
    private void sendVoice() {
        if (isNetworkConnected(this)) {
            String voiceurl = "http://voice.tracker.example/api_voice.php?imei=" + device.imei + "&tm=" + MapUtil.getzone(this);

            // The callback measures elapsed time from Config.logTime, so it must be set right
            // before the request is sent.
            Config.logTime = System.currentTimeMillis();
            IOUtils.log(tag, getApplicationContext(), "voice:" + voiceurl);
            if (!voiceurl.equals("")) {
                IOUtils.log(tag, getApplicationContext(), voiceurl);
                OkHttpUtils.get().url(voiceurl).addHeader("User-Agent", Config.AGENT).build()
                        .connTimeOut(8000L).readTimeOut(8000L).writeTimeOut(8000L)
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                IOUtils.log(tag, getApplicationContext(), "OnError");
                                IOUtils.ChangeIP(10);
                            }

                            @Override
                            public void onResponse(String res, int id) {
                                IOUtils.log(tag, getApplicationContext(), res);

                                // If a reply takes more than 3 s, IOUtils.ChangeIP(14) is called
                                // even though the reply is still processed. For example, a reply
                                // after 4500 ms gives stt = 4.
                                long stt = (System.currentTimeMillis() - Config.logTime) / 1000;
                                if (stt > 3) {
                                    IOUtils.ChangeIP(14);
                                }
                                // A reply of exactly 18 characters, or one containing "Err", only
                                // closes the progress dialog. Recording and upload state stay as
                                // they were.
                                if (res.length() == 18 || res.contains("Err")) {
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                } else {
                                    try {
                                        if (res.indexOf("msg") > -1) {
                                            // four hex digits: two for the stage, two for its value
                                            String voice = res.substring(9, 13);
                                            // Stage 01 is recording, and its value is seconds in
                                            // hex. "010A" gives rectime 10. The seconds are
                                            // appended only while orectime is 0, and a 0 value
                                            // forces orectime back to 0.
                                            if (voice.startsWith("01")) {
                                                recpg = UIUtils.getString(R.string.voice_record);
                                                String pg = voice.substring(2);
                                                rectime = Integer.valueOf(Integer.parseInt(pg, 16));
                                                if (rectime == 0) {
                                                    orectime = rectime;
                                                }
                                                if (rectime > 0 && orectime == 0) {
                                                    recpg = UIUtils.getString(R.string.voice_record) + " " + rectime + "s";
                                                }
                                            } else if (voice.equals("0200")) {
                                                recpg = UIUtils.getString(R.string.voice_upload);
                                                sec = 0;
                                                rectime = 0;
                                                orectime=0;
                                            } else if (voice.startsWith("03")) {
                                                String pg = voice.substring(2);
                                                rectime = Integer.valueOf(Integer.parseInt(pg, 16));
                                                if (rectime == 0 && orectime == 0) {
                                                    sec=0;
                                                }
                                                if (rectime == orectime) {
                                                    orectime=orectime+6;
                                                    recpg = UIUtils.getString(R.string.voice_upload) + " " + orectime + "%";
                                                } else {
                                                    if (rectime > orectime) {
                                                        recpg = UIUtils.getString(R.string.voice_upload) + " " + rectime + "%";
                                                        orectime = rectime;
                                                    } else {
                                                        orectime++;
                                                        recpg = UIUtils.getString(R.string.voice_upload) + " " + orectime + "%";
                                                    }
                                                }
                                                if (orectime > 99) {
                                                    orectime = 0;
                                                }
                                            }
                                            else if (voice.equals("0400")) {
                                                sec = 0;
                                                rectime = 0;
                                                orectime = 0;
                                                rechandler.removeCallbacks(recTimer);
                                                if (chating) {
                                                    chat_voice.setVisibility(View.VISIBLE);
                                                } else {
                                                    chat_voice.setVisibility(View.GONE);
                                                }
                                                tvrec.setText("");
                                                recpg = "";
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        SubmitGetChat("", 8);

                                                        times = 0;
                                                        handler.postDelayed(updateTimer, 4000);
                                                    }
                                                }, 2000);

                                            } else if (voice.equals("0500")) {
                                                rectime = 0;
                                                orectime = 0;
                                                rechandler.removeCallbacks(recTimer);
                                                if (chating) {
                                                    chat_voice.setVisibility(View.VISIBLE);
                                                } else {
                                                    chat_voice.setVisibility(View.GONE);
                                                }
                                                tvrec.setText("");
                                                sec = 0;
                                                recpg = "";
                                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.voice_err), Toast.LENGTH_SHORT).show();
                                            }
                                        } else if (res.indexOf("NULL") > -1) {
                                            // A "NULL" reply first sets the connecting text. Once
                                            // sec passes 30 while that text is still showing, the
                                            // wait is abandoned and the UI is reset.
                                            if (sec > 30 && recpg.startsWith(UIUtils.getString(R.string.voice_connect))) {
                                                rechandler.removeCallbacks(recTimer);
                                                if (chating) {
                                                    chat_voice.setVisibility(View.VISIBLE);
                                                } else {
                                                    chat_voice.setVisibility(View.GONE);
                                                }
                                                tvrec.setText("");
                                                sec = 0;
                                                recpg = "";
                                            } else {
                                                recpg = UIUtils.getString(R.string.voice_connect);
                                            }
                                        }
                                    } catch (Exception e) {
                                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e41");
                                    }

                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Starts WelcomeActivity in a fresh task and then kills this process. The start must come
     * before the kill, because nothing after killProcess is reached.
     */
    private void resetapp() {
        Intent i1 =
                new Intent(getApplicationContext(), WelcomeActivity.class);
        i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i1);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * commit() writes synchronously. Any failure is logged and the value is dropped.
     */
    private void saveflag(String key, String vaule) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("tag", MODE_PRIVATE); // 私有数据
            SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
            editor.putString(key, vaule);
            editor.commit();// 提交修改
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e42");
        }
    }

    private String getflag(String key) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "tag", MODE_PRIVATE);
            // Returns "" both for a missing key and on error, so callers cannot tell the two
            // apart.
            return sharedPreferences.getString(key, "");
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e43");
            return "";
        }
    }

    /**
     * Stored as "imei#@#x#@#y", for example "123#@#0#@#900", so a saved position belongs to one
     * device only.
     */
    private void saveXY() {
        String tmp = device.imei + "#@#" + nscrolledX + "#@#" + nscrolledY;
        SharedPreferences sharedPreferences = getSharedPreferences("tag", MODE_PRIVATE); // 私有数据
        SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
        editor.putString("XY", tmp);
        editor.commit();// 提交修改
    }

    /**
     * Restores the scroll position only when the stored IMEI matches this device; otherwise both
     * are set to 0. An empty value splits into one empty field and so resets to 0. A value with
     * fewer than three fields throws after part of the position may have been assigned, and that
     * is only logged. Returns the raw stored string.
     */
    private String getXY(int flag) {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "tag", MODE_PRIVATE);
        String r = sharedPreferences.getString("XY", "");
        try {
            String[] tmp = r.split("#@#");
            if (tmp.length > 0) {
                String timei = tmp[0];
                if (device.imei.equals(timei)) {
                    scrolledX = Integer.valueOf(tmp[1]);
                    // The saved Y is moved back by 300 in the field only. A stored 900 gives 600
                    // in scrolledY, while preferences keep 900, written back with nscrolledX.
                    scrolledY = Integer.valueOf(tmp[2]) - 300;
                    nscrolledY = Integer.valueOf(tmp[2]);
                    saveXY();
                } else {
                    scrolledX = 0;
                    scrolledY = 0;
                }
            }
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e44");

        }
        return r;
    }

    /**
     * Returns a content URI for the audio file. It prefers the existing MediaStore row
     * (…/audio/media/<id>). From API 24 an existing file goes through FileProvider, whose
     * authority string must match the provider declaration. Below 24 a new MediaStore row is
     * inserted. Returns null when the file is neither indexed nor on disk.
     */
    private Uri NgetAudioContentUri(Context context, File soundFile) {
        String filePath = soundFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/audio/media");
            IOUtils.log(tag, getApplicationContext(), " baseUri " + baseUri.toString());
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (soundFile.exists()) {
                if (DeviceUtils.getSDKVersionCode() >= 24) {
                    return FileProvider.getUriForFile(context, "com.melvidor.gps365.fileProvider", soundFile);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.DATA, filePath);
                    return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                }
            } else {
                return null;
            }
        }

    }

    /**
     * md5 holds ";"-separated records with "@#@"-separated fields, and the first 10 characters of
     * the transformed third field are the day key. Consecutive records of one day are written to
     * the file keyed by imei+day. For example, A and B on day 1 and C on day 2 write "A;B;" for
     * day 1, then "C;" for day 2 and the imei-only key, and md5 becomes "C;". A record that cannot
     * be parsed is skipped.
     */
    private void HandleDat() {
        IOUtils.log(tag, getApplicationContext(), "HandleDat开始: md5长度=" + md5.length());

        if (md5.length() > 0) {
            String tday = "";
            String tmd5 = "";
            String[] allday = md5.split(";");
            for (int i = 0; i < allday.length; i++) {
                String[] tjw = allday[i].split("@#@");
                try {
                    // The day changed, so the finished day is flushed before the new group is
                    // started with this record.
                    if (!DateUtil.transform(tjw[2]).substring(0, 10).equals(tday) && !tday.equals("")) {
                        IOUtils.writemd5(getApplicationContext(), FileUtils.encodeWord(device.imei + tday), tmd5);
                        tmd5 = "";
                        tmd5 = allday[i] + ";";
                        tday = DateUtil.transform(tjw[2]).substring(0, 10);
                    } else {
                        if (tday.equals("")) {
                            tday = DateUtil.transform(tjw[2]).substring(0, 10);
                            tmd5 = tmd5 + allday[i] + ";";
                        } else {
                            if (DateUtil.transform(tjw[2]).substring(0, 10).equals(tday)) {
                                tmd5 = tmd5 + allday[i] + ";";
                            }
                        }
                    }
                } catch (Exception e) {
                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e102b");
                }
            }

            try {
                IOUtils.writemd5(getApplicationContext(), FileUtils.encodeWord(device.imei + tday), tmd5);
                // The imei-only key always ends up holding just the last day's records.
                IOUtils.writemd5(getApplicationContext(), FileUtils.encodeWord(device.imei), tmd5);

                IOUtils.log(tag, getApplicationContext(), "HandleDat更新md5: 原长度=" + md5.length() + ", 新长度=" + tmd5.length());
                md5 = tmd5;
            } catch (Exception e) {
                IOUtils.log(tag, getApplicationContext(), "write Exception e102e");
            }
        }

        IOUtils.log(tag, getApplicationContext(), "HandleDat结束: md5长度=" + md5.length());
    }

    /**
     * Builds Config.ALLROUTER as a JSON list such as [{"d":"X"},{"d":"Y"}], newest file first, one
     * entry per .dat file whose decoded name starts with this IMEI. The length checks assume
     * ALLROUTER was empty on entry. An empty folder leaves it untouched, and any exception,
     * including a missing folder, is swallowed.
     */
    private void CheckDat() {
        try {
            String spath = getExternalFilesDir("chat").getAbsolutePath();

            File dir = new File(spath);
            File[] files = dir.listFiles();
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return Long.compare(o2.lastModified(), o1.lastModified());
                }
            });

            if (files.length > 0) {
                Config.ALLROUTER = Config.ALLROUTER + "[";
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().indexOf(".dat") > -1) {
                        // .dat files of 10 bytes or less are deleted instead of listed.
                        if (files[i].length() > 10) {
                            String path = files[i].getName().replace(".dat", "");
                            String mwd = FileUtils.decodeWord(path);
                            if (mwd.startsWith(device.imei)) {
                                if (mwd.length() > 20) {
                                    String ttime = mwd.replace(device.imei, "");
                                    // A comma goes only before entries after the first; length 1
                                    // means only "[" is present.
                                    if (Config.ALLROUTER.length() > 1) {
                                        Config.ALLROUTER = Config.ALLROUTER + ",{\"d\":\"" + ttime.substring(0, 10) + "\"}";
                                    } else {
                                        Config.ALLROUTER = Config.ALLROUTER + "{\"d\":\"" + ttime.substring(0, 10) + "\"}";
                                    }
                                }
                            }
                        } else {
                            files[i].delete();
                        }
                    }
                }
                // If no entry was added, "[" is dropped and ALLROUTER becomes "".
                if (Config.ALLROUTER.length() > 1) {
                    Config.ALLROUTER = Config.ALLROUTER + "]";
                } else {
                    Config.ALLROUTER = "";
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Recording is allowed only while chating is true. With flag > 0 a missing permission is
     * requested with request code 18, but false is still returned, so the caller must check again
     * once the request is answered.
     */
    private boolean isRecordAudioPermissionGranted(int flag) {
        IOUtils.log(tag, getApplicationContext(), "isRecordAudioPermissionGranted: chating=" + chating + ", req=" + flag);

        if (chating) {
            String permission = "android.permission.RECORD_AUDIO";
            int res = ContextCompat.checkSelfPermission(this, permission);
            if (res == PackageManager.PERMISSION_GRANTED) {
                IOUtils.log(tag, getApplicationContext(), "录音权限已授予");
                return true;
            } else {
                IOUtils.log(tag, getApplicationContext(), "录音权限未授予");
                if (flag > 0) {
                    requestPermissions(new String[]{permission}, 18);
                }
                return false;
            }
        } else {
            IOUtils.log(tag, getApplicationContext(), "chating为false，不允许录音");
        }

        return false;
    }

    private abstract class Submitdel extends AsyncTask<String, Integer, String> {
        ItemChatInfo ninfo;

        /**
         * share_voice(ninfo, 13) runs when the task is constructed, before and regardless of
         * execute().
         */
        Submitdel(ItemChatInfo item) {
            ninfo = item;
            share_voice(ninfo, 13);
        }
    }

    /**
     * Only finishes this activity; the base back handling is not called.
     */
    @Override
    public void onBackPressed() {
        startBaseContentActivity();
    }

    private void startBaseContentActivity() {
        finish();
    }

    // 上传录音文件并把本地记录加入 md5
    private class SubmitChatItemTask extends android.os.AsyncTask<String, Integer, String> {

        /**
         * The item is captured when the task is built, because currItemChatInfo is cleared in
         * onPostExecute and replaced on the next press.
         */
        ItemChatInfo itemChatInfo;

        SubmitChatItemTask(ItemChatInfo itemChatinfo) {
            this.itemChatInfo = itemChatinfo;
        }

        @Override
        public String doInBackground(String... arg0) {

            //录音文件名，带imei
            String str = myName + "#" + myIMEI + "#" + this.itemChatInfo.getFtpDateFormat() + "#" + audiofile.length() + ".amr";
            itemChatInfo.content = str;
            
            // 计算实际录音时长（秒）
            int actualDuration = 1; // 默认1秒
            try {
                if (audiofile != null && audiofile.exists()) {
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(audiofile.getAbsolutePath());
                    player.prepare();
                    int durationMs = player.getDuration();
                    int seconds = 1;
                    if (durationMs > 0) {
                        // Integer division truncates, so 2900 ms gives 2 s and 700 ms gives 0 s.
                        // The default of 1 applies only when the reported duration is not
                        // positive, the file is missing, or the player throws.
                        seconds = durationMs / 1000; // 转换为秒
                    }
                    player.release();
                    IOUtils.log(tag, getApplicationContext(), "计算录音时长: " + seconds + "秒 (原始:" + durationMs + "ms)");
                    actualDuration = seconds;
                } else {
                    IOUtils.log(tag, getApplicationContext(), "音频文件不存在，使用默认时长1秒");
                }
            } catch (Exception e) {
                IOUtils.log(tag, getApplicationContext(), "Chat Exception e149: " + e.getMessage() + ", 使用默认时长1秒");
            }
            
            try {
                FtpUtil.upload(myIMEI, str, audiofile);
                // 复制音频文件
                String dstFile = audiofile.getAbsolutePath().toString().substring(0,
                        audiofile.getAbsolutePath().toString().indexOf("/chat/") + 6) + str;
                File newAudioFile = new File(dstFile);
                FileUtils.copyfile(audiofile, newAudioFile);
                
                // Name, IMEI and duration in seconds are joined as name@IMEI_seconds. This runs
                // only after upload and copy succeed; otherwise the "_0" set when recording began
                // is kept.
                this.itemChatInfo.senderName = myName +"@"+ myIMEI +"_"+ actualDuration;
                IOUtils.log(tag, getApplicationContext(), "更新senderName: " + this.itemChatInfo.senderName);

                try {
                    
                    str = this.itemChatInfo.getSqlDateFormat();
                    // Each local record is appended as sender@#@content@#@date@#@; so it has the
                    // same fields and terminator as the other entries in md5.
                    String md5_item = this.itemChatInfo.senderName + "@#@" + itemChatInfo.content + "@#@" + str + "@#@;";
                    md5 += md5_item;
                    
                    HandleDat();
                    IOUtils.log(tag, getApplicationContext(), "添加本地记录到md5: " + md5_item);
                    
                } catch (Exception e) {
                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e145");
                }

            } catch (Exception e) {

                e.printStackTrace();
                // The failure exit returns a different result. onPostExecute runs the same
                // cleanup either way and reports the failure.
                return "{\"result\":\"N\"}";
            }

            try {
                audiofile.exists();
            } catch (Exception e) {

            }

            return "{\"result\":\"Y\"}";
        }

        @Override
        public void onPostExecute(String result) {
            try {
                IOUtils.log(tag, getApplicationContext(), "SubmitChatItemTask完成，开始清理状态");
                if ("{\"result\":\"N\"}".equals(result)) {
                    Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.voice_err), Toast.LENGTH_SHORT).show();
                }
                
                currItemChatInfo = null;
                // Nulling the field lets the next ACTION_DOWN skip the stop-and-release block.
                recorder = null;
                audiofile = null;
                isSend = true;
                sec = 0;
                // Clearing the start time keeps the next ACTION_DOWN from logging a stale value.
                Config.logTime = 0;
                isRecording = false;
                
                recordingContainer.setVisibility(View.INVISIBLE);
                
                // 停止音量检测
                mHandler.removeCallbacks(mUpdateMicStatusTimer);
                
                IOUtils.log(tag, getApplicationContext(), "状态清理完成: recorder=" + (recorder != null) + 
                    ", audiofile=" + (audiofile != null) + ", isSend=" + isSend + ", Config.logTime=" + Config.logTime);
                
                // 录音完成后重新启动定时器
                if (Config.SELDATE.equals(today)) {
                    timer1 = new Timer();
                    timer1.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    updateData(2);
                                }
                            });
                        }
                    }, new Date(), refreshTime * 1000);
                    IOUtils.log(tag, getApplicationContext(), "录音完成后重新启动timer1");
                }
                
                // VOICE is matched as a ";"-terminated list of upper-case device names, so the
                // trailing ";" keeps one name from matching a longer one.
                if (Config.VOICE.indexOf(device.device.toUpperCase() + ";") > -1) {
                    chating = true;
                    IOUtils.log(tag, getApplicationContext(), "重置chating为true");
                } else {
                    chating = false;
                    IOUtils.log(tag, getApplicationContext(), "重置chating为false");
                }
                RefreshChatView();
                // A new Timer is needed because the old one was cancelled when recording began,
                // and a cancelled Timer cannot be scheduled again. It refreshes the view every
                // second and polls for chat only while the network is up.
                timer2 = new Timer();
                timer2.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                RefreshChatView();
                                if (isNetworkConnected(ChatActivity.this)) {
                                    getupdate = true;
                                    SubmitGetChat("", 2);
                                }
                            }
                        });
                    }
                }, new Date(), 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 按住说话：按下开始录音，上滑取消，松开发送
    public class PressToSpeakListen implements View.OnTouchListener {

        private String chatTimeFormat;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    IOUtils.log(tag, getApplicationContext(), "开始录音: ACTION_DOWN, recorder=" + (recorder != null) + ", audiofile=" + (audiofile != null) + ", isSend=" + isSend);

                    // 检查录音权限
                    if (!isRecordAudioPermissionGranted(0)) {
                        IOUtils.log(tag, getApplicationContext(), "录音权限检查失败");
                        return false;
                    }
                    
                    IOUtils.log(tag, getApplicationContext(), "录音权限检查通过，开始录音流程");


                    // The timers are stopped for the length of the recording and restarted in
                    // onPostExecute.
                    if (timer1 != null) {

                        timer1.cancel();
                        timer1 = null;
                        IOUtils.log(tag, getApplicationContext(), "暂停timer1避免干扰录音");
                    }
                    if (timer2 != null) {

                        timer2.cancel();
                        timer2 = null;
                        IOUtils.log(tag, getApplicationContext(), "暂停timer2避免干扰录音");
                    }
                    // 重置录音开始时间
                    if (Config.logTime != 0) {
                        IOUtils.log(tag, getApplicationContext(), "警告: Config.logTime不为0，原值=" + Config.logTime);
                    }
                    Config.logTime = System.currentTimeMillis();
                    IOUtils.log(tag, getApplicationContext(), "重置录音开始时间: " + Config.logTime + ", 当前时间: " + System.currentTimeMillis());
                    
                    // 设置录音状态
                    isRecording = true;
                    IOUtils.log(tag, getApplicationContext(), "设置录音状态: isRecording=" + isRecording);
                    
                    // 如果录音界面已显示，先隐藏再重新显示
                    if (recordingContainer.getVisibility() == View.VISIBLE) {
                        IOUtils.log(tag, getApplicationContext(), "警告: 录音界面仍然可见，强制隐藏");
                        recordingContainer.setVisibility(View.INVISIBLE);
                    }
                    
                    // 检查网络状态
                    if (!isNetworkConnected(ChatActivity.this)) {
                        IOUtils.log(tag, getApplicationContext(), "网络未连接，无法录音");
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        return false;
                    }
                    
                    
                    // A leftover recorder is stopped and then released. stop() throws if it never
                    // started, so that failure is ignored and release still runs.
                    if (recorder != null) {
                        try {
                            recorder.setOnErrorListener(null);
                            recorder.setOnInfoListener(null);
                            recorder.setPreviewDisplay(null);
                            recorder.stop();
                        } catch (Exception e) {

                        }

                        try {

                            recorder.release();
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e153: " + e.getMessage());
                        }

                        recorder = null;
                    }
                    
                    // 停止音量检测
                    mHandler.removeCallbacks(mUpdateMicStatusTimer);

                    // 取消之前的录音
                    File file = new File(IOUtils.DataLoc(getBaseContext(), "chat"));
                    if (file.exists()) {
                        try {

                            if (audiofile != null && audiofile.exists()) {

                                if (audiofile.getParent() != null) {

                                    try {

                                        audiofile.delete();// 删除之前的录音文件
                                    } catch (Exception e) {
                                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e151: " + e.getMessage());
                                    }
                                }

                            }

                            currItemChatInfo = new ItemChatInfo();
                            currItemChatInfo.msgType = ItemChatInfo.MSG_TYPE_AUDIO;
                            currItemChatInfo.date = new Date();
                            currItemChatInfo.setDate();
                            currItemChatInfo.senderName = myName + "@" + myIMEI + "_0";
                            
                            currItemChatInfo.senderType = myType;
                            
                            String str = myName + "#" + myIMEI + "#" + currItemChatInfo.getFtpDateFormat();
                            // createTempFile puts a generated part between the prefix and ".amr",
                            // so two presses never write to the same file. The upload name is
                            // built separately from this prefix.
                            audiofile = File.createTempFile(str, ".amr", file);

                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e30: " + e.getMessage());

                        }
                    }
                    // audiofile is only recreated when the chat folder exists. Otherwise the
                    // previous value is used here.
                    recorder = new MediaRecorder();
                    IOUtils.log(tag, getApplicationContext(), "创建新的MediaRecorder: " + (recorder != null));
                    
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorder.setOutputFile(audiofile.getAbsolutePath());
                    
                    IOUtils.log(tag, getApplicationContext(), "录音器配置完成，输出文件: " + audiofile.getAbsolutePath());

                    try {
                        IOUtils.log(tag, getApplicationContext(), "开始准备录音器");
                        recorder.prepare();
                        IOUtils.log(tag, getApplicationContext(), "录音器准备完成，开始录音");
                        recorder.start();
                        IOUtils.log(tag, getApplicationContext(), "录音已开始");

                        // 延时停止录音

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (recordingContainer.getVisibility() == View.VISIBLE) {

                                    stopRecoder();
                                    recordingContainer.setVisibility(View.INVISIBLE);
                                    if (isSend) {

                                        new SubmitChatItemTask(currItemChatInfo).execute();

                                    }

                                }
                            }
                        }, 30050L);

                    } catch (Exception e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e31");

                    }
                    
                    // 开始监听输入音量
                    updateMicStatus();

                    // 显示录音界面
                    recordingContainer.setVisibility(View.VISIBLE);
                    IOUtils.log(tag, getApplicationContext(), "显示录音界面: " + (recordingContainer.getVisibility() == View.VISIBLE));
                    
                    recordingHint.setText(UIUtils.getString(R.string.slide_cancel_send));
                    recordingHint.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isRecordAudioPermissionGranted(0)) {
                        return false;
                    }

                    // 手指移出按钮上方，取消发送
                    if (event.getY() < 0) {
                        isSend = false;
                        recordingHint.setText(UIUtils.getString(R.string.up_cancel_send));
                    } else {
                        isSend = true;
                        recordingHint.setText(UIUtils.getString(R.string.slide_cancel_send));
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isRecordAudioPermissionGranted(0)) {
                        return false;
                    }
                    boolean wasRecording = recordingContainer.getVisibility() == View.VISIBLE;
                    try {
                        long timeInterval = System.currentTimeMillis() - Config.logTime;
                        IOUtils.log(tag, getApplicationContext(), "ACTION_UP: 录音时长=" + timeInterval + "ms, Config.logTime=" + Config.logTime + ", 当前时间=" + System.currentTimeMillis());
                        
                        // A press shorter than 500 ms stops the recorder, hides the panel and sends
                        // nothing.
                        if (timeInterval < 500) {
                            mHandler.removeCallbacks(mUpdateMicStatusTimer);
                            if (recorder != null) {
                                try {
                                    recorder.stop();
                                } catch (Exception e) {
                                }
                                try {
                                    recorder.release();
                                } catch (Exception e) {
                                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e153: " + e.getMessage());
                                }
                                recorder = null;
                            }
                            isRecording = false;
                            if (timer1 == null && Config.SELDATE.equals(today)) {
                                timer1 = new Timer();
                                timer1.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                updateData(2);
                                            }
                                        });
                                    }
                                }, new Date(), refreshTime * 1000);
                            }
                            IOUtils.log(tag, getApplicationContext(), "录音时长太短，取消发送");

                            recordingContainer.setVisibility(View.INVISIBLE);

                            return false;

                        }


                        mProgressDilog.showProgressDilog(null);


                        // The visibility check keeps stopRecoder from running twice when the 30 s
                        // timeout has already stopped the recording and hidden the panel.
                        if (recordingContainer.getVisibility() == View.VISIBLE) {
                            stopRecoder();
                        }
                    } catch (Exception e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e32");

                    }
                    
                    try {
                    	recordingContainer.setVisibility(View.INVISIBLE);
                        IOUtils.log(tag, getApplicationContext(), "ACTION_UP: isSend=" + isSend + ", currItemChatInfo=" + (currItemChatInfo != null));

                        // isSend reflects the last move: it stays false if the finger was released
                        // above the button.
                        if (isSend && wasRecording) {
                            IOUtils.log(tag, getApplicationContext(), "开始执行SubmitChatItemTask");
                            new SubmitChatItemTask(currItemChatInfo).execute();


                        } else {
                            IOUtils.log(tag, getApplicationContext(), "用户取消发送，不执行SubmitChatItemTask");
                        }
					} catch (Exception e) {
						IOUtils.log(tag, getApplicationContext(), "Chat Exception e32: " + e.getMessage());
					}
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * This adapter is an inner, non-static class. It reads the activity's tag and application
     * context through ChatActivity.this, so it can only be created from an activity instance. Each
     * ItemAlertInfo fills one row with its time, its IMEI in brackets, and a message resolved from
     * either a numeric alert code or prefixed text.
     */
    public class MsgAdapter extends CommonAdapter<ItemAlertInfo> {

        public MsgAdapter(Context context, List<ItemAlertInfo> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder h, ItemAlertInfo item) {
            h.setText(R.id.tvTime, DateUtil.transform(item.getUpdatetime()));
            // String concatenation turns a null IMEI into "[null]".
            h.setText(R.id.tvImei, "[" + item.getImei() + "]");
            String msg = item.getMsg();
            if (msg != null) {
                try {
                    // Only a message that is entirely a decimal int selects a code here. parseInt
                    // rejects surrounding spaces, any letters and values beyond int range, and
                    // each of those throws into the catch below, where the message is treated as
                    // text instead. A leading plus sign is accepted, so "+7" shows as code 7.
                    switch (Integer.valueOf(Integer.parseInt(msg))) {
                        // Codes 1 to 82 map one-to-one onto alert_type_1 through alert_type_82. A
                        // new code needs both a case here and a matching string resource.
                        case 1:
                            msg = UIUtils.getString(R.string.alert_type_1);
                            break;
                        case 2:
                            msg = UIUtils.getString(R.string.alert_type_2);
                            break;
                        case 3:
                            msg = UIUtils.getString(R.string.alert_type_3);
                            break;
                        case 4:
                            msg = UIUtils.getString(R.string.alert_type_4);
                            break;
                        case 5:
                            msg = UIUtils.getString(R.string.alert_type_5);
                            break;
                        case 6:
                            msg = UIUtils.getString(R.string.alert_type_6);
                            break;
                        case 7:
                            msg = UIUtils.getString(R.string.alert_type_7);
                            break;
                        case 8:
                            msg = UIUtils.getString(R.string.alert_type_8);
                            break;
                        case 9:
                            msg = UIUtils.getString(R.string.alert_type_9);
                            break;
                        case 10:
                            msg = UIUtils.getString(R.string.alert_type_10);
                            break;
                        case 11:
                            msg = UIUtils.getString(R.string.alert_type_11);
                            break;
                        case 12:
                            msg = UIUtils.getString(R.string.alert_type_12);
                            break;
                        case 13:
                            msg = UIUtils.getString(R.string.alert_type_13);
                            break;
                        case 14:
                            msg = UIUtils.getString(R.string.alert_type_14);
                            break;
                        case 15:
                            msg = UIUtils.getString(R.string.alert_type_15);
                            break;
                        case 16:
                            msg = UIUtils.getString(R.string.alert_type_16);
                            break;
                        case 17:
                            msg = UIUtils.getString(R.string.alert_type_17);
                            break;
                        case 18:
                            msg = UIUtils.getString(R.string.alert_type_18);
                            break;
                        case 19:
                            msg = UIUtils.getString(R.string.alert_type_19);
                            break;
                        case 20:
                            msg = UIUtils.getString(R.string.alert_type_20);
                            break;
                        case 21:
                            msg = UIUtils.getString(R.string.alert_type_21);
                            break;
                        case 22:
                            msg = UIUtils.getString(R.string.alert_type_22);
                            break;
                        case 23:
                            msg = UIUtils.getString(R.string.alert_type_23);
                            break;
                        case 24:
                            msg = UIUtils.getString(R.string.alert_type_24);
                            break;
                        case 25:
                            msg = UIUtils.getString(R.string.alert_type_25);
                            break;
                        case 26:
                            msg = UIUtils.getString(R.string.alert_type_26);
                            break;
                        case 27:
                            msg = UIUtils.getString(R.string.alert_type_27);
                            break;
                        case 28:
                            msg = UIUtils.getString(R.string.alert_type_28);
                            break;
                        case 29:
                            msg = UIUtils.getString(R.string.alert_type_29);
                            break;
                        case 30:
                            msg = UIUtils.getString(R.string.alert_type_30);
                            break;
                        case 31:
                            msg = UIUtils.getString(R.string.alert_type_31);
                            break;
                        case 32:
                            msg = UIUtils.getString(R.string.alert_type_32);
                            break;
                        case 33:
                            msg = UIUtils.getString(R.string.alert_type_33);
                            break;
                        case 34:
                            msg = UIUtils.getString(R.string.alert_type_34);
                            break;
                        case 35:
                            msg = UIUtils.getString(R.string.alert_type_35);
                            break;
                        case 36:
                            msg = UIUtils.getString(R.string.alert_type_36);
                            break;
                        case 37:
                            msg = UIUtils.getString(R.string.alert_type_37);
                            break;
                        case 38:
                            msg = UIUtils.getString(R.string.alert_type_38);
                            break;
                        case 39:
                            msg = UIUtils.getString(R.string.alert_type_39);
                            break;
                        case 40:
                            msg = UIUtils.getString(R.string.alert_type_40);
                            break;
                        case 41:
                            msg = UIUtils.getString(R.string.alert_type_41);
                            break;
                        case 42:
                            msg = UIUtils.getString(R.string.alert_type_42);
                            break;
                        case 43:
                            msg = UIUtils.getString(R.string.alert_type_43);
                            break;
                        case 44:
                            msg = UIUtils.getString(R.string.alert_type_44);
                            break;
                        case 45:
                            msg = UIUtils.getString(R.string.alert_type_45);
                            break;
                        case 46:
                            msg = UIUtils.getString(R.string.alert_type_46);
                            break;
                        case 47:
                            msg = UIUtils.getString(R.string.alert_type_47);
                            break;
                        case 48:
                            msg = UIUtils.getString(R.string.alert_type_48);
                            break;
                        case 49:
                            msg = UIUtils.getString(R.string.alert_type_49);
                            break;
                        case 50:
                            msg = UIUtils.getString(R.string.alert_type_50);
                            break;
                        case 51:
                            msg = UIUtils.getString(R.string.alert_type_51);
                            break;
                        case 52:
                            msg = UIUtils.getString(R.string.alert_type_52);
                            break;
                        case 53:
                            msg = UIUtils.getString(R.string.alert_type_53);
                            break;
                        case 54:
                            msg = UIUtils.getString(R.string.alert_type_54);
                            break;
                        case 55:
                            msg = UIUtils.getString(R.string.alert_type_55);
                            break;
                        case 56:
                            msg = UIUtils.getString(R.string.alert_type_56);
                            break;
                        case 57:
                            msg = UIUtils.getString(R.string.alert_type_57);
                            break;
                        case 58:
                            msg = UIUtils.getString(R.string.alert_type_58);
                            break;
                        case 59:
                            msg = UIUtils.getString(R.string.alert_type_59);
                            break;
                        case 60:
                            msg = UIUtils.getString(R.string.alert_type_60);
                            break;
                        case 61:
                            msg = UIUtils.getString(R.string.alert_type_61);
                            break;
                        case 62:
                            msg = UIUtils.getString(R.string.alert_type_62);
                            break;
                        case 63:
                            msg = UIUtils.getString(R.string.alert_type_63);
                            break;
                        case 64:
                            msg = UIUtils.getString(R.string.alert_type_64);
                            break;
                        case 65:
                            msg = UIUtils.getString(R.string.alert_type_65);
                            break;
                        case 66:
                            msg = UIUtils.getString(R.string.alert_type_66);
                            break;
                        case 67:
                            msg = UIUtils.getString(R.string.alert_type_67);
                            break;
                        case 68:
                            msg = UIUtils.getString(R.string.alert_type_68);
                            break;
                        case 69:
                            msg = UIUtils.getString(R.string.alert_type_69);
                            break;
                        case 70:
                            msg = UIUtils.getString(R.string.alert_type_70);
                            break;
                        case 71:
                            msg = UIUtils.getString(R.string.alert_type_71);
                            break;
                        case 72:
                            msg = UIUtils.getString(R.string.alert_type_72);
                            break;
                        case 73:
                            msg = UIUtils.getString(R.string.alert_type_73);
                            break;
                        case 74:
                            msg = UIUtils.getString(R.string.alert_type_74);
                            break;
                        case 75:
                            msg = UIUtils.getString(R.string.alert_type_75);
                            break;
                        case 76:
                            msg = UIUtils.getString(R.string.alert_type_76);
                            break;
                        case 77:
                            msg = UIUtils.getString(R.string.alert_type_77);
                            break;
                        case 78:
                            msg = UIUtils.getString(R.string.alert_type_78);
                            break;
                        case 79:
                            msg = UIUtils.getString(R.string.alert_type_79);
                            break;
                        case 80:
                            msg = UIUtils.getString(R.string.alert_type_80);
                            break;
                        case 81:
                            msg = UIUtils.getString(R.string.alert_type_81);
                            break;
                        case 82:
                            msg = UIUtils.getString(R.string.alert_type_82);
                            break;
                        // Numbers outside 1 to 82, such as 0, -3 or 83, land here. Digits never
                        // start with any of the listed words, so these reach the view unchanged as
                        // the raw number.
                        default:
                            // This list matches the one in the catch block. A word added only here
                            // would never be tried on a message that begins with that word,
                            // because such a message never parses as a number.
                            if (msg.startsWith("离开")) {
                                msg = msg.replace("离开", UIUtils.getString(R.string.exit));
                            } else if (msg.startsWith("Leave")) {
                                msg = msg.replace("Leave", UIUtils.getString(R.string.exit));
                            } else if (msg.startsWith("離開")) {
                                msg = msg.replace("離開", UIUtils.getString(R.string.exit));
                            } else if (msg.startsWith("返回")) {
                                msg = msg.replace("返回", UIUtils.getString(R.string.back));
                            } else if (msg.startsWith("Back")) {
                                msg = msg.replace("Back", UIUtils.getString(R.string.back));
                            }
                            break;
                    }
                } catch (Exception e) {
                    // This block is where text messages get translated, since any message starting
                    // with a word fails parseInt and arrives here. The words are matched
                    // case-sensitively and tried in this order, so only the first match is
                    // swapped.
                    if (msg.startsWith("离开")) {
                        // replace swaps every occurrence of the word in the message, not just the
                        // leading one. For example, "Back to Back" becomes two copies of the back
                        // text.
                        msg = msg.replace("离开", UIUtils.getString(R.string.exit));
                    } else if (msg.startsWith("Leave")) {
                        msg = msg.replace("Leave", UIUtils.getString(R.string.exit));
                    } else if (msg.startsWith("離開")) {
                        msg = msg.replace("離開", UIUtils.getString(R.string.exit));
                    } else if (msg.startsWith("返回")) {
                        msg = msg.replace("返回", UIUtils.getString(R.string.back));
                    } else if (msg.startsWith("Back")) {
                        msg = msg.replace("Back", UIUtils.getString(R.string.back));
                    }

                    // This runs on every bind of a row whose message is not a plain number.
                    // Scrolling a list of text messages therefore writes this log line repeatedly.
                    IOUtils.log(ChatActivity.this.tag, ChatActivity.this.getApplicationContext(), "Chat Exception e36");
                }

            } else {
                // A null message shows as an empty cell rather than the text "null".
                msg = "";
            }
            // Every path reaches this line with a non-null string, so a row that is bound again
            // never keeps an earlier message.
            h.setText(R.id.tvMsg, msg);
        }
    }

    /**
     * This is a non-static inner class, so each task holds a reference to the enclosing activity
     * as well as the chat item, Button and SeekBar passed to it. The type arguments are String
     * parameters, Integer progress values and a String result.
     */
    private class FtpDownloadAudioTask extends AsyncTask<String, Integer, String> {
        ItemChatInfo itemChatInfo;
        Button btn;
        SeekBar sb;

        /**
         * The three references are stored as given, and null is not checked here.
         */
        FtpDownloadAudioTask(ItemChatInfo itemChatInfo, Button btn, SeekBar sb) {
            this.itemChatInfo = itemChatInfo;
            this.btn = btn;
            this.sb = sb;
        }



        @Override
        public String doInBackground(String... entries) {

            final String[] TMP = itemChatInfo.content.split("#");

            final File file = new File(IOUtils.DataLoc(ChatActivity.this,"chat") + "/" + itemChatInfo.content);

            final String[] path = itemChatInfo.content.split("#");

            String m55 = "0";
            try {

                if( itemChatInfo.senderName.indexOf("@") >=0 && itemChatInfo.senderName.indexOf("_") >=0) {
                    String m55a=itemChatInfo.senderName.substring(itemChatInfo.senderName.indexOf("@")+1);
                    m55=m55a.substring(m55a.indexOf("_")+1);
                }
            }  catch (Exception e) {

                IOUtils.log(tag, getApplicationContext(), "Chat Exception e146: " + e.getMessage());
            }

            int k =Integer.valueOf(m55);

            if (path.length > 0) {
                try {

                    pfile = file;
                    diffTimeInMillis = 0;

                    try {
                        try {

                            if ( TMP.length > 0 && !TMP[2].equals("") && !TMP[2].equals("null") && !TMP[2].equals(null)) {

                                Calendar gmtNow = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                Calendar gmtCreate = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                try {

                                    int y = Integer.valueOf(TMP[2].substring(0, 4));
                                    int m = Integer.valueOf(TMP[2].substring(4, 6));
                                    int d = Integer.valueOf(TMP[2].substring(6, 8));
                                    gmtCreate.set(Calendar.YEAR, y);
                                    gmtCreate.set(Calendar.MONTH, m - 1);
                                    gmtCreate.set(Calendar.DATE, d);

                                    // age of the message in days
                                    diffTimeInMillis = (gmtNow.getTimeInMillis() - gmtCreate.getTimeInMillis()) / 1000 / 60 / 60 / 24;

                                } catch (Exception e) {

                                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e113");

                                }

                            }

                        } catch (Exception e) {

                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e114");

                        }

                    } catch (Exception e) {

                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e115");
                    }

                    if (!file.exists()) {

                        dl = false;
                        handler.postDelayed(playTimer, 100);
                        ftpsec = 0;
                        ftperr = false;

                        handler.postDelayed(ftpupdateTimer, 1000);
                        dl_fin = false;

                        int dv =Integer.valueOf(TMP[3].replace(".amr",""));
                        if (!Build.MANUFACTURER.equals("HUAWEI")) {
                            FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                        } else {
                            if (k == 43 && dv == 30596) {
                                FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            } else   if (k == 30 && dv == 21258) {
                                FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            }
                            else if (k == 14 && dv == 10156) {
                                FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            } else if (k== 10 && dv == 7384) {
                                FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    if (k != 14 && dv == 10156) {
                                        FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                    } else  if (k != 43 && dv == 30596) {
                                        FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                    } else if (k == 43 && dv != 30596) {
                                        FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                    } else if (k != 10 && dv == 7384) {
                                        FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                    } else {
                                        FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                                    }
                                } else{
                                    FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                                }
                            }
                        }

                    } else {
                        dl = true;
                    }

                    while (dl_fin == true) {
                        dl_fin = false;
                        ferr = 0;
                        break;
                    }

                    APLIST = "";
                    if (file.exists()) {

                        if (unread.length() > 10) {

                            String[] LL = unread.split("@#@");

                            if (LL.length >= 2) {
                                int ip = 88888888;
                                int icnt = 0;

                                // queue up to four later unread messages for playback after this one
                                for (int i = 0; i < LL.length; i++) {

                                    if (ip == 88888888) {
                                        if (LL[i] == itemChatInfo.content || LL[i].equals(itemChatInfo.content)) {
                                            ip = i;

                                        }
                                    }

                                    if (i > ip) {

                                        try {
                                            if ((Integer.valueOf(LL[i].split("#")[2].substring(4)) > Integer.valueOf(TMP[2].substring(4))) && APLIST.indexOf(LL[i] + "@#@") < 0&&icnt<=3) {
                                                icnt++;
                                                APLIST += LL[i] + "@#@";

                                            }
                                        } catch (Exception e) {
                                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e117");
                                        }

                                    }
                                }
                            }

                            unread = unread.replace((itemChatInfo.content + "@#@"), "");
                            saveflag(device.imei, unread);

                        }

                    } else {

                        amr_stop(55);
                        handler.postDelayed(fileTimer, 100);
                        btn.setBackgroundResource(R.drawable.msg_dl);
                        return null;

                    }

                    dl = true;
                    play = true;
                    PLAYING = itemChatInfo.content;
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(file.getAbsolutePath());

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {

                            sb.setProgress(sb.getMax());
                            btn.setBackgroundResource(R.drawable.msg_play);
                            if (AUTOPLAY) {
                                playNext();

                            } else {
                                amr_stop(71);
                            }

                        }
                    });

                    try {
                        mediaPlayer.prepare();
                        mediaPlayer.start();

                        final int durationSec = mediaPlayer.getDuration() / 1000;
                        sb.setMax(durationSec);

                        try {
                            if(Math.abs(sb.getMax() - sb.getProgress())>2) {
                                mediaPlayer.seekTo(sb.getProgress() * 1000);
                            }else {
                                mediaPlayer.seekTo(0);
                            }
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e118");
                        }

                        final int[] position = {0};

                        try{

                            Timer t = new Timer();

                            t.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    try {
                                        if (mediaPlayer != null) {
                                            position[0] = mediaPlayer.getCurrentPosition() / 1000;
                                        }
                                    } catch (Exception e) {
                                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e119");
                                    }

                                    try {
                                    if(position[0] % 3 == 1 ) {
                                        btn.setBackgroundResource(R.drawable.msg_sp1);
                                    }else if(position[0] % 3 == 2  ) {
                                        btn.setBackgroundResource(R.drawable.msg_sp2);
                                    }else{
                                        btn.setBackgroundResource(R.drawable.msg_sp3);
                                    }

                                    }catch (Exception e){
                                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e120");
                                    }

                                    try {
                                        sb.setProgress(position[0]);
                                    }catch (Exception e){
                                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e121");
                                    }

                                    if (durationSec - position[0]<=1) {
                                        t.cancel();
                                        try {
                                            position[0] = durationSec;
                                            sb.setProgress(position[0]);

                                        }catch (Exception e){
                                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e122");
                                        }


                                    }

                                    if (play != true) {
                                        t.cancel();
                                        if (durationSec - position[0]<=1) {
                                            btn.setBackgroundResource(R.drawable.msg_play);
                                            sb.setProgress(durationSec);

                                        }else {
                                            btn.setBackgroundResource(R.drawable.msg_pause);

                                        }
                                    }

                                }

                            }, 1000, 1000);

                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e123");
                        }

                    } catch (Exception e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e124");
                        dl = true;
                        handler.postDelayed(fileTimer, 100);
                        amr_stop(97);

                        try {
                            itemChatAdapter.notifyDataSetChanged();
                        } catch (Exception e2) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e125");
                        }

                    }

                    AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                    handler.removeCallbacks(ftpupdateTimer);


                    if (AUTOPLAY || AUTODL) {
                        if (APLIST.length() > 10) {

                            String[] LLL = APLIST.split("@#@");

                            for (int i = 0; i < LLL.length; i++) {
                                File NXT = new File(IOUtils.DataLoc(ChatActivity.this,"chat") + "/" + LLL[i]);

                                if (!NXT.exists()) {
                                    for (int n = 0; n < itemChatInfoList.size(); n++) {
                                        ItemChatInfo xc = itemChatInfoList.get(n);

                                        if (xc.content.equals(LLL[i])) {
                                            String m55b = xc.senderName.substring(xc.senderName.indexOf("@") + 1);

                                            int d =Integer.valueOf(LLL[i].split("#")[3].replace(".amr",""));
                                            m55=m55b.substring(m55b.indexOf("_")+1);

                                            if (AUTODL) {
                                                if (!Build.MANUFACTURER.equals("HUAWEI")){
                                                    FtpUtil.getFile(TMP[1], xc.content, xc.senderName, diffTimeInMillis, 1);
                                                } else {
                                                    if (Integer.valueOf(m55) == 43 && d == 30596) {
                                                        FtpUtil.getFile(TMP[1], xc.content, xc.senderName, diffTimeInMillis, 1);
                                                    }else if (Integer.valueOf(m55)== 14 && d == 10156) {
                                                        FtpUtil.getFile(TMP[1], xc.content, xc.senderName, diffTimeInMillis, 1);
                                                    }else if (Integer.valueOf(m55)== 10 && d == 7384) {
                                                        FtpUtil.getFile(TMP[1], xc.content, xc.senderName, diffTimeInMillis, 1);

                                                    }else  {

                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                            if (Integer.valueOf(m55)!= 14 && d == 10156)
                                                                FtpUtil.getFile(TMP[1], xc.content, xc.senderName, diffTimeInMillis, 2);
                                                            else if (Integer.valueOf(m55)!= 43 && d == 30596)
                                                                FtpUtil.getFile(TMP[1], xc.content, xc.senderName, diffTimeInMillis, 2);
                                                            else if (Integer.valueOf(m55) == 43 && d != 30596) {
                                                                FtpUtil.getFile(TMP[1], xc.content, xc.senderName, diffTimeInMillis, 2);
                                                            }else if (Integer.valueOf(m55)!= 10 && d == 7384)
                                                                FtpUtil.getFile(TMP[1], xc.content, xc.senderName, diffTimeInMillis, 2);
                                                            else {
                                                                FtpUtil.getFile(TMP[1], xc.content, xc.senderName, diffTimeInMillis, 1);
                                                            }
                                                        } else{
                                                            FtpUtil.getFile(TMP[1], xc.content, xc.senderName, diffTimeInMillis, 1);
                                                        }
                                                    }
                                                }

                                                if(n>10) {
                                                    break;
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e126");

                    ftpsec = 0;
                    ftperr = false;
                    play = false;
                    dl = false;
                    ftperr = true;
                    plist = null;
                    try {
                        handler.removeCallbacks(ftpupdateTimer);
                    } catch (Exception ez) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e127");
                    }
                    if (!(unread.indexOf(itemChatInfo.content) >= 0)) {
                        unread += itemChatInfo.content + "@#@";
                    }
                    saveflag(device.imei, unread);
                }
            }


            return null;
        }
}

    // Checks the chat voice files and fetches any missing ones over FTP.
    private class CheckFtpImageTask extends AsyncTask<String, Integer, String> {

        // Copied on the UI thread when the task is built, so the background pass never reads
        // the list while RefreshChatView rebuilds it.
        private final ArrayList<ItemChatInfo> items = new ArrayList<>(itemChatInfoList);

        CheckFtpImageTask() {}

        /**
         * Canonical paths resolve ".." and symlinks before the prefix test. The trailing separator
         * stops a sibling such as "chat2" from counting as inside "chat": base "/x/chat/" does not
         * prefix "/x/chat2/a".
         */
        private boolean isInFolder(File dir, File file) throws IOException {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }

        @Override
        public String doInBackground(String... strings) {
            // The list is rebuilt on each run. It gets every voice message's content, including
            // those already on disk or skipped.
            if (imgLists != null) {
                imgLists.clear();
            } else {
                imgLists = new ArrayList<>();
            }
            for (int i = 0; i < items.size(); i++) {
                final ItemChatInfo itemChatInfo = items.get(i);
                if (itemChatInfo.msgType == ItemChatInfo.MSG_TYPE_IMAGE) {
                    imgLists.add(itemChatInfo.content);
                    final String message = itemChatInfo.content;
                    // Content is a '#'-separated record. Field 1 is passed to getFile, field 2
                    // starts with a yyyyMMdd date, and field 3 is the size ending in ".jpg".
                    String[] arrays = message.split("\\#");
                    if (arrays.length > 0) {
                        try {
                            String chatDir = IOUtils.DataLoc(ChatActivity.this, "chat");
                            File file = new File(chatDir + "/" + itemChatInfo.content);
                            // Skips any message whose content would resolve to a path outside the
                            // chat folder, so nothing is fetched there.
                            if (!isInFolder(new File(chatDir), file)) {
                                continue;
                            }
                            // A download is tried only when no local copy exists.
                            if (!file.exists()) {
                                try {
                                    arrays = itemChatInfo.content.split("#");
                                    if (arrays.length > 0) {
                                        try {
                                            if (!arrays[2].equals("") && !arrays[2].equals("null") && !arrays[2].equals(null)) {
                                                Calendar curCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                                Calendar fileRecCalendat = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                                try {
                                                    // Calendar.getInstance keeps the current time of day
                                                    // on both calendars, so the difference is whole
                                                    // days. For example, 259200000 ms divided down gives
                                                    // 3.
                                                    int year = Integer.valueOf(arrays[2].substring(0, 0 + 4));
                                                    int month = Integer.valueOf(arrays[2].substring(4, 4 + 2));
                                                    int day = Integer.valueOf(arrays[2].substring(6, 6 + 2));
                                                    fileRecCalendat.set(Calendar.YEAR, year);
                                                    // Calendar months are zero-based, so a stored month
                                                    // of 01 becomes 0.
                                                    fileRecCalendat.set(Calendar.MONTH, month - 1);
                                                    fileRecCalendat.set(Calendar.DAY_OF_MONTH, day);
                                                    // age of the file in days
                                                    diffTimeInMillis = (curCalendar.getTimeInMillis() - fileRecCalendat.getTimeInMillis()) / 1000 / 60 / 60 / 24;
                                                } catch (Exception e) {
                                                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e135");
                                                }
                                            }
                                        } catch (Exception e) {
                                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e136");
                                        }
                                    }
                                } catch (Exception e) {
                                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e137");
                                }
                                // Takes the text after '@', then after '_'. For example, "a@b_43"
                                // becomes "b_43", then "43". On HUAWEI devices this must parse as
                                // an integer, or the outer catch logs e138 and the message is
                                // skipped.
                                final String deviceFromMe = itemChatInfo.senderName.substring(itemChatInfo.senderName.indexOf("@") + 1);
                                final String deviceFromYou = deviceFromMe.substring(deviceFromMe.indexOf("_") + 1);
                                // A non-numeric duration field jumps to the outer catch, so no
                                // download happens for this message.
                                final int recDuration = Integer.valueOf(arrays[3].replace(".jpg", ""));
                                // The last argument is 2 only on HUAWEI at API 29 or later, when
                                // the device and duration do not form one of the four listed
                                // pairs. Every other path passes 1.
                                if (!Build.MANUFACTURER.equals("HUAWEI")) {
                                    FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                                } else {
                                    if (Integer.valueOf(deviceFromYou) == 43 && recDuration == 30596) {
                                        FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                                    } else if (Integer.valueOf(deviceFromYou) == 14 && recDuration == 10156) {
                                        FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                                    } else if (Integer.valueOf(deviceFromYou) == 30 && recDuration == 21258) {
                                        FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                                    } else if (Integer.valueOf(deviceFromYou) == 10 && recDuration == 7384) {
                                        FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                                    } else {
                                        if (android.os.Build.VERSION.SDK_INT >= 29) {
                                            if (Integer.valueOf(deviceFromYou) != 14 && recDuration == 10156) {
                                                FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                            } else if (Integer.valueOf(deviceFromYou) != 43 && recDuration == 30596) {
                                                FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                            } else if (Integer.valueOf(deviceFromYou) == 43 && recDuration != 30596) {
                                                FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                            } else if (Integer.valueOf(deviceFromYou) != 10 && recDuration == 7384) {
                                                FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                            } else {
                                                FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                                            }
                                        } else {
                                            FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                                        }
                                    }
                                }
                            }
                            file.exists();
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e138");
                        }
                    }
                }
            }
            // The result is always null.
            return null;
        }
    }
}
