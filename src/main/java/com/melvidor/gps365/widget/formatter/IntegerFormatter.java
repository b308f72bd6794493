/*
 * Labels an axis only at whole numbers, leaving other values blank.
 */
package com.melvidor.gps365.widget.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class IntegerFormatter implements IAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Scaled by ten and truncated: 2.0 gives 20 and "2", while 2.5 gives 25 and no label.
        int i = (int) (value * 10);
        if (i == 0) {//为0时展示0
            return "0";
        } else if (i % 10 == 0) {//整数时展示
            return "" + (i / 10);
        }
        return "";
    }
}
