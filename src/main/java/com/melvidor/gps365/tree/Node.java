package com.melvidor.gps365.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的一个节点：层级由父节点链算出（根为 0）。
 */
public class Node {
    private final int id;
    private final int pId;
    private final String name;
    private boolean isExpand;
    private Node parent;
    private final List<Node> children = new ArrayList<>();

    public Node(int id, int pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public int getId() { return id; }
    public int getpId() { return pId; }
    public String getName() { return name; }
    public Node getParent() { return parent; }
    public void setParent(Node parent) { this.parent = parent; }
    public List<Node> getChildren() { return children; }
    public boolean isExpand() { return isExpand; }

    public void setExpand(boolean expand) {
        isExpand = expand;
        if (!expand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isParentExpand() {
        return parent == null || parent.isExpand();
    }

    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }
}
