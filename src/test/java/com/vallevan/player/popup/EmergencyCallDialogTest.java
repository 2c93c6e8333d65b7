package com.vallevan.player.popup;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevan.player.MainActivity;
import com.vallevan.player.R;
import com.vallevan.player.liveview.LiveViewActivity;

import java.time.Duration;

import object.p2pipcam.nativecaller.NativeCaller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class EmergencyCallDialogTest {

    @Test
    public void scratch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        com.vallevan.player.models.CameraEntity cam = new com.vallevan.player.models.CameraEntity();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LiveViewActivity.class);
        i.putExtra("camera_entity", cam);
        i.putExtra("iot_list", new java.util.ArrayList<com.vallevan.player.models.IOTEntity>());
        LiveViewActivity live = Robolectric.buildActivity(LiveViewActivity.class, i).setup().get();
        live.findViewById(R.id.fab42).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + list);
    }
}
