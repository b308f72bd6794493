package com.melvidor.gps365.activity.health.model;

/**
 * 一段时间内健康数据的合计。
 */
public class HealthSummary {
    private final int totalTime;//运动时长（分钟）

    public HealthSummary(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getTotalTime() {
        return totalTime;
    }
}
