/*
 * Tests the camera settings screen against a PortalStandIn HTTP portal and NativeCaller's recorded
 * camera traffic. setUp starts the portal with one firmware entry, a user and a registered camera,
 * and logs the app in. openLoaded then opens the screen, answers its settings query with the
 * pipe-separated SETTINGS string and waits for the portal's firmware row. The first test checks
 * how SETTINGS is drawn. The others press controls, check what reaches the camera or the portal,
 * then feed replies and check the redraw, toasts and the activity result. tearDown stops the
 * portal after each test.
 */
package com.vallevan.player.liveview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.vallevan.player.MCApplication;
import com.vallevan.player.R;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.stubs.portal.PortalStandIn;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import object.p2pipcam.nativecaller.NativeCaller;

import static android.os.Looper.getMainLooper;
import static com.vallevan.player.liveview.RecordingsTestSupport.DID;
import static com.vallevan.player.liveview.RecordingsTestSupport.confirmPopup;
import static com.vallevan.player.liveview.RecordingsTestSupport.lastCommand;
import static com.vallevan.player.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveViewSettingActivityTest {

    /**
     * Each field is a key=value pair ended by "|". The tests derive variants with String.replace,
     * which swaps the one occurrence each key has here.
     */
    private static final String SETTINGS = "ver=MNC-1.3.7|daynight=off|flip=off|mirror=off|osd=on|audio_vol=3|live_pri=off|"
            + "mic_vol=10|rec_quality=vga|timezone=603|privacy=off|stream0_fps=30|stream1_fps=30|alarm=off|scene=outdoor|"
            + "rec_type=sch|sdcard=2097152/1048576|uptime=100|led=on|live_conn=on|";

    /**
     * Created and started in setUp and stopped in tearDown, so each test gets a portal of its own.
     */
    private PortalStandIn portal;
    /**
     * The index the portal assigned to the registered camera, put into the CameraEntity that opens
     * the screen.
     */
    private String cameraIdx;
    /**
     * Set by openLoaded; text() and the assertions read views from it.
     */
    private LiveViewSettingActivity activity;

    @Before
    public void setUp() throws Exception {
        portal = new PortalStandIn(0);
        portal.start();
        // The portal's 1.3.8 for MNC-H200 is newer than the ver=MNC-1.3.7 in SETTINGS, which is
        // what the firmware row depends on.
        portal.addFirmware("MNC-H200", "MNC-1.3.8");
        String user = portal.addUser("kim", "secret1", "Kim", "kim@example.com");
        cameraIdx = portal.registerCamera(user, "Front door", "SN0001", DID, "MNC-H200", "00:11:22:33:44:55");
        // Logs the app in as the user just added to the portal.
        MCApplication.getInstance().setUserName("kim");
        MCApplication.getInstance().setUserPassword("secret1");
        // Clears recorded calls, so lastCommand in openLoaded sees the screen's first request.
        NativeCaller.clearSent();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /** Opens the screen and plays the camera's settings reply and the portal's firmware reply. */
    private void openLoaded() throws Exception {
        CameraEntity camera = RecordingsTestSupport.camera(cameraIdx, "Front door", "MNC-H200");
        Intent intent = new Intent().putExtra("camera_entity", camera);
        ActivityController<LiveViewSettingActivity> controller =
                Robolectric.buildActivity(LiveViewSettingActivity.class, intent).setup();
        activity = controller.get();
        // The bare p2p_msg.cgi under code 1000 is the full settings query sent on creation.
        assertEquals("p2p_msg.cgi", lastCommand().text);
        assertEquals(1000, lastCommand().arg);
        NativeCaller.sendReply(DID, 1000, SETTINGS);
        // The camera reply alone does not finish loading. Only when the portal's firmware row is
        // visible and the spinner is gone does the screen count as loaded.
        waitUntil(() -> activity.findViewById(R.id.tvFirmwareServer).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loadShowsEveryRowAndTheNewerFirmware() throws Exception {
        openLoaded();

        assertEquals("MNC-1.3.7", text(R.id.tvFirmware));
        assertEquals("MNC-1.3.8", text(R.id.tvFirmwareServer));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_firmawre).getVisibility());
        // scene=outdoor in SETTINGS selects the outdoor button.
        assertTrue(activity.findViewById(R.id.btn_outdoor).isSelected());
        assertFalse(((Switch) activity.findViewById(R.id.ibMirror)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.ibOsd)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.ibStateLed)).isChecked());
        assertEquals(3, ((SeekBar) activity.findViewById(R.id.seek_speaker)).getProgress());
        assertEquals(10, ((SeekBar) activity.findViewById(R.id.seek_mic)).getProgress());
        // the camera counts in KiB
        assertEquals("1.0 GB/2.0 GB", text(R.id.tvScard));
        // rec_type=sch reads as Continuous and rec_quality=vga as VGA.
        assertEquals("Continuous", text(R.id.tvRecType));
        assertEquals("VGA", text(R.id.tvRecQualityType));
        assertEquals("Front door", text(R.id.tvCameraName));
        // the first load shows no "saved" toast
        assertNull(ShadowToast.getTextOfLatestToast());
        // The firmware check requests the model's update.php, with MNC-H200 from the camera entity
        // in the path.
        assertTrue(portal.requests().toString().contains("/firmware_update/MNC-H200/update.php"));
    }

    @Test
    public void everyControlSendsItsCommandAndTheReplyRedraws() throws Exception {
        openLoaded();
        // Each row holds a switch id, the expected command and its code. Every command flips the
        // value SETTINGS holds, for example osd=on gives osd=off. ibConnectionAlarm drives
        // live_pri.
        Object[][] switches = {
                {R.id.ibDaynight, "p2p_msg.cgi?daynight=auto", 1010}, {R.id.ibMirror, "p2p_msg.cgi?mirror=on", 1009},
                {R.id.ibFlip, "p2p_msg.cgi?flip=on", 1008}, {R.id.ibOsd, "p2p_msg.cgi?osd=off", 1007},
                {R.id.ibAlarm, "p2p_msg.cgi?alarm=on", 1006}, {R.id.ibStateLed, "p2p_msg.cgi?led=off", 1015},
                {R.id.ibConnectionAlarm, "p2p_msg.cgi?live_pri=on", 1016}};
        for (Object[] s : switches) {
            activity.findViewById((Integer) s[0]).performClick();
            assertEquals(s[1], lastCommand().text);
            assertEquals(s[2], lastCommand().arg);
            // Replying with the unchanged SETTINGS redraws each switch to its loaded state, so the
            // next click again toggles from the SETTINGS values.
            NativeCaller.sendReply(DID, (Integer) s[2], SETTINGS);
            shadowOf(getMainLooper()).idle();
        }
        activity.findViewById(R.id.btn_wdr).performClick();
        assertEquals("p2p_msg.cgi?scene=wdr", lastCommand().text);
        // This reply also turns mirror on, which no command asked for, so the checks below show
        // that the screen redraws from the reply rather than from the clicked control.
        NativeCaller.sendReply(DID, 1001, SETTINGS.replace("scene=outdoor", "scene=wdr").replace("mirror=off", "mirror=on"));
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.btn_wdr).isSelected());
        assertTrue(((Switch) activity.findViewById(R.id.ibMirror)).isChecked());
        assertEquals("On", text(R.id.tvMirror));
        // Unlike the first load, a reply to a change raises the saved toast.
        assertEquals("The setting has been saved.", ShadowToast.getTextOfLatestToast());

        SeekBar speaker = activity.findViewById(R.id.seek_speaker);
        // The volume command goes out only when the drag ends, so the test calls the listener's
        // start and stop around setProgress.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(speaker).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(speaker);
        speaker.setProgress(7);
        drag.onStopTrackingTouch(speaker);
        assertEquals("p2p_msg.cgi?audio_vol=7", lastCommand().text);
        NativeCaller.sendReply(DID, 1011, SETTINGS);
        shadowOf(getMainLooper()).idle();

        SeekBar mic = activity.findViewById(R.id.seek_mic);
        drag = shadowOf(mic).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(mic);
        mic.setProgress(4);
        drag.onStopTrackingTouch(mic);
        assertEquals("p2p_msg.cgi?mic_vol=4", lastCommand().text);
        NativeCaller.sendReply(DID, 1012, SETTINGS);
        shadowOf(getMainLooper()).idle();

        activity.findViewById(R.id.recTypeLayout).performClick();
        shadowOf(getMainLooper()).idle();
        ListView types = activity.findViewById(R.id.list_setting_1);
        // Position 1 of the recording-type list sends rec_type=evt under 1003.
        shadowOf(types).performItemClick(1);
        assertEquals("p2p_msg.cgi?rec_type=evt", lastCommand().text);
        NativeCaller.sendReply(DID, 1003, SETTINGS.replace("rec_type=sch", "rec_type=evt"));
        shadowOf(getMainLooper()).idle();
        assertEquals("Events only", text(R.id.tvRecType));

        activity.findViewById(R.id.recQualityTypeLayout).performClick();
        shadowOf(getMainLooper()).idle();
        // Position 0 of the quality list sends rec_quality=hd under 1004.
        shadowOf((ListView) activity.findViewById(R.id.list_setting_2)).performItemClick(0);
        assertEquals("p2p_msg.cgi?rec_quality=hd", lastCommand().text);
        assertEquals(1004, lastCommand().arg);
    }

    @Test
    public void sdCardFormatWaitsForTwoMinutesOfUptime() throws Exception {
        openLoaded();
        // uptime 100 s at the load; 10 s later the camera has been up 110 s
        DateTimeUtils.setCurrentMillisOffset(10_000L);
        try {
            activity.findViewById(R.id.ibSdcardFormat).performClick();
            // 110 s is under two minutes (120 s), so the format is refused with a toast instead of
            // a popup.
            assertEquals("The camera has just started. Please try again in two minutes.", ShadowToast.getTextOfLatestToast());
            // 70 s later it has been up 170 s
            DateTimeUtils.setCurrentMillisOffset(70_000L);
            // At 170 s the wait is over and the confirm popup opens.
            activity.findViewById(R.id.ibSdcardFormat).performClick();
        } finally {
            // Restores the real Joda clock even if an assertion fails, so later tests do not run
            // with a shifted time.
            DateTimeUtils.setCurrentMillisSystem();
        }
        confirmPopup();
        assertEquals("p2p_msg.cgi?format=on", lastCommand().text);
        assertEquals(1013, lastCommand().arg);
        // After formatting, the used part reads 0 and is drawn as 0 B.
        NativeCaller.sendReply(DID, 1013, SETTINGS.replace("sdcard=2097152/1048576", "sdcard=2097152/0"));
        shadowOf(getMainLooper()).idle();
        assertEquals("0 B/2.0 GB", text(R.id.tvScard));
        assertEquals("The SD card has been formatted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firmwareUpdateAsksTheCameraAndClosesTheLiveView() throws Exception {
        openLoaded();
        activity.findViewById(R.id.ibFirmwareUpdate).performClick();
        confirmPopup();
        assertEquals("p2p_msg.cgi?upgrade=on", lastCommand().text);
        assertEquals(1014, lastCommand().arg);

        // Two seconds after the upgrade command the screen shows a second popup; confirming it
        // finishes the activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        confirmPopup();
        assertTrue(activity.isFinishing());
        // The result is RESULT_OK with is_firmware_update set.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_firmware_update", false));
    }

    @Test
    public void renameAndDeleteGoThroughThePortal() throws Exception {
        openLoaded();
        // The first click opens the name editor. The second click, after the text is set, sends
        // the new name to the portal as modifyCam.
        activity.findViewById(R.id.cameraNameLayout).performClick();
        ((EditText) activity.findViewById(R.id.etCameraName)).setText("Garage");
        activity.findViewById(R.id.cameraNameLayout).performClick();
        waitUntil(() -> portal.requests().toString().contains("modifyCam")
                && activity.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
        assertEquals("Garage", text(R.id.tvCameraName));

        activity.findViewById(R.id.ibCameraDelete).performClick();
        confirmPopup();
        // The delete needs the portal's removeCam call before the screen finishes, so the test
        // waits for isFinishing.
        waitUntil(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("is_delete", false));
        // The returned entity already carries the new name, so the rename also updated the
        // screen's CameraEntity.
        assertEquals("Garage", ((CameraEntity) result.getParcelableExtra("camera_entity")).getName());
        assertTrue(portal.requests().toString().contains("removeCam"));
    }
}
