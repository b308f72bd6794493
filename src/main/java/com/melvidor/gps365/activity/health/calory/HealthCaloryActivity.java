package com.melvidor.gps365.activity.health.calory;

import androidx.fragment.app.Fragment;

import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.DateMode;
import com.melvidor.gps365.activity.health.base.HealthBaseActivity;
import com.melvidor.gps365.activity.health.calory.fragment.CaloryFragment;

/**
 * 消耗（千卡）的周/月统计。
 */
public class HealthCaloryActivity extends HealthBaseActivity {
    @Override
    protected int getTitleId() {
        return R.string.xiaohao_calary;
    }

    @Override
    protected Fragment newFragment(DateMode mode) {
        return withMode(new CaloryFragment(), mode);
    }
}
