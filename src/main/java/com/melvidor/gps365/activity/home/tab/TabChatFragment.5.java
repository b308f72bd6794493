package com.melvidor.gps365.activity.home.tab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.ViewPagerActivity;
import com.melvidor.gps365.adapter.ItemChatAdapter;
import com.melvidor.gps365.base.TabBaseFragment2;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.ItemAlertInfo;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.sql.AlertHelper;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabChatFragment extends TabBaseFragment2 implements View.OnClickListener, OnFtpAudioActivitiyListener,
        Serializable{
    private TextView tvvTitle;
    private ListView listView;
    private ImageView ivDel;
    private Button tvTalk;
    private SwipeRefreshLayout mRefreshLayout;

    private MsgAdapter itemAlertAdapter;
    private List<ItemAlertInfo> itemAlertInfoList;

    int share_position = -1;
    String nshare;
    int total_amr;
    private String chat;
    private int myType;
    private String myName;
    boolean getupdate;
    private ItemChatAdapter itemChatAdapter;
    private ArrayList<ItemChatInfo> itemChatInfoList;
    private Boolean play, dl;
    long waittime;
    long diffTimeInMillis;
    private Handler handler;
    private Runnable playTimer, amrTimer;
    int ftpsec;
    private Runnable ftpupdateTimer;
    /**
     * Static, so it holds the content of the last audio item tapped in any instance.
     */
    public static String plist;
    private MediaPlayer mediaPlayer;
    /**
     * Static, so these flags are shared by every instance of this fragment.
     */
    public static boolean ftperr, dl_fin;
    String md5;
    private String myIMEI;
    private SQLiteHandler sqLiteHandler;
    private ArrayList<String> imgLists;
    private DeviceInfo device;

    private void SubmitGetAlert(String et) {
        // Config.logTime is shared, so a call made within 50 ms of the last logged request is
        // dropped without any effect.
        if(System.currentTimeMillis() - Config.logTime >= 50) {
            Config.logTime = System.currentTimeMillis();
            if (mProgressDilog != null)
                mProgressDilog.dissmissProgressDilog();
            mProgressDilog.showProgressDilog(null);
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
                                // Seconds since the request was sent. A reply that takes 3 s or
                                // more still goes through, but first calls ChangeIP(14).
                                long readtime= (System.currentTimeMillis() - Config.logTime) / 1000;
                                if(readtime>=3) {
                                    IOUtils.ChangeIP(14);
                                }
                                // A response of exactly 18 characters, or one containing "Err",
                                // counts as a failure: the dialog is closed and the list is left
                                // as it is.
                                if (reponse.length() == 18 || reponse.contains("Err")) {
                                    if (mProgressDilog != null)
                                        mProgressDilog.dissmissProgressDilog();
                                    return;
                                } else if (reponse.indexOf("NULL") < 0 && reponse.indexOf("updatetime") > -1) {
                                    if (!reponse.equals("")) {
                                        try {
                                            JSONArray jarray = new JSONArray(reponse);
                                            // getJSONObject throws unless every element is an
                                            // object, so one bad element sends control to the
                                            // catch before insertAll, and nothing from this
                                            // response is stored.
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
            if (mProgressDilog != null)
                mProgressDilog.dissmissProgressDilog();
        }
    }
    private AlertHelper getDB() {
        return sqLiteHandler.sqlite.alertHelper;
    };

    private void RefreshChatView() {
        itemChatInfoList.clear();
        total_amr = 0;
        // substring(5) throws unless SELDATE has at least five characters, and this line is
        // outside the try. A ten-character value keeps its last five.
        tvvTitle.setText(device.name + " " + Config.SELDATE.substring(5).trim());
        try {
            try {
                md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei + Config.SELDATE));
            } catch (UnsupportedEncodingException e) {
                IOUtils.log(getApplicationContext(), "onCreate UnsupportedEncodingException e " + md5);
            }
            if (md5.length() > 0) {


                // Each ";"-separated record splits on "@#@" into name, msg and time. A record with
                // fewer than three fields throws on dd[2] and is skipped by the inner catch.
                String[] aa = md5.split(";");
                for (int i = 0; i < aa.length; i++) {
                    String[] dd = aa[i].split("@#@");
                    try {
                        String uptime = dd[2];
                        // An empty SELDATE matches every record. Otherwise the formatted time only
                        // has to contain SELDATE as a substring.
                        if (Config.SELDATE.length() == 0 || DateUtil.transform(uptime).indexOf(Config.SELDATE) > -1) {

                            // Values go into the JSON text unescaped. A quote or backslash in a
                            // name or message makes parseObject throw, and that one record is
                            // skipped.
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

        // The list is only redrawn when no MediaPlayer exists.
        if (mediaPlayer == null) {
            itemChatAdapter.notifyDataSetChanged();
        }
        if (mProgressDilog != null)
            mProgressDilog.dissmissProgressDilog();
        // amrTimer is posted again after every refresh, 100 ms later.
        handler.postDelayed(amrTimer, 100);
    }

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
                // Runs from the last index down to 1, so the record at index 0 is never added.
                // Each record becomes "name@#@msg@#@updatetime@#@;", the format RefreshChatView
                // splits.
                for (int i = jarray.length() - 1; i > 0; i--) {
                    js = jarray.getJSONObject(i);
                    String uptime = js.getString("updatetime");
                    String aa = js.getString("name");
                    String bb = js.getString("msg");
                    IOUtils.log(getApplicationContext(), "sqlrecord: time:" + aa + "@#@" + bb + "@#@;");
                    strx = aa + "@#@" + bb + "@#@" + uptime + "@#@;";
                    if (md5.indexOf(strx) < 0)
                        md5b += strx;
                }
                md5 += md5b;
                HandleDat();
            } catch (Exception e) {
                IOUtils.log(getApplicationContext(), "Chat Exception e94");
            }
            // The delete is in its own try, so the SQLite records are removed even when building
            // md5 above failed.
            try {
                sqLiteHandler.sqlite.chatHelper.delrecords(myIMEI);
            } catch (Exception e) {
                IOUtils.log(getApplicationContext(), "Chat Exception e67");
            }
            RefreshChatView();
        }
    }



    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset leaves out daylight saving, so the result is the zone's standard offset.
        return createGmtOffsetString(true, true, tz.getRawOffset());
    }

    public static String createGmtOffsetString(boolean includeGmt,
                                               boolean includeMinuteSeparator, int offsetMillis) {
        // Integer division drops leftover seconds. Example: -16200000 ms gives -270 minutes, sign
        // '-', 4 hours and 30 minutes, so "GMT-04:30".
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
     * Left-pads with zeros up to count digits but never truncates: 5 gives "05", 123 stays "123".
     */
    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    private static String gtime() {
        Calendar Cal = new GregorianCalendar();
        try {
            // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so this calendar
            // reads GMT.
            Cal.setTimeZone(TimeZone.getTimeZone("TIME_ZONE_GREENWICH"));

            // MONTH is zero-based, hence the +1. No field is zero-padded, so month 5 and day 7
            // come out as "-5-7".
            return String.valueOf(Cal.get(Calendar.YEAR)) + "-" +
                    String.valueOf((Integer.valueOf(Cal.get(Calendar.MONTH)) + 1)) + "-" +
                    String.valueOf(Cal.get(Calendar.DAY_OF_MONTH)) + " " + String.valueOf(Cal.get(Calendar.HOUR_OF_DAY)) +
                    ":" + String.valueOf(Cal.get(Calendar.MINUTE)) +
                    ":" + String.valueOf(Cal.get(Calendar.SECOND));
        } catch (Exception e) {

        }
        return null;
    }

    private void addItemChatInfo(ItemChatInfo itemChatinfo) {
        try {
            int myListSize = itemChatInfoList.size();
            String labDate = null;
            boolean needLable = false;
            if (myListSize > 0) {
                ItemChatInfo info = itemChatInfoList.get(myListSize - 1);
                String lastDateFormat = info.getChatDateFormat();

                String newDateFormat = itemChatinfo.getChatDateFormat();
                // Only the last item is compared. Items added out of date order therefore get a
                // fresh label each time the day changes.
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

    @Override
    public void startFtpImageActivity(ItemChatInfo data, ImageView imView) {
        // The viewer gets the whole imgLists, not only this item, and opens only when the item has
        // a local path.
        if (data.localFilePath != null) {
            Intent intent = new Intent(mContext, ViewPagerActivity.class);
            intent.putStringArrayListExtra("imagepath", imgLists);
            startActivityWithAnim(intent);
        }
    }

    @Override
    public void startFtpAudioActivity(ItemChatInfo data, Button btPlay, ImageView play_stop, SeekBar sBar) {
        if (Config.FTP) {
            handler.postDelayed(playTimer, 1);
        } else {
            // Taps less than 2 s after waittime are ignored. Stopping playback sets waittime 1 s
            // in the past, so the next tap is accepted after 1 s instead of 2.
            if((System.currentTimeMillis() - waittime)/1000>=2) {
                dl_fin = false;
                saveXY();
                String d = IOUtils.DataLoc(mContext, "chat") + "/" + data.content;
                File f = new File(d);
                // play is a Boolean and is unboxed here, so it must be set before the first tap.
                if (play == false) {
                    btPlay.setBackgroundResource(R.drawable.msg_play);
                    waittime = System.currentTimeMillis();
                    plist = data.content;
                    String[] file_arr = data.content.split("#");
                    try {
                        // The length check does not cover index 2. Content with fewer than three
                        // "#" fields throws and is caught below, leaving diffTimeInMillis at its
                        // previous value.
                        if (file_arr.length > 0 && !file_arr[2].equals("") && !file_arr[2].equals("null") && !file_arr[2].equals(null)) {

                            Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                            try {
                                // The third field is read as yyyyMMdd, and MONTH is zero-based.
                                int yy = Integer.valueOf(file_arr[2].substring(0, 4));
                                int mm = Integer.valueOf(file_arr[2].substring(4, 6));

                                int dd = Integer.valueOf(file_arr[2].substring(6, 8));


                                now.set(Calendar.YEAR, yy);
                                now.set(Calendar.MONTH, mm - 1);
                                now.set(Calendar.DAY_OF_MONTH, dd);
                                // Both calendars are GMT0 and keep the current time of day, so
                                // this gives whole days between today and the file date. A file
                                // from 3 days ago gives 3.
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
                                // dl stays false while a download runs and is true when the file
                                // is already local. The second-tap branch below decides on it.
                                dl = false;
                                // Files older than Config.amrdate days are not downloaded and the
                                // button shows the error state.
                                if (diffTimeInMillis > Config.amrdate) {
                                    Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.fail_to_get_data), Toast.LENGTH_SHORT).show();
                                    btPlay.setBackgroundResource(R.drawable.msg_err);
                                    play = false;
                                } else {
                                    ftpsec = 0;
                                    ftperr = false;
                                    play = true;
                                    btPlay.setBackgroundResource(R.drawable.msg_dl);
                                    play_stop.setVisibility(View.GONE);

                                    new FtpDownloadAudioTask(data, btPlay, sBar).execute();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A local file still goes through FtpDownloadAudioTask, with dl
                            // already true.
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
                            // Blocks the calling thread for 200 ms after stopping.
                            Thread.sleep(200);
                        } catch (Exception ex) {
                            IOUtils.log(getApplicationContext(), "Chat Exception e105");
                        }
                    } else if (!dl) {
                        try {
                            btPlay.setBackgroundResource(R.drawable.msg_dl);
                            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                            try {
                                // Removing the pending callback first means only one
                                // ftpupdateTimer is queued. It restarts at ftpsec 2 with the error
                                // flag cleared.
                                handler.removeCallbacks(ftpupdateTimer);
                            } catch (Exception ex) {
                                IOUtils.log(getApplicationContext(), "Chat Exception e106");
                            }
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

    @Override
    public void starthareActivity(ItemChatInfo data) {
        // Acts only when online and chat is "" or "1".
        if (isNetworkConnected(mContext) && (chat.equals("") || chat.equals(null) || chat.equals("1"))) {
            saveXY();
            try {
                String msg = data.content;

                String nx = data.senderName.substring(data.senderName.indexOf("@") + 1);
                nx.substring(nx.indexOf("_") + 1);
                // The menu is offered only for content without ':' that does not start with "202"
                // and names a .jpg or .amr file.
                if (msg.indexOf(":") < 0 && !msg.startsWith("202")) {
                    if (msg.indexOf(".jpg") > -1 || msg.indexOf(".amr") > -1) {
                        new AlertDialog.Builder(mContext).setSingleChoiceItems(new String[]{UIUtils.getString(R.string.delmsg),
                                        UIUtils.getString(R.string.voice_share)}, -1,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Pending share state is cleared on every choice, so a
                                        // stale value from an earlier request is not reused.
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
                                                // Content and sender are kept as "content@@@sender"
                                                // for use once the permission request with code 12
                                                // returns.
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
}
