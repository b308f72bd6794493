package com.melvidor.gps365.activity.home.tab;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.adapter.ItemChatAdapter;
import com.melvidor.gps365.base.TabBaseFragment2;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.ItemAlertInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.menuact.AlertAmapLocateActivity;
import com.melvidor.gps365.menuact.AlertLocateActivity;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.GpsFieldParser;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat tab for one device. It sends text messages, polls chat history from api_cwt.php, and opens
 * a location screen for an alert message through api_getlatlng.php. All three requests are
 * asynchronous GETs with 8000 ms connect, read and write timeouts.
 */
public class TabChatFragment extends TabBaseFragment2 implements View.OnClickListener, OnFtpAudioActivitiyListener, Serializable {
    /**
     * Static, so it is shared by every instance of this fragment. It collects the text of ".amr"
     * messages, each followed by "@#@", and is written out per device imei through saveflag.
     */
    public static String unread = "";
    private Button btnMsg;
    private Button chat_voice;
    private DeviceInfo device;
    private EditText eTextInput;
    private ItemChatAdapter itemChatAdapter;
    private ListView listView;
    private SwipeRefreshLayout mRefreshLayout;
    private MediaPlayer mediaPlayer;
    private SQLiteHandler sqLiteHandler;
    private Timer timer1;
    private Timer timer2;
    private TextView tvrec;
    private String recpg;
    int sec;
    private int scrolledX;
    private int scrolledY;
    private String sm;
    private String myIMEI;
    private String myName;
    private String lastchat;
    boolean getupdate;
    private long chattime;
    private boolean chating;
    private String chat;
    private Handler rechandler;
    String md5;
    private Handler handler;
    private Runnable recTimer;
    private Runnable amrTimer;
    private Runnable updateTimer;

    /**
     * Sends the typed text with the name and time URL-encoded as UTF-8. When the server answers
     * "Y" and the local chat store has at least one record, it triggers a chat refresh, unless the
     * network is down or the app is in demo mode.
     */
    private void sendmsg() {
        // Config.logTime marks when the request started. Each response handler compares against it
        // and calls ChangeIP(14) when the reply was slow. Here the test is "> 3" whole seconds, so
        // a 3.9 s reply (3 after integer division) does not switch, while the handlers below use
        // ">= 3" and do.
        Config.logTime = System.currentTimeMillis();
        String url = null;
        try {
            url = Config.SERVER_URL + "api_msg.php?imei=" + myIMEI + "&name=" + URLEncoder.encode(myName, "utf-8") + "&msg=" + URLEncoder.encode(eTextInput.getText().toString(), "utf-8") + "&updatetime="
                    + URLEncoder.encode(gtime(), "utf-8") + "&tm=" + MapUtil.getzone(mContext);
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e81");
        }

        IOUtils.log(getApplicationContext(), " sendmsg " + url);
        // The url stays null if encoding throws, and then no request is sent.
        if (url != null && !url.equals("")) {
            IOUtils.log(getApplicationContext(), url);
            OkHttpUtils.get()
                    .url(url)
                    .addHeader("User-Agent", Config.AGENT)
                    .build()
                    .connTimeOut(8000)
                    .readTimeOut(8000)
                    .writeTimeOut(8000)
                    .execute(new StringCallback() {
                                 @Override
                                 public void onError(Call call, Exception e, int id) {
                                     if (mProgressDilog != null) {
                                         mProgressDilog.dissmissProgressDilog();
                                     }
                                     IOUtils.log(getApplicationContext(), "onError");
                                     IOUtils.ChangeIP(13);
                                 }

                                 @Override
                                 public void onResponse(String res, int id) {
                                     IOUtils.log(getApplicationContext(), res);
                                     long nowtime = System.currentTimeMillis();
                                     if (((nowtime - Config.logTime) / 1000) > 3) {
                                         IOUtils.ChangeIP(14);
                                     }
                                     // A reply that is exactly 18 characters long or contains
                                     // "Err" is treated as a failure. It returns before sm is
                                     // cleared and before btnMsg is re-enabled.
                                     if (res.length() == 18 || res.contains("Err")) {
                                         if (mProgressDilog != null) {
                                             mProgressDilog.dissmissProgressDilog();
                                         }
                                         return;
                                     }
                                     try {
                                         IOUtils.log(getApplicationContext(), res);
                                         JSONObject json = new JSONObject(res);
                                         if (json.getString("result").equals("Y")) {

                                             //当前数据集最后一条记录
                                             JSONArray jsonArray = sqLiteHandler.sqlite.chatHelper.getLastRecords(myIMEI, null);
                                             if (jsonArray != null && jsonArray.length() > 0) {
                                                 try {
                                                     JSONObject jsonObject = jsonArray.getJSONObject(0);
                                                     if (isNetworkConnected(mContext) && !MelviDorApplication.demo) {
                                                         // Set here and cleared again in SubmitGetChat's
                                                         // response handler. The empty sd passed in is
                                                         // replaced by the one read from md5 whenever md5
                                                         // holds a usable record.
                                                         getupdate = true;
                                                         SubmitGetChat("", 1);
                                                     }
                                                 } catch (Exception e) {
                                                     IOUtils.log(getApplicationContext(), "Chat Exception e82");
                                                 }
                                             }
                                         } else {
                                             Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                                         }
                                     } catch (JSONException e) {
                                         IOUtils.log(getApplicationContext(), "Chat Exception e83");
                                     }
                                     // Reached after both a "Y" and a non-"Y" result. Only the
                                     // early return above and JSON parsing to this point skip
                                     // these resets.
                                     sm = "";
                                     btnMsg.setEnabled(true);
                                     if (mProgressDilog != null) {
                                         mProgressDilog.dissmissProgressDilog();
                                     }
                                 }
                             }
                    );
        }
    }

    /**
     * Looks up the device position for an alert message and opens the matching map screen. The
     * message is marked as read only when that screen was started.
     */
    private void SubmitGetlatlng(String sd, final String msg, final ItemAlertInfo msgBean) {
        Config.logTime = System.currentTimeMillis();
        // "", "null" and "NULL" all mean no sd, and then the sd parameter is left out of the URL.
        if (sd.equals("") || sd.equals("null") || sd.equals("NULL") || sd.equals(null)) {
            sd = null;
        }
        String url = null;
        try {
            url = Config.SERVER_URL + "api_getlatlng.php?imei=" + device.imei + (sd == null ? "" : ("&sd=" + URLEncoder.encode(sd, "utf-8"))) + "&map=" + preferenceUtil.getInt(Config.ZX_MAP_TYPE) + "&tm=" + MapUtil.getzone(mContext) + "&typ=2";
        } catch (UnsupportedEncodingException e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e84");
        }

        IOUtils.log(getApplicationContext(), "chat latlng " + url);
        // This is the final copy used inside the callback. If sd was normalized to null, alertmsg
        // starts with the text "null;".
        final String msgsd = sd;
        if (!url.equals("")) {
            IOUtils.log(getApplicationContext(), url);
            OkHttpUtils.get()
                    .url(url)
                    .addHeader("User-Agent", Config.AGENT)
                    .build()
                    .connTimeOut(8000)
                    .readTimeOut(8000)
                    .writeTimeOut(8000)
                    .execute(new StringCallback() {

                                 @Override
                                 public void onError(Call call, Exception e, int id) {
                                     if (mProgressDilog != null) {
                                         mProgressDilog.dissmissProgressDilog();
                                     }
                                     IOUtils.log(getApplicationContext(), "onError");
                                     IOUtils.ChangeIP(13);
                                 }

                                 @Override
                                 public void onResponse(String res, int id) {
                                     IOUtils.log(getApplicationContext(), res);
                                     long nowtime = System.currentTimeMillis();
                                     if (((nowtime - Config.logTime) / 1000) >= 3) {
                                         IOUtils.ChangeIP(14);
                                     }

                                     // An empty reply, an 18-character reply, or one containing
                                     // "Err" or "NULL" all show the no-data toast.
                                     if (TextUtils.isEmpty(res) || res.length() == 18 || res.contains("Err") || res.contains("NULL")) {
                                         if (mProgressDilog != null) {
                                             mProgressDilog.dissmissProgressDilog();
                                         }
                                         Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                                         return;
                                     }
                                     try {
                                         String resTrim = res.trim();
                                         JSONArray jsonArray = null;
                                         // The server may return either an array or a single
                                         // object. A single object is wrapped so that only element
                                         // 0 is ever read. Any other text leaves jsonArray null
                                         // and shows no data.
                                         if (resTrim.startsWith("[")) {
                                             jsonArray = new JSONArray(resTrim);
                                         } else if (resTrim.startsWith("{")) {
                                             jsonArray = new JSONArray();
                                             jsonArray.put(new JSONObject(resTrim));
                                         }
                                         if (jsonArray == null || jsonArray.length() <= 0) {
                                             Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                                             return;
                                         }
                                         /**
                                          * json 转换
                                          * */
                                         JSONObject gps = jsonArray.getJSONObject(0);
                                         DeviceInfo info = new DeviceInfo();
                                         // info is filled only to supply fallbacks when the reply
                                         // lacks spd, deg or source.
                                         GpsFieldParser.applyLocationField(info, gps);

                                         MapUtil.LatLngParseResult latLngResult = MapUtil.latLngResultFromGetlatlngJson(gps, preferenceUtil.getInt(Config.ZX_MAP_TYPE));
                                         String latLng = latLngResult.latLng;

                                         if (!latLngResult.isValid()) {
                                             Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                                             if (mProgressDilog != null) {
                                                 mProgressDilog.dissmissProgressDilog();
                                             }
                                             return;
                                         }
                                         // When latLng starts with "0", the first character and
                                         // every ",0" sequence are removed.
                                         if (latLng.startsWith("0")) {
                                             latLng = latLng.substring(1);
                                             latLng = latLng.replace(",0", "");
                                         }

                                         String spd = gps.optString("spd", info.speed != null ? info.speed : "0");
                                         String deg = gps.optString("deg", String.valueOf(info.degree));
                                         // source falls back to info.icon when that is positive,
                                         // and otherwise to "1".
                                         String typ = gps.optString("source",
                                                 info.icon > 0 ? String.valueOf(info.icon) : "1");
                                         // The field order is fixed: sd, latLng, spd, deg, typ,
                                         // almsg(msg), sourceKey, each followed by ';', giving
                                         // seven fields in all.
                                         MelviDorApplication.alertmsg = msgsd + ";" + latLng + ";" + spd + ";" + deg + ";" + typ + ";" + almsg(msg) + ";"
                                                 + latLngResult.sourceKey + ";";
                                         Intent intent = new Intent(mContext, AlertLocateActivity.class);
                                         // Map type 4 uses the Amap variant of the alert screen.
                                         if (Config.mapType==4) {
                                             intent = new Intent(mContext, AlertAmapLocateActivity.class);
                                         }
                                         startActivityWithAnim(intent);

                                         // This runs only after startActivityWithAnim. Every
                                         // earlier return or exception leaves the message unread.
                                         getDB().updateIsRead(msgBean);
                                         /**
                                          * 关闭定时器
                                          * */
                                         try {
                                             // The timers are nulled after cancel, so later null
                                             // checks see them as stopped.
                                             if (timer1 != null) {
                                                 timer1.cancel();
                                                 timer1 = null;
                                             }
                                             if (timer2 != null) {
                                                 timer2.cancel();
                                                 timer2 = null;
                                             }
                                         } catch (Exception e) {
                                             IOUtils.log(getApplicationContext(), "Chat Exception e85");
                                         }
                                     } catch (Exception e) {
                                         IOUtils.log(getApplicationContext(), "Chat Exception e86: " + e.getMessage());

                                         Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                                     } finally {
                                         if (mProgressDilog != null) {
                                             mProgressDilog.dissmissProgressDilog();
                                         }
                                     }
                                 }
                             }

                    );
        }

        // This runs right after the request is queued, not when it finishes. The dialog is
        // therefore closed before any response arrives.
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }
    }

    /**
     * Fetches chat entries after sd and merges new ones into md5, the local record string. There
     * are two throttles. The first drops any call made within 50 ms of the last request of any
     * kind, because Config.logTime is shared with the other requests.
     */
    private void SubmitGetChat(String sd, int sechdler1) {
        if ((System.currentTimeMillis() - Config.logTime) < 50) {
            return;
        }
        // This is stamped before the second throttle, so a call dropped below still pushes back
        // the 50 ms window.
        Config.logTime = System.currentTimeMillis();

        // Whole seconds since the last chat fetch. "t <= 1" drops calls made less than 2000 ms
        // apart: 1999 ms gives 1 and is skipped, 2000 ms gives 2 and proceeds.
        long t = (System.currentTimeMillis() - chattime) / 1000;
        if (t <= 1) {
            return;
        }
        try {
            // sd becomes the sixth "#"-separated field of the last ";"-separated record, with "@"
            // stripped. If that record has fewer fields, the exception is logged and the caller's
            // sd is kept. If md5 is null, the outer catch prints the exception and the request
            // still goes ahead.
            if (md5.length() > 0) {
                String[] md5res = md5.split(";");
                String[] lastres = md5res[md5res.length - 1].split("#");
                try {
                    if (lastres.length > 0) {
                        try {
                            sd = lastres[5].replace("@", "");
                        } catch (Exception e) {
                            IOUtils.log(getApplicationContext(), "Chat Exception e101");
                        }
                    }
                } catch (Exception e) {
                    IOUtils.log(getApplicationContext(), "Chat Exception e102a");
                }
            } else {
                sqlrecord();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        chattime = System.currentTimeMillis();
        if (mProgressDilog == null) {
            mProgressDilog.showProgressDilog(null);
        }
        String url = Config.SERVER_URL + "api_cwt.php?chat=1&imei=" + device.imei + "&sd=" + sd + "&tm=" +
                MapUtil.getzone(mContext);

        IOUtils.log(getApplicationContext(), "SubmitGetChat " + url);
        if (!url.equals("")) {
            OkHttpUtils.get()
                    .url(url)
                    .addHeader("User-Agent", Config.AGENT)
                    .build()
                    .connTimeOut(8000)
                    .readTimeOut(8000)
                    .writeTimeOut(8000)
                    .execute(new StringCallback() {
                                 @Override
                                 public void onError(Call call, Exception e, int id) {
                                     if (mProgressDilog != null) {
                                         mProgressDilog.dissmissProgressDilog();
                                     }
                                     IOUtils.log(getApplicationContext(), "chat OnError");
                                     IOUtils.ChangeIP(15);
                                 }

                                 @Override
                                 public void onResponse(String res, int id) {
                                     IOUtils.log(getApplicationContext(), "res " + res);
                                     long nowtime = System.currentTimeMillis();
                                     if (((nowtime - Config.logTime) / 1000) >= 3) {
                                         IOUtils.ChangeIP(14);
                                     }

                                     if (res.length() == 18 || res.contains("Err")) {
                                         if (mProgressDilog != null) {
                                             mProgressDilog.dissmissProgressDilog();
                                         }
                                         return;
                                     }
                                     // Only replies that contain "updatetime" and no "NULL" are
                                     // parsed and reset the recording state.
                                     if (res.indexOf("NULL") < 0 && res.indexOf("updatetime") > -1 && !res.equals("")) {
                                         try {
                                             handler.removeCallbacks(updateTimer);
                                             JSONArray jsonArray = new JSONArray(res);
                                             // A reply identical to the previous one is skipped,
                                             // so unread, md5 and the list are left untouched.
                                             if (jsonArray.length() > 0 && !res.equals(lastchat)) {
                                                 lastchat = res;
                                                 String str = "";
                                                 // Walks from the last element to the first, so new
                                                 // entries are appended to str in reverse server
                                                 // order. Each entry has the form
                                                 // name@#@msg@#@updatetime@#@;
                                                 for (int i = jsonArray.length() - 1; i >= 0; i--) {
                                                     try {
                                                         JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                         String name = jsonObject.getString("name");
                                                         String msg = jsonObject.getString("msg");
                                                         String updatetime = jsonObject.getString("updatetime");

                                                         String chat = name + "@#@" + msg + "@#@" + updatetime + "@#@" + ";";
                                                         // An exact substring match against md5 keeps
                                                         // already-stored entries from being added twice.
                                                         if (md5.indexOf(chat) < 0) {
                                                             str += chat;
                                                         }
                                                         // Each voice file name is added to unread only once.
                                                         if (msg.indexOf(".amr") > -1 && unread.indexOf(msg) < 0) {
                                                             unread += msg + "@#@";
                                                             // With handler code 33, a newly received voice
                                                             // message stops the recording countdown and resets
                                                             // its display. The voice button stays visible only
                                                             // while chating is true.
                                                             if (sechdler1 == 33) {
                                                                 rechandler.removeCallbacks(recTimer);
                                                                 recpg = "";

                                                                 if (chating == true) {
                                                                     chat_voice.setVisibility(View.VISIBLE);
                                                                 } else {
                                                                     chat_voice.setVisibility(View.GONE);
                                                                 }
                                                                 tvrec.setText("");
                                                                 sec = 0;
                                                             }
                                                         }
                                                     } catch (Exception e) {
                                                         IOUtils.log(getApplicationContext(), "for Exception e87");
                                                     }
                                                 }
                                                 try {
                                                     saveflag(device.imei, unread);
                                                 } catch (Exception e) {
                                                     IOUtils.log(getApplicationContext(), "saveflag Exception e875");
                                                 }
                                                 try {
                                                     // md5 is reloaded from storage before new entries
                                                     // are appended. If reloading throws, str is appended
                                                     // to the previous md5 instead.
                                                     md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei));
                                                 } catch (UnsupportedEncodingException e) {
                                                     IOUtils.log(getApplicationContext(), "onCreate UnsupportedEncodingException e " + md5);
                                                 }
                                                 md5 += str;
                                                 HandleDat();
                                             } else {
                                                 IOUtils.log(getApplicationContext(), "res jsonArray.length()" + jsonArray.length());
                                             }

                                         } catch (Exception e) {
                                             IOUtils.log(getApplicationContext(), "Chat Exception e873");
                                         }

                                         // After any parsed update, timer2 is stopped and the
                                         // recording UI is reset, whatever the value of sechdler1.
                                         try {
                                             if (timer2 != null) {
                                                 timer2.cancel();
                                                 timer2 = null;
                                             }
                                         } catch (Exception e) {
                                             IOUtils.log(getApplicationContext(), "Chat Exception e872");
                                         }
                                         rechandler.removeCallbacks(recTimer);
                                         recpg = "";
                                         if (chating == true) {
                                             chat_voice.setVisibility(View.VISIBLE);
                                         } else {
                                             chat_voice.setVisibility(View.GONE);
                                         }
                                         tvrec.setText("");
                                         sec = 0;
                                     }

                                     try {
                                         // List refresh and scroll restore run only when chat is
                                         // "1".
                                         if (chat == "1") {
                                             try {
                                                 RefreshChatView();
                                             } catch (Exception e) {
                                                 IOUtils.log(getApplicationContext(), "Chat Exception e864");
                                             }
                                             if (mediaPlayer == null) {
                                                 itemChatAdapter.notifyDataSetChanged();
                                             }
                                             // amrTimer is posted 10 ms later.
                                             handler.postDelayed(amrTimer, 10);
                                             itemChatAdapter.notifyDataSetChanged();
                                             getXY(12);
                                             listView.setSelectionFromTop(scrolledX, scrolledY);
                                         }
                                     } catch (Exception e2) {
                                         IOUtils.log(getApplicationContext(), "Chat Exception e874");
                                     }
                                     // The early "Err"/18-character return above and onError both
                                     // skip this, so the refresh spinner and getupdate are left as
                                     // they were.
                                     mRefreshLayout.setRefreshing(false);
                                     getupdate = false;
                                 }
                             }
                    );
        }
        // This runs right after the request is queued, so the scroll position is restored before
        // the response arrives, and again in the handler when chat is "1".
        try {
            getXY(2);
            listView.setSelectionFromTop(scrolledX, scrolledY);
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e871");
        }
    }
}
