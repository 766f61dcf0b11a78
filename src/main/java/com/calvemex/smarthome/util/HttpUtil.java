/*
 * Runs two background syncs against the server using the login values kept in Constants.
 * pullCtrlData downloads the control table and rewrites the local CtrlSQLiteHelp table only when
 * the server's timestamp differs from the one remembered in SharedPreferences. pullGatewayListDate
 * returns a list at once, fills it later from the reply and then signals a Handler. A single
 * instance is shared, holding the Context given on the first call.
 */
package com.calvemex.smarthome.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CtrlBean;
import com.calvemex.smarthome.bean.GatewayBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    private Context context;
    private static HttpUtil instant;
    private SharedPreferences sp ;

    private HttpUtil(Context context){
        this.context = context;
    }

    /**
     * A context passed after the first call is ignored, since the existing instance keeps its
     * original one.
     */
    public static HttpUtil getInstant(Context context){
        if (instant==null){
            instant = new HttpUtil(context);
        }
        return instant;
    }

    /**
     * 同步摇控表
     */
    public void pullCtrlData(){
        // sp is assigned only here and read only inside this method's response callback.
        sp = context.getSharedPreferences("calvemex",Context.MODE_PRIVATE);
        //连接服务器同步
        String url = Constants.HOST+Constants.APP_GET_CTRL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();

        //set params
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("accesstoken", Constants.ACCESSTOKEN);


        //post code
        client.post(url,params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    Log.e("will", "ctrl table :"+jsonObject.toString());
                    int code = jsonObject.optInt("code");
                    if (code==200){
                        int result = jsonObject.optInt("result");
                        switch (result){
                            case 2003:
                                ArrayList<CtrlBean> ctrlBeanArrayList =
                                        JsonUtils.getInstance(context).parseCtrlTable(jsonObject);
                                // The reply's msg field is used as the table's creation time and
                                // compared as a string with the saved one. Before any save, the
                                // saved value is "default", so the first sync always rewrites the
                                // table.
                                String createTime = jsonObject.optString("msg");
                                String saveCreateTime = sp.getString("createTime","default");
                                Log.e("will", "time:"+saveCreateTime);
                                if (!createTime.equals(saveCreateTime)){
                                    // The table is cleared first, then filled, and the new time is
                                    // saved only if both steps succeed. If either fails, the old
                                    // time stays and the next call retries the rewrite.
                                    if (DBManager.getDBManager()
                                            .cleanTable(new CtrlSQLiteHelp(context))) {
                                        if (DBManager.getDBManager()
                                                .insertData(new CtrlSQLiteHelp(context), ctrlBeanArrayList)){
                                             sp.edit().putString("createTime",
                                                    createTime).apply();
                                            Log.e("will", "写入表正常");
                                        }
                                    }
                                }

                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * 获取网关列表
     */
    public ArrayList<GatewayBean> pullGatewayListDate(final Handler handler){
        // The caller gets this same list object at once, and it is still empty. It is filled only
        // when onSuccess runs, so it must not be read before the handler message arrives.
        final ArrayList<GatewayBean>gatewayList = new ArrayList<>();
        String url = Constants.HOST+Constants.GATEWAY_LIST;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        //set params
        params.setElapsedFieldInJsonStreamer("");
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        client.setTimeout(10);

        client.post(url,params,new AsyncHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    Log.e("will", "jsonObject-->" + jsonObject.toString());
                    int code = jsonObject.optInt("code");
                    int result = jsonObject.optInt("result");
                    // Both checks are needed: result 2003 under another code, or code 200 with
                    // another result, fills nothing and sends no message.
                    if (code==200&&result==2003){
                        JSONArray jsonArray = jsonObject.getJSONArray("info");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            GatewayBean gatewayBean = new GatewayBean();
                            gatewayBean.setGatewayName(jsonObject1.optString("gatewayname"));
                            gatewayBean.setRole(jsonObject1.optInt("role"));
                            gatewayBean.setGatewayId(jsonObject1.optString("gatewayid"));
                            gatewayBean.setGatewayAccount(jsonObject1.optString("sipaccount"));
                            gatewayList.add(gatewayBean);
                        }
                        // This check only prints. An empty info array still signals the handler,
                        // leaving the list empty.
                        if (gatewayList.size() == 0 || gatewayList == null) {
                            System.out.print("there is no gateway");
                        }
                        // The list returned to the caller is filled now; its handler is told so.
                        handler.sendEmptyMessage(result);
                    }else if (result==1004){
                        // Reached for result 1004 under any code whenever the success pair did not
                        // match. Any other reply leaves the list empty, and the handler is never
                        // told.
                        Toast.makeText(context,R.string.modify_login_update,Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
        return gatewayList;
    }
}
