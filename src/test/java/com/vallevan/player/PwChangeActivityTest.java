/*
 * Tests the forced password change that follows a login with a password the portal marks as
 * expired. Each test confirms a new password, chooses later, or breaks the form's rules one at a
 * time, and setUp waits for the screen's loading indicator first.
 */
package com.vallevan.player;

import static com.vallevan.player.AccountTestSupport.*;

import android.view.View;

import com.vallevan.stubs.portal.PortalStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The forced password change after a login whose password has expired (signed in without automatic login). */
@RunWith(RobolectricTestRunner.class)
public class PwChangeActivityTest {

    private PortalStandIn portal;
    private PwChangeActivity screen;

    @Before
    public void setUp() throws Exception {
        portal = startPortal();
        // The expiry flag must be set before the login, so that the login leads to
        // PwChangeActivity, which open then builds from the started intent.
        portal.setExpires(ID, true);
        screen = open(PwChangeActivity.class, login(ID, PW, PwChangeActivity.class));
        // The indicator turns GONE once the screen's portal request has finished, so the form is
        // ready to be typed into.
        waitUntil(() -> screen.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    @Test
    public void changingThePasswordOpensTheCameraListAndTheNewPasswordSignsIn() throws Exception {
        type(screen, R.id.box_pwd1, PW);
        type(screen, R.id.box_pwd2, "newpass1");
        type(screen, R.id.box_pwd3, "newpass1");
        click(screen, R.id.btn_confirm);

        awaitToast(R.string.update_success);
        awaitStarted(MainActivity.class);
        // A fresh login with the new password reaching MainActivity shows that the portal stored
        // the new password.
        login(ID, "newpass1", MainActivity.class);
    }

    @Test
    public void laterKeepsThePasswordAndOpensTheCameraList() throws Exception {
        click(screen, R.id.btn_next);
        awaitStarted(MainActivity.class);
        // The old password still signing in shows that choosing later changed nothing on the
        // portal.
        login(ID, PW, MainActivity.class);
    }

    @Test
    public void newPasswordRules() {
        // Each step fixes only the field the previous toast complained about, so every toast is
        // the first rule still failing: no new password, a short one, no repeat, a repeat that
        // differs, and a new password equal to the current one.
        type(screen, R.id.box_pwd1, PW);
        click(screen, R.id.btn_confirm);
        assertToast(R.string.input_new_pw);
        type(screen, R.id.box_pwd2, "abc");
        click(screen, R.id.btn_confirm);
        assertToast(R.string.check_pw);
        type(screen, R.id.box_pwd2, PW);
        click(screen, R.id.btn_confirm);
        assertToast(R.string.check_pw_one);
        type(screen, R.id.box_pwd3, "other12");
        click(screen, R.id.btn_confirm);
        assertToast(R.string.check_pw_two);
        type(screen, R.id.box_pwd3, PW);
        click(screen, R.id.btn_confirm);
        assertToast(R.string.update_wrong_same_pwd);
    }
}
