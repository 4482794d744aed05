/*
 * A node in a tree whose content supplies a layout id. addChild links parent and child both ways,
 * and getHeight walks the parent links to give the depth that TreeViewAdapter uses for
 * indentation. isExpand is only read by the adapter, which lists a node's children only while it
 * is expanded.
 */
package com.torlanex.android.zuoyejun.activities.homework.knowledgepoint;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the knowledge point tree shown by TreeViewAdapter: its content (a DirItem or a
 * FileItem), its parent, its children and whether its children are shown.
 */
public class TreeNode<T extends LayoutItemType> {
    private T content;
    private TreeNode parent;
    private List<TreeNode> childList;
    private boolean isExpand;

    public TreeNode(T content) {
        this.content = content;
        this.childList = new ArrayList<>();
    }

    public T getContent() {
        return content;
    }

    public TreeNode getParent() {
        return parent;
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public List<TreeNode> getChildList() {
        return childList;
    }

    /**
     * Appends a child and makes this node its parent.
     */
    public void addChild(TreeNode node) {
        childList.add(node);
        // This back link is what getHeight counts.
        node.setParent(this);
    }

    public boolean isLeaf() {
        return childList.isEmpty();
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    /**
     * Depth below the root: 0 for a root node.
     */
    public int getHeight() {
        int height = 0;
        // A child of a child of a root yields 2.
        for (TreeNode p = parent; p != null; p = p.getParent()) {
            height++;
        }
        return height;
    }
}
