/*
 * Binds the privacy layout's buttons, web view, header views and containers to typed final fields
 * through the same inflate-then-bind path. The inflate methods produce the root and hand it to
 * bind, which checks seven child ids in order and throws on the first missing one. The lin field
 * is the root itself rather than a looked-up child, so lin and getRoot return the same
 * RelativeLayout.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class PrivacyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton btnAgreen;

  @NonNull
  public final AppCompatButton btnNotAgreen;

  @NonNull
  public final LinearLayout layoutTop;

  @NonNull
  public final RelativeLayout lin;

  @NonNull
  public final LinearLayout llBottomActions;

  @NonNull
  public final WebView mWebView;

  @NonNull
  public final View topStatusSpace;

  @NonNull
  public final TextView tvvTitle;

  /**
   * Called only from bind after every lookup has succeeded; rootView and lin receive the same
   * object.
   */
  private PrivacyBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatButton btnAgreen,
      @NonNull AppCompatButton btnNotAgreen, @NonNull LinearLayout layoutTop,
      @NonNull RelativeLayout lin, @NonNull LinearLayout llBottomActions,
      @NonNull WebView mWebView, @NonNull View topStatusSpace, @NonNull TextView tvvTitle) {
    this.rootView = rootView;
    this.btnAgreen = btnAgreen;
    this.btnNotAgreen = btnNotAgreen;
    this.layoutTop = layoutTop;
    this.lin = lin;
    this.llBottomActions = llBottomActions;
    this.mWebView = mWebView;
    this.topStatusSpace = topStatusSpace;
    this.tvvTitle = tvvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the return value for bind's cast; a given parent
    // only supplies layout parameters.
    View root = inflater.inflate(R.layout.privacy, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.btnAgreen;
      AppCompatButton btnAgreen = ViewBindings.findChildViewById(rootView, id);
      if (btnAgreen == null) {
        break missingId;
      }

      id = R.id.btnNotAgreen;
      AppCompatButton btnNotAgreen = ViewBindings.findChildViewById(rootView, id);
      if (btnNotAgreen == null) {
        break missingId;
      }

      id = R.id.layout_top;
      LinearLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      // The root doubles as lin, so there is no id to check and this step cannot break out of the
      // block. If the root is another type, this cast throws ClassCastException before any later
      // lookup runs.
      RelativeLayout lin = (RelativeLayout) rootView;

      id = R.id.ll_bottom_actions;
      LinearLayout llBottomActions = ViewBindings.findChildViewById(rootView, id);
      if (llBottomActions == null) {
        break missingId;
      }

      id = R.id.mWebView;
      WebView mWebView = ViewBindings.findChildViewById(rootView, id);
      if (mWebView == null) {
        break missingId;
      }

      id = R.id.top_status_space;
      View topStatusSpace = ViewBindings.findChildViewById(rootView, id);
      if (topStatusSpace == null) {
        break missingId;
      }

      id = R.id.tvvTitle;
      TextView tvvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvvTitle == null) {
        break missingId;
      }

      return new PrivacyBinding((RelativeLayout) rootView, btnAgreen, btnNotAgreen, layoutTop, lin,
          llBottomActions, mWebView, topStatusSpace, tvvTitle);
    }
    // id still holds the last id assigned before the break, for example R.id.mWebView when only
    // the web view is missing, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
