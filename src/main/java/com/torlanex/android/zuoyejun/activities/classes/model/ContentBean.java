/*
 * Holds a text and a list of image paths, set together by the constructor; the list reference is
 * kept, not copied.
 */
package com.torlanex.android.zuoyejun.activities.classes.model;

import java.util.List;

public class ContentBean {
	
	public ContentBean(String text, List<String> images) {
		super();
		this.text = text;
		this.images = images;
	}
	/** 文字 */
	public String text;
	/** 图片 */
	public List<String> images;
}
