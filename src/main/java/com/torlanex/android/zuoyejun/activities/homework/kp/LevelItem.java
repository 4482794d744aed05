/*
 * Holds one expandable node of the knowledge point tree for FlexibleAdapter. The adapter reads
 * isExpanded, getExpansionLevel and getSubItems to decide which child rows to show, and calls
 * setExpanded to change the state. bindViewHolder draws the title and an arrow that matches that
 * state. Children are built up with addSubItem and pruned with either removeSubItem. Every level
 * shares one row layout and one ParentViewHolder.
 */
package com.torlanex.android.zuoyejun.activities.homework.kp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.shev.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable row of the knowledge point tree at a given level; its sub-items are the rows one
 * level deeper. Level0Item to Level2Item differ only in the type of their sub-items.
 */
public abstract class LevelItem<S extends AbstractItem>
        extends AbstractItem<LevelItem.ParentViewHolder>
        implements IExpandable<LevelItem.ParentViewHolder, S> {

    private final int level;
    private boolean mExpanded = false;
    /**
     * Stays null until the first addSubItem, so getSubItems returns null for a row that was never
     * given children, and both removeSubItem forms then return false.
     */
    private List<S> mSubItems;

    public LevelItem(String id, int level) {
        super(id);
        this.level = level;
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
        return level;
    }

    @Override
    public List<S> getSubItems() {
        return mSubItems;
    }

    /**
     * The list is created on the first child. No duplicate check is made, so the same item added
     * twice appears twice.
     */
    public void addSubItem(S subItem) {
        if (mSubItems == null) {
            mSubItems = new ArrayList<>();
        }
        mSubItems.add(subItem);
    }

    public boolean removeSubItem(S subItem) {
        return mSubItems != null && mSubItems.remove(subItem);
    }

    /**
     * An index outside 0..size-1 returns false instead of throwing; with three sub-items, idx 3 or
     * -1 leaves the list unchanged.
     */
    public boolean removeSubItem(int idx) {
        if (mSubItems != null && idx >= 0 && idx < mSubItems.size()) {
            mSubItems.remove(idx);
            return true;
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_knowledge_point_dir;
    }

    @Override
    public ParentViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ParentViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ParentViewHolder holder, int position, List payloads) {
        holder.mTitle.setText(getName());
        // Down arrow when expanded, right arrow when collapsed, chosen from the current state at
        // each bind.
        holder.mArrow.setImageResource(isExpanded() ? R.mipmap.ic_arrow_down : R.mipmap.ic_arrow_right);
        // A row without children hides its arrow with INVISIBLE, not GONE, so the arrow keeps its
        // space and the title sits where it does in rows with children.
        holder.mArrow.setVisibility(mSubItems == null || mSubItems.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    static final class ParentViewHolder extends ExpandableViewHolder {
        TextView mTitle;
        ImageView mArrow;

        ParentViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mTitle = (TextView) view.findViewById(R.id.tv_name);
            mArrow = (ImageView) view.findViewById(R.id.iv_arrow);
        }
    }
}
