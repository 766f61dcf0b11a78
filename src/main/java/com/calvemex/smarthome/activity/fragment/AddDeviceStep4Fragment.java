/*
 * The last step of the add-device wizard, where the user names the newly included device and picks
 * its location. When marked visible it asks HttpUtil to pull controller data. Preset room rows
 * fill the location field, and the save button posts the location, the nickname and the device id
 * stored by step 3, plus the user, token and gateway ids from Constants, as JSON to the
 * device-name endpoint. A result of 2003 makes the handler report success, set RESULT_OK and
 * finish the activity. Any other result, an unparsable body or a failed request shows a failure
 * toast and keeps the user on this page.
 */
package com.calvemex.smarthome.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.AddDeviceStartActivity;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.util.HttpUtil;
import com.calvemex.smarthome.widget.ClearableEditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceStep4Fragment extends Fragment {
    /**
     * Handler codes posted from the HTTP callbacks in pushData.
     */
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private View mView;
    private LinearLayout llNavigation, llBack;
    private Button successButton;
    private TextView tvTitle;
    private ClearableEditText editTextLocation, editTextName;
    /**
     * Preset location rows; each copies its label text into the location field.
     */
    private RelativeLayout rlDefault, rlSaloon, rlRestaurant, rlKitchen, rlMainBedroom, rlBeedroom;

    /**
     * Receives the outcome of pushData: SUCCESS closes the whole wizard, while FAILED only shows a
     * long toast so the user can try saving again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    Toast.makeText(getActivity(), R.string.inclusion_success, Toast.LENGTH_SHORT).show();
                    AddDeviceStartActivity activity = (AddDeviceStartActivity) getActivity();
                    // RESULT_OK is set before finish() so a caller that started the activity for a
                    // result can see that a device was added.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    break;
                case FAILED:
                    Toast.makeText(getActivity(), R.string.inclusion_failure, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same mView instance is returned each time; if it is still inside an earlier
        // container, that container's children are removed so it can be attached again.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = getActivity().getLayoutInflater().inflate(R.layout.activity_add_device_step4_new, null);
        successButton = (Button) mView.findViewById(R.id.btn_add_success);
        successButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so input made only of spaces becomes empty and is
                // rejected by pushData without sending a request.
                pushData(editTextLocation.getText().toString().trim(), editTextName.getText().toString().trim());
            }
        });
        // The edit fields are looked up after the listener is set but before any click can happen;
        // the listener reads them only when clicked.
        editTextLocation = (ClearableEditText) mView.findViewById(R.id.tv_locationName);
        editTextName = (ClearableEditText) mView.findViewById(R.id.edit_nickname);
        rlDefault = (RelativeLayout) mView.findViewById(R.id.rl_default_step4);
        rlDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's label text replaces whatever was typed in the location field; the
                // other preset rows below work the same way with their own labels.
                editTextLocation.setText("");
                String defalut = ((TextView) mView.findViewById(R.id.tv_defalut)).getText().toString();
                editTextLocation.setText(defalut);
            }
        });
        rlSaloon = (RelativeLayout) mView.findViewById(R.id.rl_saloon_step4);
        rlSaloon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextLocation.setText("");
                String saloon = ((TextView) mView.findViewById(R.id.tv_saloon)).getText().toString();
                editTextLocation.setText(saloon);
            }
        });
        rlRestaurant = (RelativeLayout) mView.findViewById(R.id.rl_restaurant_step4);
        rlRestaurant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextLocation.setText("");
                String restaurant = ((TextView) mView.findViewById(R.id.tv_restaurant)).getText().toString();
                editTextLocation.setText(restaurant);
            }
        });
        rlKitchen = (RelativeLayout) mView.findViewById(R.id.rl_kitchen_step4);
        rlKitchen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextLocation.setText("");
                String kichen = ((TextView) mView.findViewById(R.id.tv_kichen)).getText().toString();
                editTextLocation.setText(kichen);
            }
        });
        rlMainBedroom = (RelativeLayout) mView.findViewById(R.id.rl_main_bedroom_step4);
        rlMainBedroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextLocation.setText("");
                String mainBedroom = ((TextView) mView.findViewById(R.id.tv_main_bedroom)).getText().toString();
                editTextLocation.setText(mainBedroom);
            }
        });
        rlBeedroom = (RelativeLayout) mView.findViewById(R.id.rl_beedroom_step4);
        rlBeedroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextLocation.setText("");
                String beedroom = ((TextView) mView.findViewById(R.id.tv_beedroom)).getText().toString();
                editTextLocation.setText(beedroom);
            }
        });
        initNavigation(mView);
    }

    private void initNavigation(View v) {
        llNavigation = (LinearLayout) v.findViewById(R.id.layout_navigation_add_device_step4);
        llBack = (LinearLayout) v.findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) v.findViewById(R.id.tv_activity_title);
        llNavigation.setBackgroundColor(this.getResources().getColor(R.color.main_orange));
        tvTitle.setText(R.string.add_device);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back row does not leave this step; it only reminds the user that the device
                // is already added and its details should be completed.
                Toast.makeText(getActivity(), R.string.device_has_add_and_complete_info, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            /** 拉取下设备数据 */
            HttpUtil.getInstant(getActivity()).pullCtrlData();
        }
    }

    private void pushData(String location, String name) {
        final AddDeviceStartActivity activity = (AddDeviceStartActivity) getActivity();
        String url = Constants.HOST + Constants.EDITOR_DEVICE_NAME;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams requestParams = new RequestParams();
        // Sends the parameters as a JSON body; passing null keeps the JSON streamer from adding
        // its elapsed-time field to that body.
        requestParams.setElapsedFieldInJsonStreamer(null);
        requestParams.setUseJsonStreamer(true);
        requestParams.put("userid", Constants.USERID);
        requestParams.put("accesstoken", Constants.ACCESSTOKEN);
        requestParams.put("gatewayid", Constants.GATEWAY_ID);
        // The device id was stored in the activity by AddDeviceStep3Fragment when inclusion
        // succeeded.
        requestParams.put("deviceid", activity.getDeviceID());
        // Both location and nickname must be non-empty; otherwise no request is made and only a
        // toast is shown.
        if (location != null && !location.equals("") && name != null && !name.equals("")) {
            requestParams.put("location", location);
            requestParams.put("nickname", name);
            client.post(url, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        // Only a "result" of 2003 counts as success. A missing field reads as 0
                        // through optInt and falls to FAILED, as does a body that is not JSON.
                        if (jsonObject.optInt("result") == 2003) {
                            handler.sendEmptyMessage(SUCCESS);
                        } else {
                            handler.sendEmptyMessage(FAILED);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(FAILED);
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Network errors and non-success HTTP statuses also end as FAILED, which
                    // leaves the user on this page to retry.
                    handler.sendEmptyMessage(FAILED);
                }
            });
        } else {
            Toast.makeText(getActivity(), R.string.location_and_name_must_not_be_null, Toast.LENGTH_LONG).show();
        }
    }
}
