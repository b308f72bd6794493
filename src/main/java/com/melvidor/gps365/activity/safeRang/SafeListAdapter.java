/*
 * Binds safe-range beans to rows that have a name, a shape label, an on/off toggle and a delete
 * button. Delete taps and toggle changes are passed, with the row position, to callbacks that the
 * owning screen registers. Each holder wires its listeners once when it is created and reads
 * getAdapterPosition() when the event happens, so a recycled row reports its current position. The
 * toggle's background drawable follows its checked state, both when data is bound and when the
 * switch changes.
 */
package com.melvidor.gps365.activity.safeRang;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.blankj.utilcode.util.StringUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.base.adapter.BaseHolder;
import com.melvidor.gps365.base.adapter.DefaultAdapter;
import com.melvidor.gps365.bean.SafeRangeListBean;

import java.util.List;

public class SafeListAdapter extends DefaultAdapter<SafeRangeListBean> {


    private DeleteCallback mDeleteCallback;
    private CheckedChangeListener mCheckedChangeListener;

    public SafeListAdapter(List<SafeRangeListBean> infos) {
        super(infos);
    }

    @Override
    public BaseHolder<SafeRangeListBean> getHolder(View v, int viewType) {
        return new SafeRangeInfoHolder(v);
    }

    class SafeRangeInfoHolder extends BaseHolder<SafeRangeListBean> {

        ImageButton delete;
        ToggleButton switchCompat;
        TextView tvName;
        TextView tv_shape_name;

        public SafeRangeInfoHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_name);
            switchCompat = itemView.findViewById(R.id.switchButton);
            tv_shape_name = itemView.findViewById(R.id.tv_shape_name);

            delete = ((ImageButton) itemView.findViewById(R.id.delete));
            // Does nothing until setDeleteCallback has been called.
            delete.setOnClickListener(v -> {
                if (mDeleteCallback != null) {
                    mDeleteCallback.onDelete(getAdapterPosition());
                }
            });

            switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (mCheckedChangeListener != null) {
                    mCheckedChangeListener.onCheckedChanged(buttonView, isChecked, getAdapterPosition());
                    // The background is refreshed only when a listener is registered; without one,
                    // the switch changes state but keeps its old drawable.
                    changeSwitchStatus();
                }
            });
        }

        @Override
        public void setData(SafeRangeListBean data, int position) {
            tvName.setText(data.getSafeRangeName());
            tv_shape_name.setText(SafeRangeHelper.convertShapeCode2String(data.getShapeName()));

            // 状态为 4 时关闭
            switchCompat.setChecked(!StringUtils.equalsIgnoreCase("4", data.getStatus()));

            // The setChecked call above fires the checked-change listener whenever a recycled
            // row's state actually changes. The registered listener therefore also runs during
            // binding, not only on taps. Status "4" in any case is off; any other value, including
            // null, is on.
            changeSwitchStatus();
        }

        private void changeSwitchStatus() {
            switchCompat.setBackgroundResource(switchCompat.isChecked() ? R.drawable.login_bg_on : R.drawable.login_bg_off);
        }
    }

    public void setDatas(List<SafeRangeListBean> datas) {
        // Replaces the contents of the adapter's own list in place without notifying it, so the
        // caller must call notifyDataSetChanged afterwards.
        getInfos().clear();
        getInfos().addAll(datas);
    }

    public void setDeleteCallback(DeleteCallback deleteCallback) {
        mDeleteCallback = deleteCallback;
    }

    public void setCheckedChangeListener(CheckedChangeListener checkedChangeListener) {
        mCheckedChangeListener = checkedChangeListener;
    }

    interface CheckedChangeListener {
        /**
         * position is the adapter position at the moment the switch changed.
         */
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position);
    }

    interface DeleteCallback {
        void onDelete(int position);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_safe_range;
    }
}
