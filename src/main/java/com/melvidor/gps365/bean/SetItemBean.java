package com.melvidor.gps365.bean;

import android.widget.ImageView;

/**
 * 设置列表一项：图标(ImageView)和文字。
 */
public class SetItemBean {
    private ImageView iv;
    private String str;

    public ImageView getIv() { return iv; }
    public void setIv(ImageView iv) { this.iv = iv; }
    public String getStr() { return str; }
    public void setStr(String str) { this.str = str; }
}
