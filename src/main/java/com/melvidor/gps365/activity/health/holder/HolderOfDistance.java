/*
 * Shows distance by dividing the helper's value by 1000, with two decimals and a fixed caption.
 */
package com.melvidor.gps365.activity.health.holder;

import android.view.View;

import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.HealthHelper;
import com.melvidor.gps365.activity.health.HealthHolderItem;

public class HolderOfDistance extends BaseHealthHolder<HealthHolderItem> {

    public HolderOfDistance(View itemView) {
        super(itemView);
        icon.setImageResource(R.mipmap.ic_03);
        // Filled once in the constructor so the row shows a value right away.
        refresh();
    }

    @Override
    public void setData(HealthHolderItem data, int pos) {

    }

    @Override
    public void refresh() {
        // Dividing by 1000f keeps the fraction, e.g. 2500 becomes "2.50" and not "2.00".
        String distance = String.format("%.2f", HealthHelper.getDistance()/1000f);
        setTvContent1(getString(R.string._n_km,distance),distance);
        setTvContent2(getString(R.string.sport_distance));
    }
}
