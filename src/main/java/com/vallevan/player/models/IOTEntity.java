/*
 * Holds one sensor device's state, with getters and setters, and moves it between Android
 * components as a Parcelable. A new entity starts with every int at 0 and every string empty. The
 * Parcel constructor reads fields in the same order writeToParcel writes them: one int, three
 * strings, three ints, then three strings. A change to either method must be mirrored in the
 * other, or values shift into the wrong fields. Push is stored as an int but read back as a
 * boolean.
 */
package com.vallevan.player.models;

import android.os.Parcel;
import android.os.Parcelable;

public class IOTEntity implements Parcelable{
    /**
     * String key constants kept beside the fields; no code in this class reads them.
     */
    public static final String IOT_LINK = "iot_link";
    public static final String IOT_NAME = "iot_name";
    public static final String IOT_MODEL = "iot_model";
    public static final String IOT_MAC = "iot_mac";
    public static final String IOT_BATTERY = "iot_battery";
    public static final String IOT_VALUE = "iot_value";
    public static final String IOT_DOOR = "iot_door";
    public static final String IOT_PUSH = "iot_push";
    public static final String IOT_VERSION = "iot_version";
    public static final String IOT_PUBLICMAC = "iot_PublicMAC";
    public static final String IOT_LASTUPDATE = "iot_last_update_time";

    /**
     * Initializers keep a default-constructed entity from returning null strings. An entity
     * rebuilt from a Parcel instead takes whatever was written, which can include null.
     */
    private int iot_link = 0;
    private String iot_name = "";
    private String iot_model = "";
    private String iot_mac = "";
    private int iot_battery = 0;
    private int iot_value = 0;
    private int iot_push = 0;
    private String iot_version = "";
    private String iot_publicmac = "";
    private String iot_lastupdate = "";

    public IOTEntity() {
    }

    /**
     * Reads are order-based with no field tags. If a string read were swapped with an int read,
     * every later field would get the wrong value.
     */
    public IOTEntity(Parcel in) {
        iot_link = in.readInt();
        iot_name = in.readString();
        iot_model = in.readString();
        iot_mac = in.readString();
        iot_battery = in.readInt();
        iot_value = in.readInt();
        iot_push = in.readInt();
        iot_version = in.readString();
        iot_publicmac = in.readString();
        iot_lastupdate = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor or other special object.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Write order is the contract for the Parcel constructor above: link, name, model, mac,
        // battery, value, push, version, public MAC, last update.
        dest.writeInt(iot_link);
        dest.writeString(iot_name);
        dest.writeString(iot_model);
        dest.writeString(iot_mac);
        dest.writeInt(iot_battery);
        dest.writeInt(iot_value);
        dest.writeInt(iot_push);
        dest.writeString(iot_version);
        dest.writeString(iot_publicmac);
        dest.writeString(iot_lastupdate);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances. newArray returns an array
     * of nulls of the given size.
     */
    public static final Parcelable.Creator<IOTEntity> CREATOR
            = new Parcelable.Creator<IOTEntity>() {
        public IOTEntity createFromParcel(android.os.Parcel in) {
            return new IOTEntity(in);
        }

        public IOTEntity[] newArray(int size) {
            return new IOTEntity[size];
        }
    };

    public int getIotLink() {
        return iot_link;
    }

    public void setIotLink(int iOT_link) {
        this.iot_link = iOT_link;
    }

    public String getIotName() {
        return iot_name;
    }

    public void setIotName(String iOT_name) {
        this.iot_name = iOT_name;
    }

    public String getIotModel() {
        return iot_model;
    }

    public void setIotModel(String iOT_model) {
        this.iot_model = iOT_model;
    }

    public String getIotMac() {
        return iot_mac;
    }

    public void setIotMac(String iOT_mac) {
        this.iot_mac = iOT_mac;
    }

    public int getIotBattery() {
        return iot_battery;
    }

    public void setIotBattery(int iOT_battery) {
        this.iot_battery = iOT_battery;
    }

    public int getIotValue() {
        return iot_value;
    }

    public void setIotValue(int iot_value) {
        this.iot_value = iot_value;
    }

    /**
     * Returns true only when the stored int is exactly 1. For example, setIotPush(1) gives true,
     * while setIotPush(0) or setIotPush(2) gives false.
     */
    public boolean getIotPush() {
        return iot_push==1;
    }

    public void setIotPush(int iOT_push) {
        this.iot_push = iOT_push;
    }

    public String getIotVersion() {
        return iot_version;
    }

    public void setIotVersion(String iotVersion) {
        this.iot_version = iotVersion;
    }

    public String getIotPublicMAC() {
        return iot_publicmac;
    }

    public void setIotPublicMAC(String iOT_publicmac) {
        this.iot_publicmac = iOT_publicmac;
    }

    public String getIotLastUpdateTime() {
        return iot_lastupdate;
    }

    public void setIotLastUpdateTime(String iot_last_update_time) {
        this.iot_lastupdate = iot_last_update_time;
    }
}
