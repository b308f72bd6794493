package com.melvidor.gps365.activity.home.tab;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baidu.push.example.BDPushReceiver;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.adapter.ItemChatAdapter;
import com.melvidor.gps365.base.TabBaseFragment2;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.menuact.CalActivity;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.util.BadgeUtil;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.RegisterReceiverHelper;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import org.json.JSONObject;

/**
 * Chat screen for communicating with devices
 */
public class TabChatFragment extends TabBaseFragment2 implements View.OnClickListener, OnFtpAudioActivitiyListener, Serializable {

    private DeviceInfo device;
    Boolean AUTOPLAY;
    private String chat;
    private ListView listView;
    private ItemChatAdapter itemChatAdapter;
    private MsgAdapter itemAlertAdapter;
    private String myIMEI;
    private String today;
    private Button btnMsg;
    private EditText eTextInput;
    private TextView tvvTitle;
    private boolean chating;
    private Timer timer1;
    private Timer timer2;
    private NotificationManager notificationManager;
    private Boolean play;
    private Boolean dl;
    /**
     * Name of the file now playing, or "" when nothing plays; close() clears it.
     */
    public static String PLAYING = "";
    /**
     * Autoplay queue of chat file names, each followed by "@#@"; playNext() takes the first entry
     * and removes it.
     */
    String APLIST;
    private MediaPlayer mediaPlayer;
    private int refreshTime;
    private TextView tvrec;
    private String recpg;
    private int scrolledX;
    private int scrolledY;
    private Button chat_voice;
    int req;
    private String sm;
    private Button chat_audio;
    private Handler rechandler;
    private Handler handler;
    /**
     * Unread entries in the same "@#@"-terminated form, read with getflag() and written with
     * saveflag() under the device imei.
     */
    public static String unread = "";
    private SwipeRefreshLayout mRefreshLayout;
    private SQLiteHandler sqLiteHandler;
    boolean getupdate;
    private IntentFilter intentFilter;
    private BroadcastReceiver mReceiver;
    LinearLayout tvkey;
    private Runnable recTimer;
    private Runnable ftpcompTimer;
    private Runnable amrTimer;
    private Runnable updateTimer;

    static int currentPosition;
    Timer timer;
    int sec;

    File pfile;

    @Override
    public void startAudioActivity(final ItemChatInfo audioChatInfos, final Button btn, final ImageView imageview, final SeekBar sb) {
        btn.setBackgroundResource(R.drawable.msg_sp3);
        imageview.setVisibility(View.GONE);
        // The progress timer below keeps running only while play stays true; close() clears it to
        // stop the timer.
        dl = play = true;
        // Whole seconds, truncated: a 4500 ms clip gives 4, so the seek bar counts seconds.
        final int duration = mediaPlayer.getDuration() / 1000;
        sb.setMax(duration);
        // A one-element array so the TimerTask can update it; a plain local would have to be
        // effectively final.
        final int[] currentPosition ={0};
        try {
            final Timer timer = new Timer();
            // Ticks every 1000 ms after a 1000 ms delay, on the Timer's own thread rather than the
            // UI thread.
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
                        // Cycles three speaker frames by elapsed second: second 4 gives 4 % 3 = 1,
                        // so msg_sp1.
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
                    // Positions are truncated seconds and may never equal duration, so anything
                    // within 1 s of the end counts as finished and the bar snaps to the end; with
                    // duration 7 and position 6 the gap is 1 and it stops.
                    if (duration - currentPosition[0]<= 1) {
                        timer.cancel();
                        try{
                            currentPosition[0] = duration;
                            sb.setProgress(currentPosition[0]);
                        }catch (Exception e){
                            IOUtils.log(getApplicationContext(), "Chat Exception e111");
                        }
                    }
                    // Once play is cleared the timer ends; the play icon shows if the clip reached
                    // the end, and the pause icon otherwise.
                    if (!play) {
                        timer.cancel();
                        if (duration - currentPosition[0] <= 1) {
                            btn.setBackgroundResource(R.drawable.msg_play);
                            sb.setProgress(duration);
                        } else {
                            btn.setBackgroundResource(R.drawable.msg_pause);
                        }
                    }
                }
            }, 1000, 1000);
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e112");
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {// 设置文件读取完毕监听
            @Override
            public void onCompletion(MediaPlayer arg0) {
                sb.setProgress(sb.getMax());
                btn.setBackgroundResource(R.drawable.msg_play);
                // With AUTOPLAY set, completion moves straight on to the next queued file.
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
            // Stops the current clip before building a new MediaPlayer; the 200 ms sleep blocks
            // the calling thread.
            amr_stop(91);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                IOUtils.log(getApplicationContext(), "Chat Exception e128");
            }
            // A queue of 10 characters or fewer is treated as empty and cleared.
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
                        // Field 2 of the "#"-separated name must hold at least 14 digits, laid out
                        // as yyyyMMddHHmmss; an index or substring failure falls through to the
                        // outer catch, which empties the queue.
                        String dd=APLI_u[0].split("#")[2];
                        String day=dd.substring(0,4)+"-"+dd.substring(4,6)+"-"+dd.substring(6,8)+" "+dd.substring(8,10)+":"+dd.substring(10,12)+" "+ dd.substring(12,14);
                        // Marks the entry as heard and saves that at once, so it is no longer
                        // counted as unread when the screen comes back.
                        unread=unread.replace(APLI_u[0]+"@#@","");
                        saveflag(device.imei, unread);
                        try {
                            // Dropping the played entry makes the next call pick the following
                            // file.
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
                        // amrTimer runs 10 ms after playback starts.
                        handler.postDelayed(amrTimer, 10);
                    } catch (IOException e) {
                        IOUtils.log(getApplicationContext(), "Chat Exception e131");
                        // Any failure empties the queue, which ends the autoplay chain.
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
     * Approximate pixel offset that assumes every row has the first row's height: first visible
     * row 3, height 100, top -40 gives 340.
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


    private void sendMessage() {
        if (!eTextInput.getText().toString().equals("") &&
                !eTextInput.getText().toString().equals(null)) {
            // When offline nothing happens and the typed text stays in the box.
            if (isNetworkConnected(mContext)) {
                sm = eTextInput.getText().toString();
                // Clearing the box and disabling the button before sendmsg() keeps the same text
                // from being sent twice.
                eTextInput.setText("");
                btnMsg.setEnabled(false);
                sendmsg();
            }
        }
    }

    /**
     * Reads "<f>.dat" from the chat folder once, then deletes it; an unreadable file gives "", and
     * an IOException also gives "" and leaves the file.
     */
    private String getmd(String f) {
        File file = new File(IOUtils.DataLoc(mContext, "chat") + "/" + f + ".dat");
        IOUtils.log(getApplicationContext(), "getmd " + file.toString());
        String res = "";
        if (file.canRead()) {
            IOUtils.log(getApplicationContext(), "chat file.canRead ");
            try {
                FileInputStream fis = new FileInputStream(file);
                // Buffer size comes from available(); the bytes are decoded with the platform
                // default charset.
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


    @Override
    public void onResume() {
        MelviDorApplication.mInstance.actionId = 0;

        getupdate = false;
        intentFilter  = new IntentFilter("INTENT_PN_REFRESH");
        // Lowers the push counter by one for this visit, never below zero.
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
            // Registered on every resume and unregistered in close() from onPause, so each
            // registration has a matching removal.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1000);
            intentFilter.addAction("REFRESH");

            RegisterReceiverHelper.registerReceiver(mContext,mReceiver,intentFilter);
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e139");
        }
        sqLiteHandler.setSqLite(tag, mContext);
        // The trailing ";" stops a type from matching a VOICE entry that merely begins with it.
        if ( Config.VOICE.indexOf("" + device.device + ";") > -1 ) {
            chat_audio.setVisibility(View.VISIBLE);
            chat_voice.setVisibility(View.VISIBLE);
            tvkey.setVisibility(View.VISIBLE);
        } else {
            chat_audio.setVisibility(View.GONE);
            chat_voice.setVisibility(View.GONE);
            tvkey.setVisibility(View.GONE);
            // Devices without voice support are pinned to chat mode "2".
            preferenceUtil.putString("chat", "2");
        }
        // A type containing "V" hides both audio buttons even when listed in VOICE; the key row
        // stays visible.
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
            // A 10-character yyyy/MM/dd router date is used once: it becomes the selected date
            // with "-" separators and is then cleared.
            if (Config.ROUTERDATE.length() == 10) {
                Config.ROUTERDATE = Config.ROUTERDATE.replace("/", "-");
                Config.SELDATE = Config.ROUTERDATE;
                Config.ROUTERDATE = "";
                RefreshChatView();
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e141");
        }
        // Live polling runs only when today is selected; older days load once.
        if (Config.SELDATE.equals(today)) {
            updateData(1);
            // Starts now and repeats every refreshTime seconds; Timer rejects a period of zero or
            // less, so refreshTime must be positive.
            timer1 = new Timer();
            timer1.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The Timer thread hands each refresh to the UI thread, since updateData()
                    // touches views.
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
     * chat "1" loads chat messages; any other value loads alerts. Demo mode and no network only
     * stop the refresh spinner.
     */
    private void updateData(int i) {
        try {
            if (isNetworkConnected(mContext)) {
                if (!MelviDorApplication.demo) {
                    if (chat.equals("1")) {
                        getXY(12);
                        // Restores the scroll position saved before the list reloads.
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

    @Override
    public void onPause() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(false);
                mediaPlayer.stop();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "chat onPause Exception e1");
        }
        try {
            // Stops queued playback after the player itself is released.
            amr_stop(36);
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "chat onPause Exception e2");
        }
        MelviDorApplication.mInstance.autoLogon = true;
        MelviDorApplication.mInstance.isLogon = true;
        try {
            // Timers are cancelled and nulled here so onResume can create fresh ones.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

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
            // Clearing play also stops the progress timer on its next tick.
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

    private void AppReq() {
        if (isNetworkConnected(mContext)) {
            mProgressDilog.showProgressDilog(null);
            saveXY();
            String url = Config.SERVER_URL + "api_req.php?" + "imei=" + myIMEI
                    + "&req=" + req + "&tm=" + MapUtil.getzone(mContext);
            IOUtils.log(getApplicationContext(), "appreq " + url);
            // Start time used below to measure the reply delay.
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
                                // A reply slower than 3 s triggers ChangeIP(14); a failed request
                                // triggers ChangeIP(21).
                                if ((System.currentTimeMillis() - Config.logTime) / 1000 > 3) {
                                    IOUtils.ChangeIP(14);
                                }
                                // A reply of exactly 18 characters, or one containing "Err", is
                                // not parsed; only the progress dialog is dismissed.
                                if (response.length() != 18 && !response.contains("Err")) {

                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        handler.removeCallbacks(updateTimer);
                                        if (jsonObject.getString("result").equals("Y")) {
                                            // For req 3, 31, 32 and 33 a "Y" reply hides the audio
                                            // buttons and shows the voice_connect text instead of
                                            // a toast.
                                            if (req == 3 || req == 31 || req == 32 || req == 33) {
                                                sec=0;
                                                chat_audio.setVisibility(View.GONE);
                                                chat_voice.setVisibility(View.GONE);
                                                recpg = "" + UIUtils.getString(R.string.voice_connect);
                                            }else {
                                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.success_send), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // For the same req values a non-"Y" reply stops the
                                            // recording timer and clears its label.
                                            if (req == 3 || req == 31 || req == 32 || req == 33) {
                                                rechandler.removeCallbacks(recTimer);
                                                recpg = "";
                                                tvrec.setText("");
                                                sec=0;
                                            }
                                            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        // A reply that fails to parse resets the recording state
                                        // in the same way and restores the voice button to match
                                        // chating.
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
        // CheckDat() runs before the calendar screen opens.
        CheckDat();
        Intent calIntent = new Intent(mContext, CalActivity.class );
        startActivityWithAnim(calIntent);
    }

}
