/*
 * Tests of the sign-up screen, opened for a result from the login screen's join button against a
 * portal holding one existing account. fill writes a valid form with a chosen ID and e-mail and
 * ticks the agreement, so each test varies only what it checks. A successful sign-up finishes with
 * RESULT_OK, and handing that result back to the login screen signs the new account in and opens
 * the camera list in registration mode. Taken IDs and e-mails are refused by the portal, while the
 * form's own checks run one by one and stop every request before it leaves.
 */
package com.vallevan.player;

import static com.vallevan.player.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vallevan.stubs.portal.PortalStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class JoinActivityTest {

    private PortalStandIn portal;
    private LoginActivity login;
    private JoinActivity join;

    @Before
    public void setUp() throws Exception {
        portal = startPortal();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_join);
        ShadowActivity.IntentForResult forJoin = shadowOf(login).getNextStartedActivityForResult();
        // Request code 2000 is the one the login screen answers in its result handling, used again
        // when the result is handed back below.
        assertEquals(2000, forJoin.requestCode);
        join = open(JoinActivity.class, forJoin.intent);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    private void fill(String id, String email) {
        type(join, R.id.box_id, id);
        type(join, R.id.box_pwd1, "newpw123");
        type(join, R.id.box_pwd2, "newpw123");
        type(join, R.id.box_name, "Lee");
        type(join, R.id.box_email, email);
        // performClick toggles the agreement box, so each test calls fill only once; a second call
        // would untick it.
        join.findViewById(R.id.check_agree).performClick();
    }

    @Test
    public void signUpReturnsToLoginWhichSignsInAndOpensCameraRegistration() throws Exception {
        fill("newuser1", "lee@example.com");
        click(join, R.id.btn_join);
        awaitToast(R.string.complete_reg);
        assertTrue(join.isFinishing());
        // The screen finishes itself with RESULT_OK only after the portal confirmed the sign-up
        // with the completion toast.
        assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());

        // Robolectric does not pass a finished screen's result back on its own, so RESULT_OK is
        // fed to the login screen, which then shows the LTE popup and opens the camera list with
        // register_mode set.
        shadowOf(login).receiveResult(new Intent(login, JoinActivity.class), Activity.RESULT_OK, null);
        confirmPopup(R.string.lte_message);
        Intent main = awaitStarted(MainActivity.class);
        assertTrue(main.getBooleanExtra("register_mode", false));
    }

    @Test
    public void takenIdOrEmailIsReportedByThePortal() throws Exception {
        // ID is the account startPortal created, so the portal refuses it as taken.
        fill(ID, "lee@example.com");
        click(join, R.id.btn_join);
        awaitToast(R.string.re_input_id);
        type(join, R.id.box_id, "newuser1");
        type(join, R.id.box_pwd2, "newpw123");
        // EMAIL also belongs to that account, so with a free ID the portal now refuses the e-mail
        // instead.
        type(join, R.id.box_email, EMAIL);
        click(join, R.id.btn_join);
        awaitToast(R.string.re_input_email);
    }

    @Test
    public void checksRunInOrderBeforeAnyRequest() {
        // Each round clicks join, expects the toast for the first check that still fails, then
        // types the value that passes it: for example round 0 meets an empty ID, gets input_id and
        // types "abc", which round 1 refuses with check_id before "newuser1" is typed.
        int[] expected = { R.string.input_id, R.string.check_id, R.string.input_pw, R.string.check_pw,
                R.string.check_pw_one, R.string.check_pw_two, R.string.input_name, R.string.input_email,
                R.string.check_email_range, R.string.check_agree };
        int[] field = { R.id.box_id, R.id.box_id, R.id.box_pwd1, R.id.box_pwd1, R.id.box_pwd2, R.id.box_pwd2,
                R.id.box_name, R.id.box_email, R.id.box_email, 0 };
        // The e-mail "x@" followed by 63 letters passes the empty check but is refused with
        // check_email_range; the last round types nothing, since its check is the agreement box.
        String[] fix = { "abc", "newuser1", "abc", "newpw123", "other12", "newpw123", "Lee", "x@" + "e".repeat(63),
                "lee@example.com", null };
        for (int i = 0; i < expected.length; i++) {
            click(join, R.id.btn_join);
            assertToast(expected[i]);
            if (field[i] != 0) type(join, field[i], fix[i]);
        }
        // Every round stopped at a local check, so the portal saw no request at all.
        assertTrue(portal.requests().isEmpty());
    }
}
