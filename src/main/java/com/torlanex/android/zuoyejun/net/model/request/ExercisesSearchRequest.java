/*
 * Exercise search filters: a knowledge point, paging by start and page size, and lists of form
 * types and difficulties.
 */
package com.torlanex.android.zuoyejun.net.model.request;

import java.util.List;

public class ExercisesSearchRequest {
    public String knowledgePointId;
    /**
     * start and pageSize are ints, so they stay 0 unless assigned.
     */
    public int start;
    public int pageSize;
    public List<Integer> formType;
    public List<Integer> difficulty;
}
