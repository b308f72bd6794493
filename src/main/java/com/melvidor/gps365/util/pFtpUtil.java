package com.melvidor.gps365.util;

import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * FTP 客户端（付款截图等上传）：登录、上传目录、登出。
 */
public class pFtpUtil {

    private final String host;
    private final int port;
    private final String user;
    private final String password;
    private final FTPClient client = new FTPClient();

    public pFtpUtil(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    /** 连接并登录（被动模式、二进制）；失败返回 false。 */
    public boolean ftpLogin() {
        try {
            client.setConnectTimeout(5000);
            client.setControlEncoding("UTF-8");
            client.connect(host, port);
            if (!client.login(user, password)) {
                return false;
            }
            client.enterLocalPassiveMode();
            client.setFileType(FTPClient.BINARY_FILE_TYPE);
            return true;
        } catch (Exception e) {
            IOUtils.log("ftpLogin " + e);
            return false;
        }
    }

    /** 把本地目录的文件（含子目录）上传到远程目录 remoteDir；全部成功返回 true。 */
    public boolean uploadDirectory(String localDir, String remoteDir) {
        File[] files = new File(localDir).listFiles();
        if (files == null) {
            return false;
        }
        boolean ok = true;
        try {
            client.makeDirectory(remoteDir);
            String base = remoteDir.endsWith("/") ? remoteDir : remoteDir + "/";
            for (File f : files) {
                if (f.isDirectory()) {
                    ok &= uploadDirectory(f.getAbsolutePath(), base + f.getName());
                } else {
                    try (InputStream in = new FileInputStream(f)) {
                        ok &= client.storeFile(base + f.getName(), in);
                    }
                }
            }
        } catch (Exception e) {
            IOUtils.log("uploadDirectory " + e);
            return false;
        }
        return ok;
    }

    public void ftpLogOut() {
        try {
            client.logout();
        } catch (Exception ignored) {
        }
        try {
            client.disconnect();
        } catch (Exception ignored) {
        }
    }
}
