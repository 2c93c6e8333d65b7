/*
 * Opens the live view for a camera whose lamp is 1 and checks that it started
 * SystemOverlayMenuService. Because the test runs that service by hand, it then clicks through the
 * overlay windows the service shows. Clicking the last window opens the menu, and its six
 * sub-action windows follow it in the window manager's list. Each one is clicked in turn and its
 * effect is checked.
 */
package com.vallevan.widget;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.vallevan.player.R;
import com.vallevan.player.liveview.LiveViewActivity;
import com.vallevan.player.liveview.LiveViewRig;
import com.vallevan.player.liveview.LiveViewSearchActivity;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.IOTEntity;
import com.vallevan.player.popup.EmergencyCallDialog;
import com.vallevan.player.search.FileListViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import object.p2pipcam.nativecaller.NativeCaller;

import static com.vallevan.player.liveview.LiveViewRig.called;
import static com.vallevan.player.liveview.LiveViewRig.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The overlay menu the live view starts over itself: each of its buttons works the live view. */
@RunWith(RobolectricTestRunner.class)
public class SystemOverlayMenuServiceTest {

    @Test
    public void overlayButtonsCallTheLiveView() {
        CameraEntity camera = LiveViewRig.camera("H200");
        // The final assertion expects lamp=1 in the last native call, which matches this value.
        camera.setLamp(1);
        LiveViewActivity a = LiveViewRig.open(camera, new ArrayList<IOTEntity>()).get();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        // Robolectric records the intent instead of running the service, so the test builds the
        // service from that same intent and drives onCreate and onStartCommand itself.
        Intent started = shadowOf(a).getNextStartedService();
        assertEquals(SystemOverlayMenuService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SystemOverlayMenuService.class, started).create().startCommand(0, 1);

        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) a.getSystemService(Context.WINDOW_SERVICE));
        List<View> shown = windows.getViews();
        // The service's overlay views reach the shadow window manager in the order they were
        // added. The last one present before the menu opens is taken as the main button.
        View plus = shown.get(shown.size() - 1);
        plus.performClick();
        LiveViewRig.idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_float_bg).getVisibility());
        // Views added after the main button are the menu's sub-actions. The list is copied so that
        // later changes to the window list do not shift it.
        List<View> buttons = new ArrayList<>(windows.getViews().subList(shown.indexOf(plus) + 1, windows.getViews().size()));
        assertEquals(6, buttons.size());

        buttons.get(0).performClick();
        assertTrue(called("PPPPStartAudio"));
        buttons.get(1).performClick();
        assertEquals(FileListViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        buttons.get(2).performClick();
        assertEquals(LiveViewSearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        buttons.get(3).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof EmergencyCallDialog);
        buttons.get(4).performClick();
        assertEquals(Arrays.asList("p2p_msg.cgi?soundalarm=0"), sent(2002));
        buttons.get(5).performClick();
        List<NativeCaller.Call> calls = NativeCaller.sent();
        assertEquals("p2p_msg.cgi?lamp=1", calls.get(calls.size() - 1).text);
    }
}
