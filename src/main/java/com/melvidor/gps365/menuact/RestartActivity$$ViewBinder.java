/*
 * Hooks RestartActivity's confirm button to the activity's onClick through a debouncing listener;
 * bind assigns no fields, so unbind has nothing to clear.
 */
package com.melvidor.gps365.menuact;

import android.view.View;

import butterknife.ButterKnife;

import com.melvidor.gps365.R;

public class RestartActivity$$ViewBinder<T extends com.melvidor.gps365.menuact.RestartActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnConfirm, "method 'onClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
  }
}
