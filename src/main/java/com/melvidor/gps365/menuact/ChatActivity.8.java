package com.melvidor.gps365.menuact;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.adapter.ItemChatAdapter;
import com.melvidor.gps365.bean.AlertInfo;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.ItemAlertInfo;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天窗口
 */
public class ChatActivity extends BaseActivity implements  View.OnClickListener,OnFtpAudioActivitiyListener,Serializable {
    private NotificationManager notificationManager;
    private List<ItemAlertInfo> itemAlertInfoList;
    private Button tvAlert;
    private Button tvTalk;
    int rec_alert;
    private ItemChatAdapter itemChatAdapter;
    private ArrayList<ItemChatInfo> itemChatInfoList;
    private MsgAdapter itemAlertAdapter;

    private DeviceInfo device;
    String md5;
    private SQLiteHandler sqLiteHandler;
    private TextView recordingHint;
    private ImageView micImage;
    private LinearLayout recordingContainer;
    private Drawable[] micImages;
    private MediaRecorder recorder;
    private File audiofile;
    /**
     * BASE is the divisor applied to the raw amplitude before it is converted to decibels.
     */
    private int BASE;
    /**
     * SPACE is the delay in milliseconds between microphone level samples.
     */
    private int SPACE;
    private String chat;
    private MediaPlayer mediaPlayer;
    private String myIMEI;
    private ImageView ivDel;
    /**
     * Deletes this device's files from the chat data folder. Any failure, including a missing
     * folder, is logged and ignored.
     */
    private void delfile(String ca) {
        try {
            IOUtils.log(tag, getApplicationContext(), "Del:" + ca);
            String f = IOUtils.DataLoc(ChatActivity.this, "chat");
            File dir = new File(f);
            // If the folder does not exist, listFiles returns null and the loop throws. The catch
            // then logs e25 and nothing is deleted.
            File[] files = dir.listFiles();// 该文件目录下文件全部放入数组
            for (File file : files) {// 遍历目录下所有的文件
                // Deletion happens only when ca is "" or "null". Any other value removes nothing.
                if ((file.getName().indexOf(device.imei) > -1 || file.getName().startsWith(FileUtils.encodeWord(device.imei))) && (ca.equals("") || ca.equals("null") || ca.equals(null))) {
                    file.delete(); // 删除该设备的文件
                }
            }
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e25");
        }
    }

    /**
     * Clears either the chat or the alert list locally, then asks the server to clear the same
     * kind.
     */
    private void clearAllMsg() {
        String strUrl;
        String reqType = "1";
        // An empty chat value or "1" means the chat view. Any other value clears alerts and sends
        // req=2 instead of req=1.
        if (chat.equals("")||chat.equals(null)||chat.equals("1")) {
            // Local records are cleared before the network check. They are gone even when offline
            // or when the server request fails.
            itemChatInfoList.clear();
            // Resetting md5 along with the list keeps it from referring to messages that no longer
            // exist.
            md5 = "";
            tvTalk.setText(UIUtils.getString(R.string.ic_menu_talk));
            // The adapter is notified only while no MediaPlayer is held.
            if (mediaPlayer == null) {
                itemChatAdapter.notifyDataSetChanged();
            }
            // An empty argument deletes every chat file of this device.
            delfile("");
            try {
                // A database failure is only logged, so the list and files are already cleared
                // even if rows remain.
                sqLiteHandler.sqlite.chatHelper.delrecords(device.imei);
            } catch (Exception e) {
                IOUtils.log(tag, getApplicationContext(), "Chat Exception e271");
            }
        } else {
            itemAlertInfoList.clear();
            if (mediaPlayer == null) {
                itemAlertAdapter.notifyDataSetChanged();
            }
            try {
                sqLiteHandler.sqlite.alertHelper.delrecords(myIMEI);
            } catch (Exception e) {
                IOUtils.log(tag, getApplicationContext(), "Chat Exception e27");
            }
            // The alert label loses its count once the list is emptied.
            tvAlert.setText(UIUtils.getString(R.string.alert_msg));
            reqType = "2";
        }
        // Cancels every notification posted by the app, not just this device's, and runs whether
        // or not the network is up.
        notificationManager.cancelAll();
        if (isNetworkConnected(ChatActivity.this)) {
            // The server request uses MelviDorApplication.currentImei, while the local deletes use
            // device.imei or myIMEI.
            strUrl = Config.SERVER_URL + "api_dalert.php?imei=" + MelviDorApplication.currentImei + "&req=" + reqType + "&tm=" + MapUtil.getzone(ChatActivity.this);
            IOUtils.log(tag,getApplicationContext(), "clear all "+strUrl);
            Config.logTime = System.currentTimeMillis();
            if (!strUrl.equals("")) {
                IOUtils.log(tag,getApplicationContext(), strUrl);
                // Connect, read and write each time out after 8 seconds.
                OkHttpUtils.get().url(strUrl).addHeader("User-Agent", Config.AGENT).build().connTimeOut(8000L).readTimeOut(8000L).writeTimeOut(8000L).execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        IOUtils.log(tag,getApplicationContext(), "OnError");
                        if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
                        IOUtils.ChangeIP(21);
                    }

                    @Override
                    public void onResponse(String jstr, int id) {
                        IOUtils.log(tag,getApplicationContext(), jstr);
                        // A reply arriving more than 3 s after logTime was set triggers
                        // IOUtils.ChangeIP(14). A request error triggers ChangeIP(21).
                        if( ((System.currentTimeMillis()-Config.logTime ) /1000)>3) IOUtils.ChangeIP(14);
                        // A reply exactly 18 characters long, or one containing "Err", only closes
                        // the progress dialog. No toast is shown.
                        if (jstr.length() != 18 && (!jstr.contains("Err"))) {
                            boolean chkTrackState = false;
                            try {
                                JSONObject otherObject = new JSONObject(jstr);
                                // Success needs a JSON "result" field equal to "Y". A parse
                                // failure leaves this false and shows the failure toast.
                                chkTrackState = "Y".equals(otherObject.getString("result"));
                            }
                            catch (Exception e) {
                                IOUtils.log(tag, getApplicationContext(), "Chat Exception e28");
                            }
                            if (chkTrackState) {
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                            }
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                        } else {
                            if (mProgressDilog != null)
                                mProgressDilog.dissmissProgressDilog();
                        }
                    }
                }

                );
            }
        } else {
            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the recording overlay views and loads the microphone animation frames.
     */
    private void init() {
        micImage = (ImageView) findViewById(R.id.ivRecordPic);
        recordingHint = (TextView) findViewById(R.id.tvTime);
        recordingContainer = (LinearLayout) findViewById(R.id.recordContainer);
        // Fourteen frames, indexed 0 to 13.
        micImages = new Drawable[]{
                getResources().getDrawable(R.drawable.record_animate_01),
                getResources().getDrawable(R.drawable.record_animate_02),
                getResources().getDrawable(R.drawable.record_animate_03),
                getResources().getDrawable(R.drawable.record_animate_04),
                getResources().getDrawable(R.drawable.record_animate_05),
                getResources().getDrawable(R.drawable.record_animate_06),
                getResources().getDrawable(R.drawable.record_animate_07),
                getResources().getDrawable(R.drawable.record_animate_08),
                getResources().getDrawable(R.drawable.record_animate_09),
                getResources().getDrawable(R.drawable.record_animate_10),
                getResources().getDrawable(R.drawable.record_animate_11),
                getResources().getDrawable(R.drawable.record_animate_12),
                getResources().getDrawable(R.drawable.record_animate_13),
                getResources().getDrawable(R.drawable.record_animate_14)
        };
    }

    /**
     * Stops and releases the recorder. Any exception is logged with its message and swallowed.
     */
    private void stopRecoder() {
        try {
            IOUtils.log(tag,getApplicationContext(), "stopRecoder: audiofile=" + (audiofile != null ? audiofile.exists() : "null"));
            // If the audio file is missing, the recorder is neither stopped nor released and keeps
            // its reference.
            if (audiofile != null && audiofile.exists()) {
                IOUtils.log(tag,getApplicationContext(), "停止录音器");
                // 只有在音频文件存在时才停止和释放录音器
                recorder.stop();
                recorder.release();
                // Nulling the recorder also stops updateMicStatus from posting again.
                recorder = null;
                IOUtils.log(tag,getApplicationContext(), "录音器已停止并释放");
            } else {
                IOUtils.log(tag,getApplicationContext(), "音频文件不存在，无法停止录音");
            }
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e32: " + e.getMessage());
        }
    }

    private Runnable mUpdateMicStatusTimer;

    private final Handler mHandler;

    /**
     * Samples recorder loudness, converts it to decibels, and posts half of that value to mHandler
     * as the message code.
     */
    private void updateMicStatus() {
        if (recorder != null) {
            // Integer division by BASE happens before the double conversion, so any ratio of 1 or
            // less becomes 0. A ratio of 100 gives 20 * log10(100) = 40, which is sent as message
            // 20.
            double maxAmplitude = recorder.getMaxAmplitude() / BASE;
            if (maxAmplitude > 1) {
                maxAmplitude = 20 * Math.log10(maxAmplitude);
            } else {
                maxAmplitude = 0;
            }
            // The timer reschedules itself every SPACE ms while recorder is non-null. stopRecoder
            // nulls recorder, which ends the polling.
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
            mHandler.sendEmptyMessage((int) maxAmplitude / 2);
        }
    }

    // 刷新报警列表，返回最新一条报警的时间
    private String refreshAlertView(int Flag) {
        // The list is cleared before reading, so the view shows only what the store returns now.
        if (itemAlertInfoList != null) itemAlertInfoList.clear();
        String alertTime = null;
        JSONArray arrayLastMsgs = null;
        try {
            arrayLastMsgs = sqLiteHandler.sqlite.alertHelper.getLastRecords(myIMEI, null);
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e33");
        }
        // rec_alert counts raw rows, including any repeats that are dropped below.
        rec_alert = arrayLastMsgs.length();
        if (arrayLastMsgs.length() == 0) {
            // An empty store returns the literal string "null", not a null reference. The count
            // label and the delete icon are left as they were.
            return "null";
        }
        if (arrayLastMsgs != null && arrayLastMsgs.length() > 0) {
            AlertInfo aInfo;
            try {
                JSONObject subObject = null;
                Boolean issave = false;
                // Holds the JSON text of every kept row, each followed by a comma, and serves as
                // the seen-set for the substring check.
                String zzz = "";
                String jstr = "";
                for (int j = 0; j < arrayLastMsgs.length(); j++) {
                    subObject = arrayLastMsgs.getJSONObject(j);
                    aInfo = new AlertInfo(subObject);
                    // Drops a row that repeats the previous kept row or whose JSON text already
                    // appears in zzz. Either case sets issave, so the store is rewritten without
                    // the repeats.
                    if (!jstr.equals(subObject.toString())) {
                        if (zzz.indexOf(subObject.toString()) < 0) {
                            ItemAlertInfo itemai = new ItemAlertInfo(aInfo.imei, aInfo.msg, aInfo.updatetime, aInfo.updatetime);
                            itemAlertInfoList.add(itemai);
                            // Remembers only the last kept row, so the equality check catches
                            // back-to-back repeats cheaply.
                            jstr = subObject.toString();
                            zzz += subObject.toString() + ",";
                        } else {
                            issave = true;
                        }
                    } else {
                        issave = true;
                    }
                    // Only the first row's time is returned, so "latest alert" depends on
                    // getLastRecords giving the newest row first.
                    if (j == 0) {
                        alertTime = aInfo.updatetime;
                    }
                }
                // Turns the comma-joined rows back into a JSON array. For example, "a,b," becomes
                // "[a,b,]" and then "[a,b]". With no kept rows, "[]" becomes "[" + "]", which is
                // still a valid empty array.
                zzz = ("[" + zzz + "]").replace(",]", "]");
                // When any repeat was seen, all alert rows for myIMEI are deleted and the
                // de-duplicated array is inserted in their place.
                if (issave) {
                    try {
                        sqLiteHandler.sqlite.alertHelper.delrecords(myIMEI);
                        arrayLastMsgs = new JSONArray(zzz);
                        sqLiteHandler.sqlite.alertHelper.insert(arrayLastMsgs);
                    } catch (Exception e) {
                        IOUtils.log(tag,getApplicationContext(), "Chat Exception e34");
                    }
                }
            } catch (Exception e) {
                IOUtils.log(tag,getApplicationContext(), "Chat Exception e35");
            }
        }
        // The count shown is the de-duplicated list size, not rec_alert.
        tvAlert.setText(UIUtils.getString(R.string.alert_msg) + " (" + itemAlertInfoList.size() + ")");
        // The delete icon is visible only when at least one alert is listed.
        if(itemAlertInfoList.size()>0){
            ivDel.setVisibility(View.VISIBLE);
        }else{
            ivDel.setVisibility(View.INVISIBLE);
        }
        return alertTime;
    }

    /**
     * Maps numeric alert codes 1 to 80 to alert_type_N strings. Other numbers come back unchanged,
     * because no prefix below matches a digit string.
     */
    private String almsg(String al) {
        try {
            switch (Integer.valueOf(Integer.parseInt(al))) {
                case 1:
                    al = UIUtils.getString(R.string.alert_type_1);
                    break;
                case 2:
                    al = UIUtils.getString(R.string.alert_type_2);
                    break;
                case 3:
                    al = UIUtils.getString(R.string.alert_type_3);
                    break;
                case 4:
                    al = UIUtils.getString(R.string.alert_type_4);
                    break;
                case 5:
                    al = UIUtils.getString(R.string.alert_type_5);
                    break;
                case 6:
                    al = UIUtils.getString(R.string.alert_type_6);
                    break;
                case 7:
                    al = UIUtils.getString(R.string.alert_type_7);
                    break;
                case 8:
                    al = UIUtils.getString(R.string.alert_type_8);
                    break;
                case 9:
                    al = UIUtils.getString(R.string.alert_type_9);
                    break;
                case 10:
                    al = UIUtils.getString(R.string.alert_type_10);
                    break;
                case 11:
                    al = UIUtils.getString(R.string.alert_type_11);
                    break;
                case 12:
                    al = UIUtils.getString(R.string.alert_type_12);
                    break;
                case 13:
                    al = UIUtils.getString(R.string.alert_type_13);
                    break;
                case 14:
                    al = UIUtils.getString(R.string.alert_type_14);
                    break;
                case 15:
                    al = UIUtils.getString(R.string.alert_type_15);
                    break;
                case 16:
                    al = UIUtils.getString(R.string.alert_type_16);
                    break;
                case 17:
                    al = UIUtils.getString(R.string.alert_type_17);
                    break;
                case 18:
                    al = UIUtils.getString(R.string.alert_type_18);
                    break;
                case 19:
                    al = UIUtils.getString(R.string.alert_type_19);
                    break;
                case 20:
                    al = UIUtils.getString(R.string.alert_type_20);
                    break;
                case 21:
                    al = UIUtils.getString(R.string.alert_type_21);
                    break;
                case 22:
                    al = UIUtils.getString(R.string.alert_type_22);
                    break;
                case 23:
                    al = UIUtils.getString(R.string.alert_type_23);
                    break;
                case 24:
                    al = UIUtils.getString(R.string.alert_type_24);
                    break;
                case 25:
                    al = UIUtils.getString(R.string.alert_type_25);
                    break;
                case 26:
                    al = UIUtils.getString(R.string.alert_type_26);
                    break;
                case 27:
                    al = UIUtils.getString(R.string.alert_type_27);
                    break;
                case 28:
                    al = UIUtils.getString(R.string.alert_type_28);
                    break;
                case 29:
                    al = UIUtils.getString(R.string.alert_type_29);
                    break;
                case 30:
                    al = UIUtils.getString(R.string.alert_type_30);
                    break;
                case 31:
                    al = UIUtils.getString(R.string.alert_type_31);
                    break;
                case 32:
                    al = UIUtils.getString(R.string.alert_type_32);
                    break;
                case 33:
                    al = UIUtils.getString(R.string.alert_type_33);
                    break;
                case 34:
                    al = UIUtils.getString(R.string.alert_type_34);
                    break;
                case 35:
                    al = UIUtils.getString(R.string.alert_type_35);
                    break;
                case 36:
                    al = UIUtils.getString(R.string.alert_type_36);
                    break;
                case 37:
                    al = UIUtils.getString(R.string.alert_type_37);
                    break;
                case 38:
                    al = UIUtils.getString(R.string.alert_type_38);
                    break;
                case 39:
                    al = UIUtils.getString(R.string.alert_type_39);
                    break;
                case 40:
                    al = UIUtils.getString(R.string.alert_type_40);
                    break;
                case 41:
                    al = UIUtils.getString(R.string.alert_type_41);
                    break;
                case 42:
                    al = UIUtils.getString(R.string.alert_type_42);
                    break;
                case 43:
                    al = UIUtils.getString(R.string.alert_type_43);
                    break;
                case 44:
                    al = UIUtils.getString(R.string.alert_type_44);
                    break;
                case 45:
                    al = UIUtils.getString(R.string.alert_type_45);
                    break;
                case 46:
                    al = UIUtils.getString(R.string.alert_type_46);
                    break;
                case 47:
                    al = UIUtils.getString(R.string.alert_type_47);
                    break;
                case 48:
                    al = UIUtils.getString(R.string.alert_type_48);
                    break;
                case 49:
                    al = UIUtils.getString(R.string.alert_type_49);
                    break;
                case 50:
                    al = UIUtils.getString(R.string.alert_type_50);
                    break;
                case 51:
                    al = UIUtils.getString(R.string.alert_type_51);
                    break;
                case 52:
                    al = UIUtils.getString(R.string.alert_type_52);
                    break;
                case 53:
                    al = UIUtils.getString(R.string.alert_type_53);
                    break;
                case 54:
                    al = UIUtils.getString(R.string.alert_type_54);
                    break;
                case 55:
                    al = UIUtils.getString(R.string.alert_type_55);
                    break;
                case 56:
                    al = UIUtils.getString(R.string.alert_type_56);
                    break;
                case 57:
                    al = UIUtils.getString(R.string.alert_type_57);
                    break;
                case 58:
                    al = UIUtils.getString(R.string.alert_type_58);
                    break;
                case 59:
                    al = UIUtils.getString(R.string.alert_type_59);
                    break;
                case 60:
                    al = UIUtils.getString(R.string.alert_type_60);
                    break;
                case 61:
                    al = UIUtils.getString(R.string.alert_type_61);
                    break;
                case 62:
                    al = UIUtils.getString(R.string.alert_type_62);
                    break;
                case 63:
                    al = UIUtils.getString(R.string.alert_type_63);
                    break;
                case 64:
                    al = UIUtils.getString(R.string.alert_type_64);
                    break;
                case 65:
                    al = UIUtils.getString(R.string.alert_type_65);
                    break;
                case 66:
                    al = UIUtils.getString(R.string.alert_type_66);
                    break;
                case 67:
                    al = UIUtils.getString(R.string.alert_type_67);
                    break;
                case 68:
                    al = UIUtils.getString(R.string.alert_type_68);
                    break;
                case 69:
                    al = UIUtils.getString(R.string.alert_type_69);
                    break;
                case 70:
                    al = UIUtils.getString(R.string.alert_type_70);
                    break;
                case 71:
                    al = UIUtils.getString(R.string.alert_type_71);
                    break;
                case 72:
                    al = UIUtils.getString(R.string.alert_type_72);
                    break;
                case 73:
                    al = UIUtils.getString(R.string.alert_type_73);
                    break;
                case 74:
                    al = UIUtils.getString(R.string.alert_type_74);
                    break;
                case 75:
                    al = UIUtils.getString(R.string.alert_type_75);
                    break;
                case 76:
                    al = UIUtils.getString(R.string.alert_type_76);
                    break;
                case 77:
                    al = UIUtils.getString(R.string.alert_type_77);
                    break;
                case 78:
                    al = UIUtils.getString(R.string.alert_type_78);
                    break;
                case 79:
                    al = UIUtils.getString(R.string.alert_type_79);
                    break;
                case 80:
                    al = UIUtils.getString(R.string.alert_type_80);
                    break;
                // Only the first matching prefix is handled, and String.replace changes every
                // occurrence of it, not just the leading one.
                default:
                    if (al.toString().startsWith("离开")) {
                        al = al.toString().replace("离开", UIUtils.getString(R.string.exit));
                    } else if (al.toString().startsWith("Leave")) {
                        al = al.toString().replace("Leave", UIUtils.getString(R.string.exit));
                    } else if (al.toString().startsWith("離開")) {
                        al = al.toString().replace("離開", UIUtils.getString(R.string.exit));
                    } else if (al.toString().startsWith("返回")) {
                        al = al.toString().replace("返回", UIUtils.getString(R.string.back));
                    } else if (al.toString().startsWith("Back")) {
                        al = al.toString().replace("Back", UIUtils.getString(R.string.back));
                    } else if (al.toString().startsWith("返回")) {
                        al = al.toString().replace("返回", UIUtils.getString(R.string.back));
                    }
                    break;
            }
        } catch (Exception e) {
            IOUtils.log(tag,getApplicationContext(), "Chat Exception e37");
            if (al.toString().startsWith("离开")) {
                al = al.toString().replace("离开", UIUtils.getString(R.string.exit));
            } else if (al.toString().startsWith("Leave")) {
                al = al.toString().replace("Leave", UIUtils.getString(R.string.exit));
            } else if (al.toString().startsWith("離開")) {
                al = al.toString().replace("離開", UIUtils.getString(R.string.exit));
            } else if (al.toString().startsWith("返回")) {
                al = al.toString().replace("返回", UIUtils.getString(R.string.back));
            } else if (al.toString().startsWith("Back")) {
                al = al.toString().replace("Back", UIUtils.getString(R.string.back));
            } else if (al.toString().startsWith("返回")) {
                al = al.toString().replace("返回", UIUtils.getString(R.string.back));
            }
        }
        return al;
    }

    /**
     * Returns false for a null context, for no active network, or when the lookup throws.
     * Otherwise it returns isAvailable() of the active network.
     */
    private boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(
                                Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager
                        .getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isAvailable();
                }
            } catch (Exception e) {
                IOUtils.log(tag,getApplicationContext(), "Chat Exception e38");
            }
        }
        return false;
    }
}
