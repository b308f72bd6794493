package com.melvidor.gps365.activity.health.steps.fragment;

import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.github.mikephil.charting.data.Entry;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.HealthHelper;
import com.melvidor.gps365.activity.health.base.HealthBaseFragment;
import com.melvidor.gps365.activity.health.sp.HealthSPMannager;
import com.melvidor.gps365.databinding.FragmentHealthBarBinding;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 周或月（参数 EXTRA_MODE）每天的步数；选中柱子前下方显示目标步数。
 */
public class StepsFragment extends HealthBaseFragment<FragmentHealthBarBinding> {
    @Override
    protected void initData2() {
        setSelectText(getString(R.string._n_target_steps, HealthSPMannager.getTargetSteps()));
    }

    @Override
    protected float getValueOfDay(Date day) {
        return getStepsOfDay(day);
    }

    @Override
    protected void showTotal(float total) {
        String steps = (int) total + "";
        HealthHelper.styleTextCommonOfBlack(binding.getRoot().findViewById(R.id.tv_total), getString(R.string._n_steps, steps), steps);
    }

    @Override
    protected void onMyValueSelected(Entry e) {
        super.onMyValueSelected(e);
        // 空柱没有日期，文字不变
        if (e.getData() == null) return;
        setSelectText(TimeUtils.date2String((Date) e.getData(), new SimpleDateFormat("MM/dd"))
                + "  " + getString(R.string._n_steps, (int) e.getY()));
    }

    private void setSelectText(String text) {
        TextView tv = binding.getRoot().findViewById(R.id.tv_select_value);
        tv.setText(text);
    }
}
