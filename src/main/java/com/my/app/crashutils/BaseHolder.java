/*
 * Base RecyclerView view holder that makes the whole item view its click target and forwards each
 * click, together with the holder's position, to an optional listener. Subclasses bind each item
 * through setData and may override onRelease.
 */
package com.my.app.crashutils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected OnViewClickListener mOnViewClickListener = null;
    protected final String TAG = getClass().getSimpleName();
    public BaseHolder(View itemView) {
        super(itemView);
        // Registers the holder itself, so every item-view click goes through onClick below.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // With no listener set, clicks are ignored.
        if (mOnViewClickListener != null)
            mOnViewClickListener.onViewClick(v, getPosition());
    }

    public void setOnItemClickListener(OnViewClickListener onItemClickListener) {
        mOnViewClickListener = onItemClickListener;
    }

    public abstract void setData(T bean, int position);

    protected void onRelease() {
    }

    public interface OnViewClickListener {
        void onViewClick(View view, int position);
    }
}
