/*
 * Binds the views of the fragment_tab_orbit_gmap layout, whose root is a RelativeLayout, to typed
 * final fields. Both inflate overloads inflate that layout and pass the root to bind. bind looks
 * up 32 child views by id in a fixed order and stops at the first absent one, throwing with its
 * resource name. Otherwise it hands every view to the private constructor. Because that
 * constructor is private and bind checks each view before calling it, any existing binding has
 * every field set to a non-null view.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;
import com.melvidor.gps365.widget.SeekBarHint;

public final class FragmentTabOrbitGmapBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot; it is typed RelativeLayout because bind casts the passed
   * view to that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout control;

  /**
   * control, control0 and control2 are three distinct RelativeLayouts, and bind requires each one
   * under its own id.
   */
  @NonNull
  public final RelativeLayout control0;

  @NonNull
  public final RelativeLayout control2;

  @NonNull
  public final RelativeLayout earthlay;

  @NonNull
  public final RelativeLayout inlay;

  @NonNull
  public final LinearLayout layoutCarInfo;

  @NonNull
  public final RelativeLayout layoutGoogleMap;

  @NonNull
  public final LinearLayout layoutM;

  @NonNull
  public final RelativeLayout outlay;

  /**
   * Declared as SeekBarHint from the widget package; the layout must use that class under id
   * sbh_progress, or the typed assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final SeekBarHint sbhProgress;

  @NonNull
  public final SeekBarHint sppProgress;

  @NonNull
  public final TextView tVLBS;

  @NonNull
  public final TextView tVLINE;

  @NonNull
  public final TextView tVal;

  @NonNull
  public final TextView tVar;

  @NonNull
  public final TextView tViewBaise;

  @NonNull
  public final TextView tViewLine1;

  @NonNull
  public final TextView tViewLine2;

  @NonNull
  public final TextView tVsdate;

  /**
   * tVstop, bound from id tVstop, is a separate view from tvStop, bound from tv_stop; the names
   * differ only in case and an underscore.
   */
  @NonNull
  public final TextView tVstop;

  @NonNull
  public final TextView tVtxt;

  @NonNull
  public final TextView tVtxt2;

  @NonNull
  public final RelativeLayout top;

  @NonNull
  public final RelativeLayout topctl;

  @NonNull
  public final TextView tvIn;

  @NonNull
  public final TextView tvOut;

  @NonNull
  public final TextView tvPlay;

  @NonNull
  public final TextView tvPlay1;

  /**
   * Bound from id tv_Route, whose capital R carries into the field name tvRoute.
   */
  @NonNull
  public final TextView tvRoute;

  @NonNull
  public final TextView tvStop;

  @NonNull
  public final TextView tvcalendar;

  @NonNull
  public final TextView tvvTitle;

  /**
   * Private so that only bind constructs it; the argument order must match the call in bind
   * exactly, since runs of same-typed parameters such as the RelativeLayouts and TextViews would
   * accept a swap silently.
   */
  private FragmentTabOrbitGmapBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout control, @NonNull RelativeLayout control0,
      @NonNull RelativeLayout control2, @NonNull RelativeLayout earthlay,
      @NonNull RelativeLayout inlay, @NonNull LinearLayout layoutCarInfo,
      @NonNull RelativeLayout layoutGoogleMap, @NonNull LinearLayout layoutM,
      @NonNull RelativeLayout outlay, @NonNull SeekBarHint sbhProgress,
      @NonNull SeekBarHint sppProgress, @NonNull TextView tVLBS, @NonNull TextView tVLINE,
      @NonNull TextView tVal, @NonNull TextView tVar, @NonNull TextView tViewBaise,
      @NonNull TextView tViewLine1, @NonNull TextView tViewLine2, @NonNull TextView tVsdate,
      @NonNull TextView tVstop, @NonNull TextView tVtxt, @NonNull TextView tVtxt2,
      @NonNull RelativeLayout top, @NonNull RelativeLayout topctl, @NonNull TextView tvIn,
      @NonNull TextView tvOut, @NonNull TextView tvPlay, @NonNull TextView tvPlay1,
      @NonNull TextView tvRoute, @NonNull TextView tvStop, @NonNull TextView tvcalendar,
      @NonNull TextView tvvTitle) {
    this.rootView = rootView;
    this.control = control;
    this.control0 = control0;
    this.control2 = control2;
    this.earthlay = earthlay;
    this.inlay = inlay;
    this.layoutCarInfo = layoutCarInfo;
    this.layoutGoogleMap = layoutGoogleMap;
    this.layoutM = layoutM;
    this.outlay = outlay;
    this.sbhProgress = sbhProgress;
    this.sppProgress = sppProgress;
    this.tVLBS = tVLBS;
    this.tVLINE = tVLINE;
    this.tVal = tVal;
    this.tVar = tVar;
    this.tViewBaise = tViewBaise;
    this.tViewLine1 = tViewLine1;
    this.tViewLine2 = tViewLine2;
    this.tVsdate = tVsdate;
    this.tVstop = tVstop;
    this.tVtxt = tVtxt;
    this.tVtxt2 = tVtxt2;
    this.top = top;
    this.topctl = topctl;
    this.tvIn = tvIn;
    this.tvOut = tvOut;
    this.tvPlay = tvPlay;
    this.tvPlay1 = tvPlay1;
    this.tvRoute = tvRoute;
    this.tvStop = tvStop;
    this.tvcalendar = tvcalendar;
    this.tvvTitle = tvvTitle;
  }

  /**
   * Returns the RelativeLayout that was given to bind, for callers to place in their hierarchy.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root is inflated without parent-derived layout params and is not
   * attached.
   */
  @NonNull
  public static FragmentTabOrbitGmapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Supplying parent with attachToRoot false lets LayoutInflater fit the root's layout params to
   * that parent without adding the root; when attachToParent is true the root is then added with
   * addView, which needs a non-null parent.
   */
  @NonNull
  public static FragmentTabOrbitGmapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tab_orbit_gmap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so the binding is built from the same root the parent now
    // holds.
    return bind(root);
  }

  /**
   * Works on any view whose descendants carry all 32 ids, but the final cast requires the root
   * itself to be a RelativeLayout.
   */
  @NonNull
  public static FragmentTabOrbitGmapBinding bind(@NonNull View rootView) {
    // On the first missing child view, breaks out with its id held in "id".
    int id;
    // The success path returns from inside this block, so falling out of it means a break fired
    // for a missing view.
    missingId: {
      // Assigning id before each lookup keeps it pointing at the view under test, which the error
      // code after the block reads.
      id = R.id.control;
      // findChildViewById searches the root's children and their descendants, not the root itself,
      // so an id placed on the root would not be found.
      RelativeLayout control = ViewBindings.findChildViewById(rootView, id);
      if (control == null) {
        break missingId;
      }

      id = R.id.control0;
      RelativeLayout control0 = ViewBindings.findChildViewById(rootView, id);
      if (control0 == null) {
        break missingId;
      }

      id = R.id.control2;
      RelativeLayout control2 = ViewBindings.findChildViewById(rootView, id);
      if (control2 == null) {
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

      // layoutCarInfo and layoutGoogleMap keep their ids unchanged as field names, unlike
      // layout_m, which becomes layoutM.
      id = R.id.layoutCarInfo;
      LinearLayout layoutCarInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutCarInfo == null) {
        break missingId;
      }

      id = R.id.layoutGoogleMap;
      RelativeLayout layoutGoogleMap = ViewBindings.findChildViewById(rootView, id);
      if (layoutGoogleMap == null) {
        break missingId;
      }

      id = R.id.layout_m;
      LinearLayout layoutM = ViewBindings.findChildViewById(rootView, id);
      if (layoutM == null) {
        break missingId;
      }

      id = R.id.outlay;
      RelativeLayout outlay = ViewBindings.findChildViewById(rootView, id);
      if (outlay == null) {
        break missingId;
      }

      // sbh_progress and spp_progress are two separate SeekBarHint views, and both are required.
      id = R.id.sbh_progress;
      SeekBarHint sbhProgress = ViewBindings.findChildViewById(rootView, id);
      if (sbhProgress == null) {
        break missingId;
      }

      id = R.id.spp_progress;
      SeekBarHint sppProgress = ViewBindings.findChildViewById(rootView, id);
      if (sppProgress == null) {
        break missingId;
      }

      id = R.id.tVLBS;
      TextView tVLBS = ViewBindings.findChildViewById(rootView, id);
      if (tVLBS == null) {
        break missingId;
      }

      id = R.id.tVLINE;
      TextView tVLINE = ViewBindings.findChildViewById(rootView, id);
      if (tVLINE == null) {
        break missingId;
      }

      id = R.id.tVal;
      TextView tVal = ViewBindings.findChildViewById(rootView, id);
      if (tVal == null) {
        break missingId;
      }

      id = R.id.tVar;
      TextView tVar = ViewBindings.findChildViewById(rootView, id);
      if (tVar == null) {
        break missingId;
      }

      id = R.id.tViewBaise;
      TextView tViewBaise = ViewBindings.findChildViewById(rootView, id);
      if (tViewBaise == null) {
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

      id = R.id.tVsdate;
      TextView tVsdate = ViewBindings.findChildViewById(rootView, id);
      if (tVsdate == null) {
        break missingId;
      }

      id = R.id.tVstop;
      TextView tVstop = ViewBindings.findChildViewById(rootView, id);
      if (tVstop == null) {
        break missingId;
      }

      id = R.id.tVtxt;
      TextView tVtxt = ViewBindings.findChildViewById(rootView, id);
      if (tVtxt == null) {
        break missingId;
      }

      id = R.id.tVtxt2;
      TextView tVtxt2 = ViewBindings.findChildViewById(rootView, id);
      if (tVtxt2 == null) {
        break missingId;
      }

      id = R.id.top;
      RelativeLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.topctl;
      RelativeLayout topctl = ViewBindings.findChildViewById(rootView, id);
      if (topctl == null) {
        break missingId;
      }

      id = R.id.tv_in;
      TextView tvIn = ViewBindings.findChildViewById(rootView, id);
      if (tvIn == null) {
        break missingId;
      }

      id = R.id.tv_out;
      TextView tvOut = ViewBindings.findChildViewById(rootView, id);
      if (tvOut == null) {
        break missingId;
      }

      id = R.id.tv_play;
      TextView tvPlay = ViewBindings.findChildViewById(rootView, id);
      if (tvPlay == null) {
        break missingId;
      }

      id = R.id.tv_play1;
      TextView tvPlay1 = ViewBindings.findChildViewById(rootView, id);
      if (tvPlay1 == null) {
        break missingId;
      }

      id = R.id.tv_Route;
      TextView tvRoute = ViewBindings.findChildViewById(rootView, id);
      if (tvRoute == null) {
        break missingId;
      }

      id = R.id.tv_stop;
      TextView tvStop = ViewBindings.findChildViewById(rootView, id);
      if (tvStop == null) {
        break missingId;
      }

      id = R.id.tvcalendar;
      TextView tvcalendar = ViewBindings.findChildViewById(rootView, id);
      if (tvcalendar == null) {
        break missingId;
      }

      id = R.id.tvvTitle;
      TextView tvvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvvTitle == null) {
        break missingId;
      }

      // Reached only if all 32 lookups returned non-null; the cast of rootView is the one check
      // left.
      return new FragmentTabOrbitGmapBinding((RelativeLayout) rootView, control, control0, control2,
          earthlay, inlay, layoutCarInfo, layoutGoogleMap, layoutM, outlay, sbhProgress, sppProgress,
          tVLBS, tVLINE, tVal, tVar, tViewBaise, tViewLine1, tViewLine2, tVsdate, tVstop, tVtxt,
          tVtxt2, top, topctl, tvIn, tvOut, tvPlay, tvPlay1, tvRoute, tvStop, tvcalendar, tvvTitle);
    }
    // getResourceName converts the int id into package:id/entry form, so a missing tv_play1
    // reports as ...:id/tv_play1.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps to the rule that bind never returns a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
