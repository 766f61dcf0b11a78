package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Grid of the snapshots saved for one camera. Each item is the file path of one picture, which the
 * image loader reads off the main thread.
 */
public class PictureAndVideoAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	private ImageLoader imageLoader;

	public PictureAndVideoAdapter(Context context, List<String> list, ImageLoader imageLoader) {
		this.context = context;
		this.list = list;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * The path of the picture, which the screen opens for preview.
	 */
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_picture_and_video, null);
			holder.ivPicture = (ImageView) convertView.findViewById(R.id.iv_picture_pictureAndVideo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The items are plain paths such as "/sdcard/ipcameracao/<did>/takepic/x.jpg"; the loader
		// needs the file scheme in front.
		imageLoader.displayImage("file://" + list.get(position), holder.ivPicture, Utils.options);
		return convertView;
	}

	class ViewHolder {
		ImageView ivPicture;
	}
}
