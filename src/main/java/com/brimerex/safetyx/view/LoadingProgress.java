package com.brimerex.safetyx.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The "loading" dialog the list screens show while they fetch: a spinner and a message (the
 * message row is left out when it is empty).
 */
public class LoadingProgress extends Dialog {

	public LoadingProgress(Context context, int theme, String msg) {
		super(context, theme);
		// Must come before setContentView, which the window requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16dp in pixels; at density 2.0 this is 32 px of padding around the content and between
		// the spinner and the text.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER_VERTICAL);
		content.setPadding(pad, pad, pad, pad);
		content.addView(new ProgressBar(context));
		// With a null or empty message, only the spinner is shown.
		if (msg != null && !msg.isEmpty()) {
			TextView text = new TextView(context);
			text.setId(android.R.id.message);
			text.setText(msg);
			text.setPadding(pad, 0, 0, 0);
			content.addView(text);
		}
		setContentView(content);
	}
}
