/*
 * Declares the GET endpoints for health data, fences, tags, account actions and notices, each
 * returning an RxJava2 Observable. The implementation comes from NetWorkManager. Its client
 * appends the common query parameters and cleans each body before Gson converts it into the
 * declared type. Several methods share one path and differ only in the query parameters they send.
 */
package com.melvidor.gps365.api;

import com.melvidor.gps365.activity.health.model.HealthHistoryReponse;
import com.melvidor.gps365.api.response.CommonResponse;
import com.melvidor.gps365.bean.HealthInfo;
import com.melvidor.gps365.bean.NoticeResponse;
import com.melvidor.gps365.bean.SafeRangeInfo;
import com.melvidor.gps365.model.TagInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 服务端接口：健康、围栏、标签、公告等
 ***/


public interface CommonService {

    /**
     * A leading slash makes Retrofit resolve the path from the host root, dropping any path that
     * is part of the base URL.
     */
    @GET("/api_health_update.php")
    Observable<CommonResponse> healthUpdate(@Query("imei") String imei, @Query("utime") String time);

    /**
     * Uses the same path as healthUpdate but passes the imeis string as login and adds ttt.
     */
    @GET("/api_health_update.php")
    Observable<CommonResponse> healthUpdateList(@Query("login") String imeis, @Query("utime") String time,
                                                @Query("ttt") String times);

    /**
     * There is no leading slash here, so this path is resolved relative to the base URL's path
     * instead of the host root.
     */
    @GET("api_onoff.php")
    Observable<CommonResponse> switchConsole(@Query("imei") String imei, @Query("pin") int pin, @Query("set") int set);

    @GET("/api_delac.php")
    Observable<CommonResponse> deleteAccount(@Query("login") String login, @Query("pw") String pw);

    /**
     * refreshHealth and getHealthList share this path, and the second adds the sd/ed range and a
     * mode.
     */
    @GET("/api_health.php")
    Observable<List<HealthInfo>> refreshHealth(@Query("imei") String imei);

    @GET("/api_health.php")
    Observable<List<HealthInfo>> getHealthList(@Query("imei") String imei, @Query("sd") String sd,
                                               @Query("ed") String ed, @Query("mode") String mode);

    /**
     * On this path an empty or pseudo-NULL body is turned into [] by the response interceptor, so
     * the Observable emits an empty list rather than failing to parse.
     */
    @GET("/api_health_hist.php")
    Observable<List<HealthHistoryReponse>> getHealthHistoryList(@Query("imei") String imei, @Query("sd") String sd,
                                                                @Query("ed") String ed, @Query("mode") String mode);

    /**
     * Both key uploads send the key as k and differ only in whether the owner is given by imei or
     * by login.
     */
    @GET("/api_ggkey.php")
    Observable<CommonResponse> uploadGoogleApiKey(@Query("imei") String imei, @Query("k") String key);
    //发送谷歌apiKey至服务器：login=用户名  key=apiKey
    @GET("/api_ggkey.php")
    Observable<CommonResponse> uploadGoogleApiKeyByLogin(@Query("login") String login, @Query("k") String key);

    /**
     * Reading and saving share this path, and saveSafeRanges differs only by adding msg.
     */
    @GET("/api_fence.php")
    Observable<List<SafeRangeInfo>> getSafeRanges(@Query("imei") String imei, @Query("app") String app);

    @GET("/api_fence.php")
    Observable<CommonResponse> saveSafeRanges(@Query("imei") String imei, @Query("app") String app, @Query("msg") String msg);

    /**
     * All tag calls use api_tag.php and differ only in which of msg, typ, mac, num, set and status
     * they send.
     */
    @GET("/api_tag.php")
    Observable<List<TagInfo>> getTagList(@Query("imei") String imei, @Query("msg") int msg);

    @GET("/api_tag.php")
    Observable<List<TagInfo>> readTagList(@Query("imei") String imei, @Query("msg") int msg, @Query("typ") String typ);

    /**
     * num and msg are marked encoded = true, so Retrofit passes them as given and callers must
     * percent-encode them first. A null argument leaves its parameter out of the URL.
     */
    @GET("/api_tag.php")
    Observable<CommonResponse> updateTagStatus(@Query("mac") String mac, @Query("imei") String imei, @Query("name") String name,
                                                           @Query("latlng") String latlng, @Query("set") String set, @Query("status") String status,
                                                           @Query("typ") String typ, @Query(value = "num", encoded = true) String num,
                                                           @Query(value = "msg", encoded = true) String msg);
    /**
     * Sends the same fields as updateTagStatus except msg, and here Retrofit escapes num itself.
     */
    @GET("/api_tag.php")
    Observable<CommonResponse> switchTagStatus(@Query("mac") String mac, @Query("imei") String imei, @Query("name") String name,
                                                           @Query("latlng") String latlng, @Query("set") String set, @Query("status") String status,
                                                           @Query("typ") String typ, @Query("num") String num);
    @GET("/api_tag.php")
    Observable<CommonResponse> addTag(@Query("imei") String imei, @Query("msg") int msg,@Query("typ") String typ);

    @GET("/api_tag.php")
    Observable<CommonResponse> deleteTag(@Query("imei") String imei, @Query("num") String num,@Query("mac") String mac,@Query("typ") String typ);

    /**
     * Takes no query parameters of its own, so only those added by the interceptor are sent.
     */
    @GET("/notice.php")
    Observable<NoticeResponse> queryNotice(); //查询公告
}
