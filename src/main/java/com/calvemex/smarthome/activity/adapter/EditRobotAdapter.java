/*
 * Lists devices for editing. Each row gets one of four layouts, chosen from the item's join flag
 * and device type: an on/off row with open and close labels, or a percent row with a seek bar and
 * a close label, each in a set or not-set variant. getView fills a row first from its
 * EditRobotBean, then overlays any edits held in three position-keyed maps that the caller owns.
 * Every click and seek-bar release is passed on to an EditRobotAdapterListener, together with the
 * row's views, its position, its join flag and the same three maps, so the listener can change the
 * row and record the edit for later rebinds.
 */
package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.bean.EditRobotBean;

import java.util.ArrayList;
import java.util.HashMap;

public class EditRobotAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<EditRobotBean> list;
	/**
	 * These holders are kept in fields rather than locals. Each getView call reassigns only the
	 * one that matches the row's type and binds through it, so a field holds the right row only
	 * during the call that set it.
	 */
	private ViewHolderSwitch holderSwitch=null;
	private ViewHolderPercent holderPercent=null;
	private ViewHolderSwitch holderSwitchNotSet=null;
	private ViewHolderPercent holderPercentNotSet=null;
	/**
	 * View types must stay between 0 and getViewTypeCount() minus 1, because ListView uses them as
	 * indexes into its pools of recycled rows.
	 */
	private static final int TYPE_SWITCH_SET=0;
	private static final int TYPE_PERCENT_SET=1;
	private static final int TYPE_SWITCH_NOT_SET=2;
	private static final int TYPE_PERCENT_NOT_SET=3;
	private EditRobotAdapterListener listener;
	
	/**
	 * Position-keyed edit state, held by reference and handed to every listener, so writes made by
	 * the listener are seen by later getView calls. tvStates holds the shown state text (for
	 * percent rows a bare number, without the percent sign); tvOpens and tvCloses say whether the
	 * open or close label is highlighted.
	 */
	private HashMap<Integer,String> tvStates;
	private HashMap<Integer, Boolean> tvOpens;
	private HashMap<Integer, Boolean> tvCloses;
	
	
	public EditRobotAdapter(Context context,ArrayList<EditRobotBean> list,EditRobotAdapterListener listener,
			HashMap<Integer, String> tvStates,HashMap<Integer, Boolean> tvOpens,HashMap<Integer, Boolean> tvCloses
			) {
		this.context=context;
		this.list=list;
		this.listener=listener;
		this.tvStates=tvStates;
		this.tvOpens=tvOpens;
		this.tvCloses=tvCloses;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view instead of a NullPointerException.
		return list==null?0:list.size();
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
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return: four, matching
		// TYPE_SWITCH_SET through TYPE_PERCENT_NOT_SET.
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A join value of exactly "1" picks a set type and any other string a not-set type. Device
		// types 5, 6 and 7 pick the percent layout; every other type, 1 and 14 included, picks the
		// switch layout. For example, join "1" with type 6 gives TYPE_PERCENT_SET (1), and join
		// "0" with type 14 gives TYPE_SWITCH_NOT_SET (2). A null join throws NullPointerException.
		return list.get(position).getJoin().equals("1")?
			   list.get(position).getDeviceType()==1?TYPE_SWITCH_SET:
			   list.get(position).getDeviceType()==14?TYPE_SWITCH_SET:
			   list.get(position).getDeviceType()==6?TYPE_PERCENT_SET:
			   list.get(position).getDeviceType()==5?TYPE_PERCENT_SET:
			   list.get(position).getDeviceType()==7?TYPE_PERCENT_SET:
			   TYPE_SWITCH_SET
			   
			   :
			   
			   list.get(position).getDeviceType()==1?TYPE_SWITCH_NOT_SET:
			   list.get(position).getDeviceType()==14?TYPE_SWITCH_NOT_SET:
			   list.get(position).getDeviceType()==6?TYPE_PERCENT_NOT_SET:
			   list.get(position).getDeviceType()==5?TYPE_PERCENT_NOT_SET:
			   list.get(position).getDeviceType()==7?TYPE_PERCENT_NOT_SET:
			   TYPE_SWITCH_NOT_SET;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is worked out once and drives all three switches below, so creating, reusing
		// and binding always agree on the holder class.
		int type = getItemViewType(position);
		// ListView only hands back a convertView of the same view type, so the tag cast in the
		// reuse branch matches the holder created here for that type.
		if (convertView==null) {
			switch (type) {
			case TYPE_SWITCH_SET:
				holderSwitch=new ViewHolderSwitch();
				convertView=LayoutInflater.from(context).inflate(R.layout.item_edit_robot, null);
				holderSwitch.tvName=(TextView)convertView.findViewById(R.id.tv_name_itemEditRobot);
				holderSwitch.tvState=(TextView)convertView.findViewById(R.id.tv_state_itemEditRobot);
				holderSwitch.tvOpen=(TextView)convertView.findViewById(R.id.tv_open_itemEditRobot);
				holderSwitch.tvClose=(TextView)convertView.findViewById(R.id.tv_close_itemEditRobot);
				convertView.setTag(holderSwitch);
				break;
			case TYPE_PERCENT_SET:
				holderPercent=new ViewHolderPercent();
				convertView=LayoutInflater.from(context).inflate(R.layout.item_edit_robot_percent, null);
				holderPercent.tvName=(TextView)convertView.findViewById(R.id.tv_name_itemEditRobot);
				holderPercent.tvState=(TextView)convertView.findViewById(R.id.tv_state_itemEditRobot);
				holderPercent.seekBar=(SeekBar)convertView.findViewById(R.id.seekBar_itemEditRobot);
				holderPercent.tvClose=(TextView)convertView.findViewById(R.id.tv_close_itemEditRobot);
				convertView.setTag(holderPercent);
				break;
			case TYPE_SWITCH_NOT_SET:
				holderSwitchNotSet=new ViewHolderSwitch();
				convertView=LayoutInflater.from(context).inflate(R.layout.item_edit_robot, null);
				holderSwitchNotSet.tvName=(TextView)convertView.findViewById(R.id.tv_name_itemEditRobot);
				holderSwitchNotSet.tvState=(TextView)convertView.findViewById(R.id.tv_state_itemEditRobot);
				holderSwitchNotSet.tvOpen=(TextView)convertView.findViewById(R.id.tv_open_itemEditRobot);
				holderSwitchNotSet.tvClose=(TextView)convertView.findViewById(R.id.tv_close_itemEditRobot);
				convertView.setTag(holderSwitchNotSet);
				break;
			case TYPE_PERCENT_NOT_SET:
				holderPercentNotSet=new ViewHolderPercent();
				convertView=LayoutInflater.from(context).inflate(R.layout.item_edit_robot_percent, null);
				holderPercentNotSet.tvName=(TextView)convertView.findViewById(R.id.tv_name_itemEditRobot);
				holderPercentNotSet.tvState=(TextView)convertView.findViewById(R.id.tv_state_itemEditRobot);
				holderPercentNotSet.seekBar=(SeekBar)convertView.findViewById(R.id.seekBar_itemEditRobot);
				holderPercentNotSet.tvClose=(TextView)convertView.findViewById(R.id.tv_close_itemEditRobot);
				convertView.setTag(holderPercentNotSet);
				break;
			}
		}else{
			switch (type) {
			case TYPE_SWITCH_SET:
				holderSwitch=(ViewHolderSwitch)convertView.getTag();
				break;
			case TYPE_PERCENT_SET:
				holderPercent=(ViewHolderPercent)convertView.getTag();
				break;
			case TYPE_SWITCH_NOT_SET:
				holderSwitchNotSet=(ViewHolderSwitch)convertView.getTag();
				break;
			case TYPE_PERCENT_NOT_SET:
				holderPercentNotSet=(ViewHolderPercent)convertView.getTag();
				break;
			
			}
		}
		switch (type) {
		case TYPE_SWITCH_SET:
			// Defaults come first, with both labels gray. A bean value of "1" then highlights open
			// and shows the open state; any other value highlights close.
			holderSwitch.tvName.setText(list.get(position).getNickname());
			holderSwitch.tvOpen.setTextColor(context.getResources().getColor(R.color.hint_gray));
			holderSwitch.tvClose.setTextColor(context.getResources().getColor(R.color.hint_gray));
			if (list.get(position).getValue().equals("1")) {
				holderSwitch.tvOpen.setTextColor(context.getResources().getColor(R.color.main_orange));
				holderSwitch.tvState.setText("开");
			}else{
				holderSwitch.tvClose.setTextColor(context.getResources().getColor(R.color.main_orange));
				holderSwitch.tvState.setText("关");
			}
			// New listeners are attached on every bind, so a recycled row reports its current
			// position and views rather than those of the row it last showed. isJoin is true for
			// the set variants.
			holderSwitch.tvClose.setOnClickListener(new MyClickListenerClose(
					position, holderSwitch.tvState, holderSwitch.tvClose,
					holderSwitch.tvOpen,true,listener,tvStates,tvOpens,tvCloses));
			holderSwitch.tvOpen.setOnClickListener(new MyClickListenerOpen(
					position, holderSwitch.tvState, holderSwitch.tvClose,
					holderSwitch.tvOpen,true,listener,tvStates,tvOpens,tvCloses));

			
			// Edits from the maps are applied after the bean defaults and so take precedence. A
			// position that is absent from a map keeps the bean's look.
			if (tvStates.containsKey(position)) {
				holderSwitch.tvState.setText(tvStates.get(position));
			}
			if (tvOpens.containsKey(position)) {
				if (tvOpens.get(position)) {
					holderSwitch.tvOpen.setTextColor(context.getResources().getColor(R.color.main_orange));
				}else {
					holderSwitch.tvOpen.setTextColor(context.getResources().getColor(R.color.hint_gray));
				}
			}
			if (tvCloses.containsKey(position)) {
				if (tvCloses.get(position)) {
					holderSwitch.tvClose.setTextColor(context.getResources().getColor(R.color.main_orange));
				}else {
					holderSwitch.tvClose.setTextColor(context.getResources().getColor(R.color.hint_gray));
				}
			}
			break;
		case TYPE_PERCENT_SET:
			holderPercent.tvName.setText(list.get(position).getNickname());
			holderPercent.tvClose.setTextColor(context.getResources().getColor(R.color.hint_gray));
			// The bean value must parse as an integer, or parseInt throws NumberFormatException.
			// It becomes both the seek bar progress and the label; for example, "40" gives
			// progress 40 and "40%".
			holderPercent.seekBar.setProgress(Integer.parseInt(list.get(position).getValue()));
			holderPercent.tvState.setText(list.get(position).getValue()+"%");
			holderPercent.seekBar.setOnSeekBarChangeListener(new MySeekBarListener(
					position, holderPercent.tvState, holderPercent.tvClose,true,listener,tvStates,tvCloses));
			holderPercent.tvClose.setOnClickListener(new MyClickListenerPercent(
					position, holderPercent.tvState, holderPercent.tvClose,
					holderPercent.seekBar,true,listener,tvStates,tvCloses));
			
			// A stored state of 0 highlights close instead of moving the bar, and any other number
			// sets the progress. The stored string must also parse as an integer.
			if (tvStates.containsKey(position)) {
				holderPercent.tvState.setText(tvStates.get(position)+"%");
				int percent = Integer.parseInt(tvStates.get(position));
				if (percent==0) {
					holderPercent.tvClose.setTextColor(context.getResources().getColor(R.color.main_orange));
				}else {
					holderPercent.seekBar.setProgress(percent);
				}
			}
			// A true close flag highlights close and forces progress to 0, overriding whatever the
			// state step above set.
			if (tvCloses.containsKey(position)) {
				if (tvCloses.get(position)) {
					holderPercent.tvClose.setTextColor(context.getResources().getColor(R.color.main_orange));
					holderPercent.seekBar.setProgress(0);;
				}
			}
			break;


		case TYPE_SWITCH_NOT_SET:
			holderSwitchNotSet.tvName.setText(list.get(position).getNickname());
			// Not-set rows ignore the bean's value and start from a fixed label with both labels
			// gray, so only the maps can change what they show.
			holderSwitchNotSet.tvState.setText("未设置");
			holderSwitchNotSet.tvClose.setTextColor(context.getResources().getColor(R.color.hint_gray));
			holderSwitchNotSet.tvOpen.setTextColor(context.getResources().getColor(R.color.hint_gray));
			holderSwitchNotSet.tvClose.setOnClickListener(new MyClickListenerClose(
					position, holderSwitchNotSet.tvState, holderSwitchNotSet.tvClose,
					holderSwitchNotSet.tvOpen,false,listener,tvStates,tvOpens,tvCloses));
			holderSwitchNotSet.tvOpen.setOnClickListener(new MyClickListenerOpen(
					position, holderSwitchNotSet.tvState, holderSwitchNotSet.tvClose,
					holderSwitchNotSet.tvOpen,false,listener,tvStates,tvOpens,tvCloses));

			
			if (tvStates.containsKey(position)) {
				holderSwitchNotSet.tvState.setText(tvStates.get(position));
			}
			if (tvOpens.containsKey(position)) {
				if (tvOpens.get(position)) {
					holderSwitchNotSet.tvOpen.setTextColor(context.getResources().getColor(R.color.main_orange));
				}else {
					holderSwitchNotSet.tvOpen.setTextColor(context.getResources().getColor(R.color.hint_gray));
				}
			}
			if (tvCloses.containsKey(position)) {
				if (tvCloses.get(position)) {
					holderSwitchNotSet.tvClose.setTextColor(context.getResources().getColor(R.color.main_orange));
				}else {
					holderSwitchNotSet.tvClose.setTextColor(context.getResources().getColor(R.color.hint_gray));
				}
			}
			break;
			
		case TYPE_PERCENT_NOT_SET:
			holderPercentNotSet.tvName.setText(list.get(position).getNickname());
			holderPercentNotSet.tvState.setText("未设置");
			holderPercentNotSet.tvClose.setTextColor(context.getResources().getColor(R.color.hint_gray));
			// Progress is reset to 0 because a recycled percent view may still show another row's
			// value.
			holderPercentNotSet.seekBar.setProgress(0);
			// isJoin is false for the not-set variants, which lets the listener tell them apart
			// from set rows.
			holderPercentNotSet.seekBar.setOnSeekBarChangeListener(new MySeekBarListener(
					position, holderPercentNotSet.tvState, holderPercentNotSet.tvClose,false,listener,tvStates,tvCloses));
			holderPercentNotSet.tvClose.setOnClickListener(new MyClickListenerPercent(
					position, holderPercentNotSet.tvState, holderPercentNotSet.tvClose,
					holderPercentNotSet.seekBar,false,listener,tvStates,tvCloses));
			
			if (tvStates.containsKey(position)) {
				holderPercentNotSet.tvState.setText(tvStates.get(position)+"%");
				int percent = Integer.parseInt(tvStates.get(position));
				if (percent==0) {
					holderPercentNotSet.tvClose.setTextColor(context.getResources().getColor(R.color.main_orange));
				}else {
					holderPercentNotSet.seekBar.setProgress(percent);
				}
			}
			if (tvCloses.containsKey(position)) {
				if (tvCloses.get(position)) {
					holderPercentNotSet.tvClose.setTextColor(context.getResources().getColor(R.color.main_orange));
					holderPercentNotSet.seekBar.setProgress(0);;
				}
			}
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Holders keep a row's child views in the row's tag, so findViewById runs only when a row is
	 * first inflated.
	 */
	class ViewHolderSwitch{
		TextView tvName,tvState,tvOpen,tvClose;
	}
	class ViewHolderPercent{
		TextView tvName,tvState;
		SeekBar seekBar;
		public TextView tvClose;
	}
	/**
	 * Each of the four listener classes captures the row's position, views, join flag and shared
	 * maps at bind time and forwards them to the adapter listener; none of them changes a view
	 * itself.
	 */
	class MyClickListenerClose implements View.OnClickListener{
		private int position;
		private TextView tvState;
		private TextView tvClose;
		private TextView tvOpen;
		private boolean isJoin;
		private EditRobotAdapterListener listener;
		private HashMap<Integer, String> tvStates;
		private HashMap<Integer, Boolean> tvOpens;
		private HashMap<Integer, Boolean> tvCloses;
		public MyClickListenerClose(int position, TextView tvState,TextView tvClose,TextView tvOpen,boolean isJoin,
				EditRobotAdapterListener listener,HashMap<Integer, String> tvStates,HashMap<Integer, Boolean> tvOpens,HashMap<Integer, Boolean> tvCloses) {
			this.position=position;
			this.tvState=tvState;
			this.tvClose=tvClose;
			this.tvOpen=tvOpen;
			this.isJoin=isJoin;
			this.listener=listener;
			this.tvStates=tvStates;
			this.tvOpens=tvOpens;
			this.tvCloses=tvCloses;
		}
		@Override
		public void onClick(View v) {
			listener.onClickListenerClose(position, tvState, tvClose, tvOpen, isJoin,tvStates,tvOpens,tvCloses);
		}
		
	}
	class MyClickListenerOpen implements View.OnClickListener{
		private int position;
		private TextView tvState;
		private TextView tvClose;
		private TextView tvOpen;
		private boolean isJoin;
		private EditRobotAdapterListener listener;
		private HashMap<Integer, String> tvStates;
		private HashMap<Integer, Boolean> tvOpens;
		private HashMap<Integer, Boolean> tvCloses;
		public MyClickListenerOpen(int position, TextView tvState,TextView tvClose,TextView tvOpen,boolean isJoin,
				EditRobotAdapterListener listener,HashMap<Integer, String> tvStates,HashMap<Integer, Boolean> tvOpens,HashMap<Integer, Boolean> tvCloses) {
			this.position=position;
			this.tvState=tvState;
			this.tvClose=tvClose;
			this.tvOpen=tvOpen;
			this.isJoin=isJoin;
			this.listener=listener;
			this.tvStates=tvStates;
			this.tvOpens=tvOpens;
			this.tvCloses=tvCloses;
		}
		@Override
		public void onClick(View v) {
			listener.onClickListenerOpen(position, tvState, tvClose, tvOpen, isJoin,tvStates,tvOpens,tvCloses);
		}
		
	}
	class MyClickListenerPercent implements View.OnClickListener{
		private int position;
		private TextView tvState;
		private TextView tvClose;
		private SeekBar seekBar;
		private boolean isJoin;
		private EditRobotAdapterListener listener;
		private HashMap<Integer, String> tvStates;
		private HashMap<Integer, Boolean> tvCloses;
		public MyClickListenerPercent(int position, TextView tvState,TextView tvClose,SeekBar seekBar,boolean isJoin,
				EditRobotAdapterListener listener,HashMap<Integer, String> tvStates,HashMap<Integer, Boolean> tvCloses) {
			this.position=position;
			this.tvState=tvState;
			this.tvClose=tvClose;
			this.seekBar=seekBar;
			this.isJoin=isJoin;
			this.listener=listener;
			this.tvStates=tvStates;
			this.tvCloses=tvCloses;
		}
		@Override
		public void onClick(View v) {
			listener.onClickListenerPercent(position, tvState, tvClose, seekBar, isJoin,tvStates,tvCloses);
		}
		
	}
	/**
	 * Only onStopTrackingTouch reports, so a drag produces one callback with the final progress
	 * rather than one callback per step.
	 */
	class MySeekBarListener implements SeekBar.OnSeekBarChangeListener{
		private int position;
		private TextView tvState;
		private TextView tvClose;
		private boolean isJoin;
		private EditRobotAdapterListener listener;
		private HashMap<Integer, String> tvStates;
		private HashMap<Integer, Boolean> tvCloses;
		public MySeekBarListener(int position, TextView tvState,TextView tvClose,boolean isJoin,
				EditRobotAdapterListener listener,HashMap<Integer, String> tvStates,HashMap<Integer, Boolean> tvCloses) {
			this.position=position;
			this.tvState=tvState;
			this.tvClose=tvClose;
			this.isJoin=isJoin;
			this.listener=listener;
			this.tvStates=tvStates;
			this.tvCloses=tvCloses;
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			listener.onStopTrackingTouch(position, seekBar, tvState, tvClose,isJoin,tvStates,tvCloses);
		}
		
	}
	
	/**
	 * Implemented by the caller. It receives the row's live views and the shared maps, so it can
	 * update the row directly and store the edit for when the row is rebound.
	 */
	public interface EditRobotAdapterListener{

		void onStopTrackingTouch(int position, SeekBar seekBar,
				TextView tvState, TextView tvClose, boolean isJoin,
				HashMap<Integer, String> tvStates,
				HashMap<Integer, Boolean> tvCloses);


		void onClickListenerOpen(int position, TextView tvState,
				TextView tvClose, TextView tvOpen, boolean isJoin,
				HashMap<Integer, String> tvStates,
				HashMap<Integer, Boolean> tvOpens,
				HashMap<Integer, Boolean> tvCloses);
		void onClickListenerPercent(int position,
				TextView tvState, TextView tvClose, SeekBar seekBar,
				boolean isJoin, HashMap<Integer, String> tvStates,
				HashMap<Integer, Boolean> tvCloses);
		void onClickListenerClose(int position,
				TextView tvState, TextView tvClose, TextView tvOpen,
				boolean isJoin, HashMap<Integer, String> tvStates,
				HashMap<Integer, Boolean> tvOpens,
				HashMap<Integer, Boolean> tvCloses);
	}

}
