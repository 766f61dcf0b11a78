/*
 * Collects user feedback: the tags of the checked boxes among seven, plus a phone number, are
 * posted as JSON to the feedback endpoint. initView fills checkBoxes and wires the button to
 * pushSuggest, which calls getValues to build the "list" array. The response is parsed from its
 * top-level code, result and msg. A success or token-expiry result is passed to the handler as a
 * message; other outcomes are shown as toasts straight from the callback.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {

	public EditText et_phone;
	public Button btn_feedback;

	private CheckBox cbx1, cbx2, cbx3, cbx4, cbx5, cbx6, cbx7;
	/**
	 * Holds the seven boxes in cb_1..cb_7 order, the order in which their entries appear in the
	 * posted list.
	 */
	private List<CheckBox> checkBoxes = new ArrayList<>();

	/**
	 * msg.what codes for handler; pushSuggest only sends the first two.
	 */
	private static final int SIGN_SUCCESS = 1; // 请求成功
	private static final int TOKEN_ERROR = 2; // TOKEN过期
	private static final int SERVER_ERROR = 3; // 服务器错误
	private static final int DATA_NOT_INTACT = 4; // 参数不完整

	private LinearLayout llNavigation; //顶部导航栏
	private LinearLayout llBack; //返回控件
	private TextView tvTitle;//标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		initNavigation();
		initView();
	}

	/**
	 * 初始化导航条
	 */
	private void initNavigation() {
		llNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
		llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);

		llNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
		tvTitle.setText(R.string.main_sugg_feedback);

		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		btn_feedback = (Button) findViewById(R.id.btn_feedback);
		cbx1 = (CheckBox) findViewById(R.id.cb_1);
		cbx2 = (CheckBox) findViewById(R.id.cb_2);
		cbx3 = (CheckBox) findViewById(R.id.cb_3);
		cbx4 = (CheckBox) findViewById(R.id.cb_4);
		cbx5 = (CheckBox) findViewById(R.id.cb_5);
		cbx6 = (CheckBox) findViewById(R.id.cb_6);
		cbx7 = (CheckBox) findViewById(R.id.cb_7);
		// The list must be filled before getValues runs; this happens in onCreate, before the
		// button can be tapped.
		checkBoxes.add(cbx1);
		checkBoxes.add(cbx2);
		checkBoxes.add(cbx3);
		checkBoxes.add(cbx4);
		checkBoxes.add(cbx5);
		checkBoxes.add(cbx6);
		checkBoxes.add(cbx7);

		btn_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pushSuggest();
			}
		});
	}

	/**
	 * 获取选择信息
	 *
	 * @return 选取的项目内容
	 */
	public JSONArray getValues() {
		// Each checked box adds {"content": <its tag>} in list order, e.g. boxes 2 and 5 give two
		// objects. Every box therefore needs a tag set, since getTag() is turned into a string.
		// With nothing checked, an empty array is sent.
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < checkBoxes.size(); i++) {
			if (checkBoxes.get(i).isChecked()) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("content", checkBoxes.get(i).getTag().toString());
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonArray;
	}

	/**
	 * 处理请求
	 */
	private void pushSuggest() {
		String url = Constants.HOST + Constants.APP_FEEDBACK;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);

		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		// Utils.getCurrentTime() supplies the submission time at the moment of the tap.
		params.put("inittime", Utils.getCurrentTime());
		// The phone text is sent untrimmed and may be empty.
		params.put("tel", et_phone.getText().toString());
		params.put("list", getValues());

		Log.d("will", "feedback activity");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					JSONObject object = new JSONObject(new String(bytes));
					Log.d("will", "feedback activity" + object.toString());
					int code = object.optInt("code");
					int result = object.optInt("result");
					String msg = object.optString("msg");

					// Success needs both code 200 and result 2003; with code 200, result 1004
					// means an expired token, and any other result shows the server's msg.
					if (code == 200) {
						if (result == 2003)
							handler.sendEmptyMessage(SIGN_SUCCESS);
						else if (result == 1004)
							handler.sendEmptyMessage(TOKEN_ERROR);
						else
							Toast.makeText(FeedbackActivity.this, msg, Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(FeedbackActivity.this, "网络异常", Toast.LENGTH_SHORT).show();


				} catch (JSONException e) {
					// A parse error is only logged, and the screen stays as it was.
					e.printStackTrace();
				}
			}

			// Transport failures are ignored, so the user sees no message.
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			}
		});
	}

	/**
	 * Turns result codes into toasts; only SIGN_SUCCESS closes the screen, and a token error
	 * leaves the form filled in.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SIGN_SUCCESS:
					Toast.makeText(FeedbackActivity.this.getBaseContext(), "提交成功", Toast.LENGTH_SHORT).show();
					FeedbackActivity.this.finish();
					break;
				case TOKEN_ERROR:
					Toast.makeText(FeedbackActivity.this.getBaseContext(), R.string.modify_login_update, Toast
							.LENGTH_SHORT).show();
					break;
				case SERVER_ERROR:
					Toast.makeText(FeedbackActivity.this.getBaseContext(), "服务器错误", Toast.LENGTH_SHORT).show();
					break;
				case DATA_NOT_INTACT:
					Toast.makeText(FeedbackActivity.this.getBaseContext(), "参数不完整", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

}
