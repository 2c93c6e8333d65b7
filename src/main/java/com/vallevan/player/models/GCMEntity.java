package com.vallevan.player.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a push's camera serial number, message and door sensor MAC through a Parcel.
 */
public class GCMEntity implements Parcelable {
    private String serialNumber;
    private String message;
    private String iot_mac;

    public GCMEntity() {}

    /**
     * Reads in the same order writeToParcel writes: serialNumber, message, then iot_mac.
     */
    public GCMEntity(Parcel source) {
        serialNumber = source.readString();
        message = source.readString();
        iot_mac = source.readString();
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getIotMac() {
        return iot_mac;
    }

    public void setIotMac(String iot_mac) {
        this.iot_mac = iot_mac;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is what the Parcel constructor expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serialNumber);
        dest.writeString(message);
        dest.writeString(iot_mac);
    }

    public static final Creator<GCMEntity> CREATOR = new Creator<GCMEntity>() {
        @Override
        public GCMEntity createFromParcel(Parcel source) {
            return new GCMEntity(source);
        }

        @Override
        public GCMEntity[] newArray(int size) {
            return new GCMEntity[size];    }
    };
}
