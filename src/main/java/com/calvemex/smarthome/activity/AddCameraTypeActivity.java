/*
 * Offers four ways to start adding a camera: typing its id, scanning a QR code, searching the LAN,
 * or configuring Wi-Fi. Each choice that passes its check starts the matching activity and
 * finishes this one, so going back from the next screen does not return here. A failed check only
 * shows a toast and leaves the user on this screen.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.util.WifiUtil;

public class AddCameraTypeActivity extends Activity {
	private TextView tvBack;
	private TextView tvNextStep;

	private EditText edtUuid;
	private RelativeLayout rlQrSweep;
	private RelativeLayout rlLanSearch;
	private RelativeLayout rlWifiConfig;
    /**
     * The typed id must have exactly this many characters; for example a 14- or 16-character entry
     * is rejected with a toast.
     */
    private final int UUID_LENGTH=15;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_camera_type);

		
		initView();
	}

	private void initView() {
		tvBack = (TextView) findViewById(R.id.activity_camera_detail_back);
		tvNextStep = (TextView) findViewById(R.id.txt_next_step);
		
		rlQrSweep = (RelativeLayout) findViewById(R.id.rl_sweep);
		rlLanSearch = (RelativeLayout) findViewById(R.id.rl_lan_search);
		rlWifiConfig = (RelativeLayout) findViewById(R.id.rl_wifi_config);
		
		edtUuid = (EditText) findViewById(R.id.edt_camera_id);

		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                finish();
			}
		});
		tvNextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Length is checked on the raw text, so spaces count; 15 characters that include a
				// space still pass and are sent exactly as typed.
				if (edtUuid.getText().length()==UUID_LENGTH) {
					Intent intent = new Intent(AddCameraTypeActivity.this,
							AddCameraActivity.class);
					// The next screen receives the typed id under the key "uuid".
					intent.putExtra("uuid", edtUuid.getText().toString());
					startActivity(intent);
                    finish();
				}

				else
				{
					Toast.makeText(AddCameraTypeActivity.this,R.string.camera_uid_input,Toast.LENGTH_SHORT).show();
				}

			}

		});

		// QR scanning has no precondition and always leaves this screen.
		rlQrSweep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddCameraTypeActivity.this,
						SweepActivity.class);
				startActivity(intent);
                finish();
			}

		});

		rlLanSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// LAN search only opens when WifiUtil reports a Wi-Fi connection; otherwise the
				// user is asked to check Wi-Fi and stays here.
				if (WifiUtil.getInstance(AddCameraTypeActivity.this).isWifiConnected()){
					Intent intent = new Intent(AddCameraTypeActivity.this,
							AddByInternetActivity.class);
					startActivity(intent);
                    finish();
				}
				else 
				{
					Toast.makeText(AddCameraTypeActivity.this,R.string.wifi_check_status,Toast.LENGTH_SHORT).show();
				}
			}

		});

		rlWifiConfig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same Wi-Fi requirement as the LAN search, leading to WifiSetActivity instead.
				if (WifiUtil.getInstance(AddCameraTypeActivity.this).isWifiConnected()){
					Intent intent = new Intent(AddCameraTypeActivity.this,
							WifiSetActivity.class);
					startActivity(intent);
                    finish();
				}
				else
				{
					Toast.makeText(AddCameraTypeActivity.this,R.string.wifi_check_status,Toast.LENGTH_SHORT).show();
				}

			}

		});
	}

}
