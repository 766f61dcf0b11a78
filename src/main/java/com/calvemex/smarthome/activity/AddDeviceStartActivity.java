/*
 * Hosts a four-step add-device wizard as fragments in a CustomViewPager. onCreate reads the device
 * type from the intent, builds the four step fragments in order and hands them to a
 * ViewPageAdapter. Code holding this activity can move the pager forward by posting the
 * CHANGE_FRAGMENT codes to the handler returned by getHandlerChangePager. Pressing back on the
 * second or third page sends a Z-Wave exclusion or inclusion message over SIP before closing. The
 * device id field is only stored and read through its getter and setter.
 */
package com.calvemex.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.ViewPageAdapter;
import com.calvemex.smarthome.activity.fragment.AddDeviceStep1Fragment;
import com.calvemex.smarthome.activity.fragment.AddDeviceStep2Fragment;
import com.calvemex.smarthome.activity.fragment.AddDeviceStep3Fragment;
import com.calvemex.smarthome.activity.fragment.AddDeviceStep4Fragment;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddDeviceStartActivity extends FragmentActivity {

    /**
     * Message codes for handlerChangePager; each maps to a pager index one lower, e.g.
     * CHANGE_FRAGMENT3 selects index 2, the third step.
     */
    public static final int CHANGE_FRAGMENT2 = 2;
    public static final int CHANGE_FRAGMENT3 = 3;
    public static final int CHANGE_FRAGMENT4 = 4;

    /**
     * The pager assigned most recently by addDeviceFlow or initView.
     */
    private CustomViewPager viewPager;

    /**
     * Read from EXTRA_ADD_DEVICE_TYPE, -1 when that extra is missing, and passed on to steps two
     * and three.
     */
    private int addDeviceType;

    private List<Fragment> fragmentList = new ArrayList<>();

    private PagerAdapter pagerAdapter;

    private AddDeviceStep1Fragment addDeviceStep1;
    private AddDeviceStep2Fragment addDeviceStep2;
    private AddDeviceStep3Fragment addDeviceStep3;
    private AddDeviceStep4Fragment addDeviceStep4;
    private String deviceID;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * Bound to the looper of the thread that constructs the activity, so page changes run there;
     * codes other than the three constants are ignored.
     */
    private Handler handlerChangePager = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHANGE_FRAGMENT2:
                    viewPager.setCurrentItem(1);
                    break;
                case CHANGE_FRAGMENT3:
                    viewPager.setCurrentItem(2);
                    break;
                case CHANGE_FRAGMENT4:
                    viewPager.setCurrentItem(3);
                    break;
            }
        }
    };

    public Handler getHandlerChangePager() {
        return handlerChangePager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_start);
        Intent intent = getIntent();
        addDeviceType = intent.getIntExtra(Constants.EXTRA_ADD_DEVICE_TYPE, -1);

        // Must run before the adapter is built: it assigns viewPager and fills fragmentList.
        // Without it, setAdapter would be called on a null pager.
        addDeviceFlow();

        pagerAdapter = new ViewPageAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
    }

    private void addDeviceFlow() {

        viewPager = (CustomViewPager) findViewById(R.id.viewpage);

        addDeviceStep1 = new AddDeviceStep1Fragment();
        addDeviceStep2 = new AddDeviceStep2Fragment();
        addDeviceStep3 = new AddDeviceStep3Fragment();
        addDeviceStep4 = new AddDeviceStep4Fragment();

        addDeviceStep2.setAddDeviceType(addDeviceType);
        addDeviceStep3.setAddDeviceType(addDeviceType);

        // Insertion order is the list order handed to the adapter, so steps one to four sit at
        // indexes 0 to 3, matching the handler and onKeyDown.
        fragmentList.add(addDeviceStep1);
        fragmentList.add(addDeviceStep2);
        fragmentList.add(addDeviceStep3);
        fragmentList.add(addDeviceStep4);
    }

    public void initView() {

        viewPager = (CustomViewPager) findViewById(R.id.viewpage);

        addDeviceStep1 = new AddDeviceStep1Fragment();
        addDeviceStep2 = new AddDeviceStep2Fragment();
        addDeviceStep3 = new AddDeviceStep3Fragment();
        addDeviceStep4 = new AddDeviceStep4Fragment();

        fragmentList.add(addDeviceStep4);
        fragmentList.add(addDeviceStep3);
        fragmentList.add(addDeviceStep2);
        fragmentList.add(addDeviceStep1);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Index 1 is the second step: back sends an exclusion message with an empty first
            // argument and the current date before closing.
            if (viewPager.getCurrentItem() == 1) {
                JSONObject zwave = JsonUtils.getInstance(this).exclusionToJson("", "1", Utils.getCurrentTime("yyyy/MM/dd"));
                SipUtil.getSipUtilInstance().sendTextMessage(zwave);
                this.finish();
            } else if (viewPager.getCurrentItem() == 2) {
                JSONObject zwave = JsonUtils.getInstance(this).inclusionToJson("", "1", Utils.getCurrentTime("yyyy/MM/dd"));
                SipUtil.getSipUtilInstance().sendTextMessage(zwave);
                this.finish();
            } else if (viewPager.getCurrentItem() == 0) {
                this.finish();
            }
            // Every back key-down is consumed, including on the fourth page, where nothing is sent
            // and the activity stays open.
            return true;
        }
        // Other keys and back key-up events are reported as not handled.
        return false;
    }
}
