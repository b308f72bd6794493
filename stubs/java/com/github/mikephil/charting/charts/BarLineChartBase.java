// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// a chart with a left and a right y axis; the zoom and grid settings store nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    public BarLineChartBase(Context context) { super(context); }

    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    @Override
    protected Float getYAxisMinimum() {
        return axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : null;
    }

    public void setDrawGridBackground(boolean enabled) {}

    public void setPinchZoom(boolean enabled) {}

    public void setScaleEnabled(boolean enabled) {}

    public void setDragEnabled(boolean enabled) {}

    public void setMaxVisibleValueCount(int count) {}

    public void setClipValuesToContent(boolean enabled) {}
}
