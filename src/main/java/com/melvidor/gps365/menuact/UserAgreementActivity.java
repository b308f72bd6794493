/*
 * Shows either the user agreement or the privacy policy in a web view, chosen by a boolean extra,
 * and picks the page by the app language setting.
 */
package com.melvidor.gps365.menuact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melvidor.gps365.R;
import com.melvidor.gps365.databinding.ActivityUserAgreementBinding;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;

public class UserAgreementActivity extends BaseActivity<ActivityUserAgreementBinding> {

	/**
	 * Key of the boolean extra; a missing extra counts as true, so the user agreement is shown.
	 */
	private static final String EXTRA_USER_AG = "user-agreement";

	String url;

	private boolean isUserAgreement;

	/**
	 * Puts the flag under the private key, so callers need not know the extra's name.
	 */
	public static void startUserAgreementActivity(Context context, boolean isUserAgreement) {
		Intent intent = new Intent(context, UserAgreementActivity.class);
		intent.putExtra(EXTRA_USER_AG, isUserAgreement);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isUserAgreement = getIntent().getBooleanExtra(EXTRA_USER_AG, true);
		if (!isUserAgreement) {
//私有协议
			setTitle(R.string.private_protocol);
			// "chi" and "chs" each select their own page, and every other language falls back to
			// the English page; each name is appended to Config.SERVER_BANNER.
			if (Config.LANG.equals("chi")) {
				url = Config.SERVER_BANNER + getString(R.string.privacy_chi_html);
			} else if (Config.LANG.equals("chs")) {
				url = Config.SERVER_BANNER + getString(R.string.privacy_chs_html);
			} else {
				url = Config.SERVER_BANNER + getString(R.string.privacy_en_html);
			}
		} else {
//用户协议
			setTitle(R.string.user_protocol);
			if (Config.LANG.equals("chi")) {
				url = Config.SERVER_BANNER + getString(R.string.agreement_chi_html);
			} else if (Config.LANG.equals("chs")) {
				url = Config.SERVER_BANNER + getString(R.string.agreement_chs_html);
			} else {
				url = Config.SERVER_BANNER + getString(R.string.agreement_en_html);
			}
		}

		// Every branch above sets url, so a page is always loaded.
		binding.webView.loadUrl(url);
	}
}
