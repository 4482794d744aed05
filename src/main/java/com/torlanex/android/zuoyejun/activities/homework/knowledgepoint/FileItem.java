/*
 * Wraps a knowledge point as a file entry of the tree; its layout id is the file row layout that
 * FileNodeBinder also returns.
 */
package com.torlanex.android.zuoyejun.activities.homework.knowledgepoint;

import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;
import com.torlanex.android.zuoyejun.shev.R;

public class FileItem implements LayoutItemType {
    public KnowledgePointItem knowledgePoint;

    public FileItem(KnowledgePointItem knowledgePoint) {
        this.knowledgePoint = knowledgePoint;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_knowledge_point_file;
    }
}
