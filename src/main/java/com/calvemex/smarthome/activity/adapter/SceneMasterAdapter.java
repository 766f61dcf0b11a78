/*
 * Binds a list of RobotControlBean items to rows of item_scene_master, one row per item, and
 * reports taps on a row's execute button back to the owning screen. getView reuses rows through a
 * ViewHolder stored as the row's tag. It sets the icon text from the item's key id, and the name
 * and button selection from its robot id. It then attaches a fresh MyClickListener that carries
 * the row position and the button to SceneMasterAdapterListener.callback.
 */
package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.bean.RobotControlBean;
import com.calvemex.smarthome.widget.CustomImageButton;

import java.util.ArrayList;

/**
 * @description: 场景主机Adapter
 */
public class SceneMasterAdapter extends BaseAdapter {
    /**
     * Backing items; may be null, in which case getCount reports zero, but getItem and getView
     * read it without a check.
     */
    private ArrayList<RobotControlBean> list;
    private Context context;
    private SceneMasterAdapterListener listener;

    public SceneMasterAdapter(ArrayList<RobotControlBean> list, Context context, SceneMasterAdapterListener listener) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_master, null);
            holder.icon = (TextView) convertView.findViewById(R.id.tv_icon_scene_master);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name_scene_master);
            holder.ivExecute = (CustomImageButton) convertView.findViewById(R.id.iv_execute_scene_master);
            holder.llEdit = (LinearLayout) convertView.findViewById(R.id.ll_edit_scene_master);
            holder.llExecute = (LinearLayout) convertView.findViewById(R.id.ll_execute_scene_master);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Key ids "0" to "7" map to the labels robot_1 to robot_8 and clear the button's
        // selection; any other key leaves the icon text and selection as the reused row had them.
        // For key "2" the label is robot_3.
        switch (list.get(position).getKeyId()) {
            case "0":
                holder.icon.setText(R.string.robot_1);
                holder.ivExecute.setSelected(false);
                break;
            case "1":
                holder.icon.setText(R.string.robot_2);
                holder.ivExecute.setSelected(false);
                break;
            case "2":
                holder.icon.setText(R.string.robot_3);
                holder.ivExecute.setSelected(false);
                break;
            case "3":
                holder.icon.setText(R.string.robot_4);
                holder.ivExecute.setSelected(false);
                break;
            case "4":
                holder.icon.setText(R.string.robot_5);
                holder.ivExecute.setSelected(false);
                break;
            case "5":
                holder.icon.setText(R.string.robot_6);
                holder.ivExecute.setSelected(false);
                break;
            case "6":
                holder.icon.setText(R.string.robot_7);
                holder.ivExecute.setSelected(false);
                break;
            case "7":
                holder.icon.setText(R.string.robot_8);
                holder.ivExecute.setSelected(false);
                break;
        }
        // A non-empty robot id overrides the selection cleared above and shows the robot name;
        // getRobotId must not return null since equals is called on it. For key "2" with robot id
        // "abc" the row shows robot_3, the robot name and a selected button.
        if (!list.get(position).getRobotId().equals("")) {
            holder.name.setText(list.get(position).getRobotName());
            holder.ivExecute.setSelected(true);
        } else {
            holder.name.setText("");
        }

        // A new listener is attached on every bind, so a reused button reports the position it was
        // last bound to rather than an earlier one.
        holder.ivExecute.setOnClickListener(new MyClickListener(position, holder.ivExecute, listener));
        return convertView;
    }

    class ViewHolder {
        TextView icon;
        TextView name;
        CustomImageButton ivExecute;
        LinearLayout llEdit;
        LinearLayout llExecute;
    }

    /**
     * Holds the position and button captured at bind time and forwards them unchanged to the
     * adapter listener; that listener must be non-null when a tap happens.
     */
    class MyClickListener implements View.OnClickListener {
        private int position;
        private ImageView imageView;
        private SceneMasterAdapterListener listener;

        public MyClickListener(int position, ImageView imageView, SceneMasterAdapterListener listener) {
            this.position = position;
            this.imageView = imageView;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.callback(position, imageView);
        }
    }

    /**
     * Implemented by the screen that owns the list; receives the tapped row position and that
     * row's execute button view.
     */
    public interface SceneMasterAdapterListener {
        void callback(int position, ImageView imageView);
    }
}
