/*
 * Binds the dialog_wifi_sync_instruction layout, whose root must be a LinearLayout, to two typed
 * TextView fields. The inflate methods build the tree and hand it to bind, which finds btn_next
 * and then tv_message by ID. bind throws naming the first of these that is absent, so a
 * constructed binding has no null field.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class DialogWifiSyncInstructionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind only requires the view at btn_next to be a TextView or a subclass. The binding attaches
   * no click listener, so the caller has to set one.
   */
  @NonNull
  public final TextView btnNext;

  @NonNull
  public final TextView tvMessage;

  private DialogWifiSyncInstructionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnNext, @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWifiSyncInstructionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with false so the returned view is the new root rather than the parent, and adds it
   * to the parent itself when asked; passing true for attachToParent requires a non-null parent.
   */
  @NonNull
  public static DialogWifiSyncInstructionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_wifi_sync_instruction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWifiSyncInstructionBinding bind(@NonNull View rootView) {
    int id;
    // If btn_next is missing, the scan stops at once and tv_message is never checked, so the
    // message names only the first missing ID.
    missingId: {
      id = R.id.btn_next;
      TextView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      return new DialogWifiSyncInstructionBinding((LinearLayout) rootView, btnNext, tvMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
