/*
 * Stand-in for the camera vendor's object.p2pipcam.utils.TakeVideoThread (part of its native P2P SDK):
 * a thread that writes the stream frames it is given (addVideo) into an AVI file, one video chunk a
 * frame (H264, or MJPG when the stream is not H.264), with an index. The file goes into the camera's
 * folder that the app's file list reads (MCFileManager.getNewExternalPath), named like the app's
 * snapshots; stopThread() finishes it and returns its path.
 */
package object.p2pipcam.utils;

import android.content.Context;
import android.util.Log;

import com.vallevan.player.managers.MCFileManager;
import com.vallevan.utils.DateUtils;

import org.joda.time.DateTime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TakeVideoThread extends Thread {
    private static final int HEADER = 224, MOVI = 220;

    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    private final ByteArrayOutputStream index = new ByteArrayOutputStream();
    private final String codec, path;
    private final int fps;
    private int width, height, count, maxSize;
    private RandomAccessFile out;
    private volatile boolean running = true;

    public TakeVideoThread(int isH264Data, String did, int fps, int width, int height, Context context) {
        this.codec = isH264Data == 1 ? "H264" : "MJPG";
        this.fps = fps > 0 ? fps : 20;
        this.width = width;
        this.height = height;
        File file = new File(MCFileManager.getNewExternalPath(context, did),
                DateUtils.getSnapshotTime(new DateTime()) + ".avi");
        path = file.getAbsolutePath();
        try {
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            out.write(header());
        } catch (IOException e) {
            Log.e("TakeVideoThread", "cannot open " + path, e);
            out = null;
        }
    }

    public void addVideo(byte[] buf, int len, int width, int height) {
        if (running && len > 0) {
            frames.offer(Arrays.copyOf(buf, len));
            if (width > 0 && height > 0) {
                this.width = width;
                this.height = height;
            }
        }
    }

    @Override
    public void run() {
        try {
            while (running) {
                byte[] frame = frames.poll(100, TimeUnit.MILLISECONDS);
                if (frame != null) {
                    write(frame);
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    /** Stops taking frames, writes the ones still queued, the index and the header; returns the file's path. */
    public String stopThread() {
        running = false;
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (byte[] frame; (frame = frames.poll()) != null; ) {
            write(frame);
        }
        synchronized (this) {
            if (out != null) {
                try {
                    long moviEnd = out.length();
                    out.seek(moviEnd);
                    out.write("idx1".getBytes(StandardCharsets.US_ASCII));
                    out.write(le().putInt(index.size()).array());
                    out.write(index.toByteArray());
                    out.seek(0);
                    out.write(header());
                    out.seek(MOVI - 4);
                    out.write(le().putInt((int) (moviEnd - MOVI)).array());
                    out.close();
                } catch (IOException e) {
                    Log.e("TakeVideoThread", "cannot finish " + path, e);
                }
                out = null;
            }
        }
        return path;
    }

    private synchronized void write(byte[] frame) {
        if (out == null) {
            return;
        }
        try {
            long pos = out.length();
            out.seek(pos);
            out.write("00dc".getBytes(StandardCharsets.US_ASCII));
            out.write(le().putInt(frame.length).array());
            out.write(frame);
            if (frame.length % 2 == 1) {
                out.write(0);
            }
            ByteBuffer entry = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
            entry.put("00dc".getBytes(StandardCharsets.US_ASCII)).putInt(0x10).putInt((int) (pos - MOVI)).putInt(frame.length);
            index.write(entry.array());
            count++;
            maxSize = Math.max(maxSize, frame.length);
        } catch (IOException e) {
            Log.e("TakeVideoThread", "cannot write " + path, e);
        }
    }

    private static ByteBuffer le() {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** RIFF AVI header: hdrl list (avih, strl with strh and strf) and the start of the movi list. */
    private byte[] header() throws IOException {
        ByteBuffer b = ByteBuffer.allocate(HEADER).order(ByteOrder.LITTLE_ENDIAN);
        long length = Math.max(out.length(), HEADER);
        b.put(cc("RIFF")).putInt((int) length - 8).put(cc("AVI "));
        b.put(cc("LIST")).putInt(192).put(cc("hdrl"));
        b.put(cc("avih")).putInt(56).putInt(1000000 / fps).putInt(maxSize * fps).putInt(0).putInt(0x10)
                .putInt(count).putInt(0).putInt(1).putInt(maxSize).putInt(width).putInt(height)
                .putInt(0).putInt(0).putInt(0).putInt(0);
        b.put(cc("LIST")).putInt(116).put(cc("strl"));
        b.put(cc("strh")).putInt(56).put(cc("vids")).put(cc(codec)).putInt(0).putShort((short) 0).putShort((short) 0)
                .putInt(0).putInt(1).putInt(fps).putInt(0).putInt(count).putInt(maxSize).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
        b.put(cc("strf")).putInt(40).putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24)
                .put(cc(codec)).putInt(width * height * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        b.put(cc("LIST")).putInt(4).put(cc("movi"));
        return b.array();
    }

    private static byte[] cc(String fourcc) {
        return fourcc.getBytes(StandardCharsets.US_ASCII);
    }
}
