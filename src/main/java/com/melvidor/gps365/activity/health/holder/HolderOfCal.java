/*
 * Shows the current calorie figure with two decimals, emphasizes the number and adds a fixed
 * caption.
 */
package com.melvidor.gps365.activity.health.holder;

import android.view.View;

import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.HealthHelper;
import com.melvidor.gps365.activity.health.HealthHolderItem;

public class HolderOfCal extends BaseHealthHolder<HealthHolderItem> {

    public HolderOfCal(View itemView) {
        super(itemView);
        icon.setImageResource(R.mipmap.ic_02);
        // Filled once in the constructor, so the row has text before any later refresh.
        refresh();
    }

    @Override
    public void setData(HealthHolderItem data, int pos) {

    }

    @Override
    public void refresh() {
        // The same formatted string is both the format argument and the emphasized text, so the
        // match is exact, e.g. "12.50".
        String cal = String.format("%.2f",HealthHelper.getCurrentCal());
        setTvContent1(getString(R.string._n_kcal,cal),cal);
        setTvContent2(getString(R.string.xiaohao_calary));

    }
}
