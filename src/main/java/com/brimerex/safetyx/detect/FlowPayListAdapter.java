/*
 * Fills the package grid. Each cell shows a package's size, an optional discount badge and an
 * enabled or grey state taken from FlowDataPayActivity.inputMobileFlag. Tapping a cell stores its
 * id and computed price in the activity's static fields, updates the charge button's text and
 * moves the highlight from the previously tapped cell. The activity swaps in new data with
 * setflowList followed by notifyDataSetChanged.
 */
package com.brimerex.safetyx.detect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimerex.safetyx.R;
import com.brimerex.safetyx.detect.FlowDataPayActivity.FlowBean;

import java.text.DecimalFormat;
import java.util.List;

public class FlowPayListAdapter extends BaseAdapter {
	
	private List<FlowBean> flowList;
	private Context context;
	/**
	 * Holder of the last tapped cell, the only one with the pressed style. A new tap restores its
	 * normal style.
	 */
	private PayItemHolder lastPayHolderTag;
	public int defaultPosition = 0;
	public Button phone_charge_btn;
	
	public FlowPayListAdapter(Context context, List<FlowBean> flowList,Button phone_charge_btn) {
		this.context = context;
		this.flowList = flowList;
		this. phone_charge_btn=phone_charge_btn;
	
	}

	
	public void setflowList(List<FlowBean> mList){
		this.flowList=mList;
	}

	@Override
	public int getCount() {
		// A null list, as passed when the activity creates the adapter, counts as empty.
		return flowList != null ? flowList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return flowList != null ? flowList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayItemHolder holder = null;
		// Child views are looked up once per inflated view and cached in its tag, and recycled
		// views reuse that holder.
		if (convertView == null) {
			holder = new PayItemHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pay_list_adapter_flow_item, null);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.ll_pay_adapter_hui_bg = (LinearLayout)convertView.findViewById(R.id.ll_pay_adapter_hui_bg);
			holder.ll_pay_adapter_bg = (LinearLayout) convertView.findViewById(R.id.ll_pay_adapter_bg);
			convertView.setTag(holder);
		} else {
			holder = (PayItemHolder) convertView.getTag();
		}

		final FlowBean mBean = flowList.get(position);
		
		// The badge is drawn only when discount is above 0, coloured when cells are selectable and
		// grey otherwise. Resource 0 clears any badge left on a recycled view.
		if (mBean.getDiscount() > 0) {
			if (FlowDataPayActivity.inputMobileFlag) {
				holder.ll_pay_adapter_hui_bg.setBackgroundResource(R.drawable.ico_hui2_2x);
			}else {
				holder.ll_pay_adapter_hui_bg.setBackgroundResource(R.drawable.ico_hui2_2x_grey);
			}
		}else {
			holder.ll_pay_adapter_hui_bg.setBackgroundResource(0);
		}
		
		holder.tv_money.setText(mBean.getFace()+"M");
		
		final PayItemHolder payHolder = holder;
		
		// The listener is replaced on each bind so it captures this position's bean and holder.
		payHolder.ll_pay_adapter_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//选择
				setPayMoney(mBean);
				
				// Tapping the already highlighted cell still updates the price but skips the
				// restyle.
				if (lastPayHolderTag != payHolder) {
					payHolder.ll_pay_adapter_bg.setBackgroundResource(R.drawable.pay_item_bg_press_flow);
					payHolder.tv_money.setTextColor(context.getResources().getColor(R.color.white));
					
					if (lastPayHolderTag != null) {
						lastPayHolderTag.ll_pay_adapter_bg.setBackgroundResource(R.drawable.pay_item_style_flow);
						lastPayHolderTag.tv_money.setTextColor(context.getResources().getColor(R.color.black));
					}
					
					lastPayHolderTag = payHolder;
				}
				
			}
		});
		
		// A disabled cell ignores clicks, so packages can be chosen only once a list has loaded
		// for a number.
		if (FlowDataPayActivity.inputMobileFlag) {
			holder.ll_pay_adapter_bg.setEnabled(true);
			holder.tv_money.setTextColor(context.getResources().getColor(R.color.black));
		}else {
			holder.ll_pay_adapter_bg.setEnabled(false);
			holder.tv_money.setTextColor(context.getResources().getColor(R.color.pay_sale_money_gray));
		}
		
		return convertView;
	}
	
		/**
		 * The payable amount is price times discount when discount is above 0, otherwise the
		 * price, formatted to two decimals. For example, price 10 with discount 0.9 gives "9.00",
		 * and with discount 0 gives "10.00". payMoneyPrice keeps the undiscounted float text, such
		 * as "10.0".
		 */
		private void setPayMoney(FlowBean flow) {
			FlowDataPayActivity.payMoneyPrice = flow.getPrice()+"";
			float totalFlowPrice = flow.getDiscount() > 0 ? flow.getPrice()* flow.getDiscount() : flow.getPrice();
			FlowDataPayActivity.realitePayMoney = new DecimalFormat("##0.00").format(totalFlowPrice);
			FlowDataPayActivity.payFlowID = flow.getId();
			
			phone_charge_btn.setText(context.getString(R.string.btn_pay_now)+":￥"+FlowDataPayActivity.realitePayMoney);
		}
	
	class PayItemHolder {
		TextView tv_money ;
		LinearLayout ll_pay_adapter_bg;
		LinearLayout ll_pay_adapter_hui_bg;
	}

	
}
