/*
 * Lists knowledge points by name in one shared row layout, optionally highlighting a search
 * keyword in red. setData replaces the list and keyword together, and getItem lets click handlers
 * map a position back to its item.
 */
package com.torlanex.android.zuoyejun.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.lm.android.utils.StringUtils;

import java.util.List;

public class KnowledgePointAdapter extends BaseRecyclerAdapter {

    private List<KnowledgePointItem> knowledgePoints;
    private String keyword;

    public KnowledgePointAdapter(List<KnowledgePointItem> knowledgePoints, String keyword) {
        this.knowledgePoints = knowledgePoints;
        this.keyword = keyword;
    }

    public void setData(List<KnowledgePointItem> knowledgePoints, String keyword) {
        this.knowledgePoints = knowledgePoints;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    /**
     * Plain text is set before any highlighting, so a recycled row never keeps an earlier row's
     * highlight.
     */
    @Override
    protected void onBindView(BaseViewHolder holder, int position) {
        TextView tvContent = holder.getView(R.id.tv_content);
        tvContent.setText(knowledgePoints.get(position).name);
        ImageView arrow = holder.getView(R.id.imageview);
        // The arrow view in item_three is hidden for every row.
        arrow.setVisibility(View.GONE);
        // With an empty keyword the row keeps the plain name; otherwise the name, keyword and red
        // go to Utils.highlightText.
        if (!StringUtils.isEmpty(keyword)) {
            Utils.highlightText(tvContent, knowledgePoints.get(position).name, keyword, Color.RED);
        }
    }

    @Override
    protected int getLayoutResId(int position) {
        return R.layout.item_three;
    }

    @Override
    public int getItemCount() {
        return knowledgePoints.size();
    }

    public KnowledgePointItem getItem(int position) {
        return knowledgePoints.get(position);
    }



}
