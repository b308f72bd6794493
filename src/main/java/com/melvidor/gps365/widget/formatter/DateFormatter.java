/*
 * Labels a chart's x axis with times: each axis value is treated as an index into the first data
 * set's entries, and the Date stored as that entry's data is formatted, by default as HH:mm.
 */
package com.melvidor.gps365.widget.formatter;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter implements IAxisValueFormatter {

    private Chart mBarChart;
    private SimpleDateFormat mFormater;

    public DateFormatter(Chart barChart) {
        mBarChart = barChart;
        mFormater = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    }

    public DateFormatter(Chart barChart, SimpleDateFormat formater) {
        mBarChart = barChart;
        mFormater = formater;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (value < 0) {
            return "";
        }

        // Only data set 0 is consulted, whatever else the chart holds.
        DataSet dataSetByIndex = (DataSet) mBarChart.getData().getDataSetByIndex(0);
        // Non-whole values get no label: 2.5 truncates to 2, which differs from 2.5, so it returns
        // an empty string, as do values at or past the entry count and entries without a Date.
        if (value < CollectionUtils.size(dataSetByIndex.getEntries())) {
            int i = (int) value;
            if (i == value) {//有数据
                Entry entry = (Entry) dataSetByIndex.getEntries().get(i);
                Object data = entry.getData();
                if (data != null && data instanceof Date) {
                    Date startTime = (Date) data;
                    return TimeUtils.date2String(startTime, mFormater);
                }
            }
        }
        return "";
    }
}
