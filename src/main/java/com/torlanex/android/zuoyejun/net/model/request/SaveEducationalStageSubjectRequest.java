/*
 * Request body with primitive int ids, so an id that is never set stays 0 rather than null.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class SaveEducationalStageSubjectRequest
{
    public int educationalStageId;
    public int subjectId;
}
