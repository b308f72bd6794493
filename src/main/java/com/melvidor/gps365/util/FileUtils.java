package com.melvidor.gps365.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 项目内文件工具（与 blankj FileUtils 不同）。
 */
public class FileUtils {

    /** 把文字（如 imei + 日期）编码成可作文件名的形式（URL 编码 UTF-8），decodeWord 还原。 */
    public static String encodeWord(String word) throws UnsupportedEncodingException {
        return URLEncoder.encode(word, "UTF-8");
    }

    public static String decodeWord(String word) throws UnsupportedEncodingException {
        return URLDecoder.decode(word, "UTF-8");
    }

    /** 复制文件；失败时返回 false。 */
    public static boolean copyfile(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            IOUtils.log("copyfile " + e);
            return false;
        }
    }

    /** 推送开启标记：数据目录下的 key 文件，关闭推送时由调用方删除。 */
    public static void writepush(Context context) {
        try (OutputStream out = new FileOutputStream(new File(IOUtils.DataLoc(context, ""), "key"))) {
            out.write("1".getBytes());
        } catch (Exception e) {
            IOUtils.log(context, "writepush " + e);
        }
    }

    public static void openPDFInBrowser(Context context, String url) {
        WebUtils.openBrowser(url, context);
    }
}
