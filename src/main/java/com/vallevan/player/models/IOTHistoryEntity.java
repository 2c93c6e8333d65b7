/*
 * Holds one history record of a type code, an integer value and update time and date strings, and
 * carries it across Android components as a Parcelable. Its Parcel constructor and writeToParcel
 * share a fixed order: two ints, then two strings.
 */
package com.vallevan.player.models;

import android.os.Parcel;
import android.os.Parcelable;

public class IOTHistoryEntity implements Parcelable{
    /**
     * Key constants kept with the model; this class does not read them.
     */
    public static final String IOT_HISTORY_TYPE = "type";
    public static final String IOT_HISTORY_VALUE = "value";
    public static final String IOT_HISTORY_UPDATE_TIME = "update_time";
    public static final String IOT_HISTORY_ITEM = "item";

    /**
     * No initializers, so the ints start at 0 and the strings at null until set or read from a
     * Parcel.
     */
    private int type;
    private int value;
    private String updatetime;
    private String updatedate;

    public IOTHistoryEntity() {
    }

    /**
     * Reads must match writeToParcel: type, value, update time, update date.
     */
    public IOTHistoryEntity(Parcel in) {
        type = in.readInt();
        value = in.readInt();
        updatetime = in.readString();
        updatedate = in.readString();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor, or unparceled records get mixed-up
        // values.
        dest.writeInt(type);
        dest.writeInt(value);
        dest.writeString(updatetime);
        dest.writeString(updatedate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static CREATOR that Android uses to unparcel; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<IOTHistoryEntity> CREATOR
            = new Parcelable.Creator<IOTHistoryEntity>() {
        public IOTHistoryEntity createFromParcel(android.os.Parcel in) {
            return new IOTHistoryEntity(in);
        }

        public IOTHistoryEntity[] newArray(int size) {
            return new IOTHistoryEntity[size];
        }
    };
}
