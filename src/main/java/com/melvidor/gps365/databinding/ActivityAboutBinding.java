/*
 * Connects the activity_about layout to typed view fields. inflate() builds the view tree and
 * passes its root to bind(), which looks up each required child by id and throws if any is absent.
 * The resulting object holds the root LinearLayout plus five views, and none of them is optional.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnShare;

  @NonNull
  public final ImageView imgQrcode;

  @NonNull
  public final LinearLayout llAbout;

  @NonNull
  public final TextView tvReadPrivacy;

  @NonNull
  public final TextView tvVersion;

  private ActivityAboutBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton btnShare,
      @NonNull ImageView imgQrcode, @NonNull LinearLayout llAbout,
      @NonNull TextView tvReadPrivacy, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnShare = btnShare;
    this.imgQrcode = imgQrcode;
    this.llAbout = llAbout;
    this.tvReadPrivacy = tvReadPrivacy;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach the view itself, so bind always receives the inflated
    // root. Attaching is done by addView below. With attachToParent true, parent must be non-null
    // or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so after a break it still holds the id of the view that
    // was not found. The error message below reports that view's resource name.
    int id;
    missingId: {
      id = R.id.btn_share;
      // findChildViewById searches below rootView, not rootView itself.
      AppCompatButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.img_qrcode;
      ImageView imgQrcode = ViewBindings.findChildViewById(rootView, id);
      if (imgQrcode == null) {
        break missingId;
      }

      // llAbout is the root itself, cast rather than looked up. It can never be missing, and it is
      // the same object getRoot() returns.
      LinearLayout llAbout = (LinearLayout) rootView;

      id = R.id.tv_read_privacy;
      TextView tvReadPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvReadPrivacy == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      return new ActivityAboutBinding((LinearLayout) rootView, btnShare, imgQrcode, llAbout,
          tvReadPrivacy, tvVersion);
    }
    // Reached only through a break. Lookups run in a fixed order, so the first absent view is the
    // one reported, even if others are also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
