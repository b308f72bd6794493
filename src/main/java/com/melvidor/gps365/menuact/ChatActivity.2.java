package com.melvidor.gps365.menuact;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.adapter.ItemChatAdapter;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.ExpireRemindUtils;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.RegisterReceiverHelper;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnClickListener, OnFtpAudioActivitiyListener,
        Serializable {

    private TextView tvrec;

    private int refreshTime;
    private boolean chating = false;
    private Boolean dl;
    private Boolean play;
    private TextWatcher textWatcher;
    private String myIMEI;
    private String today;

    private String myName;
    private int myType;
    private String lastchat;
    private ListView listView;
    private EditText eTextInput;
    private Button btnMsg, btnaudio;
    private ItemChatAdapter itemChatAdapter;
    private ArrayList<ItemChatInfo> itemChatInfoList;
    private MediaPlayer mediaPlayer;
    public static String PLAYING = "";
    private TextView tvvTitle;
    private LinearLayout layoutContent;
    private SQLiteHandler sqLiteHandler;

    int share_position = -1;
    private DeviceInfo device;
    String nshare;
    private ImageView ivDel, ivCal;
    private Button tvTalk, tvAlert;

    private RelativeLayout functionkey;
    private Button chat_voice, chat_audio;
    public static boolean ftperr = false;
    private ScreenStatusReceiver receiver;
    private SwipeRefreshLayout mRefreshLayout;
    int sec, ftpsec;

    String md5;

    public static String plist = null;

    LinearLayout tvkey;
    boolean getupdate = false;
    private String chat;

    public class ScreenStatusReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.SCREEN_ON".equals(action)) {
            } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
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

}
