// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// a y axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public void setDrawZeroLine(boolean enabled) {}

    public void setSpaceTop(float percent) {}

    public void setSpaceBottom(float percent) {}
}
