package com.melvidor.gps365.activity.home.tab;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import com.melvidor.gps365.R;
import com.melvidor.gps365.adapter.ItemChatAdapter;
import com.melvidor.gps365.base.TabBaseFragment2;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.util.FtpUtil;
import com.melvidor.gps365.util.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class TabChatFragment extends TabBaseFragment2 implements View.OnClickListener, OnFtpAudioActivitiyListener , Serializable {
    static int duration = 0;
    static int currentPosition = 0;
    private MediaPlayer mediaPlayer;
    long diffTimeInMillis;
    Timer timer;
    private ArrayList<ItemChatInfo> itemChatInfoList;
    int ftpsec;
    private Boolean play;
    private Boolean dl;
    Boolean AUTOPLAY;
    Boolean AUTODL;
    public static String PLAYING = "";
    public static boolean dl_fin = false;
    public static String plist = null;
    public static boolean ftperr = false;
    public static String unread = "";
    int ferr;
    private ItemChatAdapter itemChatAdapter;
    private Handler handler;
    String APLIST;
    private Runnable playTimer;
    private Runnable fileTimer;
    private Runnable ftpupdateTimer;

    File pfile;
    private DeviceInfo device;
    private class FtpDownloadAudioTask extends AsyncTask<String, Integer, String> {  //第一个是参数类型是 execute 方法中的参数类型，第二个是 doInBackground 的参数类型和 onProgressUpdate 的参数类型，第三个是 doInBackground 的返回值类型和 onPostExecute 的参数类型。
        ItemChatInfo itemChatInfo;
        Button btn;
        SeekBar sb;

        /**
         * Accepts a name only if its canonical path lies strictly inside the canonical chat
         * folder. A name such as "../x.amr" that resolves outside it returns false, and so does a
         * name that resolves to the folder itself. Any IOException also returns false.
         */
        private boolean isInChatDir(String name) {
            try {
                String base = IOUtils.DataLoc(mContext, "chat");
                String basePath = new File(base + "/").getCanonicalPath();
                String filePath = new File(base + "/" + name).getCanonicalPath();
                // A canonical path normally has no trailing separator, so one is added. Without
                // it, a sibling folder such as "chat2" would still match the prefix "chat".
                String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                return filePath.startsWith(prefix) && filePath.length() > prefix.length();
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public String doInBackground(String... strings) {

            // This runs before any split or parse, so null content or content outside the chat
            // folder returns at once. In that case no timer is posted and no download starts.
            if (itemChatInfo.content == null || !isInChatDir(itemChatInfo.content)) {
                return null;
            }
            String[] csIDS = itemChatInfo.content.split("#"); // 按 "#" 拆分：[2] 为日期 yyyyMMdd...，[3] 为 xxx.amr
            String filename = IOUtils.DataLoc(mContext, "chat")+ "/" + itemChatInfo.content;
            final File file = new File(filename);
            String[] clist = itemChatInfo.content.split("#");
            String suser = itemChatInfo.senderName;
            suser = suser.substring(suser.indexOf("@") +1);     // 取 "@" 之后的部分
            suser = suser.substring(suser.indexOf("_") +1);    // 再取第一个 "_" 之后的编号
            // For a sender "a@b_12", cutting after "@" gives "b_12" and cutting after "_" gives
            // "12", which is parsed as 12.
            Integer iuser = Integer.valueOf(suser);

            if(csIDS.length>0) {
                try {
                    pfile = file;
                    diffTimeInMillis = 0;
                    try{
                        try{
                            // Field [2] must exist. With fewer than three "#" fields, the index
                            // throws and is caught below, so diffTimeInMillis stays 0.
                            if(clist.length > 0 && !clist[2].equals("") && !clist[2].equals("null") && !clist[2].equals(null)){  // 计算这个语音的日期距今的天数
                                // Both calendars start at the current GMT instant, and only the
                                // year, month and day of gcal are replaced. The time of day
                                // cancels out, so the difference is a whole number of days: 0 for
                                // today, 3 for three days ago.
                                Calendar sysDate = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                Calendar gcal = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                // The date field needs at least 8 digits. A shorter or non-numeric
                                // field is caught as e113 and leaves the day count at 0.
                                try{int ys = Integer.valueOf(clist[2].substring(0,4));
                                    int ms = Integer.valueOf(clist[2].substring(4,6));
                                    int ds = Integer.valueOf(clist[2].substring(6,8));
                                    gcal.set(Calendar.YEAR, ys);
                                    gcal.set(Calendar.MONTH, ms-1);
                                    gcal.set(Calendar.DATE, ds);
                                    diffTimeInMillis = (sysDate.getTimeInMillis() - gcal.getTimeInMillis()) /1000/60/60/24;// 当天为0和今天不一样的，数字大
                                }catch(Exception e113){
                                    IOUtils.log(getApplicationContext(),"Chat Exception e113");}
                            }}catch(Exception e114){IOUtils.log(getApplicationContext(),"Chat Exception e114");}
                    }catch(Exception e115){IOUtils.log(getApplicationContext(),"Chat Exception e115");}
                    // When the file is missing, the play timer and the one-second FTP progress
                    // timer are posted, and ftpsec and ftperr are reset before the download is
                    // requested.
                    if(!file.exists()){   //下载不存在的文件
                        dl = false;
                        handler.postDelayed(playTimer, 100);
                        ftpsec = 0;
                        ftperr = false;
                        handler.postDelayed(ftpupdateTimer, 1000);

                        dl_fin = false;
                        // Field [3] without ".amr" must parse as an integer. Otherwise the outer
                        // catch runs and the item is recorded as unread.
                        int modelID = Integer.valueOf(clist[3].replace(".amr",""));
                        // The last argument is 1 or 2. Non-HUAWEI devices always pass 1. On
                        // HUAWEI, only the listed sender/model pairings below pass 2, and only on
                        // SDK 29 or higher.
                        if(!Build.MANUFACTURER.equals("HUAWEI")){
                            FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,1);
                        }else if(iuser == 43 && modelID == 30596){  //华为
                            FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,1);
                        }else if(iuser == 30 && modelID == 21258){
                            FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,1);
                        }else if(iuser == 14 && modelID == 10156){
                            FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,1);
                        }else if(iuser == 10 && modelID == 7384){
                            FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,1);
                        }else if(Build.VERSION.SDK_INT >= 29){   //android 10 及以上
                            if(iuser != 14 && modelID == 10156){
                                FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,2);
                            }else if(iuser != 43 && modelID == 30596){
                                FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,2);
                            }else if(iuser == 43 && modelID != 30596){
                                FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,2);
                            }else if(iuser != 10 && modelID == 7384){
                                FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,2);
                            }else {
                                FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,1);
                            }
                        }else{
                            FtpUtil.getFile(csIDS[1], itemChatInfo.content,itemChatInfo.senderName,diffTimeInMillis,1);
                        }
                    }else {
                        dl = true;// file exists
                    }

                    // The body clears dl_fin, so this loop runs at most once; it resets the finish
                    // flag and the error count.
                    while(dl_fin) {  //下载完毕
                        dl_fin = false;
                        ferr = 0;
                    }
                    APLIST = "";
                    // If the file is still absent here, the button is reset to the download icon.
                    // The method then returns before unread bookkeeping and playback.
                    if(!file.exists()) {
                        amr_stop(55);
                        handler.postDelayed(fileTimer, 100);
                        btn.setBackgroundResource(R.drawable.msg_dl);
                        return null;
                    }
                    // unread is a list of contents joined by "@#@". Scanning starts only after the
                    // current item is found, and n keeps its sentinel value until then. At most
                    // four later items go into APLIST, since k runs 0 through 3 before the cap,
                    // and only items whose date field from its fifth character on is numerically
                    // larger are taken.
                    if(unread.length() > 10) {
                        String[] rcv =  unread.split("@#@");
                        if(rcv.length > 1){
                            int n = 88888888;
                            int k = 0;
                            for(int i = 0,len = rcv.length;i < len;i++){
                                if(n == 88888888){
                                    if(rcv[i] == itemChatInfo.content || rcv[i].equals(itemChatInfo.content)){
                                        n = i;
                                    }
                                }
                                if(i > n){
                                    try{
                                        String[] fileItems = rcv[i].split("#");
                                        // substring(4) drops the first four characters of the
                                        // "yyyyMMdd..." field. A parse failure or a missing field
                                        // skips just that entry.
                                        int k1 = Integer.valueOf(fileItems[2].substring(4));
                                        int k2 = Integer.valueOf(csIDS[2].substring(4));
                                        if(k1 > k2){
                                            if(APLIST.indexOf(rcv[i] +"@#@") < 0 && k <= 3){
                                                k++ ;
                                                APLIST += rcv[i] +"@#@";
                                            }
                                        }
                                    }catch(Exception e117){
                                        IOUtils.log(getApplicationContext(),"Chat Exception e117");
                                    }}

                            }}
                        // Removes the played item from the unread list and saves the list for this
                        // device.
                        unread = unread.replace(itemChatInfo.content +"@#@","");//删除记录
                        saveflag(device.imei, unread);
                    }

                    dl = true;
                    play = true;
                    PLAYING = itemChatInfo.content;
                    /* 该方法用指定流为输入源，初始化 MediaPlayer */
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(file.getAbsolutePath());
                    /* 当播放完音频资源时，会触发 onCompletion 事件，可以在该事件中释放音频资源 */
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            sb.setProgress(sb.getMax());
                            btn.setBackgroundResource(R.drawable.msg_play); //  播放完毕，按钮的ico还原。
                            if (AUTOPLAY) {    //列表自动播放下一条
                                playNext();
                            } else {
                                amr_stop(71);
                            }
                        }
                    });

                    try {
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        // The seek bar counts whole seconds: a duration of 7800 ms gives a max of
                        // 7.
                        final int durationSec = mediaPlayer.getDuration()/1000;
                        sb.setMax(durationSec);
                        try{
                            // Resumes from the bar position unless it is within 2 seconds of the
                            // end. With max 7, progress 3 seeks to 3000 ms, while progress 6
                            // restarts at 0.
                            if(Math.abs(sb.getMax() - sb.getProgress())>2){
                                mediaPlayer.seekTo(sb.getProgress()*1000);  // 从进度条位置继续播放
                            }else{
                                mediaPlayer.seekTo(0);
                            }}catch(Exception e118){
                            IOUtils.log(getApplicationContext(),"Chat Exception e118");}
                        // A one-element array lets the TimerTask update the position, because
                        // captured locals must be effectively final.
                        final int position[] = {0};
                        try{

                            final Timer posTimer = new Timer();
                            // The first tick comes after one second and then every second, on the
                            // Timer thread. The icon cycles sp1, sp2, sp3 by second modulo 3.
                            posTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    try{if(mediaPlayer != null){
                                        position[0] = mediaPlayer.getCurrentPosition()/1000;//sec
                                    }}catch(Exception e119){
                                        IOUtils.log(getApplicationContext(),"Chat Exception e119");
                                    }  // 获取播放资源的当前位置
                                    try {
                                        if (position[0]% 3 == 1) {   // 播放按钮的动画
                                            btn.setBackgroundResource(R.drawable.msg_sp1);
                                        } else if (position[0]% 3 == 2) {
                                            btn.setBackgroundResource(R.drawable.msg_sp2);
                                        } else {
                                            btn.setBackgroundResource(R.drawable.msg_sp3);
                                        }
                                    }catch(Exception e120){IOUtils.log(getApplicationContext(),"Chat Exception e120");}
                                    try {
                                        sb.setProgress(position[0]);   // 执行设置 SeekBar
                                    }catch(Exception e121){IOUtils.log(getApplicationContext(),"Chat Exception e121");}

                                    // Within one second of the end, the timer stops and the bar
                                    // snaps to its maximum.
                                    if((durationSec - position[0]) <= 1){
                                        posTimer.cancel();
                                        try {
                                            position[0] = durationSec;
                                            sb.setProgress(durationSec); // 播放到头
                                        }catch(Exception e122){IOUtils.log(getApplicationContext(),"Chat Exception e122");}
                                    }
                                    // Once play is cleared elsewhere, the timer stops. The icon
                                    // shows play if the clip reached its end and pause otherwise.
                                    if(!play){
                                        posTimer.cancel();
                                        if((durationSec - position[0]) <= 1){
                                            btn.setBackgroundResource(R.drawable.msg_play);
                                            sb.setProgress(durationSec); // 播放到头
                                        }else{
                                            btn.setBackgroundResource(R.drawable.msg_pause);
                                        }
                                    }
                                }

                            }, 1000, 1000);}catch(Exception e123){
                            IOUtils.log(getApplicationContext(),"Chat Exception e123");}
                    }catch(Exception e124){
                        IOUtils.log(getApplicationContext(),"Chat Exception e124");
                        dl = true;//file exists
                        handler.postDelayed(fileTimer, 100);
                        amr_stop(97);
                        try{itemChatAdapter.notifyDataSetChanged();
                        }catch(Exception e125){IOUtils.log(getApplicationContext(),"Chat Exception e125");}
                    }
                    //自动下载,自动播放
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // The FTP progress timer is removed once playback has been attempted, whether
                    // it succeeded or not.
                    handler.removeCallbacks(ftpupdateTimer);
                    if((AUTOPLAY || AUTODL) && APLIST.length() > 10) {
                        String[] rcv = APLIST.split("@#@");
                        // autoplay and autodownload next
                        for (int i = 0; i < rcv.length; i++) {
                            // Every queued name gets the same chat-folder check before any
                            // download.
                            if (!isInChatDir(rcv[i])) {
                                continue;
                            }
                            if (!(new File(IOUtils.DataLoc(mContext, "chat")+ "/" + rcv[i])).exists()) {  // 执行的结果那就是 要开始下载语音文件了
                                for (int i1 = 0; i1 < itemChatInfoList.size(); i1++) {
                                    ItemChatInfo mc = itemChatInfoList.get(i1);
                                    if (mc.content.equals(rcv[i])) {    // 执行到这才说明iteminfo资源是存在的，
                                        String suser2 = mc.senderName;
                                        suser2 = suser2.substring(suser2.indexOf("@") +1);
                                        String[] clist2 = rcv[i].split("#");
                                        int modelID2 = Integer.valueOf(clist2[3].replace(".amr",""));
                                        suser2 = suser2.substring(suser2.indexOf("_") +1);
                                        if(AUTODL) {
                                            if(!Build.MANUFACTURER.equals("HUAWEI")){
                                                // The queued item reuses csIDS[1] and
                                                // diffTimeInMillis from the item just played, not
                                                // values taken from its own content.
                                                FtpUtil.getFile(csIDS[1], mc.content,mc.senderName,diffTimeInMillis,1);
                                            }else if(Integer.valueOf(suser2) == 43 && modelID2 == 30596){
                                                FtpUtil.getFile(csIDS[1], mc.content,mc.senderName,diffTimeInMillis,1);
                                            }else if(Integer.valueOf(suser2) == 14 && modelID2 == 10156){
                                                FtpUtil.getFile(csIDS[1], mc.content,mc.senderName,diffTimeInMillis,1);
                                            }else if(Integer.valueOf(suser2) == 10 && modelID2 == 7384){
                                                FtpUtil.getFile(csIDS[1], mc.content,mc.senderName,diffTimeInMillis,1);
                                            }else if(Build.VERSION.SDK_INT >= 29){
                                                if(Integer.valueOf(suser2) != 14 && modelID2 == 10156){
                                                    FtpUtil.getFile(csIDS[1], mc.content,mc.senderName,diffTimeInMillis,2);
                                                }else if(Integer.valueOf(suser2) != 43 && modelID2 == 30596){
                                                    FtpUtil.getFile(csIDS[1], mc.content,mc.senderName,diffTimeInMillis,2);
                                                }else if(Integer.valueOf(suser2) == 43 && modelID2 != 30596){
                                                    FtpUtil.getFile(csIDS[1], mc.content,mc.senderName,diffTimeInMillis,2);
                                                }else if(Integer.valueOf(suser2) != 10 && modelID2 == 7384){
                                                    FtpUtil.getFile(csIDS[1], mc.content,mc.senderName,diffTimeInMillis,2);
                                                }else {
                                                    FtpUtil.getFile(csIDS[1], mc.content,mc.senderName,diffTimeInMillis,1);
                                                }}else{
                                                FtpUtil.getFile(csIDS[1], mc.content,mc.senderName,diffTimeInMillis,1);
                                            }
                                            // A match at list index 11 or later ends the scan
                                            // after its download. Earlier matches keep scanning,
                                            // so duplicate contents can be requested again.
                                            if(i1> 10)break;
                                        }}
                                }
                            }
                        }}
                }catch(Exception ex){
                    IOUtils.log(getApplicationContext(),"Chat Exception e126");
                    ftpsec = 0;
                    ftperr = false;
                    play = false; //不播放
                    dl = false;
                    ftperr = true;
                    plist = null;
                    try{
                        handler.removeCallbacks(ftpupdateTimer);
                    }catch(Exception e127){IOUtils.log(getApplicationContext(),"Chat Exception e127");}
                    if(unread.indexOf(itemChatInfo.content) < 0){
                        unread += itemChatInfo.content + "@#@";
                    }
                    saveflag(device.imei, unread);
                }
            }return null;    }
    }

}
