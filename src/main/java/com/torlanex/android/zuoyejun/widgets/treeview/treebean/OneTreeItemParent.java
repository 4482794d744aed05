/*
 * One node of the knowledge point tree, built by ItemFactory and read by TreeRecyclerAdapter. init
 * keeps the point and recursively builds child rows of this row's runtime class, so the class
 * given to ItemFactory is used at every depth and the homework id reaches every row. The expanded
 * flag starts false and only changes through setExpanded; isLeaf and getLevel are worked out from
 * the child list and the parent chain.
 */
package com.torlanex.android.zuoyejun.widgets.treeview.treebean;

import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;
import com.torlanex.android.zuoyejun.widgets.treeview.factory.ItemFactory;
import com.torlanex.android.zuoyejun.widgets.treeview.treebean.bean.KnowledgeListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the knowledge point tree: a point, the row above it, and the rows of its sub-points,
 * which are shown while it is expanded. A point without sub-points is a leaf.
 */
public class OneTreeItemParent {
    private KnowledgeListModel data;
    private OneTreeItemParent parentItem;
    private List<OneTreeItemParent> childItems;
    private String homeworkId;
    private boolean expanded;

    /**
     * Used by ItemFactory's newInstance; the row has no point or child list until init runs, so
     * init must come before isLeaf or getChildItems.
     */
    public OneTreeItemParent() {
    }

    /**
     * Called by ItemFactory: keeps the point and builds the rows of its sub-points, of this same
     * class.
     */
    public void init(KnowledgeListModel data, OneTreeItemParent parentItem, String homeworkId) {
        this.data = data;
        this.parentItem = parentItem;
        this.homeworkId = homeworkId;
        if (data.subKpList != null && !data.subKpList.isEmpty()) {
            childItems = ItemFactory.createTreeItemList(data.subKpList, getClass(), this, homeworkId);
        } else {
            // An empty list rather than null, so isLeaf is true and the adapter's walks over
            // children find nothing.
            childItems = new ArrayList<>();
        }
    }

    public KnowledgeListModel getData() {
        return data;
    }

    public OneTreeItemParent getParentItem() {
        return parentItem;
    }

    public List<OneTreeItemParent> getChildItems() {
        return childItems;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public boolean isLeaf() {
        return childItems.isEmpty();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Levels below the first row: 0 for a top row.
     */
    public int getLevel() {
        int level = 0;
        // Counts parent links: a row whose parent itself has a parent gives 2.
        for (OneTreeItemParent p = parentItem; p != null; p = p.getParentItem()) {
            level++;
        }
        return level;
    }

    /**
     * The point as the exercise list screen takes it.
     */
    public KnowledgePointItem toKnowledgePoint() {
        // Copies the listed fields one by one; subKpList is not carried over.
        KnowledgePointItem kp = new KnowledgePointItem();
        kp.id = data.id;
        kp.name = data.name;
        kp.parentId = data.parentId;
        kp.depth = data.depth;
        kp.educationalStageId = data.educationalStageId;
        kp.subjectId = data.subjectId;
        kp.createTime = data.createTime;
        kp.updateTime = data.updateTime;
        return kp;
    }
}
