/*
 * Walks the cable registration for camera type 2. Step one shows the reset guide with the camera
 * LED animation running, and its Next opens step two. Step two refuses an empty camera name by
 * setting an error on the field. Once a name is given, step two starts the QR code screen with
 * cameraName and is_wireless_setup set to false.
 */
package com.vallevan.player.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.EditText;

import com.vallevan.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterCamCableTest {

    @Before
    public void setUp() {
        // The phone plays the reset guide videos; here any raw video opens as a short clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void resetGuideThenNameLeadsToTheCableQrCode() {
        Activity step1 = Robolectric.buildActivity(RegisterCamCableStep1Activity.class,
                new Intent().putExtra("camera_type", 2)).setup().get();
        // The LED animation is already running right after setup, before any click.
        assertTrue(((AnimationDrawable) step1.findViewById(R.id.ivCameraLed).getBackground()).isRunning());

        step1.findViewById(R.id.toolbarBottomBtnNext).performClick();
        Intent next = shadowOf(step1).getNextStartedActivity();
        // Step two is built from the intent step one started, so the extras step one set reach it
        // unchanged.
        Activity step2 = Robolectric.buildActivity(RegisterCamCableStep2Activity.class, next).setup().get();

        EditText name = step2.findViewById(R.id.etCameraName);
        step2.findViewById(R.id.toolbarBottomBtnNext).performClick();
        assertEquals(step2.getString(R.string.setting_name_select_view_error_camera_name), name.getError().toString());
        // With the name empty, nothing is started, only the field error is shown.
        assertNull(shadowOf(step2).getNextStartedActivity());

        name.setText("Garage");
        step2.findViewById(R.id.toolbarBottomBtnNext).performClick();
        Intent qr = shadowOf(step2).getNextStartedActivity();
        assertEquals(RegisterCamQRcodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("Garage", qr.getStringExtra("cameraName"));
        // The default is true, so this passes only if the QR intent carries is_wireless_setup
        // explicitly set to false.
        assertFalse(qr.getBooleanExtra("is_wireless_setup", true));
    }
}
