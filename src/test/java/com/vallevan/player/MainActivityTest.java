/*
 * Tests of the camera list driven through real sign-ins against the portal that MainFlow starts
 * for each test, with NativeCaller recording each native call made to a camera and letting the
 * test push back connection status, snapshots and setting replies. Rows are checked after these
 * events: online or offline text, thumbnail, sensor pages, privacy lock, and the password popups
 * that guard the live view and the edit screen of a privacy camera, each opening its own camera.
 * Returning from a registration signs in again and refreshes the list, and the notice the login
 * reports is shown until dismissed for its number, fetched without holding up the list even when
 * its host is slow.
 */
package com.vallevan.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevan.player.iot.register.RegisterIotDoorStep1Activity;
import com.vallevan.player.liveview.EditCameraActivity;
import com.vallevan.player.liveview.LiveViewActivity;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.register.RegisterCamActivity;
import com.vallevan.stubs.portal.PortalStandIn;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import object.p2pipcam.nativecaller.NativeCaller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * MainFlow.start gives a fresh portal with one account and a connected Wi-Fi network; clearing
     * the recorded calls makes sent() see only this test's.
     */
    @Before
    public void setUp() throws Exception {
        MainFlow.start();
        NativeCaller.clearSent();
    }

    @After
    public void tearDown() {
        MainFlow.stop();
    }

    /**
     * True when any recorded native call has this method and camera DID, and, unless text is null,
     * exactly this text; null text matches any call of that method, as used for StartPPPP and
     * StopPPPP.
     */
    static boolean sent(String method, String did, String text) {
        for (NativeCaller.Call c : NativeCaller.sent()) {
            if (c.method.equals(method) && did.equals(c.did) && (text == null || text.equals(c.text))) return true;
        }
        return false;
    }

    /**
     * A blank 32 by 18 bitmap as JPEG bytes, so the row's thumbnail can be recognised by its width
     * of 32.
     */
    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The login's cameras and sensors, each camera connected, online with its snapshot; the FAB menu's
     *  registrations, and the new login that refreshes the list when one returns. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraListFollowsLoginAndCameras() throws Exception {
        // registerCamera returns the camera's index, which the sensor is registered under so it
        // shows on this camera's row.
        String cam = MainFlow.portal.registerCamera(MainFlow.userIdx, "Front", "SN-1", "DID-1", "MNC-H200", "00:11");
        MainFlow.portal.registerSensor(MainFlow.userIdx, cam, "Porch", "U1", "AA:01", "AA:01", "D100", "1.0");
        // The event time is given without a zone; the assertion further down reads it as UTC and
        // expects it shown in the device's zone to the minute.
        MainFlow.portal.addSensorEvent("AA:01", 1, 1, 3, "2024-05-06 12:30:00");
        MainActivity main = MainFlow.main(MainFlow.login()).get();
        // Connecting starts after the list is built and the portal replies arrive, so the test
        // waits for the StartPPPP call before sending events for this camera.
        MainFlow.waitFor(() -> sent("StartPPPP", "DID-1", null));

        NativeCaller.sendStatus("DID-1", 0, 2);
        NativeCaller.sendSnapshot("DID-1", jpeg());
        shadowOf(getMainLooper()).idle();
        // After these status and snapshot events the app has sent p2p_msg.cgi to the camera, and
        // the row shows Online with the snapshot as its thumbnail.
        assertTrue(sent("PPPPSendToCamera", "DID-1", "p2p_msg.cgi"));
        ListView list = main.findViewById(R.id.listView);
        View row = list.getChildAt(0);
        assertEquals("Online >", ((TextView) row.findViewById(R.id.btn_live)).getText().toString());
        assertEquals(32, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img_thumb)).getDrawable()).getBitmap().getWidth());
        ViewGroup pager = row.findViewById(R.id.pager_iot);
        // The first page of the row's sensor pager belongs to the registered sensor, whose event
        // shows it Closed.
        assertEquals("Closed", ((TextView) pager.getChildAt(0).findViewById(R.id.txt_status_iot_door)).getText().toString());
        assertEquals(LocalDateTime.of(2024, 5, 6, 12, 30).atZone(ZoneOffset.UTC).withZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), ((TextView) pager.getChildAt(0).findViewById(R.id.txt_date_iot)).getText().toString());
        // the strip holds the page item's name, state, battery and time
        View page = pager.getChildAt(0), texts = (View) page.findViewById(R.id.txt_date_iot).getParent();
        // The text column is measured with no size limit, and with the page's padding it must
        // still fit the pager's height, so none of the four lines is cut off.
        texts.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(page.getPaddingTop() + texts.getMeasuredHeight() + page.getPaddingBottom() <= pager.getHeight());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With coarse location granted and GPS on, the sensor item of the FAB menu starts the door
        // sensor registration for a result.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.findViewById(R.id.menu_sub_sensor).performClick();
        ShadowActivity.IntentForResult sensor = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RegisterIotDoorStep1Activity.class.getName(), sensor.intent.getComponent().getClassName());
        main.findViewById(R.id.menu_sub_cam).performClick();
        ShadowActivity.IntentForResult reg = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RegisterCamActivity.class.getName(), reg.intent.getComponent().getClassName());

        // The new camera is added to the portal before the registration result comes back, so only
        // the refresh that follows can bring it into the list.
        MainFlow.portal.registerCamera(MainFlow.userIdx, "Garage", "SN-2", "DID-2", "MNC-H200", "00:22");
        shadowOf(main).receiveResult(reg.intent, Activity.RESULT_OK, null);
        // An adapter count of 3 shows the refreshed list from the new sign-in has arrived.
        MainFlow.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, list.getAdapter().getCount());
        MainFlow.waitFor(() -> sent("StartPPPP", "DID-2", null));
        // This status leads the app to stop the connection to the new camera with StopPPPP and
        // show it Offline in the second row.
        NativeCaller.sendStatus("DID-2", 0, 3);
        shadowOf(getMainLooper()).idle();
        assertTrue(sent("StopPPPP", "DID-2", null));
        assertEquals("Offline", ((TextView) list.getChildAt(1).findViewById(R.id.btn_live)).getText().toString());
    }

    /** A privacy camera's live view and "more" (edit) ask for the account password, each for its own camera. */
    @Test
    public void privacyAndMoreDialogsOpenTheirOwnCamera() throws Exception {
        MainFlow.portal.registerCamera(MainFlow.userIdx, "Front", "SN-1", "DID-1", "MNC-H200", "00:11");
        MainFlow.portal.registerCamera(MainFlow.userIdx, "Back", "SN-2", "DID-2", "MNC-H200", "00:22");
        // online brings both cameras up with privacy off; the replies below then turn privacy on
        // for both.
        MainActivity main = MainFlow.online(MainFlow.login(), "DID-1", "DID-2");
        NativeCaller.sendReply("DID-1", 264, "privacy=on");
        NativeCaller.sendReply("DID-2", 264, "privacy=on");
        shadowOf(getMainLooper()).idle();
        ListView list = main.findViewById(R.id.listView);
        // The second row shows the lock once its privacy reply is handled.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.img_lock).getVisibility());

        // The first camera's password popup is closed without confirming, so the next popup must
        // still open the second camera, not the first.
        list.getChildAt(0).findViewById(R.id.btn_live).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        list.getChildAt(1).findViewById(R.id.btn_live).performClick();
        // The intent is parcelled as the system would hand it on, so the camera entity must
        // survive writing and reading back.
        Intent live = MainFlow.parcelled(confirm("secret1", main));
        assertEquals(LiveViewActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("DID-2", ((CameraEntity) live.getParcelableExtra("camera_entity")).getDid());
        // back from the live view, the camera keeps its lock
        LiveViewActivity view = Robolectric.buildActivity(LiveViewActivity.class, live).setup().get();
        view.onBackPressed();
        shadowOf(main).receiveResult(live, Activity.RESULT_OK, MainFlow.parcelled(shadowOf(view).getResultIntent()));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.img_lock).getVisibility());

        list.getChildAt(0).findViewById(R.id.btn_more).performClick();
        // A wrong password starts no screen, so confirm returns null, and the failure toast shows.
        assertEquals(null, confirm("wrong", main));
        assertEquals(main.getString(R.string.privacy_mode_off_failed), ShadowToast.getTextOfLatestToast());
        list.getChildAt(1).findViewById(R.id.btn_more).performClick();
        Intent edit = confirm("secret1", main);
        assertEquals(EditCameraActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("DID-2", ((CameraEntity) edit.getParcelableExtra("camera_entity")).getDid());
    }

    /** Types the password into the open password popup, confirms, and returns the screen it opened. */
    private static Intent confirm(String password, MainActivity main) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.box_email)).setText(password);
        dialog.findViewById(R.id.btn_confirm).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The login's notice number brings the notice host's text up until "don't show again" for that number. */
    @Test
    public void noticeShowsUntilDismissedForItsNumber() throws Exception {
        // The login reports notice number 3, and the notice text is fetched afterwards for the
        // list to show.
        MainFlow.portal.setNotice(3, "Maintenance tonight\nfrom 1 to 2 am");
        MainFlow.main(MainFlow.login());
        MainFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Maintenance tonight\nfrom 1 to 2 am", ((TextView) notice.findViewById(R.id.txt_message)).getText().toString());
        notice.findViewById(R.id.btn_confirm).performClick();

        MainFlow.main(MainFlow.login());
        // After OK on notice 3, a new sign-in with the same number brings no new dialog, so the
        // latest dialog is still the dismissed one.
        assertEquals(notice, ShadowDialog.getLatestDialog());
        MainFlow.portal.setNotice(4, "New firmware\nis out");
        MainFlow.main(MainFlow.login());
        // A new number brings the notice up again with its new text.
        MainFlow.waitFor(() -> ShadowDialog.getLatestDialog() != notice);
        assertEquals("New firmware\nis out", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_message)).getText().toString());
    }

    /** A notice host that is slow to answer holds the camera list up for nothing; its notice follows when it comes. */
    @Test
    public void aSlowNoticeHostDoesNotHoldUpTheCameraList() throws Exception {
        // The text is left empty here; it comes from the local host below, which the notice fetch
        // is pointed at.
        MainFlow.portal.setNotice(5, ""); // the login reports notice 5; its text comes from the slow host below
        Intent login = MainFlow.login();
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // Port 0 takes any free port, bound to loopback with a backlog of one for the single
        // request expected.
        try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = host.accept()) {
                    // The host accepts the request but holds its answer until released, or for at
                    // most 10 seconds.
                    release.await(10, TimeUnit.SECONDS);
                    answered.set(true);
                    // An HTTP/1.0 status line, a blank line and the body; closing the socket ends
                    // the body.
                    s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nSlow news\nfor all".getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            // The property is set before the list opens, so the notice request goes to this slow
            // host.
            System.setProperty(PortalStandIn.NOTICE_PROPERTY, "http://127.0.0.1:" + host.getLocalPort());
            MainFlow.main(login);
            // The list was built while the host still held its answer, so the notice fetch did not
            // block it.
            assertFalse(answered.get());
            release.countDown();
            // Once released, the late answer still arrives as the notice dialog with the host's
            // text.
            MainFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals("Slow news\nfor all", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_message)).getText().toString());
        }
    }
}
