package com.vallevan.player.models;

/**
 * Status of a sign-up, password change or account update reply. Status starts as "" so that a
 * reply without a status element matches none of the status codes.
 */
public class RegisterEntity {

    private String status = "";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
