/*
 * Builds its whole layout in code: a title bar in the theme colour, five NumberPicker wheels for
 * year, month, day, hour and minute, and cancel and OK buttons. initWheels sets the ranges, hooks
 * every wheel to fitDaysAndMinimum and shows the start time. Each later change clamps the day to
 * the month's length and, when the picked time falls before the minimum, jumps all wheels to the
 * minimum. OK reads the wheels into a Calendar and hands the millisecond time to the listener
 * before dismissing. The Builder writes straight into one instance's fields, which are read when
 * the view is created.
 */
package com.lm.android.widgets.timepicker;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lm.android.widgets.timepicker.data.Type;
import com.lm.android.widgets.timepicker.listener.OnDateSetListener;

import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog picking a date and time (year, month, day, hour, minute) with wheels, never earlier
 * than the minimum; the confirmed time goes to the {@link OnDateSetListener} in milliseconds.
 * Made through {@link Builder}.
 */
public class TimePickerDialog extends DialogFragment {

	/** How many years after the first selectable one the year wheel offers. */
	private static final int YEAR_SPAN = 10;

	private String title;
	private OnDateSetListener callBack;
	private boolean cyclic = true;
	/**
	 * 0 means no minimum; initWheels then starts the year wheel from the earlier of the current
	 * time and now.
	 */
	private long minMillseconds;
	private long currentMillseconds = System.currentTimeMillis();
	private int themeColor = 0xff3f51b5;
	private Type type = Type.ALL;

	private NumberPicker yearPicker, monthPicker, dayPicker, hourPicker, minutePicker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getDialog() is null when the fragment is not shown as a dialog, so the title feature is
		// requested only when there is a dialog window.
		if (getDialog() != null) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView titleView = new TextView(getActivity());
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		titleView.setBackgroundColor(themeColor);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		int pad = dp(12);
		titleView.setPadding(pad, pad, pad, pad);
		root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout wheels = new LinearLayout(getActivity());
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		wheels.setGravity(Gravity.CENTER);
		yearPicker = addWheel(wheels, "%d");
		monthPicker = addWheel(wheels, "%02d");
		dayPicker = addWheel(wheels, "%02d");
		hourPicker = addWheel(wheels, "%02d");
		minutePicker = addWheel(wheels, "%02d");
		root.addView(wheels);

		LinearLayout buttons = new LinearLayout(getActivity());
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.END);
		Button cancel = addButton(buttons, android.R.string.cancel);
		Button sure = addButton(buttons, android.R.string.ok);
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.onDateSet(TimePickerDialog.this, getSelectedMillseconds());
				}
				dismiss();
			}
		});

		initWheels();
		return root;
	}

	/** The time the wheels show, in milliseconds (seconds zero). */
	private long getSelectedMillseconds() {
		Calendar c = Calendar.getInstance();
		// clear drops the current seconds and milliseconds, so the result lies exactly on the
		// minute. The month wheel counts from 1 while Calendar months count from 0, hence the
		// minus one.
		c.clear();
		c.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue(),
				hourPicker.getValue(), minutePicker.getValue());
		return c.getTimeInMillis();
	}

	private void initWheels() {
		Calendar min = Calendar.getInstance();
		// Without a minimum, the first year is that of the earlier of the current time and now, so
		// a current time in a past year still fits on the year wheel.
		min.setTimeInMillis(minMillseconds > 0 ? minMillseconds : Math.min(currentMillseconds, System.currentTimeMillis()));
		int minYear = min.get(Calendar.YEAR);
		setRange(yearPicker, minYear, minYear + YEAR_SPAN);
		setRange(monthPicker, 1, 12);
		setRange(hourPicker, 0, 23);
		setRange(minutePicker, 0, 59);
		// The day range starts as 1 to 31 until show narrows it to the month being shown.
		setRange(dayPicker, 1, 31);

		NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fitDaysAndMinimum();
			}
		};
		yearPicker.setOnValueChangedListener(onChange);
		monthPicker.setOnValueChangedListener(onChange);
		dayPicker.setOnValueChangedListener(onChange);
		hourPicker.setOnValueChangedListener(onChange);
		minutePicker.setOnValueChangedListener(onChange);

		// Opens on the later of the current time and the minimum, so the wheels never start before
		// the minimum.
		show(Math.max(currentMillseconds, minMillseconds));
	}

	/** Shows the time on the wheels. */
	private void show(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		yearPicker.setValue(c.get(Calendar.YEAR));
		monthPicker.setValue(c.get(Calendar.MONTH) + 1);
		// The day range is set before the day value so that value lies inside it; February 2023,
		// for example, gives 1 to 28.
		setRange(dayPicker, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		dayPicker.setValue(c.get(Calendar.DAY_OF_MONTH));
		hourPicker.setValue(c.get(Calendar.HOUR_OF_DAY));
		minutePicker.setValue(c.get(Calendar.MINUTE));
	}

	/** Limits the day wheel to the chosen month's length and moves a time before the minimum up to it. */
	private void fitDaysAndMinimum() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Day 1 keeps the Calendar from rolling into the next month while the month's length is
		// worked out. Moving from 31 March to April, for example, clamps the day to 30.
		c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		int day = Math.min(dayPicker.getValue(), days);
		setRange(dayPicker, 1, days);
		dayPicker.setValue(day);
		// Checked after the day fix, so the comparison uses a real date.
		if (getSelectedMillseconds() < minMillseconds) {
			show(minMillseconds);
		}
	}

	private void setRange(NumberPicker picker, int min, int max) {
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// Reapplied on every range change, so all wheels follow the cyclic setting.
		picker.setWrapSelectorWheel(cyclic);
	}

	private NumberPicker addWheel(LinearLayout parent, final String format) {
		NumberPicker picker = new NumberPicker(getActivity());
		// Blocks focus on the picker's inner text field so the wheel is turned rather than typed
		// into.
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		picker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format(Locale.getDefault(), format, value);
			}
		});
		// Zero width with weight 1 splits the row equally among the five wheels.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		parent.addView(picker, lp);
		return picker;
	}

	private Button addButton(LinearLayout parent, int textRes) {
		Button button = new Button(getActivity(), null, android.R.attr.borderlessButtonStyle);
		button.setText(textRes);
		button.setTextColor(themeColor);
		parent.addView(button);
		return button;
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 12 dp at density 1.5 gives 18 px.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Sets up a {@link TimePickerDialog}; every setter returns the builder.
	 */
	public static class Builder {
		/**
		 * Each builder owns one dialog, and build returns that same instance every time.
		 */
		private final TimePickerDialog dialog = new TimePickerDialog();

		public Builder setTitleStringId(String title) {
			dialog.title = title;
			return this;
		}

		public Builder setCallBack(OnDateSetListener callBack) {
			dialog.callBack = callBack;
			return this;
		}

		/** Whether the wheels wrap around from their last value to the first. */
		public Builder setCyclic(boolean cyclic) {
			dialog.cyclic = cyclic;
			return this;
		}

		/** The earliest time that can be picked. */
		public Builder setMinMillseconds(long millseconds) {
			dialog.minMillseconds = millseconds;
			return this;
		}

		/** The time shown when the dialog opens (the minimum if that is later). */
		public Builder setCurrentMillseconds(long millseconds) {
			dialog.currentMillseconds = millseconds;
			return this;
		}

		/** Colour of the title bar and the buttons' text. */
		public Builder setThemeColor(int color) {
			dialog.themeColor = color;
			return this;
		}

		public Builder setType(Type type) {
			dialog.type = type;
			return this;
		}

		public TimePickerDialog build() {
			return dialog;
		}
	}
}
