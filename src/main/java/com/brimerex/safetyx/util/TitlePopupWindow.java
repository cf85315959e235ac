/*
 * Rows live in the items list, which the anonymous adapter reads directly. addItem appends a row
 * and calls notifyDataSetChanged, so a list that is already showing picks up the new row. Because
 * the window is focusable and outside-touchable with a background set, it closes on a tap outside
 * it or on Back.
 */
package com.brimerex.safetyx.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of IconText rows shown under a title; choosing a row closes it and tells the
 * OnTitleSelectedListener which item (and index) was chosen.
 */
public class TitlePopupWindow extends PopupWindow {

	public interface OnTitleSelectedListener {
		void onItemSelected(IconText item, int index);
	}

	private final Context context;
	private final List<IconText> items = new ArrayList<IconText>();
	private final BaseAdapter adapter;
	/**
	 * Null until setOnTitleSelectedListener is called; until then a row tap only closes the
	 * window.
	 */
	private OnTitleSelectedListener listener;

	public TitlePopupWindow(Context context, int width, int height) {
		super(context);
		this.context = context;
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are reused when the ListView passes one back, and newRow builds a new one
				// only when convertView is null. Text and left icon are overwritten each time, so
				// no old row content remains.
				TextView row = convertView != null ? (TextView) convertView : newRow();
				IconText item = items.get(position);
				row.setText(item.text);
				row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
				return row;
			}
		};
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The window is dismissed before the listener runs, so a listener that shows it
				// again is not undone by this dismiss.
				dismiss();
				if (listener != null) {
					listener.onItemSelected(items.get(position), position);
				}
			}
		});
		setContentView(list);
	}

	private TextView newRow() {
		// 12 dp converted to pixels, e.g. 36 px at density 3.0, used for all four paddings and the
		// icon-to-text gap.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		TextView row = new TextView(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		row.setCompoundDrawablePadding(pad);
		row.setTextColor(Color.BLACK);
		return row;
	}

	public void setOnTitleSelectedListener(OnTitleSelectedListener listener) {
		this.listener = listener;
	}

	public void addItem(IconText item) {
		items.add(item);
		adapter.notifyDataSetChanged();
	}

	/** Shows the list below anchor. */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
