package com.melvidor.gps365.activity.home.tab;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import com.melvidor.gps365.R;
import com.melvidor.gps365.base.TabBaseFragment2;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.util.FtpUtil;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.UIUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class TabChatFragment extends TabBaseFragment2 implements View.OnClickListener, OnFtpAudioActivitiyListener, Serializable {

    /**
     * Static, so shared by all instances of the fragment; amr_stop resets these.
     */
    public static String PLAYING = "";
    private MediaPlayer mediaPlayer;
    public static boolean dl_fin = false;
    public static String plist = null;
    public static boolean ftperr = false;

    private Boolean play;
    private Boolean dl;

    //for ftp_audio
    File sharefile;
    int share_position = -1;

        private void shareaudio(File sharefile, int no) {
        IOUtils.log(getApplicationContext()," shareaudio no:"+no);
        try {
            IOUtils.log(getApplicationContext()," shareaudio 1 "+sharefile.toString()+" "+sharefile.length());
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("audio/*");
                IOUtils.log(getApplicationContext()," shareaudio 2 "+sharefile);
                Uri contentUri = NgetAudioContentUri(mContext, sharefile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                IOUtils.log(getApplicationContext()," shareaudio 3 "+sharefile);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Every app that can take the share is granted read access to the content URI,
                // since the chosen target is not known in advance.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivity(Intent.createChooser(shareIntent, UIUtils.getString(R.string.voice_share)));
                IOUtils.log(getApplicationContext()," shareaudio 4 "+sharefile);
        } catch (Exception e){
            IOUtils.log(getApplicationContext()," shareaudio Exception e ");
        }
        IOUtils.log(getApplicationContext()," shareaudio 88 "+sharefile.toString()+" "+sharefile.length());
        // Runs after both success and failure, so the progress dialog opened by share_voice is
        // closed either way.
        if(mProgressDilog != null) { mProgressDilog.dissmissProgressDilog(); }
    }

    /**
     * Returns DISPLAY_NAME from the first row, or null when there is no cursor, no row or no such
     * column.
     */
    private String getFileNameFromCursor(Uri fileUri) {
        String fileName = null;
        Cursor cursor = getApplicationContext().getContentResolver().query(fileUri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int displayNameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            if (displayNameIndex != -1) {
                fileName = cursor.getString(displayNameIndex);
            }
        }
        IOUtils.log(getApplicationContext()," getFileNameFromCursor "+fileName);
        return fileName;
    }

    /**
     * Menu for one chat item; nothing happens without a network. When chat is anything but empty
     * or "1", only the delete prompt is shown. Otherwise only .jpg or .amr contents that have no
     * ':' and do not start with "202" get the delete/share choice. A bad position is caught and
     * only logged.
     */
    private void menu(int position) {
        IOUtils.log(getApplicationContext(),Build.HARDWARE+" @ "+Build.MANUFACTURER+" @ "+Build.PRODUCT);
        if (isNetworkConnected(mContext)) {
            String qf = chat;
            if (!qf.equals("") && !qf.equals(null) && !qf.equals("1")) {
                del_alert(position);
            } else {
                try {
                    ItemChatInfo itemChatInfo = itemChatInfoList.get(position);
                    final String getMes = itemChatInfo.content;
                    final String sender = itemChatInfo.senderName;
                    String sidS = sender.substring(sender.indexOf("@") + 1);
                    String iconS = sidS.substring(sidS.indexOf("_") + 1);
                    if (getMes.indexOf(":") < 0 && !getMes.startsWith("202")) {
                        if (getMes.indexOf(".jpg") > -1 || getMes.indexOf(".amr") > -1) {
                            new AlertDialog.Builder(mContext)
                                    .setSingleChoiceItems(new String[] { UIUtils.getString(R.string.delmsg), UIUtils.getString(R.string.voice_share)}, -1, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int item) {
                                                // Reset on every pick. It is set to the item's
                                                // position only when permission must be requested,
                                                // so the result callback can share that item.
                                                share_position = 0;
                                                IOUtils.log(getApplicationContext(), "onClick");
                                                if (item == 0) {
                                                    del_voice(position);
                                                } else if (item == 1) { //share ftp_audio
                                                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                                        share_voice(position);
                                                    } else {
                                                        share_position = position;
                                                        // Request code 12 is matched in
                                                        // onRequestPermissionsResult, which repeats the
                                                        // share once permission is granted.
                                                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                                                    }

                                                }
                                                dialog.cancel();
                                        }
                                    }).show();
                        } else {
                            isNetworkConnected(mContext);
                        }
                    }
                } catch (Exception e)
                {
                    IOUtils.log(getApplicationContext(),"Chat Exception e54");
                }
            }
        }
    }

    String nshare;
    long diffTimeInMillis;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 12) {// 12:WRITE_EXTERNAL_STORAGE
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // share_position stays -1 only until the menu dialog has been used once. After
                // that this branch always takes the list position, and the nshare path is reached
                // only while it is still -1.
                if(share_position>-1) {
                        share_voice(share_position);
                } else {
                        share_voice(nshare, 21);
                    }
            } else {
                //권한 요청 취소
                Toast.makeText(getApplicationContext(),UIUtils.getString(R.string.denied),Toast.LENGTH_SHORT).show();
            }

        }
        else if (requestCode == 13 || requestCode ==18) {
            // Codes 13 and 18 have nothing to resume; only a denial is reported.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                //권한 요청 취소
                Toast.makeText(getApplicationContext(),UIUtils.getString(R.string.denied),Toast.LENGTH_SHORT).show();
            }
        }
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Intent for this app's page in system settings. NEW_TASK allows it to be started from a
     * non-activity context.
     */
    private Intent getAppDetailSettingIntent() {

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        return intent;
    }

    /**
     * Stops and releases the player and resets all playback and download state, including the
     * static fields shared by every instance. position is not used. The state below is reset even
     * if stop or release throws.
     */
    private void amr_stop(int position) {
        try {
            if (null != mediaPlayer) {
                mediaPlayer.setLooping(false);
                mediaPlayer.stop();
                mediaPlayer.release();
                // Set to null after release so later calls skip this block.
                mediaPlayer = null;
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(),"Chat Exception e55");
        }

        PLAYING = "";
        play = false;
        ftpsec = 0;
        dl = false;
        ftperr = false;
        plist = null;
    }

    private ArrayList<ItemChatInfo> itemChatInfoList;
    private String chat;

    private void share_voice(String content, int no) {
        IOUtils.log(getApplicationContext()," share_voice no:"+no);
        mProgressDilog.showProgressDilog(null);
        try {
            // The share string comes from the nshare field, not from the content parameter. The
            // part before "@@@" is the '#'-separated file name and the part after it is the
            // sender.
            String ddmp2[] = nshare.split("@@@");
            String ddmp3[] = ddmp2[0].split("#");

            sharefile = new File(IOUtils.DataLoc(mContext,"chat") + "/" + ddmp2[0]);
            IOUtils.log(getApplicationContext()," share_voice no:"+no+" "+sharefile.toString());
            if(!sharefile.exists()) {
                IOUtils.log(getApplicationContext()," share_voice 1 "+sharefile.toString());

                // days between the date in the file name and now
                try {
                    String ddmp[] = ddmp2[0].split("#");
                    int temp = ddmp.length;
                    if(temp>0) {
                        try {
                            // If this field is empty or "null", or the parse below fails,
                            // diffTimeInMillis keeps the value left by the previous share. A name
                            // with fewer than three '#' fields throws here and is only logged.
                            if (ddmp[2].equals("") || ddmp[2].equals("null") || ddmp[2].equals(null)) {

                            } else {
                                Calendar _SrcCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                Calendar _DstCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                try {
                                    // Field 2 must start with eight digits: year, then month 1-12
                                    // (made 0-based below), then day.
                                    int Year = Integer.valueOf(ddmp[2].substring(0, 4));
                                    int Month = Integer.valueOf(ddmp[2].substring(4, 6));
                                    int Day = Integer.valueOf(ddmp[2].substring(6, 8));
                                    _DstCalendar.set(Calendar.YEAR, Year);
                                    _DstCalendar.set(Calendar.MONTH, Month - 1);
                                    _DstCalendar.set(Calendar.DAY_OF_MONTH, Day);
                                    // Both calendars start at the current instant in GMT, and only
                                    // year, month and day of the destination are replaced. The gap
                                    // is therefore close to a whole number of days. Integer
                                    // division drops any fraction, e.g. 216000 s (2.5 days) gives
                                    // 2. After the next line this field holds days, not
                                    // milliseconds.
                                    diffTimeInMillis = (_SrcCalendar.getTimeInMillis() - _DstCalendar.getTimeInMillis()) / 1000;
                                    diffTimeInMillis = diffTimeInMillis / 60 / 60 / 24;
                                } catch (Exception e) {
                                    IOUtils.log(getApplicationContext(),"Chat Exception e56");
                                }
                            }
                        } catch (Exception e) {
                            IOUtils.log(getApplicationContext(),"Chat Exception e57");
                        }
                    }
                } catch (Exception e) {
                    IOUtils.log(getApplicationContext(),"Chat Exception e58");
                }

                // dl_fin is static, so this reset is seen by every instance of the fragment.
                dl_fin = false;
                String sender = ddmp2[1];
                // Text after the first '@' and then after the first '_' is taken. A sender without
                // either character is used whole at that step. On HUAWEI a non-numeric result
                // throws into the outer catch.
                String sidS = sender.substring(sender.indexOf("@") + 1);
                // Field 3 with ".amr" removed must parse as an integer. Otherwise the exception
                // reaches the outer catch, which closes the progress dialog, and nothing is
                // downloaded.
                final int radio = Integer.valueOf(ddmp3[3].replace(".amr",""));
                String iconS = sidS.substring(sidS.indexOf("_") + 1);

                // download mode 2 only for some sender/length combinations on HUAWEI with Android 10+
                if (!Build.MANUFACTURER.equals("HUAWEI")) {
                    // Every device other than HUAWEI takes mode 1 here. On HUAWEI, the four exact
                    // sender/length pairs that follow also take mode 1 before the Android version
                    // is checked.
                    FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 1);
                } else
                if (Integer.valueOf(iconS) == 43 && radio == 30596)
                {
                    FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 1);
                } else if (Integer.valueOf(iconS) == 30 && radio == 21258)
                {
                    FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 1);
                } else if (Integer.valueOf(iconS) == 14 && radio == 10156)
                {
                    FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 1);
                } else if (Integer.valueOf(iconS) == 10 && radio == 7384)
                {
                    FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 1);
                } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (Integer.valueOf(iconS) != 14 && radio == 10156)
                    {
                        FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 2);
                    } else if (Integer.valueOf(iconS) != 43 && radio == 30596)
                    {
                        FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 2);
                    } else if (Integer.valueOf(iconS) == 43 && radio != 30596)
                    {
                        FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 2);
                    } else if (Integer.valueOf(iconS) != 10 && radio == 7384)
                    {
                        FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 2);
                    } else
                        FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 1);
                } else {
                    FtpUtil.getFile(ddmp3[1], ddmp2[0], ddmp2[1], diffTimeInMillis, 1);
                }

                // The download is not awaited. After a fixed 3000 ms the file is checked once, and
                // if it is not on disk by then the user gets "File not found". The task runs on
                // the Timer's own thread.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        if(!sharefile.exists()) {
                            Toast.makeText(getApplicationContext(),"File not found "+sharefile.getAbsolutePath(),Toast.LENGTH_SHORT).show();
                        } else {
                            IOUtils.log(getApplicationContext()," Timer 12");
                            shareaudio(sharefile,12);
                        }
                    }
                }, 3000);

            } else {
                // The file is already cached, so it is shared at once without downloading.
                if(mProgressDilog != null) { mProgressDilog.dissmissProgressDilog(); }
                shareaudio(sharefile,13);
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext(),"Chat Exception e59");
            if(mProgressDilog != null) { mProgressDilog.dissmissProgressDilog(); }
        }
        // Runs on every path, including after an exception, so each pending share is used once.
        nshare = "";
    }

    private void share_voice(ItemChatInfo itemChatInfo, int no) {
        IOUtils.log(getApplicationContext()," share_voice no:"+no);
        mProgressDilog.showProgressDilog(null);
        try {
            String ddmp2[] = itemChatInfo.content.split("#");

            sharefile = new File(IOUtils.DataLoc(mContext,"chat") + "/" + itemChatInfo.content);
            if(!sharefile.exists()) {

                // days between the date in the file name and now
                try {
                    String ddmp[] = itemChatInfo.content.split("#");
                    int temp = ddmp.length;
                    if(temp>0) {
                        try {
                            // Same rule as the other overload: an empty, "null" or unparsable date
                            // leaves the previous day count in place.
                            if (ddmp[2].equals("") || ddmp[2].equals("null") || ddmp[2].equals(null)) {

                            } else {
                                Calendar _SrcCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                Calendar _DstCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                try {
                                    int Year = Integer.valueOf(ddmp[2].substring(0, 4));
                                    int Month = Integer.valueOf(ddmp[2].substring(4, 6));
                                    int Day = Integer.valueOf(ddmp[2].substring(6, 8));
                                    _DstCalendar.set(Calendar.YEAR, Year);
                                    _DstCalendar.set(Calendar.MONTH, Month - 1);
                                    _DstCalendar.set(Calendar.DAY_OF_MONTH, Day);
                                    // Same day count as in the other share_voice overload; the
                                    // result is whole days with the fraction dropped.
                                    diffTimeInMillis = (_SrcCalendar.getTimeInMillis() - _DstCalendar.getTimeInMillis()) / 1000;
                                    diffTimeInMillis = diffTimeInMillis / 60 / 60 / 24;
                                } catch (Exception e) {
                                    IOUtils.log(getApplicationContext(),"Chat Exception e60");
                                }
                            }
                        } catch (Exception e) {
                            IOUtils.log(getApplicationContext(),"Chat Exception e61");
                        }
                    }
                } catch (Exception e) {
                    IOUtils.log(getApplicationContext(),"Chat Exception e62");
                }

                dl_fin = false;
                String sender = itemChatInfo.senderName;
                String sidS = sender.substring(sender.indexOf("@") + 1);
                // Field 3 of content must be an integer once ".amr" is removed, or nothing is
                // downloaded.
                final int radio = Integer.valueOf(ddmp2[3].replace(".amr",""));
                String iconS = sidS.substring(sidS.indexOf("_") + 1);

                // download mode 2 only for some sender/length combinations on HUAWEI with Android 10+
                if (!Build.MANUFACTURER.equals("HUAWEI")) {
                    // Mode 1 everywhere except the HUAWEI cases below; mode 2 is used only on
                    // HUAWEI with Android 10 or later.
                    FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 1);
                } else
                if (Integer.valueOf(iconS) == 43 && radio == 30596)
                {
                    FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 1);
                } else if (Integer.valueOf(iconS) == 30 && radio == 21258)
                {
                    FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 1);
                } else if (Integer.valueOf(iconS) == 14 && radio == 10156)
                {
                    FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 1);
                } else if (Integer.valueOf(iconS) == 10 && radio == 7384)
                {
                    FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 1);
                } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (Integer.valueOf(iconS) != 14 && radio == 10156)
                    {
                        FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 2);
                    } else if (Integer.valueOf(iconS) != 43 && radio == 30596)
                    {
                        FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 2);
                    } else if (Integer.valueOf(iconS) == 43 && radio != 30596)
                    {
                        FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 2);
                    } else if (Integer.valueOf(iconS) != 10 && radio == 7384)
                    {
                        FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 2);
                    } else
                        FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 1);
                } else {
                    FtpUtil.getFile(ddmp2[1], itemChatInfo.content, sender, diffTimeInMillis, 1);
                }

                // A single check after 3000 ms, with no retry; a slower download reports "File not
                // found".
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        if(!sharefile.exists()) {
                            Toast.makeText(getApplicationContext(),"File not found "+sharefile.getAbsolutePath(),Toast.LENGTH_SHORT).show();
                        } else {
                            IOUtils.log(getApplicationContext()," Timer 12");
                            shareaudio(sharefile,12);
                        }
                    }
                }, 3000);

            } else {
                if(mProgressDilog != null) { mProgressDilog.dissmissProgressDilog(); }
                IOUtils.log(getApplicationContext()," Timer 13");
                shareaudio(sharefile,13);
            }
        } catch (Exception e) {
            IOUtils.log(getApplicationContext()," Timer 13 Exception e");
            if(mProgressDilog != null) { mProgressDilog.dissmissProgressDilog(); }
        }
    }

        int ftpsec;
}
