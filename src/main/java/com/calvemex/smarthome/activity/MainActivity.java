/*
 * Hosts the home fragment under a title bar whose menu icon toggles a list of other screens. On
 * creation it picks the current gateway. It takes the gateway from CustomApplication or rebuilds
 * it from the "defaultGateway" preferences. It then copies its id, account and security password
 * into Constants, saves it back as the default, and asks HttpUtil to pull control data. Each
 * resume checks Constants.RESET, and when it is 1, clears the login flag and switches to
 * LoginActivity.
 */
package com.calvemex.smarthome.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.fragment.Main2Fragment;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.application.CustomApplication;
import com.calvemex.smarthome.bean.GatewayBean;
import com.calvemex.smarthome.util.HttpUtil;

/**
 * 主界面：首页 Main2Fragment，侧滑菜单打开其余页面
 */
public class MainActivity extends FragmentActivity {

	private static final int REQUEST_GATEWAY_SETTING = 1;

	private RelativeLayout rlNavigation;
	private TextView tvTitle;
	private ImageView ivMenu;
	private ListView lvMenu;
	private FrameLayout layoutContent;

	/** 侧滑菜单的页面，顺序同菜单文字 */
	private final Class<?>[] menuClasses = {GatewaySettingActivity.class, DeviceManageActivity.class,
			UserManageActitvity.class, NotificationSettingsActivity.class, AboutUsActivity.class,
			PhoneBindActivity.class, AlarmRecordActivity.class};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setNavigation();
		initMenu();
		layoutContent = (FrameLayout) findViewById(R.id.layout_main_content);
		// The fragment is added only on a fresh start. After recreation the fragment manager
		// restores the existing one, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_main_content, new Main2Fragment()).commit();
		}
		initGateway();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// RESET 为1：token失效或已退出登录，需重新登录
		if (Constants.RESET == 1) {
			// The flag is cleared first so the logout is handled only once.
			Constants.RESET = 0;
			SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
			sp.edit().putBoolean("islogin", false).apply();
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void setNavigation() {
		rlNavigation = (RelativeLayout) findViewById(R.id.relativeLayout_navigation_has_menu);
		rlNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
		tvTitle = (TextView) findViewById(R.id.tv_navigation_has_menu_title);
		tvTitle.setText(R.string.app_name);
		ivMenu = (ImageView) findViewById(R.id.imageView_navigation_has_menu_menu);
		ivMenu.setImageResource(R.drawable.main_sideslip);
		ivMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lvMenu.setVisibility(lvMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}

	private void initMenu() {
		String[] menuItems = {getString(R.string.gateway_setting_gateway_detail),
				getString(R.string.device_device_manage), getString(R.string.gateway_user_manage),
				getString(R.string.notification_settings), getString(R.string.main_about_company),
				getString(R.string.phonebind_bind), getString(R.string.main_alarm_record)};
		lvMenu = (ListView) findViewById(R.id.lv_main_menu);
		lvMenu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuItems));
		// The menu starts hidden; the icon in the title bar toggles it.
		lvMenu.setVisibility(View.GONE);
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The menu is hidden before the chosen screen opens, so it is closed on return.
				lvMenu.setVisibility(View.GONE);
				Intent intent = new Intent(MainActivity.this, menuClasses[position]);
				if (menuClasses[position] == GatewaySettingActivity.class) {
					// 更换或解绑网关后返回 RESULT_OK，它已打开网关列表
					startActivityForResult(intent, REQUEST_GATEWAY_SETTING);
				} else {
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 当前网关：网关列表或自动登录选定的，否则为保存的默认网关。
	 * 保存为默认网关（登录页据此直接进入主界面，安全密码一并保存），并同步该网关的摇控表。
	 */
	private void initGateway() {
		GatewayBean gatewayBean = CustomApplication.getGatewayBean();
		SharedPreferences sp = getSharedPreferences("defaultGateway", MODE_PRIVATE);
		if (gatewayBean == null) {
			// With no current gateway and no saved id, nothing is set up: Constants stay as they
			// are and no pull is made.
			if (sp.getString("gatewayId", null) == null) {
				return;
			}
			gatewayBean = new GatewayBean();
			gatewayBean.setGatewayId(sp.getString("gatewayId", null));
			gatewayBean.setGatewayName(sp.getString("gatewayName", null));
			gatewayBean.setGatewayOnline(sp.getInt("gatewayOnline", 0));
			// Only gatewayId is checked; missing fields fall back to online 0, role 2 and account
			// "0".
			gatewayBean.setRole(sp.getInt("role", 2));
			gatewayBean.setGatewayAccount(sp.getString("gatewayAccount", "0"));
			CustomApplication.setGatewayBean(gatewayBean);
		}
		if (gatewayBean.getSecurityPassword() == null) {
			// An empty string is used when no password was ever saved.
			gatewayBean.setSecurityPassword(sp.getString("securityPassword", ""));
		}
		Constants.GATEWAY_ID = gatewayBean.getGatewayId();
		Constants.GATEWAYACCOUNT = gatewayBean.getGatewayAccount();
		Constants.SECURITYPWD = gatewayBean.getSecurityPassword();

		// Written back every time, so the saved default always matches the gateway now in use.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("gatewayId", gatewayBean.getGatewayId());
		editor.putString("gatewayName", gatewayBean.getGatewayName());
		editor.putInt("gatewayOnline", gatewayBean.getGatewayOnline());
		editor.putInt("role", gatewayBean.getRole());
		editor.putString("gatewayAccount", gatewayBean.getGatewayAccount());
		editor.putString("securityPassword", gatewayBean.getSecurityPassword());
		editor.apply();

		// Runs after the Constants are set.
		HttpUtil.getInstant(getApplicationContext()).pullCtrlData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from gateway settings closes this screen.
		if (requestCode == REQUEST_GATEWAY_SETTING && resultCode == RESULT_OK) {
			finish();
		}
	}
}
