/*
 * Shows the current heart rate as a whole number. The number is emphasized above a fixed caption,
 * and the row is filled once in the constructor.
 */
package com.melvidor.gps365.activity.health.holder;

import android.view.View;

import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.HealthHelper;
import com.melvidor.gps365.activity.health.HealthHolderItem;

public class HolderOfHeart extends BaseHealthHolder<HealthHolderItem> {

    public HolderOfHeart(View itemView) {
        super(itemView);
        icon.setImageResource(R.mipmap.ic_04);
        refresh();
    }

    @Override
    public void setData(HealthHolderItem data, int pos) {

    }

    @Override
    public void refresh() {
        int heart = HealthHelper.getHeart();
        // The int is the format argument and its string form is the emphasized text, so both must
        // render the same digits.
        setTvContent1(getString(R.string._n_heart_per_min,heart),heart+"");
        setTvContent2(getString(R.string.heartrate));


    }
}
