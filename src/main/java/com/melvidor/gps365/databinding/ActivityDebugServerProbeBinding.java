/*
 * Connects the activity_debug_server_probe layout, rooted in a ScrollView, to eleven views: five
 * buttons, a radio group with three radio buttons, and two text views. inflate() creates the view
 * tree and hands it to bind(). bind() checks the ids in a fixed order and throws
 * NullPointerException naming the first one that is missing. This class reads no radio selection
 * and sets no click listener.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class ActivityDebugServerProbeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnApplyServer;

  @NonNull
  public final Button btnProbeLogin;

  @NonNull
  public final Button btnProbeToken;

  @NonNull
  public final Button btnRefreshStatus;

  @NonNull
  public final Button btnResetServer;

  /**
   * The three radio buttons are looked up from the root, not through rgServer, so each is found
   * wherever it sits in the tree. Nothing here checks that they actually belong to rgServer.
   */
  @NonNull
  public final RadioButton rbServerCom;

  @NonNull
  public final RadioButton rbServerNet;

  @NonNull
  public final RadioButton rbServerTopin;

  @NonNull
  public final RadioGroup rgServer;

  @NonNull
  public final TextView tvProbeResult;

  @NonNull
  public final TextView tvStatus;

  private ActivityDebugServerProbeBinding(@NonNull ScrollView rootView,
      @NonNull Button btnApplyServer, @NonNull Button btnProbeLogin, @NonNull Button btnProbeToken,
      @NonNull Button btnRefreshStatus, @NonNull Button btnResetServer,
      @NonNull RadioButton rbServerCom, @NonNull RadioButton rbServerNet,
      @NonNull RadioButton rbServerTopin, @NonNull RadioGroup rgServer,
      @NonNull TextView tvProbeResult, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnApplyServer = btnApplyServer;
    this.btnProbeLogin = btnProbeLogin;
    this.btnProbeToken = btnProbeToken;
    this.btnRefreshStatus = btnRefreshStatus;
    this.btnResetServer = btnResetServer;
    this.rbServerCom = rbServerCom;
    this.rbServerNet = rbServerNet;
    this.rbServerTopin = rbServerTopin;
    this.rgServer = rgServer;
    this.tvProbeResult = tvProbeResult;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugServerProbeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugServerProbeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach the view, and addView attaches it when requested. A null
    // parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_debug_server_probe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugServerProbeBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so that after a break the error can name the view that was
    // absent.
    int id;
    missingId: {
      id = R.id.btn_apply_server;
      Button btnApplyServer = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyServer == null) {
        break missingId;
      }

      id = R.id.btn_probe_login;
      Button btnProbeLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnProbeLogin == null) {
        break missingId;
      }

      id = R.id.btn_probe_token;
      Button btnProbeToken = ViewBindings.findChildViewById(rootView, id);
      if (btnProbeToken == null) {
        break missingId;
      }

      id = R.id.btn_refresh_status;
      Button btnRefreshStatus = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshStatus == null) {
        break missingId;
      }

      id = R.id.btn_reset_server;
      Button btnResetServer = ViewBindings.findChildViewById(rootView, id);
      if (btnResetServer == null) {
        break missingId;
      }

      // The radio buttons are checked before rgServer. If both a button and the group are missing,
      // the button's id is the one reported.
      id = R.id.rb_server_com;
      RadioButton rbServerCom = ViewBindings.findChildViewById(rootView, id);
      if (rbServerCom == null) {
        break missingId;
      }

      id = R.id.rb_server_net;
      RadioButton rbServerNet = ViewBindings.findChildViewById(rootView, id);
      if (rbServerNet == null) {
        break missingId;
      }

      id = R.id.rb_server_topin;
      RadioButton rbServerTopin = ViewBindings.findChildViewById(rootView, id);
      if (rbServerTopin == null) {
        break missingId;
      }

      // rgServer is a separate required lookup. Its absence fails bind even when all three radio
      // buttons are present.
      id = R.id.rg_server;
      RadioGroup rgServer = ViewBindings.findChildViewById(rootView, id);
      if (rgServer == null) {
        break missingId;
      }

      id = R.id.tv_probe_result;
      TextView tvProbeResult = ViewBindings.findChildViewById(rootView, id);
      if (tvProbeResult == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // The ScrollView cast is reached only after all eleven lookups succeed. A root of another
      // type throws ClassCastException here.
      return new ActivityDebugServerProbeBinding((ScrollView) rootView, btnApplyServer,
          btnProbeLogin, btnProbeToken, btnRefreshStatus, btnResetServer, rbServerCom, rbServerNet,
          rbServerTopin, rgServer, tvProbeResult, tvStatus);
    }
    // Reached only through a break from one of the eleven checks. The message carries the resource
    // name of the first missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
