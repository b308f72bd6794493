package com.melvidor.gps365.enu;

/**
 * 围栏形状，label 为服务器围栏字符串中的形状代码：圆形 C、多边形 X、手绘 H。
 */
public enum SafeRangeShape {
    ShapeCircle("C"), ShapePolygon("X"), ShapeHand("H");

    private final String label;

    SafeRangeShape(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
