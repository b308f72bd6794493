// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// the points of a line chart; its style setters store nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setCircleColor(int color) {}

    public void setDrawCircleHole(boolean enabled) {}

    public void setDrawCircles(boolean enabled) {}

    public void setMode(Mode mode) {}

    public void setDrawFilled(boolean filled) {}

    public void setFillColor(int color) {}

    public void setLineWidth(float width) {}
}
