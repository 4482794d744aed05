/*
 * Shows elapsed time as HH:mm:ss and refreshes it once a second while running. Time is kept as
 * counted, the ms gathered before the current run, plus the elapsed-realtime span since runStart,
 * so getRemainTime and the hour, minute and second getters are exact between ticks. start resets
 * the count, pause folds the running span into counted, and restart begins a new span. The ticker
 * reposts itself only while running; it is removed on detach and started again on attach.
 */
package com.lm.android.widgets.countuptimer;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * A stopwatch shown as HH:mm:ss: counts up from the time given to {@link #start(long)}, can be
 * paused and resumed, and reports the time counted so far in milliseconds.
 */
public class CountupView extends TextView {

	private static final long TICK = 1000L;

	/** Time counted before the current run, in ms. */
	private long counted;
	/** SystemClock.elapsedRealtime() when the current run began. */
	private long runStart;
	private boolean running;

	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			if (running) {
				updateText();
				postDelayed(this, TICK);
			}
		}
	};

	public CountupView(Context context) {
		super(context);
	}

	public CountupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountupView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Starts counting up from millis (the time already spent). */
	public void start(long millis) {
		// Drops any pending tick first, so calling start twice never leaves two tick chains
		// posted.
		removeCallbacks(ticker);
		counted = millis;
		runStart = SystemClock.elapsedRealtime();
		running = true;
		ticker.run();
	}

	/** Stops counting and keeps the time counted so far. */
	public void pause() {
		if (running) {
			// Reads the total before clearing running, because getRemainTime adds the live span
			// only while running is true.
			counted = getRemainTime();
			running = false;
			removeCallbacks(ticker);
			updateText();
		}
	}

	/** Goes on counting after {@link #pause()}. */
	public void restart() {
		if (!running) {
			runStart = SystemClock.elapsedRealtime();
			running = true;
			ticker.run();
		}
	}

	/** The time counted so far, in milliseconds. */
	public long getRemainTime() {
		return running ? counted + SystemClock.elapsedRealtime() - runStart : counted;
	}

	/** Whole hours of the time counted. */
	public int getHour() {
		// For 3,725,000 ms this gives 1, and the minute and second getters give 2 and 5.
		return (int) (getRemainTime() / 3600000L);
	}

	/** Minutes past the whole hours. */
	public int getMinute() {
		return (int) (getRemainTime() % 3600000L / 60000L);
	}

	/** Seconds past the whole minutes. */
	public int getSecond() {
		return (int) (getRemainTime() % 60000L / 1000L);
	}

	private void updateText() {
		setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", getHour(), getMinute(), getSecond()));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (running) {
			removeCallbacks(ticker);
			ticker.run();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(ticker);
		super.onDetachedFromWindow();
	}
}
