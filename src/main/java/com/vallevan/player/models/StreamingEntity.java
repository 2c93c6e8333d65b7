package com.vallevan.player.models;

/**
 * Camera playback reply, e.g. ret=1&filename=rec/...&codec=h264&width=1280&height=720&duration=5&fps=30&fileread=y.
 * ret "1" means the request was accepted; fileread "n" means the file has been read to its end.
 */
public class StreamingEntity {

    private String ret;
    private String fileName = "";
    private String codec;
    private int width;
    private int height;
    private int duration;
    private int fps;
    private String fileread;

    public boolean isOK() {
        return "1".equals(ret);
    }

    public boolean isEnd() {
        return "n".equals(fileread);
    }

    public void setRet(String ret) {
        this.ret = ret.trim();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    // The last value of a reply may carry the trailing NULs or line end of the camera's buffer.
    public void setFileread(String fileread) {
        this.fileread = fileread.trim();
    }
}
