/*
 * Each test opens LiveViewActivity through LiveViewRig, which clears NativeCaller's record, stores
 * stream frame rates and idles the main looper. The test then feeds camera events (status,
 * replies, YUV frames, audio, H.264) through NativeCaller's static senders and checks the UI
 * together with the calls NativeCaller recorded. Commands sent to the camera are picked out by
 * message id: sent(2000) returns the livestream commands in order and sent(2002) the alarm
 * command. idle() runs pending main-looper work, and waitFor polls for results produced on the
 * app's own threads.
 */
package com.vallevan.player.liveview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallevan.player.MCApplication;
import com.vallevan.player.MainFlow;
import com.vallevan.player.R;
import com.vallevan.player.managers.MCFileManager;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.IOTEntity;
import com.vallevan.player.popup.EmergencyCallDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import object.p2pipcam.nativecaller.NativeCaller;

import static com.vallevan.player.liveview.LiveViewRig.DID;
import static com.vallevan.player.liveview.LiveViewRig.called;
import static com.vallevan.player.liveview.LiveViewRig.frame;
import static com.vallevan.player.liveview.LiveViewRig.idle;
import static com.vallevan.player.liveview.LiveViewRig.open;
import static com.vallevan.player.liveview.LiveViewRig.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live view's jobs, reached as the camera list starts it and played through the NativeCaller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewActivityTest {

    @Test
    public void watchLive_streamStartsAndTheFirstFrameHidesTheProgress() {
        LiveViewActivity a = open();
        assertTrue(called("StartPPPPLivestream"));
        // One command goes out at start: stream 2 with audio on.
        assertEquals(Arrays.asList("livestream.cgi?streamid=2&audio=1"), sent(2000));
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressLayout).getVisibility());

        // A single 64x36 frame is enough to hide the progress and show the quality button.
        frame(64, 36, 0);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progressLayout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnLiveViewSwitch3).getVisibility());
    }

    @Test
    public void watchLive_endsWhenTheCameraIsLostOrTurnsPrivacyOn() {
        LiveViewActivity a = open();
        // Status 0 for the camera counts as lost. The screen closes with a toast and RESULT_OK
        // with timeout_error set.
        NativeCaller.sendStatus(DID, 0, 0);
        idle();
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.live_view_network_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("timeout_error", false));

        // A second open starts from a cleared call record, because LiveViewRig.open clears it.
        a = open();
        frame(64, 36, 0);
        // A reply containing privacy=on stops the stream and returns the camera with privacy 1. It
        // also records privacy mode for the DID in the application, while timeout_error stays
        // false.
        NativeCaller.sendReply(DID, 264, "privacy=on");
        idle();
        assertTrue(a.isFinishing());
        assertTrue(called("StopPPPPLivestream"));
        Intent result = MainFlow.parcelled(shadowOf(a).getResultIntent());
        assertFalse(result.getBooleanExtra("timeout_error", true));
        assertEquals(1, ((CameraEntity) result.getParcelableExtra("camera_entity")).getPrivacy());
        assertTrue(MCApplication.getInstance().isPrivacyMode(DID));
    }

    @Test
    public void watchLive_noVideoFor10sReturnsToTheList() throws Exception {
        LiveViewActivity a = open();
        // The test sleeps past the 10 s without video that its name states, then idles so the
        // pending work on the main looper runs.
        Thread.sleep(10500);
        idle();
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("timeout_error", false));
    }

    @Test
    public void streamQuality_hdRestartsTheStreamOnProfile1() {
        LiveViewActivity a = open();
        frame(64, 36, 0);
        Button quality = a.findViewById(R.id.btnLiveViewSwitch3);
        quality.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnLiveViewSwitch4).getVisibility());
        NativeCaller.clearSent();

        // Switching to HD sends two commands in order, stream 0 without audio and then stream 1
        // with audio. The progress shows again until a frame arrives.
        a.findViewById(R.id.btnLiveViewSwitch4).performClick();
        assertEquals(Arrays.asList("livestream.cgi?streamid=0&audio=0", "livestream.cgi?streamid=1&audio=1"), sent(2000));
        assertEquals(a.getString(R.string.live_view_button_hd), quality.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressLayout).getVisibility());
        // The new 128x72 frame from the restarted stream hides the progress again.
        frame(128, 72, 0);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progressLayout).getVisibility());

        a.findViewById(R.id.btnLiveViewSwitch5).performClick();
        // This is the fourth command since clearSent: two came from the HD switch, and the switch
        // back sends at least two, the second for stream 2.
        assertEquals("livestream.cgi?streamid=2&audio=1", sent(2000).get(3));
        assertEquals(a.getString(R.string.live_view_button_vga), quality.getText().toString());
    }

    /**
     * Builds and dispatches one MotionEvent with a pointer for each x,y pair, ids 0 to n-1, timed
     * at the current uptime. For example, four floats give two pointers.
     */
    private static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void zoomByPinchPanAndDoubleTapReset_thenLandscape() {
        ActivityController<LiveViewActivity> c = LiveViewRig.open(LiveViewRig.camera("H200"), new ArrayList<IOTEntity>());
        LiveViewActivity a = c.get();
        frame(64, 36, 0);
        View video = a.findViewById(R.id.contentLayout);
        // A pinch: the second pointer moves from x 120 to 200 while the first stays at 100,
        // widening the gap from 20 to 100 px. That counts as one zoom step.
        touch(video, MotionEvent.ACTION_DOWN, 100, 100);
        touch(video, MotionEvent.ACTION_POINTER_2_DOWN, 100, 100, 120, 100);
        touch(video, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
        touch(video, MotionEvent.ACTION_POINTER_2_UP, 100, 100, 200, 100);
        touch(video, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(1, a.zoomStatNum);
        assertTrue(a.zoom);

        // a drag while zoomed pans half a step
        touch(video, MotionEvent.ACTION_DOWN, 300, 100);
        // A 290 px drag to the left counts as one moveRight step.
        touch(video, MotionEvent.ACTION_MOVE, 10, 100);
        touch(video, MotionEvent.ACTION_UP, 10, 100);
        assertEquals(1, a.moveRightStatNum);

        touch(video, MotionEvent.ACTION_DOWN, 100, 100);
        touch(video, MotionEvent.ACTION_UP, 100, 100);
        // This second down right after a tap is a double tap, which resets the zoom step count and
        // the zoom flag.
        touch(video, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(0, a.zoomStatNum);
        assertFalse(a.zoom);

        RuntimeEnvironment.setQualifiers("+land");
        // After the qualifier switch the configuration change is delivered; landscape hides the
        // toolbar and bottom bar and shows the landscape menu and status bar.
        c.configurationChange(new Configuration(a.getResources().getConfiguration()));
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bottomLayout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.landscapeMenuLayout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.landscapeStatusbarLayout).getVisibility());
    }

    @Test
    public void listenToTheCameraAndTalkWithTheMicrophone() throws Exception {
        LiveViewActivity a = open();
        frame(64, 36, 0);
        // Counts the bytes that reach any AudioTrack, to prove the camera's audio is played.
        final int[] played = {0};
        ShadowAudioTrack.addAudioDataListener((track, audioData, format) -> played[0] += audioData.length);
        View speaker = a.findViewById(R.id.btnSearchSpeaker);
        // the speaker state is kept from an earlier live view
        if (speaker.isSelected()) speaker.performClick();
        // Turning the speaker on starts audio on the camera, and 320 bytes sent from it must reach
        // playback. waitFor is needed because playback runs on an app thread.
        speaker.performClick();
        assertTrue(called("PPPPStartAudio"));
        assertTrue(speaker.isSelected());
        NativeCaller.sendAudio(new byte[320], 320);
        LiveViewRig.waitFor(() -> played[0] >= 320);
        speaker.performClick();
        assertTrue(called("PPPPStopAudio"));
        assertFalse(speaker.isSelected());

        // talk needs RECORD_AUDIO: the first press only asks for it
        View mic = a.findViewById(R.id.btnMic);
        touch(mic, MotionEvent.ACTION_DOWN, 5, 5);
        // Request code 1 asks for the microphone permission; talk has not started yet.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        assertFalse(called("PPPPStartTalk"));
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Grant code 0 is PackageManager.PERMISSION_GRANTED, and the result is delivered by hand
        // as the system would.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});

        touch(mic, MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(called("PPPPStartTalk"));
        // Capture is disabled while talking and enabled again on release.
        assertFalse(a.findViewById(R.id.btnCapture).isEnabled());
        LiveViewRig.waitFor(() -> talkPackets().size() > 1);
        // The first two talk packets carry arg 1 and then 2.
        assertEquals(1, talkPackets().get(0).arg);
        assertEquals(2, talkPackets().get(1).arg);
        touch(mic, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(called("PPPPStopTalk"));
        assertTrue(a.findViewById(R.id.btnCapture).isEnabled());
    }

    /**
     * Keeps only the recorded PPPPTalkAudioData calls, in the order they were sent.
     */
    private static ArrayList<NativeCaller.Call> talkPackets() {
        ArrayList<NativeCaller.Call> out = new ArrayList<>();
        for (NativeCaller.Call c : NativeCaller.sent()) if (c.method.equals("PPPPTalkAudioData")) out.add(c);
        return out;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void snapshotSavesTheNextFrameAsJpegInTheCamerasFolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LiveViewActivity a = open();
        frame(64, 36, 0);
        final File folder = MCFileManager.getNewExternalPath(a, DID);
        // The capture button arms the snapshot, and the next frame, number 1, is the one saved.
        a.findViewById(R.id.btnCapture).performClick();
        frame(64, 36, 1);
        // the saved picture is announced to the media scanner
        LiveViewRig.waitFor(() -> scanned(".jpg"));
        assertEquals(1, jpegs(folder).length);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        byte[] jpeg = Files.readAllBytes(jpegs(folder)[0].toPath());
        // Only the bounds are decoded, enough to check the saved picture is 64x36 like the frame.
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
        assertEquals(64, o.outWidth);
        assertEquals(36, o.outHeight);
    }

    /**
     * True once any media-scanner broadcast names a file ending in ext.
     */
    private static boolean scanned(String ext) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && i.getDataString().endsWith(ext)) return true;
        }
        return false;
    }

    private static File[] jpegs(File folder) {
        File[] files = folder.listFiles((d, n) -> n.endsWith(".jpg"));
        // listFiles returns null when the folder is missing, so the empty array lets the count
        // assertion fail cleanly instead of throwing.
        return files == null ? new File[0] : files;
    }

    @Test
    public void recordClipWritesTheCamerasH264ToAFile_whenThereIsSpace() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LiveViewActivity a = open();
        frame(64, 36, 0);
        View rec = a.findViewById(R.id.btnRec);
        rec.performClick();
        // With no storage stats registered, the first press shows the size toast and records
        // nothing.
        assertEquals(a.getString(R.string.sd_card_size_show), ShadowToast.getTextOfLatestToast());

        // Registers 100000 total, free and available blocks for external storage, so the second
        // press starts recording.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        rec.performClick();
        // The quality button is disabled while a clip is recording.
        assertFalse(a.findViewById(R.id.btnLiveViewSwitch3).isEnabled());
        byte[] h264 = {0, 0, 0, 1, 0x65, 1, 2, 3};
        for (int i = 0; i < 5; i++) NativeCaller.sendH264Data(DID, h264, h264.length, 0);
        rec.performClick();
        idle();
        assertEquals(a.getString(R.string.rec_end), ShadowToast.getTextOfLatestToast());
        File[] clips = MCFileManager.getNewExternalPath(a, DID).listFiles((d, n) -> n.endsWith(".avi"));
        assertEquals(1, clips.length);
        // The clip must be larger than the 40 raw bytes fed in.
        assertTrue(clips[0].length() > 5 * h264.length);
    }

    @Test
    public void sosOpensTheEmergencyContacts_alarmAndLampAreSentToTheCamera() {
        CameraEntity camera = LiveViewRig.camera("H200");
        camera.setLamp(1);
        LiveViewActivity a = LiveViewRig.open(camera, new ArrayList<IOTEntity>()).get();
        a.findViewById(R.id.fab42).performClick();
        // Request code 2 asks for the call permission, and the contacts dialog appears only once
        // it is granted.
        assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
        assertFalse(ShadowDialog.getLatestDialog() instanceof EmergencyCallDialog);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        a.findViewById(R.id.fab42).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof EmergencyCallDialog);

        a.findViewById(R.id.fab52).performClick();
        // The alarm button sends its command under message id 2002.
        assertEquals(Arrays.asList("p2p_msg.cgi?soundalarm=0"), sent(2002));

        // the lamp command's reply must not be taken for the camera's privacy state
        MCApplication.getInstance().addPrivacyMode(DID, true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab62).getVisibility());
        NativeCaller.clearSent();
        a.findViewById(R.id.fab62).performClick();
        NativeCaller.Call lamp = NativeCaller.sent().get(0);
        assertEquals("p2p_msg.cgi?lamp=1", lamp.text);
        // The reply is sent with the lamp command's own message id. Privacy mode must still be
        // true afterwards.
        NativeCaller.sendReply(DID, lamp.arg, "ver=X-1.3.7|led=on|");
        idle();
        assertTrue(MCApplication.getInstance().isPrivacyMode(DID));
    }

    @Test
    public void doorSensorIconsFollowTheIotBroadcast() throws Exception {
        IOTEntity door = new IOTEntity();
        door.setIotLink(7);
        door.setIotMac("00:11:22:33:44:55");
        door.setIotValue(0);
        IOTEntity other = new IOTEntity();
        other.setIotLink(8);
        ArrayList<IOTEntity> iots = new ArrayList<>(Arrays.asList(door, other));
        LiveViewActivity a = LiveViewRig.open(LiveViewRig.camera("H200"), iots).get();
        LinearLayout row = a.findViewById(R.id.layout_iot_door);
        // Only the sensor linked to 7, the camera's idx, gets an icon; value 0 shows the opened
        // door.
        assertEquals(1, row.getChildCount());
        assertEquals(R.drawable.iot_door_opened_sm, iconOf(row.getChildAt(0)));

        Intent push = new Intent("com.vallevan.player.iot.action.IOTSenserReceive.LiveViewActivity");
        push.putExtra("mac", "00:11:22:33:44:55");
        push.putExtra("update_time", "2024-05-01 10:00:00");
        push.putExtra("battery", "3");
        push.putExtra("value", "1");
        // The broadcast is matched by the sensor MAC, and value "1" switches the icon to closed.
        a.sendBroadcast(push);
        idle();
        assertEquals(1, row.getChildCount());
        assertEquals(R.drawable.iot_door_closed_sm, iconOf(row.getChildAt(0)));

        // the same broadcast from another installed app changes nothing
        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = "com.example.other";
        shadowOf(a.getPackageManager()).installPackage(otherApp);
        // The same broadcast sent from another package's context carries value "0". The icon
        // staying closed shows it is ignored.
        a.createPackageContext(otherApp.packageName, 0).sendBroadcast(push.putExtra("value", "0"));
        idle();
        assertEquals(R.drawable.iot_door_closed_sm, iconOf(row.getChildAt(0)));
    }

    /**
     * Reads the resource id the ImageView's drawable was created from.
     */
    private static int iconOf(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }
}
