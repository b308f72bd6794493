/*
 * Form screen for an agent account that either creates a new sub-agent with its device IMEI and
 * count, or assigns devices to an existing sub-agent picked from a list. Both actions are allowed
 * only when Config.alevel is "1" or "2". Both are checked locally and then sent as a single GET to
 * api_add_agent.php by submitData. The reply is matched against known result codes and shown as a
 * toast. On success every collected activity is finished and the app restarts at WelcomeActivity.
 * The picker dialog stores the chosen sub-agent's suffix in agpw, which the assign action then
 * reads.
 */
package com.melvidor.gps365.titleact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.startact.WelcomeActivity;
import com.melvidor.gps365.util.ActivityCollector;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.NetUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONObject;

public class AddAgentActivity extends BaseActivity implements View.OnClickListener {

	EditText TVAgent;
	EditText TVAgentPW;
	EditText TVImei;
	EditText TVPcs;
	EditText TVDImei;
	EditText TVDPcs;
	private ImageView ivBack;
	private TextView tvTitle;
	private String userName;
	private String passWord;
	TextView TVDAgent;
	/**
	 * Suffix taken from the chosen SUBAGALL entry and appended after "@" to the sub-agent name. It
	 * stays null until an entry is picked in the TVDAgent dialog.
	 */
	private String agpw;
	private DeviceInfo device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_agent);
		initViews();
		initListener();
		ivBack = (ImageView) this.findViewById(R.id.iv_Back);
		tvTitle = (TextView) this.findViewById(R.id.tv_Title);

		// Creating and immediately dismissing the dialog makes it start hidden, so later calls can
		// show and hide it.
		mProgressDilog = new MProgressDilog(AddAgentActivity.this);
		if (mProgressDilog != null)
			mProgressDilog.dissmissProgressDilog();
		TVAgent = (EditText) findViewById(R.id.TVAgent);
		TVAgentPW = (EditText) findViewById(R.id.TVAgentPW);
		TVImei = (EditText) findViewById(R.id.TVImei);
		TVPcs = (EditText) findViewById(R.id.TVPcs);
		TVDAgent = (TextView) findViewById(R.id.TVDAgent);
		TVDImei = (EditText) findViewById(R.id.TVDImei);
		TVDPcs = (EditText) findViewById(R.id.TVDPcs);
		try {
			device = MelviDorApplication.currentDevice;

		} catch (Exception e) {
			// Returning here skips initData and initEvent, leaving the title, credentials and
			// back-arrow listener from this method unset.
			return;
		}
		initData();
		initEvent();
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
	}

	public void initData() {
		tvTitle.setText(UIUtils.getString(R.string.add_agent));
		userName = this.preferenceUtil.getString("userName");
		passWord = this.preferenceUtil.getString("passWord");

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		String alevel = "";
		alevel = Config.alevel;
		switch (v.getId()) {

		case R.id.btnConfirm:
			if (alevel.equals("1") || alevel.equals("2")) {
				if (!MelviDorApplication.demo) {
					mProgressDilog.showProgressDilog(null);
					String agent = TVAgent.getText().toString().trim();
					String agentpw = TVAgentPW.getText().toString().trim();
					String imei = TVImei.getText().toString().trim();
					String pcs = TVPcs.getText().toString().trim();
					String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
					Pattern p = Pattern.compile(regEx);
					Matcher m = p.matcher(agent);
					Matcher m1 = p.matcher(agentpw);
					if (m.find() || m1.find() || agent.length() > 12
							|| agent.length() < 6 || agentpw.length() < 6) {

						Toast.makeText(AddAgentActivity.this,
								UIUtils.getString(R.string.add_name_error),
								Toast.LENGTH_SHORT).show();
						if (mProgressDilog != null) {
							mProgressDilog.dissmissProgressDilog();
						}
					} else {
						if (imei.length() != 15
								|| TextUtils.isEmpty(imei)) {
							Toast.makeText(AddAgentActivity.this,
									UIUtils.getString(R.string.add_imei_error),
									Toast.LENGTH_SHORT).show();
							if (mProgressDilog != null) {
								mProgressDilog.dissmissProgressDilog();
							}
						} else {
							if (TextUtils.isEmpty(agentpw)
									|| TextUtils.isEmpty(pcs)) {
								Toast.makeText(
										AddAgentActivity.this,
										UIUtils.getString(R.string.empty_error),
										Toast.LENGTH_SHORT).show();
								if (mProgressDilog != null) {
									mProgressDilog.dissmissProgressDilog();
								}
							} else {

								if (agentpw.equals("123456")
										|| agentpw.equals("111111")) {
									Toast.makeText(
											AddAgentActivity.this,
											UIUtils.getString(R.string.chg_pwd_hint),
											Toast.LENGTH_SHORT).show();
									if (mProgressDilog != null)
										mProgressDilog.dissmissProgressDilog();
								} else {
									submitData(agent, agentpw, imei, pcs);
								}
							}
						}
					}
				} else {
					// The duration 0 equals Toast.LENGTH_SHORT. No progress dialog is shown in
					// demo mode, so none needs hiding.
					Toast.makeText(AddAgentActivity.this,
							UIUtils.getString(R.string.demo_ns), 0).show();
				}

			} else {

				// Accounts below these levels cannot add agents; the button just closes the
				// screen.
				finish();
			}
			break;
		case R.id.btnDConfirm:
			if (alevel.equals("1") || alevel.equals("2")) {
				if (!MelviDorApplication.demo) {
					mProgressDilog.showProgressDilog(null);
					String agent = TVDAgent.getText().toString().trim() + "@"
							+ agpw;
					String imei = TVDImei.getText().toString().trim();
					String pcs = TVDPcs.getText().toString().trim();
					// The empty password makes submitData use the "ag=" form for an existing
					// sub-agent.
					String agentpw = "";

					if (TextUtils.isEmpty(agent) || TextUtils.isEmpty(imei)
							|| TextUtils.isEmpty(pcs)) {
						Toast.makeText(AddAgentActivity.this,
								UIUtils.getString(R.string.empty_error),
								Toast.LENGTH_SHORT).show();
						if (mProgressDilog != null) {
							mProgressDilog.dissmissProgressDilog();
						}
					} else {
						submitData(agent, agentpw, imei, pcs);
					}
				}
			}
			break;
		case R.id.TVDAgent:
			AlertDialog.Builder alertdialogbulder = new AlertDialog.Builder(this);
			alertdialogbulder.setTitle(getResources().getString(
					R.string.add_device));
			// SUBAG holds the display labels and SUBAGALL the matching ids, split on "@#@" and
			// paired by index.
			final String[] ITEMS = Config.SUBAG.split("@#@");
			final String[] ITEMSID = Config.SUBAGALL.split("@#@");
			alertdialogbulder.setSingleChoiceItems(ITEMS, -1, null);
			alertdialogbulder.setPositiveButton(getResources().getString(
					R.string.submit), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 选中项的索引.
					try {

						// With nothing checked the position is -1, so the array access throws, the
						// catch swallows it, and the label and agpw stay unchanged.
						String id = ITEMSID[((AlertDialog) dialog).getListView()
								.getCheckedItemPosition()].toString();
						TVDAgent.setText(ITEMS[((AlertDialog) dialog).getListView()
								.getCheckedItemPosition()]);
						// The suffix is taken after the first "(". For "north(a1" agpw becomes
						// "a1". Without "(" indexOf gives -1, so the whole id is used.
						agpw = id.substring(id.indexOf("(") + 1);
					} catch (Exception e) {
					}
				}
			});
			alertdialogbulder.create().show();
			break;
		case R.id.iv_Back:
			finish();
			break;
		}
	}

	private void submitData(String agentName, String agentPassword,
			String imei, String pcs) {
		// The first character of the stored user name is dropped; for agents that is the leading
		// "@" that WelcomeGoActivity checks.
		String loginName = this.preferenceUtil.getString("userName").substring(
				1);
		String loginPassword = this.preferenceUtil.getString("passWord");
		String alevel = Config.alevel;

		String url = "";
		// A non-empty password means creating a new agent, sent as "nag=name@password". An empty
		// one means an existing agent, sent as "ag=name". Credentials are URL-encoded, but the
		// IMEI and count are sent as typed.
		if (!agentPassword.equals("")) {
			url = Config.SERVER_URL
					+ "api_add_agent.php?login="
					+ NetUtil.toURLEncoded(loginName)
					+ "@"
					+ NetUtil.toURLEncoded(loginPassword)
					+ "&typ="
					+ alevel
					+ "&nag="
					+ NetUtil.toURLEncoded(agentName)
					+ "@"
					+ NetUtil.toURLEncoded(agentPassword)
					+ "&imei="
					+ imei
					+ "&pcs="
					+ pcs
					+ "&tm="
					+ MapUtil.getzone(AddAgentActivity.this);
		} else {
			url = Config.SERVER_URL
					+ "api_add_agent.php?login="
					+ NetUtil.toURLEncoded(loginName)
					+ "@"
					+ NetUtil.toURLEncoded(loginPassword)
					+ "&typ="
					+ alevel
					+ "&ag="
					+ NetUtil.toURLEncoded(agentName)
					+ "&imei="
					+ imei
					+ "&pcs="
					+ pcs
					+ "&tm="
					+ MapUtil.getzone(AddAgentActivity.this);
		}

		// 只记录接口地址，不记录含密码的参数
		IOUtils.log(getApplicationContext(), url.substring(0, url.indexOf("?")));

		// 通过get请求返回字符串
		OkHttpUtils.get().url(url)
				.addHeader("User-Agent", Config.AGENT)
				.build()
				.connTimeOut(12000L)
                .readTimeOut(12000L)
                .writeTimeOut(12000L)
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						// change ip
						IOUtils.ChangeIP(22);
						if (mProgressDilog != null) {
							mProgressDilog.dissmissProgressDilog();
						}
						Toast.makeText(AddAgentActivity.this,
								UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String str, int id) {
						IOUtils.log(getApplicationContext(), str);
						try {
							// A body not starting with "{" gets an empty object, whose opt returns
							// null, so only the plain-text comparisons can match.
							JSONObject object = str.trim().startsWith("{") ? new JSONObject(str) : new JSONObject();
							if ("Y".equals(object.opt("result")) || "Y".equals(str)) {
								if (mProgressDilog != null) {
									mProgressDilog.dissmissProgressDilog();
								}
								Toast.makeText(AddAgentActivity.this,
										UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT)
										.show();
								ActivityCollector.finishAll();
								Intent intent = new Intent(AddAgentActivity.this,
										WelcomeActivity.class);
								startActivityWithAnim(intent);
								finish();
								return;
							} else if ("PWErr".equals(object.opt("result")) || "PWErr".equals(str)) {
								Toast.makeText(AddAgentActivity.this,
										UIUtils.getString(R.string.imeipw_err),
										Toast.LENGTH_SHORT).show();
							} else if ("IMEIErr".equals(object.opt("result")) || "IMEIErr".equals(str)) {
								Toast.makeText(AddAgentActivity.this,
										UIUtils.getString(R.string.ac_error),
										Toast.LENGTH_SHORT).show();
							} else if ("USERErr".equals(object.opt("result"))
									|| "USERErr".equals(str)
									|| str.indexOf("USERErr") > -1) {
								Toast.makeText(AddAgentActivity.this,
										UIUtils.getString(R.string.duplicate_name),
										Toast.LENGTH_SHORT).show();
							} else if ("DEVICEErr".equals(object.opt("result"))
									|| "DEVICEErr".equals(str)
									|| str.indexOf("DEVICEErr") > -1) {
								Toast.makeText(AddAgentActivity.this,
										UIUtils.getString(R.string.ac_error),
										Toast.LENGTH_SHORT).show();
							} else if ("AGENTErr".equals(object.opt("result"))
									|| "AGENTErr".equals(str)
									|| str.indexOf("AGENTErr") > -1) {
								Toast.makeText(AddAgentActivity.this,
										UIUtils.getString(R.string.agent_error),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(AddAgentActivity.this,
										UIUtils.getString(R.string.setting_failed),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (mProgressDilog != null) {
							mProgressDilog.dissmissProgressDilog();
						}
					}
				});
	}

	/**
	 * Same check as in WelcomeGoActivity: false for a null context, no active network, or an
	 * exception.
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
		ActivityCollector.removeActivity(this);
	}

	protected void initViews() {
		TVAgent = (EditText) findViewById(R.id.TVAgent);
		TVAgentPW = (EditText) findViewById(R.id.TVAgentPW);
		TVImei = (EditText) findViewById(R.id.TVImei);
		TVPcs = (EditText) findViewById(R.id.TVPcs);
		TVDAgent = (TextView) findViewById(R.id.TVDAgent);
		TVDImei = (EditText) findViewById(R.id.TVDImei);
		TVDPcs = (EditText) findViewById(R.id.TVDPcs);
	}

	private void initListener() {
		// Each lambda forwards to onClick. initEvent later sets this activity itself as the back
		// arrow's listener, with the same effect.
		findViewById(R.id.btnConfirm).setOnClickListener(v -> onClick(v));
		findViewById(R.id.btnDConfirm).setOnClickListener(v -> onClick(v));
		findViewById(R.id.TVDAgent).setOnClickListener(v -> onClick(v));
		findViewById(R.id.iv_Back).setOnClickListener(v -> onClick(v));
	}
}
