/*
 * Fills a folder row of the knowledge point tree with an arrow that shows whether the node is
 * expanded, and with the point's name taken from the node's DirItem content.
 */
package com.torlanex.android.zuoyejun.activities.homework.knowledgepoint;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.shev.R;

public class DirNodeBinder extends TreeViewBinder<DirNodeBinder.ViewHolder> {

    @Override
    public DirNodeBinder.ViewHolder provideViewHolder(View itemView) {
        return new DirNodeBinder.ViewHolder(itemView);
    }

    @Override
    public void bindView(DirNodeBinder.ViewHolder holder, int position, TreeNode node) {
        // The arrow icon: down when expanded, right when collapsed.
        int arrowIcon = node.isExpand() ?  R.mipmap.ic_arrow_down: R.mipmap.ic_arrow_right;
        holder.ivArrow.setImageResource(arrowIcon);
        // The cast requires every node given to this binder to hold a DirItem; any other content
        // throws ClassCastException.
        DirItem dirItem = (DirItem)node.getContent();
        holder.tvName.setText(dirItem.knowledgePoint.name);
        // A leaf folder has nothing to expand, so its arrow is hidden with INVISIBLE, which keeps
        // the arrow's space so the name sits where it does on other rows.
        if (node.isLeaf()) {
            holder.ivArrow.setVisibility(View.INVISIBLE);
        } else {
            holder.ivArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        // Same layout as DirItem.getLayoutId.
        return R.layout.layout_knowledge_point_dir;
    }

    public static class ViewHolder extends TreeViewBinder.ViewHolder {
        private ImageView ivArrow;
        private TextView tvName;

        public ViewHolder(View rootView) {
            super(rootView);
            this.ivArrow = (ImageView) rootView.findViewById(R.id.iv_arrow);
            this.tvName = (TextView) rootView.findViewById(R.id.tv_name);
        }

        public ImageView getIvArrow() {
            return ivArrow;
        }

        public TextView getTvName() {
            return tvName;
        }
    }
}
