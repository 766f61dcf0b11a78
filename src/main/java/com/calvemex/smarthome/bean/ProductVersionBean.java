/*
 * Serializable pair of a version string and an init time string.
 */
package com.calvemex.smarthome.bean;

import java.io.Serializable;

public class ProductVersionBean implements Serializable {

    private String version;
    private String init_time;

    /**
     * Fills both fields at once.
     */
    public ProductVersionBean(String version, String init_time) {
        super();
        this.version = version;
        this.init_time = init_time;
    }

    /**
     * Leaves both fields null until the setters fill them.
     */
    public ProductVersionBean() {
        super();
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

}
