/*
 * Binds the activity_safe_rang_add layout, with a LinearLayout root, to a save button, three
 * LinearLayout rows and three TextViews. The inflate overloads inflate the layout and call bind,
 * which looks up the seven children in field order and builds the binding through the private
 * constructor. Any missing child makes bind throw, naming the first id not found. The fields are
 * final, so a binding belongs to a single inflated tree.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class ActivitySafeRangAddBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed AppCompatButton here, while the edit tag binding reads the same btn_save id as Button;
   * each bind casts to its own field type.
   */
  @NonNull
  public final AppCompatButton btnSave;

  @NonNull
  public final LinearLayout llRangeSet;

  @NonNull
  public final LinearLayout llSafeRangeName;

  @NonNull
  public final LinearLayout llSafeRangeShapeName;

  @NonNull
  public final TextView tvRangeName;

  @NonNull
  public final TextView tvRangeStatus;

  @NonNull
  public final TextView tvShapeName;

  /**
   * The three LinearLayout parameters and the three TextView parameters each share a type, so
   * their order must match the call in bind or fields would silently point at the wrong views.
   */
  private ActivitySafeRangAddBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnSave, @NonNull LinearLayout llRangeSet,
      @NonNull LinearLayout llSafeRangeName, @NonNull LinearLayout llSafeRangeShapeName,
      @NonNull TextView tvRangeName, @NonNull TextView tvRangeStatus,
      @NonNull TextView tvShapeName) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.llRangeSet = llRangeSet;
    this.llSafeRangeName = llSafeRangeName;
    this.llSafeRangeShapeName = llSafeRangeShapeName;
    this.tvRangeName = tvRangeName;
    this.tvRangeStatus = tvRangeStatus;
    this.tvShapeName = tvShapeName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySafeRangAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySafeRangAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the inflated root back while using the parent for layout
    // params.
    View root = inflater.inflate(R.layout.activity_safe_rang_add, parent, false);
    // A null parent with attachToParent true makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySafeRangAddBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run from btn_save to tv_shape_name and break at the first null, so that id alone
    // reaches the error message.
    missingId: {
      id = R.id.btn_save;
      AppCompatButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.ll_range_set;
      LinearLayout llRangeSet = ViewBindings.findChildViewById(rootView, id);
      if (llRangeSet == null) {
        break missingId;
      }

      id = R.id.ll_safe_range_name;
      LinearLayout llSafeRangeName = ViewBindings.findChildViewById(rootView, id);
      if (llSafeRangeName == null) {
        break missingId;
      }

      id = R.id.ll_safe_range_shape_name;
      LinearLayout llSafeRangeShapeName = ViewBindings.findChildViewById(rootView, id);
      if (llSafeRangeShapeName == null) {
        break missingId;
      }

      id = R.id.tv_range_name;
      TextView tvRangeName = ViewBindings.findChildViewById(rootView, id);
      if (tvRangeName == null) {
        break missingId;
      }

      id = R.id.tv_range_status;
      TextView tvRangeStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvRangeStatus == null) {
        break missingId;
      }

      id = R.id.tv_shape_name;
      TextView tvShapeName = ViewBindings.findChildViewById(rootView, id);
      if (tvShapeName == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the root must be a LinearLayout or the cast
      // throws ClassCastException.
      return new ActivitySafeRangAddBinding((LinearLayout) rootView, btnSave, llRangeSet,
          llSafeRangeName, llSafeRangeShapeName, tvRangeName, tvRangeStatus, tvShapeName);
    }
    // id holds the failed lookup, for example R.id.tv_range_status if only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
