/*
 * Groups a month number and a year number with a list of completion response items, as public
 * fields with no logic.
 */
package com.torlanex.android.zuoyejun.activities.classes.model;

import com.torlanex.android.zuoyejun.net.model.GetRecentCompletionResponceModel;

import java.util.List;

public class RecentCompletionData {
	public int mouthNum;
	public int yearNum;
	public List<GetRecentCompletionResponceModel> itemList;
}
