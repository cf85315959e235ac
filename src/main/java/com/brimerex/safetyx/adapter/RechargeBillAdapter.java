/*
 * Feeds a ListView with one row per RechargeBillBean, showing the date and time, a category label,
 * the bill message and the amount. Rows reuse a holder kept as the view tag, so getView only binds
 * data on recycled rows.
 */
package com.brimerex.safetyx.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimerex.safetyx.R;
import com.brimerex.safetyx.bean.RechargeBillBean;
import com.brimerex.safetyx.util.ToastUtil;

import java.util.List;

public class RechargeBillAdapter extends BaseAdapter {
    private Context context = null;

    private List<RechargeBillBean> bills = null;

    public RechargeBillAdapter(Context context, List<RechargeBillBean> bills) {
        this.context = context;
        this.bills = bills;


    }

    /**
     * Only replaces the list; the rows on screen change once notifyDataSetChanged is called.
     */
    public void setBills(List<RechargeBillBean> bills) {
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
        final RechargeBillBean bill = bills.get(position);
        RechargeBillViewHolder viewHolder = null;

        if (null == convertView) {
            viewHolder = new RechargeBillViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.wallet_bill_adapter_item, null);
            viewHolder.chargeType = (TextView) convertView.findViewById(R.id.tvChargeType);
            viewHolder.callDate = (TextView) convertView.findViewById(R.id.tvCallDate);
            viewHolder.callTime = (TextView) convertView.findViewById(R.id.tvCallTime);
            viewHolder.chargeTxt = (TextView) convertView.findViewById(R.id.tvChargeTxt);
            viewHolder.chargeNum = (TextView) convertView.findViewById(R.id.tvChargeNum);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RechargeBillViewHolder) convertView.getTag();
        }
        // The log time is split on a space into a date part and a time part; for a time part such
        // as 13:45:30, the first five characters give 13:45. The time part needs at least five
        // characters, or substring throws.
        String[] date= bill.getLogTimeBack().split(" ");
        // Without a space in the value, both the date view and the time view are left as they are.
        if(date.length>1){
            viewHolder.callDate.setText(ToastUtil.formatDate(bill.getLogTimeBack(), "MM-dd"));
            viewHolder.callTime.setText(date[1].substring(0,5));
        }

        String chargeType = "";
        // Log types 1 and 2 each map to their own string resource, and any other value, including
        // 0 or a negative, gets the international label.
        if(bill.getLogType()==1){
           chargeType+= context.getString(R.string.recharge_phonefare);
        }else if(bill.getLogType()==2){
            chargeType+=context.getString(R.string.recharge_flow);
        }else{
            String international=context.getString(R.string.recharge_flow_international);
              international= "国际<br/>流量";
            chargeType+=international;
        }
        // Html.fromHtml turns the <br/> in the label into a line break, so that label shows on two
        // lines.
        viewHolder.chargeType.setText(Html.fromHtml(chargeType));
        viewHolder.chargeTxt.setText(bill.getLogMsg());
        // The amount always gets a leading plus, so 20 is shown as +20.
        viewHolder.chargeNum.setText("+" + bill.getLogAmount());
        return convertView;
    }

    static final class RechargeBillViewHolder {
        TextView chargeType;
        TextView callDate;
        TextView callTime;
        TextView chargeTxt;
        TextView chargeNum;
    }
}
