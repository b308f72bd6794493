/*
 * Uses the health screen layout and adds a right title button that opens a PopupArrow anchored to
 * the tapped view. The button shows the settings icon scaled to 80% in both directions.
 */
package com.melvidor.gps365.activity;

import android.os.Bundle;
import android.view.Gravity;

import com.blankj.utilcode.util.ImageUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.pop.PopupArrow;
import com.melvidor.gps365.databinding.ActivityHealthBinding;
import com.melvidor.gps365.startact.BaseActivity;

import razerdp.basepopup.BasePopupWindow;

public class DebugActivity extends BaseActivity<ActivityHealthBinding> {


    PopupArrow mPopupArrow;
    public BasePopupWindow.GravityMode gravityMode = BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR;
    public int gravity = Gravity.BOTTOM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightButton(ImageUtils.scale(ImageUtils.getBitmap(R.mipmap.ic_shezhi), 0.8f, 0.8f), v -> {
            // The popup is built on the first tap and reused after that. Blur and gravity are
            // reapplied before each show, so changes to the public gravityMode and gravity fields
            // take effect on the next tap.
            if (mPopupArrow == null) {
                mPopupArrow = new PopupArrow(v.getContext());
            }
            mPopupArrow.setBlurBackgroundEnable(false);
            mPopupArrow.setPopupGravity(gravityMode, gravity);
            mPopupArrow.showPopupWindow(v);
        });
    }
}
