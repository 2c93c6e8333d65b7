/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil, which can't be
 * had here. The app asks it only whether it may use its push token (its stored registration id and the
 * FirebaseInstanceId stand-in) and goes on either way; the Firebase stand-ins beside it are what this
 * build has of Play services, so it answers SUCCESS. No error here can be mended by the user, and the
 * error dialog only names the code.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services: " + errorCode).create();
    }
}
