package com.melvidor.gps365.menuact;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.blankj.utilcode.util.GsonUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.adapter.ItemChatAdapter;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.ItemAlertInfo;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.model.ChatInfoModel;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnClickListener, OnFtpAudioActivitiyListener, Serializable {

    private SQLiteHandler sqLiteHandler;

    private String chat;

    private MediaPlayer mediaPlayer;

    private DeviceInfo device;

    private int myType;
    private String myIMEI;

    /**
     * This field is static, so every instance of the activity shares it. It holds names of voice
     * messages separated by "@#@" and is saved per device through saveflag.
     */
    public static String unread = "";

    private boolean isRecording;
    private Handler rechandler;
    int sec;
    private Timer timer2;
    private Button chat_voice;
    private TextView tvrec;
    private Button tvTalk;
    private TextView tvvTitle;
    private Handler handler;
    String md5;

    private ImageView ivDel;

    private ItemChatAdapter itemChatAdapter;
    private MsgAdapter itemAlertAdapter;

    int total_amr;
    private boolean chating;

    /**
     * The time of the last chat request that got past the throttle, in epoch milliseconds.
     */
    private long chattime;


    private int scrolledX;
    private int scrolledY;
    private SwipeRefreshLayout mRefreshLayout;
    private String recpg;

    private Runnable recTimer;
    private Runnable amrTimer;

    private String myName;

    private String today;

    /**
     * The last raw chat response, kept so that an identical reply can be recognised and ignored.
     */
    private String lastchat;

    private ArrayList<ItemChatInfo> itemChatInfoList;
    private List<ItemAlertInfo> itemAlertInfoList;
    private ListView listView;
    boolean getupdate;

    private Runnable updateTimer;


    private void SubmitGetChat(String lastTime, int num) {
        if (!HttpHelper.isRequestAllowed("SubmitGetChat")) {
            return;
        }
        Config.logTime = System.currentTimeMillis();
        // Integer division makes this skip any call made less than two seconds after the last one
        // went out: 1999 ms gives 1 and returns, 2000 ms gives 2 and proceeds. chattime is only
        // updated further down, after the throttle has passed.
        if ((System.currentTimeMillis() - chattime) / 1000 <= 1) {
            return;
        }

        try {
            if (md5.length() <= 0) {
                sqlrecord();
            } else {
                // md5 holds records of the form name@#@msg@#@updatetime@#@ joined by ';'. Only the
                // last record is read here, and it is split on single '#' rather than on the full
                // separator.
                String[] dum = md5.split(";");
                String tmp = dum[dum.length - 1];
                String[] dum2 = tmp.split("#");

                if (dum2.length > 0) {
                    try {
                        try {
                            // If the record has fewer than six '#'-separated parts, this throws,
                            // the exception is logged, and the lastTime passed in by the caller is
                            // used unchanged.
                            tmp = dum2[5];
                            tmp = tmp.replace("@", "");
                            lastTime = tmp;
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e101");
                        }
                    } catch (Exception e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e102a");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        chattime = System.currentTimeMillis();
        if (mProgressDilog != null) {
            mProgressDilog.showProgressDilog(null);
        }
        String url = HttpHelper.getReadMsgUrl(1, lastTime);
        IOUtils.log(tag, getApplicationContext(), "SubmitGetChat " + url);
        if (!url.equals("")) {
            OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build().connTimeOut(8000).readTimeOut(8000).writeTimeOut(8000).execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (mProgressDilog != null) {
                        mProgressDilog.dissmissProgressDilog();
                    }
                    IOUtils.log(tag, getApplicationContext(), "chat OnError");
                    IOUtils.ChangeIP(15);
                }

                @Override
                public void onResponse(String res, int id) {
                    IOUtils.log(tag, getApplicationContext(), "xxxxxxxxxxxx:" + res);

                    IOUtils.log(tag, getApplicationContext(), "res " + res);
                    // Config.logTime is static and shared with the alert request. A reply arriving
                    // three or more seconds after the latest request started triggers
                    // ChangeIP(14).
                    if ((System.currentTimeMillis() - Config.logTime) / 1000 >= 3) {
                        IOUtils.ChangeIP(14);
                    }
                    // An 18-character body, or one containing "Err", counts as a server error. The
                    // handler returns without touching the list or the refresh spinner.
                    if (res.length() == 18 || res.contains("Err")) {
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        return;
                    }
                    // A body is parsed only if it mentions updatetime and does not contain NULL.
                    if (res.indexOf("NULL") < 0 && res.indexOf("updatetime") > -1 && !res.equals("")) {
                        try {
                            handler.removeCallbacks(updateTimer);
                            JSONArray jsonArray = new JSONArray(res);
                            // If the body is identical to the previous one, it is not reprocessed,
                            // so the same records are not merged twice.
                            if (jsonArray.length() > 0 && !res.equals(lastchat)) {
                                lastchat = res;
                                ChatInfoModel[] responseModelArray = GsonUtils.fromJson(res, ChatInfoModel[].class);
                                String nms = "";
                                for (ChatInfoModel responseModel : responseModelArray) {

                                    lastchat = res;

                                    String updatetime = responseModel.getUpdatetime();
                                    responseModel.getNum();
                                    String msg = responseModel.getMsg();

                                    String name = responseModel.getName();
                                    // When the name is empty, the text before the first '#' of msg
                                    // is used as the name. A '#' at position 0 is ignored because
                                    // the check is indexOf > 0.
                                    if ((name == null) || (name.length() == 0)) {
                                        if ((msg != null) && (msg.indexOf("#") > 0)) {
                                            String[] names = msg.split("#");
                                            if (names.length > 0) {
                                                name = names[0];
                                            }
                                        }
                                    }
                                    String s = (name == null) ? "" : name;
                                    s += "@#@" + msg + "@#@" + updatetime + "@#@;";

                                    // A record is appended only if the exact name@#@msg@#@time@#@;
                                    // string is not already in md5. This keeps repeated polls from
                                    // duplicating entries.
                                    if (md5.indexOf(s) < 0) {
                                        nms += s;
                                    }

                                    // Voice messages (.amr) are added to the static unread list
                                    // once each, with "@#@" as separator. A num of 33 also resets
                                    // the recording indicator.
                                    if (msg.indexOf(".amr") > -1) {
                                        if (unread.indexOf(msg) < 0) {
                                            unread += msg + "@#@";
                                            if (num == 33) {
                                                rechandler.removeCallbacks(recTimer);
                                                recpg = "";
                                                if (chating) chat_voice.setVisibility(View.VISIBLE);
                                                else
                                                    chat_voice.setVisibility(View.GONE);
                                                tvrec.setText("");
                                                sec = 0;
                                            }
                                        }
                                    }
                                }

                                try {
                                    saveflag(device.imei, unread);
                                } catch (Exception e) {
                                    IOUtils.log(tag, getApplicationContext(), "saveflag Exception e875");
                                }

                                try {
                                    // md5 is reloaded from storage under the key built from the
                                    // IMEI alone before the new records are appended. Everything
                                    // built up in memory before this point is replaced by the
                                    // stored copy.
                                    md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei));
                                } catch (UnsupportedEncodingException e) {
                                    IOUtils.log(tag, getApplicationContext(), "onCreate UnsupportedEncodingException e " + md5);
                                }

                                md5 += nms;
                                HandleDat();
                            } else {
                                IOUtils.log(tag, getApplicationContext(), "res jsonArray.length()" + jsonArray.length());
                            }


                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e873");
                        }


                        try {
                            if (timer2 != null) {
                                timer2.cancel();
                                timer2 = null;
                            }
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e872");
                        }

                        rechandler.removeCallbacks(recTimer);
                        recpg = "";
                        if (chating)
                            chat_voice.setVisibility(View.VISIBLE);
                        else
                            chat_voice.setVisibility(View.GONE);
                        tvrec.setText("");
                        sec = 0;
                    }


                    try {
                        if (ChatActivity.this.chat == "1") //show chat
                        {
                            try{
                                RefreshChatView();
                            }catch(Exception e){
                                IOUtils.log(tag,getApplicationContext(),"Chat Exception e864");
                            }
                            if (mediaPlayer == null) {
                                itemChatAdapter.notifyDataSetChanged();
                            }

                            handler.postDelayed(amrTimer, 10);
                            ChatActivity.this.itemChatAdapter.notifyDataSetChanged();
                            getXY(12);
                            // Restores the scroll offset captured by getXY, so that polling does
                            // not jump the list.
                            listView.setSelectionFromTop(scrolledX, scrolledY);
                        }
                    } catch (Exception e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e874");
                    }

                    mRefreshLayout.setRefreshing(false);
                    getupdate = false;
                }
            });
        }

        try {
            getXY(2);
            listView.setSelectionFromTop(scrolledX, scrolledY);
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e871");
        }


    }

    private void SubmitGetAlert(String lastTime) {
        if (!HttpHelper.isRequestAllowed("SubmitGetAlert")) {
            IOUtils.log(tag,mContext,"SubmitGetAlert isRequestAllowed");
            return;
        }
        Config.logTime = System.currentTimeMillis();
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }
        mProgressDilog.showProgressDilog(null);
        String url = HttpHelper.getReadMsgUrl(2, lastTime);
        IOUtils.log(tag, getApplicationContext(), "SubmitGetAlert " + url);

        if (!url.equals("")) {

            IOUtils.log(tag, getApplicationContext(), url);
            OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build().connTimeOut(8000).readTimeOut(8000).writeTimeOut(8000).execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (mProgressDilog != null) {
                        mProgressDilog.dissmissProgressDilog();
                    }
                    IOUtils.log(tag, getApplicationContext(), "On error");
                    IOUtils.ChangeIP(17);
                }

                @Override
                public void onResponse(String res, int id) {
                    IOUtils.log(tag, getApplicationContext(), res);

                    if ((System.currentTimeMillis() - Config.logTime) / 1000 >= 3) {
                        IOUtils.ChangeIP(14);
                    }

                    if (res.length() == 18 || res.contains("Err")) {
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    } else {
                        if (res.indexOf("NULL") < 0 && res.indexOf("updatetime") > -1 && !res.equals("")) {
                            try {
                                JSONArray jsonArray = new JSONArray(res);

                                // Each element is fetched only so that getJSONObject throws if it
                                // is not an object. In that case the whole array is skipped rather
                                // than partly inserted.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonArray.getJSONObject(i);
                                }
                                // An empty array leaves the alert table unchanged, but the view is
                                // still rebuilt below from refreshAlertView.
                                if (jsonArray.length() > 0) {
                                    sqLiteHandler.sqlite.alertHelper.insert(jsonArray);
                                }

                            } catch (Exception e) {
                                IOUtils.log(tag, getApplicationContext(), "Chat Exception e88");
                            }
                        } else {
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                        }
                        refreshAlertView(1);

                        // A new adapter is set on every successful response, which resets the
                        // list's scroll position.
                        itemAlertAdapter = new MsgAdapter(ChatActivity.this,
                                itemAlertInfoList, R.layout.item_msg);
                        listView.setAdapter(itemAlertAdapter);

                        getupdate = false;
                        mRefreshLayout.setRefreshing(false);
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }
                }
            });
        }
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }
    }



        private void RefreshChatView() {
            // The rebuild is skipped while recording, so the list is not cleared in the middle of
            // a recording.
            if (isRecording) {
                IOUtils.log(tag, getApplicationContext(), "正在录音中，跳过RefreshChatView避免干扰");
                return;
            }
            itemChatInfoList.clear();
            total_amr = 0;

            // Config.SELDATE must have at least five characters. Shorter values throw here,
            // outside any try block.
            tvvTitle.setText(device.name + " " + Config.SELDATE.substring(5).trim());

            try {
                // This cache is keyed by IMEI plus the selected date, so each date has its own
                // record string. The poll in SubmitGetChat uses a different key, the IMEI alone.
                md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei + Config.SELDATE));
                IOUtils.log(tag, getApplicationContext(),
                        "RefreshChatView读取md5: SELDATE=" + Config.SELDATE + 
                        ", isToday=" + Config.SELDATE.equals(today) + 
                        ", 长度=" + md5.length() + "字符");
                if (md5.length() > 0) {
                    String[] dum = md5.split(";");
                    for (int j = 0; j < dum.length; j++) {
                        String tmp = dum[j];
                        // Fields are [0] sender, [1] message, [2] updatetime. A record with fewer
                        // fields throws, is logged as e102b, and is skipped.
                        String[] dum2 = tmp.split("@#@");
                        try {
                            String updatetime2 = dum2[2];

                            // An empty SELDATE accepts every record. Otherwise the transformed
                            // timestamp must contain the selected date.
                            if (Config.SELDATE.length() == 0 ||
                                    DateUtil.transform(updatetime2).indexOf(Config.SELDATE) > -1) {
                                String name = dum2[0];

                                // The sender is cut at "_@" if present, otherwise at the first
                                // '@'. Either cut applies only when the marker is not at position
                                // 0.
                                int underscoreIndex = name.indexOf("_@");
                                int atIndex = dum2[0].indexOf("@");
                                if (underscoreIndex > 0) {
                                    name = dum2[0].substring(0, underscoreIndex);
                                } else {
                                    if (atIndex > 0) {
                                        name = dum2[0].substring(0, atIndex);
                                    }
                                }

                                com.alibaba.fastjson.JSONObject jsSubData = new com.alibaba.fastjson.JSONObject();
                                jsSubData.put("imei", String.valueOf(myIMEI));
                                jsSubData.put("msg", dum2[1]);
                                jsSubData.put("name", name);
                                jsSubData.put("updatetime", updatetime2);

                                ItemChatInfo item = new ItemChatInfo(myIMEI, myName, myType, jsSubData, device.marker);
                                item.senderName = dum2[0];
                                addItemChatInfo(item);
                                // This counts every record shown for the date, not only audio, and
                                // the count feeds the tab title and the delete icon.
                                ++total_amr;
                            }
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e102b");
                        }
                    }

                    // 按时间顺序排序
                    // 不修改原列表
                    ArrayList<ItemChatInfo> sortedChatInfoList = new ArrayList<>(itemChatInfoList);
                    
                    // 清空原列表，准备重新添加
                    itemChatInfoList.clear();
                    
                    ArrayList<ItemChatInfo> dateHeaders = new ArrayList<>();
                    ArrayList<ItemChatInfo> normalMessages = new ArrayList<>();
                    
                    for (ItemChatInfo item : sortedChatInfoList) {
                        // Items of msgType 3 are date headers. They are set aside and placed again
                        // during regrouping.
                        if (item.msgType == 3) {
                            dateHeaders.add(item);
                        } else {
                            normalMessages.add(item);
                        }
                    }
                    
                    // 按时间排序普通消息
                    Collections.sort(normalMessages, new Comparator<ItemChatInfo>() {
                        @Override
                        public int compare(ItemChatInfo o1, ItemChatInfo o2) {
                            // Messages without a date sort after every dated message. Two undated
                            // messages keep their relative order, because Collections.sort is
                            // stable.
                            if (o1.date != null && o2.date != null) {
                                return o1.date.compareTo(o2.date);
                            }
                            if (o1.date != null) return -1;
                            if (o2.date != null) return 1;
                            return 0;
                        }
                    });
                    
                    // 重新组装列表：日期标签 + 消息
                    String lastDateStr = null;
                    // A header goes in each time the formatted date changes. An existing header
                    // with matching content is reused; otherwise a new one is created.
                    for (ItemChatInfo message : normalMessages) {
                        String messageDate = message.getChatDateFormat();
                        if (!messageDate.equals(lastDateStr)) {
                            // 查找对应的日期标签
                            ItemChatInfo dateHeader = null;
                            for (ItemChatInfo header : dateHeaders) {
                                if (header.content != null && header.content.equals(messageDate)) {
                                    dateHeader = header;
                                    break;
                                }
                            }
                            
                            if (dateHeader != null) {
                                itemChatInfoList.add(dateHeader);
                            } else {
                                // 如果没有找到对应的日期标签，创建一个
                                itemChatInfoList.add(new ItemChatInfo(3, messageDate));
                            }
                            lastDateStr = messageDate;
                        }
                        itemChatInfoList.add(message);
                    }

                    // The adapter is not notified while audio is playing. The jump to the newest
                    // message is posted so that it runs after the list has laid out.
                    if (mediaPlayer == null) {
                        itemChatAdapter.notifyDataSetChanged();
                        // 最新消息在底部
                        if (itemChatInfoList.size() > 0) {
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(itemChatInfoList.size() - 1);
                                }
                            });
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

            if (mediaPlayer == null) {
                if (itemChatInfoList.size() == 0 || !itemChatAdapter.hasStableIds())
                    itemChatAdapter.notifyDataSetChanged();
            }
            
            // 数据加载完成，关闭加载弹窗
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }

            handler.postDelayed(amrTimer, 100);

        }

    private void sqlrecord() {
        JSONArray chatinfos = null;
        // Clearing md5 first means the stored records are rebuilt only from the SQLite rows.
        md5 = "";

        try {
            chatinfos = sqLiteHandler.sqlite.chatHelper.getLastRecords(myIMEI, "");
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e92");
        }

        if ((chatinfos != null) && (chatinfos.length() > 0) && (md5.length() == 0)) {
            try {
                JSONObject jbj = null;
                String s = "";
                // Walks the SQLite rows from the highest index downward. Rows already present in
                // md5 are not appended a second time.
                for (int i = chatinfos.length() - 1; i > 0; i--) {
                    jbj = chatinfos.getJSONObject(i);

                    String updatetime = jbj.getString("updatetime");
                    String name = jbj.getString("name");
                    String msg = jbj.getString("msg");
                    IOUtils.log(tag, getApplicationContext(), "sqlrecord: time:" + name + "@#@" + msg + "@#@;");
                    String tmp = name + "@#@" + msg + "@#@" + updatetime + "@#@;";
                    if (md5.indexOf(tmp) < 0) {
                        s += tmp;
                    }
                }
                md5 += s;
                HandleDat();
            } catch (Exception e) {
                IOUtils.log(tag, getApplicationContext(), "Chat Exception e94");
            }

            try {
                // The SQLite rows for this IMEI are deleted once the fold into md5 has been
                // attempted, even if that fold threw and was logged as e94.
                sqLiteHandler.sqlite.chatHelper.delrecords(myIMEI);
            } catch (Exception e) {
                IOUtils.log(tag, getApplicationContext(), "Chat Exception e67");
            }

            RefreshChatView();
        }

    }



    /**
     * getRawOffset excludes daylight saving, so the string shows the zone's standard offset all
     * year.
     */
    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return createGmtOffsetString(true, true, tz.getRawOffset());
    }

    public static String createGmtOffsetString(boolean includeGmt,
                                               boolean includeMinuteSeparator, int offsetMillis) {
        // Milliseconds are truncated to whole minutes. For example, -19800000 ms gives -330
        // minutes, sign '-', hours 5 and minutes 30.
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        // A capacity of 9 fits the longest form, "GMT", a sign, two digits, ':' and two digits.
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

}
