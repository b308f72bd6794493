package com.melvidor.gps365.enu;

/**
 * 定位标签类型，msg 为接口 api_tag.php 中的类型代码（与 MAC 第二位一致）：WiFi 1、蓝牙 2、基站 3。
 */
public enum TagType {
    WIFI("1"), BLUETOOTH("2"), BASE("3");

    private final String msg;

    TagType(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
