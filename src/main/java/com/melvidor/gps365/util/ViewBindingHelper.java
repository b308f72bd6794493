package com.melvidor.gps365.util;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;

public class ViewBindingHelper {

    /**
     * Inflates the ViewBinding class given as the first type argument of owner's direct superclass
     * (e.g. BaseFragment&lt;FragmentXBinding&gt;) through its static inflate(LayoutInflater, ViewGroup, boolean).
     */
    @SuppressWarnings("unchecked")
    public static <VB extends ViewBinding> VB onCreateViewBinding(Object owner, LayoutInflater inflater,
                                                                 ViewGroup container, boolean attachToParent) {
        try {
            ParameterizedType type = (ParameterizedType) owner.getClass().getGenericSuperclass();
            Class<VB> cls = (Class<VB>) type.getActualTypeArguments()[0];
            Method inflate = cls.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
            return (VB) inflate.invoke(null, inflater, container, attachToParent);
        } catch (Exception e) {
            throw new IllegalStateException("cannot inflate the binding of " + owner.getClass().getName(), e);
        }
    }
}
