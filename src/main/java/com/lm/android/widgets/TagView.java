/*
 * A centred TextView styled as a tag, whose text colour and background come from colour state list
 * resources. initView reads three resource ids from XML or falls back to library defaults, then
 * applies the text colour and the background. The background is a drawable resource tinted by a
 * colour state list through DrawableUtils.
 */
package com.lm.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.R;

public class TagView extends TextView {
	private int textColor;// 文本颜色
	private int backgroundColor;// 背景颜色
	/**
	 * This is the drawable tinted by setBackgroundColorTintList. No setter changes it, so it is
	 * fixed after initView.
	 */
	private int backgroundResource;// 背景样式

	public TagView(Context context) {
		super(context);
		initView(context, null);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagView, 0, 0);
			// These fields hold resource ids, not resolved colours, and the defaults are library
			// colour state lists.
			textColor = a.getResourceId(R.styleable.TagView_TagView_textColorTintList, R.color.text_color_tint_list);
			backgroundColor = a.getResourceId(R.styleable.TagView_TagView_backgroundColorTintList, R.color.background_color_tint_list);
			backgroundResource = a.getResourceId(R.styleable.TagView_TagView_backgroundResource, R.drawable.background_drawable);
			a.recycle();
		} else {
			textColor = R.color.text_color_tint_list;
			backgroundColor = R.color.background_color_tint_list;
			backgroundResource = R.drawable.background_drawable;
		}
		setGravity(Gravity.CENTER);
		setTextColorTintList(textColor);
		// This runs after backgroundResource is assigned above, because it tints that drawable.
		setBackgroundColorTintList(backgroundColor);
	}

	/**
	 * 设置文本颜色
	 * 
	 * @param colorTintList 颜色状态列表资源ID
	 */
	public void setTextColorTintList(int colorTintList) {
		this.textColor = colorTintList;
		setTextColor(DrawableUtils.getColorStateListRes(getResources(), this.textColor));
	}

	/**
	 * 设置背景颜色，固定背景样式
	 * 
	 * @param colorTintList 颜色状态列表资源ID
	 */
	public void setBackgroundColorTint(int colorTintList) {
		this.backgroundColor = colorTintList;
		// This always tints tagview_fill and ignores backgroundResource, though the colour is
		// still stored in backgroundColor.
		Drawable backgroundDrawable = DrawableUtils.getDrawableStateListRes(getResources(), R.drawable.tagview_fill, colorTintList);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(backgroundDrawable);
		} else {
			setBackgroundDrawable(backgroundDrawable);
		}
	}

	/**
	 * 设置背景颜色，类型
	 * 
	 * @param colorTintList 颜色状态列表资源ID
	 */
	public void setBackgroundColorTintList(int colorTintList) {
		this.backgroundColor = colorTintList;
		Drawable backgroundDrawable = DrawableUtils.getDrawableStateListRes(getResources(), backgroundResource, this.backgroundColor);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(backgroundDrawable);
		} else {
			setBackgroundDrawable(backgroundDrawable);
		}
	}
}
