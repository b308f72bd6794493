package com.melvidor.gps365.activity.health.heart;

import androidx.fragment.app.Fragment;

import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.DateMode;
import com.melvidor.gps365.activity.health.base.HealthBaseActivity;
import com.melvidor.gps365.activity.health.heart.fragment.HeartRateFragment;

/**
 * 某天的心率和立即测量。
 */
public class HealthHeartRateActivity extends HealthBaseActivity {
    @Override
    protected int getTitleId() {
        return R.string.heartrate;
    }

    @Override
    protected Fragment newFragment(DateMode mode) {
        return new HeartRateFragment();
    }

    @Override
    protected boolean isDayOnly() {
        return true;
    }
}
