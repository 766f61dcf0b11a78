/*
 * Shows the logged-in user's profile and the users bound to the current gateway, and offers
 * actions that depend on a role value stored in SharedPreferences. onCreate finds the views, reads
 * the role and requests the gateway's user list; onResume fetches the avatar again and rereads the
 * name and login time from Constants. Every server call is an asynchronous JSON POST built from
 * the shared Constants.USERID, GATEWAY_ID and ACCESSTOKEN values. The reply handlers change mlist
 * and refresh uAdapter, or close the screen. Role 1 can invite sub users and delete them with a
 * long press, and role 0 can unbind itself from the gateway. Logging out clears the local
 * database, two preference files and the selected gateway.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.UserManageAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.app.service.MyPjsipService;
import com.calvemex.smarthome.application.CustomApplication;
import com.calvemex.smarthome.bean.UserInfoBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.CircleImageView;
import com.calvemex.smarthome.widget.PopMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManageActitvity extends Activity{


	private CircleImageView ivAvatar;		//用户头像
	private TextView tvLocal;					//设备和网关链接状态
	private TextView tvUserName;			//用户名
	private TextView tvTime;					//登录时间
	private LinearLayout llBack;			//返回按钮
	private TextView tvTitle;						//界面标题
	private TextView tvMenu;					//菜单文字
	private TextView tvUserlist;			//标题
	private ListView lvUser;					//用户列表
	private RelativeLayout rlNavigation;		//标题布局
	private PopMenu popMenu;				//下拉菜单
	private ArrayList<UserInfoBean> mlist;			//存放用户信息的集合  	
	private UserManageAdapter uAdapter;		//适配器
	private Button btnExit;					// 退出
	/**
	 * Read once in init from the "role" preference file; 1 gives the main-user actions and 0 the
	 * sub-user actions. Any other value, including the default 2 when the key is missing, only
	 * shows a toast. pullUserList's reply handler also reads it to filter rows.
	 */
	private int role;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_manage_actitvity);
		// The order matters: init sets text and listeners on tvMenu and tvUserlist, which
		// initNavigation finds. pullUserList's reply uses mlist, uAdapter and role, all of which
		// init sets up first.
		initNavigation();
		init();
		pullUserList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the first one after onCreate, so returning from
		// another screen reloads the avatar. The user list is only requested once, in onCreate.
		initUserData();
		tvUserName.setText(Constants.NICKNAME);
		tvTime.setText(Constants.LOGIN_TIME);
	}

	private void initNavigation() {
		rlNavigation = (RelativeLayout)findViewById(R.id.rl_navigation_menuText);
		rlNavigation.setBackgroundColor(getResources().getColor(R.color.trans_black));
		llBack = (LinearLayout)findViewById(R.id.linearLayout_back_menuText);
		llBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
		tvTitle.setText(R.string.gateway_user_manage);
		tvMenu = (TextView) findViewById(R.id.tv_complete_menuText);
		tvUserlist = (TextView) findViewById(R.id.tv_user_list);
	}

	private void init() {
		ivAvatar = (CircleImageView) findViewById(R.id.img_avatar);
		tvUserName = (TextView) findViewById(R.id.tv_user_name);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvLocal = (TextView) findViewById(R.id.tv_local);
		lvUser = (ListView) findViewById(R.id.lv_user);
		btnExit = (Button) findViewById(R.id.btn_user_manage_reset);
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showCancelDialog();
			}
		});

		//如果用户在线显示“在线”，否则显示离线
		if (Constants.ONLINE == 1){
			// Constants.ONLINE is read only here, so the label keeps this state until the activity
			// is created again.
			tvLocal.setText(getString(R.string.online));
			tvLocal.setTextColor(getResources().getColor(R.color.main_orange));
		} else {
			tvLocal.setText(getString(R.string.not_online));
			tvLocal.setTextColor(getResources().getColor(R.color.text_gray));
		}

		ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// mlist is never reassigned after this. The reply handlers change it in place and then
		// call notifyDataSetChanged on uAdapter.
		mlist = new ArrayList<UserInfoBean>();
		
		uAdapter = new UserManageAdapter(this,mlist);
		lvUser.setAdapter(uAdapter);

		//取出本地保存的role用于判断用户身份
		SharedPreferences preferences = getSharedPreferences("role",Context.MODE_PRIVATE);
		// A missing key yields 2. That value falls through to the toast below, and pullUserList
		// then keeps every user, because its filter only applies to role 1.
		role = preferences.getInt("role",2);

		if(role == 1){		//等于1表示主用户
			tvMenu.setText(getString(R.string.invite));
			tvUserlist.setText(getString(R.string.sub_user_list));
			//添加子用户（主用户权限）
			tvMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(UserManageActitvity.this, InviteSubUsersActivity.class);
					startActivity(intent);
				}
			});
			//用户列表单击事件（主用户权限,子用户无权查看）
			lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {

				}
			});
			//用户列表长按事件（主用户有此权限）
			lvUser.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				//长按用户可删除
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
					final int positions =  position;
					// The user id is read when the press happens, so the confirmation dialog acts
					// on the row under the finger. Nothing is removed locally until the server
					// replies.
					final String userId = mlist.get(positions).getUserId();
					delUser(positions,userId);
					return true;
				}
			});
		} else if (role == 0){	//等于0表示子用户
			tvMenu.setText(getString(R.string.unbind));
			tvUserlist.setText(getString(R.string.user_list));

			//解绑网关（子用户权限)
			tvMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showUnbindGatewayDialog();
				}
			});
		} else {
			Toast.makeText(this, R.string.get_user_role_failure, Toast.LENGTH_SHORT).show();
		}
	}

	/** 
	 * @Method: delUser 
	 * @param positions 
	 * @param userId void
	 */
	private void delUser(final int positions,final String userId) {
		// Nothing changes locally here. Only the "yes" button starts mainRemoveBind with the
		// captured user id, and "no" just dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(UserManageActitvity.this);
		builder.setTitle(R.string.username_delete_title);
		builder.setMessage(R.string.username_delete_message);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The entry is taken out of mlist and the adapter refreshed in mainRemoveBind,
				// only when the reply carries result 2003.
				mainRemoveBind(userId);
			}
		});

		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * @Method: showCancelDialog
	 * @return void
	 */
	private void showCancelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(UserManageActitvity.this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.modify_exit);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//退出登录
				logOut();
				Constants.RESET = 1;
				/*
				当切换账户前要先清除数据库的数据
				 */
				CtrlSQLiteHelp help = new CtrlSQLiteHelp(UserManageActitvity.this);
				DBManager dbManager = DBManager.getDBManager();
				dbManager.cleanTable(help);

				/*
				清除shareprefrence，SharedPreferences sp = context.getSharedPreferences(String name, int mode)或者
					SharedPreferences sp = activity.getPreferences(int mode)，
				之后，做如下几个清除操作。
				1.清除默认保存位置：sp.edit().clear().commit();或sp.edit().clear().apply();
				2.清除自定义保存位置：在 sp=this.getSharedPreferences(name,Context.MODE_PRIVATE);
				       调用sp.edit().clear().commit();或sp.edit().clear().apply();
				这里使用的是第二种方法
		   	*/
				SharedPreferences preferences = getSharedPreferences("calvemex",Context.MODE_PRIVATE);
				preferences.edit().clear().apply();
				// The chosen gateway goes with the account: the next login chooses from its own gateway list.
				SharedPreferences sp = getSharedPreferences("defaultGateway", Context.MODE_PRIVATE);
				sp.edit().clear().apply();
				CustomApplication.setGatewayBean(null);

				// delBuddy is only called when a buddy exists on the SIP service.
				if (MyPjsipService.buddy != null){
					MyPjsipService.account.delBuddy(MyPjsipService.buddy);
				}
				// The activity finishes right after the local cleanup, without waiting for the
				// logout reply.
				finish();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 解绑网关提示（用于子用户解绑网关）
	 */
	private void showUnbindGatewayDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(UserManageActitvity.this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.unbind_gateway_or_not);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				subRemoveBind();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 *退出登录
	 */
	private void logOut(){
		// The reply is only logged and a failure is ignored. This call has no effect on the
		// screen, and the caller clears local state either way.
		String url = Constants.HOST + Constants.API_APP_USER_LOGOUT;

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);

		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		// With the JSON streamer on, the params are sent as a JSON body instead of form fields.
		params.setUseJsonStreamer(true);
		params.setElapsedFieldInJsonStreamer(null);

		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		Log.e("logOut","params: userid=" + Constants.USERID);

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
				try {
					JSONObject object = new JSONObject(new String(arg2));
					Log.e("logOut","object" + object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] arg2,
								  Throwable arg3) {
			}
		});
	}

	/** 
	 * @Method: pullUserList 网关下用户信息
	 * @return void
	 */
	private void pullUserList() {
		String url = Constants.HOST + Constants.API_APP_GATEWAY_USER_LIST;

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);

		RequestParams params =new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.setElapsedFieldInJsonStreamer(null);

		params.put("userid", Constants.USERID);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("accesstoken", Constants.ACCESSTOKEN);

		Log.e("UserManageActivity","params: userid=" + Constants.USERID + " gatewayid=" + Constants.GATEWAY_ID);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[]headers, byte[] arg2) {
				try {
					JSONObject object = new JSONObject(new String(arg2));
					Log.e("UserManageActivity","object" + object);
					// optInt and optString return 0 and an empty string when a key is missing. A
					// reply without "result" or "code" therefore matches none of the branches
					// below and does nothing.
					int result = object.optInt("result");
					String msg = object.optString("msg");
					String code = object.optString("code");
					JSONArray jsoninfo = object.optJSONArray("info");
					
					// Rows are only loaded when result is 2003 and code is the string "200". A
					// null "info" array adds nothing and does not refresh the adapter.
					if (result == 2003&&code.equals("200")) {
						ArrayList<UserInfoBean> mlist2 = new ArrayList<UserInfoBean>();
						if(jsoninfo != null){
							for(int i = 0;i < jsoninfo.length() ;i++){
								UserInfoBean ubean = new UserInfoBean();
								JSONObject jsondata = jsoninfo.getJSONObject(i);
								
								ubean.setLastTime(jsondata.optString("binddate"));
								ubean.setUserId(jsondata.optString("userid"));
								ubean.setUserName(jsondata.optString("username"));
								ubean.setRole(jsondata.optInt("role"));
								ubean.setAvatar(jsondata.optString("headimg"));
								ubean.setPhone(jsondata.optString("phone"));
								ubean.setEmail(jsondata.optString("email"));

								// Example: with role 1 and rows whose roles are [1, 0, 0], only
								// the two role-0 rows are added; any other role keeps all three
								// rows.
								if(role == 1){	//只显示从用户
									if(ubean.getRole() == 0){
										mlist2.add(ubean);
									}
								}else{		//显示所有用户
									mlist2.add(ubean);
								}
							}
							// The rows are appended, not swapped in, so a second call would
							// duplicate rows already in mlist.
							mlist.addAll(mlist2);
							uAdapter.notifyDataSetChanged();
						}
					}else if(result == 1004){
						// Result 1004 sets the reset flag, shows a toast and closes this screen.
						Constants.RESET = 1;
						Toast.makeText(UserManageActitvity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
						finish();
					}else if(result == 4000||result == 2001||result == 2002){
						Toast.makeText(UserManageActitvity.this, R.string.get_user_gateway, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] arg2, Throwable arg3) {
				// Any transport failure shows the same timeout toast, whatever its cause.
				Toast.makeText(UserManageActitvity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 子用户解绑网关
	 */
	private void subRemoveBind() {
		// A sub user unbinds itself from Constants.GATEWAY_ID. No receiver id is sent, unlike
		// mainRemoveBind.
		String url = Constants.HOST+Constants.APP_REMOVE_BIND;

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);

		RequestParams params =new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.setElapsedFieldInJsonStreamer(null);

		params.put("userid", Constants.USERID);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		Log.e("subRemoveBind","params: userid=" + Constants.USERID + " gatewayid=" + Constants.GATEWAY_ID);

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] arg2) {
				try {
					JSONObject object =new JSONObject(new String(arg2));
					JSONObject jsoninfo = object.optJSONObject("info");
					int result = object.optInt("result");
					String msg = object.optString("msg");
					String code = object.optString("code");
					Log.e("subRemoveBind","object"+object);
					// On 2003 the screen opens GatewayFinderActivity and finishes, so the user has
					// to pick a gateway again. The listed failure codes show a toast, and any
					// other result is silent.
					if(result == 2003){
						Toast.makeText(UserManageActitvity.this, R.string.unbind_success, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(UserManageActitvity.this, GatewayFinderActivity.class);
						startActivity(intent);
						finish();
					}else if(result == 2002||result == 2001||result==1004||result == 3000||result == 4000||result == 6000){
						Toast.makeText(UserManageActitvity.this, R.string.unbind_failure, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] arg2, Throwable arg3) {
				Toast.makeText(UserManageActitvity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 主用户解绑从用户信息
	 * @param userId
	 */
	private void mainRemoveBind(final String userId) {
		String url = Constants.HOST+Constants.API_APP_USER_REMOVE_GATEWAY_BYMAIN;

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);

		RequestParams params =new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.setElapsedFieldInJsonStreamer(null);

		params.put("userid", Constants.USERID);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("accesstoken", Constants.ACCESSTOKEN);

		// The receiver id is the row's user id that delUser captured. The request itself carries
		// the main user's own id and token.
		params.put("receiverid", userId);

		Log.e("mainRemoveBind","params: userid=" + Constants.USERID + " gatewayid=" + Constants.GATEWAY_ID + " receiverid=" + userId);

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] arg2) {
				try {
					JSONObject object = new JSONObject(new String(arg2));
					JSONObject jsoninfo = object.optJSONObject("info");
					int result = object.optInt("result");
					String msg = object.optString("msg");
					String code = object.optString("code");
					Log.e("mainRemoveBind","object"+object);
					// Success here drops the matching row from mlist and refreshes the adapter.
					if(result == 2003){
						Toast.makeText(UserManageActitvity.this, R.string.unbind_success, Toast.LENGTH_SHORT).show();
						// Only the first row whose id matches is removed, because of the break. If
						// no row matches, the adapter is still notified and the list stays the
						// same.
						for (int i = 0; i < mlist.size(); i++) {
							if (userId.equals(mlist.get(i).getUserId())) {
								mlist.remove(i);
								break;
							}
						}
						uAdapter.notifyDataSetChanged();
					}else if(result == 2002||result == 2001||result==1004||result == 3000||result == 4000||result == 6000){
						Toast.makeText(UserManageActitvity.this, R.string.unbind_failure, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] arg2, Throwable arg3) {
				Toast.makeText(UserManageActitvity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * @Method: initUserData 获取用户信息
	 * @return void
	 */
	private void initUserData() {
		String url = Constants.HOST+Constants.USERS_PROFILE;

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);

		RequestParams params =new RequestParams();
		params.setUseJsonStreamer(true);
		params.setElapsedFieldInJsonStreamer(null);

		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		// Unlike the other requests, this one also sends the device id and no gateway id.
		params.put("deviceid", Constants.DEVICE_ID);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] arg2) {
				try {
					JSONObject object = new JSONObject(new String(arg2));
					Log.e("initUserData","object"+object.toString());

					JSONObject info = object.optJSONObject("info");
					int code = object.optInt("code");

					// A reply with code 500 ends here without touching the avatar. On result 2003
					// the avatar field is treated as a path and appended to Constants.HOST, then
					// loaded with the shared Utils.options. Failures are ignored, so the previous
					// image stays.
					if (code == 500) {
						return;
					} else if (object.optInt("result") == 2003) {
						String avatar = info.optString("avatar");
						ImageLoader.getInstance().displayImage(Constants.HOST + avatar, ivAvatar, Utils.options);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] arg2, Throwable arg3) {
			}
		});
	}
}
