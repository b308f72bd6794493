package com.melvidor.gps365.activity.health;

/**
 * 健康历史的查询方式（接口参数 mode）。
 */
public enum DateMode {
    Day("d"), Week("w"), Month("m");

    private final String mode;

    DateMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }
}
