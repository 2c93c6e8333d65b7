/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId, which can't be had here: no push
 * service hands out a token, so getToken() gives null (as before registration) unless a test or a try
 * has set one with setToken.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
