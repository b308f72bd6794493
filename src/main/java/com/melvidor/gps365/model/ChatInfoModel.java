package com.melvidor.gps365.model;

/**
 * api_cwt.php 聊天记录一条（Gson）：name、msg、updatetime、num。
 */
public class ChatInfoModel {
    private String name;
    private String msg;
    private String updatetime;
    private String num;

    public String getName() { return name; }
    public String getMsg() { return msg; }
    public String getUpdatetime() { return updatetime; }
    public String getNum() { return num; }
}
