/*
 * Wraps the view tree of the bmap layout so callers reach its 20 child views through typed final
 * fields instead of repeated id lookups. Both inflate overloads end in bind, which looks each
 * child up beneath the root and checks it, and only then calls the private constructor. A
 * BmapBinding therefore never exists with a null field. The root must be a LinearLayout, and a
 * missing child stops binding with an exception naming that id.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

/**
 * Each instance pairs one inflated root with the children found under it, and each field is
 * assigned once in the constructor and never changed.
 */
public final class BmapBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot; it is the same object passed to bind, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout control;

  @NonNull
  public final RelativeLayout earthlay;

  @NonNull
  public final RelativeLayout inlay;

  @NonNull
  public final LinearLayout layoutCarInfo;

  @NonNull
  public final RelativeLayout outlay;

  /**
   * The only ProgressBar among the fields, bound from the id sb_orbit; field names are the ids in
   * camel case, so sb_orbit becomes sbOrbit.
   */
  @NonNull
  public final ProgressBar sbOrbit;

  @NonNull
  public final TextView tViewBaise;

  @NonNull
  public final TextView tViewIcon;

  @NonNull
  public final TextView tViewLine0;

  @NonNull
  public final TextView tViewLine1;

  @NonNull
  public final TextView tViewLine2;

  @NonNull
  public final TextView tViewMore;

  @NonNull
  public final TextView tViewRoute;

  @NonNull
  public final RelativeLayout top;

  @NonNull
  public final RelativeLayout traflay;

  @NonNull
  public final TextView tvin;

  @NonNull
  public final TextView tvout;

  @NonNull
  public final TextView tvplay;

  @NonNull
  public final TextView tvstop;

  @NonNull
  public final TextView tvvTitle;

  /**
   * Private, so instances come only from bind, which has already checked every argument against
   * null. The argument order must match the call in bind: many parameters share the types
   * RelativeLayout and TextView, so a swapped pair would still compile and wire the wrong view to
   * a field.
   */
  private BmapBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout control,
      @NonNull RelativeLayout earthlay, @NonNull RelativeLayout inlay,
      @NonNull LinearLayout layoutCarInfo, @NonNull RelativeLayout outlay,
      @NonNull ProgressBar sbOrbit, @NonNull TextView tViewBaise, @NonNull TextView tViewIcon,
      @NonNull TextView tViewLine0, @NonNull TextView tViewLine1, @NonNull TextView tViewLine2,
      @NonNull TextView tViewMore, @NonNull TextView tViewRoute, @NonNull RelativeLayout top,
      @NonNull RelativeLayout traflay, @NonNull TextView tvin, @NonNull TextView tvout,
      @NonNull TextView tvplay, @NonNull TextView tvstop, @NonNull TextView tvvTitle) {
    this.rootView = rootView;
    this.control = control;
    this.earthlay = earthlay;
    this.inlay = inlay;
    this.layoutCarInfo = layoutCarInfo;
    this.outlay = outlay;
    this.sbOrbit = sbOrbit;
    this.tViewBaise = tViewBaise;
    this.tViewIcon = tViewIcon;
    this.tViewLine0 = tViewLine0;
    this.tViewLine1 = tViewLine1;
    this.tViewLine2 = tViewLine2;
    this.tViewMore = tViewMore;
    this.tViewRoute = tViewRoute;
    this.top = top;
    this.traflay = traflay;
    this.tvin = tvin;
    this.tvout = tvout;
    this.tvplay = tvplay;
    this.tvstop = tvstop;
    this.tvvTitle = tvvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BmapBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached tree: with no parent, the root's layout_ attributes are not resolved
    // against any container until someone adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BmapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, because with true LayoutInflater
    // returns the parent instead of the new root, and bind needs the new root; the parent still
    // supplies layout params.
    View root = inflater.inflate(R.layout.bmap, parent, false);
    // attachToParent true requires a non-null parent, otherwise addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BmapBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, reported below.
    int id;
    // id is declared before the labeled block so that the last id tried is still in scope after a
    // break. Lookups run in a fixed order and stop at the first null: if both earthlay and tvin
    // are absent, only earthlay is reported.
    missingId: {
      id = R.id.control;
      RelativeLayout control = ViewBindings.findChildViewById(rootView, id);
      if (control == null) {
        break missingId;
      }

      id = R.id.earthlay;
      RelativeLayout earthlay = ViewBindings.findChildViewById(rootView, id);
      if (earthlay == null) {
        break missingId;
      }

      id = R.id.inlay;
      RelativeLayout inlay = ViewBindings.findChildViewById(rootView, id);
      if (inlay == null) {
        break missingId;
      }

      id = R.id.layoutCarInfo;
      LinearLayout layoutCarInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutCarInfo == null) {
        break missingId;
      }

      id = R.id.outlay;
      RelativeLayout outlay = ViewBindings.findChildViewById(rootView, id);
      if (outlay == null) {
        break missingId;
      }

      id = R.id.sb_orbit;
      ProgressBar sbOrbit = ViewBindings.findChildViewById(rootView, id);
      if (sbOrbit == null) {
        break missingId;
      }

      id = R.id.tViewBaise;
      TextView tViewBaise = ViewBindings.findChildViewById(rootView, id);
      if (tViewBaise == null) {
        break missingId;
      }

      id = R.id.tViewIcon;
      TextView tViewIcon = ViewBindings.findChildViewById(rootView, id);
      if (tViewIcon == null) {
        break missingId;
      }

      id = R.id.tViewLine0;
      TextView tViewLine0 = ViewBindings.findChildViewById(rootView, id);
      if (tViewLine0 == null) {
        break missingId;
      }

      id = R.id.tViewLine1;
      TextView tViewLine1 = ViewBindings.findChildViewById(rootView, id);
      if (tViewLine1 == null) {
        break missingId;
      }

      id = R.id.tViewLine2;
      TextView tViewLine2 = ViewBindings.findChildViewById(rootView, id);
      if (tViewLine2 == null) {
        break missingId;
      }

      id = R.id.tViewMore;
      TextView tViewMore = ViewBindings.findChildViewById(rootView, id);
      if (tViewMore == null) {
        break missingId;
      }

      id = R.id.tViewRoute;
      TextView tViewRoute = ViewBindings.findChildViewById(rootView, id);
      if (tViewRoute == null) {
        break missingId;
      }

      id = R.id.top;
      RelativeLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.traflay;
      RelativeLayout traflay = ViewBindings.findChildViewById(rootView, id);
      if (traflay == null) {
        break missingId;
      }

      id = R.id.tvin;
      TextView tvin = ViewBindings.findChildViewById(rootView, id);
      if (tvin == null) {
        break missingId;
      }

      id = R.id.tvout;
      TextView tvout = ViewBindings.findChildViewById(rootView, id);
      if (tvout == null) {
        break missingId;
      }

      id = R.id.tvplay;
      TextView tvplay = ViewBindings.findChildViewById(rootView, id);
      if (tvplay == null) {
        break missingId;
      }

      id = R.id.tvstop;
      TextView tvstop = ViewBindings.findChildViewById(rootView, id);
      if (tvstop == null) {
        break missingId;
      }

      id = R.id.tvvTitle;
      TextView tvvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvvTitle == null) {
        break missingId;
      }

      // Reached only when all 20 lookups succeed; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new BmapBinding((LinearLayout) rootView, control, earthlay, inlay, layoutCarInfo,
          outlay, sbOrbit, tViewBaise, tViewIcon, tViewLine0, tViewLine1, tViewLine2, tViewMore,
          tViewRoute, top, traflay, tvin, tvout, tvplay, tvstop, tvvTitle);
    }
    // getResourceName returns the package:type/entry form, so a missing control yields a message
    // ending in package:id/control rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
