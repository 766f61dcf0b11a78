/*
 * Collects a robot name and then hands it on to AddRobotActivity. Tapping the name row opens
 * AddRobotNameActivity for a result, and onActivityResult writes the name it returns into tvName.
 * The next button forwards that text and will not proceed while tvName is empty, so the naming
 * step has to come first.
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

public class CreateRobotActivity extends Activity {

	private LinearLayout llBack,ll_create_robot;
	private TextView tvTitle, tvComplete,tvName;
	/**
	 * Request code that links the AddRobotNameActivity launch to the branch in onActivityResult
	 * that reads the name back.
	 */
	private static final int REQUEST_ROBOT_NAME = 0x1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_robot);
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
		tvTitle.setText(R.string.create_robot);

		tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
		tvComplete.setText(R.string.step1_next);
		tvName = (TextView) findViewById(R.id.tv_create_robot);
		
		tvComplete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(CreateRobotActivity.this, AddRobotActivity.class);
				// The check uses the untrimmed text, so a label of only spaces passes here and is
				// then forwarded after trim() as an empty string.
				if (tvName.getText().toString().equals("")) {

					Toast.makeText(getApplication(), R.string.add_robot_name, Toast.LENGTH_SHORT).show();

				} else {

					intent.putExtra(Constants.EXTRA_ROBOT_NAME, tvName.getText().toString().trim());

					startActivity(intent);
					// Finishing here removes this screen from the back stack, so pressing back in
					// AddRobotActivity does not return to the naming step.
					finish();

				}

			}
		});
		
		ll_create_robot = (LinearLayout) findViewById(R.id.ll_create_robot);
		ll_create_robot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CreateRobotActivity.this, AddRobotNameActivity.class);
				startActivityForResult(intent, REQUEST_ROBOT_NAME);
			}
		});
		
		
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled result or any other request code leaves the current name unchanged.
		if (requestCode == REQUEST_ROBOT_NAME && resultCode == Activity.RESULT_OK) {
			String name = data.getStringExtra(Constants.EXTRA_ROBOT_NAME);
			tvName.setText(name);
		}
	}

}
