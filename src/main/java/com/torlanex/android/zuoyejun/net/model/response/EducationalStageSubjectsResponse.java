/*
 * Serializable record pairing an educational stage with a subject, each given as an int id and a
 * name, plus the tenant id.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import java.io.Serializable;

public class EducationalStageSubjectsResponse implements Serializable
{
    public int educationalStageId;
    public String educationalStageName;
    public int subjectId;
    public String subjectName;
    public String tenantId;
}
