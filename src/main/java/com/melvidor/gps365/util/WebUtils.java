/*
 * Opens a URL in an external app through an ACTION_VIEW intent, using the application context when
 * no context is given. If no app handles the intent, openBrowser shows a toast and tries again
 * through a system chooser.
 */
package com.melvidor.gps365.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;
import com.melvidor.gps365.R;

/**
 * 网络工具类
 *
 */
public class WebUtils {

    /**
     * 根据url和context打开浏览器
     */
    public static void openBrowser(String url, Context context) {
        if (context == null) {
            // Utils.getApp() supplies the application context held by the utilcode library.
            context = Utils.getApp();
        }
        try {
            Uri uri = Uri.parse(url);
            //使用隐式意图启动指定链接的浏览器
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the intent start from the application context used when the caller
            // passes null.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.not_found_any_browser), Toast.LENGTH_SHORT).show();
            // 如果没有手机没有安装浏览器给予提示
            chooseBrowser(url, context);
        }
    }

    /**
     * 选择浏览器打开
     */
    public static void chooseBrowser(String url, Context context) {
        if (context == null) {
            context = Utils.getApp();
        }
        // 可选择浏览器
        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The chooser is started with NEW_TASK so a non-activity context can start it.
        Intent intent = Intent.createChooser(intent2, context.getString(R.string.choose_browser_open));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private WebUtils() {
        // Throwing here also blocks creating an instance through reflection.
        throw new UnsupportedOperationException("Utility class");
    }
}
