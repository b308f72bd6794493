/*
 * Binds the activity_edit_tag layout to typed, non-null references to its views so callers avoid
 * repeated id lookups. Either inflate overload reads the layout and hands the inflated root to
 * bind. bind finds fifteen child views by id, casts the root to LinearLayout and passes everything
 * to the private constructor, so bind is the only way an instance is made. The fields are final
 * and set once, which ties a binding to the one view tree it was built from; inflating again needs
 * a new binding. A layout that lacks any required child makes bind throw rather than return a
 * partial binding.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;
import com.melvidor.gps365.togglebutton.SwitchButton;

/**
 * Implements ViewBinding so code that handles bindings generically can reach the inflated root
 * through getRoot.
 */
public final class ActivityEditTagBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed only through getRoot; bind casts it to
   * LinearLayout, so a layout whose root is another type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final Button btnSaveAdd;

  @NonNull
  public final ImageView ivTagNameEditHint;

  @NonNull
  public final LinearLayout llTagNameRow;

  /**
   * The five SwitchButton fields share one type, so only the argument order in bind and the
   * constructor pairs each field with its id; a swap would still compile.
   */
  @NonNull
  public final SwitchButton switchFence;

  @NonNull
  public final SwitchButton switchLight;

  @NonNull
  public final SwitchButton switchPower;

  @NonNull
  public final SwitchButton switchShake;

  @NonNull
  public final SwitchButton switchSound;

  /**
   * The six TextView fields likewise depend on matching parameter order between bind and this
   * constructor.
   */
  @NonNull
  public final TextView tvEndTime;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvSignal;

  @NonNull
  public final TextView tvStartTime;

  @NonNull
  public final TextView tvStrength;

  @NonNull
  public final TextView tvTagName;

  private ActivityEditTagBinding(@NonNull LinearLayout rootView, @NonNull Button btnSave,
      @NonNull Button btnSaveAdd, @NonNull ImageView ivTagNameEditHint,
      @NonNull LinearLayout llTagNameRow, @NonNull SwitchButton switchFence,
      @NonNull SwitchButton switchLight, @NonNull SwitchButton switchPower,
      @NonNull SwitchButton switchShake, @NonNull SwitchButton switchSound,
      @NonNull TextView tvEndTime, @NonNull TextView tvLocation, @NonNull TextView tvSignal,
      @NonNull TextView tvStartTime, @NonNull TextView tvStrength, @NonNull TextView tvTagName) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.btnSaveAdd = btnSaveAdd;
    this.ivTagNameEditHint = ivTagNameEditHint;
    this.llTagNameRow = llTagNameRow;
    this.switchFence = switchFence;
    this.switchLight = switchLight;
    this.switchPower = switchPower;
    this.switchShake = switchShake;
    this.switchSound = switchSound;
    this.tvEndTime = tvEndTime;
    this.tvLocation = tvLocation;
    this.tvSignal = tvSignal;
    this.tvStartTime = tvStartTime;
    this.tvStrength = tvStrength;
    this.tvTagName = tvTagName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, leaving the root detached until the caller places
   * it.
   */
  @NonNull
  public static ActivityEditTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from the parent while still
    // returning the inflated root; attaching here would make inflate return the parent, and bind
    // would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_edit_tag, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up children in field order and stops at the first one missing, so only that id is
   * reported even when several are absent.
   */
  @NonNull
  public static ActivityEditTagBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btn_save;
      // findChildViewById searches below rootView and returns null when no descendant has the id;
      // its generic result is cast to Button on assignment, so a view of another type under this
      // id throws ClassCastException.
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_save_add;
      Button btnSaveAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveAdd == null) {
        break missingId;
      }

      id = R.id.iv_tag_name_edit_hint;
      ImageView ivTagNameEditHint = ViewBindings.findChildViewById(rootView, id);
      if (ivTagNameEditHint == null) {
        break missingId;
      }

      id = R.id.ll_tag_name_row;
      LinearLayout llTagNameRow = ViewBindings.findChildViewById(rootView, id);
      if (llTagNameRow == null) {
        break missingId;
      }

      id = R.id.switch_fence;
      SwitchButton switchFence = ViewBindings.findChildViewById(rootView, id);
      if (switchFence == null) {
        break missingId;
      }

      id = R.id.switch_light;
      SwitchButton switchLight = ViewBindings.findChildViewById(rootView, id);
      if (switchLight == null) {
        break missingId;
      }

      id = R.id.switch_power;
      SwitchButton switchPower = ViewBindings.findChildViewById(rootView, id);
      if (switchPower == null) {
        break missingId;
      }

      id = R.id.switch_shake;
      SwitchButton switchShake = ViewBindings.findChildViewById(rootView, id);
      if (switchShake == null) {
        break missingId;
      }

      id = R.id.switch_sound;
      SwitchButton switchSound = ViewBindings.findChildViewById(rootView, id);
      if (switchSound == null) {
        break missingId;
      }

      id = R.id.tv_end_time;
      TextView tvEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEndTime == null) {
        break missingId;
      }

      id = R.id.tv_location;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tv_signal;
      TextView tvSignal = ViewBindings.findChildViewById(rootView, id);
      if (tvSignal == null) {
        break missingId;
      }

      id = R.id.tv_start_time;
      TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTime == null) {
        break missingId;
      }

      id = R.id.tv_strength;
      TextView tvStrength = ViewBindings.findChildViewById(rootView, id);
      if (tvStrength == null) {
        break missingId;
      }

      id = R.id.tv_tag_name;
      TextView tvTagName = ViewBindings.findChildViewById(rootView, id);
      if (tvTagName == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups return a view.
      return new ActivityEditTagBinding((LinearLayout) rootView, btnSave, btnSaveAdd,
          ivTagNameEditHint, llTagNameRow, switchFence, switchLight, switchPower, switchShake,
          switchSound, tvEndTime, tvLocation, tvSignal, tvStartTime, tvStrength, tvTagName);
    }
    // Reached only through a break, so id holds the lookup that failed; for example, a missing
    // tv_strength leaves id as R.id.tv_strength and the message ends with a resource name
    // containing id/tv_strength.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
