package com.torlanex.android.zuoyejun.activities.homework.knowledgepoint;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Pairs a row layout with a holder type and the binding code for one kind of tree node.
 */
public abstract class TreeViewBinder<VH extends RecyclerView.ViewHolder> implements LayoutItemType {

    /**
     * provide ViewHolder instance for specified item view.
     * @param itemView
     * @return
     */
    public abstract VH provideViewHolder(View itemView);

    /**
     * binding the data to the view.
     * @param viewHolder
     * @param position
     * @param treeNode
     */
    public abstract void bindView(VH viewHolder, int position, TreeNode treeNode);

    /**
     * default super implementation ViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks up a child of this row's root view; the generic return type spares callers a cast.
         */
        protected <T extends View> T findViewById(int resId) {
            return itemView.findViewById(resId);
        }

    }

}
