/*
 * Tests wireless step two. setUp gives the WifiManager three scan results: WPA2 "Home" at 2437
 * MHz, WPA2 "Home5G" at 5180 MHz and open "Cafe" at 2412 MHz. connect sets the phone's current
 * connection, and step2 clicks through step one for a camera type and builds step two from the
 * intent that click started. The first test covers the prefilled SSID, the checks on Next, the
 * filtered network list and the locked no-password box for an open network. It also checks the
 * extras sent to the QR screen. The second test shows a connected 5 GHz network refused for type 1
 * but passed on for type 0.
 */
package com.vallevan.player.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.vallevan.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterCamWirelessTest {

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // 2437 and 2412 MHz are 2.4 GHz channels and 5180 MHz is in the 5 GHz band; the list and
        // the 5 GHz check go by these frequencies.
        shadowOf(wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "aa:bb:cc:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2437),
                ShadowScanResult.newInstance("Home5G", "aa:bb:cc:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40, 5180),
                ShadowScanResult.newInstance("Cafe", "aa:bb:cc:00:00:03", "[ESS]", -60, 2412)));
    }

    private static WifiManager wifi() {
        // Each call looks the WifiManager up again; the shadow keeps its scan results and
        // connection info across calls.
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The phone joins the network with this access point (one of the scan results). */
    private static void connect(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // WifiInfo reports SSIDs wrapped in double quotes; step two shows "Home" without them.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(3);
        shadowOf(wifi()).setConnectionInfo(info);
    }

    private static Activity step2(int cameraType) {
        Activity step1 = Robolectric.buildActivity(RegisterCamWirelessStep1Activity.class,
                new Intent().putExtra("camera_type", cameraType)).setup().get();
        // Step one's Next builds the intent that carries camera_type on to step two.
        step1.findViewById(R.id.toolbarBottomBtnNext).performClick();
        return Robolectric.buildActivity(RegisterCamWirelessStep2Activity.class,
                shadowOf(step1).getNextStartedActivity()).setup().get();
    }

    @Test
    public void connectedWifiIsFilledInAndAPickedNetworkGoesToTheQrCodeWithItsSecurity() {
        connect("Home", "aa:bb:cc:00:00:01");
        Activity step2 = step2(1);
        EditText ssid = step2.findViewById(R.id.etSSID);
        EditText password = step2.findViewById(R.id.etPassword);
        assertEquals("Home", ssid.getText().toString());
        // The connected "Home" is WPA2, so the no-password box starts unchecked.
        assertFalse(((CheckBox) step2.findViewById(R.id.checkPassword)).isChecked());

        // The checks run in order: first an empty name puts an error on the field, then, with a
        // name, an empty password gives a toast and nothing starts.
        step2.findViewById(R.id.toolbarBottomBtnNext).performClick();
        assertEquals(step2.getString(R.string.setting_name_select_view_error_camera_name),
                ((EditText) step2.findViewById(R.id.etCameraName)).getError().toString());
        ((EditText) step2.findViewById(R.id.etCameraName)).setText("Porch");
        step2.findViewById(R.id.toolbarBottomBtnNext).performClick();
        assertEquals(step2.getString(R.string.register_cam_wireless2_view_error_message_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step2).getNextStartedActivity());

        // The scan list leaves out 5 GHz networks for this model.
        step2.findViewById(R.id.etSSID_temp).performClick();
        // Tapping the SSID field shows the scan list; idling lets it fill.
        shadowOf(getMainLooper()).idle();
        ListView list = step2.findViewById(R.id.list_wifi);
        // Two rows remain, "Home" then "Cafe", so position 1 is the open network.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Cafe", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        // Picking a row hides the list and copies the SSID into the field.
        assertEquals(View.GONE, step2.findViewById(R.id.layout_wifilist).getVisibility());
        assertEquals("Cafe", ssid.getText().toString());
        // The picked network is open, so the no-password box is ticked and locked.
        CheckBox noPassword = step2.findViewById(R.id.checkPassword);
        assertTrue(noPassword.isChecked());
        assertFalse(noPassword.isEnabled());

        // The password typed here is not what is sent: with the box ticked, the QR intent carries
        // "0".
        password.setText("secret1");
        step2.findViewById(R.id.toolbarBottomBtnNext).performClick();
        Intent qr = shadowOf(step2).getNextStartedActivity();
        assertEquals(RegisterCamQRcodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("Porch", qr.getStringExtra("cameraName"));
        assertEquals("Cafe", qr.getStringExtra("ssid"));
        assertEquals("0", qr.getStringExtra("password"));
        // enc is the picked scan result's capability string, unchanged.
        assertEquals("[ESS]", qr.getStringExtra("enc"));
        // camera_type 1 set on step one comes through step two untouched.
        assertEquals(1, qr.getIntExtra("camera_type", -1));
        assertTrue(qr.getBooleanExtra("is_wireless_setup", false));
    }

    @Test
    public void aConnected5GhzNetworkIsRefusedExceptForModelZero() {
        connect("Home5G", "aa:bb:cc:00:00:02");
        // The phone is on "Home5G" at 5180 MHz while camera type 1 is chosen.
        Activity step2 = step2(1);
        ((EditText) step2.findViewById(R.id.etCameraName)).setText("Porch");
        ((EditText) step2.findViewById(R.id.etPassword)).setText("secret1");
        step2.findViewById(R.id.toolbarBottomBtnNext).performClick();
        // The 5 GHz refusal comes as a toast, and nothing is started.
        assertEquals(step2.getString(R.string.register_cam_wireless2_view_error_message_5g), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step2).getNextStartedActivity());

        // A 2.4 GHz network picked from the list stays free of the 5 GHz error when the field is tapped again.
        EditText ssid = step2.findViewById(R.id.etSSID);
        step2.findViewById(R.id.etSSID_temp).performClick();
        shadowOf(getMainLooper()).idle();
        ((ListView) step2.findViewById(R.id.list_wifi)).performItemClick(null, 0, 0);
        step2.findViewById(R.id.etSSID_temp).performClick();
        assertNull(ssid.getError());

        // With type 0 the same 5 GHz connection goes through, and its SSID and capability string
        // reach the QR intent.
        step2 = step2(0);
        ((EditText) step2.findViewById(R.id.etCameraName)).setText("Porch");
        ((EditText) step2.findViewById(R.id.etPassword)).setText("secret1");
        step2.findViewById(R.id.toolbarBottomBtnNext).performClick();
        Intent qr = shadowOf(step2).getNextStartedActivity();
        assertEquals("Home5G", qr.getStringExtra("ssid"));
        assertEquals("[WPA2-PSK-CCMP][ESS]", qr.getStringExtra("enc"));
    }
}
