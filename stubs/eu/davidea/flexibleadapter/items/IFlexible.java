/*
 * Stand-in for FlexibleAdapter 5.0.0-rc1 (eu.davidea.flexibleadapter, not served by any registry;
 * the served 5.1.0 is an AndroidX build): an item the adapter shows. Its layout resource is its view
 * type. Written from the callers (activities/homework/kp).
 */
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

/**
 * FlexibleAdapter's interface also declares enabled, hidden, selectable and draggable members.
 */
public interface IFlexible<VH extends RecyclerView.ViewHolder> {

    int getLayoutRes();

    VH createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent);

    void bindViewHolder(FlexibleAdapter adapter, VH holder, int position, List payloads);
}
