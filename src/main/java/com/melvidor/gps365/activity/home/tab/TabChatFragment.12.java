package com.melvidor.gps365.activity.home.tab;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import com.melvidor.gps365.base.TabBaseFragment2;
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

public class TabChatFragment extends TabBaseFragment2 implements View.OnClickListener, OnFtpAudioActivitiyListener, Serializable {
    private ArrayList<ItemChatInfo> itemChatInfoList;
    private ArrayList<String> imgLists;
    long diffTimeInMillis;

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the check. The
     * trailing separator keeps a sibling such as "chat2" from passing as inside "chat".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    private class CheckFtpImageTask extends AsyncTask<String, Integer, String> {
        CheckFtpImageTask() {}

        @Override
        public String doInBackground(String... params) {
            // The list is reused across runs and refilled from scratch each time.
            if (imgLists != null) {
                imgLists.clear();
            } else {
                imgLists = new ArrayList<>();
            }
            for (int i = 0; i < itemChatInfoList.size(); i++) {
                ItemChatInfo itemChatInfo = itemChatInfoList.get(i);
                // Only msgType 1 entries are collected and checked. Each one is listed even if it
                // is skipped later.
                if (itemChatInfo.msgType == 1) {
                    imgLists.add(itemChatInfo.content);
                    final String[] parts = itemChatInfo.content.split("\\#");
                    if (parts.length <= 0) {
                        continue;
                    }
                    try {
                        //这里判断sd中是否存在文件---图片文件
                        String chatDir = IOUtils.DataLoc(mContext, "chat");
                        File file = new File(chatDir + "/" + itemChatInfo.content);
                        // The file name comes from the message content, so any entry whose
                        // resolved path leaves the chat directory is skipped and never fetched.
                        if (!isInsideDir(new File(chatDir + "/"), file)) {
                            continue;
                        }
                        // A fetch is made only when no local copy exists.
                        if (!file.exists()) {
                            //不存在就去获取文件
                            String[] pic = null;
                            try {
                                pic = itemChatInfo.content.split("#");
                                if (pic.length > 0) {
                                    if (!pic[2].equals("") && !pic[2].equals("null") && !pic[2].equals(null)) {
                                        Calendar nowCal = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                        Calendar timeCal = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));

                                        int nowYear;
                                        int nowMonth;
                                        int nowDay;
                                        try {
                                            // pic[2] is read as yyyyMMdd from its first eight
                                            // characters. A shorter or non-numeric value throws
                                            // and is logged, and diffTimeInMillis keeps whatever
                                            // an earlier item set.
                                            nowYear = Integer.valueOf(pic[2].substring(0, 4));
                                            nowMonth = Integer.valueOf(pic[2].substring(4, 6));
                                            nowDay = Integer.valueOf(pic[2].substring(6, 8));
                                            timeCal.set(Calendar.YEAR, nowYear);
                                            // Calendar months count from zero.
                                            timeCal.set(Calendar.MONTH, nowMonth - 1);
                                            timeCal.set(Calendar.DAY_OF_MONTH, nowDay);
                                            // Gives whole days, truncated, between now and the
                                            // date from pic[2]. timeCal keeps the current time of
                                            // day, so a date three days back yields 3. Both
                                            // calendars use GMT, so the zone cancels out.
                                            diffTimeInMillis = (nowCal.getTimeInMillis() - timeCal.getTimeInMillis()) / 1000 / 60 / 60 / 24;
                                        } catch (Exception e) {
                                            IOUtils.log(getApplicationContext(), "Chat Exception e135");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                try {
                                    IOUtils.log(getApplicationContext(), "Chat Exception e136");
                                } catch (Exception e1) {
                                    IOUtils.log(getApplicationContext(), "Chat Exception e137");
                                }
                            }

                            // If "@" or "_" is absent, indexOf returns -1 and the whole string is
                            // kept. A non-numeric "after" or pic[3] throws, and the outer catch
                            // skips this item.
                            String afterTmp = itemChatInfo.senderName.substring(itemChatInfo.senderName.indexOf("@") + 1);
                            int amrPram = Integer.valueOf(pic[3].replace(".amr",""));
                            String after = afterTmp.substring(afterTmp.indexOf("_") + 1);
                            // Non-HUAWEI devices always fetch with mode 1. On HUAWEI, the mode
                            // depends on the pairing of "after" and amrPram, and mode 2 is used
                            // only on Android Q and later.
                            if (!Build.MANUFACTURER.equals("HUAWEI")) {
                                FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            } else if (Integer.valueOf(after) == 43 && amrPram == 30596) {
                                FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            } else if (Integer.valueOf(after) == 14 && amrPram == 10156) {
                                FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            } else if(Integer.valueOf(after) == 30 && amrPram == 21258){
                                FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            }else if(Integer.valueOf(after) == 10 && amrPram == 7384){
                                FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                if(Integer.valueOf(after) != 14 && amrPram == 10156){
                                    FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                }else if(Integer.valueOf(after) != 43 && amrPram == 30596){
                                    FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                }else if(Integer.valueOf(after) == 43 && amrPram != 30596){
                                    FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                }else if(Integer.valueOf(after) != 10 && amrPram == 7384){
                                    FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                }else {
                                    FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                                }
                            }else{
                                FtpUtil.getFile(parts[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                            }
                        }
                        file.exists();
                    } catch (Exception e) {
                        IOUtils.log(getApplicationContext(), "Chat Exception e138");
                    }
                }
            }
            return null;
        }
    }
}
