/*
 * Holds the name, model, version and init_time of a gateway, all as strings kept exactly as set.
 * Nothing here parses the version, so any version comparison is left to callers; the bean is
 * Serializable for passing in an Intent.
 */
package com.calvemex.smarthome.bean;

import java.io.Serializable;

/**
 * 网关版本信息
 */
public class GatewayVersionBean implements Serializable {

	private String gatewayName;
	private String version;
	private String init_time;
	private String gatewayModel;

	public String getGatewayName() {
		return gatewayName;
	}

	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getInit_time() {
		return init_time;
	}

	public void setInit_time(String init_time) {
		this.init_time = init_time;
	}

	public String getGatewayModel() {
		return gatewayModel;
	}

	public void setGatewayModel(String gatewayModel) {
		this.gatewayModel = gatewayModel;
	}
}
