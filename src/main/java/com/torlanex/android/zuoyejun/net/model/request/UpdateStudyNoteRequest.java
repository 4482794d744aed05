/*
 * Request body holding new comment text for the study note with the given id.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class UpdateStudyNoteRequest
{
    public String comment;
    public String studyNoteId;

}
