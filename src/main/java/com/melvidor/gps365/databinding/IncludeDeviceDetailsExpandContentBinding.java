/*
 * Inflates include_device_details_expand_content into a parent that the caller must supply, and
 * wraps that parent as the binding's root. No child views are bound, so the binding only gives
 * typed access to the root.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.melvidor.gps365.R;

public final class IncludeDeviceDetailsExpandContentBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private IncludeDeviceDetailsExpandContentBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeDeviceDetailsExpandContentBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The explicit check fails early with the parameter's name, before the inflater ever sees
        // a null parent.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the layout's views into parent, so bind receives
        // parent itself as the root, not a new view.
        inflater.inflate(R.layout.include_device_details_expand_content, parent);
        return bind(parent);
    }

    @NonNull
    public static IncludeDeviceDetailsExpandContentBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new IncludeDeviceDetailsExpandContentBinding(rootView);
    }
}
