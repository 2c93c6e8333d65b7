package com.vallevan.player.register;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the camera and door sensor registration tests. */
public class RegisterTestSupport {

    /**
     * Runs the main looper until the condition holds, moving the clock on by step ms each round
     * (0: not at all) while portal replies arrive from loopj's threads.
     */
    public static void waitUntil(long step, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (step > 0) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(step));
            } else {
                shadowOf(getMainLooper()).idle();
            }
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The text of the QR code an ImageView shows, read back with zxing (a drawn code, so read as a pure one). */
    public static String decodeQr(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
