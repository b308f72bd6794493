/*
 * Chart fragment that shows one month of active or rest minutes, with one bar per day. The left
 * and right buttons and the calendar move the field date by one month or to a picked day, then
 * request that month's history. The history callback redraws the title, chart and total for the
 * callback's end date. In active mode each bar is the day's summed sport minutes; in rest mode it
 * is the minutes of that day not spent in sport.
 */
package com.melvidor.gps365.activity.health.active.fragment;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.melvidor.gps365.activity.health.model.HealthModel;
import com.melvidor.gps365.activity.health.model.HealthSummary;
import com.melvidor.gps365.databinding.FragmentHealthActiveBinding;
import com.melvidor.gps365.util.MyTimeUtils;
import com.melvidor.gps365.widget.formatter.MonthFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActiveOfMonthFragment extends ActiveBaseFragment<FragmentHealthActiveBinding> {
    @Override
    protected IAxisValueFormatter getXFormatter(Chart chart) {
        return new MonthFormatter(chart);
    }

    @Override
    protected void onClickDateLeft() {
        super.onClickDateLeft();
        // Moves back one month and fetches; the chart is redrawn when the history callback
        // arrives.
        date = MyTimeUtils.getFutureNMonthDay(date, -1);
        getDataOfMonth(date);
    }

    @Override
    protected void initData2() {
        // Draws at once with whatever historyList holds, then requests the month, whose callback
        // redraws.
        showUI(date);
        getDataOfMonth(date);
    }

    @Override
    protected void onClickDateRight() {
        super.onClickDateRight();
        date = MyTimeUtils.getFutureNMonthDay(date, 1);
        getDataOfMonth(date);
    }

    @Override
    protected void onCallBackOfHistory(List<HealthModel> oneDayHistoryHealth, Date endDate, Date startDate) {
        super.onCallBackOfHistory(oneDayHistoryHealth, endDate, startDate);
        // The month shown follows endDate from the callback, while the rest total reads the field
        // date.
        showUI(endDate);

    }

    @Override
    protected void onCallBackOfCalendar(Date d) {
        this.date = d;
        getDataOfMonth(d);
    }

    private void showUI(Date date) {
        setDateTitleOfMonth(date);
        //数据
        refreshChart(date);
        HealthSummary healthSummaryOfDay = getHealthSummaryOfDay(historyList);
        if (isActiveMode()) {
            showTotalActive(healthSummaryOfDay.getTotalTime());
        } else {
            showTotalActive(calculateTotalRestTime());
        }
    }

    /**
     * Sums getDataByDate over every day of the field date's month; future days add 0.
     */
    private int calculateTotalRestTime() {
        TimeUtils.getNowDate();
        int totalRestTime = 0;
        for (int i = 0; i < MyTimeUtils.getDaysOfMonth(date); i++) {
            Date cd = MyTimeUtils.getFutureDate(MyTimeUtils.getFirstDayOfMonth(date), i);
            int y = getDataByDate(cd);
            totalRestTime += y;
        }
        return totalRestTime;
    }


    private void refreshChart(Date date) {
        // Bars start at the first day of the passed date's month. Each day adds a data bar and then a zero spacer,
        // and x is the list size, so data bars sit at even x values.
        for (int i = 0; i < MyTimeUtils.getDaysOfMonth(date); i++) {
            Date cd = MyTimeUtils.getFutureDate(MyTimeUtils.getFirstDayOfMonth(date), i);
            int y = getDataByDate(cd);
            BarEntry entry = new BarEntry(CollectionUtils.size(mBarList), y);
            entry.setData(cd);
            mBarList.add(entry);
            mBarList.add(new BarEntry(CollectionUtils.size(mBarList), 0));//用于过掉点
        }

        setChartData(mBarList);
    }

    /**
     * Adds the sport minutes of every history record on the same day as cd. In rest mode the total
     * is then turned into rest minutes.
     */
    private int getDataByDate(Date cd) {
        int y = 0;
        if (!CollectionUtils.isEmpty(historyList)) {
            for (HealthModel healthModel : historyList
            ) {
                if (MyTimeUtils.isThesameDay(cd, healthModel.getDate())) {
                    y += healthModel.getSportMins();
                }
            }
        }

        if (isActiveMode()) {
        } else {
            //今日
            Date now = TimeUtils.getNowDate();
            // A day after now has no rest time yet.
            if (cd.after(now)) {
                y = 0;
            } else if (MyTimeUtils.isThesameDay(cd, now)) {
                // Today counts only the minutes elapsed so far: at 14:30 with 50 active minutes,
                // 870 - 50 = 820, floored at 0.
                y = Math.max(0, TimeUtils.getValueByCalendarField(now, Calendar.HOUR_OF_DAY) * 60 +
                        TimeUtils.getValueByCalendarField(now, Calendar.MINUTE) - y);
            } else {
                // A past day has 1440 minutes: 90 active minutes leave 1350 minutes of rest.
                y = 60 * 24 - y;
            }

        }
        return y;
    }
}
