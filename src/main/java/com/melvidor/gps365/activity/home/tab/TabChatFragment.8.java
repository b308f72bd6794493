package com.melvidor.gps365.activity.home.tab;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import com.blankj.utilcode.util.DeviceUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.base.TabBaseFragment2;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.startact.WelcomeActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.Serializable;

import okhttp3.Call;

/**
 * des：对讲
 */
public class TabChatFragment extends TabBaseFragment2 implements View.OnClickListener,
        OnFtpAudioActivitiyListener, Serializable {

    private Button chat_voice;
    private TextView tvrec;
    /**
     * Last value parsed from a device status code: seconds while recording, percent while
     * uploading.
     */
    private int rectime;
    private String recpg;
    /**
     * Progress figure last shown to the user; the upload display never shows less than this until
     * it wraps.
     */
    private int orectime;
    private DeviceInfo device;
    /**
     * Compared with 30 to end a connection attempt that keeps getting "NULL" replies.
     */
    int sec;
    private boolean chating;
    private Handler rechandler;
    private Handler handler;
    private Runnable recTimer;
    int times;
    private Runnable updateTimer;

    /**
     * Maps an alert code to its localized text. A numeric string selects the matching alert_type
     * string. Any other input only has a leading exit or back word translated, or is returned as
     * it came.
     */
    private String almsg(String alert) {

        try {
            Integer alrmtype;
            // Non-numeric input throws NumberFormatException here, so the translation in the catch
            // block handles it.
            alrmtype = Integer.valueOf(Integer.parseInt(alert));
            switch (alrmtype) {
                case 4:
                    return UIUtils.getString(R.string.alert_type_4);
                case 3:
                    return UIUtils.getString(R.string.alert_type_3);
                case 6:
                    return UIUtils.getString(R.string.alert_type_6);
                case 5:
                    return UIUtils.getString(R.string.alert_type_5);
                case 14:
                    return UIUtils.getString(R.string.alert_type_14);
                case 1:
                    return UIUtils.getString(R.string.alert_type_1);
                case 54:
                    return UIUtils.getString(R.string.alert_type_54);
                case 15:
                    return UIUtils.getString(R.string.alert_type_15);
                case 16:
                    return UIUtils.getString(R.string.alert_type_16);
                case 17:
                    return UIUtils.getString(R.string.alert_type_17);
                case 18:
                    return UIUtils.getString(R.string.alert_type_18);
                case 19:
                    return UIUtils.getString(R.string.alert_type_19);
                case 20:
                    return UIUtils.getString(R.string.alert_type_20);
                case 21:
                    return UIUtils.getString(R.string.alert_type_21);
                case 22:
                    return UIUtils.getString(R.string.alert_type_22);
                case 23:
                    return UIUtils.getString(R.string.alert_type_23);
                case 2:
                    return UIUtils.getString(R.string.alert_type_2);
                case 12:
                    return UIUtils.getString(R.string.alert_type_12);
                case 24:
                    return UIUtils.getString(R.string.alert_type_24);
                case 25:
                    return UIUtils.getString(R.string.alert_type_25);
                case 26:
                    return UIUtils.getString(R.string.alert_type_26);
                case 27:
                    return UIUtils.getString(R.string.alert_type_27);
                case 28:
                    return UIUtils.getString(R.string.alert_type_28);
                case 29:
                    return UIUtils.getString(R.string.alert_type_29);
                case 30:
                    return UIUtils.getString(R.string.alert_type_30);
                case 10:
                    return UIUtils.getString(R.string.alert_type_10);
                case 31:
                    return UIUtils.getString(R.string.alert_type_31);
                case 32:
                    return UIUtils.getString(R.string.alert_type_32);
                case 33:
                    return UIUtils.getString(R.string.alert_type_33);
                case 34:
                    return UIUtils.getString(R.string.alert_type_34);
                case 35:
                    return UIUtils.getString(R.string.alert_type_35);
                case 36:
                    return UIUtils.getString(R.string.alert_type_36);
                case 37:
                    return UIUtils.getString(R.string.alert_type_37);
                case 38:
                    return UIUtils.getString(R.string.alert_type_38);
                case 39:
                    return UIUtils.getString(R.string.alert_type_39);
                case 40:
                    return UIUtils.getString(R.string.alert_type_40);
                case 41:
                    return UIUtils.getString(R.string.alert_type_41);
                case 42:
                    return UIUtils.getString(R.string.alert_type_42);
                case 43:
                    return UIUtils.getString(R.string.alert_type_43);
                case 7:
                    return UIUtils.getString(R.string.alert_type_7);
                case 44:
                    return UIUtils.getString(R.string.alert_type_44);
                case 45:
                    return UIUtils.getString(R.string.alert_type_45);
                case 46:
                    return UIUtils.getString(R.string.alert_type_46);
                case 47:
                    return UIUtils.getString(R.string.alert_type_47);
                case 48:
                    return UIUtils.getString(R.string.alert_type_48);
                case 49:
                    return UIUtils.getString(R.string.alert_type_49);
                case 50:
                    return UIUtils.getString(R.string.alert_type_50);
                case 9:
                    return UIUtils.getString(R.string.alert_type_9);
                case 51:
                    return UIUtils.getString(R.string.alert_type_51);
                case 52:
                    return UIUtils.getString(R.string.alert_type_52);
                case 53:
                    return UIUtils.getString(R.string.alert_type_53);
                case 8:
                    return UIUtils.getString(R.string.alert_type_8);
                case 55:
                    return UIUtils.getString(R.string.alert_type_55);
                case 56:
                    return UIUtils.getString(R.string.alert_type_56);
                case 57:
                    return UIUtils.getString(R.string.alert_type_57);
                case 58:
                    return UIUtils.getString(R.string.alert_type_58);
                case 13:
                    return UIUtils.getString(R.string.alert_type_13);
                case 11:
                    return UIUtils.getString(R.string.alert_type_11);
                case 59:
                    return UIUtils.getString(R.string.alert_type_59);
                case 60:
                    return UIUtils.getString(R.string.alert_type_60);
                case 61:
                    return UIUtils.getString(R.string.alert_type_61);
                case 62:
                    return UIUtils.getString(R.string.alert_type_62);
                case 63:
                    return UIUtils.getString(R.string.alert_type_63);
                case 64:
                    return UIUtils.getString(R.string.alert_type_64);
                case 65:
                    return UIUtils.getString(R.string.alert_type_65);
                case 66:
                    return UIUtils.getString(R.string.alert_type_66);
                case 67:
                    return UIUtils.getString(R.string.alert_type_67);
                case 68:
                    return UIUtils.getString(R.string.alert_type_68);
                case 69:
                    return UIUtils.getString(R.string.alert_type_69);
                case 70:
                    return UIUtils.getString(R.string.alert_type_70);
                case 71:
                    return UIUtils.getString(R.string.alert_type_71);
                case 72:
                    return UIUtils.getString(R.string.alert_type_72);
                case 73:
                    return UIUtils.getString(R.string.alert_type_73);
                case 74:
                    return UIUtils.getString(R.string.alert_type_74);
                case 75:
                    return UIUtils.getString(R.string.alert_type_75);
                case 76:
                    return UIUtils.getString(R.string.alert_type_76);
                case 77:
                    return UIUtils.getString(R.string.alert_type_77);
                case 78:
                    return UIUtils.getString(R.string.alert_type_78);
                case 79:
                    return UIUtils.getString(R.string.alert_type_79);
                case 80:
                    return UIUtils.getString(R.string.alert_type_80);
                // A numeric code with no case falls through here and cannot match any prefix, so
                // the original digits are returned.
                default:
                    if (alert.toString().startsWith("离开")) {
                        // replace() swaps every occurrence of the word, not only the leading one
                        // that was tested.
                        alert = alert.toString().replace("离开", UIUtils.getString(R.string.exit));
                    } else if (alert.toString().startsWith("Leave")) {
                        alert = alert.toString().replace("Leave", UIUtils.getString(R.string.exit));
                    } else if (alert.toString().startsWith("離開")) {
                        alert = alert.toString().replace("離開", UIUtils.getString(R.string.exit));
                    } else if (alert.toString().startsWith("返回")) {
                        alert = alert.toString().replace("返回", UIUtils.getString(R.string.back));
                    } else if (alert.toString().startsWith("Back")) {
                        alert = alert.toString().replace("Back", UIUtils.getString(R.string.back));
                    } else if (alert.toString().startsWith("返回")) {
                        alert = alert.toString().replace("返回", UIUtils.getString(R.string.back));
                    }
                    break;
            }

        } catch (Exception ex) {
            IOUtils.log(getApplicationContext(), "Chat Exception e37");
            if (alert.toString().startsWith("离开")) {
                alert = alert.toString().replace("离开", UIUtils.getString(R.string.exit));
            } else if (alert.toString().startsWith("Leave")) {
                alert = alert.toString().replace("Leave", UIUtils.getString(R.string.exit));
            } else if (alert.toString().startsWith("離開")) {
                alert = alert.toString().replace("離開", UIUtils.getString(R.string.exit));
            } else if (alert.toString().startsWith("返回")) {
                alert = alert.toString().replace("返回", UIUtils.getString(R.string.back));
            } else if (alert.toString().startsWith("Back")) {
                alert = alert.toString().replace("Back", UIUtils.getString(R.string.back));
            } else if (alert.toString().startsWith("返回")) {
                alert = alert.toString().replace("返回", UIUtils.getString(R.string.back));
            }
        }
        return alert;
    }

    /**
     * 判断是否有网络连接
     */
    private boolean isNetworkConnected(Context context) {
        try {
            if (context != null) {
                ConnectivityManager mConnectivityManager;
                NetworkInfo mNetworkInfo;
                mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isAvailable();
                }
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e38");
        }
        return false;
    }

    private void sendVoice() {
        // Without a network the method returns without any request, message or dialog change.
        boolean result = isNetworkConnected(mContext);
        if (result) {
            String weburl = "http://amr.tracker.example/api_voice.php?imei=" + device.imei + "&tm=" + MapUtil.getzone(mContext);
            // The start time is stored in Config.logTime, a shared field, before the request is
            // sent; onResponse measures the delay against it.
            Config.logTime = System.currentTimeMillis();
            IOUtils.log(getApplicationContext(), "voice:" + weburl);
            if (!weburl.equals("")) {
                IOUtils.log(getApplicationContext(), weburl);

                OkHttpUtils
                        .get()
                        .url(weburl)
                        .addHeader("User-Agent", Config.AGENT)
                        .build()
                        .connTimeOut(8000)
                        .readTimeOut(8000)
                        .writeTimeOut(8000)
                        .execute(new StringCallback() {

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                IOUtils.log(getApplicationContext(), "OnError");
                                // A failed request, including one that exceeds the 8000 ms
                                // timeouts, calls ChangeIP(10) and leaves the progress dialog
                                // open.
                                IOUtils.ChangeIP(10);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                IOUtils.log(getApplicationContext(), response);
                                // Elapsed time is divided as integers, so ChangeIP(14) fires only
                                // from 4000 ms upward, not at 3001 ms.
                                long time = System.currentTimeMillis() - Config.logTime;
                                if ((time) / 1000 > 3) {
                                    IOUtils.ChangeIP(14);
                                }
                                // An 18-character reply or one containing "Err" ends handling at
                                // once; only the progress dialog is dismissed.
                                if (response.length() == 18 || response.contains("Err")) {
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                    return;
                                }
                                try {
                                    if (response.indexOf("msg") > -1) {
                                        // The status code is the four characters at positions 9 to
                                        // 12 of the response; a response shorter than 13
                                        // characters throws here and is only logged by the catch
                                        // below.
                                        String msg = response.substring(9, 13);
                                        if (msg.startsWith("01")) {
                                            recpg = UIUtils.getString(R.string.voice_record);
                                            String tm = msg.substring(2);
                                            // The last two characters are hex seconds, for example
                                            // "0114" gives 0x14 = 20. Zero clears orectime.
                                            rectime = Integer.valueOf(Integer.parseInt(tm, 16));
                                            if (rectime == 0) {
                                                orectime = 0;
                                            }
                                            // The seconds are shown only while orectime is 0,
                                            // which is true until an upload report sets it.
                                            if (rectime > 0 && (orectime == 0)) {
                                                recpg = UIUtils.getString(R.string.voice_record) + " " + rectime + "s";
                                            }
                                        } else {
                                            // "0200" enters the upload phase and clears every
                                            // counter, so the "03" percentages start from 0.
                                            if (msg.equals("0200")) {
                                                recpg = UIUtils.getString(R.string.voice_upload);
                                                sec = 0;
                                                rectime = 0;
                                                orectime = 0;
                                            } else {
                                                if (msg.startsWith("03")) {
                                                    String tm = msg.substring(2);
                                                    rectime = Integer.valueOf(Integer.parseInt(tm, 16));
                                                    if (rectime == 0 && (orectime == 0)) {
                                                        sec = 0;
                                                    }
                                                    // Upload progress never moves backwards. A repeated
                                                    // value adds 6 to the shown figure, a higher value
                                                    // jumps to it, and a lower value adds 1. For
                                                    // example, with 30 shown, "031E" (0x1E = 30) shows
                                                    // 36, and a second "031E" then shows 37.
                                                    if (rectime == orectime) {
                                                        orectime += 6;
                                                        recpg = UIUtils.getString(R.string.voice_upload) + " " + orectime + "%";
                                                    } else if (rectime > orectime) {
                                                        recpg = UIUtils.getString(R.string.voice_upload) + " " + rectime + "%";
                                                        orectime = rectime;
                                                    } else {
                                                        orectime++;
                                                        recpg = UIUtils.getString(R.string.voice_upload) + " " + orectime + "%";
                                                    }
                                                    // The shown percentage wraps to 0 once it passes 99,
                                                    // so the next report starts the count again.
                                                    if (orectime > 99) {
                                                        orectime = 0;
                                                    }
                                                } else {
                                                    // "0400" ends the exchange: counters and timer are
                                                    // cleared and the button is shown only while chating
                                                    // is true. After a 2 s pause, SubmitGetChat is
                                                    // called and updateTimer is posted 4 s later with
                                                    // times reset.
                                                    if (msg.equals("0400")) {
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
                                                            // This sleep blocks whichever thread runs this
                                                            // callback for the full 2 s.
                                                            Thread.sleep(2000);
                                                        } catch (InterruptedException e) {
                                                            IOUtils.log(getApplicationContext(), "Chat Exception e40");
                                                        }
                                                        SubmitGetChat("", 8);
                                                        times = 0;
                                                        handler.postDelayed(updateTimer, 4000);
                                                    } else {
                                                        // "0500" clears the same state as "0400" but shows
                                                        // the voice_err toast and schedules nothing further.
                                                        if (msg.equals("0500")) {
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
                                                    }
                                                }
                                            }
                                        }
                                    } else {

                                        // A "NULL" reply keeps the connecting text. Once sec
                                        // passes 30 while that text is still shown, the attempt is
                                        // abandoned and the UI is cleared. The sec check comes
                                        // first, so recpg is read only after 30.
                                        if (response.indexOf("NULL") > -1) {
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
                                    }
                                } catch (Exception ex) {
                                    IOUtils.log(getApplicationContext(), "Chat Exception e41");
                                }

                                if (mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }
                            }

                        });

            }
        }

    }

    /**
     * The restart intent is handed to the system before the process is killed, so WelcomeActivity
     * opens in a fresh task afterwards.
     */
    private void resetapp() {
        Intent startMain = new Intent(getApplicationContext(), WelcomeActivity.class);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startMain);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @SuppressWarnings("unused")
    private void saveflag(String key, String value) {
        try {
            SharedPreferences preferences = getSharedPreferences("tag", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            // commit() writes synchronously, so the value is on disk when this returns.
            editor.commit();
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e42");
        }
    }

    @SuppressWarnings("unused")
    private String getflag(String key) {
        String rtn = "";
        rtn = "";
        try {
            SharedPreferences preferences = getSharedPreferences("tag", Context.MODE_PRIVATE);
            // A missing key gives an empty string, as does any exception.
            rtn = preferences.getString(key, "");
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e43");
        }
        return rtn;
    }

    private int scrolledX, scrolledY, nscrolledX, nscrolledY;

    private void saveXY() {
        // The same "imei#@#x#@#y" layout is parsed by getXY; changing the separator breaks both.
        String inf = device.imei + "#@#" + nscrolledX + "#@#" + nscrolledY;
        SharedPreferences xy = mContext.getSharedPreferences("tag", Context.MODE_PRIVATE);
        SharedPreferences.Editor et = xy.edit();
        et.putString("XY", inf);
        et.commit();
    }

    /**
     * Restores the scroll position only when the stored imei matches the current device, otherwise
     * both values become 0. The raw stored string is returned either way.
     */
    private String getXY(int XY) {
        String userxy = "";
        SharedPreferences xy = getSharedPreferences("tag", Context.MODE_PRIVATE);
        userxy = xy.getString("XY", "");
        try {
            // stored as "imei#@#x#@#y"
            String[] sub = userxy.split("#@#");
            if (sub.length > 0) {
                String imei = sub[0];
                if (device.imei.equals(imei)) {
                    // A record with fewer than three fields throws here and is only logged, so
                    // scrolledX may already hold the new value while scrolledY does not.
                    scrolledX = Integer.valueOf(sub[1]);
                    scrolledY = Integer.valueOf(sub[2]);
                    // Every matching call moves the stored Y up by 300 and writes it back. For
                    // example, a stored Y of 900 gives 600 now and 300 on the next call.
                    nscrolledY = scrolledY - 300;
                    scrolledY = nscrolledY;
                    saveXY();
                } else {
                    scrolledX = 0;
                    scrolledY = 0;
                }
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(), "Chat Exception e44");
        }
        return userxy;
    }

    /**
     * Returns a content URI for an audio file. It tries an existing MediaStore row first, then a
     * FileProvider URI on API 24 and above, then a newly inserted MediaStore row on older
     * versions. It returns null when the file does not exist.
     */
    private Uri NgetAudioContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Audio.Media._ID
                }, MediaStore.Audio.Media.DATA + "=? ",
                new String[]{
                        filePath
                }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/audio/media");
            IOUtils.log(getApplicationContext(), " baseUri " + baseUri.toString());
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (imageFile.exists()) {
                if (DeviceUtils.getSDKVersionCode() >= 24) {
                    // This authority string has to match the FileProvider declared for the app, or
                    // getUriForFile throws.
                    return FileProvider.getUriForFile(context, "com.melvidor.gps365.fileProvider", imageFile);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.DATA, filePath);
                    return context.getContentResolver().insert(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                }

            } else {
                return null;
            }
        }
    }

}
