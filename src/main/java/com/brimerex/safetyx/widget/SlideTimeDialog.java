/*
 * Builds a dialog in code with no window title: a title row, a date picker, a 24-hour time picker
 * and two equal-width buttons. Cancel only closes it. Confirm closes it and then reads both
 * pickers once for the listener.
 */
package com.brimerex.safetyx.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * A dialog to pick a date and a time (spinners, starting at now) under a title; its confirm
 * button reports them to the OnTimeSelectListener with the month 1-based.
 */
public class SlideTimeDialog extends Dialog {

	public interface OnTimeSelectListener {
		void onSelectTime(int year, int monthOfYear, int day, int hour, int minute);
	}

	private final TextView titleView;
	private OnTimeSelectListener listener;

	public SlideTimeDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);

		titleView = new TextView(context);
		titleView.setId(android.R.id.title);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(pad, pad, pad, pad);
		content.addView(titleView);

		// Widget.DatePicker is the spinner style; a TimePicker without a style is a spinner too.
		final DatePicker datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
		final TimePicker timePicker = new TimePicker(context, null, 0, 0);
		// The spinner shows hours 0 to 23, the same range that getHour reports.
		timePicker.setIs24HourView(true);
		content.addView(datePicker);
		content.addView(timePicker);

		LinearLayout buttons = new LinearLayout(context);
		Button cancel = new Button(context);
		cancel.setId(android.R.id.button2);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button ok = new Button(context);
		ok.setId(android.R.id.button1);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					// DatePicker months count from 0, so 1 is added: March is read as 2 and
					// reported as 3. The values are read at tap time, after dismiss, from the
					// pickers this closure still holds.
					listener.onSelectTime(datePicker.getYear(), datePicker.getMonth() + 1,
							datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute());
				}
			}
		});
		// A width of 0 with weight 1 on each button splits the row evenly between them; the second
		// button gets its own copy of the params rather than sharing one object.
		LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(cancel, half);
		buttons.addView(ok, new LinearLayout.LayoutParams(half));
		content.addView(buttons);
		setContentView(content);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}
}
