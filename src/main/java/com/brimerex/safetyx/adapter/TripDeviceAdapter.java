/*
 * Shows trip vehicle devices with name, number, IMEI and a driving or parked state, plus a
 * selection checkbox. An editable flag decides whether checkboxes appear. Each checkbox writes its
 * state back into its TripDevice bean, so the selection outlives row recycling and can be read
 * from the beans. setDevices swaps the backing list.
 */
package com.brimerex.safetyx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimerex.safetyx.R;
import com.brimerex.safetyx.bean.TripDevice;

import java.util.List;

/**
 * 行程列表车载设备列表适配器
 *
 */
public class TripDeviceAdapter extends BaseAdapter {

    private Context context;
    private List<TripDevice> devices;
    /**
     * Read on each getView, so a change shows only once rows are rebound, for example after
     * notifyDataSetChanged.
     */
    private boolean editable = false;

    /**
     * 配置适配器
     * @param context Activity上下文
     * @param devices 车载设备列表
     */
    public TripDeviceAdapter(Context context, List<TripDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setDevices(List<TripDevice> devices) {
        // Swaps the reference without notifying observers.
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final TripDevice device = devices.get(i);
        TripDeviceViewHolder holder;
        if (view == null) {
            holder = new TripDeviceViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.my_trip_device_adapter_item, null);
            holder.deviceTypeImage = (ImageView) view
                    .findViewById(R.id.ivDeviceType);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            holder.nameText = (TextView) view
                    .findViewById(R.id.tvName);
            holder.cidText = (TextView) view.findViewById(R.id.tvCid);
            holder.imeiText = (TextView) view.findViewById(R.id.tvImei);
            holder.stateText = (TextView) view
                    .findViewById(R.id.tvState);
            view.setTag(holder);
        } else {
            holder = (TripDeviceViewHolder) view.getTag();
        }
        String name = device.getName();
        // A null or empty name falls back to "我的车".
        if(name==null || name.isEmpty()) {
            name = "我的车";
        }
        holder.nameText.setText(name);
        holder.cidText.setText(device.getNumber());
        holder.imeiText.setText(device.getImei());
        String state = device.getState();
        // Only a non-null state other than "0" shows "行驶"; null or "0" shows "停车".
        if(state!=null && !state.equalsIgnoreCase("0")) {
            holder.stateText.setText("行驶");
        } else {
            holder.stateText.setText("停车");
        }
        if(editable) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so outside edit mode the row does not keep the
            // checkbox's space.
            holder.checkBox.setVisibility(View.GONE);
        }
        // The check comes from the bean on every bind, so a recycled row never keeps the previous
        // device's tick. setChecked does not fire the click listener, so binding never flips the
        // bean.
        holder.checkBox.setChecked(device.isChecked());
        // Rebound per bind so it targets this row's device. Each click inverts the bean's flag,
        // matching the toggle the CheckBox itself makes on click.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(device.isChecked()) {
                    device.setChecked(false);
                } else {
                    device.setChecked(true);
                }
            }
        });
        return view;
    }

    final static class TripDeviceViewHolder {
        ImageView deviceTypeImage;
        CheckBox checkBox;
        TextView nameText;
        TextView cidText;
        TextView imeiText;
        TextView stateText;
    }
}
