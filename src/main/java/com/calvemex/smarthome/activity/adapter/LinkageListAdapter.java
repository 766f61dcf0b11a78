/*
 * Binds a list of LinkageBean entries to rows. Each row shows the linkage name, a fixed icon and
 * an ImageView switch whose selected state comes from the entry's enable string. Tapping a switch
 * changes nothing here. It passes the row position and that switch view to the listener given at
 * construction, which decides what to do.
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
import com.calvemex.smarthome.bean.LinkageBean;

import java.util.ArrayList;

//BaseAdapter版本
public class LinkageListAdapter extends BaseAdapter {
	private ArrayList<LinkageBean> list;
	private Context context;
	/**
	 * Holds the row bound most recently. getView overwrites it on every call, so it only has
	 * meaning inside that call.
	 */
	private ViewHolder holder = null;
	private LinkageListAdapterListener listener;
	public interface LinkageListAdapterListener{
		void callback(int position, ImageView imageView);
	}

	public LinkageListAdapter(Context context, ArrayList<LinkageBean> list, LinkageListAdapterListener listener) {
		this.context = context;
		this.list = list;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and getView never reads
		// it.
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
	public View getView(int position, View view, ViewGroup viewGroup) {

		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(this.context).inflate(R.layout.item_linkage_list, null);
			holder.tvName = (TextView) view.findViewById(R.id.tv_name_itemLinkageList);
			holder.ivIcon = (ImageView) view.findViewById(R.id.iv_icon_itemLinkageList);
			holder.ivSwitch = (ImageView) view.findViewById(R.id.sc_state_linkageList);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tvName.setText(list.get(position).getLinkageName());
		holder.ivIcon.setImageResource(R.drawable.linkage_custom_new);

		// A new listener is attached on every bind, so a recycled switch reports the position it
		// now shows rather than the one it was created for.
		holder.ivSwitch.setOnClickListener(new MyClickListener(position, holder.ivSwitch, listener));

		// Values 7, 10 and 1 select the switch, and 8, 9 and 0 deselect it. Any other value leaves
		// the selected state the view already had. getEnable() must not return null, because
		// equals is called on it.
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
		return view;
	}
	class ViewHolder {
		TextView tvName;
		ImageView ivSwitch;
		ImageView ivIcon;
	}

	class MyClickListener implements View.OnClickListener {
		private int position;
		private ImageView imageView;
		private LinkageListAdapterListener listener;
		public MyClickListener(int position, ImageView imageView, LinkageListAdapterListener listener) {
			this.position = position;
			this.imageView = imageView;
			this.listener = listener;
		}
		@Override
		public void onClick(View v) {
			listener.callback(position, imageView);
		}
	}

}
