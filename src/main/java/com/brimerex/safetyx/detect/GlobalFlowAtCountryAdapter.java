/*
 * Binds GlobalCountryBean rows to the global_flow_at_country_adapter layout, showing each
 * country's name and an icon loaded through ImageLoader2. Rows are recycled through a ViewHolder
 * stored as the row view's tag. The icon ImageView is tagged with its image URL so that the
 * loader's callback can find the row again through the list view. The adapter reads the list
 * object it was given, so the owning activity edits that list in place and then calls
 * notifyDataSetChanged.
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
import com.brimerex.safetyx.bean.GlobalCountryBean;
import com.brimerex.safetyx.util.ImageLoader2;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.view.ReleaseRefreshListView;

import java.util.List;

public class GlobalFlowAtCountryAdapter extends BaseAdapter {
    private Context mCon;
    private List<GlobalCountryBean> mlist;
    private ImageLoader2 imageLoader;

    /**
     * Used only to look up the icon view tagged with a loaded URL.
     */
    private ReleaseRefreshListView refreshListView;


    public GlobalFlowAtCountryAdapter(Context mCon, List<GlobalCountryBean> mlist, ReleaseRefreshListView lvCountry) {
        super();
        this.mCon = mCon;
        this.mlist = mlist;
        this.imageLoader = new ImageLoader2();
        this.refreshListView = lvCountry;
    }

    /**
     * Replaces the reference without calling notifyDataSetChanged, so the caller has to call it.
     */
    public void updateList(List<GlobalCountryBean> mlist) {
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

        // The position is also the id, so ids move whenever the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GlobalCountryBean countryBean = mlist.get(position);
        ViewHolder holderView;
        // A new row inflates the layout and caches its three views in the holder. A recycled row
        // reuses the holder from its tag.
        if (convertView == null) {
            holderView = new ViewHolder();
            convertView = LayoutInflater.from(mCon).inflate( R.layout.global_flow_at_country_adapter, null);
            holderView.tvArea = (TextView) convertView.findViewById(R.id.tvArea);
            holderView.tvSummary = (TextView) convertView.findViewById(R.id.tvSummary);
            holderView.ivCountryIco = (ImageView) convertView.findViewById(R.id.ivCountryIco);
            convertView.setTag(holderView);
        } else {
            holderView = (ViewHolder) convertView.getTag();
        }
        holderView.tvArea.setText(countryBean.getName());

        // Base and path are joined with no separator, for example "b/" + "c.png" gives "b/c.png".
        // A null part becomes the text "null".
        String imageUrl = countryBean.getImage_base() + countryBean.getImage_url();
        LogUtil.logInfo("==getView===imageUrl:"+imageUrl);
        // the url tag lets the async callback find the row that is still showing this image
        holderView.ivCountryIco.setTag(imageUrl);
        Uri uri = imageLoader.load(imageUrl , new ImageLoader2.ImageLoadListener() {
            @Override
            public void imageLoaded(Uri imageUri, String url) {
                // The search covers the whole list view. If no view still carries this URL as its
                // tag, iv is null and the result is dropped.
                ImageView iv = (ImageView) refreshListView.findViewWithTag(url);
                if (iv != null) {
                    iv.setImageURI(imageUri);
                }
            }
        });
        // A non-null result is shown at once. Otherwise the default drawable fills the slot, which
        // also clears an icon left over from a recycled row.
        if(uri != null){
            holderView.ivCountryIco.setImageURI(uri);
        }else{
            holderView.ivCountryIco.setImageResource(R.drawable.global_default_img);
        }

        return convertView;
    }

    static final class ViewHolder {

        ImageView ivCountryIco;

        TextView tvArea;

        TextView tvSummary;

    }
}
