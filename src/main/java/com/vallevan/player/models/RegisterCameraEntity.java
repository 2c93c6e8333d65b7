/*
 * Holds a status and an index string. Each setter strips newline characters before storing the
 * value.
 */
package com.vallevan.player.models;

public class RegisterCameraEntity {

    public static final String ROOT = "root";
    public static final String STAT = "status";
    public static final String NO = "camera_no";

    private String status;
    private String idx;

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        // Removes every "\n" but leaves "\r", so "12\r\n" is stored as "12\r". A null value throws
        // NullPointerException.
        status = value.replace("\n","");
    }

    public String getIdx() {
        return idx;
    }

    public void setIdx(String value) {
        idx = value.replace("\n","");
    }
}
