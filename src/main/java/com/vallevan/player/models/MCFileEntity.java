/*
 * Describes one media file by its path, a name and type derived from that path, a checked flag,
 * and an optional Bitmap and ImageView. The constructor sets the path through setFilePath, so the
 * name and type are filled in from the start.
 */
package com.vallevan.player.models;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.apache.commons.io.FilenameUtils;

public class MCFileEntity {

    public static final int FILE_TYPE_IMAGE = 0;
    public static final int FILE_TYPE_AVI = 1;

    private String filePath;
    private String fileName;
    private int fileType;
    /**
     * Selection flag, false for a new entity.
     */
    private boolean isChecked;
    private Bitmap bmp;
    private ImageView iv;
    public MCFileEntity(String _filepath){
        setFilePath(_filepath);
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Splits the path with FilenameUtils. For example, "/sdcard/DCIM/clip01.avi" gives fileName
     * "clip01" and type FILE_TYPE_AVI. The extension match is case-sensitive, so "JPG" or any
     * other extension leaves fileType unchanged; on a new entity that is 0, the same as
     * FILE_TYPE_IMAGE.
     */
    public void setFilePath(String _filepath) {
        filePath = _filepath;
        fileName = FilenameUtils.getName(_filepath);
        fileName = FilenameUtils.removeExtension(fileName);
        String fileFormat = FilenameUtils.getExtension(_filepath);
        if(fileFormat.equals("jpg"))
            fileType = FILE_TYPE_IMAGE;
        else if(fileFormat.equals("avi"))
            fileType = FILE_TYPE_AVI;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Overrides only the derived name. filePath and fileType stay as they are.
     */
    public void setFileName(String _filename) {
        fileName = _filename;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int type) {
        fileType = type;
    }

    public boolean getFileChecked() {
        return isChecked;
    }

    public void setFileChecked(boolean checked) {
        isChecked = checked;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(Bitmap b) {
        bmp = b;
    }

    public ImageView getImageView() {
        return iv;
    }

    public void setImageView(ImageView _iv) {
        iv = _iv;
    }

}
