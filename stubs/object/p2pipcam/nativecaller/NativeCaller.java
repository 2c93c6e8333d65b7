/*
 * Stand-in for the camera vendor's native P2P library (object.p2pipcam.nativecaller.NativeCaller, a JNI
 * library that talks to the camera). No camera can be reached here, so this class only:
 * - records every command the app sends (see sent() / clearSent()), making up no camera answer;
 * - keeps the object given to PPPPSetCallbackContext and, like the native library, calls that object's
 *   callback methods by name (private ones too) when a test or a try plays the camera through the
 *   send* methods below. The app registers the same object under 0, 1 and 2, so the last one is kept;
 *   with none registered nothing is delivered, and a missing callback throws NoSuchMethodError.
 * Callbacks run synchronously on the thread that calls send*; the app's callbacks post to their own
 * handlers where they need the UI thread.
 */
package object.p2pipcam.nativecaller;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeCaller {

    /** One call the app made: method name, camera did, cgi text (or user), int argument, raw bytes. */
    public static class Call {
        public final String method, did, text;
        public final int arg;
        public final byte[] data;

        Call(String method, String did, String text, int arg, byte[] data) {
            this.method = method; this.did = did; this.text = text; this.arg = arg; this.data = data;
        }

        @Override
        public String toString() {
            return method + "(" + did + ", " + text + ", " + arg + ")";
        }
    }

    private static final List<Call> calls = new ArrayList<>();
    private static volatile Object context;

    private static void record(String method, String did, String text, int arg, byte[] data) {
        synchronized (calls) {
            calls.add(new Call(method, did, text, arg, data));
        }
    }

    /** The calls the app made so far, oldest first. */
    public static List<Call> sent() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static void clearSent() {
        synchronized (calls) {
            calls.clear();
        }
    }

    // ---- called by the app ----

    public static void Init() { record("Init", null, null, 0, null); }

    public static void PPPPInitial(String svr) { record("PPPPInitial", null, null, 0, null); }

    public static void PPPPSetCallbackContext(Object ctx, int index) { context = ctx; }

    public static void StartPPPP(String did, String user, String pwd, String server, String localIp) {
        record("StartPPPP", did, user, 0, null);
    }

    public static void StopPPPP(String did) { record("StopPPPP", did, null, 0, null); }

    public static void StartPPPPLivestream(String did, int streamType) {
        record("StartPPPPLivestream", did, null, streamType, null);
    }

    public static void StopPPPPLivestream(String did) { record("StopPPPPLivestream", did, null, 0, null); }

    public static void PPPPSendToCamera(String did, byte[] cmd, int msgId) {
        record("PPPPSendToCamera", did, new String(cmd, StandardCharsets.US_ASCII), msgId, cmd.clone());
    }

    public static void PPPPStartAudio(String did) { record("PPPPStartAudio", did, null, 0, null); }

    public static void PPPPStopAudio(String did) { record("PPPPStopAudio", did, null, 0, null); }

    public static void PPPPStartTalk(String did) { record("PPPPStartTalk", did, null, 0, null); }

    public static void PPPPStopTalk(String did) { record("PPPPStopTalk", did, null, 0, null); }

    public static void PPPPTalkAudioData(String did, byte[] data, int len, int type) {
        record("PPPPTalkAudioData", did, null, type, Arrays.copyOf(data, len));
    }

    /** Converts a YUV 4:2:0 planar frame (Y, then U, then V) to RGB565, little-endian, 2 bytes a pixel. */
    public static void YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
        int uBase = width * height, vBase = uBase + uBase / 4;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = (yuv[j * width + i] & 0xff) - 16;
                int k = (j / 2) * (width / 2) + i / 2;
                int d = (yuv[uBase + k] & 0xff) - 128, e = (yuv[vBase + k] & 0xff) - 128;
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                int p = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                int o = (j * width + i) * 2;
                rgb[o] = (byte) p;
                rgb[o + 1] = (byte) (p >> 8);
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    // ---- played by a test or a try: what the camera sends ----

    /** PPPPMsgNotify(did, msgType, param): connection state (msgType 0, param = status). */
    public static void sendStatus(String did, int msgType, int param) {
        callback("PPPPMsgNotify", new Class<?>[]{String.class, int.class, int.class}, did, msgType, param);
    }

    /** CallBack_RecvFromCamera(did, reply, len, msgId): the camera's reply under a message id. */
    public static void sendReply(String did, int msgId, byte[] reply) {
        callback("CallBack_RecvFromCamera", new Class<?>[]{String.class, byte[].class, int.class, int.class},
                did, reply, reply.length, msgId);
    }

    public static void sendReply(String did, int msgId, String reply) {
        sendReply(did, msgId, reply.getBytes(StandardCharsets.UTF_8));
    }

    /** VideoData(did, buf, h264Data, len, width, height, timestamp, frameNo, reserved). */
    public static void sendVideo(String did, byte[] buf, int h264Data, int len, int width, int height,
                                 int timestamp, int frameNo, int reserved) {
        Class<?> i = int.class;
        callback("VideoData", new Class<?>[]{String.class, byte[].class, i, i, i, i, i, i, i},
                did, buf, h264Data, len, width, height, timestamp, frameNo, reserved);
    }

    /** CallBack_H264Data(did, buf, length, type): the raw stream, as recorded by the app. */
    public static void sendH264Data(String did, byte[] buf, int length, int type) {
        callback("CallBack_H264Data", new Class<?>[]{String.class, byte[].class, int.class, int.class},
                did, buf, length, type);
    }

    /** AudioData(pcm, len): sound from the camera. */
    public static void sendAudio(byte[] pcm, int len) {
        callback("AudioData", new Class<?>[]{byte[].class, int.class}, pcm, len);
    }

    /** CallBack_Snapshot(did, jpeg, len): a picture asked for with snapshot.cgi. */
    public static void sendSnapshot(String did, byte[] jpeg) {
        callback("CallBack_Snapshot", new Class<?>[]{String.class, byte[].class, int.class}, did, jpeg, jpeg.length);
    }

    private static void callback(String name, Class<?>[] types, Object... args) {
        Object target = context;
        if (target == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                m.invoke(target, args);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
                if (e.getCause() instanceof Error) throw (Error) e.getCause();
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new NoSuchMethodError(target.getClass().getName() + "." + name);
    }
}
