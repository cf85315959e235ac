/*
 * Turns each GlobalTaocanBean into a list row showing the country with its day count, the card
 * type, an activation or days-left status, the pre-activation time and a country image. The
 * adapter keeps the list reference it is given, so changes the owner makes to that list appear
 * after notifyDataSetChanged, and updateList swaps the reference without notifying. Rows are
 * recycled through a ViewHolder kept in the view tag. Images come from ImageLoader2, either at
 * once from its cache or later through a listener.
 */
package com.brimerex.safetyx.detect;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimerex.safetyx.R;
import com.brimerex.safetyx.bean.GlobalTaocanBean;
import com.brimerex.safetyx.util.ImageLoader2;
import com.brimerex.safetyx.util.ToastUtil;
import com.brimerex.safetyx.view.ReleaseRefreshListView;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * 已购买套餐的适配器
 */
public class GlobalFlowBuyedAdapter extends BaseAdapter {

	private Context mCon;
	private List<GlobalTaocanBean> mlist;
	private ImageLoader2 asyncImageLoader;
	private ReleaseRefreshListView refreshListView;
	
	public GlobalFlowBuyedAdapter(Context context,List<GlobalTaocanBean> list,ReleaseRefreshListView lvBuyed){
		mCon=context;
		mlist=list;
		asyncImageLoader = new ImageLoader2();
		refreshListView = lvBuyed;
	}
	
	public void updateList(List<GlobalTaocanBean> list){
		mlist = list;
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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contextView, ViewGroup arg2) {
		GlobalTaocanBean bean = mlist.get(position);	
			
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; its child views are looked up
		// once and cached in the tag.
		if (contextView == null ){
			holder = new ViewHolder();
			contextView = LayoutInflater.from(mCon).inflate(R.layout.global_flow_buyed_adapter, null);

			holder.ivAreaIco = (ImageView)contextView.findViewById(R.id.ivAreaIco);
			holder.tvAreaName = (TextView)contextView.findViewById(R.id.tvAreaName);
			holder.tvCardType = (TextView)contextView.findViewById(R.id.tvCardType);
			holder.tvIsActivation = (TextView)contextView.findViewById(R.id.tvIsActivation);
			holder.tvActivationTimeLable = (TextView)contextView.findViewById(R.id.tvActivationTimeLable);
			holder.tvActivationTime = (TextView)contextView.findViewById(R.id.tvActivationTime);
			
			holder.llLocalActivationTime = (LinearLayout)contextView.findViewById(R.id.llLocalActivationTime);
			holder.tvLocalActivationTime = (TextView)contextView.findViewById(R.id.tvLocalActivationTime);
			contextView.setTag(holder);
		}else{
			holder = (ViewHolder)contextView.getTag();
		}
		
		holder.tvAreaName.setText(bean.getCountryName()+"("+bean.getDays()+"天)");
		if(bean.getDeviceType() == 1){// 卡类型：1 为 GoNow 卡，其余为蓝牙卡
			holder.tvCardType.setText("GoNow卡");
		}else{
			holder.tvCardType.setText("蓝牙卡");
		}
		//1 : 激活状态，   其余 - 未激活
		if(bean.getActived() == 1){
			// The current time is formatted as a date string for comparison with the bean's end
			// date; a compareTime result of 1 marks the plan as used, and any other result shows
			// the days left until the end.
			String now = ToastUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
			if(ToastUtil.compareTime(now, bean.getEndDateBack()) == 1){
				holder.tvIsActivation.setText("已使用");
			}else{
				try {
					int surplusDay = ToastUtil.daysBetween(now, bean.getEndDateBack());
					holder.tvIsActivation.setText("剩余"+surplusDay+"天");
				} catch (ParseException e) {
					// If the dates cannot be parsed, the row still reports the plan as activated,
					// just without a count.
					e.printStackTrace();
					holder.tvIsActivation.setText("已激活");
				}
				
			}
		}else{
			holder.tvIsActivation.setText("未激活");
		}
		
		holder.tvActivationTimeLable.setText("预激活时间");
		holder.tvActivationTime.setText(bean.getStartDateBack()+"");
		
		//异步加载国家图片
		String imgUrl= bean.getCountryBase() + bean.getCountryUrl();
		// The URL tag marks the image this view currently wants; a recycled row gets a new tag, so
		// a late callback for an old URL finds no view and is dropped.
		holder.ivAreaIco.setTag(imgUrl);
		
		Uri cachedImage=asyncImageLoader.load(imgUrl,new ImageLoader2.ImageLoadListener() {

					@Override
					public void imageLoaded(Uri imgUri, String imgUrl) {
						// The view is looked up by URL in the list instead of through the holder,
						// because by then the holder's view may belong to another row.
						ImageView imageView = (ImageView) refreshListView
								.findViewWithTag(imgUrl);
						if (imageView != null) {
							imageView.setImageURI(imgUri);
						}
					}
				});
		// 如果缓存中已存在该Uri，则直接设置给imageview
		if (cachedImage != null) {
			holder.ivAreaIco.setImageURI(cachedImage);
		}

		return contextView;
	}

	static final class ViewHolder {
		ImageView ivAreaIco;
		TextView tvAreaName,tvCardType,tvIsActivation,tvActivationTimeLable,tvActivationTime;
		LinearLayout llLocalActivationTime;
		TextView tvLocalActivationTime;
	}
}
