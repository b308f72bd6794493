/*
 * Shows a blocking update prompt and, on confirm, sends the user to a browser page for the server
 * in use. Both dialog methods build the same non-cancelable dialog, titled with Config.NVER, and
 * only after isShowUpdateDialog passes. The confirm handler picks one of three hosts by which
 * address string Config.SERVER_URL contains. It passes that host to startBrowser, which appends
 * the api_ + TOKENAPP + _app.php page, launches it and finishes the calling activity.
 */
package com.melvidor.gps365.util;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.melvidor.gps365.R;

public class AppUpdateUtils {

    public static void showAppUpdate1Dialog(final AppCompatActivity act) {
        Log.d("AppUpdateUtils", "showAppUpdate1Dialog");
        if (!isShowUpdateDialog(act)) {
            return;
        }

        // setCancelable(false), together with setCanceledOnTouchOutside(false) below, leaves the
        // confirm button as the only way to close the dialog.
        AlertDialog dialog = new AlertDialog.Builder(act).setCancelable(false).setMessage(UIUtils.getString(R.string.req_apk_update)).setTitle(UIUtils.getString(R.string.new_update) + " V" + Config.NVER).setPositiveButton(UIUtils.getString(R.string.confirm), (dialog1, which) -> {

            String url = "http://www.tracker-two.example/";
            try {
                // This is a contains-match, not equality. The default SERVER_URL contains the
                // first address tested, so the first host is chosen. A URL containing neither
                // address gets the third host.
                if (Config.SERVER_URL.indexOf("203.0.113.239") > -1)
                    url = "http://www.tracker-one.example/";
                else if (Config.SERVER_URL.indexOf("203.0.113.191") > -1)
                    url = "http://www.tracker-two.example/";
                else
                    url = "http://www.tracker-three.example/";
                startBrowser(act, url);
            } catch (Exception e) {
                if (Config.SERVER_URL.indexOf("203.0.113.239") > -1)
                    url = "http://www.tracker-one.example/";
                else if (Config.SERVER_URL.indexOf("203.0.113.191") > -1)
                    url = "http://www.tracker-two.example/";
                else
                    url = "http://www.tracker-three.example/";
                startBrowser(act, url);
            }

        }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showAppUpdate2Dialog(final AppCompatActivity act) {
        Log.d("AppUpdateUtils", "showAppUpdate2Dialog");
        if (!isShowUpdateDialog(act)) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(act).setCancelable(false).setMessage(UIUtils.getString(R.string.req_apk_update)).setTitle(UIUtils.getString(R.string.new_update) + " V" + Config.NVER).setPositiveButton(UIUtils.getString(R.string.confirm), (dialog1, which) -> {

            String url = "http://www.tracker-two.example/";
            try {
                if (Config.SERVER_URL.indexOf("203.0.113.239") > -1)
                    url = "http://www.tracker-one.example/";
                else if (Config.SERVER_URL.indexOf("203.0.113.191") > -1)
                    url = "http://www.tracker-two.example/";
                else
                    url = "http://www.tracker-three.example/";
                startBrowser(act, url);
            } catch (Exception e) {
                if (Config.SERVER_URL.indexOf("203.0.113.239") > -1)
                    url = "http://www.tracker-one.example/";
                else if (Config.SERVER_URL.indexOf("203.0.113.191") > -1)
                    url = "http://www.tracker-two.example/";
                else
                    url = "http://www.tracker-three.example/";
                startBrowser(act, url);
            }

        }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * 启动浏览器
     */
    private static void startBrowser(AppCompatActivity ctx, String uri) {
        // The opened page is the chosen host followed by api_, the token_app string resource and
        // _app.php.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri + "api_" + Config.TOKENAPP + "_app.php"));
        // The browser is launched only when some app can handle the URL. Otherwise a short toast
        // appears and the activity stays open.
        if (intent.resolveActivity(ctx.getPackageManager()) != null) {
            ActivityUtils.startActivity(intent);
            // Finishing the calling activity after launch means the user leaves the screen that
            // showed the prompt.
            ActivityUtils.finishActivity(ctx);
        } else {
            ToastUtils.showShort(R.string.not_find_web_view);
        }
    }

    /**
     * All three must hold: the activity is alive, a browser can handle a view URL, and the
     * isCanUpdate boolean resource is true. A build can therefore switch the prompt off through
     * that resource.
     */
    private static boolean isShowUpdateDialog(AppCompatActivity ctx) {
        return ActivityUtils.isActivityAlive(ctx)
                && isSupportBrowser(ctx)
                && ctx.getResources().getBoolean(R.bool.isCanUpdate);
    }


    /**
     * 判断系统是否有可以跳转到处理VIEW事件的APP
     */
    protected static boolean isSupportBrowser(AppCompatActivity ctx) {

        // Probes with a fixed URL on the first host. If resolution throws, control falls through
        // to return true and the dialog is still allowed.
        try {
            // 获取系统是否有可以跳转到处理VIEW事件的APP
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tracker-one.example/api_" + Config.TOKENAPP + "_app.php"));

            ComponentName cn = intent.resolveActivity(ctx.getPackageManager());

            return cn != null;
        } catch (Exception e) {
        }

        return true;
    }

}
