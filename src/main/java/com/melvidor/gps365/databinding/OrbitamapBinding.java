/*
 * Binds the orbitamap layout's views to typed final fields so callers can use them without their
 * own lookups. Callers either inflate the layout through one of the two inflate methods, both of
 * which end in bind, or pass an already inflated root to bind directly. bind looks up thirty-three
 * ids one after another and stops at the first one that is absent, throwing an exception that
 * names that id. Only when all are found does it call the private constructor, so a constructed
 * binding holds no null view. The root must be a RelativeLayout, because bind casts it before
 * construction.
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

import com.amap.api.maps.TextureMapView;
import com.melvidor.gps365.R;
import com.melvidor.gps365.widget.SeekBarHint;

/**
 * Holds references only: it creates no views itself, and its fields are set once in the
 * constructor and never reassigned.
 */
public final class OrbitamapBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextureMapView amapView;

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

  @NonNull
  public final TextView tVstop;

  @NonNull
  public final TextView tVtxt;

  @NonNull
  public final TextView tVtxt2;

  @NonNull
  public final RelativeLayout top;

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

  @NonNull
  public final TextView tvvTitle;

  private OrbitamapBinding(@NonNull RelativeLayout rootView, @NonNull TextureMapView amapView,
      @NonNull RelativeLayout control, @NonNull RelativeLayout control0,
      @NonNull RelativeLayout control2, @NonNull RelativeLayout earthlay,
      @NonNull RelativeLayout inlay, @NonNull LinearLayout layoutCarInfo,
      @NonNull LinearLayout layoutM, @NonNull RelativeLayout outlay,
      @NonNull SeekBarHint sbhProgress, @NonNull SeekBarHint sppProgress, @NonNull TextView tVLBS,
      @NonNull TextView tVLINE, @NonNull TextView tVal, @NonNull TextView tVar,
      @NonNull TextView tViewBaise, @NonNull TextView tViewLine1, @NonNull TextView tViewLine2,
      @NonNull TextView tVsdate, @NonNull TextView tVstop, @NonNull TextView tVtxt,
      @NonNull TextView tVtxt2, @NonNull RelativeLayout top, @NonNull View topStatusSpace,
      @NonNull RelativeLayout topctl, @NonNull TextView tvIn, @NonNull TextView tvOut,
      @NonNull TextView tvPlay, @NonNull TextView tvPlay1, @NonNull TextView tvRoute,
      @NonNull TextView tvStop, @NonNull TextView tvcalendar, @NonNull TextView tvvTitle) {
    this.rootView = rootView;
    this.amapView = amapView;
    this.control = control;
    this.control0 = control0;
    this.control2 = control2;
    this.earthlay = earthlay;
    this.inlay = inlay;
    this.layoutCarInfo = layoutCarInfo;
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
    return rootView;
  }

  @NonNull
  public static OrbitamapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrbitamapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout's own root rather than the parent, which
    // bind needs for its RelativeLayout cast, while a given parent still supplies layout
    // parameters.
    View root = inflater.inflate(R.layout.orbitamap, parent, false);
    if (attachToParent) {
      // Attaching after inflation gives the same tree as inflating with attachToRoot true, but
      // keeps the root itself in hand.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrbitamapBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    // The labeled block turns each failed null check into a jump to the shared throw, so id must
    // be assigned before every lookup for the message to name the right view. Example: if control0
    // and tVal are both absent, id holds R.id.control0 when the break happens, the message names
    // control0, and tVal is never looked up.
    missingId: {
      id = R.id.amapView;
      TextureMapView amapView = ViewBindings.findChildViewById(rootView, id);
      if (amapView == null) {
        break missingId;
      }

      id = R.id.control;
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

      // Reached only when all thirty-three lookups succeeded. The cast still throws
      // ClassCastException if the root is not a RelativeLayout, even though every child was found.
      return new OrbitamapBinding((RelativeLayout) rootView, amapView, control, control0, control2,
          earthlay, inlay, layoutCarInfo, layoutM, outlay, sbhProgress, sppProgress, tVLBS, tVLINE,
          tVal, tVar, tViewBaise, tViewLine1, tViewLine2, tVsdate, tVstop, tVtxt, tVtxt2, top,
          topStatusSpace, topctl, tvIn, tvOut, tvPlay, tvPlay1, tvRoute, tvStop, tvcalendar,
          tvvTitle);
    }
    // Converts the numeric id into its full resource name so the failure says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
