package com.vallevan.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.vallevan.player.managers.MCPreferenceManager;
import com.vallevan.stubs.portal.PortalStandIn;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared by the start and account tests: the portal stand-in with one account, and screen helpers. */
public class AccountTestSupport {

    public static final String ID = "camuser1", PW = "secret1", NAME = "Kim", EMAIL = "kim@example.com";

    /** Starts the portal with the account and one camera, and forgets the preferences of earlier tests. */
    public static PortalStandIn startPortal() throws Exception {
        Field instance = MCPreferenceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PortalStandIn portal = new PortalStandIn(0);
        portal.start();
        String idx = portal.addUser(ID, PW, NAME, EMAIL);
        portal.registerCamera(idx, "Porch", "SN0001", "VVTEST-000123-ABCDE", "MNC-H210", "AA:BB:CC:DD:EE:FF");
        return portal;
    }

    public static MCPreferenceManager prefs() {
        return MCPreferenceManager.getInstance(MCApplication.getInstance());
    }

    /** Runs the main looper until the condition holds (portal replies arrive from loopj's threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    public static void assertToast(int text) {
        assertEquals(MCApplication.getInstance().getString(text), ShadowToast.getTextOfLatestToast());
    }

    /** Waits for a toast with this text, e.g. the answer to a portal request. */
    public static void awaitToast(final int text) throws Exception {
        final String expected = MCApplication.getInstance().getString(text);
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the app to start this screen, and returns that intent. */
    public static Intent awaitStarted(final Class<? extends Activity> screen) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(screen.getName()));
        return started[0];
    }

    /** Waits for a w_popup dialog, checks its message and presses its OK button. */
    public static void confirmPopup(int message) throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(MCApplication.getInstance().getString(message),
                ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Signs in on the login screen and returns the intent of the screen it opens (after the LTE popup). */
    public static Intent login(String id, String pw, Class<? extends Activity> next) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.box_id, id);
        type(login, R.id.box_pwd, pw);
        click(login, R.id.btn_login);
        confirmPopup(R.string.lte_message);
        return awaitStarted(next);
    }

    /** Signs in and opens the app settings from the camera list's settings button. */
    public static AppSettingActivity openSettings() throws Exception {
        MainActivity main = open(MainActivity.class, login(ID, PW, MainActivity.class));
        click(main, R.id.btn_setting);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3000, settings.requestCode);
        return open(AppSettingActivity.class, settings.intent);
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(MCApplication.getInstance(), screen)).setup().get();
    }
}
