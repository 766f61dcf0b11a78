package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.graphics.Color;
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

/**
 * Environment sensors (outdoor station 20 and 34, CO2 22, PM2.5 23): icon by device type,
 * "name.location", and a shaded row when the device is offline.
 */
public class EnvironmentListAdapter extends BaseAdapter {
    private ArrayList<DeviceBean> list;
    private Context context;

    public EnvironmentListAdapter(ArrayList<DeviceBean> list, Context context) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_security, null);
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.security_icon);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.ll_list = (LinearLayout) convertView.findViewById(R.id.ll_airConditionList);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DeviceBean bean = list.get(position);
        viewHolder.iv_icon.setImageResource(AddRobotAdapter.iconOf(bean.getDeviceType()));
        // Shown as name and location joined by a dot, for example "PM2.5.Living room".
        viewHolder.tv_name.setText(bean.getName() + "." + bean.getLocation());
        // An online value of "1" means the device is offline: the row is shaded. Both cases are
        // set, so a reused row does not keep the shade of the device it showed before.
        if (bean.getOnLine().equals("1")) {
            viewHolder.ll_list.setBackgroundColor(context.getResources().getColor(R.color.trans_black));
        } else {
            viewHolder.ll_list.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        LinearLayout ll_list;
    }
}
