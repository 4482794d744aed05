/*
 * Mutable holder for one student row: identity, avatar, name, selection flag, average correct rate
 * and latest submit time.
 */
package com.hyphenate.easeui.adapter.bean;

public class GetStudentListResponseModel {

    public String userId;
    public String avatar;
    public String name;
    public boolean isChecked;
    // 该生平均正确率
    public int homeworkCorrectRate = 0;
    // 最新提交作业时间
    public long newestHomeworkSubmitTime = 0;

}
