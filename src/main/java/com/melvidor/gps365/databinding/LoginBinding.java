/*
 * Binds the login layout, whose root is a RelativeLayout, and eleven required descendant views
 * into final fields. Both inflate overloads inflate the layout and pass its root to bind. bind
 * resolves each id in a fixed order and aborts on the first one absent, throwing a
 * NullPointerException with that id's resource name. Otherwise it builds the binding through the
 * private constructor. getRoot returns the root with its RelativeLayout type, so callers need no
 * cast.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class LoginBinding implements ViewBinding {
  /**
   * A RelativeLayout here, unlike the LinearLayout roots of the other bindings. getRoot narrows
   * its return type to match.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox cxAgree;

  /**
   * Bound as the appcompat AppCompatButton class rather than android.widget.Button. The layout
   * element under the login id must be assignable to it.
   */
  @NonNull
  public final AppCompatButton login;

  @NonNull
  public final LinearLayout loginBox;

  @NonNull
  public final ProgressBar loginPb;

  @NonNull
  public final EditText password;

  @NonNull
  public final ImageView qrCode;

  @NonNull
  public final ImageView seepw;

  @NonNull
  public final TextView tbManu;

  @NonNull
  public final TextView tbip;

  @NonNull
  public final TextView tvReadPrivacy;

  /**
   * Typed as AutoCompleteTextView, so callers can attach an adapter for suggestions, beyond the
   * plain EditText API used for password.
   */
  @NonNull
  public final AutoCompleteTextView userName;

  /**
   * Private, so only bind constructs it. Each argument has been null-checked there in this same
   * order.
   */
  private LoginBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox cxAgree,
      @NonNull AppCompatButton login, @NonNull LinearLayout loginBox,
      @NonNull ProgressBar loginPb, @NonNull EditText password, @NonNull ImageView qrCode,
      @NonNull ImageView seepw, @NonNull TextView tbManu, @NonNull TextView tbip,
      @NonNull TextView tvReadPrivacy, @NonNull AutoCompleteTextView userName) {
    this.rootView = rootView;
    this.cxAgree = cxAgree;
    this.login = login;
    this.loginBox = loginBox;
    this.loginPb = loginPb;
    this.password = password;
    this.qrCode = qrCode;
    this.seepw = seepw;
    this.tbManu = tbManu;
    this.tbip = tbip;
    this.tvReadPrivacy = tvReadPrivacy;
    this.userName = userName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false returns the login root itself, which bind needs. parent
    // only supplies layout params unless attachToParent asks for addView.
    View root = inflater.inflate(R.layout.login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // cx_agree is checked first, so a layout without it fails immediately, before any other id
      // is tried.
      id = R.id.cx_agree;
      // The type parameter is inferred from this assignment. A view of another class under
      // cx_agree raises a ClassCastException instead of the missing-view error.
      CheckBox cxAgree = ViewBindings.findChildViewById(rootView, id);
      if (cxAgree == null) {
        break missingId;
      }

      id = R.id.login;
      AppCompatButton login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.login_box;
      LinearLayout loginBox = ViewBindings.findChildViewById(rootView, id);
      if (loginBox == null) {
        break missingId;
      }

      id = R.id.login_pb;
      ProgressBar loginPb = ViewBindings.findChildViewById(rootView, id);
      if (loginPb == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.qrCode;
      ImageView qrCode = ViewBindings.findChildViewById(rootView, id);
      if (qrCode == null) {
        break missingId;
      }

      id = R.id.seepw;
      ImageView seepw = ViewBindings.findChildViewById(rootView, id);
      if (seepw == null) {
        break missingId;
      }

      id = R.id.tbManu;
      TextView tbManu = ViewBindings.findChildViewById(rootView, id);
      if (tbManu == null) {
        break missingId;
      }

      id = R.id.tbip;
      TextView tbip = ViewBindings.findChildViewById(rootView, id);
      if (tbip == null) {
        break missingId;
      }

      id = R.id.tv_read_privacy;
      TextView tvReadPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvReadPrivacy == null) {
        break missingId;
      }

      // user_name is the last lookup. If only it is absent, ten lookups succeed first and the
      // error names user_name.
      id = R.id.user_name;
      AutoCompleteTextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // The cast requires the login root to be a RelativeLayout, matching the field and the
      // getRoot return type.
      return new LoginBinding((RelativeLayout) rootView, cxAgree, login, loginBox, loginPb,
          password, qrCode, seepw, tbManu, tbip, tvReadPrivacy, userName);
    }
    // id holds the value that failed. getResourceName turns it into the full package:type/entry
    // name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
