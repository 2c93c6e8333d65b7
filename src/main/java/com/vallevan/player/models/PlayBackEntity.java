/*
 * Holds a title and a type string behind package-access accessors, alongside four key constants
 * that this class does not read.
 */
package com.vallevan.player.models;

public class PlayBackEntity {

    public static final String ROOT = "root";
    public static final String ITEM = "videoclip";
    public static final String TITLE = "file_name";
    public static final String TYPE = "type";

    private String title;
    private String type;

    String getTitle() {
        return title;
    }

    String getType() {
        return type;
    }

    void setTitle(String value) {
        title = value;
    }

    void setType(String value) {
        type = value;
    }
}
