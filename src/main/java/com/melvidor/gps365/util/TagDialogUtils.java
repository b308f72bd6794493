/*
 * Shows an alert dialog with one text field for naming a tag, runs the trimmed input through
 * TagNameValidator when the user confirms, and passes the tag type and name to the caller's
 * listener only if validation succeeds. The confirm handler is attached twice: once through
 * setButton, and again on the positive button's view after the dialog is shown. Because of this, a
 * rejected name keeps the dialog open and shows a toast instead of closing it. The shorter
 * overload passes no tag list, which turns off the duplicate-name check.
 */
package com.melvidor.gps365.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.blankj.utilcode.util.ToastUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.enu.TagType;
import com.melvidor.gps365.model.TagInfo;

import java.util.List;

/**
 * 标签对话框工具类 显示标签输入对话框，并进行标签名称校验
 */
public class TagDialogUtils {

    /**
     * 显示输入标签名称的对话框（无现有设备列表，不做重名校验）
     *
     * @param context 上下文
     * @param type    标签类型
     * @param listener 回调监听器
     */
    public static void showInputTagNameDialog(Context context, TagType type, OnTagNameConfirmListener listener) {
        // A null list and a null edit tag make the validator's duplicate check return false, so
        // only the empty, character and length rules apply.
        showInputTagNameDialog(context, type, null, null, listener);
    }

    /**
     * 显示输入标签名称的对话框（带重名验证）
     *
     * @param context        上下文
     * @param type           标签类型
     * @param existingTags   现有设备列表用于重名验证
     * @param currentEditTag 当前编辑的标签（编辑模式时传入，创建时传null）
     * @param listener       回调监听器
     */
    public static void showInputTagNameDialog(Context context, TagType type, List<TagInfo> existingTags, TagInfo currentEditTag, OnTagNameConfirmListener listener) {
        AlertDialog.Builder dialogEditor = new AlertDialog.Builder(context);
        dialogEditor.setTitle(R.string.input_tag_name);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_input_tag_name, null);
        EditText editText = dialogView.findViewById(R.id.et_tag_name);
        editText.setHint(context.getString(R.string.tag_name_hint));

        dialogEditor.setView(dialogView);

        AlertDialog dialog = dialogEditor.create();

        // 设置按钮点击监听器，使用统一的校验器
        DialogInterface.OnClickListener confirmListener = (dialog1, which) -> {
            // The trimmed text is both validated and passed to onConfirm, so leading and trailing
            // spaces never reach the listener.
            String name = editText.getText().toString().trim();

            // 使用统一的校验器
            TagNameValidator.ValidationResult validationResult = TagNameValidator.validateTagName(
                    context, name, existingTags, currentEditTag);

            if (validationResult.isValid()) {
                if (listener != null) {
                    listener.onConfirm(type, name);
                }
                // The dismiss call is needed because the view listener set in the show callback
                // bypasses the dialog's automatic close.
                dialog.dismiss();
            } else {
                // 显示错误提示
                ToastUtils.showShort(validationResult.getErrorMessage());
            }
        };
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.confirm), confirmListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), (dialog1, which) -> dialog.dismiss());

        // 显示对话框并确保焦点和键盘弹出
        dialog.setOnShowListener(dialogInterface -> {
            // The positive button exists only after show. Replacing its view click listener here
            // stops AlertDialog from closing the dialog before validation has run.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                    v -> confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            if (dialog.getWindow() != null) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            
            // Focus is requested first because showSoftInput needs a focused view to bring up the
            // keyboard.
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        dialog.show();
    }

    /**
     * 标签名称确认监听器
     */
    public interface OnTagNameConfirmListener {
        /**
         * 标签名称确认回调
         *
         * @param type 标签类型
         * @param name 标签名称
         */
        void onConfirm(TagType type, String name);
    }
}
