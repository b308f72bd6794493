/*
 * Chart fragment for one week of active or rest minutes, with seven daily bars starting from
 * MyTimeUtils.getCurWeekFirstDay. The navigation buttons and the calendar shift the field date by
 * seven days or to a picked day and request that week's history. The callback stores the returned
 * list in historyList and redraws the title, chart and total. The per-day values follow the same
 * active and rest rules as the monthly fragment.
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
import com.melvidor.gps365.widget.formatter.WeekFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActiveOfWeekFragment extends ActiveBaseFragment<FragmentHealthActiveBinding> {
    @Override
    protected IAxisValueFormatter getXFormatter(Chart chart) {
        return new WeekFormatter(chart);
    }

    @Override
    protected void onClickDateLeft() {
        super.onClickDateLeft();
        // Steps back seven days; the week shown is then the one containing the new date.
        date = MyTimeUtils.getFutureDate(date, -7);
        getDataOfWeek(date);
    }

    @Override
    protected void initData2() {
        // Draws with the current historyList first; the fetch's callback redraws with fresh data.
        showUI(date);
        getDataOfWeek(date);
    }

    @Override
    protected void onClickDateRight() {
        super.onClickDateRight();
        date = MyTimeUtils.getFutureDate(date, 7);
        getDataOfWeek(date);
    }

    @Override
    protected void onCallBackOfHistory(List<HealthModel> oneDayHistoryHealth, Date endDate, Date startDate) {
        super.onCallBackOfHistory(oneDayHistoryHealth, endDate, startDate);
        // The list is stored before showUI runs, so the chart and totals use the records just
        // returned.
        this.historyList = oneDayHistoryHealth;
        showUI(endDate);
    }

    @Override
    protected void onCallBackOfCalendar(Date d) {
        this.date = d;
        getDataOfWeek(d);
    }


    private void showUI(Date date) {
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
     * Adds the rest minutes of the seven days in the week of the field date, not of the date
     * passed to showUI.
     */
    private int calculateTotalRestTime() {
        TimeUtils.getNowDate();
        int totalRestTime = 0;
        for (int i = 0; i < 7; i++) {
            Date cd = MyTimeUtils.getFutureDate(MyTimeUtils.getCurWeekFirstDay(date), i);
            int y = getDataByDate(cd);
            totalRestTime += y;
        }
        return totalRestTime;
    }

    private void refreshChart(Date date) {
        // The title is set here, before the bars, unlike the monthly fragment, which sets it in
        // showUI.
        setDateTitleOfWeek(date);
        Date firstDayOfWeek = MyTimeUtils.getCurWeekFirstDay(date);
        for (int i = 0; i < 7; i++) {
            Date cd = MyTimeUtils.getFutureDate(firstDayOfWeek, i);
            int y = getDataByDate(cd);
            // x is the list size, so day i lands at x = 2i, and the zero spacer that follows sits
            // at the odd x.
            BarEntry entry = new BarEntry(CollectionUtils.size(mBarList), y);
            entry.setData(cd);
            mBarList.add(entry);
            mBarList.add(new BarEntry(CollectionUtils.size(mBarList), 0));//用于过掉点
        }

        setChartData(mBarList);
    }

    /**
     * The day's total of sport minutes; in rest mode it is turned into minutes not spent in sport.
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
            // Future days show 0 rest.
            if (cd.after(now)) {
                y = 0;
            } else if (MyTimeUtils.isThesameDay(cd, now)) {
                // Today uses minutes since midnight minus active minutes, floored at 0: 08:00 with
                // 30 active minutes gives 450.
                y = Math.max(0, TimeUtils.getValueByCalendarField(now, Calendar.HOUR_OF_DAY) * 60 +
                        TimeUtils.getValueByCalendarField(now, Calendar.MINUTE) - y);
            } else {
                // A whole past day is 1440 minutes (24 × 60), minus that day's active minutes.
                y = 1440 - y;
            }

        }
        return y;
    }
}
