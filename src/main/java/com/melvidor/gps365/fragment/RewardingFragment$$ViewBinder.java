/*
 * Looks up the bonus-name text view and nine radio buttons in the source view and stores them on
 * the RewardingFragment target. It also wires the btnPraise view so that a tap calls the
 * fragment's onClick, which raises the given count and sends a request. The fragment calls bind
 * through ButterKnife.bind once its layout is inflated, and calls unbind from onDestroyView.
 */
package com.melvidor.gps365.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melvidor.gps365.R;

public class RewardingFragment$$ViewBinder<T extends com.melvidor.gps365.fragment.RewardingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvBonusName, "field 'tvBonusName'");
    target.tvBonusName = finder.castView(view, R.id.tvBonusName, "field 'tvBonusName'");
    view = finder.findRequiredView(source, R.id.btn_1, "field 'btn1'");
    target.btn1 = finder.castView(view, R.id.btn_1, "field 'btn1'");
    view = finder.findRequiredView(source, R.id.btn_2, "field 'btn2'");
    target.btn2 = finder.castView(view, R.id.btn_2, "field 'btn2'");
    view = finder.findRequiredView(source, R.id.btn_3, "field 'btn3'");
    target.btn3 = finder.castView(view, R.id.btn_3, "field 'btn3'");
    view = finder.findRequiredView(source, R.id.btn_4, "field 'btn4'");
    target.btn4 = finder.castView(view, R.id.btn_4, "field 'btn4'");
    view = finder.findRequiredView(source, R.id.btn_5, "field 'btn5'");
    target.btn5 = finder.castView(view, R.id.btn_5, "field 'btn5'");
    view = finder.findRequiredView(source, R.id.btn_6, "field 'btn6'");
    target.btn6 = finder.castView(view, R.id.btn_6, "field 'btn6'");
    view = finder.findRequiredView(source, R.id.btn_7, "field 'btn7'");
    target.btn7 = finder.castView(view, R.id.btn_7, "field 'btn7'");
    view = finder.findRequiredView(source, R.id.btn_8, "field 'btn8'");
    target.btn8 = finder.castView(view, R.id.btn_8, "field 'btn8'");
    view = finder.findRequiredView(source, R.id.btn_9, "field 'btn9'");
    target.btn9 = finder.castView(view, R.id.btn_9, "field 'btn9'");
    // btnPraise is looked up only to attach the listener; no field keeps it, so unbind has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.btnPraise, "method 'onClick'");
    // The debouncing listener drops a repeat tap that arrives before the first one has been
    // handled, so one quick double tap does not increment iCurrent and send two requests.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clickedView
        ) {
          target.onClick();
        }
      });
  }

  /**
   * Nulling the ten view fields lets the fragment drop its references to the destroyed view
   * hierarchy. The btnPraise listener stays on that view, since no field holds it.
   */
  @Override
  public void unbind(T target) {
    target.tvBonusName = null;
    target.btn1 = null;
    target.btn2 = null;
    target.btn3 = null;
    target.btn4 = null;
    target.btn5 = null;
    target.btn6 = null;
    target.btn7 = null;
    target.btn8 = null;
    target.btn9 = null;
  }
}
