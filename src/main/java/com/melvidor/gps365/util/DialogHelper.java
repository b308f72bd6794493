package com.melvidor.gps365.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;

import com.melvidor.gps365.R;

/**
 * 对话框工具。
 */
public class DialogHelper {

    public interface OnConfirmListener {
        void onConfirm();

        void onCancel();
    }

    /** 已显示的对话框：按钮文字用主题色，避免在某些系统主题下看不清。 */
    public static void correctDialog(AlertDialog dialog) {
        colorButtons(dialog.getContext(), dialog.getButton(DialogInterface.BUTTON_POSITIVE),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE), dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
    }

    public static void correctDialog(androidx.appcompat.app.AlertDialog dialog) {
        colorButtons(dialog.getContext(), dialog.getButton(DialogInterface.BUTTON_POSITIVE),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE), dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
    }

    private static void colorButtons(Context context, Button... buttons) {
        int color = context.getColor(R.color.colorPrimary);
        for (Button b : buttons) {
            if (b != null) {
                b.setTextColor(color);
            }
        }
    }

    public static void showAlertDialog(Context context, String title, String message, OnConfirmListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, (d, which) -> listener.onConfirm())
                .setNegativeButton(R.string.cancel, (d, which) -> listener.onCancel())
                .show();
        correctDialog(dialog);
    }

    public static void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener onConfirm) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.hint)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, onConfirm)
                .setNegativeButton(R.string.cancel, (d, which) -> d.dismiss())
                .show();
        correctDialog(dialog);
    }

    /** 通知被关闭时提示，确定后打开本应用的通知设置。 */
    public static void showNotificationDialog(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.hint)
                .setMessage(R.string.notification_disabled)
                .setPositiveButton(R.string.confirm, (d, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                    activity.startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, (d, which) -> d.dismiss())
                .show();
        correctDialog(dialog);
    }
}
