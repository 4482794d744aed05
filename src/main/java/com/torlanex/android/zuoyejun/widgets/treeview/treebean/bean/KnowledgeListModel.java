/*
 * Plain data of one point with public fields: OneTreeItemParent copies them into a
 * KnowledgePointItem and builds one child row per subKpList entry.
 */
package com.torlanex.android.zuoyejun.widgets.treeview.treebean.bean;

import java.util.List;

/**
 * A knowledge point of a subject's tree as the knowledge point file holds it (the same fields as
 * KpItem); subKpList holds the points one level deeper.
 */
public class KnowledgeListModel {
    public String id;
    public String name;
    public String parentId;
    public int depth;
    public int educationalStageId;
    public int subjectId;
    public long createTime;
    public long updateTime;

    public List<KnowledgeListModel> subKpList;
}
