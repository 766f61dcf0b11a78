/*
 * Lets the user pick an air conditioner brand and then one of its models, maps that pair to a
 * numeric code string, and sends the code for the device's stored control entry when Save is
 * tapped. onCreate reads the DeviceBean from the intent, looks up the control row in the local
 * database, then sets up the title bar, the brand list and the model list, in that order. A brand
 * tap builds the model list from the IrCode row at the same index. A model tap writes the mapped
 * code into the name field, which the Save handler reads. The titles array, IrCode rows and switch
 * cases share one index.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.HotAdapter;
import com.calvemex.smarthome.activity.adapter.SubAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CtrlBean;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;

import org.json.JSONObject;

/**
 * Keeps all picking state in instance fields, except the brand index, which lives only in the
 * model listener's closure. The chosen code stays in name until Save sends it or Back closes the
 * screen without sending. Nothing is written to the local database here. The only output is the
 * message built from ctrlBean's id, the code and today's date.
 */
public class AirIrCodeNewActivity extends Activity {

    /**
     * Back area of the title bar. Tapping it closes the screen and drops any chosen but unsent
     * code.
     */
    private LinearLayout llBack;
    /**
     * Title bar container, recoloured in initNavigation. The cast requires the layout to declare
     * this id as a RelativeLayout, or findViewById's result throws ClassCastException.
     */
    private RelativeLayout llNavigation;
    private TextView tvTitle;
    /**
     * Read once in onCreate from the intent. Its device id keys the database lookup, so it must be
     * non-null by then.
     */
    private DeviceBean deviceBean; //控制设备;
    /**
     * Database helper created with this activity as its context and handed to DBManager.selectData
     * for the single lookup in onCreate.
     */
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    /**
     * Stored control row for this device and the fixed action id. The Save handler checks it for
     * null first and ignores the tap entirely while it is null, with no toast.
     */
    private CtrlBean ctrlBean;
    /**
     * Code string for the chosen model. It is null right after a brand tap, a code such as "23"
     * after a matched model tap, and empty when the tapped entry matches none of its case's names.
     * Save accepts only a non-null, non-empty value.
     */
    private String name;//空调型号
    /**
     * The title bar's complete view, relabelled as Save. Its click listener sends the chosen code.
     */
    private TextView tvComplete;//完成;

    /**
     * Brand list, fed from titles. Its row position picks both the IrCode row and the switch case
     * used for model taps.
     */
    private ListView hotListView;// 主页面
    /**
     * Model list. Every brand tap gives it a new SubAdapter and a new click listener, so no
     * earlier brand's state survives.
     */
    private ListView subListView;// 详情页面
    /**
     * Filled in onCreate from string resources and a few literals. It holds 105 entries, one per
     * IrCode row and per switch case, all read with the same index from 0 to 104.
     */
    private String[] titles;// 所有品牌型号
    /**
     * Adapter for the brand list. It also holds the highlighted brand position, set on each brand
     * tap.
     */
    private HotAdapter hotAdapter;
    /**
     * Replaced on every brand tap. The model listener reads this field at tap time, so it always
     * refers to the adapter built for the brand tapped last.
     */
    private SubAdapter subAdapter;

    // 各品牌的型号列表,与titles顺序对应
    String IrCode[][] = {
        {"type1", "type2", "type3","type4","type5","type6","type7","type8","type9","type10","type11","type12","type13","type14"},
        {"type1", "type2", "type3","type4","type5","type6"},
        {"type1", "type2", "type3","type4","type5","type6","type7","type8","type9"},
        {"type1", "type2", "type3","type4","type5","type6","type7","type8","type9"},
        {"type1", "type2", "type3","type4","type5","type6", "type7", "type8", "type9","type10"},
        {"type1", "type2", "type3","type4","type5","type6", "type7", "type8", "type9", "type10",
        "type11", "type12", "type13",
        "type14", "type15", "type16","type17","type18","type19","type20",
        "type21","type22","type23","type24","type25","type26","type27",
        "type28","type29","type30"},
        {"type1", "type2", "type3", "type4","type5","type6","type7","type8","type9",
        "type10","type11","type12","type13","type14","type15","type16","type17","type18","type19"},
        {"type1", "type2", "type3","type4"},
        {"type1", "type2", "type3", "type4","type5","type6"},
        {"type1", "type2", "type3", "type4","type5","type6"},
        {"type1", "type2", "type3"},
        {"type1", "type2", "type3", "type4","type5","type6","type7","type8","type9",
            "type10", "type11", "type12","type13","type14","type15","type16","type17",
            "type18","type19","type20","type21","type22","type23","type24","type25",
            "type26","type27","type28","type29"},
        {"type1", "type2", "type3"},
        {"type1", "type2", "type3", "type4","type5","type6"},
        {"type1", "type2", "type3", "type4","type5","type6","type7","type8",
        "type9", "type10", "type11","type12","type13","type14","type15"},
        {"type1", "type2", "type3", "type4","type5","type6","type7","type8",
           "type9", "type10", "type11","type12","type13","type14","type15",
            "type16","type17","type18"},
        {"type1", "type2", "type3", "type4","type5"},
        {"type1", "type2"},
        {"type1", "type2", "type3", "type4","type5","type6","type7","type8",
            "type9", "type10", "type11","type12","type13","type14","type15",
            "type16","type17","type18","type19","type20","type21","type22"},
        {"type1"},
        {"type1", "type2", "type3", "type4","type5","type6","type7","type8",
           "type9", "type10", "type11","type12","type13","type14","type15",
            "type16","type17"},
        {"type1", "type2", "type3", "type4","type5","type6","type7","type8",
          "type9", "type10", "type11","type12","type13","type14","type15",
            "type16","type17","type18","type19","type20","type21","type22",
            "type23","type24","type25","type26","type27"},
        {"type1"},
        {"type1", "type2", "type3", "type4","type5","type6","type7","type8",
          "type9", "type10", "type11","type12","type13","type14","type15"},
        {"type1", "type2", "type3", "type4","type5","type6","type7","type8",
          "type9", "type10", "type11","type12","type13","type14","type15",
            "type16","type17","type18","type19","type20","type21"},
        {"type1", "type2", "type3", "type4"},
        {"type1"},
        {"type1", "type2", "type3", "type4"},
        {"type1"},
        {"type1", "type2", "type3", "type4","type5"},
        {"type1", "type2", "type3"},
        {"type1"},
        {"type1", "type2"},
        {"type1"},
        {"type1"},
        {"type1", "type2", "type3"},
        {"type1", "type2"},
        {"type1", "type2"},
        {"type1", "type2", "type3"},
        {"type1", "type2"},
        {"type1"},
        {"type1", "type2", "type3"},
        {"type1", "type2", "type3", "type4","type5"},
        {"type1", "type2", "type3"},
        {"type1"},
        {"type1", "type2", "type3"},
        {"type1", "type2", "type3"},
        {"type1"},
        {"type1", "type2", "type3", "type4"},
        {"type1"},
        {"type1", "type2", "type3"},
        {"type1", "type2"},
        {"type1"},
        {"type1", "type2", "type3", "type4","type5","type6","type7"},
        {"type1", "type2", "type3", "type4","type5","type6","type7","type8",
            "type9", "type10", "type11","type12","type13","type14","type15",
            "type16","type17","type18","type19","type20","type21","type22",
            "type23","type24","type25","type26","type27","type28"},
        {"type1", "type2", "type3", "type4","type5","type6","type7","type8",
            "type9", "type10", "type11","type12","type13","type14","type15",
            "type16","type17","type18","type19","type20","type21","type22",
            "type23","type24"},
        {"type1"},
        {"type1"},
        {"type1"},
        {"type1"},
        {"type1"},
        {"type1"},
        {"type1"},
        {"type1"},
        {"type1", "type2", "type3", "type4"},
        {"type1"},
        {"type1"},
        {"type1"},
        {"type1"},
        {"type1"},
        {"type1"},
        {"type1"},
        {"type1"},
        {"type1"},
        {"type1", "type2"},
        {"type1"},
        {"type1", "type2"},
        {"type1", "type2"},
        {"type1"},
        {"type1"},
        {"type1"},
        {"type1"},
        {"type1"},
        {"type1", "type2"},
        {"type1", "type2"},
        {"type1"},
        {"type1"},
        {"type1", "type2"},
        {"type1"},
        {"type1", "type2", "type3"},
        {"type1"},
        {"type1", "type2", "type3"},
        {"type1", "type2", "type3", "type4","type5","type6","type7","type8",
            "type9", "type10", "type11","type12","type13","type14","type15",
            "type16","type17","type18","type19","type20","type21"},
        {"type1"},
        {"type1"},
        {"type1"},
        {"type1"},
        {"type1"},
        {"type1","type2","type3","type4","type5"},
        {"type1"},
        {"type1","type2","type3"},
        {"type1"},
        {"type1"},
        {"type1"},
        {"type1","type2","type3"}
    };

    /**
     * Setup order matters here. The layout must be set before any findViewById call. Titles must
     * exist before initView hands it to HotAdapter. ctrlBean is looked up before the Save listener
     * can ever read it. initData runs last because it attaches listeners to the list views that
     * initView binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call comes first, as Activity lifecycle overrides require before touching
        // the window.
        super.onCreate(savedInstanceState);
        // Inflates the screen that holds the title bar views and both list views found later in
        // initNavigation and initView.
        setContentView(R.layout.activity_air_ir_code_new);

        //品牌列表;
        Resources res = getResources();
        // Index i names the brand whose models sit in IrCode[i] and whose codes sit in switch case
        // i. For example, index 0 pairs with the fourteen-entry first row and with case 0.
        // Inserting or removing a brand means changing all three at the same position, or later
        // brands would show and send another brand's codes.
        titles = new String[]{
                res.getString(R.string.Haier), res.getString(R.string.Hisense), res.getString(R.string.Gree), res.getString(R.string.Midea),
                res.getString(R.string.Samsung), res.getString(R.string.Daikin), res.getString(R.string.Hitachi),
                res.getString(R.string.Chigo), res.getString(R.string.AUX), "LG","TCL",
                res.getString(R.string.Mitsubishi_heavy_industries), res.getString(R.string.Chunlan), res.getString(R.string.Galanz),
                res.getString(R.string.ChangHong), res.getString(R.string.Sharp),res.getString(R.string.Kolon),res.getString(R.string.Konka),
                res.getString(R.string.Panasonic), res.getString(R.string.Panda), res.getString(R.string.Fujitsu), res.getString(R.string.Sanyo),
                res.getString(R.string.Siemens), res.getString(R.string.Toshiba), res.getString(R.string.Carrier), res.getString(R.string.General),
                res.getString(R.string.KangLi), res.getString(R.string.Trane), res.getString(R.string.Flyco), res.getString(R.string.York),
                res.getString(R.string.Kelvinator), res.getString(R.string.Kolinxinke), res.getString(R.string.Shinco), res.getString(R.string.Apton),
                res.getString(R.string.Acura), res.getString(R.string.Aircom), res.getString(R.string.Airwell), res.getString(R.string.Aucma),
                res.getString(R.string.Conrowa), res.getString(R.string.Emicon), res.getString(R.string.Deawoo), res.getString(R.string.Delong),
                res.getString(R.string.Electra), res.getString(R.string.Electrolux), res.getString(R.string.Fedders), res.getString(R.string.Frigidaire),
                res.getString(R.string.Everbright), res.getString(R.string.Gu_qiao), res.getString(R.string.HuaLing), res.getString(R.string.HSBC),
                res.getString(R.string.Lennox), res.getString(R.string.Mcquay), res.getString(R.string.GMCC), res.getString(R.string.Miller),
                res.getString(R.string.Mitsubishi), res.getString(R.string.Mitsubishi_electric), res.getString(R.string.Fujitsu_general),
                res.getString(R.string.Rasonic), res.getString(R.string.Sampo), res.getString(R.string.Schneider), res.getString(R.string.Tower),
                res.getString(R.string.Bi_ling), res.getString(R.string.TECO), res.getString(R.string.Xi_dian),res.getString(R.string.Whirlpool),
                res.getString(R.string.Siukongda), res.getString(R.string.Serene), res.getString(R.string.Yu_tu),"Acson","Aikira","Americool",
                "Ariagel","Azure","Beaver","Chuanhua","Classic","Comfortstar","Consul","Coolrech","Corona","Ecoair","Elco","Elsonic",
                "Emailair","Gorenje","Heran","Inycin","Komeco","Lloyd","MIRAGE","Mits","National","NEC","NEO","Philco","Springer",
                "Super General","Surrey","Tadiran","Tonal","Tornado","TOYO","TOYO COOL","Videocon","Voltas"
        };

        // Precondition: the starting intent must carry a DeviceBean under
        // Constants.EXTRA_DEVICE_BEAN. getSerializableExtra returns null when the extra is
        // missing, and deviceBean.getDeviceId() a few steps below would then throw a
        // NullPointerException.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);

        //判断是否已经存在该品牌空调红外代码;
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // Looks up the control row whose device_id equals this device's id and whose action_id
        // equals the fixed action string. Column names and values are passed as pairs, in order.
        // The result alone decides whether Save later does anything.
        ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp,
                "device_id", deviceBean.getDeviceId(),
                "action_id", "69fd1f7d-4e20-11e6-a31f-005056b543f6"
        );

        // Title bar first, so the Save and Back listeners exist before the lists are filled.
        initNavigation();

        // Creates the brand adapter from titles, which must already be filled above.
        initView();

        // Attaches the brand click listener. It needs hotListView and hotAdapter, which initView
        // has just set.
        initData();
    }

    /**
     * 初始化导航条;
     */
    private void initNavigation() {

        // These ids belong to the title bar included in the screen layout. Each cast must match
        // the view type the layout declares, or it throws ClassCastException.
        llNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
        llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
        // The same view serves as the Save button. Only its text is replaced, with the save string
        // resource.
        tvComplete.setText(R.string.save);
        // Reads ctrlBean and name at tap time rather than at setup, so it sees whatever code the
        // most recent model tap stored.
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored control row there is no id to send, so the tap is ignored
                // silently and the screen stays open.
                if (ctrlBean != null) {
                    // Rejects both states that mean no usable model: null after a brand tap with
                    // no model tap yet, and empty after a model tap that matched no name in its
                    // case. Example: tap a brand, then Save at once, and the warning toast appears
                    // while the screen stays open.
                    if (name == null || name.equals("")) {
                        Toast.makeText(AirIrCodeNewActivity.this, R.string.num_irCode_warming, Toast.LENGTH_SHORT).show();
                    } else {
                        // Builds the message from the stored row's id, the chosen code and today's
                        // date formatted as year/month/day. For example, choosing brand 1 then
                        // model position 3 passes "80" as the code.
                        JSONObject js = JsonUtils.getInstance(AirIrCodeNewActivity.this).
                                controlToJson(ctrlBean.getId(), name, Utils.getCurrentTime("yyyy/MM/dd"));
                        // Hands the JSON to the shared SipUtil instance. Nothing here waits for a
                        // reply or checks the outcome of the send.
                        SipUtil.getSipUtilInstance().sendTextMessage(js);
                        // Shown right after the send call returns, with no reply checked first.
                        Toast.makeText(AirIrCodeNewActivity.this, R.string.irCode_set_success, Toast.LENGTH_SHORT).show();
                        // Closing the screen ends the flow. The chosen code is held nowhere else
                        // in this class, so it is discarded with the activity.
                        finish();
                    }
                }
            }
        });
        // Colours the title bar with the main_orange colour resource.
        llNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        tvTitle.setText(getString(R.string.set_irCode));

        // Back leaves without sending, so any chosen but unsaved code is simply dropped.
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }

    /**
     * Binds the two list views and gives only the brand list an adapter. The model list stays
     * empty until a brand is tapped and initData's listener fills it.
     */
    private void initView() {

        hotListView = (ListView) findViewById(R.id.listView);
        // Both ids come from activity_air_ir_code_new. This list starts with no adapter, so it
        // shows nothing at first.
        subListView = (ListView) findViewById(R.id.subListView);

        // HotAdapter receives the whole titles array, so every position it reports is an index
        // into titles, IrCode and the switch alike.
        hotAdapter = new HotAdapter(this, titles);
        hotListView.setAdapter(hotAdapter);
    }

    /**
     * Wires a two-level pick. A brand tap swaps in a model list and a fresh model listener bound
     * to that brand's index. A model tap then resolves the code through the switch on that index.
     * Listeners are set, not added, so only the latest brand's listener is ever active.
     */
    private void initData() {
        // 监听品牌列表,并设置相应品牌的型号数据;
        hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Here position is the brand index, from 0 to 104, shared by titles, IrCode and the
            // switch.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position,  long id) {
                // Records the highlighted brand in the adapter before the redraw below, so the
                // redrawn rows can show it.
                hotAdapter.setSelectedPosition(position);
                // Makes the ListView treat its data as invalid and redraw every row, picking up
                // the new selected position.
                hotAdapter.notifyDataSetInvalidated();

                // Gets the whole IrCode table plus the brand index, so the brand index must be
                // valid for IrCode. name is cleared, so Save needs a model of this brand.
                name = null;
                subAdapter = new SubAdapter(getApplicationContext(),IrCode, position);

                // Setting a new adapter replaces the previous brand's models, so the model list
                // always shows IrCode[position] for the brand just tapped.
                subListView.setAdapter(subAdapter);
                // The inner listener needs the brand index, but its own position parameter shadows
                // the outer one. Copying the index into a final local keeps it reachable inside
                // the anonymous class, as Java requires for captured locals.
                final int location = position;
                // Replaces any earlier model listener, so each model tap resolves against the
                // brand tapped last and never against a stale one.
                subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    // Runs on every model tap. It marks the row in subAdapter, then sets name by
                    // brand and model. Every case reads IrCode[location][position], so position
                    // must be below that row's length, or the read throws
                    // ArrayIndexOutOfBoundsException.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position,  long id) {
                        // Stores the model highlight in the adapter. The code lookup below does
                        // not depend on it.
                        subAdapter.setSelectedPosition(position);

                        // Cases 0 to 104 line up with the brand indexes in titles. Inside a case,
                        // each row lists "type1", "type2" and so on in order, so the string test
                        // is in effect a position test: position p holds "type" followed by p+1.
                        // Codes are not unique across brands: "42" appears under cases 7, 11, 17
                        // and others.
                        switch (location) {
                            // Brand 0 has fourteen models. Trace: position 4 reads IrCode[0][4] =
                            // "type5" and sets name to "156". Position 13 reads "type14" and sets
                            // "257".
                            case 0:
                                // String equals compares the entry text, not the reference. The
                                // chain stops at the first matching name, so each entry yields
                                // exactly one code.
                                if (IrCode[location][position].equals("type1")) {
                                    name = "23";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "75";
                                } else if (IrCode[location][position].equals("type3")) {
                                    name = "76";
                                } else if (IrCode[location][position].equals("type4")) {
                                    name = "77";
                                } else if (IrCode[location][position].equals("type5")) {
                                    name = "156";
                                } else if (IrCode[location][position].equals("type6")) {
                                    name = "172";
                                } else if (IrCode[location][position].equals("type7")) {
                                    name = "197";
                                } else if (IrCode[location][position].equals("type8")) {
                                    name = "198";
                                } else if (IrCode[location][position].equals("type9")) {
                                    name = "207";
                                } else if (IrCode[location][position].equals("type10")) {
                                    name = "208";
                                } else if (IrCode[location][position].equals("type11")) {
                                    name = "209";
                                } else if (IrCode[location][position].equals("type12")) {
                                    name = "210";
                                } else if (IrCode[location][position].equals("type13")) {
                                    name = "256";
                                } else if (IrCode[location][position].equals("type14")) {
                                    name = "257";
                                } else {
                                    // Reached only when the entry text matches none of the names
                                    // above. The empty name then makes Save show the warning
                                    // instead of sending.
                                    name = "";
                                }
                                // Without this break, control would fall into case 1 and overwrite
                                // name with that brand's codes, or clear it to empty.
                                break;
                            // Brand 1, six models. Trace: position 0 reads IrCode[1][0] = "type1"
                            // and sets "9". Position 5 reads "type6" and sets "427". Any other
                            // text falls to the else.
                            case 1:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "9";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "10";
                                } else if (IrCode[location][position].equals("type3")) {
                                    name = "68";
                                } else if (IrCode[location][position].equals("type4")) {
                                    name = "80";
                                } else if (IrCode[location][position].equals("type5")) {
                                    name = "382";
                                } else if (IrCode[location][position].equals("type6")) {
                                    name = "427";
                                } else {
                                    name = "";
                                }
                                break;
                            // Brand 2, nine models. Position 6 reads "type7" and gives "292".
                            // Position 8 reads "type9" and gives "429". Its first three codes,
                            // "15", "18" and "69", recur under brands 50 and 89.
                            case 2:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "15";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "18";
                                } else if (IrCode[location][position].equals("type3")) {
                                    name = "69";
                                } else if (IrCode[location][position].equals("type4")) {
                                    name = "154";
                                } else if (IrCode[location][position].equals("type5")) {
                                    name = "155";
                                } else if (IrCode[location][position].equals("type6")) {
                                    name = "195";
                                }  else if (IrCode[location][position].equals("type7")) {
                                    name = "292";
                                }  else if (IrCode[location][position].equals("type8")) {
                                    name = "376";
                                }  else if (IrCode[location][position].equals("type9")) {
                                    name = "429";
                                }else {
                                    name = "";
                                }
                                break;
                            // Brand 3, nine models. Position 0 reads "type1" and gives "40".
                            // Position 6 gives "78". Position 8 reads "type9" and gives "113", a
                            // code several other brands share.
                            case 3:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "40";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "46";
                                } else if (IrCode[location][position].equals("type3")) {
                                    name = "48";
                                } else if (IrCode[location][position].equals("type4")) {
                                    name = "54";
                                } else if (IrCode[location][position].equals("type5")) {
                                    name = "55";
                                } else if (IrCode[location][position].equals("type6")) {
                                    name = "56";
                                } else if (IrCode[location][position].equals("type7")) {
                                    name = "78";
                                }else if (IrCode[location][position].equals("type8")) {
                                    name = "79";
                                }else if (IrCode[location][position].equals("type9")) {
                                    name = "113";
                                }else {
                                    name = "";
                                }
                                break;
                            // Brand 4, ten models. Trace: position 9 reads IrCode[4][9] = "type10"
                            // and sets name to "438". Position 0 gives "49".
                            case 4:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "49";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "73";
                                } else if (IrCode[location][position].equals("type3")) {
                                    name = "74";
                                } else if (IrCode[location][position].equals("type4")) {
                                    name = "84";
                                }  else if (IrCode[location][position].equals("type5")) {
                                    name = "149";
                                }  else if (IrCode[location][position].equals("type6")) {
                                    name = "171";
                                }  else if (IrCode[location][position].equals("type7")) {
                                    name = "300";
                                }  else if (IrCode[location][position].equals("type8")) {
                                    name = "301";
                                }  else if (IrCode[location][position].equals("type9")) {
                                    name = "425";
                                }  else if (IrCode[location][position].equals("type10")) {
                                    name = "438";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 5 has the longest row, thirty models. Trace: position 10 reads
                            // "type11" and sets "50". Position 29 reads "type30" and sets "367".
                            // The chain is tested top to bottom, so later models take more
                            // comparisons.
                            case 5:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "1";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "2";
                                } else if (IrCode[location][position].equals("type3")) {
                                    name = "6";
                                } else if (IrCode[location][position].equals("type4")) {
                                    name = "11";
                                } else if (IrCode[location][position].equals("type5")) {
                                    name = "26";
                                } else if (IrCode[location][position].equals("type6")) {
                                    name = "29";
                                } else if (IrCode[location][position].equals("type7")) {
                                    name = "30";
                                } else if (IrCode[location][position].equals("type8")) {
                                    name = "31";
                                } else if (IrCode[location][position].equals("type9")) {
                                    name = "32";
                                } else if (IrCode[location][position].equals("type10")) {
                                    name = "33";
                                } else if (IrCode[location][position].equals("type11")) {
                                    name = "50";
                                } else if (IrCode[location][position].equals("type12")) {
                                    name = "162";
                                } else if (IrCode[location][position].equals("type13")) {
                                    name = "163";
                                } else if (IrCode[location][position].equals("type14")) {
                                    name = "211";
                                } else if (IrCode[location][position].equals("type15")) {
                                    name = "261";
                                } else if (IrCode[location][position].equals("type16")) {
                                    name = "264";
                                } else if (IrCode[location][position].equals("type17")) {
                                    name = "265";
                                } else if (IrCode[location][position].equals("type18")) {
                                    name = "266";
                                } else if (IrCode[location][position].equals("type19")) {
                                    name = "267";
                                } else if (IrCode[location][position].equals("type20")) {
                                    name = "268";
                                } else if (IrCode[location][position].equals("type21")) {
                                    name = "269";
                                } else if (IrCode[location][position].equals("type22")) {
                                    name = "270";
                                } else if (IrCode[location][position].equals("type23")) {
                                    name = "289";
                                } else if (IrCode[location][position].equals("type24")) {
                                    name = "290";
                                } else if (IrCode[location][position].equals("type25")) {
                                    name = "313";
                                } else if (IrCode[location][position].equals("type26")) {
                                    name = "321";
                                } else if (IrCode[location][position].equals("type27")) {
                                    name = "324";
                                } else if (IrCode[location][position].equals("type28")) {
                                    name = "325";
                                } else if (IrCode[location][position].equals("type29")) {
                                    name = "366";
                                } else if (IrCode[location][position].equals("type30")) {
                                    name = "367";
                                }else {
                                    name = "";
                                }
                                break;
                            // Brand 6, nineteen models. Position 1 also gives "50", the same code
                            // as brand 5's eleventh model. Position 18 reads "type19" and gives
                            // "472".
                            case 6:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "39";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "50";
                                } else if (IrCode[location][position].equals("type3")) {
                                    name = "51";
                                } else if (IrCode[location][position].equals("type4")) {
                                    name = "52";
                                } else if (IrCode[location][position].equals("type5")) {
                                    name = "53";
                                } else if (IrCode[location][position].equals("type6")) {
                                    name = "120";
                                }else if (IrCode[location][position].equals("type7")) {
                                    name = "227";
                                }else if (IrCode[location][position].equals("type8")) {
                                    name = "255";
                                }else if (IrCode[location][position].equals("type9")) {
                                    name = "258";
                                }else if (IrCode[location][position].equals("type10")) {
                                    name = "259";
                                }else if (IrCode[location][position].equals("type11")) {
                                    name = "260";
                                }else if (IrCode[location][position].equals("type12")) {
                                    name = "262";
                                }else if (IrCode[location][position].equals("type13")) {
                                    name = "263";
                                }else if (IrCode[location][position].equals("type14")) {
                                    name = "291";
                                }else if (IrCode[location][position].equals("type15")) {
                                    name = "298";
                                }else if (IrCode[location][position].equals("type16")) {
                                    name = "299";
                                }else if (IrCode[location][position].equals("type17")) {
                                    name = "375";
                                }
                                else if (IrCode[location][position].equals("type18")) {
                                    name = "436";
                                }
                                else if (IrCode[location][position].equals("type19")) {
                                    name = "472";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 7, four models. Positions 0 to 3 give "42", "57", "58" and
                            // "186". Case 35 reuses the first three codes in the same order.
                            case 7:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "42";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "57";
                                } else if (IrCode[location][position].equals("type3")) {
                                    name = "58";
                                } else if (IrCode[location][position].equals("type4")) {
                                    name = "186";
                                }else {
                                    name = "";
                                }
                                break;
                            // Brand 8, six models. Position 1 reads "type2" and gives "189".
                            // Position 5 reads "type6" and gives "407". Anything else empties
                            // name.
                            case 8:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "21";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "189";
                                } else if (IrCode[location][position].equals("type3")) {
                                    name = "190";
                                } else if (IrCode[location][position].equals("type4")) {
                                    name = "398";
                                } else if (IrCode[location][position].equals("type5")) {
                                    name = "399";
                                }  else if (IrCode[location][position].equals("type6")) {
                                    name = "407";
                                }  else {
                                    name = "";
                                }
                                break;
                            // Brand 9, six models. Position 0 gives "17", position 3 gives "91"
                            // and position 5 reads "type6" and gives "464".
                            case 9:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "17";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "81";
                                } else if (IrCode[location][position].equals("type3")) {
                                    name = "82";
                                } else if (IrCode[location][position].equals("type4")) {
                                    name = "91";
                                } else if (IrCode[location][position].equals("type5")) {
                                    name = "294";
                                } else if (IrCode[location][position].equals("type6")) {
                                    name = "464";
                                } else {
                                    name = "";
                                }
                                break;
                            // Brand 10, three models. "type1" to "type3" give "24", "380" and
                            // "434" for positions 0 to 2.
                            case 10:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "24";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "380";
                                } else if (IrCode[location][position].equals("type3")) {
                                    name = "434";
                                } else {
                                    name = "";
                                }
                                break;
                            // Brand 11, twenty-nine models. Trace: position 4 reads "type5" and
                            // gives "113". Positions 5 to 10 give "114" to "119" in order.
                            // Position 28 reads "type29" and gives "322".
                            case 11:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "20";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "36";
                                } else if (IrCode[location][position].equals("type3")) {
                                    name = "38";
                                } else if (IrCode[location][position].equals("type4")) {
                                    name = "42";
                                }else if (IrCode[location][position].equals("type5")) {
                                    name = "113";
                                }else if (IrCode[location][position].equals("type6")) {
                                    name = "114";
                                }else if (IrCode[location][position].equals("type7")) {
                                    name = "115";
                                }else if (IrCode[location][position].equals("type8")) {
                                    name = "116";
                                }else if (IrCode[location][position].equals("type9")) {
                                    name = "117";
                                }else if (IrCode[location][position].equals("type10")) {
                                    name = "118";
                                }else if (IrCode[location][position].equals("type11")) {
                                    name = "119";
                                }else if (IrCode[location][position].equals("type12")) {
                                    name = "131";
                                }else if (IrCode[location][position].equals("type13")) {
                                    name = "132";
                                }else if (IrCode[location][position].equals("type14")) {
                                    name = "133";
                                }else if (IrCode[location][position].equals("type15")) {
                                    name = "164";
                                }else if (IrCode[location][position].equals("type16")) {
                                    name = "165";
                                }else if (IrCode[location][position].equals("type17")) {
                                    name = "184";
                                }else if (IrCode[location][position].equals("type18")) {
                                    name = "243";
                                }else if (IrCode[location][position].equals("type19")) {
                                    name = "250";
                                }else if (IrCode[location][position].equals("type20")) {
                                    name = "251";
                                }else if (IrCode[location][position].equals("type21")) {
                                    name = "252";
                                }else if (IrCode[location][position].equals("type22")) {
                                    name = "253";
                                }else if (IrCode[location][position].equals("type23")) {
                                    name = "254";
                                }else if (IrCode[location][position].equals("type24")) {
                                    name = "278";
                                }else if (IrCode[location][position].equals("type25")) {
                                    name = "306";
                                }else if (IrCode[location][position].equals("type26")) {
                                    name = "316";
                                }else if (IrCode[location][position].equals("type27")) {
                                    name = "317";
                                }else if (IrCode[location][position].equals("type28")) {
                                    name = "319";
                                }else if (IrCode[location][position].equals("type29")) {
                                    name = "322";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 12, three models. Position 0 gives "19", position 1 gives
                            // "150" and position 2 gives "151". Brand 66 reuses "150".
                            case 12:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "19";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "150";
                                } else if (IrCode[location][position].equals("type3")) {
                                    name = "151";
                                }else {
                                    name = "";
                                }
                                break;
                            // Brand 13, six models. Position 1 gives "70", a code shared with
                            // several other cases such as 17 and 40. Position 5 gives "381".
                            case 13:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "4";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "70";
                                } else if (IrCode[location][position].equals("type3")) {
                                    name = "83";
                                }else if (IrCode[location][position].equals("type4")) {
                                    name = "86";
                                }else if (IrCode[location][position].equals("type5")) {
                                    name = "277";
                                }else if (IrCode[location][position].equals("type6")) {
                                    name = "381";
                                }else {
                                    name = "";
                                }
                                break;
                            // Brand 14, fifteen models. Position 0 gives "5". Positions 1 to 7
                            // give the consecutive codes "121" to "127". Position 14 reads
                            // "type15" and gives "180".
                            case 14:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "5";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "121";
                                } else if (IrCode[location][position].equals("type3")) {
                                    name = "122";
                                }else if (IrCode[location][position].equals("type4")) {
                                    name = "123";
                                }else if (IrCode[location][position].equals("type5")) {
                                    name = "124";
                                }else if (IrCode[location][position].equals("type6")) {
                                    name = "125";
                                }else if (IrCode[location][position].equals("type7")) {
                                    name = "126";
                                }else if (IrCode[location][position].equals("type8")) {
                                    name = "127";
                                }else if (IrCode[location][position].equals("type9")) {
                                    name = "134";
                                }else if (IrCode[location][position].equals("type10")) {
                                    name = "135";
                                }else if (IrCode[location][position].equals("type11")) {
                                    name = "136";
                                }else if (IrCode[location][position].equals("type12")) {
                                    name = "148";
                                }else if (IrCode[location][position].equals("type13")) {
                                    name = "178";
                                }else if (IrCode[location][position].equals("type14")) {
                                    name = "179";
                                }else if (IrCode[location][position].equals("type15")) {
                                    name = "180";
                                }  else {
                                    name = "";
                                }
                                break;
                            // Brand 15, eighteen models. Position 10 reads "type11" and gives
                            // "212". Positions 11 to 14 continue with "213" to "216". Position 17
                            // reads "type18" and gives "426".
                            case 15:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "7";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "8";
                                } else if (IrCode[location][position].equals("type3")) {
                                    name = "66";
                                }else if (IrCode[location][position].equals("type4")) {
                                    name = "90";
                                }else if (IrCode[location][position].equals("type5")) {
                                    name = "143";
                                }else if (IrCode[location][position].equals("type6")) {
                                    name = "144";
                                }else if (IrCode[location][position].equals("type7")) {
                                    name = "145";
                                }else if (IrCode[location][position].equals("type8")) {
                                    name = "157";
                                }else if (IrCode[location][position].equals("type9")) {
                                    name = "192";
                                }else if (IrCode[location][position].equals("type10")) {
                                    name = "193";
                                }else if (IrCode[location][position].equals("type11")) {
                                    name = "212";
                                }else if (IrCode[location][position].equals("type12")) {
                                    name = "213";
                                }else if (IrCode[location][position].equals("type13")) {
                                    name = "214";
                                }else if (IrCode[location][position].equals("type14")) {
                                    name = "215";
                                }else if (IrCode[location][position].equals("type15")) {
                                    name = "216";
                                }else if (IrCode[location][position].equals("type16")) {
                                    name = "217";
                                }else if (IrCode[location][position].equals("type17")) {
                                    name = "318";
                                }else if (IrCode[location][position].equals("type18")) {
                                    name = "426";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 16, five models. Position 3 gives "143", which brand 15's
                            // fifth model also uses. Position 4 gives "411".
                            case 16:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "12";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "13";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "14";
                                }else if (IrCode[location][position].equals("type4")) {
                                    name = "143";
                                }else if (IrCode[location][position].equals("type5")) {
                                    name = "411";
                                }else {
                                    name = "";
                                }
                                break;
                            // Brand 17, two models. "type1" gives "42" and "type2" gives "70". Any
                            // other text empties name.
                            case 17:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "42";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "70";
                                }else {
                                    name = "";
                                }
                                break;
                            // Brand 18, twenty-two models. Trace: position 0 gives "47". Position
                            // 21 reads IrCode[18][21] = "type22" and sets "462".
                            case 18:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "47";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "61";
                                } else if (IrCode[location][position].equals("type3")) {
                                    name = "62";
                                }else if (IrCode[location][position].equals("type4")) {
                                    name = "63";
                                }else if (IrCode[location][position].equals("type5")) {
                                    name = "64";
                                }else if (IrCode[location][position].equals("type6")) {
                                    name = "65";
                                }else if (IrCode[location][position].equals("type7")) {
                                    name = "92";
                                }else if (IrCode[location][position].equals("type8")) {
                                    name = "95";
                                }else if (IrCode[location][position].equals("type9")) {
                                    name = "183";
                                }else if (IrCode[location][position].equals("type10")) {
                                    name = "185";
                                }else if (IrCode[location][position].equals("type11")) {
                                    name = "191";
                                }else if (IrCode[location][position].equals("type12")) {
                                    name = "241";
                                }else if (IrCode[location][position].equals("type13")) {
                                    name = "242";
                                }else if (IrCode[location][position].equals("type14")) {
                                    name = "293";
                                }else if (IrCode[location][position].equals("type15")) {
                                    name = "323";
                                }else if (IrCode[location][position].equals("type16")) {
                                    name = "365";
                                }else if (IrCode[location][position].equals("type17")) {
                                    name = "368";
                                }else if (IrCode[location][position].equals("type18")) {
                                    name = "378";
                                }else if (IrCode[location][position].equals("type19")) {
                                    name = "379";
                                }else if (IrCode[location][position].equals("type20")) {
                                    name = "437";
                                }else if (IrCode[location][position].equals("type21")) {
                                    name = "461";
                                }else if (IrCode[location][position].equals("type22")) {
                                    name = "462";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 19 has a single model. Position 0 reads "type1" and gives
                            // "28". Any other text falls to the else.
                            case 19:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "28";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 20, seventeen models. Positions 8 to 15 give "199" to "206" in
                            // order. Position 16 gives "227", the same as brand 6's seventh model.
                            case 20:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "16";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "25";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "27";
                                }else if (IrCode[location][position].equals("type4")) {
                                    name = "34";
                                }else if (IrCode[location][position].equals("type5")) {
                                    name = "158";
                                }else if (IrCode[location][position].equals("type6")) {
                                    name = "159";
                                }else if (IrCode[location][position].equals("type7")) {
                                    name = "160";
                                }else if (IrCode[location][position].equals("type8")) {
                                    name = "161";
                                }else if (IrCode[location][position].equals("type9")) {
                                    name = "199";
                                }else if (IrCode[location][position].equals("type10")) {
                                    name = "200";
                                }else if (IrCode[location][position].equals("type11")) {
                                    name = "201";
                                }else if (IrCode[location][position].equals("type12")) {
                                    name = "202";
                                }else if (IrCode[location][position].equals("type13")) {
                                    name = "203";
                                }else if (IrCode[location][position].equals("type14")) {
                                    name = "204";
                                }else if (IrCode[location][position].equals("type15")) {
                                    name = "205";
                                }else if (IrCode[location][position].equals("type16")) {
                                    name = "206";
                                }else if (IrCode[location][position].equals("type17")) {
                                    name = "227";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 21, twenty-seven models. Position 3 gives "127", and position
                            // 26 reads "type27" and gives "218". Positions 3 to 24 match brand
                            // 92's codes with "134" added.
                            case 21:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "45";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "59";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "60";
                                }else if (IrCode[location][position].equals("type4")) {
                                    name = "127";
                                }else if (IrCode[location][position].equals("type5")) {
                                    name = "128";
                                }else if (IrCode[location][position].equals("type6")) {
                                    name = "129";
                                }else if (IrCode[location][position].equals("type7")) {
                                    name = "130";
                                }else if (IrCode[location][position].equals("type8")) {
                                    name = "134";
                                }else if (IrCode[location][position].equals("type9")) {
                                    name = "135";
                                }else if (IrCode[location][position].equals("type10")) {
                                    name = "136";
                                }else if (IrCode[location][position].equals("type11")) {
                                    name = "137";
                                }else if (IrCode[location][position].equals("type12")) {
                                    name = "138";
                                }else if (IrCode[location][position].equals("type13")) {
                                    name = "139";
                                }else if (IrCode[location][position].equals("type14")) {
                                    name = "140";
                                }else if (IrCode[location][position].equals("type15")) {
                                    name = "141";
                                }else if (IrCode[location][position].equals("type16")) {
                                    name = "142";
                                }else if (IrCode[location][position].equals("type17")) {
                                    name = "146";
                                }else if (IrCode[location][position].equals("type18")) {
                                    name = "147";
                                }else if (IrCode[location][position].equals("type19")) {
                                    name = "148";
                                }else if (IrCode[location][position].equals("type20")) {
                                    name = "152";
                                }else if (IrCode[location][position].equals("type21")) {
                                    name = "166";
                                }else if (IrCode[location][position].equals("type22")) {
                                    name = "167";
                                }else if (IrCode[location][position].equals("type23")) {
                                    name = "168";
                                }else if (IrCode[location][position].equals("type24")) {
                                    name = "169";
                                }else if (IrCode[location][position].equals("type25")) {
                                    name = "170";
                                }else if (IrCode[location][position].equals("type26")) {
                                    name = "187";
                                }else if (IrCode[location][position].equals("type27")) {
                                    name = "218";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 22, one model. Position 0 reads "type1" and sets "46", a code
                            // brands 30, 41 and 75 also use.
                            case 22:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "46";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 23, fifteen models. Positions 7 to 14 give "219" to "226" in
                            // order. Position 0 gives "56".
                            case 23:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "56";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "71";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "175";
                                }else if (IrCode[location][position].equals("type4")) {
                                    name = "177";
                                }else if (IrCode[location][position].equals("type5")) {
                                    name = "181";
                                }else if (IrCode[location][position].equals("type6")) {
                                    name = "182";
                                }else if (IrCode[location][position].equals("type7")) {
                                    name = "186";
                                }else if (IrCode[location][position].equals("type8")) {
                                    name = "219";
                                }else if (IrCode[location][position].equals("type9")) {
                                    name = "220";
                                }else if (IrCode[location][position].equals("type10")) {
                                    name = "221";
                                }else if (IrCode[location][position].equals("type11")) {
                                    name = "222";
                                }else if (IrCode[location][position].equals("type12")) {
                                    name = "223";
                                }else if (IrCode[location][position].equals("type13")) {
                                    name = "224";
                                }else if (IrCode[location][position].equals("type14")) {
                                    name = "225";
                                }else if (IrCode[location][position].equals("type15")) {
                                    name = "226";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 24, twenty-one models. Positions 1 to 17 give "96" to "112" in
                            // order. Position 20 reads "type21" and gives "431".
                            case 24:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "88";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "96";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "97";
                                }else if (IrCode[location][position].equals("type4")) {
                                    name = "98";
                                }else if (IrCode[location][position].equals("type5")) {
                                    name = "99";
                                }else if (IrCode[location][position].equals("type6")) {
                                    name = "100";
                                }else if (IrCode[location][position].equals("type7")) {
                                    name = "101";
                                }else if (IrCode[location][position].equals("type8")) {
                                    name = "102";
                                }else if (IrCode[location][position].equals("type9")) {
                                    name = "103";
                                }else if (IrCode[location][position].equals("type10")) {
                                    name = "104";
                                }else if (IrCode[location][position].equals("type11")) {
                                    name = "105";
                                }else if (IrCode[location][position].equals("type12")) {
                                    name = "106";
                                }else if (IrCode[location][position].equals("type13")) {
                                    name = "107";
                                }else if (IrCode[location][position].equals("type14")) {
                                    name = "108";
                                }else if (IrCode[location][position].equals("type15")) {
                                    name = "109";
                                }else if (IrCode[location][position].equals("type16")) {
                                    name = "110";
                                }else if (IrCode[location][position].equals("type17")) {
                                    name = "111";
                                }else if (IrCode[location][position].equals("type18")) {
                                    name = "112";
                                }else if (IrCode[location][position].equals("type19")) {
                                    name = "396";
                                }else if (IrCode[location][position].equals("type20")) {
                                    name = "397";
                                }else if (IrCode[location][position].equals("type21")) {
                                    name = "431";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 25, four models. Positions 0 to 3 give "25", "27", "34" and
                            // "57".
                            case 25:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "25";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "27";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "34";
                                }else if (IrCode[location][position].equals("type4")) {
                                    name = "57";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 26, one model. Position 0 reads "type1" and gives "43". Any
                            // other text empties name.
                            case 26:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "43";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 27, four models. Position 0 gives "3", position 1 gives "69",
                            // position 2 gives "173" and position 3 gives "174".
                            case 27:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "3";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "69";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "173";
                                }else if (IrCode[location][position].equals("type4")) {
                                    name = "174";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 28, one model. Position 0 gives "41". Case 94 uses the same
                            // code.
                            case 28:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "41";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 29, five models. Positions 0 and 1 give "15" and "18", the
                            // same first two codes as brands 2, 50 and 89. Position 4 gives "296".
                            case 29:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "15";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "18";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "55";
                                }else if (IrCode[location][position].equals("type4")) {
                                    name = "89";
                                }else if (IrCode[location][position].equals("type5")) {
                                    name = "296";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 30, three models. Positions 0 to 2 give "17", "46" and "87".
                            case 30:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "17";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "46";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "87";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 31, one model. Position 0 reads "type1" and gives "44".
                            case 31:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "44";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 32, two models. Position 0 gives "22" and position 1 gives
                            // "85".
                            case 32:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "22";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "85";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 33, one model. Position 0 reads IrCode[33][0] = "type1" and
                            // sets "67".
                            case 33:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "67";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 34, one model. Position 0 reads "type1" and sets "94". Any
                            // other text empties name.
                            case 34:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "94";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 35, three models giving "42", "57" and "58", which match brand
                            // 7's first three.
                            case 35:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "42";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "57";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "58";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 36, two models. Position 0 gives "276", as brand 44 does.
                            // Position 1 gives "432".
                            case 36:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "276";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "432";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 37, two models. Positions 0 and 1 give "413" and "414".
                            case 37:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "413";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "414";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 38, three models. Positions 0 to 2 give "37", "70" and "113".
                            case 38:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "37";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "70";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "113";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 39, two models. Position 0 gives "18" and position 1 gives
                            // "428".
                            case 39:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "18";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "428";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 40, one model. Position 0 reads "type1" and gives "70".
                            case 40:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "70";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 41, three models. Positions 0 to 2 give "13", "46" and "91".
                            case 41:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "13";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "46";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "91";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 42, five models. Position 0 gives "432" and position 4 reads
                            // "type5" and gives "467".
                            case 42:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "432";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "433";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "465";
                                }else if (IrCode[location][position].equals("type4")) {
                                    name = "466";
                                }else if (IrCode[location][position].equals("type5")) {
                                    name = "467";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 43, three models. Positions 0 to 2 give "55", "295" and "297".
                            case 43:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "55";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "295";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "297";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 44, one model. Position 0 gives "276", the same as brand 36's
                            // first model.
                            case 44:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "276";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 45, three models. Positions 0 to 2 give the consecutive codes
                            // "273", "274" and "275".
                            case 45:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "273";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "274";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "275";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 46, three models. Positions 0 to 2 give "20", "37" and "113".
                            case 46:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "20";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "37";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "113";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 47, one model. Position 0 reads "type1" and gives "4".
                            case 47:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "4";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 48, four models. Positions 0 to 3 give "37", "56", "70" and
                            // "193".
                            case 48:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "37";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "56";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "70";
                                }else if (IrCode[location][position].equals("type4")) {
                                    name = "193";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 49, one model. Position 0 reads "type1" and gives "113".
                            case 49:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "113";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 50, three models. "15", "18" and "69" are the same three codes
                            // as brand 89 and brand 2's first three.
                            case 50:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "15";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "18";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "69";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 51, two models. Position 0 gives "196" and position 1 gives
                            // "470".
                            case 51:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "196";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "470";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 52, one model. Position 0 reads "type1" and gives "48".
                            case 52:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "48";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 53, seven models. Positions 0 to 6 give "40", "42", "46",
                            // "54", "55", "57" and "58".
                            case 53:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "40";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "42";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "46";
                                }else if (IrCode[location][position].equals("type4")) {
                                    name = "54";
                                }else if (IrCode[location][position].equals("type5")) {
                                    name = "55";
                                }else if (IrCode[location][position].equals("type6")) {
                                    name = "57";
                                }else if (IrCode[location][position].equals("type7")) {
                                    name = "58";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 54, twenty-eight models. Trace: position 10 reads "type11" and
                            // gives "249". Positions 11 to 20 give "278" to "287". Position 27
                            // reads "type28" and gives "320".
                            case 54:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "42";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "113";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "194";
                                }else if (IrCode[location][position].equals("type4")) {
                                    name = "232";
                                }else if (IrCode[location][position].equals("type5")) {
                                    name = "233";
                                }else if (IrCode[location][position].equals("type6")) {
                                    name = "244";
                                }else if (IrCode[location][position].equals("type7")) {
                                    name = "245";
                                }else if (IrCode[location][position].equals("type8")) {
                                    name = "246";
                                }else if (IrCode[location][position].equals("type9")) {
                                    name = "247";
                                }else if (IrCode[location][position].equals("type10")) {
                                    name = "248";
                                }else if (IrCode[location][position].equals("type11")) {
                                    name = "249";
                                }else if (IrCode[location][position].equals("type12")) {
                                    name = "278";
                                }else if (IrCode[location][position].equals("type13")) {
                                    name = "279";
                                }else if (IrCode[location][position].equals("type14")) {
                                    name = "280";
                                }else if (IrCode[location][position].equals("type15")) {
                                    name = "281";
                                }else if (IrCode[location][position].equals("type16")) {
                                    name = "282";
                                }else if (IrCode[location][position].equals("type17")) {
                                    name = "283";
                                }else if (IrCode[location][position].equals("type18")) {
                                    name = "284";
                                }else if (IrCode[location][position].equals("type19")) {
                                    name = "285";
                                }else if (IrCode[location][position].equals("type20")) {
                                    name = "286";
                                }else if (IrCode[location][position].equals("type21")) {
                                    name = "287";
                                }else if (IrCode[location][position].equals("type22")) {
                                    name = "302";
                                }else if (IrCode[location][position].equals("type23")) {
                                    name = "303";
                                }else if (IrCode[location][position].equals("type24")) {
                                    name = "304";
                                }else if (IrCode[location][position].equals("type25")) {
                                    name = "305";
                                }else if (IrCode[location][position].equals("type26")) {
                                    name = "307";
                                }else if (IrCode[location][position].equals("type27")) {
                                    name = "314";
                                }else if (IrCode[location][position].equals("type28")) {
                                    name = "320";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 55, twenty-four models. Positions 8 to 11 give "228" to "231",
                            // then position 12 gives "233". Position 23 reads "type24" and gives
                            // "392".
                            case 55:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "4";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "35";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "37";
                                }else if (IrCode[location][position].equals("type4")) {
                                    name = "57";
                                }else if (IrCode[location][position].equals("type5")) {
                                    name = "70";
                                }else if (IrCode[location][position].equals("type6")) {
                                    name = "93";
                                }else if (IrCode[location][position].equals("type7")) {
                                    name = "153";
                                }else if (IrCode[location][position].equals("type8")) {
                                    name = "176";
                                }else if (IrCode[location][position].equals("type9")) {
                                    name = "228";
                                }else if (IrCode[location][position].equals("type10")) {
                                    name = "229";
                                }else if (IrCode[location][position].equals("type11")) {
                                    name = "230";
                                }else if (IrCode[location][position].equals("type12")) {
                                    name = "231";
                                }else if (IrCode[location][position].equals("type13")) {
                                    name = "233";
                                }else if (IrCode[location][position].equals("type14")) {
                                    name = "234";
                                }else if (IrCode[location][position].equals("type15")) {
                                    name = "235";
                                }else if (IrCode[location][position].equals("type16")) {
                                    name = "236";
                                }else if (IrCode[location][position].equals("type17")) {
                                    name = "237";
                                }else if (IrCode[location][position].equals("type18")) {
                                    name = "238";
                                }else if (IrCode[location][position].equals("type19")) {
                                    name = "239";
                                }else if (IrCode[location][position].equals("type20")) {
                                    name = "240";
                                }else if (IrCode[location][position].equals("type21")) {
                                    name = "287";
                                }else if (IrCode[location][position].equals("type22")) {
                                    name = "315";
                                }else if (IrCode[location][position].equals("type23")) {
                                    name = "326";
                                }else if (IrCode[location][position].equals("type24")) {
                                    name = "392";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 56, one model. Position 0 reads "type1" and gives "16".
                            case 56:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "16";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 57, one model. Position 0 gives "394".
                            case 57:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "394";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 58, one model. Position 0 gives "422".
                            case 58:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "422";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 59, one model. Position 0 gives "42".
                            case 59:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "42";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 60, one model. Position 0 gives "70".
                            case 60:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "70";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 61, one model. Position 0 gives "70", the same code as brand
                            // 60.
                            case 61:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "70";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 62, one model. Position 0 gives "423".
                            case 62:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "423";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 63, one model. Position 0 gives "88", as brand 24's first
                            // model does.
                            case 63:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "88";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 64, four models. Positions 0 to 3 give "13", "211", "271" and
                            // "272".
                            case 64:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "13";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "211";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "271";
                                }
                                else if (IrCode[location][position].equals("type4")) {
                                    name = "272";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 65, one model. Position 0 gives "395".
                            case 65:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "395";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 66, one model. Position 0 gives "150", as brand 12's second
                            // model does.
                            case 66:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "150";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 67, one model. Position 0 reads IrCode[67][0] = "type1" and
                            // sets "70", the same code as brands 60, 61 and 86.
                            case 67:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "70";
                                }
                                break;
                            // Brand 68, one model. Position 0 gives "463".
                            case 68:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "463";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 69, one model. Position 0 gives "174", as brand 27's fourth
                            // model does.
                            case 69:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "174";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 70, one model. Position 0 gives "430".
                            case 70:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "430";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 71, one model. Position 0 gives "13".
                            case 71:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "13";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 72, one model. Position 0 gives "424".
                            case 72:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "424";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 73, one model. Position 0 gives "184".
                            case 73:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "184";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 74, two models. Position 0 gives "37" and position 1 gives
                            // "113".
                            case 74:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "37";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "113";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 75, one model. Position 0 gives "46".
                            case 75:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "46";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 76, two models. Position 0 gives "35" and position 1 gives
                            // "78".
                            case 76:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "35";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "78";
                                }else {
                                    name = "";
                                }
                                break;
                            // Brand 77, two models. Positions 0 and 1 give "468" and "469".
                            case 77:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "468";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "469";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 78, one model. Position 0 gives "4".
                            case 78:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "4";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 79, one model. Position 0 gives "288".
                            case 79:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "288";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 80, one model. Position 0 gives "42".
                            case 80:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "42";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 81, one model. Position 0 gives "432".
                            case 81:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "432";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 82, one model. Position 0 gives "81".
                            case 82:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "81";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 83, two models. Position 0 gives "34" and position 1 gives
                            // "153".
                            case 83:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "34";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "153";
                                }else {
                                    name = "";
                                }
                                break;
                            // Brand 84, two models. Position 0 gives "46" and position 1 gives
                            // "55".
                            case 84:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "46";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "55";
                                }else {
                                    name = "";
                                }
                                break;
                            // Brand 85, one model. Position 0 gives "421".
                            case 85:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "421";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 86, one model. Position 0 gives "70".
                            case 86:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "70";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 87, two models. Position 0 gives "46" and position 1 gives
                            // "88".
                            case 87:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "46";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "88";
                                }else {
                                    name = "";
                                }
                                break;
                            // Brand 88, one model. Position 0 gives "186".
                            case 88:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "186";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 89, three models. "15", "18" and "69", the same as brand 50.
                            case 89:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "15";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "18";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "69";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 90, one model. Position 0 gives "113".
                            case 90:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "113";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 91, three models. Positions 0 to 2 give "211", "369" and
                            // "402".
                            case 91:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "211";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "369";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "402";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 92, twenty-one models. Its codes run "127" to "130", then
                            // "135" to "142", "146" to "148", "152" and "166" to "170". This is
                            // brand 21's run from position 3 to position 24 without "134". Trace:
                            // position 4 reads "type5" and gives "135".
                            case 92:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "127";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "128";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "129";
                                }else if (IrCode[location][position].equals("type4")) {
                                    name = "130";
                                }else if (IrCode[location][position].equals("type5")) {
                                    name = "135";
                                }else if (IrCode[location][position].equals("type6")) {
                                    name = "136";
                                }else if (IrCode[location][position].equals("type7")) {
                                    name = "137";
                                }else if (IrCode[location][position].equals("type8")) {
                                    name = "138";
                                }else if (IrCode[location][position].equals("type9")) {
                                    name = "139";
                                }else if (IrCode[location][position].equals("type10")) {
                                    name = "140";
                                }else if (IrCode[location][position].equals("type11")) {
                                    name = "141";
                                }else if (IrCode[location][position].equals("type12")) {
                                    name = "142";
                                }else if (IrCode[location][position].equals("type13")) {
                                    name = "146";
                                }else if (IrCode[location][position].equals("type14")) {
                                    name = "147";
                                }else if (IrCode[location][position].equals("type15")) {
                                    name = "148";
                                }else if (IrCode[location][position].equals("type16")) {
                                    name = "152";
                                }else if (IrCode[location][position].equals("type17")) {
                                    name = "166";
                                }else if (IrCode[location][position].equals("type18")) {
                                    name = "167";
                                }else if (IrCode[location][position].equals("type19")) {
                                    name = "168";
                                }else if (IrCode[location][position].equals("type20")) {
                                    name = "169";
                                }else if (IrCode[location][position].equals("type21")) {
                                    name = "170";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 93, one model. Position 0 gives "186".
                            case 93:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "186";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 94, one model. Position 0 gives "41".
                            case 94:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "41";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 95, one model. Position 0 gives "88".
                            case 95:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "88";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 96, one model. Position 0 gives "57".
                            case 96:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "57";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 97, one model. Position 0 gives "55".
                            case 97:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "55";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 98, five models. Positions 0 to 4 give "40", "46", "48", "54"
                            // and "471".
                            case 98:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "40";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "46";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "48";
                                }else if (IrCode[location][position].equals("type4")) {
                                    name = "54";
                                }else if (IrCode[location][position].equals("type5")) {
                                    name = "471";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 99, one model. Position 0 gives "188".
                            case 99:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "188";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 100, three models. "40", "46" and "48", the same as brand 98's
                            // first three.
                            case 100:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "40";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "46";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "48";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 101, one model. Position 0 gives "42".
                            case 101:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "42";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 102, one model. Position 0 gives "42".
                            case 102:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "42";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 103, one model. Position 0 gives "186".
                            case 103:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "186";
                                }
                                else {
                                    name = "";
                                }
                                break;
                            // Brand 104 is the last index in titles and IrCode. Its three models
                            // give "4", "46" and "377" for positions 0 to 2.
                            case 104:
                                if (IrCode[location][position].equals("type1")) {
                                    name = "4";
                                } else if (IrCode[location][position].equals("type2")) {
                                    name = "46";
                                }else if (IrCode[location][position].equals("type3")) {
                                    name = "377";
                                }
                                else {
                                    name = "";
                                }
                                break;


                        }
                    }
                });

            }
        });

    }

}
