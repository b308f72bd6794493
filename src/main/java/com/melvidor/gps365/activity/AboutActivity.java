/*
 * Shows the app name and version, and adds the TokenInfo getHere() value in parentheses when token
 * info exists. It also sets up the screen's gestures. Tapping share sends an image of the llAbout
 * layout, and long-pressing share opens DebugHomeActivity. Long-pressing the version text opens
 * the log dialog. Taps on the QR image go to DebugLockHelper, which decides when to run the manual
 * server change.
 */
package com.melvidor.gps365.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.debug.DebugHomeActivity;
import com.melvidor.gps365.databinding.ActivityAboutBinding;
import com.melvidor.gps365.model.TokenInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DebugLockHelper;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.ShareUtils;
import com.melvidor.gps365.util.TextStyleHelper;
import com.melvidor.gps365.widget.dialog.LogDialogFragment;

public class AboutActivity extends BaseActivity<ActivityAboutBinding> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.about);
        TokenInfo tokenInfo = Config.getTokenInfo();
        String appending = "";
        if(tokenInfo!=null){
            // With no token info the suffix stays empty. For example, a getHere() value of 7 makes
            // the second line read "V <version>(7)", with no space before the parenthesis.
            appending = "(" +tokenInfo.getHere()+ ")";
        }
        binding.tvVersion.setText(AppUtils.getAppName() + "\nV " + AppUtils.getAppVersionName() + appending);

        binding.btnShare.setOnClickListener(view -> {
            // The bitmap is captured from the layout as it is currently drawn, so the shared image
            // matches what is on screen.
            Bitmap bitmap = ImageUtils.view2Bitmap(binding.llAbout);
            ShareUtils.shareImage(bitmap);
        });


        binding.tvVersion.setOnLongClickListener(v -> {
            LogDialogFragment logDialog = new LogDialogFragment("log");
            logDialog.show(getSupportFragmentManager(), "LogDialog");
            return true;
        });

        // Each tap hands the action to the DebugLockHelper singleton, which decides whether this
        // tap runs IOUtils.changeServerManually.
        binding.imgQrcode.setOnClickListener(v -> DebugLockHelper.getInstance().click(() -> {
            IOUtils.changeServerManually();
        }));

        // Returning true consumes the long press, so lifting the finger does not fire the
        // share click.
        binding.btnShare.setOnLongClickListener(v -> {
            ActivityUtils.startActivity(DebugHomeActivity.class);
            return true;
        });
        //弹出隐私政策
        TextStyleHelper.setUserPrivateSpanStyle(mContext, binding.tvReadPrivacy);

    }


}
