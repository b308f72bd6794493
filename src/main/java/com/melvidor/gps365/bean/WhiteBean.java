package com.melvidor.gps365.bean;

/**
 * 白名单/监护号码一项：名称、号码，以及服务器列表中的原始条目（删除时原样发回）。
 */
public class WhiteBean {
    private String wName;
    private String wPhone;
    private String rawListSegment;

    public String getwName() { return wName; }
    public void setwName(String wName) { this.wName = wName; }
    public String getwPhone() { return wPhone; }
    public void setwPhone(String wPhone) { this.wPhone = wPhone; }
    public String getRawListSegment() { return rawListSegment; }
    public void setRawListSegment(String rawListSegment) { this.rawListSegment = rawListSegment; }
}
