/*
 * Base class for the active-time and rest-time chart fragments, which differ only in the boolean
 * EXTRA_TYPE read from the host activity's intent. It sets the total label to match the mode,
 * shows minute totals as hours, and formats Y-axis values as hours. When a bar is tapped, it reads
 * the Date stored on the chart entry and its Y value in minutes to fill the selection text.
 */
package com.melvidor.gps365.activity.health.active.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.blankj.utilcode.util.TimeUtils;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.HealthHelper;
import com.melvidor.gps365.activity.health.base.HealthBaseFragment;
import com.melvidor.gps365.util.MyTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class ActiveBaseFragment<VB extends ViewBinding> extends HealthBaseFragment<VB> {
    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The label text depends on the mode, but the same view shows the total in both modes.
        TextView textView = binding.getRoot().findViewById(R.id.tv_total_active_time);
        textView.setText(isActiveMode() ? R.string.total_active_time : R.string.total_reset_time);
    }

    /**
     * totalMinutes is in minutes; MyTimeUtils turns it into an hour string, which is passed both
     * as the full text and as the highlighted part.
     */
    protected void showTotalActive(int totalMinutes) {
        TextView textView = binding.getRoot().findViewById(R.id.tv_total_active);
        String totalTime = MyTimeUtils.formatHourForMin(totalMinutes);
        HealthHelper.styleTextCommonOfBlack(textView, getString(R.string._n_hour,
                totalTime), totalTime);
    }


    /**
     * 显示选中时间
     */
    protected void showSelectText(Date date, int y) {
        if (date != null) {
            TextView textView = binding.getRoot().findViewById(R.id.tv_select_value);
            // Uses the default locale, so only the month and day are shown, for example "03/15".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd");
            String dateStr = TimeUtils.date2String(date, simpleDateFormat);
            if (textView != null)
                textView.setText(dateStr + "  " + getString(R.string._n_hour, MyTimeUtils.formatHourForMin(y)));
        }
    }

    @Override
    protected void onMyValueSelected(Entry e) {
        super.onMyValueSelected(e);
        // Subclasses attach a Date only to data bars. Spacer bars carry no data, so the cast gives
        // null and no text is shown.
        showSelectText((Date) e.getData(), (int) e.getY());
    }

    @Override
    protected IAxisValueFormatter getYFormatter() {
        return new MinutesToHoursFormatter();
    }

    private class MinutesToHoursFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The float axis value is truncated to whole minutes before it is converted to hours.
            return MyTimeUtils.formatHourForMin((int) value) + "h";
        }
    }

    /**
     * getActivity() must be attached. A missing extra defaults to true, which is active mode.
     */
    protected boolean isActiveMode() {
        Intent intent = getActivity().getIntent();
        return intent.getBooleanExtra("EXTRA_TYPE", true);
    }
}
