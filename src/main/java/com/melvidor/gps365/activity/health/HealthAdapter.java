/*
 * Binds health cards to a RecyclerView, with each card's HealthEnum as its view type. getHolder
 * creates the holder for that type and keeps it in that type's field. The notifyData methods use
 * these fields to make already-built cards re-read their data without rebinding the list. Each
 * field keeps only the latest holder created for its type, so with one card per type every card
 * can be refreshed directly. Every type uses the same item layout.
 */
package com.melvidor.gps365.activity.health;

import android.view.View;

import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.holder.HolderOfActive;
import com.melvidor.gps365.activity.health.holder.HolderOfCal;
import com.melvidor.gps365.activity.health.holder.HolderOfDistance;
import com.melvidor.gps365.activity.health.holder.HolderOfHeart;
import com.melvidor.gps365.activity.health.holder.HolderOfRest;
import com.melvidor.gps365.activity.health.holder.HolderOfTMP;
import com.melvidor.gps365.base.adapter.BaseHolder;
import com.melvidor.gps365.base.adapter.DefaultAdapter;

import java.util.List;

public class HealthAdapter extends DefaultAdapter<HealthHolderItem> {
    /**
     * Each field stays null until a card of that type is created, so notifyData skips cards that
     * are missing or not yet built.
     */
    private HolderOfActive holderOfActive;
    private HolderOfCal holderOfCal;
    private HolderOfDistance holderOfDistance;
    private HolderOfHeart holderOfHeart;
    private HolderOfRest holderOfRest;

    private HolderOfTMP holderOfTMP;

    public HealthAdapter(List<HealthHolderItem> list) {
        super(list);
    }

    @Override
    public BaseHolder<HealthHolderItem> getHolder(View v, int viewType) {
        if (viewType == HealthEnum.TYPE_ACTIVE.getType()) {
            holderOfActive = new HolderOfActive(v);
            return holderOfActive;
        }

        if (viewType == HealthEnum.TYPE_CAL.getType()) {
            holderOfCal = new HolderOfCal(v);
            return holderOfCal;
        }

        if (viewType == HealthEnum.TYPE_DISTANCE.getType()) {
            holderOfDistance = new HolderOfDistance(v);
           return holderOfDistance;
        }

        if (viewType == HealthEnum.TYPE_HEART.getType()) {
            holderOfHeart = new HolderOfHeart(v);
            return holderOfHeart;

        }
        if (viewType == HealthEnum.TYPE_TMP.getType()) {
            holderOfTMP = new HolderOfTMP(v);
            return holderOfTMP;

        }

        if (viewType == HealthEnum.TYPE_REST.getType()) {
            holderOfRest = new HolderOfRest(v);
            return holderOfRest;
        }

       // Any unmatched view type falls back to a temperature holder and replaces the stored
       // temperature holder.
       holderOfTMP = new HolderOfTMP(v);
        return holderOfTMP;

    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the enum's own int code, which getHolder compares against.
        return this.getItem(position).getType().getType();
    }

    /**
     * Refreshes one card type. TYPE_REST has no branch here, so rest cards are refreshed only by
     * the no-argument version.
     */
    public void notifyData(HealthEnum type) {
        if (type == HealthEnum.TYPE_ACTIVE) {
            if (holderOfActive != null) holderOfActive.refresh();//刷新数据
        } else if (type == HealthEnum.TYPE_CAL) {
            if (holderOfCal != null) holderOfCal.refresh();//刷新数据
        } else if (type == HealthEnum.TYPE_DISTANCE) {
            if (holderOfDistance != null) holderOfDistance.refresh();//刷新数据
        } else if (type == HealthEnum.TYPE_HEART) {
            if (holderOfHeart != null) holderOfHeart.refresh();//刷新数据
        } else if (type == HealthEnum.TYPE_TMP) {
            if (holderOfTMP != null) holderOfTMP.refresh();//刷新数据
        }
    }

    /**
     * Refreshes every stored holder, all six types.
     */
    public void notifyData() {
        if (holderOfActive != null) holderOfActive.refresh();//刷新数据
        if (holderOfCal != null) holderOfCal.refresh();//刷新数据
        if (holderOfDistance != null) holderOfDistance.refresh();//刷新数据
        if (holderOfHeart != null) holderOfHeart.refresh();//刷新数据
        if (holderOfTMP != null) holderOfTMP.refresh();//刷新数据
        if (holderOfRest != null) holderOfRest.refresh();//刷新数据
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_health_common;
    }
}
