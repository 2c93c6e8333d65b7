/*
 * Tests the door-sensor edit screen against the portal. setUp registers a user, a camera and an
 * unlinked sensor, and fetches the login response through HttpManager to get the sensor and camera
 * list exactly as the app parses them. It then opens the screen with both. The single test
 * renames, turns push off, links, unlinks and deletes. After each step it waits for the loading
 * indicator and rereads the sensor with onPortal to check what the portal stored.
 */
package com.vallevan.player.iot;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vallevan.network.HttpManager;
import com.vallevan.network.ResponseParser;
import com.vallevan.player.MCApplication;
import com.vallevan.player.R;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.IOTEntity;
import com.vallevan.player.register.RegisterTestSupport;
import com.vallevan.stubs.portal.PortalStandIn;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditIotDoorSensorActivityTest {

    private static final String MAC = "00:11:22:33:44:55";

    private PortalStandIn portal;
    private String cameraIdx;
    private Activity edit;

    @Before
    public void setUp() throws Exception {
        portal = new PortalStandIn(0);
        portal.start();
        String user = portal.addUser("camuser1", "secret1", "Kim", "kim@example.com");
        // Sets the application's user index to the new user before the screen sends any requests.
        MCApplication.getInstance().setUserIDX(user);
        cameraIdx = portal.registerCamera(user, "Porch", "SN0001", "DID-0001", "MNC-H200", "AA:BB:CC:DD:EE:99");
        // The sensor is registered with link "0", the same value the portal reports after the
        // unlink step below.
        portal.registerSensor(user, "0", "Front door", "0123456789ABCDEF", MAC, "AA:BB:CC:DD:EE:02", "MCNEX_IOT_DOOR", "1.0.0");

        // The camera list's entries, as the login gives them.
        ArrayList<CameraEntity> cameras = new ArrayList<>();
        // onPortal fills cameras as a side effect. The returned sensor and that list become the
        // entity_iot and camera_list extras.
        IOTEntity sensor = onPortal(cameras);
        edit = Robolectric.buildActivity(EditIotDoorSensorActivity.class,
                new Intent().putExtra("entity_iot", sensor).putExtra("camera_list", cameras)).setup().get();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /** The sensor as the portal now reports it at login (null once deleted). */
    private static IOTEntity onPortal(ArrayList<CameraEntity> cameras) throws Exception {
        // The response handler may run on another thread, so a one-element array carries the flag
        // out of the anonymous class. Success and failure both set it, so waitUntil returns either
        // way.
        ArrayList<IOTEntity> sensors = new ArrayList<>();
        boolean[] done = new boolean[1];
        HttpManager.requestLogin(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // The four StringBuilders receive other parsed login fields that are not used
                // here.
                ResponseParser.parseLoginResponse(body, cameras, new StringBuilder(), new StringBuilder(),
                        new StringBuilder(), new StringBuilder(), sensors);
                done[0] = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                done[0] = true;
            }
        }, "camuser1", "secret1", "", "", "en");
        RegisterTestSupport.waitUntil(0, () -> done[0]);
        // Only the first sensor is returned, which is enough because setUp registers one. An empty
        // list, as after deletion, gives null.
        return sensors.isEmpty() ? null : sensors.get(0);
    }

    /**
     * Checks that the latest dialog shows the expected message before pressing its confirm button.
     */
    private void confirm(String message) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    private void waitForPortal() throws Exception {
        // The indicator turning GONE marks that the screen's portal request has finished and its
        // result is on screen.
        RegisterTestSupport.waitUntil(0, () -> edit.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
    }

    private String text(int id) {
        return ((TextView) edit.findViewById(id)).getText().toString();
    }

    @Test
    public void renamePushLinkUnlinkAndDeleteEachReachThePortal() throws Exception {
        edit.findViewById(R.id.cameraNameLayout).performClick();
        EditText name = edit.findViewById(R.id.etCameraName);
        name.setText("Back & side door");
        // The name contains an ampersand and spaces, which must be escaped in the request. Reading
        // the same name back from the portal shows they arrived intact.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForPortal();
        assertEquals("Back & side door", text(R.id.tvCameraName));
        assertEquals("Back & side door", onPortal(new ArrayList<>()).getIotName());

        ((Switch) edit.findViewById(R.id.ibPush)).setChecked(false);
        waitForPortal();
        assertEquals(edit.getString(R.string.app_setting_view_item_push_2), text(R.id.tvPush));
        // With the switch off the label changes to push_2, and the portal's push flag must read
        // false.
        assertFalse(onPortal(new ArrayList<>()).getIotPush());

        edit.findViewById(R.id.iotCameraNameLayout).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        ((ListView) pick.findViewById(R.id.list_iot_door_camera)).performItemClick(null, 0, 0);
        pick.findViewById(R.id.btn_confirm).performClick();
        waitForPortal();
        assertEquals("Porch", text(R.id.tvIotCameraName));
        assertEquals(Integer.parseInt(cameraIdx), onPortal(new ArrayList<>()).getIotLink());

        edit.findViewById(R.id.iotConnectdisable).performClick();
        confirm(edit.getString(R.string.unconnect_message));
        waitForPortal();
        assertEquals("", text(R.id.tvIotCameraName));
        assertEquals(View.GONE, edit.findViewById(R.id.disable1).getVisibility());
        // After the unlink the camera name is empty, the disable1 row is hidden and the portal's
        // link is back to 0.
        assertEquals(0, onPortal(new ArrayList<>()).getIotLink());

        // Delete has a dialog of its own, though unlink was asked first.
        edit.findViewById(R.id.ibCameraDelete).performClick();
        confirm(edit.getString(R.string.del_message));
        // A confirmed delete finishes the screen with RESULT_OK and is_delete set, and the sensor
        // disappears from the login response, so onPortal returns null.
        RegisterTestSupport.waitUntil(0, edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("is_delete", false));
        assertEquals(null, onPortal(new ArrayList<>()));
    }
}
