/*
 * Centred dialog with a title, an editable text field and confirm and cancel buttons. Confirm
 * passes the typed text to the CallBack if one is set, and closes the dialog otherwise.
 */
package com.melvidor.gps365.widget.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.blankj.utilcode.util.ScreenUtils;
import com.melvidor.gps365.databinding.DialogFragmentCommonEditBinding;

public class CommonEditDialog extends BindingBaseDialogFragment<DialogFragmentCommonEditBinding> {
    private String title;
    /**
     * Starts empty and is copied into the field in create, so setContent has effect only when
     * called before the dialog builds its view.
     */
    private String content = "";

    public CommonEditDialog(String title) {
        this.title = title;
    }

    @Override
    public void create(Bundle savedInstanceState, View contentView) {
        binding.tvTitle.setText(title);
        binding.edtContent.setText(content);
        // When a callback is set, confirming does not dismiss; the callback is responsible for
        // closing the dialog.
        binding.tvSure.setOnClickListener(view -> {
            if (callBack != null) {
                callBack.onConfirm(binding.edtContent.getText().toString());
            } else {
                dismiss();
            }
        });
        binding.tvCancel.setOnClickListener(view -> {
            dismiss();
        });
    }

    @Override
    protected Builder builder() {
        int appScreenWidth = ScreenUtils.getAppScreenWidth();
        // Integer division runs first, so a 1080 px width gives 1080 / 6 * 5 = 900.
        return new Builder().canceledOnTouchOutside(true).gravity(Gravity.CENTER)
                .width(appScreenWidth / 6 * 5);
    }

    public void setContent(String content) {
        this.content = content;
    }

    CallBack callBack;

    public interface CallBack {
        void onConfirm(String value);
    }

    public void setConfirmListener(CallBack callBack) {
        this.callBack = callBack;
    }
}
