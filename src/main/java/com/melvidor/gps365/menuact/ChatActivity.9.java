package com.melvidor.gps365.menuact;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.blankj.utilcode.util.DeviceUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.startact.WelcomeActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

import okhttp3.Call;

public class ChatActivity extends BaseActivity
        implements View.OnClickListener, OnFtpAudioActivitiyListener, Serializable {

    private Handler handler;
    private Handler rechandler;
    private Runnable updateTimer;
    private Runnable recTimer;

    int sec;
    int times;
    String md5;
    private String recpg;
    private int rectime;
    private int orectime;
    private Button chat_voice;
    private DeviceInfo device;

    private int nscrolledY;
    private int nscrolledX;
    private int scrolledY;
    private int scrolledX;
    private boolean chating;
    private TextView tvrec;

    /**
     * Polls the voice-message status for this device and updates recpg, the counters and the voice
     * button from the reply. Does nothing while offline.
     */
    private void sendVoice() {
        if (isNetworkConnected(this)) {
            String voiceurl = "http://voice.tracker.example/api_voice.php?imei=" + device.imei + "&tm=" + MapUtil.getzone(this);

            // The callback measures elapsed time from Config.logTime, so it must be set right
            // before the request is sent.
            Config.logTime = System.currentTimeMillis();
            IOUtils.log(tag, getApplicationContext(), "voice:" + voiceurl);
            if (!voiceurl.equals("")) {
                IOUtils.log(tag, getApplicationContext(), voiceurl);
                OkHttpUtils.get().url(voiceurl).addHeader("User-Agent", Config.AGENT).build()
                        .connTimeOut(8000L).readTimeOut(8000L).writeTimeOut(8000L)
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                IOUtils.log(tag, getApplicationContext(), "OnError");
                                IOUtils.ChangeIP(10);
                            }

                            @Override
                            public void onResponse(String res, int id) {
                                IOUtils.log(tag, getApplicationContext(), res);

                                // If a reply takes more than 3 s, IOUtils.ChangeIP(14) is called
                                // even though the reply is still processed. For example, a reply
                                // after 4500 ms gives stt = 4.
                                long stt = (System.currentTimeMillis() - Config.logTime) / 1000;
                                if (stt > 3) {
                                    IOUtils.ChangeIP(14);
                                }
                                // A reply of exactly 18 characters, or one containing "Err", only
                                // closes the progress dialog. Recording and upload state stay as
                                // they were.
                                if (res.length() == 18 || res.contains("Err")) {
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                } else {
                                    try {
                                        if (res.indexOf("msg") > -1) {
                                            // four hex digits: two for the stage, two for its value
                                            String voice = res.substring(9, 13);
                                            // Stage 01 is recording, and its value is seconds in
                                            // hex. "010A" gives rectime 10. The seconds are
                                            // appended only while orectime is 0, and a 0 value
                                            // forces orectime back to 0.
                                            if (voice.startsWith("01")) {
                                                recpg = UIUtils.getString(R.string.voice_record);
                                                String pg = voice.substring(2);
                                                rectime = Integer.valueOf(Integer.parseInt(pg, 16));
                                                if (rectime == 0) {
                                                    orectime = rectime;
                                                }
                                                if (rectime > 0 && orectime == 0) {
                                                    recpg = UIUtils.getString(R.string.voice_record) + " " + rectime + "s";
                                                }
                                            } else if (voice.equals("0200")) {
                                                recpg = UIUtils.getString(R.string.voice_upload);
                                                sec = 0;
                                                rectime = 0;
                                                orectime=0;
                                            } else if (voice.startsWith("03")) {
                                                String pg = voice.substring(2);
                                                rectime = Integer.valueOf(Integer.parseInt(pg, 16));
                                                if (rectime == 0 && orectime == 0) {
                                                    sec=0;
                                                }
                                                if (rectime == orectime) {
                                                    orectime=orectime+6;
                                                    recpg = UIUtils.getString(R.string.voice_upload) + " " + orectime + "%";
                                                } else {
                                                    if (rectime > orectime) {
                                                        recpg = UIUtils.getString(R.string.voice_upload) + " " + rectime + "%";
                                                        orectime = rectime;
                                                    } else {
                                                        orectime++;
                                                        recpg = UIUtils.getString(R.string.voice_upload) + " " + orectime + "%";
                                                    }
                                                }
                                                if (orectime > 99) {
                                                    orectime = 0;
                                                }
                                            }
                                            else if (voice.equals("0400")) {
                                                sec = 0;
                                                rectime = 0;
                                                orectime = 0;
                                                rechandler.removeCallbacks(recTimer);
                                                if (chating) {
                                                    chat_voice.setVisibility(View.VISIBLE);
                                                } else {
                                                    chat_voice.setVisibility(View.GONE);
                                                }
                                                tvrec.setText("");
                                                recpg = "";
                                                try {
                                                    Thread.sleep(2000);
                                                } catch (InterruptedException e) {
                                                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e40");
                                                }
                                                SubmitGetChat("", 8);

                                                times = 0;
                                                handler.postDelayed(updateTimer, 4000);

                                            } else if (voice.equals("0500")) {
                                                rectime = 0;
                                                orectime = 0;
                                                rechandler.removeCallbacks(recTimer);
                                                if (chating) {
                                                    chat_voice.setVisibility(View.VISIBLE);
                                                } else {
                                                    chat_voice.setVisibility(View.GONE);
                                                }
                                                tvrec.setText("");
                                                sec = 0;
                                                recpg = "";
                                                Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.voice_err), Toast.LENGTH_SHORT).show();
                                            }
                                        } else if (res.indexOf("NULL") > -1) {
                                            // A "NULL" reply first sets the connecting text. Once
                                            // sec passes 30 while that text is still showing, the
                                            // wait is abandoned and the UI is reset.
                                            if (sec > 30 && recpg.startsWith(UIUtils.getString(R.string.voice_connect))) {
                                                rechandler.removeCallbacks(recTimer);
                                                if (chating) {
                                                    chat_voice.setVisibility(View.VISIBLE);
                                                } else {
                                                    chat_voice.setVisibility(View.GONE);
                                                }
                                                tvrec.setText("");
                                                sec = 0;
                                                recpg = "";
                                            } else {
                                                recpg = UIUtils.getString(R.string.voice_connect);
                                            }
                                        }
                                    } catch (Exception e) {
                                        IOUtils.log(tag, getApplicationContext(), "Chat Exception e41");
                                    }

                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Starts WelcomeActivity in a fresh task and then kills this process. The start must come
     * before the kill, because nothing after killProcess is reached.
     */
    private void resetapp() {
        Intent i1 =
                new Intent(getApplicationContext(), WelcomeActivity.class);
        i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i1);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * commit() writes synchronously. Any failure is logged and the value is dropped.
     */
    private void saveflag(String key, String vaule) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("tag", MODE_PRIVATE); // 私有数据
            SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
            editor.putString(key, vaule);
            editor.commit();// 提交修改
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e42");
        }
    }

    private String getflag(String key) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "tag", MODE_PRIVATE);
            // Returns "" both for a missing key and on error, so callers cannot tell the two
            // apart.
            return sharedPreferences.getString(key, "");
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e43");
            return "";
        }
    }

    /**
     * Stored as "imei#@#x#@#y", for example "123#@#0#@#900", so a saved position belongs to one
     * device only.
     */
    private void saveXY() {
        String tmp = device.imei + "#@#" + nscrolledX + "#@#" + nscrolledY;
        SharedPreferences sharedPreferences = getSharedPreferences("tag", MODE_PRIVATE); // 私有数据
        SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
        editor.putString("XY", tmp);
        editor.commit();// 提交修改
    }

    /**
     * Restores the scroll position only when the stored IMEI matches this device; otherwise both
     * are set to 0. An empty value splits into one empty field and so resets to 0. A value with
     * fewer than three fields throws after part of the position may have been assigned, and that
     * is only logged. Returns the raw stored string.
     */
    private String getXY(int flag) {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "tag", MODE_PRIVATE);
        String r = sharedPreferences.getString("XY", "");
        try {
            String[] tmp = r.split("#@#");
            if (tmp.length > 0) {
                String timei = tmp[0];
                if (device.imei.equals(timei)) {
                    scrolledX = Integer.valueOf(tmp[1]);
                    // The saved Y is moved back by 300 and written back with nscrolledX. A stored
                    // 900 becomes 600 in both the field and preferences, so every matching call
                    // lowers it again.
                    scrolledY = Integer.valueOf(tmp[2]) - 300;
                    nscrolledY = scrolledY;
                    saveXY();
                } else {
                    scrolledX = 0;
                    scrolledY = 0;
                }
            }
        } catch (Exception e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e44");

        }
        return r;
    }

    /**
     * Returns a content URI for the audio file. It prefers the existing MediaStore row
     * (…/audio/media/<id>). From API 24 an existing file goes through FileProvider, whose
     * authority string must match the provider declaration. Below 24 a new MediaStore row is
     * inserted. Returns null when the file is neither indexed nor on disk.
     */
    private Uri NgetAudioContentUri(Context context, File soundFile) {
        String filePath = soundFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/audio/media");
            IOUtils.log(tag, getApplicationContext(), " baseUri " + baseUri.toString());
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (soundFile.exists()) {
                if (DeviceUtils.getSDKVersionCode() >= 24) {
                    return FileProvider.getUriForFile(context, "com.melvidor.gps365.fileProvider", soundFile);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.DATA, filePath);
                    return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                }
            } else {
                return null;
            }
        }

    }

    /**
     * md5 holds ";"-separated records with "@#@"-separated fields, and the first 10 characters of
     * the transformed third field are the day key. Consecutive records of one day are written to
     * the file keyed by imei+day. For example, A and B on day 1 and C on day 2 write "A;B;" for
     * day 1, then "C;" for day 2 and the imei-only key, and md5 becomes "C;". A record that cannot
     * be parsed is skipped.
     */
    private void HandleDat() {
        IOUtils.log(tag, getApplicationContext(), "HandleDat开始: md5长度=" + md5.length());

        if (md5.length() > 0) {
            String tday = "";
            String tmd5 = "";
            String[] allday = md5.split(";");
            for (int i = 0; i < allday.length; i++) {
                String[] tjw = allday[i].split("@#@");
                try {
                    // The day changed, so the finished day is flushed before the new group is
                    // started with this record.
                    if (!DateUtil.transform(tjw[2]).substring(0, 10).equals(tday) && !tday.equals("")) {
                        IOUtils.writemd5(getApplicationContext(), FileUtils.encodeWord(device.imei + tday), tmd5);
                        tmd5 = "";
                        tmd5 = allday[i] + ";";
                        tday = DateUtil.transform(tjw[2]).substring(0, 10);
                    } else {
                        if (tday.equals("")) {
                            tday = DateUtil.transform(tjw[2]).substring(0, 10);
                            tmd5 = tmd5 + allday[i] + ";";
                        } else {
                            if (DateUtil.transform(tjw[2]).substring(0, 10).equals(tday)) {
                                tmd5 = tmd5 + allday[i] + ";";
                            }
                        }
                    }
                } catch (Exception e) {
                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e102b");
                }
            }

            try {
                IOUtils.writemd5(getApplicationContext(), FileUtils.encodeWord(device.imei + tday), tmd5);
                // The imei-only key always ends up holding just the last day's records.
                IOUtils.writemd5(getApplicationContext(), FileUtils.encodeWord(device.imei), tmd5);

                IOUtils.log(tag, getApplicationContext(), "HandleDat更新md5: 原长度=" + md5.length() + ", 新长度=" + tmd5.length());
                md5 = tmd5;
            } catch (Exception e) {
                IOUtils.log(tag, getApplicationContext(), "write Exception e102e");
            }
        }

        IOUtils.log(tag, getApplicationContext(), "HandleDat结束: md5长度=" + md5.length());
    }

    /**
     * Builds Config.ALLROUTER as a JSON list such as [{"d":"X"},{"d":"Y"}], newest file first, one
     * entry per .dat file whose decoded name starts with this IMEI. The length checks assume
     * ALLROUTER was empty on entry. An empty folder leaves it untouched, and any exception,
     * including a missing folder, is swallowed.
     */
    private void CheckDat() {
        try {
            String spath = getExternalFilesDir("chat").getAbsolutePath();

            File dir = new File(spath);
            File[] files = dir.listFiles();
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return Long.compare(o2.lastModified(), o1.lastModified());
                }
            });

            if (files.length > 0) {
                Config.ALLROUTER = Config.ALLROUTER + "[";
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().indexOf(".dat") > -1) {
                        // .dat files of 10 bytes or less are deleted instead of listed.
                        if (files[i].length() > 10) {
                            String path = files[i].getName().replace(".dat", "");
                            String mwd = FileUtils.decodeWord(path);
                            if (mwd.startsWith(device.imei)) {
                                if (mwd.length() > 20) {
                                    String ttime = mwd.replace(device.imei, "");
                                    // A comma goes only before entries after the first; length 1
                                    // means only "[" is present.
                                    if (Config.ALLROUTER.length() > 1) {
                                        Config.ALLROUTER = Config.ALLROUTER + ",{\"d\":\"" + ttime.substring(0, 10) + "\"}";
                                    } else {
                                        Config.ALLROUTER = Config.ALLROUTER + "{\"d\":\"" + ttime.substring(0, 10) + "\"}";
                                    }
                                }
                            }
                        } else {
                            files[i].delete();
                        }
                    }
                }
                // If no entry was added, "[" is dropped and ALLROUTER becomes "".
                if (Config.ALLROUTER.length() > 1) {
                    Config.ALLROUTER = Config.ALLROUTER + "]";
                } else {
                    Config.ALLROUTER = "";
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Recording is allowed only while chating is true. With flag > 0 a missing permission is
     * requested with request code 18, but false is still returned, so the caller must check again
     * once the request is answered.
     */
    private boolean isRecordAudioPermissionGranted(int flag) {
        IOUtils.log(tag, getApplicationContext(), "isRecordAudioPermissionGranted: chating=" + chating + ", req=" + flag);

        if (chating) {
            String permission = "android.permission.RECORD_AUDIO";
            int res = ContextCompat.checkSelfPermission(this, permission);
            if (res == PackageManager.PERMISSION_GRANTED) {
                IOUtils.log(tag, getApplicationContext(), "录音权限已授予");
                return true;
            } else {
                IOUtils.log(tag, getApplicationContext(), "录音权限未授予");
                if (flag > 0) {
                    requestPermissions(new String[]{permission}, 18);
                }
                return false;
            }
        } else {
            IOUtils.log(tag, getApplicationContext(), "chating为false，不允许录音");
        }

        return false;
    }

    private abstract class Submitdel extends AsyncTask<String, Integer, String> {
        ItemChatInfo ninfo;

        /**
         * share_voice(ninfo, 13) runs when the task is constructed, before and regardless of
         * execute().
         */
        Submitdel(ItemChatInfo item) {
            ninfo = item;
            share_voice(ninfo, 13);
        }
    }

    /**
     * Only finishes this activity; the base back handling is not called.
     */
    @Override
    public void onBackPressed() {
        startBaseContentActivity();
    }

    private void startBaseContentActivity() {
        finish();
    }
}
