package com.melvidor.gps365.activity.health.model;

import java.util.Date;

/**
 * 一次心率测量。
 */
public class HeartModel {
    private int heart;
    private String imei;
    private String usrId;
    private Date date;

    public int getHeart() {
        return heart;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setUsrId(String usrId) {
        this.usrId = usrId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
