package com.melvidor.gps365.activity.health.active;

import androidx.fragment.app.Fragment;

import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.DateMode;
import com.melvidor.gps365.activity.health.active.fragment.ActiveOfMonthFragment;
import com.melvidor.gps365.activity.health.active.fragment.ActiveOfWeekFragment;
import com.melvidor.gps365.activity.health.base.HealthBaseActivity;

/**
 * 活动时长（"EXTRA_TYPE" 为 true）或休息时长（false）的周/月统计；两个页面自己读 EXTRA_TYPE 并翻页。
 */
public class ActiveDurationActivity extends HealthBaseActivity {
    @Override
    protected int getTitleId() {
        return getIntent().getBooleanExtra("EXTRA_TYPE", true) ? R.string.active_time_duration : R.string.reset_time;
    }

    @Override
    protected Fragment newFragment(DateMode mode) {
        return mode == DateMode.Month ? new ActiveOfMonthFragment() : new ActiveOfWeekFragment();
    }
}
