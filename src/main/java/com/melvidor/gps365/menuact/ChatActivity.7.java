package com.melvidor.gps365.menuact;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baidu.push.example.BDPushReceiver;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.adapter.ItemChatAdapter;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.ItemAlertInfo;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.BadgeUtil;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DeviceHelper;
import com.melvidor.gps365.util.DeviceStatusStringUtils;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.RegisterReceiverHelper;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import org.json.JSONObject;

/**
 * Shows one device's chat history or its alert list on the same ListView, chosen by the chat
 * field, and polls the server on a timer while the selected date is today.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, OnFtpAudioActivitiyListener,Serializable {

    private Button btnMsg, tvAlert, tvTalk,btnaudio;  // 信息

    private Button chat_audio,chat_voice; // 语音
    /**
     * req holds the last code sent by AppReq(); the response callback reads it again, so a newer
     * request changes how an older response is handled. sec is zero when no voice session is
     * running.
     */
    int req,sec;
    private TextView  tvvTitle, tvrec;
    private ImageView ivDel, ivCal;
    private DeviceInfo device;

    /**
     * Static, so the value is shared by every instance of this screen; close() clears it.
     */
    public static String PLAYING ="";
    public static String unread="";
    private SwipeRefreshLayout mRefreshLayout;
    private SQLiteHandler sqLiteHandler;
    private ListView listView;
    LinearLayout tvkey;
    private ItemChatAdapter itemChatAdapter;
    private MsgAdapter itemAlertAdapter;
    private MediaPlayer mediaPlayer = null;
    private Boolean play;
    private String recpg;
    private RelativeLayout functionkey;
    private ArrayList<ItemChatInfo> itemChatInfoList;
    private List<ItemAlertInfo> itemAlertInfoList;
    private String myIMEI;
    private IntentFilter intentFilter;
    private Timer timer1,timer2;
    private NotificationManager notificationManager ;
    boolean getupdate;
    private boolean chating,isRecording;
    /**
     * "1" selects the chat view and "2" the alert view; the value is also stored in preferences
     * under the key "chat".
     */
    private String chat;
    private String today;
    private Handler rechandler, handler;
    /**
     * scrolledX is passed to setSelectionFromTop() as the item position and scrolledY as the pixel
     * offset from the top.
     */
    private int scrolledX;
    private int scrolledY;

    private BroadcastReceiver mReceiver;
    private int refreshTime;
    private Runnable recTimer;
    private Runnable ftpcompTimer;
    private Runnable amrTimer;
    private Runnable updateTimer;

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



}
