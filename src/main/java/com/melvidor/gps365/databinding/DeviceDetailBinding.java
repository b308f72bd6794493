/*
 * Binds the device_detail layout, whose root is a ScrollView, to 18 typed child fields so callers
 * read and fill its views without their own id lookups. Both inflate overloads end in bind, which
 * finds each child beneath the root in a fixed order and only then calls the private constructor.
 * The first missing child aborts binding with an exception naming its id. Every field is final and
 * set once, so a binding always refers to the same views.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class DeviceDetailBinding implements ViewBinding {
  /**
   * Declared as ScrollView, so bind casts the given root to that type and getRoot returns it
   * without a further cast.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Named exactly as the id LYEndTime, which has no underscores to convert into camel case.
   */
  @NonNull
  public final LinearLayout LYEndTime;

  /**
   * Typed TextView, not EditText, so only TextView methods are available on it without a cast; the
   * same holds for edmarker.
   */
  @NonNull
  public final TextView edName;

  @NonNull
  public final TextView edmarker;

  @NonNull
  public final RelativeLayout layoutTop;

  @NonNull
  public final TextView tvBaidu;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvDevice;

  @NonNull
  public final TextView tvEndTime;

  @NonNull
  public final TextView tvExpTime;

  /**
   * The only EditText among the fields; since EditText extends TextView, it also offers every
   * TextView method.
   */
  @NonNull
  public final EditText tvGGKEY;

  @NonNull
  public final TextView tvIMEI;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvStartTime;

  @NonNull
  public final TextView tvVer;

  @NonNull
  public final TextView tvccid;

  @NonNull
  public final TextView tvmarker;

  @NonNull
  public final TextView tvstatus;

  @NonNull
  public final TextView tvvTitle;

  /**
   * Argument order must match the call in bind; most parameters are TextView, so a swapped pair
   * would compile but bind the wrong views.
   */
  private DeviceDetailBinding(@NonNull ScrollView rootView, @NonNull LinearLayout LYEndTime,
      @NonNull TextView edName, @NonNull TextView edmarker, @NonNull RelativeLayout layoutTop,
      @NonNull TextView tvBaidu, @NonNull TextView tvCount, @NonNull TextView tvDevice,
      @NonNull TextView tvEndTime, @NonNull TextView tvExpTime, @NonNull EditText tvGGKEY,
      @NonNull TextView tvIMEI, @NonNull TextView tvName, @NonNull TextView tvStartTime,
      @NonNull TextView tvVer, @NonNull TextView tvccid, @NonNull TextView tvmarker,
      @NonNull TextView tvstatus, @NonNull TextView tvvTitle) {
    this.rootView = rootView;
    this.LYEndTime = LYEndTime;
    this.edName = edName;
    this.edmarker = edmarker;
    this.layoutTop = layoutTop;
    this.tvBaidu = tvBaidu;
    this.tvCount = tvCount;
    this.tvDevice = tvDevice;
    this.tvEndTime = tvEndTime;
    this.tvExpTime = tvExpTime;
    this.tvGGKEY = tvGGKEY;
    this.tvIMEI = tvIMEI;
    this.tvName = tvName;
    this.tvStartTime = tvStartTime;
    this.tvVer = tvVer;
    this.tvccid = tvccid;
    this.tvmarker = tvmarker;
    this.tvstatus = tvstatus;
    this.tvvTitle = tvvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is created detached and its layout params are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached so the return value is the new ScrollView, then attaches by hand; a
    // true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.device_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceDetailBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, reported below.
    int id;
    // Lookups follow field order; with both tvIMEI and tvVer absent, id ends as R.id.tvIMEI and
    // only that view is reported.
    missingId: {
      id = R.id.LYEndTime;
      LinearLayout LYEndTime = ViewBindings.findChildViewById(rootView, id);
      if (LYEndTime == null) {
        break missingId;
      }

      id = R.id.edName;
      TextView edName = ViewBindings.findChildViewById(rootView, id);
      if (edName == null) {
        break missingId;
      }

      id = R.id.edmarker;
      TextView edmarker = ViewBindings.findChildViewById(rootView, id);
      if (edmarker == null) {
        break missingId;
      }

      id = R.id.layout_top;
      RelativeLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = R.id.tvBaidu;
      TextView tvBaidu = ViewBindings.findChildViewById(rootView, id);
      if (tvBaidu == null) {
        break missingId;
      }

      id = R.id.tvCount;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tvDevice;
      TextView tvDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvDevice == null) {
        break missingId;
      }

      id = R.id.tvEndTime;
      TextView tvEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEndTime == null) {
        break missingId;
      }

      id = R.id.tvExpTime;
      TextView tvExpTime = ViewBindings.findChildViewById(rootView, id);
      if (tvExpTime == null) {
        break missingId;
      }

      // The view under this id must really be an EditText. findChildViewById returns it through a
      // generic type, so a view of another type fails here with ClassCastException rather than a
      // null result.
      id = R.id.tvGGKEY;
      EditText tvGGKEY = ViewBindings.findChildViewById(rootView, id);
      if (tvGGKEY == null) {
        break missingId;
      }

      id = R.id.tvIMEI;
      TextView tvIMEI = ViewBindings.findChildViewById(rootView, id);
      if (tvIMEI == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvStartTime;
      TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTime == null) {
        break missingId;
      }

      id = R.id.tvVer;
      TextView tvVer = ViewBindings.findChildViewById(rootView, id);
      if (tvVer == null) {
        break missingId;
      }

      id = R.id.tvccid;
      TextView tvccid = ViewBindings.findChildViewById(rootView, id);
      if (tvccid == null) {
        break missingId;
      }

      id = R.id.tvmarker;
      TextView tvmarker = ViewBindings.findChildViewById(rootView, id);
      if (tvmarker == null) {
        break missingId;
      }

      id = R.id.tvstatus;
      TextView tvstatus = ViewBindings.findChildViewById(rootView, id);
      if (tvstatus == null) {
        break missingId;
      }

      id = R.id.tvvTitle;
      TextView tvvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvvTitle == null) {
        break missingId;
      }

      // Reached only after all 18 lookups succeed; the cast of the root to ScrollView throws
      // ClassCastException for any other root type.
      return new DeviceDetailBinding((ScrollView) rootView, LYEndTime, edName, edmarker, layoutTop,
          tvBaidu, tvCount, tvDevice, tvEndTime, tvExpTime, tvGGKEY, tvIMEI, tvName, tvStartTime,
          tvVer, tvccid, tvmarker, tvstatus, tvvTitle);
    }
    // The message uses the full resource name, in the form package:id/layout_top when layoutTop is
    // the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
