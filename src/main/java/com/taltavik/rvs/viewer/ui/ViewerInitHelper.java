/*
 * Wraps setup of the shared Viewer SDK. Construction loads the native libraries and fetches the
 * Viewer. login() validates the paths and credentials a subclass supplies, initialises the Viewer,
 * registers this object for its callbacks and starts login, and logout() tears it down. Three
 * static flags, shared by every instance, guard against repeated init, login and logout, so a
 * second instance built while initialised reuses the Viewer instead of loading again. Subclasses
 * supply credentials and receive login, session and streamer events through the abstract callback
 * methods, and the expected call order is construct, login, then logout.
 */
package com.taltavik.rvs.viewer.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.taltavik.rvs.internal.AvsLog;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.StreamerInfoUpdateCallback;
import com.taltavik.rvs.viewer.callback.StreamerStateListener;
import com.taltavik.rvs.viewer.callback.ViewerCallback;
import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerInfoType;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;

public abstract class ViewerInitHelper implements ViewerCallback, StreamerStateListener, StreamerInfoUpdateCallback{
	private final static String TAG = ViewerInitHelper.class.getSimpleName();
	
	protected Context context;
	protected Viewer viewer;
	
	/**
	 * Static, so shared by all instances: set by init and cleared by logout.
	 */
	private static boolean hasInit = false;
	/**
	 * Set at the end of login and cleared by logout; while true, login returns early.
	 */
	private static boolean hasLogin = false;
	/**
	 * Set by logout and cleared by a fresh init or by login; while true, logout returns early.
	 */
	private static boolean hasLogout = false;

	public ViewerInitHelper(Context context){
		this.context = context;

		// A second helper built while initialised skips loadLibs and only takes the existing
		// Viewer.
		if(hasInit){
			AvsLog.w(ViewerInitHelper.class, "Has init, should init once.");
			viewer = Viewer.getViewer();
		}else{
			init();
			// Clearing hasLogout lets logout run again for this new init.
			hasLogout = false;
		}
	}
	
	private void init() {
		loadLibs();
		viewer = Viewer.getViewer();
		hasInit = true;
	}
	
	public void logout(){
		if(hasLogout){
			AvsLog.w(ViewerInitHelper.class, "logout()", "Has logout");
			return;
		}

		// Logs out before destroying; the flag resets below let a newly built helper init and log
		// in again.
		viewer.logout();
		viewer.destroy();

		hasLogout = true;
		hasInit = false;
		hasLogin = false;
	}
	
	public void login(){
		if(hasLogin){
			AvsLog.w(ViewerInitHelper.class, "login()", "Has login, should login once.");
			return;
		}

		// Init
		String configPath = getConfigPath();
		// Empty strings are also rejected with NullPointerException, so an overriding path getter
		// must return a non-empty path.
		if(configPath == null){
			throw new NullPointerException("getConfigPath() can not return null.");
		}else if("".equals(configPath)){
			throw new NullPointerException("getConfigPath() can not return \"\".");
		}

		String cachePath = getCachePath();
		if(cachePath == null){
			throw new NullPointerException("getCachePath() can not return null.");
		}else if("".equals(cachePath)){
			throw new NullPointerException("getCachePath() can not return \"\".");
		}

		// init runs before setLoginInfo and login below; getAppVersion passes null if the package
		// lookup fails.
		viewer.init(context, getAppVersion(), configPath, cachePath);
		AvsLog.i(ViewerInitHelper.class, "login()", "configPath = " + configPath + ", cachePath = " + cachePath);
		// Open SDK debug
		viewer.setDebugEnable(true);

		// API key and so on
		String companyID = getCompanyID();
		if(companyID==null){
			throw new NullPointerException("getCompanyID() can not return null.");
		}else if("".equals(companyID)){
			throw new NullPointerException("getCompanyID() can not return \"\".");
		}

		String appID = getAppID();
		if(appID==null){
			throw new NullPointerException("getAppID() can not return null.");
		}else if("".equals(appID)){
			throw new NullPointerException("getAppID() can not return \"\".");
		}

		// Unlike the IDs, an empty license is accepted and only null is rejected; the long company
		// key is passed unchecked.
		String license = getLicense();
		if(license==null){
			throw new NullPointerException("getLicense() can not return null.");
		}

		viewer.setLoginInfo(companyID, getCompanyKey(), appID, license);
		AvsLog.i(ViewerInitHelper.class, "login()", "companyID = " + companyID + ", appID = " + appID);

		// Login
		viewer.setCallBack(this);
		viewer.setStreamerStateListener(this);
		Viewer.getViewer().getStreamerInfoMgr().setStreamerInfoUpdateCallback(this);
		viewer.login();

		// The flags are set as soon as login is requested, not when onLoginResult reports success,
		// so a second login call is blocked until logout.
		hasLogin = true;
		hasLogout = false;
		AvsLog.i(ViewerInitHelper.class, "login()", "start to login.");
	}

	/**
	 * Loads the native libraries in a fixed order; a caught exception is logged and then kills the
	 * app's own process.
	 */
	private void loadLibs(){
		try {
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("ffmpeg");
			System.loadLibrary("rtmp");
			System.loadLibrary("sdk30");
			System.loadLibrary("viewer30");
			System.loadLibrary("ichaudio");
			AvsLog.i(ViewerInitHelper.class, "loadLibs()", "load libs success.");
		} catch (Exception e) {
			e.printStackTrace();
			AvsLog.e(ViewerInitHelper.class, "loadLibs()", "load libs fail.");
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	/**
	 * Returns the versionName of this app's own package, or null when the package manager cannot
	 * find it.
	 */
	private String getAppVersion() {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			String version = packInfo.versionName;
			AvsLog.i(ViewerInitHelper.class, "getAppVersion()", "Developer's app version = " + version);
			return version;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			AvsLog.e(ViewerInitHelper.class, "getAppVersion()", "get Developer's app version fail.");
		}
		return null;
	}

	public String getConfigPath(){
		return context.getFilesDir().getAbsolutePath();
	}
	
	/**
	 * With external storage mounted, returns its root plus "/Viewer_" and the package name, e.g.
	 * package a.b gives "<root>/Viewer_a.b". Otherwise it falls back to getConfigPath(), which is
	 * the internal files directory unless overridden.
	 */
	public String getCachePath(){
		String appName = "/Viewer_" + context.getPackageName();
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			//Save to external storage if have.
			return Environment.getExternalStorageDirectory().getAbsolutePath() + appName;
		}else{
			return getConfigPath();
		}
	}
	
	/**********************************************************
	 * Need override
	 **********************************************************/
    public abstract String getCompanyID();
    public abstract long getCompanyKey();

	public abstract String getAppID();
	public abstract String getLicense();

	/**
	 * Called by the Viewer once login() has registered this object as its callback.
	 */
	@Override
	public abstract void onLoginResult(LoginState loginState, int errCode, LoginError loginError);
	@Override
	public abstract void onUpdateCID(long streamerId);
	@Override
	public abstract void onSessionStateChange(long streamerId, RvsSessionState state);
	@Override
	public abstract void onStreamerConfigState(long streamerId, StreamerConfigState state);
	@Override
	public abstract void onStreamerInfoUpdate(long streamerId, StreamerInfoType type);
	@Override
	public abstract void onStreamerPresenceState(long streamerId, StreamerPresenceState state);

}
