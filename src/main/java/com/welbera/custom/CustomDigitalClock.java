/*
 * The ticker reads endTime on every run and schedules itself again a second later until the time
 * is up. So setEndTime() both restarts the count and resets the five-minute notice.
 */
package com.welbera.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A countdown to an end time (epoch ms), shown as "d天 HH:mm:ss" and updated every second. The
 * listener hears once when five minutes are left and when the time is up. A detached clock
 * stops ticking until it is attached again (View.postDelayed holds the tick).
 */
public class CustomDigitalClock extends TextView {

	public interface ClockListener {
		void timeEnd();

		void remainFiveMinutes();
	}

	private long endTime;
	private ClockListener clockListener;
	private boolean fiveMinutesTold;

	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			// Drops any pending tick first, so calling setEndTime() while counting leaves one
			// chain of ticks, not two.
			removeCallbacks(this);
			long left = endTime - System.currentTimeMillis();
			if (left <= 0) {
				setText("已结束");
				if (clockListener != null) {
					clockListener.timeEnd();
				}
				return;
			}
			// An end time already under five minutes away triggers the notice on the very first
			// tick.
			if (left <= 5 * 60 * 1000 && !fiveMinutesTold) {
				fiveMinutesTold = true;
				if (clockListener != null) {
					clockListener.remainFiveMinutes();
				}
			}
			long seconds = left / 1000;
			// left = 90,061,000 ms gives 90061 s, shown as 1天 01:01:01.
			setText(String.format("%d天 %02d:%02d:%02d", seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60));
			postDelayed(this, 1000);
		}
	};

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
		fiveMinutesTold = false;
		ticker.run();
	}

	public void setClockListener(ClockListener clockListener) {
		this.clockListener = clockListener;
	}
}
