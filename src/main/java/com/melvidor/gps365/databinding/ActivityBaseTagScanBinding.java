/*
 * Connects the activity_base_tag_scan layout, whose root is a FrameLayout, to typed fields.
 * inflate() builds the view tree and bind() finds the one required BaseTagScanView by id. If that
 * view is absent, bind throws NullPointerException with its resource name.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenletro.app.zxing.nbzxing.BaseTagScanView;
import com.melvidor.gps365.R;

public final class ActivityBaseTagScanBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same object as rootView, because bind passes the root for both fields.
   */
  @NonNull
  public final FrameLayout parent;

  @NonNull
  public final BaseTagScanView zxingviewBaseTag;

  private ActivityBaseTagScanBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout parent,
      @NonNull BaseTagScanView zxingviewBaseTag) {
    this.rootView = rootView;
    this.parent = parent;
    this.zxingviewBaseTag = zxingviewBaseTag;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaseTagScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseTagScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach the view, and attaching is done by addView below. A null
    // parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_base_tag_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaseTagScanBinding bind(@NonNull View rootView) {
    // This cast runs before any lookup, so a root that is not a FrameLayout throws
    // ClassCastException before the id check happens.
    FrameLayout frameLayout = (FrameLayout) rootView;
    int id;
    missingId: {
      // id is set before the lookup so that the error below can name the missing view.
      id = R.id.zxingview_base_tag;
      BaseTagScanView zxingviewBaseTag = ViewBindings.findChildViewById(rootView, id);
      if (zxingviewBaseTag == null) {
        break missingId;
      }

      return new ActivityBaseTagScanBinding((FrameLayout) rootView, frameLayout, zxingviewBaseTag);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
