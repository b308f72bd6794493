/*
 * Splash screen that loads saved login and map settings into Config's static fields, picks a
 * server base URL, records first-launch defaults, and then routes the user on. The server choice
 * reads Config.CountryZipCode, LANG and ZONE only after MapUtil.getzone has been called, both in
 * setMap and again in onCreate. go2Next decides the target screen. startDelayActivity opens it 500
 * ms later and closes this screen, unless the screen has already been finished, for example by the
 * back key.
 */
package com.melvidor.gps365.startact;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.baidu.android.pushservice.PushManager;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.base.BaseContentActivity;
import com.melvidor.gps365.menuact.PrivacyActivity;
import com.melvidor.gps365.titleact.AgentTreeActivity;
import com.melvidor.gps365.titleact.DeviceListActivity;
import com.melvidor.gps365.util.ActivityCollector;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.CountryAdjustHelper;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.ServerFailover;

import java.io.File;

public class WelcomeGoActivity extends BaseActivity {

	private boolean isLogin;
	private String userName;
	private boolean isFrist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		isLogin = preferenceUtil.getBoolean(Config.ISLOGIN);
		isFrist = preferenceUtil.getBoolean("isfrist");

		setMap();
		Config.GETADDR = false;
		Config.mapType = preferenceUtil.getInt(Config.ZX_MAP_TYPE);
		Config.MATCH = preferenceUtil.getString(Config.MATCH);
		Config.VIP = preferenceUtil.getString(Config.VIP);
		MapUtil.getzone(this);
		
		// Every device outside the China, "chs" and zone-8 combination uses the main host; only
		// devices matching all three reach the random pick.
		if (!Config.CountryZipCode.equals("CN") || !Config.LANG.equals("chs") || Config.ZONE != 8) {
			Config.setServerUrl("http://www.locate-main.example/");
		} else {
			// 随机选择一个服务器地址
			int key = (int) (Math.random()*80+1);
			// Math.random()*80+1 truncates to 1..80, which holds 20 of each remainder mod 4. Keys
			// 2 and 3 both pick the main host, so it gets 40 of 80 draws and each other host gets
			// 20.
			key = key % 4;

			if (key == 0) {
				Config.setServerUrl("http://www.locate-one.example/");
			}else if (key == 1) {
				Config.setServerUrl("http://www.locate-two.example/");
			}else if (key == 2) {
				Config.setServerUrl("http://www.locate-main.example/");
			}else{
				Config.setServerUrl("http://www.locate-main.example/");
			}
		}


		try {
			if (isFrist == false) {
				preferenceUtil.putBoolean("isfrist", true);
				preferenceUtil.putInt(Config.ZX_ALERT_MODE, 1);
				FileUtils.writepush(this);
				// 首次安装时，把当前服务器域名同步至持久存储
				MelviDorApplication.getSharedPreferenceUtil()
						.putString("zx_persisted_server_url", ServerFailover.canonicalBase(Config.SERVER_URL));
			}
		} catch (Exception e) {
		}
		Config.BOOT = false;
		go2Next();
	}

	/**
	 * A stored map type of 0 means none chosen yet. A China-related zone, language, country or
	 * CountryAdjustHelper result selects 4, anything else selects 2, and the choice is saved so
	 * later launches skip this branch.
	 */
	private void setMap() {
		MapUtil.getzone(WelcomeGoActivity.this);
		Config.mapType = preferenceUtil.getInt(Config.ZX_MAP_TYPE);
		if (Config.mapType == 0) {
			if (Config.ZONE == 8 || Config.LANG.equals("chs")
					|| Config.LANG.equals("chi")
					|| Config.CountryZipCode.equals("CN")
					|| CountryAdjustHelper.isCN(mContext)) {
				Config.mapType = 4;
			} else {
				Config.mapType = 2;
			}
			preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
		}
	}

	/**
	 * Age limit in whole days that chkfile uses for log files and ad marker files.
	 */
	private int advdate = 5;

	/**
	 * The privacy screen always comes first until "isprivacy" is stored as true. A user name
	 * starting with "@" marks an agent and sets alert mode 2. Config.agent is tested separately,
	 * so an earlier true value also takes the agent path. Any exception, such as a null user name
	 * reaching startsWith, falls back to the login screen.
	 */
	public void go2Next() {
		if(!Boolean.valueOf(preferenceUtil.getBoolean("isprivacy"))) {
			startDelayActivity(new Intent(this, PrivacyActivity.class));
			return;
		}
		try {
			if (isLogin) {
				userName = preferenceUtil.getString("userName");
				if (userName.startsWith("@")) {
					Config.agent = true;
					preferenceUtil.putInt(Config.ZX_ALERT_MODE, 2);
				}
				if (Config.agent) {
					// Agent names starting with "@*" go straight to the device list; other agents
					// get the agent tree.
					if (userName.startsWith("@*")) {
						startDelayActivity(new Intent(this,
								DeviceListActivity.class));
					} else
						startDelayActivity(new Intent(
								this, AgentTreeActivity.class));
				} else {
					int index = preferenceUtil.getInt(Config.ZX_LOCSIZE);
					// A non-agent with no stored ZX_LOCSIZE count is sent back to login with the
					// name prefilled, and push work is stopped.
					if (index > 0) {
						startDelayActivity(new Intent(this,
								BaseContentActivity.class));
					} else {
						PushManager.stopWork(this);
						isLogin = false;
						Intent intent = new Intent(this, LoginActivity.class);
						intent.putExtra("userName", userName);
						startDelayActivity(intent);
					}
				}
			} else {
				isLogin = false;
				PushManager.stopWork(this);
				startDelayActivity(new Intent(this, LoginActivity.class));
			}
		} catch (Exception e) {
			PushManager.stopWork(this);
			startDelayActivity(new Intent(this, LoginActivity.class));
		}
	}

	private void startDelayActivity(Intent intent) {
		// The aliveness check prevents a launch after this activity has already been finished
		// during the 500 ms wait.
		ViewUtils.runOnUiThreadDelayed(() -> {
			if (ActivityUtils.isActivityAlive(mContext)) {
				startActivityWithAnim(intent);
				finish();
			}
		}, 500);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishing here makes the pending delayed start find the activity dead, so no next screen
		// opens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Age is computed in whole days by integer division. A file 6 days old gives 6 > 5 and is
	 * deleted, while one 5 days 23 hours old gives 5 and is kept. If the log directory is missing,
	 * listFiles returns null and the resulting exception is caught, skipping the network step too.
	 */
	private void chkfile() {
		File[] tempList = null;
		String path = null;
		try {

			path = IOUtils.DataLoc(this, "log");
			tempList = new File(path).listFiles();
			for (File i : tempList) {
				long ss = ((System.currentTimeMillis() - i.lastModified())
						/ 1000 / 60 / 60 / 24);
				if (ss > advdate) {
					i.delete();
				}
			}

			boolean flag = isNetworkConnected(this);
			if (flag == true) {

				String pathno1 = "";
				String page = "";

				// Chinese locales use the ad image name as is; others insert "e" before ".jpg".
				// The ".adv" file beside it is then aged against advdate in the same way.
				if (Config.LANG.equals("chs") || Config.LANG.equals("chi")) {
					pathno1 = IOUtils.DataLoc(this, "chat") + "/";
					pathno1 = pathno1 + Config.ADV1;
					page = Config.ADV1;
				} else {
					pathno1 = IOUtils.DataLoc(this, "chat") + "/";
					pathno1 = pathno1 + Config.ADV1.replace(".jpg", "e.jpg");
					page = Config.ADV1.replace(".jpg", "e.jpg");
				}
				File f1 = new File(pathno1.replace(".jpg", ".adv"));
				if (f1.exists()) {

					long ss = ((System.currentTimeMillis()
							- f1.lastModified()) / 1000 / 60 / 60 / 24);
					if (ss > advdate) {
						String url1 = "http://www.locate-main.example/adv/" + page;
					}

				} else if (!f1.exists()) {
					String url1 = "http://www.locate-main.example/adv/" + page;
				}

				String pathno2 = "";
				String page22 = "";
				if (Config.LANG.equals("chs") || Config.LANG.equals("chi")) {
					pathno2 = IOUtils.DataLoc(this, "chat") + "/";
					pathno2 = pathno2 + Config.ADV2;
					page22 = Config.ADV2;
				} else {
					pathno2 = IOUtils.DataLoc(this, "chat") + "/";
					pathno2 = pathno2 + Config.ADV2.replace(".jpg", "e.jpg");
					page22 = Config.ADV2.replace(".jpg", "e.jpg");

				}
				File f2 = new File(pathno2.replace(".jpg", ".adv"));
				if (f2.exists()) {

					long ss = ((System.currentTimeMillis()
							- f2.lastModified()) / 1000 / 60 / 60 / 24);
					if (ss > advdate) {
						String url2 = "http://www.locate-main.example/adv/" + page22;
					}
				} else if (!f2.exists()) {
					String url2 = "http://www.locate-main.example/adv/" + page22;
				}

				String pathno3 = "";
				String page33 = "";
				if (Config.LANG.equals("chs") || Config.LANG.equals("chi")) {
					pathno3 = IOUtils.DataLoc(this, "chat") + "/";
					pathno3 = pathno3 + Config.ADV3;
					page33 = Config.ADV3;
				} else {
					pathno3 = IOUtils.DataLoc(this, "chat") + "/";
					pathno3 = pathno3 + Config.ADV3.replace(".jpg", "e.jpg");
					page33 = Config.ADV3.replace(".jpg", "e.jpg");
				}
				File f3 = new File(pathno3.replace(".jpg", ".adv"));
				if (f3.exists()) {

					long ss = ((System.currentTimeMillis()
							- f3.lastModified()) / 1000 / 60 / 60 / 24);
					if (ss > advdate) {
						String url3 = "http://www.locate-main.example/adv/" + page33;
					}
				} else if (!f3.exists()) {
					String url3 = "http://www.locate-main.example/adv/" + page33;
				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * "connectivity" is the ConnectivityManager service name. The method returns false for a null
	 * context, no active network, or any exception.
	 */
	private boolean isNetworkConnected(Context Context) {
		boolean flag = false;
		if (Context != null) {
			try {
				ConnectivityManager cm = (ConnectivityManager) Context
						.getSystemService("connectivity");
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null) {
					flag = ni.isAvailable();
					return flag;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this screen from ActivityCollector so finishAll no longer reaches it.
		ActivityCollector.removeActivity(this);
	}
}
