package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.melvidor.gps365.R;

/**
 * Binding for fragment_health_active. The fragments read its views by id (chart, totals, date
 * bar), so this binding holds only the root.
 */
public final class FragmentHealthActiveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentHealthActiveBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHealthActiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHealthActiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand. attachToParent true needs a non-null parent, or addView
    // throws.
    View root = inflater.inflate(R.layout.fragment_health_active, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHealthActiveBinding bind(@NonNull View rootView) {
    // There is no child lookup to fail first, so a null root is rejected here.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentHealthActiveBinding((LinearLayout) rootView);
  }
}
