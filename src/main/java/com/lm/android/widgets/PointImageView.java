/*
 * Draws a filled circle badge over the top-right corner of an ImageView, optionally with a text
 * bitmap centred in it. Colour, radius and visibility come from XML attributes or defaults in
 * initView, which then builds the shared Paint. The setters change those fields and request a
 * redraw through postInvalidate. onDraw places the circle using the width recorded by
 * onSizeChanged, so the badge follows the view's size.
 */
package com.lm.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.R;
import com.lm.android.utils.StringUtils;

/**
 * 带小红点的图片
 */
public class PointImageView extends ImageView {
	private int pointColor;
	private int pointRadius = 10;//半径
	private boolean showPoint = true;
	/**
	 * Last width from onSizeChanged; it is 0 until the first size change, and the circle's x
	 * position depends on it.
	 */
	private int right;
	private Paint pointPaint;

	/**
	 * Once set by showPointWithCustomTextStyle, no method here clears it, so every later draw with
	 * showPoint on uses the text badge.
	 */
	private Bitmap pointWithText;

	public PointImageView(Context context) {
		super(context);
		initView(context, null);
	}

	public PointImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public PointImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.PointImageView, 0, 0);
			pointColor = a.getColor(
					R.styleable.PointImageView_PointImageView_pointColor,
					getResources().getColor(R.color.red));
			pointRadius = a
					.getDimensionPixelSize(
							R.styleable.PointImageView_PointImageView_pointRadius,
							10);
			showPoint = a
					.getBoolean(
							R.styleable.PointImageView_PointImageView_pointShowPoint,
							true);
			a.recycle();
		} else {
			pointColor = getResources().getColor(R.color.red);
			pointRadius = 10;
			showPoint = true;
		}
		initPaint();
	}

	/**
	 * The paint takes pointColor here; setPointColor updates both the field and this paint.
	 */
	private void initPaint() {
		pointPaint = new Paint();
		pointPaint.setStyle(Paint.Style.FILL);
		pointPaint.setColor(pointColor);
		pointPaint.setAntiAlias(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		right = w;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showPoint) {
			if (pointWithText != null) {
				int w = pointWithText.getWidth(), h = pointWithText.getHeight();
				// The radius becomes half the larger bitmap side plus 8 px and overwrites the
				// field, so a radius from setPointRadius is replaced. For example, a 30x20 bitmap
				// gives 15 + 8 = 23, a circle centred at (right - 23, 23), and a bitmap top-left
				// at (right - 38, 13).
				if (w > h) {
					pointRadius = w / 2;
				} else {
					pointRadius = h / 2;
				}
				pointRadius += 8;
				float cx = right - pointRadius;
				float cy = pointRadius;
				canvas.drawCircle(cx, cy, pointRadius, pointPaint);
				cx -= w / 2;
				cy -= h / 2;
				canvas.drawBitmap(pointWithText, cx, cy, pointPaint);
			} else {
				// A centre at (width - r, r) makes the circle touch the top and right edges.
				canvas.drawCircle(right - pointRadius, pointRadius, pointRadius,
						pointPaint);
			}
		}
	}

	public void setShowPoint(boolean showPoint) {
		this.showPoint = showPoint;
		postInvalidate();
	}

	public void setPointColor(int pointColor) {
		this.pointColor = pointColor;
		pointPaint.setColor(pointColor);
		postInvalidate();
	}

	public void setPointRadius(int pointRadius) {
		this.pointRadius = pointRadius;
		postInvalidate();
	}

	public void setImageMultiStateDrawable(int stateDrawableResId,
			int stateListColorTintResId) {
		setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(),
				stateDrawableResId, stateListColorTintResId));
	}

	public void showPointWithText(String text) {
		showPoint = true;
		showPointWithCustomTextStyle(text, 24, Color.WHITE);
	}

	public void showPointWithCustomTextStyle(String text, float textSize,
			int textColor) {
		// The bitmap is built from the colour current at this call, and a later setPointColor
		// changes the circle but does not rebuild it. Unlike showPointWithText, this method does
		// not set showPoint.
		pointWithText = StringUtils.toBitmapBig(text, textSize, textColor,
				pointColor);
		postInvalidate();
	}

}
