/*
 * Serializable record of an action's id, value, device state and rule, all stored as strings. It
 * is built with the no-argument constructor and then filled through its setters.
 */
package com.calvemex.smarthome.bean;

import java.io.Serializable;

/**
 * 嵌套在联动的bean中
 */
public class ActionBean implements Serializable {

    /**
     * All four fields start null until a setter is called.
     */
    private String actionID;
    private String value;
    private String deviceState;
    private String rule;

    public ActionBean() {
        super();
    }

    public String getActionID() {
        return actionID;
    }

    public void setActionID(String actionID) {
        this.actionID = actionID;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(String deviceState) {
        this.deviceState = deviceState;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }
}
