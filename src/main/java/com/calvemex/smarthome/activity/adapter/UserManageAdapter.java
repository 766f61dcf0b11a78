/*
 * Backs the gateway user list: getView fills one row per UserInfoBean from the caller's list and
 * reuses recycled rows through the ViewHolder kept in their tag. The shared ImageLoader loads the
 * avatar from a URL built from HOST and the bean's avatar path, while the name and time are set as
 * plain text. The caller edits the same list it passed in and then refreshes the adapter.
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
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.UserInfoBean;
import com.calvemex.smarthome.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The users of the current gateway: avatar, user name and the date the user was bound to the
 * gateway.
 */
public class UserManageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<UserInfoBean> list;

	public UserManageAdapter(Context context, ArrayList<UserInfoBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows instead of throwing.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_user_manage, null);
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar_userManage);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_userManage);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time_userManage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The URL is built by plain concatenation, so an avatar path avatars/u1.png becomes HOST
		// followed by avatars/u1.png. A recycled ImageView is handed the new row's URL each time
		// it is bound.
		UserInfoBean bean = list.get(position);
		// Like the user's own avatar on the screen, the avatar is a path under HOST.
		ImageLoader.getInstance().displayImage(Constants.HOST + bean.getAvatar(), holder.ivAvatar, Utils.options);
		holder.tvName.setText(bean.getUserName());
		// The time text is shown exactly as stored, with no parsing or formatting.
		holder.tvTime.setText(bean.getLastTime());
		return convertView;
	}

	class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvTime;
	}
}
