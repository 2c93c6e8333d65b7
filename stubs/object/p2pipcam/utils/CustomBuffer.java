/*
 * Stand-in for the camera vendor's object.p2pipcam.utils.CustomBuffer (part of its native P2P SDK):
 * a thread-safe queue of audio chunks between the AudioData callback and the AudioPlayer.
 */
package object.p2pipcam.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CustomBuffer {
    private final LinkedBlockingQueue<CustomBufferData> queue = new LinkedBlockingQueue<>();

    public void addData(CustomBufferData data) {
        queue.offer(data);
    }

    /** The oldest chunk, waiting up to timeoutMs for one; null if none came. */
    public CustomBufferData RemoveData(long timeoutMs) throws InterruptedException {
        return queue.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void ClearAll() {
        queue.clear();
    }
}
