package com.melvidor.gps365.bean;

/**
 * 宫格菜单一项：图标资源 id 和文字。
 */
public class MenuItemBean {
    private int ivId;
    private String picDes;

    public int getIvId() { return ivId; }
    public void setIvId(int ivId) { this.ivId = ivId; }
    public String getPicDes() { return picDes; }
    public void setPicDes(String picDes) { this.picDes = picDes; }
}
