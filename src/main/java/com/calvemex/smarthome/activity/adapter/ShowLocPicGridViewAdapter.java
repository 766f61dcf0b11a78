package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvemex.smarthome.R;

import java.util.ArrayList;

/**
 * Grid of the recordings saved for one camera, one thumbnail each. Thumbnails are added one at a
 * time with addBitmap while the screen decodes the first frame of every file. In mode 2 (videos)
 * each thumbnail carries a play mark.
 */
public class ShowLocPicGridViewAdapter extends BaseAdapter {
	private static final int MODE_VIDEO = 2;
	private Context context;
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private ArrayList<String> paths = new ArrayList<String>();
	private int mode;

	/**
	 * did is the camera whose folder the files come from; the thumbnails arrive with their own
	 * paths, so the rows need nothing more from it.
	 */
	public ShowLocPicGridViewAdapter(Context context, String did) {
		this.context = context;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Adds one thumbnail with the path of its file. type is 0 for a frame decoded from the file
	 * and 1 for the stand-in picture used when decoding failed; both are shown the same way. The
	 * caller refreshes the grid afterwards.
	 */
	public void addBitmap(Bitmap bitmap, String path, int type) {
		bitmaps.add(bitmap);
		paths.add(path);
	}

	/**
	 * Drops the thumbnail at position, whose file was deleted.
	 */
	public void removeBitmap(int position) {
		bitmaps.remove(position);
		paths.remove(position);
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	/**
	 * The path of the file the thumbnail shows.
	 */
	@Override
	public Object getItem(int position) {
		return paths.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_show_loc_pic, null);
			holder.ivPicture = (ImageView) convertView.findViewById(R.id.iv_picture_showLocPic);
			holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_play_showLocPic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.ivPicture.setImageBitmap(bitmaps.get(position));
		if (mode == MODE_VIDEO) {
			holder.ivPlay.setImageResource(R.drawable.ic_video_play);
			holder.ivPlay.setVisibility(View.VISIBLE);
		} else {
			holder.ivPlay.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivPicture;
		ImageView ivPlay;
	}
}
