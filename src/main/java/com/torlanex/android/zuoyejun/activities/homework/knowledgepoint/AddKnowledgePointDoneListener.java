/*
 * Callback that hands over the list of knowledge points the user chose to add.
 */
package com.torlanex.android.zuoyejun.activities.homework.knowledgepoint;

import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;

import java.util.List;

// 选择知识点添加回调接口
public interface AddKnowledgePointDoneListener {
    void addKnowledgePointDone(List<KnowledgePointItem> knowledgePoints);
}
