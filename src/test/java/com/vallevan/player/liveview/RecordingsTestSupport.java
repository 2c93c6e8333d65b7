package com.vallevan.player.liveview;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

import com.vallevan.player.R;
import com.vallevan.player.models.CameraEntity;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import object.p2pipcam.nativecaller.NativeCaller;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the camera settings, edit camera, SD-card and playback tests. */
public class RecordingsTestSupport {

    public static final String DID = "VVTEST-000123-ABCDE";

    public static CameraEntity camera(String idx, String name, String model) {
        CameraEntity camera = new CameraEntity();
        camera.setIdx(idx);
        camera.setName(name);
        camera.setModel(model);
        camera.setSerialNumber("SN0001");
        camera.setDid(DID);
        return camera;
    }

    /** The last command sent to the camera. */
    public static NativeCaller.Call lastCommand() {
        List<NativeCaller.Call> sent = NativeCaller.sent();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).method.equals("PPPPSendToCamera")) {
                return sent.get(i);
            }
        }
        return null;
    }

    /** The camera's file list: two recordings at 13h (continuous, event) and one at 14h (door). */
    public static final String FILE_LIST = "20150312_134501_A.avi\n20150312_134530_E.avi\n20150312_140000_D.avi\n";

    /** A thumbnail reply: the 21-character file name, then the picture. */
    public static byte[] thumbnailReply(String fileName) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(fileName.getBytes(StandardCharsets.UTF_8), 0, 21);
        Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Presses the confirm button of the w_popup dialog on screen. */
    public static void confirmPopup() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View confirm = dialog.findViewById(R.id.btn_confirm);
        confirm.performClick();
        shadowOf(getMainLooper()).idle();
    }
}
