/*
 * Sends a GET to the given address through JsonPostOrGet.mGet1 on a client created inside the
 * call, and returns the string that mGet1 gives back.
 */
package com.melvidor.gps365.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取车列表的请求数据
 *
 */
public class JsonCarList {
    public String getPost(DefaultHttpClient httpClient, String httpAddr) {
        DefaultHttpClient hc = new DefaultHttpClient();
        List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
        parameters.add(new BasicNameValuePair("type","2"));
        return JsonPostOrGet.mGet1(hc, httpAddr);
    }

}
