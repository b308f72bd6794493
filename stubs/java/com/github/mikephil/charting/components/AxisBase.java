// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// an axis keeps its label formatter and its minimum; the styling setters store nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter valueFormatter;
    private float axisMinimum;
    private boolean axisMinCustom;
    private float granularity = 1f;

    public void setValueFormatter(IAxisValueFormatter f) { valueFormatter = f; }

    public IAxisValueFormatter getValueFormatter() { return valueFormatter; }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
        axisMinCustom = true;
    }

    public float getAxisMinimum() { return axisMinimum; }

    public boolean isAxisMinCustom() { return axisMinCustom; }

    public void setGranularity(float g) { granularity = g; }

    public float getGranularity() { return granularity; }

    public void setDrawGridLines(boolean enabled) {}

    public void setDrawLabels(boolean enabled) {}

    public void setAxisLineColor(int color) {}

    public void setAxisLineWidth(float width) {}

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {}

    public void removeAllLimitLines() {}

    public void setDrawLimitLinesBehindData(boolean enabled) {}
}
