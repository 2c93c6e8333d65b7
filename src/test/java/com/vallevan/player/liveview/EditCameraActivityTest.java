/*
 * Tests the camera settings screen against a portal server. setUp registers one camera for a
 * portal user, stores the login in the application singleton and opens EditCameraActivity with
 * that camera as the "camera_entity" extra. Rename and delete both finish the activity with a
 * result intent, and each is checked on that intent and in the portal's request log. The folder
 * test checks that the file list is started for a result, and that the camera it returns updates
 * the shown name without finishing the screen.
 */
package com.vallevan.player.liveview;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.vallevan.player.MCApplication;
import com.vallevan.player.R;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.search.FileListViewActivity;
import com.vallevan.stubs.portal.PortalStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.vallevan.player.liveview.RecordingsTestSupport.DID;
import static com.vallevan.player.liveview.RecordingsTestSupport.confirmPopup;
import static com.vallevan.player.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditCameraActivityTest {

    private PortalStandIn portal;
    private String cameraIdx;
    private EditCameraActivity activity;

    @Before
    public void setUp() throws Exception {
        portal = new PortalStandIn(0);
        portal.start();
        String user = portal.addUser("kim", "secret1", "Kim", "kim@example.com");
        // The portal's camera index is reused as the entity's idx, so the delete result can be
        // compared with it.
        cameraIdx = portal.registerCamera(user, "Front door", "SN0001", DID, "MNC-H200", "00:11:22:33:44:55");
        MCApplication.getInstance().setUserName("kim");
        MCApplication.getInstance().setUserPassword("secret1");
        CameraEntity camera = RecordingsTestSupport.camera(cameraIdx, "Front door", "MNC-H200");
        activity = Robolectric.buildActivity(EditCameraActivity.class,
                new Intent().putExtra("camera_entity", camera)).setup().get();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    @Test
    public void renameIsSavedOnThePortalAndReturned() throws Exception {
        // Tapping the name row brings up the editor. The new name has spaces around it on purpose.
        activity.findViewById(R.id.cameraNameLayout).performClick();
        EditText editor = activity.findViewById(R.id.etCameraName);
        editor.setText("  Garage ");
        // The IME done action submits the name, and both the result and the portal request show
        // "Garage" trimmed.
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // The activity finishes only once saving is done, so the test polls for it.
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CameraEntity result = shadowOf(activity).getResultIntent().getParcelableExtra("camera_entity");
        assertEquals("Garage", result.getName());
        // The portal's request log shows the trimmed name was sent as the name parameter.
        assertTrue(portal.requests().toString().contains("name=Garage"));
    }

    @Test
    public void deleteRemovesTheCameraOnThePortal() throws Exception {
        activity.findViewById(R.id.ibCameraDelete).performClick();
        // Delete goes ahead only after the confirmation popup is accepted.
        confirmPopup();

        waitUntil(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        // The is_delete flag tells the caller to drop this camera instead of updating it.
        assertTrue(result.getBooleanExtra("is_delete", false));
        assertEquals(cameraIdx, ((CameraEntity) result.getParcelableExtra("camera_entity")).getIdx());
        assertTrue(portal.requests().toString().contains("removeCam"));
    }

    @Test
    public void folderOpensTheCamerasFilesAndTakesItsResult() {
        // Storage permission is granted before the tap so that the file list is started directly.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.searchFolderLayout).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FileListViewActivity.class.getName(), started.intent.getComponent().getClassName());
        // The file list is given the camera whose DID was registered in setUp.
        assertEquals(DID, ((CameraEntity) started.intent.getParcelableExtra("camera_entity")).getDid());

        CameraEntity renamed = RecordingsTestSupport.camera(cameraIdx, "Back yard", "MNC-H200");
        // A RESULT_OK reply carrying a camera with another name is delivered back to the activity.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("camera_entity", renamed));
        assertEquals("Back yard", ((TextView) activity.findViewById(R.id.tvCameraName)).getText().toString());
        // The result only refreshes the name; the settings screen stays open.
        assertFalse(activity.isFinishing());
    }
}
