package com.melvidor.gps365.activity.home.tab;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.SupportMapFragment;
import com.melvidor.gps365.R;
import com.melvidor.gps365.base.TabBaseFragment2;

public class TabMapDebugFragment extends TabBaseFragment2 {
    @Override
    public void tabChange(int index) {

    }

    @Override
    public void initData(Bundle mBundle) {
        // Runs five seconds (5000 ms) later on this thread's looper and only logs the map
        // fragment, which may be null if it is not attached by then; a fragment left by then
        // logs nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                SupportMapFragment mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.googleMapFragment);

                Log.i(tag, "=========initData:" + mMapFragment);
            }
        }, 5000);
    }

    @Override
    public void initListener() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_orbit_gmap;
    }
}
