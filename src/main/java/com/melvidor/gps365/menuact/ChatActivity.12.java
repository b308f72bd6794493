package com.melvidor.gps365.menuact;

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
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.FtpUtil;
import com.melvidor.gps365.util.IOUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class ChatActivity extends BaseActivity implements View.OnClickListener,OnFtpAudioActivitiyListener,
        Serializable {

    private DeviceInfo device ;
    private ItemChatAdapter itemChatAdapter;
    private MediaPlayer mediaPlayer;
    private ArrayList<ItemChatInfo> itemChatInfoList;
    private Handler handler;

    public static String unread="";
    Boolean AUTODL,AUTOPLAY;
    Timer timer ;
    long diffTimeInMillis;

    public static boolean dl_fin=false;
    public static String plist;
    public static boolean ftperr =false;
    public static String PLAYING="";
    File pfile;
    String APLIST;
    static int duration,currentPosition ;

    private Boolean play,dl;
    int ferr,ftpsec;

    private Runnable playTimer;
    private Runnable fileTimer;
    private Runnable ftpupdateTimer;


    private class FtpDownloadAudioTask extends AsyncTask<String, Integer, String> {

        ItemChatInfo itemChatInfo;
        Button btn;
        SeekBar sb;


        @Override
        public String doInBackground(String... entries) {

            final String[] TMP = itemChatInfo.content.split("#");

            final File file = new File(IOUtils.DataLoc(ChatActivity.this,"chat") + "/" + itemChatInfo.content);

            final String[] path = itemChatInfo.content.split("#");

            String m55 = "0";
            try {

                if( itemChatInfo.senderName.indexOf("@") >=0 && itemChatInfo.senderName.indexOf("_") >=0) {
                    String m55a=itemChatInfo.senderName.substring(itemChatInfo.senderName.indexOf("@")+1);
                    m55=m55a.substring(m55a.indexOf("_")+1);
                }
            }  catch (Exception e) {

                IOUtils.log(tag, getApplicationContext(), "Chat Exception e146: " + e.getMessage());
            }

            int k =Integer.valueOf(m55);

            if (path.length > 0) {
                try {

                    pfile = file;
                    diffTimeInMillis = 0;

                    try {
                        try {

                            if ( TMP.length > 0 && !TMP[2].equals("") && !TMP[2].equals("null") && !TMP[2].equals(null)) {

                                Calendar gmtNow = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                Calendar gmtCreate = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                try {

                                    int y = Integer.valueOf(TMP[2].substring(0, 4));
                                    int m = Integer.valueOf(TMP[2].substring(4, 6));
                                    int d = Integer.valueOf(TMP[2].substring(6, 8));
                                    gmtCreate.set(Calendar.YEAR, y);
                                    gmtCreate.set(Calendar.MONTH, m - 1);
                                    gmtCreate.set(Calendar.DATE, d);

                                    // age of the message in days
                                    diffTimeInMillis = (gmtNow.getTimeInMillis() - gmtCreate.getTimeInMillis()) / 1000 / 60 / 60 / 24;

                                } catch (Exception e) {

                                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e113");

                                }

                            }

                        } catch (Exception e) {

                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e114");

                        }

                    } catch (Exception e) {

                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e115");
                    }

                    if (!file.exists()) {

                        dl = false;
                        handler.postDelayed(playTimer, 100);
                        ftpsec = 0;
                        ftperr = false;

                        handler.postDelayed(ftpupdateTimer, 1000);
                        dl_fin = false;

                        int dv =Integer.valueOf(TMP[3].replace(".amr",""));
                        if (!Build.MANUFACTURER.equals("HUAWEI")) {
                            FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                        } else {
                            if (k == 43 && dv == 30596) {
                                FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            } else   if (k == 30 && dv == 21258) {
                                FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            }
                            else if (k == 14 && dv == 10156) {
                                FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            } else if (k== 10 && dv == 7384) {
                                FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    if (k != 14 && dv == 10156) {
                                        FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                    } else  if (k != 43 && dv == 30596) {
                                        FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                    } else if (k == 43 && dv != 30596) {
                                        FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                    } else if (k != 10 && dv == 7384) {
                                        FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                    } else {
                                        FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                                    }
                                } else{
                                    FtpUtil.getFile(TMP[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                                }
                            }
                        }

                    } else {
                        dl = true;
                    }

                    while (dl_fin == true) {
                        dl_fin = false;
                        ferr = 0;
                        break;
                    }

                    APLIST = "";
                    if (file.exists()) {

                        if (unread.length() > 10) {

                            String[] LL = unread.split("@#@");

                            if (LL.length >= 2) {
                                int ip = 88888888;
                                int icnt = 0;

                                // queue up to four later unread messages for playback after this one
                                for (int i = 0; i < LL.length; i++) {

                                    if (ip == 88888888) {
                                        if (LL[i] == itemChatInfo.content || LL[i].equals(itemChatInfo.content)) {
                                            ip = i;

                                        }
                                    }

                                    if (i > ip) {

                                        try {
                                            if ((Integer.valueOf(LL[i].split("#")[2].substring(4)) > Integer.valueOf(TMP[2].substring(4))) && APLIST.indexOf(LL[i] + "@#@") < 0&&icnt<=3) {
                                                icnt++;
                                                APLIST += LL[i] + "@#@";

                                            }
                                        } catch (Exception e) {
                                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e117");
                                        }

                                    }
                                }
                            }

                            unread = unread.replace((itemChatInfo.content + "@#@"), "");
                            saveflag(device.imei, unread);

                        }

                    } else {

                        amr_stop(55);
                        handler.postDelayed(fileTimer, 100);
                        btn.setBackgroundResource(R.drawable.msg_dl);
                        return null;

                    }

                    dl = true;
                    play = true;
                    PLAYING = itemChatInfo.content;
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(file.getAbsolutePath());

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {

                            sb.setProgress(sb.getMax());
                            btn.setBackgroundResource(R.drawable.msg_play);
                            if (AUTOPLAY) {
                                playNext();

                            } else {
                                amr_stop(71);
                            }

                        }
                    });

                    try {
                        mediaPlayer.prepare();
                        mediaPlayer.start();

                        final int durationSec = mediaPlayer.getDuration() / 1000;
                        sb.setMax(durationSec);

                        try {
                            if(Math.abs(sb.getMax() - sb.getProgress())>2) {
                                mediaPlayer.seekTo(sb.getProgress() * 1000);
                            }else {
                                mediaPlayer.seekTo(0);
                            }
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e118");
                        }

                        final int[] position = {0};

                        try{

                            Timer t = new Timer();

                            t.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    try {
                                        if (mediaPlayer != null) {
                                            position[0] = mediaPlayer.getCurrentPosition() / 1000;
                                        }
                                    } catch (Exception e) {
                                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e119");
                                    }

                                    try {
                                    if(position[0] % 3 == 1 ) {
                                        btn.setBackgroundResource(R.drawable.msg_sp1);
                                    }else if(position[0] % 3 == 2  ) {
                                        btn.setBackgroundResource(R.drawable.msg_sp2);
                                    }else{
                                        btn.setBackgroundResource(R.drawable.msg_sp3);
                                    }

                                    }catch (Exception e){
                                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e120");
                                    }

                                    try {
                                        sb.setProgress(position[0]);
                                    }catch (Exception e){
                                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e121");
                                    }

                                    if (durationSec - position[0]<=1) {
                                        t.cancel();
                                        try {
                                            position[0] = durationSec;
                                            sb.setProgress(position[0]);

                                        }catch (Exception e){
                                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e122");
                                        }


                                    }

                                    if (play != true) {
                                        t.cancel();
                                        if (durationSec - position[0]<=1) {
                                            btn.setBackgroundResource(R.drawable.msg_play);
                                            sb.setProgress(durationSec);

                                        }else {
                                            btn.setBackgroundResource(R.drawable.msg_pause);

                                        }
                                    }

                                }

                            }, 1000, 1000);

                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e123");
                        }

                    } catch (Exception e) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e124");
                        dl = true;
                        handler.postDelayed(fileTimer, 100);
                        amr_stop(97);

                        try {
                            itemChatAdapter.notifyDataSetChanged();
                        } catch (Exception e2) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e125");
                        }

                    }

                    AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                    handler.removeCallbacks(ftpupdateTimer);


                    if (AUTOPLAY || AUTODL) {
                        if (APLIST.length() > 10) {

                            String[] LLL = APLIST.split("@#@");

                            for (int i = 0; i < LLL.length; i++) {
                                File NXT = new File(IOUtils.DataLoc(ChatActivity.this,"chat") + "/" + LLL[i]);

                                if (!NXT.exists()) {
                                    for (int n = 0; n < itemChatInfoList.size(); n++) {
                                        ItemChatInfo xc = itemChatInfoList.get(n);

                                        if (xc.content.equals(LLL[i])) {
                                            String m55b = xc.senderName.substring(xc.senderName.indexOf("@") + 1);

                                            int d =Integer.valueOf(LLL[i].split("#")[3].replace(".amr",""));
                                            m55=m55b.substring(m55b.indexOf("_")+1);

                                            if (AUTODL) {
                                                if (!Build.MANUFACTURER.equals("HUAWEI")){
                                                    FtpUtil.getFile(TMP[1], xc.content, xc.senderName, diffTimeInMillis, 1);
                                                } else {
                                                    if (Integer.valueOf(m55) == 43 && d == 30596) {
                                                        FtpUtil.getFile(TMP[1], xc.content, xc.senderName, diffTimeInMillis, 1);
                                                    }else if (Integer.valueOf(m55)== 14 && d == 10156) {
                                                        FtpUtil.getFile(TMP[1], xc.content, xc.senderName, diffTimeInMillis, 1);
                                                    }else if (Integer.valueOf(m55)== 10 && d == 7384) {
                                                        FtpUtil.getFile(TMP[1], xc.content, xc.senderName, diffTimeInMillis, 1);

                                                    }else  {

                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                            if (Integer.valueOf(m55)!= 14 && d == 10156)
                                                                FtpUtil.getFile(TMP[1], xc.content, xc.senderName, diffTimeInMillis, 2);
                                                            else if (Integer.valueOf(m55)!= 43 && d == 30596)
                                                                FtpUtil.getFile(TMP[1], xc.content, xc.senderName, diffTimeInMillis, 2);
                                                            else if (Integer.valueOf(m55) == 43 && d != 30596) {
                                                                FtpUtil.getFile(TMP[1], xc.content, xc.senderName, diffTimeInMillis, 2);
                                                            }else if (Integer.valueOf(m55)!= 10 && d == 7384)
                                                                FtpUtil.getFile(TMP[1], xc.content, xc.senderName, diffTimeInMillis, 2);
                                                            else {
                                                                FtpUtil.getFile(TMP[1], xc.content, xc.senderName, diffTimeInMillis, 1);
                                                            }
                                                        } else{
                                                            FtpUtil.getFile(TMP[1], xc.content, xc.senderName, diffTimeInMillis, 1);
                                                        }
                                                    }
                                                }

                                                if(n>10) {
                                                    break;
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e126");

                    ftpsec = 0;
                    ftperr = false;
                    play = false;
                    dl = false;
                    ftperr = true;
                    plist = null;
                    try {
                        handler.removeCallbacks(ftpupdateTimer);
                    } catch (Exception ez) {
                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e127");
                    }
                    if (!(unread.indexOf(itemChatInfo.content) >= 0)) {
                        unread += itemChatInfo.content + "@#@";
                    }
                    saveflag(device.imei, unread);
                }
            }


            return null;
        }
    }

}
