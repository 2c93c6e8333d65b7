package com.vallevan.player;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.widget.EditText;

import com.vallevan.stubs.portal.PortalStandIn;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import object.p2pipcam.nativecaller.NativeCaller;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Test helper: a portal stand-in with one user, and the login that leads to the camera list. */
public class MainFlow {
    public static PortalStandIn portal;
    public static String userIdx;

    /** Call from @Before and stop() from @After, so the next test serves on the same port, afresh. */
    public static void start() throws java.io.IOException {
        portal = new PortalStandIn(0);
        portal.start();
        userIdx = portal.addUser("mainuser", "secret1", "Main", "main@example.com");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void stop() {
        portal.stop();
    }

    /** Runs the main looper, its clock going on, until the condition holds (HTTP replies and AsyncTasks come from other threads). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Logs in through LoginActivity and returns the intent it opens the camera list with. */
    public static Intent login() throws InterruptedException {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.box_id)).setText("mainuser");
        ((EditText) login.findViewById(R.id.box_pwd)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        return nextStarted();
    }

    /** Waits for the next screen an activity starts (after an HTTP reply) and returns its intent. */
    public static Intent nextStarted() throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the camera list with the login's intent and brings each camera online, settings received. */
    public static MainActivity online(Intent intent, String... dids) throws InterruptedException {
        MainActivity main = main(intent).get();
        waitFor(() -> NativeCaller.sent().stream().anyMatch(c -> c.method.equals("StartPPPP") && c.did.equals(dids[dids.length - 1])));
        for (String did : dids) {
            NativeCaller.sendStatus(did, 0, 2);
            NativeCaller.sendReply(did, 1000, "privacy=off|stream0_fps=30|stream1_fps=15|sdcard=100/10|");
        }
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** The intent as the system hands it on to another screen: written to a Parcel and read back. */
    public static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Opens the camera list with the login's intent. */
    public static ActivityController<MainActivity> main(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }
}
