/*
 * Shows an alarm on a screen whose title and body text come from the launching intent's extras.
 * The confirm button can open the detail screen of the device the alarm is about. initView fills
 * in the texts. Only when a DeviceBean extra is present does it attach a click handler, which
 * calls toDetailActivity with the bean's type and then closes this screen.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.DeviceBean;

/**
 * 报警信息弹框
 */
public class DialogAlarmActivity extends Activity {

    private TextView tvTitle;
    private TextView tvContent;
    private Button btnCertain;

    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_alarm);

        initView();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_alarm_title);
        tvContent = (TextView) findViewById(R.id.tv_alarm_content);
        btnCertain = (Button) findViewById(R.id.btn_alarm_certain);
        bundle = getIntent().getExtras();
        // With no extras, or an empty bundle, both texts stay as the layout sets them and the
        // button gets no click handler.
        if (bundle != null && bundle.size() > 0) {
            // Null when the extra is absent, in which case the texts are still set but the button
            // does nothing.
            final DeviceBean bean = (DeviceBean) bundle.getSerializable(Constants.EXTRA_DEVICE_BEAN);
            tvTitle.setText(bundle.getString("title"));
            tvContent.setText(bundle.getString("content"));

            if (bean != null) {
                btnCertain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetailActivity(bean.getDeviceType(), bean);
                        // Runs whether or not toDetailActivity found a screen, so an unlisted type
                        // shows its toast and this screen still closes.
                        finish();
                    }
                });
            }
        }
    }

    // 按设备类型打开对应的详情页
    private void toDetailActivity(int deviceType, DeviceBean deviceBean) {
        // Stays null for any type not matched below. For example, type 10 picks
        // SmokerSensorActivity, while type 0 matches no case and leads to the toast.
        Intent intent = null;
        switch (deviceType) {
            case 33:
                intent = new Intent();
                intent.setClass(this, LockActivity.class);
                break;
            case 37:
                intent = new Intent();
                intent.setClass(this, HymanSensorActivity.class);
                break;
            case 8:
                intent = new Intent();
                intent.setClass(this, SensorActivity.class);
                break;
            case 9:
                intent = new Intent();
                intent.setClass(this, TriangleDetailActivity.class);
                break;
            case 35:
                intent = new Intent();
                intent.setClass(this, HumanInfraredActivity.class);
                break;
            case 10:
                intent = new Intent();
                intent.setClass(this, SmokerSensorActivity.class);
                break;
            case 11:
                intent = new Intent();
                intent.setClass(this, GasActivity.class);
                break;
            case 12:
                intent = new Intent();
                intent.setClass(this, FloodActivity.class);
                break;
            case 23:
                intent = new Intent();
                intent.setClass(this, PMActivity.class);
                break;
            case 22:
                intent = new Intent();
                intent.setClass(this, CarbonActivity.class);
                break;
        }

        if (intent != null) {
            // The same bean is passed on under the same key, so the detail screen reads it exactly
            // as this screen did.
            intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.this_device_not_classify, Toast.LENGTH_SHORT).show();
        }
    }
}
