/*
 * Shows a promotional splash image with a five-second countdown on a skip label, then opens
 * HomeActivity and finishes. The countdown ending and a tap on the label both lead to the same
 * next() step, and the back key is ignored, so those are the only two ways off the screen.
 */
package com.melvidor.gps365.activity.promotion;

import android.os.Bundle;
import android.os.CountDownTimer;

import com.blankj.utilcode.util.ActivityUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.home.HomeActivity;
import com.melvidor.gps365.databinding.ActivityPromotionSelfBinding;
import com.melvidor.gps365.startact.BaseActivity;

public class PromotionSelfActivity extends BaseActivity<ActivityPromotionSelfBinding> {

    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PromotionHelper.showSplashAdv(PromotionHelper.getSplashPath(), binding.imgSplash);

        timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the remaining time to whole seconds, so 3999 ms shows
                // as 3.
                setTvCountDownText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                setTvCountDownText("0");
                next();
            }
        };

        timer.start();

        binding.tvCountDown.setOnClickListener(v -> {
            // Cancelling first keeps onFinish from calling next() a second time after the tap.
            timer.cancel();
            next();
        });
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            // Stops any pending ticks so that they can't update the label or start HomeActivity
            // after the screen is destroyed.
            timer.cancel();
        }
        super.onDestroy();
    }

    private void next() {
        ActivityUtils.startActivity(HomeActivity.class);
        finish();
    }

    private void setTvCountDownText(String text) {
        binding.tvCountDown.setText(getString(R.string.Skip) + " " + text);
    }

    @Override
    public void onBackPressed() {
    }
}
