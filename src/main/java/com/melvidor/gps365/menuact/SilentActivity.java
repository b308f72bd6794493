/*
 * Shows and edits a tracked device's silent schedule: an AM and a PM time window, a set of
 * weekdays, and an on/off switch. On create it picks a banner image and checks the current device.
 * recoverData then fetches the stored schedule string into device.sil, and setdata spreads it over
 * the time buttons, the day radio buttons and weekArr. Day and time clicks change the screen and
 * weekArr. Save or Stop call submitSilentData, which rebuilds the same string from the screen and
 * sends it by HTTP GET; both requests share the Config.logTime throttle and the progress dialog.
 */
package com.melvidor.gps365.menuact;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DeviceStatusStringUtils;
import com.melvidor.gps365.util.DrawableUtil;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Calendar;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class SilentActivity extends BaseActivity implements View.OnClickListener {
	Button btnAMStart, btnAMEnd, btnPMStart, btnPMEnd;
	ToggleButton tbSwitch;
	RadioButton tv1, tv2, tv3, tv4, tv5, tv6, tv7;

	/**
	 * Per-day selection state, index 0 for tv1 up to 6 for tv7. A selected day holds its index
	 * plus one, so tv3 selected gives weekArr[2] == 3, and an unselected day holds 0.
	 * submitSilentData only tests for non-zero.
	 */
	private int weekArr[] = {0, 0, 0, 0, 0, 0, 0};
	private int[] submitArr;
	private TimePickerDialog timePickerDialog;
	/**
	 * Hour and minute are captured once in onCreate from the current time, so every time picker
	 * opens at this value and not at the text already on the button.
	 */
	private int hour;
	private int minute;
	/**
	 * Current device taken from the application in onCreate; its sil field carries the schedule
	 * string from recoverData to setdata.
	 */
	private DeviceInfo device;
	private ImageView banner;
	private int senderr = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.silent);
		initViews();
		initListener();
		// Created before any request so recoverData, submitSilentData and the dialog listeners can
		// show and dismiss it.
		mProgressDilog = new MProgressDilog(this);
		try {
			banner = findViewById(R.id.banner);
			// Config.advno is shared across screens and counts 1, 2, 3, then resets to 0, so the
			// next screen shows ADV1 again. A missing local file falls back to drawable a1; with
			// ads off the banner is hidden.
			if (Config.ADV) {
				Config.advno++;
				if (Config.advno == 1) {
					File file = new File(IOUtils.DataLoc(this, "chat") + "/" + Config.ADV1);
					if (file.exists()) {
						Bitmap bm = DrawableUtil.getLoacalBitmap(file.toString());
						banner.setImageBitmap(bm);
					} else {
						banner.setBackgroundResource(R.drawable.a1);
					}
				} else if (Config.advno == 2) {
					File file = new File(IOUtils.DataLoc(this, "chat") + "/" + Config.ADV2);
					if (file.exists()) {
						Bitmap bm = DrawableUtil.getLoacalBitmap(file.toString());
						banner.setImageBitmap(bm);
					} else {
						banner.setBackgroundResource(R.drawable.a1);
					}
				} else if (Config.advno == 3) {
					File file = new File(IOUtils.DataLoc(this, "chat") + "/" + Config.ADV3);
					if (file.exists()) {
						Bitmap bm = DrawableUtil.getLoacalBitmap(file.toString());
						banner.setImageBitmap(bm);
					} else {
						banner.setBackgroundResource(R.drawable.a1);
					}
					Config.advno = 0;
				}
			} else {
				banner.setVisibility(View.GONE);
			}
			tv1 = (RadioButton) findViewById(R.id.tv1);
			tv2 = (RadioButton) findViewById(R.id.tv2);
			tv3 = (RadioButton) findViewById(R.id.tv3);
			tv4 = (RadioButton) findViewById(R.id.tv4);
			tv5 = (RadioButton) findViewById(R.id.tv5);
			tv6 = (RadioButton) findViewById(R.id.tv6);
			tv7 = (RadioButton) findViewById(R.id.tv7);

			btnAMStart = (Button) findViewById(R.id.btn_AM_Start);
			btnAMEnd = (Button) findViewById(R.id.btn_AM_End);
			btnPMStart = (Button) findViewById(R.id.btn_PM_Start);
			btnPMEnd = (Button) findViewById(R.id.btn_PM_End);
			tbSwitch = (ToggleButton) findViewById(R.id.tb_Switch);
		} catch (Exception e) {
		}
		Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		try {
			device = MelviDorApplication.currentDevice;
			// A negative stop value shows the expiry message and closes the screen without
			// fetching, and device IDs starting with 818 get the not-supported message. Any
			// exception here, such as a null current device, is swallowed and leaves the layout
			// defaults on screen.
			if (device.stop < 0) {
				Toast.makeText(this, device.name + " " + UIUtils.getString(R.string.expire_time) + ":" + device.exp + "\n" + UIUtils.getString(R.string.renew), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				if (device.device.startsWith("818")) {
					Toast.makeText(this, UIUtils.getString(R.string.not_support), Toast.LENGTH_SHORT).show();
					finish();
				}
				initData();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Fetches the schedule only when a network is available; otherwise the fields keep their
	 * layout defaults and the no-link message is shown.
	 */
	public void initData() {
		if (isNetworkConnected(this)) {
			recoverData();
		} else {
			Toast.makeText(SilentActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
		}
	}

	private void recoverData() {
		// Only a 15-character IMEI is queried; any other length returns without a request or a
		// message.
		if (MelviDorApplication.currentImei.length() != 15) {
			return;
		}
		// Throttle shared with submitSilentData: a request goes out only if at least 200 ms have
		// passed since Config.logTime, which is then reset. A faster second call does nothing.
		if (System.currentTimeMillis() - Config.logTime >= 200) {
			Config.logTime = System.currentTimeMillis();
			mProgressDilog.showProgressDilog(null);
			String urlvalue = Config.SERVER_URL + "api_silent.php?imei=" + MelviDorApplication.currentImei + "&tm=" + MapUtil.getzone(SilentActivity.this);
			IOUtils.log(getApplicationContext(), urlvalue);
			OkHttpUtils.get()
					.url(urlvalue)
					.addHeader("User-Agent", Config.AGENT)
					.build()
					.connTimeOut(12 * 1000L)
					.readTimeOut(12 * 1000L)
					.writeTimeOut(12 * 1000L)
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							// On failure setdata still runs with whatever device.sil already
							// holds, so the screen shows the last known schedule.
							IOUtils.ChangeIP(22);
							if (mProgressDilog != null) {
								mProgressDilog.dissmissProgressDilog();
							}
							setdata();
							Toast.makeText(SilentActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onResponse(String msg, int id) {
							IOUtils.log(getApplicationContext(), msg);
							// logTime was set when the request left, so this measures the round
							// trip in whole seconds; a slow reply also calls ChangeIP(22) even
							// though it arrived.
							if ((System.currentTimeMillis() - Config.logTime) / 1000 >= 3) {
								IOUtils.ChangeIP(22);
							}
							// Replies of length 18 or containing Err are treated as errors: the
							// dialog closes and the screen is left untouched.
							if (msg.length() == 18 || msg.contains("Err")) {
								if (mProgressDilog != null) {
									mProgressDilog.dissmissProgressDilog();
								}
							} else {
								senderr = 0;
								try {
									// Expects a JSON array whose first object has a silent field.
									// A parse failure shows the no-data message, but setdata still
									// runs with the previous device.sil.
									JSONArray jsonArray = new JSONArray(msg);
									JSONObject jsonobj = jsonArray.getJSONObject(0);
									String sil = jsonobj.getString("silent");
									device.sil = sil;
								} catch (Exception e) {
									Toast.makeText(SilentActivity.this, UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
								}
								setdata();
								if (mProgressDilog != null) {
									mProgressDilog.dissmissProgressDilog();
								}
							}
						}
					});
		}
	}

	/**
	 * An empty, 00 or null value resets every time to 00:00, turns the switch off and unchecks all
	 * days. Otherwise the string is read by fixed position: characters 0-1 are skipped, 2-3 are
	 * the hex day mask, then four HHMM groups for AM start, AM end, PM start and PM end, so at
	 * least 20 characters are needed.
	 */
	private void setdata() {
		String sil = device.sil;
		if (sil.equals("00") || sil.isEmpty() || sil.equals(null) || sil.equals("null")) {
			btnAMStart.setText("00:00");
			btnAMEnd.setText("00:00");
			btnPMStart.setText("00:00");
			btnPMEnd.setText("00:00");
			tbSwitch.setChecked(false);
			tbSwitch.setBackgroundResource(R.drawable.login_bg_off);
			tv1.setChecked(false);
			tv2.setChecked(false);
			tv3.setChecked(false);
			tv4.setChecked(false);
			tv5.setChecked(false);
			tv6.setChecked(false);
			tv7.setChecked(false);
		} else {
			// Example: 011f0800120014001800 shows AM 08:00 to 12:00 and PM 14:00 to 18:00, and its
			// mask 1f is handled below.
			String st = sil.substring(4, 6) + ":" + sil.substring(6, 8);
			btnAMStart.setText(st);
			st = sil.substring(8, 10) + ":" + sil.substring(10, 12);
			btnAMEnd.setText(st);
			st = sil.substring(12, 14) + ":" + sil.substring(14, 16);
			btnPMStart.setText(st);
			st = sil.substring(16, 18) + ":" + sil.substring(18, 20);
			btnPMEnd.setText(st);

			tbSwitch.setBackgroundResource(R.drawable.login_bg_on);
			tbSwitch.setChecked(true);
			// Hex day mask: bit 0 is tv1, up to bit 6 for tv7
			st = sil.substring(2, 4);
			// Integer.decode reads the two characters as hex, so 1f gives 31 and 7f gives 127.
			int mSil = Integer.decode("0x" + st);
			// Bits are peeled from the top down by subtraction, so each test sees only the lower
			// bits left. For 31 the tests at 64 and 32 fail, then 16, 8, 4, 2 and 1 each match,
			// checking tv5 down to tv1 and setting weekArr[4] to 5 down to weekArr[0] to 1.
			if (mSil >= 64) {
				weekArr[6] = 7;
				mSil = mSil - 64;
				tv7.setChecked(true);
			}
			if (mSil >= 32) {
				weekArr[5] = 6;
				mSil = mSil - 32;
				tv6.setChecked(true);
			}
			if (mSil >= 16) {
				weekArr[4] = 5;
				mSil = mSil - 16;
				tv5.setChecked(true);
			}
			if (mSil >= 8) {
				weekArr[3] = 4;
				mSil = mSil - 8;
				tv4.setChecked(true);
			}
			if (mSil >= 4) {
				weekArr[2] = 3;
				mSil = mSil - 4;
				tv3.setChecked(true);
			}
			if (mSil >= 2) {
				weekArr[1] = 2;
				mSil = mSil - 2;
				tv2.setChecked(true);
			}
			if (mSil >= 1) {
				weekArr[0] = 1;
				tv1.setChecked(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int index = v.getId();
		switch (index) {
			case R.id.iv_Back:
				finish();
				break;
			case R.id.tv1:
				if (weekArr[0] == 1) {
					tv1.setChecked(false);
					weekArr[0] = 0;
				} else {
					tv1.setChecked(true);
					weekArr[0] = 1;
				}
				break;
			case R.id.tv2:
				if (weekArr[1] == 2) {
					tv2.setChecked(false);
					weekArr[1] = 0;
				} else {
					tv2.setChecked(true);
					weekArr[1] = 2;
				}
				break;
			case R.id.tv3:
				if (weekArr[2] == 3) {
					tv3.setChecked(false);
					weekArr[2] = 0;
				} else {
					tv3.setChecked(true);
					weekArr[2] = 3;
				}
				break;
			case R.id.tv4:
				if (weekArr[3] == 4) {
					tv4.setChecked(false);
					weekArr[3] = 0;
				} else {
					tv4.setChecked(true);
					weekArr[3] = 4;
				}
				break;
			case R.id.tv5:
				if (weekArr[4] == 5) {
					tv5.setChecked(false);
					weekArr[4] = 0;
				} else {
					tv5.setChecked(true);
					weekArr[4] = 5;
				}
				break;
			case R.id.tv6:
				if (weekArr[5] == 6) {
					tv6.setChecked(false);
					weekArr[5] = 0;
				} else {
					tv6.setChecked(true);
					weekArr[5] = 6;
				}
				break;
			case R.id.tv7:
				if (weekArr[6] == 7) {
					tv7.setChecked(false);
					weekArr[6] = 0;
				} else {
					tv7.setChecked(true);
					weekArr[6] = 7;
				}
				break;
			case R.id.btn_AM_Start:
				showTimeDialog(R.id.btn_AM_Start);
				break;
			case R.id.btn_AM_End:
				showTimeDialog(R.id.btn_AM_End);
				break;
			case R.id.btn_PM_Start:
				showTimeDialog(R.id.btn_PM_Start);
				break;
			case R.id.btn_PM_End:
				showTimeDialog(R.id.btn_PM_End);
				break;
			case R.id.tb_Switch:
				// When device.sec is above 7200 and the device ID contains H, the switch, Save and
				// Stop only show the hmode hint and change nothing.
				if (device.sec > 7200 && device.device.contains("H")) {
					Toast.makeText(this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
				} else {
					// The switch only restyles its background here; the on/off state is sent only
					// by Save or Stop.
					if (tbSwitch.isChecked()) {
						tbSwitch.setBackgroundResource(R.drawable.login_bg_on);
					} else {
						tbSwitch.setBackgroundResource(R.drawable.login_bg_off);
					}
				}
				break;
			case R.id.btnSave:
				if (device.sec > 7200 && device.device.contains("H")) {
					Toast.makeText(this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
				} else {
					// Save requires, in order, the shared Config.state flag, a network, and not
					// being in demo mode; each failing check shows its own message.
					if (Config.state) {
						if (isNetworkConnected(SilentActivity.this)) {
							if (!MelviDorApplication.demo) {
								// With ZX_LOGIN_MODE 0 the user picks submit for this device (mode
								// 1) or batch (mode 2), and cancel sends nothing. Any other login
								// mode submits mode 1 directly. This dialog cannot be cancelled by
								// tapping outside it.
								if (preferenceUtil.getInt(Config.ZX_LOGIN_MODE) == 0) {
									AlertDialog.Builder builder = new AlertDialog.Builder(SilentActivity.this);
									builder.setTitle(UIUtils.getString(R.string.ic_menu_silent));
									builder.setCancelable(false);
									builder.setPositiveButton(UIUtils.getString(R.string.submit), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											submitSilentData(1, 1);
										}
									});
									builder.setNegativeButton(UIUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (mProgressDilog != null) {
												mProgressDilog.dissmissProgressDilog();
											}
										}
									});
									builder.setNeutralButton(UIUtils.getString(R.string.batch), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											submitSilentData(1, 2);
										}
									});

									AlertDialog dialog = builder.create();
									dialog.show();
								} else {
									submitSilentData(1, 1);
								}
							} else {
								Toast.makeText(SilentActivity.this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(SilentActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
						}
					} else
						Toast.makeText(SilentActivity.this, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnStop:
				if (device.sec > 7200 && device.device.contains("H")) {
					Toast.makeText(this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
				} else {
					if (Config.state) {
						if (isNetworkConnected(SilentActivity.this)) {
							// Stop clears the screen and replaces weekArr with a fresh zero array
							// before any confirmation, so cancelling the dialog still leaves the
							// fields empty until the schedule is fetched again.
							btnAMStart.setText("00:00");
							btnAMEnd.setText("00:00");
							btnPMStart.setText("00:00");
							btnPMEnd.setText("00:00");
							tv1.setChecked(false);
							tv2.setChecked(false);
							tv3.setChecked(false);
							tv4.setChecked(false);
							tv5.setChecked(false);
							tv6.setChecked(false);
							tv7.setChecked(false);
							weekArr = new int[7];
							if (!MelviDorApplication.demo) {

								if (preferenceUtil.getInt(Config.ZX_LOGIN_MODE) == 0) {
									AlertDialog.Builder builder = new AlertDialog.Builder(SilentActivity.this);
									// Unlike the Save dialog this one is cancelable, and its
									// submit sends silent=0, so times and days are not validated.
									builder.setTitle(UIUtils.getString(R.string.silent));
									builder.setPositiveButton(UIUtils.getString(R.string.submit), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											submitSilentData(0, 1);
										}
									});
									builder.setNegativeButton(UIUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (mProgressDilog != null) {
												mProgressDilog.dissmissProgressDilog();
											}
										}
									});
									builder.setNeutralButton(UIUtils.getString(R.string.batch), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											submitSilentData(0, 2);
										}
									});
									AlertDialog dialog = builder.create();
									dialog.show();
								} else {
									submitSilentData(0, 1);
								}
							} else {
								Toast.makeText(SilentActivity.this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(SilentActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
						}
					} else
						Toast.makeText(SilentActivity.this, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		if (mProgressDilog != null) {
			mProgressDilog.dissmissProgressDilog();
		}
		finish();
	}

	/**
	 * silent 1 enables and 0 disables the schedule. Mode 1 targets api_silent.php for the current
	 * IMEI; any other mode targets api_nsilent.php with the stored userName as login. The progress
	 * dialog opens before validation, so every early return closes it.
	 */
	private void submitSilentData(final int silent, int mode) {
		String urlval;
		if (MelviDorApplication.currentImei.length() != 15) {
			return;
		}
		if (System.currentTimeMillis() - Config.logTime >= 200) {
			Config.logTime = System.currentTimeMillis();
			mProgressDilog.showProgressDilog(null);
			String amStart = btnAMStart.getText().toString();
			String amEnd = btnAMEnd.getText().toString();
			String pmStart = btnPMStart.getText().toString();
			String pmEnd = btnPMEnd.getText().toString();
			// Enabling is refused when both windows are empty, meaning each start equals its end,
			// as with the 00:00 defaults. It is also refused when no day is selected.
			if (amStart.equals(amEnd) && pmStart.equals(pmEnd) && silent == 1) {
				Toast.makeText(SilentActivity.this, UIUtils.getString(R.string.same_error), Toast.LENGTH_SHORT).show();
				if (mProgressDilog != null) {
					mProgressDilog.dissmissProgressDilog();
				}
				return;
			}
			if (silent == 1) {
				if (weekArr[0] == 0 && weekArr[1] == 0 && weekArr[2] == 0 && weekArr[3] == 0 && weekArr[4] == 0
						&& weekArr[5] == 0 && weekArr[6] == 0) {
					Toast.makeText(SilentActivity.this, UIUtils.getString(R.string.pls_input_day), Toast.LENGTH_SHORT).show();
					if (mProgressDilog != null) {
						mProgressDilog.dissmissProgressDilog();
					}
					return;
				}
			}

			// Rebuilds the day mask from weekArr, bit i for slot i. With tv1 and tv3 selected the
			// total is 1 + 4 = 5, hex 5, padded to 05. The mask is built for disable too, but only
			// the enable request sends it.
			int weekInt = 0;
			if (weekArr[0] != 0)
				weekInt += 1;
			if (weekArr[1] != 0)
				weekInt += 2;
			if (weekArr[2] != 0)
				weekInt += 4;
			if (weekArr[3] != 0)
				weekInt += 8;
			if (weekArr[4] != 0)
				weekInt += 16;
			if (weekArr[5] != 0)
				weekInt += 32;
			if (weekArr[6] != 0)
				weekInt += 64;
			String mweek = Integer.toHexString(weekInt);
			if (mweek.length() == 1) {
				mweek = "0" + mweek;
			}
			if (mode == 1) {
				if (silent == 1) {
					// Builds the layout setdata reads: 01, the two-digit mask, then the four HH:MM
					// texts with colons stripped. tv1 and tv3 with 08:00 to 12:00 and 14:00 to
					// 18:00 send silent=01050800120014001800.
					String silentStr = "&silent=01" + mweek + amStart + amEnd + pmStart + pmEnd;
					urlval = Config.SERVER_URL + "api_silent.php?imei=" + MelviDorApplication.currentImei +
							silentStr.replace(":", "") + "&tm=" + MapUtil.getzone(this);
				} else {
					urlval = Config.SERVER_URL + "api_silent.php?imei=" + MelviDorApplication.currentImei +
							"&silent=0" + "&tm=" + MapUtil.getzone(this);
				}
			} else {
				String username = preferenceUtil.getString("userName");
				if (silent == 1) {
					String silentStr = "&silent=01" + mweek + amStart + amEnd + pmStart + pmEnd;
					urlval = Config.SERVER_URL + "api_nsilent.php?login=" + username + "&imei=" + MelviDorApplication.currentImei +
							silentStr.replace(":", "") + "&tm=" + MapUtil.getzone(this);
				} else {
					urlval = Config.SERVER_URL + "api_nsilent.php?login=" + username + "&imei=" + MelviDorApplication.currentImei +
							"&silent=0" + "&tm=" + MapUtil.getzone(this);
				}
			}

			IOUtils.log(getApplicationContext(), urlval);
			OkHttpUtils.get()
					.url(urlval)
					.addHeader("User-Agent", Config.AGENT)
					.build()
					.connTimeOut(12 * 1000L)
					.readTimeOut(12 * 1000L)
					.writeTimeOut(12 * 1000L)
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							// A failed submit leaves the screen as edited, and nothing is fetched
							// again.
							IOUtils.ChangeIP(22);
							if (mProgressDilog != null) {
								mProgressDilog.dissmissProgressDilog();
							}

							Toast.makeText(SilentActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onResponse(String msg, int id) {
							IOUtils.log(getApplicationContext(), msg);
							if ((System.currentTimeMillis() - Config.logTime) / 1000 >= 3) {
								IOUtils.ChangeIP(22);
							}
							if (msg.length() == 18 || msg.contains("Err")) {
								if (mProgressDilog != null) {
									mProgressDilog.dissmissProgressDilog();
								}
							} else {
								try {
									// A submit reply is a JSON object, not the array recoverData
									// reads. Result Y shows success and any other value shows
									// failure. A parse error shows nothing, but the dialog still
									// closes.
									JSONObject jsonObject = new JSONObject(msg);
									String jresult = jsonObject.getString("result");
									if ("Y".equals(jresult)) {
										Toast.makeText(SilentActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(SilentActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
								}
								if (mProgressDilog != null) {
									mProgressDilog.dissmissProgressDilog();
								}
							}

						}
					});
		}
	}

	/**
	 * Opens a 12-hour picker at the hour and minute taken in onCreate. The choice is written,
	 * zero-padded, to the button named by id, so 7 and 5 become 07:05, the HH:MM form that
	 * submitSilentData strips to digits.
	 */
	public void showTimeDialog(final int id) {
		timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
				String hour = String.valueOf(hourOfDay);
				if (hour.length() == 1) {
					hour = "0" + hour;
				}
				String minute = String.valueOf(minuteOfHour);
				if (minute.length() == 1) {
					minute = "0" + minute;
				}
				switch (id) {
					case R.id.btn_AM_Start:
						btnAMStart.setText(hour + ":" + minute);
						break;
					case R.id.btn_AM_End:
						btnAMEnd.setText(hour + ":" + minute);
						break;
					case R.id.btn_PM_Start:
						btnPMStart.setText(hour + ":" + minute);
						break;
					case R.id.btn_PM_End:
						btnPMEnd.setText(hour + ":" + minute);
						break;
				}
			}
		}, hour, minute, false);
		timePickerDialog.show();
	}

	/**
	 * Returns true only when there is an active network that reports itself available. A null
	 * context, no active network or any exception gives false.
	 */
	private boolean isNetworkConnected(Context context) {
		if (context != null) {
			try {
				ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
				if (mNetworkInfo != null) {
					return mNetworkInfo.isAvailable();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Binds the day and time views. onCreate runs this before initListener and before any request,
	 * so setdata finds these fields set.
	 */
	protected void initViews() {
		tv1 = findViewById(R.id.tv1);
		tv2 = findViewById(R.id.tv2);
		tv3 = findViewById(R.id.tv3);
		tv4 = findViewById(R.id.tv4);
		tv5 = findViewById(R.id.tv5);
		tv6 = findViewById(R.id.tv6);
		tv7 = findViewById(R.id.tv7);

		btnAMStart = findViewById(R.id.btn_AM_Start);
		btnAMEnd = findViewById(R.id.btn_AM_End);
		btnPMStart = findViewById(R.id.btn_PM_Start);
		btnPMEnd = findViewById(R.id.btn_PM_End);
		tbSwitch = findViewById(R.id.tb_Switch);

	}

	/**
	 * Sends every time button, the switch, each day and both Save and Stop through the one onClick
	 * switch.
	 */
	private void initListener() {

		findViewById(R.id.btn_AM_Start).setOnClickListener(v -> onClick(v));
		findViewById(R.id.btn_AM_End).setOnClickListener(v -> onClick(v));
		findViewById(R.id.btn_PM_Start).setOnClickListener(v -> onClick(v));
		findViewById(R.id.btn_PM_End).setOnClickListener(v -> onClick(v));
		findViewById(R.id.tb_Switch).setOnClickListener(v -> onClick(v));

		findViewById(R.id.tv1).setOnClickListener(v -> onClick(v));
		findViewById(R.id.tv2).setOnClickListener(v -> onClick(v));
		findViewById(R.id.tv3).setOnClickListener(v -> onClick(v));
		findViewById(R.id.tv4).setOnClickListener(v -> onClick(v));
		findViewById(R.id.tv5).setOnClickListener(v -> onClick(v));
		findViewById(R.id.tv6).setOnClickListener(v -> onClick(v));
		findViewById(R.id.tv7).setOnClickListener(v -> onClick(v));

		findViewById(R.id.btnSave).setOnClickListener(v -> onClick(v));
		findViewById(R.id.btnStop).setOnClickListener(v -> onClick(v));

	}
}
