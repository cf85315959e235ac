/*
 * Feeds a ListView with one row per WalletBill, showing the date and time, a type label, a
 * description and a signed amount. The label and the sign both come from one check on the bill
 * type, and rows reuse a holder kept as the view tag.
 */
package com.brimerex.safetyx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimerex.safetyx.R;
import com.brimerex.safetyx.bean.WalletBill;
import com.brimerex.safetyx.util.ToastUtil;

import java.util.List;

public class WalletBillAdapter extends BaseAdapter {
    private Context context = null;

    private List<WalletBill> bills = null;

    public WalletBillAdapter(Context context, List<WalletBill> bills) {
        this.context = context;
        this.bills = bills;
    }

    /**
     * Only replaces the list; the rows on screen change once notifyDataSetChanged is called.
     */
    public void setBills(List<WalletBill> bills) {
        this.bills = bills;
    }

    @Override
    public int getCount() {
        return bills.size();
    }

    @Override
    public Object getItem(int position) {
        return bills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final WalletBill bill = bills.get(position);
        WalletBillViewHolder viewHolder = null;

        if (null == convertView) {
            viewHolder = new WalletBillViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.wallet_bill_adapter_item, null);
            viewHolder.chargeType = (TextView) convertView.findViewById(R.id.tvChargeType);
            viewHolder.callDate = (TextView) convertView.findViewById(R.id.tvCallDate);
            viewHolder.callTime = (TextView) convertView.findViewById(R.id.tvCallTime);
            viewHolder.chargeTxt = (TextView) convertView.findViewById(R.id.tvChargeTxt);
            viewHolder.chargeNum = (TextView) convertView.findViewById(R.id.tvChargeNum);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (WalletBillViewHolder) convertView.getTag();
        }

        // The add time is split on a space; for a time part such as 09:05:59, the first five
        // characters give 09:05. If there is no space, both views are left as they are.
        String[] date=bill.getLgAddTimeBack().split(" ");
        if(date.length>1){
            viewHolder.callDate.setText(ToastUtil.formatDate(bill.getLgAddTimeBack(), "MM-dd"));
            viewHolder.callTime.setText(date[1].substring(0,5));
        }
        String chargeType = "";
        String symbol="";
        // Only the exact value recharge counts as income and gets a plus sign. Any other type
        // counts as spending with a minus, so an amount of 5 shows as -5. A null type throws
        // NullPointerException here.
        if(bill.getLgType().equals("recharge")){
            symbol="+";
            chargeType = context.getString(R.string.charge_uinker);
        }else{
            symbol="-";
            chargeType =context.getString(R.string.recharge_type_xiaofei);
        }
        viewHolder.chargeType.setText(chargeType);
        viewHolder.chargeTxt.setText(bill.getLgDesc());
        viewHolder.chargeNum.setText(symbol + bill.getLgAvAmount());
        return convertView;
    }

    static final class WalletBillViewHolder {
        TextView chargeType;
        TextView callDate;
        TextView callTime;
        TextView chargeTxt;
        TextView chargeNum;
    }
}
