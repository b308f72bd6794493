package com.melvidor.gps365.activity.health.distance;

import androidx.fragment.app.Fragment;

import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.DateMode;
import com.melvidor.gps365.activity.health.base.HealthBaseActivity;
import com.melvidor.gps365.activity.health.distance.fragment.DistanceFragment;

/**
 * 运动距离的周/月统计。
 */
public class HealthDistanceActivity extends HealthBaseActivity {
    @Override
    protected int getTitleId() {
        return R.string.sport_distance;
    }

    @Override
    protected Fragment newFragment(DateMode mode) {
        return withMode(new DistanceFragment(), mode);
    }
}
