package com.melvidor.gps365.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈加一行可选文字。showProgressDilog(null) 只显示转圈。
 */
public class MProgressDilog {
    private final Context mContext;
    private Dialog mDialog;
    private TextView mTextView;

    public MProgressDilog(Context context) {
        this.mContext = context;
    }

    public void showProgressDilog(String msg) {
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        try {
            if (mDialog == null) {
                LinearLayout layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER);
                int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
                layout.setPadding(pad, pad, pad, pad);
                layout.addView(new ProgressBar(mContext));
                mTextView = new TextView(mContext);
                mTextView.setTextColor(Color.WHITE);
                layout.addView(mTextView);
                mDialog = new Dialog(mContext);
                mDialog.setContentView(layout);
                mDialog.setCanceledOnTouchOutside(false);
                if (mDialog.getWindow() != null) {
                    mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
            mTextView.setText(msg == null ? "" : msg);
            mTextView.setVisibility(msg == null ? TextView.GONE : TextView.VISIBLE);
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        } catch (Exception ignored) {
            // 宿主窗口已失效时不再显示
        }
    }

    public void dissmissProgressDilog() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }
}
