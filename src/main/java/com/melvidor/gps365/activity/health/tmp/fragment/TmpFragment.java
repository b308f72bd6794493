package com.melvidor.gps365.activity.health.tmp.fragment;

import android.os.Bundle;

import com.melvidor.gps365.activity.health.base.HealthLineBaseFragment;
import com.melvidor.gps365.databinding.FragmentHealthLineBinding;

/**
 * 某天的体温：折线图、测量列表和立即测量，显示今天时每 15 秒刷新。
 */
public class TmpFragment extends HealthLineBaseFragment<FragmentHealthLineBinding> {
    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        startTimerOfGetDayData();
    }

    @Override
    protected boolean isTmp() {
        return true;
    }
}
