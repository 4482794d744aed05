/*
 * Stand-in for FlexibleAdapter 5.0.0-rc1 (eu.davidea.viewholders, not served by any registry): the
 * view holder of an item, knowing its adapter; it listens to clicks on the row. Written from the
 * callers (activities/homework/kp).
 */
package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public abstract class FlexibleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected final FlexibleAdapter mAdapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        super(view);
        this.mAdapter = adapter;
        view.setOnClickListener(this);
    }

    /**
     * Empty here; FlexibleAdapter's calls the adapter's item click listener.
     */
    @Override
    public void onClick(View view) {
    }
}
