/*
 * Knowledge-point resource query by stage, subject and version, all ints that default to 0.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetKnowledgePointResourceRequest {
    public int educationalStageId;
    public int subjectId;
    public int version;
}
