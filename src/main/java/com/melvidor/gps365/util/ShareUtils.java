package com.melvidor.gps365.util;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ZipUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.bean.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * Opens system share choosers through ACTION_SEND intents started with ActivityUtils. It shares a
 * bitmap, a set of files zipped into one archive, or a text summary of a device's position.
 */
public class ShareUtils {

    /**
     * 分享图片
     *
     * @param bmp 要分享的图片
     */
    public static void shareImage(Bitmap bmp) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // 先将图片插入媒体库得到uri
        ContentResolver contentResolver = Utils.getApp().getContentResolver();
        // The bitmap is first saved into the media store so the share target gets a content URI.
        // If the insert returns null, the method returns without sharing.
        String imagePath = MediaStore.Images.Media.insertImage(contentResolver, bmp, "IMG" + Calendar.getInstance().getTime(), null);
        if (imagePath == null) {
            return;
        }
        Uri imageUri = Uri.parse(imagePath);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent = Intent.createChooser(shareIntent, "Qrcode");
        ActivityUtils.startActivity(shareIntent);
    }


    /**
     * 分享文件（压缩为zip后分享）
     *
     * @param files 要分享的文件
     */
    public static void shareFile(List<File> files) {
        try {
            String outPath = PathUtils.getFilePath() + "compress";
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(outPath);
            // The compress folder is emptied on every call, so only the newest archive stays
            // there. This happens even when the file list turns out to be empty.
            com.blankj.utilcode.util.FileUtils.deleteFilesInDir(outPath);
            if (CollectionUtils.isEmpty(files)) {
                ToastUtils.showShort("分享文件不存在");
                return;
            }
            // Each archive is named by the current milliseconds, so archives from successive calls
            // do not clash.
            File file = new File(outPath + File.separator + TimeUtils.getNowMills() + ".zip");
            final Intent emailer = new Intent(Intent.ACTION_SEND);
            ZipUtils.zipFiles(files, file);
            emailer.putExtra(Intent.EXTRA_STREAM, UriUtils.file2Uri(file));
            emailer.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailer.setType("application/vnd.ms-excel");
            // setFlags replaces the read-permission flag added earlier, which is why it is added
            // again on the next line.
            emailer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailer.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ActivityUtils.startActivity(Intent.createChooser(emailer, "分享文件"));
        } catch (IOException e) {
            ToastUtils.showShort(e.toString());
        }
    }

    public static void sharePosition(String versionString, DeviceInfo devInfo, String
            time, String address, String jingwei) {

        Intent intent = new Intent(Intent.ACTION_SEND);// 启动分享发送的属性
        intent.setType("text/plain");// 分享发送的数据类型
        // 分享的主题
        intent.putExtra(Intent.EXTRA_SUBJECT, UIUtils.getString(R.string.loc_share));
        intent.putExtra(Intent.EXTRA_TITLE, UIUtils.getString(R.string.loc_share));
        // devInfo, address and jingwei must be non-null, since their fields and trim() are used
        // directly. The message lines are IMEI, time, address, coordinates and version.
        intent.putExtra(Intent.EXTRA_TEXT, "IMEI " + devInfo.imei + "\n" + UIUtils.getString(R.string.ic_menu_gps) + UIUtils.getString(R.string.time) + " " + time + "\n" + UIUtils.getString(R.string.ic_menu_gps) + " " + address.trim() + "\n" + jingwei.trim() + "\n" + versionString);// 分享的内容
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.startActivity(Intent.createChooser(intent, UIUtils.getString(R.string.loc_share)));// 目标应用选择对话框的标题
    }
}
