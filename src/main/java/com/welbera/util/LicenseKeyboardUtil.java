/*
 * Turns the activity's KeyboardView into a plate entry pad over an array of boxes. nextBox is the
 * only state: a key writes its code as a character into that box and advances, and delete steps
 * back and clears. After every key, the layout is chosen from nextBox. The constructor needs an
 * Activity already showing keyboard_view; show and hide only toggle its visibility.
 */
package com.welbera.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.EditText;

import com.welbera.ui.ParkingNumberActivity;
import com.welbera.ui.R;

/**
 * The on-screen plate keyboard of R.id.keyboard_view: each key fills the next of the plate boxes,
 * the first from the province keyboard, the rest from letters and digits; the delete key empties
 * the last filled box. When every box is filled the plate is broadcast as
 * ParkingNumberActivity.INPUT_LICENSE_COMPLETE with the extra INPUT_LICENSE_KEY.
 */
public class LicenseKeyboardUtil {
	private final Context ctx;
	private final EditText[] edits;
	private final KeyboardView keyboardView;
	private final Keyboard provinceKeyboard;
	private final Keyboard letterKeyboard;
	/** Index of the box the next key fills. */
	private int nextBox = 0;

	public LicenseKeyboardUtil(Context ctx, EditText[] edits) {
		this.ctx = ctx;
		this.edits = edits;
		provinceKeyboard = new Keyboard(ctx, R.xml.province_short_keyboard);
		letterKeyboard = new Keyboard(ctx, R.xml.lettersanddigit_keyboard);
		keyboardView = (KeyboardView) ((Activity) ctx).findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(provinceKeyboard);
		keyboardView.setPreviewEnabled(false);
		// listener is set up by a field initializer, which runs before the constructor body, so it
		// is ready here although declared below.
		keyboardView.setOnKeyboardActionListener(listener);
	}

	private final KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// nextBox runs from 0 to edits.length; at 0, delete does nothing, and at edits.length,
			// character keys are ignored but delete still works.
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (nextBox > 0) {
					nextBox--;
					edits[nextBox].setText("");
				}
			} else if (nextBox < edits.length) {
				// The key code becomes the character, so each key's code must be the code of the
				// character it shows.
				edits[nextBox].setText(String.valueOf((char) primaryCode));
				nextBox++;
				// With three boxes, the third key makes nextBox 3 and sends the broadcast;
				// deleting and retyping the last box sends it again.
				if (nextBox == edits.length) {
					StringBuilder license = new StringBuilder();
					for (EditText edit : edits) {
						license.append(edit.getText());
					}
					Intent intent = new Intent(ParkingNumberActivity.INPUT_LICENSE_COMPLETE);
					intent.putExtra(ParkingNumberActivity.INPUT_LICENSE_KEY, license.toString());
					ctx.sendBroadcast(intent);
				}
			}
			// Province keys show only while box 0 is next, so deleting back to the first box
			// brings them back.
			keyboardView.setKeyboard(nextBox == 0 ? provinceKeyboard : letterKeyboard);
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	public void showKeyboard() {
		keyboardView.setVisibility(View.VISIBLE);
	}

	public void hideKeyboard() {
		keyboardView.setVisibility(View.GONE);
	}
}
