/*
 * Binds each robot entry to a list row showing an icon chosen by its isInit code, its name, an
 * execute button and an alarm button. The execute button sends a robot-execute JSON message
 * through SipUtil and shows a toast. The alarm button opens a timing screen: the modify screen
 * when is_set is 1, otherwise the screen that sets a new timer. Rows are reused through a
 * ViewHolder kept in the view's tag.
 */
package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.RobotModifyTimeActivity;
import com.calvemex.smarthome.activity.RobotSetTimeActivity;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.RobotControlBean;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.widget.CustomImageButton;

import java.util.ArrayList;

import org.json.JSONObject;

public class RobotControlAdapter extends BaseAdapter {
	private ArrayList<RobotControlBean> list;
	private Context context;

	public RobotControlAdapter(ArrayList<RobotControlBean> list, Context context) {
		this.list = list;
		this.context = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_robot_control, null);
			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon_robotControl);
			viewHolder.ivAlarm = (ImageView) convertView.findViewById(R.id.iv_alarm_robot);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name_robotControl);
			viewHolder.ivExecute = (CustomImageButton) convertView.findViewById(R.id.iv_execute_robotControl);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The default icon is set before the switch so that codes other than "1" to "5" get it,
		// and a recycled row does not keep the previous entry's icon.
		viewHolder.ivIcon.setImageResource(R.drawable.robot_custom_new);
		switch (list.get(position).getIsInit()) {
		case "1":
			viewHolder.ivIcon.setImageResource(R.drawable.robot_go_home_new);
			break;
		case "2":
			viewHolder.ivIcon.setImageResource(R.drawable.robot_leave_home_new);
			break;
		case "3":
			viewHolder.ivIcon.setImageResource(R.drawable.robot_sleep_new);
			break;
		case "4":
			viewHolder.ivIcon.setImageResource(R.drawable.robot_wake_up_new);
			break;
		case "5":
			viewHolder.ivIcon.setImageResource(R.drawable.robot_dinner_new);
			break;

		default:
			break;
		}

		viewHolder.name.setText(list.get(position).getRobotName());
		// Listeners are replaced on every bind. They read list.get(position) when clicked, not
		// when bound, so they act on whatever entry sits at that position at click time.
		viewHolder.ivExecute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Builds the message from the robot id and the fixed code "4"; the toast is shown
				// as soon as the send call returns.
				JSONObject obj = JsonUtils.getInstance(context).executeRobotJson(
						list.get(position).getRobotId(), "4");
				SipUtil.getSipUtilInstance().sendTextMessage(obj);
				Toast.makeText(context,
						list.get(position).getRobotName() + context.getString(R.string.execution_succeed),
						Toast.LENGTH_SHORT).show();
			}
		});
		// The selected state marks an entry that has a timer. Both branches set the state and a
		// listener, so a recycled row keeps neither from its previous entry.
		if (list.get(position).getIs_set() == 1) {

			viewHolder.ivAlarm.setSelected(true);

			viewHolder.ivAlarm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, RobotModifyTimeActivity.class);
					// 将机器人id,时间id传过去
					intent.putExtra(Constants.EXTRA_ROBOT_ID, list.get(position).getRobotId());
					intent.putExtra(Constants.EXTRA_TIMING_ID, list.get(position).getTimerid());
					// 将星期数字段，时间字段传过去
					intent.putExtra(Constants.EXTRA_LOOP, list.get(position).getLoop());
					intent.putExtra(Constants.EXTRA_ALARM_TIME, list.get(position).getAlarm_time());

					context.startActivity(intent);
				}
			});
		} else {
			viewHolder.ivAlarm.setSelected(false);

			viewHolder.ivAlarm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Setting a new timer passes only the robot id, while the modify branch also
					// passes the timer id, loop and alarm time.
					Intent intent = new Intent(context, RobotSetTimeActivity.class);
					intent.putExtra(Constants.EXTRA_ROBOT_ID, list.get(position).getRobotId());

					context.startActivity(intent);
				}
			});
		}

		return convertView;

	}

	class ViewHolder {
		ImageView ivIcon;
		TextView name;
		ImageView ivAlarm;
		CustomImageButton ivExecute;
	}

}
