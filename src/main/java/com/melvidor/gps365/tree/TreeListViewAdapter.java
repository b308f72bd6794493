package com.melvidor.gps365.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 可展开的树形 ListView 适配器。数据对象 T 通过字段 id、pId、name（反射读取）组成树；
 * 点击有子节点的行展开/收起（回调 type 1），点击叶子回调 type 1，长按回调 type 2。
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position, int type);
    }

    protected Context mContext;
    protected List<Node> mAllNodes = new ArrayList<>();
    protected List<Node> mVisibleNodes = new ArrayList<>();
    protected boolean mShowIcon;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    /**
     * @param defaultExpandLevel 默认展开到的层级（根为 0）
     * @param showIcon           行首是否显示展开/收起标记
     */
    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel, boolean showIcon)
            throws IllegalArgumentException, IllegalAccessException {
        mContext = context;
        mShowIcon = showIcon;
        List<Node> nodes = new ArrayList<>();
        for (T t : datas) {
            nodes.add(new Node(intField(t, "id"), intField(t, "pId"), String.valueOf(field(t, "name").get(t))));
        }
        for (Node n : nodes) {
            for (Node m : nodes) {
                if (m.getpId() == n.getId() && m != n) {
                    m.setParent(n);
                    n.getChildren().add(m);
                }
            }
        }
        for (Node n : nodes) {
            if (n.isRoot()) {
                addNode(n, defaultExpandLevel);
            }
        }
        filterVisibleNodes();

        mTree.setOnItemClickListener((parent, view, position, id) -> {
            Node node = mVisibleNodes.get(position);
            if (!node.isLeaf()) {
                node.setExpand(!node.isExpand());
                filterVisibleNodes();
                notifyDataSetChanged();
            }
            if (onTreeNodeClickListener != null) {
                onTreeNodeClickListener.onClick(node, position, 1);
            }
        });
        mTree.setOnItemLongClickListener((parent, view, position, id) -> {
            if (onTreeNodeClickListener != null) {
                onTreeNodeClickListener.onClick(mVisibleNodes.get(position), position, 2);
            }
            return true;
        });
    }

    private static Field field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + o.getClass());
    }

    private static int intField(Object o, String name) throws IllegalAccessException {
        return ((Number) field(o, name).get(o)).intValue();
    }

    /** 按深度优先顺序加入所有节点，层级小于 defaultExpandLevel 的展开 */
    private void addNode(Node node, int defaultExpandLevel) {
        mAllNodes.add(node);
        if (node.getLevel() < defaultExpandLevel) {
            node.setExpand(true);
        }
        for (Node child : node.getChildren()) {
            addNode(child, defaultExpandLevel);
        }
    }

    private void filterVisibleNodes() {
        mVisibleNodes.clear();
        for (Node node : mAllNodes) {
            boolean visible = true;
            for (Node p = node.getParent(); p != null; p = p.getParent()) {
                if (!p.isExpand()) {
                    visible = false;
                    break;
                }
            }
            if (visible) {
                mVisibleNodes.add(node);
            }
        }
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
        this.onTreeNodeClickListener = listener;
    }

    @Override
    public int getCount() {
        return mVisibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mVisibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mVisibleNodes.get(position);
        View view = getConvertView(node, position, convertView, parent);
        view.setPadding(node.getLevel() * 30, 3, 3, 3);
        return view;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
