package com.melvidor.gps365.manager;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melvidor.gps365.widget.OwnBannerView;

import java.util.HashMap;
import java.util.Map;

/**
 * 横幅广告管理：为每个登记的页面在内容区底部放一个自有横幅 OwnBannerView（是否显示、显示哪张图
 * 由它按 PromotionHelper 决定）；页面销毁时注销。
 */
public class BannerAdManager {

    private static BannerAdManager instance;

    private final Map<Activity, OwnBannerView> banners = new HashMap<>();

    public static synchronized BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    public void registerActivity(Activity activity) {
        if (!banners.containsKey(activity)) {
            banners.put(activity, null);
        }
    }

    /** 第一次取时建立横幅并加到页面内容区底部；未登记的页面返回 null */
    public OwnBannerView getBannerView(Activity activity) {
        if (!banners.containsKey(activity)) {
            return null;
        }
        OwnBannerView bannerView = banners.get(activity);
        if (bannerView == null) {
            bannerView = new OwnBannerView(activity);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            bannerView.showBanner();
            banners.put(activity, bannerView);
        }
        return bannerView;
    }

    public void unregisterActivity(Activity activity) {
        banners.remove(activity);
    }
}
