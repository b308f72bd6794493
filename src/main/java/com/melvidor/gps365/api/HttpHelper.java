package com.melvidor.gps365.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.activity.health.model.HealthHistoryReponse;
import com.melvidor.gps365.activity.safeRang.SafeRangeHelper;
import com.melvidor.gps365.api.response.CommonResponse;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.HealthInfo;
import com.melvidor.gps365.bean.NoticeResponse;
import com.melvidor.gps365.bean.SafeRangeInfo;
import com.melvidor.gps365.bean.SafeRangeListBean;
import com.melvidor.gps365.enu.SafeRangeShape;
import com.melvidor.gps365.enu.TagType;
import com.melvidor.gps365.event.TokenEvent;
import com.melvidor.gps365.model.SafeRangePointInfo;
import com.melvidor.gps365.model.TagInfo;
import com.melvidor.gps365.model.TokenInfo;
import com.melvidor.gps365.sql.CompanyApiRequestHelper;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.util.AMapHelper;
import com.melvidor.gps365.util.CommonUtils;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.MySPUtils;
import com.melvidor.gps365.util.NetUtil;
import com.melvidor.gps365.util.SharedPreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;

/**
 * 服务端请求入口：token 上报（设备配置）、设备列表、聊天地址、地址解析，
 * 以及 CommonService（Retrofit）上的健康、控制台、围栏、标签、公告接口。
 */
public class HttpHelper {
    private static final String TAG = "HttpHelper";

    /** 公司地址解析 key 每月可用次数 */
    public static final int COMPANY_ADDRESS_MONTHLY_LIMIT = 1000;

    private static final Scheduler MAIN = Schedulers.from(new Handler(Looper.getMainLooper())::post);

    private static Context ctx() {
        return Utils.getApp();
    }

    private static SharedPreferenceUtil sp() {
        return MelviDorApplication.getSharedPreferenceUtil();
    }

    private static String imei() {
        return MelviDorApplication.currentImei == null ? "" : MelviDorApplication.currentImei;
    }

    /** GET with Config.AGENT as User-Agent, like the screens do */
    private static void get(String url, int timeout, StringCallback callback) {
        OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build()
                .connTimeOut(timeout).readTimeOut(timeout).writeTimeOut(timeout)
                .execute(callback);
    }

    // ==================== token ====================

    private static String tokenParams() {
        String name = sp().getString(Config.ZX_REGU_NAME).trim().replace("-", "").replace(" ", "");
        return "&token=" + MelviDorApplication.channelId + "&name=" + NetUtil.toURLEncoded(name)
                + "&push=" + sp().getInt(Config.ZX_ALERT_MODE) + "&sp=bd&tm=" + MapUtil.getzone(ctx());
    }

    /** 以 IMEI 登录时的 token 地址（push=提醒方式，1 开 2 关） */
    public static String getTokenUrlWithImei() {
        String userName = sp().getString(Config.USERNAME).trim();
        if (userName.isEmpty()) return "";
        return Config.SERVER_URL + "apk_token.php?imei=" + NetUtil.toURLEncoded(userName) + tokenParams();
    }

    /** 以账号登录时的 token 地址 */
    public static String getTokenUrlWithLogin() {
        String userName = sp().getString(Config.USERNAME).trim();
        if (userName.isEmpty()) return "";
        return Config.SERVER_URL + "apk_token.php?login=" + NetUtil.toURLEncoded(userName) + tokenParams();
    }

    /** 只带推送 token（注销/下线时） */
    public static String getTokenUrlWithToken() {
        return Config.SERVER_URL + "apk_token.php?token=" + MelviDorApplication.channelId
                + "&sp=bd&tm=" + MapUtil.getzone(ctx());
    }

    /** 已登录：按登录方式带 imei 或 login；未登录（或已注销）只带 token */
    private static String currentTokenUrl() {
        boolean logon = sp().getBoolean(Config.ISLOGIN) || Boolean.TRUE.equals(MelviDorApplication.demo);
        if (!logon) {
            return getTokenUrlWithToken();
        }
        return sp().getInt(Config.ZX_LOGIN_MODE) == 1 ? getTokenUrlWithImei() : getTokenUrlWithLogin();
    }

    public static void sendToken() {
        sendToken(null);
    }

    /**
     * 上报推送 token，返回当前设备配置（TokenInfo）：存入 Config、SharedPreferences 和 device_config 表，
     * 然后发 TokenEvent，最后交给 callback。
     */
    public static void sendToken(final StringCallback callback) {
        String url = currentTokenUrl();
        IOUtils.log(ctx(), "sendToken " + url);
        if (TextUtils.isEmpty(url)) {
            if (callback != null) callback.onError(null, new IllegalStateException("no user"), 0);
            return;
        }
        get(url, Config.TIMEOUT, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                IOUtils.log(ctx(), "sendToken onError " + e);
                if (callback != null) callback.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                IOUtils.log(ctx(), "sendToken " + response);
                if (response != null && response.length() != 18 && !response.contains("Err")) {
                    saveTokenInfo(response);
                }
                if (callback != null) callback.onResponse(response, id);
            }
        });
    }

    private static void saveTokenInfo(String response) {
        try {
            String body = response.trim();
            JSONArray array;
            if (body.startsWith("[")) {
                array = new JSONArray(body);
            } else if (body.startsWith("{")) {
                array = new JSONArray().put(new JSONObject(body));
            } else {
                return;
            }
            SQLiteHandler handler = new SQLiteHandler();
            handler.setSqLite(TAG, ctx());
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                TokenInfo info = new Gson().fromJson(obj.toString(), TokenInfo.class);
                if (i == 0) {
                    Config.setTokenInfo(info);
                    if (!TextUtils.isEmpty(info.getAver())) Config.NVER = info.getAver();
                    CommonUtils.saveTokenInfo(obj);
                    putFeature(Config.ZX_HEALTH, info.getHealth());
                    putFeature(Config.ZX_FIND, info.getFind());
                    putFeature(Config.ZX_ALARM, info.getAlarm());
                    putFeature(Config.ZX_SILENT, info.getSilent());
                    putFeature(Config.ZX_SUP, info.getContact());
                    putFeature(Config.ZX_VOICE, info.getVoice());
                    Config.VOICE = sp().getString(Config.ZX_VOICE);
                    putFeature("TAG", info.getTag());
                    putFeature("BT", info.getBt());
                }
                handler.sqlite.configHelper.insertOrUpdateConfig(obj.optString("imei", imei()), obj);
            }
            Config.tokentime = System.currentTimeMillis();
            EventBus.getDefault().post(new TokenEvent());
        } catch (Exception e) {
            Log.e(TAG, "saveTokenInfo", e);
        }
    }

    private static void putFeature(String key, String value) {
        if (value != null) sp().putString(key, value.toUpperCase());
    }

    // ==================== 设备列表 ====================

    public static void getDeviceInfoList() {
        getDeviceInfoList(null);
    }

    /**
     * 按登录方式请求设备列表（api_ilist/api_mlist），保存为 locate_info 和全部设备列表，刷新当前设备。
     */
    public static void getDeviceInfoList(final StringCallback callback) {
        String user = sp().getString(Config.USERNAME).trim();
        String pw = sp().getString(Config.PASSWORD).trim();
        if (user.isEmpty()) {
            if (callback != null) callback.onError(null, new IllegalStateException("no user"), 0);
            return;
        }
        String url = MapUtil.buildDeviceListUrlForLoginMode(sp().getInt(Config.ZX_LOGIN_MODE), user, pw, ctx());
        IOUtils.log(ctx(), "getDeviceInfoList " + url.replace("&pw=" + NetUtil.toURLEncoded(pw), "&pw=***"));
        get(url, Config.RTIMEOUT, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null) callback.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                saveDeviceList(response);
                if (callback != null) callback.onResponse(response, id);
            }
        });
    }

    /** 当前设备信息：重新取设备列表，当前设备随 locate_info 刷新 */
    public static void getDeviceInfo(StringCallback callback) {
        getDeviceInfoList(callback);
    }

    private static void saveDeviceList(String response) {
        if (response == null || !response.contains("device") || response.contains("\"result\":\"Error\"")) {
            return;
        }
        try {
            JSONArray array = new JSONArray(response.trim());
            List<DeviceInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(new DeviceInfo(array.getJSONObject(i)));
            }
            MelviDorApplication.setmAllDeviceInfoList(list);
            sp().putString("locate_info", array.toString());
            sp().putInt(Config.ZX_LOCSIZE, list.size());
            MelviDorApplication.initData(MelviDorApplication.currentImei);
        } catch (Exception e) {
            Log.e(TAG, "saveDeviceList", e);
        }
    }

    /** 地图页设备灯：LED 开 45 / 关 44（同 MineActivity 的 api_req 代码） */
    public static void requestDeviceLight(String imei, boolean on, StringCallback callback) {
        String url = Config.SERVER_URL + "api_req.php?imei=" + imei + "&req=" + (on ? 45 : 44)
                + "&tm=" + MapUtil.getzone(ctx());
        IOUtils.log(ctx(), url);
        get(url, Config.TIMEOUT, callback);
    }

    // ==================== 聊天 ====================

    /** 读聊天(chat=1)或报警(chat=2)记录的地址，sd 为上次记录时间；无当前设备时返回 "" */
    public static String getReadMsgUrl(int chat, String sd) {
        if (TextUtils.isEmpty(MelviDorApplication.currentImei)) {
            return "";
        }
        return Config.SERVER_URL + "api_cwt.php?chat=" + chat + "&imei=" + MelviDorApplication.currentImei
                + "&sd=" + sd + "&tm=" + MapUtil.getzone(ctx());
    }

    /** 距上一次请求（Config.logTime）不足 50 ms 时不再发请求 */
    public static boolean isRequestAllowed(String name) {
        boolean allowed = System.currentTimeMillis() - Config.logTime >= 50;
        if (!allowed) Log.i(TAG, "isRequestAllowed false: " + name);
        return allowed;
    }

    // ==================== 地址 ====================

    public static void getAmpAddress(double lat, double lon, StringCallback callback) {
        AMapHelper.geocodeAddress(lat, lon, callback);
    }

    private static String googleUrl(String key, double lat, double lon) {
        return "https://geo.mapproxy.example/maps/api/geocode/json?key=" + key + "&latlng=" + lat + "," + lon
                + "&sensor=false&language=" + Locale.getDefault().getLanguage();
    }

    private static String hereUrl(String key, double lat, double lon, String lang) {
        return "https://revgeocode.search.hereapi.com/v1/revgeocode?at=" + lat + "," + lon
                + "&apikey=" + key + "&lang=" + lang;
    }

    /**
     * 逆地理编码，回调 onResponse 的是地址文字。isAmap 用高德；否则按当前设备的 key：
     * AI 开头（≥35 位）用 Google，HE 开头用 HERE，其它用公司 HERE key（按月计次，超过上限回调 onError）。
     */
    public static void getAddress(double lat, double lon, boolean isAmap, final StringCallback callback) {
        if (isAmap) {
            getAmpAddress(lat, lon, callback);
            return;
        }
        DeviceInfo device = MelviDorApplication.currentDevice;
        String key = device == null || device.gggkey == null ? "" : device.gggkey.trim();
        final String url;
        if (key.startsWith("AI") && key.length() >= 35) {
            url = googleUrl(key, lat, lon);
        } else if (key.startsWith("HE")) {
            url = hereUrl(key.substring(2), lat, lon, Locale.getDefault().getLanguage());
        } else {
            CompanyApiRequestHelper quota = companyQuota();
            if (quota != null && quota.isRequestLimitExceeded(COMPANY_ADDRESS_MONTHLY_LIMIT)) {
                callback.onError(null, new IllegalStateException("address quota exceeded"), 0);
                return;
            }
            if (quota != null) quota.incrementRequestCount();
            url = hereUrl("YOUR_HERE_API_KEY", lat, lon, Locale.getDefault().getLanguage());
        }
        OkHttpUtils.get().url(url).build().connTimeOut(Config.TIMEOUT).readTimeOut(Config.TIMEOUT)
                .writeTimeOut(Config.TIMEOUT).execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        String address = parseAddress(response);
                        if (address == null) {
                            callback.onError(null, new IllegalStateException("no address"), id);
                        } else {
                            callback.onResponse(address, id);
                        }
                    }
                });
    }

    /** Google：results[0].formatted_address；HERE：items[0].title */
    private static String parseAddress(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray results = json.optJSONArray("results");
            if (results != null && results.length() > 0) {
                return results.getJSONObject(0).optString("formatted_address", null);
            }
            JSONArray items = json.optJSONArray("items");
            if (items != null && items.length() > 0) {
                return items.getJSONObject(0).optString("title", null);
            }
        } catch (Exception e) {
            Log.e(TAG, "parseAddress", e);
        }
        return null;
    }

    /** 用 HERE key 做一次逆地理编码，回调 {"valid":true|false} */
    public static void validateHereApiKey(double lat, double lon, String lang, String key, final StringCallback callback) {
        OkHttpUtils.get().url(hereUrl(key, lat, lon, lang)).build().connTimeOut(8000).readTimeOut(8000)
                .writeTimeOut(8000).execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        boolean valid = response != null && response.contains("\"items\"") && !response.contains("\"error\"");
                        callback.onResponse("{\"valid\":" + valid + "}", id);
                    }
                });
    }

    private static CompanyApiRequestHelper companyQuota() {
        try {
            SQLiteHandler handler = new SQLiteHandler();
            handler.setSqLite(TAG, ctx());
            return handler.sqlite.companyApiRequestHelper;
        } catch (Exception e) {
            return null;
        }
    }

    /** 当前地址解析配置（调试页显示） */
    public static String getCurrentAddressRequestConfig() {
        DeviceInfo device = MelviDorApplication.currentDevice;
        String key = device == null || device.gggkey == null ? "" : device.gggkey.trim();
        String source;
        if (key.startsWith("AI") && key.length() >= 35) {
            source = "Google (设备 key)";
        } else if (key.startsWith("HE")) {
            source = "HERE (设备 key)";
        } else {
            source = "HERE (公司 key，每月 " + COMPANY_ADDRESS_MONTHLY_LIMIT + " 次)";
        }
        return "地址类型: " + MySPUtils.getMapAddressTypeSelection() + "\n地图类型: " + Config.mapType
                + "\n地址来源: " + source;
    }

    /** 公司 key 本月配额，每行 "名称: 值"（调试页解析） */
    public static String getRequestAddressQuotaInfo() {
        CompanyApiRequestHelper quota = companyQuota();
        if (quota == null) {
            return "无法获取配额信息";
        }
        int used = quota.getCurrentMonthRequestCount();
        int limit = COMPANY_ADDRESS_MONTHLY_LIMIT;
        return "剩余次数: " + Math.max(0, limit - used) + "\n限制次数: " + limit + "\n已用次数: " + used
                + "\n使用率: " + String.format(Locale.ENGLISH, "%.1f%%", used * 100.0 / limit);
    }

    // ==================== CommonService (Retrofit) ====================

    private static CommonService service() {
        return NetWorkManager.getInstance().getCommonService();
    }

    /** IO 线程请求，主线程回调；observer 为 null 时只发请求 */
    private static <T> void call(Observable<T> observable, Observer<T> observer) {
        Observable<T> o = observable.subscribeOn(Schedulers.io()).observeOn(MAIN);
        if (observer != null) {
            o.subscribe(observer);
        } else {
            o.subscribe(t -> Log.i(TAG, "result: " + new Gson().toJson(t)), e -> Log.e(TAG, "request failed", e));
        }
    }

    /** 定时测量间隔（分钟，十六进制） */
    public static void healthUpdate(String hexMinutes, Observer<CommonResponse> observer) {
        call(service().healthUpdate(imei(), hexMinutes), observer);
    }

    /** 账号下全部设备：全天测量（utime FFF） */
    public static void healthUpdateList(String user, Observer<CommonResponse> observer) {
        healthUpdateList(user, "FFF", "111", observer);
    }

    public static void healthUpdateList(String user, String utime, String times, Observer<CommonResponse> observer) {
        call(service().healthUpdateList(user, utime, times), observer);
    }

    /** 立即测量一次（utime 1） */
    public static void startMeasure(Observer<CommonResponse> observer) {
        call(service().healthUpdate(imei(), "1"), observer);
    }

    public static void refreshHealth(Observer<List<HealthInfo>> observer) {
        call(service().refreshHealth(imei()), observer);
    }

    public static void getHealthList(String sd, String ed, String mode, Observer<List<HealthInfo>> observer) {
        call(service().getHealthList(imei(), sd, ed, mode), observer);
    }

    public static void getHealthHistoryList(String sd, String ed, String mode, Observer<List<HealthHistoryReponse>> observer) {
        call(service().getHealthHistoryList(imei(), sd, ed, mode), observer);
    }

    public static void setConsoleSwitch(int pin, int set, Observer<CommonResponse> observer) {
        call(service().switchConsole(imei(), pin, set), observer);
    }

    public static void deleteAccount(Observer<CommonResponse> observer) {
        call(service().deleteAccount(sp().getString(Config.USERNAME).trim(), sp().getString(Config.PASSWORD).trim()), observer);
    }

    public static void uploadGoogleApiKey(String imei, String key, Observer<CommonResponse> observer) {
        call(service().uploadGoogleApiKey(imei, key), observer);
    }

    public static void uploadGoogleApiKeyByLogin(String login, String key, Observer<CommonResponse> observer) {
        call(service().uploadGoogleApiKeyByLogin(login, key), observer);
    }

    /** 查询围栏，解析结果存入 SafeRangeHelper 后再回调 */
    public static void getSafeRange(Observer<List<SafeRangeInfo>> observer) {
        call(service().getSafeRanges(imei(), Config.TOKENAPP).doOnNext(infos -> {
            List<SafeRangeListBean> ranges = new ArrayList<>();
            for (SafeRangeInfo info : infos) {
                ranges.addAll(SafeRangeHelper.parseSafeRanges(info));
            }
            SafeRangeHelper.setSafeRange(ranges);
        }), observer);
    }

    /** 保存全部围栏：各围栏 encode() 拼接 */
    public static void saveSafeRanges(List<SafeRangeListBean> ranges, Observer<CommonResponse> observer) {
        StringBuilder msg = new StringBuilder();
        for (SafeRangeListBean range : ranges) {
            msg.append(range.encode());
        }
        call(service().saveSafeRanges(imei(), Config.TOKENAPP, msg.toString()), observer);
    }

    /** 以同一组点保存多边形围栏，每个名称一个，状态开启(3) */
    public static void saveIrregularSafeRange(String mapType, String[] names, List<SafeRangePointInfo> points,
                                              Observer<CommonResponse> observer) {
        List<SafeRangeListBean> ranges = new ArrayList<>();
        for (String name : names) {
            ranges.add(new SafeRangeListBean(mapType, points, name, SafeRangeShape.ShapePolygon.getLabel(), "3"));
        }
        saveSafeRanges(ranges, observer);
    }

    public static void getTagList(Observer<List<TagInfo>> observer) {
        call(service().getTagList(imei(), 0), observer);
    }

    /** 读取 typ 对应请求的标签（新加 WiFi 标签时轮询） */
    public static void readTagList(String typ, Observer<List<TagInfo>> observer) {
        call(service().readTagList(imei(), 0, typ), observer);
    }

    /** 保存标签全部设置；新基站标签带 msg=3 */
    public static void updateTagStatus(TagInfo tag, boolean isNewBaseTag, Observer<CommonResponse> observer) {
        call(service().updateTagStatus(tag.getMac(), imei(), tag.getName(), tag.getLatlng(), tag.getSetting(),
                tag.getStatus(), tag.getTyp(), tag.getNum() == null ? null : NetUtil.toURLEncoded(tag.getNum()),
                isNewBaseTag ? TagType.BASE.getMsg() : null), observer);
    }

    public static void switchTagStatus(TagInfo tag, String status, Observer<CommonResponse> observer) {
        call(service().switchTagStatus(tag.getMac(), imei(), tag.getName(), tag.getLatlng(), tag.getSetting(),
                status, tag.getTyp(), tag.getNum()), observer);
    }

    /** 请求设备添加一个 type 类型（TagType.getMsg()）的标签，typ 标识本次请求 */
    public static void addTag(String type, String typ, Observer<CommonResponse> observer) {
        call(service().addTag(imei(), Integer.parseInt(type), typ), observer);
    }

    public static void deleteTag(String num, String mac, String typ, Observer<CommonResponse> observer) {
        call(service().deleteTag(imei(), num, mac, typ), observer);
    }

    public static void queryNotice(Observer<NoticeResponse> observer) {
        call(service().queryNotice(), observer);
    }
}
