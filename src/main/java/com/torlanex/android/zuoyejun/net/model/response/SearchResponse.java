/*
 * Holds one page of exercise search results in values, with start, end, page and total counts
 * locating that page in the whole result.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import com.torlanex.android.zuoyejun.activities.homework.model.ExerciseItem;

import java.util.List;

public class SearchResponse {

    public int endCount;
    public int maxCount;
    public int pageCount;
    public int pageNumber;
    public int startCount;
    public int totalCount;
    public List<ExerciseItem> values;
}
