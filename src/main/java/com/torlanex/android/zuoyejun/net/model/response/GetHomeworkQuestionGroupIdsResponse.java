/*
 * Homework name together with the list of its question group ids.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import java.util.List;

public class GetHomeworkQuestionGroupIdsResponse
{
    public String homeworkName;
    public List<String> homeworkQuestionGroupIds;
}
