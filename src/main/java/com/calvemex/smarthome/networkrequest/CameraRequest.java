/*
 * Sends camera list, update and delete requests to the smart-home server and hands the outcome
 * back through CameraCallBack. Each static method builds a fresh AsyncHttpClient and posts a JSON
 * body that always carries the user id, access token and gateway id read from Constants. It shows
 * the WaitingDialog from onStart until a success or failure callback cancels it. Replies are read
 * the same way in all three: only a top-level code of 200 together with result 2003 reaches the
 * callback, a few other results and code 500 show a toast, and anything else is dropped.
 */
package com.calvemex.smarthome.networkrequest;

import android.content.Context;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CameraBean;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraRequest {
    /**
     * Fetches the cameras under the current gateway. The callback gets a freshly built list only
     * on code 200 with result 2003. On a transport failure, a JSON error or any other result it is
     * never called, so callers must not wait on it to reset their own state.
     */
    public static void getCameraList(final Context context, final CameraCallBack cameraCallBack){
        // The dialog is shown when the request starts and cancelled first thing in both onSuccess
        // and onFailure, so it closes even when the reply later fails to parse.
        final WaitingDialog waitingDialog = WaitingDialog.getInstance(context);
        String url = Constants.HOST+Constants.CAMERA_LIST;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // Sends the params as one JSON object body rather than URL-encoded form fields.
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken",Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        // Both paging values go out as the string "0", not as numbers.
        params.put("start", "0");
        params.put("pageCount", "0");
        client.post(url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                waitingDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                waitingDialog.cancel();
                try {
                    // The body is decoded with the platform default charset. A reply that is not a
                    // JSON object throws JSONException and lands in the catch below.
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // optInt yields 0 for a missing or non-numeric field, so a reply without
                    // "code" matches neither 200 nor 500 and is ignored. For example,
                    // {"result":2003} alone does nothing.
                    int code = jsonObject.optInt("code");
                    int result = jsonObject.optInt("result");
                    if (code==200){
                        switch (result) {
                            case 2003: {
                                // Unlike the opt calls, getJSONArray throws when "info" is missing
                                // or not an array, so the callback is skipped. An empty array
                                // still succeeds and passes an empty list.
                                JSONArray jsonArray = jsonObject.getJSONArray("info");
                                List<CameraBean> cameraList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    CameraBean cameraBean = new CameraBean();
                                    // Missing string fields become empty strings and missing
                                    // numbers become 0, so a partial camera entry still yields a
                                    // bean rather than an error.
                                    cameraBean.setDeviceMac(jsonObject1.optString("device_mac"));
                                    cameraBean.setDevice_id(jsonObject1.optString("device_id"));
                                    cameraBean.setDeviceName(jsonObject1.optString("device_name"));
                                    cameraBean.setDevicePwd(jsonObject1.optString("device_pwd"));
                                    cameraBean.setDevicestatus(jsonObject1.optInt("device_status"));
                                    cameraBean.setId(jsonObject1.optInt("id"));
                                    cameraBean.setRemark(jsonObject1.optString("remark"));
                                    cameraList.add(cameraBean);
                                }
                                // Runs only after every entry is parsed. A non-object entry midway
                                // throws, and no partial list is delivered.
                                cameraCallBack.isSuccess(cameraList);
                                break;
                            }
                            // These results only show a toast. Under code 200, any result not
                            // listed here falls out of the switch with no toast and no callback.
                            case 4000:
                                Toast.makeText(context,R.string.network_time_out,Toast.LENGTH_SHORT).show();
                                break;
                            case 2001:
                                Toast.makeText(context,R.string.network_time_out,Toast.LENGTH_SHORT).show();
                                break;
                            case 1004:
                                Toast.makeText(context,R.string.modify_login_update,Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }else if (code==500){
                        // Code 500 gets the same toast as several result values, and no callback
                        // is made.
                        Toast.makeText(context,R.string.network_time_out,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // The exception is only printed: the user sees no message and the caller gets
                    // no callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Connection errors and non-2xx statuses end here. The dialog closes, but neither
                // a toast nor the callback follows.
                waitingDialog.cancel();
            }
        });
    }

    /**
     * Sends every field of the given bean, read once while the params are built, so later changes
     * to the bean are not sent. On code 200 with result 2003 the no-argument isSuccess is called.
     */
    public static void updateCamera(final Context context, CameraBean cameraBean, final CameraCallBack cameraCallBack){
        final WaitingDialog waitingDialog = WaitingDialog.getInstance(context);
        String url = Constants.HOST+Constants.CAMERA_UPDATE;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken",Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("devicemac", cameraBean.getDeviceMac());
        params.put("devicename", cameraBean.getDeviceName());
        params.put("devicepwd", cameraBean.getDevicePwd());
        params.put("deviceid", cameraBean.getDevice_id());
        params.put("devicestatus", cameraBean.getDevicestatus());
        params.put("id", cameraBean.getId());
        params.put("remark", cameraBean.getRemark());
        client.post(url,params,new AsyncHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                waitingDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                waitingDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    int code = jsonObject.optInt("code");
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    if (code==200){
                        switch (result){
                            case 2003:
                                // Unlike getCameraList, the success path carries no data. 4001
                                // rather than 4000 is among the toasted results, and 2002 is
                                // added.
                                cameraCallBack.isSuccess();
                                break;
                            case 4001:
                                Toast.makeText(context,R.string.network_time_out,Toast.LENGTH_SHORT).show();
                                break;
                            case 2001:
                                Toast.makeText(context,R.string.network_time_out,Toast.LENGTH_SHORT).show();
                                break;
                            case 2002:
                                Toast.makeText(context,R.string.network_time_out,Toast.LENGTH_SHORT).show();
                                break;
                            case 1004:
                                Toast.makeText(context,R.string.modify_login_update,Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }else if (code==500){
                        Toast.makeText(context,R.string.network_time_out,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                waitingDialog.cancel();
            }
        });
    }

    /**
     * Identifies the camera only by its device id and also sends the SIP account and password from
     * Constants; no other bean field is read. Replies are handled as in updateCamera.
     */
    public static void deleteCamera(final Context context, CameraBean cameraBean, final CameraCallBack cameraCallBack){
        final WaitingDialog waitingDialog = WaitingDialog.getInstance(context);
        String url = Constants.HOST+Constants.CAMERA_DELETE;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken",Constants.ACCESSTOKEN);
        params.put("sippwd", Constants.SIPPWD);
        params.put("sipaccount", Constants.SIPUID);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", cameraBean.getDevice_id());
        client.post(url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                waitingDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                waitingDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    int code = jsonObject.optInt("code");
                    int result = jsonObject.optInt("result");
                    if (code==200){
                        switch (result){
                            case 2003:
                                cameraCallBack.isSuccess();
                                break;
                            case 4001:
                                Toast.makeText(context,R.string.network_time_out,Toast.LENGTH_SHORT).show();
                                break;
                            case 2001:
                                Toast.makeText(context,R.string.network_time_out,Toast.LENGTH_SHORT).show();
                                break;
                            case 2002:
                                Toast.makeText(context,R.string.network_time_out,Toast.LENGTH_SHORT).show();
                                break;
                            case 1004:
                                Toast.makeText(context,R.string.modify_login_update,Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }else if (code==500){
                        Toast.makeText(context,R.string.network_time_out,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                waitingDialog.cancel();
            }
        });
    }

    /**
     * Every implementer must supply both methods even though each request uses one. getCameraList
     * calls the list form, while updateCamera and deleteCamera call the no-argument form.
     */
    public interface CameraCallBack{
        public void isSuccess(List<CameraBean> list);
        public void isSuccess();
    }
}
