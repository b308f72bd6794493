// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// a limit line at a value; styling stores nothing.
package com.github.mikephil.charting.components;

public class LimitLine extends ComponentBase {
    public enum LimitLabelPosition { LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM }

    public LimitLine(float limit) {}

    public void setLineWidth(float width) {}

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {}

    public void setLabelPosition(LimitLabelPosition pos) {}
}
