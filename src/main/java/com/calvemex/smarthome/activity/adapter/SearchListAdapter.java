/*
 * Shows each CameraBean found in a search as a row of search_list_item with its device id, fixed
 * prompt text, fixed images and a bind button whose taps report the row position to an
 * OnItemButtonClickListener. Rows are recycled through a ViewHolder kept in the row tag. The
 * listener is supplied separately through setClickListener after construction.
 */
package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.bean.CameraBean;

import java.util.ArrayList;

public class SearchListAdapter extends BaseAdapter {
    private final static String LOG_TAG = "SearchListAdapter";
    private LayoutInflater listContainer = null;             //视图容器
    private Context context = null;
    /**
     * Replaced by the constructor's list, which must be non-null because getCount calls size on it
     * directly.
     */
    private ArrayList<CameraBean> listItems = new ArrayList<CameraBean>();
    private OnItemButtonClickListener clickListener;

    public final class ViewHolder {
        public Button btnClick;
        public TextView ivText;
        public TextView devName;
        public ImageView ivCamera;
        public ImageView ivImg;
    }

    public SearchListAdapter(Context context, ArrayList<CameraBean> listItems) {
        this.context = context;
        this.listItems = listItems;
        listContainer = LayoutInflater.from(context);
    }

    public int getCount() {
        return listItems.size();
    }

    public Object getItem(int arg0) {
        return listItems.get(arg0);
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.search_list_item, null);
            holder.devName = (TextView) convertView.findViewById(R.id.search_list_item_name);
            holder.ivText = (TextView) convertView.findViewById(R.id.search_list_item_text);
            holder.ivCamera = (ImageView) convertView.findViewById(R.id.search_list_item_camera);
            holder.ivImg = (ImageView) convertView.findViewById(R.id.search_list_item_image);
            holder.btnClick = (Button) convertView.findViewById(R.id.search_list_item_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the device id varies per row; the prompt, both images and the button label are the
        // same for every item but are set again on each bind.
        holder.devName.setText(listItems.get(position).getDevice_id());
        holder.ivText.setText(R.string.find_camera);
        holder.ivCamera.setImageResource(R.mipmap.camera_icon);
        holder.ivImg.setImageResource(R.mipmap.card_def);
        holder.btnClick.setText(R.string.bind_immediately);

        // The handler captures this bind's position; setClickListener must have been called before
        // a tap, as clickListener is used without a null check.
        holder.btnClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.click(position);
            }
        });
        return convertView;
    }

    public void setClickListener(OnItemButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the position of the row whose bind button was tapped; the caller can read that item
     * through getItem.
     */
    public interface OnItemButtonClickListener {
        void click(int position);
    }
}
