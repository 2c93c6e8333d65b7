/*
 * Stand-in for the camera vendor's object.p2pipcam.utils.CustomAudioRecorder (part of its native P2P SDK):
 * records the microphone with android.media.AudioRecord (8000 Hz, mono, 16 bit PCM) on its own thread
 * and hands each read to the AudioRecordResult it was given.
 */
package object.p2pipcam.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class CustomAudioRecorder {
    private static final int RATE = 8000;

    public interface AudioRecordResult {
        void AudioRecordData(byte[] data, int len);
    }

    private final AudioRecordResult result;
    private AudioRecord record;
    private Thread thread;
    private volatile boolean recording;

    public CustomAudioRecorder(AudioRecordResult result) {
        this.result = result;
    }

    public synchronized void StartRecord() {
        if (recording) {
            return;
        }
        final int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 640);
        if (record == null) {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            return;
        }
        final AudioRecord rec = record;
        recording = true;
        rec.startRecording();
        thread = new Thread("CustomAudioRecorder") {
            @Override
            public void run() {
                byte[] buf = new byte[640];
                long due = System.nanoTime();
                while (recording) {
                    int len = rec.read(buf, 0, buf.length);
                    if (recording) {
                        result.AudioRecordData(buf, len);
                    }
                    // one read a buffer's playing time, as from a microphone, even where read() answers at once
                    due += buf.length * 1000000000L / (RATE * 2);
                    long wait = (due - System.nanoTime()) / 1000000;
                    if (wait > 0) {
                        try {
                            Thread.sleep(wait);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        };
        thread.start();
    }

    public synchronized void StopRecord() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
        record.stop();
    }

    public synchronized void releaseRecord() {
        StopRecord();
        if (record != null) {
            record.release();
            record = null;
        }
    }
}
