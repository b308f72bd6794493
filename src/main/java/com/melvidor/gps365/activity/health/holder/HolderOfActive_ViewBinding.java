/*
 * Binds the required line chart from the source view after the base binding, and nulls it before
 * the base unbind runs.
 */
package com.melvidor.gps365.activity.health.holder;

import android.view.View;

import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.melvidor.gps365.R;

public class HolderOfActive_ViewBinding extends BaseHealthHolder_ViewBinding {
  private HolderOfActive target;

  public HolderOfActive_ViewBinding(HolderOfActive target, View source) {
    super(target, source);

    this.target = target;

    target.lineChart = Utils.findRequiredViewAsType(source, R.id.lineChart, "field 'lineChart'", LineChart.class);
  }

  @Override
  public void unbind() {
    HolderOfActive target = this.target;
    // A second unbind throws, since the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lineChart = null;

    super.unbind();
  }
}
