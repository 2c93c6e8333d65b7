/*
 * Builds the app's snapshot, thumbnail and log folders, and reads, writes and deletes files in
 * them. There are two families of path getters. The ones without a Context start at the shared
 * external storage root from getStorageDirectory. The Context ones start at the app-specific
 * external files directory. Each path getter calls createDirectory before returning, but a failed
 * mkdirs is not reported to the caller. The listing and delete methods find their folders through
 * these getters, and loadBitmapFromFile decodes a stored image scaled to the screen.
 */
package com.vallevan.player.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.vallevan.utils.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.DateTime;

public class MCFileManager {
    public static final String APP_NAME = "MCNEXPlayer";
    public static final String SNAPSHOT_DIRECTORY_NAME = "snapshot";
    public static final String THUMBNAIL_DIRECTORY_NAME = "thumbnail";
    public static final String LOG_DIRECTORY_NAME = "log";

    /**
     * get storage directory.
     *
     * @return storage directory
     */
    public static String getStorageDirectory() {
        // Only MEDIA_MOUNTED gives a real root. Any other state, including read-only mounting,
        // returns the literal folder name below, and every path built from it starts with that
        // name instead.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return "unmounted";
        }
    }

    /**
     * Returns true if the path is already a directory. Otherwise it returns the result of mkdirs,
     * which also creates missing parents and returns false if a plain file sits at the path.
     */
    public static boolean createDirectory(String path) {
        File folder = new File(path);
        if (folder.isDirectory()) {
            return true;
        } else {
            return folder.mkdirs();
        }
    }

    public static boolean isExist(String path) {
        File folder = new File(path);
        return folder.exists();
    }

    public static String getLogPath() {
        String path = getStorageDirectory() + File.separator + APP_NAME + File.separator + LOG_DIRECTORY_NAME;
        createDirectory(path);
        return path;
    }

    /**
     * Writes the whole buffer to a file in the log folder, named from DateUtils.getSnapshotTime
     * for the current time plus .txt. A later call that produces the same name overwrites that
     * file. Failures to open, write or close are caught and dropped, so the caller cannot tell
     * whether anything was saved.
     */
    public static void saveLog(byte[] data) {

        String fileName = DateUtils.getSnapshotTime(new DateTime()) + ".txt";

        String logFolderPath = getLogPath();
        File logFile = new File(logFolderPath, fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(logFile);
            fos.write(data);
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static String getSnapshotPath() {
        String path = MCFileManager.getStorageDirectory() + File.separator + MCFileManager.APP_NAME + File.separator + MCFileManager.SNAPSHOT_DIRECTORY_NAME;
        createDirectory(path);
        return path;
    }

    /**
     * Resolves under the app-specific external files directory. getExternalFilesDir is called
     * twice: once to create the folder and once for the returned string.
     */
    public static String getSnapshotPath(@NonNull Context context) {
        String folderPath = File.separator + MCFileManager.APP_NAME + File.separator +
                MCFileManager.SNAPSHOT_DIRECTORY_NAME;
        createDirectory(context.getApplicationContext().getExternalFilesDir(folderPath).toString());
        return context.getApplicationContext().getExternalFilesDir(folderPath).toString();
    }

    public static String getThumbnailPath() {
        String path = MCFileManager.getStorageDirectory() + File.separator + MCFileManager.APP_NAME + File.separator + MCFileManager.THUMBNAIL_DIRECTORY_NAME;
        createDirectory(path);
        return path;
    }

    public static String getThumbnailPath(@NonNull Context context) {
        String folderPath = File.separator + MCFileManager.APP_NAME + File.separator +
                MCFileManager.THUMBNAIL_DIRECTORY_NAME;
        createDirectory(context.getApplicationContext().getExternalFilesDir(folderPath).toString());
        return context.getApplicationContext().getExternalFilesDir(folderPath).toString();
    }

    /**
     * Gives the per-camera folder inside the shared snapshot folder. For example, key cam01 gives
     * <root>/MCNEXPlayer/snapshot/cam01, and getSnapshotPath() creates the parent first.
     */
    public static String getSnapshotPath(String cameraKey) {
        String path = MCFileManager.getSnapshotPath() + File.separator + cameraKey;
        createDirectory(path);
        return path;
    }

    public static String getSnapshotPath(@NonNull Context context, String cameraKey) {
        String path = MCFileManager.getSnapshotPath(context) + File.separator + cameraKey;
        createDirectory(path);
        return path;
    }

    public static String getSnapshotnewPath(String cameraKey) {
        String folderPath = File.separator + MCFileManager.APP_NAME + File.separator +
                MCFileManager.SNAPSHOT_DIRECTORY_NAME + File.separator + cameraKey;

        String path = getStorageDirectory() + folderPath;
        createDirectory(path);
        return path;
    }

    /**
     * Creates the per-camera folder under the shared storage root, but returns the folder with the
     * same relative name under the app-specific external files directory, which is a different
     * location.
     */
    public static File getNewExternalPath(@NonNull Context context, String cameraKey) {
        String folderPath = File.separator + MCFileManager.APP_NAME + File.separator +
                MCFileManager.SNAPSHOT_DIRECTORY_NAME + File.separator + cameraKey;

        String path = getStorageDirectory() + folderPath;
        createDirectory(path);

        return context.getApplicationContext().getExternalFilesDir(folderPath);
    }

    public static String getThumbnailFilePath(String cameraKey) {
        return MCFileManager.getThumbnailPath() + File.separator + cameraKey + ".jpg";
    }

    /**
     * A null or empty key lists the top snapshot folder. Per-camera subfolders show up in the
     * result because no directory filter is applied here. A folder that cannot be listed gives an
     * empty list, because listFiles returns null and the loop then runs zero times.
     */
    public static ArrayList<String> getSnapshotFiles(String cameraKey) {
        File dir = null;
        if (TextUtils.isEmpty(cameraKey)) {
            dir = new File(getSnapshotPath());
        } else {
            dir = new File(getSnapshotPath(cameraKey));
        }
        File[] listFiles = dir.listFiles();
        if (listFiles == null) listFiles = new File[0];

        ArrayList<String> fileList = new ArrayList<>();
        for (File file : listFiles) {
            fileList.add(file.getPath());
        }
        return fileList;
    }

    /**
     * Appends only plain files from the top snapshot folder to the caller's list, skipping
     * per-camera subfolders. Existing entries are kept.
     */
    public static void getSnapshotFiles(ArrayList<String> fileList) {
        File dir = new File(getSnapshotPath());
        File[] listFiles = dir.listFiles();
        if (listFiles == null) listFiles = new File[0];

        for (File file : listFiles) {
            if (!file.isDirectory()) {
                fileList.add(file.getPath());
            }
        }
    }

    public static void getSnapshotFiles(String cameraKey, ArrayList<String> fileList) {
        File dir = new File(getSnapshotPath(cameraKey));
        File[] listFiles = dir.listFiles();
        if (listFiles == null) listFiles = new File[0];

        for (File file : listFiles) {
            if (!file.isDirectory()) {
                fileList.add(file.getPath());
            }
        }
        // Reverses the whole list, including any entries the caller had added before. The result
        // is therefore the reverse of whatever order the file system reported.
        Collections.reverse(fileList);
    }

    public static void getSnapshotFiles(@NonNull Context context, String cameraKey, ArrayList<String> fileList) {
        File dir = new File(getNewExternalPath(context, cameraKey).toString());
        File[] listFiles = dir.listFiles();
        if (listFiles == null) listFiles = new File[0];

        for (File file : listFiles) {
            if (!file.isDirectory()) {
                fileList.add(file.getPath());
            }
        }
        Collections.reverse(fileList);
    }

    public static boolean removeSnapshotFileWithFileName(String fileName) {
        String filePath = getSnapshotPath() + File.separator + fileName;
        File file = new File(filePath);
        return file.delete();
    }

    public static boolean removeSnapshotFileWithFileName(String cameraKey, String fileName) {
        // Joins the key directly instead of going through getSnapshotPath(cameraKey), so no
        // per-camera folder is created. delete returns false if the file is missing.
        String filePath = getSnapshotPath() + File.separator + cameraKey + File.separator + fileName;
        File file = new File(filePath);
        return file.delete();
    }

    public static boolean removeSnapshotFile(String filePath) {
        File file = new File(filePath);
        return file.delete();
    }

    /**
     * Returns null if the path does not exist. Otherwise it decodes twice: first only the bounds,
     * then the pixels, subsampled to roughly screen size. RGB_565 uses two bytes per pixel.
     */
    public static Bitmap loadBitmapFromFile(@NonNull Context context, String filePath) {
        if (!MCFileManager.isExist(filePath)) {
            return null;
        }
        DisplayMetrics disp = context.getResources().getDisplayMetrics();
        int width = disp.widthPixels;
        int height = disp.heightPixels;
        BitmapFactory.Options optPreview = new BitmapFactory.Options();
        optPreview.inPreferredConfig = Bitmap.Config.RGB_565;
        optPreview.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, optPreview);
        // Both divisions are done on ints before the result becomes a float, so fractions are
        // dropped. For example, a 4000x3000 image on a 1080x1920 screen gives 3 and 1, a ratio of
        // 3, and an inSampleSize of 2.
        float wRatio = optPreview.outWidth / width;
        float hRatio = optPreview.outHeight / height;
        float ratio = wRatio > hRatio ? wRatio : hRatio;
        // A ratio below 1 leaves inSampleSize at its default of 0, which the decoder treats as 1.
        // A ratio of 7 picks 6, which the decoder may round down to the power of two 4.
        if (ratio >= 8)
            optPreview.inSampleSize = 8;
        else if (ratio >= 6)
            optPreview.inSampleSize = 6;
        else if (ratio >= 4)
            optPreview.inSampleSize = 4;
        else if (ratio >= 2)
            optPreview.inSampleSize = 2;
        else if (ratio >= 1)
            optPreview.inSampleSize = 1;
        // Must be reset so that the second decode returns pixels instead of only filling outWidth
        // and outHeight.
        optPreview.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, optPreview);
    }

}
