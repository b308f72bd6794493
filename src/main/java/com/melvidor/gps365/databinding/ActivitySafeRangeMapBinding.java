/*
 * Binds the activity_safe_range_map layout to a typed holder. inflate loads the layout and hands
 * its root to bind. bind looks up eleven required child views by ID and passes them, with the
 * root, to the private constructor. bind either returns a fully populated instance or throws, so
 * every public field is non-null once an instance exists. The root view must be a LinearLayout,
 * because bind casts it to one.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class ActivitySafeRangeMapBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private so callers go through getRoot, which returns it typed
   * as LinearLayout rather than the plain View of the ViewBinding interface.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnRedraw;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final Button btnStart;

  @NonNull
  public final FrameLayout frmMapView;

  @NonNull
  public final LinearLayout llBottomMenu;

  @NonNull
  public final LinearLayout llHandFenceHint;

  @NonNull
  public final LinearLayout llRange;

  @NonNull
  public final SeekBar seekbarRange;

  @NonNull
  public final TextView tvHandFenceHint;

  @NonNull
  public final TextView tvRange;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument is null here.
   */
  private ActivitySafeRangeMapBinding(@NonNull LinearLayout rootView, @NonNull Button btnBack,
      @NonNull Button btnRedraw, @NonNull Button btnSave, @NonNull Button btnStart,
      @NonNull FrameLayout frmMapView, @NonNull LinearLayout llBottomMenu,
      @NonNull LinearLayout llHandFenceHint, @NonNull LinearLayout llRange,
      @NonNull SeekBar seekbarRange, @NonNull TextView tvHandFenceHint, @NonNull TextView tvRange) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnRedraw = btnRedraw;
    this.btnSave = btnSave;
    this.btnStart = btnStart;
    this.frmMapView = frmMapView;
    this.llBottomMenu = llBottomMenu;
    this.llHandFenceHint = llHandFenceHint;
    this.llRange = llRange;
    this.seekbarRange = seekbarRange;
    this.tvHandFenceHint = tvHandFenceHint;
    this.tvRange = tvRange;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container until it is
   * added to one.
   */
  @NonNull
  public static ActivitySafeRangeMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySafeRangeMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout parameters from the
    // parent while still returning the inflated root itself; with true it would return the parent,
    // and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_safe_range_map, parent, false);
    // When attachToParent is true, parent must be non-null. The root is added after inflation, so
    // the same view is both attached and bound.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Succeeds only if rootView is a LinearLayout and all eleven IDs are found beneath it. The
   * lookups run in field order and stop at the first miss.
   */
  @NonNull
  public static ActivitySafeRangeMapBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, when control breaks out, it still holds the ID
    // whose lookup failed.
    int id;
    missingId: {
      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_redraw;
      Button btnRedraw = ViewBindings.findChildViewById(rootView, id);
      if (btnRedraw == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_start;
      Button btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.frm_map_view;
      FrameLayout frmMapView = ViewBindings.findChildViewById(rootView, id);
      if (frmMapView == null) {
        break missingId;
      }

      id = R.id.ll_bottom_menu;
      LinearLayout llBottomMenu = ViewBindings.findChildViewById(rootView, id);
      if (llBottomMenu == null) {
        break missingId;
      }

      id = R.id.ll_hand_fence_hint;
      LinearLayout llHandFenceHint = ViewBindings.findChildViewById(rootView, id);
      if (llHandFenceHint == null) {
        break missingId;
      }

      id = R.id.ll_range;
      LinearLayout llRange = ViewBindings.findChildViewById(rootView, id);
      if (llRange == null) {
        break missingId;
      }

      id = R.id.seekbar_range;
      SeekBar seekbarRange = ViewBindings.findChildViewById(rootView, id);
      if (seekbarRange == null) {
        break missingId;
      }

      id = R.id.tv_hand_fence_hint;
      TextView tvHandFenceHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHandFenceHint == null) {
        break missingId;
      }

      id = R.id.tv_range;
      TextView tvRange = ViewBindings.findChildViewById(rootView, id);
      if (tvRange == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed to bind is not a LinearLayout, even
      // when every child was found.
      return new ActivitySafeRangeMapBinding((LinearLayout) rootView, btnBack, btnRedraw, btnSave,
          btnStart, frmMapView, llBottomMenu, llHandFenceHint, llRange, seekbarRange,
          tvHandFenceHint, tvRange);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message shows
    // the ID as written in the layout rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks any bound view fails here, at bind time, instead of later at the first
    // use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
