/*
 * Flattens a tree of OneTreeItemParent rows into shownItems, the list the RecyclerView draws, and
 * keeps that list in step with taps. setDatas walks the tree depth first, adding each row and,
 * under an expanded row, the rows shown below it. A tap on a point with sub-points splices those
 * rows in or out right after it, and a tap on a leaf opens ExerciseListActivity with the id given
 * to setHomeworkId. The expanded flag lives on the row objects, so the flat list and the flags
 * must always change together.
 */
package com.torlanex.android.zuoyejun.widgets.treeview.adpater;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.activities.homework.ExerciseListActivity;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.treeview.treebean.OneTreeItemParent;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the knowledge point tree: a tap on a point with sub-points expands or collapses it, a tap
 * on a leaf opens its exercises for the homework being assigned.
 */
public class TreeRecyclerAdapter extends RecyclerView.Adapter<TreeRecyclerAdapter.ViewHolder> {

    private static final int INDENT_DP = 16;

    private List<OneTreeItemParent> shownItems = new ArrayList<>();
    private String homeworkId;

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    /**
     * The top rows; rows already expanded show their sub-points too.
     */
    public void setDatas(List<? extends OneTreeItemParent> items) {
        shownItems.clear();
        if (items != null) {
            addShown(items, shownItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Pre-order walk: a row, then only when it is expanded its children, each followed by its own
     * shown rows; used both to build the whole list and to find what lies under one row.
     */
    private static void addShown(List<? extends OneTreeItemParent> items, List<OneTreeItemParent> shown) {
        for (OneTreeItemParent item : items) {
            shown.add(item);
            if (!item.isLeaf() && item.isExpanded()) {
                addShown(item.getChildItems(), shown);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id itself is the view type, so onCreateViewHolder inflates it directly.
        return shownItems.get(position).isLeaf() ? R.layout.layout_knowledge_point_file : R.layout.layout_knowledge_point_dir;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        OneTreeItemParent item = shownItems.get(position);
        holder.tvName.setText(item.getData().name);
        // A layout without the arrow or the add icon leaves these views null in the holder.
        if (holder.ivArrow != null) {
            holder.ivArrow.setImageResource(item.isExpanded() ? R.mipmap.ic_arrow_down : R.mipmap.ic_arrow_right);
        }
        if (holder.ivAdd != null) {
            holder.ivAdd.setVisibility(View.GONE);
        }
        // The indent is added to the layout's own start padding kept in the holder, not to the
        // current padding, so a recycled view is not indented twice; level 2 at density 2.0 adds
        // 16 × 2.0 × 2 = 64 px.
        int indent = (int) (INDENT_DP * holder.itemView.getResources().getDisplayMetrics().density * item.getLevel());
        holder.itemView.setPaddingRelative(holder.startPadding + indent, holder.itemView.getPaddingTop(),
                holder.itemView.getPaddingEnd(), holder.itemView.getPaddingBottom());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, since inserts and removals above shift rows after binding;
                // NO_POSITION means the row is not in the adapter's data at that moment.
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) {
                    onItemClick(v, current);
                }
            }
        });
    }

    private void onItemClick(View view, int position) {
        OneTreeItemParent item = shownItems.get(position);
        if (item.isLeaf()) {
            ExerciseListActivity.launch(view.getContext(), item.toKnowledgePoint(), homeworkId);
            return;
        }
        // below follows the children's own flags. Example: a row at 3 whose second of two children
        // is expanded with 3 sub-points gives 5 rows, so collapsing removes positions 4 to 8 and
        // expanding inserts the same 5 again.
        List<OneTreeItemParent> below = new ArrayList<>();
        addShown(item.getChildItems(), below);
        if (item.isExpanded()) {
            item.setExpanded(false);
            shownItems.subList(position + 1, position + 1 + below.size()).clear();
            notifyItemRangeRemoved(position + 1, below.size());
        } else {
            item.setExpanded(true);
            shownItems.addAll(position + 1, below);
            notifyItemRangeInserted(position + 1, below.size());
        }
        // Rebinds the tapped row so its arrow matches the new flag.
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final ImageView ivArrow;
        final ImageView ivAdd;
        final int startPadding;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ivArrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            ivAdd = (ImageView) itemView.findViewById(R.id.iv_add);
            startPadding = itemView.getPaddingStart();
        }
    }
}
