/*
 * Shows the user's own insurance policies, one row per bean with name, number, provider, cid,
 * owner and exp text. getView inflates a row only when no recycled view is given and keeps its
 * text views in a holder set as the tag. It refills all six fields on every call, so reused rows
 * carry no stale values. setPolicies swaps the backing list.
 */
package com.brimerex.safetyx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimerex.safetyx.R;
import com.brimerex.safetyx.bean.InsurancePolicyBean;

import java.util.List;

/**
 * 我的保险
 */
public class MyInsurancePolicyAdapter extends BaseAdapter {

    private Context context;
    /**
     * Indexed directly by position, and getCount reports its size, so it must not be null when the
     * list view asks for rows.
     */
    private List<InsurancePolicyBean> policies;

    /**
     * 配置适配器
     *
     * @param context  Activity上下文
     * @param policies 保险产品列表
     */
    public MyInsurancePolicyAdapter(Context context, List<InsurancePolicyBean> policies) {
        this.context = context;
        this.policies = policies;
    }

    public void setPolicies(List<InsurancePolicyBean> policies) {
        // Replaces the reference only; observers are not notified here, so notifyDataSetChanged is
        // needed before the rows refresh.
        this.policies = policies;
    }

    @Override
    public int getCount() {
        return policies.size();
    }

    @Override
    public Object getItem(int i) {
        return policies.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is returned as the id, so the same policy gets a different id if earlier
        // items are removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        InsurancePolicyBean policy = policies.get(i);
        MyInsurancePolicyViewHolder holder;
        if (view == null) {
            holder = new MyInsurancePolicyViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.my_insurance_policy_adapter_item, null);
            holder.nameText = (TextView) view
                    .findViewById(R.id.tvname);
            holder.providerText = (TextView) view.findViewById(R.id.tvprovider);
            holder.numberText = (TextView) view.findViewById(R.id.tvnumber);
            holder.cidText = (TextView) view.findViewById(R.id.tvcid);
            holder.ownerText = (TextView) view.findViewById(R.id.tvowner);
            holder.expText = (TextView) view.findViewById(R.id.tvexp);

            view.setTag(holder);
        } else {
            holder = (MyInsurancePolicyViewHolder) view.getTag();
        }
        String name = policy.getName();
        holder.nameText.setText(name);
        holder.numberText.setText(policy.getNumber());
        holder.providerText.setText(policy.getProvider());
        holder.cidText.setText(policy.getCid());
        holder.ownerText.setText(policy.getOwner());
        holder.expText.setText(policy.getExp());

        return view;
    }

    final static class MyInsurancePolicyViewHolder {
        TextView nameText;
        TextView providerText;
        TextView numberText;
        TextView cidText;
        TextView ownerText;
        TextView expText;
    }
}
