package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

/**
 * Binding for activity_debug_home. The buttons call DebugHomeActivity through android:onClick; only
 * the language field is read from code.
 */
public final class ActivityDebugHomeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText edtLang;

  private ActivityDebugHomeBinding(@NonNull ScrollView rootView, @NonNull EditText edtLang) {
    this.rootView = rootView;
    this.edtLang = edtLang;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand. attachToParent true needs a non-null parent, or addView
    // throws.
    View root = inflater.inflate(R.layout.activity_debug_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugHomeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. The first one that comes back null ends the block with id still
    // pointing at it.
    missingId: {
      id = R.id.edt_lang;
      EditText edtLang = ViewBindings.findChildViewById(rootView, id);
      if (edtLang == null) {
        break missingId;
      }

      // The root must be a ScrollView, otherwise this cast throws ClassCastException.
      return new ActivityDebugHomeBinding((ScrollView) rootView, edtLang);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
