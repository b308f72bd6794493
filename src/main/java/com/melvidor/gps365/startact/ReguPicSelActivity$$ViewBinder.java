/*
 * Connects the views in ReguPicSelActivity's layout to the activity's fields and its single click
 * handler, using ButterKnife. bind looks up each view by id in the source and stores the two text
 * inputs and nine radio buttons in the activity's fields. It gives each radio button, and the
 * confirm, cancel and back views, a debouncing listener that forwards the click to target.onClick.
 * The last three views get only the listener and no field. bind has to run after the layout is
 * inflated, because findRequiredView fails when an id is not present. unbind sets the eleven
 * fields back to null.
 */
package com.melvidor.gps365.startact;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melvidor.gps365.R;

public class ReguPicSelActivity$$ViewBinder<T extends ReguPicSelActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * The quoted descriptions are used only in the error ButterKnife raises when a view is missing
   * or cannot be cast to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.regu_name, "field 'reguName'");
    // castView takes its target type from the field it is assigned to, so a view of the wrong
    // class fails here rather than later.
    target.reguName = finder.castView(view, R.id.regu_name, "field 'reguName'");
    view = finder.findRequiredView(source, R.id.regu_mobile, "field 'reguMobile'");
    target.reguMobile = finder.castView(view, R.id.regu_mobile, "field 'reguMobile'");
    view = finder.findRequiredView(source, R.id.rButtonA1, "field 'rButtonA1' and method 'onClick'");
    target.rButtonA1 = finder.castView(view, R.id.rButtonA1, "field 'rButtonA1'");
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // fast double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rButtonA2, "field 'rButtonA2' and method 'onClick'");
    target.rButtonA2 = finder.castView(view, R.id.rButtonA2, "field 'rButtonA2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rButtonA3, "field 'rButtonA3' and method 'onClick'");
    target.rButtonA3 = finder.castView(view, R.id.rButtonA3, "field 'rButtonA3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rButtonB1, "field 'rButtonB1' and method 'onClick'");
    target.rButtonB1 = finder.castView(view, R.id.rButtonB1, "field 'rButtonB1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rButtonB2, "field 'rButtonB2' and method 'onClick'");
    target.rButtonB2 = finder.castView(view, R.id.rButtonB2, "field 'rButtonB2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rButtonB3, "field 'rButtonB3' and method 'onClick'");
    target.rButtonB3 = finder.castView(view, R.id.rButtonB3, "field 'rButtonB3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rButtonC1, "field 'rButtonC1' and method 'onClick'");
    target.rButtonC1 = finder.castView(view, R.id.rButtonC1, "field 'rButtonC1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rButtonC2, "field 'rButtonC2' and method 'onClick'");
    target.rButtonC2 = finder.castView(view, R.id.rButtonC2, "field 'rButtonC2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rButtonC3, "field 'rButtonC3' and method 'onClick'");
    target.rButtonC3 = finder.castView(view, R.id.rButtonC3, "field 'rButtonC3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Confirm, cancel and back need no field, only the shared onClick handler, which tells them
    // apart by view id.
    view = finder.findRequiredView(source, R.id.btnConfirm, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnCancel, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_Back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.reguName = null;
    target.reguMobile = null;
    target.rButtonA1 = null;
    target.rButtonA2 = null;
    target.rButtonA3 = null;
    target.rButtonB1 = null;
    target.rButtonB2 = null;
    target.rButtonB3 = null;
    target.rButtonC1 = null;
    target.rButtonC2 = null;
    target.rButtonC3 = null;
  }
}
