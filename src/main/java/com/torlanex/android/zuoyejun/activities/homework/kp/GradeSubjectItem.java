/*
 * Pairs a stage id with a subject id; Serializable so lists of it fit in fragment arguments.
 */
package com.torlanex.android.zuoyejun.activities.homework.kp;

import java.io.Serializable;

public class GradeSubjectItem implements Serializable {

    public int educationalStageId;
    public int subjectId;

}
