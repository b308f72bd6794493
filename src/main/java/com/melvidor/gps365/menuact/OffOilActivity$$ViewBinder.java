/*
 * Connects the off and recover buttons of an OffOilActivity layout to the activity's single
 * onClick method. Each button gets a debouncing listener, and onClick then tells the two apart by
 * view id.
 */
package com.melvidor.gps365.menuact;

import android.view.View;

import butterknife.ButterKnife;

import com.melvidor.gps365.R;

public class OffOilActivity$$ViewBinder<T extends com.melvidor.gps365.menuact.OffOilActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time if the layout has no such id, so a missing button shows
    // up as soon as the screen opens.
    view = finder.findRequiredView(source, R.id.btnOff, "method 'onClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btnRecover, "method 'onClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Left empty because bind set only listeners and assigned no fields of the target.
   */
  @Override
  public void unbind(T target) {
  }
}
