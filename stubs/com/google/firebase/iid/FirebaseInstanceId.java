/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId, which can't be had here: no push
 * service hands out a token, so getToken() gives null (as before registration).
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return null;
    }
}
