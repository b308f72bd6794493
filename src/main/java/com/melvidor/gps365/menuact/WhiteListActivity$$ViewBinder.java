/*
 * Attaches WhiteListActivity's progress bar and list view fields and routes the submit button's
 * clicks to target.onClick through a debouncing listener. A missing required view is reported with
 * its quoted description, and unbind clears only the two fields.
 */
package com.melvidor.gps365.menuact;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melvidor.gps365.R;

public class WhiteListActivity$$ViewBinder<T extends WhiteListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.pb = finder.castView(finder.findRequiredView(source, R.id.pb, "field 'pb'"), R.id.pb, "field 'pb'");
    target.listView = finder.castView(finder.findRequiredView(source, R.id.listView, "field 'listView'"), R.id.listView, "field 'listView'");
    View view;
    // The submit button has no field; it is looked up only to set the listener.
    view = finder.findRequiredView(source, R.id.btnSubmit, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.pb = null;
    target.listView = null;
  }
}
