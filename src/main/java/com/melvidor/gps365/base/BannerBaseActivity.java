/*
 * Base activity for screens with a banner ad. In onCreate the subclass first builds its content,
 * then the activity registers itself with BannerAdManager and takes the banner view that the
 * manager hands back. The banner is refreshed on every resume, and the activity unregisters from
 * the manager on destroy. Subclasses show, hide or refresh the banner through null-guarded
 * helpers, and may override the click hook.
 */
package com.melvidor.gps365.base;

import android.os.Bundle;

import androidx.viewbinding.ViewBinding;

import com.melvidor.gps365.manager.BannerAdManager;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.widget.OwnBannerView;

/**
 * 带Banner广告的基础Activity
 * 自动处理横幅广告的显示和管理
 */
public abstract class BannerBaseActivity<T extends ViewBinding> extends BaseActivity<T> {

    /**
     * Stays null when the manager returns no view, which is why every helper below checks it
     * first.
     */
    protected OwnBannerView bannerView;
    private boolean isBannerInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化布局（由子类实现）
        initContentView();

        // 初始化横幅广告
        initBannerAd();
    }

    /**
     * 初始化内容视图（由子类实现）
     */
    protected abstract void initContentView();

    /**
     * 初始化横幅广告
     */
    private void initBannerAd() {
        // Makes a repeated call do nothing, so the activity is never registered with the manager
        // twice.
        if (isBannerInitialized) {
            return;
        }

        // 注册到 BannerAdManager，由它统一管理
        BannerAdManager.getInstance().registerActivity(this);

        // 获取 BannerView
        bannerView = BannerAdManager.getInstance().getBannerView(this);

        // 设置广告点击监听
        if (bannerView != null) {
            // The listener only forwards to the overridable hook, so subclasses get clicks without
            // touching the view.
            bannerView.setOnBannerClickListener(() -> {
                // 子类可以实现此方法来处理广告点击
                onBannerAdClicked();
            });
        }

        isBannerInitialized = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 刷新横幅广告
        if (bannerView != null) {
            // Runs on every resume, including the first one right after onCreate has fetched the
            // view.
            bannerView.refreshBanner();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registerActivity call made during onCreate.
        super.onDestroy();

        // 从 BannerAdManager 注销
        BannerAdManager.getInstance().unregisterActivity(this);
    }

    /**
     * 显示 Banner
     */
    protected void showBanner() {
        if (bannerView != null) {
            bannerView.showBanner();
        }
    }

    /**
     * 隐藏 Banner
     */
    protected void hideBanner() {
        if (bannerView != null) {
            bannerView.hideBanner();
        }
    }

    /**
     * 刷新 Banner
     */
    protected void refreshBanner() {
        if (bannerView != null) {
            bannerView.refreshBanner();
        }
    }

    /**
     * Banner 广告被点击时的回调
     * 子类可以覆盖此方法来处理广告点击事件
     */
    protected void onBannerAdClicked() {
        // 默认空实现
    }
}
