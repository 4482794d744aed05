/*
 * Stand-in for FlexibleAdapter 5.0.0-rc1 (eu.davidea.viewholders, not served by any registry): the
 * view holder of an expandable item; a click on the row expands the item, or collapses it when it
 * is expanded. Written from the callers (activities/homework/kp).
 */
package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public abstract class ExpandableViewHolder extends FlexibleViewHolder {

    public ExpandableViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
    }

    /**
     * FlexibleAdapter's also requires isViewExpandableOnClick, then calls the adapter's item click
     * listener.
     */
    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            mAdapter.toggleExpansion(position);
        }
    }
}
