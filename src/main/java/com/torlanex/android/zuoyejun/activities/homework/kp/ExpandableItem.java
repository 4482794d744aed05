/*
 * Tree node for FlexibleAdapter that holds an expanded flag and a list of Level3Item children,
 * reports itself at expansion level 0 and shows only its name. The add and remove helpers change
 * that list in place and create it on the first add. After each click the view holder redraws the
 * whole adapter, so every row shows the current state.
 */
package com.torlanex.android.zuoyejun.activities.homework.kp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.shev.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ExpandableItem
        extends AbstractItem<ExpandableItem.ParentViewHolder>
        implements IExpandable<ExpandableItem.ParentViewHolder, Level3Item> {

    /**
     * Starts collapsed; FlexibleAdapter reads and changes it through isExpanded and setExpanded.
     */
    private boolean mExpanded = false;

    /**
     * Null until the first addSubItem, so getSubItems can return null; hasSubItems treats null and
     * empty the same way.
     */
    private List<Level3Item> mSubItems;

    /**
     * Constructor.
     *
     * @param id unique ID for this item
     */
    public ExpandableItem(String id) {
        super(id);
    }

    @Override
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    @Override
    public int getExpansionLevel() {
        return 0;
    }

    @Override
    public List<Level3Item> getSubItems() {
        return mSubItems;
    }

    public final boolean hasSubItems() {
        return mSubItems != null && mSubItems.size() > 0;
    }

    public boolean removeSubItem(Level3Item subItem) {
        if (subItem != null) {
            return mSubItems.remove(subItem);
        }
        return false;
    }

    /**
     * An index out of range, including -1 from a failed indexOf, returns false instead of
     * throwing.
     */
    public boolean removeSubItem(int idx) {
        if (mSubItems != null && idx >= 0 && idx < mSubItems.size()) {
            mSubItems.remove(idx);
            return true;
        }
        return false;
    }

    public void addSubItem(Level3Item subItem) {
        if (mSubItems == null) {
            mSubItems = new ArrayList<>();
        }
        mSubItems.add(subItem);
    }

    public void addSubItem(int idx, Level3Item subItem) {
        // Any index outside 0..size-1 appends instead. With three children, idx 1 inserts before
        // the second child, while idx 3, 7 or -1 all add at the end.
        if (mSubItems == null || idx < 0 || idx >= mSubItems.size()) {
            addSubItem(subItem);
        } else {
            mSubItems.add(idx, subItem);
        }
    }

    /**
     * Bind the ViewHolder instance with this item.
     *
     * @param adapter
     * @param holder   the ViewHolder holder
     * @param position the current position of this ViewHolder
     * @param subItems
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ParentViewHolder holder, int position, List subItems) {
        holder.mTitle.setText(getName());
    }

    /**
     * Provide a reference to the views for each data item
     */
    static final class ParentViewHolder extends ExpandableViewHolder {

        TextView mTitle;
        ImageView mPoint;

        ParentViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mTitle = (TextView) view.findViewById(R.id.tv_name);
            mPoint = (ImageView) view.findViewById(R.id.iv_point);
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            // Runs after the base click handling so that every row is rebound, not just this one.
            mAdapter.notifyDataSetChanged();
        }
    }
}
