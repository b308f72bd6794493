package com.melvidor.gps365.activity.health.tmp;

import androidx.fragment.app.Fragment;

import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.DateMode;
import com.melvidor.gps365.activity.health.base.HealthBaseActivity;
import com.melvidor.gps365.activity.health.tmp.fragment.TmpFragment;

/**
 * 某天的体温和立即测量。
 */
public class HealthTmpActivity extends HealthBaseActivity {
    @Override
    protected int getTitleId() {
        return R.string.temperature;
    }

    @Override
    protected Fragment newFragment(DateMode mode) {
        return new TmpFragment();
    }

    @Override
    protected boolean isDayOnly() {
        return true;
    }
}
