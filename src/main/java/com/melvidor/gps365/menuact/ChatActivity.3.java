package com.melvidor.gps365.menuact;

import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.melvidor.gps365.adapter.ItemChatAdapter;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.FtpUtil;
import com.melvidor.gps365.util.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Chat screen for one device. It downloads, shares and deletes voice messages whose content has
 * the form "x#field1#yyyyMMdd#number.amr".
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, OnFtpAudioActivitiyListener,Serializable {
    /**
     * Static, so it is shared by every instance. Each share resets it to false before starting a
     * download.
     */
    public static boolean dl_fin;
    private DeviceInfo device;
    private ItemChatAdapter itemChatAdapter;
    private ListView listView;
    private MediaPlayer mediaPlayer;
    /**
     * The file last chosen for sharing. Timer callbacks read it when they fire, not when they were
     * scheduled.
     */
    File sharefile;
    String nshare;
    /**
     * Holds a count of days, not milliseconds. It persists between calls.
     */
    long diffTimeInMillis;
    private int scrolledX;
    private int scrolledY;
    private ArrayList<ItemChatInfo> itemChatInfoList;
    /**
     * Holds the text last read from a store by del_voice.
     */
    String md5;

    private void share_voice(ItemChatInfo itim,int no) {
        IOUtils.log(tag, getApplicationContext(), " share_voice no:"+no);
        mProgressDilog.showProgressDilog(null);
        try {
            String[] spstr = itim.content.split("#");
            sharefile = chatFile(itim.content);
            if (!sharefile.exists()) {
                try {
                    String[] daystr = itim.content.split("#");
                    if (daystr.length > 0) {
                        // Field 2 must be yyyyMMdd. Content with fewer than four '#' fields is
                        // caught here or by the outer catch. A failed parse leaves
                        // diffTimeInMillis at whatever an earlier call stored, and that stale
                        // value goes to getFile.
                        if (!(daystr[2].equals("") || daystr[2].equals("null") || daystr[2].equals(null))) {
                            Calendar calendar0 = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                            Calendar calendar1 = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                            try {
                                int year1 = Integer.valueOf(daystr[2].substring(0,4));
                                int Month1 = Integer.valueOf(daystr[2].substring(4,6));
                                int Day1 = Integer.valueOf(daystr[2].substring(6,8));
                                long diff=0L;
                                calendar1.set(Calendar.YEAR,year1);
                                // Calendar months are zero-based, so "01" becomes 0.
                                calendar1.set(Calendar.MONTH,Month1-1);
                                calendar1.set(Calendar.DATE,Day1);
                                // Both calendars are built in GMT a moment apart and keep the
                                // current time of day, so the difference is close to whole days.
                                // Integer division truncates, e.g. 172,800,000 ms gives 2.
                                diff = calendar0.getTimeInMillis()-calendar1.getTimeInMillis();
                                diffTimeInMillis = diff /1000 /60 /60 / 24;
                            }catch (Exception e5){
                                IOUtils.log(tag, getApplicationContext(), "Chat Exception e60");
                            }
                        }
                    }
                }catch (Exception e){
                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e61");
                }
                dl_fin = false;
                String vs = itim.senderName.substring(itim.senderName.indexOf("@")+1);
                // Field 3 without ".amr" must be an integer. Anything else throws, skips the
                // download and only dismisses the progress dialog.
                int chk_voice = Integer.valueOf(spstr[3].replace(".amr",""));
                vs =  vs.substring(vs.indexOf("_")+1);
                // only compared on HUAWEI devices
                int ffo = Build.MANUFACTURER.equals("HUAWEI") ? Integer.valueOf(vs) : 0;

                if(!Build.MANUFACTURER.equals("HUAWEI")){
                    FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                }else if((ffo == 43) && (chk_voice == 30596)) {
                    FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                }else if((ffo == 30) && (chk_voice == 21258)) {
                    FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                }else if((ffo == 14) && (chk_voice == 10156)) {
                    FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                }else if((ffo == 10) && (chk_voice == 7384)) {
                    FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                }else {
                    if (Build.VERSION.SDK_INT >= 29) {
                        if((ffo != 14) && (chk_voice == 10156)){
                            FtpUtil.getFile(spstr[1], itim.content, itim.senderName, diffTimeInMillis, 2);
                        } else if((ffo != 43) && (chk_voice == 30596)){
                            FtpUtil.getFile(spstr[1], itim.content, itim.senderName, diffTimeInMillis, 2);
                        } else if((ffo == 43) && (chk_voice != 30596)){
                            FtpUtil.getFile(spstr[1], itim.content, itim.senderName, diffTimeInMillis, 2);
                        } else if((ffo != 10) && (chk_voice == 7384)){
                            FtpUtil.getFile(spstr[1], itim.content, itim.senderName, diffTimeInMillis, 2);
                        } else {
                            FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                        }
                    } else {
                        FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                    }
                }
                // The file is checked a fixed 3 seconds after getFile returns. A slower download
                // shows "File not found". This runs on the Timer thread, so the toast is posted to
                // the UI thread. sharefile is read when the timer fires, so a share started
                // meanwhile replaces it.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        if(sharefile.exists()) {
                            IOUtils.log(tag, getApplicationContext(), " Timer 12");
                            shareaudio(sharefile,12);
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),"File not found "+sharefile.getAbsolutePath(),Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }, 3000);
            } else {
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                IOUtils.log(tag, getApplicationContext(), " Timer 13");
                shareaudio(sharefile,13);
            }
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), " Timer 13 Exception e");
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
        }
    }
    private void share_voice(String fm,int ck) {
        IOUtils.log(tag, getApplicationContext(), " share_voice no:"+ck);
        mProgressDilog.showProgressDilog(null);
        try {
            // nshare is expected as "content@@@sender". It is cleared after the attempt whether it
            // succeeded or threw.
            String[] ne = nshare.split("@@@");
            String[] spstr = ne[0].split("#");
            sharefile = chatFile(ne[0]);
            IOUtils.log(tag, getApplicationContext(), " share_voice no:"+ck+" "+sharefile.toString());
            if (!sharefile.exists()) {
                IOUtils.log(tag, getApplicationContext(), " share_voice 1 "+sharefile.toString());
                try {
                    spstr = ne[0].split("#");
                    if (spstr.length > 0) {
                        if (!(spstr[2].equals("") || spstr[2].equals("null") || spstr[2].equals(null))) {
                            Calendar calendar0 = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                            Calendar calendar1 = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                            try {
                                int year1 = Integer.valueOf(spstr[2].substring(0,4));
                                int Month1 = Integer.valueOf(spstr[2].substring(4,6));
                                int Day1 = Integer.valueOf(spstr[2].substring(6,8));
                                long diff=0L;
                                calendar1.set(Calendar.YEAR,year1);
                                calendar1.set(Calendar.MONTH,Month1-1);
                                calendar1.set(Calendar.DATE,Day1);
                                diff = calendar0.getTimeInMillis()-calendar1.getTimeInMillis();
                                diffTimeInMillis = diff /1000 /60 /60 / 24;
                            }catch (Exception e5){
                                IOUtils.log(tag, getApplicationContext(), "Chat Exception e56");
                            }
                        }
                    }
                }catch (Exception e){
                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e57");
                }
                dl_fin = false;
                String vs = ne[1].substring(ne[1].indexOf("@")+1);
                int chk_voice = Integer.valueOf(spstr[3].replace(".amr",""));
                vs =  vs.substring(vs.indexOf("_")+1);
                // only compared on HUAWEI devices
                int ffo = Build.MANUFACTURER.equals("HUAWEI") ? Integer.valueOf(vs) : 0;
                if(!Build.MANUFACTURER.equals("HUAWEI")){
                    FtpUtil.getFile(spstr[1], ne[0],ne[1],diffTimeInMillis,1);
                }else if((ffo == 43) && (chk_voice == 30596)) {
                    FtpUtil.getFile(spstr[1], ne[0],ne[1],diffTimeInMillis,1);
                }else if((ffo == 30) && (chk_voice == 21258)) {
                    FtpUtil.getFile(spstr[1], ne[0],ne[1],diffTimeInMillis,1);
                }else if((ffo == 14) && (chk_voice == 10156)) {
                    FtpUtil.getFile(spstr[1], ne[0],ne[1],diffTimeInMillis,1);
                }else if((ffo == 10) && (chk_voice == 7384)) {
                    FtpUtil.getFile(spstr[1], ne[0],ne[1],diffTimeInMillis,1);
                }else {
                    // Same threshold as the API 29 check in the other overloads.
                    if (Build.VERSION.SDK_INT > 28) {

                        if((ffo != 14) && (chk_voice == 10156)){
                            FtpUtil.getFile(spstr[1],ne[0], ne[1], diffTimeInMillis, 2);
                        } else if((ffo != 43) && (chk_voice == 30596)){
                            FtpUtil.getFile(spstr[1],ne[0], ne[1], diffTimeInMillis, 2);
                        } else if((ffo == 43) && (chk_voice != 30596)){
                            FtpUtil.getFile(spstr[1], ne[0], ne[1], diffTimeInMillis, 2);
                        } else if((ffo != 10) && (chk_voice == 7384)){
                            FtpUtil.getFile(spstr[1],ne[0], ne[1], diffTimeInMillis, 2);
                        } else {
                            FtpUtil.getFile(spstr[1], ne[0],ne[1],diffTimeInMillis,1);
                        }
                    } else {
                        FtpUtil.getFile(spstr[1], ne[0],ne[1],diffTimeInMillis,1);
                    }
                }
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        if(sharefile.exists()) {
                            IOUtils.log(tag, getApplicationContext(), " Timer 12");
                            shareaudio(sharefile,12);
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),"File not found "+sharefile.getAbsolutePath(),Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }, 3000);
            } else {
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                shareaudio(sharefile,13);
            }
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e59");
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
        }
        nshare="";
    }
    private void share_voice(int pp) {
        IOUtils.log(tag, getApplicationContext(), " Timer share_voice");
        mProgressDilog.showProgressDilog(null);
        try {
            // An index outside itemChatInfoList is caught below and only dismisses the dialog.
            ItemChatInfo itim = itemChatInfoList.get(pp);
            String[] spstr = itim.content.split("#");
            sharefile = chatFile(itim.content);
            if (!sharefile.exists()) {
                try {
                    spstr = itim.content.split("#");
                    if (spstr.length > 0) {
                        if (!(spstr[2].equals("") || spstr[2].equals("null") || spstr[2].equals(null))) {
                            Calendar calendar0 = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                            Calendar calendar1 = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                            try {
                                int year1 = Integer.valueOf(spstr[2].substring(0,4));
                                int Month1 = Integer.valueOf(spstr[2].substring(4,6));
                                int Day1 = Integer.valueOf(spstr[2].substring(6,8));
                                long diff=0L;
                                calendar1.set(Calendar.YEAR,year1);
                                calendar1.set(Calendar.MONTH,Month1-1);
                                calendar1.set(Calendar.DATE,Day1);
                                diff = calendar0.getTimeInMillis()-calendar1.getTimeInMillis();
                                diffTimeInMillis = diff /1000 /60 /60 / 24;
                            }catch (Exception e5){
                                IOUtils.log(tag, getApplicationContext(), "Chat Exception e63");
                            }
                        }
                    }
                }catch (Exception e){
                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e64");
                }
                dl_fin = false;
                String vs = itim.senderName.substring(itim.senderName.indexOf("@")+1);
                int chk_voice = Integer.valueOf(spstr[3].replace(".amr",""));
                vs =  vs.substring(vs.indexOf("_")+1);
                // only compared on HUAWEI devices
                int ffo = Build.MANUFACTURER.equals("HUAWEI") ? Integer.valueOf(vs) : 0;
                if(!Build.MANUFACTURER.equals("HUAWEI")){
                    FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                }else if((ffo == 43) && (chk_voice == 30596)) {
                    FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                }else if((ffo == 30) && (chk_voice == 21258)) {
                    FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                }else if((ffo == 14) && (chk_voice == 10156)) {
                    FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                }else if((ffo == 10) && (chk_voice == 7384)) {
                    FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                }else {
                    if (Build.VERSION.SDK_INT >= 29) {
                        if((ffo != 14) && (chk_voice == 10156)){
                            FtpUtil.getFile(spstr[1], itim.content, itim.senderName, diffTimeInMillis, 2);
                        } else if((ffo != 43) && (chk_voice == 30596)){
                            FtpUtil.getFile(spstr[1], itim.content, itim.senderName, diffTimeInMillis, 2);
                        } else if((ffo == 43) && (chk_voice != 30596)){
                            FtpUtil.getFile(spstr[1], itim.content, itim.senderName, diffTimeInMillis, 2);
                        } else if((ffo != 10) && (chk_voice == 7384)){
                            FtpUtil.getFile(spstr[1], itim.content, itim.senderName, diffTimeInMillis, 2);
                        } else {
                            FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                        }
                    } else {
                        FtpUtil.getFile(spstr[1], itim.content,itim.senderName,diffTimeInMillis,1);
                    }
                }
                // Re-resolved just before scheduling so the timer shares this item's file.
                sharefile = chatFile(itim.content);
                // Unlike the other overloads, this timer calls shareaudio without checking that
                // the file exists.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        IOUtils.log(tag, getApplicationContext(), " Timer 15");
                        shareaudio(ChatActivity.this.sharefile,15);
                    }
                }, 3000);
            } else {
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                IOUtils.log(tag, getApplicationContext(), " Timer 16");
                shareaudio(sharefile,16);
            }
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e66");
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
        }
    }
    /**
     * Deletes one voice message from both stored lists, the local list, the server side and the
     * local chat folder.
     */
    private void del_voice(final ItemChatInfo itim) {
        String ftp_vc = itim.content;
        String sdat = itim.date.toString();
        // Locale.ENGLISH is needed because the day and month names from Date.toString are English.
        SimpleDateFormat inputFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

        Date date = null;
        try {
            date = inputFormat.parse(sdat);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Single "H" gives an unpadded hour, matching how entries are stored.
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
        String sfrom = outputFormat.format(date);
        String req_date_time = DateUtil.zone2UTC(sfrom);
        // drop a leading zero from the hour
        if(req_date_time.substring(11,12).equals("0") || req_date_time.substring(11,12).toString() == "0"){
            String ends=req_date_time.substring(0,10);
            ends = ends + " " + req_date_time.substring(12);
            req_date_time = ends;
        }
        // Exact stored entry form, including the trailing "@#@;". Only an exact substring match is
        // removed.
        String drr = itim.senderName + "@#@" + itim.content + "@#@" + req_date_time + "@#@;";
        try {
            md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei + Config.SELDATE));
            if (md5.indexOf(drr) > -1) {
                md5 = md5.replace(drr, "");
                try {
                    // When 10 characters or fewer remain, the store is deleted rather than
                    // rewritten.
                    if (md5.length() > 10) {
                        IOUtils.writemd5(getApplicationContext(), FileUtils.encodeWord(device.imei + Config.SELDATE), md5);
                    } else {
                        IOUtils.delmd5(getApplicationContext(), FileUtils.encodeWord(device.imei + Config.SELDATE));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } catch (UnsupportedEncodingException e) {
            IOUtils.log(tag, getApplicationContext(), "onCreate UnsupportedEncodingException e " + md5);
        }
        try {
            // The same entry is also removed from the store keyed by the IMEI alone.
            md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei));
            if (md5.indexOf(drr) > -1) {
                md5 = md5.replace(drr, "");
                try {
                    if (md5.length() > 10) {
                        IOUtils.writemd5(getApplicationContext(), FileUtils.encodeWord(device.imei), md5);
                    } else {
                        IOUtils.delmd5(getApplicationContext(), FileUtils.encodeWord(device.imei));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } catch (UnsupportedEncodingException e) {
        }
        HandleDat();
        try {
            // Reloaded after HandleDat so md5 reflects the store as it now stands.
            md5 = IOUtils.getmd5(getApplicationContext(), FileUtils.encodeWord(device.imei + Config.SELDATE));
        } catch (UnsupportedEncodingException e) {
            IOUtils.log(tag, getApplicationContext(), "onCreate UnsupportedEncodingException e " + md5);
        }
        for (int i = 0; i < itemChatInfoList.size(); i++) {
            if (itemChatInfoList.get(i).content == itim.content) {
                itemChatInfoList.remove(i);
            }
        }
        // The adapter is notified here only while no MediaPlayer exists. RefreshChatView below
        // runs in every case.
        if (mediaPlayer == null) {
            itemChatAdapter.notifyDataSetChanged();
        }
        Appdelmsg(req_date_time, ftp_vc, "1");
        try {
            // The local file is removed after the store entries. A failure here is only logged,
            // and the refresh still runs.
            File file = chatFile(ftp_vc);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e68");
        }
        RefreshChatView();
        // Restores the scroll position after the list is rebuilt.
        getXY(6);
        listView.setSelectionFromTop(scrolledX, scrolledY);
        IOUtils.log(tag, getApplicationContext(), "del Chat 888");
    }

    /**
     * Resolves a chat file name inside the app's "chat" directory. Names whose canonical path
     * lands outside it, such as ones containing "..", are rejected with IOException, so every
     * share and delete caller fails into its catch instead of touching other files.
     */
    private File chatFile(String name) throws IOException {
        String dir = IOUtils.DataLoc(this, "chat") + "/";
        File file = new File(dir + name);
        String basePath = new File(dir).getCanonicalPath();
        // The separator is appended so a sibling like "chat2/x" cannot pass the prefix test
        // against "chat".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid chat file name: " + name);
        }
        return file;
    }
}
