/*
 * Binds a list of insurance policy beans to list rows that show the name, description, provider,
 * discounted price, price and sales count. getView inflates a row only when no view is passed in
 * to reuse. It caches the row's child views in a holder stored as the view's tag and refills them
 * from the bean at the given position on every call. setPolicies swaps the backing list.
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
import com.brimerex.safetyx.bean.InsurancePolicyBean;

import java.util.List;

/**
 * 保险产品
 */
public class InsurancePolicyAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing list, indexed directly by row position, so it must not be null when the list view
     * asks for its count.
     */
    private List<InsurancePolicyBean> policies;



    public InsurancePolicyAdapter(Context context, List<InsurancePolicyBean> policies) {
        this.context = context;
        this.policies = policies;
    }

    public void setPolicies(List<InsurancePolicyBean> policies) {
        // Only replaces the reference and does not notify observers, so the rows change only after
        // notifyDataSetChanged is called.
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
        // The position doubles as the id, so a policy's id shifts when earlier items are removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        InsurancePolicyBean policy = policies.get(i);
        InsurancePolicyViewHolder holder;
        // A null view means there is no row to recycle, so a new one is inflated and its children
        // are looked up once; a recycled row reuses the holder from its tag.
        if (view == null) {
            holder = new InsurancePolicyViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.insurance_policy_adapter_item, null);
            holder.faceImage = (ImageView) view.findViewById(R.id.ivFace);

            holder.nameText = (TextView) view
                    .findViewById(R.id.tvName);

            holder.desText = (TextView) view
                    .findViewById(R.id.tvdes);

            holder.providerText = (TextView) view
                    .findViewById(R.id.tvprovider);

            holder.discountPriceText = (TextView) view
                    .findViewById(R.id.tvdiscount_price);
            holder.priceText = (TextView) view
                    .findViewById(R.id.tvprice);
            holder.salesAmountText = (TextView) view
                    .findViewById(R.id.tvsales_amount);

            view.setTag(holder);
        } else {
            holder = (InsurancePolicyViewHolder) view.getTag();
        }

        String name = policy.getName();
        holder.nameText.setText(name);
        holder.desText.setText(policy.getDes());
        holder.providerText.setText(policy.getProvider());
        holder.discountPriceText.setText(policy.getDiscount_price());
        holder.priceText.setText(policy.getPrice());
        // Appending an empty string turns the sales amount into text before it reaches setText.
        holder.salesAmountText.setText(policy.getSales_amount()+"");
        return view;
    }

    final static class InsurancePolicyViewHolder {

        ImageView faceImage;
        TextView nameText;
        TextView desText;
        TextView providerText;
        TextView discountPriceText;
        TextView priceText;
        TextView  salesAmountText;
    }

}
