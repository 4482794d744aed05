/*
 * Holds the feedback text and image URLs that FeedbackActivity serializes to JSON.
 */
package com.torlanex.android.zuoyejun.activities.me;

import java.util.List;

/**
 * 意见反馈页面反馈信息内容
 */

public class FeedbackContentItem
{
    public String content;
    public List<String> images;
}
