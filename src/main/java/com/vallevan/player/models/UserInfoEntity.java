package com.vallevan.player.models;

/**
 * Parsed user info reply. Status starts as "" so that a reply without a status element matches
 * none of the status codes.
 */
public class UserInfoEntity {

    private String status = "";
    private String name;
    private String email;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
