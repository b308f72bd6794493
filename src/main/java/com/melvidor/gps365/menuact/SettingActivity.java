/*
 * Shows a list of nine settings rows and acts on taps: map type, alert push, refresh interval,
 * password change, device sound, logout, the update page, FAQ and about. Choices are stored
 * through preferenceUtil and, where the server must know, sent by OkHttp requests or AsyncTasks
 * whose URLs start with Config.SERVER_URL. onCreate binds the views, builds the list, derives the
 * time zone and language, and may start an update check. That check's reply, the update dialog, a
 * DownloadManager download, its completion broadcast and a signature-checked install form one
 * chain of calls. Logout clears stored login data and static application state before returning to
 * the login screen.
 */
package com.melvidor.gps365.menuact;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.core.content.FileProvider;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.adapter.CommonAdapter;
import com.melvidor.gps365.adapter.ViewHolder;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.SetItemBean;
import com.melvidor.gps365.net.JsonLogin;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.startact.WelcomeActivity;
import com.melvidor.gps365.titleact.ChangePswActivity;
import com.melvidor.gps365.util.ActivityCollector;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.LogUtils;
import com.melvidor.gps365.util.NetUtil;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles both the back button (onClick) and row taps (onItemClick); a row's position ties it to
 * the same index of picArr and desArr.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    /**
     * Read from the opentab preference in onCreate; a value of 1 adds a 10 second option to the
     * refresh dialog.
     */
    private int openTab;

    /**
     * Loaded in initData and sent by SubmitTokenTask1 as either the imei or the login parameter.
     */
    private String userName;
    private String reguName;



    /**
     * Assigned by ButterKnife.bind in onCreate; the binder writes target.listview directly, so
     * this field cannot be private.
     */
    @Bind(R.id.listview)
    ListView listview;
    private List<SetItemBean> itemBeans;
    private SetAdapter adapter;

    /**
     * Path of the downloaded update: showDialog deletes it before a new download, a failed
     * download deletes it, and Instanll installs from it.
     */
    private File ffile;
    /**
     * Set from the update reply in getNetVersion and read later when the user accepts the update
     * dialog.
     */
    private String netUrl;
    /**
     * versionName of this package, e.g. "2.9"; shown in the title, compared in getNetVersion and
     * sent in the push token request.
     */
    private String currentName;
    /**
     * Default used until getzone replaces it with NetUtil.lang of the device locale.
     */
    private String lan = "chs";
    /**
     * Server version as major*100+minor, set in getNetVersion.
     */
    private int netV = 0;
    /**
     * Whole-hour UTC offset parsed by getzone; it stays 8 if parsing fails. It selects the server
     * base and gates the update check in onCreate.
     */
    private int iZone = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        // Must run before initData, which calls setAdapter on the bound listview.
        ButterKnife.bind(this);
        ivBack = (ImageView) findViewById(R.id.iv_Back);
        tvTitle = (TextView) findViewById(R.id.tv_Title);
        openTab = preferenceUtil.getInt("opentab");
        initData();
        initEvent();
        // The same path that showDialog clears and that checkDownloadStatus installs from.
        ffile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/365g.apk");
        // Must run before the iZone test below, and it also sets Config.SERVER_URL before any
        // request is built.
        getzone();
        // The check runs only when UpdateAPP is "y" and the zone is +8; the flag is set to "n"
        // before the request, so it fires once until the flag is set back.
        if (preferenceUtil.getString(Config.UpdateAPP).equals("y")) {
            if (iZone == 8) {
                preferenceUtil.putString(Config.UpdateAPP, "n");
                getNetVersion();
            }
        }
    }


    /**
     * Builds one SetItemBean per drawable in picArr, pairing it with the label at the same index
     * of desArr, so desArr needs the same order and at least as many entries. Each bean holds a
     * fresh ImageView only to carry the drawable that SetAdapter.convert reads back.
     */
    public void initData() {
        getCurrentVersion();
        // The title is the more-settings label, " v" and the versionName that getCurrentVersion
        // just read.
        tvTitle.setText(UIUtils.getString(R.string.set_more) + " v" + currentName);
        userName = preferenceUtil.getString("userName");
        // Ends are trimmed and hyphens removed, the same cleanup token() applies before sending
        // the name.
        reguName = preferenceUtil.getString("regu_name").trim().replace("-", "");
        itemBeans = new ArrayList<>();
        for (int i = 0; i < picArr.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(picArr[i]);
            SetItemBean setItemBean = new SetItemBean();
            setItemBean.setIv(iv);
            setItemBean.setStr(desArr[i]);
            itemBeans.add(setItemBean);
        }
        adapter = new SetAdapter(this, itemBeans, R.layout.item_setting);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }


    /**
     * Row icons in row order; index i here, index i of desArr and case i of onItemClick must
     * describe the same row, from 0 map through 8 about.
     */
    private int[] picArr = {R.drawable.set1_map, R.drawable.set2_msg, R.drawable.set3_refresh, R.drawable.set4_psw
            , R.drawable.set_sound, R.drawable.set5_logout, R.drawable.set6_update, R.drawable.set7_faq
            , R.drawable.set8_about};
    /**
     * Resolved by the field initializers when the activity object is constructed, before onCreate
     * runs; row 6 joins the device and version strings into one label.
     */
    private String[] desArr = {initStr(R.string.map_set), initStr(R.string.msg_set), initStr(R.string.refresh_set),
            initStr(R.string.chg_pwd), initStr(R.string.sound_control), initStr(R.string.logout_set),
            initStr(R.string.device) + initStr(R.string.version_set), initStr(R.string.faq), initStr(R.string.about_set)};

    private void initEvent() {
        ivBack.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_Back:
                finish();
                break;
        }
    }

    public String initStr(int resource) {
        return UIUtils.getString(resource);
    }

    /**
     * Each position runs the action of the matching row; rows with dialogs store the choice in the
     * dialog callback, not here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
        switch (position) {
            case 0:
                // A stored map type of 2 preselects index 1; any other stored value preselects
                // index 0.
                int defaultItem = 0;
                switch (preferenceUtil.getInt("set_map_type")) {
                    case 2:
                        defaultItem = 1;
                        break;
                }
                new AlertDialog.Builder(this).setTitle(UIUtils.getString(R.string.map_set))//设置对话框标题
                        .setIcon(android.R.drawable.ic_dialog_info)//设置对话框图标
                        .setSingleChoiceItems(new String[]{UIUtils.getString(R.string.baidu), UIUtils.getString(R.string.google)
                        }, defaultItem, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Map types are stored one-based: index 0 gives 1 and index 1
                                // gives 2, the value tested above when the dialog opens again.
                                int maptype = which + 1;
                                preferenceUtil.putInt("set_map_type", maptype);
                                // The preference is kept even offline; only the server update in
                                // updateLocData is skipped, with a toast.
                                if (isConnected().equals("NULL")) {
                                    Toast.makeText(SettingActivity.this, UIUtils.getString(R.string.net_no_link),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    updateLocData(maptype);
                                }
                                dialog.cancel();
                            }
                        }).show();
                break;
            case 1:
                // alert_mode is used directly as the preselected index: 0 for open, 1 for close.
                int defaultMode = preferenceUtil.getInt("alert_mode");
                new AlertDialog.Builder(this).setTitle(UIUtils.getString(R.string.msg_set))//设置对话框标题
                        .setIcon(android.R.drawable.ic_dialog_info)//设置对话框图标
                        .setSingleChoiceItems(new String[]{UIUtils.getString(R.string.open), UIUtils.getString(R.string.close)
                        }, defaultMode, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // alert_mode is written before initPushStatus because
                                    // SubmitTokenTask1 reads it to choose the push value it sends.
                                    preferenceUtil.putInt("alert_mode", 0);
                                    initPushStatus(1);
                                } else if (which == 1) {
                                    preferenceUtil.putInt("alert_mode", 1);
                                    initPushStatus(2);
                                }
                                dialog.cancel();
                            }
                        }).show();
                break;
            case 2:
                // Stored in seconds; the manual refresh option stores 99999.
                int selectedTime = preferenceUtil.getInt("refresh_time");
                // With openTab 1 the list starts at 10 seconds, so a stored 180 maps to index 3
                // here but to index 2 in the else branch. A stored value matching no option
                // preselects index 0.
                if (openTab == 1) {
                    int selectIndex = 0;
                    if (selectedTime == 10) {
                        selectIndex = 0;
                    } else if (selectedTime == 30) {
                        selectIndex = 1;
                    } else if (selectedTime == 60) {
                        selectIndex = 2;
                    } else if (selectedTime == 180) {
                        selectIndex = 3;
                    } else if (selectedTime == 600) {
                        selectIndex = 4;
                    } else if (selectedTime == 99999) {
                        selectIndex = 5;
                    }

                    new AlertDialog.Builder(this).setTitle(UIUtils.getString(R.string.refresh_set))//设置对话框标题
                            .setIcon(android.R.drawable.ic_dialog_info)//设置对话框图标
                            .setSingleChoiceItems(new String[]{"10 " + UIUtils.getString(R.string.second), "30 "
                                            + UIUtils.getString(R.string.second), "1 " + UIUtils.getString(R.string.mins), "3 "
                                            + UIUtils.getString(R.string.mins), "10 " + UIUtils.getString(R.string.mins),
                                    UIUtils.getString(R.string.manually_refresh)}, selectIndex, new DialogInterface.OnClickListener() {
                                // Index to seconds: 10, 30, 60, 180, 600, then 99999 for manual
                                // refresh.
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        preferenceUtil.putInt("refresh_time", 10);
                                    } else if (which == 1) {
                                        preferenceUtil.putInt("refresh_time", 30);
                                    } else if (which == 2) {
                                        preferenceUtil.putInt("refresh_time", 60);
                                    } else if (which == 3) {
                                        preferenceUtil.putInt("refresh_time", 180);
                                    } else if (which == 4) {
                                        preferenceUtil.putInt("refresh_time", 600);
                                    } else if (which == 5) {
                                        preferenceUtil.putInt("refresh_time", 99999);
                                    }
                                    dialog.cancel();
                                }
                            }).show();
                } else {
                    int selectIndex = 0;
                    if (selectedTime == 30) {
                        selectIndex = 0;
                    } else if (selectedTime == 60) {
                        selectIndex = 1;
                    } else if (selectedTime == 180) {
                        selectIndex = 2;
                    } else if (selectedTime == 600) {
                        selectIndex = 3;
                    } else if (selectedTime == 99999) {
                        selectIndex = 4;
                    }
                    new AlertDialog.Builder(this).setTitle(UIUtils.getString(R.string.refresh_set))//设置对话框标题
                            .setIcon(android.R.drawable.ic_dialog_info)//设置对话框图标
                            .setSingleChoiceItems(new String[]{"30 " + UIUtils.getString(R.string.second), "1 "
                                    + UIUtils.getString(R.string.mins), "3 " + UIUtils.getString(R.string.mins), "10 "
                                    + UIUtils.getString(R.string.mins),
                                    UIUtils.getString(R.string.manually_refresh)}, selectIndex, new DialogInterface.OnClickListener() {
                                // The same mapping shifted by one, because this list has no 10
                                // second option.
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        preferenceUtil.putInt("refresh_time", 30);
                                    } else if (which == 1) {
                                        preferenceUtil.putInt("refresh_time", 60);
                                    } else if (which == 2) {
                                        preferenceUtil.putInt("refresh_time", 180);
                                    } else if (which == 3) {
                                        preferenceUtil.putInt("refresh_time", 600);
                                    } else if (which == 4) {
                                        preferenceUtil.putInt("refresh_time", 99999);
                                    }
                                    dialog.cancel();
                                }
                            }).show();
                }
                break;
            case 3:
                startActivityWithAnim(new Intent(this, ChangePswActivity.class));
                // The settings screen closes once the password screen is started.
                this.finish();
                break;
            case 4://声音控制
                // -1 leaves no option checked; no stored value is read for this dialog.
                new AlertDialog.Builder(this).setTitle(UIUtils.getString(R.string.sound_control))
                        .setIcon(R.drawable.set_sound)
                        .setSingleChoiceItems(new String[]{UIUtils.getString(R.string.open),
                                        UIUtils.getString(R.string.close)}, -1,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Open sends SubmitAudioTask type 1 and close type 2;
                                        // nothing is sent while offline, and the dialog closes
                                        // either way.
                                        if (!isConnected().equals("NULL")) {
                                            if (which == 0) {
                                                new SubmitAudioTask(1).execute();
                                            } else if (which == 1) {
                                                new SubmitAudioTask(2).execute();
                                            }
                                        } else {
                                            Toast.makeText(SettingActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
                                        }

                                        dialog.cancel();
                                    }
                                }).show();

                break;
            case 5:
                new AlertDialog.Builder(this)
                        .setMessage(UIUtils.getString(R.string.logout_set))
                        .setTitle(UIUtils.getString(R.string.hint))
                        .setPositiveButton(UIUtils.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The token request starts before the preferences are removed; it
                                // reads only channelId and SERVER_URL, neither of which is cleared
                                // here, so the removals below do not change what it sends.
                                MelviDorApplication.mInstance.isLogon = false;
                                if (!isConnected().equals("NULL")) {
                                    new SubmitTokenTask().execute();
                                } else {
                                    Toast.makeText(SettingActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
                                }
                                preferenceUtil.remove("opentab");
                                preferenceUtil.remove("selectstatus");
                                preferenceUtil.remove("isRemember");
                                preferenceUtil.remove("regu_name");
                                preferenceUtil.remove("set_map_type");
                                preferenceUtil.remove("login_mode");
                                preferenceUtil.remove("regu_mobile");
                                preferenceUtil.remove("userName");
                                preferenceUtil.remove("regu_type");
                                preferenceUtil.remove("passWord");
                                preferenceUtil.remove("islogin");
                                preferenceUtil.remove("isregu");
                                preferenceUtil.remove("locsize");
                                preferenceUtil.remove("carsize");
                                preferenceUtil.remove("monsize");
                                preferenceUtil.remove("car_info");
                                preferenceUtil.remove("locate_info");
                                preferenceUtil.remove("monitor_info");
                                ((MelviDorApplication) getApplication()).bindPushMessageService = false;
                                // The null check covers a logout before any device list was
                                // loaded.
                                if (MelviDorApplication.currentDeviceList != null) {
                                    MelviDorApplication.currentDeviceList.clear();
                                }

                                MelviDorApplication.currentImei = null;
                                MelviDorApplication.currentDevice = null;
                                MelviDorApplication.mInstance.isLogon = false;
                                // finishAll closes the other tracked screens before the login
                                // screen opens with an empty user name.
                                ActivityCollector.finishAll();

                                Intent i = new Intent(SettingActivity.this, LoginActivity.class);
                                i.putExtra("userName", "");
                                startActivityWithAnim(i);
                                SettingActivity.this.finish();

                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                break;
            case 6:
                // Opens the download page in whichever app handles ACTION_VIEW for that URL.
                getNet(Config.SERVER_BANNER + "download.html");
                break;
            case 7:
                if (lan.equals("chi")) {
                } else if (lan.equals("chs")) {
                } else {
                }
                startActivityWithAnim(new Intent(this, FaqActivity.class));
                break;
            case 8:
                startActivityWithAnim(new Intent(this, com.melvidor.gps365.activity.AboutActivity.class));
                break;
        }
    }


    /**
     * Uses the raw offset, so daylight saving time is not included; a zone at UTC+8 gives
     * "GMT+08:00".
     */
    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return createGmtOffsetString(true, true, tz.getRawOffset());
    }

    /**
     * Formats an offset in milliseconds as [GMT]±HH[:]MM. Example: -10800000 ms is -180 minutes,
     * the sign becomes '-', and 180 splits into hours 03 and minutes 00, giving "GMT-03:00". The
     * capacity of 9 fits the longest form with both options on.
     */
    public static String createGmtOffsetString(boolean includeGmt, boolean includeMinuteSeparator, int offsetMillis) {
        // Integer division drops any part smaller than a minute.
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
     * Left-pads with zeros up to count digits; a value with more digits than count is written in
     * full, not cut.
     */
    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    // 本机时区
    private void getzone() {
        String tzName = getCurrentTimeZone();
        try {
            // getCurrentTimeZone always yields "GMT±HH:MM", so characters 3 to 8 are the signed
            // offset, e.g. "GMT+05:30" gives "+05:30". Only whole hours are kept: a leading 0
            // reads one digit (+05 gives 5), a leading 1 reads two (+10 gives 10), and a minus
            // sign negates; the minutes are dropped.
            String zSub = tzName.substring(3, 9);
            LogUtils.i(tag + "TzName-----:" + tzName + "-----zSub" + zSub);
            if (zSub.startsWith("+0")) {
                iZone = Integer.parseInt(zSub.substring(2, 3));
            } else if (zSub.startsWith("+1")) {
                iZone = Integer.parseInt(zSub.substring(1, 3));
            } else if (zSub.startsWith("-0")) {
                iZone = Integer.parseInt(zSub.substring(2, 3));
                iZone = -iZone;
            } else if (zSub.startsWith("-1")) {
                iZone = Integer.parseInt(zSub.substring(1, 3));
                iZone = -iZone;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // lan is sent later as the lang parameter of the push token request.
        lan = NetUtil.lang(Locale.getDefault().toString());
        // When this check passes, zone +8 selects one server base and every other zone the other.
        // Config.SERVER_URL is static, so the change also reaches any other code that builds URLs
        // from it.
        if (Config.SERVER_URL != "http://www.alpha-server.example/") {
            if (iZone == 8) {
                Config.SERVER_URL = "http://www.tracker-main.example/";
            } else {
                Config.SERVER_URL = "http://www.tracker-intl.example/";
            }
        }
    }


    /**
     * Sends the new map type for the current device along with the current IMEI and the
     * URL-encoded stored password. On a usable reply, MelviDorApplication.currentDevice is
     * replaced by a DeviceInfo built from the first element of the returned JSON array.
     */
    private void updateLocData(int maptype) {
        preferenceUtil.getInt("login_mode");
        preferenceUtil.getString("userName");
        String passWord = preferenceUtil.getString("passWord");
        String url;
        url = Config.SERVER_URL + "apk_mlist.php?imei=" + MelviDorApplication.currentImei + "&pw=" + NetUtil.toURLEncoded(passWord) +
                "&map=" + maptype;

        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A reply of exactly 18 characters is ignored and leaves currentDevice
                        // unchanged.
                        if (response.length() == 18) {
                            return;
                        }
                        // Parse failures, an empty array among them, are printed and leave
                        // currentDevice as it was, since the assignment comes last.
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject object = jsonArray.getJSONObject(0);
                            MelviDorApplication.currentDevice = new DeviceInfo(object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Starts SubmitTokenTask1 with the stored registration name, trimmed and without hyphens, and
     * sets bindPushMessageService at once, without waiting for the server reply.
     */
    private void token() {
        try {
            String channelId = MelviDorApplication.channelId;
            String name = preferenceUtil.getString("regu_name").trim().replace("-", "");
            new SubmitTokenTask1(name).execute();
            MelviDorApplication.mInstance.bindPushMessageService = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the push token only when a network is available, otherwise shows the no-link
     * toast; the push value sent is read from alert_mode inside SubmitTokenTask1.
     */
    public void initPushStatus(int login) {
        String netType = isConnected();
        if (!netType.equals("NULL")) {
            token();
        } else {
            Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills currentName for the title in initData; getNetVersion repeats the same lookup before it
     * compares versions.
     */
    private void getCurrentVersion() {
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            currentName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Hands the URL to the system; startActivity throws ActivityNotFoundException if no installed
     * app handles ACTION_VIEW for it.
     */
    private void getNet(String vUrl) {
        Uri uri = Uri.parse(vUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Fetches update info as JSON with date, version and url keys and shows the update dialog only
     * when the server version is higher than the installed one.
     */
    private void getNetVersion() {
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            currentName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String url = Config.SERVER_URL + "apk_365g_update.php";
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(SettingActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();
                        LogUtils.i(tag + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i(tag + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String ndate = json.getString("date");
                            String nversion = json.getString("version");
                            // Kept in a field because the dialog's accept button downloads from it
                            // later.
                            netUrl = json.getString("url");
                            String[] a = nversion.split("\\.");
                            // Only the first two components count, as major*100+minor. Example:
                            // server "2.15" gives 215 and local "2.9" gives 209, so 209 < 215
                            // shows the dialog; "2.15.1" also gives 215. A version with one
                            // component or a non-number throws, and the empty catch skips the
                            // dialog.
                            netV = Integer.parseInt(a[0]) * 100 + Integer.parseInt(a[1]);
                            String[] b = currentName.split("\\.");
                            int currentV = Integer.parseInt(b[0]) * 100 + Integer.parseInt(b[1]);
                            if (currentV < netV) {
                                showDialog(nversion, ndate);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * Asks whether to update, showing the server date and version. Accepting deletes any earlier
     * file at ffile and passes netUrl to downloadAPK; cancelling or dismissing only closes the
     * dialog.
     */
    private void showDialog(String nversion, String ndate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        }).setTitle(UIUtils.getString(R.string.update_hint)).setMessage(ndate + "\nv" + nversion + "\n\n" +
                UIUtils.getString(R.string.update_this_time) + "?")
                .setNegativeButton(UIUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(UIUtils.getString(R.string.submit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(SettingActivity.this, UIUtils.getString(R.string.updating), Toast.LENGTH_LONG).show();
                if (ffile.exists()) {
                    ffile.delete();
                }
                downloadAPK(netUrl);
            }
        });
        builder.show();
    }

    /**
     * A second update path: OkHttp downloads netUrl into the root of external storage as
     * GpsTriple.apk. The file is deleted unless isSignedLikeThisApp accepts it, and the installer
     * is opened with startActivityForResult, so onActivityResult runs when it returns.
     */
    private void loadNewVersion(String netUrl) {
        OkHttpUtils
                .get()
                .url(netUrl)
                .build()
                .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), "GpsTriple.apk") {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(SettingActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        if (!isSignedLikeThisApp(file)) {
                            file.delete();
                            Toast.makeText(SettingActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent();
                        // From API 24 the file goes through the FileProvider authority with read
                        // permission granted; older versions take a file Uri directly.
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri contentUri = FileProvider.getUriForFile(SettingActivity.this, "com.melvidor.gps365.fileProvider", file);
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        } else {
                            intent.setAction("android.intent.action.VIEW");
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        }
                        startActivityForResult(intent, 0);
                    }
                });
    }

    /**
     * Any result, for any request code, restarts from WelcomeActivity and closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        startActivityWithAnim(new Intent(this, WelcomeActivity.class));
        finish();
    }

    /**
     * Deletes only direct children; File.delete fails on a subdirectory that is not empty, so such
     * a folder stays.
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }


    /**
     * Id of the DownloadManager job queued by downloadAPK; checkDownloadStatus queries only this
     * id.
     */
    private long mTaskId;
    /**
     * Set in downloadAPK; before any download it is null, so a status query throws and ends in
     * checkDownloadStatus's catch.
     */
    private DownloadManager downloadManager;

    /**
     * Queues the APK with the system DownloadManager into the public download folder as 365g.apk.
     * Roaming is not allowed, the MIME type is guessed from the URL's extension, and the download
     * shows in the notification bar and the downloads UI. The receiver is registered right after
     * enqueue; any exception is swallowed, so no download and no receiver result.
     */
    private void downloadAPK(String apk) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apk));
            request.setAllowedOverRoaming(false);
            //设置文件类型
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(apk));
            request.setMimeType(mimeString);
            //在通知栏中显示，默认就是显示的
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(true);
            //sdcard的目录下的download文件夹
            request.setDestinationInExternalPublicDir("/download/", "365g.apk");

            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            //将下载请求加入下载队列
            mTaskId = downloadManager.enqueue(request);
            //注册广播接收者，监听下载状态
            registerReceiver(receiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } catch (Exception e) {

        }
    }


    /**
     * ACTION_DOWNLOAD_COMPLETE fires for every finished download on the device;
     * checkDownloadStatus narrows the query to mTaskId.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkDownloadStatus();//检查下载状态
        }
    };

    /**
     * The receiver is registered only after a download is queued, so unregistering can throw when
     * none was; the empty catch absorbs that.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }


    //检查下载状态
    private void checkDownloadStatus() {
        // Reads this job's status row. Paused, pending and running states wait for a later
        // broadcast, success installs from ffile, and failure shows a toast and deletes ffile. If
        // anything throws, the catch still calls Instanll, and installAPK's existence and
        // signature checks decide whether an install starts.
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(mTaskId);//筛选下载任务，传入任务ID，可变参数
            Cursor c = downloadManager.query(query);
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        //正在下载，不做任何事情
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        //完成
                        Instanll();
                        break;
                    case DownloadManager.STATUS_FAILED:
                        //清除已下载的内容
                        Toast.makeText(this, "STATUS_FAILED", Toast.LENGTH_LONG).show();
                        if (ffile.exists()) {
                            ffile.delete();
                        }
                        break;
                }
            }
            c.close();
        } catch (Exception e) {
            Instanll();
        }
    }

    /**
     * Refuses a missing file with a toast, deletes and refuses a file not signed like this app,
     * and otherwise opens the system installer.
     */
    protected void installAPK(File file) {
        if (!file.exists()) {
            Toast.makeText(this, file.toString() + " not found ", Toast.LENGTH_LONG).show();
            return;
        }
        if (!isSignedLikeThisApp(file)) {
            file.delete();
            Toast.makeText(this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();
            return;
        }
        // 跳转到新版本安装界面
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            // a file:// Uri handed to the installer is refused from Android 7 on
            intent.setDataAndType(FileProvider.getUriForFile(this, "com.melvidor.gps365.fileProvider", file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
        }
        // Added for both API branches, so the installer starts in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Used by checkDownloadStatus to install whatever file is at ffile.
     */
    private void Instanll() {
        installAPK(ffile);
    }

    /**
     * Accepts an archive only when its package name equals this app's and its signature array
     * equals this app's element by element, in the same order. An archive that cannot be read, one
     * without signatures, or a failed lookup of this package returns false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Returns "Wifi" for a Wi-Fi connection, "GSM" for any other connected type, and "NULL" when
     * there is no connected active network or any exception occurs; callers test only for "NULL".
     */
    private String isConnected() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) { // 获取网络连接管理的对象
                NetworkInfo info = connectivity.getActiveNetworkInfo(); // 获取当前有效的网络信息的对象
                if (info.isConnected()) {

                    if (info != null) { // 判断是否当前有有效的网络连接
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            return "Wifi";
                        } else {
                            return "GSM";
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return "NULL";
    }


    /**
     * Row adapter for item_setting: convert copies the bean's icon drawable into R.id.iv and its
     * label into R.id.tvName.
     */
    public class SetAdapter extends CommonAdapter<SetItemBean> {

        public SetAdapter(Context context, List<SetItemBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, SetItemBean item) {
            holder.setImageDrawable(R.id.iv, item.getIv().getDrawable());
            holder.setText(R.id.tvName, item.getStr());
        }
    }

    /**
     * Sent at logout with the push channel id and fixed app and sp values. The reply is only
     * parsed; one that is not JSON with a result key is printed.
     */
    private class SubmitTokenTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... params) {
            JsonLogin json = new JsonLogin();
            String url = null;
            try {
                url = Config.SERVER_URL + "apk_token.php?token=" + MelviDorApplication.channelId + "&app=365g&sp=bd";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json.getPost(url);
        }

        @Override
        public void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result);
                String res = json.getString("result");
                if (res.equals("Y")) {

                } else {

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Registers the push channel id with the server. The push value is 1 when alert_mode is 0 and
     * 2 otherwise; login_mode 1 sends userName as the imei parameter and any other mode as login.
     * userName, lan and currentName are read from the activity when the task runs on its
     * background thread, and the URL and the reply are written with IOUtils.log.
     */
    private class SubmitTokenTask1 extends AsyncTask<String, Integer, String> {

        /**
         * Registration name passed from token(); Uri.encode escapes it for the query string.
         */
        String reguName;

        SubmitTokenTask1(String reguName) {
            this.reguName = reguName;
        }

        @Override
        public String doInBackground(String... params) {
            JsonLogin json = new JsonLogin();
            String url;
            int alertType = 1;
            if (preferenceUtil.getInt("alert_mode") == 0) {
                alertType = 1;
            } else {
                alertType = 2;
            }
            int loginfs = preferenceUtil.getInt("login_mode");
            if (loginfs == 1) {
                url = Config.SERVER_URL + "apk_token.php?imei=" + NetUtil.toURLEncoded(userName) + "&token=" + MelviDorApplication.channelId + "&name=" + Uri.encode(reguName) + "&lang=" + lan + "&app=365g&push=" + alertType + "&ver=" + currentName + "&sp=bd";
            } else {
                url = Config.SERVER_URL + "apk_token.php?login=" + NetUtil.toURLEncoded(userName) + "&token=" + MelviDorApplication.channelId + "&name=" + Uri.encode(reguName) + "&lang=" + lan + "&app=365g&push=" + alertType + "&ver=" + currentName + "&sp=bd";
            }
            IOUtils.log(url);
            return json.getPost(url);
        }

        @Override
        public void onPostExecute(String result) {
            IOUtils.log(result);
        }
    }


    /**
     * Sends the sound switch for the current device: type 1 uses req=41, any other type req=40. A
     * reply whose result is "Y" shows the success toast; any other reply, or one that fails to
     * parse, shows the network-problem toast.
     */
    private class SubmitAudioTask extends AsyncTask<String, Integer, String> {
        /**
         * 1 for open and 2 for close, as chosen in the sound dialog.
         */
        int type;

        SubmitAudioTask(int type) {
            this.type = type;
        }

        @Override
        public String doInBackground(String... params) {
            JsonLogin json = new JsonLogin();
            String url;
            if (type == 1) {
                url = Config.SERVER_URL + "app_req.php?imei=" + MelviDorApplication.currentImei + "&req=41";
            } else {
                url = Config.SERVER_URL + "app_req.php?imei=" + MelviDorApplication.currentImei + "&req=40";
            }
            return json.getPost(url);
        }

        @Override
        public void onPostExecute(String result) {
            try {

                JSONObject json = new JSONObject(result);
                String res = json.getString("result");
                if (res.equals("Y")) {
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.success_send),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.network_problem),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(SettingActivity.this, getResources().getString(R.string.network_problem),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
