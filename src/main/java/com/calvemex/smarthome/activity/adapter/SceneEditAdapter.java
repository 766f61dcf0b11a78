package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.bean.RobotControlBean;

import java.util.ArrayList;

/**
 * The robots (scenes) a scene-master key can run: preset or custom icon and name. The robot picked
 * last is shown in the highlight colour.
 */
public class SceneEditAdapter extends BaseAdapter {
	private ArrayList<RobotControlBean> list;
	private Context context;
	// No robot is picked at first.
	private int selectedPosition = -1;

	public SceneEditAdapter(ArrayList<RobotControlBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Records the row and redraws the list, since the screen does not redraw it after a click.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_edit, null);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon_sceneEdit);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_sceneEdit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// is_init "1" to "5" are the preset robots, with the same icons as the robot list; any
		// other value is a robot the user made.
		holder.ivIcon.setImageResource(R.drawable.robot_custom_new);
		switch (list.get(position).getIsInit()) {
		case "1":
			holder.ivIcon.setImageResource(R.drawable.robot_go_home_new);
			break;
		case "2":
			holder.ivIcon.setImageResource(R.drawable.robot_leave_home_new);
			break;
		case "3":
			holder.ivIcon.setImageResource(R.drawable.robot_sleep_new);
			break;
		case "4":
			holder.ivIcon.setImageResource(R.drawable.robot_wake_up_new);
			break;
		case "5":
			holder.ivIcon.setImageResource(R.drawable.robot_dinner_new);
			break;
		default:
			break;
		}
		holder.tvName.setText(list.get(position).getRobotName());
		holder.tvName.setTextColor(context.getResources().getColor(
				position == selectedPosition ? R.color.main_orange : R.color.text_gray));
		return convertView;
	}

	class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
	}
}
