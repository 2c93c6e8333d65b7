package com.vallevan.player.liveview;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the decoded YUV420 planar frames handed to writeSample on a GLSurfaceView, converting
 * the Y, U and V planes to RGB in a shader. writeSample only copies the frame; every GL call runs
 * on the GL thread. The zoom and pan set in zoom* take effect on changeMoveStatus.
 */
public class MyRender implements GLSurfaceView.Renderer {

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";

    // BT.601 video range YUV to RGB.
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D yTexture;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform sampler2D vTexture;\n" +
            "void main() {\n" +
            "  float y = 1.164 * (texture2D(yTexture, vTexCoord).r - 0.0625);\n" +
            "  float u = texture2D(uTexture, vTexCoord).r - 0.5;\n" +
            "  float v = texture2D(vTexture, vTexCoord).r - 0.5;\n" +
            "  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n" +
            "}\n";

    // Full-screen quad as a triangle strip; the first image row is at texture v = 0.
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /** Horizontal margin of the surface in its layout. The pan is done in the viewport, so it stays 0. */
    public int moveStatus = 0;
    public boolean ORIENTATION_PORTRAIT = true;
    /** Set when the zoom was reset; the next frame applies it through changeMoveStatus. */
    public boolean defaultZoomCall = false;
    /** Zoom growth of the picture and its offset from the bottom-left corner, in pixels. */
    public int zoomWidth = 0, zoomHeight = 0, zoomLeft = 0, zoomUp = 0;

    private int viewLeft, viewUp, viewWidth, viewHeight;
    private int surfaceWidth, surfaceHeight;

    private int frameWidth, frameHeight;
    private ByteBuffer yPlane, uPlane, vPlane;
    private boolean frameChanged = false;

    private long frameInterval = 0;
    private long lastDrawTime = 0;

    private int program;
    private int[] textures = new int[3];
    private FloatBuffer vertexBuffer = floatBuffer(VERTICES);
    private FloatBuffer texCoordBuffer = floatBuffer(TEX_COORDS);

    public MyRender(GLSurfaceView glSurfaceView) {
        glSurfaceView.setEGLContextClientVersion(2);
    }

    /**
     * Keeps a copy of a width x height YUV420 planar frame (Y, then U, then V) for the next draw.
     */
    public synchronized void writeSample(byte[] frame, int width, int height) {
        int ySize = width * height;
        if (width != frameWidth || height != frameHeight) {
            frameWidth = width;
            frameHeight = height;
            yPlane = ByteBuffer.allocateDirect(ySize);
            uPlane = ByteBuffer.allocateDirect(ySize / 4);
            vPlane = ByteBuffer.allocateDirect(ySize / 4);
        }
        yPlane.clear();
        yPlane.put(frame, 0, ySize);
        uPlane.clear();
        uPlane.put(frame, ySize, ySize / 4);
        vPlane.clear();
        vPlane.put(frame, ySize + ySize / 4, ySize / 4);
        frameChanged = true;
    }

    /** Draws at most fps frames a second. */
    public void setFramerate(int fps) {
        frameInterval = fps > 0 ? 1000 / fps : 0;
    }

    /** Applies zoomWidth, zoomHeight, zoomLeft and zoomUp to the drawn picture. */
    public synchronized void changeMoveStatus() {
        viewLeft = zoomLeft;
        viewUp = zoomUp;
        viewWidth = surfaceWidth + zoomWidth;
        viewHeight = surfaceHeight + zoomHeight;
        defaultZoomCall = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);

        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        synchronized (this) {
            frameChanged = frameWidth > 0;
        }
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        changeMoveStatus();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (frameInterval > 0) {
            long wait = lastDrawTime + frameInterval - SystemClock.uptimeMillis();
            if (wait > 0)
                SystemClock.sleep(wait);
            lastDrawTime = SystemClock.uptimeMillis();
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (frameWidth == 0)
                return;
            if (frameChanged) {
                upload(0, yPlane, frameWidth, frameHeight);
                upload(1, uPlane, frameWidth / 2, frameHeight / 2);
                upload(2, vPlane, frameWidth / 2, frameHeight / 2);
                frameChanged = false;
            }
            GLES20.glViewport(viewLeft, viewUp, viewWidth, viewHeight);
        }

        GLES20.glUseProgram(program);
        String[] samplers = {"yTexture", "uTexture", "vTexture"};
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
        }
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void upload(int index, ByteBuffer plane, int width, int height) {
        plane.position(0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[index]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
