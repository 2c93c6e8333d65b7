/*
 * Tests StartActivity, the screen IntroActivity opens at launch. The tests cover the product pager
 * and gallery, the version label, and the start button, which either signs in with a saved login
 * or opens LoginActivity. They also cover the check that skips this screen and the confirmation on
 * back. launch repeats the real launcher path for each run against the portal started in setUp.
 */
package com.vallevan.player;

import static android.os.Looper.getMainLooper;
import static com.vallevan.player.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Gallery;
import android.widget.TextView;

import com.vallevan.stubs.portal.PortalStandIn;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private PortalStandIn portal;

    @Before
    public void setUp() throws Exception {
        portal = startPortal();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /** Launches the app as the launcher does and returns the start screen IntroActivity opens. */
    private static StartActivity launch() throws Exception {
        // Building IntroActivity and idling the main looper for one second lets it start the next
        // screen, which awaitStarted then returns for open.
        Robolectric.buildActivity(IntroActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return open(StartActivity.class, awaitStarted(StartActivity.class));
    }

    @Test
    public void launcherShowsTheProductsAndTheVersion() throws Exception {
        StartActivity start = launch();
        assertEquals("ver 1.0", ((TextView) start.findViewById(R.id.text_version)).getText().toString());
        // The product pages swipe through to the last one.
        ViewPager products = start.findViewById(R.id.home_pager);
        // setCurrentItem with smoothScroll false jumps straight to each page, and ending on index
        // 3 shows there are four pages.
        for (int page = 1; page < 4; page++) {
            products.setCurrentItem(page, false);
        }
        assertEquals(3, products.getCurrentItem());

        ((Gallery) start.findViewById(R.id.gallery)).setSelection(3);
        // Idling delivers the gallery's selection callback, which sets the model name shown below
        // it.
        shadowOf(getMainLooper()).idle();
        assertEquals(start.getString(R.string.model_2), ((TextView) start.findViewById(R.id.txt_model_name)).getText().toString());
        click(start, R.id.txt_model_description);
        Intent page = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.vendor.example/products/product_d100.html", page.getDataString());
    }

    @Test
    public void startSignsInWithTheSavedLoginElseOpensTheLoginScreen() throws Exception {
        StartActivity start = launch();
        click(start, R.id.btn_start);
        // With no saved login yet, the start button opens the login screen.
        awaitStarted(LoginActivity.class);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Checking automatic login before signing in saves the login, so the second launch's start
        // button signs in directly after the lte_message popup is confirmed.
        click(login, R.id.check_auto_login);
        login(ID, PW, MainActivity.class);

        start = launch();
        click(start, R.id.btn_start);
        confirmPopup(R.string.lte_message);
        Intent main = awaitStarted(MainActivity.class);
        // The started MainActivity intent must carry the portal's camera list, here a single
        // camera.
        assertEquals(1, main.getParcelableArrayListExtra("camera_list").size());
    }

    @Test
    public void notShowingTheStartScreenGoesStraightOnFromTheLauncher() throws Exception {
        StartActivity start = launch();
        click(start, R.id.check_view);
        // Clearing the check stores false for the startup preference, so the next launch passes
        // this screen and goes straight to the login screen.
        assertFalse(prefs().getStartupCheck());

        start = launch();
        awaitStarted(LoginActivity.class);
    }

    @Test
    public void backAsksBeforeClosingTheApp() throws Exception {
        StartActivity start = launch();
        start.onBackPressed();
        // Confirming the end_message popup must both dismiss the dialog and finish the activity.
        confirmPopup(R.string.end_message);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(start.isFinishing());
    }
}
