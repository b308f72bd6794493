/*
 * Connects VideoActivity's annotated fields and click handler to the views of its layout. bind
 * looks up each id in source and reports a missing required view with the quoted description. It
 * casts each view into the target field and hooks the toggle and the OK button to target.onClick
 * through a debouncing listener. unbind nulls the four fields but leaves the listeners attached.
 */
package com.melvidor.gps365.menuact;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melvidor.gps365.R;

public class VideoActivity$$ViewBinder<T extends VideoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tbtn, "field 'tbtn' and method 'onClick'");
    target.tbtn = finder.castView(view, R.id.tbtn, "field 'tbtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rgRadioSet = finder.castView(finder.findRequiredView(source, R.id.rg_radio_set, "field 'rgRadioSet'"), R.id.rg_radio_set, "field 'rgRadioSet'");
    target.rgDegreeSet = finder.castView(finder.findRequiredView(source, R.id.rg_degree_set, "field 'rgDegreeSet'"), R.id.rg_degree_set, "field 'rgDegreeSet'");
    target.rgDirectSet = finder.castView(finder.findRequiredView(source, R.id.rg_direct_set, "field 'rgDirectSet'"), R.id.rg_direct_set, "field 'rgDirectSet'");
    // The OK button has no field, so it is looked up only to attach the listener.
    view = finder.findRequiredView(source, R.id.btn_ok, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tbtn = null;
    target.rgRadioSet = null;
    target.rgDegreeSet = null;
    target.rgDirectSet = null;
  }
}
