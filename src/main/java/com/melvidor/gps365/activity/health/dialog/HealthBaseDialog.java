/*
 * Base for the health settings dialogs: create wires optional OK, close and yes/no radio views to
 * overridable hooks. OK first runs the subclass's onConfirmCallback and then any external
 * ConfirmCallback. Close dismisses by default, and toggling the radio group reports the new
 * full-set state. Helpers read numbers from edit fields, falling back to 0, and set the title.
 */
package com.melvidor.gps365.activity.health.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.blankj.utilcode.util.ScreenUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.widget.dialog.BindingBaseDialogFragment;

public abstract class HealthBaseDialog<T extends ViewBinding> extends BindingBaseDialogFragment<T> {


    @Override
    public void create(Bundle savedInstanceState, View view) {
        // Each view is optional: a layout without btn_ok, tv_close or rad_group just skips that
        // wiring.
        View btn = binding.getRoot().findViewById(R.id.btn_ok);
        if (btn != null)
            btn.setOnClickListener(v -> {
                onConfirmCallback();
                // The external callback runs after onConfirmCallback returns, even when that hook
                // stopped early on a validation error.
                if (confirmCallback != null) {
                    confirmCallback.onCallback();
                }
            });

        View tv = binding.getRoot().findViewById(R.id.tv_close);
        if (tv != null)
            tv.setOnClickListener(v -> {
                onCancelCallback();
            });

        RadioGroup group = getFullSetGroup();
        if (group != null) {
            group.setOnCheckedChangeListener((group1, checkedId) -> {
                onChangeOfSetFull(isFullSet());
            });
        }
    }

    @Override
    protected Builder builder() {
        // Width is the app screen width less 200 pixels; both shown subclasses replace this with
        // fixed dp sizes.
        return new Builder()
                .canceledOnTouchOutside(true)
                .gravity(Gravity.CENTER)
                .width(ScreenUtils.getAppScreenWidth() - 200);
    }

    protected void onConfirmCallback() {
    }

    protected void onCancelCallback() {
        dismiss();
    }

    /**
     * Any parse failure, such as empty text, "--" or "12.5", yields 0, so callers cannot tell an
     * entered 0 from invalid text.
     */
    protected int getIntByEditText(EditText edittext) {
        String stringValue = edittext.getText().toString();
        int result;
        try {
            result = Integer.valueOf(stringValue);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    protected float getFloatByEditText(EditText edittext) {
        String stringValue = edittext.getText().toString();
        float result;
        try {
            result = Float.valueOf(stringValue);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * Unlike create, these three helpers assume rad_group exists in the layout.
     */
    protected boolean isFullSet() {
        return getFullSetGroup().getCheckedRadioButtonId() == R.id.radio_yes;
    }

    protected void setFullSet(boolean isFull) {
        getFullSetGroup().check(isFull ? R.id.radio_yes : R.id.radio_no);
    }

    protected RadioGroup getFullSetGroup() {
        return binding.getRoot().findViewById(R.id.rad_group);
    }

    protected void onChangeOfSetFull(boolean isFull) {

    }

    private ConfirmCallback confirmCallback;

    public interface ConfirmCallback {
        public void onCallback();
    }

    public void setConfirmCallback(ConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    protected void setTitle(int titleId) {
        TextView tv = binding.getRoot().findViewById(R.id.tv_title);
        if (tv != null) {
            tv.setText(titleId);
        }
    }

}
