/*
 * Checks the camera model chooser. Selecting a gallery item shows that model's name, and the cable
 * button is hidden for position 0. The cable and wireless buttons start their step-one screens
 * with the selected position passed as camera_type. The test also feeds results back: a cancel
 * carrying register_failed keeps the chooser open, while RESULT_OK finishes it and sets RESULT_OK
 * as its own result.
 */
package com.vallevan.player.register;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.vallevan.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterCamActivityTest {

    @Test
    public void theChosenModelGoesToTheChosenSetupAndASuccessClosesTheChooser() {
        Activity chooser = Robolectric.buildActivity(RegisterCamActivity.class).setup().get();
        Gallery gallery = chooser.findViewById(R.id.gallery);
        TextView model = chooser.findViewById(R.id.txt_model_name);

        gallery.setSelection(0);
        // The gallery reports its selection through the main looper, so the looper is idled before
        // the model name is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(chooser.getString(R.string.model_0), model.getText().toString());
        // Position 0 offers no cable setup, so its cable button is invisible.
        assertEquals(View.INVISIBLE, chooser.findViewById(R.id.btnCable).getVisibility());

        gallery.setSelection(2);
        shadowOf(getMainLooper()).idle();
        assertEquals(chooser.getString(R.string.model_2), model.getText().toString());
        chooser.findViewById(R.id.btnCable).performClick();
        Intent cable = shadowOf(chooser).getNextStartedActivity();
        assertEquals(RegisterCamCableStep1Activity.class.getName(), cable.getComponent().getClassName());
        // camera_type is the gallery position, here 2, and the wireless button below sends the
        // same value.
        assertEquals(2, cable.getIntExtra("camera_type", -1));

        chooser.findViewById(R.id.btnWireless).performClick();
        Intent wireless = shadowOf(chooser).getNextStartedActivity();
        assertEquals(RegisterCamWirelessStep1Activity.class.getName(), wireless.getComponent().getClassName());
        assertEquals(2, wireless.getIntExtra("camera_type", -1));

        // A failed registration comes back as a cancel and leaves the chooser open; a success closes it.
        shadowOf(chooser).receiveResult(wireless, Activity.RESULT_CANCELED, new Intent().putExtra("register_failed", true));
        assertFalse(chooser.isFinishing());
        shadowOf(chooser).receiveResult(wireless, Activity.RESULT_OK, null);
        assertTrue(chooser.isFinishing());
        // A success passes RESULT_OK on to whichever screen opened the chooser.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
    }
}
