package com.melvidor.gps365.widget.formatter;

import com.github.mikephil.charting.charts.Chart;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 月柱状图 x 轴：带日期的柱子显示几号，如 "15"。
 */
public class MonthFormatter extends DateFormatter {
    public MonthFormatter(Chart chart) {
        super(chart, new SimpleDateFormat("d", Locale.ENGLISH));
    }
}
