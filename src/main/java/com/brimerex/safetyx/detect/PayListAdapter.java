/*
 * Binds a list of MoneyBean entries to rows that show the face value and a sale price worked out
 * from the entry's discount. Row views are reused through a PayItemHolder stored as the view tag.
 * Styling also depends on the static PhonePayActivity.inputMobileFlag. That flag is read in each
 * getView call, so a change to it only shows once the rows are bound again.
 */
package com.brimerex.safetyx.detect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimerex.safetyx.R;
import com.brimerex.safetyx.detect.PhonePayActivity.MoneyBean;

import java.text.DecimalFormat;
import java.util.List;

public class PayListAdapter extends BaseAdapter{
	
	private Context context;
	private List<MoneyBean> moneyList;
	
	public PayListAdapter(Context context,List<MoneyBean> moneyList){
		this.context=context;
		this.moneyList=moneyList;
	}
	/**
	 * Does not call notifyDataSetChanged, so the list redraws only after that is called.
	 */
	public void setMoneylist(List<MoneyBean> moneyList) {
		this.moneyList = moneyList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of throwing.
		return moneyList!=null ? moneyList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return moneyList!=null ? moneyList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View view, ViewGroup container) {
		PayItemHolder holder;
		if(view==null){
			holder=new PayItemHolder();
			view=LayoutInflater.from(context).inflate(R.layout.pay_list_adapter_item, null);
			holder.tv_money=(TextView) view.findViewById(R.id.tv_money);
			holder.tv_sale_money=(TextView) view.findViewById(R.id.tv_sale_money);
			holder.ll_pay_adapter_hui_bg = (LinearLayout) view.findViewById(R.id.ll_pay_adapter_hui_bg);

			// The tag lets later calls with a recycled view skip inflating and the findViewById
			// lookups.
			view.setTag(holder);
		}else{
			holder=(PayItemHolder) view.getTag();
		}
		MoneyBean moneyBean=moneyList.get(position);


		// Only discounted entries get the badge background; setting 0 clears any badge left on a
		// recycled row.
		if(moneyBean.getDiscount()>0){
			if (PhonePayActivity.inputMobileFlag){
				holder.ll_pay_adapter_hui_bg.setBackgroundResource(R.drawable.ico_hui2_2x);

			}else{
				holder.ll_pay_adapter_hui_bg.setBackgroundResource(R.drawable.ico_hui2_2x_grey);
			}
		}else{
			holder.ll_pay_adapter_hui_bg.setBackgroundResource(0);
		}

		//计算售价
		holder.tv_money.setText(moneyBean.getFace() + "元");
		float rawMoney=Float.valueOf(moneyBean.getFace());
		// The discount is a multiplier: face "50" with discount 0.9 gives 45.00, and a discount of
		// 0 or less keeps the face value, so "30" shows 30.00.
		float saleMoney=moneyBean.getDiscount()>0 ? rawMoney*moneyBean.getDiscount() : rawMoney;
		// Keeps two decimals and at least one integer digit, so 0.5 prints as "0.50".
		DecimalFormat decimalFormat = new DecimalFormat("##0.00");
		String saleMoneyText = decimalFormat.format(saleMoney);

		holder.tv_sale_money.setVisibility(View.VISIBLE);
		holder.tv_sale_money.setText("售价:" + saleMoneyText + "元");


        if (PhonePayActivity.inputMobileFlag) {
            holder.tv_money.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.tv_money.setTextColor(context.getResources().getColor(R.color.pay_sale_money_gray));
        }
		
		return view;
	}
	
	class PayItemHolder{
		TextView tv_money;
		TextView tv_sale_money;
		LinearLayout ll_pay_adapter_hui_bg;
	}

}
