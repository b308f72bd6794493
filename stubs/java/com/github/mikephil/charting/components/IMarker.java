// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// the popup shown for a selected entry.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface IMarker {
    void refreshContent(Entry e, Highlight highlight);
}
