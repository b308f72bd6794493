package com.melvidor.gps365.menuact;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.ViewPagerActivity;
import com.melvidor.gps365.adapter.ItemChatAdapter;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.UIUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Chat screen for one device: it lists messages with date rows, drops near-duplicate arrivals, and
 * plays, downloads, queues and shares voice clips.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, OnFtpAudioActivitiyListener, Serializable {
    private ArrayList<ItemChatInfo> itemChatInfoList;
    private ItemChatAdapter itemChatAdapter;
    private DeviceInfo device;
    private EditText eTextInput;
    private Button btnMsg;
    private String chat;
    private String sm;

    private MediaPlayer mediaPlayer;
    private Handler handler;
    public static boolean dl_fin = false;

    Boolean AUTOPLAY;
    private Boolean play,dl;
    public static boolean ftperr;
    private ListView listView;
    static int currentPosition;
    File pfile;
    Timer timer;
    /**
     * Content of the clip last tapped for playback.
     */
    public static String plist;
    public static String PLAYING = "";
    String APLIST;
    /**
     * Holds entries each ended by "@#@"; played entries are removed and the rest saved per IMEI.
     */
    public static  String unread ="";

    private ArrayList<String> imgLists;
    private Runnable amrTimer;
    private Runnable playTimer;


    /**
     * Left-pads num with zeros to exp digits; exp 2 and num 7 give "07", while longer numbers such
     * as 123 are appended unchanged.
     */
    private static void appendNumber(StringBuilder sb, int exp, int num) {
        String str = Integer.toString(num);
        for (int i = 0; i < (exp - str.length()); i++) {
            sb.append('0');
        }
        sb.append(str);
    }
    private static String gtime(){
        Calendar calendar = new GregorianCalendar();
        try{
            calendar.setTimeZone(TimeZone.getTimeZone("TIME_ZONE_GREENWICH"));
            // Fields are not zero-padded, so month 3, day 5 and hour 9 appear as "-3-5 9:".
            return    String.valueOf(calendar.get(Calendar.YEAR))+"-"+
                    String.valueOf(calendar.get(Calendar.MONTH)+1)+"-"+
                    String.valueOf(calendar.get(Calendar.DATE))+" "+
                    String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))+":"+
                    String.valueOf(calendar.get(Calendar.MINUTE))+":"+
                    String.valueOf(calendar.get(Calendar.SECOND))
                    ;
        }catch (Exception ex) {
            return  null;
        }
    }

    // 添加内容到聊天列表，当较短时间内到达重复消息时跳过添加
    private void addItemChatInfo(ItemChatInfo itemChatInfo) {
        try {
            // 检查是否有重复消息（基于 content 匹配）
            if (itemChatInfo.content != null && itemChatInfo.content.length() > 0 && itemChatInfo.content.indexOf("#") > 0) {
                String newContentPrefix = "";
                String newTimeStamp = "";
                String[] newContentParts = itemChatInfo.content.split("#");
                // Fields 0, 1 and 3 form the identity key and field 2 is the timestamp; with fewer
                // than four fields the key stays empty, so it never matches an existing item.
                if (newContentParts.length >= 4) {
                    // 构建用于比较的前缀（索引 0,1,3，跳过时间戳索引 2）
                    newContentPrefix = newContentParts[0] + "#" + newContentParts[1] + "#" + newContentParts[3];
                    newTimeStamp = newContentParts[2];
                }
                // 遍历现有列表查找重复
                for (ItemChatInfo existingItem : itemChatInfoList) {
                    // Only items of the same msgType are compared, and every add scans the whole
                    // list.
                    if (existingItem.msgType == itemChatInfo.msgType && existingItem.content != null && existingItem.content.indexOf("#") > 0) {
                        String existingContentPrefix = "";
                        String existingTimeStamp = "";
                        String[] existingContentParts = existingItem.content.split("#");
                        if (existingContentParts.length >= 4) {
                            existingContentPrefix = existingContentParts[0] + "#" + existingContentParts[1] + "#" + existingContentParts[3];
                            existingTimeStamp = existingContentParts[2];
                        }
                        // 基于内容前缀匹配来查找重复项
                        if (newContentPrefix.length() > 0 && newContentPrefix.equals(existingContentPrefix)) {
                            // 时间戳允许 2 秒误差
                            boolean duplicateTime2s = false;
                            // Both timestamps must be 14 characters in yyyyMMddHHmmss form,
                            // reformatted to "yyyy-MM-dd HH:mm:ss" before conversion; other
                            // lengths can only match exactly.
                            if (newTimeStamp.length() == 14 && existingTimeStamp.length() == 14) {

                                try {
                                    String nts = newTimeStamp.substring(0,4)+"-"
                                            +newTimeStamp.substring(4,6)+"-"
                                            +newTimeStamp.substring(6,8)+" "
                                            +newTimeStamp.substring(8,10)+":"
                                            +newTimeStamp.substring(10,12)+":"
                                            +newTimeStamp.substring(12,14);
                                    String ets = existingTimeStamp.substring(0,4)+"-"
                                            +existingTimeStamp.substring(4,6)+"-"
                                            +existingTimeStamp.substring(6,8)+" "
                                            +existingTimeStamp.substring(8,10)+":"
                                            +existingTimeStamp.substring(10,12)+":"
                                            +existingTimeStamp.substring(12,14);

                                    String utc1 = DateUtil.zone2UTC(nts);
                                    String utc2 = DateUtil.zone2UTC(ets);
                                    if(utc1!=null && utc2!=null){
                                        if(utc1.equals(utc2)){
                                            //success
                                            duplicateTime2s = true;
                                        }else{
                                            // 将UTC时间字符串的时间对比
                                            try {
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                                try {
                                                    // 解析UTC时间字符串
                                                    Date date1 = sdf.parse(utc1);
                                                    Date date2 = sdf.parse(utc2);

                                                    // 计算时间差（毫秒）
                                                    long timeDiff = Math.abs(date1.getTime() - date2.getTime());

                                                    // 判断是否在2000毫秒（2秒）以内
                                                    boolean isWithin2Seconds = timeDiff <= 2000;

                                                    if (isWithin2Seconds) {
                                                        duplicateTime2s = true;
                                                    }
                                                } catch (Exception e) {
                                                    // 格式错误，不是有效的自定义格式
                                                }
                                            } catch (Exception e) {
                                                IOUtils.log(tag, getApplicationContext(), "时间戳转换失败: " + e.getMessage());
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    IOUtils.log(tag, getApplicationContext(), "时间戳转换失败: " + e.getMessage());
                                }
                            }
                            // 完全匹配或 2 秒内时间匹配
                            if (newTimeStamp.equals(existingTimeStamp) || duplicateTime2s) {
                                IOUtils.log(tag, getApplicationContext(), "发现重复消息，跳过添加: " + itemChatInfo.content + " (existing: " + existingItem.content + ")");
                                return;
                            }
                        }
                    }
                }
            }

            // A type-3 date row is inserted before the message whenever its day format differs
            // from the last item in the list, or the list is empty.
            int topViewPoint = 0;
            String formatDate = null;
            if (itemChatInfoList.size() > 0) {
                if (itemChatInfo.getChatDateFormat().equals(itemChatInfoList.get(itemChatInfoList.size() - 1).getChatDateFormat())) {
                    topViewPoint = 0;
                } else {
                    formatDate = itemChatInfo.getChatDateFormat();
                    topViewPoint = 1;
                }
            } else {
                formatDate = itemChatInfo.getChatDateFormat();
                topViewPoint = 1;
            }

            if (topViewPoint != 0) {
                itemChatInfoList.add(new ItemChatInfo(3, formatDate));

            }
            itemChatInfoList.add(itemChatInfo);

            // While a MediaPlayer exists, this call does not redraw the list.
            if (mediaPlayer == null) {
                itemChatAdapter.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e98");
        }

    }

    @Override
    public void startFtpImageActivity(ItemChatInfo itemChatInfo, ImageView imageView) {
        // The viewer gets the whole imgLists, not just the tapped image, and opens only when the
        // item has a local path.
        if (itemChatInfo.localFilePath != null) {
            Intent intent = new Intent(this, ViewPagerActivity.class);
            intent.putStringArrayListExtra("imagepath", imgLists);
            startActivityWithAnim(intent);
        }

    }

    @Override
    public void starthareActivity(final ItemChatInfo itemChatInfo) {
        if (isNetworkConnected(this) && (chat.equals("") || chat.equals(null) || chat.equals("1"))) {
            saveXY();
            try {
                String devid = itemChatInfo.content;
                String sname = itemChatInfo.senderName;
                sname = sname.substring(sname.indexOf("@") + 1);
                String FileName = sname.substring(sname.indexOf("_") + 1);
                // The delete/share menu only appears for content with no ':' that does not begin
                // with "202" and names a .jpg or .amr file.
                if (devid.indexOf(":") < 0 && !devid.startsWith("202")
                ) {
                    if (devid.indexOf(".jpg") > -1 || devid.indexOf(".amr") > -1) {
                        String[] items = {UIUtils.getString(R.string.delmsg), UIUtils.getString(R.string.voice_share)};
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                share_position = -1;
                                nshare = "";
                                if (item == 0) {
                                    del_voice(itemChatInfo);

                                } else if (item == 1) {
                                    int permission = ActivityCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    if (permission == PackageManager.PERMISSION_GRANTED) {
                                        share_voice(itemChatInfo, 21);
                                    } else {
                                        // 保存待分享的消息，授权后再分享
                                        nshare = itemChatInfo.content.toString() + "@@@" + itemChatInfo.senderName.toString();
                                            // Request code 12 identifies this request when the
                                            // permission result comes back.
                                            ActivityCompat.requestPermissions(ChatActivity.this, new String[]{
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            }, 12); // 请求写存储的权限
                                    }
                                }
                                dialog.cancel();
                            }
                        });

                        builder.show();
                    } else {
                        isNetworkConnected(this);
                    }
                }
            } catch (Exception ex) {
                IOUtils.log(tag, getApplicationContext(), "Chat Exception e99");
            }
        }
    }
    long diffTimeInMillis;
    String nshare;
    long waittime;
    @Override
    public void startFtpAudioActivity(ItemChatInfo itemChatInfo, final Button button, final ImageView imageViewUnread, final SeekBar seekBar) {
        // When Config.FTP is set, playTimer is posted at once and none of the tap handling below
        // runs.
        if (Config.FTP) {
            handler.postDelayed(playTimer, 1);
        } else {
            // Taps are ignored until two whole seconds have passed since waittime, because integer
            // division turns 1999 ms into 1; for example a tap 1.5 s after the last start does
            // nothing.
            if ((System.currentTimeMillis() - waittime) / 1000 >= 2) {
                dl_fin = false;
                saveXY();
                String fname = IOUtils.DataLoc(this, "chat") + "/" + itemChatInfo.content;

                final File file = new File(fname);
                if (play == false) {
                    button.setBackgroundResource(R.drawable.msg_play);
                    waittime = System.currentTimeMillis();
                    plist = itemChatInfo.content;
                    String[] PLIST = itemChatInfo.content.split("#");
                    try {
                        try {
                            if (PLIST.length > 0 &&
                                    !PLIST[2].equals("") && !PLIST[2].equals("null") && !PLIST[2].equals(null)) {
                                //当前时间
                                Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                //记录的时间
                                Calendar recodeTime = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                // 比较两个时间
                                try {
                                    int year = Integer.valueOf(PLIST[2].substring(0,4));
                                    int month = Integer.valueOf(PLIST[2].substring(4,6));
                                    int day = Integer.valueOf(PLIST[2].substring(6,8));
                                    recodeTime.set(Calendar.YEAR,year);
                                    recodeTime.set(Calendar.MONTH,month-1);
                                    recodeTime.set(Calendar.DATE,day);

                                    // Despite its name this holds whole days, not milliseconds;
                                    // recodeTime keeps the current time of day, so a message
                                    // recorded three calendar days ago gives 3.
                                    diffTimeInMillis = (currentTime.getTimeInMillis() - recodeTime.getTimeInMillis()) / 1000/60/60/24;
                                } catch (Exception ex){
                                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e100");
                                }
                            }
                        } catch (Exception ex) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e101");
                        }
                    } catch (Exception e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e102");
                    }
                    try {
                        if (!file.exists()) {
                            if (isNetworkConnected(this)) {
                                dl = false;
                                // A file missing locally is only downloaded when its recorded date
                                // is at most Config.amrdate days old; older entries get the error
                                // icon and play stays false.
                                if (diffTimeInMillis>Config.amrdate) {
                                    Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.fail_to_get_data), Toast.LENGTH_SHORT).show();
                                    button.setBackgroundResource(R.drawable.msg_err);
                                    play = false;
                                } else {
                                    ftpsec = 0;
                                    ftperr = false;
                                    play = true;
                                    button.setBackgroundResource(R.drawable.msg_dl);
                                    imageViewUnread.setVisibility(View.GONE);
                                    new FtpDownloadAudioTask(itemChatInfo, button, seekBar).execute();

                                }
                            } else {
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            // A file already on disk still goes through FtpDownloadAudioTask, with
                            // dl set to true first.
                            play = true;
                            dl = true;
                            button.setBackgroundResource(R.drawable.msg_play);
                            imageViewUnread.setVisibility(View.GONE);
                            new FtpDownloadAudioTask(itemChatInfo, button, seekBar).execute();
                        }
                    } catch (Exception ex) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e103");
                    }
                } else if (play == true) {
                    // Backdating waittime by one second lets the next tap through after only one
                    // more second instead of two.
                    waittime = System.currentTimeMillis() - 1000;
                    if (dl == true || file.exists()) {
                        try {
                            amr_stop(22);
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e104");
                        }
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e105");
                        }
                    } else {
                        if (dl == false) {
                            try {
                                button.setBackgroundResource(R.drawable.msg_dl);
                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                                try {
                                    // Removing pending callbacks first keeps a single
                                    // ftpupdateTimer queued, which then starts one second later
                                    // with ftpsec at 2.
                                    handler.removeCallbacks(ftpupdateTimer);
                                } catch (Exception e) {
                                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e106");
                                }
                                ftpsec = 2;
                                ftperr = false;
                                handler.postDelayed(ftpupdateTimer, 1000);
                            } catch (Exception e) {
                                IOUtils.log(tag, getApplicationContext(), "Chat Exception e107");
                            }
                        }
                    }
                }
            }
        }
    }


    int share_position = -1;

    @Override
    public void startAudioActivity(final ItemChatInfo itemChatInfo, final Button button, final ImageView imageView, final SeekBar seekBar) {
        button.setBackgroundResource(R.drawable.msg_sp3);
        imageView.setVisibility(View.GONE);
        play = true;
        dl = true;
        // Duration, seek bar and position all work in whole seconds.
        final int duration = mediaPlayer.getDuration() / 1000;
        seekBar.setMax(duration);
        // A one-element array lets the timer task update the position from inside the anonymous
        // class.
        final int[] currentPosition = {0};
        try {
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (mediaPlayer != null) {
                            currentPosition[0] = mediaPlayer.getCurrentPosition() / 1000;
                        }
                    } catch (Exception e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e108");
                    }

                    try {
                        // The speaker icon cycles sp1, sp2, sp3 by playback second modulo 3.
                        if (currentPosition[0] % 3 == 1) {
                            button.setBackgroundResource(R.drawable.msg_sp1);
                        } else if (currentPosition[0] % 3 == 2) {
                            button.setBackgroundResource(R.drawable.msg_sp2);
                        } else {
                            button.setBackgroundResource(R.drawable.msg_sp3);
                        }
                    }  catch (Exception e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e109");
                    }
                    try {
                        seekBar.setProgress(currentPosition[0]);
                    }  catch (Exception e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e110");
                    }
                    // The timer stops once playback is within one second of the end, and the bar
                    // is snapped to full.
                    if (duration-currentPosition[0]<=1){
                        timer.cancel();
                        try {
                            currentPosition[0] = duration;
                            seekBar.setProgress(duration);
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e111");
                        }
                    }
                    if (!play){
                        timer.cancel();
                        if (duration-currentPosition[0]<=1){
                            button.setBackgroundResource(R.drawable.msg_play);
                            seekBar.setProgress(duration);
                        }else {
                            button.setBackgroundResource(R.drawable.msg_pause);
                        }
                    }
                }
            };
            // The first tick comes one second after start, then one per second.
            timer.schedule(timerTask, 1000, 1000);
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e112");
        }

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                seekBar.setProgress(seekBar.getMax());
                button.setBackgroundResource(R.drawable.msg_play);
                // On completion, AUTOPLAY moves to the next queued clip; otherwise playback is
                // stopped.
                if (AUTOPLAY) {
                    playNext();
                } else {
                    amr_stop(71);
                }


            }
        });

    }

    public void playNext() {
        try {
            amr_stop(91);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                IOUtils.log(tag, getApplicationContext(), "Chat Exception e128");
            }
            // APLIST is a queue of entries each ended by "@#@"; the head entry is played and then
            // removed from both APLIST and unread.
            if (APLIST.length() > 10) {
                String[] ST = APLIST.split("@#@");
                String fname = IOUtils.DataLoc(this, "chat") +  "/"+ ST[0];
                pfile = new File(fname);
                if (pfile.exists()) {

                    dl = true;
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(pfile.getAbsolutePath());
                        play = true;
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        String devid = ST[0].split("#")[2];
                        devid = devid.substring(0,4) + "-"
                                +devid.substring(4,6) + "-"
                                +devid.substring(6,8) + " "
                                +devid.substring(8,10) + ":"
                                +devid.substring(10,12) + " "
                                +devid.substring(12,14);
                        // Removing the entry from unread and saving it under the device IMEI keeps
                        // it from counting as unread again.
                        unread = unread.replace(ST[0] + "@#@", "");
                        saveflag(device.imei,unread);
                        try {
                            APLIST = APLIST.replace(ST[0] + "@#@", "");
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e129");
                            APLIST = "";
                        }
                        // PLAYING is set before the adapter is notified so the redraw sees the new
                        // entry.
                        PLAYING = ST[0];
                        try {
                            itemChatAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e130");
                        }
                        handler.postDelayed(amrTimer, 10);

                    } catch (IOException e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e131");
                        APLIST = "";
                        amr_stop(12);
                    }
                } else {
                    // A missing file clears the whole queue, so autoplay stops here rather than
                    // skipping to the next entry.
                    APLIST = "";
                }

            } else {
                APLIST = "";
            }

        } catch (Exception ex) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e132");
            APLIST = "";
            amr_stop(18);
        }
    }

    int ftpsec;
    private Runnable ftpupdateTimer;

    public int getScrollY() {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();

        // This estimate assumes every row has the height of the first visible one; first position
        // 5, height 100 and top -30 give 530.
        return -top + firstVisiblePosition * c.getHeight();
    }

    private void sendMessage() {
        if (!eTextInput.getText().toString().equals("") && eTextInput.getText().toString() != null) {
            if (isNetworkConnected(ChatActivity.this)) {
                //发送信息标志
                sm = eTextInput.getText().toString();
                // The text is kept in sm and the field cleared and the button disabled before
                // sendmsg runs, so a second tap cannot resend it.
                eTextInput.setText("");
                btnMsg.setEnabled(false);
                sendmsg();
            }
        }
    }

    /**
     * Reads the chat folder's <filename>.dat whole and deletes it after a successful read, so each
     * file yields its contents once; an unreadable file returns "".
     */
    private String getmd(String filename){
        String fname = IOUtils.DataLoc(ChatActivity.this, "chat") + "/" + filename +".dat" ;
        File file = new File(fname);
        IOUtils.log(tag, getApplicationContext(), "getmd " +file.toString());
        String imei = "";
        if (file.canRead()) {
            IOUtils.log(tag, getApplicationContext(), "chat file.canRead " ) ;
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(file);
                // available() gives the length of the local file, so one read fills the buffer.
                int length = fin.available();
                byte[] buffer = new byte[length];
                fin.read(buffer);
                imei = new String(buffer);
                file.delete();
            } catch (IOException e) {
                IOUtils.log(tag, getApplicationContext(), "chat IOException file.canRead " ) ;
            }


        }else{
            IOUtils.log(tag, getApplicationContext(), "chat file.cannot Read " ) ;
        }
        return imei;
    }


}
