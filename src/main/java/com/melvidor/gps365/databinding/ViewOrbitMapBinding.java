/*
 * Binds the view_orbit_map layout, whose LinearLayout root holds four TextViews looked up by id.
 * inflate builds the tree and passes its root to bind. bind checks each child in turn and throws,
 * naming the first missing id, before the constructor is ever reached. The root doubles as the
 * popup field.
 */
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

public final class ViewOrbitMapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnGetAddress;

  @NonNull
  public final LinearLayout popup;

  @NonNull
  public final TextView tVcomm;

  @NonNull
  public final TextView tVddr;

  @NonNull
  public final TextView tViewAddr;

  @NonNull
  public final TextView tViewTime;

  /**
   * Assigns without checks. bind has already confirmed that every argument is non-null, and it
   * passes the root as both rootView and popup.
   */
  private ViewOrbitMapBinding(@NonNull LinearLayout rootView, @NonNull TextView btnGetAddress,
      @NonNull LinearLayout popup, @NonNull TextView tVcomm, @NonNull TextView tVddr,
      @NonNull TextView tViewAddr, @NonNull TextView tViewTime) {
    this.rootView = rootView;
    this.btnGetAddress = btnGetAddress;
    this.popup = popup;
    this.tVcomm = tVcomm;
    this.tVddr = tVddr;
    this.tViewAddr = tViewAddr;
    this.tViewTime = tViewTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOrbitMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewOrbitMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the parent only shapes layout parameters and the root is
    // attached by addView below when requested. A null parent combined with attachToParent true
    // fails at addView.
    View root = inflater.inflate(R.layout.view_orbit_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOrbitMapBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the id of the lookup in progress, so a break out of this block leaves the id
    // of the first view that was not found.
    missingId: {
      id = R.id.btnGetAddress;
      TextView btnGetAddress = ViewBindings.findChildViewById(rootView, id);
      if (btnGetAddress == null) {
        break missingId;
      }

      // popup is the root cast to LinearLayout, not a child lookup, so it cannot be missing.
      LinearLayout popup = (LinearLayout) rootView;

      id = R.id.tVcomm;
      TextView tVcomm = ViewBindings.findChildViewById(rootView, id);
      if (tVcomm == null) {
        break missingId;
      }

      id = R.id.tVddr;
      TextView tVddr = ViewBindings.findChildViewById(rootView, id);
      if (tVddr == null) {
        break missingId;
      }

      id = R.id.tViewAddr;
      TextView tViewAddr = ViewBindings.findChildViewById(rootView, id);
      if (tViewAddr == null) {
        break missingId;
      }

      id = R.id.tViewTime;
      TextView tViewTime = ViewBindings.findChildViewById(rootView, id);
      if (tViewTime == null) {
        break missingId;
      }

      return new ViewOrbitMapBinding((LinearLayout) rootView, btnGetAddress, popup, tVcomm, tVddr,
          tViewAddr, tViewTime);
    }
    // Converts that id to its full resource name, for example one ending in id/tVcomm when tVcomm
    // is absent, and throws with it so the failure names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
