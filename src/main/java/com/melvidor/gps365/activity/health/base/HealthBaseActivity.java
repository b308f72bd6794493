package com.melvidor.gps365.activity.health.base;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.DateMode;
import com.melvidor.gps365.startact.BaseActivity;

/**
 * 健康详情页面（由 HealthActivity 带 "date" 打开）：标题、周/月切换和放页面的 fl_container。
 * 只有一天一页的页面（心率、体温）不显示切换。
 */
public abstract class HealthBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_detail);
        // toolbar_title takes the Activity's title when it starts (MelviDorApplication's lifecycle callback)
        setTitle(getTitleId());
        RadioGroup group = findViewById(R.id.rad_period);
        if (isDayOnly()) {
            group.setVisibility(View.GONE);
            showFragment(DateMode.Day);
        } else {
            group.setOnCheckedChangeListener((g, id) -> showFragment(id == R.id.radio_month ? DateMode.Month : DateMode.Week));
            group.check(R.id.radio_week);
        }
    }

    private void showFragment(DateMode mode) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, newFragment(mode)).commit();
    }

    protected abstract int getTitleId();

    /**
     * mode 为 Week / Month，只有一天一页时为 Day。
     */
    protected abstract Fragment newFragment(DateMode mode);

    protected boolean isDayOnly() {
        return false;
    }

    /**
     * 周/月页面交给 HealthBaseFragment 处理翻页时带上的参数。
     */
    protected static Fragment withMode(Fragment fragment, DateMode mode) {
        Bundle args = new Bundle();
        args.putSerializable(HealthBaseFragment.EXTRA_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }
}
