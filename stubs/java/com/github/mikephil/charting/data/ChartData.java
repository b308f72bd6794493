// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// keeps the data sets of a chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<T> dataSets;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    public T getDataSetByIndex(int index) {
        return dataSets == null || index < 0 || index >= dataSets.size() ? null : dataSets.get(index);
    }

    public int getDataSetCount() {
        return dataSets == null ? 0 : dataSets.size();
    }

    /** Nothing is cached here, so there is nothing to recompute. */
    public void notifyDataChanged() {}

    public void setValueTextSize(float size) {}
}
