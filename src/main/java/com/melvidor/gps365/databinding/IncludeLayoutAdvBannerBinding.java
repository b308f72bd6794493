/*
 * Inflates include_layout_adv_banner and holds its FrameLayout root; no children are bound. Both
 * inflate overloads end in bind, which only checks for null and casts.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.melvidor.gps365.R;

public final class IncludeLayoutAdvBannerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private IncludeLayoutAdvBannerBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeLayoutAdvBannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IncludeLayoutAdvBannerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater from attaching, and parent serves only for layout params. The
        // addView below attaches on request, and that requires a non-null parent.
        View root = inflater.inflate(R.layout.include_layout_adv_banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IncludeLayoutAdvBannerBinding bind(@NonNull View rootView) {
        // The explicit check names the parameter instead of letting the cast below pass a null
        // through.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast requires a FrameLayout; a view of any other type throws ClassCastException.
        return new IncludeLayoutAdvBannerBinding((FrameLayout) rootView);
    }
}
