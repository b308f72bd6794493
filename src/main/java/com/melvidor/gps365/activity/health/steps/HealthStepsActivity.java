package com.melvidor.gps365.activity.health.steps;

import androidx.fragment.app.Fragment;

import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.DateMode;
import com.melvidor.gps365.activity.health.base.HealthBaseActivity;
import com.melvidor.gps365.activity.health.steps.fragment.StepsFragment;

/**
 * 步数的周/月统计和目标步数（从步数圆环打开）。
 */
public class HealthStepsActivity extends HealthBaseActivity {
    @Override
    protected int getTitleId() {
        return R.string.health;
    }

    @Override
    protected Fragment newFragment(DateMode mode) {
        return withMode(new StepsFragment(), mode);
    }
}
