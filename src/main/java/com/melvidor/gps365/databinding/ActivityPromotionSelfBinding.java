/*
 * Binds the activity_promotion_self layout, with a ConstraintLayout root, to an ImageView and a
 * count-down TextView. inflate produces the root and calls bind, which finds both children and
 * builds the binding through the private constructor. It reuses the ids img_splash and
 * tv_countDown that the Google promotion binding also uses; each bind searches only its own root,
 * so the shared ids don't clash.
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

public final class ActivityPromotionSelfBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgSplash;

  @NonNull
  public final TextView tvCountDown;

  private ActivityPromotionSelfBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgSplash, @NonNull TextView tvCountDown) {
    this.rootView = rootView;
    this.imgSplash = imgSplash;
    this.tvCountDown = tvCountDown;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPromotionSelfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPromotionSelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding afterwards keeps the return value the layout root; parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_promotion_self, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPromotionSelfBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Looked up first, so if both children are missing only img_splash is reported.
      id = R.id.img_splash;
      ImageView imgSplash = ViewBindings.findChildViewById(rootView, id);
      if (imgSplash == null) {
        break missingId;
      }

      id = R.id.tv_countDown;
      TextView tvCountDown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountDown == null) {
        break missingId;
      }

      // Cast to ConstraintLayout; another root type throws ClassCastException.
      return new ActivityPromotionSelfBinding((ConstraintLayout) rootView, imgSplash, tvCountDown);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
