/*
 * Holds summary figures for a student: an ability value, grade and class ranks, and correct and
 * total homework counts.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import java.math.BigDecimal;

/**
 * 获取概述统计返回模型
 */

public class GetSurveyResponseModel {
    public BigDecimal abilityValue;
    /**
     * Integer rather than int, so this and the fields below stay null when no value is set, and
     * unboxing them then throws.
     */
    public Integer studentGradeRank;
    public Integer studentClassRank;
    public Integer homeworkCorrectTotalAmount;
    public Integer homeworkTotalAmount;
}
