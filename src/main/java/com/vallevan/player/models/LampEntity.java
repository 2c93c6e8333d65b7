/*
 * Holds a status string and a lamp string, both null until set, along with three key constants
 * that this class does not read.
 */
package com.vallevan.player.models;

public class LampEntity {
    public static final String ROOT = "xml";
    public static final String STAT = "status";
    public static final String LAMP = "lamp";

    private String status;
    private String lamp;

    public String getStatus() {
        return status;
    }

    public String getLamp() {
        return lamp;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLamp(String lamp) {
        this.lamp = lamp;
    }
}
