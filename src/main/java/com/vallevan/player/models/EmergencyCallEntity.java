package com.vallevan.player.models;

/**
 * One emergency contact. Stored as JSON with Gson, so it holds plain fields only.
 */
public class EmergencyCallEntity {

    private String name;
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
