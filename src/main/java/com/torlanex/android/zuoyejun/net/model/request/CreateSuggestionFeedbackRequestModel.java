/*
 * Free-text content of a suggestion or feedback entry.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class CreateSuggestionFeedbackRequestModel {
    public String content;

}
