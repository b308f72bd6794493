// Stand-in for the ADP ad SDK (com.adp.sdk), an ad service no registry here serves: it serves no ad;
// an empty banner view; loadAd loads nothing.
package com.adp.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.adp.sdk.dto.AdError;

public class ADPBannerView extends FrameLayout {
    public interface AdViewListener {
        void onAdLoaded(ADPBannerView view);

        void onAdFailed(ADPBannerView view, AdError error);

        void onAdClicked(ADPBannerView view);

        void onAdClose(ADPBannerView view);

        void onAdOpen(ADPBannerView view);
    }

    public ADPBannerView(Context context) { super(context); }

    public ADPBannerView(Context context, AttributeSet attrs) { super(context, attrs); }

    /** No ad comes, so nothing is shown. */
    public void loadAd() {}

    public void destroy() {}
}
