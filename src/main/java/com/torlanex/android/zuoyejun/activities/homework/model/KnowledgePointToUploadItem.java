/*
 * Node of a knowledge point tree keyed by id.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.util.ArrayList;
import java.util.List;

public class KnowledgePointToUploadItem {
    public String id;
    public List<KnowledgePointToUploadItem> children;

    /**
     * Always creates an empty children list, so a new node starts as a leaf.
     */
    public KnowledgePointToUploadItem(String id) {
        this.id = id;
        children = new ArrayList<>();
    }
}
