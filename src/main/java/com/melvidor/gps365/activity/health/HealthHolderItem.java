package com.melvidor.gps365.activity.health;

/**
 * 健康首页的一张卡片。
 */
public class HealthHolderItem {
    private final HealthEnum type;

    public HealthHolderItem(HealthEnum type) {
        this.type = type;
    }

    public HealthEnum getType() {
        return type;
    }
}
