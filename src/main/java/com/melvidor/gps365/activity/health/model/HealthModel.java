/*
 * Holds one health record for a device: identifier, temperature, heart rate, timer minutes, step
 * count, sport minutes and a date. It has plain getters and setters and a toString that lists
 * every field. The row holders read sportMins from it to get active and rest time.
 */
package com.melvidor.gps365.activity.health.model;

import java.util.Date;

public class HealthModel {
    private String imei;
    private float tmp;//体温
    private int heartRate;//心率
    /**
     * Timer duration in minutes.
     */
    private int timerMins;//定时时长
    private int steps;//步数
    /**
     * Sport time in minutes; holders split it into hours and minutes and subtract it from 1440 for
     * rest time.
     */
    private int sportMins;//运动时长

    public float getTmp() {
        return tmp;
    }

    public void setTmp(float tmp) {
        this.tmp = tmp;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getTimerMins() {
        return timerMins;
    }

    public void setTimerMins(int timerMins) {
        this.timerMins = timerMins;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getSportMins() {
        return sportMins;
    }

    public void setSportMins(int sportMins) {
        this.sportMins = sportMins;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Declared after the accessors but still an instance field, null until setDate is called.
     */
    private Date date;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    @Override
    public String toString() {
        // Lists date first and imei last in quotes; a null date or imei prints as "null".
        return "HealthModel{" +
                "date=" + date +
                ", tmp=" + tmp +
                ", heartRate=" + heartRate +
                ", timerMins=" + timerMins +
                ", steps=" + steps +
                ", sportMins=" + sportMins +
                ", imei='" + imei + '\'' +
                '}';
    }
}
