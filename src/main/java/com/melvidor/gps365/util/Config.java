/*
 * Process-wide settings and shared state, held in static fields that other classes read and assign
 * directly with no locking. Constants cover server hosts, SharedPreferences keys, network
 * timeouts, address-cache tuning and the database name and version. Mutable fields carry values
 * set at runtime, such as the server URL, version strings, token data, alert text and model lists.
 * A few values are computed once at class load: TOKENAPP from a string resource, VER from the
 * installed version name, and the banner image URLs from SERVER_BANNER.
 */
package com.melvidor.gps365.util;

import com.blankj.utilcode.util.AppUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.model.TokenInfo;

/**
 * 应用配置类
 */
public class Config  {
    // ==================== 服务器地址常量 ====================

    public static final String DOMAIN_NAME_PREFIX_239 = "http://www.tracker-one.example/";
    /**
     * CommonUtils.getServerType maps an exact match of SERVER_URL to the first prefix as m, to
     * this one as t, and to the next as k.
     */
    public static final String DOMAIN_NAME_PREFIX_191 = "http://www.tracker-two.example/";
    public static final String DOMAIN_NAME_PREFIX_117 = "http://www.tracker-three.example/";

    /** Token应用标识 */
    public static final String TOKENAPP = com.blankj.utilcode.util.StringUtils.getString(R.string.token_app);

    // ==================== SharedPreferences Keys ====================

    /** 用户名 */
    public static final String USERNAME = "userName";
    /** 密码 */
    public static final String PASSWORD = "passWord";
    /** 是否已登录 */
    public static String ISLOGIN = "islogin";
    public static final String ISPrivacy = "isprivacy";
    public static final String LogAC = "logac";

    // ==================== 网络配置 ====================

    /** 连接超时（毫秒） */
    public static final int TIMEOUT = 12000;
    /** 读取超时（毫秒） */
    public static final int RTIMEOUT = 8000;
    /** 故障转移超时（毫秒） */
    public static final int FAILOVER_TIMEOUT_MS = 5000;

    // ==================== 聊天配置 ====================

    /** 聊天标识 */
    public static final String CHAT = "chat";
    /** App标识 */
    public static final String APP = "api";

    // ==================== FTP/文件服务器配置 ====================

    /** 语音服务器URL */
    public static final String VOICE_SERVER_URL = "http://amr.tracker-two.example/";
    /** 语音FTP服务器 */
    public static final String VOICE_FTP_HOST = "amr.tracker-two.example";
    public static boolean FTP;

    // ==================== 地址缓存配置 ====================

    /**
     * 是否启用地址缓存
     */
    public static boolean ADDRESS_CACHE_ENABLED = true;

    /**
     * 缓存过期时间（毫秒）
     * 默认 30 天 = 30L * 24 * 60 * 60 * 1000
     */
    public static long ADDRESS_CACHE_EXPIRE_TIME = 30L * 24 * 60 * 60 * 1000;

    /**
     * 地址缓存最大条数
     */
    public static int ADDRESS_CACHE_MAX_SIZE = 1000;

    /**
     * 缓存精度：经纬度四舍五入到小数点后几位
     * 4位精度约等于 11米 的范围
     */
    public static double ADDRESS_CACHE_PRECISION = 0.0001;

    // ==================== 服务器配置 ====================

    /** 持久化的自定义服务器 URL key */
    public static final String ZX_SERVER_URL = "zx_persisted_server_url";

    /** 服务器URL */
    public static String SERVER_URL = "http://203.0.113.239/";
    public static final String ServerMODEL = "";
    public static boolean USE_GD_DEVICE_API = false;
    public static boolean USE_GD_ROUTE_API = false;

    // ==================== 省电模式配置 ====================

    /** 省电时间参数范围：索引0=最小值(小时)，索引1=最大值(小时) */
    public static final int[] SAVE_POWER_TIME_RANGE = {3, 120};

    // ==================== 服务器URL访问方法 ====================

    /**
     * 设置服务器URL
     */
    public static void setServerUrl(String url) {
        setServerUrl(url, false);
    }

    /**
     * Assigns SERVER_URL in memory only; from then on, AppUpdateUtils's host choice and
     * CommonUtils.getServerType read the new value. The one-argument overload passes false for
     * fromMenuSet.
     */
    public static void setServerUrl(String url, boolean fromMenuSet) {
        SERVER_URL = url;
    }

    // ==================== 全局数据 ====================

    public static String MasterData = "";
    public static String MasterAgent = "";
    public static String GROUP = "0";
    /** 程序版本号 */
    public static String VER = AppUtils.getAppVersionName();
    /** 程序最新版本号 */
    public static String NVER = "";
    public static String CALLBACK = "";
    public static String PFPAY = "";
    public static String GGPAY = "";
    public static String PAY = "";
    public static String ALLROUTER = "";
    public static String AGENT = "365App";
    /** 路线日期 */
    public static String ROUTERDATE = "";
    public static String MATCH = "";
    public static String NAME = "";
    public static int amrdate = 3;
    public static int CUMODE = 0;
    /** 刷新时间 */
    public static int uptimer = 22;
    public static long logTime = 0;
    /** Token时间 */
    public static long tokentime = 0;

    // ==================== 错误/调试标志 ====================

    /** 获取地址标志 */
    public static boolean GETADDR = false;
    /** 是否调试 */
    public static boolean debugmode = false;
    public static boolean agent = false;
    public static boolean BOOT;
    public static boolean PUSH;
    public static boolean HUAWEI;
    public static boolean update = false;
    public static String montel = "";
    public static String rid = "";
    public static String mobile = "";
    /** 邮件 */
    public static String email = "";
    public static String PW = "";


    public static long reqloclogTime = 0;
    public static long LogTime = 0;

    /** 是否首次进入app */
    public static final String ISFrist = "isfrist";

    // ==================== 设备参数 ====================

    /** 心率上限 */
    public static String max_hr = "100";
    /** 心率下限 */
    public static String min_hr = "60";
    /** 高温报警 */
    public static String max_temp = "37.3";
    /** 低温报警 */
    public static String min_temp = "35";


    // ==================== 列表数据 ====================

    public static String ISREGU = "isregu";
    /** 列表位置 */
    public static final String LVSELPOSI = "lvselposi";

    /**
     * 时区，默认东八区
     */
    public static int ZONE = 8;
    public static String LANG = "";

    // ==================== 经销商设备 ====================

    public static String devicetel = "";

    public static String SELDATE = "";
    public static boolean LOADING;

    // ==================== 短信列表 ====================
    public static String lastchat = "";

    public static String a1 = "0";
    public static String a2 = "0";
    public static String a3 = "0";
    public static String agentdata = "";
    public static String REPLY = "";

    // ==================== TOKEN信息 ====================

    /** Token设置信息 */
    private static TokenInfo TOKEN_INFO = null;

    /**
     * TOKEN_INFO is null until this is called, and getTokenInfo returns that null, so callers must
     * expect it.
     */
    public static void setTokenInfo(TokenInfo tokenInfo) {
        TOKEN_INFO = tokenInfo;
    }

    public static TokenInfo getTokenInfo() {
        return TOKEN_INFO;
    }

    // ==================== 数据库配置 ====================

    public static final String DATABASE_NAME = "GPS.db";
    public static final int DATABASE_VERSION = 5;

    // ==================== 其他状态 ====================

    public static boolean ADV = false;
    public static int adv = 0;
    public static String alevel = "0";
    public static String TM = "";
    public static String net = "NULL";
    public static boolean state = false;
    public static int advno = 0;
    public static int advno1 = 0;
    public static int advno2 = 0;
    public static int advno3 = 0;
    public static String CountryZipCode = "";

    // ==================== 登录状态 ====================

    public static int mapType = 0;
    public static String SMSMSG = "";

    /**
     * AppFileLogger.saveAppLog writes to the log file only when this equals TEST or debugmode is
     * true. Otherwise its output goes only to Logcat.
     */
    public static String VIP = "";
    public static boolean ERROR = false;
    public static boolean updateapp = true;
    public static final String UpdateAPP = "updateapp";

    // ==================== 广告配置 ====================

    /** A JVM setting (gps365.server.banner) can point it at another host, as the tests and the start do. */
    public static String SERVER_BANNER = System.getProperty("gps365.server.banner", "http://203.0.113.117/");
    /**
     * S1 through B3 are concatenated once at class load, after SERVER_BANNER is set above them, so
     * reassigning SERVER_BANNER later leaves them unchanged. Moving these lines above
     * SERVER_BANNER would make the qualified references read null, and the strings would then
     * begin with null.
     */
    public static String S1 = Config.SERVER_BANNER + "adv/n1.jpg";
    public static String S2 = Config.SERVER_BANNER + "adv/n2.jpg";
    public static String S3 = Config.SERVER_BANNER + "adv/n3.jpg";
    public static String B1 = Config.SERVER_BANNER + "adv/bn1.jpg";
    public static String B2 = Config.SERVER_BANNER + "adv/bn2.jpg";
    public static String B3 = Config.SERVER_BANNER + "adv/bn3.jpg";
    /**
     * File names matching the last path part of S1 to S3.
     */
    public static String ADV1 = "n1.jpg";
    public static String ADV2 = "n2.jpg";
    public static String ADV3 = "n3.jpg";

    // ==================== 语音配置 ====================

    public static String VOICE = "";
    public static String HEALTH = "", FIND = "";
    public static String ALARM = "";
    public static String SILENT = "";
    public static String SUP = "";
    /**
     * Set by CommonUtils.saveTokenInfo to the upper-cased alert field and stored under ZX_ALERT.
     */
    public static String ALERT = "";
    public static String SELECTSTATUS = "selectstatus";
    public static String ILIST = "";
    public static String SUBAG = "";
    public static String SUBAGALL = "";
    public static String SUB = "";
    public static int setspd = 0;
    public static int setsec = 0;

    // ==================== 聊天类型配置 ====================

    /** 标签 */
    public static String TAG = "";
    public static String BT = "";
    public static int setmot = 0;
    public static int setled = 0;

    /** 地图灯光模式配置（用于显示/隐藏地图灯光按钮） */
    public static String MAP_LIGHT_MODELS = "";
    /** 失联模式配置（用于显示/隐藏失联按钮） */
    public static String LOST_CONTACT_MODELS = "";

    public static int setsound = 0;
    public static int setcall = 0;
    public static int setrec = 0;
    public static int alert_fall = 0;
    public static int alert_strike = 0;


    public static final String ZX_LOCATE_INFO = "locate_info";

    public static String ZX_MAP_TYPE = "set_map_type";

    public static final String ZX_MAP_LIGHT = "zx_map_light";
    /**
     * Keys under which CommonUtils.saveTokenInfo stores MAP_LIGHT_MODELS and LOST_CONTACT_MODELS.
     */
    public static final String ZX_MAP_LIGHT_MODELS = "set_map_light_models";
    public static final String ZX_LOST_CONTACT_MODELS = "set_lost_contact_models";

    // ==================== 模式配置 ====================

    public static String ZX_LOCSIZE = "locsize";
    /** 登录模式 */
    public static String ZX_LOGIN_MODE = "login_mode";
    /** 报警模式 */
    public static String ZX_ALERT_MODE = "alert_mode";
    public static String ZX_REGU_NAME = "regu_name";
    public static String ZX_REGU_TYPE = "regu_type";
    public static String ZX_REGU_MOBILE = "regu_mobile";

    public static String SHAREFILE = "";

    public static String ZX_VOICE = "set_VOICE";
    public static String ZX_HEALTH = "set_HEALTH";
    public static String ZX_SILENT = "set_SILENT";
    public static String ZX_FIND = "set_FIND";
    public static String ZX_SUP = "set_SUP";
    public static String ZX_ALERT = "set_alert";
    public static String ZX_ALARM = "set_ALARM";

    /** QRmode */
    public static final String QRMODE = "qrmode";

    public static final String ZX_PUSH_CHANNEL_ID = "zx_push_channel_id";

    // ==================== 其他Key ====================

    public static final String ZX_SFB_REPORT_DATE = "zx_sfb_report_date";

    public static final String ZX_REFRESH_TIME = "refresh_time";
}
