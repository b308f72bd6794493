/*
 * Binds the views of the fragment_tab_more layout to typed final fields, so callers can reach them
 * without repeated lookups. Either inflate overload inflates that layout and hands the new root to
 * bind. bind looks up each required child by id and fails on the first absent one; otherwise it
 * passes every view to the private constructor. The root must be a LinearLayout, and every field
 * is set once in that constructor, so an existing binding holds a non-null reference for each
 * view. getRoot returns that root for the caller to place in its hierarchy.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class FragmentTabMoreBinding implements ViewBinding {
  /**
   * Root of the inflated layout, exposed only through getRoot; it is typed LinearLayout because
   * bind casts the passed view to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from id Ly_health, which is a different view from llHealth, bound from ll_health; the
   * two ids differ only in case and spelling.
   */
  @NonNull
  public final LinearLayout LyHealth;

  @NonNull
  public final FrameLayout bottomView;

  /**
   * Each TextView, ImageView and layout field mirrors one id in bind; the declared type must match
   * the view's class in the layout, or the assignment from findChildViewById fails with a
   * ClassCastException.
   */
  @NonNull
  public final TextView edfence;

  @NonNull
  public final TextView edfind;

  @NonNull
  public final TextView edhealth;

  @NonNull
  public final TextView edroute;

  @NonNull
  public final TextView edsav;

  @NonNull
  public final TextView edsil;

  @NonNull
  public final TextView edsup;

  @NonNull
  public final ImageView imageBanner;

  @NonNull
  public final ImageView imgfence;

  @NonNull
  public final ImageView imgfind;

  @NonNull
  public final ImageView imghealth;

  @NonNull
  public final ImageView imgroute;

  @NonNull
  public final ImageView imgsav;

  @NonNull
  public final ImageView imgsil;

  @NonNull
  public final ImageView imgsup;

  @NonNull
  public final RelativeLayout layoutTop;

  @NonNull
  public final LinearLayout llHealth;

  @NonNull
  public final LinearLayout llMessage;

  @NonNull
  public final LinearLayout llRouteTrack;

  @NonNull
  public final LinearLayout llTag;

  @NonNull
  public final LinearLayout lyfind;

  @NonNull
  public final LinearLayout lysil;

  @NonNull
  public final LinearLayout lysup;

  /**
   * Looked up like the others, so a layout without a view under id swipeRefreshLayout makes bind
   * throw rather than leaving this field null.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvfence;

  @NonNull
  public final TextView tvfind;

  @NonNull
  public final TextView tvhealth;

  @NonNull
  public final TextView tvroute;

  @NonNull
  public final TextView tvsav;

  @NonNull
  public final TextView tvsil;

  @NonNull
  public final TextView tvsup;

  @NonNull
  public final TextView tvvTitle;

  /**
   * Private so that instances come only from bind, which has already null-checked every argument;
   * the parameter order must match the call in bind, since long runs of same-typed parameters
   * would accept a swap silently and bind views to the wrong fields.
   */
  private FragmentTabMoreBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LyHealth,
      @NonNull FrameLayout bottomView, @NonNull TextView edfence, @NonNull TextView edfind,
      @NonNull TextView edhealth, @NonNull TextView edroute, @NonNull TextView edsav,
      @NonNull TextView edsil, @NonNull TextView edsup, @NonNull ImageView imageBanner,
      @NonNull ImageView imgfence, @NonNull ImageView imgfind, @NonNull ImageView imghealth,
      @NonNull ImageView imgroute, @NonNull ImageView imgsav, @NonNull ImageView imgsil,
      @NonNull ImageView imgsup, @NonNull RelativeLayout layoutTop, @NonNull LinearLayout llHealth,
      @NonNull LinearLayout llMessage, @NonNull LinearLayout llRouteTrack,
      @NonNull LinearLayout llTag, @NonNull LinearLayout lyfind, @NonNull LinearLayout lysil,
      @NonNull LinearLayout lysup, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull TextView tvfence, @NonNull TextView tvfind, @NonNull TextView tvhealth,
      @NonNull TextView tvroute, @NonNull TextView tvsav, @NonNull TextView tvsil,
      @NonNull TextView tvsup, @NonNull TextView tvvTitle) {
    this.rootView = rootView;
    this.LyHealth = LyHealth;
    this.bottomView = bottomView;
    this.edfence = edfence;
    this.edfind = edfind;
    this.edhealth = edhealth;
    this.edroute = edroute;
    this.edsav = edsav;
    this.edsil = edsil;
    this.edsup = edsup;
    this.imageBanner = imageBanner;
    this.imgfence = imgfence;
    this.imgfind = imgfind;
    this.imghealth = imghealth;
    this.imgroute = imgroute;
    this.imgsav = imgsav;
    this.imgsil = imgsil;
    this.imgsup = imgsup;
    this.layoutTop = layoutTop;
    this.llHealth = llHealth;
    this.llMessage = llMessage;
    this.llRouteTrack = llRouteTrack;
    this.llTag = llTag;
    this.lyfind = lyfind;
    this.lysil = lysil;
    this.lysup = lysup;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvfence = tvfence;
    this.tvfind = tvfind;
    this.tvhealth = tvhealth;
    this.tvroute = tvroute;
    this.tvsav = tvsav;
    this.tvsil = tvsil;
    this.tvsup = tvsup;
    this.tvvTitle = tvvTitle;
  }

  /**
   * Returns the same LinearLayout that was passed to bind, for use as the caller's content view.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no parent-derived layout params;
   * use the three-argument form when a container is available.
   */
  @NonNull
  public static FragmentTabMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent while inflating with attachToRoot false lets LayoutInflater build the root's
   * layout params from the parent's type without adding the root; when attachToParent is true the
   * root is then added by hand, so parent must be non-null in that case.
   */
  @NonNull
  public static FragmentTabMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tab_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Follows the same path as a direct bind call, so a missing id throws here just as it would
    // for an already inflated view.
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds the required ids, but the final cast throws a
   * ClassCastException if the root itself is not a LinearLayout, even when every child is found.
   */
  @NonNull
  public static FragmentTabMoreBinding bind(@NonNull View rootView) {
    // On the first missing child view, breaks out with its id held in "id".
    int id;
    // The labeled block lets each lookup leave early with a single break; the success path returns
    // inside the block, so the code after it runs only when a view was missing.
    missingId: {
      // id is assigned before each lookup, so when a break fires it names exactly the view that
      // failed.
      id = R.id.Ly_health;
      // ViewBindings.findChildViewById searches beneath rootView, not rootView itself, so an id
      // placed on the root would not count as found.
      LinearLayout LyHealth = ViewBindings.findChildViewById(rootView, id);
      if (LyHealth == null) {
        break missingId;
      }

      id = R.id.bottomView;
      FrameLayout bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.edfence;
      TextView edfence = ViewBindings.findChildViewById(rootView, id);
      if (edfence == null) {
        break missingId;
      }

      id = R.id.edfind;
      TextView edfind = ViewBindings.findChildViewById(rootView, id);
      if (edfind == null) {
        break missingId;
      }

      id = R.id.edhealth;
      TextView edhealth = ViewBindings.findChildViewById(rootView, id);
      if (edhealth == null) {
        break missingId;
      }

      id = R.id.edroute;
      TextView edroute = ViewBindings.findChildViewById(rootView, id);
      if (edroute == null) {
        break missingId;
      }

      id = R.id.edsav;
      TextView edsav = ViewBindings.findChildViewById(rootView, id);
      if (edsav == null) {
        break missingId;
      }

      id = R.id.edsil;
      TextView edsil = ViewBindings.findChildViewById(rootView, id);
      if (edsil == null) {
        break missingId;
      }

      id = R.id.edsup;
      TextView edsup = ViewBindings.findChildViewById(rootView, id);
      if (edsup == null) {
        break missingId;
      }

      id = R.id.image_banner;
      ImageView imageBanner = ViewBindings.findChildViewById(rootView, id);
      if (imageBanner == null) {
        break missingId;
      }

      id = R.id.imgfence;
      ImageView imgfence = ViewBindings.findChildViewById(rootView, id);
      if (imgfence == null) {
        break missingId;
      }

      id = R.id.imgfind;
      ImageView imgfind = ViewBindings.findChildViewById(rootView, id);
      if (imgfind == null) {
        break missingId;
      }

      id = R.id.imghealth;
      ImageView imghealth = ViewBindings.findChildViewById(rootView, id);
      if (imghealth == null) {
        break missingId;
      }

      id = R.id.imgroute;
      ImageView imgroute = ViewBindings.findChildViewById(rootView, id);
      if (imgroute == null) {
        break missingId;
      }

      id = R.id.imgsav;
      ImageView imgsav = ViewBindings.findChildViewById(rootView, id);
      if (imgsav == null) {
        break missingId;
      }

      id = R.id.imgsil;
      ImageView imgsil = ViewBindings.findChildViewById(rootView, id);
      if (imgsil == null) {
        break missingId;
      }

      id = R.id.imgsup;
      ImageView imgsup = ViewBindings.findChildViewById(rootView, id);
      if (imgsup == null) {
        break missingId;
      }

      id = R.id.layout_top;
      RelativeLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      // ll_health is looked up separately from Ly_health earlier, and both must exist.
      id = R.id.ll_health;
      LinearLayout llHealth = ViewBindings.findChildViewById(rootView, id);
      if (llHealth == null) {
        break missingId;
      }

      id = R.id.ll_message;
      LinearLayout llMessage = ViewBindings.findChildViewById(rootView, id);
      if (llMessage == null) {
        break missingId;
      }

      id = R.id.ll_route_track;
      LinearLayout llRouteTrack = ViewBindings.findChildViewById(rootView, id);
      if (llRouteTrack == null) {
        break missingId;
      }

      id = R.id.ll_tag;
      LinearLayout llTag = ViewBindings.findChildViewById(rootView, id);
      if (llTag == null) {
        break missingId;
      }

      id = R.id.lyfind;
      LinearLayout lyfind = ViewBindings.findChildViewById(rootView, id);
      if (lyfind == null) {
        break missingId;
      }

      id = R.id.lysil;
      LinearLayout lysil = ViewBindings.findChildViewById(rootView, id);
      if (lysil == null) {
        break missingId;
      }

      id = R.id.lysup;
      LinearLayout lysup = ViewBindings.findChildViewById(rootView, id);
      if (lysup == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tvfence;
      TextView tvfence = ViewBindings.findChildViewById(rootView, id);
      if (tvfence == null) {
        break missingId;
      }

      id = R.id.tvfind;
      TextView tvfind = ViewBindings.findChildViewById(rootView, id);
      if (tvfind == null) {
        break missingId;
      }

      id = R.id.tvhealth;
      TextView tvhealth = ViewBindings.findChildViewById(rootView, id);
      if (tvhealth == null) {
        break missingId;
      }

      id = R.id.tvroute;
      TextView tvroute = ViewBindings.findChildViewById(rootView, id);
      if (tvroute == null) {
        break missingId;
      }

      id = R.id.tvsav;
      TextView tvsav = ViewBindings.findChildViewById(rootView, id);
      if (tvsav == null) {
        break missingId;
      }

      id = R.id.tvsil;
      TextView tvsil = ViewBindings.findChildViewById(rootView, id);
      if (tvsil == null) {
        break missingId;
      }

      id = R.id.tvsup;
      TextView tvsup = ViewBindings.findChildViewById(rootView, id);
      if (tvsup == null) {
        break missingId;
      }

      id = R.id.tvvTitle;
      TextView tvvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvvTitle == null) {
        break missingId;
      }

      // Reached only when all 34 lookups returned non-null; the cast of rootView is the last
      // remaining check.
      return new FragmentTabMoreBinding((LinearLayout) rootView, LyHealth, bottomView, edfence,
          edfind, edhealth, edroute, edsav, edsil, edsup, imageBanner, imgfence, imgfind,
          imghealth, imgroute, imgsav, imgsil, imgsup, layoutTop, llHealth, llMessage, llRouteTrack,
          llTag, lyfind, lysil, lysup, swipeRefreshLayout, tvfence, tvfind, tvhealth, tvroute,
          tvsav, tvsil, tvsup, tvvTitle);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry, so a missing
    // bottomView reports as ...:id/bottomView rather than as a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers get either a fully populated binding or
    // none at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
