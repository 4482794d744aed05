/*
 * Tree node that pairs a knowledge point with its child nodes; the child list starts empty, not
 * null.
 */
package com.torlanex.android.zuoyejun.activities.homework.knowledgepoint;

import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;

import java.util.ArrayList;
import java.util.List;

public class KPSNode {
    public KnowledgePointItem self;
    public List<KPSNode> childs;

    public KPSNode(KnowledgePointItem self) {
        this.self = self;
        this.childs = new ArrayList<>();
    }
}
