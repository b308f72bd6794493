package com.melvidor.gps365.menuact;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.melvidor.gps365.R;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.FtpUtil;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.UIUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ChatActivity extends BaseActivity implements View.OnClickListener, OnFtpAudioActivitiyListener,
        Serializable {

    static int duration;
    private ItemChatInfo currItemChatInfo;
    private DeviceInfo device;
    private LinearLayout recordingContainer;
    private TextView recordingHint;
    private Timer timer1;
    private Timer timer2;
    private int refreshTime;
    int sec;
    private String myIMEI;
    private String myName;
    private int myType;
    private File audiofile;//ftp录音文件路径和名称
    boolean getupdate;
    private MediaRecorder recorder;//录音机
    private boolean isSend;
    private boolean chating;
    private boolean isRecording; // 是否正在录音
    private String today;
    private final Handler mHandler;
    String md5;
    private Runnable mUpdateMicStatusTimer;

    // 上传录音文件并把本地记录加入 md5
    private class SubmitChatItemTask extends android.os.AsyncTask<String, Integer, String> {

        /**
         * The item is captured when the task is built, because currItemChatInfo is cleared in
         * onPostExecute and replaced on the next press.
         */
        ItemChatInfo itemChatInfo;

        SubmitChatItemTask(ItemChatInfo itemChatinfo) {
            this.itemChatInfo = itemChatinfo;
        }

        @Override
        public String doInBackground(String... arg0) {

            //录音文件名，带imei
            String str = myName + "#" + myIMEI + "#" + this.itemChatInfo.getFtpDateFormat() + "#" + audiofile.length() + ".amr";
            itemChatInfo.content = str;
            
            // 计算实际录音时长（秒）
            int actualDuration = 1; // 默认1秒
            try {
                if (audiofile != null && audiofile.exists()) {
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(audiofile.getAbsolutePath());
                    player.prepare();
                    int durationMs = player.getDuration();
                    int seconds = 1;
                    if (durationMs > 0) {
                        // Integer division truncates, so 2900 ms gives 2 s and 700 ms gives 0 s.
                        // The default of 1 applies only when the reported duration is not
                        // positive, the file is missing, or the player throws.
                        seconds = durationMs / 1000; // 转换为秒
                    }
                    player.release();
                    IOUtils.log(tag, getApplicationContext(), "计算录音时长: " + seconds + "秒 (原始:" + durationMs + "ms)");
                    actualDuration = seconds;
                } else {
                    IOUtils.log(tag, getApplicationContext(), "音频文件不存在，使用默认时长1秒");
                }
            } catch (Exception e) {
                IOUtils.log(tag, getApplicationContext(), "Chat Exception e149: " + e.getMessage() + ", 使用默认时长1秒");
            }
            
            try {
                FtpUtil.upload(myIMEI, str, audiofile);
                // 复制音频文件
                String dstFile = audiofile.getAbsolutePath().toString().substring(0,
                        audiofile.getAbsolutePath().toString().indexOf("/chat/") + 6) + str;
                File newAudioFile = new File(dstFile);
                FileUtils.copyfile(audiofile, newAudioFile);
                
                // Name, IMEI and duration in seconds are joined as name@IMEI_seconds. This runs
                // only after upload and copy succeed; otherwise the "_0" set when recording began
                // is kept.
                this.itemChatInfo.senderName = myName +"@"+ myIMEI +"_"+ actualDuration;
                IOUtils.log(tag, getApplicationContext(), "更新senderName: " + this.itemChatInfo.senderName);

                try {
                    
                    str = this.itemChatInfo.getSqlDateFormat();
                    // Each local record is appended as sender@#@content@#@date@#@; so it has the
                    // same fields and terminator as the other entries in md5.
                    String md5_item = this.itemChatInfo.senderName + "@#@" + itemChatInfo.content + "@#@" + str + "@#@;";
                    md5 += md5_item;
                    
                    HandleDat();
                    IOUtils.log(tag, getApplicationContext(), "添加本地记录到md5: " + md5_item);
                    
                } catch (Exception e) {
                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e145");
                }

            } catch (Exception e) {

                e.printStackTrace();
                // Both exits return the same result, so onPostExecute runs the same cleanup
                // whether the upload failed or not.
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
                IOUtils.log(tag, getApplicationContext(), "SubmitChatItemTask完成，开始清理状态");
                
                currItemChatInfo = null;
                // Nulling the field lets the next ACTION_DOWN skip the stop-and-release block.
                recorder = null;
                audiofile = null;
                isSend = true;
                sec = 0;
                // Clearing the start time keeps the next ACTION_DOWN from logging a stale value.
                Config.logTime = 0;
                isRecording = false;
                
                recordingContainer.setVisibility(View.INVISIBLE);
                
                // 停止音量检测
                mHandler.removeCallbacks(mUpdateMicStatusTimer);
                
                IOUtils.log(tag, getApplicationContext(), "状态清理完成: recorder=" + (recorder != null) + 
                    ", audiofile=" + (audiofile != null) + ", isSend=" + isSend + ", Config.logTime=" + Config.logTime);
                
                // 录音完成后重新启动定时器
                if (Config.SELDATE.equals(today)) {
                    timer1 = new Timer();
                    timer1.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    updateData(2);
                                }
                            });
                        }
                    }, new Date(), refreshTime * 1000);
                    IOUtils.log(tag, getApplicationContext(), "录音完成后重新启动timer1");
                }
                
                // VOICE is matched as a ";"-terminated list of upper-case device names, so the
                // trailing ";" keeps one name from matching a longer one.
                if (Config.VOICE.indexOf(device.device.toUpperCase() + ";") > -1) {
                    chating = true;
                    IOUtils.log(tag, getApplicationContext(), "重置chating为true");
                } else {
                    chating = false;
                    IOUtils.log(tag, getApplicationContext(), "重置chating为false");
                }
                RefreshChatView();
                // A new Timer is needed because the old one was cancelled when recording began,
                // and a cancelled Timer cannot be scheduled again. It refreshes the view every
                // second and polls for chat only while the network is up.
                timer2 = new Timer();
                timer2.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                RefreshChatView();
                                if (isNetworkConnected(ChatActivity.this)) {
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

    public class ScreenStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            // Only ACTION_SCREEN_OFF gets past this test. Both timers are cancelled and nulled so
            // later code creates fresh ones.
            if (!Intent.ACTION_SCREEN_ON.equals(action) && Intent.ACTION_SCREEN_OFF.equals(action)) {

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

    // 按住说话：按下开始录音，上滑取消，松开发送
    public class PressToSpeakListen implements View.OnTouchListener {

        private String chatTimeFormat;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    IOUtils.log(tag, getApplicationContext(), "开始录音: ACTION_DOWN, recorder=" + (recorder != null) + ", audiofile=" + (audiofile != null) + ", isSend=" + isSend);

                    // 检查录音权限
                    if (!isRecordAudioPermissionGranted(0)) {
                        IOUtils.log(tag, getApplicationContext(), "录音权限检查失败");
                        return false;
                    }
                    
                    IOUtils.log(tag, getApplicationContext(), "录音权限检查通过，开始录音流程");


                    // The timers are stopped for the length of the recording and restarted in
                    // onPostExecute.
                    if (timer1 != null) {

                        timer1.cancel();
                        timer1 = null;
                        IOUtils.log(tag, getApplicationContext(), "暂停timer1避免干扰录音");
                    }
                    if (timer2 != null) {

                        timer2.cancel();
                        timer2 = null;
                        IOUtils.log(tag, getApplicationContext(), "暂停timer2避免干扰录音");
                    }
                    // 重置录音开始时间
                    if (Config.logTime != 0) {
                        IOUtils.log(tag, getApplicationContext(), "警告: Config.logTime不为0，原值=" + Config.logTime);
                    }
                    Config.logTime = System.currentTimeMillis();
                    IOUtils.log(tag, getApplicationContext(), "重置录音开始时间: " + Config.logTime + ", 当前时间: " + System.currentTimeMillis());
                    
                    // 设置录音状态
                    isRecording = true;
                    IOUtils.log(tag, getApplicationContext(), "设置录音状态: isRecording=" + isRecording);
                    
                    // 如果录音界面已显示，先隐藏再重新显示
                    if (recordingContainer.getVisibility() == View.VISIBLE) {
                        IOUtils.log(tag, getApplicationContext(), "警告: 录音界面仍然可见，强制隐藏");
                        recordingContainer.setVisibility(View.INVISIBLE);
                    }
                    
                    // 检查网络状态
                    if (!isNetworkConnected(ChatActivity.this)) {
                        IOUtils.log(tag, getApplicationContext(), "网络未连接，无法录音");
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        return false;
                    }
                    
                    
                    // A leftover recorder is stopped and then released. stop() throws if it never
                    // started, so that failure is ignored and release still runs.
                    if (recorder != null) {
                        try {
                            recorder.setOnErrorListener(null);
                            recorder.setOnInfoListener(null);
                            recorder.setPreviewDisplay(null);
                            recorder.stop();
                        } catch (Exception e) {

                        }

                        try {

                            recorder.release();
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e153: " + e.getMessage());
                        }

                        recorder = null;
                    }
                    
                    // 停止音量检测
                    mHandler.removeCallbacks(mUpdateMicStatusTimer);

                    // 取消之前的录音
                    File file = new File(IOUtils.DataLoc(getBaseContext(), "chat"));
                    if (file.exists()) {
                        try {

                            if (audiofile != null && audiofile.exists()) {

                                if (audiofile.getParent() != null) {

                                    try {

                                        audiofile.delete();// 删除之前的录音文件
                                    } catch (Exception e) {
                                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e151: " + e.getMessage());
                                    }
                                }

                            }

                            currItemChatInfo = new ItemChatInfo();
                            currItemChatInfo.msgType = 2;
                            currItemChatInfo.date = new Date();
                            currItemChatInfo.setDate();
                            currItemChatInfo.senderName = myName + "@" + myIMEI + "_0";
                            
                            currItemChatInfo.senderType = myType;
                            
                            String str = myName + "#" + myIMEI + "#" + currItemChatInfo.getFtpDateFormat();
                            // createTempFile puts a generated part between the prefix and ".amr",
                            // so two presses never write to the same file. The upload name is
                            // built separately from this prefix.
                            audiofile = File.createTempFile(str, ".amr", file);

                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e30: " + e.getMessage());

                        }
                    }
                    // audiofile is only recreated when the chat folder exists. Otherwise the
                    // previous value is used here.
                    recorder = new MediaRecorder();
                    IOUtils.log(tag, getApplicationContext(), "创建新的MediaRecorder: " + (recorder != null));
                    
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorder.setOutputFile(audiofile.getAbsolutePath());
                    
                    IOUtils.log(tag, getApplicationContext(), "录音器配置完成，输出文件: " + audiofile.getAbsolutePath());

                    try {
                        IOUtils.log(tag, getApplicationContext(), "开始准备录音器");
                        recorder.prepare();
                        IOUtils.log(tag, getApplicationContext(), "录音器准备完成，开始录音");
                        recorder.start();
                        IOUtils.log(tag, getApplicationContext(), "录音已开始");

                        // 延时停止录音

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (recordingContainer.getVisibility() == View.VISIBLE) {

                                    stopRecoder();
                                    recordingContainer.setVisibility(View.INVISIBLE);
                                    if (isSend) {

                                        new SubmitChatItemTask(currItemChatInfo).execute();

                                    }

                                }
                            }
                        }, 30050L);

                    } catch (Exception e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e31");

                    }
                    
                    // 开始监听输入音量
                    updateMicStatus();

                    // 显示录音界面
                    recordingContainer.setVisibility(View.VISIBLE);
                    IOUtils.log(tag, getApplicationContext(), "显示录音界面: " + (recordingContainer.getVisibility() == View.VISIBLE));
                    
                    recordingHint.setText(UIUtils.getString(R.string.slide_cancel_send));
                    recordingHint.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isRecordAudioPermissionGranted(0)) {
                        return false;
                    }

                    // 手指移出按钮上方，取消发送
                    if (event.getY() < 0) {
                        isSend = false;
                        recordingHint.setText(UIUtils.getString(R.string.up_cancel_send));
                    } else {
                        isSend = true;
                        recordingHint.setText(UIUtils.getString(R.string.slide_cancel_send));
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isRecordAudioPermissionGranted(0)) {
                        return false;
                    }
                    try {
                        long timeInterval = System.currentTimeMillis() - Config.logTime;
                        IOUtils.log(tag, getApplicationContext(), "ACTION_UP: 录音时长=" + timeInterval + "ms, Config.logTime=" + Config.logTime + ", 当前时间=" + System.currentTimeMillis());
                        
                        // A press shorter than 500 ms only hides the panel and sends nothing.
                        if (timeInterval < 500) {
                            IOUtils.log(tag, getApplicationContext(), "录音时长太短，取消发送");

                            recordingContainer.setVisibility(View.INVISIBLE);

                            return false;

                        }


                        mProgressDilog.showProgressDilog(null);


                        // The visibility check keeps stopRecoder from running twice when the 30 s
                        // timeout has already stopped the recording and hidden the panel.
                        if (recordingContainer.getVisibility() == View.VISIBLE) {
                            stopRecoder();
                        }
                    } catch (Exception e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e32");

                    }
                    
                    try {
                    	recordingContainer.setVisibility(View.INVISIBLE);
                        IOUtils.log(tag, getApplicationContext(), "ACTION_UP: isSend=" + isSend + ", currItemChatInfo=" + (currItemChatInfo != null));

                        // isSend reflects the last move: it stays false if the finger was released
                        // above the button.
                        if (isSend) {
                            IOUtils.log(tag, getApplicationContext(), "开始执行SubmitChatItemTask");
                            new SubmitChatItemTask(currItemChatInfo).execute();


                        } else {
                            IOUtils.log(tag, getApplicationContext(), "用户取消发送，不执行SubmitChatItemTask");
                        }
					} catch (Exception e) {
						IOUtils.log(tag, getApplicationContext(), "Chat Exception e32: " + e.getMessage());
					}
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

}
