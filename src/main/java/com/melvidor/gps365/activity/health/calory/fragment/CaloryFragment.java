package com.melvidor.gps365.activity.health.calory.fragment;

import com.melvidor.gps365.activity.health.HealthHelper;
import com.melvidor.gps365.databinding.FragmentHealthCaloryBinding;

import java.util.Date;

/**
 * 周或月（参数 EXTRA_MODE）每天消耗的千卡，由当天步数换算。
 */
public class CaloryFragment extends CaloryBaseFragment<FragmentHealthCaloryBinding> {
    @Override
    protected float getValueOfDay(Date day) {
        return HealthHelper.getCal(getStepsOfDay(day));
    }

    @Override
    protected void showTotal(float total) {
        showTotalKcal(total);
    }
}
