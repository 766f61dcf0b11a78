/*
 * Lists TimingShowBean entries as rows of item_timing_set showing an alarm time, a value label and
 * an on/off switch image, and passes switch taps with the row position to a
 * TimingSetAdapterListener. getView reuses rows through a ViewHolder in the row tag. It derives
 * the labels from the bean's string fields and sets the switch's selected state from its enable
 * code.
 */
package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.bean.TimingShowBean;

import java.util.ArrayList;

public class TimingSetAdapter extends BaseAdapter {
    private ArrayList<TimingShowBean> list;
    private Context context;
    private TimingSetAdapterListener listener;

    public TimingSetAdapter(ArrayList<TimingShowBean> list, Context context, TimingSetAdapterListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_timing_set, null);
            holder.tvAlarmTime = (TextView) convertView.findViewById(R.id.tv_alarmTime_itemTimingSet);
            holder.ivSwitch = (ImageView) convertView.findViewById(R.id.sc_state_timingList);
            holder.tvValue = (TextView) convertView.findViewById(R.id.tv_value_itemTimingSet);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // HH:mm part of the alarm time
        holder.tvAlarmTime.setText(list.get(position).getAlarmTime().substring(11, 16));

        // A fresh listener per bind keeps the reported position in step with the row's current
        // item.
        holder.ivSwitch.setOnClickListener(new MyClickListener(position, holder.ivSwitch, listener));

        // getValue must hold a decimal integer or parseInt throws NumberFormatException. 0 shows
        // the close string, 1 the open string, and any other number a percentage, so "45" shows
        // "45%".
        int value = Integer.parseInt(list.get(position).getValue());
        if (value == 0) {
            holder.tvValue.setText(context.getString(R.string.close));
        } else if (value == 1) {
            holder.tvValue.setText(context.getString(R.string.open));
        } else {
            holder.tvValue.setText(value + "%");
        }

        // Enable codes "7", "10" and "1" select the switch and "8", "9" and "0" deselect it; any
        // other code leaves the selection the reused row already had. getEnable must not return
        // null.
        if (list.get(position).getEnable().equals("7")) {
            holder.ivSwitch.setSelected(true);
        } else if (list.get(position).getEnable().equals("8")) {
            holder.ivSwitch.setSelected(false);
        } else if (list.get(position).getEnable().equals("9")) {
            holder.ivSwitch.setSelected(false);
        } else if (list.get(position).getEnable().equals("10")) {
            holder.ivSwitch.setSelected(true);
        } else if (list.get(position).getEnable().equals("1")) {
            holder.ivSwitch.setSelected(true);
        } else if (list.get(position).getEnable().equals("0")) {
            holder.ivSwitch.setSelected(false);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvAlarmTime;
        ImageView ivSwitch;
        TextView tvValue;
    }

    /**
     * Forwards the position and switch image captured at bind time; the listener passed to the
     * adapter must be non-null when a tap happens.
     */
    class MyClickListener implements View.OnClickListener {
        private int position;
        private ImageView imageView;
        private TimingSetAdapterListener listener;

        public MyClickListener(int position, ImageView imageView, TimingSetAdapterListener listener) {
            this.position = position;
            this.imageView = imageView;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.callback(position, imageView);
        }
    }

    public interface TimingSetAdapterListener {
        void callback(int position, ImageView imageView);
    }
}
