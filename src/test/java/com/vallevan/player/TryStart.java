/*
 * Follows the chain of started activities until none is left and prints each screen's shown texts,
 * gathered by a depth-first walk of its content view.
 */
package com.vallevan.player;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallevan.stubs.portal.PortalStandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as its host would: starts the portal stand-in, launches IntroActivity, starts each screen the app
 * asks for, and prints each one (activity and visible texts). Run with: mvn -q test -Dtest=TryStart
 */
@RunWith(RobolectricTestRunner.class)
public class TryStart {

    @Test
    public void run() throws Exception {
        PortalStandIn portal = new PortalStandIn(0);
        portal.start();
        Intent next = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class);
        // Each pending intent's component class is loaded and built with that intent. The
        // two-second idle lets the screen start its successor, and the run ends once
        // getNextStartedActivity returns null.
        while (next != null) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            StringBuilder texts = new StringBuilder(screen.getSimpleName() + ":");
            // android.R.id.content is the root of the activity's own layout, so system decor is
            // left out.
            collect(activity.findViewById(android.R.id.content), texts);
            System.out.println(texts);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        portal.stop();
    }

    /**
     * Appends the text of every shown, non-empty TextView, including subclasses such as buttons
     * and edit fields, in layout order. The loop re-checks instanceof on each pass, so a plain
     * view has no children to visit.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
