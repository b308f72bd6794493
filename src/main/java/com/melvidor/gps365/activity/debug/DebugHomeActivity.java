/*
 * Debug menu whose click handlers open each debug screen, switch the app language from typed text,
 * or show a log dialog.
 */
package com.melvidor.gps365.activity.debug;

import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LanguageUtils;
import com.melvidor.gps365.databinding.ActivityDebugHomeBinding;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.widget.dialog.LogDialogFragment;

import java.util.Locale;

public class DebugHomeActivity extends BaseActivity<ActivityDebugHomeBinding> {

    public void onClickApiDebug(View view) {
        ActivityUtils.startActivity(DebugApiActivity.class);
    }

    public void onClickSafeRangeDebug(View view) {
        ActivityUtils.startActivity(DebugSafeRangeActivity.class);
    }

    public void onClickAMapDebug(View view) {
        ActivityUtils.startActivity(DebugNewAMapActivity.class);
    }

    public void onClickChangeLang(View view) {
        try {
            // The typed text is used directly as a Locale language code, such as "en". Any
            // exception is swallowed, so a failed switch shows no message.
            LanguageUtils.applyLanguage(new Locale(binding.edtLang.getText().toString()));
        } catch (Exception e) {

        }
    }

    public void onClickDBDebug(View view) {
        ActivityUtils.startActivity(DBDebugActivity.class);
    }

    public void onClickAddressQuotaDebug(View view) {
        ActivityUtils.startActivity(DebugAddressQuotaActivity.class);
    }

    public void onClickShareLog(View view) {
        // The "log" argument goes to the dialog, and "LogDialog" is the fragment tag it is shown
        // under.
        LogDialogFragment dialog = new LogDialogFragment("log");
        dialog.show(getSupportFragmentManager(), "LogDialog");
    }
}
