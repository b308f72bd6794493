package com.melvidor.gps365.activity.home.tab;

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
import com.melvidor.gps365.base.TabBaseFragment2;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.ItemAlertInfo;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import okhttp3.Call;
import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import com.melvidor.gps365.util.FtpUtil;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.TimerTask;
import android.widget.AbsListView;
import android.widget.AdapterView;
import com.melvidor.gps365.bean.AlertInfo;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.StringUtils;
import java.text.ParseException;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;
import android.text.TextUtils;
import com.melvidor.gps365.menuact.AlertAmapLocateActivity;
import com.melvidor.gps365.util.GpsFieldParser;
import org.json.JSONException;
import android.widget.SeekBar;
import com.melvidor.gps365.activity.ViewPagerActivity;
import com.melvidor.gps365.sql.AlertHelper;
import java.util.GregorianCalendar;
import com.baidu.push.example.BDPushReceiver;
import com.melvidor.gps365.menuact.CalActivity;
import com.melvidor.gps365.util.BadgeUtil;
import com.melvidor.gps365.util.RegisterReceiverHelper;
import java.io.FileInputStream;
import java.io.IOException;
import android.view.WindowManager;
import com.melvidor.gps365.util.DeviceHelper;
import com.melvidor.gps365.util.DeviceStatusStringUtils;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import androidx.core.content.FileProvider;
import com.blankj.utilcode.util.DeviceUtils;
import com.melvidor.gps365.startact.WelcomeActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import androidx.core.content.ContextCompat;
import com.google.android.material.tabs.TabLayout;
import com.melvidor.gps365.util.ExpireRemindUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import java.util.Arrays;
import java.util.Comparator;
import android.view.MotionEvent;
import com.melvidor.gps365.adapter.CommonAdapter;
import com.melvidor.gps365.adapter.ViewHolder;
import android.media.AudioManager;

/**
 * ItemChatAdapter calls back into this class: the adapter is built with this fragment, and its
 * rows call startFtpAudioActivity, startFtpImageActivity, starthareActivity and
 * startAudioActivity. The fragment is also the click listener for its own buttons through onClick.
 * Its nested tasks, receivers and runnables read and write the fragment's fields directly, so most
 * state here is shared between the UI thread, Timer threads and AsyncTask background threads.
 */
public class TabChatFragment extends TabBaseFragment2 implements View.OnClickListener, OnFtpAudioActivitiyListener, Serializable {

    /**
     * Cancels the polling timers when the screen turns off.
     */
    public class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only an action equal to SCREEN_OFF gets past this test, and initView registers the
            // receiver for that one action. The fields are set to null after cancelling because a
            // cancelled Timer cannot be scheduled again; onResume, the mode buttons and
            // SubmitChatItemTask then create new Timer objects when polling should resume.
            if (!"android.intent.action.SCREEN_ON".equals(action) && "android.intent.action.SCREEN_OFF".equals(action)) {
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

    /**
     * Content name of the clip now playing. playNext and FtpDownloadAudioTask set it, and amr_stop
     * and close clear it. It is static, so every instance of this fragment shares one value.
     */
    public static String PLAYING = "";
    static int currentPosition;
    static int duration;
    /**
     * Content names of received voice clips that have not been played yet, each followed by "@#@".
     * SubmitGetChat appends new .amr names, and playNext and FtpDownloadAudioTask remove the clip
     * they play. saveflag keeps the string in SharedPreferences under the device IMEI, and
     * onResume restores it with getflag.
     */
    public static String unread = "";
    /**
     * Content of the clip the user last pressed play on. startFtpAudioActivity sets it, and
     * amr_stop and the download task's failure path set it back to null.
     */
    public static String plist;
    /**
     * fileTimer sets this to the list's approximate pixel offset from getScrollY when a downloaded
     * file cannot be found or played.
     */
    public static int pos;
    /**
     * The download task's failure path raises this flag. While it is true, ftpupdateTimer stops at
     * its next tick. fileTimer, netTimer, amr_stop and the play paths reset it to false.
     */
    public static boolean ftperr = false;
    /**
     * Cleared before each FtpUtil.getFile call. When the download task later finds it true, it
     * clears it again and resets ferr to 0.
     */
    public static boolean dl_fin = false;
    /**
     * Row index of a share that is waiting for the storage permission. menu resets it to 0 and
     * sets the row only when it has to request permission. starthareActivity sets -1, which tells
     * onRequestPermissionsResult to share from nshare instead of from a list row.
     */
    int share_position = -1;
    /**
     * Number of records RefreshChatView adds for the selected day. It decides whether ivDel is
     * visible, and it is appended to the talk button text in brackets, for example the label
     * followed by " (4)".
     */
    int total_amr = 0;
    String nshare = "";
    /**
     * Holds a whole number of days, not milliseconds: every date calculation in this class divides
     * the millisecond difference down to days. It is passed as the fourth argument to
     * FtpUtil.getFile and compared with Config.amrdate by startFtpAudioActivity and
     * ftpupdateTimer. Several methods and background tasks write it.
     */
    long diffTimeInMillis = 0l;
    /**
     * timer1 repeats updateData every refreshTime seconds while the selected day is today. timer2
     * is started by SubmitChatItemTask after an upload and polls every second until a chat reply
     * with records, a mode switch or onPause cancels it. The screen-off receiver and the
     * alert-location path also cancel both timers.
     */
    private Timer timer1, timer2;
    private ScreenStatusReceiver receiver;
    private DeviceInfo device;
    private ImageView ivCal;
    /**
     * Seconds between timer1 runs. The schedule calls multiply it by 1000, which gives a 60 000 ms
     * period.
     */
    private int refreshTime = 60;
    /**
     * play is true from the moment a clip is requested until it stops; dl is true once its file is
     * known to be on disk. startFtpAudioActivity uses the pair to decide whether a second tap
     * stops playback or restarts the download watchdog. playTimer reads it to choose its toast.
     */
    private Boolean play = false, dl = false;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView tvvTitle;
    private RelativeLayout functionkey;
    private TextView tvrec;
    private ImageView ivDel;
    /**
     * Status text that recTimer shows during a remote recording. AppReq and sendVoice set it.
     * recTimer only draws it when it is longer than one character, so "" hides the status line.
     */
    private String recpg = "";
    private Button btnaudio;
    private Button btnMsg;
    private Button chat_voice;
    private Button chat_audio;

    private LinearLayout layoutContent;
    private LinearLayout recordingContainer;
    private ImageView micImage;
    private TextView recordingHint;
    private EditText eTextInput;


    private NotificationManager notificationManager;
    long waittime = 0l;
    /**
     * sec counts the seconds of the current remote recording session; recTimer ticks it and every
     * stop path resets it. req is the request code AppReq sends, where 3, 31, 32 and 33 start a
     * recording. rec_alert holds the alert record count that refreshAlertView last read.
     */
    int sec = 0, req = 0, rec_alert = 0;
    /**
     * scrolledX and scrolledY are the values listView.setSelectionFromTop receives: a row position
     * and a pixel offset, both loaded by getXY. The n-prefixed pair holds the position captured
     * when scrolling stops, and saveXY writes that pair.
     */
    private int scrolledX = 0;
    private int scrolledY = 0;
    private int nscrolledX = 0;
    private int nscrolledY = 0;
    /**
     * rectime is the value parsed from the last sendVoice reply. orectime is the value shown to
     * the user, which sendVoice moves forward even when replies repeat.
     */
    private int orectime = 0, rectime = 0;
    /**
     * Rows of the chat list, including date label rows (type 3) that addItemChatInfo inserts
     * before the first message of each day. Because of those labels, a list position does not map
     * one-to-one onto md5 entries.
     */
    private ArrayList<ItemChatInfo> itemChatInfoList = new ArrayList<>();
    private List<ItemAlertInfo> itemAlertInfoList = new ArrayList<>();
    /**
     * Text being sent. sendMessage fills it from the input box, and sendmsg clears it once a reply
     * passes the length and "Err" checks.
     */
    private String sm = null;
    /**
     * Copied from MelviDorApplication.currentImei in initLocalData. It is the key for database
     * queries and goes into request URLs.
     */
    private String myIMEI = null;
    private String myName = null;
    /**
     * Last raw chat reply. SubmitGetChat skips a reply identical to it, so the same JSON received
     * twice in a row is merged into md5 only once. initLocalData loads it from preferenceUtil.
     */
    private String lastchat = null;
    private int myType = -1;
    /**
     * Temporary file of the recording in progress, created on ACTION_DOWN. stopRecoder only stops
     * the recorder when this file exists.
     */
    private File audiofile = null;
    /**
     * sharefile is the local copy being shared, and the delayed share timers read it again when
     * they fire. pfile is the clip that playNext or the download task last opened.
     */
    File sharefile, pfile;
    private IntentFilter intentFilter = null;
    private ItemChatAdapter itemChatAdapter;
    /**
     * Rebuilt as a new MsgAdapter each time alerts are reloaded and then set on listView, because
     * the same listView also shows the chat adapter.
     */
    private MsgAdapter itemAlertAdapter;
    private ListView listView;
    private Button tvAlert;
    private Button tvTalk;
    LinearLayout tvkey;
    boolean isPauseScrollbar = false;
    /**
     * True while a refresh request is pending. It is set before requests and cleared when a reply
     * is handled or a pull-to-refresh starts.
     */
    boolean getupdate = false;
    private MediaRecorder recorder = null;
    /**
     * Time of the last REFRESH broadcast the receiver acted on. Broadcasts within 5 seconds of it
     * are ignored.
     */
    private long chkTime = 0;
    /**
     * Amplitude divisor for updateMicStatus; SPACE below is its polling interval in milliseconds.
     * Example: a peak amplitude of 6000 gives a ratio of 10, 20·log10(10) gives 20 dB, and level
     * 10 is sent to mHandler.
     */
    private int BASE = 600;
    /**
     * Time of the last chat request that passed SubmitGetChat's throttles. The gap is truncated to
     * whole seconds and must exceed 1. A request 1999 ms after the previous one gives t = 1 and is
     * dropped; one at 2000 ms goes out.
     */
    private long chattime = 0;
    /**
     * Content names of the image messages in the chat list. CheckFtpImageTask rebuilds it, and
     * startFtpImageActivity hands it to ViewPagerActivity as "imagepath".
     */
    private ArrayList<String> imgLists;


    private int SPACE = 200;
    /**
     * Whether the recording in progress will be sent on release. ACTION_MOVE sets it to false when
     * the finger rises above the button and back to true when it returns.
     */
    private boolean isSend = true;
    /**
     * True when the upper-cased device type appears in Config.VOICE followed by ";". It decides
     * whether chat_voice is shown and whether the recording permission is checked at all.
     */
    private boolean chating = false;
    /**
     * Fourteen level images loaded by init, indexes 0 to 13.
     */
    private Drawable[] micImages;
    private MediaPlayer mediaPlayer;
    /**
     * Current mode: "1" for chat, "2" (or any value other than "" and "1") for alerts. It is
     * mirrored in preferenceUtil under "chat", and initLocalData and the mode buttons write both
     * copies together.
     */
    private String chat = "1";
    /**
     * Today's date as "yyyy-MM-dd", set once in initLocalData. timer1 only runs while
     * Config.SELDATE equals it.
     */
    private String today = "";
    private SQLiteHandler sqLiteHandler;
    /**
     * Message being recorded. ACTION_DOWN creates it, and SubmitChatItemTask fills in its content
     * name before the upload.
     */
    private ItemChatInfo currItemChatInfo;
    Timer timer;
    /**
     * With AUTOPLAY, a finished clip continues with playNext. With AUTODL, the download task
     * fetches queued clips ahead of time.
     */
    Boolean AUTOPLAY = true, AUTODL = true;


    // Shows the microphone level image; levels above 13 are capped
    private final Handler mHandler = new Handler()

    {
        @Override
        public void handleMessage(Message msg) {
            int level = msg.what > 13 ? 13 : msg.what;
            // The what value comes from updateMicStatus as dB / 2, so it is never negative; only
            // the upper bound needs a guard.
            micImage.setImageDrawable(micImages[level]);
        }
    };


    /**
     * Used only for recTimer, so rechandler.removeCallbacks stops the recording progress without
     * touching the runnables posted on handler.
     */
    private Handler rechandler = new Handler();
    String md5 = "";

    /**
     * Posts the one-shot and repeating runnables below: playTimer, fileTimer, ftpcompTimer,
     * amrTimer, updateTimer and ftpupdateTimer.
     */
    private Handler handler = new Handler();
    /**
     * Shares sharefile if it is already on disk. It removes its own callbacks first, so a second
     * queued post of the same runnable does nothing.
     */
    private Runnable VTimer = new Runnable() {
        public void run() {
            handler.removeCallbacks(VTimer);
            IOUtils.log(getApplicationContext(), " VTimer " + 11);
            if (sharefile.exists()) {
                shareaudio(sharefile, 11);
            }
        }
    };
    /**
     * Queue of up to four clip names, each followed by "@#@". The download task picks them from
     * the unread list; playNext consumes the queue from the front and clears all of it when a file
     * is missing.
     */
    String APLIST = "";
    ArrayList<Integer> amrplaylist = null;
    /**
     * Shows one toast for the current play state. Config.FTP true or dl false gives "downloading";
     * otherwise it shows "playing" while play is true and "finish" once play is false.
     */
    private Runnable playTimer = new Runnable() {
        public void run() {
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
    /**
     * Runs when a downloaded file cannot be found or played. It records the list offset in pos,
     * shows the error toast, and clears ftperr so the next play attempt starts clean.
     */
    private Runnable fileTimer = new Runnable() {
        public void run() {
            handler.removeCallbacks(fileTimer);

            pos = getScrollY();
            listView.getFirstVisiblePosition();
            View view = listView.getChildAt(0);
            if (view != null) {
                view.getTop();
            }
            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.error), Toast.LENGTH_SHORT).show();
            ftperr = false;
        }
    };
    /**
     * Clears ftperr after its delay.
     */
    private Runnable netTimer = new Runnable() {
        public void run() {
            handler.removeCallbacks(netTimer);
            ftperr = false;
        }
    };
    /**
     * Registered in onResume for the "REFRESH" action at priority 1000, and unregistered in close.
     * On each broadcast it rereads the mode from preferenceUtil. At most once per 5 seconds it
     * either refetches chat records, or redraws the alert list and fetches alerts newer than its
     * first record.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            chat = preferenceUtil.getString("chat");

            // chkTime starts at 0, so the first broadcast passes. After an accepted broadcast, one
            // 4.9 seconds later gives 4 and is dropped.
            if ((System.currentTimeMillis() - chkTime) / 1000 >= 5) {
                if (chat == "1") {
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    String today = sdf.format(date);

                    // In chat mode the input row is shown and the chat adapter is set again before
                    // the fetch, because the alert branch sets the list adapter to null.
                    functionkey.setVisibility(View.VISIBLE);
                    listView.setAdapter(itemChatAdapter);
                    if (isNetworkConnected(mContext) && !MelviDorApplication.demo) {
                        getupdate = true;
                        chkTime = System.currentTimeMillis();
                        try {
                            SubmitGetChat("", 3);
                        } catch (Exception ex) {
                            IOUtils.log(getApplicationContext(), "Chat Exception e133");
                        }
                    }
                } else {
                // The alert branch styles the two buttons the same way the tvAlert click does, so
                // the screen matches the mode read from preferences.
                tvAlert.setTextColor(Color.WHITE);
                tvTalk.setTextColor(Color.BLUE);
                tvAlert.setBackgroundResource(R.drawable.btn_pressed);
                tvTalk.setBackground(null);

                functionkey.setVisibility(View.GONE);
                listView.setAdapter(null);
                // Reloads the alert list from the database. The returned updatetime of the first
                // record, or "null" for an empty table, becomes the sd parameter of the alert
                // request.
                String num = refreshAlertView(3);
                if (isNetworkConnected(mContext) && !MelviDorApplication.demo) {
                    chkTime = System.currentTimeMillis();
                    getupdate = true;

                    if (mProgressDilog != null) {
                        mProgressDilog.dissmissProgressDilog();
                    }
                    try {
                        SubmitGetAlert(num);
                    } catch (Exception ex) {
                        IOUtils.log(getApplicationContext(), "Chat Exception e134");
                    }
                }
            }
            }
        }
    };
    /**
     * Attached to the input box; all three callbacks have empty bodies.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence string, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence string, int arg1, int arg2, int arg3) {
        }

    };


    /**
     * updateMicStatus re-posts this every SPACE milliseconds, and the loop ends once recorder is
     * null.
     */
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };
    /**
     * Ticks once a second on rechandler during a remote recording started from chat_audio. It
     * animates the status dots, polls the voice status with sendVoice, fetches chat records every
     * 20 seconds, and ends the session once sec passes the limit for req.
     */
    private Runnable recTimer = new Runnable() {
        public void run() {

            sec += 1;
            // Reposting comes first, so the tick continues until some path calls
            // rechandler.removeCallbacks(recTimer). Those paths are the limit branch below, AppReq
            // failures, the sendVoice end and error replies, a chat reply with records, and close.
            rechandler.postDelayed(recTimer, 1000);

            // The dots cycle with sec % 5. For sec = 7 the remainder is 2, which shows three dots;
            // a remainder of 4 shows the text with no dots.
            int lenpg = recpg.length();
            if (lenpg > 1) {
                if ((sec % 5) == 0) {
                    tvrec.setText(recpg + " .");
                } else if ((sec % 5) == 1) {
                    tvrec.setText(recpg + " . .");
                } else if ((sec % 5) == 2) {
                    tvrec.setText(recpg + " . . .");
                } else if ((sec % 5) == 3) {
                    tvrec.setText(recpg + " . . . .");
                } else if ((sec % 5) == 4) {
                    tvrec.setText(recpg + "");
                }
            }

            // recording time limit in seconds, by request type
            int limit = 90;
            if (req == 31 || req == 3) {
                limit = 60;
            } else if (req == 32 || req == 3) {
                limit = 90;
            } else if (req == 33) {
                limit = 120;
            }
            // req 31 polls every 2 seconds and every other code every 4 seconds. With req 32,
            // seconds 4, 8, 12 and so on call sendVoice, and seconds 20, 40 and so on also fetch
            // chat.
            int multiple = 0;
            if (req == 31) {
                multiple = 2;
            } else {
                multiple = 4;
            }

            // The limit is only checked on seconds that are not polling seconds. With req 31 and a
            // limit of 60, second 60 polls and second 61 ends the session. With req 33 and a limit
            // of 120, second 121 (121 % 4 = 1) ends it.
            if (sec % multiple == 0) {
                //AMR
                if (isNetworkConnected(mContext)) {
                    sendVoice();
                }
                if (sec % 20 == 0) {
                    //chat
                    if (isNetworkConnected(mContext) && isNetworkConnected(mContext)) {
                        getupdate = true;
                        chkTime = System.currentTimeMillis();
                        try {
                            SubmitGetChat("", 33);
                        } catch (Exception ex) {
                            IOUtils.log(getApplicationContext(), "Chat Exception e39");
                        }
                    }
                }
            } else if (sec > limit) {
                // chat_voice comes back only for voice-capable devices. chat_audio, hidden when
                // the request started, stays hidden here until onResume shows it again.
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

    /**
     * Started from onResume. While Config.FTP stays true it reposts itself every second, and once
     * Config.FTP is false it stops. Both branches dismiss the progress dialog.
     */
    private Runnable ftpcompTimer = new Runnable() {
        public void run() {
            if (!Config.FTP) {
                handler.removeCallbacks(ftpcompTimer);
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
            } else {
                handler.postDelayed(ftpcompTimer, 1000);
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
            }
        }
    };
    /**
     * Restores the chat list position after a refresh or a new clip. getXY reloads scrolledX and
     * scrolledY from the saved "XY" entry, so the list goes to the stored row with the stored
     * offset moved up by 300 pixels. saveXY writes the n-prefixed fields, not scrolledX.
     */
    private Runnable amrTimer = new Runnable() {
        public void run() {
            handler.removeCallbacks(amrTimer);
            scrolledX -= 300;
            saveXY();
            getXY(12);
            listView.setSelectionFromTop(scrolledX, scrolledY);
        }
    };
    /**
     * Number of updateTimer runs since sendVoice last reset it to 0.
     */
    int times = 0;
    /**
     * Started 4 seconds after the first fetch that follows a "0400" voice reply. The runs with
     * times 1 to 5 each fetch chat and reschedule 6 seconds later; the run with times 6 stops, so
     * at most five fetches follow. Config.PUSH, a chat reply with records, any parseable AppReq
     * reply, and close end it early.
     */
    private Runnable updateTimer = new Runnable() {
        public void run() {
            times++;
            if (times > 5) {
                handler.removeCallbacks(updateTimer);
            } else {
                handler.postDelayed(updateTimer, 6000);
                SubmitGetChat("", 89);
                if (Config.PUSH) {
                    Config.PUSH = false;
                    handler.removeCallbacks(updateTimer);
                }
            }
        }
    };
    /**
     * Count of download watchdog timeouts; the second counted timeout restarts the app through
     * resetapp. The download task resets it when it sees dl_fin set.
     */
    int ferr = 0;


    /**
     * Asks the server to delete one message. id is the record time, msg its content, and n the
     * kind: del_voice passes "1" and del_alert passes "2". The progress dialog is shown first and
     * both reply branches dismiss it. The caller's local deletion does not wait for the server.
     */
    private void Appdelmsg(final String id, String msg, String n) {

        if (isNetworkConnected(mContext)) {
            mProgressDilog.showProgressDilog(null);
        } else {
            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // The request is only built when the current IMEI has exactly 15 characters.
        if (MelviDorApplication.currentImei.length() == 15) {//imei
            String t = null;
            try {
                t = Config.SERVER_URL + "api_delmsg.php?imei=" + this.myIMEI + "&t=" + URLEncoder.encode(id, "UTF-8") + "&m=" + URLEncoder.encode(msg, "UTF-8") + "&typ=" + n + "&tm=" + MapUtil.getzone(mContext);

            } catch (UnsupportedEncodingException e) {
                IOUtils.log(getApplicationContext(), "Chat Exception e52");
            }
            // Config.logTime is shared by every request in this class. It marks the send time for
            // the slow-reply check in the callback, and it feeds the 50 ms throttle in
            // SubmitGetChat and SubmitGetAlert.
            Config.logTime = System.currentTimeMillis();
            IOUtils.log(getApplicationContext(), id + " Appdelmsg " + t);

            if (!t.equals("")) {
                IOUtils.log(getApplicationContext(), t);
                OkHttpUtils
                        .get()
                        .url(t)
                        .addHeader("User-Agent", Config.AGENT)
                        .build().connTimeOut(8000)
                        .readTimeOut(8000)
                        .writeTimeOut(8000)
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                // IOUtils.ChangeIP receives a code that differs per call site. The
                                // same helper is called below when a reply is slow.
                                IOUtils.ChangeIP(10);
                                if (mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }
                                IOUtils.log(getApplicationContext(), "OnError");
                            }

                            @Override
                            public void onResponse(String response, int i) {
                                IOUtils.log(getApplicationContext(), response);

                                // A reply after 3 seconds or more counts as slow. Sent at 10.0 s
                                // and answered at 13.2 s gives 3200 / 1000 = 3, which calls
                                // ChangeIP(22).
                                if ((System.currentTimeMillis() - Config.logTime) / 1000 >= 3) {
                                    IOUtils.ChangeIP(22);
                                }

                                // Both branches only dismiss the dialog; the reply does not change
                                // local data.
                                if (response.length() == 18 || response.contains("Err")) {
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                } else {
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
     * Tick count of the download watchdog. startFtpAudioActivity sets it to 2 when it restarts the
     * watchdog, which leaves eight ticks before a timeout.
     */
    int ftpsec = 0;
    /**
     * Download watchdog, posted once a second after a download starts. It keeps going while fewer
     * than 10 ticks have passed, ftperr is false, and the clip is not older than Config.amrdate
     * days. Started at 0, it reposts at ticks 1 to 9 and stops at tick 10, counting a timeout.
     * Stopping for any reason clears play and dl.
     */
    private Runnable ftpupdateTimer = new Runnable() {
        public void run() {
            ftpsec++;
            if (ftpsec < 10 && !ftperr && diffTimeInMillis <= Config.amrdate) {
                handler.postDelayed(ftpupdateTimer, 1000);
            } else {
                if (ftpsec >= 10) {
                    ferr++;
                    if (ferr > 1) {
                        resetapp();
                    }
                }
                ftpsec = 0;
                ftperr = false;
                play = false;
                dl = false;
                handler.removeCallbacks(ftpupdateTimer);

            }
        }
    };


        /**
         * Opens the system chooser to send one audio file. The URI comes from NgetAudioContentUri:
         * a MediaStore row when one exists, otherwise a FileProvider URI or a newly inserted row.
         * Failures are logged, and the progress dialog is dismissed in every case.
         */
        private void shareaudio(File sharefile, int no) {
        IOUtils.log(getApplicationContext()," shareaudio no:"+no);
        try {
            IOUtils.log(getApplicationContext()," shareaudio 1 "+sharefile.toString()+" "+sharefile.length());
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("audio/*");
                IOUtils.log(getApplicationContext()," shareaudio 2 "+sharefile);
                Uri contentUri = NgetAudioContentUri(mContext, sharefile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                IOUtils.log(getApplicationContext()," shareaudio 3 "+sharefile);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Each package that resolves the intent gets an explicit read grant on the URI, so
                // whichever app is picked in the chooser can open it.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivity(Intent.createChooser(shareIntent, UIUtils.getString(R.string.voice_share)));
                IOUtils.log(getApplicationContext()," shareaudio 4 "+sharefile);
        } catch (Exception e){
            IOUtils.log(getApplicationContext()," shareaudio Exception e ");
        }
        IOUtils.log(getApplicationContext()," shareaudio 88 "+sharefile.toString()+" "+sharefile.length());
        if(mProgressDilog != null) { mProgressDilog.dissmissProgressDilog(); }
    }

    /**
     * Returns the DISPLAY_NAME of a content URI, or null when the query gives no row or the column
     * is missing.
     */
    private String getFileNameFromCursor(Uri fileUri) {
        String fileName = null;
        Cursor cursor = getApplicationContext().getContentResolver().query(fileUri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int displayNameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            if (displayNameIndex != -1) {
                fileName = cursor.getString(displayNameIndex);
            }
        }
        IOUtils.log(getApplicationContext()," getFileNameFromCursor "+fileName);
        return fileName;
    }

    /**
     * Long-press handler for a list row. In alert mode it goes to del_alert. In chat mode it
     * offers delete and share for image and voice rows whose content has no ":" and does not start
     * with "202". Nothing happens while offline.
     */
    private void menu(int position) {
        IOUtils.log(getApplicationContext(),Build.HARDWARE+" @ "+Build.MANUFACTURER+" @ "+Build.PRODUCT);
        if (isNetworkConnected(mContext)) {
            String qf = chat;
            // Any mode value other than "" and "1" means the alert list is showing, so the
            // position indexes itemAlertInfoList.
            if (!qf.equals("") && !qf.equals(null) && !qf.equals("1")) {
                del_alert(position);
            } else {
                try {
                    ItemChatInfo itemChatInfo = itemChatInfoList.get(position);
                    final String getMes = itemChatInfo.content;
                    final String sender = itemChatInfo.senderName;
                    String sidS = sender.substring(sender.indexOf("@") + 1);
                    String iconS = sidS.substring(sidS.indexOf("_") + 1);
                    if (getMes.indexOf(":") < 0 && !getMes.startsWith("202")) {
                        if (getMes.indexOf(".jpg") > -1 || getMes.indexOf(".amr") > -1) {
                            new AlertDialog.Builder(mContext)
                                    .setSingleChoiceItems(new String[] { UIUtils.getString(R.string.delmsg), UIUtils.getString(R.string.voice_share)}, -1, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int item) {
                                                // share_position is reset here and set to the row
                                                // only when a permission request is made;
                                                // onRequestPermissionsResult then shares that row.
                                                share_position = 0;
                                                IOUtils.log(getApplicationContext(), "onClick");
                                                if (item == 0) {
                                                    del_voice(position);
                                                } else if (item == 1) { //share ftp_audio
                                                    // Sharing needs WRITE_EXTERNAL_STORAGE. Without it,
                                                    // the request is made with code 12 and the share
                                                    // resumes in onRequestPermissionsResult.
                                                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                                        share_voice(position);
                                                    } else {
                                                        share_position = position;
                                                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                                                    }

                                                }
                                                dialog.cancel();
                                        }
                                    }).show();
                        } else {
                            isNetworkConnected(mContext);
                        }
                    }
                } catch (Exception e)
                {
                    IOUtils.log(getApplicationContext(),"Chat Exception e54");
                }
            }
        }
    }

    /**
     * Code 12 comes from the share dialogs and 18 from isRecordAudioPermissionGranted. A granted
     * 12 resumes the pending share; for 13 and 18 only a denial gets a toast. Other codes go to
     * the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 12) {// 12:WRITE_EXTERNAL_STORAGE
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A row index means the share started from the long-press menu. -1 means it
                // started from the adapter callback, and its data waits in nshare.
                if(share_position>-1) {
                        share_voice(share_position);
                } else {
                        share_voice(nshare, 21);
                    }
            } else {
                //권한 요청 취소
                Toast.makeText(getApplicationContext(),UIUtils.getString(R.string.denied),Toast.LENGTH_SHORT).show();
            }

        }
        else if (requestCode == 13 || requestCode ==18) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                //권한 요청 취소
                Toast.makeText(getApplicationContext(),UIUtils.getString(R.string.denied),Toast.LENGTH_SHORT).show();
            }
        }
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds an intent for this app's page in the system's application details settings, with a
     * "package:" URI for this package and NEW_TASK so it can start outside an activity task.
     */
    private Intent getAppDetailSettingIntent() {

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        return intent;
    }

    /**
     * Stops and releases the shared MediaPlayer and resets every play and download flag, so the
     * next tap starts from scratch. An exception from stop or release is logged, and the flags are
     * still reset.
     */
    private void amr_stop(int position) {
        try {
            if (null != mediaPlayer) {
                mediaPlayer.setLooping(false);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(),"Chat Exception e55");
        }

        PLAYING = "";
        play = false;
        ftpsec = 0;
        dl = false;
        ftperr = false;
        plist = null;
    }

    private void share_voice(String content, int no) {
        IOUtils.log(getApplicationContext()," share_voice no:"+no);
        mProgressDilog.showProgressDilog(null);
        try {
            // ddmp2[0] is the content name and ddmp2[1] the sender. The content splits on "#" into
            // parts where [1] goes to FtpUtil.getFile, [2] starts with a yyyyMMdd date, and [3] is
            // a number followed by ".amr".
            String ddmp2[] = nshare.split("@@@");
            String ddmp3[] = ddmp2[0].split("#");

            sharefile = new File(IOUtils.DataLoc(mContext,"chat") + "/" + ddmp2[0]);
            IOUtils.log(getApplicationContext()," share_voice no:"+no+" "+sharefile.toString());
            if(!sharefile.exists()) {
                IOUtils.log(getApplicationContext()," share_voice 1 "+sharefile.toString());

                // days between the date in the file name and now
                try {
                    String ddmp[] = ddmp2[0].split("#");
                    int temp = ddmp.length;
                    if(temp>0) {
                        try {
                            if (ddmp[2].equals("") || ddmp[2].equals("null") || ddmp[2].equals(null)) {

                            } else {
                                // Both calendars start at the current instant in GMT, and only the
                                // date fields of one are changed, so the time of day cancels out.
                                // A name dated two days before today gives 172 800 seconds, and
                                // then 2 days.
                                Calendar _SrcCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                Calendar _DstCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                try {
                                    int Year = Integer.valueOf(ddmp[2].substring(0, 4));
                                    int Month = Integer.valueOf(ddmp[2].substring(4, 6));
                                    int Day = Integer.valueOf(ddmp[2].substring(6, 8));
                                    _DstCalendar.set(Calendar.YEAR, Year);
                                    _DstCalendar.set(Calendar.MONTH, Month - 1);
                                    _DstCalendar.set(Calendar.DAY_OF_MONTH, Day);
                                    diffTimeInMillis = (_SrcCalendar.getTimeInMillis() - _DstCalendar.getTimeInMillis()) / 1000;
                                    diffTimeInMillis = diffTimeInMillis / 60 / 60 / 24;
                                } catch (Exception e) {
                                    IOUtils.log(getApplicationContext(),"Chat Exception e56");
                                }
                            }
                        } catch (Exception e) {
                            IOUtils.log(getApplicationContext(),"Chat Exception e57");
                        }
                    }
                } catch (Exception e) {
                    IOUtils.log(getApplicationContext(),"Chat Exception e58");
                }

                dl_fin = false;
                String sender = ddmp2[1];
                String sidS = sender.substring(sender.indexOf("@") + 1);
                // Integer.valueOf throws on a non-numeric part, and also on a sender whose text
                // after "_" is not a number. In either case the outer catch logs, dismisses the
                // dialog and skips the share.
                final int radio = Integer.valueOf(ddmp3[3].replace(".amr",""));
                String iconS = sidS.substring(sidS.indexOf("_") + 1);

                // download mode 2 only for some sender/length combinations on HUAWEI with Android 10+
                if (!Build.MANUFACTURER.equals("HUAWEI")) {
                    FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 1);
                } else
                if (Integer.valueOf(iconS) == 43 && radio == 30596)
                {
                    FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 1);
                } else if (Integer.valueOf(iconS) == 30 && radio == 21258)
                {
                    FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 1);
                } else if (Integer.valueOf(iconS) == 14 && radio == 10156)
                {
                    FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 1);
                } else if (Integer.valueOf(iconS) == 10 && radio == 7384)
                {
                    FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 1);
                } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (Integer.valueOf(iconS) != 14 && radio == 10156)
                    {
                        FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 2);
                    } else if (Integer.valueOf(iconS) != 43 && radio == 30596)
                    {
                        FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 2);
                    } else if (Integer.valueOf(iconS) == 43 && radio != 30596)
                    {
                        FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 2);
                    } else if (Integer.valueOf(iconS) != 10 && radio == 7384)
                    {
                        FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 2);
                    } else
                        FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 1);
                } else {
                    FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 1);
                }

                // The download is not awaited. After a fixed 3000 ms the file is checked once, and
                // if it is not on disk by then the user gets "File not found". The Timer hands
                // the check to the UI thread.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }
                                if(!sharefile.exists()) {
                                    Toast.makeText(getApplicationContext(),"File not found "+sharefile.getAbsolutePath(),Toast.LENGTH_SHORT).show();
                                } else {
                                    IOUtils.log(getApplicationContext()," Timer 12");
                                    shareaudio(sharefile,12);
                                }
                            }
                        });
                    }
                }, 3000);

            } else {
                if(mProgressDilog != null) { mProgressDilog.dissmissProgressDilog(); }
                shareaudio(sharefile,13);
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(),"Chat Exception e59");
            if(mProgressDilog != null) { mProgressDilog.dissmissProgressDilog(); }
        }
        // Cleared even while the delayed share is still pending; that share reads sharefile, not
        // nshare.
        nshare = "";
    }

    /**
     * Shares the clip of a given chat row, downloading it first when it is missing, the same way
     * the String overload does but reading the content and sender from the item. starthareActivity
     * calls it when permission is already granted, and Submitdel calls it from its constructor.
     */
    private void share_voice(ItemChatInfo itemChatInfo, int no) {
        IOUtils.log(getApplicationContext()," share_voice no:"+no);
        mProgressDilog.showProgressDilog(null);
        try {
            String ddmp2[] = itemChatInfo.content.split("#");

            // The local copy is looked up under the content name in the chat directory returned by
            // IOUtils.DataLoc; when it exists, it is shared at once.
            sharefile = new File(IOUtils.DataLoc(mContext,"chat") + "/" + itemChatInfo.content);
            if(!sharefile.exists()) {

                // days between the date in the file name and now
                try {
                    String ddmp[] = itemChatInfo.content.split("#");
                    int temp = ddmp.length;
                    if(temp>0) {
                        try {
                            if (ddmp[2].equals("") || ddmp[2].equals("null") || ddmp[2].equals(null)) {

                            } else {
                                Calendar _SrcCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                Calendar _DstCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                try {
                                    int Year = Integer.valueOf(ddmp[2].substring(0, 4));
                                    int Month = Integer.valueOf(ddmp[2].substring(4, 6));
                                    int Day = Integer.valueOf(ddmp[2].substring(6, 8));
                                    _DstCalendar.set(Calendar.YEAR, Year);
                                    _DstCalendar.set(Calendar.MONTH, Month - 1);
                                    _DstCalendar.set(Calendar.DAY_OF_MONTH, Day);
                                    diffTimeInMillis = (_SrcCalendar.getTimeInMillis() - _DstCalendar.getTimeInMillis()) / 1000;
                                    diffTimeInMillis = diffTimeInMillis / 60 / 60 / 24;
                                } catch (Exception e) {
                                    IOUtils.log(getApplicationContext(),"Chat Exception e60");
                                }
                            }
                        } catch (Exception e) {
                            IOUtils.log(getApplicationContext(),"Chat Exception e61");
                        }
                    }
                } catch (Exception e) {
                    IOUtils.log(getApplicationContext(),"Chat Exception e62");
                }

                dl_fin = false;
                String sender = itemChatInfo.senderName;
                String sidS = sender.substring(sender.indexOf("@") + 1);
                // The last "#" part with ".amr" removed must parse as an integer. Otherwise the
                // outer catch logs and dismisses the dialog without sharing.
                final int radio = Integer.valueOf(ddmp2[3].replace(".amr",""));
                String iconS = sidS.substring(sidS.indexOf("_") + 1);

                // download mode 2 only for some sender/length combinations on HUAWEI with Android 10+
                if (!Build.MANUFACTURER.equals("HUAWEI")) {
                    FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 1);
                } else
                if (Integer.valueOf(iconS) == 43 && radio == 30596)
                {
                    FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 1);
                } else if (Integer.valueOf(iconS) == 30 && radio == 21258)
                {
                    FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 1);
                } else if (Integer.valueOf(iconS) == 14 && radio == 10156)
                {
                    FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 1);
                } else if (Integer.valueOf(iconS) == 10 && radio == 7384)
                {
                    FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 1);
                } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (Integer.valueOf(iconS) != 14 && radio == 10156)
                    {
                        FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 2);
                    } else if (Integer.valueOf(iconS) != 43 && radio == 30596)
                    {
                        FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 2);
                    } else if (Integer.valueOf(iconS) == 43 && radio != 30596)
                    {
                        FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 2);
                    } else if (Integer.valueOf(iconS) != 10 && radio == 7384)
                    {
                        FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 2);
                    } else
                        FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 1);
                } else {
                    FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 1);
                }

                // A single check after 3000 ms, with no retry; a slower download reports "File not
                // found". The Timer hands the check to the UI thread.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }
                                if(!sharefile.exists()) {
                                    Toast.makeText(getApplicationContext(),"File not found "+sharefile.getAbsolutePath(),Toast.LENGTH_SHORT).show();
                                } else {
                                    IOUtils.log(getApplicationContext()," Timer 12");
                                    shareaudio(sharefile,12);
                                }
                            }
                        });
                    }
                }, 3000);

            } else {
                if(mProgressDilog != null) { mProgressDilog.dissmissProgressDilog(); }
                IOUtils.log(getApplicationContext()," Timer 13");
                shareaudio(sharefile,13);
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext()," Timer 13 Exception e");
            if(mProgressDilog != null) { mProgressDilog.dissmissProgressDilog(); }
        }
    }


    /**
     * Shares the clip of a list row chosen from the long-press menu, downloading it first when it
     * is missing. Unlike the other two overloads, the delayed step calls shareaudio directly on
     * the Timer thread after 3000 ms instead of going through runOnUiThread.
     */
    private void share_voice(final int position) {
        IOUtils.log(getApplicationContext(), " Timer share_voice");
        mProgressDilog.showProgressDilog(null);
        try {
            // position indexes itemChatInfoList, which includes date label rows, so it must be the
            // adapter position of the pressed row.
            ItemChatInfo itemChatInfo = itemChatInfoList.get(position);
            String[] parts = itemChatInfo.content.split("#");



            sharefile = new File(IOUtils.DataLoc(mContext, "chat") + "/" + itemChatInfo.content);
            if (!sharefile.exists()) {

                try {
                    String[] parts2 = itemChatInfo.content.split("#");
                    if (parts2.length > 0) {
                        try {
                            if (!parts2[2].equals("") && !parts2[2].equals("null") && !parts2[2].equals(null)) {
                                java.util.Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                java.util.Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                try {
                                    int y = Integer.valueOf(parts2[2].substring(0, 4)).intValue();
                                    int m = Integer.valueOf(parts2[2].substring(4, 6)).intValue();
                                    int d = Integer.valueOf(parts2[2].substring(6, 8)).intValue();
                                    cal2.set(Calendar.YEAR, y);
                                    cal2.set(Calendar.MONTH, m - 1);
                                    cal2.set(Calendar.DATE, d);
                                    // This overload subtracts in milliseconds and divides down to
                                    // days in one chain. For a file dated yesterday it gives 86
                                    // 400 000 ms, and then 1.
                                    diffTimeInMillis = cal1.getTimeInMillis() - cal2.getTimeInMillis();
                                    diffTimeInMillis = diffTimeInMillis / 1000 / 60 / 60 / 24;
                                } catch (Exception e63) {
                                    IOUtils.log(getApplicationContext(), "Chat Exception e63");
                                }
                            }
                        } catch (Exception e64) {
                            IOUtils.log(getApplicationContext(), "Chat Exception e64");
                        }
                    }

                } catch (Exception e65) {
                    IOUtils.log(getApplicationContext(), "Chat Exception e65");
                }


                dl_fin = false;
                // hwurl is the sender name after "@", and tmp is that text after its first "_".
                // tmp must parse as an integer for the branches below.
                String hwurl = itemChatInfo.senderName.substring(itemChatInfo.senderName.indexOf("@") + 1);
                int hwid = Integer.valueOf(parts[3].replace(".amr", "")).intValue();
                String tmp = hwurl.substring(hwurl.indexOf("_") + 1);

                if (!Build.MANUFACTURER.equals("HUAWEI")) {
                    FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                } else {
                    if (Integer.valueOf(tmp).intValue() == 43 && hwid == 30596) {
                        FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                    } else if (Integer.valueOf(tmp).intValue() == 30 && hwid == 21258) {
                        FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                    } else if (Integer.valueOf(tmp).intValue() == 14 && hwid == 10156) {
                        FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                    } else if (Integer.valueOf(tmp).intValue() == 10 && hwid == 7384) {
                        FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (Integer.valueOf(tmp).intValue() != 14 && hwid == 10156) {
                                FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                            } else if (Integer.valueOf(tmp).intValue() != 43 && hwid == 30596) {
                                FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                            } else if (Integer.valueOf(tmp).intValue() == 43 && hwid != 30596) {
                                FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                            } else if (Integer.valueOf(tmp).intValue() != 10 && hwid == 7384) {
                                FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                            } else {
                                FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            }
                        } else {
                            FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                        }

                    }
                }
                // Rebuilt with the same path as before the download, so the timer reads the file
                // object for this row.
                sharefile = new File(IOUtils.DataLoc(mContext, "chat") + "/" + itemChatInfo.content);
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        IOUtils.log(getApplicationContext(), " Timer 15");
                        shareaudio(sharefile, 15);
                    }
                }, 3000);
            } else {
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                IOUtils.log(getApplicationContext(), " Timer 16");
                shareaudio(sharefile, 16);
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e66");
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
        }
    }

    /**
     * Deletes one chat record chosen in the adapter's long-press dialog. It rebuilds the record
     * key with the time converted to UTC and removes that key from both the selected day's store
     * and the device store. It then rewrites the day stores with HandleDat, removes the row, asks
     * the server to delete the record, deletes the local file and redraws the list.
     */
    private void del_voice(ItemChatInfo itemChatInfo) {
        String url = itemChatInfo.content;
        String Currtime = itemChatInfo.date.toString();

        // ItemChatInfo.date is turned back into a Date from its toString text, which uses this
        // English pattern. formatter2 then formats it with an unpadded hour.
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        Date date = null;
        try {
            date = formatter.parse(Currtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        java.text.SimpleDateFormat formatter2 = new java.text.SimpleDateFormat("yyyy-MM-dd H:mm:ss");
        String dateTmp = formatter2.format(date);
        dateTmp = DateUtil.zone2UTC(dateTmp);
        // When zone2UTC's text has "0" at index 11, the first hour digit in a "yyyy-MM-dd
        // HH:mm:ss" layout, that character is dropped. So "07:05:09" after the date becomes
        // "7:05:09", the same unpadded hour formatter2 produced before conversion.
        if (dateTmp.substring(11, 12).equals("0") || dateTmp.substring(11, 12).toString() == "0") {
            dateTmp = dateTmp.substring(0, 10) + " " + dateTmp.substring(12);
        }
        // Each store entry has the form "name@#@content@#@time@#@;", so this exact string is what
        // replace removes.
        String del = itemChatInfo.senderName + "@#@" + itemChatInfo.content + "@#@" + dateTmp + "@#@;";
        try {
            md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei + Config.SELDATE));
            if (md5.indexOf(del) > -1) {
                md5 = md5.replace(del, "");
                try {
                    // Ten characters cannot hold one entry: the shortest possible,
                    // "a@#@b@#@c@#@;", has 13. A shorter remainder deletes the store instead of
                    // writing it.
                    if (md5.length() > 10) {
                        IOUtils.writemd5(getApplicationContext(), FileUtils.encodeWord(device.imei + Config.SELDATE), md5);
                    } else {
                        IOUtils.delmd5(getApplicationContext(), FileUtils.encodeWord(device.imei + Config.SELDATE));
                    }
                } catch (UnsupportedEncodingException ee) {
                    ee.printStackTrace();
                }
            }
        } catch (UnsupportedEncodingException e) {
            IOUtils.log(getApplicationContext(), "onCreate UnsupportedEncodingException e " + md5);
        }
        try {
            md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei));
            if (md5.indexOf(del) > -1) {
                md5 = md5.replace(del, "");
                try {
                    if (md5.length() > 10) {
                        IOUtils.writemd5(getApplicationContext(), FileUtils.encodeWord(device.imei), md5);
                    } else {
                        IOUtils.delmd5(getApplicationContext(), FileUtils.encodeWord(device.imei));
                    }
                } catch (UnsupportedEncodingException ee) {
                    ee.printStackTrace();
                }
            }
        } catch (UnsupportedEncodingException e) {
        }

        // md5 now holds the device store without the record, and HandleDat writes it back out per
        // day.
        HandleDat();

        try {
            // Reloads the selected day's store so md5 matches what RefreshChatView will show.
            md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei + Config.SELDATE));
        } catch (UnsupportedEncodingException e) {
            IOUtils.log(getApplicationContext(), "onCreate UnsupportedEncodingException e " + md5);
        }
        for (int i = 0; i < itemChatInfoList.size(); i++) {
            if (itemChatInfoList.get(i).content == itemChatInfo.content) {
                itemChatInfoList.remove(i);
            }
        }
        // The adapter is only refreshed while no MediaPlayer exists, as most refreshes in this
        // class are; RefreshChatView below redraws in any case.
        if (mediaPlayer == null) {
            itemChatAdapter.notifyDataSetChanged();
        }
        // The server delete is queued after the local removal and does not wait for its reply.
        Appdelmsg(dateTmp, url, "1");
        try {
            String tmpfile = IOUtils.DataLoc(mContext, "chat") + "/" + url;
            File chatfile = new File(tmpfile);
            if (chatfile.exists()) {
                chatfile.delete();
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e68");
        }
        RefreshChatView();

        // getXY loads the saved scroll position, so the list returns near where it was after the
        // rebuild.
        getXY(6);
        listView.setSelectionFromTop(scrolledX, scrolledY);


        IOUtils.log(getApplicationContext(), "del Chat 888");
    }

    /**
     * Deletes a chat record by list position. It formats the record time with a zero-padded hour
     * and no UTC conversion, removes the key from the md5 string in memory, and writes that string
     * as the device store. It then removes the row, tells the server and deletes the local file.
     */
    private void del_voice(int position) {
        ItemChatInfo itemChatInfo = itemChatInfoList.get(position);
        String url = itemChatInfo.content;

        String Currtime = itemChatInfo.date.toString();

        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        Date date = null;
        try {
            date = formatter.parse(Currtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        java.text.SimpleDateFormat formatter2 = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTmp = formatter2.format(date);
        String del = itemChatInfo.senderName + "@#@" + itemChatInfo.content + "@#@" + dateTmp + "@#@;";

        IOUtils.log(getApplicationContext(), "Chat del_voice " + md5.length() + " " + del);
        // If md5 does not contain the key, replace leaves it unchanged and the same text is
        // written back.
        md5 = md5.replace(del, "");
        try {
            IOUtils.writemd5(getApplicationContext(), FileUtils.encodeWord(device.imei), md5);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        IOUtils.log(getApplicationContext(), "Chat finish del_voice " + md5.length());

        for (int i = 0; i < itemChatInfoList.size(); i++) {
            if (itemChatInfoList.get(i).content == itemChatInfo.content) {
                itemChatInfoList.remove(i);
            }
        }
        if (mediaPlayer == null) {
            itemChatAdapter.notifyDataSetChanged();
        }
        Appdelmsg(dateTmp, url, "1");
        try {
            String tmpfile = IOUtils.DataLoc(mContext, "chat") + "/" + url;
            File chatfile = new File(tmpfile);
            if (chatfile.exists()) {
                chatfile.delete();
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e68");
        }

        getXY(8);
        listView.setSelectionFromTop(scrolledX, scrolledY);
    }

    /**
     * Deletes one alert after a confirmation dialog. The alert table is read and rewritten without
     * the matching record, and it is replaced in the database only when a record was actually
     * dropped. The row is then removed from the list, and the server is told with kind "2".
     */
    private void del_alert(int position) {

        ItemAlertInfo itemAlertInfo = itemAlertInfoList.get(position);
        itemAlertInfo.getImei();
        // The time and message are read before the dialog opens, so the handler matches the record
        // as it was when the menu appeared.
        final String finalUpdatetime = itemAlertInfo.getUpdatetime();
        final String finalMsg = itemAlertInfo.getMsg();


        if (isNetworkConnected(mContext)) {

            AlertDialog mDialog = new AlertDialog.Builder(mContext)
                    .setTitle(mContext.getString(R.string.delmsg))
                    .setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            JSONArray array = null;
                            try {
                                // Loads the alert table with the same getLastRecords call that
                                // refreshAlertView uses to build the list.
                                array = getDB().getLastRecords(myIMEI, null);
                            } catch (Exception e75) {
                                IOUtils.log(getApplicationContext(), "Chat Exception e75");
                            }
                            String jarray = "";
                            try {
                                // An empty table ends here. With exactly one record, the delete
                                // becomes clearAllMsg, which also clears the list and asks the
                                // server to clear every alert.
                                if (array.length() == 0 || array == null || array.length() <= 0) {
                                    return;
                                }
                                if (array.length() == 1) {
                                    clearAllMsg();
                                    return;
                                }
                                try {
                                    Boolean del = false;
                                    for (int i = 0; i < array.length(); i++) {

                                        JSONObject object = array.getJSONObject(i);
                                        AlertInfo info = new AlertInfo(object);

                                        String updatetime = info.updatetime;
                                        String msg = info.msg;

                                        // A record is dropped only when both its updatetime and
                                        // its msg match.
                                        if (!(updatetime.equals(finalUpdatetime) && msg.equals(finalMsg))) {
                                            jarray += object.toString() + ",";
                                        } else {
                                            del = true;
                                        }
                                    }
                                    // The kept records are joined with trailing commas, and the
                                    // ",]" replacement tidies the end: "{a},{b}," becomes
                                    // "[{a},{b}]". If every record was dropped, the result is
                                    // "[]".
                                    jarray = "[" + jarray + "]";
                                    jarray = jarray.replace(",]", "]");
                                    if (!del) {
                                        return;
                                    }
                                } catch (Exception e77) {
                                    IOUtils.log(getApplicationContext(), "Chat Exception e77");
                                    return;
                                }
                            } catch (Exception e78) {
                                IOUtils.log(getApplicationContext(), "Chat Exception e78");
                                return;
                            }
                            try {
                                // The table is emptied and refilled with the kept records. If
                                // parsing or inserting fails after delrecords, the catch only
                                // logs.
                                getDB().delrecords(myIMEI);
                                array = new JSONArray(jarray);
                                getDB().insertAll(array);
                                // position is the row captured when the menu opened; the alert
                                // list must not have changed since then for the right row to go.
                                itemAlertInfoList.remove(position);
                                if (mediaPlayer == null) {
                                    itemAlertAdapter.notifyDataSetChanged();
                                }
                                Appdelmsg(finalUpdatetime, finalMsg, "2");
                            } catch (Exception e76) {
                                IOUtils.log(getApplicationContext(), "Chat Exception e76");
                            }

                        }

                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            mDialog.show();
        }

    }

    /**
     * Wires the list: the scroll position is saved when scrolling stops in chat mode, a long press
     * opens menu, and a tap in alert mode fetches that alert's location.
     */
    private void initEvent() {

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (chat.equals("") || chat.equals(null) || chat.equals("1")) {
                    // 当不滚动时
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        try {
                            // Stores the first visible row and its top edge, which is 0 or
                            // negative when the row is partly scrolled off. An empty list has no
                            // child at index 0, and the catch logs the failure.
                            nscrolledX = view.getFirstVisiblePosition();
                            nscrolledY = view.getChildAt(0).getTop();

                            saveXY();
                        } catch (Exception e79) {
                            IOUtils.log(getApplicationContext(), "Chat Exception e79");
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                menu(position);
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing in chat mode, where rows act through the adapter callbacks
                // instead.
                if (chat.equals("") || chat.equals(null) || chat.equals("1")) {
                    return;
                }
                try {
                    ItemAlertInfo item = itemAlertInfoList.get(position);
                    String updatetime = item.getUpdatetime();
                    String msg = item.getMsg();

                    // The message is passed through StringUtils.AlertMsg before it is given to
                    // SubmitGetlatlng.
                    msg = StringUtils.AlertMsg(msg);


                    if (isNetworkConnected(mContext)) {
                        // Dismissing first keeps only one dialog on screen. SubmitGetlatlng
                        // dismisses it again once its request is queued.
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        mProgressDilog.showProgressDilog(null);
                        SubmitGetlatlng(updatetime, msg, item);
                    } else {
                        Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e8) {
                    IOUtils.log(getApplicationContext(), "Chat Exception e80");
                }
            }
        });
    }

    /**
     * Matches zero or more ASCII digits, so an empty string counts as numeric: "" and "123" return
     * true, "12a" false.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Sends the text in sm with the user's name and a GMT timestamp from gtime. btnMsg stays
     * disabled from sendMessage until a reply or an error arrives. A reply whose result is "Y"
     * triggers a chat fetch, so the sent line appears in the list.
     */
    private void sendmsg() {
        Config.logTime = System.currentTimeMillis();
        String url = null;
        try {
            // An encoding failure, such as a null name or message, leaves url null, and then no
            // request is sent.
            url = Config.SERVER_URL + "api_msg.php?imei=" + myIMEI + "&name=" + URLEncoder.encode(myName, "utf-8") + "&msg=" + URLEncoder.encode(sm, "utf-8") + "&updatetime="
                    + URLEncoder.encode(gtime(), "utf-8") + "&tm=" + MapUtil.getzone(mContext);
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e81");
        }

        IOUtils.log(getApplicationContext(), " sendmsg " + url);
        if (url != null && !url.equals("")) {
            IOUtils.log(getApplicationContext(), url);
            OkHttpUtils.get()
                    .url(url)
                    .addHeader("User-Agent", Config.AGENT)
                    .build()
                    .connTimeOut(8000)
                    .readTimeOut(8000)
                    .writeTimeOut(8000)
                    .execute(new StringCallback() {
                                 @Override
                                 public void onError(Call call, Exception e, int id) {
                                     if (mProgressDilog != null) {
                                         mProgressDilog.dissmissProgressDilog();
                                     }
                                     IOUtils.log(getApplicationContext(), "onError");
                                     IOUtils.ChangeIP(13);
                                     btnMsg.setEnabled(true);
                                 }

                                 @Override
                                 public void onResponse(String res, int id) {
                                     IOUtils.log(getApplicationContext(), res);
                                     long nowtime = System.currentTimeMillis();
                                     // This check uses ">" where the others use ">=": a reply
                                     // after 3.9 seconds gives 3 and does not count as slow here.
                                     if (((nowtime - Config.logTime) / 1000) > 3) {
                                         IOUtils.ChangeIP(14);
                                     }
                                     // A reply that is exactly 18 characters long or contains
                                     // "Err" is treated as a failure. It returns before sm is
                                     // cleared.
                                     if (res.length() == 18 || res.contains("Err")) {
                                         btnMsg.setEnabled(true);
                                         if (mProgressDilog != null) {
                                             mProgressDilog.dissmissProgressDilog();
                                         }
                                         return;
                                     }
                                     try {
                                         IOUtils.log(getApplicationContext(), res);
                                         JSONObject json = new JSONObject(res);
                                         if (json.getString("result").equals("Y")) {

                                             // the line just sent shows: the list is fetched again (after the last record held)
                                             {
                                                 try {
                                                     if (isNetworkConnected(mContext) && !MelviDorApplication.demo) {
                                                         getupdate = true;
                                                         SubmitGetChat("", 1);
                                                     }
                                                 } catch (Exception e) {
                                                     IOUtils.log(getApplicationContext(), "Chat Exception e82");
                                                 }
                                             }
                                         } else {
                                             Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                                         }
                                     } catch (JSONException e) {
                                         IOUtils.log(getApplicationContext(), "Chat Exception e83");
                                     }
                                     sm = "";
                                     btnMsg.setEnabled(true);
                                     if (mProgressDilog != null) {
                                         mProgressDilog.dissmissProgressDilog();
                                     }
                                 }
                             }
                    );
        }
    }

    /**
     * Fetches the location recorded for one alert and opens it on a map. sd is the alert time,
     * left out of the URL when empty, "null" or "NULL". The reply may be a JSON array or a single
     * object; its first element supplies the coordinates, speed, heading and source. The result
     * goes through MelviDorApplication.alertmsg, and the record is marked read.
     */
    private void SubmitGetlatlng(String sd, final String msg, final ItemAlertInfo msgBean) {
        Config.logTime = System.currentTimeMillis();
        if (sd.equals("") || sd.equals("null") || sd.equals("NULL") || sd.equals(null)) {
            sd = null;
        }
        String url = null;
        try {
            // The map type from preferences is sent to the server and also given to MapUtil when
            // it parses the reply.
            url = Config.SERVER_URL + "api_getlatlng.php?imei=" + device.imei + (sd == null ? "" : ("&sd=" + URLEncoder.encode(sd, "utf-8"))) + "&map=" + preferenceUtil.getInt(Config.ZX_MAP_TYPE) + "&tm=" + MapUtil.getzone(mContext) + "&typ=2";
        } catch (UnsupportedEncodingException e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e84");
        }

        IOUtils.log(getApplicationContext(), "chat latlng " + url);
        // msgsd keeps the normalised time for the callback, where it becomes the first field of
        // alertmsg.
        final String msgsd = sd;
        if (!url.equals("")) {
            IOUtils.log(getApplicationContext(), url);
            OkHttpUtils.get()
                    .url(url)
                    .addHeader("User-Agent", Config.AGENT)
                    .build()
                    .connTimeOut(8000)
                    .readTimeOut(8000)
                    .writeTimeOut(8000)
                    .execute(new StringCallback() {

                                 @Override
                                 public void onError(Call call, Exception e, int id) {
                                     if (mProgressDilog != null) {
                                         mProgressDilog.dissmissProgressDilog();
                                     }
                                     IOUtils.log(getApplicationContext(), "onError");
                                     IOUtils.ChangeIP(13);
                                 }

                                 @Override
                                 public void onResponse(String res, int id) {
                                     IOUtils.log(getApplicationContext(), res);
                                     long nowtime = System.currentTimeMillis();
                                     if (((nowtime - Config.logTime) / 1000) >= 3) {
                                         IOUtils.ChangeIP(14);
                                     }

                                     // An empty reply, one of exactly 18 characters, or one
                                     // containing "Err" or "NULL" means no location, which is
                                     // shown with the nodata toast.
                                     if (TextUtils.isEmpty(res) || res.length() == 18 || res.contains("Err") || res.contains("NULL")) {
                                         if (mProgressDilog != null) {
                                             mProgressDilog.dissmissProgressDilog();
                                         }
                                         Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                                         return;
                                     }
                                     try {
                                         String resTrim = res.trim();
                                         JSONArray jsonArray = null;
                                         // A reply starting with "{" is wrapped into a one-element
                                         // array, so both shapes go through the same path; any
                                         // other start leaves jsonArray null and shows nodata.
                                         if (resTrim.startsWith("[")) {
                                             jsonArray = new JSONArray(resTrim);
                                         } else if (resTrim.startsWith("{")) {
                                             jsonArray = new JSONArray();
                                             jsonArray.put(new JSONObject(resTrim));
                                         }
                                         if (jsonArray == null || jsonArray.length() <= 0) {
                                             Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                                             return;
                                         }
                                         /**
                                          * json 转换
                                          * */
                                         JSONObject gps = jsonArray.getJSONObject(0);
                                         DeviceInfo info = new DeviceInfo();
                                         GpsFieldParser.applyLocationField(info, gps);

                                         MapUtil.LatLngParseResult latLngResult = MapUtil.latLngResultFromGetlatlngJson(gps, preferenceUtil.getInt(Config.ZX_MAP_TYPE));
                                         String latLng = latLngResult.latLng;

                                         if (!latLngResult.isValid()) {
                                             Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                                             if (mProgressDilog != null) {
                                                 mProgressDilog.dissmissProgressDilog();
                                             }
                                             return;
                                         }
                                         // A leading "0" is dropped and every ",0" removed:
                                         // "022.5,0113.9" becomes "22.5,0113.9" and then
                                         // "22.5,113.9".
                                         if (latLng.startsWith("0")) {
                                             latLng = latLng.substring(1);
                                             latLng = latLng.replace(",0", "");
                                         }

                                         // Each field prefers the reply value and falls back to
                                         // what GpsFieldParser put in info: the speed or "0", the
                                         // degree, and the icon number when positive or else "1".
                                         String spd = gps.optString("spd", info.speed != null ? info.speed : "0");
                                         String deg = gps.optString("deg", String.valueOf(info.degree));
                                         String typ = gps.optString("source",
                                                 info.icon > 0 ? String.valueOf(info.icon) : "1");
                                         // Fields are joined in this order, each followed by ";":
                                         // time, latLng text, speed, heading, type, the alert text
                                         // from almsg, and the source key.
                                         MelviDorApplication.alertmsg = msgsd + ";" + latLng + ";" + spd + ";" + deg + ";" + typ + ";" + almsg(msg) + ";"
                                                 + latLngResult.sourceKey + ";";
                                         Intent intent = new Intent(mContext, AlertAmapLocateActivity.class);
                                         if (Config.mapType==4) {
                                             intent = new Intent(mContext, AlertAmapLocateActivity.class);
                                         }
                                         startActivityWithAnim(intent);

                                         // The record is marked read after the map activity
                                         // starts, so MsgAdapter hides its dot the next time the
                                         // row binds.
                                         getDB().updateIsRead(msgBean);
                                         /**
                                          * 关闭定时器
                                          * */
                                         try {
                                             // Polling stops while the map screen is open;
                                             // onResume or a mode button creates timer1 again.
                                             if (timer1 != null) {
                                                 timer1.cancel();
                                                 timer1 = null;
                                             }
                                             if (timer2 != null) {
                                                 timer2.cancel();
                                                 timer2 = null;
                                             }
                                         } catch (Exception e) {
                                             IOUtils.log(getApplicationContext(), "Chat Exception e85");
                                         }
                                     } catch (Exception e) {
                                         IOUtils.log(getApplicationContext(), "Chat Exception e86: " + e.getMessage());

                                         Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                                     } finally {
                                         if (mProgressDilog != null) {
                                             mProgressDilog.dissmissProgressDilog();
                                         }
                                     }
                                 }
                             }

                    );
        }

        // Runs as soon as the request is queued, so the dialog opened by the tap closes before the
        // reply arrives.
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }
    }

    /**
     * Fetches chat records newer than sd and merges them into md5. Two throttles apply: 50 ms
     * since any request's Config.logTime, and two whole seconds since the last chat request.
     * sechdler1 identifies the caller; 33, from recTimer, also ends the recording display when a
     * new voice clip arrives.
     */
    private void SubmitGetChat(String sd, int sechdler1) {
        if ((System.currentTimeMillis() - Config.logTime) < 50) {
            return;
        }
        Config.logTime = System.currentTimeMillis();

        long t = (System.currentTimeMillis() - chattime) / 1000;
        if (t <= 1) {
            return;
        }
        try {
            // sd is taken from the newest stored entry. Splitting
            // "name@#@a#b#date#n.amr@#@time@#@" on "#" gives seven parts, and part 5 is "@time@",
            // which becomes the time once "@" is removed. An entry whose message has no "#" gives
            // only four parts, so the lookup throws, is logged, and sd stays as passed.
            if (md5.length() > 0) {
                String[] md5res = md5.split(";");
                String[] lastres = md5res[md5res.length - 1].split("#");
                try {
                    if (lastres.length > 0) {
                        try {
                            sd = lastres[5].replace("@", "");
                        } catch (Exception e) {
                            IOUtils.log(getApplicationContext(), "Chat Exception e101");
                        }
                    }
                } catch (Exception e) {
                    IOUtils.log(getApplicationContext(), "Chat Exception e102a");
                }
            } else {
                // With no stored entries, sqlrecord first moves any records from the chat database
                // into the stores.
                sqlrecord();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        chattime = System.currentTimeMillis();
        if (mProgressDilog == null) {
            mProgressDilog.showProgressDilog(null);
        }
        // chat=1 selects chat records; SubmitGetAlert uses chat=2 on the same endpoint.
        String url = Config.SERVER_URL + "api_cwt.php?chat=1&imei=" + device.imei + "&sd=" + sd + "&tm=" +
                MapUtil.getzone(mContext);

        IOUtils.log(getApplicationContext(), "SubmitGetChat " + url);
        if (!url.equals("")) {
            OkHttpUtils.get()
                    .url(url)
                    .addHeader("User-Agent", Config.AGENT)
                    .build()
                    .connTimeOut(8000)
                    .readTimeOut(8000)
                    .writeTimeOut(8000)
                    .execute(new StringCallback() {
                                 @Override
                                 public void onError(Call call, Exception e, int id) {
                                     if (mProgressDilog != null) {
                                         mProgressDilog.dissmissProgressDilog();
                                     }
                                     IOUtils.log(getApplicationContext(), "chat OnError");
                                     IOUtils.ChangeIP(15);
                                 }

                                 @Override
                                 public void onResponse(String res, int id) {
                                     IOUtils.log(getApplicationContext(), "res " + res);
                                     long nowtime = System.currentTimeMillis();
                                     if (((nowtime - Config.logTime) / 1000) >= 3) {
                                         IOUtils.ChangeIP(14);
                                     }

                                     // Replies of exactly 18 characters or containing "Err" are
                                     // treated as failures here, as in every request of this
                                     // class.
                                     if (res.length() == 18 || res.contains("Err")) {
                                         if (mProgressDilog != null) {
                                             mProgressDilog.dissmissProgressDilog();
                                         }
                                         return;
                                     }
                                     // Only a reply containing "updatetime" and not "NULL" is
                                     // parsed. Any such reply also stops updateTimer, timer2 and
                                     // the recording display below, even if it brings nothing new.
                                     if (res.indexOf("NULL") < 0 && res.indexOf("updatetime") > -1 && !res.equals("")) {
                                         try {
                                             handler.removeCallbacks(updateTimer);
                                             JSONArray jsonArray = new JSONArray(res);
                                             // A reply equal to lastchat is skipped, so the same
                                             // JSON received twice in a row merges only once.
                                             if (jsonArray.length() > 0 && !res.equals(lastchat)) {
                                                 lastchat = res;
                                                 String str = "";
                                                 // Records are read from the last index to the first,
                                                 // so str collects them in the reverse of the reply's
                                                 // order. Entries already present in md5 with the
                                                 // same text are skipped.
                                                 for (int i = jsonArray.length() - 1; i >= 0; i--) {
                                                     try {
                                                         JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                         String name = jsonObject.getString("name");
                                                         String msg = jsonObject.getString("msg");
                                                         String updatetime = jsonObject.getString("updatetime");

                                                         // This local name hides the mode field only inside
                                                         // the loop; the check after the loop reads the field
                                                         // again.
                                                         String chat = name + "@#@" + msg + "@#@" + updatetime + "@#@" + ";";
                                                         if (md5.indexOf(chat) < 0) {
                                                             str += chat;
                                                         }
                                                         // Each new voice clip is added to unread once. When
                                                         // the fetch came from recTimer, the arrival of a
                                                         // clip ends the recording display.
                                                         if (msg.indexOf(".amr") > -1 && unread.indexOf(msg) < 0) {
                                                             unread += msg + "@#@";
                                                             if (sechdler1 == 33) {
                                                                 rechandler.removeCallbacks(recTimer);
                                                                 recpg = "";

                                                                 if (chating == true) {
                                                                     chat_voice.setVisibility(View.VISIBLE);
                                                                 } else {
                                                                     chat_voice.setVisibility(View.GONE);
                                                                 }
                                                                 tvrec.setText("");
                                                                 sec = 0;
                                                             }
                                                         }
                                                     } catch (Exception e) {
                                                         IOUtils.log(getApplicationContext(), "for Exception e87");
                                                     }
                                                 }
                                                 try {
                                                     saveflag(device.imei, unread);
                                                 } catch (Exception e) {
                                                     IOUtils.log(getApplicationContext(), "saveflag Exception e875");
                                                 }
                                                 try {
                                                     // md5 is reloaded from the device store before the
                                                     // new entries are appended, so they join the full
                                                     // history rather than the day shown. HandleDat then
                                                     // splits the result by day.
                                                     md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei));
                                                 } catch (UnsupportedEncodingException e) {
                                                     IOUtils.log(getApplicationContext(), "onCreate UnsupportedEncodingException e " + md5);
                                                 }
                                                 md5 += str;
                                                 HandleDat();
                                             } else {
                                                 IOUtils.log(getApplicationContext(), "res jsonArray.length()" + jsonArray.length());
                                             }

                                         } catch (Exception e) {
                                             IOUtils.log(getApplicationContext(), "Chat Exception e873");
                                         }

                                         try {
                                             if (timer2 != null) {
                                                 timer2.cancel();
                                                 timer2 = null;
                                             }
                                         } catch (Exception e) {
                                             IOUtils.log(getApplicationContext(), "Chat Exception e872");
                                         }
                                         rechandler.removeCallbacks(recTimer);
                                         recpg = "";
                                         if (chating == true) {
                                             chat_voice.setVisibility(View.VISIBLE);
                                         } else {
                                             chat_voice.setVisibility(View.GONE);
                                         }
                                         tvrec.setText("");
                                         sec = 0;
                                     }

                                     try {
                                         if (chat == "1") {
                                             try {
                                                 RefreshChatView();
                                             } catch (Exception e) {
                                                 IOUtils.log(getApplicationContext(), "Chat Exception e864");
                                             }
                                             if (mediaPlayer == null) {
                                                 itemChatAdapter.notifyDataSetChanged();
                                             }
                                             // amrTimer runs 10 ms later to restore the scroll
                                             // position after the adapter redraws.
                                             handler.postDelayed(amrTimer, 10);
                                             itemChatAdapter.notifyDataSetChanged();
                                             getXY(12);
                                             listView.setSelectionFromTop(scrolledX, scrolledY);
                                         }
                                     } catch (Exception e2) {
                                         IOUtils.log(getApplicationContext(), "Chat Exception e874");
                                     }
                                     // Runs for every reply that passes the failure check and ends
                                     // the pull-to-refresh spinner.
                                     mRefreshLayout.setRefreshing(false);
                                     getupdate = false;
                                 }
                             }
                    );
        }
        // Runs right after the request is queued, before its reply.
        try {
            getXY(2);
            listView.setSelectionFromTop(scrolledX, scrolledY);
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e871");
        }
    }

    /**
     * Fetches alerts newer than et and stores them in the alert database. Like SubmitGetChat, it
     * is skipped within 50 ms of any request. Every reply that passes the failure check reloads
     * the list from the database and sets a new MsgAdapter.
     */
    private void SubmitGetAlert(String et) {
        if(System.currentTimeMillis() - Config.logTime >= 50) {
            Config.logTime = System.currentTimeMillis();
            if (mProgressDilog != null)
                mProgressDilog.dissmissProgressDilog();
            mProgressDilog.showProgressDilog(null);
            // et is the first record's updatetime from refreshAlertView, or "null" for an empty
            // table; the tvAlert click passes "".
            String url = Config.SERVER_URL + "api_cwt.php?chat=2&imei=" + device.imei + "&sd=" + et + "&tm=" + MapUtil.getzone(mContext);
            IOUtils.log(getApplicationContext(), "SubmitGetAlert " + url);
            if (!url.equals(""))
            {
                IOUtils.log(getApplicationContext(),url);
                OkHttpUtils.get()
                        .url(url)
                        .addHeader("User-Agent", Config.AGENT)
                        .build()
                        .connTimeOut(8000)
                        .readTimeOut(8000)
                        .writeTimeOut(8000)
                        .execute(new StringCallback() {

                            @Override
                            public void onError(Call call, Exception e, int i) {
                                if (mProgressDilog != null)
                                    mProgressDilog.dissmissProgressDilog();
                                IOUtils.log(getApplicationContext(), "On error");
                                IOUtils.ChangeIP(17);
                            }

                            @Override
                            public void onResponse(String reponse, int i) {
                                IOUtils.log(getApplicationContext(),reponse);
                                long readtime= (System.currentTimeMillis() - Config.logTime) / 1000;
                                if(readtime>=3) {
                                    IOUtils.ChangeIP(14);
                                }
                                if (reponse.length() == 18 || reponse.contains("Err")) {
                                    if (mProgressDilog != null)
                                        mProgressDilog.dissmissProgressDilog();
                                    return;
                                } else if (reponse.indexOf("NULL") < 0 && reponse.indexOf("updatetime") > -1) {
                                    if (!reponse.equals("")) {
                                        try {
                                            JSONArray jarray = new JSONArray(reponse);
                                            // getJSONObject throws on any element that is not an
                                            // object, so one bad element skips the whole insert.
                                            for (int i1 = 0; i1 < jarray.length(); i1++) {
                                                jarray.getJSONObject(i1);
                                            }
                                            if (jarray.length() > 0) {
                                                getDB().insertAll(jarray);
                                            }
                                        } catch (Exception e) {
                                            IOUtils.log(getApplicationContext(), "Chat Exception e88");
                                        }
                                    }
                                }
                                else {
                                    if (mProgressDilog != null)
                                        mProgressDilog.dissmissProgressDilog();
                                }
                                // The list is rebuilt from the database even when nothing new
                                // arrived.
                                refreshAlertView(1);
                                itemAlertAdapter = new MsgAdapter(mContext, itemAlertInfoList, R.layout.item_msg);
                                listView.setAdapter(itemAlertAdapter);
                                getupdate=false;
                                mRefreshLayout.setRefreshing(false);
                                if (mProgressDilog != null)
                                    mProgressDilog.dissmissProgressDilog();
                            }
                        });
            }
            // Dismisses right after queuing; the callback dismisses again when the reply comes.
            if (mProgressDilog != null)
                mProgressDilog.dissmissProgressDilog();
        }
    }
    /**
     * Alert table helper of the SQLite wrapper that initView creates and onResume sets up again.
     */
    private AlertHelper getDB() {
        return sqLiteHandler.sqlite.alertHelper;
    }

    /**
     * Rebuilds the chat list from the store of Config.SELDATE. Each entry becomes a small JSON
     * object, which fastjson parses into an ItemChatInfo, and addItemChatInfo inserts the date
     * labels. It then updates the title and counts, starts CheckFtpImageTask, and restores the
     * scroll position 100 ms later.
     */
    private void RefreshChatView() {
        itemChatInfoList.clear();
        total_amr = 0;
        // substring(5) drops the year, so "yyyy-MM-dd" shows as "MM-dd". A SELDATE shorter than
        // five characters throws here, outside the try.
        tvvTitle.setText(device.name + " " + Config.SELDATE.substring(5).trim());
        try {
            try {
                md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei + Config.SELDATE));
            } catch (UnsupportedEncodingException e) {
                IOUtils.log(getApplicationContext(), "onCreate UnsupportedEncodingException e " + md5);
            }
            if (md5.length() > 0) {


                String[] aa = md5.split(";");
                for (int i = 0; i < aa.length; i++) {
                    String[] dd = aa[i].split("@#@");
                    try {
                        String uptime = dd[2];
                        // An entry is kept when SELDATE is empty, or when its time, converted by
                        // DateUtil.transform, contains SELDATE.
                        if (Config.SELDATE.length() == 0 || DateUtil.transform(uptime).indexOf(Config.SELDATE) > -1) {

                            // The JSON is built by string concatenation, so a double quote in a
                            // name or message makes parsing fail, and the catch skips that entry.
                            String x1 = "{\"imei\":\"" + myIMEI + "\",\"msg\":\"" + dd[1] + "\",\"name\":\"" + dd[0] + "\",\"updatetime\":\"" + uptime+ "\"}";
                            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(x1);
                            addItemChatInfo(new ItemChatInfo(myIMEI, myName, myType, jsonObject, device.marker));
                            total_amr++;
                        }
                    } catch (Exception es) {
                        IOUtils.log(getApplicationContext(), "Chat Exception e102b");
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

        // Adapter refreshes are skipped while a clip is loaded.
        if (mediaPlayer == null) {
            itemChatAdapter.notifyDataSetChanged();
        }
        if (mProgressDilog != null)
            mProgressDilog.dissmissProgressDilog();
        // the image viewer's list of the chat's photos (fetching those not yet here)
        new CheckFtpImageTask().execute();
        // CheckFtpImageTask copies the list when it is built, so it starts only after the list is
        // complete.
        handler.postDelayed(amrTimer, 100);
    }

    /**
     * Moves chat records from the SQLite chat table into the md5 stores when no store exists yet,
     * then deletes them from the table and redraws. md5 is emptied first, so the stores are
     * written from the database records alone.
     */
    private void sqlrecord() {
        String md5b = "";
        md5 = "";
        JSONObject js;
        JSONArray jarray = null;
        try {
            jarray = sqLiteHandler.sqlite.chatHelper.getLastRecords(myIMEI, "");
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e92");
        }
        if (jarray != null && jarray.length() > 0 && md5.length() == 0) {
            try {
                String strx = "";
                // Runs from the last index down to 0, so every record is added.
                // Each record becomes "name@#@msg@#@updatetime@#@;", the format RefreshChatView
                // splits.
                for (int i = jarray.length() - 1; i >= 0; i--) {
                    js = jarray.getJSONObject(i);
                    String uptime = js.getString("updatetime");
                    String aa = js.getString("name");
                    String bb = js.getString("msg");
                    IOUtils.log(getApplicationContext(), "sqlrecord: time:" + aa + "@#@" + bb + "@#@;");
                    strx = aa + "@#@" + bb + "@#@" + uptime + "@#@;";
                    // md5 was emptied above, so this test drops nothing and every record is
                    // appended.
                    if (md5.indexOf(strx) < 0)
                        md5b += strx;
                }
                md5 += md5b;
                HandleDat();
            } catch (Exception e) {
                IOUtils.log(getApplicationContext(), "Chat Exception e94");
            }
            try {
                // The table is emptied once its records are in the stores, so the move happens
                // once.
                sqLiteHandler.sqlite.chatHelper.delrecords(myIMEI);
            } catch (Exception e) {
                IOUtils.log(getApplicationContext(), "Chat Exception e67");
            }
            RefreshChatView();
        }
    }



    /**
     * Uses the raw offset, so daylight saving is left out: a zone at UTC+5:30 gives "GMT+05:30".
     */
    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return createGmtOffsetString(true, true, tz.getRawOffset());
    }

    /**
     * Formats an offset as "[GMT]±hh[:]mm". For -12 600 000 ms, offsetMinutes is -210, the sign
     * becomes "-", and 3 hours 30 minutes give "GMT-03:30". Nine characters fit the longest form.
     */
    public static String createGmtOffsetString(boolean includeGmt,
                                               boolean includeMinuteSeparator, int offsetMillis) {
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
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
     * Left-pads value with zeros to count digits; a longer value is written in full.
     * appendNumber(b, 2, 5) appends "05".
     */
    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    /**
     * Current time as "y-M-d H:m:s" with no zero padding, so 7 minutes past the hour shows as
     * ":7:". TimeZone.getTimeZone returns GMT for an ID it does not recognise, so the fields are
     * read in GMT. null is returned only when an exception is thrown.
     */
    private static String gtime() {
        Calendar Cal = new GregorianCalendar();
        try {
            Cal.setTimeZone(TimeZone.getTimeZone("TIME_ZONE_GREENWICH"));

            return String.valueOf(Cal.get(Calendar.YEAR)) + "-" +
                    String.valueOf((Integer.valueOf(Cal.get(Calendar.MONTH)) + 1)) + "-" +
                    String.valueOf(Cal.get(Calendar.DAY_OF_MONTH)) + " " + String.valueOf(Cal.get(Calendar.HOUR_OF_DAY)) +
                    ":" + String.valueOf(Cal.get(Calendar.MINUTE)) +
                    ":" + String.valueOf(Cal.get(Calendar.SECOND));
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Appends a chat row, preceded by a date label when its date format differs from the last
     * row's. Messages on days A, A and B give: label A, A, A, label B, B.
     */
    private void addItemChatInfo(ItemChatInfo itemChatinfo) {
        try {
            int myListSize = itemChatInfoList.size();
            String labDate = null;
            boolean needLable = false;
            if (myListSize > 0) {
                ItemChatInfo info = itemChatInfoList.get(myListSize - 1);
                String lastDateFormat = info.getChatDateFormat();

                String newDateFormat = itemChatinfo.getChatDateFormat();
                // The last row is a message, because a label is always followed by the message
                // that caused it.
                if (!newDateFormat.equals(lastDateFormat)) {
                    needLable = true;
                    labDate = newDateFormat;
                }
            } else {
                needLable = true;
                labDate = itemChatinfo.getChatDateFormat();
            }

            // a date label row (type 3) goes before the first message of each day
            if (needLable) {
                ItemChatInfo dataLable = new ItemChatInfo(3, labDate);
                itemChatInfoList.add(dataLable);
            }

            itemChatInfoList.add(itemChatinfo);

            if (mediaPlayer == null) {
                itemChatAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e98");
        }

    }

    /**
     * Opens the image viewer with every image name CheckFtpImageTask collected, not only the
     * tapped one. Nothing opens until the row has a local file path.
     */
    @Override
    public void startFtpImageActivity(ItemChatInfo data, ImageView imView) {
        if (data.localFilePath != null) {
            Intent intent = new Intent(mContext, ViewPagerActivity.class);
            intent.putStringArrayListExtra("imagepath", imgLists);
            startActivityWithAnim(intent);
        }
    }

    /**
     * Play button of a voice row. A first tap plays a clip already on disk, or starts
     * FtpDownloadAudioTask to fetch and then play it. A tap while playing stops the clip or, when
     * the file is still downloading, restarts the watchdog. Taps within 2 seconds of the last
     * accepted one are ignored.
     */
    @Override
    public void startFtpAudioActivity(ItemChatInfo data, Button btPlay, ImageView play_stop, SeekBar sBar) {
        if (Config.FTP) {
            handler.postDelayed(playTimer, 1);
        } else {
            // With an accepted tap at 10.0 s, a tap at 11.5 s gives 1 and is ignored, and one at
            // 12.0 s gives 2 and goes through. The stop branch sets waittime one second back, so
            // the next tap only needs one more second.
            if((System.currentTimeMillis() - waittime)/1000>=2) {
                dl_fin = false;
                // Saves the scroll position so the redraw after playback can return to it.
                saveXY();
                String d = IOUtils.DataLoc(mContext, "chat") + "/" + data.content;
                File f = new File(d);
                if (play == false) {
                    btPlay.setBackgroundResource(R.drawable.msg_play);
                    waittime = System.currentTimeMillis();
                    // plist and the file name parts below come from the row's content
                    // "name#imei#date#size.amr", whose part [2] starts with the date.
                    plist = data.content;
                    String[] file_arr = data.content.split("#");
                    try {
                        if (file_arr.length > 0 && !file_arr[2].equals("") && !file_arr[2].equals("null") && !file_arr[2].equals(null)) {

                            Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                            try {
                                int yy = Integer.valueOf(file_arr[2].substring(0, 4));
                                int mm = Integer.valueOf(file_arr[2].substring(4, 6));

                                int dd = Integer.valueOf(file_arr[2].substring(6, 8));


                                now.set(Calendar.YEAR, yy);
                                now.set(Calendar.MONTH, mm - 1);
                                now.set(Calendar.DAY_OF_MONTH, dd);
                                diffTimeInMillis = (ca.getTimeInMillis() - now.getTimeInMillis()) / 1000 / 60 / 60 / 24;
                            } catch (Exception ex1) {
                                IOUtils.log(getApplicationContext(), "Chat Exception e100");
                            }
                        }
                    } catch (Exception ex) {
                        IOUtils.log(getApplicationContext(), "Chat Exception e101");
                    }
                    try {

                        if (!f.exists()) {

                            if (isNetworkConnected(mContext)) {
                                dl = false;
                                // diffTimeInMillis holds days, so a clip older than Config.amrdate
                                // days is not fetched and gets the error icon.
                                if (diffTimeInMillis > Config.amrdate) {
                                    Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.fail_to_get_data), Toast.LENGTH_SHORT).show();
                                    btPlay.setBackgroundResource(R.drawable.msg_err);
                                    play = false;
                                } else {
                                    ftpsec = 0;
                                    ftperr = false;
                                    play = true;
                                    btPlay.setBackgroundResource(R.drawable.msg_dl);
                                    // The download task posts the play toast and starts the
                                    // watchdog itself; this branch only sets the icons.
                                    play_stop.setVisibility(View.GONE);

                                    new FtpDownloadAudioTask(data, btPlay, sBar).execute();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A file already on disk still goes through the task, which does the
                            // playing and builds the follow-on queue.
                            play = true;
                            dl = true;
                            btPlay.setBackgroundResource(R.drawable.msg_play);
                            play_stop.setVisibility(View.GONE);
                            new FtpDownloadAudioTask(data, btPlay, sBar).execute();
                        }
                    } catch (Exception e) {
                        IOUtils.log(getApplicationContext(), "Chat Exception e103");
                    }
                } else if (play == true) {
                    waittime = System.currentTimeMillis() - 1 * 1000;
                    if (dl == true || f.exists()) {
                        try {
                            amr_stop(22);
                        } catch (Exception ex) {
                            IOUtils.log(getApplicationContext(), "Chat Exception e104");
                        }
                        try {
                            // Gives the released player 200 ms before anything else runs; the
                            // calling thread is blocked for that time.
                            Thread.sleep(200);
                        } catch (Exception ex) {
                            IOUtils.log(getApplicationContext(), "Chat Exception e105");
                        }
                    } else if (!dl) {
                        try {
                            btPlay.setBackgroundResource(R.drawable.msg_dl);
                            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                            try {
                                handler.removeCallbacks(ftpupdateTimer);
                            } catch (Exception ex) {
                                IOUtils.log(getApplicationContext(), "Chat Exception e106");
                            }
                            // Restarting at 2 gives the watchdog eight more ticks before it counts
                            // a timeout.
                            ftpsec = 2;
                            ftperr = false;
                            handler.postDelayed(ftpupdateTimer, 1000);
                        } catch (Exception ex) {
                            IOUtils.log(getApplicationContext(), "Chat Exception e107");
                        }
                    }
                }
            }
        }
    }

    /**
     * Long-press callback from a chat row. It offers the same delete and share choices as menu but
     * acts on the row's data, and it is ignored offline or in alert mode. A share that needs
     * permission stores the row in nshare and sets share_position to -1, so
     * onRequestPermissionsResult takes the nshare path.
     */
    @Override
    public void starthareActivity(ItemChatInfo data) {
        if (isNetworkConnected(mContext) && (chat.equals("") || chat.equals(null) || chat.equals("1"))) {
            saveXY();
            try {
                String msg = data.content;

                String nx = data.senderName.substring(data.senderName.indexOf("@") + 1);
                nx.substring(nx.indexOf("_") + 1);
                if (msg.indexOf(":") < 0 && !msg.startsWith("202")) {
                    if (msg.indexOf(".jpg") > -1 || msg.indexOf(".amr") > -1) {
                        new AlertDialog.Builder(mContext).setSingleChoiceItems(new String[]{UIUtils.getString(R.string.delmsg),
                                        UIUtils.getString(R.string.voice_share)}, -1,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        share_position = -1;
                                        nshare="";
                                        if (which == 0) {
                                            del_voice(data);
                                        } else if (which == 1) {
                                            if (ActivityCompat.checkSelfPermission(mContext,
                                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                                share_voice(data,21);
                                            }
                                            else {
                                                nshare = data.content.toString() + "@@@" + data.senderName.toString();
                                                ActivityCompat.requestPermissions
                                                        (getActivity(),
                                                                new String[] {
                                                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                                }, 12);
                                            }

                                        }
                                        dialog.cancel();
                                    }
                                }).show();
                    }
                    else {
                        isNetworkConnected(mContext);
                    }
                }
            } catch (Exception ex) {
                IOUtils.log(getApplicationContext(), "Chat Exception e99");
            }
        }
    }

    /**
     * Drives the row display of a clip that mediaPlayer is already playing; mediaPlayer must be
     * non-null, because its duration is read at once. A one-second Timer moves the seek bar and
     * cycles the button image. It stops at the end or once play is false.
     */
    @Override
    public void startAudioActivity(final ItemChatInfo audioChatInfos, final Button btn, final ImageView imageview, final SeekBar sb) {
        btn.setBackgroundResource(R.drawable.msg_sp3);
        imageview.setVisibility(View.GONE);
        dl = play = true;
        final int duration = mediaPlayer.getDuration() / 1000;
        sb.setMax(duration);
        final int[] currentPosition ={0};
        try {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    try {
                        if (mediaPlayer != null) {
                            currentPosition[0] = mediaPlayer.getCurrentPosition() / 1000;
                        }
                    } catch (Exception e) {
                        IOUtils.log(getApplicationContext(), "Chat Exception e108");
                    }
                    try {
                        // The image cycles with the whole second: at 4 s, 4 % 3 = 1 shows sp1, at
                        // 5 s sp2 shows, and at 6 s sp3.
                        if (currentPosition[0] % 3 == 1) {
                            btn.setBackgroundResource(R.drawable.msg_sp1);
                        } else if (currentPosition[0] % 3 == 2) {
                            btn.setBackgroundResource(R.drawable.msg_sp2);
                        } else {
                            btn.setBackgroundResource(R.drawable.msg_sp3);
                        }
                    } catch (Exception e) {
                        IOUtils.log(getApplicationContext(), "Chat Exception e109");
                    }
                    try {
                        sb.setProgress(currentPosition[0]);
                    }catch (Exception e){
                        IOUtils.log(getApplicationContext(), "Chat Exception e110");
                    }
                    // Within one second of the end, the timer stops and the bar jumps to the end;
                    // duration 7 at position 6 gives 1.
                    if (duration - currentPosition[0]<= 1) {
                        timer.cancel();
                        try{
                            currentPosition[0] = duration;
                            sb.setProgress(currentPosition[0]);
                        }catch (Exception e){
                            IOUtils.log(getApplicationContext(), "Chat Exception e111");
                        }
                    }
                    // When play turns false, the final icon is posted to the UI thread: the play
                    // icon if the clip had reached its end, the pause icon otherwise.
                    if (!play) {
                        timer.cancel();
                        final boolean ended = duration - currentPosition[0] <= 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ended) {
                                    btn.setBackgroundResource(R.drawable.msg_play);
                                    sb.setProgress(duration);
                                } else {
                                    btn.setBackgroundResource(R.drawable.msg_pause);
                                }
                            }
                        });
                    }
                }
            }, 1000, 1000);
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e112");
        }
        // When the clip finishes, the bar is set full and the play icon restored. With AUTOPLAY,
        // playNext starts the next queued clip; otherwise playback stops.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {// 设置文件读取完毕监听
            @Override
            public void onCompletion(MediaPlayer arg0) {
                sb.setProgress(sb.getMax());
                btn.setBackgroundResource(R.drawable.msg_play);
                if (AUTOPLAY) {
                    playNext();
                } else {
                    amr_stop(71);
                }
            }
        });

    }

    /**
     * Plays the first clip queued in APLIST, after stopping the current one and waiting 200 ms.
     * The clip that starts is removed from both APLIST and unread, saved, and marked as PLAYING. A
     * missing file, a queue of 10 characters or fewer, or an error clears the whole queue.
     */
    public void playNext() {
        try {
            amr_stop(91);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                IOUtils.log(getApplicationContext(), "Chat Exception e128");
            }
            if (APLIST.length() > 10) {
                String[] APLI_u = APLIST.split("@#@");
                pfile = new File(IOUtils.DataLoc(mContext, "chat") + "/" + APLI_u[0]);
                if (pfile.exists()) {
                    dl = true;
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(pfile.getAbsolutePath());
                        play = true;
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        // The name's date part must have at least 14 characters. A shorter one
                        // throws before unread and APLIST change, and the outer catch clears the
                        // queue and stops playback.
                        String dd=APLI_u[0].split("#")[2];
                        String day=dd.substring(0,4)+"-"+dd.substring(4,6)+"-"+dd.substring(6,8)+" "+dd.substring(8,10)+":"+dd.substring(10,12)+" "+ dd.substring(12,14);
                        unread=unread.replace(APLI_u[0]+"@#@","");
                        saveflag(device.imei, unread);
                        try {
                            APLIST=APLIST.replace(APLI_u[0]+"@#@","");
                        }catch (Exception e) {
                            IOUtils.log(getApplicationContext(), "Chat Exception e129");
                            APLIST="";
                        }

                        PLAYING = APLI_u[0];
                        try {
                            itemChatAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            IOUtils.log(getApplicationContext(), "Chat Exception e130");
                        }
                        // Restores the scroll position after the adapter redraws.
                        handler.postDelayed(amrTimer, 10);
                    } catch (IOException e) {
                        IOUtils.log(getApplicationContext(), "Chat Exception e131");
                        APLIST="";
                        amr_stop(12);
                    }
                } else {
                    APLIST = "";
                }
            } else {
                APLIST = "";
            }

        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e132");
            APLIST="";
            amr_stop(18);
        }
    }

    /**
     * Approximates the list's pixel offset, assuming equal row heights. First visible row 3, row
     * height 100 and top -40 give 40 + 300 = 340; an empty list gives 0.
     */
    public int getScrollY() {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();

        return -top + firstVisiblePosition * c.getHeight();
    }


    /**
     * Sends the typed text when online. The box is cleared and the button disabled before the
     * request, so a second press cannot resend while the first is pending.
     */
    private void sendMessage() {
        if (!eTextInput.getText().toString().equals("") &&
                !eTextInput.getText().toString().equals(null)) {
            if (isNetworkConnected(mContext)) {
                sm = eTextInput.getText().toString();
                eTextInput.setText("");
                btnMsg.setEnabled(false);
                sendmsg();
            }
        }
    }

    /**
     * Reads "<f>.dat" from the chat directory and deletes the file after reading it. The buffer is
     * sized from available(); an unreadable file returns "".
     */
    private String getmd(String f) {
        File file = new File(IOUtils.DataLoc(mContext, "chat") + "/" + f + ".dat");
        IOUtils.log(getApplicationContext(), "getmd " + file.toString());
        String res = "";
        if (file.canRead()) {
            IOUtils.log(getApplicationContext(), "chat file.canRead ");
            try {
                FileInputStream fis = new FileInputStream(file);
                int length = fis.available();
                byte[] buffer = new byte[length];
                fis.read(buffer);
                res = new String(buffer);
                file.delete();
            } catch (IOException e) {
                IOUtils.log(getApplicationContext(), "chat IOException file.canRead ");
            }
            return res;
        }else {
            IOUtils.log(getApplicationContext(), "chat file.cannot Read ");
            return "";
        }
    }


    /**
     * Called by the framework and by myHideChange. It registers mReceiver, resets the push badge
     * and notifications, and shows the voice controls for voice-capable device types. It also
     * restores unread, applies a date set in Config.ROUTERDATE, and restarts timer1 when today is
     * selected.
     */
    @Override
    public void onResume() {
        MelviDorApplication.mInstance.actionId = 0;

        getupdate = false;
        intentFilter  = new IntentFilter("INTENT_PN_REFRESH");
        // The push receiver's counter is lowered by one and held at zero or above.
        BDPushReceiver.count--;
        if (BDPushReceiver.count < 0) {
            BDPushReceiver.count = 0;
        }
        BadgeUtil.resetBadgeCount(mContext, R.drawable.logo);
        tvvTitle.setText(device.name);
        notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        notificationManager.cancelAll();
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1000);
            intentFilter.addAction("REFRESH");

            // The priority of 1000 is set on the filter handed to RegisterReceiverHelper; close
            // unregisters this receiver.
            RegisterReceiverHelper.registerReceiver(mContext,mReceiver,intentFilter);
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e139");
        }
        sqLiteHandler.setSqLite(tag, mContext);
        // Config.VOICE lists device types, each followed by ";". The type is matched as stored
        // here, while initLocalData upper-cases it before matching.
        if ( Config.VOICE.indexOf("" + device.device + ";") > -1 ) {
            chat_audio.setVisibility(View.VISIBLE);
            chat_voice.setVisibility(View.VISIBLE);
            tvkey.setVisibility(View.VISIBLE);
        } else {
            chat_audio.setVisibility(View.GONE);
            chat_voice.setVisibility(View.GONE);
            tvkey.setVisibility(View.GONE);
            // Devices without voice are switched to alert mode in preferences.
            preferenceUtil.putString("chat", "2");
        }
        // A device type containing "V" hides both voice buttons, even when it is listed in
        // Config.VOICE.
        if (device.device.indexOf("V") > -1) {
            chat_audio.setVisibility(View.GONE);
            chat_voice.setVisibility(View.GONE);
        }
        try {
            unread = getflag(device.imei);
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e140");
            unread="";
        }
        try {
            handler.postDelayed(ftpcompTimer, 1000);
            // A 10-character ROUTERDATE such as "yyyy/MM/dd" becomes the selected day "yyyy-MM-dd"
            // and is then cleared, so it is applied once.
            if (Config.ROUTERDATE.length() == 10) {
                Config.ROUTERDATE = Config.ROUTERDATE.replace("/", "-");
                Config.SELDATE = Config.ROUTERDATE;
                Config.ROUTERDATE = "";
                RefreshChatView();
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e141");
        }
        if (Config.SELDATE.equals(today)) {
            updateData(1);
            // updateData(1) runs now, and the timer's first run is due at once too; in chat mode
            // that second fetch is dropped by SubmitGetChat's two-second throttle. Later runs come
            // every 60 000 ms and are moved to the UI thread, because TimerTask runs on the Timer
            // thread.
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
            }, new Date(), refreshTime * 1000);
        }
        super.onResume();
        if (null != itemAlertAdapter) itemAlertAdapter.notifyDataSetChanged();
    }

    /**
     * Refreshes whichever list is showing. Chat mode restores the scroll position and fetches new
     * records; alert mode reloads the alert list and fetches alerts newer than its first record.
     * Offline or in demo mode, it only ends the refresh spinner.
     */
    private void updateData(int i) {
        try {
            if (isNetworkConnected(mContext)) {
                if (!MelviDorApplication.demo) {
                    if (chat.equals("1")) {
                        getXY(12);
                        listView.setSelectionFromTop(scrolledX, scrolledY);
                        try {
                            SubmitGetChat("", 13);
                        } catch (Exception e) {
                            IOUtils.log(getApplicationContext(), "Chat Exception e142");
                            if (null != mProgressDilog) mProgressDilog.dissmissProgressDilog();
                        }
                    } else {
                        String stime = refreshAlertView(5);
                        try {
                            SubmitGetAlert(stime);
                        } catch (Exception e) {
                            IOUtils.log(getApplicationContext(), "Chat Exception e143");
                        }
                    }
                } else {
                    mRefreshLayout.setRefreshing(false);
                }
            } else {
                mRefreshLayout.setRefreshing(false);
                if (null != mProgressDilog) mProgressDilog.dissmissProgressDilog();
            }
        }catch (Exception e){
            IOUtils.log(getApplicationContext(), "Chat Exception e144");
        }

    }

    /**
     * Stops playback and polling when the fragment pauses or is hidden. The player is released,
     * play state reset, and both timers cancelled; close then removes recTimer and updateTimer and
     * unregisters mReceiver.
     */
    @Override
    public void onPause() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(false);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "chat onPause Exception e1");
        }
        try {
            amr_stop(36);
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "chat onPause Exception e2");
        }
        MelviDorApplication.mInstance.autoLogon = true;
        MelviDorApplication.mInstance.isLogon = true;
        try {
            if (null != timer1) {
                timer1.cancel();
                timer1 = null;
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat onPause Exception e1");
        }
        try {
            if (null != timer2) {
                timer2.cancel();
                timer2 = null;
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat onPause Exception e2");
        }
        close();
        super.onPause();
    }

    /**
     * The screen-off receiver lives from initView to here; mReceiver is handled in close instead.
     */
    @Override
    public void onDestroy() {
        try {
            if (receiver != null) {
                RegisterReceiverHelper.unregisterReceiver(mContext, receiver);
                receiver = null;
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat onDestroy Exception e1");
        }
        super.onDestroy();
    }

    /**
     * Ends any remote recording display and clears playing state. Each step has its own catch, so
     * one failure does not skip the rest.
     */
    private void close() {
        try {
            rechandler.removeCallbacks(recTimer);
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat close() Exception e1");
        }
        try {
            if (chating) {
                chat_voice.setVisibility(View.VISIBLE);
            } else {
                chat_voice.setVisibility(View.GONE);
            }
            tvrec.setText("");
            sec = 0;
            recpg = "";
            play = false;
            PLAYING = "";
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat close() Exception e2");
        }
        try {
            handler.removeCallbacks(updateTimer);
            RegisterReceiverHelper.unregisterReceiver(mContext,mReceiver);
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat close() Exception e3");
        }
    }

    /**
     * Sends request code req to the device through the server. For 3, 31, 32 and 33, a "Y" result
     * starts the recording display by setting recpg to the connecting text; any other result or an
     * unparseable reply stops recTimer. Other codes show a success toast on "Y".
     */
    private void AppReq() {
        if (isNetworkConnected(mContext)) {
            mProgressDilog.showProgressDilog(null);
            saveXY();
            String url = Config.SERVER_URL + "api_req.php?" + "imei=" + myIMEI
                    + "&req=" + req + "&tm=" + MapUtil.getzone(mContext);
            IOUtils.log(getApplicationContext(), "appreq " + url);
            Config.logTime = System.currentTimeMillis();
            if (!url.equals("")) {
                IOUtils.log(getApplicationContext(), url);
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
                                IOUtils.log(getApplicationContext(), "OnError");
                                if (null != mProgressDilog) mProgressDilog.dissmissProgressDilog();
                                IOUtils.ChangeIP(21);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                IOUtils.log(getApplicationContext(), response);
                                if ((System.currentTimeMillis() - Config.logTime) / 1000 > 3) {
                                    IOUtils.ChangeIP(14);
                                }
                                if (response.length() != 18 && !response.contains("Err")) {

                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // Any parseable reply stops updateTimer.
                                        handler.removeCallbacks(updateTimer);
                                        if (jsonObject.getString("result").equals("Y")) {
                                            if (req == 3 || req == 31 || req == 32 || req == 33) {
                                                sec=0;
                                                chat_audio.setVisibility(View.GONE);
                                                chat_voice.setVisibility(View.GONE);
                                                recpg = "" + UIUtils.getString(R.string.voice_connect);
                                            }else {
                                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.success_send), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            if (req == 3 || req == 31 || req == 32 || req == 33) {
                                                rechandler.removeCallbacks(recTimer);
                                                recpg = "";
                                                tvrec.setText("");
                                                sec=0;
                                            }
                                            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        if (req == 3 || req == 31 || req == 32 || req == 33) {
                                            rechandler.removeCallbacks(recTimer);
                                            recpg = "";
                                            if (chating) {
                                                chat_voice.setVisibility(View.VISIBLE);
                                            } else {
                                                chat_voice.setVisibility(View.GONE);
                                            }
                                            tvrec.setText("");
                                            sec=0;
                                        }
                                        IOUtils.log(getApplicationContext(), "Chat Exception e21");
                                        Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                                    }
                                    if (null != mProgressDilog) mProgressDilog.dissmissProgressDilog();
                                } else {
                                    if (null != mProgressDilog) mProgressDilog.dissmissProgressDilog();
                                }
                            }
                        });

            }
        } else {
            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
        }
    }

    //check DAT
    private void initCal() {
        // CheckDat fills Config.ALLROUTER with this device's stored days before the calendar
        // opens. onResume later applies Config.ROUTERDATE when it holds a 10-character date.
        CheckDat();
        Intent calIntent = new Intent(mContext, CalActivity.class );
        startActivityWithAnim(calIntent);
    }
// 间隔取样时间
	
	@Override
	public void onClick(View view) {
		// Handles the toolbar buttons. ivDel asks to clear the current list, tvAlert and tvTalk
		// switch modes and restart polling, ivCal opens the calendar, btnMsg sends the typed text,
		// and chat_audio starts a remote recording request.
		switch (view.getId()) {
		// 删除
			case R.id.ivDel:
				if(!MelviDorApplication.demo)
				{
					if (isNetworkConnected(mContext)) {
						AlertDialog dlg = new AlertDialog.Builder(mContext)
								.setMessage(UIUtils.getString(R.string.DelAllMsg)).setTitle(UIUtils.getString(R.string.hint))
								// 确定按钮
								.setPositiveButton(UIUtils.getString(R.string.yes), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										clearAllMsg();
									}
								})// 关闭按钮
								.setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
						dlg.show();
					} else {
						Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
					}
				}
			 break;
		// 告警消息
			case R.id.tvAlert:
				// Switching to alerts returns to today, which also lets timer1 restart below.
				Config.SELDATE=today;
				tvvTitle.setText(device.name);
				tvTalk.setText(UIUtils.getString(R.string.ic_menu_talk));
				ivCal.setVisibility(View.INVISIBLE);
				try {
					amr_stop(10);
				} catch (Exception e1) {
					IOUtils.log(getApplicationContext(), "tvAlert Exception e1");
				}
				try {
					if (timer2 != null) {
						timer2.cancel();
						timer2 = null;
					}
				} catch (Exception e1) {
					IOUtils.log(getApplicationContext(), "tvAlert Exception e2");
				}
				
				tvAlert.setTextColor(Color.WHITE);
				tvTalk.setTextColor(Color.BLUE);
				tvAlert.setBackgroundResource(R.drawable.btn_pressed);
				tvTalk.setBackground(null);
				// chat must be set before selectModeTab: the tab listener compares it and would
				// otherwise call tvAlert.callOnClick again.
				chat = "2";
				preferenceUtil.putString("chat", chat);
				selectModeTab(1);
				functionkey.setVisibility(View.GONE);
				refreshAlertView(6);
				itemAlertAdapter = new MsgAdapter(mContext, itemAlertInfoList, R.layout.item_msg);
				listView.setAdapter(itemAlertAdapter);
				
				if (isNetworkConnected(mContext)) {
					getupdate=true;
					if (mProgressDilog != null)
						mProgressDilog.dissmissProgressDilog();
					try {
						SubmitGetAlert("");
					} catch (Exception e1) {
						IOUtils.log(getApplicationContext(), "Chat Exception e24");	
					}
				} else {
					Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
					refreshAlertView(1);
					itemAlertAdapter = new MsgAdapter(mContext, itemAlertInfoList, R.layout.item_msg);
					listView.setAdapter(itemAlertAdapter);
				}
				////定时器
                if(timer1!=null)
                {
                    timer1.cancel();
                    timer1 = null;
                }
                // A cancelled Timer cannot be reused, so a new one is created. SELDATE was just
                // set to today, so this branch runs on every switch.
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
                    }, new Date(), refreshTime * 1000);
                }
			break;
		// 语音消息
			case R.id.tvTalk:
				// Switching to chat also returns to today and shows the calendar button again.
				Config.SELDATE=today;
				ivCal.setVisibility(View.VISIBLE);
				tvvTitle.setText(device.name +" "+Config.SELDATE.substring(5).trim());
				tvAlert.setText(UIUtils.getString(R.string.alert_msg));
				try {
					amr_stop(7);
				} catch (Exception e1) {
					IOUtils.log(getApplicationContext(), "tvTalk Exception e1");
				}
				recpg = "";
				functionkey.setVisibility(View.VISIBLE);
				// While a remote recording is running (sec above 0), the voice buttons stay
				// hidden.
				if(sec>0){
					chat_audio.setVisibility(View.GONE);
					chat_voice.setVisibility(View.GONE);
				}
				else{
					if (chating) {
						chat_voice.setVisibility(View.VISIBLE);
					} else {
						chat_voice.setVisibility(View.GONE);
					}
					tvrec.setText("");
				}
					
				// The fixed demo IMEI switches demo mode on and hides the recording button; any
				// other IMEI switches it off.
				if (device.imei != "200000000000001" && !device.imei.equals("200000000000001")) 
					MelviDorApplication.demo = false;
				else
				{
					MelviDorApplication.demo = true;
					btnaudio.setVisibility(View.INVISIBLE);
				} 
				try {
					if (timer2 != null) {
						timer2.cancel();
						timer2 = null;
					}
				} catch (Exception e1) {
					IOUtils.log(getApplicationContext(), "tvTalk Exception e2");
				}
				tvTalk.setTextColor(Color.WHITE);
				tvAlert.setTextColor(Color.BLUE);
				tvTalk.setBackgroundResource(R.drawable.btn_pressed);
				tvAlert.setBackground(null);
				// As in the alert branch, chat is set before the tab is selected, so the tab
				// listener does not click again.
				chat = "1";
				preferenceUtil.putString("chat", chat);
				selectModeTab(0);
				// A new adapter is set because the alert branch replaced the list adapter.
				itemChatAdapter = new ItemChatAdapter(mContext, itemChatInfoList, this);
				listView.setAdapter(itemChatAdapter);

				if (isNetworkConnected(mContext)) {
					if (!MelviDorApplication.demo) {
						try {
							SubmitGetChat("", 4);
						} catch (Exception e1) {
							IOUtils.log(getApplicationContext(), "Chat Exception e23");	
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
				}
				if (!MelviDorApplication.demo) {
					itemChatAdapter.notifyDataSetChanged();
					handler.postDelayed(amrTimer, 10);
				}
                if(timer1!=null)
                {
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
                    }, new Date(), refreshTime * 1000);
                }
			break;
			
		case R.id.ivCal:
			initCal();
			break;
			
		case R.id.btnMsg:
			// In demo mode nothing is sent.
			if(!MelviDorApplication.demo)
			{
				// When Config.state is false, the toast shows the IMEI with
				// DeviceStatusStringUtils.getOffline() and nothing is sent.
				if (Config.state) 
				{
					if (isNetworkConnected(mContext))
						sendMessage();
					else
						Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(getApplicationContext(), device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.chat_audio:
			// DeviceHelper.showToastForSpecialDevice returning true blocks the request.
			if(!MelviDorApplication.demo && !DeviceHelper.showToastForSpecialDevice())
			{
				if (Config.state)
			   {
					if (isNetworkConnected(mContext)) {
						try{
							this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}
							catch (Exception e1) {
								IOUtils.log(getApplicationContext(), "Chat Exception e22");
							}
						// Device types starting with "8" choose a length: the items "10's", "30's"
						// and "60's" map to req 31, 32 and 33, which recTimer gives limits of 60,
						// 90 and 120 seconds. Other types send req 3, which gets the 60-second
						// limit.
						if (device.device.startsWith("8")) {
							req = 32;
							AlertDialog dlg = new AlertDialog.Builder(mContext)
									.setSingleChoiceItems(new String[] { "10's", "30's", "60's" }, -1, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											if (which == 0)
												req = 31;
											else if (which == 1)
												req = 32;
											else if (which == 2)
												req = 33;
											AppReq();
											sec=0;
											recpg = UIUtils.getString(R.string.voice_connect);
											chat_audio.setVisibility(View.GONE);
											chat_voice.setVisibility(View.GONE);
											// recTimer's first tick comes one second after the
											// request is queued, with sec reset to 0.
											rechandler.postDelayed(recTimer, 1000);
											dialog.cancel();
										}
									}).create();
									dlg.show();
						} 
						else {
								req = 3;
								AppReq();
								sec=0;
								recpg = UIUtils.getString(R.string.voice_connect);
								chat_audio.setVisibility(View.GONE);
								chat_voice.setVisibility(View.GONE);
								rechandler.postDelayed(recTimer, 1000);
							}
						}
					else 
					{
						Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
					}
					}
					else
						Toast.makeText(getApplicationContext(), device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
			}
		 break;
		default:
		 break;
		}
	}

	

	/**
	 * Deletes every file in the chat directory whose name contains the IMEI or starts with its
	 * encoded form, but only when act is "" or "null". A missing directory makes listFiles return
	 * null, and the catch logs.
	 */
	private void delfile(String act) {
		try {
			String cmd = "Del:";
			IOUtils.log(getApplicationContext(), cmd + act);
			File dir;
			dir = new File(IOUtils.DataLoc(mContext, "chat"));
			for (File child : dir.listFiles()) {
				if (child.getName().indexOf(device.imei) > -1 || child.getName().startsWith(FileUtils.encodeWord(device.imei))) {
					if (act.equals("") || act.equals("null") || act.equals(null))
						child.delete();
				}
			}
		} catch (Exception e1) {
			IOUtils.log(getApplicationContext(), "Chat Exception e25");
		}
	}

	
	/**
	 * Clears the list that is showing, locally and on the server. Chat mode empties md5, deletes
	 * this device's files and chat table rows, and sends req=1; alert mode empties the alert table
	 * and sends req=2. Offline, the local clearing still happens, and only a toast is added.
	 */
	private void clearAllMsg(){
		String server_url="";
		if (chat.equals("") || chat.equals(null) || chat.equals("1")) {
			itemChatInfoList.clear();
			md5 = "";
			tvTalk.setText(UIUtils.getString(R.string.ic_menu_talk));
			if (mediaPlayer == null)
				itemChatAdapter.notifyDataSetChanged();
			delfile("");
			server_url = Config.SERVER_URL + "api_dalert.php?imei=" + MelviDorApplication.currentImei + "&req=1&tm=" + MapUtil.getzone(mContext);
			try {
				  sqLiteHandler.sqlite.chatHelper.delrecords(device.imei);
				} catch (Exception e1) {
					IOUtils.log(getApplicationContext(), "Chat Exception e271");	
				}
		} else {
			itemAlertInfoList.clear();
			if (mediaPlayer == null)
				itemAlertAdapter.notifyDataSetChanged();
			server_url = Config.SERVER_URL + "api_dalert.php?imei=" + MelviDorApplication.currentImei + "&req=2&tm=" + MapUtil.getzone(mContext);
			try {
				getDB().delrecords(myIMEI);
			} catch (Exception e1) {
				IOUtils.log(getApplicationContext(), "Chat Exception e27");	
			}
			tvAlert.setText(UIUtils.getString(R.string.alert_msg));
		}
		// notificationManager is set in onResume, so this relies on onResume having run first.
		notificationManager.cancelAll();
		if (isNetworkConnected(mContext)) {
			IOUtils.log(getApplicationContext(),"clear all "+server_url);
			final String url = server_url;
			Config.logTime = System.currentTimeMillis();
			if (!url.equals("")) {
				IOUtils.log(getApplicationContext(),url);
				OkHttpUtils
						.get()
						.url(url)
						.addHeader("User-Agent", Config.AGENT)
						.build().connTimeOut(8000).readTimeOut(8000).writeTimeOut(8000)
						.execute(new StringCallback() {
					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
						IOUtils.log(getApplicationContext(),"OnError");
						if (mProgressDilog != null)
							mProgressDilog.dissmissProgressDilog();	
						IOUtils.ChangeIP(21);
					}

					@Override
					public void onResponse(String arg0, int arg1) {
						IOUtils.log(getApplicationContext(),arg0);
						long now=System.currentTimeMillis();
						if((now-Config.logTime)/1000>3)
							IOUtils.ChangeIP(14);
						if (arg0.length() != 18 && !arg0.contains("Err")) {
							String result = "";
							try {
								JSONObject allResultJson = new JSONObject(arg0);
								result = allResultJson.getString("result");
								if ("Y".equals(result)) {
									Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e1) {
								IOUtils.log(getApplicationContext(), "Chat Exception e28");
							}
							if (mProgressDilog != null)
								mProgressDilog.dissmissProgressDilog();
						} else {
							if (mProgressDilog != null)
								mProgressDilog.dissmissProgressDilog();
						}
					}
				});
			} 
		}
		else
			Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Finds the recording views and loads the fourteen level images that mHandler indexes.
	 */
	private void init() {
		micImage = (ImageView) findViewById(R.id.ivRecordPic);
		recordingHint = (TextView) findViewById(R.id.tvTime);
		recordingContainer = (LinearLayout) findViewById(R.id.recordContainer);
		micImages = new Drawable[] { getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_02), getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_04), getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_06), getResources().getDrawable(R.drawable.record_animate_07),
				getResources().getDrawable(R.drawable.record_animate_08), getResources().getDrawable(R.drawable.record_animate_09),
				getResources().getDrawable(R.drawable.record_animate_10), getResources().getDrawable(R.drawable.record_animate_11),
				getResources().getDrawable(R.drawable.record_animate_12), getResources().getDrawable(R.drawable.record_animate_13),
				getResources().getDrawable(R.drawable.record_animate_14), };

	}
	
	/**
	 * Stops and releases the recorder only when the temp file exists. A failure from stop is
	 * logged, and recorder keeps its value until the next ACTION_DOWN releases it.
	 */
	private void stopRecoder() {
		try {
			if (audiofile != null && audiofile.exists()) {
				recorder.stop();
				recorder.release();
				recorder = null;
			}
		} catch (Exception e1) {
			IOUtils.log(getApplicationContext(), "Chat Exception e32");	
		}
	}

	/**
	 * Samples the peak amplitude since the last call and shows it. ratio = amplitude / 600, dB =
	 * 20·log10(ratio) when ratio is above 1, and mHandler gets dB / 2; a ratio of 1 or less shows
	 * level 0. The method reposts itself every 200 ms until recorder is null.
	 */
	private void updateMicStatus() {
		if (recorder != null) {
			int ratio = recorder.getMaxAmplitude() / BASE;
			int db = 0;// 分贝
			if (ratio > 1)
				db = (int) (20 * Math.log10(ratio));
			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
			mHandler.sendEmptyMessage(db / 2);
		}
	}

	/**
	 * Reloads the alert list from the database, dropping any record equal to the one before it or
	 * to any earlier one; if a record was dropped, the table is rewritten with the unique records.
	 * It returns the first record's updatetime, or "null" when the table is empty, and updates the
	 * tvAlert count and ivDel.
	 */
	private String refreshAlertView(int x) {
		if (itemAlertInfoList != null)
			itemAlertInfoList.clear();
		String s = null;
		JSONArray volume = null;
		try {
			volume = getDB().getLastRecords(myIMEI,null);
		} catch (Exception e) {
			IOUtils.log(getApplicationContext(), "Chat Exception e33");	
		}
		rec_alert=volume.length();
		if (volume.length() == 0)
			return "null";

		if (volume != null && volume.length() > 0)  {
			try {
				String chktimestr = "";
				String s2 = "";
				Boolean xx = false;
				for (int i = 0; i < volume.length(); i++) {
					JSONObject jsonObject = volume.getJSONObject(i);
					AlertInfo itemInfo = new AlertInfo(jsonObject);
					// Records A, A, B load as A and B. The duplicate sets xx, and the table is
					// replaced with [A,B].
					if (!chktimestr.equals(jsonObject.toString())) {
						if (s2.indexOf(jsonObject.toString()) < 0) {
							ItemAlertInfo alertinfo = new ItemAlertInfo(itemInfo.imei, itemInfo.msg, itemInfo.updatetime, itemInfo.updatetime);
							itemAlertInfoList.add(alertinfo);
							chktimestr = jsonObject.toString();
							s2 += jsonObject.toString() + ",";
						} else
							xx = true;
					} else
						xx = true;
					// Only index 0 sets the return value, which callers pass as sd to
					// SubmitGetAlert.
					if (i == 0)
						s = itemInfo.updatetime;
				}
				String s1 = "[" + s2 + "]";
				s1 = s1.replace(",]", "]");
				if (xx) {
					try {
						getDB().delrecords(myIMEI);
						JSONArray ja = new JSONArray(s1);						
						getDB().insertAll(ja);
					} catch (Exception e) {
						IOUtils.log(getApplicationContext(), "Chat Exception e34");
					}
				}
			} catch (Exception e) {
				IOUtils.log(getApplicationContext(), "Chat Exception e35");	
			}
		}
		tvAlert.setText(UIUtils.getString(R.string.alert_msg) + " (" + itemAlertInfoList.size() + ")");
		if (itemAlertInfoList.size() > 0)
			ivDel.setVisibility(View.VISIBLE);
		else
			ivDel.setVisibility(View.INVISIBLE);
		return s;
	}

    /**
     * Turns an alert code into display text. Numbers with a case map to their string resource.
     * Other text has a leading leave or return word replaced with the localized exit or back
     * string, and anything else comes back as given.
     */
    private String almsg(String alert) {

        try {
            Integer alrmtype;
            alrmtype = Integer.valueOf(Integer.parseInt(alert));
            switch (alrmtype) {
                case 4:
                    return UIUtils.getString(R.string.alert_type_4);
                case 3:
                    return UIUtils.getString(R.string.alert_type_3);
                case 6:
                    return UIUtils.getString(R.string.alert_type_6);
                case 5:
                    return UIUtils.getString(R.string.alert_type_5);
                case 14:
                    return UIUtils.getString(R.string.alert_type_14);
                case 1:
                    return UIUtils.getString(R.string.alert_type_1);
                case 54:
                    return UIUtils.getString(R.string.alert_type_54);
                case 15:
                    return UIUtils.getString(R.string.alert_type_15);
                case 16:
                    return UIUtils.getString(R.string.alert_type_16);
                case 17:
                    return UIUtils.getString(R.string.alert_type_17);
                case 18:
                    return UIUtils.getString(R.string.alert_type_18);
                case 19:
                    return UIUtils.getString(R.string.alert_type_19);
                case 20:
                    return UIUtils.getString(R.string.alert_type_20);
                case 21:
                    return UIUtils.getString(R.string.alert_type_21);
                case 22:
                    return UIUtils.getString(R.string.alert_type_22);
                case 23:
                    return UIUtils.getString(R.string.alert_type_23);
                case 2:
                    return UIUtils.getString(R.string.alert_type_2);
                case 12:
                    return UIUtils.getString(R.string.alert_type_12);
                case 24:
                    return UIUtils.getString(R.string.alert_type_24);
                case 25:
                    return UIUtils.getString(R.string.alert_type_25);
                case 26:
                    return UIUtils.getString(R.string.alert_type_26);
                case 27:
                    return UIUtils.getString(R.string.alert_type_27);
                case 28:
                    return UIUtils.getString(R.string.alert_type_28);
                case 29:
                    return UIUtils.getString(R.string.alert_type_29);
                case 30:
                    return UIUtils.getString(R.string.alert_type_30);
                case 10:
                    return UIUtils.getString(R.string.alert_type_10);
                case 31:
                    return UIUtils.getString(R.string.alert_type_31);
                case 32:
                    return UIUtils.getString(R.string.alert_type_32);
                case 33:
                    return UIUtils.getString(R.string.alert_type_33);
                case 34:
                    return UIUtils.getString(R.string.alert_type_34);
                case 35:
                    return UIUtils.getString(R.string.alert_type_35);
                case 36:
                    return UIUtils.getString(R.string.alert_type_36);
                case 37:
                    return UIUtils.getString(R.string.alert_type_37);
                case 38:
                    return UIUtils.getString(R.string.alert_type_38);
                case 39:
                    return UIUtils.getString(R.string.alert_type_39);
                case 40:
                    return UIUtils.getString(R.string.alert_type_40);
                case 41:
                    return UIUtils.getString(R.string.alert_type_41);
                case 42:
                    return UIUtils.getString(R.string.alert_type_42);
                case 43:
                    return UIUtils.getString(R.string.alert_type_43);
                case 7:
                    return UIUtils.getString(R.string.alert_type_7);
                case 44:
                    return UIUtils.getString(R.string.alert_type_44);
                case 45:
                    return UIUtils.getString(R.string.alert_type_45);
                case 46:
                    return UIUtils.getString(R.string.alert_type_46);
                case 47:
                    return UIUtils.getString(R.string.alert_type_47);
                case 48:
                    return UIUtils.getString(R.string.alert_type_48);
                case 49:
                    return UIUtils.getString(R.string.alert_type_49);
                case 50:
                    return UIUtils.getString(R.string.alert_type_50);
                case 9:
                    return UIUtils.getString(R.string.alert_type_9);
                case 51:
                    return UIUtils.getString(R.string.alert_type_51);
                case 52:
                    return UIUtils.getString(R.string.alert_type_52);
                case 53:
                    return UIUtils.getString(R.string.alert_type_53);
                case 8:
                    return UIUtils.getString(R.string.alert_type_8);
                case 55:
                    return UIUtils.getString(R.string.alert_type_55);
                case 56:
                    return UIUtils.getString(R.string.alert_type_56);
                case 57:
                    return UIUtils.getString(R.string.alert_type_57);
                case 58:
                    return UIUtils.getString(R.string.alert_type_58);
                case 13:
                    return UIUtils.getString(R.string.alert_type_13);
                case 11:
                    return UIUtils.getString(R.string.alert_type_11);
                case 59:
                    return UIUtils.getString(R.string.alert_type_59);
                case 60:
                    return UIUtils.getString(R.string.alert_type_60);
                case 61:
                    return UIUtils.getString(R.string.alert_type_61);
                case 62:
                    return UIUtils.getString(R.string.alert_type_62);
                case 63:
                    return UIUtils.getString(R.string.alert_type_63);
                case 64:
                    return UIUtils.getString(R.string.alert_type_64);
                case 65:
                    return UIUtils.getString(R.string.alert_type_65);
                case 66:
                    return UIUtils.getString(R.string.alert_type_66);
                case 67:
                    return UIUtils.getString(R.string.alert_type_67);
                case 68:
                    return UIUtils.getString(R.string.alert_type_68);
                case 69:
                    return UIUtils.getString(R.string.alert_type_69);
                case 70:
                    return UIUtils.getString(R.string.alert_type_70);
                case 71:
                    return UIUtils.getString(R.string.alert_type_71);
                case 72:
                    return UIUtils.getString(R.string.alert_type_72);
                case 73:
                    return UIUtils.getString(R.string.alert_type_73);
                case 74:
                    return UIUtils.getString(R.string.alert_type_74);
                case 75:
                    return UIUtils.getString(R.string.alert_type_75);
                case 76:
                    return UIUtils.getString(R.string.alert_type_76);
                case 77:
                    return UIUtils.getString(R.string.alert_type_77);
                case 78:
                    return UIUtils.getString(R.string.alert_type_78);
                case 79:
                    return UIUtils.getString(R.string.alert_type_79);
                case 80:
                    return UIUtils.getString(R.string.alert_type_80);
                default:
                    // Numbers without a case reach here. As digits they match none of the
                    // prefixes, so they come back unchanged.
                    if (alert.toString().startsWith("离开")) {
                        alert = alert.toString().replace("离开", UIUtils.getString(R.string.exit));
                    } else if (alert.toString().startsWith("Leave")) {
                        alert = alert.toString().replace("Leave", UIUtils.getString(R.string.exit));
                    } else if (alert.toString().startsWith("離開")) {
                        alert = alert.toString().replace("離開", UIUtils.getString(R.string.exit));
                    } else if (alert.toString().startsWith("返回")) {
                        alert = alert.toString().replace("返回", UIUtils.getString(R.string.back));
                    } else if (alert.toString().startsWith("Back")) {
                        alert = alert.toString().replace("Back", UIUtils.getString(R.string.back));
                    } else if (alert.toString().startsWith("返回")) {
                        alert = alert.toString().replace("返回", UIUtils.getString(R.string.back));
                    }
                    break;
            }

        } catch (Exception ex) {
            // Non-numeric messages land here from parseInt and get the same prefix replacement as
            // the default branch.
            IOUtils.log(getApplicationContext(), "Chat Exception e37");
            if (alert.toString().startsWith("离开")) {
                alert = alert.toString().replace("离开", UIUtils.getString(R.string.exit));
            } else if (alert.toString().startsWith("Leave")) {
                alert = alert.toString().replace("Leave", UIUtils.getString(R.string.exit));
            } else if (alert.toString().startsWith("離開")) {
                alert = alert.toString().replace("離開", UIUtils.getString(R.string.exit));
            } else if (alert.toString().startsWith("返回")) {
                alert = alert.toString().replace("返回", UIUtils.getString(R.string.back));
            } else if (alert.toString().startsWith("Back")) {
                alert = alert.toString().replace("Back", UIUtils.getString(R.string.back));
            } else if (alert.toString().startsWith("返回")) {
                alert = alert.toString().replace("返回", UIUtils.getString(R.string.back));
            }
        }
        return alert;
    }

    /**
     * 判断是否有网络连接
     */
    private boolean isNetworkConnected(Context context) {
        try {
            if (context != null) {
                ConnectivityManager mConnectivityManager;
                NetworkInfo mNetworkInfo;
                mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isAvailable();
                }
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e38");
        }
        return false;
    }

    /**
     * Polls the voice status of the recording session. A reply containing "msg" carries a
     * four-character code at index 9 to 12: two status characters followed by a hex value. "01"
     * shows recording and its length, "0200" and "03xx" show upload progress, "0400" ends the
     * session and schedules chat fetches, and "0500" ends it with an error toast.
     */
    private void sendVoice() {
        boolean result = isNetworkConnected(mContext);
        if (result) {
            String weburl = "http://amr.tracker.example/api_voice.php?imei=" + device.imei + "&tm=" + MapUtil.getzone(mContext);
            Config.logTime = System.currentTimeMillis();
            IOUtils.log(getApplicationContext(), "voice:" + weburl);
            if (!weburl.equals("")) {
                IOUtils.log(getApplicationContext(), weburl);

                OkHttpUtils
                        .get()
                        .url(weburl)
                        .addHeader("User-Agent", Config.AGENT)
                        .build()
                        .connTimeOut(8000)
                        .readTimeOut(8000)
                        .writeTimeOut(8000)
                        .execute(new StringCallback() {

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                IOUtils.log(getApplicationContext(), "OnError");
                                IOUtils.ChangeIP(10);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                IOUtils.log(getApplicationContext(), response);
                                long time = System.currentTimeMillis() - Config.logTime;
                                if ((time) / 1000 > 3) {
                                    IOUtils.ChangeIP(14);
                                }
                                if (response.length() == 18 || response.contains("Err")) {
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                    return;
                                }
                                try {
                                    if (response.indexOf("msg") > -1) {
                                        // substring(9, 13) expects a fixed reply layout; a shorter
                                        // reply throws and is logged.
                                        String msg = response.substring(9, 13);
                                        if (msg.startsWith("01")) {
                                            recpg = UIUtils.getString(R.string.voice_record);
                                            // "011E" gives tm "1E", parsed as hex 30; while
                                            // orectime is 0, the text shows "30s".
                                            String tm = msg.substring(2);
                                            rectime = Integer.valueOf(Integer.parseInt(tm, 16));
                                            if (rectime == 0) {
                                                orectime = 0;
                                            }
                                            if (rectime > 0 && (orectime == 0)) {
                                                recpg = UIUtils.getString(R.string.voice_record) + " " + rectime + "s";
                                            }
                                        } else {
                                            if (msg.equals("0200")) {
                                                recpg = UIUtils.getString(R.string.voice_upload);
                                                sec = 0;
                                                rectime = 0;
                                                orectime = 0;
                                            } else {
                                                if (msg.startsWith("03")) {
                                                    String tm = msg.substring(2);
                                                    rectime = Integer.valueOf(Integer.parseInt(tm, 16));
                                                    // A zero progress value before any value has been
                                                    // shown restarts the seconds counter.
                                                    if (rectime == 0 && (orectime == 0)) {
                                                        sec = 0;
                                                    }
                                                    // With orectime 40, a reply of 40 shows 46, a reply
                                                    // of 50 shows 50, and a reply of 45 while 50 is
                                                    // shown shows 51. Once the shown value passes 99, it
                                                    // resets to 0.
                                                    if (rectime == orectime) {
                                                        orectime += 6;
                                                        recpg = UIUtils.getString(R.string.voice_upload) + " " + orectime + "%";
                                                    } else if (rectime > orectime) {
                                                        recpg = UIUtils.getString(R.string.voice_upload) + " " + rectime + "%";
                                                        orectime = rectime;
                                                    } else {
                                                        orectime++;
                                                        recpg = UIUtils.getString(R.string.voice_upload) + " " + orectime + "%";
                                                    }
                                                    if (orectime > 99) {
                                                        orectime = 0;
                                                    }
                                                } else {
                                                    if (msg.equals("0400")) {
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
                                                        // Two seconds after completion one chat fetch runs,
                                                        // and updateTimer starts 4 seconds later for up to
                                                        // five more.
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                SubmitGetChat("", 8);
                                                                times = 0;
                                                                handler.postDelayed(updateTimer, 4000);
                                                            }
                                                        }, 2000);
                                                    } else {
                                                        if (msg.equals("0500")) {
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
                                                    }
                                                }
                                            }
                                        }
                                    } else {

                                        if (response.indexOf("NULL") > -1) {
                                            // A "NULL" reply keeps the connecting text. After more
                                            // than 30 seconds still connecting, the session ends
                                            // without a toast.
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
                                    }
                                } catch (Exception ex) {
                                    IOUtils.log(getApplicationContext(), "Chat Exception e41");
                                }

                                if (mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }
                            }

                        });

            }
        }

    }

    /**
     * Relaunches WelcomeActivity in a cleared task and then kills the process; ftpupdateTimer
     * calls it on the second counted download timeout.
     */
    private void resetapp() {
        Intent startMain = new Intent(getApplicationContext(), WelcomeActivity.class);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startMain);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @SuppressWarnings("unused")
    private void saveflag(String key, String value) {
        try {
            // Stored in the "tag" SharedPreferences file, the same file saveXY and getflag use.
            // commit writes synchronously before returning.
            SharedPreferences preferences = getSharedPreferences("tag", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e42");
        }
    }

    @SuppressWarnings("unused")
    private String getflag(String key) {
        String rtn = "";
        rtn = "";
        try {
            SharedPreferences preferences = getSharedPreferences("tag", Context.MODE_PRIVATE);
            rtn = preferences.getString(key, "");
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e43");
        }
        return rtn;
    }

    /**
     * A single "XY" entry serves all devices as "imei#@#row#@#offset", so saving for one device
     * replaces another device's position.
     */
    private void saveXY() {
        String inf = device.imei + "#@#" + nscrolledX + "#@#" + nscrolledY;
        SharedPreferences xy = mContext.getSharedPreferences("tag", Context.MODE_PRIVATE);
        SharedPreferences.Editor et = xy.edit();
        et.putString("XY", inf);
        et.commit();
    }

    /**
     * Loads the saved position into scrolledX and scrolledY for the current device, or sets both
     * to 0 when the entry belongs to another device, and returns the raw stored string.
     */
    private String getXY(int XY) {
        String userxy = "";
        SharedPreferences xy = getSharedPreferences("tag", Context.MODE_PRIVATE);
        userxy = xy.getString("XY", "");
        try {
            // stored as "imei#@#x#@#y"
            String[] sub = userxy.split("#@#");
            // An empty entry splits into one empty element, which does not match the IMEI, so both
            // fields become 0.
            if (sub.length > 0) {
                String imei = sub[0];
                if (device.imei.equals(imei)) {
                    scrolledX = Integer.valueOf(sub[1]);
                    scrolledY = Integer.valueOf(sub[2]);
                    // The restored Y is moved up by 300 in the field only; the stored Y is written
                    // back unchanged. For example, a stored Y of 900 gives 600 on every call.
                    nscrolledY = scrolledY;
                    scrolledY = nscrolledY - 300;
                    saveXY();
                } else {
                    scrolledX = 0;
                    scrolledY = 0;
                }
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e44");
        }
        return userxy;
    }

    /**
     * Finds a content URI for an audio file. It first uses the MediaStore row whose DATA equals
     * the path. Otherwise it uses the app's FileProvider on SDK 24 and up, or inserts a new
     * MediaStore row below 24. A missing file gives null.
     */
    private Uri NgetAudioContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Audio.Media._ID
                }, MediaStore.Audio.Media.DATA + "=? ",
                new String[]{
                        filePath
                }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/audio/media");
            IOUtils.log(getApplicationContext(), " baseUri " + baseUri.toString());
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                if (DeviceUtils.getSDKVersionCode() >= 24) {
                    return FileProvider.getUriForFile(context, "com.melvidor.gps365.fileProvider", imageFile);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.DATA, filePath);
                    return context.getContentResolver().insert(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                }

            } else {
                return null;
            }
        }
    }

    /**
     * Empty; tab changes are handled by the listener that initTabLayout adds.
     */
    @Override
    public void tabChange(int position) {
    }

    /**
     * Uploads a finished recording in the background and then polls for it. The content name
     * becomes "name#imei#date#length.amr", the file is uploaded with FtpUtil.upload under the
     * IMEI, and a copy is put into the chat directory under that name. onPostExecute starts timer2
     * to redraw and fetch every second.
     */
    private class SubmitChatItemTask extends AsyncTask<String, Integer, String> {

        ItemChatInfo itemChatInfo = null;

        SubmitChatItemTask(ItemChatInfo itemChatInfo) {
            this.itemChatInfo = itemChatInfo;
        }

        @Override
        public String doInBackground(String... data) {
            // Remote file name: name#imei#date#size.amr
            String stringBuilder = myName + "#" + myIMEI +
                    "#" +
                    itemChatInfo.getFtpDateFormat() +
                    "#" + audiofile.length() + ".amr";
            itemChatInfo.content = stringBuilder;
            try {
                String URLTEMP = myIMEI;
                FtpUtil.upload(URLTEMP, stringBuilder, audiofile);
                // Cuts the path just after "/chat/" (6 characters) and appends the new name:
                // "/x/chat/tmp123.amr" becomes "/x/chat/" followed by the content name.
                String p = audiofile.getAbsolutePath().toString().substring(0, audiofile.getAbsolutePath().toString().indexOf("/chat/") + 6) + stringBuilder;
                File f = new File(p);
                FileUtils.copyfile(audiofile, f);
            } catch (Exception e) {
                e.printStackTrace();
                // An upload failure is logged and still returns the "Y" result, so polling starts
                // either way.
                return "{\"result\":\"Y\"}";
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
                if (timer2 != null) {
                    timer2.cancel();
                }
                // timer2 ticks every 1000 ms, but SubmitGetChat lets only one request through
                // every two seconds; a reply with records cancels timer2.
                timer2 = new Timer();  //start timer
                timer2.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                RefreshChatView();
                                if (isNetworkConnected(mContext) == true) {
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

    /**
     * Its constructor shares the given row at once through share_voice with tag 13.
     */
    private abstract class Submitdel extends AsyncTask<String, Integer, String> {
        ItemChatInfo ninfo;

        Submitdel(ItemChatInfo ninfo) {
            this.ninfo = ninfo;
            share_voice(ninfo, 13); //delete
        }
    }

    /**
     * Splits md5 into per-day stores keyed by the IMEI plus the day from DateUtil.transform. A run
     * of adjacent same-day entries is written when the next day starts; the last run is also
     * written as the device store and kept in md5. Entries d1, d1, d2 give a d1 store of two
     * entries, a d2 store of one, and a device store and md5 holding only d2.
     */
    private void HandleDat() {
        if (md5.length() > 0) {
            String[] items = md5.split(";");
            String first = "";
            String str1 = "";
            String[] item1 = null;
            for (int i = 0; i < items.length; i++) {
                try {
                    item1 = items[i].split("@#@");
                    // Grouping follows adjacent entries, so a day that appears in two separate
                    // runs is written twice, the later run replacing the earlier one.
                    if (!DateUtil.transform(item1[2]).substring(0, 10).equals(first) && !first.equals("")) {
                        IOUtils.writemd5(getApplicationContext(), FileUtils.encodeWord(device.imei + first), str1);
                        str1 = items[i] + ";";
                        first = DateUtil.transform(item1[2]).substring(0, 10);
                    } else if (first.equals("")) {
                        first = DateUtil.transform(item1[2]).substring(0, 10);
                        str1 += items[i] + ";";
                    } else if (DateUtil.transform(item1[2]).substring(0, 10).equals(first)) {
                        str1 += items[i] + ";";
                    }
                } catch (Exception e) {
                    IOUtils.log(getApplicationContext(), "Chat Exception e102b");
                }
            }
            try {
                IOUtils.writemd5(getApplicationContext(), FileUtils.encodeWord(device.imei + first), str1);
                IOUtils.writemd5(getApplicationContext(), FileUtils.encodeWord(device.imei), str1);
                md5 = str1;
            } catch (Exception e) {
                IOUtils.log(getApplicationContext(), "write Exception e102e");
            }
        }
    }

    /**
     * Builds a JSON list of the dates of this device's cached chat .dat files into Config.ALLROUTER,
     * newest first, and deletes near-empty .dat files.
     */
    private void CheckDat() {
        try {
            // Files are sorted newest first by modification time, so the listed days follow that
            // order.
            String path1 = mContext.getExternalFilesDir("chat").getAbsolutePath();
            File f1 = new File(path1);
            File[] fl = f1.listFiles();
            Arrays.sort(fl, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return Long.compare(o2.lastModified(), o1.lastModified());
                }
            });
            if (fl.length > 0) {
                Config.ALLROUTER = Config.ALLROUTER + "[";
                for (int i = 0; i < fl.length; i++) {
                    if (fl[i].getName().indexOf(".dat") > -1) {
                        // Files of 10 bytes or fewer are deleted. Larger ones must decode to the
                        // IMEI followed by at least a date to be listed.
                        if (fl[i].length() > 10) {
                            String str = FileUtils.decodeWord(fl[i].getName().replace(".dat", ""));
                            if (str.startsWith(device.imei) && str.length() > 20) {
                                str = str.replace(device.imei, "");
                                // ALLROUTER starts as "" from initLocalData, so after "[" its
                                // length is 1 and the first entry needs no comma: the result reads
                                // [{"d":"..."},{"d":"..."}]. With no entry, "[" alone is replaced
                                // by "".
                                if (Config.ALLROUTER.length() > 1) {
                                    Config.ALLROUTER = Config.ALLROUTER + ",{\"d\":\"" + str.substring(0, 10) + "\"}";
                                } else {
                                    Config.ALLROUTER = Config.ALLROUTER + "{\"d\":\"" + str.substring(0, 10) + "\"}";
                                }
                            }
                        } else {
                            fl[i].delete();
                        }
                    }
                }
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
     * Check if have record permission
     *
     * @param issue greater than 0: request the permission if it is missing
     *              0: only check, do not request
     */
    private boolean isRecordAudioPermissionGranted(int issue) {
        // Only voice-capable devices can pass; for others the result is false without asking.
        if (chating) {
            int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else if (issue > 0) {
                //Request microphone permission
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 18);
            }
        }
        return false;
    }

    /**
     * initView must run first, because initLocalData uses the views and the SQLite wrapper it sets
     * up.
     */
    @Override
    public void initData(Bundle bundle) {
        initView();
        initLocalData();
    }

    /**
     * Finds the views, sets listeners, registers the screen-off receiver and opens the SQLite
     * wrapper. btnaudio and chat_audio look up the same id, so both fields refer to one button.
     */
    private void initView() {
        tvvTitle = (TextView) findViewById(R.id.tvvTitle);
        ivDel = (ImageView) findViewById(R.id.ivDel);
        ivCal = (ImageView) findViewById(R.id.ivCal);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mRefreshLayout);
        tvkey = (LinearLayout) findViewById(R.id.tvkey);
        mProgressDilog = new MProgressDilog(mContext);
        tvrec = (TextView) findViewById(R.id.tvrec);
        btnMsg = (Button) findViewById(R.id.btnMsg);
        btnMsg.setOnClickListener(this);
        chat_voice = (Button) findViewById(R.id.chat_voice);
        btnaudio = (Button) findViewById(R.id.chat_audio);
        btnaudio.setOnClickListener(this);
        tvTalk = (Button) findViewById(R.id.tvTalk);
        tvTalk.setOnClickListener(this);
        tvAlert = (Button) findViewById(R.id.tvAlert);
        tvAlert.setOnClickListener(this);
        chat_audio = (Button) findViewById(R.id.chat_audio);
        chat_audio.setOnClickListener(this);
        layoutContent = (LinearLayout) findViewById(R.id.layoutContent);
        functionkey = (RelativeLayout) findViewById(R.id.functionkey);
        listView = (ListView) findViewById(R.id.listView);
        eTextInput = (EditText) findViewById(R.id.eTextInput);
        eTextInput.addTextChangedListener(textWatcher);
        eTextInput.setOnKeyListener(new View.OnKeyListener() {  //Enter key presses
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // On a device type containing "H" with device.sec above 7200, Enter shows
                    // hmode_hint and sends nothing.
                    if (device.sec > 7200 && device.device.contains("H")) {
                        Toast.makeText(mContext, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    sendMessage();
                    return true;
                }
                return false;
            }
        });

        // Pull-to-refresh hides the spinner at once and refreshes the current list.
        mRefreshLayout.setOnRefreshListener(() -> mRefreshLayout.post(() -> {
            mRefreshLayout.setRefreshing(false);
            getupdate = false;
            updateData(3);
        }));
        // Tapping chat_voice checks the microphone permission, asking for it with code 18 if it is
        // missing, and installs the hold-to-record listener once it is granted.
        chat_voice.setOnClickListener(view -> {
            if (!isRecordAudioPermissionGranted(1)) {
                return;
            }
            chat_voice.setOnTouchListener(new PressToSpeakListen());
        });
        try {
            init();
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e48");
        }
        //Screen off broadcast receiver
        receiver = new ScreenStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        RegisterReceiverHelper.registerReceiver(mContext, receiver, filter);
        initEvent();
        // The same tag is used again in onResume to set up the wrapper.
        sqLiteHandler = new SQLiteHandler();
        sqLiteHandler.setSqLite(tag, mContext);
        initTabLayout();
    }

    /**
     * Loads the device, its chat store and the user details into the fields, sets today as the
     * selected day, and applies the saved mode to the buttons and adapter. myHideChange runs it
     * again each time the tab is shown.
     */
    private void initLocalData() {
        Config.ROUTERDATE = "";
        Config.ALLROUTER = "";
        try {
            device = MelviDorApplication.currentDevice;
            try {
                md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei));
            } catch (UnsupportedEncodingException e) {
                IOUtils.log(getApplicationContext(), "onCreate UnsupportedEncodingException e " + md5);
            }
        } catch (Exception e) {
        }
        Config.NAME = device.name;
        try {
            // When checkAndRemindExpire returns true, the rest of setup is skipped;
            // startBaseContentActivity has an empty body.
            boolean isServer = ExpireRemindUtils.checkAndRemindExpire(getApplicationContext(), device);
            if (isServer) {
                startBaseContentActivity();
                return;
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e46");
        }

        if (null != mProgressDilog) {
            mProgressDilog.dissmissProgressDilog();
        }
        tvrec.setText("");
        //Today's date is the selected date
        Date date = new Date();
        Config.SELDATE = today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
        try {
            lastchat = preferenceUtil.getString("lastchat");
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e47");
        }
        // Upper-casing here lets a type stored in lower case still match Config.VOICE.
        if (Config.VOICE.indexOf(device.device.toUpperCase() + ";") > -1) {
            chating = true;
        } else {
            chating = false;
        }
        if (chating) {
            chat_voice.setVisibility(View.VISIBLE);
        } else {
            chat_voice.setVisibility(View.GONE);
        }
        chat = preferenceUtil.getString("chat");
        // Any saved mode other than "" and "1" is normalised to "2".
        if (!chat.equals("") && !chat.equals(null) && !chat.equals("1")) {
            chat = "2";
            ivCal.setVisibility(View.INVISIBLE);
            preferenceUtil.putString("chat", "2");
            tvAlert.setTextColor(Color.WHITE);
            tvTalk.setTextColor(Color.BLUE);
            tvAlert.setBackgroundResource(com.melvidor.gps365.R.drawable.btn_pressed);
            tvTalk.setBackground(null);
            functionkey.setVisibility(View.GONE);
        } else {
            chat = "1";
            preferenceUtil.putString("chat", "1");
            tvTalk.setTextColor(Color.WHITE);
            tvAlert.setTextColor(Color.BLUE);
            ivCal.setVisibility(View.VISIBLE);
            tvTalk.setBackgroundResource(com.melvidor.gps365.R.drawable.btn_pressed);
            tvAlert.setBackground(null);
            functionkey.setVisibility(View.VISIBLE);
            itemChatAdapter = new ItemChatAdapter(mContext, itemChatInfoList, TabChatFragment.this);
            listView.setAdapter(itemChatAdapter);
        }
        //Demo mode set audio hidden
        if (device.imei == "200000000000001" || device.imei.equals("200000000000001")) {
            MelviDorApplication.demo = true;
            btnaudio.setVisibility(View.INVISIBLE);
        } else {
            MelviDorApplication.demo = false;
        }
        try {
            String name = preferenceUtil.getString(Config.ZX_REGU_NAME);
            int type = preferenceUtil.getInt(Config.ZX_REGU_TYPE);
            myName = name;
            myType = type;
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e49");
        }
        try {
            myIMEI = MelviDorApplication.currentImei;
            MelviDorApplication.mInstance.actionId = 0;
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e50");
        }
        // A stored refresh_time of 0 is set to 180; the refreshTime field that timer1 uses stays
        // 60.
        if (preferenceUtil.getInt("refresh_time") == 0) {
            preferenceUtil.putInt("refresh_time", 180);
        }

        if (chating) {
            // The permission is only checked here, not requested. Without it, the listener is
            // added later by a chat_voice tap.
            if (isRecordAudioPermissionGranted(0)) { //Check the permission; if granted, set up the touch listener
                chat_voice.setOnTouchListener(new PressToSpeakListen());
            }
        }
    }

    /**
     * Binds the same buttons to onClick again; these listeners replace the ones set in initView
     * and have the same effect.
     */
    @Override
    public void initListener() {
        findViewById(R.id.ivDel).setOnClickListener(view -> onClick(view));
        findViewById(R.id.ivCal).setOnClickListener(view -> onClick(view));
        findViewById(R.id.tvTalk).setOnClickListener(view -> onClick(view));
        findViewById(R.id.tvAlert).setOnClickListener(view -> onClick(view));
        findViewById(R.id.chat_audio).setOnClickListener(view -> onClick(view));
        findViewById(R.id.btnMsg).setOnClickListener(view -> onClick(view));
    }

    /**
     * Called when the tab's visibility changes. Showing it reloads the current device and runs
     * initLocalData and onResume; hiding it runs onPause.
     */
    @Override
    public void myHideChange(boolean hidden) {
        Log.i(tag, "myHideChange:" + hidden);
        if (!hidden) {
            this.device = MelviDorApplication.currentDevice;
            tvvTitle.setText(device.name);
            refreshAlertView(5112);
            initLocalData();
            onResume();
        } else {
            onPause();
        }
    }

    private void initTabLayout() {
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            // The talk tab is added first, so it is index 0 and gets selected as the first tab.
            // The alert tab is selected when it is added only in alert mode, which matches
            // selectModeTab's indexes.
            TabLayout.Tab talk = tabLayout.newTab();
            talk.setId(R.string.ic_menu_talk);
            tabLayout.addTab(talk.setText(getString(R.string.ic_menu_talk)));
            TabLayout.Tab alert = tabLayout.newTab();
            alert.setId(R.string.alert_msg);
            // the tab of the mode the screen opens in (initLocalData applies the same rule) shows as chosen
            String mode = preferenceUtil.getString("chat");
            tabLayout.addTab(alert.setText(getString(R.string.alert_msg)), !mode.equals("") && !mode.equals("1"));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int stringId = tab.getId();
                    // Selecting a tab acts as a click on the matching button, so both paths
                    // share one handler (a button's click selects its tab, already in its mode).
                    if (stringId == R.string.ic_menu_talk && !chat.equals("1")) {
                        tvTalk.callOnClick();
                    } else if (stringId == R.string.alert_msg && chat.equals("1")) {
                        tvAlert.callOnClick();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
    }

    /** The switch shows the mode a button chose: 0 voice chat, 1 alerts. */
    private void selectModeTab(int index) {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        if (tabLayout != null && tabLayout.getTabAt(index) != null) {
            tabLayout.getTabAt(index).select();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_chat;
    }

    private void startBaseContentActivity() {
    }


    // 监听事件
    public class PressToSpeakListen implements View.OnTouchListener {// 录音

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!isRecordAudioPermissionGranted(0)) {
                        return false;
                    }
                    // Config.logTime marks the press for the one-second check on release; any
                    // request sent while the button is held rewrites it.
                    Config.logTime = System.currentTimeMillis();

                    if (!isNetworkConnected(mContext)) {
                        if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
                        return false;
                    } else {
                        // A recorder left from an earlier press is stopped and released first.
                        // Errors from stop are logged, and release still runs.
                        if (recorder != null) {
                            try {
                                recorder.setOnErrorListener(null);
                                recorder.setOnInfoListener(null);
                                recorder.setPreviewDisplay(null);
                                recorder.stop();
                            } catch (IllegalStateException e) {
                                IOUtils.log(getApplicationContext(), "IllegalStateException:" + e);
                            } catch (RuntimeException e) {
                                IOUtils.log(getApplicationContext(), "RuntimeException:" + e);
                            } catch (Exception e) {
                                IOUtils.log(getApplicationContext(), "Exception:" + e);
                            }
                            recorder.release();
                            recorder = null;
                        }

                        File directory = new File(IOUtils.DataLoc(getBaseContext(), "chat"));
                        if (directory.exists()) {
                            try {
                                currItemChatInfo = new ItemChatInfo();
                                currItemChatInfo.msgType = ItemChatInfo.MSG_TYPE_AUDIO;// 语音消息
                                currItemChatInfo.date = new Date();
                                currItemChatInfo.setDate();
                                currItemChatInfo.senderName = myName;
                                currItemChatInfo.senderType = myType;
                                // 使用当前时间戳拼接一个唯一的文件名：发送者名称+IMEI+时间+amr
                                String tempFileName = myName + "#" + myIMEI + "#" + currItemChatInfo.getFtpDateFormat();
                                // createTempFile adds random digits between the prefix and ".amr";
                                // SubmitChatItemTask later copies the file under its final name.
                                audiofile = File.createTempFile(tempFileName, ".amr", directory);
                            } catch (Exception e) {
                                IOUtils.log(getApplicationContext(), "Chat Exception e30");
                            }
                        }

                        recorder = new MediaRecorder();// 录音
                        recorder.setAudioSource(android.media.MediaRecorder.AudioSource.MIC);// 设置录音的声音来源
                        recorder.setOutputFormat(android.media.MediaRecorder.OutputFormat.AMR_NB);// 设置录制的声音输出格式，必须在设置声音编码格式之前设置
                        recorder.setAudioEncoder(android.media.MediaRecorder.AudioEncoder.AMR_NB);// 设置录制的声音编码格式


                        recorder.setOutputFile(audiofile.getAbsolutePath());// 设置录制的声音保存的文件
                        try {
                            recorder.prepare();// 预期准备
                            recorder.start();// 开始录制
                            // 录音超过最长时间后自动停止并发送
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A hidden container means the finger was already lifted and
                                    // ACTION_UP has handled the recording.
                                    if (recordingContainer.getVisibility() == View.VISIBLE) {
                                        stopRecoder();
                                        recordingContainer.setVisibility(View.INVISIBLE);
                                        if (isSend) new SubmitChatItemTask(currItemChatInfo).execute();
                                    }
                                }
                            }, 30050L);
                        } catch (Exception e1) {
                            IOUtils.log(getApplicationContext(), "Chat Exception e31");
                        }

                        // Starts the level display loop, which ends when recorder becomes null.
                        updateMicStatus();
                        recordingContainer.setVisibility(View.VISIBLE);
                        recordingHint.setText(UIUtils.getString(R.string.slide_cancel_send));
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                        return true;
                    }
                case MotionEvent.ACTION_MOVE: {
                    if (!isRecordAudioPermissionGranted(0)) {
                        return false;
                    }
                    // y is relative to the button, so a negative value means the finger is above
                    // it.
                    if (event.getY() < 0.0F) {
                        isSend = false;
                        recordingHint.setText(UIUtils.getString(R.string.up_cancel_send));
                    } else {
                        isSend = true;
                        recordingHint.setText(UIUtils.getString(R.string.slide_cancel_send));
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    if (!isRecordAudioPermissionGranted(0)) {
                        return false;
                    }
                    // Read before the container is hidden, so a recording the 30-second timer
                    // already sent counts as not recording here.
                    boolean wasRecording = recordingContainer.getVisibility() == View.VISIBLE;
                    try {
                        long curtime = System.currentTimeMillis();
                        // Presses under one second stop the recorder, hide the container and
                        // return false. Nothing is submitted.
                        if ((curtime - Config.logTime) < 1000) {
                            stopRecoder();
                            recordingContainer.setVisibility(View.INVISIBLE);
                            return false;
                        } else {
                            mProgressDilog.showProgressDilog(null);
                            if (recordingContainer.getVisibility() == View.VISIBLE) {
                                stopRecoder();
                            }
                        }
                    } catch (Exception e) {
                        IOUtils.log(getApplicationContext(), "Chat Exception e32");
                    }
                    try {
                        recordingContainer.setVisibility(View.INVISIBLE);
                        // isSend is never reset on ACTION_DOWN. It holds whatever the last
                        // ACTION_MOVE set, and it is true before any move has happened. A clip
                        // the 30 s limit already stopped and sent is not sent again.
                        if (isSend && wasRecording){
                            new SubmitChatItemTask(currItemChatInfo).execute();
                        }
                    } catch (Exception e34) {
                        IOUtils.log(getApplicationContext(), "Chat Exception e32");
                    }
                    return true;
                default:
                    break;
            }
            return false;
        }

    }

    /**
     * Binds one alert row: the converted time, the IMEI in brackets, the alert text, and an unread
     * dot.
     */
    public class MsgAdapter extends CommonAdapter<ItemAlertInfo>{

        public MsgAdapter(Context context, List<ItemAlertInfo> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder viewHolder, ItemAlertInfo itemAlertInfo) {
            String time = DateUtil.transform(itemAlertInfo.getUpdatetime());
            viewHolder.setText(R.id.tvTime,time);
            viewHolder.setText(R.id.tvImei,"["+itemAlertInfo.getImei()+"]");
            String alertTypeString = "";
            try {
                // Codes 1 to 82 map to their strings. Other numbers go to the default branch and
                // non-numbers to the catch; both replace a leading leave or return word with the
                // localized exit or back text, or show the message as it is.
                switch (Integer.valueOf(Integer.parseInt(itemAlertInfo.getMsg()))) {
                    case 1:
                        alertTypeString = UIUtils.getString(R.string.alert_type_1);
                        break;
                    case 2:
                        alertTypeString = UIUtils.getString(R.string.alert_type_2);
                        break;
                    case 3:
                        alertTypeString = UIUtils.getString(R.string.alert_type_3);
                        break;
                    case 4:
                        alertTypeString = UIUtils.getString(R.string.alert_type_4);
                        break;
                    case 5:
                        alertTypeString = UIUtils.getString(R.string.alert_type_5);
                        break;
                    case 6:
                        alertTypeString = UIUtils.getString(R.string.alert_type_6);
                        break;
                    case 7:
                        alertTypeString = UIUtils.getString(R.string.alert_type_7);
                        break;
                    case 8:
                        alertTypeString = UIUtils.getString(R.string.alert_type_8);
                        break;
                    case 9:
                        alertTypeString = UIUtils.getString(R.string.alert_type_9);
                        break;
                    case 10:
                        alertTypeString = UIUtils.getString(R.string.alert_type_10);
                        break;
                    case 11:
                        alertTypeString = UIUtils.getString(R.string.alert_type_11);
                        break;
                    case 12:
                        alertTypeString = UIUtils.getString(R.string.alert_type_12);
                        break;
                    case 13:
                        alertTypeString = UIUtils.getString(R.string.alert_type_13);
                        break;
                    case 14:
                        alertTypeString = UIUtils.getString(R.string.alert_type_14);
                        break;
                    case 15:
                        alertTypeString = UIUtils.getString(R.string.alert_type_15);
                        break;
                    case 16:
                        alertTypeString = UIUtils.getString(R.string.alert_type_16);
                        break;
                    case 17:
                        alertTypeString = UIUtils.getString(R.string.alert_type_17);
                        break;
                    case 18:
                        alertTypeString = UIUtils.getString(R.string.alert_type_18);
                        break;
                    case 19:
                        alertTypeString = UIUtils.getString(R.string.alert_type_19);
                        break;
                    case 20:
                        alertTypeString = UIUtils.getString(R.string.alert_type_20);
                        break;
                    case 21:
                        alertTypeString = UIUtils.getString(R.string.alert_type_21);
                        break;
                    case 22:
                        alertTypeString = UIUtils.getString(R.string.alert_type_22);
                        break;
                    case 23:
                        alertTypeString = UIUtils.getString(R.string.alert_type_23);
                        break;
                    case 24:
                        alertTypeString = UIUtils.getString(R.string.alert_type_24);
                        break;
                    case 25:
                        alertTypeString = UIUtils.getString(R.string.alert_type_25);
                        break;
                    case 26:
                        alertTypeString = UIUtils.getString(R.string.alert_type_26);
                        break;
                    case 27:
                        alertTypeString = UIUtils.getString(R.string.alert_type_27);
                        break;
                    case 28:
                        alertTypeString = UIUtils.getString(R.string.alert_type_28);
                        break;
                    case 29:
                        alertTypeString = UIUtils.getString(R.string.alert_type_29);
                        break;
                    case 30:
                        alertTypeString = UIUtils.getString(R.string.alert_type_30);
                        break;
                    case 31:
                        alertTypeString = UIUtils.getString(R.string.alert_type_31);
                        break;
                    case 32:
                        alertTypeString = UIUtils.getString(R.string.alert_type_32);
                        break;
                    case 33:
                        alertTypeString = UIUtils.getString(R.string.alert_type_33);
                        break;
                    case 34:
                        alertTypeString = UIUtils.getString(R.string.alert_type_34);
                        break;
                    case 35:
                        alertTypeString = UIUtils.getString(R.string.alert_type_35);
                        break;
                    case 36:
                        alertTypeString = UIUtils.getString(R.string.alert_type_36);
                        break;
                    case 37:
                        alertTypeString = UIUtils.getString(R.string.alert_type_37);
                        break;
                    case 38:
                        alertTypeString = UIUtils.getString(R.string.alert_type_38);
                        break;
                    case 39:
                        alertTypeString = UIUtils.getString(R.string.alert_type_39);
                        break;

                    case 40:
                        alertTypeString = UIUtils.getString(R.string.alert_type_40);
                        break;
                    case 41:
                        alertTypeString = UIUtils.getString(R.string.alert_type_41);
                        break;
                    case 42:
                        alertTypeString = UIUtils.getString(R.string.alert_type_42);
                        break;
                    case 43:
                        alertTypeString = UIUtils.getString(R.string.alert_type_43);
                        break;
                    case 44:
                        alertTypeString = UIUtils.getString(R.string.alert_type_44);
                        break;
                    case 45:
                        alertTypeString = UIUtils.getString(R.string.alert_type_45);
                        break;
                    case 46:
                        alertTypeString = UIUtils.getString(R.string.alert_type_46);
                        break;
                    case 47:
                        alertTypeString = UIUtils.getString(R.string.alert_type_47);
                        break;
                    case 48:
                        alertTypeString = UIUtils.getString(R.string.alert_type_48);
                        break;
                    case 49:
                        alertTypeString = UIUtils.getString(R.string.alert_type_49);
                        break;
                    case 50:
                        alertTypeString = UIUtils.getString(R.string.alert_type_50);
                        break;
                    case 51:
                        alertTypeString = UIUtils.getString(R.string.alert_type_51);
                        break;
                    case 52:
                        alertTypeString = UIUtils.getString(R.string.alert_type_52);
                        break;
                    case 53:
                        alertTypeString = UIUtils.getString(R.string.alert_type_53);
                        break;
                    case 54:
                        alertTypeString = UIUtils.getString(R.string.alert_type_54);
                        break;
                    case 55:
                        alertTypeString = UIUtils.getString(R.string.alert_type_55);
                        break;
                    case 56:
                        alertTypeString = UIUtils.getString(R.string.alert_type_56);
                        break;
                    case 57:
                        alertTypeString = UIUtils.getString(R.string.alert_type_57);
                        break;
                    case 58:
                        alertTypeString = UIUtils.getString(R.string.alert_type_58);
                        break;
                    case 59:
                        alertTypeString = UIUtils.getString(R.string.alert_type_59);
                        break;
                    case 60:
                        alertTypeString = UIUtils.getString(R.string.alert_type_60);
                        break;
                    case 61:
                        alertTypeString = UIUtils.getString(R.string.alert_type_61);
                        break;
                    case 62:
                        alertTypeString = UIUtils.getString(R.string.alert_type_62);
                        break;
                    case 63:
                        alertTypeString = UIUtils.getString(R.string.alert_type_63);
                        break;
                    case 64:
                        alertTypeString = UIUtils.getString(R.string.alert_type_64);
                        break;
                    case 65:
                        alertTypeString = UIUtils.getString(R.string.alert_type_65);
                        break;
                    case 66:
                        alertTypeString = UIUtils.getString(R.string.alert_type_66);
                        break;
                    case 67:
                        alertTypeString = UIUtils.getString(R.string.alert_type_67);
                        break;
                    case 68:
                        alertTypeString = UIUtils.getString(R.string.alert_type_68);
                        break;
                    case 69:
                        alertTypeString = UIUtils.getString(R.string.alert_type_69);
                        break;
                    case 70:
                        alertTypeString = UIUtils.getString(R.string.alert_type_70);
                        break;
                    case 71:
                        alertTypeString = UIUtils.getString(R.string.alert_type_71);
                        break;
                    case 72:
                        alertTypeString = UIUtils.getString(R.string.alert_type_72);
                        break;
                    case 73:
                        alertTypeString = UIUtils.getString(R.string.alert_type_73);
                        break;
                    case 74:
                        alertTypeString = UIUtils.getString(R.string.alert_type_74);
                        break;
                    case 75:
                        alertTypeString = UIUtils.getString(R.string.alert_type_75);
                        break;
                    case 76:
                        alertTypeString = UIUtils.getString(R.string.alert_type_76);
                        break;
                    case 77:
                        alertTypeString = UIUtils.getString(R.string.alert_type_77);
                        break;
                    case 78:
                        alertTypeString = UIUtils.getString(R.string.alert_type_78);
                        break;
                    case 79:
                        alertTypeString = UIUtils.getString(R.string.alert_type_79);
                        break;
                    case 80:
                        alertTypeString = UIUtils.getString(R.string.alert_type_80);
                        break;
                    case 81:
                        alertTypeString = UIUtils.getString(R.string.alert_type_81);
                        break;
                    case 82:
                        alertTypeString = UIUtils.getString(R.string.alert_type_82);
                        break;
                    default:
                        // 非预定义类型：把离开/返回的前缀换成本地化文字
                        if (itemAlertInfo.getMsg().toString().startsWith("离开")) {
                            alertTypeString = itemAlertInfo.getMsg().toString().replace("离开", UIUtils.getString(R.string.exit));
                        } else if (itemAlertInfo.getMsg().toString().startsWith("Leave")) {
                            alertTypeString = itemAlertInfo.getMsg().toString().replace("Leave", UIUtils.getString(R.string.exit));
                        }else if (itemAlertInfo.getMsg().toString().startsWith("離開")) {
                            alertTypeString = itemAlertInfo.getMsg().toString().replace("離開", UIUtils.getString(R.string.exit));
                        }else if (itemAlertInfo.getMsg().toString().startsWith("返回")) {
                            alertTypeString = itemAlertInfo.getMsg().toString().replace("返回", UIUtils.getString(R.string.back));
                        } else if (itemAlertInfo.getMsg().toString().startsWith("Back")) {
                            alertTypeString = itemAlertInfo.getMsg().toString().replace("Back", UIUtils.getString(R.string.back));
                        } else if (itemAlertInfo.getMsg().toString().startsWith("返回")) {
                            alertTypeString = itemAlertInfo.getMsg().toString().replace("返回", UIUtils.getString(R.string.back));
                        } else {
                            alertTypeString = itemAlertInfo.getMsg();
                        }
                        break;
                }
            }catch (Exception e){
                if (itemAlertInfo.getMsg().toString().startsWith("离开")) {
                    alertTypeString = itemAlertInfo.getMsg().toString().replace("离开", UIUtils.getString(R.string.exit));
                } else if (itemAlertInfo.getMsg().toString().startsWith("Leave")) {
                    alertTypeString = itemAlertInfo.getMsg().toString().replace("Leave", UIUtils.getString(R.string.exit));
                }else if (itemAlertInfo.getMsg().toString().startsWith("離開")) {
                    alertTypeString = itemAlertInfo.getMsg().toString().replace("離開", UIUtils.getString(R.string.exit));
                }else if (itemAlertInfo.getMsg().toString().startsWith("返回")) {
                    alertTypeString = itemAlertInfo.getMsg().toString().replace("返回", UIUtils.getString(R.string.back));
                } else if (itemAlertInfo.getMsg().toString().startsWith("Back")) {
                    alertTypeString = itemAlertInfo.getMsg().toString().replace("Back", UIUtils.getString(R.string.back));
                } else if (itemAlertInfo.getMsg().toString().startsWith("返回")) {
                    alertTypeString = itemAlertInfo.getMsg().toString().replace("返回", UIUtils.getString(R.string.back));
                } else {
                    alertTypeString = itemAlertInfo.getMsg();
                }
                IOUtils.log(getApplicationContext(), "Chat Exception e36");
            }
            viewHolder.setText(R.id.tvMsg,alertTypeString);
            View dot = viewHolder.getView(R.id.dot);
            if(dot != null){
                // Each bound row queries the database. The dot shows unless the stored record is
                // marked read, and it also shows when no record is found.
                ItemAlertInfo [] arr = getDB().getRecord(itemAlertInfo);
                if(arr != null && arr.length > 0){
                    dot.setVisibility(arr[0].isRead() ? View.GONE : View.VISIBLE);
                }else{
                    dot.setVisibility(View.VISIBLE);
                }

            }

        }
    }


    /**
     * In the background, fetches a voice clip when it is missing and plays it. Along the way it
     * queues up to four later unread clips into APLIST for playNext and, with AUTOPLAY or AUTODL
     * set, starts their downloads. A failure puts the clip back into unread and clears play state.
     */
    private class FtpDownloadAudioTask extends AsyncTask<String, Integer, String> {
        ItemChatInfo itemChatInfo;
        Button btn;
        SeekBar sb;

        FtpDownloadAudioTask(ItemChatInfo chatInfo, Button btn, SeekBar sb){
            super();
            itemChatInfo = chatInfo;
            this.btn = btn;
            this.sb = sb;
        }


        /**
         * True only for a name that resolves inside the chat directory. "../x.amr" resolves
         * outside it and "" resolves to the directory itself; both give false.
         */
        private boolean isInChatDir(String name) {
            try {
                String base = IOUtils.DataLoc(mContext, "chat");
                String basePath = new File(base + "/").getCanonicalPath();
                String filePath = new File(base + "/" + name).getCanonicalPath();
                String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                return filePath.startsWith(prefix) && filePath.length() > prefix.length();
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public String doInBackground(String... strings) {

            // A null content, or one that resolves outside the chat directory, ends the task
            // without touching play state.
            if (itemChatInfo.content == null || !isInChatDir(itemChatInfo.content)) {
                return null;
            }
            String[] csIDS = itemChatInfo.content.split("#"); // 按 "#" 拆分：[2] 为日期 yyyyMMdd...，[3] 为 xxx.amr
            String filename = IOUtils.DataLoc(mContext, "chat")+ "/" + itemChatInfo.content;
            final File file = new File(filename);
            String[] clist = itemChatInfo.content.split("#");
            String suser = itemChatInfo.senderName;
            suser = suser.substring(suser.indexOf("@") +1);     // 取 "@" 之后的部分
            suser = suser.substring(suser.indexOf("_") +1);    // 再取第一个 "_" 之后的编号
            // The sender name after "@" and then after its first "_" must parse as an integer
            // before anything else runs.
            Integer iuser = Integer.valueOf(suser);

            if(csIDS.length>0) {
                try {
                    pfile = file;
                    diffTimeInMillis = 0;
                    try{
                        try{
                            if(clist.length > 0 && !clist[2].equals("") && !clist[2].equals("null") && !clist[2].equals(null)){  // 计算这个语音的日期距今的天数
                                Calendar sysDate = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                Calendar gcal = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                try{int ys = Integer.valueOf(clist[2].substring(0,4));
                                    int ms = Integer.valueOf(clist[2].substring(4,6));
                                    int ds = Integer.valueOf(clist[2].substring(6,8));
                                    gcal.set(Calendar.YEAR, ys);
                                    gcal.set(Calendar.MONTH, ms-1);
                                    gcal.set(Calendar.DATE, ds);
                                    diffTimeInMillis = (sysDate.getTimeInMillis() - gcal.getTimeInMillis()) /1000/60/60/24;// 当天为0和今天不一样的，数字大
                                }catch(Exception e113){
                                    IOUtils.log(getApplicationContext(),"Chat Exception e113");}
                            }}catch(Exception e114){IOUtils.log(getApplicationContext(),"Chat Exception e114");}
                    }catch(Exception e115){IOUtils.log(getApplicationContext(),"Chat Exception e115");}
                    // A missing file starts the watchdog and the download. dl stays false, so the
                    // toast from playTimer shows "downloading".
                    if(!file.exists()){   //下载不存在的文件
                        dl = false;
                        handler.postDelayed(playTimer, 100);
                        ftpsec = 0;
                        ftperr = false;
                        handler.postDelayed(ftpupdateTimer, 1000);

                        dl_fin = false;
                        int modelID = Integer.valueOf(clist[3].replace(".amr",""));
                        if(!Build.MANUFACTURER.equals("HUAWEI")){
                            FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,1);
                        }else if(iuser == 43 && modelID == 30596){  //华为
                            FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,1);
                        }else if(iuser == 30 && modelID == 21258){
                            FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,1);
                        }else if(iuser == 14 && modelID == 10156){
                            FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,1);
                        }else if(iuser == 10 && modelID == 7384){
                            FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,1);
                        }else if(Build.VERSION.SDK_INT >= 29){   //android 10 及以上
                            if(iuser != 14 && modelID == 10156){
                                FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,2);
                            }else if(iuser != 43 && modelID == 30596){
                                FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,2);
                            }else if(iuser == 43 && modelID != 30596){
                                FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,2);
                            }else if(iuser != 10 && modelID == 7384){
                                FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,2);
                            }else {
                                FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,1);
                            }
                        }else{
                            FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,1);
                        }
                    }else {
                        dl = true;// file exists
                    }

                    // Runs at most once: if the download has flagged completion, the flag and the
                    // timeout count are both cleared.
                    while(dl_fin) {  //下载完毕
                        dl_fin = false;
                        ferr = 0;
                    }
                    APLIST = "";
                    // The file is checked right after the download call. If it is not there yet,
                    // playback stops and fileTimer shows the error.
                    if(!file.exists()) {
                        amr_stop(55);
                        handler.postDelayed(fileTimer, 100);
                        btn.setBackgroundResource(R.drawable.msg_dl);
                        return null;
                    }
                    // Builds the queue. After the current clip is found in unread, each later
                    // entry whose date part from index 4 is greater is added. The date part has 14
                    // characters (as playNext reads it), so from index 4 it is ten digits, and the
                    // largest, 1231235959, still fits in an int.
                    if(unread.length() > 10) {
                        String[] rcv =  unread.split("@#@");
                        if(rcv.length > 1){
                            int n = 88888888;
                            int k = 0;
                            for(int i = 0,len = rcv.length;i < len;i++){
                                if(n == 88888888){
                                    if(rcv[i] == itemChatInfo.content || rcv[i].equals(itemChatInfo.content)){
                                        n = i;
                                    }
                                }
                                if(i > n){
                                    try{
                                        String[] fileItems = rcv[i].split("#");
                                        int k1 = Integer.valueOf(fileItems[2].substring(4));
                                        int k2 = Integer.valueOf(csIDS[2].substring(4));
                                        if(k1 > k2){
                                            // k rises from 0 to 4 as entries are added, so the
                                            // test k <= 3 admits four.
                                            if(APLIST.indexOf(rcv[i] +"@#@") < 0 && k <= 3){
                                                k++ ;
                                                APLIST += rcv[i] +"@#@";
                                            }
                                        }
                                    }catch(Exception e117){
                                        IOUtils.log(getApplicationContext(),"Chat Exception e117");
                                    }}

                            }}
                        // The played clip leaves unread, and the change is saved.
                        unread = unread.replace(itemChatInfo.content +"@#@","");//删除记录
                        saveflag(device.imei, unread);
                    }

                    dl = true;
                    play = true;
                    PLAYING = itemChatInfo.content;
                    /* 该方法用指定流为输入源，初始化 MediaPlayer */
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(file.getAbsolutePath());
                    /* 当播放完音频资源时，会触发 onCompletion 事件，可以在该事件中释放音频资源 */
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            sb.setProgress(sb.getMax());
                            btn.setBackgroundResource(R.drawable.msg_play); //  播放完毕，按钮的ico还原。
                            if (AUTOPLAY) {    //列表自动播放下一条
                                playNext();
                            } else {
                                amr_stop(71);
                            }
                        }
                    });

                    try {
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        final int durationSec = mediaPlayer.getDuration()/1000;
                        sb.setMax(durationSec);
                        try{
                            // A bar more than 2 seconds from its end resumes there: duration 20
                            // with progress 8 seeks to 8000 ms, while progress 19 starts from 0.
                            if(Math.abs(sb.getMax() - sb.getProgress())>2){
                                mediaPlayer.seekTo(sb.getProgress()*1000);  // 从进度条位置继续播放
                            }else{
                                mediaPlayer.seekTo(0);
                            }}catch(Exception e118){
                            IOUtils.log(getApplicationContext(),"Chat Exception e118");}
                        final int position[] = {0};
                        try{

                            final Timer posTimer = new Timer();
                            posTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    try{if(mediaPlayer != null){
                                        position[0] = mediaPlayer.getCurrentPosition()/1000;//sec
                                    }}catch(Exception e119){
                                        IOUtils.log(getApplicationContext(),"Chat Exception e119");
                                    }  // 获取播放资源的当前位置
                                    try {
                                        if (position[0]% 3 == 1) {   // 播放按钮的动画
                                            btn.setBackgroundResource(R.drawable.msg_sp1);
                                        } else if (position[0]% 3 == 2) {
                                            btn.setBackgroundResource(R.drawable.msg_sp2);
                                        } else {
                                            btn.setBackgroundResource(R.drawable.msg_sp3);
                                        }
                                    }catch(Exception e120){IOUtils.log(getApplicationContext(),"Chat Exception e120");}
                                    try {
                                        sb.setProgress(position[0]);   // 执行设置 SeekBar
                                    }catch(Exception e121){IOUtils.log(getApplicationContext(),"Chat Exception e121");}

                                    // Within one second of the end, the timer stops and the bar is
                                    // set full.
                                    if((durationSec - position[0]) <= 1){
                                        posTimer.cancel();
                                        try {
                                            position[0] = durationSec;
                                            sb.setProgress(durationSec); // 播放到头
                                        }catch(Exception e122){IOUtils.log(getApplicationContext(),"Chat Exception e122");}
                                    }
                                    if(!play){
                                        posTimer.cancel();
                                        if((durationSec - position[0]) <= 1){
                                            btn.setBackgroundResource(R.drawable.msg_play);
                                            sb.setProgress(durationSec); // 播放到头
                                        }else{
                                            btn.setBackgroundResource(R.drawable.msg_pause);
                                        }
                                    }
                                }

                            }, 1000, 1000);}catch(Exception e123){
                            IOUtils.log(getApplicationContext(),"Chat Exception e123");}
                    }catch(Exception e124){
                        IOUtils.log(getApplicationContext(),"Chat Exception e124");
                        dl = true;//file exists
                        handler.postDelayed(fileTimer, 100);
                        amr_stop(97);
                        try{itemChatAdapter.notifyDataSetChanged();
                        }catch(Exception e125){IOUtils.log(getApplicationContext(),"Chat Exception e125");}
                    }
                    //自动下载,自动播放
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // The watchdog stops once playback has been set up.
                    handler.removeCallbacks(ftpupdateTimer);
                    if((AUTOPLAY || AUTODL) && APLIST.length() > 10) {
                        String[] rcv = APLIST.split("@#@");
                        // autoplay and autodownload next
                        for (int i = 0; i < rcv.length; i++) {
                            // Queued names that would resolve outside the chat directory are
                            // skipped.
                            if (!isInChatDir(rcv[i])) {
                                continue;
                            }
                            if (!(new File(IOUtils.DataLoc(mContext, "chat")+ "/" + rcv[i])).exists()) {  // 执行的结果那就是 要开始下载语音文件了
                                for (int i1 = 0; i1 < itemChatInfoList.size(); i1++) {
                                    ItemChatInfo mc = itemChatInfoList.get(i1);
                                    if (mc.content.equals(rcv[i])) {    // 执行到这才说明iteminfo资源是存在的，
                                        String suser2 = mc.senderName;
                                        suser2 = suser2.substring(suser2.indexOf("@") +1);
                                        String[] clist2 = rcv[i].split("#");
                                        int modelID2 = Integer.valueOf(clist2[3].replace(".amr",""));
                                        suser2 = suser2.substring(suser2.indexOf("_") +1);
                                        if(AUTODL) {
                                            if(!Build.MANUFACTURER.equals("HUAWEI")){
                                                FtpUtil.getFile(csIDS[1], mc.content,mc.senderName,diffTimeInMillis,1);
                                            }else if(Integer.valueOf(suser2) == 43 && modelID2 == 30596){
                                                FtpUtil.getFile(csIDS[1], mc.content,mc.senderName,diffTimeInMillis,1);
                                            }else if(Integer.valueOf(suser2) == 14 && modelID2 == 10156){
                                                FtpUtil.getFile(csIDS[1], mc.content,mc.senderName,diffTimeInMillis,1);
                                            }else if(Integer.valueOf(suser2) == 10 && modelID2 == 7384){
                                                FtpUtil.getFile(csIDS[1], mc.content,mc.senderName,diffTimeInMillis,1);
                                            }else if(Build.VERSION.SDK_INT >= 29){
                                                if(Integer.valueOf(suser2) != 14 && modelID2 == 10156){
                                                    FtpUtil.getFile(csIDS[1], mc.content,mc.senderName,diffTimeInMillis,2);
                                                }else if(Integer.valueOf(suser2) != 43 && modelID2 == 30596){
                                                    FtpUtil.getFile(csIDS[1], mc.content,mc.senderName,diffTimeInMillis,2);
                                                }else if(Integer.valueOf(suser2) == 43 && modelID2 != 30596){
                                                    FtpUtil.getFile(csIDS[1], mc.content,mc.senderName,diffTimeInMillis,2);
                                                }else if(Integer.valueOf(suser2) != 10 && modelID2 == 7384){
                                                    FtpUtil.getFile(csIDS[1], mc.content,mc.senderName,diffTimeInMillis,2);
                                                }else {
                                                    FtpUtil.getFile(csIDS[1], mc.content,mc.senderName,diffTimeInMillis,1);
                                                }}else{
                                                FtpUtil.getFile(csIDS[1], mc.content,mc.senderName,diffTimeInMillis,1);
                                            }
                                            if(i1> 10)break;
                                        }}
                                }
                            }
                        }}
                }catch(Exception ex){
                    // Any failure clears play state, raises ftperr, and returns the clip to unread
                    // so it is queued again later.
                    IOUtils.log(getApplicationContext(),"Chat Exception e126");
                    ftpsec = 0;
                    ftperr = false;
                    play = false; //不播放
                    dl = false;
                    ftperr = true;
                    plist = null;
                    try{
                        handler.removeCallbacks(ftpupdateTimer);
                    }catch(Exception e127){IOUtils.log(getApplicationContext(),"Chat Exception e127");}
                    if(unread.indexOf(itemChatInfo.content) < 0){
                        unread += itemChatInfo.content + "@#@";
                    }
                    saveflag(device.imei, unread);
                }
            }return null;    }
}

    /**
     * Canonical-path prefix test with a trailing separator added, so a sibling such as "chat2" or
     * the directory itself gives false.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * In the background, collects the names of image messages into imgLists for the viewer and
     * fetches any image file that is missing.
     */
    private class CheckFtpImageTask extends AsyncTask<String, Integer, String> {

        // Copied on the UI thread when the task is built, so the background pass never reads
        // the list while RefreshChatView rebuilds it.
        private final ArrayList<ItemChatInfo> items = new ArrayList<>(itemChatInfoList);

        CheckFtpImageTask() {}

        @Override
        public String doInBackground(String... params) {
            if (imgLists != null) {
                imgLists.clear();
            } else {
                imgLists = new ArrayList<>();
            }
            for (int i = 0; i < items.size(); i++) {
                ItemChatInfo itemChatInfo = items.get(i);
                if (itemChatInfo.msgType == ItemChatInfo.MSG_TYPE_IMAGE) {
                    imgLists.add(itemChatInfo.content);
                    final String[] parts = itemChatInfo.content.split("\\#");
                    if (parts.length <= 0) {
                        continue;
                    }
                    try {
                        //这里判断sd中是否存在文件---图片文件
                        String chatDir = IOUtils.DataLoc(mContext, "chat");
                        File file = new File(chatDir + "/" + itemChatInfo.content);
                        // Names that resolve outside the chat directory are skipped.
                        if (!isInsideDir(new File(chatDir + "/"), file)) {
                            continue;
                        }
                        if (!file.exists()) {
                            //不存在就去获取文件
                            String[] pic = null;
                            try {
                                pic = itemChatInfo.content.split("#");
                                if (pic.length > 0) {
                                    if (!pic[2].equals("") && !pic[2].equals("null") && !pic[2].equals(null)) {
                                        Calendar nowCal = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                        Calendar timeCal = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));

                                        int nowYear;
                                        int nowMonth;
                                        int nowDay;
                                        try {
                                            nowYear = Integer.valueOf(pic[2].substring(0, 4));
                                            nowMonth = Integer.valueOf(pic[2].substring(4, 6));
                                            nowDay = Integer.valueOf(pic[2].substring(6, 8));
                                            timeCal.set(Calendar.YEAR, nowYear);
                                            timeCal.set(Calendar.MONTH, nowMonth - 1);
                                            timeCal.set(Calendar.DAY_OF_MONTH, nowDay);
                                            diffTimeInMillis = (nowCal.getTimeInMillis() - timeCal.getTimeInMillis()) / 1000 / 60 / 60 / 24;
                                        } catch (Exception e) {
                                            IOUtils.log(getApplicationContext(), "Chat Exception e135");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                try {
                                    IOUtils.log(getApplicationContext(), "Chat Exception e136");
                                } catch (Exception e1) {
                                    IOUtils.log(getApplicationContext(), "Chat Exception e137");
                                }
                            }

                            String afterTmp = itemChatInfo.senderName.substring(itemChatInfo.senderName.indexOf("@") + 1);
                            // The last part with ".jpg" removed must parse as an integer;
                            // otherwise the catch logs and the next item is checked.
                            int amrPram = Integer.valueOf(pic[3].replace(".jpg",""));
                            String after = afterTmp.substring(afterTmp.indexOf("_") + 1);
                            if (!Build.MANUFACTURER.equals("HUAWEI")) {
                                FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            } else if (Integer.valueOf(after) == 43 && amrPram == 30596) {
                                FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            } else if (Integer.valueOf(after) == 14 && amrPram == 10156) {
                                FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            } else if(Integer.valueOf(after) == 30 && amrPram == 21258){
                                FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            }else if(Integer.valueOf(after) == 10 && amrPram == 7384){
                                FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                if(Integer.valueOf(after) != 14 && amrPram == 10156){
                                    FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                }else if(Integer.valueOf(after) != 43 && amrPram == 30596){
                                    FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                }else if(Integer.valueOf(after) == 43 && amrPram != 30596){
                                    FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                }else if(Integer.valueOf(after) != 10 && amrPram == 7384){
                                    FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                }else {
                                    FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                                }
                            }else{
                                FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            }
                        }
                        file.exists();
                    } catch (Exception e) {
                        IOUtils.log(getApplicationContext(), "Chat Exception e138");
                    }
                }
            }
            return null;
        }
    }
}
