/*
 * Binds the activity_nb_zxing1 layout to an album TextView, a CusScanView and the FrameLayout
 * root. inflate reads the layout and calls bind, which finds the two children by id and builds the
 * binding through the private constructor. Unlike the other children, the parent field is not
 * looked up: it is the root itself.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenletro.app.zxing.nbzxing.CusScanView;
import com.melvidor.gps365.R;

public final class ActivityNbZxing1Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnAlbum;

  /**
   * Same object as rootView, since findChildViewById searches only below the root and would return
   * null for the root's own id.
   */
  @NonNull
  public final FrameLayout parent;

  @NonNull
  public final CusScanView zxingview1;

  private ActivityNbZxing1Binding(@NonNull FrameLayout rootView, @NonNull TextView btnAlbum,
      @NonNull FrameLayout parent, @NonNull CusScanView zxingview1) {
    this.rootView = rootView;
    this.btnAlbum = btnAlbum;
    this.parent = parent;
    this.zxingview1 = zxingview1;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNbZxing1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNbZxing1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_nb_zxing1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNbZxing1Binding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnAlbum;
      TextView btnAlbum = ViewBindings.findChildViewById(rootView, id);
      if (btnAlbum == null) {
        break missingId;
      }

      // The root view itself is the "parent" view.
      FrameLayout parent = (FrameLayout) rootView;

      id = R.id.zxingview1;
      CusScanView zxingview1 = ViewBindings.findChildViewById(rootView, id);
      if (zxingview1 == null) {
        break missingId;
      }

      // rootView is passed as both the root and the parent argument, so getRoot and parent return
      // the same FrameLayout.
      return new ActivityNbZxing1Binding((FrameLayout) rootView, btnAlbum, parent, zxingview1);
    }
    // id holds btnAlbum or zxingview1, whichever lookup broke out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
