/*
 * Tests the screen that waits for a camera to register itself after reading the QR code. setUp
 * starts a PortalStandIn and adds a user, then stores its index, name and password on
 * MCApplication. It builds a cable QR screen for "Porch", decodes the code into payload lines and
 * opens the completion screen from the intent Next starts. One test registers the camera with the
 * payload's values and expects MainActivity with the new list. The other lets the clock run until
 * the close button is enabled and expects the failure message and a cancel result. tearDown
 * finishes the screen and stops the portal.
 */
package com.vallevan.player.register;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallevan.player.MCApplication;
import com.vallevan.player.MainActivity;
import com.vallevan.player.R;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.stubs.portal.PortalStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that the timers' System.currentTimeMillis follows the test's clock.
@Config(instrumentedPackages = {"com.vallevan.player.register", "com.vallevan.player.iot.register"})
public class RegisterCamCompletionActivityTest {

    // Each test gets a fresh portal, so cameras and requests from one test never reach another.
    private PortalStandIn portal;
    private String[] payload;
    private Activity completion;

    @Before
    public void setUp() throws Exception {
        portal = new PortalStandIn(0);
        portal.start();
        MCApplication app = MCApplication.getInstance();
        // addUser returns the user index the app stores; that index becomes the second line of the
        // QR payload.
        app.setUserIDX(portal.addUser("camuser1", "secret1", "Kim", "kim@example.com"));
        app.setUserName("camuser1");
        app.setUserPassword("secret1");

        // The QR code screen hands its udid on to the completion screen.
        Activity qr = Robolectric.buildActivity(RegisterCamQRcodeActivity.class, new Intent()
                .putExtra("cameraName", "Porch").putExtra("is_wireless_setup", false)).setup().get();
        // The cable payload lines are: 0 the name, 1 the user index, 2 the udid, 3 the zone index.
        payload = RegisterTestSupport.decodeQr((ImageView) qr.findViewById(R.id.ivQrcode)).split("\n");
        qr.findViewById(R.id.toolbarBottomBtnNext).performClick();
        completion = Robolectric.buildActivity(RegisterCamCompletionActivity.class,
                shadowOf(qr).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        // The completion screen is finished before the portal goes away.
        completion.finish();
        portal.stop();
    }

    // tvInfo stays empty while the screen is still waiting and shows a success or failure message
    // once it is done.
    private String info() {
        return ((TextView) completion.findViewById(R.id.tvInfo)).getText().toString();
    }

    @Test
    public void whenTheCameraRegistersItselfTheListIsReloadedWithIt() throws Exception {
        // The clock advances 1.5 s per round until the portal has logged three or more requests;
        // the screen must still show no message at that point.
        RegisterTestSupport.waitUntil(1500, () -> portal.requests().size() >= 3);
        assertEquals("", info());

        // The camera, having read the code, registers itself with the portal.
        portal.registerCamera(payload[1], payload[0], payload[2], "DID-0001", "MNC-H200", "AA:BB:CC:DD:EE:01");
        // The portal's reply arrives on another thread, so the wait loops until the screen has
        // started its next activity.
        RegisterTestSupport.waitUntil(1500, () -> shadowOf(completion).peekNextStartedActivity() != null);
        assertEquals(completion.getString(R.string.register_cam_completion_view_error_message_register_success), info());

        Intent main = shadowOf(completion).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        ArrayList<CameraEntity> cameras = main.getParcelableArrayListExtra("camera_list");
        // The name typed back on the QR screen, "Porch", is the one that reaches the reloaded
        // camera list.
        assertEquals("Porch", cameras.get(0).getName());
        assertTrue(completion.isFinishing());
    }

    @Test
    public void afterAMinuteWithoutTheCameraItSaysRegistrationFailed() throws Exception {
        // Each round moves the clock on by 1.5 s, so up to 300 rounds can cover as much as 450 s
        // while the close button stays disabled.
        RegisterTestSupport.waitUntil(1500, () -> completion.findViewById(R.id.btnBottomClose).isEnabled());
        assertEquals(completion.getString(R.string.register_cam_completion_view_error_message_register_failed), info());

        completion.findViewById(R.id.btnBottomClose).performClick();
        // The close button returns RESULT_CANCELED with register_failed true, which is the result
        // the chooser test shows keeps the chooser open.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(completion).getResultCode());
        assertTrue(shadowOf(completion).getResultIntent().getBooleanExtra("register_failed", false));
    }
}
