/*
 * Binds the add_device layout, whose root is a ScrollView rather than a LinearLayout, so both
 * getRoot and the final cast in bind use ScrollView. inflate loads the layout and hands its root
 * to bind. bind looks up fourteen child views by ID in field order and stops at the first missing
 * one, throwing with that ID's resource name. On success every public field is non-null, so
 * callers can read the edit texts and set listeners without null checks.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class AddDeviceBinding implements ViewBinding {
  /**
   * A ScrollView hosts one direct child, so the fourteen bound views sit below that child. The
   * lookups in bind search the whole subtree under the root for that reason.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView adddevicehint;

  /**
   * Declared as AppCompatButton, the type the lookup casts to, so the view under btnConfirm must
   * be of this class or a subclass.
   */
  @NonNull
  public final AppCompatButton btnConfirm;

  @NonNull
  public final RelativeLayout layoutTop;

  @NonNull
  public final ImageView qrCode;

  @NonNull
  public final EditText tViewIMEI;

  /**
   * tViewLogin, tViewLoginCPW and tViewLoginPW are LinearLayout containers, while the fields
   * ending in Id are EditText views; the names are alike but the types differ.
   */
  @NonNull
  public final LinearLayout tViewLogin;

  @NonNull
  public final LinearLayout tViewLoginCPW;

  @NonNull
  public final EditText tViewLoginCPWId;

  @NonNull
  public final EditText tViewLoginId;

  @NonNull
  public final LinearLayout tViewLoginPW;

  @NonNull
  public final EditText tViewLoginPWId;

  @NonNull
  public final EditText tViewPwd;

  @NonNull
  public final TextView tvDEL;

  @NonNull
  public final TextView tvvTitle;

  /**
   * Private, so instances come only from bind, which supplies every view after checking that it
   * exists.
   */
  private AddDeviceBinding(@NonNull ScrollView rootView, @NonNull TextView adddevicehint,
      @NonNull AppCompatButton btnConfirm, @NonNull RelativeLayout layoutTop,
      @NonNull ImageView qrCode, @NonNull EditText tViewIMEI, @NonNull LinearLayout tViewLogin,
      @NonNull LinearLayout tViewLoginCPW, @NonNull EditText tViewLoginCPWId,
      @NonNull EditText tViewLoginId, @NonNull LinearLayout tViewLoginPW,
      @NonNull EditText tViewLoginPWId, @NonNull EditText tViewPwd, @NonNull TextView tvDEL,
      @NonNull TextView tvvTitle) {
    this.rootView = rootView;
    this.adddevicehint = adddevicehint;
    this.btnConfirm = btnConfirm;
    this.layoutTop = layoutTop;
    this.qrCode = qrCode;
    this.tViewIMEI = tViewIMEI;
    this.tViewLogin = tViewLogin;
    this.tViewLoginCPW = tViewLoginCPW;
    this.tViewLoginCPWId = tViewLoginCPWId;
    this.tViewLoginId = tViewLoginId;
    this.tViewLoginPW = tViewLoginPW;
    this.tViewLoginPWId = tViewLoginPWId;
    this.tViewPwd = tViewPwd;
    this.tvDEL = tvDEL;
    this.tvvTitle = tvvTitle;
  }

  /**
   * Narrows the View return type of the ViewBinding interface to ScrollView.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AddDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout parameters only; attaching is done by addView below, so bind
    // always gets the ScrollView root.
    View root = inflater.inflate(R.layout.add_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddDeviceBinding bind(@NonNull View rootView) {
    // Carries the ID of the current lookup out of the labeled block so the error names the view
    // that failed.
    int id;
    missingId: {
      // The order of the checks decides which ID is reported when several are absent:
      // adddevicehint is checked first and tvvTitle last.
      id = R.id.adddevicehint;
      TextView adddevicehint = ViewBindings.findChildViewById(rootView, id);
      if (adddevicehint == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      AppCompatButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      // The field name comes from the ID with layout_top mapped to layoutTop. Each R.id constant
      // must match the android:id in add_device for its lookup to succeed.
      id = R.id.layout_top;
      RelativeLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = R.id.qrCode;
      ImageView qrCode = ViewBindings.findChildViewById(rootView, id);
      if (qrCode == null) {
        break missingId;
      }

      id = R.id.tViewIMEI;
      EditText tViewIMEI = ViewBindings.findChildViewById(rootView, id);
      if (tViewIMEI == null) {
        break missingId;
      }

      id = R.id.tViewLogin;
      LinearLayout tViewLogin = ViewBindings.findChildViewById(rootView, id);
      if (tViewLogin == null) {
        break missingId;
      }

      id = R.id.tViewLoginCPW;
      LinearLayout tViewLoginCPW = ViewBindings.findChildViewById(rootView, id);
      if (tViewLoginCPW == null) {
        break missingId;
      }

      id = R.id.tViewLoginCPWId;
      EditText tViewLoginCPWId = ViewBindings.findChildViewById(rootView, id);
      if (tViewLoginCPWId == null) {
        break missingId;
      }

      id = R.id.tViewLoginId;
      EditText tViewLoginId = ViewBindings.findChildViewById(rootView, id);
      if (tViewLoginId == null) {
        break missingId;
      }

      id = R.id.tViewLoginPW;
      LinearLayout tViewLoginPW = ViewBindings.findChildViewById(rootView, id);
      if (tViewLoginPW == null) {
        break missingId;
      }

      id = R.id.tViewLoginPWId;
      EditText tViewLoginPWId = ViewBindings.findChildViewById(rootView, id);
      if (tViewLoginPWId == null) {
        break missingId;
      }

      id = R.id.tViewPwd;
      EditText tViewPwd = ViewBindings.findChildViewById(rootView, id);
      if (tViewPwd == null) {
        break missingId;
      }

      id = R.id.tvDEL;
      TextView tvDEL = ViewBindings.findChildViewById(rootView, id);
      if (tvDEL == null) {
        break missingId;
      }

      id = R.id.tvvTitle;
      TextView tvvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvvTitle == null) {
        break missingId;
      }

      // The cast requires a ScrollView root; a view of another class fails here even when all
      // fourteen children were found.
      return new AddDeviceBinding((ScrollView) rootView, adddevicehint, btnConfirm, layoutTop,
          qrCode, tViewIMEI, tViewLogin, tViewLoginCPW, tViewLoginCPWId, tViewLoginId, tViewLoginPW,
          tViewLoginPWId, tViewPwd, tvDEL, tvvTitle);
    }
    // getResourceName yields the package:type/entry form of the missing ID, and concat appends it
    // to the fixed message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException, so only the message prefix marks this failure as
    // a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
