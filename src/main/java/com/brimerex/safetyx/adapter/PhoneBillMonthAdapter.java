/*
 * Lists monthly phone bills with a Chinese month name, the year and the total in yuan, and opens
 * MyPhoneBillDetail for a tapped month. Each bean's month string is read as four year digits
 * followed by two month digits. The year is made visible only when it differs from the current
 * calendar year. The click listener is rebound on every getView call, so a recycled row always
 * opens the month it currently shows.
 */
package com.brimerex.safetyx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimerex.safetyx.R;
import com.brimerex.safetyx.bean.PhoneBillMonth;
import com.brimerex.safetyx.usercenter.MyPhoneBillDetail;
import com.brimerex.safetyx.util.ToastUtil;

import java.util.Calendar;
import java.util.List;

/**
 * 我的话费月账单列表适配器
 * 
 */
public class PhoneBillMonthAdapter extends BaseAdapter {

	private Context context;
	private List<PhoneBillMonth> months;

	/**
	 * 配置适配器
	 * 
	 * @param context
	 *            Activity上下文
	 * @param months
	 *            月账单列表
	 */
	public PhoneBillMonthAdapter(Context context, List<PhoneBillMonth> months) {
		this.context = context;
		this.months = months;
	}
	public void setMonths(List<PhoneBillMonth> months) {
		this.months = months;
	}
	@Override
	public int getCount() {
		return months.size();
	}

	@Override
	public Object getItem(int i) {
		return months.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final PhoneBillMonth bill = months.get(i);
		PhoneBillMonthViewHolder holder;
		if (view == null) {
			holder = new PhoneBillMonthViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.my_phone_bill_month_adapter_item, null);
			holder.itemLayout = (LinearLayout) view.findViewById(R.id.llPhoneBillItem);
			holder.moneyText = (TextView) view
					.findViewById(R.id.tvMoney);
			holder.monthText = (TextView) view.findViewById(R.id.tvMonth);
			holder.yearText = (TextView) view.findViewById(R.id.tvYear);

			view.setTag(holder);
		} else {
			holder = (PhoneBillMonthViewHolder) view.getTag();
		}
		String month = bill.getMonth();
		// Characters 0 to 3 are the year and 4 to 5 the month, so a value shaped like yyyyMM with
		// month 07 shows "七月". Strings shorter than six characters throw.
		String year = month.substring(0,4);
		String monthInt = month.substring(4,6);
		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		holder.monthText.setText(monthName(monthInt));
		holder.yearText.setText(year);
		// The boxed Integer is unboxed for the comparison, so the check is numeric, and a
		// non-numeric year throws NumberFormatException. Current-year rows use INVISIBLE, so the
		// year keeps its space.
		if(curYear!=Integer.valueOf(year)){
			holder.yearText.setVisibility(View.VISIBLE);
		}else{
			holder.yearText.setVisibility(View.INVISIBLE);
		}
		holder.moneyText.setText(bill.getAmount_total()+"元");

		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String month = bill.getMonth();
				ToastUtil.showToast(context,"详单");
				Intent intent = new Intent(context,MyPhoneBillDetail.class);
				// The month string reaches the detail screen under the extra key "month", read
				// from the final bean captured at bind time.
				intent.putExtra("month",month);
				context.startActivity(intent);
			}
		});

        return view;
    }


	/**
	 * Maps 1 to 11 to their Chinese names. Any other number that parses, such as 12, 0 or 13,
	 * keeps the default "十二月". A non-numeric string throws NumberFormatException.
	 */
	private String monthName(String month) {
		String name = "十二月";
		switch (Integer.valueOf(month)) {
			case 1:
				name = "一月";
				break;
			case 2:
				name = "二月";
				break;

			case 3:
				name = "三月";
				break;

			case 4:
				name = "四月";
				break;

			case 5:
				name = "五月";
				break;

			case 6:
				name = "六月";
				break;

			case 7:
				name = "七月";
				break;

			case 8:
				name = "八月";
				break;

			case 9:
				name = "九月";
				break;
			case 10:
				name = "十月";
				break;
			case 11:
				name = "十一月";
				break;

		}
		return name;
	}

	final static class PhoneBillMonthViewHolder {
		LinearLayout itemLayout;
		TextView monthText;
		TextView yearText;

		TextView moneyText;
	}

}
