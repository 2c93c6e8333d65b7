/*
 * Robolectric tests of the app settings screen, each reaching it by signing in through the login
 * screen and the camera list's settings button against a portal started afresh in setUp and
 * stopped in tearDown. The push switch is checked on both sides: the label and the application's
 * push flag must follow the portal's answer, and with the portal stopped the switch falls back to
 * its stored state after the network toast. The start screen and Wi-Fi warning switches need no
 * portal and write the preferences at once, and a screen opened without a signed-in account
 * finishes itself.
 */
package com.vallevan.player;

import static com.vallevan.player.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vallevan.stubs.portal.PortalStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {

    private PortalStandIn portal;

    @Before
    public void setUp() throws Exception {
        // startPortal also clears the preference singleton, so switch states stored by an earlier
        // test do not carry into this one.
        portal = startPortal();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pushSwitchTurnsPushOffThroughThePortal() throws Exception {
        AppSettingActivity settings = openSettings();
        // Push starts on for the new account, so the label shows the first push text before any
        // click.
        assertEquals(settings.getString(R.string.app_setting_view_item_push_1), text(settings, R.id.tvPush));

        click(settings, R.id.ibPush);
        // The label only changes once the portal's reply comes back on another thread, so the main
        // looper is run until it does; the latest recorded request must carry push=0.
        waitUntil(() -> text(settings, R.id.tvPush).equals(settings.getString(R.string.app_setting_view_item_push_2)));
        assertFalse(MCApplication.getInstance().isPush());
        assertTrue(portal.requests().get(portal.requests().size() - 1).contains("push=0"));
    }

    @Test
    public void pushSwitchWithoutThePortalGivesTheNetworkToast() throws Exception {
        AppSettingActivity settings = openSettings();
        // Stopping the portal after the screen is open makes only the push request fail, not the
        // sign-in before it.
        portal.stop();
        click(settings, R.id.ibPush);
        awaitToast(R.string.network_check_login);
        assertTrue(MCApplication.getInstance().isPush());
        // The switch goes back to the stored state.
        assertTrue(((CompoundButton) settings.findViewById(R.id.ibPush)).isChecked());
        // Started again so tearDown stops a running portal.
        portal.start();
    }

    @Test
    public void startScreenAndWifiWarningSwitchesAndVersion() throws Exception {
        AppSettingActivity settings = openSettings();
        assertEquals("1.0", text(settings, R.id.tvVersion));
        click(settings, R.id.ibStartup);
        // These two switches take effect without a request, so the preferences are read straight
        // after each click with no waiting.
        assertFalse(prefs().getStartupCheck());
        click(settings, R.id.ibLte);
        assertFalse(prefs().getLteCheck());
    }

    @Test
    public void closesWhenNobodyIsSignedIn() {
        // Built with no intent and no sign-in, the screen finishes during setup and reports
        // RESULT_CANCELED.
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }
}
