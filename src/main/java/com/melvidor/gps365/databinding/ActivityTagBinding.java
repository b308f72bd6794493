/*
 * Binds the activity_tag layout. inflate loads it and calls bind, which finds the RecyclerView,
 * the SwipeRefreshLayout and a TextView by ID and wraps them with the LinearLayout root. If any of
 * them is missing, bind throws, so a returned instance always has all three fields set.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class ActivityTagBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvTags;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshTags;

  @NonNull
  public final TextView tvTagEmpty;

  private ActivityTagBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvTags,
      @NonNull SwipeRefreshLayout swipeRefreshTags, @NonNull TextView tvTagEmpty) {
    this.rootView = rootView;
    this.rvTags = rvTags;
    this.swipeRefreshTags = swipeRefreshTags;
    this.tvTagEmpty = tvTagEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTagBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving it to the caller to place the root in a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so the inflater returns the layout root, which is then added to
    // parent by hand when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTagBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress; after a break it names the first view that was not
    // found.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are absent only the first one, starting
      // with rv_tags, is reported.
      id = R.id.rv_tags;
      RecyclerView rvTags = ViewBindings.findChildViewById(rootView, id);
      if (rvTags == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_tags;
      SwipeRefreshLayout swipeRefreshTags = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshTags == null) {
        break missingId;
      }

      id = R.id.tv_tag_empty;
      TextView tvTagEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvTagEmpty == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast fails.
      return new ActivityTagBinding((LinearLayout) rootView, rvTags, swipeRefreshTags, tvTagEmpty);
    }
    // Converts the failing ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
