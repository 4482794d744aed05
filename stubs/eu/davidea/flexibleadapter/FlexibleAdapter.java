/*
 * Stand-in for FlexibleAdapter 5.0.0-rc1 (eu.davidea.flexibleadapter, not served by any registry;
 * the served 5.1.0 is an AndroidX build): a RecyclerView adapter over a list of items, where an
 * expanded IExpandable item is followed by its sub-items (and theirs, when expanded). The rows shown
 * follow the items' expanded state and sub-item lists whenever the adapter is notified. Written
 * from the callers (activities/homework/kp).
 */
package eu.davidea.flexibleadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<T> items;
    private final List<T> shown = new ArrayList<T>();
    private boolean shownDirty = true;
    private final Map<Integer, T> itemsByViewType = new HashMap<Integer, T>();
    private boolean autoCollapseOnExpand = false;
    private boolean autoScrollOnExpand = false;
    private RecyclerView recyclerView;

    public FlexibleAdapter(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shownDirty = true;
            }
        });
    }

    /** Shows the given items in place of the current ones. */
    public void updateDataSet(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
        notifyDataSetChanged();
    }

    /** When on, expanding an item collapses the expanded items of the same expansion level. */
    public FlexibleAdapter<T> setAutoCollapseOnExpand(boolean collapseOnExpand) {
        this.autoCollapseOnExpand = collapseOnExpand;
        return this;
    }

    /** When on, the list scrolls after an expansion so that the new sub-items come into view. */
    public FlexibleAdapter<T> setAutoScrollOnExpand(boolean scrollOnExpand) {
        this.autoScrollOnExpand = scrollOnExpand;
        return this;
    }

    /** The item shown at the position, or null outside the list. */
    public T getItem(int position) {
        List<T> rows = shownItems();
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    /** The expandable items that are shown and expanded, in list order. */
    public List<T> getExpandedItems() {
        List<T> expanded = new ArrayList<T>();
        for (T item : shownItems()) {
            if (item instanceof IExpandable && ((IExpandable) item).isExpanded()) {
                expanded.add(item);
            }
        }
        return expanded;
    }

    /** Expands the expandable item at the position, or collapses it when it is expanded. */
    public void toggleExpansion(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable)) {
            return;
        }
        IExpandable expandable = (IExpandable) item;
        if (expandable.isExpanded()) {
            int removed = shownBelow(item);
            expandable.setExpanded(false);
            shownDirty = true;
            notifyItemChanged(position);
            notifyItemRangeRemoved(position + 1, removed);
            return;
        }
        if (autoCollapseOnExpand) {
            for (T other : getExpandedItems()) {
                if (other != item && ((IExpandable) other).getExpansionLevel() == expandable.getExpansionLevel()) {
                    ((IExpandable) other).setExpanded(false);
                }
            }
            shownDirty = true;
            // Collapsing the other items rebinds the whole list here, without the per-row removal
            // notices FlexibleAdapter sends when it collapses.
            notifyDataSetChanged();
            position = shownItems().indexOf(item);
        }
        expandable.setExpanded(true);
        shownDirty = true;
        int added = shownBelow(item);
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, added);
        if (autoScrollOnExpand && recyclerView != null && added > 0) {
            recyclerView.smoothScrollToPosition(position + added);
        }
    }

    @Override
    public int getItemCount() {
        return shownItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        int viewType = item.getLayoutRes();
        if (!itemsByViewType.containsKey(viewType)) {
            itemsByViewType.put(viewType, item);
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        T item = itemsByViewType.get(viewType);
        return item.createViewHolder(this, LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        getItem(position).bindViewHolder(this, holder, position, payloads);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /** How many rows the expanded sub-items of the item take when it is expanded. */
    private int shownBelow(T item) {
        List<T> rows = new ArrayList<T>();
        addSubItems(rows, item);
        return rows.size();
    }

    private List<T> shownItems() {
        if (shownDirty) {
            shown.clear();
            for (T item : items) {
                shown.add(item);
                addSubItems(shown, item);
            }
            shownDirty = false;
        }
        return shown;
    }

    @SuppressWarnings("unchecked")
    private void addSubItems(List<T> rows, T item) {
        if (item instanceof IExpandable && ((IExpandable) item).isExpanded()) {
            List<T> subItems = ((IExpandable) item).getSubItems();
            if (subItems != null) {
                for (T subItem : subItems) {
                    rows.add(subItem);
                    addSubItems(rows, subItem);
                }
            }
        }
    }
}
