/*
 * Fills call-detail rows from PhoneBillDetail beans: a direction marker, the other party's name or
 * number, a short call date, the duration and the charge in yuan. getView reuses rows through a
 * cached holder. The name comes from the bean's user name when present, otherwise from the called
 * or caller number depending on direction.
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
import com.brimerex.safetyx.bean.PhoneBillDetail;
import com.brimerex.safetyx.util.ToastUtil;

import java.util.List;

/**
 * 我的话费详单
 *
 */
public class PhoneBillDetailAdapter extends BaseAdapter {

	private Context context;
	private List<com.brimerex.safetyx.bean.PhoneBillDetail> bills;

	/**
	 * 配置适配器
	 * 
	 * @param context
	 *            Activity上下文
	 * @param bills
	 * 话费详单列表
	 */
	public PhoneBillDetailAdapter(Context context, List<com.brimerex.safetyx.bean.PhoneBillDetail> bills) {
		this.context = context;
		this.bills = bills;
	}

	public void setBills(List<com.brimerex.safetyx.bean.PhoneBillDetail> bills) {
		this.bills = bills;
	}

	@Override
	public int getCount() {
		return bills.size();
	}

	@Override
	public Object getItem(int i) {
		return bills.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		PhoneBillDetail bill = bills.get(i);
		PhoneBillDetailViewHolder holder;
		if (view == null) {
			holder = new PhoneBillDetailViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.my_phone_bill_detail_adapter_item, null);
			holder.callTypeImage = (ImageView) view
					.findViewById(R.id.ivCallType);
			holder.userNameText = (TextView) view
					.findViewById(R.id.tvUserName);
			holder.callTimeText = (TextView) view.findViewById(R.id.tvCallTime);
			holder.durationText = (TextView) view
					.findViewById(R.id.tvdurationTime);
			holder.moneyText = (TextView) view.findViewById(R.id.tvMoney);

			view.setTag(holder);
		} else {
			holder = (PhoneBillDetailViewHolder) view.getTag();
		}
		String userName;
		// A direction equal to "inbound" shows the call-type image and takes the called number.
		// Any other value hides the image but keeps its space (INVISIBLE) and takes the caller. A
		// null direction throws here.
		if (bill.getDirection().equals("inbound")) {
			holder.callTypeImage.setVisibility(View.VISIBLE);
			userName = bill.getCalled();
		} else {
			holder.callTypeImage.setVisibility(View.INVISIBLE);
			userName = bill.getCaller();
		}
		String subName = bill.getUserName();
		// A non-null, non-empty user name replaces the number picked above.
		if(!(subName==null || subName.equals(""))){
			userName = subName;
		}
		holder.userNameText.setText(userName);
		// Keeps characters 5 to 9, so a value laid out as yyyy-MM-dd HH:mm:ss gives MM-dd. A value
		// shorter than 10 characters throws StringIndexOutOfBoundsException.
		holder.callTimeText.setText(bill.getStarttimeback().substring(5,10));
		holder.durationText.setText(ToastUtil.formatDuration(bill.getBilltime()));
		// The charge is turned into text and given the yuan suffix before display.
		holder.moneyText.setText(bill.getCharge()+"元");


        return view;
    }

	final static class PhoneBillDetailViewHolder {
		ImageView callTypeImage;
		TextView userNameText;
		TextView callTimeText;
		TextView durationText;
		TextView moneyText;
	}

}
