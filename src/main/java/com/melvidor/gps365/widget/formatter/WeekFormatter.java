package com.melvidor.gps365.widget.formatter;

import com.github.mikephil.charting.charts.Chart;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 周柱状图 x 轴：带日期的柱子显示星期，如 "Mon"。
 */
public class WeekFormatter extends DateFormatter {
    public WeekFormatter(Chart chart) {
        super(chart, new SimpleDateFormat("EEE", Locale.ENGLISH));
    }
}
