/*
 * Binds the activity_safe_range_list layout, with a LinearLayout root, to a RecyclerView, a
 * SwipeRefreshLayout and an empty-state TextView. inflate inflates the layout and calls bind,
 * which looks up the three children and builds the binding through the private constructor. bind
 * throws rather than return a binding with a missing view.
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

public final class ActivitySafeRangeListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvSafeRangeEmpty;

  private ActivitySafeRangeListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvList, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView tvSafeRangeEmpty) {
    this.rootView = rootView;
    this.rvList = rvList;
    this.swipeRefresh = swipeRefresh;
    this.tvSafeRangeEmpty = tvSafeRangeEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySafeRangeListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySafeRangeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the returned view the layout root; attaching is done afterwards
    // with addView.
    View root = inflater.inflate(R.layout.activity_safe_range_list, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySafeRangeListBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.rv_list;
      // findChildViewById searches every level below the root, so rv_list can sit inside
      // swipeRefresh or any other child and still be found.
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tv_safe_range_empty;
      TextView tvSafeRangeEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvSafeRangeEmpty == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root; another type throws ClassCastException.
      return new ActivitySafeRangeListBinding((LinearLayout) rootView, rvList, swipeRefresh,
          tvSafeRangeEmpty);
    }
    // id still names the lookup that broke out, so the message shows exactly one missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
