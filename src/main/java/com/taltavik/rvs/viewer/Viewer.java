/*
 * Acts as a lazily created singleton that fronts the native base, auth and device layers and owns
 * the Command, Media and StreamerInfoMgr modules. Callers run init first, which starts the native
 * system and registers a connectivity receiver. Then setLoginInfo, which runs once until destroy:
 * it starts the CbpSys message loop, initializes the modules and registers for message sources 0,
 * 15 and 32. Only after that should login or connectStreamer be called. Incoming messages reach
 * onRecvMsg, which routes them by source to handlers that turn them into listener and callback
 * calls; destroy reverses the setup and clears isInit.
 */
package com.taltavik.rvs.viewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.cbp.CbpSysCb;
import com.taltavik.rvs.internal.AvsLog;
import com.taltavik.rvs.jni.NativeAuth;
import com.taltavik.rvs.jni.NativeBase;
import com.taltavik.rvs.jni.NativeDeviceInfo;
import com.taltavik.rvs.viewer.bean.DemoCameraInfo;
import com.taltavik.rvs.viewer.callback.CustomCommandListener;
import com.taltavik.rvs.viewer.callback.DemoCameraListCallback;
import com.taltavik.rvs.viewer.callback.LanSearchCallback;
import com.taltavik.rvs.viewer.callback.StreamerLocationListener;
import com.taltavik.rvs.viewer.callback.StreamerStateListener;
import com.taltavik.rvs.viewer.callback.ViewerCallback;
import com.taltavik.rvs.viewer.constant.AuthorProgress;
import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RvsPerrConnType;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;
import com.taltavik.rvs.viewer.util.AppUtil;
import com.taltavik.rvs.viewer.util.NetUtil;
import com.taltavik.rvs.viewer.util.SymbolPersistTool;

/**
 * SDK 入口类
 *
 */
public final class Viewer implements CbpSysCb {
	/**
	 * Prefixed, with no separator, to the native SDK version in getRvsVersion.
	 */
	private static final String VERSION = "4.1.01";

	private static final String TAG = Viewer.class.getSimpleName();
	/**
	 * Created on the first getViewer call; destroy does not clear it, so the same object is reused
	 * after a destroy and init cycle.
	 */
	private static Viewer instance;


	private NativeBase nativeBase;
	private NativeAuth nativeAuth;
	private NativeDeviceInfo nativeDevice;
	private Command command;
	private Media media;
	private StreamerInfoMgr streamerInfoMgr;
	/**
	 * 收到流媒体状态回调的接口
	 */
	private StreamerStateListener streamerStateListener;
	/**
	 * 收到登陆，流媒体等状态的回调
	 */
	private ViewerCallback viewerCallback;
	/**
	 * 摄像头列表的回调
	 */
	private DemoCameraListCallback demoCameraListCallback;
	/**
	 * 获取流媒体地理位置的回调
	 */
	private StreamerLocationListener streamerLocationListener;

	private Context appContext;

	private String appVersion;

	/**
	 * Keeps repeated init calls from registering the connectivity receiver twice, and tells
	 * destroy whether there is anything to unregister.
	 */
	private boolean registRecerver;

	/**
	 * Set when setAuthInfo returns 999; login then reports a failed result before still starting
	 * native auth.
	 */
	private boolean wrongPackage = false;

	/**
	 * Makes setLoginInfo run only once until destroy resets it.
	 */
	private boolean isInit = false;// 是否已设置登录信息

	// 内部使用回调类
	private CustomCommandListener internalCommandLister = new CustomCommandListener() {

		@Override
		public void onCustomCommandListener(long cid, int type, String data) {
			// Only type 2 is handled, and its data is parsed into latitude and longitude. The
			// receiver is whichever listener was last passed to getStreamerLocation, because each
			// call replaces it.
			if (2 == type) {
				// 内部使用
				InternalCommand.StreamerLocationCommand.StreamerLocation sl = InternalCommand.StreamerLocationCommand.Get
						.getLocation(data);
				if (null != streamerLocationListener) {
					streamerLocationListener.onGetStreamerLocation(
							sl.latitude, sl.longitude);
				}
			}
		}
	};

	/**
	 * Fires on CONNECTIVITY_ACTION once init has registered it, and re-reads the local IP so
	 * native auth follows the current address.
	 */
	private BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			AvsLog.i(Viewer.class,
					"connectionChangeReceiver : onReceive()",
					"network changed...");
			setLocalIp(context);
		}
	};

	/**
	 * Only builds objects and hooks the internal listener; no native system setup happens until
	 * init and setLoginInfo.
	 */
	private Viewer() {
		nativeBase = new NativeBase();
		nativeAuth = new NativeAuth();
		nativeDevice = NativeDeviceInfo.getInstance();
		command = new Command();
		media = new Media();
		streamerInfoMgr = new StreamerInfoMgr();
		command.setInternalCommandListener(internalCommandLister);
	}

	/**
	 * 创建SDK实例
	 * 
	 * @return SDK 实例
	 */
	public static Viewer getViewer() {
		if (instance == null) {
			instance = new Viewer();
		}
		return instance;
	}

	/**
	 * 获取Command模块实例
	 * 
	 * @return Command模块实例
	 * @see Command
	 */
	public Command getCommand() {
		return command;
	}

	/**
	 * 获取Media模块实例
	 * 
	 * @return Media模块实例
	 * @see Media
	 */
	public Media getMedia() {
		return media;
	}

	/**
	 * 获取StreamerInfo模块实例
	 * 
	 * @return StreamerInfo模块实例
	 * @see StreamerInfoMgr
	 */
	public StreamerInfoMgr getStreamerInfoMgr() {
		return streamerInfoMgr;
	}

	/**
	 * @brief 初始化SDK
	 * 
	 * @param appContext
	 *            APP 上下文
	 * @param appVersion
	 *            用户APP的版本号
	 * @param host
	 *            SDK使用的域名
	 * @param appKey
	 *            rvs application key
	 * @return 初始化成功返回true，失败返回false。
	 * @see Viewer#destroy()
	 */
	public boolean init(Context appContext, String appVersion, String host,
			String appKey) {
		// Stored before sysInit, so they are kept even if init fails. setLoginInfo later uses
		// appContext for the local IP, and appVersion is sent to the native device when login
		// reaches CONNECTED.
		this.appContext = appContext;
		this.appVersion = appVersion;
		SymbolPersistTool.init(appContext);

		AvsLog.i(Viewer.class, "init()", "sdk sysInit, SDK version = "
				+ VERSION);

		// A nonzero result returns before the receiver is registered, so destroy skips
		// unregistering.
		if (nativeBase.sysInit(appContext, host, appKey) != 0) {
			return false;
		}

		// 网络检测
		if (!registRecerver) {
			// Registered on the application context so it is not tied to an activity's lifetime.
			this.appContext.getApplicationContext().registerReceiver(
					connectionChangeReceiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			registRecerver = true;
		}
		AvsLog.i(Viewer.class, "init()", "sdk init success");
		return true;
	}

	/**
	 * @brief 释放RVS_SDK资源
	 * 
	 * @return void
	 * 
	 * @see Viewer#init(Context appContext, String appVersion, String host,
	 *      String appKey)
	 */
	public void destroy() {

		// Exceptions are caught and logged so the rest of the teardown still runs.
		if (registRecerver) {
			try {
				appContext.getApplicationContext().unregisterReceiver(
						connectionChangeReceiver);
			} catch (Exception e) {
				AvsLog.e(Viewer.class, "destroy()",
						"unregisterReceiver fail");
			}
			registRecerver = false;
		}
		// Cleared before the module is destroyed; setLoginInfo attaches it again.
		command.setInternalCommandListener(null);
		command.destroy();
		media.destroy();
		nativeAuth.destroy();
		// Unregisters the same three sources setLoginInfo registered, before the message loop is
		// torn down.
		CbpSys.unregisterCallBack(0, this);
		CbpSys.unregisterCallBack(15, this);
		CbpSys.unregisterCallBack(32, this);
		CbpSys.destroyMsgLoop();

		nativeBase.sysDestroy();
		// Lets a later setLoginInfo run its full setup again.
		isInit = false;

	}

	/**
	 * @brief 设置Rvs登录参数信息
	 * @param username
	 *            用户名
	 * @param cid
	 *            cid
	 * @param password
	 *            密码
	 * @param authKey
	 *            认证key
	 */
	public void setLoginInfo(String username, long cid,
			String password, String authKey) {
		// Calls made after the first one are ignored, including new credentials, until destroy.
		if (isInit) {
			return;
		}

		// Symbol saved earlier by handleLoginMsg message 2, so it carries over from a previous
		// session.
		String lanSymbol = SymbolPersistTool.getAvsSymbol();
		// Nulls become empty strings before the native call.
		if (username == null) {
			username = "";
		}
		if (password == null) {
			password = "";
		}
		if (authKey == null) {
			authKey = "";
		}
		// The cid is passed as a decimal string, for example 42 becomes "42".
		int setAuthInfoResult = nativeAuth.setAuthInfo(username,
				String.valueOf(cid), password, authKey, lanSymbol);
		if (999 == setAuthInfoResult) {
			wrongPackage = true;
		}
		// Reverse of destroy: the loop starts, the modules initialize, then the callbacks for
		// sources 0, 15 and 32 that onRecvMsg dispatches are registered.
		CbpSys.initMsgLoop();
		nativeAuth.init();
		command.init();
		// Re-attached because destroy sets it to null.
		command.setInternalCommandListener(internalCommandLister);
		media.init();
		streamerInfoMgr.init();
		CbpSys.registerCallBack(0, this);
		CbpSys.registerCallBack(15, this);
		CbpSys.registerCallBack(32, this);

		// Uses the context stored by init, so init must come first.
		setLocalIp(appContext);

		nativeDevice.setLanguage(AppUtil.getDefaultRvsLanguage());
		nativeDevice.setOsVersion("Android-" + Build.VERSION.RELEASE);
		isInit = true;
	}

	/**
	 * @brief 获取RVS版本号
	 * @param none
	 * @return RVS版本号
	 */
	public String getRvsVersion() {
		return VERSION + nativeBase.getSDKVersion();
	}

	/**
	 * @brief 获取CID
	 * @param none
	 * @return CID
	 */
	public long getCID() {
		// Returns 0 when the native CID is null, empty or contains non-digit characters.
		if (TextUtils.isEmpty(nativeDevice.getCid()) || (!TextUtils.isDigitsOnly(nativeDevice.getCid()))) {
			return 0;
		}
		// For example "12345" gives 12345; a digit string too long for a long makes Long.valueOf
		// throw NumberFormatException.
		return Long.valueOf(nativeDevice.getCid());
	}

	public void setCallBack(ViewerCallback callBack) {
		this.viewerCallback = callBack;
	}

	/**
	 * 设置推送token
	 * 
	 * @param token
	 */
	public void setPushToken(String token) {
		nativeDevice.setPushToken(token);
	}

	/**
	 * 设置监听客户端收到的被控端的状态事件, 包含两个状态
	 * 
	 * <p>
	 * 1.被控端配置状态: 当被控端配置状态变化的时候，发出此回调
	 * <p>
	 * 2.被控端在线状态: 当被控端在线状态变化时，发出此回调
	 * <p>
	 * 
	 * @param streamerStateListener
	 *            监听器
	 * 
	 */
	public void setStreamerStateListener(StreamerStateListener streamerStateListener) {
		this.streamerStateListener = streamerStateListener;
	}

	/**
	 * 发起登陆请求
	 */
	public void login() {
		// Reports state 3, progress 0 and error 999, but does not return, so nativeAuth.start
		// still runs.
		if (wrongPackage) {
			if (null != viewerCallback) {
				viewerCallback.onLoginResult(
						LoginState.valueOfInt(3), 0,
						LoginError.valueOfInt(999));
			}

		}

		nativeAuth.start();
	}

	/**
	 * 登出
	 */
	public void logout() {
		nativeAuth.stop();
	}

	/**
	 * 与被控服务器建立连接。
	 * 
	 * @param cid
	 *            被控服务器的CID
	 * @param userID
	 *            被控服务器的账号，如无，传null
	 * @param password
	 *            被控服务器的密码，如无，传null
	 * @return 是否成功连接
	 * 
	 * @see Viewer#disconnectStreamer(long)
	 */
	public boolean connectStreamer(long cid, String userID, String password) {
		// A native result of 0 counts as success, and any other value as failure.
		return nativeAuth.setAvsCid(cid, userID, password) == 0;
	}

	/**
	 * 断开与此被控服务器的连接
	 * 
	 * @param cid
	 *            指定被控服务器的CID。
	 * 
	 * @return 是否断开成功
	 */
	public boolean disconnectStreamer(long cid) {
		return nativeAuth.delAvsCid(cid) == 0;
	}

	/**
	 * 搜索局域网内的被控设备
	 * 
	 * @param cb
	 *            LanSearch的回调接口
	 */
	public void lanSearchStreamer(LanSearchCallback cb) {
		// The callback is set before the search starts, so early results already have a target.
		nativeAuth.setLanSearchResultCallback(cb);
		nativeAuth.startLansearch();
	}

	/**
	 * 结束搜索局域网内的被控设备
	 */
	public void stopLanSearchStreamer() {
		nativeAuth.stopLansearch();
	}

	/**
	 * 判断是否客户端与流媒体处于同一内网
	 * 
	 * @param cid
	 *            流媒体CID
	 * @return
	 */
	public boolean checkSameLanNetwork(long cid) {
		return nativeAuth.checkSameLanNetWork(cid);
	}

	/**
	 * 获取流媒体设备的地理位置
	 * 
	 * @param cid
	 *            设备的CID
	 * @param listener
	 * @return true发送命令成功，否则发送命令失败
	 */
	public boolean getStreamerLocation(long cid,
			StreamerLocationListener listener) {
		streamerLocationListener = listener;
		// Only reports whether the command was sent; the location arrives later through the
		// internal listener's type 2 branch. getBytes uses the platform default charset.
		return command.sendInternalCommand(cid,
				1,
				0,
				"GET_STREAMER_LOCATION".getBytes(), null);
	}

	/**
	 * 激活云服务
	 * 
	 * @param cid
	 * @return true激活成功，否则激活失败
	 */
	public boolean activateCloudService(long cid) {
		return nativeAuth.setCloudBegin(cid) == 0;
	}

	/**
	 * 监听得到的摄像头列表信息
	 * 
	 * @param demoCameraListCallback
	 */
	public void setDemoCameraListListener(
			DemoCameraListCallback demoCameraListCallback) {
		this.demoCameraListCallback = demoCameraListCallback;
	}

	/**
	 * @detail 获取当前连接通道
	 * @param cid
	 *            连接流媒体的cid
	 * @return 连接流媒体的通道类型
	 * @see RvsPerrConnType
	 */
	public RvsPerrConnType getRvsPerrConnType(long cid) {
		// Converts the native integer into the enum.
		return RvsPerrConnType.valueOfInt(nativeAuth.getPerrConnType(cid));
	}

	/**
	 * 设置是否开启debug信息
	 * 
	 * @param enable
	 *            是否开启debug信息
	 */
	public void setDebugEnable(boolean enable) {
		// Switches native debug output and Java-side logging together.
		nativeBase.enableDebug(enable);
		AvsLog.enableLog(enable);
	}

	/**
	 * 关闭日志
	 */
	public void closeLog() {
		nativeBase.closeLog();
	}

	/** for SDK inner message broadcast **/
	@Override
	public int onRecvMsg(CbpMessage msg) {

		// The cases match the source ids registered in setLoginInfo: 0 is base, 15 is login and 32
		// is cbrr. Others are ignored, and 0 is returned in every case.
		switch (msg.getSrcPid()) {
		case 0:
			handleBaseMsg(msg);
			break;
		case 15:
			handleLoginMsg(msg);
			break;
		case 32:
			handleCbrrMsg(msg);
			break;
		default:
			break;
		}

		return 0;
	}

	private void handleBaseMsg(CbpMessage msg) {
		switch (msg.getMsgID()) {
		// Message 6 carries the new CID as a string at index 6, parsed with Long.valueOf, which
		// throws on non-numeric text.
		case 6:
			if (viewerCallback != null) {
				viewerCallback
						.onUpdateCID(Long.valueOf(msg.getStr(6)));
			}
			break;
		}
	}

	private void handleLoginMsg(CbpMessage msg) {

		switch (msg.getMsgID()) {

		// Reads state, progress and error from indexes 0, 1 and 2, defaulting to 0. Before the
		// callback, a CONNECTED state pushes appVersion to the native device. The whole branch,
		// logging included, is skipped when no viewerCallback is set.
		case 0:
			if (viewerCallback != null) {
				LoginState loginState = LoginState.valueOfInt(msg
						.getUI(0, 0));
				if (loginState == LoginState.CONNECTED) {
					if (appVersion != null) {
						nativeDevice.setVersion(appVersion);
					}
				}
				int authProgress = msg.getUI(1, 0);
				int errCode = msg.getUI(2, 0);
				viewerCallback.onLoginResult(loginState, authProgress,
						LoginError.valueOfInt(errCode));

				String loginStr = loginState.toString();
				String authProStr = AuthorProgress.valueOfInt(authProgress).toString();
				String errCodeStr = String.valueOf(LoginError.valueOfInt(errCode));
				// Pieces are joined without separators, so labels run into the previous value.
				AvsLog.i(Viewer.class, "handleLoginMsg()", "LoginState = "
						+ loginStr + "AuthorProgress = " + authProStr
						+ "LoginError = " + errCodeStr);
			}
			break;
		// The symbol string is persisted here and read back by the next setLoginInfo.
		case 2:
			SymbolPersistTool.saveAvsSymbol(msg
					.getStr(0));
			break;

		case 3:
			if (streamerStateListener != null) {
				// The cid is read at index 0 and the config state at index 1, defaulting to 0.
				long cid = msg.getXXLSIZE(0, 0);
				int cfgState = msg.getUI(1, 0);
				streamerStateListener.onStreamerConfigState(cid,
						StreamerConfigState.valueOfInt(cfgState));
			}
			break;

		case 4:
			if (streamerStateListener != null || viewerCallback != null) {
				long cid = msg.getXXLSIZE(0, 0);
				int status = msg.getUI(1, 0);
				// CANUSE reports presence valueOfInt(1) and session state vauleOfInt(2). Any other
				// status passes the raw status to the presence listener and session state
				// vauleOfInt(3). For example, if status is not CANUSE, the presence listener
				// receives StreamerPresenceState.valueOfInt(status).
				if (status == StreamerPresenceState.CANUSE.intValue()) {

					if (streamerStateListener != null) {
						streamerStateListener
								.onStreamerPresenceState(
										cid,
										StreamerPresenceState
												.valueOfInt(1));

					}

					if (viewerCallback != null) {
						viewerCallback
								.onSessionStateChange(
										msg.getXXLSIZE(
												0, 0),
										RvsSessionState
												.vauleOfInt(2));

					}

				} else {

					if (streamerStateListener != null) {
						streamerStateListener
								.onStreamerPresenceState(cid,
										StreamerPresenceState.valueOfInt(status));

					}
					if (viewerCallback != null) {
						viewerCallback
								.onSessionStateChange(
										msg.getXXLSIZE(
												0, 0),
										RvsSessionState
												.vauleOfInt(3));

					}
				}
			}
			break;
		}

	}

	private void handleCbrrMsg(CbpMessage msg) {

		switch (msg.getMsgID()) {
		case 2:
			if (demoCameraListCallback != null) {
				// The provider id is read at index 10 and the HTTP handle at index 8; the camera
				// list is fetched from native code synchronously inside the message callback.
				int providerID = msg.getUI(10, 0);
				long httpHandle = msg.getHandle(8);
				DemoCameraInfo[] demoCameras = nativeAuth.getDemoCamerainfo(
						httpHandle, providerID);
				demoCameraListCallback.cameraList(demoCameras);
			}
			break;
		}
	}

	public void setLocalIp(Context context) {
		String ip = NetUtil.getLocalIp();
		nativeAuth.setLoacalIp(ip);
		if ("0.0.0.0".equals(ip)) {
			if (null != viewerCallback) {
				viewerCallback.onLoginResult(LoginState.DISCONNECT, 0,
						LoginError.LOCAL_IP_ERR);
			}
		}
	}

	public void setLanEnable(boolean enable) {

		// Maps the flag to native network status 1 for true and 0 for false.
		if (enable) {
			nativeAuth.setNetWorkStatus(1);
		} else {
			nativeAuth.setNetWorkStatus(0);
		}
	}

	public void setLocalIp(String ip) {
		// Same handling as the context variant, but with an address supplied by the caller instead
		// of one read from NetUtil.
		nativeAuth.setLoacalIp(ip);
		if ("0.0.0.0".equals(ip)) {
			if (null != viewerCallback) {
				viewerCallback.onLoginResult(LoginState.DISCONNECT, 0,
						LoginError.LOCAL_IP_ERR);
			}
		}
	}

}
