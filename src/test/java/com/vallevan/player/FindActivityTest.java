/*
 * Tests of recovering an ID by e-mail and a password by ID and e-mail, driving the real screens
 * against a portal holding the one test account. setUp signs nobody in: it presses the login
 * screen's find button and rebuilds the chooser from the intent that press started, and choose
 * does the same from a chooser button to the find-ID or find-password screen. Empty fields are
 * refused on the field itself before any request; unknown data comes back from the portal as a
 * status popup, a stopped portal as the network toast, and success as a popup whose OK button
 * returns to the login screen.
 */
package com.vallevan.player;

import static com.vallevan.player.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.vallevan.stubs.portal.PortalStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Find id and find password, reached from the login screen through the chooser. */
@RunWith(RobolectricTestRunner.class)
public class FindActivityTest {

    private PortalStandIn portal;
    private FindActivity chooser;

    @Before
    public void setUp() throws Exception {
        portal = startPortal();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_find);
        // Robolectric only records started intents, so awaitStarted takes the one the login screen
        // fired and open builds the chooser from it with its class set.
        chooser = open(FindActivity.class, awaitStarted(FindActivity.class));
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /**
     * Clicks a chooser button and opens the screen it started, typed as that screen's class.
     */
    private <T extends Activity> T choose(int button, Class<T> screen) throws Exception {
        click(chooser, button);
        return open(screen, awaitStarted(screen));
    }

    @Test
    public void findIdByEmailReturnsToLogin() throws Exception {
        FindIdActivity find = choose(R.id.idfind, FindIdActivity.class);
        type(find, R.id.reg_email, EMAIL);
        click(find, R.id.reg_ok_next);
        // Pressing the popup's OK is what sends the app back to login, so the start is only
        // awaited after it.
        confirmPopup(R.string.findid_success_msg);
        awaitStarted(LoginActivity.class);
        assertTrue(find.isFinishing());
    }

    @Test
    public void findIdRefusesAnEmptyOrUnknownEmail() throws Exception {
        FindIdActivity find = choose(R.id.idfind, FindIdActivity.class);
        click(find, R.id.reg_ok_next);
        // An empty e-mail is caught on the field as an error text, with no popup and no request.
        assertEquals(find.getString(R.string.error_email), ((EditText) find.findViewById(R.id.reg_email)).getError());
        type(find, R.id.reg_email, "nobody@example.com");
        click(find, R.id.reg_ok_next);
        // An e-mail no account uses gets the portal's third status message.
        confirmPopup(R.string.findid_error_msg_code3);
    }

    @Test
    public void findPasswordByIdAndEmailReturnsToLogin() throws Exception {
        FindPwActivity find = choose(R.id.pwfind, FindPwActivity.class);
        type(find, R.id.reg_id, ID);
        type(find, R.id.reg_email, EMAIL);
        click(find, R.id.reg_ok_next);
        confirmPopup(R.string.findpw_success_msg);
        awaitStarted(LoginActivity.class);
    }

    @Test
    public void findPasswordReportsEachStatus() throws Exception {
        FindPwActivity find = choose(R.id.pwfind, FindPwActivity.class);
        click(find, R.id.reg_ok_next);
        // With both fields empty the ID is checked first, so only its field shows the error.
        assertEquals(find.getString(R.string.error_id), ((EditText) find.findViewById(R.id.reg_id)).getError());
        type(find, R.id.reg_id, ID);
        type(find, R.id.reg_email, "other@example.com");
        click(find, R.id.reg_ok_next);
        // The right ID with another account's e-mail also gets the third status.
        confirmPopup(R.string.findpw_error_msg_code3);
        // The same filled form is sent again with the portal down, so only the network failure
        // differs; the portal is started again for tearDown.
        portal.stop();
        click(find, R.id.reg_ok_next);
        awaitToast(R.string.network_check_login);
        portal.start();
    }
}
