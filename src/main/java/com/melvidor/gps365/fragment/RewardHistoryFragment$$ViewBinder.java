/*
 * Looks up the view with id listview in the given source, casts it and stores it in the fragment's
 * listview field, then sets that field back to null on unbind.
 */
package com.melvidor.gps365.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.melvidor.gps365.R;

public class RewardHistoryFragment$$ViewBinder<T extends com.melvidor.gps365.fragment.RewardHistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the error ButterKnife raises when the layout has no such
    // view.
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
  }

  @Override
  public void unbind(T target) {
    target.listview = null;
  }
}
