/*
 * Holds typed references to the child views of the R.layout.more hierarchy so callers reach them
 * without repeated id lookups. Both inflate methods inflate that layout and pass its root to bind.
 * bind looks up each required child by id, and throws a NullPointerException naming the first id
 * it cannot find. When every lookup succeeds, it hands all the views to the private constructor.
 * After construction nothing changes, since every field is final and set once, and getRoot returns
 * the LinearLayout the lookups started from.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

/**
 * Exposes one public final field per looked-up child. The field list, the constructor's parameters
 * and bind's lookups must stay in step, because the constructor takes its arguments by position.
 */
public final class MoreBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot. Its LinearLayout type depends on the cast at the end
   * of bind, so the layout's top element must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from id Ly_health. Field names are camel-cased forms of the layout ids, so Ly_health
   * becomes LyHealth and layout_top becomes layoutTop, and renaming an id in the layout renames
   * the field.
   */
  @NonNull
  public final LinearLayout LyHealth;

  @NonNull
  public final TextView edalarm;

  @NonNull
  public final TextView edatt;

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

  /**
   * The ed, img and tv fields share suffixes with the ly containers, but bind looks each one up
   * from the root on its own, not inside a container. Moving a view to another container therefore
   * does not break the binding, as long as it stays under the root.
   */
  @NonNull
  public final ImageView imgalarm;

  @NonNull
  public final ImageView imgatt;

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

  /**
   * Unlike the ly containers, this one is a RelativeLayout. findChildViewById's return type is
   * taken from the local it is assigned to, so if the layout puts a different view class at
   * layout_top, bind throws a ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final RelativeLayout layoutTop;

  @NonNull
  public final LinearLayout lyalarm;

  @NonNull
  public final LinearLayout lyatt;

  @NonNull
  public final LinearLayout lyfind;

  @NonNull
  public final LinearLayout lysil;

  @NonNull
  public final LinearLayout lysup;

  @NonNull
  public final TextView tvalarm;

  @NonNull
  public final TextView tvatt;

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

  private MoreBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LyHealth,
      @NonNull TextView edalarm, @NonNull TextView edatt, @NonNull TextView edfence,
      @NonNull TextView edfind, @NonNull TextView edhealth, @NonNull TextView edroute,
      @NonNull TextView edsav, @NonNull TextView edsil, @NonNull TextView edsup,
      @NonNull ImageView imgalarm, @NonNull ImageView imgatt, @NonNull ImageView imgfence,
      @NonNull ImageView imgfind, @NonNull ImageView imghealth, @NonNull ImageView imgroute,
      @NonNull ImageView imgsav, @NonNull ImageView imgsil, @NonNull ImageView imgsup,
      @NonNull RelativeLayout layoutTop, @NonNull LinearLayout lyalarm, @NonNull LinearLayout lyatt,
      @NonNull LinearLayout lyfind, @NonNull LinearLayout lysil, @NonNull LinearLayout lysup,
      @NonNull TextView tvalarm, @NonNull TextView tvatt, @NonNull TextView tvfence,
      @NonNull TextView tvfind, @NonNull TextView tvhealth, @NonNull TextView tvroute,
      @NonNull TextView tvsav, @NonNull TextView tvsil, @NonNull TextView tvsup,
      @NonNull TextView tvvTitle) {
    this.rootView = rootView;
    this.LyHealth = LyHealth;
    this.edalarm = edalarm;
    this.edatt = edatt;
    this.edfence = edfence;
    this.edfind = edfind;
    this.edhealth = edhealth;
    this.edroute = edroute;
    this.edsav = edsav;
    this.edsil = edsil;
    this.edsup = edsup;
    this.imgalarm = imgalarm;
    this.imgatt = imgatt;
    this.imgfence = imgfence;
    this.imgfind = imgfind;
    this.imghealth = imghealth;
    this.imgroute = imgroute;
    this.imgsav = imgsav;
    this.imgsil = imgsil;
    this.imgsup = imgsup;
    this.layoutTop = layoutTop;
    this.lyalarm = lyalarm;
    this.lyatt = lyatt;
    this.lyfind = lyfind;
    this.lysil = lysil;
    this.lysup = lysup;
    this.tvalarm = tvalarm;
    this.tvatt = tvatt;
    this.tvfence = tvfence;
    this.tvfind = tvfind;
    this.tvhealth = tvhealth;
    this.tvroute = tvroute;
    this.tvsav = tvsav;
    this.tvsil = tvsil;
    this.tvsup = tvsup;
    this.tvvTitle = tvvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the very view that bind received, narrowed to LinearLayout.
    return rootView;
  }

  @NonNull
  public static MoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is attached nowhere and has no container against which
    // to resolve its own layout attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passes parent with false so LayoutInflater can build layout params for parent's type without
    // attaching. Inflating with true would return parent instead of the new root, and bind would
    // then search from the wrong view and cast parent to LinearLayout.
    View root = inflater.inflate(R.layout.more, parent, false);
    // parent must be non-null whenever attachToParent is true; with a null parent the addView call
    // throws a NullPointerException before any binding happens.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the attach, so if a view is missing, the exception arrives with root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static MoreBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Leaving the labeled block normally returns from inside it, so control reaches the code after
    // the block only through a break, and at that point id holds the failing id.
    missingId: {
      id = R.id.Ly_health;
      // findChildViewById searches rootView's descendants for the id and returns null when none
      // has it, which the check below turns into a break.
      LinearLayout LyHealth = ViewBindings.findChildViewById(rootView, id);
      if (LyHealth == null) {
        break missingId;
      }

      id = R.id.edalarm;
      TextView edalarm = ViewBindings.findChildViewById(rootView, id);
      if (edalarm == null) {
        break missingId;
      }

      id = R.id.edatt;
      TextView edatt = ViewBindings.findChildViewById(rootView, id);
      if (edatt == null) {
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

      // Lookups follow field declaration order, which decides which id is reported when several
      // are missing. For example, if both imgalarm and tvsup are absent, only imgalarm is named.
      id = R.id.imgalarm;
      ImageView imgalarm = ViewBindings.findChildViewById(rootView, id);
      if (imgalarm == null) {
        break missingId;
      }

      id = R.id.imgatt;
      ImageView imgatt = ViewBindings.findChildViewById(rootView, id);
      if (imgatt == null) {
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

      id = R.id.lyalarm;
      LinearLayout lyalarm = ViewBindings.findChildViewById(rootView, id);
      if (lyalarm == null) {
        break missingId;
      }

      id = R.id.lyatt;
      LinearLayout lyatt = ViewBindings.findChildViewById(rootView, id);
      if (lyatt == null) {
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

      id = R.id.tvalarm;
      TextView tvalarm = ViewBindings.findChildViewById(rootView, id);
      if (tvalarm == null) {
        break missingId;
      }

      id = R.id.tvatt;
      TextView tvatt = ViewBindings.findChildViewById(rootView, id);
      if (tvatt == null) {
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

      // The cast is the last check. If the root is not a LinearLayout, the ClassCastException
      // comes only after all 35 lookups have succeeded.
      return new MoreBinding((LinearLayout) rootView, LyHealth, edalarm, edatt, edfence, edfind,
          edhealth, edroute, edsav, edsil, edsup, imgalarm, imgatt, imgfence, imgfind, imghealth,
          imgroute, imgsav, imgsil, imgsup, layoutTop, lyalarm, lyatt, lyfind, lysil, lysup, tvalarm,
          tvatt, tvfence, tvfind, tvhealth, tvroute, tvsav, tvsil, tvsup, tvvTitle);
    }
    // getResourceName gives the full "package:type/entry" form, e.g.
    // "com.melvidor.gps365:id/edalarm" when edalarm is the first view absent. Lookups run in field
    // order and stop at the first miss, so only one id is reported even if several are missing.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so callers of inflate and bind need no throws clause, and a
    // layout lacking any of these ids fails at the first bind rather than when a field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
