/*
 * Describes one recorded file with a name, date, type, index, Bitmap, two ImageViews, collection
 * count and type, and two selection flags. Only the name, date and type pass through a Parcel.
 * Every other field comes back at its default (0, null or false) after unparceling. The type is
 * compared against the FILE_TYPE constants by the isEvent, isContinuous and isDoorSensor checks.
 */
package com.vallevan.player.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import java.util.Date;

public class SearchEntity implements Parcelable {

    /**
     * Collection type values. setCollectionType accepts any int and does not check it against
     * these.
     */
    public static final int COLLECTION_ALL = 0;
    public static final int COLLECTION_CONTINUE = 1;
    public static final int COLLECTION_EVENT = 2;
    public static final int COLLECTION_SENSOR_EVENT = 3;
    public static final int COLLECTION_C_E = 4;
    public static final int COLLECTION_C_D = 5;
    public static final int COLLECTION_E_D = 6;

    /**
     * File type values for the type field. FILE_TYPE_NONE, or any number other than 1 to 3, makes
     * all three is-checks return false.
     */
    public static final int FILE_TYPE_NONE = 0;
    public static final int FILE_TYPE_SCH = 1;
    public static final int FILE_TYPE_EVT = 2;
    public static final int FILE_TYPE_SENSOR_DOOR = 3;

    private String fileName;
    private Date date;
    private int type;
    private int index;
    /**
     * View and bitmap references are held only in memory and are never parceled.
     */
    private Bitmap bmp;
    private ImageView iv;
    private ImageView iv2;

    private int collectionCount;
    private int collectionType;

    private boolean isRepresent;
    private boolean isHourSelected;

    public SearchEntity() {
    }

    /**
     * Reads only three fields. A null date was written as -1, so it comes back as a non-null Date
     * one millisecond before the epoch, not as null.
     */
    public SearchEntity(Parcel in) {
        fileName = in.readString();
        date = new Date(in.readLong());
        type = in.readInt();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        // Writes -1 in place of a null date, because writeLong needs a primitive.
        dest.writeLong(date != null ? date.getTime() : -1L);
        dest.writeInt(type);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * At most one of isEvent, isContinuous and isDoorSensor is true at a time, since each tests
     * the same field for a different value.
     */
    public boolean isEvent() {
        return type == FILE_TYPE_EVT;
    }

    public boolean isContinuous() {
        return type == FILE_TYPE_SCH;
    }

    public boolean isDoorSensor() {
        return type == FILE_TYPE_SENSOR_DOOR;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int i) {
        index = i;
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

    public ImageView getImageView2() {
        return iv2;
    }

    public void setImageView2(ImageView _iv) {
        iv2 = _iv;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(int count) {
        collectionCount = count;
    }

    public int getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(int type) {
        collectionType = type;
    }

    /**
     * Reads the represent flag, which defaults to false and is not parceled.
     */
    public boolean IsRepresent() {
        return isRepresent;
    }

    public void setRepresent(boolean value) {
        isRepresent = value;
    }

    /**
     * Reads the hour-selected flag, which defaults to false and is not parceled.
     */
    public boolean IsHourSelected() {
        return isHourSelected;
    }

    public void setHourSelected(boolean value) {
        isHourSelected = value;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static CREATOR that Android uses to unparcel; it delegates to the three-field Parcel
     * constructor.
     */
    public static final Creator<SearchEntity> CREATOR
            = new Creator<SearchEntity>() {
        public SearchEntity createFromParcel(Parcel in) {
            return new SearchEntity(in);
        }

        public SearchEntity[] newArray(int size) {
            return new SearchEntity[size];
        }
    };
}
