package com.melvidor.gps365.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvidor.gps365.R;

/**
 * 奖励目标达成后 RewardingFragment 换成本页：只显示达成提示。
 */
public class RewardSuccessFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tv = new TextView(inflater.getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);
        tv.setText(R.string.set_success);
        return tv;
    }
}
