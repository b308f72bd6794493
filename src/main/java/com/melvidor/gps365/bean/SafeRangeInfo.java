package com.melvidor.gps365.bean;

/**
 * api_fence.php 返回的围栏数据，srange 为 SafeRangeListBean.encode() 格式、以 ";" 结尾拼接的所有围栏。
 */
public class SafeRangeInfo {
    private String srange;

    public String getSrange() {
        return srange;
    }
}
