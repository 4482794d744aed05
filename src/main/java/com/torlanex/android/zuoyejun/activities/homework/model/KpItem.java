/*
 * Knowledge point with name, parent id, depth, stage and subject ids, two timestamps and a nested
 * sub-point list.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.util.List;

public class KpItem {
    public String id;
    public String name;
    public String parentId;
    public int depth;
    /**
     * 学段
     */
    public int educationalStageId;
    /**
     * 学科
     */
    public int subjectId;
    public long createTime;
    public long updateTime;

    public List<KpItem> subKpList;
}
