package com.vallevan.player.liveview;

import android.content.Intent;
import android.os.Environment;

import com.vallevan.player.MCApplication;
import com.vallevan.player.MainFlow;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.IOTEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import object.p2pipcam.nativecaller.NativeCaller;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens the live view as MainActivity does (request 5000) and plays its camera through the NativeCaller stand-in. */
public class LiveViewRig {
    public static final String DID = "VSTC123456ABCDE";

    public static CameraEntity camera(String model) {
        CameraEntity c = new CameraEntity();
        c.setIdx("7");
        c.setDid(DID);
        c.setName("Front door");
        c.setModel(model);
        c.setStatus(2);
        return c;
    }

    public static ActivityController<LiveViewActivity> open(CameraEntity camera, ArrayList<IOTEntity> iots) {
        NativeCaller.clearSent();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // what MainActivity keeps from the camera's settings reply before it opens the live view
        MCApplication.getInstance().addStreamFps(DID, 1, 30);
        MCApplication.getInstance().addStreamFps(DID, 2, 15);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveViewActivity.class);
        intent.putExtra("camera_entity", camera);
        intent.putExtra("iot_list", iots);
        ActivityController<LiveViewActivity> c = Robolectric.buildActivity(LiveViewActivity.class, MainFlow.parcelled(intent)).setup();
        idle();
        return c;
    }

    public static LiveViewActivity open() {
        return open(camera("H200"), new ArrayList<IOTEntity>()).get();
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** One decoded (YUV420) frame of w x h from the camera. */
    public static void frame(int w, int h, int frameNo) {
        byte[] yuv = new byte[w * h * 3 / 2];
        NativeCaller.sendVideo(DID, yuv, 1, yuv.length, w, h, 0, frameNo, 0);
        idle();
    }

    /** The command texts the app sent to the camera under msgId, oldest first. */
    public static ArrayList<String> sent(int msgId) {
        ArrayList<String> out = new ArrayList<>();
        for (NativeCaller.Call c : NativeCaller.sent()) {
            if ("PPPPSendToCamera".equals(c.method) && c.arg == msgId) out.add(c.text);
        }
        return out;
    }

    public static boolean called(String method) {
        for (NativeCaller.Call c : NativeCaller.sent()) {
            if (c.method.equals(method)) return true;
        }
        return false;
    }

    /** Idles the main looper until the condition holds (work done on the app's own threads), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.call());
    }
}
