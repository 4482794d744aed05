/*
 * Shows a progress bar as an image whose drawable level follows progress/total, with a text label
 * over a background drawable. initView reads attributes or defaults, inflates the layout, styles
 * the label, sets both drawables and finally applies the progress. setProgress also switches the
 * label colour depending on whether progress has reached half of total.
 */
package com.lm.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lm.android.utils.R;
import com.lm.android.utils.StringUtils;

public class TextProgressBar extends FrameLayout {
	private ImageView imageView;
	private TextView textView;

	private int backgroundDrawableId;
	private int progressDrawableId;
	private String text;// 文本内容
	private int textSize;// 文本大小
	/**
	 * Holds a colour resource id, which is resolved through getResources().getColor when applied.
	 */
	private int textColor;

	private int progress, total;

	public TextProgressBar(Context context) {
		super(context);
		initView(context, null);
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextProgressBar, 0, 0);
			text = a.getString(R.styleable.TextProgressBar_TextProgressBar_text);
			total = a.getInt(R.styleable.TextProgressBar_TextProgressBar_total, 10);
			progress = a.getInt(R.styleable.TextProgressBar_TextProgressBar_progress, 1);
			textColor = a.getResourceId(R.styleable.TextProgressBar_TextProgressBar_textColor, R.color.white);
			textSize = a.getDimensionPixelSize(R.styleable.TextProgressBar_TextProgressBar_textSize, 0);
			backgroundDrawableId = a.getResourceId(R.styleable.TextProgressBar_TextProgressBar_backgroundDrawable, R.drawable.text_progress_background_drawable);
			progressDrawableId = a.getResourceId(R.styleable.TextProgressBar_TextProgressBar_foregroundDrawable, R.drawable.text_progress_foreground);
			a.recycle();
		} else {
			total = 10;
			progress = 1;
			textColor = R.color.white;
			textSize = 0;
			backgroundDrawableId = R.drawable.text_progress_background_drawable;
			progressDrawableId = R.drawable.text_progress_foreground;
		}

		LayoutInflater.from(context).inflate(R.layout.text_progressbar_layout, this, true);
		textView = (TextView) findViewById(R.id.text);
		imageView = (ImageView) findViewById(R.id.tp_progressbar);

		if (!StringUtils.isEmpty(text)) {
			textView.setText(text);
		}
		if (textSize > 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		// setProgress below replaces this colour at once with one of two fixed colours.
		textView.setTextColor(getResources().getColor(textColor));

		setProgressBackground(backgroundDrawableId);
		setProgressForeground(progressDrawableId);

		// This must come after setProgressForeground, because setProgress sets the level on the
		// image view's current drawable.
		setProgress(progress, total);
	}

	public void setProgressBackground(int drawableId) {
		this.backgroundDrawableId = drawableId;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(getResources().getDrawable(backgroundDrawableId));
		} else {
			setBackgroundDrawable(getResources().getDrawable(backgroundDrawableId));
		}
	}

	public void setProgressForeground(int drawableId) {
		this.progressDrawableId = drawableId;
		imageView.setImageDrawable(getResources().getDrawable(progressDrawableId));
	}

	public void setProgress(int progress, int total) {
		this.progress = progress;
		this.total = total;
		// Guards the division: with total 0, the level is 0.
		if (total == 0) {
			imageView.getDrawable().setLevel(0);
		} else {
			// Scales to the 0–10000 drawable level range, so 3 of 10 gives 30000 / 10 = 3000. The
			// int product overflows once progress exceeds 214748.
			imageView.getDrawable().setLevel(progress * 10000 / total);
		}
		// Half or more uses textcolor and less uses color_gray. For example, 5 of 10 gives 10 >=
		// 10, so textcolor; 4 of 10 gives 8 < 10, so gray. With total 0, any progress of 0 or more
		// picks textcolor.
		if (progress * 2 >= total) {
			setTextColorResId(R.color.textcolor);
		} else {
			setTextColorResId(R.color.color_gray);
		}
	}

	public void setText(String text) {
		// Empty text is ignored, so this cannot clear the label.
		if (!StringUtils.isEmpty(text)) {
			this.text = text;
			textView.setText(this.text);
		}
	}

	public void setTextSize(int size) {
		this.textSize = size;
		// The one-argument setTextSize treats the value as scaled pixels, while initView applies
		// the XML size in pixels.
		textView.setTextSize(textSize);
	}

	public void setTextColorResId(int color) {
		this.textColor = color;
		textView.setTextColor(getResources().getColor(textColor));
	}
}
