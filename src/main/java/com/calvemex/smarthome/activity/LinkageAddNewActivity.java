/*
 * Same naming step as LinkageAddActivity, but for an existing linkage. The name, linkage id and a
 * triggered value come in as extras from the caller, and the name prefills the label. The user may
 * rename it through AddLinkageNameActivity. Next then hands the trimmed name, with the unchanged
 * id and triggered value, to LinkageEditActivity and finishes. The layout and view ids are shared
 * with the add screen.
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

public class LinkageAddNewActivity extends Activity {

	private LinearLayout llBack;
	private TextView tvTitle, tvComplete, tvName;
	private LinearLayout ll_add_linkage;
	private static final int REQUEST_LINK_NAME = 1;
	/**
	 * Read once from the launching intent; the id and triggered value are never shown, only
	 * carried through to the edit screen.
	 */
	private String linkageName, linkageId;
	private String triggered;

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

		// Extras missing from the launching intent come back null; a null name leaves the label
		// empty, so Next then shows the prompt.
		Intent intent = getIntent();
		linkageName = intent.getStringExtra(Constants.EXTRA_LINKAGE_NAME);
		linkageId = intent.getStringExtra(Constants.EXTRA_LINKAGE_ID);
		triggered = intent.getStringExtra("triggered");
		tvName.setText(linkageName);
		/**
		 * 编辑联动界面中点击下一步，跳转到编辑联动
		 */
		tvComplete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LinkageAddNewActivity.this, LinkageEditActivity.class);
				if (tvName.getText().toString().equals("")) {
					Toast.makeText(getApplication(), R.string.add_linkage_name, Toast.LENGTH_SHORT).show();
				} else {
					intent.putExtra(Constants.EXTRA_LINKAGE_NAME, tvName.getText().toString().trim());
					intent.putExtra(Constants.EXTRA_LINKAGE_ID, linkageId);
					// The triggered value travels under a plain string key rather than a Constants
					// entry, so the edit screen has to read the same literal key.
					intent.putExtra("triggered", triggered);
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
				intent.setClass(LinkageAddNewActivity.this, AddLinkageNameActivity.class);
				// No current name is passed to the editor; its reply replaces the label in
				// onActivityResult.
				startActivityForResult(intent, REQUEST_LINK_NAME);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply for this request code replaces the label; cancelling keeps the
		// name that came with the intent.
		if (requestCode == REQUEST_LINK_NAME && resultCode == RESULT_OK) {
			String name = data.getStringExtra(Constants.EXTRA_LINKAGE_NAME);
			tvName.setText(name);
		}
	}
}
