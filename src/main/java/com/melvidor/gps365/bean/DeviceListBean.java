package com.melvidor.gps365.bean;

/**
 * 设备列表一行：显示名、IMEI 文本、左右图标、图标编号(marker)、设备 id 和在线状态(online/offline/empty)。
 */
public class DeviceListBean {
    private String device;
    private String imei;
    private int leftIcon;
    private int rightIcon;
    private int marker;
    private String id;
    private String flag;

    public String getDevice() { return device; }
    public void setDevice(String device) { this.device = device; }
    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }
    public int getLeftIcon() { return leftIcon; }
    public void setLeftIcon(int leftIcon) { this.leftIcon = leftIcon; }
    public int getRightIcon() { return rightIcon; }
    public void setRightIcon(int rightIcon) { this.rightIcon = rightIcon; }
    public int getMarker() { return marker; }
    public void setMarker(int marker) { this.marker = marker; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getFlag() { return flag; }
    public void setFlag(String flag) { this.flag = flag; }
}
