/*
 * Shows a form where the user enters a name and a mobile number and picks one of nine radio
 * options. It saves these in preferences and, when a network is up, sends the name together with
 * MelviDorApplication.channelId to the server. onCreate inflates the layout, binds the fields and
 * calls initView, which fills the form from preferences. initView also adds a watcher that cuts
 * the name to ten width units, where non-ASCII characters count double. onClick handles every
 * bound view: radio buttons update reguType and keep one button checked through resetChecked.
 * Confirm validates and saves the form, starts SubmitTokenTask1 when isConnected reports a
 * network, and closes the screen.
 */
package com.melvidor.gps365.startact;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.base.BaseContentActivity;
import com.melvidor.gps365.net.JsonLogin;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.NetUtil;
import com.melvidor.gps365.util.UIUtils;

import java.util.Locale;

public class ReguPicSelActivity extends BaseActivity {
	@Bind(R.id.regu_name)
	EditText reguName;
	@Bind(R.id.regu_mobile)
	EditText reguMobile;

	@Bind(R.id.rButtonA1)
	RadioButton rButtonA1;
	@Bind(R.id.rButtonA2)
	RadioButton rButtonA2;
	@Bind(R.id.rButtonA3)
	RadioButton rButtonA3;
	@Bind(R.id.rButtonB1)
	RadioButton rButtonB1;
	@Bind(R.id.rButtonB2)
	RadioButton rButtonB2;
	@Bind(R.id.rButtonB3)
	RadioButton rButtonB3;
	@Bind(R.id.rButtonC1)
	RadioButton rButtonC1;
	@Bind(R.id.rButtonC2)
	RadioButton rButtonC2;
	@Bind(R.id.rButtonC3)
	RadioButton rButtonC3;
	/**
	 * Index of the chosen button, 0 to 8 in order A1, A2, A3, B1 through C3; starts as the saved
	 * choice.
	 */
	private int reguType = 0;
	private TextView tvTitle;
	/**
	 * Width limit used by filter; the watcher in initView keeps its own copy of the same value,
	 * 10.
	 */
	private final int maxLen = 10;

	// 按长度限制输入，非ASCII字符算两个字符
	private InputFilter filter = new InputFilter() {
		// Counts the existing text first, then lets through as many source characters as still
		// fit. For example, with dest "abcdefgh" (8) and source "中文": 中 brings the count to 10 and
		// 文 brings it to 12, which is over the limit, so sourceIndex steps back to 1 and only "中"
		// is returned.
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			int count = 0;
			int destIndex = 0;
			while (count <= maxLen && destIndex < dest.length()) {
				if (dest.charAt(destIndex++) < 128) {
					count++;
				} else {
					count += 2;
				}
			}
			// When the existing text alone goes past the limit, the counted prefix of dest minus
			// one character is returned in place of source.
			if (count > maxLen) {
				return dest.subSequence(0, destIndex - 1);
			}
			int sourceIndex = 0;
			while (count <= maxLen && sourceIndex < source.length()) {
				if (source.charAt(sourceIndex++) < 128) {
					count++;
				} else {
					count += 2;
				}
			}
			if (count > maxLen) {
				sourceIndex--;
			}
			return source.subSequence(0, sourceIndex);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView has to come before bind so the ids are found in the inflated layout, and
		// initView uses the bound fields.
		setContentView(R.layout.regu_setting);
        ButterKnife.bind(this);
		initView();
	}

	private void initView() {
		try {
			tvTitle = (TextView) findViewById(R.id.tv_Title);
			tvTitle.setText(R.string.regu_set);
			// The same trim and hyphen removal is applied again on confirm before saving.
			reguName.setText(preferenceUtil.getString("regu_name").trim()
					.replace("-", ""));
			reguType = preferenceUtil.getInt("regu_type");
			RadioButton[] typeButtons = { rButtonA1, rButtonA2, rButtonA3,
					rButtonB1, rButtonB2, rButtonB3, rButtonC1, rButtonC2, rButtonC3 };
			// A saved index from 0 to 8 checks the matching button. An index outside that range
			// leaves every button unchecked, while reguType still keeps that value and confirm
			// saves it back.
			if (reguType >= 0 && reguType < typeButtons.length)
				resetChecked(typeButtons[reguType]);
			// A stored mobile equal to "88888" is not shown, and the field stays empty.
			if (!preferenceUtil.getString("regu_mobile").toString()
					.equals("88888"))
				reguMobile.setText(preferenceUtil.getString("regu_mobile"));

		} catch (Exception ex) {
			// Any exception here blanks the title and skips the loads that have not run yet, but
			// the watcher below is still added.
			tvTitle.setText("");
		}

		// 添加监听 控制输入文字的长度
		reguName.addTextChangedListener(new TextWatcher() {

			private int editStart;
			private int editEnd;
			private int maxLen = 10;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The cursor is read before any edit. The loop deletes the character just before
				// the cursor until the text fits. For example, typing 中 at the end of "abcdefghi"
				// (9) gives 11, so 中 is removed and the cursor moves back from 10 to 9.
				editStart = reguName.getSelectionStart();
				editEnd = reguName.getSelectionEnd();
				// 先去掉监听器，否则会出现栈溢出
				reguName.removeTextChangedListener(this);
				if (!TextUtils.isEmpty(reguName.getText()))
					reguName.getText().toString().trim();
				// 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
				while (calculateLength(s.toString()) > maxLen)// 当输入字符个数超过限制的大小时，进行截断操作
				{
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
					Log.d("TextChanged", "editStart = " + editStart
							+ " editEnd = " + editEnd);
				}
				reguName.setText(s);
				// Puts the cursor back at the position left after the deletions, because setText
				// moves it.
				reguName.setSelection(editStart);
				// 恢复监听器
				reguName.addTextChangedListener(this);
			}

			/**
			 * 计算输入内容的长度，非ASCII字符（如汉字）算两个字符，英文算一个字符
			 */
			private int calculateLength(String c) {
				// The two explicit ranges lie above 128, so the third test already covers them;
				// "ab中" gives 4.
				char[] tempC = c.toCharArray();
				int _tempLen = 0;
				for (int i = 0; i < tempC.length; i++) {
					if ((tempC[i] >= 0x2e80 && tempC[i] <= 0xfe4f)
							|| (tempC[i] >= 0xa13f && tempC[i] <= 0xaa40)
							|| (tempC[i] >= 128)) {
						_tempLen += 2;
					} else {
						_tempLen += 1;
					}
				}
				Log.d("TextChanged", "varlength = " + _tempLen);
				return _tempLen;
			}
		});
	}

	/**
	 * One handler for all twelve bound views, chosen by view id.
	 */
	@OnClick({ R.id.rButtonA1, R.id.rButtonA2, R.id.rButtonA3,
			R.id.rButtonB1, R.id.rButtonB2, R.id.rButtonB3, R.id.rButtonC1,
			R.id.rButtonC2, R.id.rButtonC3, R.id.btnConfirm, R.id.btnCancel, R.id.iv_Back })
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.iv_Back:
            case R.id.btnCancel:
                //退出前加进入动画
                startActivityWithAnim(new Intent(this, BaseContentActivity.class));
                finish();
                break;
            case R.id.btnConfirm:
                //点击确定后保存信息
			String reguname = ReguPicSelActivity.this.reguName.getText()
                    .toString().trim().replace("-", "");
			// An empty name, after trimming and hyphen removal, shows a message and returns, so
			// the screen stays open.
			if (reguname.equals(null) || TextUtils.isEmpty(reguname)) {
                Toast.makeText(ReguPicSelActivity.this,
                        UIUtils.getString(R.string.pls_enter_reguName),
                        Toast.LENGTH_LONG).show();
                return;
            }
			String regumobile = ReguPicSelActivity.this.reguMobile.getText()
                    .toString().trim();
			// The mobile field is checked the same way; nothing is saved unless both fields have
			// text.
			if (regumobile.equals(null) || TextUtils.isEmpty(regumobile)) {
                Toast.makeText(ReguPicSelActivity.this,
                        UIUtils.getString(R.string.pls_enter_reguPhone),
                        Toast.LENGTH_LONG).show();
                return;
            }
                // Everything is saved before the network check, so the settings are kept even when
                // offline or when the submit fails.
                preferenceUtil.putString("regu_name", reguname.trim()
                    .replace("-", ""));
                preferenceUtil.putString("regu_mobile",regumobile);
                preferenceUtil.putInt("regu_type", reguType);
                preferenceUtil.putBoolean("isregu", true);

                if (!isConnected().equals("NULL")) {// 检测手机是否处于网络连接中
                    // The name is read back from preferences and cleaned again, which gives the
                    // same value that was just stored.
                    String myreguname = preferenceUtil
                            .getString("regu_name").trim().replace("-", "");
                    new SubmitTokenTask1(myreguname).execute(new String[0]);
            }else	Toast.makeText(this,
							UIUtils.getString(R.string.net_no_link),
							Toast.LENGTH_LONG) .show();
                // finish runs right after execute. The task is an inner class, so it keeps a
                // reference to this activity and goes on running after the screen closes.
                finish();
                break;
            // The indices follow the order of typeButtons in initView, so a saved value checks the
            // same button again.
            case R.id.rButtonA1:
                reguType = 0;
                resetChecked(rButtonA1);
                break;
            case R.id.rButtonA2:
                reguType = 1;
                resetChecked(rButtonA2);
                break;
            case R.id.rButtonA3:
                reguType = 2;
                resetChecked(rButtonA3);
                break;
            case R.id.rButtonB1:
                reguType = 3;
                resetChecked(rButtonB1);
                break;
            case R.id.rButtonB2:
                reguType = 4;
                resetChecked(rButtonB2);
                break;
            case R.id.rButtonB3:
                reguType = 5;
                resetChecked(rButtonB3);
                break;
            case R.id.rButtonC1:
                reguType =6;
                resetChecked(rButtonC1);
                break;
            case R.id.rButtonC2:
                reguType = 7;
                resetChecked(rButtonC2);
                break;
            case R.id.rButtonC3:
                reguType = 8;
                resetChecked(rButtonC3);
                break;
        }
    }

	/**
	 * Unchecks all nine buttons and then checks the one given, so at most one is checked across
	 * the three rows.
	 */
	public void resetChecked(RadioButton rButton) {
		rButtonA1.setChecked(false);
		rButtonA2.setChecked(false);
		rButtonA3.setChecked(false);
		rButtonB1.setChecked(false);
		rButtonB2.setChecked(false);
		rButtonB3.setChecked(false);
		rButtonC1.setChecked(false);
		rButtonC2.setChecked(false);
		rButtonC3.setChecked(false);

		rButton.setChecked(true);
	}

	// 判断当前网络是否连接
	private String isConnected() {
		// Returns "NULL", "Wifi" or "GSM", and the caller tests only for "NULL". Any connected
		// network other than Wi-Fi counts as "GSM". When there is no active network, isConnected()
		// throws on null, and the catch turns that into "NULL".
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivityManager == null)
				return "NULL";
			NetworkInfo networkinfo = connectivityManager
					.getActiveNetworkInfo();
			if (!networkinfo.isConnected()) {
				return "NULL";
			} else if (networkinfo != null
					&& networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return "Wifi";
			} else {
				return "GSM";
			}

		} catch (Exception ex) {

		}

		return "NULL";
	}

	// 异步提交推送令牌
	private class SubmitTokenTask1 extends AsyncTask<String, Integer, String> {
		/**
		 * Builds the token URL on a background thread and sends it through JsonLogin. When
		 * alert_mode is 0, the name passed to the constructor is replaced by the stored one.
		 */
		String myreg_name = "";

		SubmitTokenTask1(String reguName) {
			myreg_name = reguName;
		}

		@Override
		public String doInBackground(String... params) {
			String httpCmd = null;
			JsonLogin mJsonLogin = new JsonLogin(); // 定义一个登陆实例
			String lang = "zhs";
			int loginMode = 0, alertMode = 0;// 匹配后台语言 登陆方式 与推送方式

			String login_name = "";
			alertMode = ReguPicSelActivity.this.preferenceUtil
					.getInt("alert_mode");

			// For any other alert_mode, httpCmd stays null and is passed to getPost as it is.
			if (alertMode == 0) { // 推送方式为0时才提交令牌
				lang = NetUtil.lang(Locale.getDefault().toString());
				loginMode = ReguPicSelActivity.this.preferenceUtil
						.getInt("login_mode"); // 1 按IMEI登录，否则按账号登录
				login_name = ReguPicSelActivity.this.preferenceUtil
						.getString("userName");

				String reg_name = ReguPicSelActivity.this.preferenceUtil
						.getString("regu_name").trim().replace("-", "");

				myreg_name = reg_name;

				String app_260 = "365g";
				String push = "1";
				String ver = "";
				PackageInfo info;

				// If the package lookup fails, ver stays empty and the URL carries an empty ver
				// value.
				try {
					info = getPackageManager()
							.getPackageInfo(getPackageName(), 0);
					ver = info.versionName;

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				String serviceUrl = Config.SERVER_URL;

				// Only the name goes through Uri.encode; userName, channelId, lang and ver are
				// appended exactly as they are.
				if (loginMode == 1)
					httpCmd = serviceUrl + "apk_token.php?imei=" + login_name
							+ "&token=" + MelviDorApplication.channelId
							+ "&name=" + Uri.encode(reg_name) + "&lang=" + lang + "&app="
							+ app_260 + "&push=" + push + "&ver=" + ver+ "&sp=bd";
				else
					httpCmd = serviceUrl + "apk_token.php?login=" + login_name
							+ "&token=" + MelviDorApplication.channelId
							+ "&name=" + Uri.encode(reg_name) + "&lang=" + lang + "&app="
							+ app_260 + "&push=" + push + "&ver=" + ver+ "&sp=bd";

				IOUtils.log(httpCmd);
			}

			// Returns the response string, or null when JsonLogin caught an exception.
			return mJsonLogin.getPost(httpCmd);
		}

		/**
		 * The result is only logged; nothing on screen changes.
		 */
		@Override
		public void onPostExecute(String result) {

			IOUtils.log(result);

		}
	}
}
