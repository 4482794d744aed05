/*
 * Stand-in for FlexibleAdapter 5.0.0-rc1 (eu.davidea.flexibleadapter, not served by any registry):
 * an item with sub-items that the adapter shows below it while it is expanded. Written from the
 * callers (activities/homework/kp).
 */
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public interface IExpandable<VH extends RecyclerView.ViewHolder, S extends IFlexible> extends IFlexible<VH> {

    boolean isExpanded();

    void setExpanded(boolean expanded);

    /** The depth of this item: with auto-collapse on, expanding it collapses the others of its level. */
    int getExpansionLevel();

    List<S> getSubItems();
}
