package com.melvidor.gps365.activity.health.model;

import java.util.Date;

/**
 * 一次体温测量。
 */
public class TmpModel {
    private float tmp;
    private String imei;
    private String usrId;
    private Date date;

    public float getTmp() {
        return tmp;
    }

    public void setTmp(float tmp) {
        this.tmp = tmp;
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
