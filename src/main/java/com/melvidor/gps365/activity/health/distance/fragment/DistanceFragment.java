package com.melvidor.gps365.activity.health.distance.fragment;

import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.github.mikephil.charting.data.Entry;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.HealthHelper;
import com.melvidor.gps365.activity.health.base.HealthBaseFragment;
import com.melvidor.gps365.databinding.FragmentHealthBarBinding;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 周或月（参数 EXTRA_MODE）每天的运动距离（km），由当天步数和步幅换算。
 */
public class DistanceFragment extends HealthBaseFragment<FragmentHealthBarBinding> {
    @Override
    protected float getValueOfDay(Date day) {
        return HealthHelper.getDistance(getStepsOfDay(day)) / 1000f;
    }

    @Override
    protected void showTotal(float total) {
        String km = String.format("%.2f", total);
        HealthHelper.styleTextCommonOfBlack(binding.getRoot().findViewById(R.id.tv_total), getString(R.string._n_km, km), km);
    }

    @Override
    protected void onMyValueSelected(Entry e) {
        super.onMyValueSelected(e);
        // 空柱没有日期，文字不变
        if (e.getData() == null) return;
        TextView tv = binding.getRoot().findViewById(R.id.tv_select_value);
        tv.setText(TimeUtils.date2String((Date) e.getData(), new SimpleDateFormat("MM/dd"))
                + "  " + getString(R.string._n_km, String.format("%.2f", e.getY())));
    }
}
