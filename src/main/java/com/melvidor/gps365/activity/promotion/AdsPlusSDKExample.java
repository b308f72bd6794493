/*
 * Example entry points for an ADs+ integration, each wrapping its steps in a try/catch that logs a
 * start line, a finish line and any exception instead of rethrowing. loadSplashAdExample is the
 * only method that reports an exception to a caller, through the listener's onAdFailedToLoad.
 * createAdListener adapts the six-callback AdsPlusAdListener to the manager's four-callback splash
 * listener: it forwards the four shared events and only logs impression and reward.
 * isAdReadyExample returns false on every path.
 */
package com.melvidor.gps365.activity.promotion;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.blankj.utilcode.util.LogUtils;

/**
 * ADs+ SDK 集成使用示例
 * 展示如何在项目中集成和使用 ADs+ SDK
 */
public class AdsPlusSDKExample {
    private static final String TAG = "AdsPlusSDKExample";
    
    /**
     * 初始化ADs+ SDK示例
     */
    public static void initSDKExample(Context context) {
        // Exceptions are logged and swallowed, so the caller cannot tell success from failure.
        try {
            
            LogUtils.i(TAG, "开始初始化ADs+ SDK");
            
            // TODO: 实现ADs+ SDK初始化
            
            LogUtils.i(TAG, "ADs+ SDK初始化完成");
            
        } catch (Exception e) {
            LogUtils.e(TAG, "ADs+ SDK初始化异常: " + e.getMessage());
        }
    }
    
    /**
     * 加载开屏广告示例
     */
    public static void loadSplashAdExample(Activity activity, ImageView imgCover, AdsPlusManager.AdsPlusSplashAdListener listener) {
        try {
            LogUtils.i(TAG, "开始加载ADs+开屏广告");
            
            // TODO: 实现ADs+开屏广告加载
            
            LogUtils.i(TAG, "ADs+开屏广告加载请求已发送");
            
        } catch (Exception e) {
            LogUtils.e(TAG, "加载ADs+开屏广告异常: " + e.getMessage());
            // The listener is called only on this exception path; the normal path invokes no
            // listener method.
            if (listener != null) {
                listener.onAdFailedToLoad(e.getMessage());
            }
        }
    }
    
    /**
     * 创建广告监听器
     */
    private static AdsPlusAdListener createAdListener(AdsPlusManager.AdsPlusSplashAdListener listener) {
        // A null listener is allowed: each event is then only logged.
        return new AdsPlusAdListener() {
            @Override
            public void onAdLoaded() {
                LogUtils.i(TAG, "ADs+开屏广告加载成功");
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
            
            @Override
            public void onAdFailedToLoad(String error) {
                LogUtils.e(TAG, "ADs+开屏广告加载失败: " + error);
                if (listener != null) {
                    listener.onAdFailedToLoad(error);
                }
            }
            
            @Override
            public void onAdClicked() {
                LogUtils.i(TAG, "ADs+开屏广告被点击");
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
            
            @Override
            public void onAdClosed() {
                LogUtils.i(TAG, "ADs+开屏广告关闭");
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
            
            @Override
            public void onAdImpression() {
                // The manager's splash listener has no impression callback, so the event stops
                // here after logging.
                LogUtils.i(TAG, "ADs+开屏广告展示");
                // TODO: 追踪广告展示
            }
            
            @Override
            public void onAdRewarded() {
                // Reward events are logged only and not passed to the wrapped listener.
                LogUtils.i(TAG, "ADs+开屏广告奖励");
                // TODO: 处理广告奖励
            }
        };
    }
    
    /**
     * ADs+广告监听器接口
     */
    public interface AdsPlusAdListener {
        /**
         * These methods are the same four as AdsPlusManager.AdsPlusSplashAdListener, with
         * onAdImpression and onAdRewarded added.
         */
        void onAdLoaded();
        void onAdFailedToLoad(String error);
        void onAdClicked();
        void onAdClosed();
        void onAdImpression();
        void onAdRewarded();
    }
    

    
    /**
     * 设置用户信息示例
     */
    public static void setUserInfoExample() {
        try {
            LogUtils.i(TAG, "设置ADs+用户信息");
            
            // TODO: 设置用户信息
            
            LogUtils.i(TAG, "ADs+用户信息设置完成");
            
        } catch (Exception e) {
            LogUtils.e(TAG, "设置ADs+用户信息异常: " + e.getMessage());
        }
    }
    
    /**
     * 设置广告配置示例
     */
    public static void setAdConfigExample() {
        try {
            LogUtils.i(TAG, "设置ADs+广告配置");
            
            // TODO: 设置广告配置
            
            LogUtils.i(TAG, "ADs+广告配置设置完成");
            
        } catch (Exception e) {
            LogUtils.e(TAG, "设置ADs+广告配置异常: " + e.getMessage());
        }
    }
    
    /**
     * 追踪广告事件示例
     */
    public static void trackAdEventExample(String eventName, String eventParams) {
        try {
            // Only the event name is logged; eventParams is not read.
            LogUtils.i(TAG, "追踪ADs+广告事件: " + eventName);
            
            // TODO: 追踪广告事件
            
            LogUtils.i(TAG, "ADs+广告事件追踪完成");
            
        } catch (Exception e) {
            LogUtils.e(TAG, "追踪ADs+广告事件异常: " + e.getMessage());
        }
    }
    
    /**
     * 检查广告是否可用示例
     */
    public static boolean isAdReadyExample(String placementId) {
        try {
            // Returns false on both the normal and the exception path, whatever placementId is
            // given.
            LogUtils.i(TAG, "检查ADs+广告状态: " + placementId);
            
            // TODO: 检查广告状态
            
            return false; // 临时返回false
            
        } catch (Exception e) {
            LogUtils.e(TAG, "检查ADs+广告状态异常: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * 清理广告缓存示例
     */
    public static void clearAdCacheExample() {
        try {
            LogUtils.i(TAG, "清理ADs+广告缓存");
            
            // TODO: 清理广告缓存
            
            LogUtils.i(TAG, "ADs+广告缓存清理完成");
            
        } catch (Exception e) {
            LogUtils.e(TAG, "清理ADs+广告缓存异常: " + e.getMessage());
        }
    }
}
