/*
 * Drives the three door-sensor registration screens under Robolectric against a portal server and
 * a simulated door sensor, both started in setUp and stopped in tearDown. setUp creates a portal
 * user, stores that user's index, name and password in the application singleton, and registers
 * one camera that step 2 later offers for linking. The first test walks the whole path: the sensor
 * scan, joining its network, choosing the home network, naming the sensor, linking the camera and
 * reaching the main screen. The second test checks that leaving step 2 releases the phone's
 * listening port, so a new step 2 can still receive the sensor's report. Waits use
 * RegisterTestSupport.waitUntil because the sensor exchange runs off the main thread.
 */
package com.vallevan.player.iot.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevan.player.MCApplication;
import com.vallevan.player.MainActivity;
import com.vallevan.player.R;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.IOTEntity;
import com.vallevan.player.register.RegisterTestSupport;
import com.vallevan.stubs.portal.PortalStandIn;
import com.vallevan.stubs.sensor.DoorSensorStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that the timers' System.currentTimeMillis follows the test's clock.
@Config(instrumentedPackages = {"com.vallevan.player.register", "com.vallevan.player.iot.register"})
public class RegisterIotDoorTest {

    private PortalStandIn portal;
    private DoorSensorStandIn sensor;
    // Passed to steps 1 and 2 as the "camera_list" extra; its single entry's idx is what the
    // registered sensor must end up linked to.
    private final ArrayList<CameraEntity> cameras = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        portal = new PortalStandIn(0);
        portal.start();
        // addUser returns the portal's index for the user, which the app sends as the owner in its
        // registration requests.
        String user = portal.addUser("camuser1", "secret1", "Kim", "kim@example.com");
        MCApplication app = MCApplication.getInstance();
        app.setUserIDX(user);
        app.setUserName("camuser1");
        app.setUserPassword("secret1");
        CameraEntity porch = new CameraEntity();
        // The camera index comes from the portal, and the last assertion parses it as an int, so
        // it must be numeric.
        porch.setIdx(portal.registerCamera(user, "Porch", "SN0001", "DID-0001", "MNC-H200", "AA:BB:CC:DD:EE:99"));
        porch.setName("Porch");
        porch.setPublicMAC("AA:BB:CC:DD:EE:99");
        cameras.add(porch);
        // The sensor gets the portal, its own MAC, and two networks as SSID, auth and MAC triples
        // (Home WPA2PSK and Cafe OPEN). These are the two rows the network dialog must list.
        sensor = new DoorSensorStandIn(portal, "00:11:22:33:44:55",
                "Home", "WPA2PSK", "AA:BB:CC:DD:EE:02", "Cafe", "OPEN", "11:22:33:44:55:66");
    }

    @After
    public void tearDown() throws Exception {
        sensor.stop();
        portal.stop();
    }

    // Makes the phone look connected to ssid by setting the connection info of the shadow
    // WifiManager. The SSID is wrapped in double quotes, the form in which Android reports it, and
    // networkId is the value step 1 forwards as the "networkId" extra.
    private static void joinWifi(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(info).setNetworkId(networkId);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void theSensorGetsTheChosenNetworkOverSoftApRegistersAndTheListIsReloadedWithIt() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Two access points are visible, but step 1's list must hold only the sensor's own, so the
        // home network is left out of it.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "aa:bb:cc:dd:ee:02", "[WPA2-PSK-CCMP][ESS]", -40, 2437),
                ShadowScanResult.newInstance("MCNEX_IOT_DOOR_4455", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2412)));
        ActivityController<RegisterIotDoorStep1Activity> step1Controller = Robolectric.buildActivity(
                RegisterIotDoorStep1Activity.class, new Intent().putExtra("camera_list", cameras)).setup();
        Activity step1 = step1Controller.get();
        // Next stays disabled until the phone is on the sensor's network.
        assertFalse(step1.findViewById(R.id.toolbarBottomBtnNext).isEnabled());
        // The sensor's access points nearby are listed.
        ListView found = step1.findViewById(R.id.list_iot_door);
        // The list is filled asynchronously from the scan results, so the test polls until it has
        // one row.
        RegisterTestSupport.waitUntil(0, () -> found.getCount() == 1);
        assertEquals("MCNEX_IOT_DOOR_4455", ((Map<?, ?>) found.getAdapter().getItem(0)).get("key"));

        // The user joins the sensor's own network in the Wi-Fi settings and comes back.
        step1.findViewById(R.id.btnRefresh).performClick();
        // Refresh sends the user to the system Wi-Fi settings rather than rescanning in place.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(step1).getNextStartedActivity().getAction());
        joinWifi("MCNEX_IOT_DOOR_4455", 5);
        // This lifecycle cycle mimics coming back from the settings screen, and it is when step 1
        // reads the new connection made by joinWifi. Without it Next would not move on.
        step1Controller.pause().stop().restart().start().resume();
        step1.findViewById(R.id.toolbarBottomBtnNext).performClick();
        Intent toStep2 = shadowOf(step1).getNextStartedActivity();
        // The network id 5 set by joinWifi is carried into step 2.
        assertEquals(5, toStep2.getIntExtra("networkId", -1));

        // The sensor reports the networks it sees; the user picks one and names the sensor.
        Activity step2 = Robolectric.buildActivity(RegisterIotDoorStep2Activity.class, toStep2).setup().get();
        // Step 2 shows the network dialog during setup. The sensor is started only after that, so
        // its report reaches the socket step 2 is already listening on.
        Dialog wifiDialog = ShadowDialog.getLatestDialog();
        sensor.start();
        ListView networks = wifiDialog.findViewById(R.id.list_iot_door_camera);
        // Both networks from the sensor's scan list have to arrive before a row can be picked.
        RegisterTestSupport.waitUntil(0, () -> networks.getAdapter().getCount() == 2);
        assertEquals("Home", ((Map<?, ?>) networks.getAdapter().getItem(0)).get("ssid"));
        networks.performItemClick(null, 0, 0);
        wifiDialog.findViewById(R.id.btn_confirm).performClick();
        // Confirming the dialog copies the chosen row's SSID into the step 2 form.
        assertEquals("Home", ((TextView) step2.findViewById(R.id.etSSID_temp)).getText().toString());
        ((EditText) step2.findViewById(R.id.etCameraName)).setText("Front door");
        ((EditText) step2.findViewById(R.id.etPassword)).setText("secret1");
        step2.findViewById(R.id.toolbarBottomBtnNext).performClick();

        // The camera on the same access point is offered for linking.
        Dialog cameraDialog = ShadowDialog.getLatestDialog();
        ListView offered = cameraDialog.findViewById(R.id.list_iot_door_camera);
        // Exactly one camera, the single entry in cameras, is offered.
        assertEquals(1, offered.getAdapter().getCount());
        offered.performItemClick(null, 0, 0);
        cameraDialog.findViewById(R.id.btn_confirm).performClick();
        Intent toStep3 = shadowOf(step2).getNextStartedActivity();
        // Step 3 receives the MAC the sensor reported during the soft AP exchange.
        assertEquals("00:11:22:33:44:55", toStep3.getStringExtra("iot_mac"));
        // The sensor registers itself with the portal only after it has received the profile from
        // step 2.
        RegisterTestSupport.waitUntil(0, sensor::isRegistered);

        Activity step3 = Robolectric.buildActivity(RegisterIotDoorStep3Activity.class, toStep3).setup().get();
        // The test waits until step 3 has started its next activity, and only then reads the
        // message it shows.
        RegisterTestSupport.waitUntil(1500, () -> shadowOf(step3).peekNextStartedActivity() != null);
        assertEquals(step3.getString(R.string.register_cam_completion_view_error_message_register_success),
                ((TextView) step3.findViewById(R.id.tvInfo)).getText().toString());
        Intent main = shadowOf(step3).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen gets a reloaded "iot_list", whose first entry carries the new name and
        // the linked camera's index.
        ArrayList<IOTEntity> sensors = main.getParcelableArrayListExtra("iot_list");
        assertEquals("Front door", sensors.get(0).getIotName());
        assertEquals(Integer.parseInt(cameras.get(0).getIdx()), sensors.get(0).getIotLink());
    }

    @Test
    public void leavingBeforeTheSensorReportsFreesThePhonesPortForTheNextTry() throws Exception {
        // Step 2 is built directly with the extras step 1 would pass.
        Intent toStep2 = new Intent().putExtra("camera_list", cameras).putExtra("networkId", 5);
        RegisterIotDoorStep2Activity first = Robolectric.buildActivity(RegisterIotDoorStep2Activity.class, toStep2).setup().get();
        // Listening has begun once cfg and its server socket exist.
        RegisterTestSupport.waitUntil(0, () -> first.cfg != null && first.cfg.tcpSvrSocket != null);
        // Closing the question with the X stays on the screen and keeps listening.
        first.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        assertFalse(first.isFinishing());
        assertFalse(first.cfg.tcpSvrSocket.isClosed());
        // Confirming leaves this time. The second activity below can only get the sensor's report
        // if the first one gave up the port.
        first.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        RegisterIotDoorStep2Activity second = Robolectric.buildActivity(RegisterIotDoorStep2Activity.class, toStep2).setup().get();
        ListView networks = ShadowDialog.getLatestDialog().findViewById(R.id.list_iot_door_camera);
        sensor.start();
        // Reaching two networks proves the second instance is listening on the port.
        RegisterTestSupport.waitUntil(0, () -> networks.getAdapter().getCount() == 2);
        // After the sensor has reported, back followed by confirm does finish the activity.
        second.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(second.isFinishing());
    }
}
