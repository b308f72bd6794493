package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

/**
 * Binding for dialog_fragment_safe_range_shape_name: one entry per fence shape and cancel.
 */
public final class DialogFragmentSafeRangeShapeNameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvShapeCircle;

  @NonNull
  public final TextView tvShapeHand;

  @NonNull
  public final TextView tvShapePolygon;

  private DialogFragmentSafeRangeShapeNameBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvCancel, @NonNull TextView tvShapeCircle, @NonNull TextView tvShapeHand,
      @NonNull TextView tvShapePolygon) {
    this.rootView = rootView;
    this.tvCancel = tvCancel;
    this.tvShapeCircle = tvShapeCircle;
    this.tvShapeHand = tvShapeHand;
    this.tvShapePolygon = tvShapePolygon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentSafeRangeShapeNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentSafeRangeShapeNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand. attachToParent true needs a non-null parent, or addView
    // throws.
    View root = inflater.inflate(R.layout.dialog_fragment_safe_range_shape_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentSafeRangeShapeNameBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. The first one that comes back null ends the block with id still
    // pointing at it.
    missingId: {
      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_shape_circle;
      TextView tvShapeCircle = ViewBindings.findChildViewById(rootView, id);
      if (tvShapeCircle == null) {
        break missingId;
      }

      id = R.id.tv_shape_hand;
      TextView tvShapeHand = ViewBindings.findChildViewById(rootView, id);
      if (tvShapeHand == null) {
        break missingId;
      }

      id = R.id.tv_shape_polygon;
      TextView tvShapePolygon = ViewBindings.findChildViewById(rootView, id);
      if (tvShapePolygon == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new DialogFragmentSafeRangeShapeNameBinding((LinearLayout) rootView, tvCancel,
          tvShapeCircle, tvShapeHand, tvShapePolygon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
