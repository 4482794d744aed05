/*
 * Receives the time confirmed with OK, in milliseconds with the seconds zeroed.
 */
package com.lm.android.widgets.timepicker.listener;

import com.lm.android.widgets.timepicker.TimePickerDialog;

/**
 * Hears the time the user confirmed in a {@link TimePickerDialog}.
 */
public interface OnDateSetListener {
	void onDateSet(TimePickerDialog timePickerDialog, long millseconds);
}
