// Stand-in for the ADP ad SDK (com.adp.sdk), an ad service no registry here serves: it serves no ad;
// loadAd reports a failure on the main thread, so the splash flow goes on.
package com.adp.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adp.sdk.dto.AdError;

public class ADPSplash {
    public interface AdViewListener {
        void onAdLoaded();

        void onAdFailed(AdError error);

        void onAdClose();

        void onAdOpen();

        void onAdClicked();
    }

    private AdViewListener listener;

    public ADPSplash(Context context) {}

    public void setAdUnitId(String id) {}

    public void setAdViewListener(AdViewListener listener) { this.listener = listener; }

    public void setLogoPicture(int resId) {}

    public void setDurationTime(int seconds) {}

    public void setAppName(String name) {}

    public void setIntervals(int seconds) {}

    public void setTimeoutTime(int seconds) {}

    public void loadAd(Activity activity) {
        final AdViewListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onAdFailed(new AdError("no ad service")));
    }
}
