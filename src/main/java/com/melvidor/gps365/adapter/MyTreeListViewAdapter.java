package com.melvidor.gps365.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvidor.gps365.tree.Node;
import com.melvidor.gps365.tree.TreeListViewAdapter;

import java.util.List;

/**
 * 代理商树的行：一个 TextView，按层级缩进，有子节点时前面显示 +/-。
 */
public class MyTreeListViewAdapter<T> extends TreeListViewAdapter<T> {

    public MyTreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel, boolean showIcon)
            throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel, showIcon);
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setMinHeight((int) (48 * mContext.getResources().getDisplayMetrics().density));
        tv.setGravity(android.view.Gravity.CENTER_VERTICAL);
        String mark = "";
        if (mShowIcon && !node.isLeaf()) {
            mark = node.isExpand() ? "- " : "+ ";
        }
        tv.setText(mark + node.getName());
        return tv;
    }
}
