/*
 * Binds the activity_tag_location_common layout, which holds a single FrameLayout container under
 * a LinearLayout root. inflate loads the layout and calls bind. bind returns an instance only if
 * map_container is found; otherwise it throws with that ID's resource name.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class ActivityTagLocationCommonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A plain FrameLayout rather than a map view, so this binding, unlike the other tag location
   * bindings, doesn't tie the layout to a particular MapView class.
   */
  @NonNull
  public final FrameLayout mapContainer;

  private ActivityTagLocationCommonBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout mapContainer) {
    this.rootView = rootView;
    this.mapContainer = mapContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTagLocationCommonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTagLocationCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false in the inflater call and the root is added to parent separately, which
    // requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_tag_location_common, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTagLocationCommonBinding bind(@NonNull View rootView) {
    // With only one lookup, id can only hold map_container when the block is left by break.
    int id;
    missingId: {
      id = R.id.map_container;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      // The cast requires the supplied view to be a LinearLayout.
      return new ActivityTagLocationCommonBinding((LinearLayout) rootView, mapContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
