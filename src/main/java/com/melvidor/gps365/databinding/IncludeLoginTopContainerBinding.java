/*
 * Inflates include_login_top_container and holds its LinearLayout root without binding any
 * children. inflate attaches to a parent only when asked, then passes the root to bind, which
 * checks for null and casts.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.melvidor.gps365.R;

public final class IncludeLoginTopContainerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private IncludeLoginTopContainerBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeLoginTopContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IncludeLoginTopContainerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only, because attachToRoot is false; attaching is left to
        // the explicit addView below.
        View root = inflater.inflate(R.layout.include_login_top_container, parent, false);
        // A true flag with a null parent fails at addView, so callers that attach must pass a
        // container.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IncludeLoginTopContainerBinding bind(@NonNull View rootView) {
        // The explicit null check names the parameter before the cast could let a null through.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast requires a LinearLayout root; any other view type throws ClassCastException.
        return new IncludeLoginTopContainerBinding((LinearLayout) rootView);
    }
}
