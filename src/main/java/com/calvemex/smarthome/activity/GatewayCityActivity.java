/*
 * Lets the user choose a province and then a city, and submits the pair as the gateway's area. The
 * province list is fetched in onResume, in a language picked from the current locale. Tapping a
 * province clears any chosen city, requests that province's cities and attaches a new city adapter
 * over the shared values_city list, which the reply then refills. The OK button submits only when
 * both IDs are set. setGatewayLocation maps the server's result to a handler code, and the handler
 * toasts it; on success it returns RESULT_OK and closes. Errors from the two list lookups go
 * through the same handler codes.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.CityAdapter;
import com.calvemex.smarthome.activity.adapter.ProvinceAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CityBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayCityActivity extends Activity {
    //私有变量
    private LinearLayout layout_navigation; //导航栏
    private LinearLayout layout_back; //返回按钮
    private TextView txt_title; //标题

    private ListView hotListView;  //省
    private ListView subListView; //市
    /**
     * Both lists are handed to their adapters and later refilled in place with clear and addAll,
     * so the adapters keep seeing the same list object.
     */
    private ArrayList<CityBean> values_province = new ArrayList<>(); //省
    private ArrayList<CityBean> values_city = new ArrayList<>(); //市
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private Button btnOK;

    /**
     * "en" or "cn", set in onResume and sent as the lang query value of both list lookups.
     */
    private String language_type;
    /**
     * Selection state: a province tap sets the province fields and resets the city fields to null,
     * and a city tap sets the city fields; only the two IDs are submitted.
     */
    private String provinceId;
    private String cityId;
    private String provinceName;
    private String cityName;

    //常量
    private static final int SUCCESS = 1;
    /**
     * Used both as a handler code for network failures and as the value passed to setTimeout.
     */
    private static final int TIME_OUT = 10;
    /**
     * The other codes come from the server's result field: 2002 maps to ALREADY_EXIST, 4000 to
     * PARAMETER_ERROR, 2001 to SERVER_ERROR and 1004 to TOKEN_FAILURE.
     */
    private static final int ALREADY_EXIST = 0;
    private static final int PARAMETER_ERROR = -3;
    private static final int SERVER_ERROR = -2;
    private static final int TOKEN_FAILURE = -1;

    //消息处理器
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only setGatewayLocation sends SUCCESS; RESULT_OK tells the calling screen that
                // the area changed.
                case SUCCESS:
                    Toast.makeText(GatewayCityActivity.this, R.string.submitted_successfully, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                    break;
                case TIME_OUT:
                    Toast.makeText(GatewayCityActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
                    break;
                // 2002 from the list lookups also lands here and shows the same text.
                case ALREADY_EXIST:
                    Toast.makeText(GatewayCityActivity.this, R.string.is_not_modify, Toast.LENGTH_SHORT).show();
                    break;
                // Sets the global RESET flag and closes the screen after asking the user to log in
                // again.
                case TOKEN_FAILURE:
                    Constants.RESET = 1;
                    Toast.makeText(GatewayCityActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // Server and parameter errors show the same text as a timeout.
                case SERVER_ERROR:
                    Toast.makeText(GatewayCityActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
                    break;
                case PARAMETER_ERROR:
                    Toast.makeText(GatewayCityActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
                    break;
            }


        }
    };

    //--------------核心方法-----------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_city);
        setNavigation();
        initView();
        initData();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the configuration locale on every resume, so a language change is picked up when
        // the user returns.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        Log.e("will", "language_type:" + language);
        // For example "en" gives "en" and "zh" gives "cn"; every language not ending in "en" falls
        // back to "cn".
        if (language.endsWith("en"))
            language_type = "en";
        else
            language_type = "cn";

        // findProvince runs on every resume, which is why its reply clears the list before adding
        // to it.
        if (!TextUtils.isEmpty(language_type))
            findProvince(); //获取省份
        else
            Toast.makeText(this, R.string.pull_language_type_failure, Toast.LENGTH_SHORT).show();

    }

    // 1.设置导航栏
    private void setNavigation() {
        layout_navigation = (LinearLayout) findViewById(R.id.include_layout_gatewayRename);
        layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt_title = (TextView) findViewById(R.id.tv_activity_title);
        txt_title.setText(R.string.gateway_city_activity);

    }

    // 2.初始化view
    private void initView() {
        hotListView = (ListView) findViewById(R.id.listView_province);
        // The adapter gets values_province itself, so refilling the list and notifying updates the
        // view.
        provinceAdapter = new ProvinceAdapter(this, values_province);
        hotListView.setAdapter(provinceAdapter);

        subListView = (ListView) findViewById(R.id.subListView_city);

        btnOK = (Button) findViewById(R.id.btn_ok_gatewayCity);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both IDs are required; choosing only a province leaves cityId null, so the
                // prompt is shown instead of submitting.
                if (TextUtils.isEmpty(provinceId) || TextUtils.isEmpty(cityId)) {
                    Toast.makeText(GatewayCityActivity.this, R.string.choose_gateway_city, Toast.LENGTH_SHORT).show();
                } else {
                    setGatewayLocation(provinceId, cityId); //设置网关地域
                }
            }
        });

    }

    // 3.初始化数据
    private void initData() {
        hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                provinceId = values_province.get(position).getProvinceId();
                provinceName = values_province.get(position).getProvinceName();
                // Clears the city so that a city from the previous province cannot be submitted
                // with the new one.
                cityId = null;
                cityName = null;
                // Asynchronous: the reply later refills values_city and notifies cityAdapter,
                // which by then is the adapter created below.
                findCity(provinceId); //根据省查询城市
                provinceAdapter.setSelectedPosition(position);
                // Redraws the province list so the new selected position is shown.
                provinceAdapter.notifyDataSetInvalidated();

                // A new CityAdapter is made on each province tap, over the same values_city list,
                // and given the tapped province position.
                cityAdapter = new CityAdapter(getApplicationContext(), values_city, position);
                subListView.setAdapter(cityAdapter);
                // The city listener is replaced on each province tap; its position parameter hides
                // the outer one and refers to the city row.
                subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        cityAdapter.setSelectedPosition(position);
                        cityName = values_city.get(position).getCityName();
                        cityId = values_city.get(position).getCityId();
                    }
                });
            }

        });
    }
    //--------------自定义方法-----------------------

    /**
     * 功能：设置网关的地域
     *
     * @param provinceId
     * @param cityId
     */
    private void setGatewayLocation(String provinceId, String cityId) {
        String url = Constants.HOST + "/api/app/gateway/area/update";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(TIME_OUT);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        // The country is fixed to "cn", the same as in the two list queries.
        params.put("country", "cn");
        params.put("provinceid", provinceId);
        params.put("cityid", cityId);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("GatewayCityActivity", "object:" + object.toString());
                    // Success needs both code 200 and result 2003; any other combination not
                    // listed below sends no message, so the user sees nothing.
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    if (code == 200 && result == 2003) {
                        handler.sendEmptyMessage(SUCCESS);
                    } else if (result == 2002) {
                        handler.sendEmptyMessage(ALREADY_EXIST);
                    } else if (result == 1004) {
                        handler.sendEmptyMessage(TOKEN_FAILURE);
                    } else if (result == 2001) {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    } else if (result == 4000) {
                        handler.sendEmptyMessage(PARAMETER_ERROR);
                    }
                } catch (JSONException e) {
                    // A reply that does not parse is only logged; no handler message is sent.
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every network failure is reported as a timeout.
                handler.sendEmptyMessage(TIME_OUT);
            }
        });
    }

    /**
     * 功能：根据省查找城市
     *
     * @param provinceId
     */
    private void findCity(String provinceId) {
        // A GET with the province ID and language in the query string; unlike the update, it sends
        // no user ID or token.
        String url = "http://common-api.example/app/country/province/city/list?country=cn&provinceID=" + provinceId + "&lang=" + language_type;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(TIME_OUT);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("GatewayCityActivity", "object:" + object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    if (code == 200 && result == 2003) {
                        JSONArray array = object.optJSONArray("info");
                        ArrayList<CityBean> cities = new ArrayList<CityBean>();
                        // Each element of "info" becomes one CityBean with just the city name and
                        // ID.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.optJSONObject(i);
                            CityBean cityBean = new CityBean();
                            cityBean.setCityName(jsonObject.optString("city"));
                            cityBean.setCityId(jsonObject.optString("cityID"));
                            cities.add(cityBean);
                        }
                        // Replaces the contents in place, since cityAdapter holds this list
                        // object.
                        values_city.clear();
                        values_city.addAll(cities);
                        // Notifies the adapter created at the most recent province tap.
                        cityAdapter.notifyDataSetChanged();

                    } else if (result == 2002) {
                        handler.sendEmptyMessage(ALREADY_EXIST);
                    } else if (result == 1004) {
                        handler.sendEmptyMessage(TOKEN_FAILURE);
                    } else if (result == 2001) {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    } else if (result == 4000) {
                        handler.sendEmptyMessage(PARAMETER_ERROR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        });


    }

    /**
     * 功能：查找所有的省
     */
    private void findProvince() {
        // Lists all provinces for the fixed country in the chosen language.
        String url = "http://common-api.example/app/country/province/list?country=cn&lang=" + language_type;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(TIME_OUT);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("GatewayCityActivity", "object:" + object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    if (code == 200 && result == 2003) {
                        JSONArray array = object.optJSONArray("info");
                        ArrayList<CityBean> provinces = new ArrayList<CityBean>();
                        // Each element of "info" becomes one CityBean carrying just the province
                        // name and ID.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.optJSONObject(i);
                            CityBean provinceBean = new CityBean();
                            provinceBean.setProvinceName(jsonObject.optString("province"));
                            provinceBean.setProvinceId(jsonObject.optString("provinceID"));
                            provinces.add(provinceBean);
                        }

                        //onResume 会重复拉取，先清空避免重复
                        values_province.clear();
                        values_province.addAll(provinces);
                        // The province list redraws from the refilled values_province.
                        provinceAdapter.notifyDataSetChanged();

                    } else if (result == 2002) {
                        handler.sendEmptyMessage(ALREADY_EXIST);
                    } else if (result == 1004) {
                        handler.sendEmptyMessage(TOKEN_FAILURE);
                    } else if (result == 2001) {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    } else if (result == 4000) {
                        handler.sendEmptyMessage(PARAMETER_ERROR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed province lookup leaves any earlier list in place and only shows the
                // timeout text.
                handler.sendEmptyMessage(TIME_OUT);
            }
        });


    }
}
