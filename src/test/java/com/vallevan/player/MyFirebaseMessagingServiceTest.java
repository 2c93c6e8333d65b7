/*
 * Robolectric tests for the app's push-message service, run in two situations: with the app in the
 * foreground and with it in the background. push builds the data map a portal push carries and
 * hands it straight to onMessageReceived. top fakes the running-task list that the service reads
 * to decide which case applies. In the foreground case the service must start GcmAlert and update
 * the sensor's row. In the background case tap finds each posted notification and follows its
 * intents through IntroActivity, StartActivity and MainActivity to LiveViewActivity. MainFlow is
 * started before every test and stopped after it.
 */
package com.vallevan.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.vallevan.player.liveview.LiveViewActivity;
import com.vallevan.player.managers.MCPreferenceManager;
import com.vallevan.player.models.CameraEntity;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import object.p2pipcam.nativecaller.NativeCaller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * Application context from Robolectric, used to reach the ActivityManager, NotificationManager
     * and PackageManager shadows and to send broadcasts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        MainFlow.start();
        // Clears NativeCaller's sent record so that each test starts without sends from an earlier
        // one.
        NativeCaller.clearSent();
    }

    @After
    public void tearDown() {
        MainFlow.stop();
    }

    /** Puts the given screen on top of the running task, as the service looks there. */
    private void top(String pkg, String cls) {
        // The shadow's task list is replaced by this single task, so the given component is the
        // only top activity the service can see.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, cls);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * A null camSn or mac is stored as a null value in the HashMap, which is how each background
     * push sends only one of the two keys. The other fields are fixed, and value "0" is the state
     * the foreground test expects to see as "Open".
     */
    private static void push(String message, String camSn, String mac) {
        Map<String, String> data = new HashMap<>();
        data.put("mcnex_message", message);
        data.put("cam_sn", camSn);
        data.put("mac", mac);
        data.put("update_time", "2024-05-06 07:08:09");
        data.put("battery", "2");
        data.put("value", "0");
        // setupService builds and creates a new service instance on every call, and the message is
        // delivered synchronously on the test thread.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("portal", data, null));
    }

    /** A push in the foreground: the GcmAlert popup, and the sensor's row takes the pushed state. */
    @Test
    public void foregroundPushShowsAlertAndUpdatesSensorRow() throws Exception {
        // The sensor is linked to the index that registerCamera returned, which ties door sensor
        // AA:01 to camera DID-1.
        String cam = MainFlow.portal.registerCamera(MainFlow.userIdx, "Front", "SN-1", "DID-1", "MNC-H200", "00:11");
        MainFlow.portal.registerSensor(MainFlow.userIdx, cam, "Porch", "U1", "AA:01", "AA:01", "D100", "1.0");
        MainActivity main = MainFlow.online(MainFlow.login(), "DID-1");
        // With the app's own MainActivity on top, the service treats the push as a foreground one.
        top(app.getPackageName(), MainActivity.class.getName());

        push("Door opened", "SN-1", "AA:01");
        // getNextStartedActivity returns the oldest activity start that has not yet been read,
        // here the popup the service started.
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GcmAlert.class.getName(), alert.getComponent().getClassName());
        assertEquals("Door opened", alert.getStringExtra("msg"));
        // Idling the main looper for 100 ms lets the queued update reach the list row before its
        // text is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Reads the first list row's IoT pager, whose first page is the sensor's view.
        ViewGroup pager = ((ListView) main.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.pager_iot);
        assertEquals("Open", ((TextView) pager.getChildAt(0).findViewById(R.id.txt_status_iot_door)).getText().toString());

        // another installed app sends the same broadcast: the row keeps the pushed state
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        Intent fake = new Intent("com.vallevan.player.iot.action.IOTSenserReceive.MainActivity").setPackage(app.getPackageName());
        fake.putExtra("mac", "AA:01").putExtra("update_time", "2024-05-06 07:09:00").putExtra("battery", "2").putExtra("value", "1");
        // A context created for the other installed package sends the broadcast as that package,
        // with value "1". The row must still show "Open" afterwards.
        app.createPackageContext(other.packageName, 0).sendBroadcast(fake);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Open", ((TextView) pager.getChildAt(0).findViewById(R.id.txt_status_iot_door)).getText().toString());
    }

    /** Pushes in the background: each notification's tap goes through the start screens, its intents parcelled as
     *  the system does, to its own push's camera: a camera's alarm to that camera, a door sensor's to its linked one. */
    @Test
    public void backgroundPushNotificationsOpenEachItsCamera() throws Exception {
        // Two cameras are registered, and the door sensor AA:02 is linked only to Gate (DID-2), so
        // its push must resolve to DID-2 through that link.
        MainFlow.portal.registerCamera(MainFlow.userIdx, "Hall", "SN-1", "DID-1", "MNC-H200", "00:11");
        String gate = MainFlow.portal.registerCamera(MainFlow.userIdx, "Gate", "SN-2", "DID-2", "MNC-H200", "00:22");
        MainFlow.portal.registerSensor(MainFlow.userIdx, gate, "Gate door", "U1", "AA:02", "AA:02", "D100", "1.0");
        MCPreferenceManager prefs = MCPreferenceManager.getInstance(app);
        // Turns off the startup screen and saves the ID, password and automatic login, so a tap
        // can pass the start screens and sign in without typed input.
        prefs.setStartupCheck(false);
        prefs.setSaveIdCheck(true);
        prefs.setAutoLoginCheck(true);
        prefs.setSaveId("mainuser");
        prefs.setSavePw("secret1");
        // With the launcher on top, the first push is handled as a background push and posts a
        // notification.
        top("com.android.launcher", "com.android.launcher.Launcher");

        push("Hall alarm", "SN-1", null);
        // Current Android lists only the app's own tasks; the process's importance tells that it is in the background.
        top(app.getPackageName(), MainActivity.class.getName());
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = android.os.Process.myPid();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // This push carries only the sensor's mac and no camera serial.
        push("Gate opened again", null, "AA:02");
        // The notifications are tapped in the reverse of their push order, so each one must keep
        // its own camera in its intent rather than the latest one.
        assertEquals("DID-2", tap("Gate opened again"));
        assertEquals("DID-1", tap("Hall alarm"));
    }

    /** Taps the notification with this text and follows the screens it opens; returns the DID of the live view's camera. */
    private String tap(String text) throws Exception {
        // Opens IntroActivity for each notification whose text matches, using its content intent
        // after a parcel round trip.
        NativeCaller.clearSent();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (text.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
                Robolectric.buildActivity(IntroActivity.class, MainFlow.parcelled(shadowOf(n.contentIntent).getSavedIntent())).setup();
            }
        }
        // Each next screen is built from the intent the previous screen started. Drawing over
        // other apps is allowed before MainActivity comes online with both cameras.
        Robolectric.buildActivity(StartActivity.class, MainFlow.parcelled(MainFlow.nextStarted())).setup();
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = MainFlow.online(MainFlow.parcelled(MainFlow.nextStarted()), "DID-1", "DID-2");
        // MainActivity's started intent must target LiveViewActivity, and its camera_entity extra
        // gives the returned DID.
        Intent live = MainFlow.parcelled(shadowOf(main).getNextStartedActivity());
        assertEquals(LiveViewActivity.class.getName(), live.getComponent().getClassName());
        return ((CameraEntity) live.getParcelableExtra("camera_entity")).getDid();
    }
}
