/*
 * Tests of signing in, each against a fresh portal holding the one test account and its camera.
 * Sign-in is driven through the login screen's fields and button and ends in the intent that opens
 * the camera list, which must carry the account's cameras, sensors and non-registration mode.
 * Further tests cover the remembered ID and password coming back on a new login screen, empty
 * fields refused before any request, a wrong password and an unreachable portal each leaving the
 * button usable, and logging out from the camera list back to the login screen.
 */
package com.vallevan.player;

import static com.vallevan.player.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.vallevan.player.models.CameraEntity;
import com.vallevan.stubs.portal.PortalStandIn;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private PortalStandIn portal;

    @Before
    public void setUp() throws Exception {
        portal = startPortal();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    @Test
    public void signInOpensTheCameraListWithTheAccountsCamerasAndSensors() throws Exception {
        // The "1" user and camera indexes rely on the portal numbering startPortal's account and
        // camera from 1, which the user index assertion below also shows.
        portal.registerSensor("1", "1", "Front door", "UDID1", "11:22:33:44:55:66", "AA:BB:CC:DD:EE:01", "MNC-D100", "1.0");

        Intent main = login(ID, PW, MainActivity.class);

        // The cameras arrive as a parcelable list extra, the first being the camera startPortal
        // registered.
        ArrayList<CameraEntity> cameras = main.getParcelableArrayListExtra("camera_list");
        assertEquals("Porch", cameras.get(0).getName());
        assertEquals(1, main.getParcelableArrayListExtra("iot_list").size());
        assertFalse(main.getBooleanExtra("register_mode", true));
        // Sign-in also stores the account's index on the application, where later screens read it.
        assertEquals("1", MCApplication.getInstance().getUserIDX());
    }

    @Test
    public void rememberedIdAndAutomaticLoginFillTheFormNextTime() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        type(login, R.id.box_id, ID);
        type(login, R.id.box_pwd, PW);
        // Ticking automatic login also turns on the saved-ID setting, read straight after the
        // click.
        click(login, R.id.check_auto_login);
        assertTrue(prefs().getSaveIdCheck());
        // The first screen is taken down fully, so the second can only fill its fields from the
        // stored preferences.
        controller.pause().stop().destroy();

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(ID, ((EditText) again.findViewById(R.id.box_id)).getText().toString());
        assertEquals(PW, ((EditText) again.findViewById(R.id.box_pwd)).getText().toString());
    }

    @Test
    public void emptyIdOrPasswordIsRefusedBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_login);
        // With both fields empty only the ID toast shows; the password is checked only once an ID
        // is present.
        assertToast(R.string.input_id);
        type(login, R.id.box_id, ID);
        click(login, R.id.btn_login);
        assertToast(R.string.input_pw);
        // Both refusals happen on the screen, so the portal records no request.
        assertTrue(portal.requests().isEmpty());
    }

    @Test
    public void wrongPasswordAsksToCheckIdAndPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.box_id, ID);
        type(login, R.id.box_pwd, "wrong12");
        click(login, R.id.btn_login);

        awaitToast(R.string.check_id_pw);
        // After the portal's refusal the password field is emptied and the login button enabled
        // again for a retry.
        assertEquals("", ((EditText) login.findViewById(R.id.box_pwd)).getText().toString());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void logOutFromTheCameraListReturnsToLogin() throws Exception {
        MainActivity main = open(MainActivity.class, login(ID, PW, MainActivity.class));
        click(main, R.id.layout_logout);
        // The login screen is opened with logout_mode set, and the camera list finishes.
        assertTrue(awaitStarted(LoginActivity.class).getBooleanExtra("logout_mode", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void unreachablePortalGivesTheNetworkToast() throws Exception {
        // The portal is stopped before the screen is built, so the request itself fails and the
        // network toast shows instead of a popup.
        portal.stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.box_id, ID);
        type(login, R.id.box_pwd, PW);
        click(login, R.id.btn_login);

        awaitToast(R.string.network_check_login);
        // The button is usable again after the failure; the portal is started again for tearDown.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        portal.start();
    }
}
