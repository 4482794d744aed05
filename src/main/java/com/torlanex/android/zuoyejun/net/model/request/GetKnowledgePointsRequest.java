/*
 * Knowledge point query in which subjectId is a primitive that defaults to 0, while depth, grade
 * and parent are boxed and may stay null.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetKnowledgePointsRequest {
    public Integer depth;
    public Integer gradeId;
    public Integer parentId;
    public int subjectId;
    public String version;

}
