// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// a list of entries.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);

    int getColor();
}
