/*
 * Displays DeviceBean items as rows of item_security, each with an icon chosen by device type, a
 * "name.location" label and a background that depends on the item's online field. getView recycles
 * rows through a ViewHolder that also remembers the row layout's original background. This lets
 * rows switch between a translucent black fill and their inflated look as the data changes.
 */
package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.bean.DeviceBean;

import java.util.ArrayList;

public class SecurityAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * May be null, giving a count of zero.
     */
    private ArrayList<DeviceBean> list;
    private Context context;

    public SecurityAdapter(Context context, ArrayList<DeviceBean> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return null == list ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_security, null);
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.security_icon);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.ll_securityList = (LinearLayout) convertView.findViewById(R.id.ll_airConditionList);
            // Captured once when the row is inflated, before any background is replaced, so it can
            // be restored later for items whose online field is not "1".
            viewHolder.defaultBackground = viewHolder.ll_securityList.getBackground();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The default icon is set first so device types not matched below, and recycled rows that
        // showed another type, fall back to it.
        viewHolder.iv_icon.setImageResource(R.drawable.ic_default_device_new);

        DeviceBean bean = list.get(position);
        // Several types share an icon: 8 and 37 both use ic_door_new, and 9 and 35 both use
        // ic_triangle_new. Type 26 gives ic_scales_new.
        switch (bean.getDeviceType()) {
            case 8:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_door_new);
                break;
            case 9:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_triangle_new);
                break;
            case 10:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_smoker_new);
                break;
            case 11:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_gas_new);
                break;
            case 12:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_water_new);
                break;
            case 17:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_master_of_scene);
                break;
            case 26:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_scales_new);
                break;
            case 31:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_audible_alarm);
                break;
            case 32:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_manipulator);
                break;
            case 35:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_triangle_new);
                break;
            case 37:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_door_new);
                break;
            case 33:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_lock);
                break;
        }

        // An online value of "1" gives a trans_black fill; any other value restores the saved
        // background. getOnLine must not return null.
        if (list.get(position).getOnLine().equals("1")) {
            viewHolder.ll_securityList.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.trans_black)));
        } else {
            viewHolder.ll_securityList.setBackgroundDrawable(viewHolder.defaultBackground);
        }

        // Joins name and location with a dot, so "Sensor" and "Hall" give "Sensor.Hall"; a null
        // part is written as the text null.
        viewHolder.tv_name.setText(list.get(position).getName() + "." + list.get(position).getLocation());
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        LinearLayout ll_securityList;
        Drawable defaultBackground;
    }
}
