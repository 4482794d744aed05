/*
 * Per-student form of a recent completion record, with the counts held as ints and the rate as a
 * BigDecimal.
 */
package com.torlanex.android.zuoyejun.net.model;

import java.math.BigDecimal;

public class GetRecentCompletionStudentResponceModel {
    public String homeworkName;
    public int homeworkCompleteAmount;
    public int questionAmount;
    /**
     * BigDecimal keeps the rate's decimal digits exactly, unlike a float.
     */
    public BigDecimal correctRate;
    public String homeworkDeploymentId;
}
