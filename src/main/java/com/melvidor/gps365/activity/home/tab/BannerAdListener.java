/*
 * Receives banner ad callbacks for TabMoreFragment and writes directly into that fragment's
 * package-visible retryCount and bannerContainer. Success resets the shared counter. A failure
 * either schedules another load attempt or hides the banner.
 */
package com.melvidor.gps365.activity.home.tab;

import android.util.Log;
import android.view.View;

import com.adp.sdk.ADPBannerView;
import com.adp.sdk.dto.AdError;

class BannerAdListener implements ADPBannerView.AdViewListener {
    /**
     * The owning fragment. Its retryCount and bannerContainer are read and changed here, so they
     * stay package-private there.
     */
    final TabMoreFragment f;

    BannerAdListener(TabMoreFragment fragment) {
        this.f = fragment;
    }

    @Override
    public void onAdLoaded(ADPBannerView adView) {
        Log.i("TabMoreFragment", "Paid Banner onAdViewLoaded");
        f.retryCount = 0;
    }

    @Override
    public void onAdFailed(ADPBannerView adPBannerView, AdError adError) {
        Log.i("TabMoreFragment", "Paid Banner error onAdViewFailed: " + adError.getMessage());
        // Retry logic for banner ad load failure
        if (f.retryCount < 3) {
            f.retryCount++;
            Log.i("TabMoreFragment", "Retrying paid banner ad load, attempt: " + f.retryCount);
            f.bannerContainer.postDelayed(() -> f.loadBannerAdWhenReady(), 1000);
        } else {
            // Handle banner ad failure after max retries
            Log.i("TabMoreFragment", "Paid banner ad failed after 3 attempts, hiding banner");
            // 广告失败时隐藏广告视图
            f.bannerContainer.setVisibility(View.GONE);
        }

    }
    @Override
    public void onAdClicked(ADPBannerView adPBannerView) {
        Log.i("TabMoreFragment", "Paid Banner onAdViewClicked");

    }

    @Override
    public void onAdClose(ADPBannerView adPBannerView) {
        Log.i("TabMoreFragment", "Paid Banner onAdClose");

    }

    @Override
    public void onAdOpen(ADPBannerView adPBannerView) {
        Log.i("TabMoreFragment", "Paid Banner onAdOpen");

    }
}
