/*
 * Holds one knowledge point with its stage, subject, parent id, depth and url; it is Serializable,
 * so a whole tree can be serialized with it.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import java.io.Serializable;
import java.util.List;

public class KnowledgePointItem implements Serializable {

    public String id;
    public long createTime;
    public long updateTime;
    public int educationalStageId;
    public int subjectId;
    public String name;
    public String parentId;
    public int depth;
    public String url;


    /**
     * Children are the same type, so the data forms a tree that must be walked recursively.
     */
    public List<KnowledgePointItem> children;

}
