/*
 * Holds typed references to the views of the view_dialog_map layout so callers can reach them
 * without a lookup by id each time. Both inflate methods build the tree from that layout and pass
 * its root to bind. bind looks up every required child under the root, stops at the first one that
 * is absent, and otherwise hands all of them to the private constructor. The root must be a
 * LinearLayout, and it serves both as getRoot() and as the popup field. Instances come only from
 * bind, so every field refers to a view found in one tree.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;
import com.melvidor.gps365.widget.RxRunTextView;

public final class ViewDialogMapBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot(). It is the same object that popup holds.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout frmAddress;

  @NonNull
  public final ImageView ivalt;

  @NonNull
  public final ImageView ivbat;

  @NonNull
  public final ImageView ivkm;

  @NonNull
  public final ImageView ivlevel;

  @NonNull
  public final LinearLayout llAddress;

  @NonNull
  public final LinearLayout llAddressInfo;

  @NonNull
  public final LinearLayout llLocMode;

  @NonNull
  public final LinearLayout llTag;

  @NonNull
  public final LinearLayout popup;

  /**
   * Declared as RxRunTextView rather than TextView, so the view with this id must be that widget,
   * or the assignment in bind throws a ClassCastException. tViewTime follows the same rule.
   */
  @NonNull
  public final RxRunTextView tVcomm;

  @NonNull
  public final TextView tVddr;

  @NonNull
  public final TextView tViewAddr;

  @NonNull
  public final TextView tViewBat;

  @NonNull
  public final TextView tViewKM;

  @NonNull
  public final TextView tViewOn;

  @NonNull
  public final TextView tViewOnTime;

  @NonNull
  public final TextView tViewTag;

  @NonNull
  public final RxRunTextView tViewTime;

  @NonNull
  public final TextView tViewalt;

  @NonNull
  public final TextView tViewtemp;

  /**
   * The view with id tVtop must be a RelativeLayout for the assignment in bind to succeed.
   */
  @NonNull
  public final RelativeLayout tVtop;

  @NonNull
  public final TextView tvLocModeContent;

  /**
   * Stores the views as given, with no checks. bind is the only caller and has already rejected
   * nulls, and it passes the root twice: as rootView and as popup.
   */
  private ViewDialogMapBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout frmAddress,
      @NonNull ImageView ivalt, @NonNull ImageView ivbat, @NonNull ImageView ivkm,
      @NonNull ImageView ivlevel, @NonNull LinearLayout llAddress,
      @NonNull LinearLayout llAddressInfo, @NonNull LinearLayout llLocMode,
      @NonNull LinearLayout llTag, @NonNull LinearLayout popup, @NonNull RxRunTextView tVcomm,
      @NonNull TextView tVddr, @NonNull TextView tViewAddr, @NonNull TextView tViewBat,
      @NonNull TextView tViewKM, @NonNull TextView tViewOn, @NonNull TextView tViewOnTime,
      @NonNull TextView tViewTag, @NonNull RxRunTextView tViewTime, @NonNull TextView tViewalt,
      @NonNull TextView tViewtemp, @NonNull RelativeLayout tVtop,
      @NonNull TextView tvLocModeContent) {
    this.rootView = rootView;
    this.frmAddress = frmAddress;
    this.ivalt = ivalt;
    this.ivbat = ivbat;
    this.ivkm = ivkm;
    this.ivlevel = ivlevel;
    this.llAddress = llAddress;
    this.llAddressInfo = llAddressInfo;
    this.llLocMode = llLocMode;
    this.llTag = llTag;
    this.popup = popup;
    this.tVcomm = tVcomm;
    this.tVddr = tVddr;
    this.tViewAddr = tViewAddr;
    this.tViewBat = tViewBat;
    this.tViewKM = tViewKM;
    this.tViewOn = tViewOn;
    this.tViewOnTime = tViewOnTime;
    this.tViewTag = tViewTag;
    this.tViewTime = tViewTime;
    this.tViewalt = tViewalt;
    this.tViewtemp = tViewtemp;
    this.tVtop = tVtop;
    this.tvLocModeContent = tvLocModeContent;
  }

  /**
   * Returns the LinearLayout given to bind, so a caller can place or show the whole tree through
   * this one view.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDialogMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with no parent and no attaching. The root therefore
    // gets no layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDialogMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the parent only supplies layout parameters here
    // and the returned view is the layout's own root rather than the parent. Attaching, if
    // requested, happens on the next lines.
    View root = inflater.inflate(R.layout.view_dialog_map, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must not be null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    // If a child view is missing, bind throws at this point, even though the tree has already been
    // added to the parent when attachToParent was true.
    return bind(root);
  }

  @NonNull
  public static ViewDialogMapBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before searching. When a lookup returns null, the break leaves
    // this block with id still naming that view, and the lines after the block report it. The
    // checks run in a fixed order, so when several views are absent only the first one is
    // reported.
    missingId: {
      id = R.id.frm_address;
      FrameLayout frmAddress = ViewBindings.findChildViewById(rootView, id);
      if (frmAddress == null) {
        break missingId;
      }

      id = R.id.ivalt;
      ImageView ivalt = ViewBindings.findChildViewById(rootView, id);
      if (ivalt == null) {
        break missingId;
      }

      id = R.id.ivbat;
      ImageView ivbat = ViewBindings.findChildViewById(rootView, id);
      if (ivbat == null) {
        break missingId;
      }

      id = R.id.ivkm;
      ImageView ivkm = ViewBindings.findChildViewById(rootView, id);
      if (ivkm == null) {
        break missingId;
      }

      id = R.id.ivlevel;
      ImageView ivlevel = ViewBindings.findChildViewById(rootView, id);
      if (ivlevel == null) {
        break missingId;
      }

      id = R.id.ll_address;
      LinearLayout llAddress = ViewBindings.findChildViewById(rootView, id);
      if (llAddress == null) {
        break missingId;
      }

      id = R.id.ll_address_info;
      LinearLayout llAddressInfo = ViewBindings.findChildViewById(rootView, id);
      if (llAddressInfo == null) {
        break missingId;
      }

      id = R.id.ll_loc_mode;
      LinearLayout llLocMode = ViewBindings.findChildViewById(rootView, id);
      if (llLocMode == null) {
        break missingId;
      }

      id = R.id.ll_tag;
      LinearLayout llTag = ViewBindings.findChildViewById(rootView, id);
      if (llTag == null) {
        break missingId;
      }

      // No lookup is done here. popup is the root itself, cast to LinearLayout, so it cannot be
      // null and always equals getRoot().
      LinearLayout popup = (LinearLayout) rootView;

      id = R.id.tVcomm;
      RxRunTextView tVcomm = ViewBindings.findChildViewById(rootView, id);
      if (tVcomm == null) {
        break missingId;
      }

      id = R.id.tVddr;
      TextView tVddr = ViewBindings.findChildViewById(rootView, id);
      if (tVddr == null) {
        break missingId;
      }

      id = R.id.tViewAddr;
      TextView tViewAddr = ViewBindings.findChildViewById(rootView, id);
      if (tViewAddr == null) {
        break missingId;
      }

      id = R.id.tViewBat;
      TextView tViewBat = ViewBindings.findChildViewById(rootView, id);
      if (tViewBat == null) {
        break missingId;
      }

      id = R.id.tViewKM;
      TextView tViewKM = ViewBindings.findChildViewById(rootView, id);
      if (tViewKM == null) {
        break missingId;
      }

      id = R.id.tViewOn;
      TextView tViewOn = ViewBindings.findChildViewById(rootView, id);
      if (tViewOn == null) {
        break missingId;
      }

      id = R.id.tViewOnTime;
      TextView tViewOnTime = ViewBindings.findChildViewById(rootView, id);
      if (tViewOnTime == null) {
        break missingId;
      }

      id = R.id.tViewTag;
      TextView tViewTag = ViewBindings.findChildViewById(rootView, id);
      if (tViewTag == null) {
        break missingId;
      }

      id = R.id.tViewTime;
      RxRunTextView tViewTime = ViewBindings.findChildViewById(rootView, id);
      if (tViewTime == null) {
        break missingId;
      }

      id = R.id.tViewalt;
      TextView tViewalt = ViewBindings.findChildViewById(rootView, id);
      if (tViewalt == null) {
        break missingId;
      }

      id = R.id.tViewtemp;
      TextView tViewtemp = ViewBindings.findChildViewById(rootView, id);
      if (tViewtemp == null) {
        break missingId;
      }

      id = R.id.tVtop;
      RelativeLayout tVtop = ViewBindings.findChildViewById(rootView, id);
      if (tVtop == null) {
        break missingId;
      }

      id = R.id.tv_loc_mode_content;
      TextView tvLocModeContent = ViewBindings.findChildViewById(rootView, id);
      if (tvLocModeContent == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups found their view. The root is passed once as
      // rootView and once, already cast, as popup.
      return new ViewDialogMapBinding((LinearLayout) rootView, frmAddress, ivalt, ivbat, ivkm,
          ivlevel, llAddress, llAddressInfo, llLocMode, llTag, popup, tVcomm, tVddr, tViewAddr,
          tViewBat, tViewKM, tViewOn, tViewOnTime, tViewTag, tViewTime, tViewalt, tViewtemp, tVtop,
          tvLocModeContent);
    }
    // Turns the numeric id left by the failed lookup into its resource name. For a missing tVddr,
    // for example, the name ends in id/tVddr, so the message names the view instead of giving a
    // bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException is unchecked, so callers of bind and inflate are not forced to
    // handle it. It signals that the inflated tree lacks a view this class requires.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
