/*
 * Fills a knowledge point row of the tree with its name and an action icon that depends on the
 * mode given at construction. In selection mode the icon shows remove or add, depending on whether
 * the point's id matches one in the selected list. In display mode, and for unknown modes, it
 * shows remove, and in edit mode it is hidden. A tap on the icon passes the node to the click
 * listener; the binder never changes the selected list itself, and a new list arrives through
 * refresh.
 */
package com.torlanex.android.zuoyejun.activities.homework.knowledgepoint;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.shev.R;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.ListUtils;

import java.util.List;

public class FileNodeBinder extends TreeViewBinder<FileNodeBinder.ViewHolder> {
    /**
     * Mode: 1 selects, 2 displays, 3 edits; any other value behaves like 2 because default falls
     * through into case 2.
     */
    private int showType = 0;

    private Context context;

    private OnNodeItemClickListener itemClickListener;

    /**
     * Nodes whose FileItem ids count as selected in mode 1; null or empty means nothing is
     * selected.
     */
    private List<TreeNode> selectedNodes;

    public FileNodeBinder(int showType, OnNodeItemClickListener itemClickListener, List<TreeNode> selectedNodes) {
        this.showType = showType;
        this.itemClickListener = itemClickListener;
        this.selectedNodes = selectedNodes;
    }

    /**
     * Only swaps the reference; rows already on screen change only when bindView runs for them
     * again.
     */
    public void refresh(List<TreeNode> selectedNodes) {
        this.selectedNodes = selectedNodes;
    }

    @Override
    public FileNodeBinder.ViewHolder provideViewHolder(View itemView) {
        // The context is kept here so bindView can load drawables, so a holder must be provided
        // before any row is bound.
        context = itemView.getContext();
        return new FileNodeBinder.ViewHolder(itemView);
    }

    @Override
    public void bindView(FileNodeBinder.ViewHolder holder, int position, TreeNode node) {
        FileItem fileItem = (FileItem)node.getContent();
        holder.tvName.setText(fileItem.knowledgePoint.name);
        switch (showType) {
            default:
            case 2:// 展示；
                holder.ivAdd.setVisibility(View.VISIBLE);
                holder.ivAdd.setImageDrawable(DrawableUtils.getDrawableStateListRes(context.getResources(),
                        R.mipmap.ic_del_answer_sheet, R.color.btn_homework_del_answersheet_selector));
                View.OnClickListener onClickListener = (v) -> {
                    itemClickListener.onNodeItemClick(node);
                };
                holder.ivAdd.setOnClickListener(onClickListener);
                break;
            case 1:// 选择；
                holder.ivAdd.setVisibility(View.VISIBLE);
                boolean selected = false;
                // The id match ignores case and keeps scanning after a hit, with "|| selected"
                // holding any earlier match; for example, selected ids "A1" and "b2" against node
                // id "B2" give true.
                if (!ListUtils.isEmpty(selectedNodes)) {
                    for (TreeNode treeNode : selectedNodes) {
                        selected = ((FileItem)(treeNode.getContent())).knowledgePoint.id
                                .equalsIgnoreCase(((FileItem)(node.getContent())).knowledgePoint.id) || selected;
                    }
                }
                if (selected) {
                    holder.ivAdd.setImageDrawable(DrawableUtils.getDrawableStateListRes(context.getResources(),
                            R.mipmap.ic_del_answer_sheet, R.color.btn_homework_del_answersheet_selector));
                } else {
                    holder.ivAdd.setImageDrawable(DrawableUtils.getDrawableStateListRes(context.getResources(),
                            R.mipmap.ic_add_answer_sheet, R.color.btn_normal_selector));
                }
                View.OnClickListener onClick = (v) -> {
                    itemClickListener.onNodeItemClick(node);
                };
                holder.ivAdd.setOnClickListener(onClick);
                break;
            // Edit mode hides the icon and sets no click listener here.
            case 3:// 编辑；
                holder.ivAdd.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_knowledge_point_file;
    }

    public class ViewHolder extends TreeViewBinder.ViewHolder {
        public TextView tvName;
        public ImageView ivAdd;

        public ViewHolder(View rootView) {
            super(rootView);
            this.tvName = (TextView) rootView.findViewById(R.id.tv_name);
            this.ivAdd = (ImageView) rootView.findViewById(R.id.iv_add);
        }

        public ImageView getIvAdd() {
            return ivAdd;
        }
    }
}
