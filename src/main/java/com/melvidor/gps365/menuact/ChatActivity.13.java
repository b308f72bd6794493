package com.melvidor.gps365.menuact;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.FtpUtil;
import com.melvidor.gps365.util.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class ChatActivity extends BaseActivity implements View.OnClickListener, OnFtpAudioActivitiyListener, Serializable {
    private ArrayList<ItemChatInfo> itemChatInfoList;
    private ArrayList<String> imgLists;
    /**
     * Holds a count of days. It is not reset per message, so if a date fails to parse, getFile
     * receives the value left by an earlier message.
     */
    long diffTimeInMillis;

    // Checks the chat voice files and fetches any missing ones over FTP.
    private class CheckFtpImageTask extends AsyncTask<String, Integer, String> {

        CheckFtpImageTask() {}

        /**
         * Canonical paths resolve ".." and symlinks before the prefix test. The trailing separator
         * stops a sibling such as "chat2" from counting as inside "chat": base "/x/chat/" does not
         * prefix "/x/chat2/a".
         */
        private boolean isInFolder(File dir, File file) throws IOException {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }

        @Override
        public String doInBackground(String... strings) {
            // The list is rebuilt on each run. It gets every voice message's content, including
            // those already on disk or skipped.
            if (imgLists != null) {
                imgLists.clear();
            } else {
                imgLists = new ArrayList<>();
            }
            for (int i = 0; i < itemChatInfoList.size(); i++) {
                final ItemChatInfo itemChatInfo = itemChatInfoList.get(i);
                if (itemChatInfo.msgType == 1) {
                    imgLists.add(itemChatInfo.content);
                    final String message = itemChatInfo.content;
                    // Content is a '#'-separated record. Field 1 is passed to getFile, field 2
                    // starts with a yyyyMMdd date, and field 3 is a duration ending in ".amr".
                    String[] arrays = message.split("\\#");
                    if (arrays.length > 0) {
                        try {
                            String chatDir = IOUtils.DataLoc(ChatActivity.this, "chat");
                            File file = new File(chatDir + "/" + itemChatInfo.content);
                            // Skips any message whose content would resolve to a path outside the
                            // chat folder, so nothing is fetched there.
                            if (!isInFolder(new File(chatDir), file)) {
                                continue;
                            }
                            // A download is tried only when no local copy exists.
                            if (!file.exists()) {
                                try {
                                    arrays = itemChatInfo.content.split("#");
                                    if (arrays.length > 0) {
                                        try {
                                            if (!arrays[2].equals("") && !arrays[2].equals("null") && !arrays[2].equals(null)) {
                                                Calendar curCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                                Calendar fileRecCalendat = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                                                try {
                                                    // Calendar.getInstance keeps the current time of day
                                                    // on both calendars, so the difference is whole
                                                    // days. For example, 259200000 ms divided down gives
                                                    // 3.
                                                    int year = Integer.valueOf(arrays[2].substring(0, 0 + 4));
                                                    int month = Integer.valueOf(arrays[2].substring(4, 4 + 2));
                                                    int day = Integer.valueOf(arrays[2].substring(6, 6 + 2));
                                                    fileRecCalendat.set(Calendar.YEAR, year);
                                                    // Calendar months are zero-based, so a stored month
                                                    // of 01 becomes 0.
                                                    fileRecCalendat.set(Calendar.MONTH, month - 1);
                                                    fileRecCalendat.set(Calendar.DAY_OF_MONTH, day);
                                                    // age of the file in days
                                                    diffTimeInMillis = (curCalendar.getTimeInMillis() - fileRecCalendat.getTimeInMillis()) / 1000 / 60 / 60 / 24;
                                                } catch (Exception e) {
                                                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e135");
                                                }
                                            }
                                        } catch (Exception e) {
                                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e136");
                                        }
                                    }
                                } catch (Exception e) {
                                    IOUtils.log(tag, getApplicationContext(), "Chat Exception e137");
                                }
                                // Takes the text after '@', then after '_'. For example, "a@b_43"
                                // becomes "b_43", then "43". On HUAWEI devices this must parse as
                                // an integer, or the outer catch logs e138 and the message is
                                // skipped.
                                final String deviceFromMe = itemChatInfo.senderName.substring(itemChatInfo.senderName.indexOf("@") + 1);
                                final String deviceFromYou = deviceFromMe.substring(deviceFromMe.indexOf("_") + 1);
                                // A non-numeric duration field jumps to the outer catch, so no
                                // download happens for this message.
                                final int recDuration = Integer.valueOf(arrays[3].replace(".amr", ""));
                                // The last argument is 2 only on HUAWEI at API 29 or later, when
                                // the device and duration do not form one of the four listed
                                // pairs. Every other path passes 1.
                                if (!Build.MANUFACTURER.equals("HUAWEI")) {
                                    FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                                } else {
                                    if (Integer.valueOf(deviceFromYou) == 43 && recDuration == 30596) {
                                        FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                                    } else if (Integer.valueOf(deviceFromYou) == 14 && recDuration == 10156) {
                                        FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                                    } else if (Integer.valueOf(deviceFromYou) == 30 && recDuration == 21258) {
                                        FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                                    } else if (Integer.valueOf(deviceFromYou) == 10 && recDuration == 7384) {
                                        FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                                    } else {
                                        if (android.os.Build.VERSION.SDK_INT >= 29) {
                                            if (Integer.valueOf(deviceFromYou) != 14 && recDuration == 10156) {
                                                FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                            } else if (Integer.valueOf(deviceFromYou) != 43 && recDuration == 30596) {
                                                FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                            } else if (Integer.valueOf(deviceFromYou) == 43 && recDuration != 30596) {
                                                FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                            } else if (Integer.valueOf(deviceFromYou) != 10 && recDuration == 7384) {
                                                FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 2);
                                            } else {
                                                FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                                            }
                                        } else {
                                            FtpUtil.getFile(message.split("\\#")[1], itemChatInfo.content, itemChatInfo.senderName, diffTimeInMillis, 1);
                                        }
                                    }
                                }
                            }
                            file.exists();
                        } catch (Exception e) {
                            IOUtils.log(tag, getApplicationContext(), "Chat Exception e138");
                        }
                    }
                }
            }
            // The result is always null.
            return null;
        }
    }
}
