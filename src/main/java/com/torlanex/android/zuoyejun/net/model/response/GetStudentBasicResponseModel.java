/*
 * Student basics with a boxed studentId and gender, names, an avatar, and a list of per-homework
 * correct-rate entries.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import java.math.BigDecimal;
import java.util.List;

public class GetStudentBasicResponseModel
{

    public Integer studentId;
    public String studentName;
    public String gradeName;
    public String schoolName;
    public String className;
    public Integer gender;
    public String avatar;
    public List<CorrectRates> correctRates;

    /**
     * Each entry names a homework and its deployment and holds a value in the field named
     * BigDecimal. Because the class is non-static, each instance is tied to an enclosing
     * GetStudentBasicResponseModel.
     */
    public class CorrectRates
    {
        public String homeworkName;
        public String homeworkDeploymentId;
        public BigDecimal BigDecimal;
    }


}
