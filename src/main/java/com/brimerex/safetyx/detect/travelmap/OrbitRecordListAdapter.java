/*
 * Adapts a list of PathRecord to two-line rows, reusing recycled views, and formats each record's
 * stored duration for display.
 */
package com.brimerex.safetyx.detect.travelmap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 旅途列表的适配器: 每行显示旅途日期, 以及距离(米)和时长(时:分:秒)。
 */
public class OrbitRecordListAdapter extends BaseAdapter {
	private Context context;
	private List<PathRecord> list;

	public OrbitRecordListAdapter(Context context, List<PathRecord> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The view is inflated only when there is no recycled one to reuse.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		PathRecord record = list.get(position);
		// Duration is stored as text in seconds and truncated to whole seconds. For example,
		// "3725.8" becomes 3725, shown as 01:02:05 (3725/3600=1, 3725/60%60=2, 3725%60=5). Null or
		// non-numeric text throws here.
		long seconds = (long) Double.parseDouble(record.getDuration());
		((TextView) convertView.findViewById(android.R.id.text1)).setText(record.getDate());
		((TextView) convertView.findViewById(android.R.id.text2)).setText("距离:" + record.getDistance() + "米  时长:"
				+ String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
		return convertView;
	}
}
