/*
 * Monthly correct-rate data split into a class series and a student series. Each series is a list
 * of beans pairing a month with a rate, and each bean keeps its fields private behind getters and
 * setters.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import java.util.List;

public class GetCorrectRateResponseModel
{

    private List<ClassMouthCorrectRateBean> classMonthCorrectRate;
    private List<StudentMouthCorrectRateBean> studentMonthCorrectRate;

    /**
     * Returns the held list itself, not a copy, so the result is null if the list was never set,
     * and any edits made through it change this object.
     */
    public List<ClassMouthCorrectRateBean> getClassMouthCorrectRate()
    {
        return classMonthCorrectRate;
    }

    /**
     * Like the class getter, this returns the stored list directly, or null if it was never set.
     */
    public List<StudentMouthCorrectRateBean> getStudentMouthCorrectRate()
    {
        return studentMonthCorrectRate;
    }

    public static class StudentMouthCorrectRateBean
    {
        private long month;
        private float correctRate;

        public long getMonth()
        {
            return month;
        }

        public void setMonth(long month)
        {
            this.month = month;
        }

        public float getCorrectRate()
        {
            return correctRate;
        }

        public void setCorrectRate(float correctRate)
        {
            this.correctRate = correctRate;
        }
    }

    /**
     * Same shape as the student bean, except that setCorrectRate takes an int that is widened into
     * the float field; for example, passing 87 stores 87.0.
     */
    public static class ClassMouthCorrectRateBean
    {
        private long month;
        private float correctRate;

        public long getMonth()
        {
            return month;
        }

        public void setMonth(long month)
        {
            this.month = month;
        }

        public float getCorrectRate()
        {
            return correctRate;
        }

        public void setCorrectRate(int correctRate)
        {
            this.correctRate = correctRate;
        }
    }
}
