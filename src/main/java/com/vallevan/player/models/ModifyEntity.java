/*
 * Holds an index, a URL and a name as strings. Its accessors have package access, so only classes
 * in this package can read or set them.
 */
package com.vallevan.player.models;

public class ModifyEntity {

    /**
     * Key constants; none of them is read by this class.
     */
    public static final String ROOT = "root";
    public static final String STAT = "status";
    public static final String NO = "camera_no";
    public static final String MESSAGE = "message";
    public static final String AUDIO = "audio";
    public static final String PORT = "port";

    private String idx;
    private String url;
    private String name;


    String getIdx() {
        return idx;
    }

    String getUrl() {
        return url;
    }

    String getName() {
        return name;
    }

    void setIdx(String value) {
        idx = value;
    }

    void setUrl(String value) {
        url = value;
    }

    void setName(String value) {
        name = value;
    }

}
