/*
 * Builds a dialog in code with no window title: a centred title row above a list of the given
 * strings. A tap dismisses it, then passes the tapped position and its string to whatever listener
 * is set at that moment.
 */
package com.brimerex.safetyx.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A dialog listing the given items under a title; tapping one closes it and reports the index and
 * text to the OnSelectListener.
 */
public class SlideSelectDialog extends Dialog {

	public interface OnSelectListener {
		void onSelectTime(int index, String item);
	}

	private final TextView titleView;
	private OnSelectListener listener;

	public SlideSelectDialog(Context context, int theme, final String[] items) {
		super(context, theme);
		// This has to come before setContentView, because a window feature must be requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);

		titleView = new TextView(context);
		titleView.setId(android.R.id.title);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(pad, pad, pad, pad);
		content.addView(titleView);

		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (listener != null) {
					// The position indexes items directly because this list has no header rows;
					// with no listener set, a tap only closes the dialog.
					listener.onSelectTime(position, items[position]);
				}
			}
		});
		content.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(content);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}
}
