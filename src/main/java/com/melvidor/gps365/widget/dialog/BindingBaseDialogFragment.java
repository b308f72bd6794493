package com.melvidor.gps365.widget.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.melvidor.gps365.widget.MProgressDilog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 用 ViewBinding 的对话框基类：按子类声明的类型参数 T 反射调用 T.inflate 得到 binding。
 */
public abstract class BindingBaseDialogFragment<T extends ViewBinding> extends BaseDialogFragment {
    public T binding;
    private MProgressDilog mProgressDilog;

    @Override
    public int getLayoutId() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class && ViewBinding.class.isAssignableFrom((Class<?>) arg)) {
                    try {
                        binding = (T) ((Class<?>) arg)
                                .getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
                                .invoke(null, inflater, container, false);
                        return binding.getRoot();
                    } catch (Exception e) {
                        throw new IllegalStateException("cannot inflate " + arg, e);
                    }
                }
            }
        }
        throw new IllegalStateException("no ViewBinding type argument on " + getClass());
    }

    public MProgressDilog getProgressDialog() {
        if (mProgressDilog == null) {
            mProgressDilog = new MProgressDilog(requireActivity());
        }
        return mProgressDilog;
    }
}
