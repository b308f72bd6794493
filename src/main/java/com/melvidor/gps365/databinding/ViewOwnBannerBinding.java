/*
 * Binds the view_own_banner layout: a LinearLayout root, also exposed as bannerContainer, holding
 * one required ImageView. The inflate methods build the tree and pass it to bind, which fails if
 * the image view is absent.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class ViewOwnBannerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bannerContainer;

  @NonNull
  public final ImageView bannerImage;

  /**
   * bind passes the same root twice, as rootView and as bannerContainer, so getRoot() and
   * bannerContainer are the same view.
   */
  private ViewOwnBannerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bannerContainer, @NonNull ImageView bannerImage) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.bannerImage = bannerImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOwnBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewOwnBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root. addView then attaches it
    // when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_own_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOwnBannerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    LinearLayout bannerContainer = (LinearLayout) rootView;

    // The root has already been cast to LinearLayout before this point, so a root of another type
    // throws a ClassCastException before any child lookup happens.
    int id;
    missingId: {
      id = R.id.banner_image;
      ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
      if (bannerImage == null) {
        break missingId;
      }

      return new ViewOwnBannerBinding((LinearLayout) rootView, bannerContainer, bannerImage);
    }
    // Only banner_image can be missing here, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
