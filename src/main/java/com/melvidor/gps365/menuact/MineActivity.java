/*
 * Runs the settings screen for the selected tracker, turning each row tap into a dialog, a new
 * screen or a server request. read_data fetches the device's setting record and decodes the
 * hexadecimal onoff mask into Config.setled, setsound, setrec and setcall. It then builds a dialog
 * of toggles, and each toggle stores its pending 0 or 1 and calls SubmitReq or changeVibStatus.
 * Those copy the value into Config, and re-encode device.onoff, only when the server answers Y.
 * Every server request method except SubmitToken shares Config.logTime as a 500 ms throttle, so a
 * call inside that window is dropped without notice. Map choice, Google key entry, restore and
 * logout also live here; restore and logout clear local records and move on to the welcome or
 * login screen.
 */
package com.melvidor.gps365.menuact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.android.pushservice.PushManager;
import com.google.android.gms.common.GoogleApiAvailability;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.base.BaseContentActivity;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.startact.WelcomeActivity;
import com.melvidor.gps365.titleact.ChangePswActivity;
import com.melvidor.gps365.titleact.DeviceDetail;
import com.melvidor.gps365.titleact.PaymentActivity;
import com.melvidor.gps365.util.ActivityCollector;
import com.melvidor.gps365.util.CommonUtils;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DeviceStatusStringUtils;
import com.melvidor.gps365.util.DrawableUtil;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.ImageUtil;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.NetUtil;
import com.melvidor.gps365.util.ServiceHelper;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * preferenceUtil, mContext, mProgressDilog, tag and startActivityWithAnim are not declared in this
 * class, so they are inherited through BaseActivity; every dialog, request callback and preference
 * read below depends on them.
 */
public class MineActivity extends BaseActivity {
	/**
	 * Reference to MelviDorApplication.currentDevice, taken in onCreate and again in onResume.
	 * Requests read the IMEI, model string, coordinates and settings from it. Because SubmitReq
	 * and logout write fields on this same object, those changes are seen wherever currentDevice
	 * is read.
	 */
	private DeviceInfo device;

	/**
	 * Input box of the over-speed dialog. It is reassigned each time that dialog is built, so the
	 * confirm handler reads the box currently on screen.
	 */
	private EditText etTime;

	/**
	 * Holds whichever dialog was created last: the switch dialog from read_data or the over-speed
	 * dialog. The over-speed buttons close their dialog through this field.
	 */
	private AlertDialog dialog;
	/**
	 * Google key entry dialog from showggkey; both of its buttons close it through this field.
	 */
	private AlertDialog ggdialog;

	/**
	 * When non-empty, SubmitReq adds it as a tel parameter to request 43; when empty, request 43
	 * uses the plain request URL.
	 */
	private String soundCall = "";

	/**
	 * One-element arrays let the anonymous toggle listeners write the pending value of each
	 * switch. SubmitReq copies led, rec, call and sound into Config only after a Y reply, so a
	 * failed or dropped request leaves Config as it was. mot is passed straight to
	 * changeVibStatus.
	 */
	final int[] mot = new int[1];
	final int[] led = new int[1];
	final int[] rec = new int[1];
	final int[] call = new int[1];
	final int[] sound = new int[1];

	/**
	 * Login name, reloaded from preferences by initData and SubmitToken.
	 */
	String userName = "";

	private TextView tvvTitle;

	/**
	 * Filled only when push is turned off, to cancel notifications.
	 */
	private NotificationManager notificationManager;
	/**
	 * Shows the location update interval, formatted from device.sec in onResume; tapping it opens
	 * the same screen as the interval row.
	 */
	private TextView tvuptimes;

	/**
	 * Sets up the layout and views, clears the cached switch states and sets the demo flag from
	 * the current device's IMEI.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android refuses window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine);
		// initViews binds the row views and initListener routes their clicks to onClick; both need
		// the layout set on the line above.
		initViews();
		initListener();

		tvvTitle = (TextView) findViewById(R.id.tvvTitle);
		tvuptimes = (TextView) findViewById(R.id.tvuptimes);

		// A new progress dialog is created and dismissed at once, so it starts hidden before any
		// request shows it.
		mProgressDilog = new MProgressDilog(this);
		if (mProgressDilog != null) {
			mProgressDilog.dissmissProgressDilog();
			tvimei = (TextView) findViewById(R.id.tvimei);
			edimei = (TextView) findViewById(R.id.edimei);
			imgimei = (TextView) findViewById(R.id.imgimei);
			tvmap = (TextView) findViewById(R.id.tvmap);
			edmap = (TextView) findViewById(R.id.edmap);
			imgmap = (ImageView) findViewById(R.id.imgmap);

			tvuptime = (TextView) findViewById(R.id.tvuptime);
			eduptime = (TextView) findViewById(R.id.eduptime);
			imguptime = (ImageView) findViewById(R.id.imguptime);

			tvchgpw = (TextView) findViewById(R.id.tvchgpw);
			edchgpw = (TextView) findViewById(R.id.edchgpw);
			imgchgpw = (ImageView) findViewById(R.id.imgchgpw);
			tvcont = (TextView) findViewById(R.id.tvcont);
			edcont = (TextView) findViewById(R.id.edcont);
			imgcont = (ImageView) findViewById(R.id.imgcont);

			tvfaq = (TextView) findViewById(R.id.tvfaq);
			edfaq = (TextView) findViewById(R.id.edfaq);
			imgfaq = (ImageView) findViewById(R.id.imgfaq);
			tvrestore = (TextView) findViewById(R.id.tvrestore);
			edrestore = (TextView) findViewById(R.id.edrestore);
			imgrestore = (ImageView) findViewById(R.id.imgrestore);

			tvprivacy = (TextView) findViewById(R.id.tvprivacy);
			edprivacy = (TextView) findViewById(R.id.edprivacy);
			imgprivacy = (ImageView) findViewById(R.id.imgprivacy);
			tvdisc = (TextView) findViewById(R.id.tvdisc);
			eddisc = (TextView) findViewById(R.id.eddisc);
			imgdisc = (ImageView) findViewById(R.id.imgdisc);

			tvLOGOUT = (TextView) findViewById(R.id.tvLOGOUT);
		}
		// Clears the switch states cached in Config so values from an earlier device are not
		// shown; read_data fills them again from the server before the switch dialog opens.
		Config.setspd = 0;
		Config.setmot = 0;
		Config.setled = 0;
		Config.setsound = 0;
		Config.setcall = 0;
		Config.setrec = 0;

		try {
			device = MelviDorApplication.currentDevice;
		} catch (Exception e) {
			return;
		}
		// Demo mode is set only when the IMEI equals the fixed value tested here. In demo mode,
		// control refuses the switch dialog unless the user is TEST, and restore and the speed row
		// refuse outright.
		if (!device.imei.equals("200000000000001") && !device.imei.equals("200000000000001")) MelviDorApplication.demo = false; else
			MelviDorApplication.demo = true;

		// Shows the IMEI at once; the marker icon and interval text wait for onResume.
		tvimei.setText(device.imei);
	}
	/**
	 * The title-bar back action and the hardware back key both lead to startBaseContentActivity,
	 * which only finishes this screen.
	 */
	@Override
	protected void onBackCallback() {
		startBaseContentActivity();
	}
	/**
	 * Loads the device's current settings and, on a good reply, builds and shows the switch
	 * dialog. It is called only from control, which has already checked demo mode and the network.
	 */
	private void read_data() {

		// Skipped if any throttled request ran in the last 500 ms. logTime is the shared throttle
		// stamp, while LogTime times this request for the slow-reply check in onResponse.
		if (System.currentTimeMillis() - Config.logTime < 500) return;
		Config.logTime = System.currentTimeMillis();
		Config.LogTime = System.currentTimeMillis();
		// The spinner stays up until a callback closes it; every path through onError and
		// onResponse dismisses it.
		mProgressDilog.showProgressDilog(null);

		// Every URL built in this class carries the zone value from MapUtil.getzone as tm.
		String url = Config.SERVER_URL + "api_setting.php?imei=" + MelviDorApplication.currentImei + "&tm="+ MapUtil.getzone(this);
		IOUtils.log(getApplicationContext(),url);
		OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new com.zhy.http.okhttp.callback.StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {


				// Each callback first returns when CommonUtils.isAvailableActivity rejects
				// mContext, so no UI work is done in that case.
				if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;


				if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
				// On a network error, IOUtils.ChangeIP is called with code 22. Most callbacks here
				// do the same on errors and on slow replies.
				IOUtils.ChangeIP(22);
			}

			@Override
			public void onResponse(String response, int id) {
				if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;


				IOUtils.log(getApplicationContext(), response);
				// A reply arriving more than 3 s after LogTime also triggers ChangeIP(22). Integer
				// division means 3.9 s gives 3 and does not count, while 4.0 s does.
				if (((System.currentTimeMillis() - Config.LogTime) / 1000) > 3)
					IOUtils.ChangeIP(22);
				// An 18-character reply, or any reply containing Err, is treated as failure: the
				// spinner closes and no dialog appears.
				if (response.length() == 18 || response.contains("Err")) {
					if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
				} else {
					try {
						// The reply is a JSON array; the first object holds sec, mot, montel,
						// devicetel, speed and onoff, all read as strings and parsed here.
						JSONArray rootarray = new JSONArray(response);
						JSONObject js = rootarray.getJSONObject(0);
						// sec is stored on the device object; onResume turns it into the interval
						// text.
						device.sec = Integer.parseInt(js.getString("sec"));

						Config.setmot = Integer.parseInt(js.getString("mot"));

						Config.montel = js.getString("montel");
						Config.devicetel = js.getString("devicetel");

						// speed is optional. A Java null, the text null, or an empty value leaves
						// Config.setspd unchanged.
						String temp = js.getString("speed");
						if (!temp.equals(null) && !temp.equals("null") && !temp.equals("")) {
							Config.setspd = Integer.parseInt(js.getString("speed"));
						}

						temp = js.getString("onoff");
						if (!temp.equals(null) && !temp.equals("null") && !temp.equals("")) {
							// onoff is a hexadecimal digit whose bits mean LED (1), sound (2),
							// record (4) and call (8). For example d gives 13: it is odd, so LED
							// is on; 13 is below 14 and not in the sound list, so sound is off; it
							// is at least 12, so record is on; it is at least 10, so call is on.
							// Values above 15 pass every >= test and set sound, record and call,
							// but not LED.
							int bonoff = Integer.parseInt(js.getString("onoff"), 16);

							if (bonoff == 1 || bonoff == 3 || bonoff == 5 || bonoff == 7 || bonoff == 9 || bonoff == 11 || bonoff == 13 || bonoff == 15) Config.setled = 1; else Config.setled = 0;
							if (bonoff == 2 || bonoff == 3 || bonoff == 6 || bonoff == 7 || bonoff == 10 || bonoff == 11 || bonoff >= 14) Config.setsound = 1; else Config.setsound = 0;
							if (bonoff == 4 || bonoff == 5 || bonoff == 6 || bonoff == 7 || bonoff >= 12) Config.setrec = 1; else Config.setrec = 0;
							if (bonoff == 8 || bonoff == 9 || bonoff >= 10) Config.setcall = 1; else Config.setcall = 0;
						}



						// The switch dialog is built fresh on every read, and its listeners
						// capture the toggles and the pending-value arrays.
						AlertDialog.Builder builder = new AlertDialog.Builder(MineActivity.this);
						final View view = View.inflate(MineActivity.this, R.layout.dialog_onoff, null);
						ToggleButton tbPushStatus = (ToggleButton) view.findViewById(R.id.tbPushStatus);
						ToggleButton tbVibStatus=(ToggleButton) view.findViewById(R.id.tbVibStatus);
						ToggleButton tbLedStatus=(ToggleButton) view.findViewById(R.id.tbLedStatus);
						ToggleButton tbRecStatus=(ToggleButton) view.findViewById(R.id.tbRecStatus);
						ToggleButton tbRecTF=(ToggleButton) view.findViewById(R.id.tbRecTF);
						ToggleButton tbSpkStatus=(ToggleButton) view.findViewById(R.id.tbspkStatus);
						ToggleButton tbCallStatus=(ToggleButton) view.findViewById(R.id.tbCallStatus);
						LinearLayout recStatus=(LinearLayout) view.findViewById(R.id.recStatus);
						LinearLayout tfStatus=(LinearLayout) view.findViewById(R.id.tfStatus);
						LinearLayout callStatus=(LinearLayout) view.findViewById(R.id.callStatus);
						LinearLayout spkStatus=(LinearLayout) view.findViewById(R.id.spkStatus);
						LinearLayout spdStatus=(LinearLayout) view.findViewById(R.id.spdStatus);
						LinearLayout lls=(LinearLayout) view.findViewById(R.id.lls);
						LinearLayout llr=(LinearLayout) view.findViewById(R.id.llr);
						LinearLayout llled=(LinearLayout) view.findViewById(R.id.llled);
						// Rows are hidden according to the model string. The checks run in order
						// and only ever hide rows, except the speed row, which is only ever made
						// visible. A model that matches several checks therefore loses every row
						// those checks hide.
						if (device.device.startsWith("8")||device.device.equals("310P")){
							tfStatus.setVisibility(View.GONE);
							recStatus.setVisibility(View.GONE);
							callStatus.setVisibility(View.GONE);
							spkStatus.setVisibility(View.GONE);
						}
						if (device.device.contains("Y")){
							tfStatus.setVisibility(View.GONE);
							recStatus.setVisibility(View.GONE);
							callStatus.setVisibility(View.GONE);
						}
						// A model starting with 818 also matches the check for 8 above, so it
						// loses the TF, record, call and speaker rows as well as these three.
						if (device.device.startsWith("818")){
							lls.setVisibility(View.GONE);
							llr.setVisibility(View.GONE);
							llled.setVisibility(View.GONE);
						}
						// Models 605 and 615, and any model containing C or L, get the speed row.
						// onResume also shows the interval in seconds for exactly these models.
						if (device.device.equals("605") || device.device.equals("615")||device.device.contains("C")||device.device.contains("L")) {
							spdStatus.setVisibility(View.VISIBLE);
						}
						if (device.device.contains("C")){
							tfStatus.setVisibility(View.GONE);
						}
						if (device.device.startsWith("9")){
							tfStatus.setVisibility(View.GONE);
						}
						if (device.device.contains("E")){
							spkStatus.setVisibility(View.GONE);
						}
						TextView tvs=(TextView) view.findViewById(R.id.tvs);
						TextView tvr=(TextView) view.findViewById(R.id.tvr);

						// The push toggle reflects the stored alert mode, where 2 means off and
						// any other value means on. The remaining toggles reflect the Config
						// values decoded above.
						if (preferenceUtil.getInt(Config.ZX_ALERT_MODE) == 2) {
							tbPushStatus.setBackgroundResource(R.drawable.login_bg_off);
							tbPushStatus.setChecked(false);
						} else {
							tbPushStatus.setBackgroundResource(R.drawable.login_bg_on);
							tbPushStatus.setChecked(true);
						}
						// A value other than 0 or 1 leaves the toggle as the layout defines it;
						// the same holds for sound and LED.
						if (Config.setmot == 0) {
							tbVibStatus.setBackgroundResource(R.drawable.login_bg_off);
							tbVibStatus.setChecked(false);
						} else if (Config.setmot == 1) {
							tbVibStatus.setBackgroundResource(R.drawable.login_bg_on);
							tbVibStatus.setChecked(true);
						}
						if (Config.setsound == 0) {
							tbSpkStatus.setBackgroundResource(R.drawable.login_bg_off);
							tbSpkStatus.setChecked(false);
						} else if (Config.setsound == 1) {
							tbSpkStatus.setBackgroundResource(R.drawable.login_bg_on);
							tbSpkStatus.setChecked(true);
						}
						if (Config.setled == 0) {
							tbLedStatus.setBackgroundResource(R.drawable.login_bg_off);
							tbLedStatus.setChecked(false);
						} else if (Config.setled == 1) {
							tbLedStatus.setBackgroundResource(R.drawable.login_bg_on);
							tbLedStatus.setChecked(true);
						}
						// Record and call appear as three mutually exclusive toggles. Both set
						// lights only the TF toggle, record alone lights the record toggle, call
						// alone lights the call toggle, and neither set lights none.
						if (Config.setrec == 1 && Config.setcall == 1){
							tbRecTF.setBackgroundResource(R.drawable.login_bg_on);
							tbRecTF.setChecked(true);
							tbRecStatus.setBackgroundResource(R.drawable.login_bg_off);
							tbRecStatus.setChecked(false);
							tbCallStatus.setBackgroundResource(R.drawable.login_bg_off);
							tbCallStatus.setChecked(false);
						}else if (Config.setrec == 0){
							tbRecTF.setBackgroundResource(R.drawable.login_bg_off);
							tbRecTF.setChecked(false);
							tbRecStatus.setBackgroundResource(R.drawable.login_bg_off);
							tbRecStatus.setChecked(false);
							if (Config.setcall == 0) {
								tbCallStatus.setBackgroundResource(R.drawable.login_bg_off);
								tbCallStatus.setChecked(false);
							} else {
								tbCallStatus.setBackgroundResource(R.drawable.login_bg_on);
								tbCallStatus.setChecked(true);
							}
						}else if (Config.setrec == 1){
							tbRecTF.setBackgroundResource(R.drawable.login_bg_off);
							tbRecTF.setChecked(false);
							tbRecStatus.setBackgroundResource(R.drawable.login_bg_on);
							tbRecStatus.setChecked(true);
							tbCallStatus.setBackgroundResource(R.drawable.login_bg_off);
							tbCallStatus.setChecked(false);
						}
						// The push toggle works locally and reports to the server; it does not
						// need the device to be online.
						tbPushStatus.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								if (tbPushStatus.isChecked()) {
									tbPushStatus.setBackgroundResource(R.drawable.login_bg_on);
									// Turning push on resumes the push library if it is stopped
									// and stores alert mode 1. It then starts the TCP service,
									// broadcasts the Config.TOKENAPP-prefixed PUSH_ON action,
									// reports status 1 through initPushStatus and records the
									// setting with FileUtils.writepush.
									if (!PushManager.isPushEnabled(MineActivity.this)) PushManager.resumeWork(MineActivity.this);
									preferenceUtil.putInt(Config.ZX_ALERT_MODE, 1);
									MelviDorApplication.push = true;
									ServiceHelper.startTcpService(mContext);
									Intent intent = new Intent();
									intent.setAction(Config.TOKENAPP + "PUSH_ON");
									intent.putExtra("msg", Config.TOKENAPP + "PUSH_ON");
									sendBroadcast(intent);
									initPushStatus(1);
									FileUtils.writepush(MineActivity.this);
								} else {
									// Turning push off stops the push library, stores mode 2 and
									// broadcasts the prefixed PUSH_OFF action. It then reports
									// status 2, stops the TCP service, deletes the key file in the
									// data directory and cancels every notification of this app.
									tbPushStatus.setBackgroundResource(R.drawable.login_bg_off);
									if (PushManager.isPushEnabled(MineActivity.this)) PushManager.stopWork(MineActivity.this);
									preferenceUtil.putInt(Config.ZX_ALERT_MODE, 2);
									MelviDorApplication.push = false;
									Intent intent = new Intent();
									intent.setAction(Config.TOKENAPP + "PUSH_OFF");
									intent.putExtra("msg", Config.TOKENAPP + "PUSH_OFF");
									sendBroadcast(intent);
									initPushStatus(2);
									ServiceHelper.stopTcpService();
									{
										File file = new File(IOUtils.DataLoc(MineActivity.this, "") + "/key");

										if (file.exists()) {
											file.delete();
										}
									}
									notificationManager = (NotificationManager) MineActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
									notificationManager.cancel(1);
									notificationManager.cancelAll();
								}
							}
						});
						tbVibStatus.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Each device switch needs Config.state to be true. Otherwise a
								// toast with the IMEI and the offline text appears and no request
								// is sent.
								if (!Config.state) {
									Toast.makeText(MineActivity.this, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
									return;
								}
								if (tbVibStatus.isChecked()) {
									tbVibStatus.setBackgroundResource(R.drawable.login_bg_on);
									mot[0] = 1;
								} else {
									tbVibStatus.setBackgroundResource(R.drawable.login_bg_off);
									mot[0] = 0;
								}
								// Vibration goes through changeVibStatus rather than SubmitReq,
								// and Config.setmot changes only on a Y result.
								changeVibStatus(mot[0]);
							}
						});


                        tbLedStatus.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!Config.state) {
                                    Toast.makeText(MineActivity.this, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (tbLedStatus.isChecked()) {
                                    tbLedStatus.setBackgroundResource(R.drawable.login_bg_on);
                                    led[0] = 1;
                                } else {
                                    tbLedStatus.setBackgroundResource(R.drawable.login_bg_off);
                                    led[0] = 0;
                                }
                                // The request code is a base plus the new value: 44 turns the LED
                                // off and 45 turns it on. The other switches follow the same
                                // pattern: record 40/41, call 42/43, TF recording 52/53 and
                                // speaker 50/51.
                                SubmitReq(44 + led[0]);
                            }
                        });
                        tbRecStatus.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if (!Config.state) {
                                    Toast.makeText(MineActivity.this,device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Turning record on greys out call and TF and sets call[0] to 0.
                                // This matches SubmitReq, which clears Config.setcall after a
                                // successful 41.
                                if (tbRecStatus.isChecked()) {
                                    tbRecStatus.setBackgroundResource(R.drawable.login_bg_on);
                                    rec[0] = 1;
                                    tbCallStatus.setBackgroundResource(R.drawable.login_bg_off);
                                    tbRecTF.setBackgroundResource(R.drawable.login_bg_off);
                                    call[0] = 0;
                                } else {
                                    tbRecStatus.setBackgroundResource(R.drawable.login_bg_off);
                                    rec[0] = 0;
                                }
                                SubmitReq(40 + rec[0]);
                            }
                        });
                        tbRecTF.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if (!Config.state) {
                                    Toast.makeText(MineActivity.this,device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // TF recording sets record and call to the same value, so
                                // SubmitReq's 52/53 branch stores both. The re-encoded mask then
                                // adds 12 when TF is on and nothing when it is off.
                                if (tbRecTF.isChecked()) {
									tbRecTF.setBackgroundResource(R.drawable.login_bg_on);
									tbRecStatus.setBackgroundResource(R.drawable.login_bg_off);
                                    tbCallStatus.setBackgroundResource(R.drawable.login_bg_off);
									rec[0] = 1;
                                    call[0] = 1;
								} else {
									tbRecTF.setBackgroundResource(R.drawable.login_bg_off);
									rec[0] = 0;
                                    call[0] = 0;
								}
								SubmitReq(52 + rec[0]);
							}
						});
						tbCallStatus.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								if (!Config.state) {
									Toast.makeText(MineActivity.this,device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
									return;
								}
								// Turning call on clears record. After a successful 43, SubmitReq
								// also clears Config.setrec, keeping the two exclusive.
								if (tbCallStatus.isChecked()) {
									tbCallStatus.setBackgroundResource(R.drawable.login_bg_on);
									tbRecStatus.setBackgroundResource(R.drawable.login_bg_off);
									tbRecTF.setBackgroundResource(R.drawable.login_bg_off);
									call[0] = 1;
									rec[0] = 0;
								} else {
									tbCallStatus.setBackgroundResource(R.drawable.login_bg_off);
									call[0] = 0;
								}
								SubmitReq(42 + call[0]);
							}
						});
						tbSpkStatus.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								if (!Config.state) {
									Toast.makeText(MineActivity.this, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
									return;
								}
								if (tbSpkStatus.isChecked()) {
									tbSpkStatus.setBackgroundResource(R.drawable.login_bg_on);
									sound[0] = 1;
								} else {
									tbSpkStatus.setBackgroundResource(R.drawable.login_bg_off);
									sound[0] = 0;
								}
								SubmitReq(50 + sound[0]);
							}
						});
						// Opens the over-speed dialog, which is refused in demo mode.
						spdStatus.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								if (MelviDorApplication.demo) {
									Toast.makeText(MineActivity.this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
								} else {
									AlertDialog.Builder builder0 = new AlertDialog.Builder(MineActivity.this);
									final View view = View.inflate(MineActivity.this, R.layout.dialog_overspeed, null);
									// The button with id confirm is held in btnCancel and sends
									// the limit; the button with id cancel is held in btnSubmit
									// and only closes the dialog.
									Button btnCancel = (Button) view.findViewById(R.id.confirm);
									Button btnSubmit = (Button) view.findViewById(R.id.cancel);
									etTime = (EditText) view.findViewById(R.id.etTime);
									// Prefilled with the device's current overspeed value.
									etTime.setText(device.overspeed + "");
									btnSubmit.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View view) {
											dialog.dismiss();
										}
									});
									btnCancel.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View view) {
											if (!Config.state) {
												Toast.makeText(MineActivity.this, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
												return;
											}
											int spd = 0;
											String spdStr = etTime.getText().toString().trim();
											// Empty input gives an error toast. A number outside
											// 50 to 200 inclusive is rejected, so 49 and 201 fail
											// while 120 is sent, provided a network is connected.
											if (TextUtils.isEmpty(spdStr)) {
												Toast.makeText(MineActivity.this, UIUtils.getString(R.string.empty_error), Toast.LENGTH_SHORT).show();
											} else {
												spd = Integer.parseInt(spdStr);

												if (spd > 200 || spd < 50) {
													Toast.makeText(MineActivity.this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
												} else {
													if (NetUtil.isNetworkConnected(MineActivity.this)) {
														send_Spd(spd);
													} else {
														Toast.makeText(MineActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
													}
												}
											}
											// The dialog closes after every outcome, including
											// input errors, so a bad value has to be entered again
											// from the row.
											dialog.dismiss();
										}
									});
									builder0.setView(view);
									dialog = builder0.create();
									dialog.show();
								}
							}
						});
						// tvs asks for confirmation; on yes it needs the device online and a
						// network, then shows the spinner and sends request 49. tvr below does the
						// same with request 48. On a Y reply SubmitReq re-encodes the mask from
						// the unchanged Config values.
						tvs.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								new AlertDialog.Builder(MineActivity.this).setTitle(UIUtils.getString(R.string.shutdown_msg)).setMessage(UIUtils.getString(R.string.shutdown_msg1)).setPositiveButton(UIUtils.getString(R.string.yes), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										if (!Config.state) {
											Toast.makeText(MineActivity.this,device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
											return;
										}

										if (NetUtil.isNetworkConnected(MineActivity.this)) {

											mProgressDilog.showProgressDilog(null);
											SubmitReq(49);
										} else {
											Toast.makeText(MineActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
										}
									}
								}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
							}
						});
						tvr.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								new AlertDialog.Builder(MineActivity.this).setTitle(UIUtils.getString(R.string.restart_msg)).setPositiveButton(UIUtils.getString(R.string.yes), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (!Config.state) {
											Toast.makeText(MineActivity.this, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
											return;
										}
										if (NetUtil.isNetworkConnected(MineActivity.this)) {
											mProgressDilog.showProgressDilog(null);
											SubmitReq(48);
										} else {
											Toast.makeText(MineActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
										}
									}
								}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
							}
						});


						// The switch dialog is stored in the dialog field, which the speed dialog
						// later overwrites.
						builder.setView(view);
						dialog = builder.create();
						dialog.show();
					} catch (Exception e) {

					}
					// The spinner closes whether or not the dialog was built; a parse exception in
					// the block above is swallowed and nothing is shown.
					if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Reloads the login name and decodes device.onoff into Config with the same rules as
		// read_data.
		userName = preferenceUtil.getString("userName");
		String memuID = preferenceUtil.getString(Config.ZX_REGU_NAME).trim().replace("-", "").replace(" ", "");

		// device.onoff must be a hexadecimal string; anything else throws NumberFormatException
		// out of this method. For example 6 gives sound and record on, LED and call off.
		int onoff = Integer.parseInt(device.onoff, 16);
		if (onoff == 1 || onoff == 3 || onoff == 5 || onoff == 7 || onoff == 9 || onoff == 11 || onoff == 13 || onoff == 15)
			Config.setled = 1; else Config.setled = 0;
		if (onoff == 2 || onoff == 3 || onoff == 6 || onoff == 7 || onoff == 10 || onoff == 11 || onoff >= 14)
			Config.setsound = 1; else Config.setsound = 0;
		if (onoff == 4 || onoff == 5 || onoff == 6 || onoff == 7 || onoff >= 12)
			Config.setrec = 1; else Config.setrec = 0;
		if (onoff == 8 || onoff == 9 || onoff >= 10)
			Config.setcall = 1; else Config.setcall = 0;
	}

	/**
	 * Shows a single-choice map dialog whose first, second and third entries use the baidu, google
	 * and amap strings. The choice is stored as Config.mapType and saved under ZX_MAP_TYPE; most
	 * choices then restart through restartApplication.
	 */
	private void selmap() {

		// result is 0 when Google Play services are available (ConnectionResult.SUCCESS). Both the
		// preselected entry and the handling of the Google choice depend on it.
		int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

		int iw = 0;
		// Maps the stored type to a list index. 0 or 1 gives index 0; 2 or 3 gives index 1 when
		// Play services are available; 4 gives index 2; any other value stays at 0. A stored
		// Google type without Play services is reset to 1 and saved.
		int item = Config.mapType;
		if (item == 0 || item == 1) iw = 0; else if (item == 2 || item == 3) {
			if (result == 0) iw = 1; else {
				Config.mapType = 1;
				preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
				iw = 0;
			}
		} else if (item == 4) iw = 2;

		new AlertDialog.Builder(MineActivity.this).setTitle(UIUtils.getString(R.string.map_set)).setSingleChoiceItems(new String[]{UIUtils.getString(R.string.baidu), UIUtils.getString(R.string.google), UIUtils.getString(R.string.amap)},
				iw, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// which + 1 gives 1, 2 or 3, and choice 3 is saved as type 4. The types
						// this dialog stores are therefore 1, 2 and 4.
						int item = which + 1;
						if (item == 2) {

							// Choosing Google without Play services stores type 4 instead and
							// warns; no restart follows, but the dialog still closes.
							if (result != 0) {

								Config.mapType = 4;
								preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
								Toast.makeText(MineActivity.this, UIUtils.getString(R.string.map_cannot_use), Toast.LENGTH_SHORT).show();
								return;
							} else {
								// When no key of at least 35 characters is stored and ggstop is
								// negative, a second dialog offers three paths. The first stores
								// type 2 and restarts, the second opens the key dialog, and the
								// third opens payment with Config.PAY set to GG.
								if (device.gggkey.length() < 35 && device.ggstop < 0) {
									new AlertDialog.Builder(MineActivity.this).setTitle(UIUtils.getString(R.string.map_addr))
											.setSingleChoiceItems(new String[]{UIUtils.getString(R.string.map_addr_1), UIUtils.getString(R.string.map_addr_2), UIUtils.getString(R.string.map_addr_3)},
													0, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {

													int item = which + 1;
													if (item == 1) {
														Config.mapType = 2;
														preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
														Toast.makeText(MineActivity.this, UIUtils.getString(R.string.success_submit), Toast.LENGTH_SHORT).show();
														restartApplication();
													} else if (item == 2) {
														showggkey(2);
													} else if (item == 3) {
														Config.PAY = "GG";
														Intent intent = new Intent(MineActivity.this, PaymentActivity.class);
														startActivityWithAnim(intent);
													}
													dialog.cancel();
												}
											}).show();
								} else {
									// With a long enough stored key, or a non-negative ggstop,
									// Google is selected at once.
									Config.mapType = 2;
									preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
									Toast.makeText(MineActivity.this, UIUtils.getString(R.string.success_submit), Toast.LENGTH_SHORT).show();
									restartApplication();
								}
							}
						} else {
							Config.mapType = item;
							if (Config.mapType == 3) Config.mapType = 4;
							preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
							Toast.makeText(MineActivity.this, UIUtils.getString(R.string.success_submit), Toast.LENGTH_SHORT).show();
							restartApplication();
						}

						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Sets result code 101 for the caller, then finishes this screen.
	 */
	private void restartApplication() {
		setResult(101);
		startBaseContentActivity();
	}

	/**
	 * typ 2 opens the key entry dialog; typ 1 goes straight to payment; any other value does
	 * nothing.
	 */
	private void showggkey(int typ) {
		if (typ == 2) {

			AlertDialog.Builder builder0 = new AlertDialog.Builder(MineActivity.this);
			final View view = View.inflate(MineActivity.this, R.layout.dialog_key, null);
			Button btnCancel = (Button) view.findViewById(R.id.confirm);
			Button btnSubmit = (Button) view.findViewById(R.id.cancel);

			TextView tvgg = (TextView) view.findViewById(R.id.tvapplykey);
			// The apply link opens a web page in the browser through ACTION_VIEW.
			tvgg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Uri uri = Uri.parse("https://developers.google.com/maps/gmp-get-started#quickstart");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});

			btnSubmit.setText(UIUtils.getString(R.string.none));

			final EditText etkey = (EditText) view.findViewById(R.id.etkey);
			// A stored key of at least 35 characters is prefilled; shorter ones leave the box
			// empty.
			if (device.gggkey.length() >= 35) etkey.setText(device.gggkey);
			btnSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					ggdialog.dismiss();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					String inputkey = etkey.getText().toString();
					// An empty key, one not starting with AI, or one of 1 to 34 characters is
					// rejected. A key of 36 to 49 characters starting with AI is accepted. A key
					// of exactly 35 characters, or of 50 or more, reaches the final else and is
					// rejected too. For example a 39-character key beginning AI is accepted.
					if ((inputkey.length() > 0 && inputkey.length() < 35) || !inputkey.startsWith("AI")) {
						Toast.makeText(MineActivity.this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
					} else if (inputkey.length() > 35 && inputkey.length() < 50 && inputkey.startsWith("AI")) {

						// The key is written to google.key before it is tested.
						wkey(etkey.getText().toString());

						// Tests the key with one reverse-geocode request at the device's Google
						// coordinates, using the phone's default language; this request has no
						// throttle.
						String url = "https://geo.tracker-host.example/maps/api/geocode/json?key=" + inputkey + "&latlng=" + device.latitude_google + "," + device.longitude_google + "&sensor=false&language=" + Locale.getDefault().getLanguage();
						IOUtils.log(getApplicationContext(), url);
						OkHttpUtils.get().url(url).build().connTimeOut(8000).readTimeOut(8000).writeTimeOut(8000).execute(new com.zhy.http.okhttp.callback.StringCallback() {
							@Override
							public void onError(Call call, Exception e, int id) {

								if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;



								IOUtils.ChangeIP(22);
								{
									if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
								}
							}

							@Override
							public void onResponse(String response, int id) {
								if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;

									IOUtils.log(getApplicationContext(), response);
									try {
										// A reply containing error, a status other than OK or 0,
										// or JSON that fails to parse each fall back to map type
										// 4. Only a good status stores type 2, registers the key
										// with SubmitGGKey and restarts.
										if (response.indexOf("error") >= 0) {
											Config.mapType = 4;
											preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
											Toast.makeText(MineActivity.this, "Google key is invalid", Toast.LENGTH_SHORT).show();
										} else {
											JSONObject js = new JSONObject(response);
											String status = js.getString("status");
											if (!status.equals("OK") && !status.equals("0")) {
												Config.mapType = 4;
												preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
												Toast.makeText(MineActivity.this, "Google key is invalid", Toast.LENGTH_SHORT).show();
											} else {

												Config.mapType = 2;
												preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);

												SubmitGGKey(inputkey);

												Toast.makeText(MineActivity.this, UIUtils.getString(R.string.success_submit), Toast.LENGTH_SHORT).show();
												restartApplication();
											}
										}
									} catch (Exception e) {
										Config.mapType = 4;
										preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
										Toast.makeText(MineActivity.this, "Google key is invalid", Toast.LENGTH_SHORT).show();
									}
									if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
							}
						});
					} else {
						Toast.makeText(MineActivity.this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
					}
					// The dialog closes as soon as the test request is queued, before its reply
					// arrives.
					ggdialog.dismiss();
				}
			});
			builder0.setView(view);
			ggdialog = builder0.create();
			ggdialog.show();
		} else if (typ == 1) {
			Config.PAY = "GG";
			startActivityWithAnim(new Intent(MineActivity.this, PaymentActivity.class));
		}

	}

	/**
	 * Registers an accepted Google key with the server for this IMEI; the reply is only logged and
	 * checked for slowness.
	 */
	private void SubmitGGKey(String key) {

		// Uses the shared 500 ms logTime window, so a call right after another throttled request
		// does not register the key.
		if (System.currentTimeMillis() - Config.logTime >= 500) {
			Config.logTime = System.currentTimeMillis();

			String url = Config.SERVER_URL + "api_ggkey.php?imei=" + device.imei + "&ggkey=" + key + "&tm="+ MapUtil.getzone(this);
			IOUtils.log(getApplicationContext(),url);
			OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new com.zhy.http.okhttp.callback.StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {

					if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;


					Toast.makeText(MineActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
					if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
					// Errors use code 55 and slow replies code 56, unlike the 22 used elsewhere.
					IOUtils.ChangeIP(55);
				}

				@Override
				public void onResponse(String response, int id) {
					if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;

						IOUtils.log(getApplicationContext(), response);
						if (((System.currentTimeMillis() - Config.logTime) / 1000) > 3)
							IOUtils.ChangeIP(56);
						if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();

				}
			});
			// The spinner is closed right after the request is queued, and again in each callback.
			if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
		}

	}
	/**
	 * Writes the key alone to google.key in the app data directory, replacing any earlier content
	 * because append is false. An IOException is only printed, so the caller goes on regardless.
	 */
	private void wkey(String str) {
		File fileug = new File(IOUtils.DataLoc(this, ""));
		try {
			FileWriter fwriteug = new FileWriter(fileug + "/" + "google" + ".key", false);
			fwriteug.write(str);
			fwriteug.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击监听
	 */

	public void onClick(View v) {
		// Each row has three views with a shared suffix, and all three fall into one case, so a
		// tap anywhere on a row has the same effect.
		switch (v.getId()) {
			case R.id.tvimei:
			case R.id.edimei:
			case R.id.imgimei: {
				Intent intent = new Intent(MineActivity.this, DeviceDetail.class);
				// DeviceDetail receives bannerurl 2, the privacy row passes 1, and the tvdisc row
				// opens the same PrivacyActivity with no extra.
				intent.putExtra("bannerurl", "2");
				startActivityWithAnim(intent);
			}
			break;
			case R.id.tvmap:
			case R.id.edmap:
			case R.id.imgmap: {
				// Config.REPLY is cleared before the map dialog opens.
				Config.REPLY = "";
				selmap();
			}
			break;
			case R.id.tvuptime:
			case R.id.tvuptimes:
			case R.id.eduptime:
			case R.id.imguptime: {
				Intent intent = new Intent(MineActivity.this, LocModeActivity.class);
				startActivityWithAnim(intent);

			}
			break;
			case R.id.tvchgpw:
			case R.id.edchgpw:
			case R.id.imgchgpw: {
				Intent intent = new Intent(MineActivity.this, ChangePswActivity.class);
				startActivityWithAnim(intent);
			}
			break;
			case R.id.tvcont:
			case R.id.edcont:
			case R.id.imgcont: {
				control();
			}
			break;
			case R.id.tvfaq:
			case R.id.edfaq:
			case R.id.imgfaq: {
				String url = "";
				// The FAQ page language follows Config.LANG: chi and chs are passed through, and
				// any other value uses en.
				if (Config.LANG.equals("chi"))
					url = Config.SERVER_BANNER + "web/faqv13/faq.html?Language=chi";
				else if (Config.LANG.equals("chs"))
					url = Config.SERVER_BANNER + "web/faqv13/faq.html?Language=chs";
				else
					url = Config.SERVER_BANNER + "web/faqv13/faq.html?Language=en";
				Intent intent = new Intent(MineActivity.this, FaqActivity.class);
				intent.putExtra("bannerurl",url);
				startActivityWithAnim(intent);
			}
			break;

			case R.id.tvrestore:
			case R.id.edrestore:
			case R.id.imgrestore: {
				restore();
			}
			break;
			case R.id.tvprivacy:
			case R.id.edprivacy:
			case R.id.imgprivacy: {
				Intent intent = new Intent(MineActivity.this, PrivacyActivity.class);
				intent.putExtra("bannerurl", "1");
				startActivityWithAnim(intent);
			}
			break;
			case R.id.tvdisc:
			case R.id.eddisc:
			case R.id.imgdisc: {
				Intent intent = new Intent(MineActivity.this, PrivacyActivity.class);
				startActivityWithAnim(intent);

			}
			break;
			case R.id.tvLOGOUT: {
				logout();
			}
			break;

			default:
				break;
		}
	}

	/**
	 * Demo mode blocks the switch dialog unless the stored user name, uppercased, equals TEST.
	 * Otherwise a connected network is required before read_data runs.
	 */
	private void control() {
		String UserName = preferenceUtil.getString("userName").toUpperCase();
		if (MelviDorApplication.demo && !UserName.equals("TEST")) {
			Toast.makeText(MineActivity.this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
		} else {
			if (NetUtil.isNetworkConnected(MineActivity.this)) {
				read_data();
			} else Toast.makeText(MineActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the over-speed limit, which the caller has already checked to lie between 50 and 200.
	 * Success needs a JSON reply whose result field is Y.
	 */
	private void send_Spd(int spd) {
		if (System.currentTimeMillis() - Config.logTime < 500) return;
		Config.logTime = System.currentTimeMillis();

		String url = Config.SERVER_URL + "api_spd.php?imei=" + MelviDorApplication.currentImei + "&spd=" + spd + "&tm="+ MapUtil.getzone(this);
		IOUtils.log(getApplicationContext(),url);
		OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new com.zhy.http.okhttp.callback.StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;



				IOUtils.ChangeIP(22);
				if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
			}

			@Override
			public void onResponse(String response, int id) {
				if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;


				IOUtils.log(getApplicationContext(), response);
				// Here the slow-reply test uses logTime and >= 3, so a reply at exactly 3.0 s
				// already triggers ChangeIP; the other handlers need at least 4 s.
				if (((System.currentTimeMillis() - Config.logTime) / 1000) >= 3)
					IOUtils.ChangeIP(22);
				if (response.length() == 18 || response.contains("Err")) {
					if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
					Toast.makeText(MineActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsresult = new JSONObject(response);
						String result = jsresult.getString("result");
						if ("Y".equals(result)) {
							Toast.makeText(MineActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
						} else Toast.makeText(MineActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(MineActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
					}
					if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
				}
			}
		});
	}

	/**
	 * Refused in demo mode. Otherwise, after confirmation, it asks the server to restore the
	 * device and clears this device's local records.
	 */
	private void restore() {

		if (!MelviDorApplication.demo) {
			new AlertDialog.Builder(MineActivity.this).setTitle(UIUtils.getString(R.string.restore)).setPositiveButton(UIUtils.getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// The device must be online; if it is offline, nothing is sent or cleared.
					if (!Config.state) {
						Toast.makeText(MineActivity.this, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
						return;
					}

					{
						// Marks the app as logged out, then sends request 1, which uses the
						// restore URL, only if a network is connected. The local clearing below
						// happens either way.
						MelviDorApplication.mInstance.isLogon = false;
						if (NetUtil.isNetworkConnected(MineActivity.this)) {
							mProgressDilog.showProgressDilog(null);
							SubmitReq(1);
						}
					}
					// Deletes the alert records and the chat records for the current IMEI. Each
					// delete has its own try, so one failing does not stop the other.
					SQLiteHandler msqlt = new SQLiteHandler();
					msqlt.setSqLite(tag, MineActivity.this);

					try {
						msqlt.sqlite.alertHelper.delrecords(MelviDorApplication.currentImei);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						msqlt.sqlite.chatHelper.delrecords(MelviDorApplication.currentImei);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// Deletes files in the chat directory whose names contain the IMEI or
						// start with its FileUtils.encodeWord or decodeWord form. If the directory
						// is missing, listFiles returns null; the loop then throws and the catch
						// absorbs it.
						String ftpdir = IOUtils.DataLoc(MineActivity.this, "chat");
						File f = new File(ftpdir);
						File[] files = f.listFiles();
						for (File file : files) {
							if (file.getName().startsWith(FileUtils.decodeWord(device.imei)) || file.getName().contains(device.imei) || file.getName().startsWith(FileUtils.encodeWord(device.imei))) {
								file.delete();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					{
						// Opens the welcome screen and finishes right after queueing the request,
						// without waiting for its reply.
						Intent intent = new Intent(MineActivity.this, WelcomeActivity.class);
						startActivityWithAnim(intent);
						finish();
					}
				}
			}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		} else {
			Toast.makeText(MineActivity.this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Sends one numbered request for the current device. On a Y reply it updates the matching
	 * Config switch values and rewrites device.onoff from them.
	 */
	private void SubmitReq(int typ) {
		// Dropped if any throttled request ran in the last 500 ms. The tvs, tvr and restore paths
		// show the spinner before calling.
		if (System.currentTimeMillis() - Config.logTime < 500) {
			return;
		}
		Config.logTime = System.currentTimeMillis();

		// Value sent as pw with request 1. It defaults to 123456; for models 310P and 303X it is
		// the IMEI from index 9 on. A 15-digit IMEI gives its last six digits, so 123456789012345
		// gives 012345.
		String strend = "123456";

		if (device.device.equals("310P")||device.device.equals("303X")) strend = device.imei.substring(9);
		String url;
		// Request 43 adds soundCall as tel when it is set, request 1 goes to the restore URL, and
		// every other code uses the plain request URL.
		if (typ == 43 && !soundCall.equals(""))
			url = Config.SERVER_URL + "api_req.php?imei=" + device.imei + "&req=" + typ + "&tel=" + soundCall + "&tm="+ MapUtil.getzone(this);
		else if (typ == 1)
			url = Config.SERVER_URL + "api_restore.php?imei=" + device.imei + "&pw=" + strend + "&tm="+ MapUtil.getzone(this);
		else
			url = Config.SERVER_URL + "api_req.php?imei=" + device.imei + "&req=" + typ + "&tm="+ MapUtil.getzone(this);

		IOUtils.log(getApplicationContext(),url);
		OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new com.zhy.http.okhttp.callback.StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;

				Toast.makeText(MineActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
				IOUtils.ChangeIP(22);
			}

			@Override
			public void onResponse(String response, int id) {
				if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;

				IOUtils.log(getApplicationContext(), response);
				if (((System.currentTimeMillis() - Config.logTime) / 1000) > 3)
					IOUtils.ChangeIP(22);
				// Same failure rule as read_data: an 18-character reply or one containing Err only
				// closes the spinner.
				if (response.length() == 18 || response.contains("Err")) {
					if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
				} else {
					// Any Y anywhere in the reply counts as success.
					int idx = response.indexOf("Y");

					if (idx > -1) {
						// Code 99 shows a fixed sent message with the changed-password text and
						// skips the switch bookkeeping.
						if (typ == 99) {
							Toast.makeText(MineActivity.this, UIUtils.getString(R.string.success_send) + " " + UIUtils.getString(R.string.chg_pwd) + ":111111", Toast.LENGTH_SHORT).show();
						} else {

							// Pending values move into Config only for their own codes. 41 also
							// clears call and 43 also clears record, keeping the two exclusive;
							// 52/53 store both.
							if (typ == 44 || typ == 45) Config.setled = led[0];
							if (typ == 40 || typ == 41) Config.setrec = rec[0];
							if (typ == 41) Config.setcall = 0;
							if (typ == 42 || typ == 43) Config.setcall = call[0];
							if (typ == 43) Config.setrec = 0;
							if (typ == 52 || typ == 53) {
								Config.setcall = call[0];
								Config.setrec = rec[0];
							}
							if (typ == 50 || typ == 51) Config.setsound = sound[0];
							// Rebuilds the mask: LED adds 1, sound 2, record alone 4, call alone
							// 8, and both together 12. For example LED on, sound off, record and
							// call on gives 13, stored as d; LED and sound on with record only
							// gives 7.
							int onoff;
							onoff = 0;

							if (Config.setled == 1) onoff += 1;
							if (Config.setsound == 1) onoff += 2;
							if (Config.setrec == 1 && Config.setcall == 0)
								onoff += 4;
							else if (Config.setrec == 0 && Config.setcall == 1)
								onoff += 8;
							else if (Config.setrec == 1 && Config.setcall == 1) onoff += 12;
							// Written as lowercase hexadecimal, the same form initData parses.
							device.onoff = Integer.toHexString(onoff);
							Toast.makeText(MineActivity.this, UIUtils.getString(R.string.success_send), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(MineActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
					}
					if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
				}
			}
		});
	}

	/**
	 * After confirmation, clears stored login, device and push data, then reports the token with
	 * status 3. The move to the login screen happens in SubmitToken's reply, or at once when
	 * offline.
	 */
	private void logout() {

		new AlertDialog.Builder(MineActivity.this).setTitle(UIUtils.getString(R.string.logout_set)).setPositiveButton(UIUtils.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				{
					// The spinner is closed by SubmitToken's reply when online, or by the offline
					// branch below.
					mProgressDilog.showProgressDilog(null);
				}
				try {
					// All clearing runs in one try. An exception part-way skips the remaining
					// steps without notice, but the navigation step below still runs.
					MelviDorApplication.mInstance.isLogon = false;
					SQLiteHandler msqlt = new SQLiteHandler();
					msqlt.setSqLite(tag, MineActivity.this);
					try {
						msqlt.sqlite.alertHelper.delrecords(MelviDorApplication.currentImei);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						msqlt.sqlite.chatHelper.delrecords(MelviDorApplication.currentImei);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Removes the stored login, registration, device list, location and agent
					// keys, and blanks the last token, the access level and the last IMEIs.
					preferenceUtil.remove(Config.SELECTSTATUS);
					preferenceUtil.remove(Config.ZX_REGU_NAME);
					preferenceUtil.remove(Config.ZX_LOGIN_MODE);
					preferenceUtil.remove(Config.ZX_REGU_MOBILE);
					preferenceUtil.remove(Config.ZX_REGU_TYPE);
					preferenceUtil.remove(Config.ISLOGIN);
					preferenceUtil.remove(Config.ISREGU);
					preferenceUtil.remove(Config.ZX_LOCSIZE);
					preferenceUtil.remove("locate_info");
					preferenceUtil.remove(Config.CALLBACK);
					preferenceUtil.remove(Config.ILIST);
					Config.agent = false;
					preferenceUtil.remove(Config.agentdata);
					preferenceUtil.putString(BaseContentActivity.ZX_LASTSENDTOKEN, "");
					preferenceUtil.putBoolean(Config.ISREGU, false);
					preferenceUtil.putString(Config.alevel, "");
					preferenceUtil.putString("lastimei", "");
					preferenceUtil.putString("preimei", "");
					MelviDorApplication.currentName = "";
					MelviDorApplication.currentImei = "";
					MelviDorApplication.currentIcon = 0;
					// The application no longer points to a device, but the device field here
					// still holds the object, now with its name and IMEI blanked.
					MelviDorApplication.currentDevice = null;
					MelviDorApplication.initData("");
					device.name = "";
					device.imei = "";
					preferenceUtil.putString(BaseContentActivity.ZX_LASTSENDTOKEN, "");
					// The last-token key is first set to empty, then removed; Config.tokentime is
					// reset with it.
					preferenceUtil.remove(BaseContentActivity.ZX_LASTSENDTOKEN);
					Config.tokentime = 0;

					((MelviDorApplication) getApplication()).bindPushMessageService = false;
					if (MelviDorApplication.currentDeviceList != null) MelviDorApplication.currentDeviceList.clear();
				} catch (Exception e) {

				}
				try {

					if (NetUtil.isNetworkConnected(MineActivity.this)) {
						// Status 3 selects the token URL. Its reply finishes all activities and
						// opens the login screen.
						initPushStatus(3);
					} else {
						// Offline, the spinner closes, every activity finishes and login opens
						// with an empty user name, with no token report.
						if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
						ActivityCollector.finishAll();
						Intent intent = new Intent(MineActivity.this, LoginActivity.class);
						intent.putExtra("userName", "");
						startActivityWithAnim(intent);
						finish();
					}
				} catch (Exception e) {

				}
				// Runs after either path. The action here is the bare PUSH_OFF, while the push
				// toggle broadcasts the Config.TOKENAPP-prefixed form.
				MelviDorApplication.push = false;
				Intent intent = new Intent();
				intent.setAction("PUSH_OFF");
				intent.putExtra("msg", "PUSH_OFF");
				sendBroadcast(intent);
			}
		}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Only status 1 resumes the push library; 2 and 3 stop it. Offline, only a toast appears and
	 * no report is sent.
	 */
	private void initPushStatus(int pushStatus) {
		if (NetUtil.isNetworkConnected(MineActivity.this)) {
			if (pushStatus == 1) {
				PushManager.resumeWork(MineActivity.this);
			} else {
				PushManager.stopWork(MineActivity.this);
			}
			String channelId = MelviDorApplication.channelId;
			// The stored registration name is trimmed and stripped of dashes and spaces before
			// being passed on.
			String memuID = preferenceUtil.getString(Config.ZX_REGU_NAME).trim().replace("-", "").replace(" ", "");
			SubmitToken(memuID, pushStatus);
		} else {
			Toast.makeText(MineActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Reports the push status to the server. For status 3 the reply ends the session and opens the
	 * login screen.
	 */
	private void SubmitToken(final String memuID, final int s) {

		// Stamps LogTime for the slow-reply check; this method does not use the 500 ms logTime
		// throttle, so logout's report is never dropped.
		Config.LogTime = System.currentTimeMillis();

		userName = preferenceUtil.getString("userName");
		{
			int status = preferenceUtil.getInt(Config.ZX_ALERT_MODE);
			String url = "";
			int loginMode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);
			// Statuses 1 and 2 use the IMEI-based URL when login mode is 1 and the login-based URL
			// otherwise. Any other status, such as 3 from logout, uses the token URL.
			if (s == 1 || s == 2) {
				if (loginMode == 1) url = HttpHelper.getTokenUrlWithImei();
				else url = HttpHelper.getTokenUrlWithLogin();
			} else {
				url = HttpHelper.getTokenUrlWithToken();
			}
			IOUtils.log(getApplicationContext(),url);
			OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new com.zhy.http.okhttp.callback.StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {

					if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;



					Toast.makeText(MineActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
					if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
					IOUtils.ChangeIP(22);
				}

				@Override
				public void onResponse(String response, int id) {
					if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;


						IOUtils.log(getApplicationContext(), response);
						if (((System.currentTimeMillis() - Config.LogTime) / 1000) > 3)
							IOUtils.ChangeIP(22);
						// For status 3, a failure reply only closes the spinner and stays on this
						// screen.
						if (response.length() == 18 || response.contains("Err")) {
							if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
						} else {
							int indext = response.indexOf("UPDATEAPP");

							if (s != 3) {
								// For statuses 1 and 2, a reply containing http or Y counts as
								// sent.
								if (response.indexOf("http") > -1 || response.indexOf("Y") > -1) {

									Toast.makeText(MineActivity.this, UIUtils.getString(R.string.success_send), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(MineActivity.this, UIUtils.getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
								}
							} else {
								// Status 3 finishes every activity through ActivityCollector and
								// opens login with an empty user name.
								ActivityCollector.finishAll();

								Intent intent = new Intent(MineActivity.this, LoginActivity.class);
								intent.putExtra("userName", "");
								startActivityWithAnim(intent);
								finish();
							}

							if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
						}

				}
			});
		}
	}

	@Override
	protected void onResume() {

		try {
			// Takes the current device again, since another screen may have changed it.
			device = MelviDorApplication.currentDevice;
		} catch (Exception e) {
			return;
		}
		if (Config.VIP.equals("TEST")) {

		}
		// The title shows the settings label followed by v and Config.VER.
		tvvTitle.setText(UIUtils.getString(R.string.set_more) + " v" + Config.VER);

		// Models 605 and 615, and models containing C or L, show sec in seconds. For other models,
		// below 60 shows loc_mode1; up to 7200 shows whole minutes, so 600 shows 10 and 90 shows
		// 1; above 7200 shows loc_mode3.
		if (device.device.equals("605") || device.device.equals("615")||device.device.contains("C")||device.device.contains("L")) {
			tvuptimes.setText(device.sec + UIUtils.getString(R.string.second));
		} else {
			if (device.sec < 60) {
				tvuptimes.setText(UIUtils.getString(R.string.loc_mode1));
			} else if (device.sec <= 7200) {
				tvuptimes.setText((device.sec / 60) + UIUtils.getString(R.string.mins));
			} else {
				tvuptimes.setText(UIUtils.getString(R.string.loc_mode3));
			}
		}

		// Markers 0 to 10 use built-in icons. Any other value uses m11, replaced by a custom image
		// cached as IMEI.ads in the chat directory.
		if (device.marker == 0)
			imgimei.setBackgroundResource(R.drawable.m0);
		else if (device.marker == 1)
			imgimei.setBackgroundResource(R.drawable.m1);
		else if (device.marker == 2)
			imgimei.setBackgroundResource(R.drawable.m2);
		else if (device.marker == 3)
			imgimei.setBackgroundResource(R.drawable.m3);
		else if (device.marker == 4)
			imgimei.setBackgroundResource(R.drawable.m4);
		else if (device.marker == 5)
			imgimei.setBackgroundResource(R.drawable.m5);
		else if (device.marker == 6)
			imgimei.setBackgroundResource(R.drawable.m6);
		else if (device.marker == 7)
			imgimei.setBackgroundResource(R.drawable.m7);
		else if (device.marker == 8)
			imgimei.setBackgroundResource(R.drawable.m8);
		else if (device.marker == 9)
			imgimei.setBackgroundResource(R.drawable.m9);
		else if (device.marker == 10)
			imgimei.setBackgroundResource(R.drawable.m10);
		else {
			imgimei.setBackgroundResource(R.drawable.m11);
			try {
				String fileName = IOUtils.DataLoc(getApplicationContext(), "chat") + "/" + device.imei + ".ads";
				if (new File(fileName).exists()) {
					Drawable init = DrawableUtil.getDrawbleFormBitmap(this, DrawableUtil.getLoacalBitmap(fileName));
					imgimei.setBackgroundDrawable(init);
				} else {
					// When the cache file is missing, the image is downloaded and only saved. It
					// is shown on a later resume, once the file exists.
					ImageUtil.getWebPicture(this, "http://www.tracker-host.example/icon/" + device.imei + ".png", device.imei, 1, (x) -> {
						if (x != null) ImageUtil.saveBitmap(x, fileName);
					});
				}
			} catch (Exception e) {
				// If loading the custom image throws, the icon falls back to m11.
				imgimei.setBackgroundResource(R.drawable.m11);
			}
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * 调用震动 发送请求
	 */
	private void changeVibStatus(final int s) {
		// Dropped if any throttled request ran in the last 500 ms. s is 0 or 1 from the vibration
		// toggle.
		if (System.currentTimeMillis() - Config.logTime < 500) {
			return;
		}
		Config.logTime = System.currentTimeMillis();

		String url = Config.SERVER_URL + "api_mot.php?imei=" + MelviDorApplication.currentImei + "&s=" + s + "&tm="+ MapUtil.getzone(this);
		IOUtils.log(getApplicationContext(),url);
		OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new com.zhy.http.okhttp.callback.StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;



				if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
				IOUtils.ChangeIP(22);
			}

			@Override
			public void onResponse(String response, int id) {
				if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;


				IOUtils.log(getApplicationContext(), response);
				if (((System.currentTimeMillis() - Config.logTime) / 1000) > 3)
					IOUtils.ChangeIP(22);
				if (response.length() == 18 || response.contains("Err")) {
					if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
					Toast.makeText(MineActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsresult = new JSONObject(response);
						String result = jsresult.getString("result");
						if ("Y".equals(result)) {
							// Only a JSON result of Y stores s in Config.setmot; any other reply,
							// or one that fails to parse, shows the failure toast.
							Config.setmot = s;
							Toast.makeText(MineActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
						} else Toast.makeText(MineActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(MineActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
					}
					if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
				}
			}
		});
	}

	// 抽取出来返回键和BackCallback的实现
	private void startBaseContentActivity() {
		// Only finishes this activity, returning to whatever is below it in the back stack.
		finish();
	}

	@Override
	public void onBackPressed() {
		startBaseContentActivity();
	}

	/**
	 * Binds every row view to its field. imgimei is a TextView whose background onResume sets from
	 * the device marker.
	 */
	protected void initViews() {

		tvimei = (TextView) findViewById(R.id.tvimei);
		edimei = (TextView) findViewById(R.id.edimei);
		imgimei = (TextView) findViewById(R.id.imgimei);

		tvmap = (TextView) findViewById(R.id.tvmap);
		edmap = (TextView) findViewById(R.id.edmap);
		imgmap = (ImageView) findViewById(R.id.imgmap);

		tvuptime = (TextView) findViewById(R.id.tvuptime);
		eduptime = (TextView) findViewById(R.id.eduptime);
		imguptime = (ImageView) findViewById(R.id.imguptime);

		tvchgpw = (TextView) findViewById(R.id.tvchgpw);
		edchgpw = (TextView) findViewById(R.id.edchgpw);
		imgchgpw = (ImageView) findViewById(R.id.imgchgpw);

		tvcont = (TextView) findViewById(R.id.tvcont);
		edcont = (TextView) findViewById(R.id.edcont);
		imgcont = (ImageView) findViewById(R.id.imgcont);

		tvfaq = (TextView) findViewById(R.id.tvfaq);
		edfaq = (TextView) findViewById(R.id.edfaq);
		imgfaq = (ImageView) findViewById(R.id.imgfaq);

		tvrestore = (TextView) findViewById(R.id.tvrestore);
		edrestore = (TextView) findViewById(R.id.edrestore);
		imgrestore = (ImageView) findViewById(R.id.imgrestore);

		tvprivacy = (TextView) findViewById(R.id.tvprivacy);
		edprivacy = (TextView) findViewById(R.id.edprivacy);
		imgprivacy = (ImageView) findViewById(R.id.imgprivacy);

		tvdisc = (TextView) findViewById(R.id.tvdisc);
		eddisc = (TextView) findViewById(R.id.eddisc);
		imgdisc = (ImageView) findViewById(R.id.imgdisc);

		tvLOGOUT = (TextView) findViewById(R.id.tvLOGOUT);
	}

	/**
	 * Each row has three views sharing one suffix, and all of them are routed to the same onClick
	 * case.
	 */
	TextView tvimei;
	TextView edimei;
	TextView imgimei;

	TextView tvmap;
	TextView edmap;
	ImageView imgmap;

	TextView tvuptime;
	TextView eduptime;
	ImageView imguptime;

	TextView tvchgpw;
	TextView edchgpw;
	ImageView imgchgpw;

	TextView tvcont;
	TextView edcont;
	ImageView imgcont;

	TextView tvfaq;
	TextView edfaq;
	ImageView imgfaq;

	TextView tvrestore;
	TextView edrestore;
	ImageView imgrestore;

	TextView tvprivacy;
	TextView edprivacy;
	ImageView imgprivacy;

	TextView tvdisc;
	TextView eddisc;
	ImageView imgdisc;

	TextView tvLOGOUT;

	/**
	 * Every row view forwards to onClick, including tvuptimes. This must run after setContentView,
	 * or findViewById returns null.
	 */
	public void initListener() {
		// 初始化点击监听事件
		findViewById(R.id.tvimei).setOnClickListener(v -> onClick(v));
		findViewById(R.id.edimei).setOnClickListener(v -> onClick(v));
		findViewById(R.id.imgimei).setOnClickListener(v -> onClick(v));

		findViewById(R.id.tvmap).setOnClickListener(v -> onClick(v));
		findViewById(R.id.edmap).setOnClickListener(v -> onClick(v));
		findViewById(R.id.imgmap).setOnClickListener(v -> onClick(v));

		findViewById(R.id.tvuptime).setOnClickListener(v -> onClick(v));
		findViewById(R.id.tvuptimes).setOnClickListener(v -> onClick(v));
		findViewById(R.id.eduptime).setOnClickListener(v -> onClick(v));
		findViewById(R.id.imguptime).setOnClickListener(v -> onClick(v));

		findViewById(R.id.tvchgpw).setOnClickListener(v -> onClick(v));
		findViewById(R.id.edchgpw).setOnClickListener(v -> onClick(v));
		findViewById(R.id.imgchgpw).setOnClickListener(v -> onClick(v));

		findViewById(R.id.tvcont).setOnClickListener(v -> onClick(v));
		findViewById(R.id.edcont).setOnClickListener(v -> onClick(v));
		findViewById(R.id.imgcont).setOnClickListener(v -> onClick(v));

		findViewById(R.id.tvfaq).setOnClickListener(v -> onClick(v));
		findViewById(R.id.edfaq).setOnClickListener(v -> onClick(v));
		findViewById(R.id.imgfaq).setOnClickListener(v -> onClick(v));

		findViewById(R.id.tvrestore).setOnClickListener(v -> onClick(v));
		findViewById(R.id.edrestore).setOnClickListener(v -> onClick(v));
		findViewById(R.id.imgrestore).setOnClickListener(v -> onClick(v));

		findViewById(R.id.tvprivacy).setOnClickListener(v -> onClick(v));
		findViewById(R.id.edprivacy).setOnClickListener(v -> onClick(v));
		findViewById(R.id.imgprivacy).setOnClickListener(v -> onClick(v));

		findViewById(R.id.tvdisc).setOnClickListener(v -> onClick(v));
		findViewById(R.id.eddisc).setOnClickListener(v -> onClick(v));
		findViewById(R.id.imgdisc).setOnClickListener(v -> onClick(v));

		findViewById(R.id.tvLOGOUT).setOnClickListener(v -> onClick(v));

	}
}
