/*
 * Base RecyclerView holder that binds items through setData and reports taps on the whole item
 * view to an optional listener, together with the item's position.
 */
package com.melvidor.gps365.base.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {
    public interface OnViewClickListener {
        void onViewClick(View v, int position);
    }

    protected OnViewClickListener mOnViewClickListener = null;
    protected final String TAG = this.getClass().getSimpleName();

    public BaseHolder(View itemView) {
        super(itemView);
        // The holder is its own click listener, so subclasses get item clicks without wiring any
        // listener themselves.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mOnViewClickListener != null) {
            // Taps are ignored until setOnItemClickListener has been given a listener.
            mOnViewClickListener.onViewClick(v, getPosition());
        }
    }

    public void setOnItemClickListener(OnViewClickListener listener) {
        this.mOnViewClickListener = listener;
    }

    public abstract void setData(T data, int position);

    protected void onRelease() {
    }
}
