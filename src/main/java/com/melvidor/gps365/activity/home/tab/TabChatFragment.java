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

/**
 * Chat tab fragment that drives voice recording, audio download and playback state, and periodic
 * chat and alert refreshes through the handler runnables below.
 */
public class TabChatFragment extends TabBaseFragment2 implements View.OnClickListener, OnFtpAudioActivitiyListener, Serializable {

    /**
     * Cancels the polling timers when the screen turns off.
     */
    public class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only SCREEN_OFF does anything here. Screen-on leaves the timers alone and does not
            // restart them. Each field is nulled after cancel because a cancelled java.util.Timer
            // cannot be scheduled again.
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

    public static String PLAYING = "";
    static int currentPosition;
    static int duration;
    public static String unread = "";
    public static String plist;
    public static int pos;
    public static boolean ftperr = false;
    public static boolean dl_fin = false;
    int share_position = -1;
    int total_amr = 0;
    String nshare = "";
    long diffTimeInMillis = 0l;
    private Timer timer1, timer2;
    private ScreenStatusReceiver receiver;
    private DeviceInfo device;
    private ImageView ivCal;
    private int refreshTime = 60;
    private Boolean play = false, dl = false;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView tvvTitle;
    private RelativeLayout functionkey;
    private TextView tvrec;
    private ImageView ivDel;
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
    int sec = 0, req = 0, rec_alert = 0;
    private int scrolledX = 0;
    private int scrolledY = 0;
    private int nscrolledX = 0;
    private int nscrolledY = 0;
    private int orectime = 0, rectime = 0;
    private ArrayList<ItemChatInfo> itemChatInfoList = new ArrayList<>();
    private List<ItemAlertInfo> itemAlertInfoList = new ArrayList<>();
    private String sm = null;
    private String myIMEI = null;
    private String myName = null;
    private String lastchat = null;
    private int myType = -1;
    private File audiofile = null;
    File sharefile, pfile;
    private IntentFilter intentFilter = null;
    private ItemChatAdapter itemChatAdapter;
    private MsgAdapter itemAlertAdapter;
    private ListView listView;
    private Button tvAlert;
    private Button tvTalk;
    LinearLayout tvkey;
    boolean isPauseScrollbar = false;
    boolean getupdate = false;
    private MediaRecorder recorder = null;
    private long chkTime = 0;
    private int BASE = 600;
    private long chattime = 0;
    private ArrayList<String> imgLists;


    private int SPACE = 200;
    private boolean isSend = true;
    private boolean chating = false;
    private Drawable[] micImages;
    private MediaPlayer mediaPlayer;
    private String chat = "1";
    private String today = "";
    private SQLiteHandler sqLiteHandler;
    private ItemChatInfo currItemChatInfo;
    Timer timer;
    Boolean AUTOPLAY = true, AUTODL = true;


    // Shows the microphone level image; levels above 13 are capped
    private final Handler mHandler = new Handler()

    {
        @Override
        public void handleMessage(Message msg) {
            // msg.what indexes micImages directly, so the array needs at least 14 entries. Only
            // the upper bound is capped; negative levels are not guarded.
            int level = msg.what > 13 ? 13 : msg.what;
            micImage.setImageDrawable(micImages[level]);
        }
    };


    private Handler rechandler = new Handler();
    String md5 = "";

    private Handler handler = new Handler();
    private Runnable VTimer = new Runnable() {
        public void run() {
            // Removes any other queued copy first so one post results in at most one share.
            // sharefile must be set before this runnable is posted.
            handler.removeCallbacks(VTimer);
            IOUtils.log(getApplicationContext(), " VTimer " + 11);
            if (sharefile.exists()) {
                shareaudio(sharefile, 11);
            }
        }
    };
    String APLIST = "";
    ArrayList<Integer> amrplaylist = null;
    /**
     * One-shot status toast. FTP in progress or download not finished shows "downloading". Once
     * downloaded, the play flag picks "playing" or "finish".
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
    private Runnable fileTimer = new Runnable() {
        public void run() {
            // One-shot error toast. Clearing ftperr lets the next transfer poll in ftpupdateTimer
            // run its full course.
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
    private Runnable netTimer = new Runnable() {
        public void run() {
            handler.removeCallbacks(netTimer);
            ftperr = false;
        }
    };
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            chat = preferenceUtil.getString("chat");

            // Throttles refreshes to one per 5 seconds. chkTime only advances when a request is
            // actually sent, i.e. with network and outside demo mode.
            if ((System.currentTimeMillis() - chkTime) / 1000 >= 5) {
                if (chat == "1") {
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    String today = sdf.format(date);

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
                }

            } else {
                tvAlert.setTextColor(Color.WHITE);
                tvTalk.setTextColor(Color.BLUE);
                tvAlert.setBackgroundResource(R.drawable.btn_pressed);
                tvTalk.setBackground(null);

                functionkey.setVisibility(View.GONE);
                listView.setAdapter(null);
                // The value returned by refreshAlertView is passed unchanged to SubmitGetAlert as
                // its argument.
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
    };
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


    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };
    private Runnable recTimer = new Runnable() {
        public void run() {

            sec += 1;
            // Reschedules itself before doing any work, so the one-second tick keeps running until
            // the time-limit branch below removes it.
            rechandler.postDelayed(recTimer, 1000);

            // The dots cycle every 5 seconds. For example, sec 6 gives 6 % 5 = 1, so two dots are
            // shown. Nothing is shown while recpg has one character or fewer.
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
            // Voice upload interval: every 2 seconds for req 31, every 4 seconds otherwise. Both
            // divide 20, so the 20-second chat refresh always falls inside the upload branch. For
            // example, at sec 40 the fragment sends voice and then requests chat.
            int multiple = 0;
            if (req == 31) {
                multiple = 2;
            } else {
                multiple = 4;
            }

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
                rechandler.removeCallbacks(recTimer);
                if (chating) {
                    chat_voice.setVisibility(View.VISIBLE);
                } else {
                    chat_voice.setVisibility(View.GONE);
                }

                tvrec.setText("");
                // Resets the counter and progress text so the next recording starts from zero with
                // no dots.
                sec = 0;
                recpg = "";
                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.voice_err), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Polls every second while Config.FTP is set and stops once it clears. The progress dialog is
     * dismissed on every tick either way.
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
    private Runnable amrTimer = new Runnable() {
        public void run() {
            handler.removeCallbacks(amrTimer);
            // Moves the list back 300 before saving. scrolledX is then used as the adapter
            // position and scrolledY as the pixel offset from the top.
            scrolledX -= 300;
            nscrolledY = scrolledY;
            saveXY();
            getXY(12);
            listView.setSelectionFromTop(scrolledX, scrolledY);
        }
    };
    int times = 0;
    /**
     * Requests chat up to 5 times, 6 seconds apart, and stops on the sixth run. times is never
     * reset here, so any later post of this runnable stops at once. A pending Config.PUSH is
     * consumed and ends polling early.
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
    int ferr = 0;


    /**
     * Needs a network connection; without one it only shows a toast. The request is sent only when
     * the current IMEI is 15 characters long.
     */
    private void Appdelmsg(final String id, String msg, String n) {

        if (isNetworkConnected(mContext)) {
            mProgressDilog.showProgressDilog(null);
        } else {
            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            return;
        }

        if (MelviDorApplication.currentImei.length() == 15) {//imei
            String t = null;
            try {
                // id and msg are URL-encoded as UTF-8. The IMEI, type and zone values are appended
                // as they are.
                t = Config.SERVER_URL + "api_delmsg.php?imei=" + this.myIMEI + "&t=" + URLEncoder.encode(id, "UTF-8") + "&m=" + URLEncoder.encode(msg, "UTF-8") + "&typ=" + n + "&tm=" + MapUtil.getzone(mContext);

            } catch (UnsupportedEncodingException e) {
                IOUtils.log(getApplicationContext(), "Chat Exception e52");
            }
            // Marks the request start. A response that arrives 3 or more seconds later triggers
            // IOUtils.ChangeIP(22), and an error triggers ChangeIP(10). Connect, read and write
            // timeouts are 8 seconds each.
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
                                IOUtils.ChangeIP(10);
                                if (mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }
                                IOUtils.log(getApplicationContext(), "OnError");
                            }

                            @Override
                            public void onResponse(String response, int i) {
                                IOUtils.log(getApplicationContext(), response);

                                if ((System.currentTimeMillis() - Config.logTime) / 1000 >= 3) {
                                    IOUtils.ChangeIP(22);
                                }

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


    int ftpsec = 0;
    private Runnable ftpupdateTimer = new Runnable() {
        public void run() {
            ftpsec++;
            // Keeps polling once a second for fewer than 10 ticks, as long as no FTP error is
            // flagged and diffTimeInMillis stays within Config.amrdate.
            if (ftpsec < 10 && !ftperr && diffTimeInMillis <= Config.amrdate) {
                handler.postDelayed(ftpupdateTimer, 1000);
            } else {
                // On exit, the counter, the error flag and the download/play flags are all cleared
                // so the next transfer starts fresh.
                ftpsec = 0;
                ftperr = false;
                play = false;
                dl = false;
                handler.removeCallbacks(ftpupdateTimer);

                if (ftpsec >= 10) {
                    ferr++;
                    if (ferr > 1) {
                        resetapp();
                    }
                }

            }
        }
    };

}
