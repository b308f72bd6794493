package com.melvidor.gps365.listener;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.bean.ItemPicInfo;

/**
 * 聊天/拍照列表的行内操作回调（ItemChatAdapter、ItemPicAdapter 调用）：查看图片、下载播放语音、分享语音。
 * 聊天页和拍照页各只实现其中一部分，其余为空的默认实现。
 */
public interface OnFtpAudioActivitiyListener {

    /** 查看聊天中的图片 */
    void startFtpImageActivity(ItemChatInfo info, ImageView imageView);

    /** 查看拍照记录中的图片 */
    default void startFtpImageActivity(ItemPicInfo info, ImageView imageView) {
    }

    /** 下载并播放语音（聊天页） */
    default void startFtpAudioActivity(ItemChatInfo info, Button button, ImageView unread, SeekBar seekBar) {
    }

    default void startFtpAudioActivity(ItemChatInfo info, Button button) {
    }

    default void startFtpAudioActivity(ItemPicInfo info, Button button) {
    }

    /** 播放已下载的语音 */
    default void startAudioActivity(ItemChatInfo info, Button button, ImageView unread, SeekBar seekBar) {
    }

    /** 分享语音 */
    default void starthareActivity(ItemChatInfo info) {
    }
}
