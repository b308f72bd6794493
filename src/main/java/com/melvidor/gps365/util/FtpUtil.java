/*
 * Downloads files from FTP servers into the app's "chat" data directory, and uploads local files.
 * The server is chosen from the file extension and an ip marker, and the login name from the html5
 * mode. Config.FTP is true while a transfer runs, and each exit path shown resets it. For modes
 * other than 3 and 4, ChatActivity.ftperr and dl_fin tell the chat side the outcome. A download
 * runs connect, login, passive binary mode, an optional directory change, a size listing, then the
 * stream read, completePendingCommand, logout and disconnect.
 */
package com.melvidor.gps365.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melvidor.gps365.R;
import com.melvidor.gps365.menuact.ChatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUtil {
    /** A chat download (html5 1) from the default server, as TakePicActivity asks for its photos. */
    public static void getFile(String path, String fileName) {
        // Passing size 0 gets past the size check. An empty ip matches no marker, so a file that
        // is not .amr goes to the fallback host.
        getFile(path, fileName, "", 0, 1);
    }

    public static void getFile(String path, String fileName, String ip, long size, int html5) {
        Config.FTP = true;
        // Any size above 3 aborts before connecting. Chat modes get both the error and finished
        // flags, so the waiting side still sees an end.
        if (size > 3)
        {
            if (html5 != 3 && html5 != 4) {
                ChatActivity.ftperr = true;
                ChatActivity.dl_fin = true;
            }

            Config.FTP = false;
            return;
        }
        String server;
        // Checks run in order: an .amr name in any case wins in chat modes, then the markers "@1",
        // "@2", "@4" and "@5". Anything else falls to the same host as "@4"; an ip holding both
        // "@1" and "@2" picks "@1".
        if (html5 != 3 && html5 != 4 && fileName.toLowerCase().contains(".amr")) server = "voice.tracker.example";
        else if (ip.contains("@1")) server = "203.0.113.1";
        else if (ip.contains("@2")) server = "203.0.113.2";
        else if (ip.contains("@4")) server = "203.0.113.3";
        else if (ip.contains("@5")) server = "203.0.113.4";
        else server = "203.0.113.3";
        server = server.replace("/", "");
        // A JVM setting (gps365.ftp.host) points the picked server at another host, as the tests do.
        server = System.getProperty("gps365.ftp.host", server);
        ArrayList<String> names = new ArrayList<>();
        FTPClient client = null;
        boolean result = false;
        try {
            client = new FTPClient();
            // 链接超时设置
            client.setConnectTimeout(5000);
            //数据超时设置
            client.setDataTimeout(5000);
            //utf-8乱码编码
            client.setControlEncoding("UTF-8");
            //链接服务器
            client.connect(server, 2108);
            // Modes 2, 3 and 4 each replace the default login name. Any other value keeps "apk".
            String username = "apk";
            if (html5 == 2) {

                username = "huawei";
            }
            if (html5 == 3) {
                username = "icon";
            }
            if (html5 == 4) {
                username = "adv";
            }
            if (client.login(username, "FTP_PASSWORD")) {
                client.enterLocalPassiveMode();
                client.setFileType(FTPClient.BINARY_FILE_TYPE);
                // Icon and ad modes read from the login directory. Other modes first change to
                // path, and if that fails nothing is downloaded, yet dl_fin is still set below
                // without ftperr.
                if (html5 == 3 || html5 == 4) {
                    transferFile(client, fileName);
                } else {
                    result = client.changeWorkingDirectory(path);
                    if (result) {
                        transferFile(client, fileName);
                    }
                }
                client.logout();
                client.disconnect();
                Config.FTP = false;
                if (html5 != 3 && html5 != 4) {
                    ChatActivity.dl_fin = true;
                }
            } else {
                client.disconnect();
            }
            Config.FTP = false;
        } catch (Exception e) {

            if (html5 != 3 && html5 != 4) {
                ChatActivity.ftperr = true;
            }
            try {
                client.logout();
                client.disconnect();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (html5 != 3 && html5 != 4) {
                ChatActivity.dl_fin = true;
            }
            // Only icon mode with a .png name that stays inside the chat directory gets the
            // fallback. The image is fetched over HTTP by name; if that returns null, the bundled
            // drawable is saved at the same path so an icon file exists.
            if (html5 == 3 && fileName.indexOf(".png") > -1
                    && isInDir(IOUtils.DataLoc(UIUtils.getContext(), "chat"), fileName)) {
                String path1 = IOUtils.DataLoc(UIUtils.getContext(), "chat") + "/" + fileName;
                String url = "http://www.vendor.example/icon/" + fileName;
                ImageUtil.getWebPicture(UIUtils.getContext(), url, fileName, 1, (bm) -> {
                    if (bm != null) {
                        ImageUtil.saveBitmap(bm, path1);
                    } else {

                        Bitmap bitmap = BitmapFactory.decodeStream(UIUtils.getResources().openRawResource(R.drawable.m11));
                        ImageUtil.saveBitmap(bitmap, path1);
                    }
                });
            }
            Config.FTP = false;
        }
    }

    private static void transferFile(FTPClient client, String fileName) {
        try {
            long fileSize = getFileSize(client, fileName);
            // Size 0 covers a missing name, a directory, several matches or an empty file. In each
            // of these nothing is transferred and no flag is set.
            if (fileSize != 0) {
                InputStream in = retrieveFileStream(client, fileName);
                try {
                    byte[] bytes = downloadFile(in, fileSize, fileName);
                } finally {
                    in.close();
                }
                // The server's final transfer reply must be consumed after the stream closes,
                // before the connection can take another command. A negative result is reported as
                // an error.
                if (!client.completePendingCommand()) {
                    ChatActivity.ftperr = true;
                    ChatActivity.dl_fin = true;
                }
            }
        } catch (Exception e) {
            try {
                ChatActivity.ftperr = true;
                ChatActivity.dl_fin = true;
                Config.FTP = false;
            } catch (Exception e1) {
                ChatActivity.ftperr = true;
                ChatActivity.dl_fin = true;
                Config.FTP = false;
            }
        }

    }

    private static InputStream retrieveFileStream(FTPClient client, String fileName) throws Exception {
        InputStream in = client.retrieveFileStream(fileName);
        int reply = client.getReplyCode();
        // Both preliminary (1xx) and completion (2xx) replies count as success. Any other reply
        // becomes an exception carrying the server's text, which transferFile turns into the error
        // flags.
        if (in == null || !(FTPReply.isPositivePreliminary(reply) || FTPReply.isPositiveCompletion(reply))) {
            throw new Exception(client.getReplyString());
        }
        return in;
    }

    private static byte[] downloadFile(InputStream in, long fileSize, String fileName) throws Exception {
        OutputStream out = null;
        String filePath = IOUtils.DataLoc(UIUtils.getContext(), "chat");
        // The name is checked before any file is opened, so a name that would resolve outside the
        // chat directory is refused.
        if (!isInDir(filePath, fileName)) {
            throw new Exception("invalid file name: " + fileName);
        }
        out = new FileOutputStream(filePath + "/" + fileName);
        int bytesToRead = 0;
        // The buffer matches the listed size and is reused for each read until read() returns 0 or
        // less. The returned array holds whatever the last read left in it.
        byte[] buffer = new byte[(int) fileSize];
        try {
            while ((bytesToRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesToRead);
            }
        } finally {
            out.close();
        }
        return buffer;
    }

    private static boolean isInDir(String dir, String fileName) {
        try {
            String base = new File(dir + "/").getCanonicalPath();
            String target = new File(dir + "/" + fileName).getCanonicalPath();
            // A trailing separator is added to the base so a sibling folder does not pass. With
            // dir "/d/chat", "../x.png" resolves to "/d/x.png" and fails, and "/d/chatold/a" fails
            // too because "/d/chat/" is not its prefix.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static long getFileSize(FTPClient client, String fileName) throws Exception {
        FTPFile[] files = client.listFiles(fileName);
        // A size is returned only when the listing has exactly one entry and it is a regular file;
        // otherwise 0.
        if (files.length == 1 && files[0].isFile()) {
            return files[0].getSize();
        }
        return 0;
    }

    public static Boolean upload(String name, String remoteFileName, File file) {
        Config.FTP = true;
        String server;
        String username = "apk";
        // ".png" is matched case-sensitively and routes to the icon account and server. ".amr" is
        // matched in any case and goes to the voice host; other files go to the default host.
        if (remoteFileName.indexOf(".png")>-1) {
            username = "icon";
            server = "203.0.113.3";
        } else {
            if (remoteFileName.toLowerCase().indexOf(".amr") > -1)
                server = "voice.tracker.example";
            else
                server = "203.0.113.3";
        }
        server = System.getProperty("gps365.ftp.host", server);

        boolean success = false;
        FTPClient ftpClient = new FTPClient();
        try {
            ftpClient.setControlEncoding("UTF-8");
            ftpClient.connect(server, 2108);
            // The result is true only when login succeeds and storeFile reports success. A failed
            // login, a failed store or any exception returns false after disconnecting.
            if (ftpClient.login(username, "FTP_PASSWORD")) {

                ftpClient.enterLocalPassiveMode();
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                FileInputStream input = new FileInputStream(file);
                try {
                    success = ftpClient.storeFile(remoteFileName, input);
                } finally {
                    input.close();
                }
                if (success) {
                    try {
                        file.exists();
                    } catch (Exception e) {
                    }
                    ftpClient.logout();
                    ftpClient.disconnect();
                    Config.FTP = false;
                    return true;
                }
                ftpClient.logout();
                ftpClient.disconnect();
                Config.FTP = false;
                return false;
            }
            ftpClient.disconnect();
            Config.FTP = false;

        } catch (Exception e) {
            Config.FTP = false;
            try {
                // The client is disconnected only if connect got that far, since an exception may
                // come before or during connecting.
                if (ftpClient.isConnected()) {
                    ftpClient.disconnect();
                }
            } catch (IOException e1) {
            }
        }
        return false;
    }
}
