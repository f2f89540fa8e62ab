/*
 * Runs a CountDownTimer of max seconds that relabels the button every interval seconds and calls
 * the listener at the end. Nothing resets the button's text when the timer finishes.
 */
package com.welbera.custom;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on a button: shows the text and the seconds left, then calls the listener.
 */
public class CountDownButtonHelper {

	public interface OnFinishListener {
		void finish();
	}

	private final CountDownTimer timer;
	private OnFinishListener listener;

	public CountDownButtonHelper(final Button button, final String text, int max, int interval) {
		timer = new CountDownTimer(max * 1000L, interval * 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up: 4,200 ms left shows (4200 + 999) / 1000 = 5.
				button.setText(text + "(" + ((millisUntilFinished + 999) / 1000) + ")");
			}

			@Override
			public void onFinish() {
				if (listener != null) {
					listener.finish();
				}
			}
		};
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public void start() {
		timer.start();
	}
}
