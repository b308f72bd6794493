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
            if (time >= 5) {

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

            } else {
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
            nscrolledY = scrolledY;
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
}
