/*
 * Shows the current temperature with one decimal, e.g. "36.5", emphasized above a fixed caption.
 * The row is filled once in the constructor.
 */
package com.melvidor.gps365.activity.health.holder;

import android.view.View;

import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.HealthHelper;
import com.melvidor.gps365.activity.health.HealthHolderItem;

public class HolderOfTMP extends BaseHealthHolder<HealthHolderItem> {

    public HolderOfTMP(View itemView) {
        super(itemView);
        icon.setImageResource(R.mipmap.ic_05);
        refresh();
    }

    @Override
    public void setData(HealthHolderItem data, int pos) {

    }

    @Override
    public void refresh() {
        // One string serves as both the format argument and the emphasized text, so the highlight
        // always matches.
        String cal = String.format("%.1f",HealthHelper.getTmp());
        setTvContent1(getString(R.string._n_sheshi,cal),cal);
        setTvContent2(getString(R.string.temperature));
    }
}
