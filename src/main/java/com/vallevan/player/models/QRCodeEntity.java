/*
 * Carries camera setup data as Parcelable strings plus one int: a camera name, SSID, password, enc
 * value, user index and udid. Its Parcel constructor and writeToParcel share one order: six
 * strings, then the int. The password is written into the Parcel as is. All strings are null until
 * set.
 */
package com.vallevan.player.models;

import android.os.Parcel;
import android.os.Parcelable;

public class QRCodeEntity implements Parcelable {
    private String cameraName;
    private String ssid;
    private String password;
    private String enc;
    private String userIdx;
    private String udid;
    /**
     * Stored and returned as an int, not a boolean, despite the "is" getter name.
     */
    private int ssidUserSpecify;
    public static final Creator<QRCodeEntity> CREATOR
            = new Creator<QRCodeEntity>() {
        public QRCodeEntity createFromParcel(Parcel in) {
            return new QRCodeEntity(in);
        }

        public QRCodeEntity[] newArray(int size) {
            return new QRCodeEntity[size];
        }
    };

    public QRCodeEntity() {
    }

    /**
     * Read order must match writeToParcel: cameraName, ssid, password, enc, userIdx, udid,
     * ssidUserSpecify.
     */
    public QRCodeEntity(Parcel in) {
        cameraName = in.readString();
        ssid = in.readString();
        password = in.readString();
        enc = in.readString();
        userIdx = in.readString();
        udid = in.readString();
        ssidUserSpecify = in.readInt();
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEnc() {
        return enc;
    }

    public void setEnc(String enc) {
        this.enc = enc;
    }

    public String getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public int isSsidUserSpecify() {
        return ssidUserSpecify;
    }

    public void setSsidUserSpecify(int ssidType) {
        this.ssidUserSpecify = ssidType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this sequence in step with the Parcel constructor; adding a field means adding it
        // at the same position in both.
        dest.writeString(cameraName);
        dest.writeString(ssid);
        dest.writeString(password);
        dest.writeString(enc);
        dest.writeString(userIdx);
        dest.writeString(udid);
        dest.writeInt(ssidUserSpecify);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
