/*
 * A lazily created singleton that turns a JSONObject into its text form and passes it to
 * MyPjsipService's static send method.
 */
package com.calvemex.smarthome.util;

import com.calvemex.smarthome.app.service.MyPjsipService;

import org.json.JSONObject;

public class SipUtil {
	
	private static SipUtil instance;

	private SipUtil() {

	}

	public static SipUtil getSipUtilInstance() {
		if (instance == null) {
			instance = new SipUtil();
		}
		return instance;
	}
	
	/**
	 * send pjsip message
	 */
	public void sendTextMessage(JSONObject content){
		MyPjsipService.pjsipSendMsg(content.toString());
	}
}
