/*
 * Fills each row of an operation-log list with the row's date and a text built from its logged
 * value. For each LogBean, getView looks up the matching CtrlBean through DBManager by ctrl id. It
 * then switches on that control's action id to show the value in one of three ways: as an on/off
 * or alarm state, as one of several bands, or as the raw value with a unit. Each text ends with
 * the time in parentheses, and rows are reused through a ViewHolder kept in the view's tag.
 */
package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.bean.CtrlBean;
import com.calvemex.smarthome.bean.LogBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;

import java.util.ArrayList;

/**
 * Reads the caller's list directly rather than a copy and never modifies it.
 */
public class OperationLogAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<LogBean> list;
	/**
	 * Created once per adapter and passed to every DBManager lookup made in getView.
	 */
	private CtrlSQLiteHelp ctrlSQLiteHelp; // 数据库相关辅助操作类

	public OperationLogAdapter(Context context, ArrayList<LogBean> list) {
		this.context = context;
		this.list = list;
		ctrlSQLiteHelp = new CtrlSQLiteHelp(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still assume a non-null list.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an entry when rows are added or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a fresh row inflates the layout and looks up its two TextViews; a recycled row gets
		// them back from its tag. Inflating with a null parent means the root's layout parameters
		// from the XML are not applied.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_curtain_log, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.txt_test_time2);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.txt_test_content2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LogBean logBean = list.get(position);
		// eventTime must have at least 16 characters. The first 10 become the date shown in
		// tvTime, characters 11 to 15 become the time appended to the content, and the character
		// at index 10 is skipped. A shorter string throws StringIndexOutOfBoundsException.
		String date = logBean.getEventTime().substring(0, 10);
		String time = logBean.getEventTime().substring(11, 16);
		// One database query runs per bound row, looking up the control by its id column with the
		// log's ctrl id. The result is used without a null check, so each logged ctrl id must have
		// a stored control.
		CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id",
				list.get(position).getCtrlId());
		// Every value is read as a number and truncated to an int for the comparisons below
		// ("12.5" gives 12); the report texts show the value as given.
		int value = (int) Double.parseDouble(list.get(position).getValue());
		// A String switch compares with equals. The content is cleared first, so a row that no
		// case sets shows no text.
		viewHolder.tvContent.setText("");
		// Switching on a String throws NullPointerException if the action id is null; an action id
		// with no case reaches default and leaves the content empty.
		switch (ctrlBean.getAction_id()) {
		case "8321dc5c-a7b3-11e5-b360-b8975ab8b52a":
			// At or below 0 shows all_close and at or above 99 shows all_open. Anything between
			// shows the opened text with the percentage; for example, 42.7 truncates to 42 and is
			// followed by 42%.
			if (value <= 0) {
				viewHolder.tvContent.setText(context.getString(R.string.all_close) + "(" + time + ")");
			} else if (value >= 99) {
				viewHolder.tvContent.setText(context.getString(R.string.all_open) + "(" + time + ")");
			} else if (value <= 0 && value >= 99) {

			} else {
				viewHolder.tvContent
						.setText(context.getString(R.string.opened) + value + "%" + "(" + time + ")");
			}

			break;
		case "c0d677e8-a7b3-11e5-b360-b8975ab8b52a":
			// Only 0 and 1 produce a text; any other value leaves the content empty.
			if (value == 0) {
				viewHolder.tvContent.setText(context.getString(R.string.sensor_close) + "(" + time + ")");
			} else if (value == 1) {
				viewHolder.tvContent.setText(context.getString(R.string.sensor_open) + "(" + time + ")");
			}
			break;
		case "b6899590-a7b3-11e5-b360-b8975ab8b52a":
			// Device type 8 uses the shock texts and every other type uses the man texts, both
			// with 1 for start and 0 for stop.
			if (list.get(position).getDeviceType() == 8) {
				if (value == 1) {
					viewHolder.tvContent.setText(context.getString(R.string.shock_start) + "(" + time + ")");
				} else if (value == 0) {
					viewHolder.tvContent.setText(context.getString(R.string.shock_stop) + "(" + time + ")");
				}
			} else {
				if (value == 1) {
					viewHolder.tvContent.setText(context.getString(R.string.man_start) + "(" + time + ")");
				} else if (value == 0) {
					viewHolder.tvContent.setText(context.getString(R.string.man_stop) + "(" + time + ")");
				}
			}

			break;
		case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a":

			// Report cases like this one append the value string as logged, not the truncated int,
			// so 21.5 shows as 21.5 followed by the unit.
			viewHolder.tvContent
					.setText(context.getString(R.string.tem_report) + list.get(position).getValue() + "℃" + "(" + time + ")");
			break;
		case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53d":
			viewHolder.tvContent
					.setText(context.getString(R.string.hum_report) + list.get(position).getValue() + "%" + "(" + time + ")");
			break;
		case "f9d0ce27-a7b2-11e5-b360-b8975ab8b540":
			viewHolder.tvContent
					.setText(context.getString(R.string.co2_concentration) + list.get(position).getValue() + "(" + time + ")");
			break;
		case "f9d0ce27-a7b2-11e5-b360-b8975ab8b541":
			viewHolder.tvContent
					.setText(context.getString(R.string.pm25_concentration) + list.get(position).getValue() + "" + "(" + time + ")");
			break;
		case "bc39ae07-a7b3-11e5-b360-b8975ab8b52a":

			// Bands are tested in order, so each lower bound is already implied. Up to 300 gives
			// light_in_1, 301 to 600 gives light_in_2, 601 to 899 gives light_in_3, and 900 or
			// more gives light_in_4; for example, 750 gives light_in_3. Negative values also land
			// in light_in_1.
			if (value <= 300) {
				viewHolder.tvContent.setText(context.getString(R.string.light_in_1) + "(" + time + ")");
			} else if (value > 300 && value <= 600) {
				viewHolder.tvContent.setText(context.getString(R.string.light_in_2) + "(" + time + ")");
			} else if (value > 600 && value < 900) {
				viewHolder.tvContent.setText(context.getString(R.string.light_in_3) + "(" + time + ")");
			} else {
				viewHolder.tvContent.setText(context.getString(R.string.light_in_4) + "(" + time + ")");
			}

			break;

		case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53b":
			// For device type 20 the value is banded, so 7500 falls in 5000 to 9999 and gives
			// light_out_3, while negatives match no band. Type 34 shows device_light_alarm for 1
			// and device_light_normal for any other value. All other types show the raw value in
			// Lux.
			if (list.get(position).getDeviceType() == 20) {
				if (value >= 0 && value < 1000) {
					viewHolder.tvContent.setText(context.getString(R.string.light_out_1) + "(" + time + ")");
				} else if (value >= 1000 && value < 5000) {
					viewHolder.tvContent.setText(context.getString(R.string.light_out_2) + "(" + time + ")");
				} else if (value >= 5000 && value < 10000) {
					viewHolder.tvContent.setText(context.getString(R.string.light_out_3) + "(" + time + ")");
				} else if (value >= 10000) {
					viewHolder.tvContent.setText(context.getString(R.string.light_out_4) + "(" + time + ")");
				}
			} else if (list.get(position).getDeviceType() == 34 && value == 1) {
				viewHolder.tvContent.setText(context.getString(R.string.device_light_alarm) + "(" + time + ")");
			} else if (list.get(position).getDeviceType() == 34 && value == 0) {
				viewHolder.tvContent
						.setText(context.getString(R.string.device_light_normal) + "(" + time + ")");
			} else if (list.get(position).getDeviceType() == 34) {
				viewHolder.tvContent
						.setText(context.getString(R.string.device_light_normal) + "(" + time + ")");
			} else {
				viewHolder.tvContent
						.setText(context.getString(R.string.light_report) + list.get(position).getValue() + "Lux" + "(" + time + ")");
			}
			break;

		case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53c":
			// Type 20 sorts the value into six bands whose lower bounds are 0, 10, 25, 50, 100 and
			// 250; for example, 30 gives rain_3. Other types show the raw value in mm.
			if (list.get(position).getDeviceType() == 20) {
				if (value >= 0 && value < 10) {
					viewHolder.tvContent.setText(context.getString(R.string.rain_1) + "(" + time + ")");
				} else if (value >= 10 && value < 25) {
					viewHolder.tvContent.setText(context.getString(R.string.rain_2) + "(" + time + ")");
				} else if (value >= 25 && value < 50) {
					viewHolder.tvContent.setText(context.getString(R.string.rain_3) + "(" + time + ")");
				} else if (value >= 50 && value < 100) {
					viewHolder.tvContent.setText(context.getString(R.string.rain_4) + "(" + time + ")");
				} else if (value >= 100 && value < 250) {
					viewHolder.tvContent.setText(context.getString(R.string.rain_5) + "(" + time + ")");
				} else if (value >= 250) {
					viewHolder.tvContent.setText(context.getString(R.string.rain_6) + "(" + time + ")");
				}
			} else {
				viewHolder.tvContent
						.setText(context.getString(R.string.rain_report) + list.get(position).getValue() + "mm" + "(" + time + ")");
			}
			break;
		case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a":
			// For type 20, fourteen bands wind_0 to wind_13 start at 0, 3, 16, 34, 55, 80, 108,
			// 139, 172, 208, 245, 285, 327 and 370; for example, 50 lies in 34 to 54 and gives
			// wind_3. Type 34 shows device_wind_rain_alarm for 1 and the normal text otherwise.
			// Other types show the raw value in m/s.
			if (list.get(position).getDeviceType() == 20) {
				if (value >= 0 && value < 3) {
					viewHolder.tvContent.setText(context.getString(R.string.wind_0) + "(" + time + ")");
				} else if (value >= 3 && value < 16) {
					viewHolder.tvContent.setText(context.getString(R.string.wind_1) + "(" + time + ")");
				} else if (value >= 16 && value < 34) {
					viewHolder.tvContent.setText(context.getString(R.string.wind_2) + "(" + time + ")");
				} else if (value >= 34 && value < 55) {
					viewHolder.tvContent.setText(context.getString(R.string.wind_3) + "(" + time + ")");
				} else if (value >= 55 && value < 80) {
					viewHolder.tvContent.setText(context.getString(R.string.wind_4) + "(" + time + ")");
				} else if (value >= 80 && value < 108) {
					viewHolder.tvContent.setText(context.getString(R.string.wind_5) + "(" + time + ")");
				} else if (value >= 108 && value < 139) {
					viewHolder.tvContent.setText(context.getString(R.string.wind_6) + "(" + time + ")");
				} else if (value >= 139 && value < 172) {
					viewHolder.tvContent.setText(context.getString(R.string.wind_7) + "(" + time + ")");
				} else if (value >= 172 && value < 208) {
					viewHolder.tvContent.setText(context.getString(R.string.wind_8) + "(" + time + ")");
				} else if (value >= 208 && value < 245) {
					viewHolder.tvContent.setText(context.getString(R.string.wind_9) + "(" + time + ")");
				} else if (value >= 245 && value < 285) {
					viewHolder.tvContent.setText(context.getString(R.string.wind_10) + "(" + time + ")");
				} else if (value >= 285 && value < 327) {
					viewHolder.tvContent.setText(context.getString(R.string.wind_11) + "(" + time + ")");
				} else if (value >= 327 && value < 370) {
					viewHolder.tvContent.setText(context.getString(R.string.wind_12) + "(" + time + ")");
				} else if (value >= 370) {
					viewHolder.tvContent.setText(context.getString(R.string.wind_13) + "(" + time + ")");
				}
			} else if (list.get(position).getDeviceType() == 34 && value == 1) {
				viewHolder.tvContent.setText(context.getString(R.string.device_wind_rain_alarm) + "(" + time + ")");
			} else if (list.get(position).getDeviceType() == 34 && value == 0) {
				viewHolder.tvContent
						.setText(context.getString(R.string.device_wind_rain_normal) + "(" + time + ")");
			} else if (list.get(position).getDeviceType() == 34) {
				viewHolder.tvContent
						.setText(context.getString(R.string.device_wind_rain_normal) + "(" + time + ")");
			} else {
				viewHolder.tvContent
						.setText(context.getString(R.string.wind_report) + list.get(position).getValue() + "m/s" + "(" + time + ")");
			}
			break;
		case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53e":
			viewHolder.tvContent.setText(
					context.getString(R.string.radiation_report) + list.get(position).getValue() + "le" + "(" + time + ")");
			break;

		case "f9d0ce27-a7b2-11e5-b360-b8975ab8b542":
			viewHolder.tvContent
					.setText(context.getString(R.string.weight_report) + list.get(position).getValue() + "Kg" + "(" + time + ")");
			break;
		/**
		 * 普通设备开关量值：1代表Open，0代表Close
		 */
		case "c30da48a-a7b2-11e5-b360-b8975ab8b52a":
			// Only 1 and 0 set a text; 0.9 truncates to 0 and so shows the close text.
			if (value == 1) {
				viewHolder.tvContent.setText(context.getString(R.string.device_open_operation) + "(" + time + ")");
			} else if (value == 0) {
				viewHolder.tvContent.setText(context.getString(R.string.device_close_operation) + "(" + time + ")");
			}
			break;
		/**
		 * 电量值，直接显示原始字符串
		 */
		case "a1748f8e-a7b3-11e5-b360-b8975ab8b52a":
			// Shows the value string unchanged, so its formatting is kept, but it has already
			// passed the number parse above.
			viewHolder.tvContent.setText(list.get(position).getValue() + "kw·h" + "(" + time + ")");
			break;
		// Here 1 selects device_not_online and 0 selects device_is_online.
		case "97e72359-a7b2-11e5-b360-b8975ab8b52a":
			if (value == 1) {
				viewHolder.tvContent.setText(context.getString(R.string.device_not_online) + "(" + time + ")");
			} else if (value == 0) {
				viewHolder.tvContent.setText(context.getString(R.string.device_is_online) + "(" + time + ")");
			}
			break;
		/**
		 * 烟雾报警开关量值：1代表有报警，0代表没有报警
		 */
		case "c7bc1ed2-a7b3-11e5-b360-b8975ab8b52a":
			if (value == 1) {
				viewHolder.tvContent.setText(context.getString(R.string.alarm_smoker) + "(" + time + ")");
			} else if (value == 0) {
				viewHolder.tvContent.setText(context.getString(R.string.alarm_stop) + "(" + time + ")");
			}
			break;
		/**
		 * 燃气报警开关量值：1代表有报警，0代表没有报警
		 */
		case "b2eab897-0cda-11e6-920c-005056b543f6":
			if (value == 1) {
				viewHolder.tvContent.setText(context.getString(R.string.alarm_gas) + "(" + time + ")");
			} else if (value == 0) {
				viewHolder.tvContent.setText(context.getString(R.string.alarm_stop) + "(" + time + ")");
			}
			break;
		/**
		 * 水浸报警开关量值：1代表有报警，0代表没有报警
		 */
		case "c0563f30-0cda-11e6-920c-005056b543f6":
			if (value == 1) {
				viewHolder.tvContent.setText(context.getString(R.string.alarm_water) + "(" + time + ")");
			} else if (value == 0) {
				viewHolder.tvContent.setText(context.getString(R.string.alarm_stop) + "(" + time + ")");
			}
			break;
		// 1 picks open_one and 0 picks close_one; the next two cases do the same with the _two and
		// _thr texts.
		case "026b01d5-2b81-11e6-920c-005056b543f6":
			if (value == 1) {
				viewHolder.tvContent.setText(context.getString(R.string.open_one) + "(" + time + ")");
			} else if (value == 0) {
				viewHolder.tvContent.setText(context.getString(R.string.close_one) + "(" + time + ")");
			}

			break;
		case "3d524b6c-2b81-11e6-920c-005056b543f6":
			if (value == 1) {
				viewHolder.tvContent.setText(context.getString(R.string.open_two) + "(" + time + ")");
			} else if (value == 0) {
				viewHolder.tvContent.setText(context.getString(R.string.close_two) + "(" + time + ")");
			}
			break;
		case "59c6fb42-2b81-11e6-920c-005056b543f6":
			if (value == 1) {
				viewHolder.tvContent.setText(context.getString(R.string.open_thr) + "(" + time + ")");
			} else if (value == 0) {
				viewHolder.tvContent.setText(context.getString(R.string.close_thr) + "(" + time + ")");
			}
			break;
		case "2448d4a8-4d54-11e6-a31f-005056b543f6":
			// Whole values 0 to 7 pick master_1 to master_8, one higher in the name, so 3 gives
			// master_4. Other values leave the content empty.
			if (value == 0) {
				viewHolder.tvContent.setText(context.getString(R.string.master_1) + "(" + time + ")");
			} else if (value == 1) {
				viewHolder.tvContent.setText(context.getString(R.string.master_2) + "(" + time + ")");
			} else if (value == 2) {
				viewHolder.tvContent.setText(context.getString(R.string.master_3) + "(" + time + ")");
			} else if (value == 3) {
				viewHolder.tvContent.setText(context.getString(R.string.master_4) + "(" + time + ")");
			} else if (value == 4) {
				viewHolder.tvContent.setText(context.getString(R.string.master_5) + "(" + time + ")");
			} else if (value == 5) {
				viewHolder.tvContent.setText(context.getString(R.string.master_6) + "(" + time + ")");
			} else if (value == 6) {
				viewHolder.tvContent.setText(context.getString(R.string.master_7) + "(" + time + ")");
			} else if (value == 7) {
				viewHolder.tvContent.setText(context.getString(R.string.master_8) + "(" + time + ")");
			}
			break;
		default:
			break;
		}
		// The date is set after the switch on every path, including default, so a recycled row
		// never keeps the previous row's date.
		viewHolder.tvTime.setText(date);

		return convertView;
	}

	/**
	 * Caches a row's two TextViews in its tag so that rebinding skips findViewById.
	 */
	class ViewHolder {
		TextView tvTime;
		TextView tvContent;
	}

}
