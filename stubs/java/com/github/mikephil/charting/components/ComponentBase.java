// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// a chart part that can be switched off; text styling stores nothing.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }

    public void setTextSize(float size) {}

    public void setTextColor(int color) {}
}
