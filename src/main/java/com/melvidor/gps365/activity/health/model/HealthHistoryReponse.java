package com.melvidor.gps365.activity.health.model;

/**
 * api_health_hist.php 返回的一条历史健康数据，health 格式同 HealthInfo。
 */
public class HealthHistoryReponse {
    private String health;

    public String getHealth() {
        return health;
    }
}
