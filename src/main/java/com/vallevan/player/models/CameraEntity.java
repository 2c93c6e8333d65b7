/*
 * Holds one camera's connection details, settings, live state and three IoT device slots, and
 * passes them between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * handle the same fields in the same order, and that order is the format. A field added to one
 * must be added at the same position in the other. The bitmap, the busy and alarm flags, the audio
 * port, the IoT device types and the P2P message flag are never parceled, so a copy falls back to
 * their defaults. isRecording and getConnectedIP derive their answers from the stored recording
 * time and the last connection type.
 */
package com.vallevan.player.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

public class CameraEntity implements Parcelable {
    private Bitmap bmp;
    private boolean isBusy;
    private int status;
    private int mode;
    /**
     * Values for lastConnectionType. getConnectedIP treats only PRIVAT specially, so NONE and
     * PUBLIC both resolve to the public IP.
     */
    public static final int LAST_CONNECTION_TYPE_NONE = 0;

    public static final int LAST_CONNECTION_TYPE_PRIVAT = 1;
    public static final int LAST_CONNECTION_TYPE_PUBLIC = 2;

    /* parser */
    public static final String ROOT = "root";
    public static final String ITEM = "item";
    public static final String NOTICE = "notice";
    public static final String PUSH = "push";
    public static final String STAT = "status";

    /* camera info */
    public static final String USER_IDX = "useridx";
    public static final String IDX = "camera_idx";
    public static final String URL = "camera_url";
    public static final String NAME = "camera_name";
    public static final String MODEL = "camera_model";
    public static final String SN = "camera_SN";
    public static final String HTTP = "camera_http";
    public static final String RTSP = "camera_rtsp";
    public static final String HISTORY = "camera_history";
    public static final String PUBLIC_IP = "camera_PublicIP";
    public static final String P2P_KEY = "camera_p2p_key";
    public static final String EXPIRES = "expires";

    public static final String PUBLIC_MAC = "camera_PublicMAC";

    public static final String LAMP = "camera_lamp";

    public static final String IOT_TYPE = "iot_type";
    public static final String IOT_COUNT = "iot_count";

    /**
     * String fields start empty instead of null. An instance rebuilt from a parcel takes whatever
     * was written, null included.
     */
    private String idx = "";
    private String url = "";
    private String name = "";
    private String model = "";
    private String serialNumber = "";
    private String httpPort = "";
    private String rtspPort = "";
    private String history = "";
    private String PublicIP = "";
    private int lastConnectionType;
    private long lastRecTime;
    private String modelName = "";
    private String manufacture = "";
    private String cameraPassword = "";

    private String did = "";

    private boolean alarmOn;

    private int audioPort;

    private int privacy = 0;
    private int lamp = 0;

    private String publicMAC = "";

    /**
     * The IoT type and count start at -1 in a new instance. Each slot's device type is fixed by
     * its initializer, has a getter but no setter, and is not written to the parcel.
     */
    private int iot_type = -1;
    private int iot_count = -1;
    private String iot_dev_1_name = "";
    private IOTtype iot_dev_1_type = IOTtype.w_sensor;
    private boolean iot_dev_1_isOpen = false;
    private String iot_dev_2_name = "";
    private IOTtype iot_dev_2_type = IOTtype.w_sensor;
    private boolean iot_dev_2_isOpen = false;
    private String iot_dev_3_name = "";
    private IOTtype iot_dev_3_type = IOTtype.d_sensor;
    private boolean iot_dev_3_isOpen = false;

    private boolean isP2PMsgReceived = false;

    /**
     * Status and mode start at -1 here. Primitive fields that are not set elsewhere stay 0 or
     * false.
     */
    public CameraEntity() {
        status = -1;
        mode = -1;
    }

    /**
     * Field initializers run before this body, so fields that are not read here keep their
     * declared defaults, such as the three device types.
     */
    public CameraEntity(Parcel in) {
        idx = in.readString();
        url = in.readString();
        name = in.readString();
        model = in.readString();
        serialNumber = in.readString();
        httpPort = in.readString();
        rtspPort = in.readString();
        history = in.readString();
        PublicIP = in.readString();
        lastConnectionType = in.readInt();
        lastRecTime = in.readLong();
        modelName = in.readString();
        manufacture = in.readString();
        cameraPassword = in.readString();
        did = in.readString();
        status = in.readInt();
        mode = in.readInt();
        lamp = in.readInt();
        publicMAC = in.readString();
        iot_type = in.readInt();
        iot_count = in.readInt();
        iot_dev_1_name = in.readString();
        // Booleans are carried as ints: only 1 reads as true, and any other value reads as false.
        if (in.readInt() == 1) {
            iot_dev_1_isOpen = true;
        } else {
            iot_dev_1_isOpen = false;
        }
        iot_dev_2_name = in.readString();
        if (in.readInt() == 1) {
            iot_dev_2_isOpen = true;
        } else {
            iot_dev_2_isOpen = false;
        }
        iot_dev_3_name = in.readString();
        if (in.readInt() == 1) {
            iot_dev_3_isOpen = true;
        } else {
            iot_dev_3_isOpen = false;
        }
        privacy = in.readInt();
    }

    /**
     * Required by Parcelable so the framework can rebuild single instances and typed arrays from a
     * parcel.
     */
    public static final Creator<CameraEntity> CREATOR = new Creator<CameraEntity>() {
        @Override
        public CameraEntity createFromParcel(Parcel in) {
            return new CameraEntity(in);
        }

        @Override
        public CameraEntity[] newArray(int size) {
            return new CameraEntity[size];
        }
    };

    public String getIdx() {
        return idx;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(String httpPort) {
        // Null or empty input stores 80 instead. Until this setter is first called, the field
        // still reads as empty.
        this.httpPort = TextUtils.isEmpty(httpPort) ? "80" : httpPort;
    }

    public String getRtspPort() {
        return rtspPort;
    }

    public void setRtspPort(String rtspPort) {
        // Same rule as the HTTP port, with 554 as the fallback.
        this.rtspPort = TextUtils.isEmpty(rtspPort) ? "554" : rtspPort;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public String getPublicIP() {
        return PublicIP;
    }

    public void setPublicIP(String publicIP) {
        this.PublicIP = publicIP;
    }

    public int getLastConnectionType() {
        return lastConnectionType;
    }

    public void setLastConnectionType(int lastConnectionType) {
        this.lastConnectionType = lastConnectionType;
    }

    public long getLastRecTime() {
        return lastRecTime;
    }

    public void setLastRecTime(long lastRecTime) {
        this.lastRecTime = lastRecTime;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getManufacture() {
        return manufacture;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public String getCameraPassword() {
        return cameraPassword;
    }

    public void setCameraPassword(String cameraPassword) {
        this.cameraPassword = cameraPassword;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idx);
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(model);
        dest.writeString(serialNumber);
        dest.writeString(httpPort);
        dest.writeString(rtspPort);
        dest.writeString(history);
        dest.writeString(PublicIP);
        dest.writeInt(lastConnectionType);
        dest.writeLong(lastRecTime);
        dest.writeString(modelName);
        dest.writeString(manufacture);
        dest.writeString(cameraPassword);
        dest.writeString(did);
        dest.writeInt(status);
        dest.writeInt(mode);
        dest.writeInt(lamp);
        dest.writeString(publicMAC);
        dest.writeInt(iot_type);
        dest.writeInt(iot_count);
        dest.writeString(iot_dev_1_name);
        if (iot_dev_1_isOpen == true) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        dest.writeString(iot_dev_2_name);
        if (iot_dev_2_isOpen == true) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        dest.writeString(iot_dev_3_name);
        if (iot_dev_3_isOpen == true) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(privacy);
    }

    /**
     * lastRecTime is compared with System.currentTimeMillis, so it must hold epoch milliseconds,
     * and 0 means not recording. A time within the last 10 seconds counts as recording: 5000 ms
     * ago returns true. A time 12000 ms ago clears the field to 0 and returns false, so this check
     * also changes state.
     */
    public boolean isRecording() {
        long recTime = getLastRecTime();
        if (recTime == 0) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - recTime > 10 * 1000) {
            setLastRecTime(0);
            return false;
        }
        return true;
    }

    public boolean isAlarmOn() {
        return alarmOn;
    }

    public void setAlarmOn(boolean alarmOn) {
        this.alarmOn = alarmOn;
    }

    public int getAudioPort() {
        return audioPort;
    }

    public void setAudioPort(int audioPort) {
        this.audioPort = audioPort;
    }

    /**
     * Only the private type returns the url. Every other value, including NONE and PUBLIC, returns
     * PublicIP.
     */
    public String getConnectedIP() {
        if (getLastConnectionType() == LAST_CONNECTION_TYPE_PRIVAT) {
            return getUrl();
        } else {
            return getPublicIP();
        }
    }
    public void setDid(String did) {
        this.did = did;
    }

    public String getDid() {
        return did;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getPrivacy() {
        return privacy;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public int getLamp() {
        return lamp;
    }

    public void setLamp(int lamp) {
        this.lamp = lamp;
    }

    public String getPublicMAC() {
        return publicMAC;
    }

    public void setPublicMAC(String publicMAC) {
        this.publicMAC = publicMAC;
    }

    public int getIotType() {
        return iot_type;
    }

    public void setIotType(int type) {
        this.iot_type = type;
    }

    public int getIotCount() {
        return iot_count;
    }

    public void setIotCount(int count) {
        this.iot_count = count;
    }

    public boolean isBusy() {
        return isBusy;
    }

    public void setBusy(boolean busy) {
        isBusy = busy;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }

    /**
     * Each call also writes the new value to the error log under a fixed tag.
     */
    public void setP2PMsgReceived(boolean isP2PMsgReceived) {
        this.isP2PMsgReceived = isP2PMsgReceived;
        Log.e("hsj","isP2PMsgReceived : " + this.isP2PMsgReceived);
    }

    public boolean getP2PMsgReceived() {
        return this.isP2PMsgReceived;
    }

    /**
     * Each of the three slots has its name and open flag set separately. Only names and flags
     * survive parceling.
     */
    public void setIotDevName1(String name) {
        this.iot_dev_1_name = name;
    }

    public void setIotDevIsOpened1(boolean isOpen) {
        this.iot_dev_1_isOpen = isOpen;
    }

    public void setIotDevName2(String name) {
        this.iot_dev_2_name = name;
    }

    public void setIotDevIsOpened2(boolean isOpen) {
        this.iot_dev_2_isOpen = isOpen;
    }

    public void setIotDevName3(String name) {
        this.iot_dev_3_name = name;
    }

    public void setIotDevIsOpened3(boolean isOpen) {
        this.iot_dev_3_isOpen = isOpen;
    }

    public String getIotDevName1() {
        return this.iot_dev_1_name;
    }

    public String getIotDevName2() {
        return this.iot_dev_2_name;
    }

    public String getIotDevName3() {
        return this.iot_dev_3_name;
    }

    public IOTtype getIotDevType1() {
        return this.iot_dev_1_type;
    }

    public IOTtype getIotDevType2() {
        return this.iot_dev_2_type;
    }

    public IOTtype getIotDevType3() {
        return this.iot_dev_3_type;
    }

    public boolean isIotDevOpened1() {
        return this.iot_dev_1_isOpen;
    }

    public boolean isIotDevOpened2() {
        return this.iot_dev_2_isOpen;
    }

    public boolean isIotDevOpened3() {
        return this.iot_dev_3_isOpen;
    }
}
