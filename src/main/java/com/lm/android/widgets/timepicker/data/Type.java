package com.lm.android.widgets.timepicker.data;

/**
 * Which fields the time picker shows.
 */
public enum Type {
	/** Year, month, day, hour and minute. */
	ALL
}
