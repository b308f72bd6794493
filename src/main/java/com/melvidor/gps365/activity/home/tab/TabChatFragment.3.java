package com.melvidor.gps365.activity.home.tab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import com.melvidor.gps365.R;
import com.melvidor.gps365.adapter.ItemChatAdapter;
import com.melvidor.gps365.base.TabBaseFragment2;
import com.melvidor.gps365.bean.AlertInfo;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.ItemAlertInfo;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.FtpUtil;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.StringUtils;
import com.melvidor.gps365.util.UIUtils;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for the device's message tab. The value of chat picks the mode: "" or "1" shows alert
 * items, where scroll saving and item clicks are active. It also shares and deletes voice items,
 * which are read from itemChatInfoList.
 */
public class TabChatFragment extends TabBaseFragment2 implements View.OnClickListener, OnFtpAudioActivitiyListener, Serializable {

    public static boolean dl_fin;
    private DeviceInfo device;
    private MsgAdapter itemAlertAdapter;
    private ItemChatAdapter itemChatAdapter;
    private ListView listView;
    private MediaPlayer mediaPlayer;
    File sharefile = null;
    long diffTimeInMillis;
    private int scrolledX;
    private int scrolledY;
    private int nscrolledX;
    private int nscrolledY;
    private ArrayList<ItemChatInfo> itemChatInfoList;
    private List<ItemAlertInfo> itemAlertInfoList;
    private String myIMEI;
    private String chat;
    String md5;


    /**
     * Shares the voice file of the given row. If the file is not stored locally, it is first
     * fetched with FtpUtil. content must hold at least four '#'-separated fields: [1] goes to
     * getFile, [2] is a yyyyMMdd stamp and [3] is a number followed by ".amr".
     */
    private void share_voice(final int position) {
        IOUtils.log(getApplicationContext(), " Timer share_voice");
        mProgressDilog.showProgressDilog(null);
        try {
            ItemChatInfo itemChatInfo = itemChatInfoList.get(position);
            String[] parts = itemChatInfo.content.split("#");



            sharefile = new File(IOUtils.DataLoc(mContext, "chat") + "/" + itemChatInfo.content);
            if (!sharefile.exists()) {

                try {
                    String[] parts2 = itemChatInfo.content.split("#");
                    if (parts2.length > 0) {
                        try {
                            if (!parts2[2].equals("") && !parts2[2].equals("null") && !parts2[2].equals(null)) {
                                // Both calendars start at the current UTC instant. Only the date
                                // of cal2 is replaced, so its time of day stays equal to cal1 and
                                // the difference is a whole number of days.
                                java.util.Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                java.util.Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                try {
                                    int y = Integer.valueOf(parts2[2].substring(0, 4)).intValue();
                                    int m = Integer.valueOf(parts2[2].substring(4, 6)).intValue();
                                    int d = Integer.valueOf(parts2[2].substring(6, 8)).intValue();
                                    cal2.set(Calendar.YEAR, y);
                                    // Calendar months are zero-based, so "05" in the stamp becomes
                                    // 4.
                                    cal2.set(Calendar.MONTH, m - 1);
                                    cal2.set(Calendar.DATE, d);
                                    diffTimeInMillis = cal1.getTimeInMillis() - cal2.getTimeInMillis();
                                    // After this, diffTimeInMillis holds days, not milliseconds.
                                    // For example, a stamp three days back gives 259,200,000 ms,
                                    // which becomes 3. If parsing fails, the value left by an
                                    // earlier call is used.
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


                // Static flag shared by every instance of this fragment; it is cleared before each
                // download starts.
                dl_fin = false;
                // hwurl is senderName after the first '@' (the whole name if there is none), and
                // tmp is hwurl after its first '_'. A non-numeric tmp or parts[3] throws
                // NumberFormatException, which the outer catch turns into a dismissed dialog and
                // no share.
                String hwurl = itemChatInfo.senderName.substring(itemChatInfo.senderName.indexOf("@") + 1);
                int hwid = Integer.valueOf(parts[3].replace(".amr", "")).intValue();
                String tmp = hwurl.substring(hwurl.indexOf("_") + 1);

                // The last getFile argument is 1 or 2. Mode 2 is only chosen on HUAWEI devices
                // running Android Q or later, and only when tmp and hwid do not form one of the
                // four pairs listed above. Every other case uses mode 1.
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
                sharefile = new File(IOUtils.DataLoc(mContext, "chat") + "/" + itemChatInfo.content);
                // Sharing runs after a fixed 3000 ms delay whether or not the download has
                // finished, so shareaudio may get a path with no file yet. The TimerTask runs on
                // the Timer's own thread, not the UI thread.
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

    private void del_voice(ItemChatInfo itemChatInfo) {
        String url = itemChatInfo.content;
        String Currtime = itemChatInfo.date.toString();

        // Parses the output of Date.toString(), which is always English, hence Locale.ENGLISH.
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
        if (dateTmp.substring(11, 12).equals("0") || dateTmp.substring(11, 12).toString() == "0") {
            dateTmp = dateTmp.substring(0, 10) + " " + dateTmp.substring(12);
        }
        String del = itemChatInfo.senderName + "@#@" + itemChatInfo.content + "@#@" + dateTmp + "@#@;";
        try {
            md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei + Config.SELDATE));
            if (md5.indexOf(del) > -1) {
                md5 = md5.replace(del, "");
                try {
                    // A remainder of 10 characters or fewer is treated as empty, so the store is
                    // deleted instead of rewritten.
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

        // After HandleDat, md5 is reloaded from the imei + SELDATE store, so the field reflects
        // that store when the method returns.
        HandleDat();

        try {
            md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei + Config.SELDATE));
        } catch (UnsupportedEncodingException e) {
            IOUtils.log(getApplicationContext(), "onCreate UnsupportedEncodingException e " + md5);
        }
        for (int i = 0; i < itemChatInfoList.size(); i++) {
            // Compares content with ==, so only entries holding the same String object are
            // removed.
            if (itemChatInfoList.get(i).content == itemChatInfo.content) {
                itemChatInfoList.remove(i);
            }
        }
        // The adapter is only refreshed while no MediaPlayer is set.
        if (mediaPlayer == null) {
            itemChatAdapter.notifyDataSetChanged();
        }
        // Type "1" marks a voice message; del_alert passes "2".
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

        // Restores the saved scroll position after the list is rebuilt.
        getXY(6);
        listView.setSelectionFromTop(scrolledX, scrolledY);


        IOUtils.log(getApplicationContext(), "del Chat 888");
    }

    /**
     * Unlike the overload above, this one keeps the "HH" hour format and local time. It edits only
     * the imei-keyed store and works on the md5 already loaded, which must not be null.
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
     * Does nothing when there is no network. Otherwise it asks for confirmation, then rewrites all
     * stored records for myIMEI without the chosen alert.
     */
    private void del_alert(int position) {

        ItemAlertInfo itemAlertInfo = itemAlertInfoList.get(position);
        itemAlertInfo.getImei();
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
                                array = getDB().getLastRecords(myIMEI, null);
                            } catch (Exception e75) {
                                IOUtils.log(getApplicationContext(), "Chat Exception e75");
                            }
                            String jarray = "";
                            try {
                                // A null array throws on the first length() call and is caught
                                // below, which returns without changes.
                                if (array.length() == 0 || array == null || array.length() <= 0) {
                                    return;
                                }
                                // A single stored record means the chosen one is the only one, so
                                // everything is cleared instead.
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

                                        // A record is dropped when either its updatetime or its
                                        // msg matches, so one tap can remove several records.
                                        if (!(updatetime.equals(finalUpdatetime) || msg.equals(finalMsg))) {
                                            jarray += object.toString() + ",";
                                        } else {
                                            del = true;
                                        }
                                    }
                                    // The surviving records were joined with trailing commas; e.g.
                                    // "[{a},{b},]" becomes "[{a},{b}]".
                                    jarray = "[" + jarray + "]";
                                    jarray = jarray.replace(",]", "]");
                                    // No record matched, so the database is left untouched.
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
                                // The records for myIMEI are deleted first and the survivors
                                // re-inserted. The list row and the server call follow only if
                                // both steps succeed.
                                getDB().delrecords(myIMEI);
                                array = new JSONArray(jarray);
                                getDB().insertAll(array);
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

    private void initEvent() {

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The scroll position is only saved in alert mode.
                if (chat.equals("") || chat.equals(null) || chat.equals("1")) {
                    // 当不滚动时
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        try {
                            nscrolledX = view.getFirstVisiblePosition();
                            // getChildAt(0) is null on an empty list; the catch below absorbs
                            // that.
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
                if (chat.equals("") || chat.equals(null) || chat.equals("1")) {

                } else {
                    return;
                }
                try {
                    ItemAlertInfo item = itemAlertInfoList.get(position);
                    String updatetime = item.getUpdatetime();
                    String msg = item.getMsg();

                    msg = StringUtils.AlertMsg(msg);


                    if (isNetworkConnected(mContext)) {
                        // Dismissing first keeps a second progress dialog from stacking on an open
                        // one.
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
     * "[0-9]*" also matches the empty string, so "" counts as numeric. A null argument throws
     * NullPointerException.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }
}
