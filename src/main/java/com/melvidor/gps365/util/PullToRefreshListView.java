package com.melvidor.gps365.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 下拉刷新的 ListView：列表在顶部时向下拉过一定距离松手即调用 OnRefreshListener.onRefresh，
 * 刷新结束由调用方调用 onRefreshComplete，此前不会再次触发。
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private float startY = -1;

    public PullToRefreshListView(Context context) {
        super(context);
        addHeaderView(new View(context), null, false);
    }

    /** 列表头占第 0 行（下拉提示的位置），所以数据行从 1 开始：MessageActivity 用 position - 1 取数据。 */
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addHeaderView(new View(context), null, false);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                float pullDp = (ev.getY() - startY) / getResources().getDisplayMetrics().density;
                if (startY >= 0 && pullDp > 80 && !refreshing && refreshListener != null) {
                    refreshing = true;
                    refreshListener.onRefresh();
                }
                startY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }
}
