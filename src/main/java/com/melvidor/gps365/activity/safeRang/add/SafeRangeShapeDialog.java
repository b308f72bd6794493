/*
 * Dialog that lets the user pick one of three safe-range shapes or cancel. A shape tap passes the
 * chosen SafeRangeShape to the host's callback, and the callback must dismiss the dialog itself.
 * Without a callback, a tap just closes the dialog. It is centered, about five-sixths of the
 * screen wide, and closes on an outside touch.
 */
package com.melvidor.gps365.activity.safeRang.add;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.blankj.utilcode.util.ScreenUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.databinding.DialogFragmentSafeRangeShapeNameBinding;
import com.melvidor.gps365.enu.SafeRangeShape;
import com.melvidor.gps365.widget.dialog.BindingBaseDialogFragment;

public class SafeRangeShapeDialog extends BindingBaseDialogFragment<DialogFragmentSafeRangeShapeNameBinding> implements View.OnClickListener {

    @Override
    public void create(Bundle savedInstanceState, View v) {
        binding.tvShapeCircle.setOnClickListener(this);
        binding.tvShapePolygon.setOnClickListener(this);
        binding.tvShapeHand.setOnClickListener(this);
        binding.tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_shape_circle:
                onCallBack(SafeRangeShape.ShapeCircle);
                break;
            case R.id.tv_shape_polygon:
                onCallBack(SafeRangeShape.ShapePolygon);
                break;
            case R.id.tv_shape_hand:
                onCallBack(SafeRangeShape.ShapeHand);
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * With a callback set, the dialog stays open, and the host decides when to dismiss it.
     */
    private void onCallBack(SafeRangeShape shape) {
        if (callback != null) {
            callback.onShapeSelected(shape);
        } else {
            dismiss();
        }
    }

    /**
     * Set by the host before show(); it may stay null.
     */
    Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    interface Callback {
        void onShapeSelected(SafeRangeShape shape);
    }

    @Override
    protected Builder builder() {
        int width = ScreenUtils.getAppScreenWidth();
        // Integer division happens before the multiply, so the remainder is dropped: 1080 gives
        // 180 * 5 = 900, and 1085 also gives 900.
        return new Builder().canceledOnTouchOutside(true).gravity(Gravity.CENTER).width(width / 6 * 5);
    }
}
