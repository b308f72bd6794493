/*
 * Provides a base tab fragment whose view is built from getLayoutId() and then set up through the
 * initViews, initData and initListener hooks, in that order. It forwards many Activity and Context
 * style calls to mContext or the host activity, so subclasses can call them as if they were
 * activities. An EventBus subscription is held only between onResume and onPause. Several helpers
 * assume the host is HomeActivity and use its current fragment to decide whether this tab is the
 * one selected. Hidden-state changes reach subclasses through myHideChange, minus the first one.
 */
package com.melvidor.gps365.base;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.activity.home.HomeActivity;
import com.melvidor.gps365.util.EventBusUtils;
import com.melvidor.gps365.util.RegisterReceiverHelper;
import com.melvidor.gps365.util.SharedPreferenceUtil;
import com.melvidor.gps365.widget.MProgressDilog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class TabBaseFragment2 extends Fragment {

    /**
     * android的log
     */
    protected String tag = getClass().getSimpleName() + ":-------";
    protected Context mContext;
    /**
     * 进度条
     */
    protected MProgressDilog mProgressDilog;

    /**
     * The callback returns false, so Handler's own handleMessage still runs after onHandleMessage;
     * subclasses override onHandleMessage to process messages.
     */
    protected Handler mHandler = new Handler(message -> {
        onHandleMessage(message);
        return false;
    });

    public String NOTIFICATION_SERVICE = Context.NOTIFICATION_SERVICE;
    public View mInflate;

    public SharedPreferenceUtil preferenceUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Taken from the application singleton, so every fragment shares one preference helper.
        preferenceUtil = MelviDorApplication.getSharedPreferenceUtil();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing container with attachToRoot false gives the root its layout params while leaving
        // the attach to the fragment manager; mInflate must be set before the hooks below, because
        // findViewById here searches it.
        this.mInflate = inflater.inflate(getLayoutId(), container, false);
        mContext = getActivity();
        // Views are set up first so initData and initListener can use them; reordering these calls
        // would hand them unbound views.
        initViews();
        initData(savedInstanceState);
        initListener();
        // Cleared only after all hooks finish, so isDestroyView() reports true while the view is
        // still being set up.
        isDestroyView = false;
        return this.mInflate;
    }

    public abstract void tabChange(int who);

    @Override
    public void onDestroyView() {
        // Set before super.onDestroyView so code reacting to teardown already sees the view as
        // gone.
        isDestroyView = true;
        super.onDestroyView();
    }

    /**
     * 获取布局文件的ID
     */
    public abstract int getLayoutId();

    /**
     * 初始化布局文件View
     */
    protected void initViews() {

    }

    /**
     * 初始化数据
     */
    public abstract void initData(Bundle savedInstanceState);

    /**
     * 初始化监听器
     */
    public abstract void initListener();

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The "actionid" extra is read as a string and parsed to an int, for example "7"
            // becomes 7; missing extras, a missing key or non-numeric text throws and is
            // swallowed, leaving the previous actionId unchanged.
            MelviDorApplication.mInstance.actionId = Integer.parseInt(getActivity().getIntent().getExtras().getString("actionid"));

        } catch (Exception e) {

        }

        // Paired with the unregister in onPause, so events are only delivered while the fragment
        // is resumed.
        EventBusUtils.register(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusUtils.unregister(this);
    }


    public void onBackPressed() {
    }

    public void startActivityWithAnim(Intent intent) {
        startActivity(intent);
        // The transition is set after starting the activity so it applies to that launch; this
        // needs an attached activity.
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
    }

    public void startForResultActivityWithAnim(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
    }

    /**
     * Maps a heading in degrees to one of eight localized compass labels, each covering about 45
     * degrees around its centre.
     */
    public String getDirection(int angle) {
        try {
            // Branches are tested top to bottom, so shared bounds go to the earlier one: 23 gives
            // N, 68 gives NE, and 337 or 338 gives N.
            if ((angle >= 337 && angle <= 360) || (angle >= 0 && angle <= 23)) {
                return getResources().getString(R.string.direction_N);
            } else if (angle >= 23 && angle <= 68) {
                return getResources().getString(R.string.direction_NE);
            } else if (angle >= 68 && angle <= 113) {
                return getResources().getString(R.string.direction_E);
            } else if (angle >= 113 && angle <= 158) {
                return getResources().getString(R.string.direction_ES);
            } else if (angle >= 158 && angle <= 203) {
                return getResources().getString(R.string.direction_S);
            } else if (angle >= 203 && angle <= 248) {
                return getResources().getString(R.string.direction_SW);
            } else if (angle >= 248 && angle <= 293) {
                return getResources().getString(R.string.direction_W);
            } else if (angle >= 293 && angle <= 338) {
                return getResources().getString(R.string.direction_WN);
            }

        } catch (Exception e) {

        }


        // Reached for angles outside 0 to 360, such as -5 or 400, and when the resource lookup
        // throws.
        return "";
    }

    /**
     * Looks only inside the inflated layout, so it returns nothing useful before onCreateView has
     * set mInflate.
     */
    public <T extends View> T findViewById(int id) {
        return mInflate.findViewById(id);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter iFilter) {
        // Uses the context captured in onCreate or onCreateView, so the receiver must be
        // unregistered through the same helper.
        RegisterReceiverHelper.registerReceiver(mContext, receiver, iFilter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        RegisterReceiverHelper.unregisterReceiver(mContext, receiver);
    }

    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }

    }

    public boolean isFinishing() {
        // A detached fragment counts as finishing; isDestroyed treats it the same way, so
        // isNullForView is true whenever there is no host.
        return getActivity() == null || getActivity().isFinishing();
    }

    public boolean isDestroyed() {
        return getActivity() == null || getActivity().isDestroyed();
    }

    public void moveTaskToBack(boolean nonRoot) {

        // Unlike finish(), this does not check for a null activity, so the fragment must be
        // attached.
        getActivity().moveTaskToBack(nonRoot);
    }

    public Context getApplicationContext() {
        return mContext.getApplicationContext();
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        return mContext.getSharedPreferences(name, mode);
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    public void runOnUiThread(Runnable runnable) {
        // Runs on the main thread through ViewUtils, so it works even when the fragment has no
        // activity.
        ViewUtils.runOnUiThread(runnable);
    }

    public Object getSystemService(String name) {
        return mContext.getSystemService(name);
    }

    public PackageManager getPackageManager() {
        return mContext.getPackageManager();
    }

    public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
        mContext.grantUriPermission(toPackage, uri, modeFlags);

    }

    public Window getWindow() {
        return getActivity().getWindow();
    }

    public Context getBaseContext() {
        return getActivity().getBaseContext();
    }

    public void sendBroadcast(Intent intent) {
        mContext.sendBroadcast(intent);
    }

    public void startService(Intent intent) {
        mContext.startService(intent);
    }

    public void stopService(Intent intent) {
        mContext.stopService(intent);
    }

    public Application getApplication() {
        return getActivity().getApplication();
    }

    public void setResult(int resultCode) {
        getActivity().setResult(resultCode);
    }

    public void onPrepareDialog(int id, Dialog dialog) {
        return;
    }

    public void showDialog(int id) {
        getActivity().showDialog(id);
    }

    protected void onHandleMessage(Message msg) {

    }

    public Dialog onCreateDialog(int id) {
        return null;
    }

    public WindowManager getWindowManager() {
        return getActivity().getWindowManager();
    }

    public int getCurIndex() {
        // The host must be HomeActivity; any other host throws ClassCastException here and in
        // mapChange.
        return ((HomeActivity) getActivity()).getCurIndex();
    }

    public void mapChange() {
        ((HomeActivity) getActivity()).mapChange();
    }


    /**
     * Catches every posted event type on the main thread and gives each subclass at least one
     * subscriber method, which EventBus registration requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {

    }

    /**
     * True until the first onCreateView finishes and again after onDestroyView.
     */
    private boolean isDestroyView = true;

    public boolean isDestroyView() {
        return isDestroyView;
    }

    public void myHideChange(boolean hide) {

    }

    // The first onHiddenChanged call is skipped
    private boolean firstHideChange = true;

    /**
     * Clears the skip flag so later hide changes reach myHideChange; subclasses can call it before
     * the first toggle to keep that one too.
     */
    protected void enableFirstHideChange() {
        firstHideChange = false;
    }

    public boolean isFirstHideChange() {
        return firstHideChange;
    }

    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        // The first call only clears the flag; from the second call on, each change is forwarded
        // to myHideChange.
        if (isFirstHideChange()) {
            enableFirstHideChange();
        } else {

            myHideChange(hide);
        }

    }

    protected boolean isNullForView() {
        // True when there is no host activity or it is finishing or destroyed.
        return isFinishing() || isDestroyed();
    }

    /**
     * Returns null when detached or when the host is not HomeActivity, so isCurSelectFragment is
     * then false.
     */
    protected Fragment getCurFragment() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof HomeActivity) {
               return  ((HomeActivity) getActivity()).getCurFragment();
            }
        }
        return null;
    }

    protected boolean isCurSelectFragment() {
        return getCurFragment() != null && this.equals(getCurFragment());
    }

    protected boolean isLive() {
        // True only when the host activity is alive and this fragment is the one HomeActivity
        // reports as current.
        return ActivityUtils.isActivityAlive(getActivity()) && isCurSelectFragment();

    }
}
