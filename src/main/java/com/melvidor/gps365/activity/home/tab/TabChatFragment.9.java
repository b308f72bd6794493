package com.melvidor.gps365.activity.home.tab;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.tabs.TabLayout;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.adapter.ItemChatAdapter;
import com.melvidor.gps365.base.TabBaseFragment2;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.ExpireRemindUtils;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.FtpUtil;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.RegisterReceiverHelper;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Chat and alert tab for the device in MelviDorApplication.currentDevice. It handles text and
 * press-to-speak voice messages, and cached per-day chat files under the app's external "chat"
 * directory.
 */
public class TabChatFragment extends TabBaseFragment2 implements View.OnClickListener, OnFtpAudioActivitiyListener, Serializable {

    private String myName, myIMEI;
    private int myType;
    private ArrayList<ItemChatInfo> itemChatInfoList;
    private ItemChatAdapter itemChatAdapter;
    private ListView listView;
    private LinearLayout layoutContent;
    private RelativeLayout functionkey;
    private Button btnMsg, btnaudio, chat_voice;
    private Button chat_audio;
    private Timer timer1, timer2;
    private ScreenStatusReceiver receiver;
    private EditText eTextInput;
    private SQLiteHandler sqLiteHandler;
    private boolean chating;
    LinearLayout tvkey;
    private String today;
    private String lastchat;
    boolean getupdate;
    int sec;
    private DeviceInfo device;
    private SwipeRefreshLayout mRefreshLayout;
    private File audiofile;
    String md5;
    private TextWatcher textWatcher;

    private TextView tvvTitle, tvrec;
    private ImageView ivDel, ivCal;
    private Button tvTalk, tvAlert;
    private String chat;

    @Override
    public void tabChange(int position) {
    }

    /**
     * Uploads the recorded AMR file by FTP and keeps a local copy under the same remote name. The
     * result string is the same on success and failure.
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
            // Set before the upload, so the item carries the remote name even if the upload fails.
            itemChatInfo.content = stringBuilder;
            try {
                String URLTEMP = myIMEI;
                FtpUtil.upload(URLTEMP, stringBuilder, audiofile);
                // Keeps the path up to and including "/chat/" (6 characters past its index), so
                // the copy lands in the same chat directory under the remote name.
                String p = audiofile.getAbsolutePath().toString().substring(0, audiofile.getAbsolutePath().toString().indexOf("/chat/") + 6) + stringBuilder;
                File f = new File(p);
                FileUtils.copyfile(audiofile, f);
            } catch (Exception e) {
                e.printStackTrace();
                // Returning the same result on failure means onPostExecute always starts the poll
                // timer.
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
                // Polls every 1000 ms starting now, on the UI thread. It redraws the list and,
                // when online, fetches new chat with getupdate set. Screen-off cancels it.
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

    private abstract class Submitdel extends AsyncTask<String, Integer, String> {
        ItemChatInfo ninfo;

        Submitdel(ItemChatInfo ninfo) {
            this.ninfo = ninfo;
            // The delete request is sent from the constructor, before and whether or not the task
            // is executed.
            share_voice(ninfo, 13); //delete
        }
    }

    /**
     * Splits md5 into ';'-separated records. Each record's fields are separated by "@#@", and the
     * first 10 characters of DateUtil.transform(field[2]) are its grouping key. Only adjacent
     * records with the same key are grouped. Each group is written to the file named
     * encodeWord(imei + key). A record with fewer than three fields throws, is logged and is
     * skipped. An empty md5 does nothing.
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
                    // The key changed after at least one group, so flush the finished group and
                    // start a new one with this record.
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
                // Flushes the last group, then also stores it under encodeWord(imei) and keeps it
                // in md5. After this call md5 holds only the last group's records.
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
            String path1 = mContext.getExternalFilesDir("chat").getAbsolutePath();
            File f1 = new File(path1);
            File[] fl = f1.listFiles();
            // Newest first by lastModified, so the date list in Config.ALLROUTER runs from most
            // recent to oldest.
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
                        // A .dat file of 10 bytes or less is deleted instead of listed.
                        if (fl[i].length() > 10) {
                            String str = FileUtils.decodeWord(fl[i].getName().replace(".dat", ""));
                            // The decoded name must be the device IMEI followed by a day key. For
                            // example, a 15-character IMEI plus a 10-character key gives 25
                            // characters, which passes the check of more than 20.
                            if (str.startsWith(device.imei) && str.length() > 20) {
                                str = str.replace(device.imei, "");
                                // The value is longer than the opening "[" only once an entry
                                // exists, so entries after the first get a leading comma.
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
                    // No file matched, so the lone "[" is cleared back to an empty string.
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
        // Returns false whenever voice chat is off for this device type, whatever the permission
        // state.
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

    @Override
    public void initData(Bundle bundle) {
        // initView must run first because initLocalData reads and changes the views it looks up.
        initView();
        initLocalData();
    }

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
        // btnaudio and chat_audio both refer to the view R.id.chat_audio.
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
                    // In H mode, when device.sec is above 7200, sending is refused with a hint.
                    // Enter is still consumed.
                    if (device.sec > 7200 && device.device.contains("H")) {
                        Toast.makeText(mContext, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    sendMessage();
                    // Returning true consumes Enter so no line break reaches the input.
                    return true;
                }
                // Other keys pass through to the EditText.
                return false;
            }
        });

        mRefreshLayout.setOnRefreshListener(() -> mRefreshLayout.post(() -> {
            // The spinner is hidden at once; the reload itself runs through updateData(3) with
            // getupdate cleared.
            mRefreshLayout.setRefreshing(false);
            getupdate = false;
            updateData(3);
        }));
        // The first tap only checks for the microphone permission and asks for it if missing.
        // Press-to-speak is attached once the permission is granted.
        chat_voice.setOnClickListener(view -> {
            if (!isRecordAudioPermissionGranted(1)) {
                return;
            }
            chat_voice.setOnTouchListener(new PressToSpeakListen());
        });
        try {
            // A failure in init() is logged and the rest of the setup still runs.
            init();
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e48");
        }
        //Screen off broadcast receiver
        receiver = new ScreenStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen-off broadcasts stop both refresh timers.
        RegisterReceiverHelper.registerReceiver(mContext, receiver, filter);
        initEvent();
        sqLiteHandler = new SQLiteHandler();
        sqLiteHandler.setSqLite(tag, mContext);
        initTabLayout();
    }

    private void initLocalData() {
        // Cleared so CheckDat builds the date list from scratch.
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
            // When the expiry check returns true, the rest of the setup is skipped.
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
        // Locale.ENGLISH keeps the digits in the date string ASCII on any device locale. SELDATE
        // starts as today.
        Config.SELDATE = today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
        try {
            lastchat = preferenceUtil.getString("lastchat");
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e47");
        }
        // The trailing ';' keeps a type from matching an entry that merely begins with it.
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
        // Any stored value other than empty or "1" selects the alert view and is saved as "2".
        // Anything else selects the talk view, which also hides nothing and creates the list
        // adapter.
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
        // An unset refresh interval (read as 0) defaults to 180.
        if (preferenceUtil.getInt("refresh_time") == 0) {
            preferenceUtil.putInt("refresh_time", 180);
        }

        if (chating) {
            // Passing 0 only checks and never prompts, so opening the tab does not ask for the
            // microphone.
            if (isRecordAudioPermissionGranted(0)) { //Check the permission; if granted, set up the touch listener
                chat_voice.setOnTouchListener(new PressToSpeakListen());
            }
        }
    }

    @Override
    public void initListener() {
        // These replace any click listeners set in initView. Every control routes to onClick, and
        // ivDel and ivCal get theirs only here.
        findViewById(R.id.ivDel).setOnClickListener(view -> onClick(view));
        findViewById(R.id.ivCal).setOnClickListener(view -> onClick(view));
        findViewById(R.id.tvTalk).setOnClickListener(view -> onClick(view));
        findViewById(R.id.tvAlert).setOnClickListener(view -> onClick(view));
        findViewById(R.id.chat_audio).setOnClickListener(view -> onClick(view));
        findViewById(R.id.btnMsg).setOnClickListener(view -> onClick(view));
    }

    @Override
    public void myHideChange(boolean hidden) {
        Log.i(tag, "myHideChange:" + hidden);
        // On becoming visible, reload the current device and redo the local setup, then drive
        // onResume/onPause by hand to follow the hidden state.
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
        // The layout may lack a tab bar, in which case no tabs are added.
        if (tabLayout != null) {
            TabLayout.Tab talk = tabLayout.newTab();
            // Tab ids are set to the string resource ids so the selection listener can tell the
            // two tabs apart.
            talk.setId(R.string.ic_menu_talk);
            tabLayout.addTab(talk.setText(getString(R.string.ic_menu_talk)));
            TabLayout.Tab alert = tabLayout.newTab();
            alert.setId(R.string.alert_msg);
            tabLayout.addTab(alert.setText(getString(R.string.alert_msg)));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int stringId = tab.getId();
                    if (stringId == R.string.ic_menu_talk) {
                        // Selecting a tab acts as a click on the matching button, so both paths
                        // share one handler.
                        tvTalk.callOnClick();
                    } else if (stringId == R.string.alert_msg) {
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

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_chat;
    }

    private void startBaseContentActivity() {
    }

    //---Screen off broadcast processing function---
    public class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(intentAction)) {
                /**
                 * After the screen is turned off, stop the page refresh timers
                 */
                if (timer1 != null) {
                    // Cancelled and nulled so the timers stop firing while the screen is off and
                    // later code can tell they are gone.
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
}
