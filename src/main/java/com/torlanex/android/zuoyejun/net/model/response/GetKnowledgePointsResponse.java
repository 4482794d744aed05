/*
 * Knowledge-point list together with its version, which is stored here as a String.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import java.util.List;

public class GetKnowledgePointsResponse
{

    public List<KnowledgePointItem> kps;
    public String version;
}
