/*
 * Compound view that inflates view_own_banner and shows a promotion image supplied by
 * PromotionHelper. It starts hidden. showBanner makes it visible only when PromotionHelper allows
 * a banner and returns a non-empty image path, and hides it in every other case. Taps on the image
 * go to an optional listener.
 */
package com.melvidor.gps365.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.LogUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.promotion.PromotionHelper;

public class OwnBannerView extends RelativeLayout {

    private static final String TAG = "OwnBannerView";

    private ImageView bannerImage;
    private LinearLayout bannerContainer;
    private OnBannerClickListener onBannerClickListener;

    /**
     * Receives taps on the banner image; set through setOnBannerClickListener.
     */
    public interface OnBannerClickListener {
        void onBannerClick();
    }

    public OwnBannerView(Context context) {
        super(context);
        init(context);
    }

    public OwnBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OwnBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_own_banner, this, true);
        bannerContainer = findViewById(R.id.banner_container);
        bannerImage = findViewById(R.id.banner_image);

        // The listener is read when a tap happens, so it can be set after inflation or replaced
        // with null.
        bannerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBannerClickListener != null) {
                    onBannerClickListener.onBannerClick();
                }
            }
        });

        // Stays hidden until showBanner succeeds, so no empty banner area appears.
        setVisibility(GONE);
    }

    /**
     * Loads the image into bannerImage through PromotionHelper before making the view visible; a
     * null or empty path keeps it hidden even when banners are allowed.
     */
    public void showBanner() {
        if (PromotionHelper.isShowBanner()) {
            String imagePath = PromotionHelper.getBannerPath();
            if (imagePath != null && !imagePath.isEmpty()) {
                PromotionHelper.showBannerAdv(imagePath, bannerImage);
                setVisibility(VISIBLE);
                LogUtils.i(TAG, "Own banner ad displayed: " + imagePath);
            } else {
                setVisibility(GONE);
                LogUtils.i(TAG, "Own banner ad path is empty");
            }
        } else {
            setVisibility(GONE);
            LogUtils.i(TAG, "Own banner ad not available");
        }
    }

    public void hideBanner() {
        setVisibility(GONE);
        LogUtils.i(TAG, "Own banner ad hidden");
    }

    /**
     * Re-runs the same checks, so a refresh can also hide a banner that is no longer allowed.
     */
    public void refreshBanner() {
        showBanner();
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.onBannerClickListener = listener;
    }
}
