/*
 * Holds one recent homework completion record: homework name, creation time, completion count,
 * question amount, correct rate, deployment id and a type tag.
 */
package com.torlanex.android.zuoyejun.net.model;

public class GetRecentCompletionResponceModel {
    public String homeworkName;
    public long createTime;
    public int homeworkCompleteAmount;
    public String questionAmount;
    public float correctRate;
    public String homeworkDeploymentId;
    /**
     * type starts as "normal" and keeps that value unless something assigns it after construction.
     */
    public String type="normal";

}
