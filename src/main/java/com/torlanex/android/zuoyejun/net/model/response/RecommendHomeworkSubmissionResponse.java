/*
 * Holds a submission's id and whether it is now marked as recommended.
 */
package com.torlanex.android.zuoyejun.net.model.response;

/**
 * 推荐作业返回模型
 */

public class RecommendHomeworkSubmissionResponse {
    public String id;
    public boolean isRecommended;
}
