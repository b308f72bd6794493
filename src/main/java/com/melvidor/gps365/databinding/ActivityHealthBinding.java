package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;
import com.melvidor.gps365.widget.CircleProgressView;

/**
 * Binding for activity_health. includeCommonDateBar is the date bar included under the id
 * include_common_date_bar; the steps chart (chart_bar_history) is looked up by the activity.
 */
public final class ActivityHealthBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleProgressView circleProgress;

  @NonNull
  public final IncludeCommonDateBarBinding includeCommonDateBar;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView tvCurrentSteps;

  @NonNull
  public final TextView tvTargetSteps;

  private ActivityHealthBinding(@NonNull LinearLayout rootView,
      @NonNull CircleProgressView circleProgress,
      @NonNull IncludeCommonDateBarBinding includeCommonDateBar, @NonNull RecyclerView list,
      @NonNull TextView tvCurrentSteps, @NonNull TextView tvTargetSteps) {
    this.rootView = rootView;
    this.circleProgress = circleProgress;
    this.includeCommonDateBar = includeCommonDateBar;
    this.list = list;
    this.tvCurrentSteps = tvCurrentSteps;
    this.tvTargetSteps = tvTargetSteps;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHealthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHealthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand. attachToParent true needs a non-null parent, or addView
    // throws.
    View root = inflater.inflate(R.layout.activity_health, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHealthBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. The first one that comes back null ends the block with id still
    // pointing at it.
    missingId: {
      id = R.id.circle_progress;
      CircleProgressView circleProgress = ViewBindings.findChildViewById(rootView, id);
      if (circleProgress == null) {
        break missingId;
      }

      id = R.id.include_common_date_bar;
      View includeCommonDateBar = ViewBindings.findChildViewById(rootView, id);
      if (includeCommonDateBar == null) {
        break missingId;
      }
      IncludeCommonDateBarBinding binding_includeCommonDateBar = IncludeCommonDateBarBinding.bind(
          includeCommonDateBar);

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.tv_current_steps;
      TextView tvCurrentSteps = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentSteps == null) {
        break missingId;
      }

      id = R.id.tv_target_steps;
      TextView tvTargetSteps = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetSteps == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new ActivityHealthBinding((LinearLayout) rootView, circleProgress,
          binding_includeCommonDateBar, list, tvCurrentSteps, tvTargetSteps);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
