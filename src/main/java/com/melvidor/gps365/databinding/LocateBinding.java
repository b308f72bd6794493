/*
 * Binds the locate layout's root LinearLayout and twenty-six required descendant views, so screens
 * that use this layout get typed, non-null references in one step. Both inflate overloads inflate
 * the layout and pass its root to bind, which is also usable alone on a view that is already
 * inflated. bind checks each id in the order the fields are declared. It builds the instance only
 * if every lookup succeeds; otherwise it throws a NullPointerException naming the first id that
 * was absent.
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

import com.melvidor.gps365.R;

public final class LocateBinding implements ViewBinding {
  /**
   * The same view object that bind received, returned unchanged by getRoot. The other fields all
   * point to views inside this tree.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView BtnLoc;

  @NonNull
  public final ImageView BtnSWX;

  /**
   * Typed as TextView rather than a button class, so code using it has only the TextView and View
   * API.
   */
  @NonNull
  public final TextView btnBack;

  @NonNull
  public final ImageButton btnMORE;

  @NonNull
  public final ImageButton btnMSG;

  /**
   * Unlike btnMORE, btnMSG, btnROUTE and btnSET, this one is bound as a plain ImageView, not an
   * ImageButton.
   */
  @NonNull
  public final ImageView btnNAVI;

  @NonNull
  public final ImageButton btnROUTE;

  @NonNull
  public final ImageButton btnSET;

  @NonNull
  public final ImageButton earth;

  /**
   * The RelativeLayout and LinearLayout fields are containers. They are bound like any other view,
   * and their children are also bound directly by their own ids.
   */
  @NonNull
  public final RelativeLayout earthlay;

  @NonNull
  public final LinearLayout functlay;

  @NonNull
  public final LinearLayout functlay2;

  @NonNull
  public final ImageView ivDeviceList;

  @NonNull
  public final ImageView ivRefresh;

  @NonNull
  public final RelativeLayout navilay;

  @NonNull
  public final ImageView street;

  @NonNull
  public final RelativeLayout streetlay;

  @NonNull
  public final ImageView td;

  /**
   * Bound as an ImageView despite its tv prefix, so text setters do not apply to it.
   */
  @NonNull
  public final ImageView tvAdd;

  @NonNull
  public final TextView tvMORE;

  @NonNull
  public final TextView tvMSG;

  @NonNull
  public final TextView tvROUTE;

  @NonNull
  public final TextView tvSET;

  @NonNull
  public final TextView tvSec;

  @NonNull
  public final TextView tvSetting;

  @NonNull
  public final TextView tvvTitle;

  /**
   * Private, so instances come only from bind, which passes the constructor views it has already
   * checked as non-null. The argument order must match the field order used in bind's final call.
   */
  private LocateBinding(@NonNull LinearLayout rootView, @NonNull ImageView BtnLoc,
      @NonNull ImageView BtnSWX, @NonNull TextView btnBack, @NonNull ImageButton btnMORE,
      @NonNull ImageButton btnMSG, @NonNull ImageView btnNAVI, @NonNull ImageButton btnROUTE,
      @NonNull ImageButton btnSET, @NonNull ImageButton earth, @NonNull RelativeLayout earthlay,
      @NonNull LinearLayout functlay, @NonNull LinearLayout functlay2,
      @NonNull ImageView ivDeviceList, @NonNull ImageView ivRefresh,
      @NonNull RelativeLayout navilay, @NonNull ImageView street,
      @NonNull RelativeLayout streetlay, @NonNull ImageView td, @NonNull ImageView tvAdd,
      @NonNull TextView tvMORE, @NonNull TextView tvMSG, @NonNull TextView tvROUTE,
      @NonNull TextView tvSET, @NonNull TextView tvSec, @NonNull TextView tvSetting,
      @NonNull TextView tvvTitle) {
    this.rootView = rootView;
    this.BtnLoc = BtnLoc;
    this.BtnSWX = BtnSWX;
    this.btnBack = btnBack;
    this.btnMORE = btnMORE;
    this.btnMSG = btnMSG;
    this.btnNAVI = btnNAVI;
    this.btnROUTE = btnROUTE;
    this.btnSET = btnSET;
    this.earth = earth;
    this.earthlay = earthlay;
    this.functlay = functlay;
    this.functlay2 = functlay2;
    this.ivDeviceList = ivDeviceList;
    this.ivRefresh = ivRefresh;
    this.navilay = navilay;
    this.street = street;
    this.streetlay = streetlay;
    this.td = td;
    this.tvAdd = tvAdd;
    this.tvMORE = tvMORE;
    this.tvMSG = tvMSG;
    this.tvROUTE = tvROUTE;
    this.tvSET = tvSET;
    this.tvSec = tvSec;
    this.tvSetting = tvSetting;
    this.tvvTitle = tvvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocateBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflated root gets no layout params from a parent, and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the locate root itself rather
    // than the parent. That root is what bind needs.
    View root = inflater.inflate(R.layout.locate, parent, false);
    // Attaching happens only on request, after inflation. The root added to parent is the same
    // view later held by the binding.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocateBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // ViewBindings.findChildViewById searches the subtree under rootView, so views nested inside
      // earthlay, functlay or the other containers are found without going through those
      // containers.
      id = R.id.BtnLoc;
      // The generic return type is inferred from this assignment. A layout element of another
      // class fails with a ClassCastException here instead of reaching the null check.
      ImageView BtnLoc = ViewBindings.findChildViewById(rootView, id);
      if (BtnLoc == null) {
        break missingId;
      }

      id = R.id.BtnSWX;
      ImageView BtnSWX = ViewBindings.findChildViewById(rootView, id);
      if (BtnSWX == null) {
        break missingId;
      }

      id = R.id.btnBack;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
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

      // Containers are looked up in the same chain, so a layout without earthlay stops here even
      // if all later ids exist.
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

      id = R.id.ivDeviceList;
      ImageView ivDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceList == null) {
        break missingId;
      }

      id = R.id.ivRefresh;
      ImageView ivRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ivRefresh == null) {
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

      id = R.id.tvAdd;
      ImageView tvAdd = ViewBindings.findChildViewById(rootView, id);
      if (tvAdd == null) {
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

      id = R.id.tvSec;
      TextView tvSec = ViewBindings.findChildViewById(rootView, id);
      if (tvSec == null) {
        break missingId;
      }

      id = R.id.tvSetting;
      TextView tvSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvSetting == null) {
        break missingId;
      }

      // tvvTitle is the last lookup. If only it is absent, twenty-five lookups succeed first and
      // the error still names tvvTitle.
      id = R.id.tvvTitle;
      TextView tvvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvvTitle == null) {
        break missingId;
      }

      // The cast requires the locate layout root to be a LinearLayout. Each argument is a local
      // that the chain above confirmed as non-null.
      return new LocateBinding((LinearLayout) rootView, BtnLoc, BtnSWX, btnBack, btnMORE, btnMSG,
          btnNAVI, btnROUTE, btnSET, earth, earthlay, functlay, functlay2, ivDeviceList, ivRefresh,
          navilay, street, streetlay, td, tvAdd, tvMORE, tvMSG, tvROUTE, tvSET, tvSec, tvSetting,
          tvvTitle);
    }
    // getResourceName returns the full package:type/entry form of the id that stopped the chain.
    // This puts the exact absent view in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
