/*
 * Gathers the app's shared string and number constants, together with process-wide mutable state,
 * in one static-only class. Final fields hold fixed keys and codes: preference and database names,
 * feature and device-type numbers, broadcast action names, message field keys and operation result
 * codes. Non-final static fields can be reassigned at runtime and are read directly by any code
 * that uses the class, so a change made in one place is seen everywhere in the process. These
 * include the server base strings, request paths, user session values and add-device Wi-Fi
 * details. IS_FIRST is the only private field and is reached through its getter and setter.
 * isValue formats a two-number range as a JSON array string.
 */
package com.calvemex.smarthome.app;

import org.json.JSONArray;
import org.json.JSONException;

public class Constants {
    /**
     * Mutable and empty until assigned; nothing in this class writes it.
     */
    public static String DEVICE_ID = "";

    /**
     * Name of the SharedPreferences file; the keys that follow are entry names inside it.
     */
    public static final String SHARED_PREFERENCES_NAME = "calvemex";
    public static final String SHARED_PREFERENCES_USER = "user";
    public static final String SHARED_PREFERENCES_USER_INFO = "userinfo";
    public static final String SHARED_PREFERENCES_DEFAULT_GATEWAY = "defaultGateway";
    public static final String SHARED_GATEWAY_RULE = "role";
    /**
     * USER_ACCOUNT, WIFI_SSID and WIFI_PWD are key strings only. They are separate from the
     * runtime fields WIFISSID and WIFIPWD further down, which hold actual values.
     */
    public static final String USER_ACCOUNT = "user_id";
    public static final String WIFI_SSID = "wifi_ssid";
    public static final String WIFI_PWD = "wifi_pwd";

    /**
     * Database file name. DB_VERSION stays at 1, and the ctrl table name and its column names
     * follow.
     */
    public static final String DB_NAME = "CalvemexDB";

    // 控制key定义
    public static final String TABLE_NAME_CTRL = "ctrl";
    /**
     * Column names of the ctrl table. CTRL_CREATE_TIME uses camel case while the others use
     * underscores, so queries must use each string exactly as written.
     */
    public static final String CTRL_ID = "id";
    public static final String CTRL_ACTION_ID = "action_id";
    public static final String CTRL_VALUE = "value";
    public static final String CTRL_ENABLE = "enable";
    public static final String CTRL_DEVICE_ID = "device_id";
    public static final String CTRL_INIT_TIME = "init_time";
    public static final String CTRL_CREATE_TIME = "createTime";

//  控制表数据库version定义
    public static final int DB_VERSION = 1;

    // 平台类型
    public static int PLATFORM = 0;

    // APP编号分类定义
    public static final String FEATURE_LIGHT = "1";
    /**
     * Feature category codes are decimal strings from "1" to "10", each distinct. Sorted as text,
     * "10" comes before "2".
     */
    public static final String FEATURE_SENSOR = "2";
    public static final String FEATURE_CURTAIN = "3";
    public static final String FEATURE_OUTLET = "4";
    public static final String FEATURE_BG_MUSIC = "5";// 背景音乐
    public static final String FEATURE_NEW_WIND = "6";// 新风
    public static final String FEATURE_AIR_CONDITION = "7";// 空调
    public static final String FEATURE_ENVIRONMENT = "8";// 环境
    public static final String FEATURE_WARM = "9";// 取暖
    public static final String FEATURE_HEALTH = "10";// 健康

    // AP
    public static final String AP = "CALVEMEX-";
    /**
     * Host and port are non-final, so the target used for the access-point exchange can be changed
     * at runtime, while AP stays a fixed prefix string.
     */
    public static String AP_DOMAIN = "255.255.255.255";
    public static int AP_PORT = 8601;
    public static final String AP_PWD = "";

    // 服务器地址
    public static String HOST = "http://cloud.example/";
    // 公共服务地址（版本检测、推送ID上报）
    public static String COMMON_HOST = "http://common.api.vendor.example/";

    // 请求参数
    public static String USER_GETAUTHCODE = "user/getAuthCode";// get获取验证码
    /**
     * Request paths are relative and carry no leading slash, while the base strings HOST and
     * COMMON_HOST end with one, so a base followed by a path has exactly one slash between them.
     */
    public static String USER_DOREGISTER = "user/doRegister";// get提交注册
    public static String FORGET_PASSWORD_URL = "user/forgotpassword";
    public static String GATEWAY_LIST = "gateway/list";
    public static String DEVICE_LIST = "device/list";
    public static String DEVICE_DETAIL = "device/detail";
    public static String DEVICE_LOG = "device/log";//	设备Log
    public static String DEVICE_LOG_RELOAD = "device/log/reload";//	设备Log刷新
    public static String EDITOR_DEVICE_NAME = "editor/device/name";//	编辑设备名称
    public static String GATEWAY_SEARCH_INFO = "gateway/search/info";//	查找网关信息
    public static String EDIT_GATEWAY_NAME = "edit/gateway/name";//	编辑网关名称
    public static String REMOVE_GATEWAY_BIND = "remove/gateway/bind";//	解除网关绑定
    public static String SEARCH_GATEWAY_LOG = "search/gateway/log";//	web获取网关更多
    public static String RELOAD_GATEWAY_LOG = "reload/gateway/log";//	web刷新网关更多
    public static String REMOVE_DEVICE_BIND = "remove/device/bind";//	解除设备绑定
    public static String SEARCH_GATEWAY_IP = "search/gateway/ip";
    public static String APP_GET_CTRL = "app/get/ctrl";
    public static String SEARCH_TERMS_SERVICE = "search/terms/service";
    public static String APP_DEFINE_TIMER = "app/define/timer";
    public static String APP_SEARCH_ROBOT = "app/search/robot";
    public static String APP_INFO_ROBOT = "app/info/robot";
    public static String APP_SEARCH_TIMER = "app/search/timer";
    public static String APP_SEARCH_LINKAGE_LIST = "app/search/linkAge/list";
    public static String APP_SEARCH_LINKAGE_INFO = "app/search/linkAge/info";
    public static String USERS_EDIT_PROFILE = "users/editProfile";
    public static String USERS_PROFILE = "users/profile";
    public static String DEVICE_LIST_BY_CONDITION = "app/device/listByCondition";
    public static String APP_FEEDBACK = "app/feedback";
    public static String APP_DEVICE_GETDEVICEVERSION = "app/device/getDeviceVersion";
    /**
     * This field and GATEWAY_GETGATEWAYINFO at the end of this group hold the same path string.
     */
    public static String APP_GATEWA_GETGATEWAYVERSION = "gateway/getgatewayinfo";
    public static String APP_WEATHER_OUTDOOR = "app/weather/outdoor";
    public static String APP_WEATHER_INDOOR = "app/weather/indoor";
    public static String APP_INVITE_CODE = "app/invite/code";
    public static String APP_INVITE_TOUSER = "app/invite/touser";
    public static String APP_REMOVE_BIND = "app/remove/bind";
    public static String APP_GATEWAY_STATUS = "app/gateway/status";
    public static String GATEWAY_GETGATEWAYINFO = "gateway/getgatewayinfo";

    //网关新接口
	public static String API_APP_GATEWAY_SECRET_UPDATE = "api/app/gateway/secret/update" ;
	/**
	 * Every path in this group starts with api/app/, unlike the older group above.
	 */
	public static String API_APP_GATEWAY_ROBOT_MAPPING_LIST = "api/app/gateway/robot/mapping/list" ;
	public static String API_APP_REMOVE_GATEWAY_BIND = "api/app/remove/gateway/bind" ;
	public static String API_APP_ALERT_LOG_LIST = "api/app/alert/log/list" ;
	public static String API_APP_FEEDBACK_FAULT = "api/app/feedback/fault" ;
	public static String API_APP_GATEWAY_ONLINE_STATUS = "api/app/gateway/online/status" ;
	public static String API_APP_GATEWAY_USER_LIST="api/app/gateway/user/list";

	public static String API_APP_USER_REMOVE_GATEWAY_BYMAIN="api/app/user/remove/gateway/bymain";
	public static String API_APP_GATEWAY_BASE_INFO="api/app/gateway/base/info";

	public static String API_APP_GATEWAY_DEVICE_LOG="api/app/gateway/device/log";
	public static String API_APP_GATEWAY_AREA_INFO_V1="api/app/gateway/area/info/v1";

	public static String API_APP_ROBOT_LIST="api/app/robot/list";
	public static String API_APP_LANGUAGE_UPDATE="api/app/language/update";
	public static String API_APP_DEVICE_CONDITION_LIST="api/app/device/condition/list";
	public static String API_APP_USER_LOGOUT="api/app/user/logout";
	public static String API_APP_GATEWAY_VERSION_UPGRADEINFO="api/app/gateway/version/upgradeinfo";

    // 用户信息属性名称
    public static String USERID = "";// 用户id
    /**
     * Values for the signed-in user. All start empty or zero and last only as long as the process,
     * since nothing in this class saves them.
     */
    public static String ACCESSTOKEN = "";// String Token
    public static String AVATAR = "";// String 头像
    public static String NICKNAME = "";// String 昵称
    public static String SIPUID = "";// String SIP UID
    public static String SIPPWD = "";// String SIP密码
    public static String SIPADDRESS = "";// String SIP地址
    public static String GATEWAYACCOUNT = "";// String 网关账号
    public static String SECURITYPWD = "";// String 网关密码
    /**
     * Number of gateways, zero until set.
     */
    public static int GATEWAYLISTSIZE = 0;// Integer 网关个数

    // page相关property
    public static String GATEWAY_ID = "";// 网关ID
    /**
     * Page-level state shared between screens, each field starting empty.
     */
    public static String GATEWAY_RENAME = "";// 网关修改后的名字
    public static String GATEWAY_ACCOUNT = "";// 网关账户
    /**
     * Unlike its neighbours, this is an intent extra key and not a value holder.
     */
    public static String EXTRA_GATEWAY_BEAN = "gatewayBean";
    public static String LOGIN_TIME = "";

    // 区域天气ID
    public static String LOGIN_AREA = "深圳";
    // 重置网关状态"网关在线或不在线"
    public static int RESET = 0;
    // 网关在线
    public static int ONLINE = 1;
    // 用户手机号码
    public static String PHONE = "";
    // 用户邮箱地址
    public static String EMAIL = "";

	// Intent Extra key值
	public static String EXTRA_MSG = "msg";
	/**
	 * Keys for intent extras. They are non-final, so reassigning one at runtime changes the key
	 * for every sender and receiver that reads the field.
	 */
	public static String EXTRA_DEVICE_BEAN = "deviceBean" ;
	public static String EXTRA_ACTION_ID = "actionID" ;
	public static String EXTRA_VALUE = "value" ;
    public static String EXTRA_TIMING_SHOW_BEAN = "timingShowBean" ;
    public static String EXTRA_DEVICE_TYPE = "deviceType" ;
    public static String EXTRA_DEVICE_ID = "deviceID" ;
    public static String EXTRA_ROBOT_BEAN = "robotBean" ;
    public static String EXTRA_WIFI_NAME = "wifiName" ;
    public static String EXTRA_WIFI_PWD = "wifiPwd" ;
    public static String EXTRA_CURRENT_WIFI_SSID = "currentWifiSSID" ;
    public static String EXTRA_DEVICE_STATE = "deviceState" ;
    public static String EXTRA_POSITION_LIST = "positionList" ;
    public static String EXTRA_TRIGGER_LIST = "triggerList" ;
    public static String EXTRA_DEVICE_LIST = "deviceList" ;
    public static String EXTRA_DEVICE_STATE_LIST = "deviceStateList" ;
    public static String EXTRA_RULE = "rule" ;
    public static String EXTRA_LINKAGE_NAME = "linkageName" ;
    public static String EXTRA_LINKAGE_ID = "linkageId" ;
    public static String EXTRA_ROBOT_NAME = "robotName" ;
    public static String EXTRA_ROBOT_ID = "robotId" ;
    public static String EXTRA_TIMING_ID = "timingId" ;
    public static String EXTRA_LOOP = "loop" ;
    /**
     * Same text as ALARM_TIME_COMMUNICATION, and EXTRA_LOOP matches LOOP_COMMUNICATION. One set
     * names intent extras and the other message fields.
     */
    public static String EXTRA_ALARM_TIME = "alarmtime" ;
    public static String EXTRA_APK_URL = "apkUrl" ;
    public static String EXTRA_FILE_PATH = "filePath" ;

    // 添加设备需要使用
    public static String WIFISSID = "";
    /**
     * Wi-Fi credentials and connection type gathered while adding a device; WIFITYPE starts at 0.
     */
    public static String WIFIPWD = "";
    public static int WIFITYPE = 0;// wifi支持的连接类型

    // 自动上报类型
    public static final int TYPE_AUTO_REPORT = 5;
    // wifi修改返回
    public static final int TYPE_CHANGE_WIFI = 16;


    // Intent actions
    public static final String ACTION_TIMING = "smarthome.intent.action.TIMING";
    /**
     * Broadcast action names, each under the smarthome.intent.action. prefix. A sender and its
     * receivers must use the identical string.
     */
    public static final String ACTION_ROBOT = "smarthome.intent.action.ROBOT";
    public static final String ACTION_LINKAGE = "smarthome.intent.action.LINKAGE";
    public static final String ACTION_AUTO_REPORT = "smarthome.intent.action.AUTO_REPORT";
    public static final String ACTION_INCLUSION = "smarthome.intent.action.INCLUSION";
    public static final String ACTION_EXCLUSION = "smarthome.intent.action.EXCLUSION";
    public static final String ACTION_DEVICE_STATE = "smarthome.intent.action.DEVICE_STATE";
    public static final String ACTION_BASIC_SET_ACK = "smarthome.intent.action.BASIC_SET_ACK";
    public static final String ACTION_DELETE_GATEWAY = "smarthome.intent.action.DELETE_GATEWAY";
    public static final String ACTION_DELETE_DEVICE = "smarthome.intent.action.DELETE_DEVICE";
    public static final String ACTION_CHANGE_WIFI = "smarthome.intent.action.CHANGE_WIFI";
    public static final String ACTION_ROBOT_TIME = "smarthome.intent.action.ROBOT_TIME";
    public static final String ACTION_GATEWAY_UPDATE = "smarthome.intent.action.GATEWAY_UPDATE";



    /**
     * Private, so it changes only through setIsFirst. It starts true each time the process starts,
     * because it is not persisted here.
     */
    private static boolean IS_FIRST = true;


    /**
     * The camera request paths below share the api/app/ prefix of the newer gateway paths.
     */
    public static String EXTRA_ADD_DEVICE_TYPE = "addDeviceType";
    public static String CAMERA_LIST = "api/app/ipcam/wsdk/list";
    public static String CAMERA_UPDATE = "api/app/ipcam/wsdk/update";
    public static String CAMERA_DELETE = "api/app/ipcam/wsdk/delete";

    public static void setIsFirst(boolean isFirst){
        IS_FIRST = isFirst;
    }

    public static boolean getIsFirst(){
        return IS_FIRST;
    }
    /**
     * 规则应答通用方法：返回[minValue, maxValue]形式的JSON数组字符串
     */
    public static String isValue(int minValue, int maxValue) {
        // Example: isValue(10, 30) puts 10.0 at index 0 and 30.0 at index 1 and returns the array
        // as text. An int cast to double is never NaN or infinite, so put does not throw and the
        // empty fallback is not reached by these inputs.
        JSONArray jsonArray = new JSONArray();
        String value = "";
        try {
            // Index-based put fixes minValue at position 0 and maxValue at position 1. No ordering
            // check is made, so isValue(30, 10) gives the reversed pair.
            jsonArray.put(0, (double) minValue);
            jsonArray.put(1, (double) maxValue);
            value = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }


    // 创建定时器：成功,失败
    public final static String CREATE_SUCCESS = "1";
    /**
     * Timer results pair up as success then failure, running from "1" to "10" across create,
     * modify, delete, start and stop. SET_REPEAT_FAILED continues the sequence at "11".
     */
    public final static String CREATE_FAILED = "2";

    // 修改定时器： 成功,失败
    public final static String MODIFY_SUCCESS = "3";
    public final static String MODIFY_FAILED = "4";

    // 删除定时器： 成功,失败
    public final static String DELETE_SUCCESS = "5";
    public final static String DELETE_FAILED = "6";

    // 启用定时器：成功,失败
    public final static String START_SUCCESS = "7";
    public final static String START_FAILED = "8";

    // 停止定时器：成功,失败
    public final static String STOP_SUCCESS = "9";
    public final static String STOP_FAILED = "10";

    // 设置机器人重复: 失败
    public final static String SET_REPEAT_FAILED = "11";

    // 联动规则大于
    public final static String RULE_LINKAGE_BIGGER = "2";
    // 联动规则等于
    public final static String RULE_LINKAGE_EQUAL = "1";
    // 联动规则小于
    public final static String RULE_LINKAGE_SMALLER = "0";
    // 联动规则小于等于
    public final static String RULE_LINKAGE_LEFT_EQUAL = "4";
    // 联动规则为大于等于
    public final static String RULE_LINKAGE_RIGHT_EQUAL = "5";
    // 联动规则为等、大、小
    public final static String RULE_LINKAGE_DOUBLE_EQUAL = "6";
    // 联动规则为不等于
    public final static String RULE_LINKAGE_NONE_EQUAL = "3";


    // 回家机器人
    public final static String GO_HOME_ROBOT = "1";
    // 出门机器人
    public final static String LEAVE_HOME_ROBOT = "2";
    // 睡觉机器人
    public final static String SLEEP_ROBOT = "3";
    // 起床机器人
    public final static String WAKE_UP_ROBOT = "4";
    // 用餐机器人
    public final static String DINNER_ROBOT = "5";

    // 条件UI ： 可使用
    public final static int CONDITION_ENABLE = 1;
    // 条件UI ： 不可使用
    public final static int CONDITION_UNENABLE = 2;
    // 图标控制UI ： 不可使用
    public final static int CONTROL_UNENABLE = 0X0000002;
    // 图标控制UI ： 可使用
    public final static int CONTROLL_ENABLE = 0X0000001;
    // 控制
    public final static int TYPE_CONTROL = 0X00000001;
    // 状态发生变化通知
    public final static int TYPE_DEVICE_STATE = 0X00000009;
    // 设备信息
    public final static int TYPE_DEVICE_INFO = 0X00000006;
    // 添加设备
    public final static int TYPE_INCLUSION = 0X00000007;
    // 剔除设备
    public final static int TYPE_EXCLUSION = 0X00000008;
    // 机器人
    public final static int TYPE_ROBOT = 0X00000002;
    // 定时器
    public final static int TYPE_TIMING = 0X00000004;
    // 联动
    public final static int TYPE_LINKAGE = 0X00000003;
    // 删除网关设备
    public final static int TYPE_DELETE_GATEWAY = 0X0000000a;
    // 删除设备
    public final static int TYPE_DELETE_DEVICE = 0X0000000b;
    // 传感器3合1
    public final static int TYPE_DEVICE_COMPLICATION = 0X0000000d;
    // 机器人时间
    public final static int TYPE_ROBOT_TIME = 0X00000011;
    // 网关升级
    public final static int TYPE_GATEWAY_UPDATE = 0X00000012;

    /**
     * Key strings for message fields, from the begin key through the end key. Several texts repeat
     * intent extra keys above, such as loop, rule and alarmtime.
     */
    public static final String BEGIN_COMMUNICATION = "begin";
    public static final String USER_ID_COMMUNICATION = "userid";
    public static final String GATEWAY_ID_COMMUNICATION = "gatewayid";
    public static final String DEVICE_ID_COMMUNICATION = "deviceid";
    public static final String LINKAGE_ID_COMMUNICATION = "linkageid";
    public static final String TIMING_ID_COMMUNICATION = "timingid";
    public static final String SCENE_ID_COMMUNICATION = "sceneid";
    public static final String CTRL_ID_COMMUNICATION = "ctrlid";
    public static final String ROBOT_ID_COMMUNICATION = "robotid";
    public static final String MAP_ID_COMMUNICATION = "mapid";
    public static final String APP_PATH_COMMUNICATION = "app_path";
    public static final String TYPE_COMMUNICATION = "type";
    public static final String MSG_COMMUNICATION = "msg";
    public static final String SCENE_NAME_COMMUNICATION = "scenename";
    public static final String POSITION_COMMUNICATION = "position";
    public static final String LOOP_COMMUNICATION = "loop";
    public static final String TIME_COMMUNICATION = "time";
    public static final String RULE_COMMUNICATION = "rule";
    public static final String LINKAGE_NAME_COMMUNICATION = "linkagename";
    public static final String ALARM_TIME_COMMUNICATION = "alarmtime";
    public static final String VALUE_COMMUNICATION = "value";
    public static final String VALUE_ARRAY_COMMUNICATION = "valueArray";
    public static final String TRIGGER_COMMUNICATION = "trigger";
    public static final String TRIGGER_VALUE_COMMUNICATION = "trigger_value";
    public static final String CREATE_TIME_COMMUNICATION = "createtime";
    public static final String END_COMMUNICATION = "end";
	public static final String LENGTH_COMMUNICATION = "length";
    /**
     * Same text as the keys WIFI_SSID and WIFI_PWD declared near the top, though used here as
     * message field keys.
     */
    public static final String WIFI_SSID_COMMUNICATION = "wifi_ssid";
    public static final String WIFI_PWD_COMMUNICATION = "wifi_pwd";

    /**
     * Scene panel operation values start at "6", after the "1" to "5" range used for timing, robot
     * and linkage operations.
     */
    public static final String VALUE_CREATE_SCNE_PANEL = "6";
    public static final String VALUE_UPDATE_SCENE_PANEL = "7";
    public static final String VALUE_DELETE_SCENE_PANEL = "8";
    public static final String VALUE_START_SCENE_PANEL = "9";
    // 定时器对应的值
    public static final String VALUE_TIMING_CREATE = "1";
    /**
     * Timing, robot and linkage operations use the same five strings, so a value only has meaning
     * together with the kind of entity it refers to.
     */
    public static final String VALUE_TIMING_MODIFY = "2";
    public static final String VALUE_TIMING_DELETE = "3";
    public static final String VALUE_TIMING_START = "4";
    public static final String VALUE_TIMING_STOP = "5";

    // 机器人对应的值
    public static final String VALUE_ROBOT_CREATE = "1";
    public static final String VALUE_ROBOT_MODIFY = "2";
    public static final String VALUE_ROBOT_DELETE = "3";
    public static final String VALUE_ROBOT_START = "4";
    public static final String VALUE_ROBOT_STOP = "5";


    // 联动对应的值
    public static final String VALUE_LINKAGE_CREATE = "1";
    public static final String VALUE_LINKAGE_MODIFY = "2";
    public static final String VALUE_LINKAGE_DELETE = "3";
    public static final String VALUE_LINKAGE_START = "4";
    public static final String VALUE_LINKAGE_STOP = "5";

    // 输入类设备

    public static final int FLAG_ALL_DEVICES = 0;// 输入类,输出类,传感器,控制主机，控制副机
    /**
     * FLAG_ALL_DEVICES (0) covers every category; the remaining flags each identify a single
     * device type.
     */
    public static final int FLAG_INTEL_ELCTRIC_OUTLET = 1;// 工业电盒
    public static final int FLAG_DIMMER_SWITCH = 2;// 智能调光开关
    public static final int FLAG_PANEL_SWITCH = 3;// 智能面板开关
    public static final int FLAG_REPEATER = 4;// 中继器
    /**
     * FLAG_WARM is 25 although it is listed with the input devices, so the group headings do not
     * follow numeric ranges. Look devices up by value.
     */
    public static final int FLAG_WARM = 25;
    // 输出类设备
    public static final int FLAG_CURTAIN_MOTOR = 6;// 窗帘电机
    /**
     * FLAG_SUNSHADE_MOTOR (5) is declared after FLAG_CURTAIN_MOTOR (6). The values, not the order
     * of declaration, identify the device.
     */
    public static final int FLAG_SUNSHADE_MOTOR = 5;// 遮阳电机
    public static final int FLAG_VERTICAL_WINDOW_MOTOR = 7;// 天窗电机
    public static final int FLAG_AUDIBLE_ALARM = 31;// 声光报警器
    public static final int FLAG_MANIPULATOR = 32;// 机械臂
    // 传感器
    public static final int FLAG_MAGNETIC_DOOR = 8;// 门磁
    public static final int FLAG_TRIAD_SENSOR = 9;// 3合1
    public static final int FLAG_GAS_ALARM = 11;// 可燃气体
    public static final int FLAG_WATER_SENSOR = 12;// 水浸
    public static final int FLAG_SIGLE_FIRE_SWITCH = 14;// 单火线零开关
    public static final int FLAG_DOUBLE_FIRE_SWITCH = 15;// 双火线零开关
    public static final int FLAG_SMOKE_ALARM = 10;// 烟雾报警器
    public static final int FLAG_THREE_FIRE_SWITCH = 16;// 三火线零开关
    public static final int FLAG_MASTER_OF_SCENE = 17;// 场景达人
    public static final int FLAG_FOUR_ONE_SENSOR = 18;// 多功能传感器
    public static final int FLAG_THREE_CONTROL = 19;// 三控开关
    public static final int FLAG_OUTDOOR_TRIAD_SENSOR = 20;// 3合一传感器
    /**
     * The outdoor sensor with switch uses 34, far from FLAG_OUTDOOR_TRIAD_SENSOR at 20, so related
     * devices cannot be found by adjacent numbers.
     */
    public static final int FLAG_OUTDOOR_TRIAD_SENSOR_SWITCH = 34;// 室外3合一传感器
	public static final int FLAG_HUMAN_INFRARED = 35; // 红外人体传感器
	/**
	 * FLAG_HYMAN_SENSOR (37) is a different value from FLAG_HUMAN_INFRARED (35) despite the
	 * similar names.
	 */
	public static final int FLAG_HYMAN_SENSOR = 37; // 室内人体传感器

    // 控制板
    public static final int FLAG_AC_CONTROLLER = 13;// 空调控制器
    /**
     * The control-board group mixes 13 with 21 to 23. Every flag value in this class is distinct,
     * so each maps to exactly one device type.
     */
    public static final int FLAG_BACKGROUND_MUSIC = 21;
    public static final int FLAG_CO2_SENSOR = 22;
	public static final int FLAG_PM_SENSOR = 23;

	
	/**
	 * Values 24, 27, 33 and 26 continue the device numbering outside the commented groups.
	 */
	public static final int FLAG_AIR_CONDITION = 24;
	public static final int FLAG_FRESH_AIR = 27; //新風
	public static final int FLAG_LOCK = 33;
	/**
	 * FLAG_SCALES_SENSOR (26) is declared last but is not the highest value; the highest flag in
	 * this class is FLAG_HYMAN_SENSOR at 37.
	 */
	public static final int FLAG_SCALES_SENSOR = 26; //電子秤
}
