/*
 * Shows the active time as hours and minutes, using the sport minutes of the shared health model.
 */
package com.melvidor.gps365.activity.health.holder;

import android.view.View;

import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.HealthHelper;
import com.melvidor.gps365.activity.health.HealthHolderItem;
import com.melvidor.gps365.activity.health.model.HealthModel;

public class HolderOfActive extends BaseHealthHolder<HealthHolderItem>{

    public HolderOfActive(View itemView) {
        super(itemView);
        icon.setImageResource(R.mipmap.ic_01);

    }

    @Override
    public void refresh() {
        // Stays 0 when no health model is loaded, so the row then shows zero hours and zero
        // minutes.
        int time = 0;
        HealthModel healthModel = HealthHelper.getHealthModel();
        if (healthModel != null){
            time = healthModel.getSportMins();
        }

        // Splits minutes into whole hours and a remainder, e.g. 135 gives "2" and "15", and
        // emphasizes both numbers.
        setTvContent3(getString(R.string._h_min,time/60+"",time%60+""),time/60+"",time%60+"");
        setTvContent2(getString(R.string.active_time_duration));
    }

    @Override
    public void setData(HealthHolderItem data, int pos) {

    }


}
