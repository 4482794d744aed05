/*
 * Stand-in for FlexibleAdapter 5.0.0-rc1 (eu.davidea.flexibleadapter, not served by any registry):
 * the base of the items. An item that is shown gives its layout (getLayoutRes) and makes its view
 * holder (createViewHolder); binding does nothing unless overridden. equals is left to the item.
 * Written from the callers (activities/homework/kp).
 */
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

/**
 * Unlike FlexibleAdapter's, holds no enabled, hidden, selectable, draggable or swipeable state.
 */
public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> implements IFlexible<VH> {

    @Override
    public abstract boolean equals(Object o);

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return 0;
    }

    @Override
    public VH createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        throw new IllegalStateException(getClass().getName() + " gives no layout and view holder");
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, VH holder, int position, List payloads) {
    }
}
