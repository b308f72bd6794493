package com.melvidor.gps365.net;

import com.melvidor.gps365.util.Config;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 用 Apache HttpClient 发 GET 请求，返回响应正文；出错时返回 null。
 */
public class JsonPostOrGet {

    public static String mGet1(DefaultHttpClient httpClient, String url) {
        try {
            HttpGet get = new HttpGet(url);
            get.setHeader("User-Agent", Config.AGENT);
            HttpResponse response = httpClient.execute(get);
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
