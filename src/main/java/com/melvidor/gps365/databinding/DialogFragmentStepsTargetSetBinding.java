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
 * Binding for dialog_fragment_steps_target_set: the target steps, weight and stride fields.
 */
public final class DialogFragmentStepsTargetSetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText edtBufu;

  @NonNull
  public final EditText edtTargetSteps;

  @NonNull
  public final EditText edtWeight;

  private DialogFragmentStepsTargetSetBinding(@NonNull LinearLayout rootView,
      @NonNull EditText edtBufu, @NonNull EditText edtTargetSteps, @NonNull EditText edtWeight) {
    this.rootView = rootView;
    this.edtBufu = edtBufu;
    this.edtTargetSteps = edtTargetSteps;
    this.edtWeight = edtWeight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentStepsTargetSetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentStepsTargetSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand. attachToParent true needs a non-null parent, or addView
    // throws.
    View root = inflater.inflate(R.layout.dialog_fragment_steps_target_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentStepsTargetSetBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. The first one that comes back null ends the block with id still
    // pointing at it.
    missingId: {
      id = R.id.edt_bufu;
      EditText edtBufu = ViewBindings.findChildViewById(rootView, id);
      if (edtBufu == null) {
        break missingId;
      }

      id = R.id.edt_target_steps;
      EditText edtTargetSteps = ViewBindings.findChildViewById(rootView, id);
      if (edtTargetSteps == null) {
        break missingId;
      }

      id = R.id.edt_weight;
      EditText edtWeight = ViewBindings.findChildViewById(rootView, id);
      if (edtWeight == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new DialogFragmentStepsTargetSetBinding((LinearLayout) rootView, edtBufu,
          edtTargetSteps, edtWeight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
