/*
 * Public-field holder for a timestamped text post with image paths, with no logic.
 */
package com.torlanex.android.zuoyejun.activities.classes.model;

import java.util.List;

public class ContentAlbumBean {
	public long createTime;// 时间戳
	public String text;// 课程圈动态文本信息
	public List<String> images;// 课程圈动态图片路径
}
