package com.melvidor.gps365.activity.health;

/**
 * 健康首页卡片类型，type 即列表的 viewType。
 */
public enum HealthEnum {
    TYPE_ACTIVE(0), TYPE_REST(1), TYPE_CAL(2), TYPE_DISTANCE(3), TYPE_HEART(4), TYPE_TMP(5);

    private final int type;

    HealthEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
