package com.netease.house.selectlocation;

import com.netease.house.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the plate tree: a plate (level 0) or an estate inside it (level 1).
 */
public class Node {

    private int id;
    private String name;
    private boolean isExpand = false;
    private Node parent;
    /**
     * Never null and empty at first, so isLeaf is true until children are added.
     */
    private List<Node> children = new ArrayList<Node>();

    public Node(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /**
     * @return 0 for a root, one more than the parent otherwise
     */
    public int getLevel() {
        // Walks up one parent per level: a plate gives 0 and an estate gives 1.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setIsExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    /**
     * @return true for a root, or when the parent is expanded
     */
    public boolean isVisible() {
        // Only the direct parent is checked. In the two-level plate tree that is the whole path to
        // the root.
        return parent == null || parent.isExpand();
    }

    /**
     * @return the arrow drawable of a plate: up when expanded, down when collapsed
     */
    public int getIcon() {
        // isLeaf is not checked, so an estate gets the down arrow.
        return isExpand ? R.drawable.up : R.drawable.down;
    }
}
