/*
 * Supplies the rows of a camera list view from a list of CameraBean. Each recycled row inflates
 * camera_list_item once and caches its four child views in a ViewHolder stored as the view's tag.
 * getView maps the bean's device status code to a status string and fills in the device name and
 * two fixed images. The list is held by reference, so callers change it and then call
 * notifyDataSetChanged to refresh the rows.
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
import com.calvemex.smarthome.bean.CameraBean;

import java.util.List;

/**
 * 监控设备列表界面Adapter
 */
public class CameraListAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied; getCount and getView read it live on every call, so it must
	 * not be null.
	 */
	private List<CameraBean> list;
	private Context context;

	public CameraListAdapter(List<CameraBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids shift when items are inserted or removed ahead
		// of a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means the list view has no recycled row to offer; otherwise the
		// holder saved in the tag by this branch is reused, avoiding repeated findViewById
		// lookups.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.camera_list_item, null);
			// 名称
			holder.tvMark = (TextView) convertView
					.findViewById(R.id.camera_list_item_mark);
			// 状态
			holder.tvStatus = (TextView) convertView
					.findViewById(R.id.camera_list_item_status);
			// 图片
			holder.ivPic = (ImageView) convertView
					.findViewById(R.id.camera_list_item_imageview);
			// 箭头
			holder.ivArrow = (ImageView) convertView
					.findViewById(R.id.camera_list_item_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置数据
		CameraBean bean = list.get(position);

		// Status codes 8, 9 and 10 all show the same wrong-password text; for example, status 2
		// shows the online string and status 6 shows not-online.
		switch (bean.getDevicestatus()) {
		case 0: // 正在连接
			holder.tvStatus.setText(R.string.is_connecting);
			break;
		case 1: // 正在初始化
			holder.tvStatus.setText(R.string.is_initializing);
			break;
		case 2: // 在线
			holder.tvStatus.setText(R.string.online);
			break;
		case 3: // 连接失败
			holder.tvStatus.setText(R.string.connection_failed);
			break;
		case 4: // 连接断开
			holder.tvStatus.setText(R.string.connection_closed);
			break;
		case 5: // 无效的UID
			holder.tvStatus.setText(R.string.invalid_UID);
			break;
		case 6: // 不在线
			holder.tvStatus.setText(R.string.not_online);
			break;
		case 7: // 连接超时
			holder.tvStatus.setText(R.string.connection_timed_out);
			break;
		case 8:// 密码错误
			holder.tvStatus.setText(R.string.wrong_password);
			break;
		case 9:// 密码错误
			holder.tvStatus.setText(R.string.wrong_password);
			break;
		case 10:// 密码错误
			holder.tvStatus.setText(R.string.wrong_password);
			break;
		}
		holder.tvMark.setText(bean.getDeviceName());
		holder.ivArrow.setImageResource(R.mipmap.arrow);
		holder.ivPic.setImageResource(R.drawable.iv_camera_item);
		return convertView;
	}

	/**
	 * Only delegates to the superclass, so it behaves exactly like the inherited method.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		public TextView tvMark;
		public TextView tvStatus;
		public ImageView ivPic;
		public ImageView ivArrow;
	}
}
