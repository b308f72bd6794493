/*
 * Holds typed references to the 23 required child views of the fragment_tab_locate_amap layout: an
 * AMap MapView, image views and image buttons, text views and container layouts. inflate builds
 * the tree and passes it to bind, which looks up each ID in a fixed order and keeps the ID being
 * tried in a local. On the first null it jumps to a single error path that throws with that ID's
 * resource name. Only when every lookup succeeds does bind call the private constructor, so every
 * field of a built binding is non-null and final.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.amap.api.maps.MapView;
import com.melvidor.gps365.R;

public final class FragmentTabLocateAmapBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to LinearLayout and returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * BtnLoc and BtnSWX keep the capitalised spelling of the IDs R.id.BtnLoc and R.id.BtnSWX that
   * bind looks up.
   */
  @NonNull
  public final ImageView BtnLoc;

  @NonNull
  public final ImageView BtnSWX;

  /**
   * The binding only holds this MapView and calls none of its methods, so its lifecycle calls and
   * map setup are left to the owner.
   */
  @NonNull
  public final MapView amapView;

  /**
   * Read by bind from the ID bottom_loc_share, the one ID here written with underscores.
   */
  @NonNull
  public final RelativeLayout bottomLocShare;

  /**
   * Some controls are typed ImageButton and others ImageView. Each declared type must match the
   * layout, because bind assigns every lookup to a local of that type and a mismatch throws
   * ClassCastException.
   */
  @NonNull
  public final ImageButton btnMORE;

  @NonNull
  public final ImageButton btnMSG;

  @NonNull
  public final ImageView btnMapLight;

  @NonNull
  public final ImageView btnNAVI;

  @NonNull
  public final ImageButton btnROUTE;

  @NonNull
  public final ImageButton btnSET;

  @NonNull
  public final ImageButton earth;

  @NonNull
  public final RelativeLayout earthlay;

  @NonNull
  public final LinearLayout functlay;

  @NonNull
  public final LinearLayout functlay2;

  @NonNull
  public final RelativeLayout lightlay;

  @NonNull
  public final RelativeLayout navilay;

  @NonNull
  public final ImageView street;

  @NonNull
  public final RelativeLayout streetlay;

  @NonNull
  public final ImageView td;

  @NonNull
  public final TextView tvMORE;

  @NonNull
  public final TextView tvMSG;

  @NonNull
  public final TextView tvROUTE;

  @NonNull
  public final TextView tvSET;

  /**
   * Private and unchecked: it copies the 24 references as given, so instances come only from bind,
   * which has already rejected every null.
   */
  private FragmentTabLocateAmapBinding(@NonNull LinearLayout rootView, @NonNull ImageView BtnLoc,
      @NonNull ImageView BtnSWX, @NonNull MapView amapView,
      @NonNull RelativeLayout bottomLocShare, @NonNull ImageButton btnMORE,
      @NonNull ImageButton btnMSG, @NonNull ImageView btnMapLight, @NonNull ImageView btnNAVI,
      @NonNull ImageButton btnROUTE, @NonNull ImageButton btnSET, @NonNull ImageButton earth,
      @NonNull RelativeLayout earthlay, @NonNull LinearLayout functlay,
      @NonNull LinearLayout functlay2, @NonNull RelativeLayout lightlay,
      @NonNull RelativeLayout navilay, @NonNull ImageView street, @NonNull RelativeLayout streetlay,
      @NonNull ImageView td, @NonNull TextView tvMORE, @NonNull TextView tvMSG,
      @NonNull TextView tvROUTE, @NonNull TextView tvSET) {
    this.rootView = rootView;
    this.BtnLoc = BtnLoc;
    this.BtnSWX = BtnSWX;
    this.amapView = amapView;
    this.bottomLocShare = bottomLocShare;
    this.btnMORE = btnMORE;
    this.btnMSG = btnMSG;
    this.btnMapLight = btnMapLight;
    this.btnNAVI = btnNAVI;
    this.btnROUTE = btnROUTE;
    this.btnSET = btnSET;
    this.earth = earth;
    this.earthlay = earthlay;
    this.functlay = functlay;
    this.functlay2 = functlay2;
    this.lightlay = lightlay;
    this.navilay = navilay;
    this.street = street;
    this.streetlay = streetlay;
    this.td = td;
    this.tvMORE = tvMORE;
    this.tvMSG = tvMSG;
    this.tvROUTE = tvROUTE;
    this.tvSET = tvSET;
  }

  /**
   * Narrows ViewBinding's View return type to the LinearLayout root.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent layout params and is not attached
   * anywhere.
   */
  @NonNull
  public static FragmentTabLocateAmapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false so the inflater returns the layout's own root for
   * bind. When attachToParent is true the root is added with addView, which requires a non-null
   * parent.
   */
  @NonNull
  public static FragmentTabLocateAmapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tab_locate_amap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabLocateAmapBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its ID into id before searching, so a break leaves id at the first missing
    // view and the remaining lookups are skipped. Example: if only navilay were absent, the 15
    // lookups from BtnLoc through lightlay succeed, the 16th breaks, and the message ends in
    // id/navilay.
    missingId: {
      id = R.id.BtnLoc;
      ImageView BtnLoc = ViewBindings.findChildViewById(rootView, id);
      if (BtnLoc == null) {
        break missingId;
      }

      id = R.id.BtnSWX;
      ImageView BtnSWX = ViewBindings.findChildViewById(rootView, id);
      if (BtnSWX == null) {
        break missingId;
      }

      id = R.id.amapView;
      // findChildViewById returns null if no view under rootView has this ID. Its result is cast
      // to MapView on assignment, so a different view with the amapView ID throws
      // ClassCastException rather than the missing-ID error.
      MapView amapView = ViewBindings.findChildViewById(rootView, id);
      if (amapView == null) {
        break missingId;
      }

      id = R.id.bottom_loc_share;
      RelativeLayout bottomLocShare = ViewBindings.findChildViewById(rootView, id);
      if (bottomLocShare == null) {
        break missingId;
      }

      id = R.id.btnMORE;
      ImageButton btnMORE = ViewBindings.findChildViewById(rootView, id);
      if (btnMORE == null) {
        break missingId;
      }

      id = R.id.btnMSG;
      ImageButton btnMSG = ViewBindings.findChildViewById(rootView, id);
      if (btnMSG == null) {
        break missingId;
      }

      id = R.id.btnMapLight;
      ImageView btnMapLight = ViewBindings.findChildViewById(rootView, id);
      if (btnMapLight == null) {
        break missingId;
      }

      id = R.id.btnNAVI;
      ImageView btnNAVI = ViewBindings.findChildViewById(rootView, id);
      if (btnNAVI == null) {
        break missingId;
      }

      id = R.id.btnROUTE;
      ImageButton btnROUTE = ViewBindings.findChildViewById(rootView, id);
      if (btnROUTE == null) {
        break missingId;
      }

      id = R.id.btnSET;
      ImageButton btnSET = ViewBindings.findChildViewById(rootView, id);
      if (btnSET == null) {
        break missingId;
      }

      id = R.id.earth;
      ImageButton earth = ViewBindings.findChildViewById(rootView, id);
      if (earth == null) {
        break missingId;
      }

      id = R.id.earthlay;
      RelativeLayout earthlay = ViewBindings.findChildViewById(rootView, id);
      if (earthlay == null) {
        break missingId;
      }

      id = R.id.functlay;
      LinearLayout functlay = ViewBindings.findChildViewById(rootView, id);
      if (functlay == null) {
        break missingId;
      }

      id = R.id.functlay2;
      LinearLayout functlay2 = ViewBindings.findChildViewById(rootView, id);
      if (functlay2 == null) {
        break missingId;
      }

      id = R.id.lightlay;
      RelativeLayout lightlay = ViewBindings.findChildViewById(rootView, id);
      if (lightlay == null) {
        break missingId;
      }

      id = R.id.navilay;
      RelativeLayout navilay = ViewBindings.findChildViewById(rootView, id);
      if (navilay == null) {
        break missingId;
      }

      id = R.id.street;
      ImageView street = ViewBindings.findChildViewById(rootView, id);
      if (street == null) {
        break missingId;
      }

      id = R.id.streetlay;
      RelativeLayout streetlay = ViewBindings.findChildViewById(rootView, id);
      if (streetlay == null) {
        break missingId;
      }

      id = R.id.td;
      ImageView td = ViewBindings.findChildViewById(rootView, id);
      if (td == null) {
        break missingId;
      }

      id = R.id.tvMORE;
      TextView tvMORE = ViewBindings.findChildViewById(rootView, id);
      if (tvMORE == null) {
        break missingId;
      }

      id = R.id.tvMSG;
      TextView tvMSG = ViewBindings.findChildViewById(rootView, id);
      if (tvMSG == null) {
        break missingId;
      }

      id = R.id.tvROUTE;
      TextView tvROUTE = ViewBindings.findChildViewById(rootView, id);
      if (tvROUTE == null) {
        break missingId;
      }

      id = R.id.tvSET;
      TextView tvSET = ViewBindings.findChildViewById(rootView, id);
      if (tvSET == null) {
        break missingId;
      }

      // Reached only after all 23 lookups succeed. The LinearLayout cast of rootView is checked
      // here, so a layout with another root type throws ClassCastException.
      return new FragmentTabLocateAmapBinding((LinearLayout) rootView, BtnLoc, BtnSWX, amapView,
          bottomLocShare, btnMORE, btnMSG, btnMapLight, btnNAVI, btnROUTE, btnSET, earth, earthlay,
          functlay, functlay2, lightlay, navilay, street, streetlay, td, tvMORE, tvMSG, tvROUTE,
          tvSET);
    }
    // getResourceName converts the saved numeric ID to its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException carrying that name, thrown from bind and so
    // also from either inflate method.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
