/*
 * ButterKnife binder for RewardFragment. bind looks up the two input fields and the confirm button
 * in the given source and stores the fields on the target. It then routes button clicks through a
 * debouncing listener to the target's onClick. unbind clears only the two field references.
 */
package com.melvidor.gps365.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melvidor.gps365.R;

public class RewardFragment$$ViewBinder<T extends com.melvidor.gps365.fragment.RewardFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Uses a required lookup, so a layout without etGave fails binding rather than leaving the
    // field null.
    view = finder.findRequiredView(source, R.id.etGave, "field 'etGave'");
    target.etGave = finder.castView(view, R.id.etGave, "field 'etGave'");
    view = finder.findRequiredView(source, R.id.etBonus, "field 'etBonus'");
    target.etBonus = finder.castView(view, R.id.etBonus, "field 'etBonus'");
    view = finder.findRequiredView(source, R.id.btnConfirm, "method 'onClick'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          // The no-argument onClick is called; the clicked view is not passed on.
          target.onClick();
        }
      });
  }

  /**
   * The button's listener is left in place; only the field references are cleared.
   */
  @Override public void unbind(T target) {
    target.etGave = null;
    target.etBonus = null;
  }
}
