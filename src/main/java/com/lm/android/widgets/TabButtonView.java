/*
 * Builds a tab button from an inflated layout holding a PointImageView and a TextView, arranged
 * vertically or horizontally by the orientation attribute. initView reads XML attributes or
 * defaults, inflates the matching layout, and then setupView pushes each value to the children in
 * a fixed order. The public setup methods both store a value and apply it, and most treat 0 or
 * empty input as leave unchanged. Badge calls are forwarded to the PointImageView.
 */
package com.lm.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.R;
import com.lm.android.utils.StringUtils;

public class TabButtonView extends FrameLayout {
	private PointImageView imageView;
	private TextView textView;

	private int backgroundColorTintList;// 背景颜色
	private String text;// 文本内容
	private int textSize = 0;// 文本大小
	private int textColorTintList;// 文本颜色
	private int image;// 图片
	private int imageColorTintList;// 图片颜色
	private int colorTintList;// 图片和文本的颜色
	private int divider;// 图片和文本的间距

	private boolean showPoint = false;
	private int pointColor;
	private int pointRadius = 10;

	/**
	 * 0 inflates the vertical layout with the text below the image, and 1 inflates the horizontal
	 * one with the text to the right.
	 */
	private int orientation = 0;

	public TabButtonView(Context context) {
		super(context);
		initView(context, null);
	}

	public TabButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public TabButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabButtonView, 0, 0);
			backgroundColorTintList = a.getResourceId(R.styleable.TabButtonView_TabButtonView_backgroundColorTintList, 0);
			text = a.getString(R.styleable.TabButtonView_TabButtonView_text);
			textSize = a.getDimensionPixelSize(R.styleable.TabButtonView_TabButtonView_textSize, 0);
			textColorTintList = a.getResourceId(R.styleable.TabButtonView_TabButtonView_textColorTintList, 0);
			image = a.getResourceId(R.styleable.TabButtonView_TabButtonView_image, 0);
			imageColorTintList = a.getResourceId(R.styleable.TabButtonView_TabButtonView_imageColorTintList, 0);
			colorTintList = a.getResourceId(R.styleable.TabButtonView_TabButtonView_colorTintList, 0);
			divider = a.getDimensionPixelSize(R.styleable.TabButtonView_TabButtonView_marginDivider, 2);
			showPoint = a.getBoolean(R.styleable.TabButtonView_TabButtonView_showPoint, false);
			pointColor = a.getColor(R.styleable.TabButtonView_TabButtonView_pointColor, getResources().getColor(R.color.red));
			pointRadius = a.getDimensionPixelSize(R.styleable.TabButtonView_TabButtonView_pointRadius, 10);
			orientation = a.getInt(R.styleable.TabButtonView_TabButtonView_orientation, 0);
			a.recycle();
		} else {
			backgroundColorTintList = 0;
			textSize = 0;
			textColorTintList = 0;
			imageColorTintList = 0;
			colorTintList = 0;
			divider = 2;
			showPoint = false;
			pointColor = getResources().getColor(R.color.red);
			pointRadius = 10;
			orientation = 0;
		}
		if (orientation == 0) {
			LayoutInflater.from(context).inflate(R.layout.tab_button_layout_vertical, this, true);
		} else if (orientation == 1) {
			LayoutInflater.from(context).inflate(R.layout.tab_button_layout_horizontal, this, true);
		}
		imageView = (PointImageView) findViewById(R.id.tab_button_image);
		textView = (TextView) findViewById(R.id.tab_button_text);
		setupView();
	}

	private void setupView() {
		setupBackground(backgroundColorTintList);
		// Passes 0 for size and applies the XML textSize separately, since it was read in pixels.
		setupText(text, 0, textColorTintList);
		if (textSize > 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		setupImage(image, imageColorTintList);
		setupPoint(showPoint, pointColor, pointRadius);
		// This runs after setupText and setupImage, so a non-zero shared tint list replaces the
		// separate text and image tints.
		setupColorTintList(colorTintList);
		setupDivider(divider);
	}

	public void setupBackground(int backgroundColorTintList) {
		// 0 means no change, so the current background stays.
		if (backgroundColorTintList != 0) {
			this.backgroundColorTintList = backgroundColorTintList;
			// setBackground exists from API 16, and older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				setBackground(DrawableUtils.getDrawableStateListRes(getResources(), R.drawable.rectangle, this.backgroundColorTintList));
			} else {
				setBackgroundDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.drawable.rectangle, this.backgroundColorTintList));
			}
		}
	}

	public void setupText(String text, int textSize, int textColorTintList) {
		if (!StringUtils.isEmpty(text)) {
			this.text = text;
			textView.setText(this.text);
		}
		// This path uses the one-argument setTextSize, which treats the value as scaled pixels,
		// unlike the pixel size applied from XML in setupView.
		if (textSize > 0) {
			this.textSize = textSize;
			textView.setTextSize(this.textSize);
		}
		if (textColorTintList != 0) {
			this.textColorTintList = textColorTintList;
			textView.setTextColor(DrawableUtils.getColorStateListRes(getResources(), this.textColorTintList));
		}
	}

	public void setupImage(int image, int imageColorTintList) {
		if (image != 0) {
			this.image = image;
			// With a tint list, the image becomes a state-list drawable built from both resources;
			// without one, the plain resource is set.
			if (imageColorTintList != 0) {
				this.imageColorTintList = imageColorTintList;
				imageView.setImageMultiStateDrawable(this.image, this.imageColorTintList);
			} else {
				imageView.setImageResource(this.image);
			}
		}
	}

	public void setupImage(int image) {
		if (image != 0) {
			this.image = image;
			imageView.setImageResource(this.image);
		}
	}

	public void setupPoint(boolean showPoint, int pointColor, int pointRadius) {
		this.showPoint = showPoint;
		imageView.setShowPoint(this.showPoint);
		// Colour and radius are only stored and applied when showing, so hiding leaves them as
		// they were.
		if (this.showPoint) {
			this.pointColor = pointColor;
			this.pointRadius = pointRadius;
			imageView.setPointColor(this.pointColor);
			imageView.setPointRadius(this.pointRadius);
		}
	}

	public void setupColorTintList(int colorTintList) {
		if (colorTintList != 0) {
			this.colorTintList = colorTintList;
			// This reuses the stored text and image, so it only tints what is already set; with
			// image 0, the image part does nothing.
			setupText(text, 0, this.colorTintList);
			setupImage(image, this.colorTintList);
		}
	}

	public void setupDivider(int divider) {
		this.divider = divider;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (orientation == 0) {
			// Vertical case: divider is the gap above the text, with a fixed 2 px below, and the
			// text sits below the image, centred horizontally.
			layoutParams.setMargins(0, this.divider, 0, 2);
			layoutParams.addRule(RelativeLayout.BELOW, imageView.getId());
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else if (orientation == 1) {
			// Horizontal case: divider is the gap to the left of the text, with 2 px on its right,
			// and the text sits right of the image, centred vertically.
			layoutParams.setMargins(this.divider, 0, 2, 0);
			layoutParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		textView.setLayoutParams(layoutParams);
	}

	/**
	 * Reads the TextView itself, not the stored text field.
	 */
	public String getText() {
		return textView.getText().toString();
	}

	public void showPointWithText(String text) {
		showPoint = true;
		imageView.showPointWithText(text);
	}

	/**
	 * This only hides the badge. The image view keeps any text bitmap, so a later setupPoint(true,
	 * ...) draws that old text again.
	 */
	public void dismissPoint() {
		showPoint = false;
		imageView.setShowPoint(showPoint);
	}
}
