/*
 * Holds typed references to the child views of the R.layout.orbit hierarchy, whose root is a
 * RelativeLayout. The inflate methods inflate that layout and call bind on the new root. bind
 * finds 33 children by id in a fixed order and stops at the first one missing. When it stops, it
 * reports that id's resource name in a NullPointerException. When all are found, it builds the
 * immutable binding, whose getRoot returns the root it searched.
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

/**
 * Two of the fields use the SeekBarHint type from the app's widget package, so the layout has to
 * place that class or a subclass at sbh_progress and spp_progress.
 */
public final class OrbitBinding implements ViewBinding {
  /**
   * Typed RelativeLayout because bind casts the root to it, so the layout's top element must be a
   * RelativeLayout or bind throws a ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Ids without underscores map to fields of the same name, as control does. Underscored ids are
   * camel-cased: layout_m becomes layoutM, tv_Route becomes tvRoute, and top_status_space becomes
   * topStatusSpace.
   */
  @NonNull
  public final RelativeLayout control;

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
   * tVstop and tvStop differ only in letter case but come from different ids, tVstop and tv_stop,
   * so they are separate views; picking the wrong one compiles without complaint.
   */
  @NonNull
  public final TextView tVstop;

  @NonNull
  public final TextView tVtxt;

  @NonNull
  public final TextView tVtxt2;

  @NonNull
  public final RelativeLayout top;

  /**
   * Declared as plain View, so any view class at top_status_space satisfies the lookup and this
   * field can never cause a ClassCastException.
   */
  @NonNull
  public final View topStatusSpace;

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

  @NonNull
  public final TextView tvRoute;

  @NonNull
  public final TextView tvStop;

  @NonNull
  public final TextView tvcalendar;

  /**
   * The same tvvTitle id also appears in the more layout's binding. This causes no conflict,
   * because each binding searches only beneath its own root.
   */
  @NonNull
  public final TextView tvvTitle;

  /**
   * Reached only from bind, after all 33 views were found non-null. The 33 views plus the root
   * give 34 positional parameters, several of the same type, so argument order must match field
   * order exactly.
   */
  private OrbitBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout control,
      @NonNull RelativeLayout control0, @NonNull RelativeLayout control2,
      @NonNull RelativeLayout earthlay, @NonNull RelativeLayout inlay,
      @NonNull LinearLayout layoutCarInfo, @NonNull RelativeLayout layoutGoogleMap,
      @NonNull LinearLayout layoutM, @NonNull RelativeLayout outlay, @NonNull SeekBarHint sbhProgress,
      @NonNull SeekBarHint sppProgress, @NonNull TextView tVLBS, @NonNull TextView tVLINE,
      @NonNull TextView tVal, @NonNull TextView tVar, @NonNull TextView tViewBaise,
      @NonNull TextView tViewLine1, @NonNull TextView tViewLine2, @NonNull TextView tVsdate,
      @NonNull TextView tVstop, @NonNull TextView tVtxt, @NonNull TextView tVtxt2,
      @NonNull RelativeLayout top, @NonNull View topStatusSpace, @NonNull RelativeLayout topctl,
      @NonNull TextView tvIn, @NonNull TextView tvOut, @NonNull TextView tvPlay,
      @NonNull TextView tvPlay1, @NonNull TextView tvRoute, @NonNull TextView tvStop,
      @NonNull TextView tvcalendar, @NonNull TextView tvvTitle) {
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
    this.topStatusSpace = topStatusSpace;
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

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the view passed to bind, narrowed to RelativeLayout.
    return rootView;
  }

  @NonNull
  public static OrbitBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the new root is left detached, and its own layout attributes are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrbitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Supplies parent only for layout params and never attaches here, so the inflater returns the
    // inflated root itself, which is what bind must search and cast.
    View root = inflater.inflate(R.layout.orbit, parent, false);
    // A true attachToParent with a null parent fails here with a NullPointerException from
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind fails, root has already been added to parent when attachToParent was true.
    return bind(root);
  }

  @NonNull
  public static OrbitBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Falling through to the end of this block means some lookup failed. Success returns from
    // inside, so after the block id names the missing view.
    missingId: {
      id = R.id.control;
      // The local's declared type fixes the type findChildViewById returns. A view of another
      // class at this id throws a ClassCastException here instead of taking the missing-view path.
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

      id = R.id.sbh_progress;
      // This lookup and the next require the SeekBarHint class, so replacing either with a plain
      // SeekBar in the layout breaks binding with a ClassCastException.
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

      id = R.id.top_status_space;
      View topStatusSpace = ViewBindings.findChildViewById(rootView, id);
      if (topStatusSpace == null) {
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

      // The id is spelled tv_Route with a capital R, and the field becomes tvRoute; a lowercase
      // tv_route in the layout would be a different id and would be reported missing.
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

      // Reached only once all 33 lookups have succeeded; the RelativeLayout cast here is the final
      // check on the root itself.
      return new OrbitBinding((RelativeLayout) rootView, control, control0, control2, earthlay,
          inlay, layoutCarInfo, layoutGoogleMap, layoutM, outlay, sbhProgress, sppProgress, tVLBS,
          tVLINE, tVal, tVar, tViewBaise, tViewLine1, tViewLine2, tVsdate, tVstop, tVtxt, tVtxt2,
          top, topStatusSpace, topctl, tvIn, tvOut, tvPlay, tvPlay1, tvRoute, tvStop, tvcalendar,
          tvvTitle);
    }
    // Yields the "package:type/entry" name, e.g. "com.melvidor.gps365:id/control" when control is
    // absent. Since lookups stop at the first miss, later missing views go unreported until this
    // one is present.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked and thrown on the first bind, so a layout missing any of these ids fails right
    // away rather than later, when a field is read.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
