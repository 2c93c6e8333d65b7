/*
 * Stand-in for the camera vendor's object.p2pipcam.utils.AudioPlayer (part of its native P2P SDK):
 * plays the PCM chunks queued in a CustomBuffer on an android.media.AudioTrack
 * (8000 Hz, mono, 16 bit, the format this stand-in takes the camera's sound to be).
 */
package object.p2pipcam.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {
    private static final int RATE = 8000;

    private final CustomBuffer buffer;
    private volatile boolean playing;
    private Thread thread;

    public AudioPlayer(CustomBuffer buffer) {
        this.buffer = buffer;
    }

    public boolean isAudioPlaying() {
        return playing;
    }

    public synchronized void AudioPlayStart() {
        if (playing) {
            return;
        }
        int size = Math.max(AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT), RATE * 2 / 5);
        final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        if (track.getState() != AudioTrack.STATE_INITIALIZED) {
            track.release();
            return;
        }
        playing = true;
        thread = new Thread("AudioPlayer") {
            @Override
            public void run() {
                track.play();
                try {
                    while (playing) {
                        CustomBufferData data = buffer.RemoveData(100);
                        if (data != null) {
                            track.write(data.data, 0, Math.min(data.head.length, data.data.length));
                        }
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
                track.stop();
                track.release();
            }
        };
        thread.start();
    }

    public synchronized void AudioPlayStop() {
        playing = false;
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }
}
