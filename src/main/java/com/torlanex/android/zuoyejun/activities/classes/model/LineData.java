/*
 * Public-field holder for one line's points, with no constructor or checks.
 */
package com.torlanex.android.zuoyejun.activities.classes.model;

public class LineData {
	public int[][] line;	// 折线点坐标
}
