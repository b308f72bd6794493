/*
 * Holds typed references to the views of the dialog_onoff layout, so callers reach them without
 * their own ID lookups. Either inflate method builds the view tree and passes it to bind. bind
 * looks up the 21 required child views by ID in a fixed order and throws on the first one that is
 * absent. Only when every lookup succeeds does it call the private constructor, so a built binding
 * never has a null field.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class DialogOnoffBinding implements ViewBinding {
  /**
   * The view that bind received, cast to LinearLayout; it is exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout callStatus;

  @NonNull
  public final LinearLayout llAlertFallStatus;

  @NonNull
  public final LinearLayout llAlertStrikeStatus;

  @NonNull
  public final LinearLayout llled;

  @NonNull
  public final LinearLayout llr;

  @NonNull
  public final LinearLayout lls;

  @NonNull
  public final LinearLayout recStatus;

  @NonNull
  public final LinearLayout spdStatus;

  @NonNull
  public final LinearLayout spkStatus;

  /**
   * These nine ToggleButton fields are the live views themselves, and the binding never reads or
   * stores their checked state, so callers read or change it on these objects directly.
   */
  @NonNull
  public final ToggleButton tbAlertFallStatus;

  @NonNull
  public final ToggleButton tbAlertStrikeStatus;

  @NonNull
  public final ToggleButton tbCallStatus;

  @NonNull
  public final ToggleButton tbLedStatus;

  @NonNull
  public final ToggleButton tbPushStatus;

  @NonNull
  public final ToggleButton tbRecStatus;

  @NonNull
  public final ToggleButton tbRecTF;

  @NonNull
  public final ToggleButton tbVibStatus;

  @NonNull
  public final ToggleButton tbspkStatus;

  @NonNull
  public final LinearLayout tfStatus;

  @NonNull
  public final TextView tvr;

  @NonNull
  public final TextView tvs;

  /**
   * Private, so bind is the only way to create an instance; it copies the references without
   * checking them and relies on bind having rejected every null.
   */
  private DialogOnoffBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout callStatus,
      @NonNull LinearLayout llAlertFallStatus, @NonNull LinearLayout llAlertStrikeStatus,
      @NonNull LinearLayout llled, @NonNull LinearLayout llr, @NonNull LinearLayout lls,
      @NonNull LinearLayout recStatus, @NonNull LinearLayout spdStatus,
      @NonNull LinearLayout spkStatus, @NonNull ToggleButton tbAlertFallStatus,
      @NonNull ToggleButton tbAlertStrikeStatus, @NonNull ToggleButton tbCallStatus,
      @NonNull ToggleButton tbLedStatus, @NonNull ToggleButton tbPushStatus,
      @NonNull ToggleButton tbRecStatus, @NonNull ToggleButton tbRecTF,
      @NonNull ToggleButton tbVibStatus, @NonNull ToggleButton tbspkStatus,
      @NonNull LinearLayout tfStatus, @NonNull TextView tvr, @NonNull TextView tvs) {
    this.rootView = rootView;
    this.callStatus = callStatus;
    this.llAlertFallStatus = llAlertFallStatus;
    this.llAlertStrikeStatus = llAlertStrikeStatus;
    this.llled = llled;
    this.llr = llr;
    this.lls = lls;
    this.recStatus = recStatus;
    this.spdStatus = spdStatus;
    this.spkStatus = spkStatus;
    this.tbAlertFallStatus = tbAlertFallStatus;
    this.tbAlertStrikeStatus = tbAlertStrikeStatus;
    this.tbCallStatus = tbCallStatus;
    this.tbLedStatus = tbLedStatus;
    this.tbPushStatus = tbPushStatus;
    this.tbRecStatus = tbRecStatus;
    this.tbRecTF = tbRecTF;
    this.tbVibStatus = tbVibStatus;
    this.tbspkStatus = tbspkStatus;
    this.tfStatus = tfStatus;
    this.tvr = tvr;
    this.tvs = tvs;
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout and returns the same object bind was
   * given.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOnoffBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot always false, so the inflater returns the layout's own root rather
   * than the parent, which bind needs; a given parent only supplies layout params. Attaching is
   * done here with addView, so passing true for attachToParent requires a non-null parent.
   */
  @NonNull
  public static DialogOnoffBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_onoff, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOnoffBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is the single failure exit: each missing view breaks out to the shared
    // error path below, and the success path returns from inside the block. Each step stores its
    // ID in id before the lookup, so after a break id names the view that failed. Example: if only
    // tbRecTF were absent, the first 15 lookups succeed, the 16th breaks, and the message ends in
    // id/tbRecTF.
    missingId: {
      id = R.id.callStatus;
      // findChildViewById returns null when no view under rootView has this ID. Its result is cast
      // to the local's type, so a view of another class with this ID throws ClassCastException
      // here instead of breaking.
      LinearLayout callStatus = ViewBindings.findChildViewById(rootView, id);
      if (callStatus == null) {
        break missingId;
      }

      id = R.id.ll_alert_fall_Status;
      LinearLayout llAlertFallStatus = ViewBindings.findChildViewById(rootView, id);
      if (llAlertFallStatus == null) {
        break missingId;
      }

      id = R.id.ll_alert_strike_Status;
      LinearLayout llAlertStrikeStatus = ViewBindings.findChildViewById(rootView, id);
      if (llAlertStrikeStatus == null) {
        break missingId;
      }

      id = R.id.llled;
      LinearLayout llled = ViewBindings.findChildViewById(rootView, id);
      if (llled == null) {
        break missingId;
      }

      id = R.id.llr;
      LinearLayout llr = ViewBindings.findChildViewById(rootView, id);
      if (llr == null) {
        break missingId;
      }

      id = R.id.lls;
      LinearLayout lls = ViewBindings.findChildViewById(rootView, id);
      if (lls == null) {
        break missingId;
      }

      id = R.id.recStatus;
      LinearLayout recStatus = ViewBindings.findChildViewById(rootView, id);
      if (recStatus == null) {
        break missingId;
      }

      id = R.id.spdStatus;
      LinearLayout spdStatus = ViewBindings.findChildViewById(rootView, id);
      if (spdStatus == null) {
        break missingId;
      }

      id = R.id.spkStatus;
      LinearLayout spkStatus = ViewBindings.findChildViewById(rootView, id);
      if (spkStatus == null) {
        break missingId;
      }

      id = R.id.tbAlertFallStatus;
      ToggleButton tbAlertFallStatus = ViewBindings.findChildViewById(rootView, id);
      if (tbAlertFallStatus == null) {
        break missingId;
      }

      id = R.id.tbAlertStrikeStatus;
      ToggleButton tbAlertStrikeStatus = ViewBindings.findChildViewById(rootView, id);
      if (tbAlertStrikeStatus == null) {
        break missingId;
      }

      id = R.id.tbCallStatus;
      ToggleButton tbCallStatus = ViewBindings.findChildViewById(rootView, id);
      if (tbCallStatus == null) {
        break missingId;
      }

      id = R.id.tbLedStatus;
      ToggleButton tbLedStatus = ViewBindings.findChildViewById(rootView, id);
      if (tbLedStatus == null) {
        break missingId;
      }

      id = R.id.tbPushStatus;
      ToggleButton tbPushStatus = ViewBindings.findChildViewById(rootView, id);
      if (tbPushStatus == null) {
        break missingId;
      }

      id = R.id.tbRecStatus;
      ToggleButton tbRecStatus = ViewBindings.findChildViewById(rootView, id);
      if (tbRecStatus == null) {
        break missingId;
      }

      id = R.id.tbRecTF;
      ToggleButton tbRecTF = ViewBindings.findChildViewById(rootView, id);
      if (tbRecTF == null) {
        break missingId;
      }

      id = R.id.tbVibStatus;
      ToggleButton tbVibStatus = ViewBindings.findChildViewById(rootView, id);
      if (tbVibStatus == null) {
        break missingId;
      }

      id = R.id.tbspkStatus;
      ToggleButton tbspkStatus = ViewBindings.findChildViewById(rootView, id);
      if (tbspkStatus == null) {
        break missingId;
      }

      id = R.id.tfStatus;
      LinearLayout tfStatus = ViewBindings.findChildViewById(rootView, id);
      if (tfStatus == null) {
        break missingId;
      }

      id = R.id.tvr;
      TextView tvr = ViewBindings.findChildViewById(rootView, id);
      if (tvr == null) {
        break missingId;
      }

      id = R.id.tvs;
      TextView tvs = ViewBindings.findChildViewById(rootView, id);
      if (tvs == null) {
        break missingId;
      }

      // Reached only after all 21 lookups succeed. The cast of rootView is checked only here, so a
      // root of another type throws ClassCastException.
      return new DialogOnoffBinding((LinearLayout) rootView, callStatus, llAlertFallStatus,
          llAlertStrikeStatus, llled, llr, lls, recStatus, spdStatus, spkStatus, tbAlertFallStatus,
          tbAlertStrikeStatus, tbCallStatus, tbLedStatus, tbPushStatus, tbRecStatus, tbRecTF,
          tbVibStatus, tbspkStatus, tfStatus, tvr, tvs);
    }
    // Runs only after a break; getResourceName turns the saved numeric ID into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view therefore surfaces at bind time as a NullPointerException naming the ID, not
    // later as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
