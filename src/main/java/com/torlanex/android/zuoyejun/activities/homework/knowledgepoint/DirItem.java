/*
 * Wraps a knowledge point as a folder entry of the tree; its layout id is the folder row layout
 * that DirNodeBinder also returns.
 */
package com.torlanex.android.zuoyejun.activities.homework.knowledgepoint;

import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;
import com.torlanex.android.zuoyejun.shev.R;

// 知识点文件夹
public class DirItem implements LayoutItemType{
    public KnowledgePointItem knowledgePoint;

    public DirItem(KnowledgePointItem knowledgePoint) {
        this.knowledgePoint = knowledgePoint;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_knowledge_point_dir;
    }
}
