/*
 * Binds GlobalZhouBean rows to the global_flow_at_zhou_adapter layout, showing each group's name
 * and an icon loaded from the bean's URL. Each row reuses a ViewHolder kept in the row view's tag.
 * The icon view is tagged with its URL so that ImageLoader2's callback can find the row through
 * the list view. The adapter reads the list object it was given, and the activity fills that list
 * in place before calling notifyDataSetChanged.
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
import com.brimerex.safetyx.bean.GlobalZhouBean;
import com.brimerex.safetyx.util.ImageLoader2;
import com.brimerex.safetyx.view.ReleaseRefreshListView;

import java.util.List;

public class GlobalFlowAtZhouAdapter extends BaseAdapter {
    private Context mCon;
    private List<GlobalZhouBean> mlist;
    private ImageLoader2 imageLoader;

    private ReleaseRefreshListView refreshListView;


    public GlobalFlowAtZhouAdapter(Context mCon, List<GlobalZhouBean> mlist, ReleaseRefreshListView lvZhou) {
        super();
        this.mCon = mCon;
        this.mlist = mlist;
        this.imageLoader = new ImageLoader2();
        this.refreshListView = lvZhou;
    }

    /**
     * Replaces the reference without calling notifyDataSetChanged, so the caller has to call it.
     */
    public void updateList(List<GlobalZhouBean> mlist) {
        this.mlist = mlist;
    }
    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mlist.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are positions, so they change whenever the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GlobalZhouBean zhouBean = mlist.get(position);
        ViewHolder holderView;
        // A new row inflates the layout and caches its two views. A recycled row takes the holder
        // from its tag.
        if (convertView == null) {
            holderView = new ViewHolder();
            convertView = LayoutInflater.from(mCon).inflate( R.layout.global_flow_at_zhou_adapter, null);
            holderView.tvArea = (TextView) convertView.findViewById(R.id.tvArea);
            holderView.ivZhouIco = (ImageView) convertView.findViewById(R.id.ivZhouIco);
            convertView.setTag(holderView);
        } else {
            holderView = (ViewHolder) convertView.getTag();
        }
        holderView.tvArea.setText(zhouBean.getName());

        // The URL is used unchanged, and the same string serves as both the view tag and the load
        // key.
        String imageUrl = zhouBean.getUrl();
        // the url tag lets the async callback find the row that is still showing this image
        holderView.ivZhouIco.setTag(imageUrl);
        Uri uri = imageLoader.load(imageUrl , new ImageLoader2.ImageLoadListener() {
            @Override
            public void imageLoaded(Uri imageUri, String url) {
                // If no view in the list still has this URL as its tag, iv is null and the image
                // is not applied.
                ImageView iv = (ImageView) refreshListView.findViewWithTag(url);
                if (iv != null) {
                    iv.setImageURI(imageUri);
                }
            }
        });
        // A non-null result is shown immediately. Otherwise the default drawable replaces any icon
        // left from a recycled row.
        if(uri != null){
            holderView.ivZhouIco.setImageURI(uri);
        }else{
            holderView.ivZhouIco.setImageResource(R.drawable.global_default_img);
        }

        return convertView;
    }

    static final class ViewHolder {

        ImageView ivZhouIco;

        TextView tvArea;

    }
}
