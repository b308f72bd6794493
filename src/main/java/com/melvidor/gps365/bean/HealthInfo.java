package com.melvidor.gps365.bean;

/**
 * api_health.php 返回的一条健康数据，health 为设备上报的十六进制字符串（HealthHelper.parseHealth 解析）。
 */
public class HealthInfo {
    private String health;

    public String getHealth() {
        return health;
    }
}
