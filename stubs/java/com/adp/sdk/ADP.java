// Stand-in for the ADP ad SDK (com.adp.sdk), an ad service no registry here serves: it serves no ad;
// initialising reports an error on the main thread, so no ad is ever requested.
package com.adp.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adp.sdk.dto.ADPConfig;
import com.adp.sdk.dto.AdError;

public class ADP {
    public interface InitCallback {
        void onSuccess();

        void onError(AdError e);
    }

    public static void initialize(ADPConfig config, String appId, Context context, InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(new AdError("no ad service")));
    }
}
