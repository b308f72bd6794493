/*
 * Binds the locmode layout's root LinearLayout and eleven required descendant views into final
 * fields. Both inflate overloads inflate the layout and pass its root to bind. bind resolves each
 * id in a fixed order and stops at the first one not found, throwing a NullPointerException that
 * names it. Otherwise it passes all the views to the private constructor, the only place the
 * fields are set.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;
import com.melvidor.gps365.widget.RxRunTextView;

public final class LocmodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnloc1;

  @NonNull
  public final TextView btnloc2;

  @NonNull
  public final TextView btnloc3;

  @NonNull
  public final RelativeLayout layoutTop;

  @NonNull
  public final TextView tvloc1;

  /**
   * The only field typed as the app's RxRunTextView. The other tv and btn fields are plain
   * TextViews, so the layout element for tvloc1h must be that class.
   */
  @NonNull
  public final RxRunTextView tvloc1h;

  @NonNull
  public final TextView tvloc2;

  @NonNull
  public final TextView tvloc2h;

  @NonNull
  public final TextView tvloc3;

  @NonNull
  public final TextView tvloc3h;

  @NonNull
  public final TextView tvvTitle;

  /**
   * Reached only from bind after every lookup succeeded, so all twelve references stored here are
   * non-null.
   */
  private LocmodeBinding(@NonNull LinearLayout rootView, @NonNull TextView btnloc1,
      @NonNull TextView btnloc2, @NonNull TextView btnloc3, @NonNull RelativeLayout layoutTop,
      @NonNull TextView tvloc1, @NonNull RxRunTextView tvloc1h, @NonNull TextView tvloc2,
      @NonNull TextView tvloc2h, @NonNull TextView tvloc3, @NonNull TextView tvloc3h,
      @NonNull TextView tvvTitle) {
    this.rootView = rootView;
    this.btnloc1 = btnloc1;
    this.btnloc2 = btnloc2;
    this.btnloc3 = btnloc3;
    this.layoutTop = layoutTop;
    this.tvloc1 = tvloc1;
    this.tvloc1h = tvloc1h;
    this.tvloc2 = tvloc2;
    this.tvloc2h = tvloc2h;
    this.tvloc3 = tvloc3;
    this.tvloc3h = tvloc3h;
    this.tvvTitle = tvvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocmodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocmodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so the returned view is the locmode root itself. The
    // attachToParent flag is handled by the addView call instead.
    View root = inflater.inflate(R.layout.locmode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocmodeBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.btnloc1;
      TextView btnloc1 = ViewBindings.findChildViewById(rootView, id);
      if (btnloc1 == null) {
        break missingId;
      }

      id = R.id.btnloc2;
      TextView btnloc2 = ViewBindings.findChildViewById(rootView, id);
      if (btnloc2 == null) {
        break missingId;
      }

      id = R.id.btnloc3;
      TextView btnloc3 = ViewBindings.findChildViewById(rootView, id);
      if (btnloc3 == null) {
        break missingId;
      }

      // The layout id is layout_top. The field name is derived from it as layoutTop.
      id = R.id.layout_top;
      RelativeLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = R.id.tvloc1;
      TextView tvloc1 = ViewBindings.findChildViewById(rootView, id);
      if (tvloc1 == null) {
        break missingId;
      }

      id = R.id.tvloc1h;
      // The result is cast to RxRunTextView at this assignment. A plain TextView under this id
      // causes a ClassCastException rather than the missing-view error.
      RxRunTextView tvloc1h = ViewBindings.findChildViewById(rootView, id);
      if (tvloc1h == null) {
        break missingId;
      }

      id = R.id.tvloc2;
      TextView tvloc2 = ViewBindings.findChildViewById(rootView, id);
      if (tvloc2 == null) {
        break missingId;
      }

      id = R.id.tvloc2h;
      TextView tvloc2h = ViewBindings.findChildViewById(rootView, id);
      if (tvloc2h == null) {
        break missingId;
      }

      id = R.id.tvloc3;
      TextView tvloc3 = ViewBindings.findChildViewById(rootView, id);
      if (tvloc3 == null) {
        break missingId;
      }

      id = R.id.tvloc3h;
      TextView tvloc3h = ViewBindings.findChildViewById(rootView, id);
      if (tvloc3h == null) {
        break missingId;
      }

      id = R.id.tvvTitle;
      TextView tvvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvvTitle == null) {
        break missingId;
      }

      // The cast requires the locmode root to be a LinearLayout. The argument order follows the
      // constructor's parameter list exactly.
      return new LocmodeBinding((LinearLayout) rootView, btnloc1, btnloc2, btnloc3, layoutTop,
          tvloc1, tvloc1h, tvloc2, tvloc2h, tvloc3, tvloc3h, tvvTitle);
    }
    // The id still holds the last value tried. For example, a layout lacking tvloc2h but with all
    // earlier ids reports tvloc2h.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
