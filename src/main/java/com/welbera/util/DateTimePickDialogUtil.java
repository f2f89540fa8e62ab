/*
 * Opens a dialog with date and time pickers, starting them at initDateTime or at the current time.
 * On 设置 it writes the chosen moment into the given field in the shared pattern; 取消 leaves the
 * field untouched.
 */
package com.welbera.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.welbera.ui.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A date and time dialog that writes the chosen time into a field as "yyyy年MM月dd日  HH:mm" (two
 * spaces), the pattern the publish screen parses back.
 */
public class DateTimePickDialogUtil {

	/** The time the dialog opens at, in the field's pattern; null or unreadable opens at now. */
	public static String initDateTime;
	private final Activity activity;
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		// The value lands in a static field, so building another instance changes the start time
		// of every instance's next dialog.
		DateTimePickDialogUtil.initDateTime = initDateTime;
	}

	public void dateTimePicKDialog(final EditText inputDate) {
		View view = LayoutInflater.from(activity).inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		// The fresh Calendar holds the current time. The parse replaces it only when initDateTime
		// matches the pattern; a null or malformed string falls into the empty catch.
		final Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(initDateTime));
		} catch (Exception e) {
			// opens at now
		}
		// Calendar and DatePicker both count months from 0, so the month passes through unchanged.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		// 24-hour mode matches HH in the pattern: hour 9 and minute 5 come out as 09:05.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		new AlertDialog.Builder(activity).setTitle("预约时间").setView(view)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The picker values replace the calendar's fields, but seconds and
						// milliseconds keep what it held; the pattern drops them anyway.
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputDate.setText(format.format(calendar.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
