/*
 * Correcting-status response holding question and student counts, department and homework names,
 * and one submit-rate item per question report.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import com.torlanex.android.zuoyejun.activities.homework.model.QuestionSubmitRatesItem;

import java.util.List;

public class GetCorrectingStatusResponse
{
    public int questionTotalAmount;
    public String departmentName;
    public String homeworkName;
    public int studentAmount;
    public int studentSubmittedAmount;
    public List<QuestionSubmitRatesItem> questionReports;
}
