/*
 * Lists the user's lite equipment, one row per bean, showing its name and a signal icon chosen
 * from its RSSI. getView reuses rows through a cached holder and passes each RSSI to
 * setSignalIcon, which maps it to one of five drawables.
 */
package com.brimerex.safetyx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimerex.safetyx.R;
import com.brimerex.safetyx.bean.LiteBean;
import com.brimerex.safetyx.util.LogUtil;

import java.util.List;

/**
 * 我的一体机
 */
public class MyEquipmentLiteAdapter extends BaseAdapter {

	private Context context;
	private List<LiteBean> equipments;

	/**
	 * 配置适配器
	 * 
	 * @param context
	 *            Activity上下文
	 * @param lites
	 *            一体机列表
	 */
	public MyEquipmentLiteAdapter(Context context, List<LiteBean> lites) {
		this.context = context;
		this.equipments = lites;
	}



	@Override
	public int getCount() {
		return equipments.size();
	}

	@Override
	public Object getItem(int i) {
		return equipments.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		LiteBean equipment = equipments.get(i);
		MyEquipmentLiteViewHolder holder;
		if (view == null) {
			holder = new MyEquipmentLiteViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.my_equipment_lite_adapter_item, null);

			holder.nameText = (TextView) view
					.findViewById(R.id.tvName);
			holder.signalImage = (ImageView) view.findViewById(R.id.ivSignal);
			view.setTag(holder);
		} else {
			holder = (MyEquipmentLiteViewHolder) view.getTag();
		}

		holder.nameText.setText(equipment.getName());
		// Runs on every bind, and the clamped value always hits a case, so a recycled row never
		// keeps the previous item's icon.
		setSignalIcon(holder.signalImage, equipment.getRssi());
		return view;
	}


	final static class MyEquipmentLiteViewHolder {
		TextView nameText;
		ImageView signalImage;
	}


	/**
	 * Takes 20 off the magnitude, clamps the result to 1..100 and splits that range into five
	 * 20-wide bands with ceil(s / 20.0). The smallest magnitudes get ico_signal_5. For example,
	 * RSSI -65 gives 45, and 45 / 20.0 = 2.25 rounds up to 3, so ico_signal_3. RSSI -30 gives 10,
	 * band 1. RSSI -130 gives 110, clamped to 100, band 5, so ico_signal_1.
	 */
	private void setSignalIcon(ImageView signalImage, int signal) {
		int s = Math.abs(signal) - 20;
		s = s > 100 ? 100 : s;
		// Magnitudes of 20 or less give 0 or a negative value; raising them to 1 keeps them in
		// band 1 (for example -15 becomes -5 and then 1).
		s = s < 1 ? 1 : s;
		LogUtil.logInfo("==========setSignal=============="
				+ "signal:" + signal);
		switch ((int) Math.ceil(s / 20.0)) {
			case 1:
				signalImage.setImageResource(R.drawable.ico_signal_5);
				break;

			case 2:
				signalImage.setImageResource(R.drawable.ico_signal_4);
				break;

			case 3:
				signalImage.setImageResource(R.drawable.ico_signal_3);
				break;

			case 4:
				signalImage.setImageResource(R.drawable.ico_signal_2);
				break;

			case 5:
				signalImage.setImageResource(R.drawable.ico_signal_1);
				break;

		}
	}
}
