/*
 * Handles callbacks from the push SDK as a PushMessageReceiver subclass. A successful bind stores
 * the channel id in static application fields and shared preferences, then starts the token
 * upload. Notification arrival raises the static count and the app badge. A click lowers the count
 * and saves the custom content's "key" value under "notimei". Tag, unbind, message and arrival
 * callbacks pass text to updateContent, which timestamps it into Utils.logStringCache, may wake
 * the screen depending on Config.ZX_ALERT_MODE, and then clears that cache.
 */
package com.baidu.push.example;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.blankj.utilcode.util.LogUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.util.BadgeUtil;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.SaveLog2LocalUtils;
import com.melvidor.gps365.util.SharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver：保存绑定得到的channel id，记录各回调的日志，并维护角标计数。
 */
public class BDPushReceiver extends PushMessageReceiver {


	public final static String INTENT_PN_CLICKED = "INTENT_PN_CLICKED";
	public final static String INTENT_PN_REFRESH = "INTENT_PN_REFRESH";

	public final static String TAG = "BDPushReceiver";

	private static final String LOG_TAG = "bd_push";


	/**
	 * Badge counter shared by the arrival and click callbacks. Arrival adds one only while logged
	 * on. A click subtracts one and clamps the result at zero.
	 */
	public static int count = 0;

	/**
	 * 绑定请求的结果回调。成功且channel id有效时保存channel id并上传token。
	 *
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
					   String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		LogUtils.i(TAG, responseString);
		SaveLog2LocalUtils.saveLog(LOG_TAG, TAG + " " + responseString);

		// A bind counts only with errorCode 0 and a channel id longer than 10 characters. For
		// example, a 5-character id takes the else branch, which logs "channelIdLen=5"; a null id
		// logs "null".
		if (errorCode == 0 && channelId != null && channelId.length() > 10) {
			MelviDorApplication.channelId = channelId;
			MelviDorApplication.userId = userId;
			SharedPreferenceUtil su = MelviDorApplication.getSharedPreferenceUtil();
			// If the preference helper is null, the id is not persisted, but it is still kept in
			// the static fields and sendToken still runs.
			if (su != null) su.putString("zx_push_channel_id", channelId);
			SaveLog2LocalUtils.saveLog(LOG_TAG, TAG + " onBind success channelId saved, sendToken called");
			HttpHelper.sendToken();
		} else {
			SaveLog2LocalUtils.saveLog(LOG_TAG, TAG + " onBind skip errorCode=" + errorCode + " channelIdLen="
					+ (channelId == null ? "null" : String.valueOf(channelId.length())));
		}
	}

	/**
	 * 通知被点击时回调：更新角标，并把自定义内容中的key记录为notimei。
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
									  String description, String customContentString) {

		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		LogUtils.i(TAG, notifyString);
		SaveLog2LocalUtils.saveLog(LOG_TAG, TAG + " onNotificationClicked " + notifyString);
		IOUtils.log(context, "onNotificationClicked:" + notifyString);
		// Decrement, then clamp: a count of 0 becomes -1 and is reset to 0, so a click without a
		// matching arrival leaves the badge at zero.
		count--;
		if (count < 0)
			count = 0;
		Config.PUSH = true;
		try {
			// Badge errors are swallowed so that the key handling below still runs.
			BadgeUtil.setBadgeCount(context, count, R.drawable.logo);
		} catch (Exception e) {
		}
		// 自定义内容获取方式，key对应通知推送时自定义内容中设置的键

		String number = null;
		try {
			MelviDorApplication.mInstance.getCurrentActivity();
			// A description containing "imei:" stores the raw key and logs code 501. Any other
			// description goes through the '#' split and logs code 500.
			if (description.indexOf("imei:") > -1) {// 测试标识
				try {
					JSONObject customJson = new JSONObject(customContentString);
					number = customJson.getString("key");
					MelviDorApplication.getSharedPreferenceUtil().putString(
							"notimei", number);
				} catch (JSONException e) {
				}
				IOUtils.plog(context, 501 + "," + number);
			} else {
				try {
					JSONObject customJson = new JSONObject(customContentString);
					String myvalue = customJson.getString("key");
					// Example: key "abc#123456" splits into ["abc", "123456"], so "123456" is
					// stored. A key with no '#' is stored unchanged.
					String[] retarr = myvalue.split("#");
					if (retarr.length >= 2) {
						myvalue = retarr[1];
					}
					number = myvalue;
					MelviDorApplication.getSharedPreferenceUtil().putString(
							"notimei", myvalue);
				} catch (Exception e) {
					// Reached only when the first attempt threw. It parses again and stores the
					// unsplit key. If this also fails, number stays null.
					try {
						JSONObject customJson = new JSONObject(customContentString);
						number = customJson.getString("key");
						MelviDorApplication.getSharedPreferenceUtil().putString(
								"notimei", number);
					} catch (Exception e2) {
					}
				}
				try {
					IOUtils.plog(context, 500 + "," + number);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {

		}
		// Runs whatever happened above, including a null description that made the outer try exit
		// at indexOf. In that case number is logged as "null".
		IOUtils.log(context.getApplicationContext(), number + " " + description + " " + customContentString);
	}

	/**
	 * setTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
						  List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		SaveLog2LocalUtils.saveLog(LOG_TAG, TAG + " " + responseString);
		// Passes the tag result through the shared log/wake path, so ZX_ALERT_MODE 1 wakes the
		// screen here too.
		updateContent(context, responseString);
	}

	/**
	 * delTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
						  List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		SaveLog2LocalUtils.saveLog(LOG_TAG, TAG + " " + responseString);
		updateContent(context, responseString);
	}

	/**
	 * listTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param tags
	 *            当前应用设置的所有tag
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
						   String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		SaveLog2LocalUtils.saveLog(LOG_TAG, TAG + " " + responseString);
		updateContent(context, responseString);
	}

	/**
	 * 接收透传消息的函数。
	 *
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
						  String customContentString, int code) {
		String messageString = "透传消息 message=\"" + message
				+ "\" customContentString=" + customContentString;

		LogUtils.i(TAG, messageString);
		SaveLog2LocalUtils.saveLog(LOG_TAG, TAG + " onMessage " + messageString);
		try {
			// 自定义内容获取方式，mykey对应透传消息推送时自定义内容中设置的键
			if (MelviDorApplication.mInstance.isLogon) {
				if (!TextUtils.isEmpty(customContentString)) {
					try {
						JSONObject customJson = new JSONObject(customContentString);
						if (!customJson.isNull("mykey")) {
							customJson.getString("mykey");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				updateContent(context, messageString);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * unbind()的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId=" + requestId;
		SaveLog2LocalUtils.saveLog(LOG_TAG, TAG + " " + responseString);
		updateContent(context, responseString);
	}

	private void updateContent(Context context, String content) {
		try {
			// Concatenating with "" turns a null cache into the text "null", so the following
			// steps never operate on null.
			String logStringCache = Utils.logStringCache + "";// 获取之前的日志
			// 日志的输出格式
			if (!logStringCache.equals("")) {
				logStringCache += "\n";
			}
			// Each entry gets a time prefix such as "14-05-09: ". Hyphens are used instead of
			// colons.
			logStringCache += new SimpleDateFormat("HH-mm-ss", Locale.ENGLISH)
					.format(new Date()) + ": ";
			logStringCache += content;

			Utils.logStringCache = logStringCache;

			// Only onMessage builds text containing "透传消息". That path gets a CPU-only wake lock;
			// every other caller gets the screen-bright lock.
			if (logStringCache.indexOf("透传消息") > -1) {
				if (logStringCache.indexOf("16000") > -1) {
					String key = logStringCache.substring(logStringCache
							.indexOf("key") + 6);
					if (key.indexOf('}') > 0)
						key = key.substring(0, key.indexOf('}') - 1).trim();
				}
				// Integer.valueOf throws on a non-numeric mode. The catch below absorbs it, so no
				// wake-up happens.
				int alertMode = Integer.valueOf(Config.ZX_ALERT_MODE);
				if (alertMode == 1)
					wakeUp(context);
			}
			else {
				if (Integer.valueOf(Config.ZX_ALERT_MODE) == 1)
					wakeUpAndUnlock(context);
			}
		} catch (Exception e) {

		}
		// Sits outside the try, so the cache is emptied even after an exception. The next call
		// then starts from an empty cache unless something else fills it first.
		Utils.logStringCache = "";// 清空日志缓存
	}

	/**
	 * ACQUIRE_CAUSES_WAKEUP with SCREEN_BRIGHT_WAKE_LOCK turns the screen on. The lock is released
	 * immediately, and ON_AFTER_RELEASE lets the screen stay lit briefly afterwards. No keyguard
	 * call is made.
	 */
	public static void wakeUpAndUnlock(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(
				PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE
				, "bright");
		//唤醒屏幕
		if (wl != null) {
			wl.acquire();//唤醒屏幕
		}
		wl.release();
	}

	/**
	 * A partial wake lock keeps only the CPU running, not the screen. It is acquired and released
	 * at once.
	 */
	public static void wakeUp(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "bright");
		if (wl != null) {
			wl.acquire();
		}
		wl.release();
	}

	@Override
	public void onNotificationArrived(Context context, String title, String description, String customContentString) {
		LogUtils.i(TAG, customContentString);
		// The login flag is captured only for the log line. The checks below read the field again.
		boolean isLogon = MelviDorApplication.mInstance.isLogon;
		SaveLog2LocalUtils.saveLog(LOG_TAG, TAG + " onNotificationArrived title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString
				+ " isLogon=" + isLogon + " countBefore=" + count);
		Config.PUSH = true;
		// Wakes the screen on every arrival, whether or not the user is logged on and whatever
		// ZX_ALERT_MODE is set to.
		wakeUpAndUnlock(context);
		if (MelviDorApplication.mInstance.isLogon) {

			String notifyString = "onNotificationArrived  title=\"" + title
					+ "\" description=\"" + description
					+ "\" customContent=" + customContentString;
			IOUtils.log(context, "onNotificationArrived:" + notifyString);
			try {
				if (MelviDorApplication.mInstance.isLogon) {
					// Increments before updating the badge, so the badge shows the new total.
					// Example: 2 unread become 3.
					count++;
					BadgeUtil.setBadgeCount(context, count, R.drawable.logo);
					// Only the description is passed, so the pass-through check fails. With mode 1
					// this wakes the bright screen a second time.
					updateContent(context, description);
					Intent intent = new Intent();
					// Implicit broadcast with action "REFRESH", so receivers registered for that
					// action can reload their data.
					intent.setAction("REFRESH");
					context.sendBroadcast(intent);
				}
				SaveLog2LocalUtils.saveLog(LOG_TAG, TAG + " onNotificationArrived handled count=" + count);
			} catch (Exception e) {
				SaveLog2LocalUtils.saveLog(LOG_TAG, TAG + " onNotificationArrived exception=" + e);
			}
		}
		else {
			SaveLog2LocalUtils.saveLog(LOG_TAG, TAG + " onNotificationArrived skip not isLogon");
		}
	}

}
