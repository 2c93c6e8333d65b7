/*
 * Holds one camera's settings as a mutable bean that Android can pass between components as a
 * Parcelable. The Parcel constructor and writeToParcel share one fixed field order, with each
 * boolean carried as int 1 or 0, and CREATOR rebuilds instances through that constructor. The
 * ToString getters turn raw codes and flags into display text. The static timezone helpers map
 * between an integer index from 0 to 37, a POSIX TZ string and a display label. The two frame-rate
 * fields are reached through a channel number and are not written to the Parcel, so they come back
 * as 0 after a round trip.
 */
package com.vallevan.player.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No method is synchronized, and no setter checks ranges, so any int or long a caller passes is
 * stored as given.
 */
public class CameraSettingEntity implements Parcelable {

    /**
     * Scene code: getSceneToString knows 0, 1 and 2 and turns any other value into an empty
     * string.
     */
    private int scene;
    /**
     * Index in the same 0 to 37 numbering used by getTimezoneCodeFromValue, getTimezoneToValueType
     * and getTimezoneFromValueType.
     */
    private int timezone;
    private int recType;
    private int recQuality;
    private boolean privacy;
    private boolean alarm;
    /**
     * Frame rate for channel number 1. setFPS and getFPS send every other channel number to
     * stream1_fps.
     */
    private int stream0_fps;
    private int stream1_fps;
    private boolean osd;
    private boolean flip;
    private boolean mirror;
    private boolean daynight;
    private int audioVol;
    private int micVol;
    /**
     * The SD card sizes and upTime are the only long fields, and they are parcelled with writeLong
     * and readLong right after version.
     */
    private long sdcardSize;
    private long sdcardUsedSize;
    private long upTime;
    private boolean stateled;
    private boolean connection_alarm;
    /**
     * Starts as an empty string, so getVersion on a default-built instance returns "" rather than
     * null until setVersion or the Parcel constructor replaces it.
     */
    private String version = "";

    /**
     * Leaves every int and long at 0, every boolean false and version empty.
     */
    public CameraSettingEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. If either side changes alone,
     * later reads fall out of step, for example a readInt landing on half of a long, and the
     * values come back as garbage.
     */
    public CameraSettingEntity(Parcel source) {
        scene = source.readInt();
        timezone = source.readInt();
        recType = source.readInt();
        recQuality = source.readInt();
        // Only the int 1 gives true, so 0 and any other value read as false. This matches the
        // writer, which emits 1 for true and 0 for false.
        if (source.readInt() == 1) this.privacy = true;
        else this.privacy = false;
        if (source.readInt() == 1) this.alarm = true;
        else this.alarm = false;
        if (source.readInt() == 1) this.osd = true;
        else this.osd = false;
        if (source.readInt() == 1) this.flip = true;
        else this.flip = false;
        if (source.readInt() == 1) this.mirror = true;
        else this.mirror = false;
        if (source.readInt() == 1) daynight = true;
        else daynight = false;
        audioVol = source.readInt();
        micVol = source.readInt();
        // Version sits between the two volume ints and the three longs, mirroring the writer's
        // position for it.
        version = source.readString();
        sdcardSize = source.readLong();
        sdcardUsedSize = source.readLong();
        upTime = source.readLong();
        // The state LED and connection alarm flags come last, after the three longs, and use the
        // same 1 means true rule.
        if (source.readInt() == 1) stateled = true;
        else stateled = false;
        if (source.readInt() == 1) connection_alarm = true;
        else connection_alarm = false;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcelled data carries no special objects such as file descriptors.
        return 0;
    }

    public int getScene() {
        return scene;
    }

    public String getSceneToString() {
        // Example: scene 2 gives "WDR". A scene of 3 or -1 falls through every branch and gives
        // "".
        if (scene == 0) return "Indoor";
        else if (scene == 1) return "Outdoor";
        else if (scene == 2) return "WDR";
        else return "";
    }


    public void setScene(int scene) {
        this.scene = scene;
    }

    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public int getRecType() {
        return recType;
    }

    public void setRecType(int recType) {
        this.recType = recType;
    }

    public int getRecQuality() {
        return recQuality;
    }

    public void setRecQuality(int recQuality) {
        this.recQuality = recQuality;
    }

    public boolean isPrivacy() {
        return privacy;
    }

    public void setPrivacy(boolean privacy) {
        this.privacy = privacy;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    /**
     * Only channel number 1 selects stream0_fps. For example, setFPS(1, 15) changes stream0_fps,
     * while setFPS(0, 15) or setFPS(2, 15) change stream1_fps.
     */
    public void setFPS(int AVChannelNo, int fps) {
        if (AVChannelNo == 1) this.stream0_fps = fps;
        else this.stream1_fps = fps;
    }

    /**
     * Uses the same split as setFPS, so getFPS(1) reads stream0_fps and any other channel number
     * reads stream1_fps.
     */
    public int getFPS(int AVChannelNo) {
        if (AVChannelNo == 1) return this.stream0_fps;
        else return this.stream1_fps;
    }

    /**
     * This and the other flag text getters map true to "On" and false to "Off".
     */
    public String getAlarmToString() {
        if (alarm) return "On";
        else return "Off";
    }

    public boolean isOsd() {
        return osd;
    }

    public void setOsd(boolean osd) {
        this.osd = osd;
    }

    public String getOsdToString() {
        if (osd) return "On";
        else return "Off";
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public String getFlipToString() {
        if (flip) return "On";
        else return "Off";
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public String getMirrorToString() {
        if (mirror) return "On";
        else return "Off";
    }

    public boolean isDaynight() {
        return daynight;
    }

    public void setDaynight(boolean daynight) {
        this.daynight = daynight;
    }

    /**
     * Unlike the other flag labels, day/night reports "Auto" rather than "On" when set.
     */
    public String getDaynightToString() {
        if (daynight) return "Auto";
        else return "Off";
    }

    public boolean isStateLed() {
        return stateled;
    }

    public void setStateLed(boolean _stateled) {
        this.stateled = _stateled;
    }

    public String getStateLedToString() {
        if (stateled) return "On";
        else return "Off";
    }

    public boolean isConnectionAlarm() {
        return connection_alarm;
    }

    public void setConnectionAlarm(boolean _connection_alarm) {
        this.connection_alarm = _connection_alarm;
    }

    public String getConnectionAlarmToString() {
        if (connection_alarm) return "On";
        else return "Off";
    }

    public int getAudioVol() {
        return audioVol;
    }

    /**
     * Plain decimal text of the stored value, so 7 becomes "7" and -1 becomes "-1".
     */
    public String getAudioVolToString() {
        return String.valueOf(audioVol);
    }

    public void setAudioVol(int audioVol) {
        this.audioVol = audioVol;
    }

    public int getMicVol() {
        return micVol;
    }

    public String getMicVolToString() {
        return String.valueOf(micVol);
    }

    public void setMicVol(int micVol) {
        this.micVol = micVol;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract the Parcel constructor reads back: four ints, six flags, two
        // volumes, version, three longs, then two flags.
        dest.writeInt(scene);
        dest.writeInt(timezone);
        dest.writeInt(recType);
        dest.writeInt(recQuality);
        // Each boolean is written as an int, 1 for true and 0 for false, because the reader checks
        // for exactly 1.
        if (privacy) dest.writeInt(1);
        else dest.writeInt(0);
        if (alarm) dest.writeInt(1);
        else dest.writeInt(0);
        if (osd) dest.writeInt(1);
        else dest.writeInt(0);
        if (flip) dest.writeInt(1);
        else dest.writeInt(0);
        if (mirror) dest.writeInt(1);
        else dest.writeInt(0);
        if (daynight) dest.writeInt(1);
        else dest.writeInt(0);
        dest.writeInt(audioVol);
        dest.writeInt(micVol);
        // version is written with writeString, so a null set through setVersion travels as null
        // and the reader gets null back instead of "".
        dest.writeString(version);
        // Written as longs, so the reader must use readLong for these three, in this order.
        dest.writeLong(sdcardSize);
        dest.writeLong(sdcardUsedSize);
        dest.writeLong(upTime);
        if (stateled) dest.writeInt(1);
        else dest.writeInt(0);
        if (connection_alarm) dest.writeInt(1);
        else dest.writeInt(0);
    }

    // Maps a POSIX TZ string to the camera's timezone index; unknown strings give 0
    public static int getTimezoneToValueType(String timezoneString) {
        // equals is called on the argument, so a null string throws NullPointerException. Matching
        // is exact, including case and any daylight-saving rule suffix. Because "MHT-12" also
        // returns 0, a result of 0 cannot tell that zone apart from an unrecognised string.
        if (timezoneString.equals("MHT-12")) return 0;
        else if (timezoneString.equals("SST11")) return 1;
        else if (timezoneString.equals("HST10")) return 2;
        else if (timezoneString.equals("AKST9AKDT,M3.2.0,M11.1.0")) return 3;
        else if (timezoneString.equals("PST8PDT,M3.2.0,M11.1.0")) return 4;
        else if (timezoneString.equals("MST7MDT,M3.2.0,M11.1.0")) return 5;
        else if (timezoneString.equals("MST7")) return 6;
        else if (timezoneString.equals("CST6CDT,M3.2.0,M11.1.0")) return 7;
        else if (timezoneString.equals("EST5EDT,M3.2.0,M11.1.0")) return 8;
        else if (timezoneString.equals("COT5")) return 9;
        else if (timezoneString.equals("AST4ADT")) return 10;
        else if (timezoneString.equals("NST3:30NDT")) return 11;
        else if (timezoneString.equals("ART3ARST,M10.1.0/0,M3.3.0/0")) return 12;
        else if (timezoneString.equals("GST2")) return 13;
        else if (timezoneString.equals("AZOT1AZOST,M3.5.0/0,M10.5.0/1")) return 14;
        else if (timezoneString.equals("WET0")) return 15;
        else if (timezoneString.equals("CET-1CEST,M3.5.0,M10.5.0/3")) return 16;
        else if (timezoneString.equals("EET-2EEST,M3.5.0/3,M10.5.0/4")) return 17;
        else if (timezoneString.equals("EET-2EEST,M3.5.0/0,M10.5.0/3")) return 18;
        else if (timezoneString.equals("IST-2")) return 19;
        else if (timezoneString.equals("AST-3")) return 20;
        else if (timezoneString.equals("AST-3ADT,J91/3,J274/4")) return 21;
        else if (timezoneString.equals("IRST-3:30")) return 22;
        else if (timezoneString.equals("GST-4")) return 23;
        else if (timezoneString.equals("AFT-4:30")) return 24;
        else if (timezoneString.equals("PKT-5")) return 25;
        else if (timezoneString.equals("IST-5:30")) return 26;
        else if (timezoneString.equals("NPT-5:45")) return 27;
        else if (timezoneString.equals("NOVT-6NOVST,M3.5.0,M10.5.0/3")) return 28;
        else if (timezoneString.equals("MMT-6:30")) return 29;
        else if (timezoneString.equals("ICT-7")) return 30;
        else if (timezoneString.equals("CST-8")) return 31;
        else if (timezoneString.equals("JST-9")) return 32;
        else if (timezoneString.equals("CST-9:30")) return 33;
        else if (timezoneString.equals("EST-10")) return 34;
        else if (timezoneString.equals("MAGT-11MAGST,M3.5.0,M10.5.0/3")) return 35;
        else if (timezoneString.equals("FJT-12")) return 36;
        else if (timezoneString.equals("TOT-13")) return 37;
        else return 0;
    }

    public long getSdcardSize() {
        return sdcardSize;
    }

    public void setSdcardSize(long sdcardSize) {
        this.sdcardSize = sdcardSize;
    }

    public long getSdcardUsedSize() {
        return sdcardUsedSize;
    }

    public void setSdcardUsedSize(long sdcardUsedSize) {
        this.sdcardUsedSize = sdcardUsedSize;
    }

    public long getUpTime() {
        return upTime;
    }

    public void setUpTime(long upTime) {
        this.upTime = upTime;
    }

    /**
     * Inverse of getTimezoneToValueType for indexes 0 to 37. For example, 31 gives "CST-8", and
     * "CST-8" maps back to 31. Any index outside that range returns "", which
     * getTimezoneToValueType would turn into 0.
     */
    public static String getTimezoneCodeFromValue(int timezone) {
        switch (timezone) {
            case 0:
                return "MHT-12";
            case 1:
                return "SST11";
            case 2:
                return "HST10";
            case 3:
                return "AKST9AKDT,M3.2.0,M11.1.0";
            case 4:
                return "PST8PDT,M3.2.0,M11.1.0";
            case 5:
                return "MST7MDT,M3.2.0,M11.1.0";
            case 6:
                return "MST7";
            case 7:
                return "CST6CDT,M3.2.0,M11.1.0";
            case 8:
                return "EST5EDT,M3.2.0,M11.1.0";
            case 9:
                return "COT5";
            case 10:
                return "AST4ADT";
            case 11:
                return "NST3:30NDT";
            case 12:
                return "ART3ARST,M10.1.0/0,M3.3.0/0";
            case 13:
                return "GST2";
            case 14:
                return "AZOT1AZOST,M3.5.0/0,M10.5.0/1";
            case 15:
                return "WET0";
            case 16:
                return "CET-1CEST,M3.5.0,M10.5.0/3";
            case 17:
                return "EET-2EEST,M3.5.0/3,M10.5.0/4";
            case 18:
                return "EET-2EEST,M3.5.0/0,M10.5.0/3";
            case 19:
                return "IST-2";
            case 20:
                return "AST-3";
            case 21:
                return "AST-3ADT,J91/3,J274/4";
            case 22:
                return "IRST-3:30";
            case 23:
                return "GST-4";
            case 24:
                return "AFT-4:30";
            case 25:
                return "PKT-5";
            case 26:
                return "IST-5:30";
            case 27:
                return "NPT-5:45";
            case 28:
                return "NOVT-6NOVST,M3.5.0,M10.5.0/3";
            case 29:
                return "MMT-6:30";
            case 30:
                return "ICT-7";
            case 31:
                return "CST-8";
            case 32:
                return "JST-9";
            case 33:
                return "CST-9:30";
            case 34:
                return "EST-10";
            case 35:
                return "MAGT-11MAGST,M3.5.0,M10.5.0/3";
            case 36:
                return "FJT-12";
            case 37:
                return "TOT-13";
            default:
                return "";
        }
    }

    /**
     * Returns the display label for the same 0 to 37 index used by the two code helpers, so a
     * label and its TZ string line up through the shared index. For example, index 16 pairs with
     * "CET-1CEST,M3.5.0,M10.5.0/3". An index outside the range gives "".
     */
    public static String getTimezoneFromValueType(int timezone) {
        switch (timezone) {
            case 0:
                return "(-12:00) \uc5d0\ub2c8\uc704\ud1a1, \ucf70\uc798\ub80c";
            case 1:
                return "(-11:00) \ubbf8\ub4dc\uc6e8\uc774, \uc544\uc77c\ub79c\ub4dc, \uc0ac\ubaa8\uc544";
            case 2:
                return "(-10:00) \ud558\uc640\uc774";
            case 3:
                return "(-09:00) \uc54c\ub798\uc2a4\uce74";
            case 4:
                return "(-08:00) \ub77c\uc2a4\ubca0\uac00\uc2a4, \uc0cc\ud504\ub780\uc2dc\uc2a4\ucf54, \ubcb5\ucfe0\ubc84";
            case 5:
                return "(-07:00) \uc0b0\uc9c0 \ud45c\uc900\uc2dc, \ub374\ubc84";
            case 6:
                return "(-07:00) \uc560\ub9ac\uc870\ub098";
            case 7:
                return "(-06:00) \uc911\ubd80 \ud45c\uc900\uc2dc, \uba55\uc2dc\ucf54\uc2dc\ud2f0, \uc11c\uc2a4\uce90\ucc98\uc6d0";
            case 8:
                return "(-05:00) \ub3d9\ubd80 \ud45c\uc900\uc2dc, \ub274\uc695, \ud1a0\ub860\ud1a0";
            case 9:
                return "(-05:00) \ubcf4\uace0\ud0c0, \ub9ac\ub9c8, \ud0a4\ud1a0, \uc778\ub514\uc560\ub098";
            case 10:
                return "(-04:00) \ub300\uc11c\uc591 \ud45c\uc900\uc2dc(\uce90\ub098\ub2e4), \uce74\ub77c\uce74\uc2a4, \ub77c\ud30c\uc2a4, \uc0b0\ud2f0\uc544\uace0";
            case 11:
                return "(-03:30) \ub274\ud380\ub4e4\ub79c\ub4dc";
            case 12:
                return "(-03:00) \ube0c\ub77c\uc9c8\ub9ac\uc544, \ubd80\uc5d0\ub178\uc2a4\uc544\uc774\ub808\uc2a4, \uc870\uc9c0\ud0c0\uc6b4, \uadf8\ub9b0\ub780\ub4dc";
            case 13:
                return "(-02:00) \uc911\ubd80-\ub300\uc11c\uc591";
            case 14:
                return "(-01:00) \uc544\uc870\ub808\uc2a4, \uae4c\ubf40\ubca0\ub974\ub370 \uad70\ub3c4";
            case 15:
                return "\uadf8\ub9ac\ub2c8\uce58 \ud45c\uc900\uc2dc, \ub7f0\ub358, \ub9ac\uc2a4\ubcf8";
            case 16:
                return "(+01:00) \uc554\uc2a4\ud14c\ub974\ub2f4, \ubca0\ub97c\ub9b0, \ub85c\ub9c8, \uc2a4\ud1a1\ud640\ub984, \ube48, \ub9c8\ub4dc\ub9ac\ub4dc, \ud30c\ub9ac, \ubc14\ub974\uc0e4\ubc14, \ubd80\ub2e4\ud398\uc2a4\ud2b8, \ubca0\ub978";
            case 17:
                return "(+02:00) \uc544\ud14c\ub124, \uce74\uc774\ub85c, \ud5ec\uc2f1\ud0a4, \uc774\uc2a4\ud0c4\ubd88, \ub9ac\uac00";
            case 18:
                return "(+02:00) \ub808\ubc14\ub17c, \ubbfc\uc2a4\ud06c";
            case 19:
                return "(+02:00) \uc774\uc2a4\ub77c\uc5d8";
            case 20:
                return "(+03:00) \ubc14\uadf8\ub2e4\ub4dc, \ucfe0\uc6e8\uc774\ud2b8, \ub9ac\uc57c\ub4dc, \ubaa8\uc2a4\ud06c\ubc14, \uc0c1\ud2b8\ud398\ud14c\ub974\ubd80\ub974\ud06c, \ub098\uc774\ub85c\ube44";
            case 21:
                return "(+03:00) \uc774\ub77c\ud06c";
            case 22:
                return "(+03:30) \ud14c\ud5e4\ub780";
            case 23:
                return "(+04:00) \uc544\ubd80\ub2e4\ube44, \ubb34\uc2a4\uce74\ud2b8, \ubc14\ucfe0, \ud2b8\ube4c\ub9ac\uc2dc, \uc608\ub808\ubc18";
            case 24:
                return "(+04:30) \uce74\ubd88";
            case 25:
                return "(+05:00) \uc5d0\uce74\ud14c\ub9b0\ubd80\ub974\uadf8, \uc774\uc2ac\ub77c\ub9c8\ubc14\ub4dc, \uce74\ub77c\uce58, \ud0c0\uc288\ucf04\ud2b8";
            case 26:
                return "(+05:30) \uce98\ucee4\ud0c0, \uccb8\ub098\uc774, \ubb44\ubc14\uc774, \ub274\ub378\ub9ac";
            case 27:
                return "(+05:45) \uce74\ud2b8\ub9cc\ub450";
            case 28:
                return "(+06:00) \uc54c\ub9c8\ud0c0, \ub178\ube0c\uc2dc\ube4c\uc2a4\ud06c, \uc544\uc2a4\ud0c0\ub098, \ub2e4\uce74, \uc2a4\ub9ac\uc790\uc57c\uc640\ub974\ub370\ub124\ud478\ub77c";
            case 29:
                return "(+06:30) \ub791\uad70";
            case 30:
                return "(+07:00) \ubc29\ucf55, \ud558\ub178\uc774, \uc790\uce74\ub974\ud0c0, \ud06c\ub77c\uc2a4\ub178\uc57c\ub974\uc2a4\ud06c";
            case 31:
                return "(+08:00) \ubca0\uc774\uc9d5, \ucda9\uce6d, \ud64d\ucf69, \ucfe0\uc54c\ub77c\ub8f8\ud478, \uc2f1\uac00\ud3ec\ub974, \ud0c0\uc774\ud398\uc774";
            case 32:
                return "(+09:00) \uc624\uc0ac\uce74, \uc0ac\ud3ec\ub85c, \ub3c4\ucfc4, \uc11c\uc6b8, \uc57c\ucfe0\uce20\ud06c";
            case 33:
                return "(+09:30) \uc560\ub4e4\ub808\uc774\ub4dc, \ub2e4\uc708";
            case 34:
                return "(+10:00) \ube0c\ub9ac\uc988\ubc88, \uce94\ubc84\ub77c, \uba5c\ubc84\ub978, \uc2dc\ub4dc\ub2c8, \uad0c, \ube14\ub77c\ub514\ubcf4\uc2a4\ud1a1";
            case 35:
                return "(+11:00) \ub9c8\uac00\ub2e8, \uc194\ub85c\ubaac \uad70\ub3c4, \ub274 \uce7c\ub808\ub3c4\ub2c8\uc544";
            case 36:
                return "(+12:00) \uc624\ud074\ub79c\ub4dc, \uc6f0\ub9c1\ud134, \ud53c\uc9c0, \uce84\ucc28\uce74\ubc18\ub3c4, \ub9c8\uc0ec\uad70\ub3c4";
            case 37:
                return "(+13:00) \ub204\ucfe0\uc54c\ub85c\ud30c";
            default:
                return "";
        }
    }


    /**
     * Android requires a public static field named CREATOR on a Parcelable so it can rebuild
     * instances and arrays when unparcelling.
     */
    public static final Creator<CameraSettingEntity> CREATOR = new Creator<CameraSettingEntity>() {
        @Override
        public CameraSettingEntity createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which assumes the Parcel is positioned at data
            // written by writeToParcel.
            return new CameraSettingEntity(source);
        }

        @Override
        public CameraSettingEntity[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the framework to
            // fill.
            return new CameraSettingEntity[size];
        }
    };
}
