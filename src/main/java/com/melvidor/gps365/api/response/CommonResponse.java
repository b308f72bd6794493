package com.melvidor.gps365.api.response;

/**
 * 通用接口返回 {"result":"Y"}：Y（或 OK）表示成功，其它内容为失败原因。
 */
public class CommonResponse {
    private String result;

    public String getResult() {
        return result;
    }

    public boolean isOK() {
        return "Y".equalsIgnoreCase(result) || "OK".equalsIgnoreCase(result);
    }
}
