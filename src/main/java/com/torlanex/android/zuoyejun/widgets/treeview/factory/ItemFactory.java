/*
 * Turns a list of KnowledgeListModel points into rows of a chosen OneTreeItemParent class; because
 * each row's init calls back here for its sub-points, one call builds the whole subtree below
 * parentItem.
 */
package com.torlanex.android.zuoyejun.widgets.treeview.factory;

import com.torlanex.android.zuoyejun.widgets.treeview.treebean.OneTreeItemParent;
import com.torlanex.android.zuoyejun.widgets.treeview.treebean.bean.KnowledgeListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the rows of a knowledge point tree.
 */
public class ItemFactory {

    /**
     * One row of itemClass for each point of list, under parentItem (null for the top rows); each
     * row builds the rows of its own sub-points.
     */
    public static <T extends OneTreeItemParent> List<T> createTreeItemList(List<KnowledgeListModel> list,
            Class<? extends T> itemClass, OneTreeItemParent parentItem, String homeworkId) {
        List<T> items = new ArrayList<>();
        if (list == null) {
            return items;
        }
        for (KnowledgeListModel model : list) {
            T item;
            try {
                // newInstance needs an accessible no-argument constructor; the reflective error is
                // rethrown as IllegalArgumentException and stops the whole build.
                item = itemClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException("cannot create " + itemClass.getName(), e);
            }
            item.init(model, parentItem, homeworkId);
            items.add(item);
        }
        return items;
    }
}
