/*
 * Keeps a singleton MediaPlayer playing short silent WAV clips while the custom screen-off action
 * is in effect. init runs once: it stores the application context, creates a Handler, builds the
 * player (which starts a first clip) and registers ScreenStateReceiver. The off action clears
 * isPause and plays a clip. Each completion then schedules the next clip five seconds later while
 * isPause is false. The on action sets isPause, drops pending callbacks and pauses. The Handler is
 * created with no Looper argument, so init must run on a thread that has a Looper.
 */
package com.melvidor.gps365.util;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;

import com.blankj.utilcode.util.Utils;

import java.io.IOException;
import java.util.Random;

/**
 * desc:通过播放无声音的音频文件,达到后台保活APP的目的
 */
public class KeepLiveHelper {
    private static final String TAG = "KeepLiveHelper";

    // ==============播放无声音乐,达到保活APP的目的============
    private MediaPlayer mediaPlayer;
    private Handler handler;
    /**
     * Starts true, so the first clip played from initMediaPlayer ends without repeating until an
     * off action arrives.
     */
    private boolean isPause = true;
    private Application mContext;
    /**
     * The clip lengths in milliseconds are 6000, 8000, 10000, 12000 and 15000; play picks one with
     * nextInt(5).
     */
    final int[] DURATIONS = new int[]{(int) (2000 * 3.0), (int) (2000 * 4.0), (int) (2000 * 5.0), (int) (2000 * 6.0), (int) (2500 * 6.0)};
    // ==============播放无声音乐,达到保活APP的目的============

    private ScreenStateReceiver screenStateReceiver;

    /**
     * Makes repeated init calls no-ops, so the player and receiver are created and registered only
     * once.
     */
    private boolean isIniitialized = false; //是否是初始化状态

    public static KeepLiveHelper getInstance() {
        return instance;
    }

    private static KeepLiveHelper instance = new KeepLiveHelper();

    public void init() {
        if(isIniitialized) {
            Log.e(TAG, "KeepLiveHelper isIniitialized");
            return;
        }
        isIniitialized = true;

        mContext = Utils.getApp();
        handler = new Handler();

        initMediaPlayer();
        initRegister();
    }

    private void initRegister(){
        if (screenStateReceiver == null) {
            screenStateReceiver = new ScreenStateReceiver();
        }
        IntentFilter screenFilter = new IntentFilter();
        // The receiver reacts only to these two action strings, so whatever sends them drives play
        // and pause.
        screenFilter.addAction("_ACTION_SCREEN_OFF");
        screenFilter.addAction("_ACTION_SCREEN_ON");
        RegisterReceiverHelper.registerReceiver(mContext, screenStateReceiver, screenFilter);
    }

    /**
     * 使用mediaPlayer播放音频解决保活
     */
    private void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // A partial wake lock is held while playback runs; this requires the WAKE_LOCK
            // permission.
            mediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
            // 不循环播放
            mediaPlayer.setLooping(false);
            // 设置音量大小0-1之间必须都设置
            mediaPlayer.setVolume(0.0f, 0.0f);
            //播放完成的监听
            mediaPlayer.setOnCompletionListener(mp -> {
                Log.i(TAG, "play complete");
                //一次播放结束，未暂停时延迟5s再播放
                if (!isPause) {
                    // The next play is posted to the handler; the screen-on branch removes it if
                    // it is still pending.
                    handler.postDelayed(() -> {
                        play();
                    }, 5 * 1000);
                }
            });
            //播放错误的监听，不做处理
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                // Returning false makes MediaPlayer call the completion listener after an error,
                // so errors also lead into the rescheduling path.
                return false;
            });
            //使用mediaPlayer播放音频解决方案
            play();
        }
    }

    /**
     * 播放一段随机时长的无声音频
     */
    private void play() {
        try {
            // stop and then reset return the player to the idle state, where setDataSource is
            // allowed again.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            Log.i(TAG, "===========play music");
            //播放的音频文件  (此处播放一段时长随机时间的wav无声音乐)
            String dataUrl = "data:audio/wav;base64," + base64Encode2String(SilenceAudioUtils.makeSilenceWav(Long.valueOf(DURATIONS[new Random().nextInt(5)])));

            // The silent clip is built in memory and passed as a base64 data URI, so no file is
            // written.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            //设置播放的文件路径
            mediaPlayer.setDataSource(dataUrl);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(mp -> {
                Log.i(TAG, "=========== onPrepared");
                //开始播放
                mediaPlayer.start();
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停
     */
    private void pause() {
        // Does nothing when the player is missing or not playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            Log.i(TAG, "===========play pause");
        }
    }

    /**
     * 锁屏/解锁广播接收者
     */
    private class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //锁屏
            if (intent.getAction().equals("_ACTION_SCREEN_OFF")) {
                Log.i(TAG, "_ACTION_SCREEN_OFF");
                // Clearing isPause enables the completion-driven loop.
                isPause = false;
                KeepLiveHelper.this.play();
                //解锁
            } else if (intent.getAction().equals("_ACTION_SCREEN_ON")) {
                Log.i(TAG, "_ACTION_SCREEN_ON");
                isPause = true;
                // Removes any pending delayed play so that playback does not restart after the
                // pause.
                handler.removeCallbacksAndMessages(null);
                pause();
            }
        }
    }

    private String base64Encode2String(byte[] input) {
        // Null or empty input gives an empty string rather than an encoding.
        if (input == null || input.length == 0) return "";
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

}
