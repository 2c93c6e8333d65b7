/*
 * Decodes the QR code the registration screen draws and checks each line of its text. Before each
 * test the default time zone is set to Asia/Seoul and the user index to "7"; afterwards the saved
 * zone is put back. A wireless code has seven lines: name, user index, 16-character udid, SSID,
 * password, security word and zone index. A cable code has four: name, user index, udid and zone
 * index. wireless builds the intent step two would send, and payload opens the screen and splits
 * the decoded text.
 */
package com.vallevan.player.register;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.vallevan.player.MCApplication;
import com.vallevan.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterCamQRcodeActivityTest {

    private TimeZone zone;

    @Before
    public void setUp() {
        // TimeZone's default applies to the whole JVM, so it is saved here and restored in
        // tearDown.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        MCApplication.getInstance().setUserIDX("7");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Builds the wireless extras with camera_type 1; enc is the scan result's capability string,
     * or null.
     */
    private static Intent wireless(String name, String ssid, String password, String enc) {
        return new Intent().putExtra("cameraName", name).putExtra("ssid", ssid).putExtra("password", password)
                .putExtra("enc", enc).putExtra("camera_type", 1).putExtra("is_wireless_setup", true);
    }

    private static String[] payload(Intent intent) throws Exception {
        Activity qr = Robolectric.buildActivity(RegisterCamQRcodeActivity.class, intent).setup().get();
        // The -1 limit keeps trailing empty strings, so an empty last field still counts in the
        // length and stays as "".
        return RegisterTestSupport.decodeQr((ImageView) qr.findViewById(R.id.ivQrcode)).split("\n", -1);
    }

    @Test
    public void wirelessCodeCarriesNameUserUdidNetworkAndZoneAndNextWaitsForThatUdid() throws Exception {
        Activity qr = Robolectric.buildActivity(RegisterCamQRcodeActivity.class,
                wireless("Porch", "Home", "secret1", "[WPA2-PSK-CCMP][ESS]")).setup().get();
        String[] lines = RegisterTestSupport.decodeQr((ImageView) qr.findViewById(R.id.ivQrcode)).split("\n", -1);

        assertEquals(7, lines.length);
        assertEquals("Porch", lines[0]);
        assertEquals("7", lines[1]);
        assertEquals(16, lines[2].length());
        assertEquals("Home", lines[3]);
        assertEquals("secret1", lines[4]);
        assertEquals("aes", lines[5]);
        // "32" is what the code writes for Asia/Seoul; the cable test below expects the same
        // value.
        assertEquals("32", lines[6]);

        qr.findViewById(R.id.toolbarBottomBtnNext).performClick();
        Intent next = shadowOf(qr).getNextStartedActivity();
        assertEquals(RegisterCamCompletionActivity.class.getName(), next.getComponent().getClassName());
        // Next hands the same udid to the completion screen, which waits for a camera registering
        // with it.
        assertEquals(lines[2], next.getStringExtra("udid"));
    }

    @Test
    public void securityMapsToAesWepOrOpenAndAnUnknownZoneGivesIndexZero() throws Exception {
        assertEquals("wep", payload(wireless("Porch", "Home", "secret1", "[WEP][ESS]"))[5]);
        assertEquals("open", payload(wireless("Porch", "Home", "0", "[ESS]"))[5]);
        assertEquals("", payload(wireless("Porch", "Home", "0", null))[5]);

        // Switching to GMT changes only the last line, which becomes "0".
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        assertEquals("0", payload(wireless("Porch", "Home", "secret1", "[WPA2-PSK-CCMP][ESS]"))[6]);
    }

    @Test
    public void cableCodeHasNoNetworkAndKeepsNonLatinNames() throws Exception {
        String[] lines = payload(new Intent().putExtra("cameraName", "현관 카메라").putExtra("is_wireless_setup", false));

        // Four lines, because a cable code has no SSID, password or security word; the Korean name
        // survives encoding unchanged.
        assertEquals(4, lines.length);
        assertEquals("현관 카메라", lines[0]);
        assertEquals("7", lines[1]);
        assertEquals("32", lines[3]);
    }
}
