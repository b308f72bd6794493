package com.melvidor.gps365.activity.health.pop;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.adapter.HealthItem;
import com.melvidor.gps365.base.adapter.DefaultAdapter;

import razerdp.basepopup.BasePopupWindow;

/**
 * 健康页右上角的设置菜单：健康数据设置、目标步数、定时测量。
 */
public class PopupArrow extends BasePopupWindow {
    private static final int[] ITEMS = {R.string.item_health_data_set, R.string.item_step_target_set,
            R.string.item_timer_measure_set};
    private DefaultAdapter.OnRecyclerViewItemClickListener<HealthItem> mListener;

    public PopupArrow(Context context) {
        super(context);
        setContentView(R.layout.popup_arrow);
        LinearLayout content = findViewById(R.id.ll_content);
        for (int i = 0; i < ITEMS.length; i++) {
            HealthItem item = new HealthItem(ITEMS[i]);
            int position = i;
            TextView tv = new TextView(context);
            tv.setText(item.getTextId());
            tv.setPadding(30, 20, 30, 20);
            tv.setOnClickListener(v -> {
                if (mListener != null) mListener.onItemClick(v, 0, item, position);
            });
            content.addView(tv);
        }
    }

    public void setListener(DefaultAdapter.OnRecyclerViewItemClickListener<HealthItem> listener) {
        mListener = listener;
    }
}
