/*
 * Keeps displayNodes, a flat pre-order list of the roots plus every node whose ancestors are all
 * expanded, and serves it to RecyclerView. View types are the contents' layout ids, so each row is
 * inflated from that layout, and the binder with the same id makes and fills the holder. A row
 * click reads the holder's current position and lets the listener veto. The adapter then expands
 * or collapses by splicing the visible descendants in or out and notifying only that range. Rows
 * are indented 16 dp per depth level on top of the layout's own start padding.
 */
package com.torlanex.android.zuoyejun.activities.homework.knowledgepoint;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows a tree of TreeNodes as a flat list: each root, and below an expanded node its children.
 * A tap on a directory row expands or collapses it. Each row is made and bound by the binder
 * whose layout id is that of the node's content.
 */
public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Told of a tap on a row before the adapter acts on it; returning true stops the expand or
     * collapse.
     */
    public interface OnTreeNodeClickListener {
        boolean onClick(TreeNode node, RecyclerView.ViewHolder holder);
    }

    private static final int INDENT_DP = 16;

    private List<TreeNode> displayNodes;
    private List<? extends TreeViewBinder> viewBinders;
    private OnTreeNodeClickListener onTreeNodeClickListener;
    // the start padding each row's layout gives, before the indent of its depth is added
    private Map<View, Integer> startPaddings = new WeakHashMap<>();

    public TreeViewAdapter(List<TreeNode> nodes, List<? extends TreeViewBinder> viewBinders) {
        this.viewBinders = viewBinders;
        this.displayNodes = new ArrayList<>();
        if (nodes != null) {
            findDisplayNodes(nodes);
        }
    }

    private void findDisplayNodes(List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            displayNodes.add(node);
            // Children are listed right after their node, and only while it is expanded, which
            // gives pre-order.
            if (!node.isLeaf() && node.isExpand()) {
                findDisplayNodes(node.getChildList());
            }
        }
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    /**
     * Shows a new (or changed) tree; nodes keep their expanded state.
     */
    public void refresh(List<TreeNode> treeNodes) {
        // Rebuilt from scratch, since the new tree may differ anywhere.
        displayNodes.clear();
        findDisplayNodes(treeNodes);
        notifyDataSetChanged();
    }

    /**
     * Hands the selected leaves to the FileNodeBinder and binds the rows again.
     */
    public void refreshFileNodeBinder(List<TreeNode> selectedNodes) {
        for (TreeViewBinder binder : viewBinders) {
            if (binder instanceof FileNodeBinder) {
                ((FileNodeBinder) binder).refresh(selectedNodes);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return displayNodes.get(position).getContent().getLayoutId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is a layout resource id, so it is inflated directly.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        for (TreeViewBinder binder : viewBinders) {
            if (binder.getLayoutId() == viewType) {
                // Records the layout's own padding once, at creation, so rebinding a recycled view
                // does not indent it twice. The weak keys let views that are gone drop out of the
                // map.
                startPaddings.put(view, view.getPaddingStart());
                return binder.provideViewHolder(view);
            }
        }
        // Reached when a content's layout id has no binder in the list.
        throw new IllegalStateException("no binder for layout " + viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TreeNode node = displayNodes.get(position);
        View itemView = holder.itemView;
        Integer startPadding = startPaddings.get(itemView);
        int indent = (startPadding == null ? 0 : startPadding)
                + (int) (INDENT_DP * itemView.getResources().getDisplayMetrics().density * node.getHeight());
        itemView.setPaddingRelative(indent, itemView.getPaddingTop(), itemView.getPaddingEnd(), itemView.getPaddingBottom());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because rows move after expands and
                // collapses. NO_POSITION means the row is being removed or the data has just
                // changed.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                TreeNode clicked = displayNodes.get(current);
                if (onTreeNodeClickListener != null && onTreeNodeClickListener.onClick(clicked, holder)) {
                    return;
                }
                if (clicked.isLeaf()) {
                    return;
                }
                if (clicked.isExpand()) {
                    collapse(clicked, current);
                } else {
                    expand(clicked, current);
                }
            }
        });
        for (TreeViewBinder binder : viewBinders) {
            if (binder.getLayoutId() == node.getContent().getLayoutId()) {
                // Every binder with a matching id binds the row, in list order.
                binder.bindView(holder, position, node);
            }
        }
    }

    private void expand(TreeNode node, int position) {
        node.setExpand(true);
        List<TreeNode> shown = new ArrayList<>();
        addShownChildren(node, shown);
        // Descendants go right after the node: expanding the node at 3 with two shown children
        // inserts rows 4 and 5.
        displayNodes.addAll(position + 1, shown);
        notifyItemRangeInserted(position + 1, shown.size());
    }

    private void collapse(TreeNode node, int position) {
        List<TreeNode> shown = new ArrayList<>();
        addShownChildren(node, shown);
        node.setExpand(false);
        // Removes exactly as many rows below the node as it has visible descendants. The children
        // keep their own expanded state, so they reopen the same way next time.
        displayNodes.subList(position + 1, position + 1 + shown.size()).clear();
        notifyItemRangeRemoved(position + 1, shown.size());
    }

    /**
     * The rows below node while it is expanded: its children and, under expanded children, theirs.
     */
    private void addShownChildren(TreeNode node, List<TreeNode> shown) {
        for (TreeNode child : (List<TreeNode>) node.getChildList()) {
            shown.add(child);
            if (!child.isLeaf() && child.isExpand()) {
                addShownChildren(child, shown);
            }
        }
    }

    @Override
    public int getItemCount() {
        return displayNodes.size();
    }
}
