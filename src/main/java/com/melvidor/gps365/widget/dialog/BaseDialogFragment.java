package com.melvidor.gps365.widget.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * 对话框基类：子类给出布局 id，在 create 中初始化视图；builder() 决定是否点外部关闭、位置和宽高。
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected View mContentView;

    public abstract int getLayoutId();

    public abstract void create(Bundle savedInstanceState, View contentView);

    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        mContentView = inflateContentView(inflater, container);
        return mContentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        create(savedInstanceState, view);
    }

    @Override
    public void onStart() {
        super.onStart();
        Builder b = builder();
        if (getDialog() == null) {
            return;
        }
        getDialog().setCanceledOnTouchOutside(b.canceledOnTouchOutside);
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = b.gravity;
            lp.width = b.width;
            lp.height = b.height;
            window.setAttributes(lp);
        }
    }

    public View findViewById(int id) {
        return mContentView == null ? null : mContentView.findViewById(id);
    }

    protected Builder builder() {
        return new Builder();
    }

    public static class Builder {
        boolean canceledOnTouchOutside = true;
        int gravity = Gravity.CENTER;
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        public Builder canceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }
    }
}
