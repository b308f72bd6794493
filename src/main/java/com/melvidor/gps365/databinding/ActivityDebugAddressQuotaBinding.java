/*
 * Connects the activity_debug_address_quota layout, rooted in a NestedScrollView, to a refresh
 * button and six text views. inflate() produces the view tree and bind() resolves each view by id
 * in a fixed order. It stops at the first absent view and throws NullPointerException with that
 * view's resource name. This class only exposes the views; it sets no text and registers no
 * listener.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class ActivityDebugAddressQuotaBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppCompatButton btnRefresh;

  @NonNull
  public final TextView tvCurrentConfig;

  @NonNull
  public final TextView tvLimitCount;

  @NonNull
  public final TextView tvQuotaInfo;

  @NonNull
  public final TextView tvRemainingCount;

  @NonNull
  public final TextView tvUsagePercentage;

  @NonNull
  public final TextView tvUsedCount;

  private ActivityDebugAddressQuotaBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatButton btnRefresh, @NonNull TextView tvCurrentConfig,
      @NonNull TextView tvLimitCount, @NonNull TextView tvQuotaInfo,
      @NonNull TextView tvRemainingCount, @NonNull TextView tvUsagePercentage,
      @NonNull TextView tvUsedCount) {
    this.rootView = rootView;
    this.btnRefresh = btnRefresh;
    this.tvCurrentConfig = tvCurrentConfig;
    this.tvLimitCount = tvLimitCount;
    this.tvQuotaInfo = tvQuotaInfo;
    this.tvRemainingCount = tvRemainingCount;
    this.tvUsagePercentage = tvUsagePercentage;
    this.tvUsedCount = tvUsedCount;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugAddressQuotaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugAddressQuotaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach the view, so bind always works on the inflated root.
    // Attaching happens through addView. Passing attachToParent true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_debug_address_quota, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugAddressQuotaBinding bind(@NonNull View rootView) {
    // id is updated before every lookup. After a break it holds the id that failed, and the
    // resource name of that id goes into the error message.
    int id;
    missingId: {
      id = R.id.btn_refresh;
      // findChildViewById searches the views below rootView. A view with this id that is the root
      // itself would not be found.
      AppCompatButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.tv_current_config;
      TextView tvCurrentConfig = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentConfig == null) {
        break missingId;
      }

      id = R.id.tv_limit_count;
      TextView tvLimitCount = ViewBindings.findChildViewById(rootView, id);
      if (tvLimitCount == null) {
        break missingId;
      }

      id = R.id.tv_quota_info;
      TextView tvQuotaInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvQuotaInfo == null) {
        break missingId;
      }

      id = R.id.tv_remaining_count;
      TextView tvRemainingCount = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainingCount == null) {
        break missingId;
      }

      id = R.id.tv_usage_percentage;
      TextView tvUsagePercentage = ViewBindings.findChildViewById(rootView, id);
      if (tvUsagePercentage == null) {
        break missingId;
      }

      // tv_used_count is checked last, so it is reported only when every earlier view is present.
      id = R.id.tv_used_count;
      TextView tvUsedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvUsedCount == null) {
        break missingId;
      }

      // The NestedScrollView cast happens only after all seven lookups succeed. If the root were
      // some other type, ClassCastException would be thrown here instead of the missing-view
      // error.
      return new ActivityDebugAddressQuotaBinding((NestedScrollView) rootView, btnRefresh,
          tvCurrentConfig, tvLimitCount, tvQuotaInfo, tvRemainingCount, tvUsagePercentage,
          tvUsedCount);
    }
    // Reached only by a break. getResourceName turns the numeric id into its package:type/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
