/*
 * Binds RewardActivity's progress bar and two tab buttons to its fields. It sends taps on both
 * tabs and on the back button to the activity's onClick through debouncing listeners.
 */
package com.melvidor.gps365.menuact;

import android.view.View;

import butterknife.ButterKnife;

import com.melvidor.gps365.R;

public class RewardActivity$$ViewBinder<T extends com.melvidor.gps365.menuact.RewardActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pb, "field 'pb'");
    target.pb = finder.castView(view, R.id.pb, "field 'pb'");
    // The same view is stored in tvReward and also given the click listener, so one lookup serves
    // both the field and the handler.
    view = finder.findRequiredView(source, R.id.tvReward, "field 'tvReward' and method 'onClick'");
    target.tvReward = finder.castView(view, R.id.tvReward, "field 'tvReward'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvHistory, "field 'tvHistory' and method 'onClick'");
    target.tvHistory = finder.castView(view, R.id.tvHistory, "field 'tvHistory'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // btnBack is only a click target and is never stored, so the activity has no field for it.
    view = finder.findRequiredView(source, R.id.btnBack, "method 'onClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the three stored views are cleared; the click listeners set in bind stay on the views.
   */
  @Override
  public void unbind(T target) {
    target.pb = null;
    target.tvReward = null;
    target.tvHistory = null;
  }
}
