// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// a chart drawn as plain bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context) { super(context); }

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected boolean drawsBars() { return true; }

    public void setDrawBarShadow(boolean enabled) {}

    public void setDrawValueAboveBar(boolean enabled) {}
}
