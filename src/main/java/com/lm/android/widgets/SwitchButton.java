/*
 * Draws a two-state switch and keeps its checked flag. A click goes through performClick to toggle
 * and then setChecked, which stores the flag, redraws and tells the listener, but only when the
 * value really changes. onMeasure asks for a 52 by 32 dp box plus padding. onDraw fills the padded
 * area with a pill-shaped track in the on or off colour, then puts a white circle at the right end
 * when checked or at the left end otherwise.
 */
package com.lm.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * An on/off switch drawn as a rounded track with a round thumb; a click toggles it and tells the
 * listener.
 */
public class SwitchButton extends View implements Checkable {

	/**
	 * Hears the switch change, whether by a click or by setChecked.
	 */
	public interface OnCheckedChangeListener {
		void onCheckedChanged(SwitchButton view, boolean isChecked);
	}

	private static final int COLOR_ON = 0xff4cd964;
	private static final int COLOR_OFF = 0xffdddddd;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean checked;
	private OnCheckedChangeListener onCheckedChangeListener;

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Without this the view would not take clicks, so performClick, and with it the toggle,
		// would never run.
		setClickable(true);
	}

	@Override
	public boolean performClick() {
		// Toggles before calling super, so any OnClickListener set on the view already sees the
		// new state.
		toggle();
		return super.performClick();
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the value it already has returns at once, so the listener hears only real
		// changes and never a repeat.
		if (this.checked == checked) {
			return;
		}
		this.checked = checked;
		invalidate();
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, checked);
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.onCheckedChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the wanted size unless the parent's spec limits it; at density 2 with
		// no padding the wish is 104 by 64 px.
		int w = resolveSize((int) (52 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int h = resolveSize((int) (32 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		// Half the height as the corner radius gives the track fully round ends. The thumb's
		// radius is this minus an eighth, so a 64 px high track gets a 32 px corner radius and a
		// 28 px thumb.
		float radius = rect.height() / 2;
		paint.setColor(checked ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(rect, radius, radius, paint);
		float inset = radius / 8;
		float cx = checked ? rect.right - radius : rect.left + radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, rect.centerY(), radius - inset, paint);
	}
}
