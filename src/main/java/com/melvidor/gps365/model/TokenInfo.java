/*
 * Holds a flat set of string settings, each with a getter and setter. Nothing here parses,
 * validates or converts the values, and every field stays null until its setter runs.
 */
package com.melvidor.gps365.model;

/**
 * Values that look numeric or boolean are still kept as text, so callers must do their own parsing
 * and handle null for any field that was never set.
 */
public class TokenInfo {
    private String updatetime;
    private String app;
    private String banner;
    private String promotion;
    private String iver;
    private String aver;
    private String bt;
    private String health;
    private String voice;
    private String silent;
    private String alarm;
    private String find;
    private String contact;
    private String pffee;
    private String ggfee;
    private String s1;
    private String b1;
    private String s2;
    private String b2;
    private String s3;
    private String b3;
    private String num;
    private String alert;

    private String advsdk;
    private String advtopin;
    private String tag;
    private String light;
    private String lost;
    private String here;

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public String getIver() {
        return iver;
    }

    public void setIver(String iver) {
        this.iver = iver;
    }

    public String getAver() {
        return aver;
    }

    public void setAver(String aver) {
        this.aver = aver;
    }

    public String getBt() {
        return bt;
    }

    public void setBt(String bt) {
        this.bt = bt;
    }

    public String getHealth() {
        return health;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getSilent() {
        return silent;
    }

    public void setSilent(String silent) {
        this.silent = silent;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public String getFind() {
        return find;
    }

    public void setFind(String find) {
        this.find = find;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPffee() {
        return pffee;
    }

    public void setPffee(String pffee) {
        this.pffee = pffee;
    }

    public String getGgfee() {
        return ggfee;
    }

    public void setGgfee(String ggfee) {
        this.ggfee = ggfee;
    }

    public String getS1() {
        return s1;
    }

    public void setS1(String s1) {
        this.s1 = s1;
    }

    public String getB1() {
        return b1;
    }

    public void setB1(String b1) {
        this.b1 = b1;
    }

    public String getS2() {
        return s2;
    }

    public void setS2(String s2) {
        this.s2 = s2;
    }

    public String getB2() {
        return b2;
    }

    public void setB2(String b2) {
        this.b2 = b2;
    }

    public String getS3() {
        return s3;
    }

    public void setS3(String s3) {
        this.s3 = s3;
    }

    public String getB3() {
        return b3;
    }

    public void setB3(String b3) {
        this.b3 = b3;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getAdvsdk() {
        return advsdk;
    }

    public void setAdvsdk(String advsdk) {
        this.advsdk = advsdk;
    }

    public String getAdvtopin() {
        return advtopin;
    }

    public void setAdvtopin(String advtopin) {
        this.advtopin = advtopin;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLight() {
        return light;
    }

    public void setLight(String light) {
        this.light = light;
    }

    public String getLost() {
        return lost;
    }

    public void setLost(String lost) {
        this.lost = lost;
    }

    public String getHere() {
        return here;
    }

    public void setHere(String here) {
        this.here = here;
    }
}
