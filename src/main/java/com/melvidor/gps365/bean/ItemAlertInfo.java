package com.melvidor.gps365.bean;

/**
 * 报警记录（Alert 表一行 / 服务器报警 JSON）：imei、msg、updatetime、num，is_read 为 1 表示已读。
 */
public class ItemAlertInfo {
    private String imei;
    private String msg;
    private String updatetime;
    private String num;
    private int is_read;

    public ItemAlertInfo() {
    }

    public ItemAlertInfo(String imei, String msg, String updatetime, String num) {
        this.imei = imei;
        this.msg = msg;
        this.updatetime = updatetime;
        this.num = num;
    }

    public String getImei() { return imei; }
    public String getMsg() { return msg; }
    public String getUpdatetime() { return updatetime; }
    public String getNum() { return num; }

    public boolean isRead() {
        return is_read == 1;
    }
}
