// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// keeps its entries, label and colour; the other style setters store nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private List<T> entries;
    private final String label;
    private int color = 0xFF8CEAFF;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<T> getEntries() { return entries; }

    public void setEntries(List<T> entries) { this.entries = entries; }

    public String getLabel() { return label; }

    @Override
    public int getEntryCount() { return entries == null ? 0 : entries.size(); }

    @Override
    public T getEntryForIndex(int index) { return entries.get(index); }

    @Override
    public int getColor() { return color; }

    public void setColor(int color) { this.color = color; }

    public void setDrawIcons(boolean enabled) {}

    public void setDrawValues(boolean enabled) {}

    public void setValueTextSize(float size) {}

    public void setValueTextColor(int color) {}

    public void setFormLineWidth(float width) {}

    public void setFormSize(float size) {}

    public void setAxisDependency(YAxis.AxisDependency dependency) {}

    public void setDrawHighlightIndicators(boolean enabled) {}
}
