package com.melvidor.gps365.bean;

/**
 * 代理商树节点数据：id、父 id(pId，0 为根)、层级和显示名。TreeListViewAdapter 按字段名 id/pId/name 读取。
 */
public class MyNodeBean {
    private int id;
    private int pId;
    private int level;
    private String name;

    public MyNodeBean(int id, int pId, int level, String name) {
        this.id = id;
        this.pId = pId;
        this.level = level;
        this.name = name;
    }
}
