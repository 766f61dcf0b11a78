/*
 * First step of creating a linkage: the user sets a name, then moves on to LinkageCreateActivity.
 * Tapping the name row opens AddLinkageNameActivity for a result, and onActivityResult copies the
 * returned name into the label. The Next button reads only that label, so a name must come back
 * before Next succeeds. Next passes the trimmed name on and finishes this screen, so going back
 * from the create screen does not return here.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;

public class LinkageAddActivity extends Activity {

	private LinearLayout llBack;
	private TextView tvTitle, tvComplete, tvName;
	private LinearLayout ll_add_linkage;
	/**
	 * Request code that onActivityResult matches to recognise the name editor's reply.
	 */
	private static final int REQUEST_LINK_NAME = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkage_add);
		initNavigation();

	}

	private void initNavigation() {
		llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
		tvTitle.setText(R.string.linkage_edit);
		tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
		tvComplete.setText(R.string.step1_next);
		tvName = (TextView) findViewById(R.id.tv_linkage_add);

		/**
		 * 编辑联动界面中点击下一步，跳转到创建联动
		 */
		tvComplete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LinkageAddActivity.this, LinkageCreateActivity.class);
				// An empty label shows a prompt and keeps this screen open; the name is trimmed
				// only when it is passed on.
				if (tvName.getText().toString().equals("")) {
					Toast.makeText(getApplication(), R.string.add_linkage_name, Toast.LENGTH_SHORT).show();
				} else {
					intent.putExtra(Constants.EXTRA_LINKAGE_NAME, tvName.getText().toString().trim());
					startActivity(intent);
					finish();
				}

			}
		});

		/**
		 * 跳转到AddLinkageNameActivity中编辑联动名字
		 */
		ll_add_linkage = (LinearLayout) findViewById(R.id.ll_linkage_add);
		ll_add_linkage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LinkageAddActivity.this, AddLinkageNameActivity.class);
				startActivityForResult(intent, REQUEST_LINK_NAME);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or other results leave the label unchanged; with RESULT_OK, a reply without
		// the name extra clears the label.
		if (requestCode == REQUEST_LINK_NAME && resultCode == RESULT_OK) {
			String name = data.getStringExtra(Constants.EXTRA_LINKAGE_NAME);
			tvName.setText(name);
		}
	}

}
