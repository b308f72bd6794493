package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

/**
 * Binding for dialog_fragment_health_data_set. The title, full-set radio group and buttons are
 * looked up by id in HealthBaseDialog, so only the four range fields are held here.
 */
public final class DialogFragmentHealthDataSetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText heartMax;

  @NonNull
  public final EditText heartMin;

  @NonNull
  public final EditText tmpMax;

  @NonNull
  public final EditText tmpMin;

  private DialogFragmentHealthDataSetBinding(@NonNull LinearLayout rootView,
      @NonNull EditText heartMax, @NonNull EditText heartMin, @NonNull EditText tmpMax,
      @NonNull EditText tmpMin) {
    this.rootView = rootView;
    this.heartMax = heartMax;
    this.heartMin = heartMin;
    this.tmpMax = tmpMax;
    this.tmpMin = tmpMin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentHealthDataSetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentHealthDataSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand. attachToParent true needs a non-null parent, or addView
    // throws.
    View root = inflater.inflate(R.layout.dialog_fragment_health_data_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentHealthDataSetBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. The first one that comes back null ends the block with id still
    // pointing at it.
    missingId: {
      id = R.id.heart_max;
      EditText heartMax = ViewBindings.findChildViewById(rootView, id);
      if (heartMax == null) {
        break missingId;
      }

      id = R.id.heart_min;
      EditText heartMin = ViewBindings.findChildViewById(rootView, id);
      if (heartMin == null) {
        break missingId;
      }

      id = R.id.tmp_max;
      EditText tmpMax = ViewBindings.findChildViewById(rootView, id);
      if (tmpMax == null) {
        break missingId;
      }

      id = R.id.tmp_min;
      EditText tmpMin = ViewBindings.findChildViewById(rootView, id);
      if (tmpMin == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new DialogFragmentHealthDataSetBinding((LinearLayout) rootView, heartMax, heartMin,
          tmpMax, tmpMin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
