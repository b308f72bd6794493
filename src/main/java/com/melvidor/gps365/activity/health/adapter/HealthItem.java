package com.melvidor.gps365.activity.health.adapter;

/**
 * 设置弹窗的一项，textId 同时用来区分是哪一项。
 */
public class HealthItem {
    private final int textId;

    public HealthItem(int textId) {
        this.textId = textId;
    }

    public int getTextId() {
        return textId;
    }
}
