/*
 * Draws one row per offer with name, remark, per-day cost and an icon loaded through ImageLoader2.
 * The list it holds is the one the activity mutates, so after notifyDataSetChanged getCount and
 * getView read the activity's current contents. Rows reuse views through a ViewHolder stored as
 * the view's tag.
 */
package com.brimerex.safetyx.detect;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimerex.safetyx.R;
import com.brimerex.safetyx.bean.GlobalTaocanBean;
import com.brimerex.safetyx.util.ImageLoader2;
import com.brimerex.safetyx.view.ReleaseRefreshListView;

import java.util.List;

/**
 * 环球流量 套餐
 * 
 */
public class GlobalFlowTaocanAdapter extends BaseAdapter {
	
	private List<GlobalTaocanBean> mlist;
	private Context mCon;
	private ImageLoader2 asyncImageLoader;
	/**
	 * Searched by tag when an image finishes loading, to find the row that still shows that URL.
	 */
	private ReleaseRefreshListView refreshListView;
	
	public GlobalFlowTaocanAdapter(Context mCon ,List<GlobalTaocanBean> mlist, ReleaseRefreshListView refreshListView) {
		this.mCon = mCon;
		this.mlist = mlist;
		this.asyncImageLoader = new ImageLoader2();
		this.refreshListView = refreshListView;
	}
	
	/**
	 * Swaps the list reference without notifying; callers must call notifyDataSetChanged
	 * themselves.
	 */
	public void updateList(List<GlobalTaocanBean> mlist){
		this.mlist = mlist;
	}
	
	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mlist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GlobalTaocanBean taocanBean = mlist.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mCon).inflate(R.layout.global_flow_taocan_adapter, null);
			holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
			holder.tvSummary = (TextView)convertView.findViewById(R.id.tvSummary);
			holder.ivTaocanIco = (ImageView)convertView.findViewById(R.id.ivTaocanIco);
			holder.tvUnit = (TextView)convertView.findViewById(R.id.tvUnit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvName.setText(taocanBean.getName());
		holder.tvSummary.setText(taocanBean.getRemark());
		// The URL tag marks which image this recycled row now expects; imageLoaded looks the view
		// up by that tag, so a row reused for another offer does not receive the old image.
		holder.ivTaocanIco.setTag(taocanBean.getImageUrl());
		Uri uri = asyncImageLoader.load(taocanBean.getImageUrl(), new ImageLoader2.ImageLoadListener() {
			@Override
			public void imageLoaded(Uri uri , String imageUrl) {
				ImageView imageViewByTag = (ImageView) refreshListView.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageURI(uri);
					}
			}
		});
		// A non-null uri from load is shown at once; otherwise the default drawable is set and
		// imageLoaded replaces it once it finds the row by tag.
		if(uri != null ){
			holder.ivTaocanIco.setImageURI(uri);
		}else{
			holder.ivTaocanIco.setImageResource(R.drawable.global_default_img);
		}
		holder.tvUnit.setText(taocanBean.getCost()+"元/天");
		
		return convertView;
	}
	
	static final class ViewHolder {
		TextView tvName;
		TextView tvSummary;
		ImageView ivTaocanIco;
		TextView tvUnit;
		
	}

}
