package com.melvidor.gps365.activity.home.tab;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.melvidor.gps365.R;
import com.melvidor.gps365.adapter.CommonAdapter;
import com.melvidor.gps365.adapter.ViewHolder;
import com.melvidor.gps365.base.TabBaseFragment2;
import com.melvidor.gps365.bean.ItemAlertInfo;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.UIUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Fragment for the chat tab. It handles press-to-talk voice recording through PressToSpeakListen
 * and lists alerts through MsgAdapter.
 */
public class TabChatFragment extends TabBaseFragment2 implements View.OnClickListener, OnFtpAudioActivitiyListener,Serializable {

    /***************************************************************************************************/
    /**************************************** 录制相关 ********************************************/
    /***************************************************************************************************/

    private boolean isSend;// 如果是true的话，代表发送语音消息，否则取消
    /**
     * Temp .amr file in the "chat" data directory. It is replaced on each press only if that
     * directory exists.
     */
    private File audiofile;// 当前录制的录音文件
    /**
     * Voice message (msgType 2) describing the current recording. It is passed to
     * SubmitChatItemTask on send.
     */
    private ItemChatInfo currItemChatInfo;// 当前录制的录音信息

    /**
     * Created on each ACTION_DOWN, and released and set to null before the next one is made.
     */
    private MediaRecorder recorder;// 录制的对象


    private TextView recordingHint;
    private LinearLayout recordingContainer;

    /**
     * Used as sender name and as the first part of the recording file name.
     */
    private String myName;
    private int myType;
    private String myIMEI;


    // 监听事件
    public class PressToSpeakListen implements View.OnTouchListener {// 录音

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning false on ACTION_DOWN means this listener gets no further MOVE or
                    // UP events for the gesture. So without permission, no recording starts and
                    // nothing is sent.
                    if (!isRecordAudioPermissionGranted(0)) {
                        return false;
                    }
                    // Stamped before the network check. ACTION_UP measures the press length from
                    // this value and discards presses shorter than 1000 ms.
                    Config.logTime = System.currentTimeMillis();

                    // With no network the gesture is refused. The progress dialog is dismissed and
                    // false returned, so no recording starts.
                    if (!isNetworkConnected(mContext)) {
                        if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
                        return false;
                    } else {
                        // Only one recorder exists at a time. A leftover one is stopped and
                        // released before a new one is built.
                        if (recorder != null) {
                            try {
                                recorder.setOnErrorListener(null);
                                recorder.setOnInfoListener(null);
                                recorder.setPreviewDisplay(null);
                                // stop() throws a RuntimeException when nothing was recorded or
                                // the recorder never started. The catches make sure release()
                                // below still runs.
                                recorder.stop();
                            } catch (IllegalStateException e) {
                                IOUtils.log(getApplicationContext(), "IllegalStateException:" + e);
                            } catch (RuntimeException e) {
                                IOUtils.log(getApplicationContext(), "RuntimeException:" + e);
                            } catch (Exception e) {
                                IOUtils.log(getApplicationContext(), "Exception:" + e);
                            }
                            recorder.release();
                            recorder = null;
                        }

                        File directory = new File(IOUtils.DataLoc(getBaseContext(), "chat"));
                        // audiofile and currItemChatInfo are replaced only when the chat directory
                        // exists. Otherwise both keep the values from the previous press.
                        if (directory.exists()) {
                            try {
                                currItemChatInfo = new ItemChatInfo();
                                // 2 marks a voice message.
                                currItemChatInfo.msgType = 2;// 语音消息
                                currItemChatInfo.date = new Date();
                                currItemChatInfo.setDate();
                                currItemChatInfo.senderName = myName;
                                currItemChatInfo.senderType = myType;
                                // 使用当前时间戳拼接一个唯一的文件名：发送者名称+IMEI+时间+amr
                                String tempFileName = myName + "#" + myIMEI + "#" + currItemChatInfo.getFtpDateFormat();
                                // Failures here are only logged. Recording setup below continues
                                // with the existing audiofile.
                                audiofile = File.createTempFile(tempFileName, ".amr", directory);
                            } catch (Exception e) {
                                IOUtils.log(getApplicationContext(), "Chat Exception e30");
                            }
                        }

                        // MediaRecorder needs the order source, output format, encoder, output
                        // file, prepare, start. Calling these out of order throws
                        // IllegalStateException.
                        recorder = new MediaRecorder();// 录音
                        recorder.setAudioSource(android.media.MediaRecorder.AudioSource.MIC);// 设置录音的声音来源
                        recorder.setOutputFormat(android.media.MediaRecorder.OutputFormat.AMR_NB);// 设置录制的声音输出格式，必须在设置声音编码格式之前设置
                        recorder.setAudioEncoder(android.media.MediaRecorder.AudioEncoder.AMR_NB);// 设置录制的声音编码格式


                        // Uses whatever audiofile currently holds. That is the file just created,
                        // or the previous one if creation was skipped or failed.
                        recorder.setOutputFile(audiofile.getAbsolutePath());// 设置录制的声音保存的文件
                        try {
                            // Exceptions from prepare or start are logged and the container is
                            // still shown. Then the timer is never posted for this press.
                            recorder.prepare();// 预期准备
                            recorder.start();// 开始录制
                            // 录音超过最长时间后自动停止并发送
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (recordingContainer.getVisibility() == View.VISIBLE) {
                                        stopRecoder();
                                        recordingContainer.setVisibility(View.INVISIBLE);
                                        // The send decision is taken from the last ACTION_MOVE,
                                        // the same as on a manual release.
                                        if (isSend) new SubmitChatItemTask(currItemChatInfo).execute();
                                    }
                                }
                            }, 30050L);
                        } catch (Exception e1) {
                            IOUtils.log(getApplicationContext(), "Chat Exception e31");
                        }

                        // The container is made visible only after start was attempted. Its
                        // visibility is the flag the timer and ACTION_UP use to tell that a
                        // recording is in progress.
                        updateMicStatus();
                        recordingContainer.setVisibility(View.VISIBLE);
                        recordingHint.setText(UIUtils.getString(R.string.slide_cancel_send));
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                        return true;
                    }
                case MotionEvent.ACTION_MOVE: {
                    if (!isRecordAudioPermissionGranted(0)) {
                        return false;
                    }
                    // Y is relative to the touched view, so a negative value means the finger has
                    // slid above the view's top edge. That cancels the send.
                    if (event.getY() < 0.0F) {
                        isSend = false;
                        recordingHint.setText(UIUtils.getString(R.string.up_cancel_send));
                    } else {
                        isSend = true;
                        recordingHint.setText(UIUtils.getString(R.string.slide_cancel_send));
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    if (!isRecordAudioPermissionGranted(0)) {
                        return false;
                    }
                    try {
                        long curtime = System.currentTimeMillis();
                        // Presses under one second only hide the container and return false.
                        // Nothing is submitted, and the recorder is not stopped here.
                        if ((curtime - Config.logTime) < 1000) {
                            recordingContainer.setVisibility(View.INVISIBLE);
                            return false;
                        } else {
                            // Shown before stopping, so the dialog is up while the recording is
                            // finalized and submitted.
                            mProgressDilog.showProgressDilog(null);
                            if (recordingContainer.getVisibility() == View.VISIBLE) {
                                stopRecoder();
                            }
                        }
                    } catch (Exception e) {
                        IOUtils.log(getApplicationContext(), "Chat Exception e32");
                    }
                    try {
                        // Hidden again even on the normal path, so the delayed 30 s runnable sees
                        // INVISIBLE and does not stop or submit a second time.
                        recordingContainer.setVisibility(View.INVISIBLE);
                        // isSend is never reset on ACTION_DOWN. It holds whatever the last
                        // ACTION_MOVE set, and it is false before any move has happened.
                        if (isSend){
                            new SubmitChatItemTask(currItemChatInfo).execute();
                        }
                    } catch (Exception e34) {
                        IOUtils.log(getApplicationContext(), "Chat Exception e32");
                    }
                    return true;
                default:
                    break;
            }
            return false;
        }

    }

    /**
     * Adapter for alert rows. It shows time, IMEI in brackets, a localized alert text and an
     * unread dot.
     */
    public class MsgAdapter extends CommonAdapter<ItemAlertInfo>{

        public MsgAdapter(Context context, List<ItemAlertInfo> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder viewHolder, ItemAlertInfo itemAlertInfo) {
            String time = DateUtil.transform(itemAlertInfo.getUpdatetime());
            viewHolder.setText(R.id.tvTime,time);
            viewHolder.setText(R.id.tvImei,"["+itemAlertInfo.getImei()+"]");
            String alertTypeString = "";
            try {
                // The message must be a number to hit a case. Codes 1 to 82 map to alert_type_1
                // through alert_type_82, and other integers fall to default. Text that does not
                // parse throws NumberFormatException and is handled in the catch below with the
                // same prefix rewriting. getMsg() must not be null, because the catch dereferences
                // it.
                switch (Integer.valueOf(Integer.parseInt(itemAlertInfo.getMsg()))) {
                    case 1:
                        alertTypeString = UIUtils.getString(R.string.alert_type_1);
                        break;
                    case 2:
                        alertTypeString = UIUtils.getString(R.string.alert_type_2);
                        break;
                    case 3:
                        alertTypeString = UIUtils.getString(R.string.alert_type_3);
                        break;
                    case 4:
                        alertTypeString = UIUtils.getString(R.string.alert_type_4);
                        break;
                    case 5:
                        alertTypeString = UIUtils.getString(R.string.alert_type_5);
                        break;
                    case 6:
                        alertTypeString = UIUtils.getString(R.string.alert_type_6);
                        break;
                    case 7:
                        alertTypeString = UIUtils.getString(R.string.alert_type_7);
                        break;
                    case 8:
                        alertTypeString = UIUtils.getString(R.string.alert_type_8);
                        break;
                    case 9:
                        alertTypeString = UIUtils.getString(R.string.alert_type_9);
                        break;
                    case 10:
                        alertTypeString = UIUtils.getString(R.string.alert_type_10);
                        break;
                    case 11:
                        alertTypeString = UIUtils.getString(R.string.alert_type_11);
                        break;
                    case 12:
                        alertTypeString = UIUtils.getString(R.string.alert_type_12);
                        break;
                    case 13:
                        alertTypeString = UIUtils.getString(R.string.alert_type_13);
                        break;
                    case 14:
                        alertTypeString = UIUtils.getString(R.string.alert_type_14);
                        break;
                    case 15:
                        alertTypeString = UIUtils.getString(R.string.alert_type_15);
                        break;
                    case 16:
                        alertTypeString = UIUtils.getString(R.string.alert_type_16);
                        break;
                    case 17:
                        alertTypeString = UIUtils.getString(R.string.alert_type_17);
                        break;
                    case 18:
                        alertTypeString = UIUtils.getString(R.string.alert_type_18);
                        break;
                    case 19:
                        alertTypeString = UIUtils.getString(R.string.alert_type_19);
                        break;
                    case 20:
                        alertTypeString = UIUtils.getString(R.string.alert_type_20);
                        break;
                    case 21:
                        alertTypeString = UIUtils.getString(R.string.alert_type_21);
                        break;
                    case 22:
                        alertTypeString = UIUtils.getString(R.string.alert_type_22);
                        break;
                    case 23:
                        alertTypeString = UIUtils.getString(R.string.alert_type_23);
                        break;
                    case 24:
                        alertTypeString = UIUtils.getString(R.string.alert_type_24);
                        break;
                    case 25:
                        alertTypeString = UIUtils.getString(R.string.alert_type_25);
                        break;
                    case 26:
                        alertTypeString = UIUtils.getString(R.string.alert_type_26);
                        break;
                    case 27:
                        alertTypeString = UIUtils.getString(R.string.alert_type_27);
                        break;
                    case 28:
                        alertTypeString = UIUtils.getString(R.string.alert_type_28);
                        break;
                    case 29:
                        alertTypeString = UIUtils.getString(R.string.alert_type_29);
                        break;
                    case 30:
                        alertTypeString = UIUtils.getString(R.string.alert_type_30);
                        break;
                    case 31:
                        alertTypeString = UIUtils.getString(R.string.alert_type_31);
                        break;
                    case 32:
                        alertTypeString = UIUtils.getString(R.string.alert_type_32);
                        break;
                    case 33:
                        alertTypeString = UIUtils.getString(R.string.alert_type_33);
                        break;
                    case 34:
                        alertTypeString = UIUtils.getString(R.string.alert_type_34);
                        break;
                    case 35:
                        alertTypeString = UIUtils.getString(R.string.alert_type_35);
                        break;
                    case 36:
                        alertTypeString = UIUtils.getString(R.string.alert_type_36);
                        break;
                    case 37:
                        alertTypeString = UIUtils.getString(R.string.alert_type_37);
                        break;
                    case 38:
                        alertTypeString = UIUtils.getString(R.string.alert_type_38);
                        break;
                    case 39:
                        alertTypeString = UIUtils.getString(R.string.alert_type_39);
                        break;

                    case 40:
                        alertTypeString = UIUtils.getString(R.string.alert_type_40);
                        break;
                    case 41:
                        alertTypeString = UIUtils.getString(R.string.alert_type_41);
                        break;
                    case 42:
                        alertTypeString = UIUtils.getString(R.string.alert_type_42);
                        break;
                    case 43:
                        alertTypeString = UIUtils.getString(R.string.alert_type_43);
                        break;
                    case 44:
                        alertTypeString = UIUtils.getString(R.string.alert_type_44);
                        break;
                    case 45:
                        alertTypeString = UIUtils.getString(R.string.alert_type_45);
                        break;
                    case 46:
                        alertTypeString = UIUtils.getString(R.string.alert_type_46);
                        break;
                    case 47:
                        alertTypeString = UIUtils.getString(R.string.alert_type_47);
                        break;
                    case 48:
                        alertTypeString = UIUtils.getString(R.string.alert_type_48);
                        break;
                    case 49:
                        alertTypeString = UIUtils.getString(R.string.alert_type_49);
                        break;
                    case 50:
                        alertTypeString = UIUtils.getString(R.string.alert_type_50);
                        break;
                    case 51:
                        alertTypeString = UIUtils.getString(R.string.alert_type_51);
                        break;
                    case 52:
                        alertTypeString = UIUtils.getString(R.string.alert_type_52);
                        break;
                    case 53:
                        alertTypeString = UIUtils.getString(R.string.alert_type_53);
                        break;
                    case 54:
                        alertTypeString = UIUtils.getString(R.string.alert_type_54);
                        break;
                    case 55:
                        alertTypeString = UIUtils.getString(R.string.alert_type_55);
                        break;
                    case 56:
                        alertTypeString = UIUtils.getString(R.string.alert_type_56);
                        break;
                    case 57:
                        alertTypeString = UIUtils.getString(R.string.alert_type_57);
                        break;
                    case 58:
                        alertTypeString = UIUtils.getString(R.string.alert_type_58);
                        break;
                    case 59:
                        alertTypeString = UIUtils.getString(R.string.alert_type_59);
                        break;
                    case 60:
                        alertTypeString = UIUtils.getString(R.string.alert_type_60);
                        break;
                    case 61:
                        alertTypeString = UIUtils.getString(R.string.alert_type_61);
                        break;
                    case 62:
                        alertTypeString = UIUtils.getString(R.string.alert_type_62);
                        break;
                    case 63:
                        alertTypeString = UIUtils.getString(R.string.alert_type_63);
                        break;
                    case 64:
                        alertTypeString = UIUtils.getString(R.string.alert_type_64);
                        break;
                    case 65:
                        alertTypeString = UIUtils.getString(R.string.alert_type_65);
                        break;
                    case 66:
                        alertTypeString = UIUtils.getString(R.string.alert_type_66);
                        break;
                    case 67:
                        alertTypeString = UIUtils.getString(R.string.alert_type_67);
                        break;
                    case 68:
                        alertTypeString = UIUtils.getString(R.string.alert_type_68);
                        break;
                    case 69:
                        alertTypeString = UIUtils.getString(R.string.alert_type_69);
                        break;
                    case 70:
                        alertTypeString = UIUtils.getString(R.string.alert_type_70);
                        break;
                    case 71:
                        alertTypeString = UIUtils.getString(R.string.alert_type_71);
                        break;
                    case 72:
                        alertTypeString = UIUtils.getString(R.string.alert_type_72);
                        break;
                    case 73:
                        alertTypeString = UIUtils.getString(R.string.alert_type_73);
                        break;
                    case 74:
                        alertTypeString = UIUtils.getString(R.string.alert_type_74);
                        break;
                    case 75:
                        alertTypeString = UIUtils.getString(R.string.alert_type_75);
                        break;
                    case 76:
                        alertTypeString = UIUtils.getString(R.string.alert_type_76);
                        break;
                    case 77:
                        alertTypeString = UIUtils.getString(R.string.alert_type_77);
                        break;
                    case 78:
                        alertTypeString = UIUtils.getString(R.string.alert_type_78);
                        break;
                    case 79:
                        alertTypeString = UIUtils.getString(R.string.alert_type_79);
                        break;
                    case 80:
                        alertTypeString = UIUtils.getString(R.string.alert_type_80);
                        break;
                    case 81:
                        alertTypeString = UIUtils.getString(R.string.alert_type_81);
                        break;
                    case 82:
                        alertTypeString = UIUtils.getString(R.string.alert_type_82);
                        break;
                    default:
                        // 非预定义类型：把离开/返回的前缀换成本地化文字
                        if (itemAlertInfo.getMsg().toString().startsWith("离开")) {
                            alertTypeString = itemAlertInfo.getMsg().toString().replace("离开", UIUtils.getString(R.string.exit));
                        } else if (itemAlertInfo.getMsg().toString().startsWith("Leave")) {
                            alertTypeString = itemAlertInfo.getMsg().toString().replace("Leave", UIUtils.getString(R.string.exit));
                        }else if (itemAlertInfo.getMsg().toString().startsWith("離開")) {
                            alertTypeString = itemAlertInfo.getMsg().toString().replace("離開", UIUtils.getString(R.string.exit));
                        }else if (itemAlertInfo.getMsg().toString().startsWith("返回")) {
                            alertTypeString = itemAlertInfo.getMsg().toString().replace("返回", UIUtils.getString(R.string.back));
                        } else if (itemAlertInfo.getMsg().toString().startsWith("Back")) {
                            alertTypeString = itemAlertInfo.getMsg().toString().replace("Back", UIUtils.getString(R.string.back));
                        } else if (itemAlertInfo.getMsg().toString().startsWith("返回")) {
                            alertTypeString = itemAlertInfo.getMsg().toString().replace("返回", UIUtils.getString(R.string.back));
                        } else {
                            alertTypeString = itemAlertInfo.getMsg();
                        }
                        break;
                }
            }catch (Exception e){
                // Same rewriting as the default branch, for messages that are not integers. Keep
                // both lists in step when adding a prefix.
                if (itemAlertInfo.getMsg().toString().startsWith("离开")) {
                    alertTypeString = itemAlertInfo.getMsg().toString().replace("离开", UIUtils.getString(R.string.exit));
                } else if (itemAlertInfo.getMsg().toString().startsWith("Leave")) {
                    alertTypeString = itemAlertInfo.getMsg().toString().replace("Leave", UIUtils.getString(R.string.exit));
                }else if (itemAlertInfo.getMsg().toString().startsWith("離開")) {
                    alertTypeString = itemAlertInfo.getMsg().toString().replace("離開", UIUtils.getString(R.string.exit));
                }else if (itemAlertInfo.getMsg().toString().startsWith("返回")) {
                    alertTypeString = itemAlertInfo.getMsg().toString().replace("返回", UIUtils.getString(R.string.back));
                } else if (itemAlertInfo.getMsg().toString().startsWith("Back")) {
                    alertTypeString = itemAlertInfo.getMsg().toString().replace("Back", UIUtils.getString(R.string.back));
                } else if (itemAlertInfo.getMsg().toString().startsWith("返回")) {
                    alertTypeString = itemAlertInfo.getMsg().toString().replace("返回", UIUtils.getString(R.string.back));
                } else {
                    alertTypeString = itemAlertInfo.getMsg();
                }
                // Logged on every non-numeric message, not only on unexpected errors.
                IOUtils.log(getApplicationContext(), "Chat Exception e36");
            }
            viewHolder.setText(R.id.tvMsg,alertTypeString);
            View dot = viewHolder.getView(R.id.dot);
            if(dot != null){
                // The read state comes from the stored copy of the alert. An alert with no stored
                // record is shown as unread.
                ItemAlertInfo [] arr = getDB().getRecord(itemAlertInfo);
                if(arr != null && arr.length > 0){
                    dot.setVisibility(arr[0].isRead() ? View.GONE : View.VISIBLE);
                }else{
                    dot.setVisibility(View.VISIBLE);
                }

            }

        }
    }


    /**
     * Background task bound to one chat item, plus the Button and SeekBar it was created for.
     * AsyncTask types: String params, Integer progress, String result.
     */
    private class FtpDownloadAudioTask extends AsyncTask<String, Integer, String> {
        ItemChatInfo itemChatInfo;
        Button btn;
        SeekBar sb;

        /**
         * Keeps references to the views passed in, so they are the ones this task works against.
         */
        FtpDownloadAudioTask(ItemChatInfo chatInfo, Button btn, SeekBar sb){
            super();
            itemChatInfo = chatInfo;
            this.btn = btn;
            this.sb = sb;
        }
    }

}
