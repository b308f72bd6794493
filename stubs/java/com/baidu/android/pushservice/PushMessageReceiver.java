// Stand-in for Baidu push's PushMessageReceiver (com.baidu.android.pushservice), which no registry
// here serves: a BroadcastReceiver with the push callbacks; of the push service only the PushManager stand-in's
// bind broadcasts to it here. An intent sent to it (as the push service would deliver one) is passed to the
// callback it names:
//   action RECEIVE, extra "method": "method_bind" (extras "error_msg" int, "appid", "user_id", "channel_id",
//     "request_id"), "method_unbind", "method_notification_arrived" ("title", "description", "custom_content");
//   action MESSAGE: "message", "custom_content"; action notification.CLICK: "title", "description", "custom_content".
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction() == null ? "" : intent.getAction();
        String custom = intent.getStringExtra("custom_content");
        if (action.equals("com.baidu.android.pushservice.action.MESSAGE")) {
            onMessage(context, intent.getStringExtra("message"), custom, 0);
        } else if (action.equals("com.baidu.android.pushservice.action.notification.CLICK")) {
            onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"), custom);
        } else if (action.equals("com.baidu.android.pushservice.action.RECEIVE")) {
            String method = String.valueOf(intent.getStringExtra("method"));
            int error = intent.getIntExtra("error_msg", 0);
            String requestId = intent.getStringExtra("request_id");
            if (method.equals("method_bind")) {
                onBind(context, error, intent.getStringExtra("appid"), intent.getStringExtra("user_id"),
                        intent.getStringExtra("channel_id"), requestId);
            } else if (method.equals("method_unbind")) {
                onUnbind(context, error, requestId);
            } else if (method.equals("method_notification_arrived")) {
                onNotificationArrived(context, intent.getStringExtra("title"), intent.getStringExtra("description"), custom);
            }
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString, int notifyId);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);
}
