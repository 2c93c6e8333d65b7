/*
 * Tests the account screen, reached from the app settings after signing in. The tests cover
 * loading the user's ID, name and email from the portal, saving a new name, and changing the
 * password, which signs the user out. They also cover withdrawal, which deletes the account, and
 * form rules rejected before any request is sent.
 */
package com.vallevan.player;

import static com.vallevan.player.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vallevan.stubs.portal.PortalStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account screen, opened from the app settings after signing in without automatic login. */
@RunWith(RobolectricTestRunner.class)
public class UpdateUserInfoActivityTest {

    private PortalStandIn portal;
    private UpdateUserInfoActivity account;

    @Before
    public void setUp() throws Exception {
        portal = startPortal();
        // openSettings signs in and opens the settings screen, and tapping the user-info row
        // starts the account screen. The loading wait ensures the portal's values have been filled
        // in.
        AppSettingActivity settings = openSettings();
        click(settings, R.id.userInfoLayout);
        account = open(UpdateUserInfoActivity.class, awaitStarted(UpdateUserInfoActivity.class));
        waitUntil(() -> account.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    private String text(int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    @Test
    public void showsNameAndEmailFromThePortalAndSavesANewName() throws Exception {
        assertEquals(ID, text(R.id.box_id));
        assertEquals(NAME, text(R.id.box_name));
        assertEquals(EMAIL, text(R.id.box_email));

        // The current password is required for any save. The last recorded request must carry the
        // name form-encoded, with the space sent as "+".
        type(account, R.id.box_pwd, PW);
        type(account, R.id.box_name, "Kim Lee");
        click(account, R.id.btn_join);
        awaitToast(R.string.update_success);
        assertTrue(account.isFinishing());
        assertTrue(portal.requests().get(portal.requests().size() - 1).contains("user_name=Kim+Lee"));
    }

    @Test
    public void newPasswordSignsOutAndTheNewPasswordSignsIn() throws Exception {
        type(account, R.id.box_pwd, PW);
        // Ticking check_update_pwd asks for a new password, which is entered twice.
        click(account, R.id.check_update_pwd);
        type(account, R.id.box_pwd1, "newpass1");
        type(account, R.id.box_pwd2, "newpass1");
        click(account, R.id.btn_join);

        Intent login = awaitStarted(LoginActivity.class);
        // After the change the app returns to LoginActivity in logout mode, which shows
        // update_logout_pwd_retry, and only the new password then signs in.
        assertTrue(login.getBooleanExtra("logout_mode", false));
        open(LoginActivity.class, login);
        assertToast(R.string.update_logout_pwd_retry);
        login(ID, "newpass1", MainActivity.class);
    }

    @Test
    public void withdrawingAfterConfirmationDeletesTheAccount() throws Exception {
        type(account, R.id.box_pwd, PW);
        click(account, R.id.btn_exit);
        // Withdrawal happens only after the update_userexit_alert_msg popup is confirmed.
        confirmPopup(R.string.update_userexit_alert_msg);

        assertTrue(awaitStarted(LoginActivity.class).getBooleanExtra("logout_mode", false));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.box_id, ID);
        type(login, R.id.box_pwd, PW);
        click(login, R.id.btn_login);
        // The old credentials failing with check_id_pw shows the portal no longer has the account.
        awaitToast(R.string.check_id_pw);
    }

    @Test
    public void wrongCurrentPasswordAndFormRules() throws Exception {
        // The request count is taken first, and the last assert requires that no step below sends
        // a request, including the wrong-current-password check.
        int requests = portal.requests().size();
        click(account, R.id.btn_join);
        assertToast(R.string.input_pw);
        type(account, R.id.box_pwd, "wrong12");
        click(account, R.id.btn_exit);
        // A wrong current password on withdrawal is answered with the update_wrong_pwd popup
        // instead of a deletion.
        confirmPopup(R.string.update_wrong_pwd);

        type(account, R.id.box_pwd, PW);
        click(account, R.id.check_update_pwd);
        type(account, R.id.box_pwd1, "newpass1");
        click(account, R.id.btn_join);
        assertToast(R.string.check_pw_one);
        type(account, R.id.box_pwd1, PW);
        type(account, R.id.box_pwd2, PW);
        click(account, R.id.btn_join);
        assertToast(R.string.update_wrong_same_pwd);
        // Unticking the password change leaves only the profile fields to check, so the empty
        // email is the rule that fails.
        click(account, R.id.check_update_pwd);
        type(account, R.id.box_email, "");
        click(account, R.id.btn_join);
        assertToast(R.string.input_email);
        assertEquals(requests, portal.requests().size());
    }
}
