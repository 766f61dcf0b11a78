/*
 * Builds the JSON command envelopes the app sends to a gateway, and parses the control table that
 * comes back. Each builder creates a fresh object with a numeric top-level "type", the gateway and
 * user ids read from Constants at call time, and a nested "msg" object holding the command
 * details. Several builders share one outer type and are told apart only by a string code inside
 * msg: "type" for timers and linkages, "value" for robots. All builders catch JSONException and
 * return null rather than throwing. Callers get the single shared instance through getInstance.
 */
package com.calvemex.smarthome.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CtrlBean;
import com.calvemex.smarthome.bean.PositionBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * Created lazily on the first getInstance call and then reused for the rest of the process.
	 */
	private static JsonUtils instance;
	private String result;
	private Intent intent;
	private Handler handler = new Handler();
	private Context context;

	private JsonUtils(Context context) {
		this.context = context;
	}

	/**
	 * The Context argument is used only when no instance exists yet. Later calls with a different
	 * Context still get the object built with the first one.
	 */
	public static JsonUtils getInstance(Context context) {
		if (instance == null) {
			instance = new JsonUtils(context);
		}
		return instance;
	}

	/**
	 * Turns each element of the "info" array into a CtrlBean, keeping array order. The input is
	 * expected to carry "info" as an array of objects. A non-object element makes getJSONObject
	 * throw JSONException, which this method passes to the caller. Unlike the builders, it does
	 * not catch it.
	 */
	public ArrayList<CtrlBean> parseCtrlTable(JSONObject controlJson)
			throws JSONException {
		ArrayList<CtrlBean> ctrlBeans = new ArrayList<CtrlBean>();
		JSONArray jsonArray = controlJson.optJSONArray("info");
		// An empty "info" array yields an empty list.
		for(int i =0;i<jsonArray.length();i++){
			JSONObject jsonObject=jsonArray.getJSONObject(i);
			CtrlBean ctrlBean=new CtrlBean();
			// optString yields an empty string for a missing key, so absent fields arrive as ""
			// rather than null.
			ctrlBean.setId(jsonObject.optString("ctrlid").toString());
			ctrlBean.setDevice_id(jsonObject.optString("deviceid").toString());
			ctrlBean.setAction_id(jsonObject.optString("actionid").toString());
			ctrlBean.setValue(jsonObject.optString("value").toString());
			ctrlBean.setInit_time(jsonObject.optString("inittime").toString());
			// optInt coerces numeric text and falls back to 0. For example, "enable":"1" gives 1,
			// while a missing or non-numeric value gives 0.
			ctrlBean.setEnable(jsonObject.optInt("enable"));
			ctrlBeans.add(ctrlBean);
		}
		return ctrlBeans;
	}

	/**
	 * Builds the inclusion command. Its msg layout (ctrlid, value, time) is the same one used by
	 * exclusionToJson, deleteDeviceJson and controlToJson, which differ from this method only in
	 * the outer type number.
	 */
	public JSONObject inclusionToJson(String ctrlId, String value, String time) {
		JSONObject inclusionJson = null;
		try {
			inclusionJson = new JSONObject();
			inclusionJson.put("type", 7);
			
			// The ids are read from Constants on every call, so a changed gateway or user shows up
			// in the next message built.
			inclusionJson.put("gatewayid",Constants.GATEWAY_ID);
			inclusionJson.put("userid", Constants.USERID);
			
			JSONObject msg = new JSONObject();
			// A null argument leaves its key out of msg, because Android's JSONObject.put removes
			// the mapping when the value is null.
			msg.put("ctrlid", ctrlId);
			msg.put("value", value);
			msg.put("time", time);
			inclusionJson.put("msg", msg);
			Log.e("will", "json util inclusion to json" + inclusionJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			inclusionJson = null;
		}

		return inclusionJson;
	}
	
	/**
	 * Same envelope and msg fields as inclusionToJson; only the outer type is 8 instead of 7.
	 */
	public JSONObject exclusionToJson(String ctrlId, String value, String time) {
		JSONObject exclusionJson = null;
		try {
			exclusionJson = new JSONObject();
			exclusionJson.put("type", 8);
			exclusionJson.put("gatewayid",Constants.GATEWAY_ID);
			exclusionJson.put("userid", Constants.USERID);
			JSONObject msg = new JSONObject();
			msg.put("ctrlid", ctrlId);
			msg.put("value", value);
			msg.put("time", time);
			exclusionJson.put("msg", msg);
			Log.e("will", "json util exclusion to json"+exclusionJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			exclusionJson = null;
		}
		return exclusionJson;
	}
	
	/**
	 * Uses the shared ctrlid/value/time msg layout under outer type 11.
	 */
	public JSONObject deleteDeviceJson(String ctrlId, String value, String time) {
		JSONObject deleteJson = null;
		
		try {
			deleteJson = new JSONObject();
			deleteJson.put("type", 11);
			deleteJson.put("gatewayid",Constants.GATEWAY_ID);
			deleteJson.put("userid", Constants.USERID);
			JSONObject msg = new JSONObject();
			msg.put("ctrlid", ctrlId);
			msg.put("value", value);
			msg.put("time", time);
			deleteJson.put("msg", msg);
			Log.e("will", "delete device json:"+deleteJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			deleteJson = null;
		}
		return deleteJson;
	}

	/**
	 * Builds a single control command. It names the target by ctrlid and the new state by value,
	 * both passed through as strings without any checking.
	 */
	public JSONObject controlToJson(String ctrlID, String value, String time) {
		JSONObject controlJson = null;
		try {

			controlJson = new JSONObject();
			controlJson.put("type", 1);
			controlJson.put("gatewayid",Constants.GATEWAY_ID);
			controlJson.put("userid", Constants.USERID);

			JSONObject msg = new JSONObject();
			msg.put("ctrlid", ctrlID);
			msg.put("value", value);
			msg.put("time", time);
			controlJson.put("msg", msg);
			Log.e("will","json util controlToJson" + controlJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			controlJson = null;
		}
		return controlJson;
	}

	/**
	 * Builds a timer for one control. Outer type 4 is shared with controlTimeJson, modifyTimeJson
	 * and deleteTimeJson, and the string msg.type ("1" here) is what separates them. createtime is
	 * written on the envelope, not inside msg.
	 */
	public JSONObject createTimeJson(String timingID, String ctrlID,
			String value, String alarmTime, ArrayList<String> weeks,
			String deviceId, String createTime) {
		JSONObject createTimeJson = null;
		try {
			createTimeJson = new JSONObject();
			createTimeJson.put("type", 4);
			createTimeJson.put("gatewayid",Constants.GATEWAY_ID);
			createTimeJson.put("userid", Constants.USERID);
			JSONObject msg = new JSONObject();
			msg.put("timingid", timingID);
			msg.put("ctrlid", ctrlID);
			msg.put("value", value);
			msg.put("alarmtime", alarmTime);
			msg.put("deviceid", deviceId);
			JSONArray weeksArray = new JSONArray();
			// Copies the loop strings in list order; for example, ["1","3"] becomes
			// "loop":["1","3"]. An empty list sends an empty array. The weeks list itself must not
			// be null.
			for (int i = 0; i < weeks.size(); i++) {
				weeksArray.put(weeks.get(i));
			}
			msg.put("loop", weeksArray);
			// This nested "type" is a string inside msg and is independent of the integer "type"
			// on the envelope.
			msg.put("type", "1");
			createTimeJson.put("msg", msg);
			createTimeJson.put("createtime", createTime);
			Log.e("will", ""+ "json util time"+createTimeJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			createTimeJson = null;
		}
		return createTimeJson;
	}

	/**
	 * Sends a caller-chosen code as msg.type for the timer named by timingid. No createtime,
	 * deviceid or loop is included, and the code is not checked against the fixed codes the other
	 * timing builders use.
	 */
	public JSONObject controlTimeJson(String timingId, String operation) {

		JSONObject controlJson = null;
		try {
			controlJson = new JSONObject();
			controlJson.put("type", 4);
			controlJson.put("gatewayid",Constants.GATEWAY_ID);
			controlJson.put("userid", Constants.USERID);
			JSONObject msg = new JSONObject();
			msg.put("timingid", timingId);
			msg.put("type", operation);
			controlJson.put("msg", msg);
			Log.e("will",
					""+ "json control time"+controlJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			controlJson = null;
		}
		return controlJson;
	}

	/**
	 * Differs from createTimeJson only in the sub-code "2". If a field is added to one, the two
	 * layouts drift apart unless both are changed.
	 */
	public JSONObject modifyTimeJson(String timingID, String ctrlID,
			String value, String alarmTime, ArrayList<String> weeks,
			String deviceId, String createTime) {
		JSONObject modifyTimeJson = null;
		try {
			modifyTimeJson = new JSONObject();
			modifyTimeJson.put("type", 4);
			modifyTimeJson.put("gatewayid",Constants.GATEWAY_ID);
			modifyTimeJson.put("userid", Constants.USERID);
			JSONObject msg = new JSONObject();
			msg.put("timingid", timingID);
			msg.put("ctrlid", ctrlID);
			msg.put("value", value);
			msg.put("alarmtime", alarmTime);
			msg.put("deviceid", deviceId);
			JSONArray weeksArray = new JSONArray();
			for (int i = 0; i < weeks.size(); i++) {
				weeksArray.put(weeks.get(i));
			}
			msg.put("loop", weeksArray);
			msg.put("type", "2");
			modifyTimeJson.put("msg", msg);
			modifyTimeJson.put("createtime", createTime);
			Log.e("will", ""+ "json util time"+modifyTimeJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			modifyTimeJson = null;
		}
		return modifyTimeJson;
	}

	/**
	 * Sends sub-code "3" and identifies the timer by timingid and deviceid only. The time argument
	 * lands in the envelope's createtime key, and ctrlid, value, alarmtime and loop are left out.
	 */
	public JSONObject deleteTimeJson(String timingId, String time, String deviceId) {

		JSONObject controlJson = null;
		try {
			controlJson = new JSONObject();
			controlJson.put("type", 4);
			controlJson.put("gatewayid",Constants.GATEWAY_ID);
			controlJson.put("userid", Constants.USERID);
			JSONObject msg = new JSONObject();
			msg.put("timingid", timingId);
			msg.put("deviceid", deviceId);
			msg.put("type", "3");
			controlJson.put("msg", msg);
			controlJson.put("createtime", time);
			Log.e("will",
					""+ "json util delete time"+controlJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			controlJson = null;
		}
		return controlJson;
	}

	/**
	 * Builds a timer for a robot under outer type 17. The create, edit and delete variants all
	 * send the same field set and differ only in msg.type: "1", "2" or "3".
	 */
	public JSONObject createRobotTimeJson(String timingid, String robotid, String alarmtime,
			ArrayList<String> loops, String createtime) {
		JSONObject createTimeJson = null;
		
		try {
			createTimeJson = new JSONObject();
			createTimeJson.put("type", 17);
			createTimeJson.put("gatewayid", Constants.GATEWAY_ID);
			createTimeJson.put("userid", Constants.USERID);
			
			JSONObject msg = new JSONObject();
			msg.put("timingid", timingid);
			msg.put("alarmtime", alarmtime);
			msg.put("robotid", robotid);
			JSONArray loopArray = new JSONArray();
			// Copies the loop entries in order, as createTimeJson does. The loops list must be
			// non-null, and an empty list gives an empty loop array.
			for (int i = 0; i < loops.size(); i++) {
				loopArray.put(loops.get(i));
			}
			msg.put("loop", loopArray);
			msg.put("type", "1");
			createTimeJson.put("msg", msg);

			createTimeJson.put("createtime", createtime);
			Log.e("will", "json robot create time"+createTimeJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			createTimeJson = null;
		}
		return createTimeJson;
	}
	
	/**
	 * Same payload as createRobotTimeJson, except that msg.type is "2".
	 */
	public JSONObject editRobotTimeJson(String timingid, String robotid, String alarmtime,
			ArrayList<String> loops, String createtime) {
		JSONObject createTimeJson = null;
		
		try {
			createTimeJson = new JSONObject();
			createTimeJson.put("type", 17);
			createTimeJson.put("gatewayid", Constants.GATEWAY_ID);
			createTimeJson.put("userid", Constants.USERID);
			
			JSONObject msg = new JSONObject();
			msg.put("timingid", timingid);
			msg.put("alarmtime", alarmtime);
			msg.put("robotid", robotid);
			JSONArray loopArray = new JSONArray();
			for (int i = 0; i < loops.size(); i++) {
				loopArray.put(loops.get(i));
			}
			msg.put("loop", loopArray);
			msg.put("type", "2");
			createTimeJson.put("msg", msg);
			
			createTimeJson.put("createtime", createtime);
			Log.e("will", "json robot edit time"+createTimeJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			createTimeJson = null;
		}
		return createTimeJson;
	}
	
	/**
	 * Even this sub-code "3" message carries alarmtime and loop, so callers must still supply a
	 * non-null loops list.
	 */
	public JSONObject deleteRobotTimeJson(String timingid, String robotid, String alarmtime,
			ArrayList<String> loops, String createtime) {
		JSONObject createTimeJson = null;
		
		try {
			createTimeJson = new JSONObject();
			createTimeJson.put("type", 17);
			createTimeJson.put("gatewayid", Constants.GATEWAY_ID);
			createTimeJson.put("userid", Constants.USERID);
			
			JSONObject msg = new JSONObject();
			msg.put("timingid", timingid);
			msg.put("alarmtime", alarmtime);
			msg.put("robotid", robotid);
			JSONArray loopArray = new JSONArray();
			for (int i = 0; i < loops.size(); i++) {
				loopArray.put(loops.get(i));
			}
			msg.put("loop", loopArray);
			msg.put("type", "3");
			createTimeJson.put("msg", msg);
			
			createTimeJson.put("createtime", createtime);
			Log.e("will", "json robot delete time"+createTimeJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			createTimeJson = null;
		}
		return createTimeJson;
	}

	/**
	 * Describes a robot as a list of control positions plus begin, length and end strings. Outer
	 * type 2 is shared with modifyRobotJson, executeRobotJson, deleteRobotJson and
	 * SceneMasterJson. Those are told apart by msg.value: "1" here, "2" for modify and "3" for
	 * delete.
	 */
	public JSONObject createRobotJson(String sceneId, String sceneName,
			ArrayList<PositionBean> list, String begin, String length,
			String end) {
		
		JSONObject createRobotJson = null;
		
		try {
			createRobotJson = new JSONObject();
			createRobotJson.put("type", 2);
			createRobotJson.put("gatewayid", Constants.GATEWAY_ID);
			createRobotJson.put("userid", Constants.USERID);
			
			JSONObject msg = new JSONObject();
			msg.put("sceneid", sceneId);
			msg.put("scenename", sceneName);
			msg.put("value", "1");
			
			JSONArray positionArray = new JSONArray();
			JSONObject positionObject;
			// Writes one object per PositionBean with its ctrlid, value and deviceid, in list
			// order. An empty list sends an empty position array.
			for (int i = 0; i < list.size(); i++) {
				positionObject = new JSONObject();
				positionObject.put("ctrlid", list.get(i).getCtrlId());
				positionObject.put("value", list.get(i).getValue());
				positionObject.put("deviceid", list.get(i).getDeviceId());
				positionArray.put(positionObject);
			}
			msg.put("position", positionArray);
			msg.put("begin", begin);
			msg.put("length", length);
			msg.put("end", end);
			createRobotJson.put("msg", msg);
			Log.e("will", "create robot"+createRobotJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			createRobotJson = null;
		}
		return createRobotJson;
	}

	/**
	 * Same layout as createRobotJson; only msg.value is "2" instead of "1".
	 */
	public JSONObject modifyRobotJson(String sceneId, String sceneName,
			ArrayList<PositionBean> list, String begin, String length,
			String end) {JSONObject modifyRobotJson = null;
			
			try {
				modifyRobotJson = new JSONObject();
				modifyRobotJson.put("type", 2);
				modifyRobotJson.put("gatewayid", Constants.GATEWAY_ID);
				modifyRobotJson.put("userid", Constants.USERID);
			
			JSONObject msg = new JSONObject();
			msg.put("sceneid", sceneId);
			msg.put("scenename", sceneName);
			msg.put("value", "2");
			
			JSONArray positionArray = new JSONArray();
			JSONObject positionObject;
			// Position entries are built exactly as in createRobotJson, so both loops must change
			// together if PositionBean fields are added.
			for (int i = 0; i < list.size(); i++) {
				positionObject = new JSONObject();
				positionObject.put("ctrlid", list.get(i).getCtrlId());
				positionObject.put("value", list.get(i).getValue());
				positionObject.put("deviceid", list.get(i).getDeviceId());
				positionArray.put(positionObject);
			}
			msg.put("position", positionArray);
			msg.put("begin", begin);
			msg.put("length", length);
			msg.put("end", end);
			modifyRobotJson.put("msg", msg);
			Log.e("will", "modify robot"+modifyRobotJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			modifyRobotJson = null;
		}
		return modifyRobotJson;
	}

	/**
	 * The caller's operation string goes straight into msg.value. That is the same slot the
	 * create, modify and delete builders fill with fixed codes, and only sceneid accompanies it.
	 */
	public JSONObject executeRobotJson(String scene, String operation) {
		JSONObject executeRobotJson = null;
		try {
			executeRobotJson = new JSONObject();
			executeRobotJson.put("type", 2);
			executeRobotJson.put("gatewayid", Constants.GATEWAY_ID);
			executeRobotJson.put("userid", Constants.USERID);
			
			JSONObject msg = new JSONObject();
			msg.put("sceneid", scene);
			msg.put("value", operation);
			executeRobotJson.put("msg", msg);
			Log.e("will", "executeRobot"+executeRobotJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			executeRobotJson = null;
		}
		return executeRobotJson;
	}
	/**
	 * A minimal type 2 message with fixed value "3" and no scene name or positions.
	 */
	public JSONObject deleteRobotJson(String scene) {
		JSONObject deleteRobotJson = null;
		try {
			deleteRobotJson = new JSONObject();
			deleteRobotJson.put("type", 2);
			deleteRobotJson.put("gatewayid", Constants.GATEWAY_ID);
			deleteRobotJson.put("userid", Constants.USERID);
			
			JSONObject msg = new JSONObject();
			msg.put("sceneid", scene);
			msg.put("value", "3");
			deleteRobotJson.put("msg", msg);
			Log.e("will", "deleteRobot"+deleteRobotJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			deleteRobotJson = null;
		}
		return deleteRobotJson;
	}

	/**
	 * Extends the sceneid/value pair of executeRobotJson with ctrlid and mapid, all supplied by
	 * the caller and sent unchanged.
	 */
	public JSONObject SceneMasterJson(String sceneId, String value, String ctrlId, String mapId)
	{
		JSONObject SceneMasterJson = null;
		try {
			SceneMasterJson = new JSONObject();
			SceneMasterJson.put("type", 2);
			SceneMasterJson.put("gatewayid", Constants.GATEWAY_ID);
			SceneMasterJson.put("userid", Constants.USERID);
			
			JSONObject msg = new JSONObject();
			msg.put("sceneid", sceneId);
			msg.put("value", value);
			msg.put("ctrlid", ctrlId);
			msg.put("mapid", mapId);
			SceneMasterJson.put("msg", msg);
			Log.e("will", "SceneMasterJson"+SceneMasterJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			SceneMasterJson = null;
		}
		return SceneMasterJson;
	}

	/**
	 * Builds a linkage from two lists: position entries written as in createRobotJson, and trigger
	 * entries whose value must be JSON array text. Outer type 3 is shared with editLinkageJson,
	 * startLinkageJson, stopLinkageJson and deleteLinkageJson, which use msg.type "2", "4", "5"
	 * and "3" against "1" here.
	 */
	public JSONObject createLinkageJson(String linkageId, String linkageName,
			ArrayList<PositionBean> list, String begin,
			String length, String end,
			ArrayList<PositionBean> trilist) {
		JSONObject creatLinkageJson = null;
		try {
			creatLinkageJson = new JSONObject();
			creatLinkageJson.put("type", 3);
			creatLinkageJson.put("gatewayid", Constants.GATEWAY_ID);
			creatLinkageJson.put("userid", Constants.USERID);
			
			JSONObject msg = new JSONObject();
			msg.put("linkageid", linkageId);
			msg.put("linkagename", linkageName);
			msg.put("type", "1");
			JSONArray positionArray = new JSONArray();
			JSONObject positionObject;
			for (int i = 0; i < list.size(); i++) {
				positionObject = new JSONObject();
				positionObject.put("ctrlid", list.get(i).getCtrlId());
				positionObject.put("value", list.get(i).getValue());
				positionObject.put("deviceid", list.get(i).getDeviceId());
				positionArray.put(positionObject);
			}
			msg.put("position", positionArray);
			msg.put("begin", begin);
			msg.put("length", length);
			msg.put("end", end);
			
			JSONArray triggerArray = new JSONArray();
			JSONObject triggerObject;
			for (int i = 0; i < trilist.size(); i++) {
				triggerObject = new JSONObject();
				triggerObject.put("ctrlid", trilist.get(i).getCtrlId());
				// Parses the bean's value text into a real JSONArray, so the trigger carries
				// nested values rather than a quoted string. For example, value ["1","0"] becomes
				// "valueArray":["1","0"]. If any trigger value is not array text, the resulting
				// JSONException makes the whole method return null.
				JSONArray jsonArray =new JSONArray(trilist.get(i).getValue());
				triggerObject.put("valueArray", jsonArray);
				triggerObject.put("deviceid", trilist.get(i).getDeviceId());
				triggerArray.put(triggerObject);
			}
			msg.put("trigger", triggerArray);
			creatLinkageJson.put("msg", msg);
			Log.e("will", "create linkage"+creatLinkageJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			creatLinkageJson = null;
		}
		return creatLinkageJson;
	}

	/**
	 * Same layout as createLinkageJson with sub-code "2". Every trigger value must again parse as
	 * a JSON array, or the method returns null.
	 */
	public JSONObject editLinkageJson(String linkageId, String linkageName,
			ArrayList<PositionBean> list, String begin, String length,
			String end, ArrayList<PositionBean> trilist) {
		JSONObject editLinkageJson = null;
		try {
			editLinkageJson = new JSONObject();
			editLinkageJson.put("type", 3);
			editLinkageJson.put("gatewayid", Constants.GATEWAY_ID);
			editLinkageJson.put("userid", Constants.USERID);
			
			JSONObject msg = new JSONObject();
			msg.put("linkageid", linkageId);
			msg.put("linkagename", linkageName);
			msg.put("type", "2");
			JSONArray positionArray = new JSONArray();
			JSONObject positionObject;
			for (int i = 0; i < list.size(); i++) {
				positionObject = new JSONObject();
				positionObject.put("ctrlid", list.get(i).getCtrlId());
				positionObject.put("value", list.get(i).getValue());
				positionObject.put("deviceid", list.get(i).getDeviceId());
				positionArray.put(positionObject);
			}
			msg.put("position", positionArray);
			msg.put("begin", begin);
			msg.put("length", length);
			msg.put("end", end);
			
			JSONArray triggerArray = new JSONArray();
			JSONObject triggerObject;
			for (int i = 0; i < trilist.size(); i++) {
				triggerObject = new JSONObject();
				triggerObject.put("ctrlid", trilist.get(i).getCtrlId());
				// Same conversion as in createLinkageJson: the text form of the bean's value is
				// turned into a nested array before it is stored.
				JSONArray jsonArray =new JSONArray(trilist.get(i).getValue());
				triggerObject.put("valueArray", jsonArray);
				triggerObject.put("deviceid", trilist.get(i).getDeviceId());
				triggerArray.put(triggerObject);
			}
			msg.put("trigger", triggerArray);
			editLinkageJson.put("msg", msg);
			Log.e("will", "edit linkage"+editLinkageJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			editLinkageJson = null;
		}
		return editLinkageJson;
	}
	
	/**
	 * Carries only linkageid and sub-code "4"; no positions or triggers are resent.
	 */
	public JSONObject startLinkageJson(String linkageId)
	{
		JSONObject linkageJson = null;
		try {
			linkageJson = new JSONObject();
			linkageJson.put("type", 3);
			
			linkageJson.put("gatewayid", Constants.GATEWAY_ID);
			linkageJson.put("userid", Constants.USERID);
			JSONObject msg = new JSONObject();
			msg.put("linkageid", linkageId);
			msg.put("type", "4");
			linkageJson.put("msg", msg);
			Log.e("will", "start linkage json"+linkageJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			linkageJson = null;
		}
		return linkageJson;
	}

	/**
	 * Same shape as startLinkageJson, with sub-code "5".
	 */
	public JSONObject stopLinkageJson(String linkageId)
	{
		JSONObject linkageJson = null;
		try {
			linkageJson = new JSONObject();
			linkageJson.put("type", 3);
			linkageJson.put("gatewayid", Constants.GATEWAY_ID);
			linkageJson.put("userid", Constants.USERID);
			
			JSONObject msg = new JSONObject();
			msg.put("linkageid", linkageId);
			msg.put("type", "5");
			linkageJson.put("msg", msg);
			Log.e("will", "stop linkage json"+linkageJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			linkageJson = null;
		}
		return linkageJson;
	}
	
	/**
	 * Sub-code "3" is shared with the other delete builders of this class, but here it sits under
	 * msg.type with outer type 3.
	 */
	public JSONObject deleteLinkageJson(String linkageId)
	{
		JSONObject linkageJson = null;
		try {
			linkageJson = new JSONObject();
			linkageJson.put("type", 3);
			linkageJson.put("gatewayid", Constants.GATEWAY_ID);
			linkageJson.put("userid", Constants.USERID);
			
			JSONObject msg = new JSONObject();
			msg.put("linkageid", linkageId);
			msg.put("type", "3");
			linkageJson.put("msg", msg);
			Log.e("will", "delete linkage json"+linkageJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			linkageJson = null;
		}
		return linkageJson;
	}
	
	/**
	 * Reuses the ctrlid/value/time msg layout of the device commands under outer type 10. ctrlid
	 * and value are present but empty, so only time carries data.
	 */
	public JSONObject deleteGatewayJson(String time)
	{
		JSONObject deleteJson=null;
		
		try {
			deleteJson = new JSONObject();
			deleteJson.put("type", 10);
			deleteJson.put("gatewayid", Constants.GATEWAY_ID);
			deleteJson.put("userid", Constants.USERID);
			JSONObject msg=new JSONObject();
			msg.put("value", "");
			msg.put("ctrlid", "");
			msg.put("time",time );
			deleteJson.put("msg", msg);
			Log.e("will", "delete gateway json:"+deleteJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			deleteJson = null;
		}
		return deleteJson;
		
		
	}
	
	/**
	 * Puts the SSID and password into msg as plain strings under outer type 16. The returned
	 * object therefore holds the password, and its toString includes it.
	 */
	public JSONObject changeWifiGatewayJson(String wifi_ssid,String wifi_pwd){
		JSONObject wifiGatewayJson = null;
		try {
			wifiGatewayJson = new JSONObject();
			wifiGatewayJson.put("type", 16);
			wifiGatewayJson.put("gatewayid", Constants.GATEWAY_ID);
			wifiGatewayJson.put("userid", Constants.USERID);
			JSONObject msg=new JSONObject();
			msg.put("wifi_ssid", wifi_ssid);
			msg.put("wifi_pwd",wifi_pwd);
			wifiGatewayJson.put("msg", msg);
			// the password is kept out of the log
			Log.e("will", "change wifi gateway json, ssid:"+wifi_ssid);
		} catch (JSONException e) {
			e.printStackTrace();
			wifiGatewayJson = null;
		}
		return wifiGatewayJson;
		
		
	
	}
	/**
	 * @param url:apk下载地址
	 */
	public JSONObject updateGatewayJson(String url){
		// The URL is passed through unchanged as msg.app_path under outer type 18, with no format
		// check.
		JSONObject gatewayJson = null;
		try {
			gatewayJson = new JSONObject();
			gatewayJson.put("type", 18);
			gatewayJson.put("gatewayid", Constants.GATEWAY_ID);
			gatewayJson.put("userid", Constants.USERID);
			JSONObject msg=new JSONObject();
			msg.put("app_path", url);
			gatewayJson.put("msg", msg);
			Log.e("will", "update gateway json:"+gatewayJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			gatewayJson = null;
		}
		return gatewayJson;
		
		
	
	}
	
}
