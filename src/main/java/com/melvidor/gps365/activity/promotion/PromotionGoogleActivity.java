/*
 * Shows a splash ad before opening the home screen, falling back to the home screen if the ad SDK
 * isn't ready before the configured timeout. Whichever of the timeout and the SDK-ready callback
 * runs first claims the single load attempt through adLoadRequested. startMain is gated by
 * canJump, which onPause clears and onResume sets, so navigation only happens while the activity
 * is in the foreground. The application's isRun flag, reset in onCreate, ensures HomeActivity is
 * started at most once.
 */
package com.melvidor.gps365.activity.promotion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adp.sdk.ADPSplash;
import com.adp.sdk.dto.AdError;
import com.blankj.utilcode.util.ActivityUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.activity.home.HomeActivity;
import com.melvidor.gps365.databinding.ActivityPromotionGoogleBinding;
import com.melvidor.gps365.startact.BaseActivity;

public class PromotionGoogleActivity extends BaseActivity<ActivityPromotionGoogleBinding> {
    private ADPSplash adpSplash;
    /**
     * Two-step gate: a startMain call with this false only arms it, and the next call navigates.
     */
    private boolean canJump = false;
    /**
     * Set by whichever of the timeout or the SDK-ready callback runs first, so the other does
     * nothing.
     */
    private boolean adLoadRequested = false;
    private final Handler splashHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MelviDorApplication) getApplication()).setRun(false);
        scheduleSplashLoad();
    }

    private void scheduleSplashLoad() {
        Runnable timeoutRunnable = () -> {
            if (!adLoadRequested) {
                adLoadRequested = true;
                Log.e(tag, "开屏广告 SDK 未就绪或超时，进入主页");
                startMain();
            }
        };
        splashHandler.postDelayed(timeoutRunnable, AdsPlusConfig.getSplashAdTimeout());
        AdsPlusManager.runWhenReady(() -> {
            if (adLoadRequested) {
                return;
            }
            adLoadRequested = true;
            // Cancels the timeout so it can't send the user home while the ad is loading.
            splashHandler.removeCallbacks(timeoutRunnable);
            loadAdInternal();
        });
    }

    private void loadAdInternal() {
        adpSplash = new ADPSplash(getApplication());
        adpSplash.setAdUnitId(AdsPlusConfig.getSplashAdUnitId());
        adpSplash.setAdViewListener(new ADPSplash.AdViewListener() {
            @Override
            public void onAdLoaded() {
                canJump = true;
                Log.e(tag, "开屏广告加载成功");
            }

            @Override
            public void onAdFailed(AdError adError) {
                Log.e(tag, "开屏广告加载失败: " + adError.getMessage());
                startMain();
            }

            @Override
            public void onAdClose() {
                Log.e(tag, "开屏广告关闭");
                startMain();
            }

            @Override
            public void onAdOpen() {
                Log.e(tag, "开屏广告展示");
            }

            @Override
            public void onAdClicked() {
                Log.e(tag, "开屏广告被点击");
            }
        });
        adpSplash.setLogoPicture(R.drawable.logo);
        adpSplash.setDurationTime(5);
        adpSplash.setAppName(getString(R.string.app_name));
        adpSplash.setIntervals(1800);
        adpSplash.setTimeoutTime(8);
        adpSplash.loadAd(this);
    }

    /**
     * Left empty so the back button can't skip the splash.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // If an ad click takes the user elsewhere, a close or failure during that time only
        // re-arms the gate instead of navigating.
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the ad ended while paused, the re-armed gate is now true and navigation finishes
        // here.
        if (canJump) {
            startMain();
        }
        canJump = true;
    }

    private void startMain() {
        if (canJump) {
            MelviDorApplication myApplication = (MelviDorApplication) this.getApplication();
            // Blocks a second launch, for example when onAdClose and onResume both reach this
            // point.
            if (!myApplication.isRun) {
                ActivityUtils.startActivity(HomeActivity.class);
                this.finish();
                myApplication.setRun(true);
            }
        } else {
            canJump = true;
        }
    }
}
