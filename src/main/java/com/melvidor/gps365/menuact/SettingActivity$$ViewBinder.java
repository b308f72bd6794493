/*
 * Binds SettingActivity's listview field to the view with id listview when bind runs, failing if
 * that view is missing, and sets the field back to null on unbind.
 */
package com.melvidor.gps365.menuact;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.melvidor.gps365.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
  }

  @Override public void unbind(T target) {
    target.listview = null;
  }
}
