/*
 * Gates ADs+ ad work on an initialization state held in a static volatile field. Callers hand
 * runnables to runWhenReady, which posts them to the main looper at once when READY, queues them
 * while INITIALIZING and drops them in any other state. The timeout overload can also post a
 * fallback callback. initSDKInMainProcess builds an ADPConfig from AdsPlusConfig and calls
 * ADP.initialize; its success callback sets READY and drains the queue onto the main handler. An
 * error or an exception goes through markInitFailed, which sets FAILED and discards the queued
 * work. The class also keeps static display statistics, updated by showAdsPlusSplashAd and read by
 * canShowAd, plus a current ad-type selector; all of this state is shared process-wide.
 */
package com.melvidor.gps365.activity.promotion;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.adp.sdk.ADP;
import com.adp.sdk.dto.ADPConfig;
import com.adp.sdk.dto.AdError;
import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * ADs+ SDK 管理器
 * 负责 ADs+ SDK 的初始化和广告管理（加载/展示需在初始化成功后进行）
 */
public class AdsPlusManager {
    private static final String TAG = "AdsPlusManager";

    /**
     * ADs+ 初始化状态
     */
    public enum InitState {
        /** 尚未调用 initialize */
        NOT_STARTED,
        /** 正在初始化 */
        INITIALIZING,
        /** 初始化成功，可请求/展示广告 */
        READY,
        /** 初始化失败，不请求不展示广告 */
        FAILED
    }

    /**
     * Volatile so that reads outside the lock, in isReady and the timeout path, see the latest
     * value written by whichever thread runs the init callbacks.
     */
    private static volatile InitState initState = InitState.NOT_STARTED;
    /**
     * Guarded by synchronizing on the list itself. It holds runnables submitted while INITIALIZING
     * and is emptied either by drainPendingWhenReady, which posts them, or by markInitFailed,
     * which discards them.
     */
    private static final List<Runnable> pendingWhenReady = new ArrayList<>();
    /**
     * Bound to the main looper, so every runnable this class releases runs on the UI thread,
     * whatever thread submitted it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    // 广告类型枚举
    public enum AdType {
        OWN_AD,     // 自有广告（原有的广告系统）
        ADS_PLUS    // ADs+ SDK广告
    }
    
    // ADs+广告监听器接口
    public interface AdsPlusSplashAdListener {
        void onAdLoaded();
        void onAdFailedToLoad(String error);
        void onAdClicked();
        void onAdClosed();
    }
    
    // 当前使用的广告类型
    private static AdType currentAdType = AdType.OWN_AD;
    
    // 广告展示统计
    private static long lastAdShowTime = 0;
    /**
     * lastAdShowTime starts at 0, so the first canShowAd call sees a different day, resets this
     * count, and finds the elapsed time far above the interval, which lets the first ad pass.
     */
    private static int todayAdShowCount = 0;
    /**
     * Written only by resetTodayAdShowCount, which sets it to the moment the daily count was
     * reset.
     */
    private static long todayAdShowTime = 0;

    /** ADs+ 当前是否已就绪（可安全调用 loadAd/showAd） */
    public static boolean isReady() {
        return initState == InitState.READY;
    }

    /** 获取当前初始化状态 */
    public static InitState getInitState() {
        return initState;
    }

    /**
     * ADs+ 已就绪时在主线程执行 runnable；正在初始化时排队，待初始化成功后执行；
     * 其他状态下不执行，也不调用任何 ADP 加载/展示接口。
     */
    public static void runWhenReady(Runnable runnable) {
        if (runnable == null) return;
        // The check and the add share a lock with the drain. If READY is written after this check
        // sees INITIALIZING, the drain waits for the lock and still picks up the added runnable,
        // so nothing is stranded in the list.
        synchronized (pendingWhenReady) {
            if (initState == InitState.READY) {
                mainHandler.post(runnable);
                return;
            }
            if (initState == InitState.INITIALIZING) {
                pendingWhenReady.add(runnable);
                LogUtils.i(TAG, "ADP 初始化中，广告加载已排队");
                return;
            }
        }
        // Reached for NOT_STARTED and FAILED: the runnable is dropped and the caller gets no
        // callback.
        LogUtils.w(TAG, "ADP 未就绪(" + initState + ")，跳过广告加载");
    }

    /**
     * 与 runWhenReady 相同，但支持超时回调：若 ADP 未初始化或初始化失败，立即执行 onTimeout；
     * 若在 timeoutMs 内 ADP 未成功就绪，则执行 onTimeout。
     */
    public static void runWhenReady(Runnable runnable, long timeoutMs, Runnable onTimeout) {
        if (runnable == null) {
            return;
        }
        // A null fallback becomes a no-op, so the posts below never receive null.
        if (onTimeout == null) {
            onTimeout = () -> {};
        }
        if (initState == InitState.READY) {
            mainHandler.post(runnable);
            return;
        }
        // In these states onTimeout is posted at once and the runnable is never run or queued.
        if (initState == InitState.FAILED || initState == InitState.NOT_STARTED) {
            LogUtils.w(TAG, "ADP 未就绪(" + initState + ")，执行超时回调");
            mainHandler.post(onTimeout);
            return;
        }
        // Delegates to the one-argument overload, which re-checks the state under the lock, so a
        // state that turned READY in the meantime still posts the runnable directly.
        runWhenReady(runnable);
        // With timeoutMs <= 0 no timer is set: the runnable runs if init succeeds, and nothing
        // runs if init fails.
        if (timeoutMs > 0) {
            final Runnable onTimeoutRunnable = onTimeout;
            // The runnable stays queued after the timer fires, so a late success runs both. For
            // example, with timeoutMs 3000 and success at 5 s, onTimeout runs at 3 s and the
            // runnable at 5 s; a failure at 1 s clears the queue and onTimeout still runs at 3 s.
            mainHandler.postDelayed(() -> {
                if (!isReady()) {
                    LogUtils.w(TAG, "ADP 初始化超时(" + timeoutMs + "ms)，执行超时回调");
                    mainHandler.post(onTimeoutRunnable);
                }
            }, timeoutMs);
        }
    }

    /** 在主线程执行所有排队的 runnable（初始化成功后由 onSuccess 调用） */
    private static void drainPendingWhenReady() {
        List<Runnable> toRun;
        // The list is copied and cleared under the lock and posted afterwards, so posting never
        // holds the lock.
        synchronized (pendingWhenReady) {
            if (pendingWhenReady.isEmpty()) return;
            toRun = new ArrayList<>(pendingWhenReady);
            pendingWhenReady.clear();
        }
        for (Runnable r : toRun) {
            mainHandler.post(r);
        }
    }

    /** 标记初始化失败并清空排队 */
    private static void markInitFailed(String reason) {
        // The state is set before the queue is cleared, so any runWhenReady call from here on
        // takes the skip or timeout path instead of queuing.
        initState = InitState.FAILED;
        synchronized (pendingWhenReady) {
            pendingWhenReady.clear();
        }
        LogUtils.e(TAG, "ADP 初始化失败: " + reason);
    }
    
    /**
     * 初始化ADs+ SDK
     * 仅记录日志，不调用 ADP 初始化
     */
    public static void initAdsPlusSDK(Context context) {
        try {
            // Both branches only log; this method never changes initState.
            if (initState != InitState.INITIALIZING && initState != InitState.READY) {
                LogUtils.i(TAG, "非广告版本，跳过ADs+ SDK初始化");
            } else {
                LogUtils.i(TAG, "ADP 已初始化或正在初始化，跳过");
            }
        } catch (Exception e) {
            markInitFailed(e.getMessage());
        }
    }
    
    /**
     * 获取当前进程名称，获取不到时返回 null
     */
    private static String getProcessName(Context context) {
        try {
            // Finds the current process by matching its pid in the running-process list and
            // returns the first match. Any exception in the lookup is logged, and the method falls
            // through to null.
            int pid = android.os.Process.myPid();
            
            // 在运行中的进程列表里查找当前进程
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "获取进程名失败: " + e.getMessage());
        }
        return null;
    }
    
    /**
     * 在主进程中初始化SDK（避免多进程初始化问题）
     */
    private static void initSDKInMainProcess(Context context) {
        try {
            
            // 创建配置
            ADPConfig.Builder configBuilder = new ADPConfig.Builder()
                    .setDebug(AdsPlusConfig.isDebugMode());
            
            if (AdsPlusConfig.isCcpaEnabled()) {
                configBuilder.setCCPA(1);
            }
            
            // The value 0 is forwarded as is; only a negative mode leaves COPPA unset on the
            // builder.
            if (AdsPlusConfig.getCoppaMode() >= 0) {
                configBuilder.setCoppa(AdsPlusConfig.getCoppaMode());
            }
            
            ADPConfig config = configBuilder.build();
            
            // 初始化SDK：仅在 onSuccess 中才将状态置为 READY 并执行排队的广告任务
            ADP.initialize(config, AdsPlusConfig.getAppId(), context, new ADP.InitCallback() {
                @Override
                public void onSuccess() {
                    // READY is written before the drain, so runWhenReady calls made from now on
                    // post directly, while the drain posts the runnables queued earlier.
                    initState = InitState.READY;
                    LogUtils.i(TAG, "ADs+ SDK初始化成功");
                    drainPendingWhenReady();
                }
                
                @Override
                public void onError(AdError e) {
                    // A null error is logged as "unknown" rather than throwing inside the
                    // callback.
                    markInitFailed(e != null ? e.getMessage() : "unknown");
                }
            });
            
        } catch (Exception e) {
            // A synchronous throw from building the config or calling initialize marks the state
            // FAILED, the same as an SDK error.
            markInitFailed(e.getMessage());
        }
    }
    
    /**
     * 检查是否应该显示ADs+广告（当前始终返回 false）
     */
    public static boolean shouldShowAdsPlusAd() {
        AdsPlusConfig.isAdsPlusEnabled();
        return false;
    }
    
    /**
     * 检查是否可以展示广告（频率控制）
     */
    private static boolean canShowAd() {
        // The result rests only on the interval; the daily count is reset on a new day but is not
        // compared here. For example, with the last show at 10:00:00, a check at 10:00:20 gives
        // 20000 < 30000 and returns false.
        long currentTime = System.currentTimeMillis();
        
        // 如果是新的一天，重置计数
        if (!isSameDay(currentTime, lastAdShowTime)) {
            resetTodayAdShowCount();
        }
        
        // 检查是否满足间隔时间
        return (currentTime - lastAdShowTime) >= AdsPlusConfig.getMinIntervalBetweenAds();
    }
    
    /**
     * 检查是否为同一天
     */
    private static boolean isSameDay(long time1, long time2) {
        // Both calendars use the default time zone and compare YEAR and DAY_OF_YEAR, so 23:59 and
        // 00:01 on the next local day count as different days.
        java.util.Calendar cal1 = java.util.Calendar.getInstance();
        cal1.setTimeInMillis(time1);
        
        java.util.Calendar cal2 = java.util.Calendar.getInstance();
        cal2.setTimeInMillis(time2);
        
        return cal1.get(java.util.Calendar.YEAR) == cal2.get(java.util.Calendar.YEAR) &&
               cal1.get(java.util.Calendar.DAY_OF_YEAR) == cal2.get(java.util.Calendar.DAY_OF_YEAR);
    }
    
    /**
     * 重置今日广告展示计数
     */
    private static void resetTodayAdShowCount() {
        todayAdShowCount = 0;
        todayAdShowTime = System.currentTimeMillis();
    }
    
    /**
     * 显示ADs+开屏广告
     * 更新展示统计后直接通知监听器广告已加载
     */
    public static void showAdsPlusSplashAd(Activity activity, ImageView imgCover, AdsPlusSplashAdListener listener) {
        try {
            LogUtils.i(TAG, "显示ADs+开屏广告");
            
            // No ad is requested: the statistics are updated and onAdLoaded is called
            // synchronously on the caller's thread. onAdClicked and onAdClosed are never called
            // from here.
            updateAdShowStatistics();
            if (listener != null) {
                listener.onAdLoaded();
            }
            
        } catch (Exception e) {
            LogUtils.e(TAG, "显示ADs+开屏广告失败: " + e.getMessage());
            if (listener != null) {
                listener.onAdFailedToLoad(e.getMessage());
            }
        }
    }
    
    /**
     * 更新广告展示统计
     */
    private static void updateAdShowStatistics() {
        // This timestamp feeds the interval check in canShowAd.
        lastAdShowTime = System.currentTimeMillis();
        todayAdShowCount++;
        
        LogUtils.i(TAG, "今日广告展示次数: " + todayAdShowCount);
    }
    
    /**
     * 追踪广告点击
     */
    private static void trackAdClick() {
        // TODO: 实现广告点击追踪
        LogUtils.i(TAG, "追踪广告点击");
    }
    
    /**
     * 追踪广告展示
     */
    private static void trackAdImpression() {
        // TODO: 实现广告展示追踪
        LogUtils.i(TAG, "追踪广告展示");
    }
    
    /**
     * 设置当前广告类型
     */
    public static void setCurrentAdType(AdType adType) {
        currentAdType = adType;
        // The field is assigned first; a null adType then throws a NullPointerException from
        // name(), which propagates to the caller.
        LogUtils.i(TAG, "设置广告类型: " + adType.name());
    }
    
    /**
     * 获取当前广告类型
     */
    public static AdType getCurrentAdType() {
        return currentAdType;
    }
    
    /**
     * 检查是否为ADs+广告
     */
    public static boolean isAdsPlusAd() {
        return currentAdType == AdType.ADS_PLUS;
    }
    
    /**
     * 检查是否为自有广告
     */
    public static boolean isOwnAd() {
        return currentAdType == AdType.OWN_AD;
    }
    
    /**
     * 获取今日广告展示次数
     */
    public static int getTodayAdShowCount() {
        return todayAdShowCount;
    }
    
    /**
     * 获取上次广告展示时间
     */
    public static long getLastAdShowTime() {
        return lastAdShowTime;
    }
}
