/*
 * Keeps the app running as a foreground service. Both onCreate and every onStartCommand build a
 * persistent notification and promote the service to the foreground, and each start command also
 * sends the push token through HttpHelper. Binding returns null, so the service is driven only by
 * start intents.
 */
package com.melvidor.gps365;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.receiver.NotificationClickReceiver;
import com.melvidor.gps365.util.ForegroundNotificationHelper;
import com.melvidor.gps365.util.NotificationUtils;

public class AppLiveService extends Service {

    private final String TAG = AppLiveService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        startNotification();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Repeated on every start because onStartCommand can arrive again for a service that is
        // already running.
        startNotification();
        HttpHelper.sendToken();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 开启通知, 将服务置为前台服务
     */
    private void startNotification() {
        try {
            String title = AppUtils.getAppName();
            String content = getString(R.string.app_running, title);

            Intent intentClick = new Intent(getApplicationContext(), NotificationClickReceiver.class);
            intentClick.setAction("CLICK_NOTIFICATION");
            // The click intent targets NotificationClickReceiver with the action
            // CLICK_NOTIFICATION and is handed to NotificationUtils together with the app name and
            // icon.
            Notification notification  = NotificationUtils.createNotification(this, title, content, AppUtils.getAppIconId(), intentClick);// 创建常驻通知. 创建一个前台任务栏通知
            ForegroundNotificationHelper.startForeground(this, notification);
        } catch (Exception e) {
            // Failures are only logged, so the start command still goes on to send the token.
            Log.e(TAG, "startNotification failed:" + e);
        }
    }
}
