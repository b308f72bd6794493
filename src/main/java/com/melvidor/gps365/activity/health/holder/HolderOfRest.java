/*
 * Shows the rest time in hours and minutes for the selected day. This is the minutes of a day
 * minus the model's sport minutes, or zero when the selected day is after today.
 */
package com.melvidor.gps365.activity.health.holder;

import android.view.View;

import com.blankj.utilcode.util.TimeUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.HealthHelper;
import com.melvidor.gps365.activity.health.HealthHolderItem;
import com.melvidor.gps365.activity.health.model.HealthModel;
import com.melvidor.gps365.util.MyTimeUtils;

import java.util.Date;

public class HolderOfRest extends BaseHealthHolder<HealthHolderItem> {

    /**
     * Minutes in one day (24 × 60), the total that sport time is taken from.
     */
    private static final int DAY_MINUTES = 1440;

    public HolderOfRest(View itemView) {
        super(itemView);
        icon.setImageResource(R.mipmap.ic_06);
        refresh();
    }

    @Override
    public void setData(HealthHolderItem data, int pos) {

    }

    @Override
    public void refresh() {
        // Stays 0 when no model is loaded, which gives a full 1440 minutes of rest.
        int time =0;
        HealthModel healthModel = HealthHelper.getHealthModel();
        if (healthModel != null){
            time = healthModel.getSportMins();
        }
        // e.g. 90 sport minutes on a past or current day gives 1350, shown as 22 and 30.
        time = calculateActualRestTime(time);
        setTvContent3(getString(R.string._h_min,time/60+"",time%60+""),time/60+"",time%60+"");
        setTvContent2(getString(R.string.reset_time));
    }

    /**
     * 计算实际休息时间 今天之后的日期休息时间为0
     *
     * @param actualSportTime 已运动的时间
     */
    private int calculateActualRestTime(int actualSportTime) {
        // Both dates are cut to the start of their day, so a later hour of today is not counted as
        // after today.
        Date todayStart = MyTimeUtils.getStartOfOneDay(TimeUtils.getNowDate());
        Date currentSelectedDate = HealthHelper.getCurrentSelectedDate();
        // With no selected date, the day is treated as not in the future and the subtraction
        // applies.
        if (currentSelectedDate != null){
            Date selectedDate = MyTimeUtils.getStartOfOneDay(currentSelectedDate);
            if (selectedDate.after(todayStart)) {
                return 0;
            }
        }
        //非今天之后都是用 总时间 减去实际运动时间
        return DAY_MINUTES - actualSportTime;
    }

}
