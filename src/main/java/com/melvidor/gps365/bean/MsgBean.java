package com.melvidor.gps365.bean;

/**
 * 消息列表一行：imei、msg、status("0" 未读 / "1" 已读)、updatetime 和 updatetime_GMT_0。
 */
public class MsgBean {
    private String imei;
    private String msg;
    private String status;
    private String updatetime;
    private String updateGmt;

    public MsgBean(String imei, String msg, String status, String updatetime, String updateGmt) {
        this.imei = imei;
        this.msg = msg;
        this.status = status;
        this.updatetime = updatetime;
        this.updateGmt = updateGmt;
    }

    public String getImei() { return imei; }
    public String getMsg() { return msg; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getUpdatetime() { return updatetime; }
    public String getUpdateGmt() { return updateGmt; }
}
