/*
 * Drives the smart-home dashboard screen: it sizes a grid of tiles from the screen width, loads
 * outdoor weather, indoor readings and the user's robot list from the backend, and turns tile taps
 * into screen launches or robot commands. Network callbacks parse the JSON replies. Weather
 * results go into a WeatherBean, which is posted to the handler, and the handler writes the
 * TextViews. The parsed robot list is kept in a field that the five mode tiles read when tapped.
 * Calls must run in order: onAttach stores the host, onCreateView builds the views and requests
 * indoor data, and onResume sets the language and then requests outdoor weather and the robot
 * list.
 */
package com.calvemex.smarthome.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.AirConditionListActivity;
import com.calvemex.smarthome.activity.BackgroundMusicActivity;
import com.calvemex.smarthome.activity.CameraListActivity;
import com.calvemex.smarthome.activity.CurtainListActivity;
import com.calvemex.smarthome.activity.EnergyListActivity;
import com.calvemex.smarthome.activity.EnvironmentListActivity;
import com.calvemex.smarthome.activity.FreshAirActivity;
import com.calvemex.smarthome.activity.HealthActivity;
import com.calvemex.smarthome.activity.LightListActivity;
import com.calvemex.smarthome.activity.LinkageListActivity;
import com.calvemex.smarthome.activity.MainActivity;
import com.calvemex.smarthome.activity.RobotControlActivity;
import com.calvemex.smarthome.activity.SecurityActivity;
import com.calvemex.smarthome.activity.WarmListActivity;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.RobotControlBean;
import com.calvemex.smarthome.bean.WeatherBean;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main2Fragment extends Fragment{
	
	/**
	 * Language code sent as "lang" with the outdoor weather and robot list requests; it is set in
	 * onResume before either request is made.
	 */
	private String language_type;
	/**
	 * Message codes read by the handler; each network callback picks one to say whether the fetch
	 * succeeded and which panel to update.
	 */
	private static final int WEATHER_SUCCESS = 1;
	private static final int WEATHER_FAILURE = 2;
	private static final int WEATHER_INDOOR_SUCCESS = 3;
	private static final int WEATHER_INDOOR_FAILURE = 4;
	private static final int CAMERA_START = 7;
	
	/**
	 * Host activity cast in onAttach; the outdoor-failure toast uses it as its context.
	 */
	private MainActivity mActivity;
	private TextView tvCity;
	private TextView tvUpdateTime;
	private TextView tvRealTemperature;
	private TextView tvPM25Outdoor;
	private TextView tvWind;
	private TextView tvWeather;
	private TextView tvWholeTemperature;
	private TextView tvInsideTemperature;
	private TextView tvLight;
	private TextView tvPM25;
	private TextView tvUltraviolet;
	private ImageView ivFreshAir;
	private LinearLayout layout_weather;
	private LinearLayout layout_robot;
	private LinearLayout layout_mode1;
	private LinearLayout layout_mode2;
	private LinearLayout layout_mode3;
	private LinearLayout layout_mode4;
	private LinearLayout layout_mode5;
	private LinearLayout layout_light;
	private LinearLayout layout_airconditon;
	private LinearLayout layout_outlet;
	private LinearLayout layout_curtain;
	private LinearLayout layout_security;
	private LinearLayout layout_environment;
	private LinearLayout layout_add;
	private LinearLayout layout_music;
	private LinearLayout layout_newWind;
	private LinearLayout layout_warm;
	private LinearLayout layout_health;
	private LinearLayout layout_more;
	private RelativeLayout layout_cloudeye;
	/**
	 * Robots from the last successful robot-list reply. It stays null until one arrives, and a
	 * reply without an "info" array leaves the previous list in place.
	 */
	private ArrayList<RobotControlBean> list;
	private WaitingDialog waitingDialog;
	
	
	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
	 * fragment. All TextView writes from network replies go through it, which keeps view access on
	 * that thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WEATHER_SUCCESS:
				// msg.obj carries the bean built in pullWeatherOutdoorData; only its outdoor
				// fields are filled, so only those are read here.
				WeatherBean weatherBean = (WeatherBean)msg.obj;
				tvCity.setText(weatherBean.getArea());
				tvUpdateTime.setText(weatherBean.getDate());
				tvRealTemperature.setText(weatherBean.getNow_temperature());
				// The raw pm25 value comes without a label, so the prefix is added here.
				tvPM25Outdoor.setText("PM2.5:"+weatherBean.getPm25());
				tvWind.setText(weatherBean.getWind());
				tvWeather.setText(weatherBean.getWeather());
				tvWholeTemperature.setText(weatherBean.getTemperature());
				break;
			case WEATHER_FAILURE:
				Toast.makeText(mActivity, R.string.pull_outdoor_weather_failure, Toast.LENGTH_SHORT).show();
				break;
			case WEATHER_INDOOR_SUCCESS:
				WeatherBean weatherBean_indoor = (WeatherBean)msg.obj;
				// The indoor bean's values map onto these views as they stand: humidity goes into
				// tvLight and CO2 goes into tvUltraviolet.
				tvInsideTemperature.setText(weatherBean_indoor.getTemperature_indoor());
				tvLight.setText(weatherBean_indoor.getHumidity_indoor());
				tvPM25.setText(weatherBean_indoor.getPm25_indoor());
				tvUltraviolet.setText(weatherBean_indoor.getCo2_indoor());
				break;
			case WEATHER_INDOOR_FAILURE:
				// The reply can arrive after the fragment has been detached, when getActivity()
				// returns null; the toast is then skipped.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.pull_indoor_weather_failure, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};
	
	/**
	 * The cast throws ClassCastException if the host is not a MainActivity, so the fragment can
	 * only be attached to that activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainActivity)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root view gets no layout params from a container;
		// initialSize then sets explicit LayoutParams on each tile.
		View mView = inflater.inflate(R.layout.activity_main_content2, null);
		initialSize(mView);
		// Indoor data is requested here because its request carries no language field. The outdoor
		// and robot requests wait for onResume, which sets language_type.
		pullWeatherIndoorData();
		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Takes the language code of the current configuration, e.g. "en" or "zh". A code ending
		// in "en" selects "en"; every other code, such as "zh", selects "cn".
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		Log.e("will", "language_type:"+language);
		if (language.endsWith("en")) {
			language_type = "en";
		} else {
			language_type = "cn";
		}
		if (!TextUtils.isEmpty(language_type)) {
			// Runs on every resume, so returning from a device screen re-fetches outdoor weather
			// and the robot list.
			pullWeatherOutdoorData();
			pullRobotListData();
		} else {
			Toast.makeText(getActivity(), R.string.pull_language_type_failure, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Lets the host trigger a full weather refresh through the refresh icon's click listener. It
	 * depends on onCreateView having run first, because ivFreshAir is assigned in initialSize.
	 */
	public void freshWeather(){
		ivFreshAir.performClick();
	}
	
	/**
	 * Finds every view, assigns sizes computed from the screen width, and attaches the click
	 * handlers. The tile grid is built around squalWidth, one of six equal columns left after nine
	 * 5dp gaps are subtracted from the width.
	 */
	private void initialSize(View mView){
		waitingDialog = WaitingDialog.getInstance(getActivity());
		WindowManager wm = (WindowManager)getActivity().
				getBaseContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		
		Px2Dp(getActivity().getBaseContext(), width);
		
		// Example: at density 2.0, kk = (int)(5*2+0.5) = 10 px. With a 1080 px wide screen,
		// squalWidth = (1080-90)/6 = 165 px.
		int kk = dip2px(getActivity().getBaseContext(), 5);
		int squalWidth = (width-kk*9)/6;
		
		layout_weather = (LinearLayout)mView.findViewById(R.id.layout_main_weather);
		// The weather panel spans the width minus four gaps and is three columns plus two gaps
		// tall; with the numbers above that is 1040 x 515 px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width-kk*4, (squalWidth*3)+kk*2);
		layout_weather.setLayoutParams(layoutParams);
		layout_weather.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		tvCity = (TextView)mView.findViewById(R.id.tv_currentCity_itemWeather);
		tvUpdateTime = (TextView)mView.findViewById(R.id.tv_updateTime_itemWeather);
		tvRealTemperature = (TextView)mView.findViewById(R.id.tv_realTime_itemWeather);
		tvWeather = (TextView)mView.findViewById(R.id.tv_weather_itemWeather);
		tvWind = (TextView)mView.findViewById(R.id.tv_wind_itemWeather);
		tvWholeTemperature = (TextView)mView.findViewById(R.id.tv_temperature_itemWeather);
		tvPM25Outdoor = (TextView)mView.findViewById(R.id.tv_pm25_outdoor_itemWeather);
		tvInsideTemperature = (TextView)mView.findViewById(R.id.tv_inside_itemWeather);
		tvLight = (TextView)mView.findViewById(R.id.tv_light_itemWeather);
		tvPM25 = (TextView)mView.findViewById(R.id.tv_pm25_itemWeather);
		tvUltraviolet = (TextView)mView.findViewById(R.id.tv_ultraviolet_itemWeather);
		ivFreshAir = (ImageView)mView.findViewById(R.id.iv_fresh_weather);
		// A tap re-fetches both outdoor and indoor data; freshWeather reaches this listener
		// through performClick.
		ivFreshAir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pullWeatherOutdoorData();
				pullWeatherIndoorData();
			}
		});
		
		layout_cloudeye = (RelativeLayout)mView.findViewById(R.id.layout_main_cloudeye);
		// The camera tile is a square three columns plus two gaps wide, matching the weather
		// panel's height (515 px in the example).
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((squalWidth*3)+kk*2, (squalWidth*3)+kk*2);
		layout_cloudeye.setLayoutParams(layoutParams1);
		layout_cloudeye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the device tiles below, the camera list opens without a gateway check.
				Intent intent = new Intent(getActivity().getApplicationContext(),
						CameraListActivity.class);
				startActivity(intent);
			}
		});
		
		layout_robot = (LinearLayout)mView.findViewById(R.id.layout_main_robot);
		// Device tiles are squares two columns plus one gap wide; with the example numbers that is
		// 2*165+10 = 340 px.
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((squalWidth*2)+kk, (squalWidth*2)+kk);
		layout_robot.setLayoutParams(layoutParams2);
		layout_robot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Device screens open only once a non-empty gateway id is known in Constants;
				// otherwise the tap does nothing. The tiles below use the same gate.
				if (Constants.GATEWAY_ID!=null&&!Constants.GATEWAY_ID.equals("")) {
					Intent intent = new Intent(getActivity(), RobotControlActivity.class);
					startActivity(intent);
				} 
			}
		});
		
		layout_mode1 = (LinearLayout)mView.findViewById(R.id.layout_main_mode1);
		// Mode tiles are single-column squares, 165 px in the example. leftMargin and topMargin on
		// some of them add the 5dp gap between neighbours.
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(squalWidth, squalWidth);
		layout_mode1.setLayoutParams(layoutParams3);
		layout_mode1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 工作模式模式1
				if (list!=null&&list.size()>0) {
					// Finds every robot whose is_init value is "1". For each one it builds a
					// command with JsonUtils and sends it through the SipUtil singleton, then
					// shows a toast per robot. If the robot list has not loaded yet, nothing
					// happens. getIsInit() comes from optString, which yields an empty string
					// rather than null for a missing key, so equals is never called on null.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getIsInit().equals("1")) {
							JSONObject object = JsonUtils.getInstance(getActivity()).executeRobotJson(list.get(i).getRobotId(), "4");
							SipUtil.getSipUtilInstance().sendTextMessage(object);
							Toast.makeText(getActivity(), list.get(i).getRobotName()+" "+getString(R.string.execution_succeed), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		
		layout_mode2 = (LinearLayout)mView.findViewById(R.id.layout_main_mode2);
		LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(squalWidth, squalWidth);
		layoutParams4.leftMargin = kk;
		layout_mode2.setLayoutParams(layoutParams4);
		layout_mode2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 工作模式模式2
				if (list!=null&&list.size()>0) {
					for (int i = 0; i < list.size(); i++) {
						// Same dispatch as mode 1, selecting robots whose is_init is "2".
						if (list.get(i).getIsInit().equals("2")) {
							JSONObject object = JsonUtils.getInstance(getActivity()).executeRobotJson(list.get(i).getRobotId(), "4");
							SipUtil.getSipUtilInstance().sendTextMessage(object);
							Toast.makeText(getActivity(), list.get(i).getRobotName()+" "+getString(R.string.execution_succeed), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		
		layout_mode3 = (LinearLayout)mView.findViewById(R.id.layout_main_mode3);
		LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(squalWidth, squalWidth);
		layout_mode3.setLayoutParams(layoutParams5);
		layout_mode3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 工作模式模式3
				if (list!=null&&list.size()>0) {
					for (int i = 0; i < list.size(); i++) {
						// Same dispatch, selecting is_init "3".
						if (list.get(i).getIsInit().equals("3")) {
							JSONObject object = JsonUtils.getInstance(getActivity()).executeRobotJson(list.get(i).getRobotId(), "4");
							SipUtil.getSipUtilInstance().sendTextMessage(object);
							Toast.makeText(getActivity(), list.get(i).getRobotName()+" "+getString(R.string.execution_succeed), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		
		layout_mode4 = (LinearLayout)mView.findViewById(R.id.layout_main_mode4);
		LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(squalWidth, squalWidth);
		// topMargin puts a gap above this tile instead of beside it.
		layoutParams6.topMargin = kk;
		layout_mode4.setLayoutParams(layoutParams6);
		layout_mode4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 工作模式模式4
				if (list!=null&&list.size()>0) {
					for (int i = 0; i < list.size(); i++) {
						// Same dispatch, selecting is_init "4".
						if (list.get(i).getIsInit().equals("4")) {
							JSONObject object = JsonUtils.getInstance(getActivity()).executeRobotJson(list.get(i).getRobotId(), "4");
							SipUtil.getSipUtilInstance().sendTextMessage(object);
							Toast.makeText(getActivity(), list.get(i).getRobotName()+" "+getString(R.string.execution_succeed), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		
		layout_mode5 = (LinearLayout)mView.findViewById(R.id.layout_main_mode5);
		LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(squalWidth, squalWidth);
		layoutParams7.topMargin = kk;
		layout_mode5.setLayoutParams(layoutParams7);
		layout_mode5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 工作模式模式5
				if (list!=null&&list.size()>0) {
					for (int i = 0; i < list.size(); i++) {
						// Same dispatch, selecting is_init "5".
						if (list.get(i).getIsInit().equals("5")) {
							JSONObject object = JsonUtils.getInstance(getActivity()).executeRobotJson(list.get(i).getRobotId(), "4");
							SipUtil.getSipUtilInstance().sendTextMessage(object);
							Toast.makeText(getActivity(), list.get(i).getRobotName()+" "+getString(R.string.execution_succeed), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		
		layout_light = (LinearLayout)mView.findViewById(R.id.layout_main_light);
		LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams((squalWidth*2)+kk, (squalWidth*2)+kk);
		layout_light.setLayoutParams(layoutParams8);
		layout_light.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 灯光
				if (Constants.GATEWAY_ID!=null&&!Constants.GATEWAY_ID.equals("")) {
					Intent intent = new Intent(getActivity(), LightListActivity.class);
					startActivity(intent);
				} 
			}
		});
		
		layout_airconditon = (LinearLayout)mView.findViewById(R.id.layout_main_aircondition);
		LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams((squalWidth*2)+kk, (squalWidth*2)+kk);
		// leftMargin separates this tile from the one to its left by one gap, kk.
		layoutParams9.leftMargin = kk;
		layout_airconditon.setLayoutParams(layoutParams9);
		layout_airconditon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 空调
				if (Constants.GATEWAY_ID!=null&&!Constants.GATEWAY_ID.equals("")) {
					Intent intent = new Intent(getActivity(), AirConditionListActivity.class);
					startActivity(intent);
				} 
			}
		});
		
		layout_outlet = (LinearLayout)mView.findViewById(R.id.layout_main_outlet);
		LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams((squalWidth*2)+kk, (squalWidth*2)+kk);
		layoutParams10.leftMargin = kk;
		layout_outlet.setLayoutParams(layoutParams10);
		layout_outlet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.GATEWAY_ID!=null&&!Constants.GATEWAY_ID.equals("")) {
					Intent intent = new Intent(getActivity(), EnergyListActivity.class);
					startActivity(intent);
				} 
			}
		});
		
		layout_curtain = (LinearLayout)mView.findViewById(R.id.layout_main_curtain);
		LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams((squalWidth*2)+kk, (squalWidth*2)+kk);
		layoutParams13.leftMargin = kk;
		layout_curtain.setLayoutParams(layoutParams13);
		layout_curtain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.GATEWAY_ID!=null&&!Constants.GATEWAY_ID.equals("")) {
					Intent intent = new Intent(getActivity(), CurtainListActivity.class);
					startActivity(intent);
				} 
			}
		});
		
		layout_security = (LinearLayout)mView.findViewById(R.id.layout_main_security);
		LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams((squalWidth*2)+kk, (squalWidth*2)+kk);
		layout_security.setLayoutParams(layoutParams11);
		layout_security.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.GATEWAY_ID!=null&&!Constants.GATEWAY_ID.equals("")) {
					Intent intent = new Intent(getActivity(), SecurityActivity.class);
					startActivity(intent);
				} 
			}
		});
		
		layout_environment = (LinearLayout)mView.findViewById(R.id.layout_main_environment);
		LinearLayout.LayoutParams layoutParamsEnvironment = new LinearLayout.LayoutParams((squalWidth*2)+kk, (squalWidth*2)+kk);
		layoutParamsEnvironment.leftMargin = kk;
		layout_environment.setLayoutParams(layoutParamsEnvironment);
		layout_environment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.GATEWAY_ID!=null&&!Constants.GATEWAY_ID.equals("")) {
					Intent intent = new Intent(getActivity(), EnvironmentListActivity.class);
					startActivity(intent);
				} 
			}
		});
		
		layout_add = (LinearLayout)mView.findViewById(R.id.layout_main_add);
		LinearLayout.LayoutParams layoutParams12 = new LinearLayout.LayoutParams((squalWidth*2)+kk, (squalWidth*2)+kk);
		layoutParams12.leftMargin = kk;
		layout_add.setLayoutParams(layoutParams12);
		layout_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.GATEWAY_ID!=null&&!Constants.GATEWAY_ID.equals("")) {
					Intent intent = new Intent(getActivity(), LinkageListActivity.class);
					startActivity(intent);
				} 
			}
		});
		
		layout_music = (LinearLayout)mView.findViewById(R.id.layout_main_music);
		LinearLayout.LayoutParams layoutParamsMusic = new LinearLayout.LayoutParams((squalWidth*2)+kk, (squalWidth*2)+kk);
		layout_music.setLayoutParams(layoutParamsMusic);
		layout_music.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.GATEWAY_ID!=null&&!Constants.GATEWAY_ID.equals("")) {
					Intent intent = new Intent(getActivity(), BackgroundMusicActivity.class);
					startActivity(intent);
				} 
			}
		});
		
		layout_newWind = (LinearLayout)mView.findViewById(R.id.layout_main_newWind);
		LinearLayout.LayoutParams layoutParamsNewWind = new LinearLayout.LayoutParams((squalWidth*2)+kk, (squalWidth*2)+kk);
		layoutParamsNewWind.leftMargin = kk;
		layout_newWind.setLayoutParams(layoutParamsNewWind);
		layout_newWind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.GATEWAY_ID!=null&&!Constants.GATEWAY_ID.equals("")) {
					Intent intent = new Intent(getActivity(), FreshAirActivity.class);
					startActivity(intent);
				} 
			}
		});
		
		layout_warm = (LinearLayout)mView.findViewById(R.id.layout_main_warm);
		LinearLayout.LayoutParams layoutParamsWarm = new LinearLayout.LayoutParams((squalWidth*2)+kk, (squalWidth*2)+kk);
		layout_warm.setLayoutParams(layoutParamsWarm);
		layout_warm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.GATEWAY_ID!=null&&!Constants.GATEWAY_ID.equals("")) {
					Intent intent = new Intent(getActivity(), WarmListActivity.class);
					startActivity(intent);
				} 
			}
		});
		
		layout_health = (LinearLayout)mView.findViewById(R.id.layout_main_health);
		LinearLayout.LayoutParams layoutParamsHealth = new LinearLayout.LayoutParams((squalWidth*2)+kk, (squalWidth*2)+kk);
		layoutParamsHealth.leftMargin = kk;
		layout_health.setLayoutParams(layoutParamsHealth);
		layout_health.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.GATEWAY_ID!=null&&!Constants.GATEWAY_ID.equals("")) {
					Intent intent = new Intent(getActivity(), HealthActivity.class);
					startActivity(intent);
				} 
			}
		});
		
		layout_more = (LinearLayout)mView.findViewById(R.id.layout_main_more);
		LinearLayout.LayoutParams layoutParamsMore = new LinearLayout.LayoutParams((squalWidth*2)+kk, (squalWidth*2)+kk);
		layoutParamsMore.leftMargin = kk;
		layout_more.setLayoutParams(layoutParamsMore);
		layout_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.GATEWAY_ID!=null&&!Constants.GATEWAY_ID.equals("")) {
				} 
			}
		});
	}
	
	/**
	 * Divides by the display density and adds 0.5 before truncating, which rounds a positive
	 * result to the nearest whole dp. Example: 1080 px at density 2.0 gives (int)(540 + 0.5) =
	 * 540.
	 */
	private int Px2Dp(Context context,float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) ((px / scale) + 0.5f);
	}
	
	/**
	 * Inverse of Px2Dp with the same rounding: 5 dp at density 1.5 gives (int)(7.5 + 0.5) = 8 px.
	 */
	private int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Posts the user, token and gateway ids with the language, then rebuilds list from the reply's
	 * "info" array. The mode tiles read list when tapped.
	 */
	private void pullRobotListData(){
		String url = Constants.HOST+Constants.API_APP_ROBOT_LIST;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		// With the JSON streamer on, the parameters go out as a JSON body. Passing null stops the
		// streamer from adding its elapsed-time field to that body.
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("start", 0); // 起始页
		params.put("pageCount", 0); // 每页显示条数
		params.put("lang", language_type);
		// the access token is kept out of the log
		Log.e("pullRobotListData", "gatewayid:"+Constants.GATEWAY_ID+", lang:"+language_type);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					Log.e("pullRobotListData", "object:"+object.toString());
					int result = object.optInt("result");
					int code = object.optInt("code");
					// The list is replaced only when both code 200 and result 2003 come back; any
					// other reply keeps the earlier list.
					if (code==200&&result==2003) {
						JSONArray info = object.optJSONArray("info");
						if (info!=null) {
							// A new list is built and assigned before it is filled. A mode tap
							// made while parsing is in progress sees only the entries added so
							// far.
							list = new ArrayList<RobotControlBean>();
							for (int i = 0; i < info.length(); i++) {
								JSONObject item = info.optJSONObject(i);
								RobotControlBean bean = new RobotControlBean();
								bean.setCreateTime(item.optString("createtime"));
								bean.setRobotName(item.optString("robotname"));
								bean.setEnable(item.optString("enable"));
								bean.setLength(item.optString("length"));
								bean.setRobotId(item.optString("robotid"));
								bean.setUser(item.optString("user"));
								bean.setEnd(item.optString("end"));
								bean.setBegin(item.optString("begin"));
								// The mode tiles compare this value with "1" to "5" to decide
								// which robots a tap commands.
								bean.setIsInit(item.optString("is_init"));
								list.add(bean);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				
			}
		});
	}
	
	/**
	 * Requests outdoor weather for the current gateway in language_type. A result of 2003 is
	 * turned into a WeatherBean and sent to the handler as WEATHER_SUCCESS; any other result sends
	 * WEATHER_FAILURE.
	 */
	private void pullWeatherOutdoorData(){
		String url = Constants.HOST+Constants.APP_WEATHER_OUTDOOR;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.setElapsedFieldInJsonStreamer(null);
		params.put("userid", Constants.USERID);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("lang", language_type);
		// the access token is kept out of the log
		Log.e("pullWeatherOutdoorData", "gatewayid:"+Constants.GATEWAY_ID+", lang:"+language_type);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					Log.e("pullWeatherOutdoorData", "object:"+object.toString());
					int result = object.optInt("result");
					object.optString("msg");
					// Only the "result" field is checked here; unlike the robot list request,
					// "code" is not read.
					if (result==2003) {
						JSONObject jsonObject = object.optJSONObject("info");
						WeatherBean weatherBean = new WeatherBean();
						weatherBean.setArea(jsonObject.optString("area")); // 地区
						weatherBean.setDate(jsonObject.optString("date")); // 更新时间
						weatherBean.setNow_temperature(jsonObject.optString("now_temperature")); // 实时温度
						weatherBean.setPm25(jsonObject.optString("pm25")); // PM2.5
						weatherBean.setTemperature(jsonObject.optString("temperature")); // 温度
						weatherBean.setWeather(jsonObject.optString("weather")); // 天气
						weatherBean.setWind(jsonObject.optString("wind")); // 风向
						// Message.obtain takes a message from the system pool instead of
						// allocating one; the handler receives it together with the bean.
						Message message = Message.obtain();
						message.what = WEATHER_SUCCESS;
						message.obj = weatherBean;
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(WEATHER_FAILURE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				
			}
		});
	}
	
	/**
	 * Same request pattern as the outdoor fetch, but with no language field. It fills the indoor
	 * readings and reports WEATHER_INDOOR_SUCCESS or WEATHER_INDOOR_FAILURE to the handler.
	 */
	private void pullWeatherIndoorData(){
		String url = Constants.HOST+Constants.APP_WEATHER_INDOOR;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.setElapsedFieldInJsonStreamer(null);
		params.put("userid", Constants.USERID);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		// the access token is kept out of the log
		Log.e("pullWeatherIndoorData", "gatewayid:"+Constants.GATEWAY_ID);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					Log.e("pullWeatherIndoorData", "object:"+object.toString());
					int result = object.optInt("result");
					object.optString("msg");
					// Result 2003 is the success value here too; any other result leads to the
					// indoor failure toast.
					if (result==2003) {
						JSONObject jsonObject = object.optJSONObject("info");
						WeatherBean weatherBean = new WeatherBean();
						// Only the four indoor fields are set; the handler's indoor case reads
						// just these.
						weatherBean.setCo2_indoor(jsonObject.optString("co2")); // Co2
						weatherBean.setHumidity_indoor(jsonObject.optString("humidity")); // 湿度
						weatherBean.setPm25_indoor(jsonObject.optString("pm25")); // PM2.5
						weatherBean.setTemperature_indoor(jsonObject.optString("temperature")); // 温度
						Message message = Message.obtain();
						message.what = WEATHER_INDOOR_SUCCESS;
						message.obj = weatherBean;
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(WEATHER_INDOOR_FAILURE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				
			}
		});
	}
}
