/*
 * Binds the activity_promotion_google layout, with a ConstraintLayout root, to one ImageView and
 * three TextViews. The inflate overloads inflate the layout and call bind, which looks up the four
 * children in field order and builds the binding through the private constructor. A missing child
 * makes bind throw with the name of the first id not found, so no instance ever has a null field.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class ActivityPromotionGoogleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgSplash;

  @NonNull
  public final TextView tvAdsPlusLabel;

  @NonNull
  public final TextView tvCountDown;

  @NonNull
  public final TextView tvOwnAdLabel;

  private ActivityPromotionGoogleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgSplash, @NonNull TextView tvAdsPlusLabel,
      @NonNull TextView tvCountDown, @NonNull TextView tvOwnAdLabel) {
    this.rootView = rootView;
    this.imgSplash = imgSplash;
    this.tvAdsPlusLabel = tvAdsPlusLabel;
    this.tvCountDown = tvCountDown;
    this.tvOwnAdLabel = tvOwnAdLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPromotionGoogleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPromotionGoogleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false yields the inflated root, not the parent, while still letting the
    // parent supply layout params.
    View root = inflater.inflate(R.layout.activity_promotion_google, parent, false);
    // attachToParent true with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPromotionGoogleBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.img_splash;
      ImageView imgSplash = ViewBindings.findChildViewById(rootView, id);
      if (imgSplash == null) {
        break missingId;
      }

      id = R.id.tv_ads_plus_label;
      TextView tvAdsPlusLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAdsPlusLabel == null) {
        break missingId;
      }

      // The id is tv_countDown in mixed case, unlike the other ids here; the field name
      // tvCountDown is matched to it only through this line.
      id = R.id.tv_countDown;
      TextView tvCountDown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountDown == null) {
        break missingId;
      }

      id = R.id.tv_own_ad_label;
      TextView tvOwnAdLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvOwnAdLabel == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; a layout with another root type throws
      // ClassCastException.
      return new ActivityPromotionGoogleBinding((ConstraintLayout) rootView, imgSplash,
          tvAdsPlusLabel, tvCountDown, tvOwnAdLabel);
    }
    // id is the last lookup tried, which is the missing one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
