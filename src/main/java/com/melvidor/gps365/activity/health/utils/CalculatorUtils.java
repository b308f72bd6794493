package com.melvidor.gps365.activity.health.utils;

/**
 * 由步数估算消耗和距离。
 */
public class CalculatorUtils {

    /**
     * 消耗（卡）：每步约 体重(kg) × 0.6 卡，如 60 kg 走 10000 步为 360000 卡（360 千卡）。
     */
    public static float calculateCal(int steps, int weight) {
        return steps * weight * 0.6f;
    }

    /**
     * 距离（厘米）= 步数 × 步幅(厘米)。
     */
    public static int calDistance(int steps, int stride) {
        return steps * stride;
    }
}
